/*
 * Reads fault records of one type from the fault data provider and returns those whose package is
 * installed at an older version than the record's verCode. It keeps its own installed-package
 * cache, separate from CompabilityManager's. The cache is cleared at the start of each query and
 * reloaded on the first validity check.
 */
package app.faultdata;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.thirdkit.faultscan.bean.FaultDataBean;

import app.quality.PackageUtil;
import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;

import java.util.LinkedList;
import java.util.List;

public class FaultDataManager extends BaseDataManager {
    private static final Object lock = new Object();
    /**
     * Installed-package snapshot guarded by lock; when empty, loadCache rebuilds it.
     */
    private static List cachedFaults = new LinkedList();

    public FaultDataManager(Context context) {
        super(context, "FaultDataManager");
    }

    @Override
    protected Uri getUri() {
        return ProviderUris.faultDataUri;
    }

    private static void clearCache() {
        synchronized (lock) {
            cachedFaults.clear();
        }
    }

    /**
     * If an exception occurs, the rows collected before it are still returned; a null cursor gives
     * an empty list.
     */
    public static List queryFaultData(Context context, int type) {
        Cursor cursor = null;
        List fDataList = new LinkedList();

        try {
            Uri uri = ProviderUris.faultDataUri;
            String selection = "faultType=? ";
            String[] selectionArgs = new String[]{String.valueOf(type)};
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                clearCache();

                while (cursor.moveToNext()) {
                    int nameIndex = cursor.getColumnIndex("appName");
                    int pckIndex = cursor.getColumnIndex("pkgName");
                    int versionIndex = cursor.getColumnIndex("verCode");
                    int sizeIndex = cursor.getColumnIndex("sizeDesc");

                    String appName = cursor.getString(nameIndex);
                    String packageName = cursor.getString(pckIndex);
                    int versionCode = cursor.getInt(versionIndex);
                    String sizeDesc = cursor.getString(sizeIndex);

                    if (isPackageValid(context, packageName, versionCode)) {
                        FaultDataBean data = new FaultDataBean(appName, packageName, versionCode, sizeDesc);
                        fDataList.add(data);
                    }
                }
            }
            return fDataList;
        } catch (Exception e) {
            AlriVioLog.errorTagged("FaultDataManager", "" + e.getMessage());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                AlriVioLog.errorTagged("FaultDataManager", "close cursor error.");
            }
        }

        return fDataList;
    }

    /**
     * True only when the installed version is strictly lower than targetVersion. For example,
     * installed 100 passes for record 120 but not for record 100.
     */
    private static boolean isPackageValid(Context context, String packageName, int targetVersion) {
        // targetVersion = appVersionCode
        boolean result = false;
        synchronized (lock) {
            loadCache(context);
            for (InstalledPackage item : (List<InstalledPackage>) cachedFaults) {
                if (!TextUtils.isEmpty(packageName) && packageName.equals(item.packageName) && item.versionCode < targetVersion) {
                    result = true;
                    break;
                }
            }
        }
        if (!result) {
            AlriVioLog.debugTagged("FaultDataManager", "isPackageValid false : " + packageName);
        }
        return result;
    }

    /**
     * Reloads only when the cache is empty, so the clearCache at the start of each query forces a
     * fresh installed list.
     */
    private static void loadCache(Context context) {
        synchronized (lock) {
            if (cachedFaults.size() <= 0) {
                cachedFaults.addAll(PackageUtil.listPackages(context));
            }
        }
    }
}
