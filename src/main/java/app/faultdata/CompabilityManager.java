/*
 * Reads and writes compatibility records through the compatibility content provider and matches
 * them against the installed packages. queryCompabilityItem and hasNoCompatibilityIssue report
 * records whose version matches what is installed. queryCompabilityJson groups records per package
 * with a BucketManager, asks the market service for update items and returns the result as sorted
 * JSON. As a DataHub listener, update filters incoming ContentValues and bulk-inserts them, and
 * clean deletes rows. The static methods share one installed-package cache guarded by lock; each
 * query and updateDb clears it first, so it is rebuilt on the next lookup.
 */
package app.faultdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.alrivio.backup.bean.UpgradeReq;
import com.oplus.alrivio.faulthelper.bean.CompabilityItem;
import com.oplus.alrivio.faulthelper.bean.CompabilityPackageInfo;
import com.oplus.thirdkit.network.NetworkDataManager;

import app.dialog.AppUtils;
import app.quality.PackageUtil;
import app.alrivio.CommonUtil;
import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;
import app.alrivio.WhiteListParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class CompabilityManager implements DataHub.DataListener {
    /**
     * Installed-package snapshot shared by every instance and static query; when empty, loadCache
     * rebuilds it.
     */
    private static List cachedPackages = new LinkedList();
    private static final Object lock = new Object();
    private Context context;

    CompabilityManager(Context context) {
        this.context = context;
    }

    private static void clearCache() {
        synchronized (lock) {
            cachedPackages.clear();
        }
    }

    /**
     * Selects records for the bundle's androidVersion, or the device version when that is absent,
     * with reason 2 or 4. It keeps only records whose package is installed with exactly the
     * recorded version code. After a query error or a null cursor, the returned item has neither
     * list nor version set.
     */
    public static CompabilityItem queryCompabilityItem(Context context, Bundle bundle) {
        CompabilityItem compabilityItem = new CompabilityItem();
        List compabilityPackageList = new ArrayList();
        String targetSdk = CommonUtil.getAndroidVersion();
        String androidVersion = bundle.getString("androidVersion");
        if (!TextUtils.isEmpty(androidVersion)) {
            targetSdk = androidVersion;
        }
        String[] selectionArgs = {targetSdk, String.valueOf(2), String.valueOf(4)};
        String selection = "androidSdk=? and (isCompability=? or isCompability=?)";
        Uri uri = ProviderUris.compatibilityUri;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                // Clearing here makes isPackageValid below reload the installed list, so each
                // query sees current installs.
                clearCache();

                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                    int appVersionCode = cursor.getInt(cursor.getColumnIndex("appVersionCode"));

                    if (isPackageValid(context, packageName, appVersionCode, false)) {
                        CompabilityPackageInfo compabilityPackageInfo = new CompabilityPackageInfo();
                        compabilityPackageInfo.setPackageName(packageName);
                        compabilityPackageInfo.setVersionCode(appVersionCode);
                        // The cache is filled at this point because isPackageValid has just loaded
                        // it and matched this package.
                        compabilityPackageInfo.setVersionName(getCachedVersionName(packageName));
                        compabilityPackageInfo.setCompabilityReason(cursor.getInt(cursor.getColumnIndex("isCompability")));

                        compabilityPackageList.add(compabilityPackageInfo);
                    }
                }

                compabilityItem.setAndroidVersion(targetSdk);
                compabilityItem.setCompabilityPackageList(compabilityPackageList);
            }
        } catch (SQLiteException | IllegalStateException | IllegalArgumentException e) {
            AlriVioLog.errorTagged("CompabilityManager", "" + e.getMessage());
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException | IllegalStateException e) {
                AlriVioLog.errorTagged("CompabilityManager", "close cursor error.");
            }
        }

        return compabilityItem;
    }

    /**
     * Returns JSON for records with reason 3 or 4. It returns an empty string when the cursor is
     * null, when no bucket yields compatible info, or when the query fails.
     */
    public static String queryCompabilityJson(Context context, Bundle bundle) {
        String targetSdk = bundle.getString("androidVersion");
        if (TextUtils.isEmpty(targetSdk)) {
            targetSdk = CommonUtil.getAndroidVersion();
        }
        AlriVioLog.debugTagged("CompabilityManager", "androidVersion:" + targetSdk);

        BucketManager bucketManager = new BucketManager();
        Cursor cursor = null;
        try {
            String[] selectionArgs = {targetSdk, String.valueOf(3), String.valueOf(4)};
            String selection = "androidSdk=? and (isCompability=? or isCompability=?)";
            Uri uri = ProviderUris.compatibilityUri;
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                clearCache();

                while (cursor.moveToNext()) {
                    CompabilityPackageInfo pckInfo = new CompabilityPackageInfo();
                    String pck = cursor.getString(cursor.getColumnIndex("packageName"));
                    pckInfo.setPackageName(pck);
                    pckInfo.setVersionCode(cursor.getInt(cursor.getColumnIndex("appVersionCode")));
                    pckInfo.setVersionName(cursor.getString(cursor.getColumnIndex("appVersionName")));
                    int reason = cursor.getInt(cursor.getColumnIndex("isCompability"));
                    pckInfo.setCompabilityReason(reason);

                    // The installed entry is added before the package's first record. If the
                    // package isn't installed nothing is added, and the lookup repeats on each
                    // later row for that package.
                    if (!bucketManager.containsPackage(pck)) {
                        AlriVioLog.debugTagged("CompabilityManager", "bucket not exist:" + pck);
                        CompabilityPackageInfo cached = findCachedPackage(context, pck);
                        if (cached != null) {
                            // The installed copy carries the reason of the first row seen for that
                            // package.
                            cached.setCompabilityReason(reason);
                            bucketManager.addPackage(cached, true);
                        }
                    }
                    bucketManager.addPackage(pckInfo, false);
                }

                List<String> compabilityPckList = bucketManager.getPackageNames();
                if (compabilityPckList.size() > 0) {
                    List updateReqs = new ArrayList();
                    for (String pck : compabilityPckList) {
                        // One request per grouped package name, each with version 0.
                        UpgradeReq req = new UpgradeReq(pck, 0);
                        updateReqs.add(req);
                    }

                    String request = AppUtils.buildRequestBody(context, updateReqs);
                    AlriVioLog.debugTagged("CompabilityManager","request:" + request);

                    List marketUpdateItems = (List) NetworkDataManager.getInstance()
                            .fetchData(4, null, request, null);

                    bucketManager.addMarketApps(marketUpdateItems);
                    AlriVioLog.debugTagged("CompabilityManager", "buckets:" + bucketManager);
                }

                List compatibilityInfos = bucketManager.collectCompatibleInfos();
                if (compatibilityInfos.size() == 0) {
                    return "";
                }

                // 加载白名单数据
                String white = WhiteListParser.readWhiteListXml(context);
                // Parsed before sorting, since sortByUsage reads the top package list from
                // WhiteListParser.
                WhiteListParser.parseWhiteList(white);

                List packageInfoList = sortByUsage(bundle, compatibilityInfos);

                CompabilityItem compabilityItem = new CompabilityItem();
                compabilityItem.setAndroidVersion(targetSdk);
                compabilityItem.setCompabilityPackageList(packageInfoList);

                return new Gson().toJson(compabilityItem);
            }

            return "";
        } catch (SQLiteException | IllegalStateException | IllegalArgumentException e) {
            AlriVioLog.errorTagged("CompabilityManager", "" + e.getMessage());
            return "";
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException | IllegalStateException e) {
                AlriVioLog.errorTagged("CompabilityManager", "close cursor error.");
            }
            // Runs on every exit, including the early returns, so the buckets are released whether
            // JSON or an empty string is produced.
            bucketManager.release();
        }
    }

    /**
     * Builds installed info for pck from the cache, loading it if empty: version code from
     * item.versionCode, name from item.versionName. Returns null for an empty name or no match.
     */
    private static CompabilityPackageInfo findCachedPackage(Context context, String pck) {
        if (TextUtils.isEmpty(pck)) {
            return null;
        }

        loadCache(context);
        synchronized (lock) {
            for (InstalledPackage item : (List<InstalledPackage>) cachedPackages) {
                if (item.packageName.equals(pck)) {
                    CompabilityPackageInfo compabilityPackageInfo = new CompabilityPackageInfo();
                    compabilityPackageInfo.setPackageName(pck);
                    compabilityPackageInfo.setVersionName(item.versionName);
                    compabilityPackageInfo.setVersionCode(item.versionCode);
                    return compabilityPackageInfo;
                }
            }
        }
        return null;
    }

    private static String getCachedVersionName(String packageName) {
        synchronized (lock) {
            for (InstalledPackage item : (List<InstalledPackage>) cachedPackages) {
                if (item.packageName.equals(packageName)) {
                    return item.versionName;
                }
            }
        }
        return "";
    }

    // Returns false only when a matching compatibility record exists; true otherwise and on errors.
    public static boolean hasNoCompatibilityIssue(Context context, String scanPackageName, int scanVersionCode) {
        // Queries with the device's own Android version, reason 2 or 4, and the exact package name
        // and version code; a null cursor also counts as no issue.
        boolean noIssue = true;
        Cursor cursor = null;
        String androidValue = CommonUtil.getAndroidVersion();
        try {
            cursor = context.getContentResolver().query(ProviderUris.compatibilityUri, null,
                    "androidSdk=? and (isCompability=? or isCompability=? ) and packageName=? and appVersionCode=?",
                    new String[]{androidValue, String.valueOf(2), String.valueOf(4), scanPackageName, String.valueOf(scanVersionCode)}, null);

            if (cursor == null || cursor.getCount() == 0) {
                noIssue = true;
                AlriVioLog.debugTagged("CompabilityManager", scanPackageName + " version " + scanVersionCode + " has no compatibility issue");
            } else if (cursor.getCount() > 0) {
                noIssue = false;
                AlriVioLog.debugTagged("CompabilityManager", scanPackageName + " version " + scanVersionCode + " has compatibility issue");
            }
            return noIssue;
        } catch (Exception e) {
            AlriVioLog.errorTagged("CompabilityManager", "" + e.getMessage());
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Treats a value as a duplicate when its package name, androidSdk and version code all equal
     * those of an entry in list. A missing code counts as 0, so two rows without a code match each
     * other. An empty package name or androidSdk never matches.
     */
    private boolean isDuplicateValue(ContentValues contentValues, List list) {
        String packageName = contentValues.getAsString("packageName");
        String androidSdk = contentValues.getAsString("androidSdk");
        Integer appVersionCode = contentValues.getAsInteger("appVersionCode");
        int version = appVersionCode == null ? 0 : appVersionCode.intValue();

        for (ContentValues contentValues2 : (List<ContentValues>) list) {
            String pckToCompare = contentValues2.getAsString("packageName");
            String androToCompare = contentValues2.getAsString("androidSdk");
            Integer appVersionCode2 = contentValues2.getAsInteger("appVersionCode");
            int versionToCompare = appVersionCode2 == null ? 0 : appVersionCode2.intValue();
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(androidSdk) && packageName.equals(pckToCompare) && androidSdk.equals(androToCompare) && version == versionToCompare) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the package is installed at a version code less than or equal to targetVersion.
     * For example, installed 100 passes for record 120 but not for record 90.
     */
    private static boolean isValidPackageVersion(Context context, String packageName, int targetVersion) {
        return isPackageValid(context, packageName, targetVersion, true);
    }

    /**
     * Returns true when any cached entry with a non-empty packageName equal to packageName passes the
     * version test. The cache is loaded under the same lock before the scan.
     */
    private static boolean isPackageValid(Context context, String packageName, int targetVersion, boolean compareLessEqual) {
        // targetVersion = appVersionCode
        // compareLessEqual: true => cached version <= targetVersion, false => cached version == targetVersion
        boolean result = false;
        synchronized (lock) {
            loadCache(context);
            for (InstalledPackage packageItem : (List<InstalledPackage>) cachedPackages) {
                boolean versionEquals;
                if (compareLessEqual) {
                    versionEquals = packageItem.versionCode <= targetVersion;
                } else {
                    versionEquals = packageItem.versionCode == targetVersion;
                }

                if (!TextUtils.isEmpty(packageItem.packageName) && packageItem.packageName.equals(packageName) && versionEquals) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Packages in the usage list sort by their first position there, and a package missing from it
     * goes after any listed one. For example, index1 -1 and index2 3 give 4, which puts info1
     * later. Two missing packages compare equal.
     */
    private static int compareByUsage(List usageList, CompabilityPackageInfo info1, CompabilityPackageInfo info2) {
        int index1 = usageList.indexOf(info1.getPackageName());
        int index2 = usageList.indexOf(info2.getPackageName());
        if (index1 == -1 || index2 == -1) {
            return index2 - index1;
        }

        return index1 - index2;
    }

    /**
     * Fills the cache only when it is empty, so a clearCache call forces the next reader to
     * rebuild it from PackageUtil.listPackages.
     */
    private static void loadCache(Context context) {
        synchronized (lock) {
            if (cachedPackages.size() <= 0) {
                cachedPackages.addAll(PackageUtil.listPackages(context));
            }
        }
    }

    /**
     * Builds the order from the white list's top packages first, then the bundle's usageList, so a
     * top package outranks any usage entry. If both are empty the list is returned as given;
     * otherwise it is sorted in place and the same list is returned.
     */
    private static List sortByUsage(Bundle bundle, List packageInfoList) {
        List cachedList = new LinkedList();

        List<String> usageList = bundle.getStringArrayList("usageList");

        List topApps = WhiteListParser.getTopPackageList();
        if (topApps != null && !topApps.isEmpty()) {
            cachedList.addAll(topApps);
        }

        if (usageList != null && !usageList.isEmpty()) {
            cachedList.addAll(usageList);
        }

        if (cachedList.isEmpty()) {
            AlriVioLog.debugTagged("CompabilityManager", "sort list all is empty");
            return packageInfoList;
        }

        sortList(packageInfoList, cachedList);
        return packageInfoList;
    }

    private static void sortList(List successCompabilityInfo, final List cachedPackages) {
        successCompabilityInfo.sort((Comparator<CompabilityPackageInfo>) (info1, info2) -> compareByUsage(cachedPackages, info1, info2));
    }

    @Override
    public void update(Object obj) {
        updateDb((List) obj);
    }

    /**
     * Deletes by packageName when one is given. Otherwise it deletes by androidSdk, but only when
     * shouldCleanByAndroid is true and androidVersion is non-empty. In every other case except a
     * null bundle, all compatibility rows are removed. For example, packageName "a" with
     * shouldCleanByAndroid true deletes only the rows of "a".
     */
    @Override
    public void clean(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String targetPckName = bundle.getString("packageName", "");
        String androidVersion = bundle.getString("androidVersion", "");
        boolean clearAndroid = bundle.getBoolean("shouldCleanByAndroid", false);
        AlriVioLog.debugTagged("CompabilityManager", "cleanDb shouldCleanByAndroid=" + clearAndroid);

        if (!TextUtils.isEmpty(targetPckName)) {
            String selection = "packageName=?";
            String[] selectionArgs = new String[]{targetPckName};
            this.context.getContentResolver().delete(ProviderUris.compatibilityUri, selection, selectionArgs);
        } else if (clearAndroid && !TextUtils.isEmpty(androidVersion)) {
            String selection = "androidSdk=?";
            String[] selectionArgs = new String[]{androidVersion};
            this.context.getContentResolver().delete(ProviderUris.compatibilityUri, selection, selectionArgs);
        } else {
            this.context.getContentResolver().delete(ProviderUris.compatibilityUri, null, null);
        }
    }

    /**
     * A row is kept when AppUtils.isNormalDataType rejects its isCompability value, it has no
     * version code or its package is installed at or below that code, and it doesn't repeat an
     * earlier kept row. Kept rows are copied to five columns and bulk-inserted in one call. A
     * non-numeric version code makes Integer.parseInt throw out of this method.
     */
    public void updateDb(List values) {
        if (values == null || values.size() == 0) {
            AlriVioLog.warnTagged("CompabilityManager", "updateDb,values is error!");
            return;
        }

        List cpData = new LinkedList();
        AlriVioLog.warnTagged("CompabilityManager", "updateDb, dataValues sieze = " + cpData.size());
        // Clearing first makes the installed-version checks below run against a freshly loaded
        // list.
        clearCache();

        for (ContentValues contentValues : (List<ContentValues>) values) {
            AlriVioLog.warnTagged("CompabilityManager", "updateDb, value = " + contentValues);
            String packageName = contentValues.getAsString("packageName");
            String appVersionCode = contentValues.getAsString("appVersionCode");
            String isCompability = contentValues.getAsString("isCompability");
            if (AppUtils.isNormalDataType(isCompability)) {
                AlriVioLog.warnTagged("CompabilityManager", "updateDb, not compatibilityValue");
            } else if (TextUtils.isEmpty(appVersionCode) || isValidPackageVersion(context, packageName, Integer.parseInt(appVersionCode))) {
                // Duplicates are checked only against rows kept in this batch, not against rows
                // already in the provider.
                if (!isDuplicateValue(contentValues, cpData)) {
                    ContentValues finalValues = new ContentValues();
                    finalValues.put("packageName", packageName);
                    finalValues.put("appVersionCode", appVersionCode);
                    finalValues.put("appVersionName", contentValues.getAsString("appVersionName"));
                    finalValues.put("isCompability", isCompability);
                    finalValues.put("androidSdk", contentValues.getAsString("androidSdk"));
                    cpData.add(finalValues);
                } else {
                    AlriVioLog.warnTagged("CompabilityManager", "updateDb, isExistInData");
                }
            } else {
                AlriVioLog.warnTagged("CompabilityManager", "updateDb, isValidPackageVersion false");
            }
        }

        AlriVioLog.debugTagged("CompabilityManager", "updateDb dataValues.size() = " + cpData.size());
        if (cpData.size() == 0) {
            return;
        }

        ContentValues[] contentValuesArr = new ContentValues[cpData.size()];
        cpData.toArray(contentValuesArr);
        int ret = this.context.getContentResolver().bulkInsert(ProviderUris.compatibilityUri, contentValuesArr);
        cpData.clear();
        AlriVioLog.debugTagged("CompabilityManager", "updateDb bulkInsert successRow=" + ret);
    }
}
