/*
 * Opens an app's launcher activity again, and only logs a warning when the package has no launcher
 * activity.
 */
package guide;

import android.content.Context;
import android.content.Intent;

import app.alrivio.AlriVioLog;

public class GuideUtil {
    /**
     * Once the permission a crashed app lacked is granted, the app is opened again.
     */
    public static void onPermissionGranted(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            AlriVioLog.warnTagged("GuideUtil", "no launcher activity: " + packageName);
            return;
        }
        // Needed because the given context may not be an activity.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
