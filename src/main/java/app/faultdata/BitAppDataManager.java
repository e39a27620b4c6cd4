/*
 * Reads package name and version code rows from the table at ProviderUris.bit32AppUri and returns
 * a FaultDataBean for each row that still matches an installed package. Writing and clearing that
 * table go through the inherited BaseDataManager methods. A static package cache shared by all
 * instances is guarded by one lock. Each query that gets a cursor clears the cache, and the first
 * row check then refills it from PackageUtil.listPackages, so rows are checked against a package
 * list read during that query.
 */
package app.faultdata;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.quality.PackageUtil;
import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;

import com.oplus.thirdkit.faultscan.bean.FaultDataBean;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manage all bit info.
 */
public class BitAppDataManager extends BaseDataManager {

	/**
	 * Holds InstalledPackage entries; an empty list means not loaded yet, so the next lookup
	 * reloads it.
	 */
	private static List cachedPackages = new LinkedList();

	private static final Object lock = new Object();

	@Override
	protected Uri getUri() {
		return ProviderUris.bit32AppUri;
	}

	public BitAppDataManager(Context ctx) {
		super(ctx, "BitAppDataManager");
	}

	private static void clearCache() {
		synchronized (lock) {
			cachedPackages.clear();
		}
	}

	public static List queryFaultApps(Context mContext) {
		List apps = new LinkedList();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(ProviderUris.bit32AppUri, null, null, null);
			if (cursor != null) {
				// Clearing only after a cursor exists leaves the old cache in place when the query
				// fails or returns null.
				clearCache();
				while (cursor.moveToNext()) {
					String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
					int versionCode = cursor.getInt(cursor.getColumnIndex("appVersionCode"));
					if (isPackageValid(mContext, packageName, versionCode)) {
						FaultDataBean app = new FaultDataBean(packageName, versionCode);
						apps.add(app);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading rows is logged, and the apps collected so far are still
			// returned.
			AlriVioLog.errorTagged("BitAppDataManager", "" + e.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					AlriVioLog.errorTagged("BitAppDataManager", "close cursor error.");
				}
			}
		}
		return apps;
	}

	/**
	 * True only for a non-empty name whose cache entry has exactly the same version code. For
	 * example, a row for a.b at version 5 fails when the cache holds a.b at version 4.
	 */
	private static boolean isPackageValid(Context context, String packageName, int versionCode) {
		synchronized (lock) {
			loadCache(context);
			Iterator iterator = cachedPackages.iterator();
			while (iterator.hasNext()) {
				InstalledPackage appVersionInfo = (InstalledPackage) iterator.next();
				if (!TextUtils.isEmpty(packageName) && packageName.equals(appVersionInfo.packageName)) {
					if (appVersionInfo.versionCode == versionCode) {
						return true;
					}
				}
			}
		}
		AlriVioLog.debugTagged("BitAppDataManager", "isPackageValid false: " + packageName);
		return false;
	}

	private static void loadCache(Context context) {
		synchronized (lock) {
			// Loads only when empty, so a package list that comes back empty is fetched again on
			// every call.
			if (cachedPackages.size() <= 0) {
				cachedPackages.addAll(PackageUtil.listPackages(context));
			}
		}
	}
}
