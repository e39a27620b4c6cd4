package app.alrivio;

import android.util.Log;

import app.dialog.AppUtils;

/**
 * All output uses the "AlriVio" log tag. The tagged variants prefix the message as "tag:
 * message".
 */
public abstract class AlriVioLog {
  /**
   * This is read once at class load, so changing the switch later has no effect in this process.
   */
  private static final boolean isDebugBuild = AppUtils.getLogSwitch();
  
  private static boolean forceDebug = false;
  
  /**
   * Debug and warn output appears only when isDebugBuild or forceDebug is true. Error and info
   * output is always written.
   */
  public static void debug(String paramString) {
    if (isDebugBuild || forceDebug)
      Log.d("AlriVio", paramString); 
  }
  
  public static void debugTagged(String paramString1, String paramString2) {
    if (isDebugBuild || forceDebug) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(paramString1);
      stringBuilder.append(": ");
      stringBuilder.append(paramString2);
      Log.d("AlriVio", stringBuilder.toString());
    } 
  }
  
  /**
   * The *Only variants ignore isDebugBuild and log only when forceDebug is true.
   */
  public static void debugOnly(String paramString) {
    if (forceDebug)
      Log.d("AlriVio", paramString); 
  }
  
  public static void debugTaggedOnly(String paramString1, String paramString2) {
    if (forceDebug) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(paramString1);
      stringBuilder.append(": ");
      stringBuilder.append(paramString2);
      Log.d("AlriVio", stringBuilder.toString());
    } 
  }
  
  public static void error(String paramString) {
    Log.e("AlriVio", paramString);
  }
  
  public static void errorTagged(String paramString1, String paramString2) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(paramString1);
    stringBuilder.append(": ");
    stringBuilder.append(paramString2);
    Log.e("AlriVio", stringBuilder.toString());
  }
  
  public static void info(String paramString) {
    Log.i("AlriVio", paramString);
  }
  
  public static void infoTagged(String paramString1, String paramString2) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(paramString1);
    stringBuilder.append(": ");
    stringBuilder.append(paramString2);
    Log.i("AlriVio", stringBuilder.toString());
  }
  
  public static boolean isLoggable() {
    return (isDebugBuild || forceDebug);
  }
  
  public static boolean isDebugEnabled() {
    return (isDebugBuild || forceDebug);
  }
  
  public static void warnTagged(String paramString1, String paramString2) {
    if (isDebugBuild || forceDebug) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(paramString1);
      stringBuilder.append(": ");
      stringBuilder.append(paramString2);
      Log.w("AlriVio", stringBuilder.toString());
    } 
  }
}
