/*
 * Keeps one tracking context per key in a static map, each holding a Context and the AppInfo
 * describing the host app. A supplied AppInfo has its empty fields filled from DeviceInfo; without
 * one, the info is read from the package manager, falling back to the shared DEFAULT when the
 * lookup fails. getInfo repeats that lookup while the DEFAULT is still held.
 */
package app.track;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import track.DeviceInfo;
import track.OplusLogger;

public class TrackContext {
    /**
     * Accessed only through the synchronized static methods, which share the class lock; entries
     * are never removed.
     */
    private static Map instances = new HashMap();
    private final Context context;
    private AppInfo info;
    private final String key;

    private TrackContext(String key, Context context, AppInfo appInfo) {
        this.key = key;
        this.context = context;
        if (appInfo != null) {
            this.info = fillMissingFields(context, appInfo);
        } else {
            this.info = createDefaultInfo(context);
        }
    }

    private AppInfo createDefaultInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The logger takes a supplier, so the message is built only when the warning is
            // actually emitted.
            OplusLogger.warn("OTrackContext", () -> nameNotFoundMessage());
            packageInfo = null;
        }
        if (packageInfo == null) {
            return AppInfo.DEFAULT;
        }
        return new AppInfo.Builder().setPackageName(packageInfo.packageName).setVersionName(packageInfo.versionName)
                .setAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString()).build();
    }

    private AppInfo fillMissingFields(Context context, AppInfo appInfo) {
        // Changes the caller's AppInfo object itself, so the instance passed in also shows the
        // filled values.
        if (TextUtils.isEmpty(appInfo.getPackageName())) {
            appInfo.setPackageName(DeviceInfo.getPackageName(context));
        }
        if (TextUtils.isEmpty(appInfo.getVersionName())) {
            appInfo.setVersionName(DeviceInfo.getVersionName(context));
        }
        if (TextUtils.isEmpty(appInfo.getAppName())) {
            appInfo.setAppName(DeviceInfo.getAppName(context));
        }
        return appInfo;
    }

    /**
     * The first call for a key wins: later calls with another context or AppInfo get the existing
     * instance and their arguments are ignored.
     */
    public static synchronized TrackContext getOrCreate(String key, Context context, AppInfo appInfo) {
        TrackContext trackContext = find(key);
        if (trackContext == null) {
            trackContext = new TrackContext(key, context, appInfo);
            instances.put(key, trackContext);
        }
        return trackContext;
    }

    public static synchronized TrackContext find(String key) {
        return (TrackContext) instances.get(key);
    }

    private static String nameNotFoundMessage() {
        return "createDefaultConfig PackageManager.NameNotFoundException.";
    }

    public AppInfo getInfo() {
        // Retry loading when the package lookup failed earlier
        if (AppInfo.DEFAULT.equals(this.info)) {
            this.info = createDefaultInfo(this.context);
        }
        return this.info;
    }
}
