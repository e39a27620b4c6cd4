/*
 * Wraps android.util.Log with level checks: each level method logs when the fixed threshold allows
 * it, when its tag is loggable at that level, or when the COUI tag was loggable at that level at
 * class load.
 */
package app.log;

import android.util.Log;

public abstract class CouiLog {
    /**
     * Never changed in this class, so at 4 the info, warn and error methods always log, while
     * verbose and debug depend on the tag checks.
     */
    private static int logLevel = 4;
    /**
     * Read once during class initialization; later changes to the COUI tag's log setting do not
     * affect these flags.
     */
    public static final boolean verboseLoggable = isLoggable("COUI", 2);
    public static final boolean debugLoggable = isLoggable("COUI", 3);
    public static final boolean infoLoggable = isLoggable("COUI", 4);
    public static final boolean warnLoggable = isLoggable("COUI", 5);
    public static final boolean errorLoggable = isLoggable("COUI", 6);
    public static final boolean assertLoggable = isLoggable("COUI", 7);
    public static final boolean noneLoggable;
    private static Boolean cachedState;

    static {
        // True only when no level from verbose to assert is enabled for COUI.
        noneLoggable = !verboseLoggable && !debugLoggable && !infoLoggable && !warnLoggable && !errorLoggable && !assertLoggable;
        cachedState = null;
    }

    public static void warn(String tag, String msg) {
        if (logLevel <= 5 || Log.isLoggable(tag, 5) || warnLoggable) {
            Log.w(tag, msg);
        }

    }

    public static void verbose(String tag, String msg) {
        if (logLevel <= 2 || Log.isLoggable(tag, 2) || verboseLoggable) {
            Log.v(tag, msg);
        }

    }

    public static void info(String tag, String msg) {
        if (logLevel <= 4 || Log.isLoggable(tag, 4) || infoLoggable) {
            Log.i(tag, msg);
        }

    }

    public static void error(String tag, String msg) {
        if (logLevel <= 6 || Log.isLoggable(tag, 6) || errorLoggable) {
            Log.e(tag, msg);
        }

    }

    public static void debug(String tag, String msg) {
        if (logLevel <= 3 || Log.isLoggable(tag, 3) || debugLoggable) {
            Log.d(tag, msg);
        }

    }

    /**
     * Logs at debug level whenever condition holds, with no level checks.
     */
    public static void debugIf(boolean condition, String tag, String msg) {
        if (condition) {
            Log.d(tag, msg);
        }

    }

    public static void debugThrowable(String TAG, String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }
}
