/*
 * Lists installed packages as InstalledPackage entries: either one named package, or every package
 * left after dropping system apps, updated system apps and names with the listed prefixes. Full
 * scans go through scanInstalledPackages, which keeps its result in static fields and reuses it
 * for calls within timeInterval milliseconds. All callers therefore share one list object, which
 * each rescan clears and refills. getPackageInfo is a separate lookup that includes the package's
 * requested permissions.
 */
package app.quality;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.alrivio.AlriVioLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.faultdata.InstalledPackage;

public abstract class PackageUtil {

    /**
     * Shared result of the last full scan; scanInstalledPackages returns this object itself.
     */
    private static List cachedPackages = new ArrayList();
    private static long lastScanTime = 0;
    /**
     * Records whether the cached list carries labels, so that a request for labels is not served a
     * list without them.
     */
    private static boolean cachedWithLabels = false;

    private static final List EXCLUDED_PREFIXES = new ArrayList(
            Arrays.asList("com.coloros.", "com.oplus.", "com.heytap.")
    );
    private static long timeInterval = 1000;

    /**
     * An empty or null name means a full scan with labels. Otherwise the result holds at most one
     * entry, built from version data only, with no CPU ABIs or label. A failed lookup, such as a
     * package that is not installed, gives an empty list.
     */
    public static List getPackages(Context context, String targetPackageName) {
        List result = new ArrayList();
        if (TextUtils.isEmpty(targetPackageName)) {
            return scanInstalledPackages(context, true);
        } else {
            try {
                PackageInfo targetInfo = context.getPackageManager().getPackageInfo(targetPackageName, 0);
                if (targetInfo != null) {
                    result.add(new InstalledPackage(targetInfo.packageName, targetInfo.versionCode, targetInfo.versionName));
                }
                return result;
            } catch (Throwable e) {
                AlriVioLog.errorTagged("PackageUtil", e.getMessage() + "");
                return result;
            }
        }
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(packageName) && context != null) {
            try {
                // Returns null for an empty name, a null context, or a failed lookup.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (Exception e) {
                AlriVioLog.errorTagged("PackageUtil", "getPackageInfo has error = " + e.getMessage());
            }
        }
        return packageInfo;
    }

    public static List listPackages(Context context) {
        return scanInstalledPackages(context, false);
    }

    public static List scanInstalledPackages(Context context, boolean getLabel) {
        // a repeated call within the interval returns the previous result
        if (System.currentTimeMillis() - lastScanTime < timeInterval && (cachedWithLabels || !getLabel)) {
            AlriVioLog.debugTagged("PackageUtil", "get Packages Installed in limit time " + timeInterval + "ms");
            // Within the interval a caller that asks for labels gets the cached list only when it
            // was scanned with them.
            return cachedPackages;
        }
        // Time and label flag are recorded before scanning, so a scan that throws partway still
        // counts as fresh and leaves a partial list in the cache.
        lastScanTime = System.currentTimeMillis();
        cachedWithLabels = getLabel;
        try {
            cachedPackages.clear();
            List<PackageInfo> systemApps = context.getPackageManager().getInstalledPackages(
                    PackageManager.GET_ACTIVITIES
            );
            for (PackageInfo app : systemApps) {
                if (app == null) {
                    AlriVioLog.debugTagged("PackageUtil", "getPackageInstalled info is null");
                    continue;
                }
                int appFlags = app.applicationInfo.flags;
                boolean isSystemApp = (appFlags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean isUpdatedSystemApp = (appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                // System apps, updated system apps, and names that are empty or start with a
                // listed prefix never reach the cache.
                if (isSystemApp || isUpdatedSystemApp || isExcludedPackage(app.packageName)) {
                    continue;
                }
                InstalledPackage item = new InstalledPackage(app.packageName, app.versionCode, app.versionName);
                item.setPrimaryCpuAbi(app.applicationInfo.primaryCpuAbi);
                item.setSecondaryCpuAbi(app.applicationInfo.secondaryCpuAbi);
                if (getLabel) {
                    item.setLabel(app.applicationInfo.loadLabel(context.getPackageManager()).toString());
                }

                cachedPackages.add(item);
            }
        } catch (Throwable e) {
            AlriVioLog.errorTagged("PackageUtil", e.getMessage() + "");
        }
        return cachedPackages;
    }

    private static boolean isExcludedPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return true;
        }
        for (String prefix : (List<String>) EXCLUDED_PREFIXES) {
            if (pkgName.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }
}
