/*
 * Wraps android.util.Log with one fixed tag. Errors and info always log, while debug and warning
 * output logs only when the build switch or forceDebug is set.
 */
package app.alrivio;

import android.util.Log;

import app.dialog.AppUtils;

/**
 * All output uses the "AlriVio" log tag. The tagged variants prefix the message as "tag:
 * message".
 */
public abstract class AlriVioLog {
  /**
   * Read once when the class is initialized, so later changes to the switch are not seen by this
   * class.
   */
  private static final boolean isDebugBuild = AppUtils.getLogSwitch();
  
  private static boolean forceDebug = false;
  
  public static void debug(String msg) {
    if (isDebugBuild || forceDebug)
      Log.d("AlriVio", msg); 
  }
  
  public static void debugTagged(String tag, String msg) {
    if (isDebugBuild || forceDebug) {
      Log.d("AlriVio", tag + ": " + msg);
    } 
  }
  
  /**
   * Unlike debug, this ignores the build switch and logs only when forceDebug is set. The same
   * holds for debugTaggedOnly below.
   */
  public static void debugOnly(String msg) {
    if (forceDebug)
      Log.d("AlriVio", msg); 
  }
  
  public static void debugTaggedOnly(String tag, String msg) {
    if (forceDebug) {
      Log.d("AlriVio", tag + ": " + msg);
    } 
  }
  
  public static void error(String msg) {
    Log.e("AlriVio", msg);
  }
  
  public static void errorTagged(String tag, String msg) {
    Log.e("AlriVio", tag + ": " + msg);
  }
  
  public static void info(String msg) {
    Log.i("AlriVio", msg);
  }
  
  public static void infoTagged(String tag, String msg) {
    Log.i("AlriVio", tag + ": " + msg);
  }
  
  public static boolean isLoggable() {
    return (isDebugBuild || forceDebug);
  }
  
  public static boolean isDebugEnabled() {
    return (isDebugBuild || forceDebug);
  }
  
  /**
   * Warnings are gated like debug output, so a release build drops them unless forceDebug is set.
   */
  public static void warnTagged(String tag, String msg) {
    if (isDebugBuild || forceDebug) {
      Log.w("AlriVio", tag + ": " + msg);
    } 
  }
}
