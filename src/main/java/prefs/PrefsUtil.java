/*
 * Static helpers that read and write long and string values in one private preferences file,
 * looked up by name on every call.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept for the statistics code, in their own preferences file.
 */
public class PrefsUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("track_prefs", Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        // apply writes to disk in the background, but a get made right after already sees the new
        // value in memory.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }
}
