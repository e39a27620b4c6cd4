/*
 * Static pass-throughs to Settings.Secure for int values.
 */
package app.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsHelper {
    public static class SecureSettings {
        /**
         * Returns def when the setting is missing or is not an int.
         */
        public static int getInt(ContentResolver resolver, String name, int def) {
            return Settings.Secure.getInt(resolver, name, def);
        }

        /**
         * Returns whether the write went through.
         */
        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return Settings.Secure.putInt(resolver, name, value);
        }
    }
}
