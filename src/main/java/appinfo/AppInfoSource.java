/*
 * Formats the app's identity from DeviceInfo into one slash-separated string.
 */
package appinfo;

import android.content.Context;

import track.DeviceInfo;

public class AppInfoSource {
    /** The app's package, version name and label, as "package/version/label". */
    public static String readAppInfo(Context context) {
        return DeviceInfo.getPackageName(context) + "/" + DeviceInfo.getVersionName(context) + "/"
                + DeviceInfo.getAppName(context);
    }
}
