/*
 * Stand-in for the device-id SDK (vendor code that no registry serves): the id is the Android id.
 */
package app.identity;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {
    public static void init(Context context) {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void release(Context context) {
    }
}
