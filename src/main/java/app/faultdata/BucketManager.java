/*
 * Groups compatibility package infos by package name, with one CompBucket per name. Callers add
 * entries with addPackage and attach market update items with addMarketApps, which only reaches
 * names that already have a bucket. Results are read through getPackageNames,
 * collectCompatibleInfos and containsPackage. release resets every bucket and sets the map to
 * null, and those three read methods treat a null map as empty.
 */
package app.faultdata;

import android.text.TextUtils;

import com.oplus.alrivio.backup.bean.MarketUpdateItem;
import com.oplus.alrivio.faulthelper.bean.CompabilityPackageInfo;

import app.alrivio.AlriVioLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BucketManager {

	/**
	 * Maps a package name to its CompBucket; the map is raw-typed, so values are cast when read.
	 */
	private Map buckets = new HashMap();

	protected void release() {
		AlriVioLog.debugTagged("BucketManager", "release.");
		if (buckets != null) {
			Iterator<Map.Entry<String, CompBucket>> it = buckets.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, CompBucket> entry = it.next();
				CompBucket bucket = entry.getValue();
				bucket.reset();
			}
			buckets.clear();
			buckets = null;
		}
	}

	@Override
	public String toString() {
		// The per-bucket dump is built only when logging is on; otherwise the default Object
		// string is returned.
		if (AlriVioLog.isLoggable()) {
			StringBuilder buf = new StringBuilder();
			buf.append("size:" + buckets.size() + "\n");
			Iterator<Map.Entry<String, CompBucket>> it = buckets.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, CompBucket> entry = it.next();
				CompBucket bucket = entry.getValue();
				buf.append("bucket:" + bucket + "\n");
			}
			return buf.toString();
		}
		return super.toString();
	}

	public List getPackageNames() {
		List packages = new ArrayList();
		if (buckets == null || buckets.size() == 0) {
			AlriVioLog.debugTagged("BucketManager", "getInstalled: no compatibility apps.");
			return packages;
		}
		Iterator<Map.Entry<String, CompBucket>> it = buckets.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, CompBucket> entry = it.next();
			String key = entry.getKey();

			// An empty-string key is left out of the result; a null key never occurs, because
			// addPackage rejects a null package name.
			if (TextUtils.isEmpty(key)) {
				AlriVioLog.debugTagged("BucketManager", " app is ok ,has no comp issue.");
				continue;
			}
			packages.add(key);
			AlriVioLog.debugTagged("BucketManager", "compatibility pkg:" + key);
		}

		AlriVioLog.debugTagged("BucketManager", "size: " + packages.size());
		return packages;
	}

	public void addMarketApps(List market) {
		if (market == null || market.size() == 0) {
			AlriVioLog.debugTagged("BucketManager", "addMarketApps fail: null.");
			return;
		}
		Iterator iterator = market.iterator();
		while (iterator.hasNext()) {
			MarketUpdateItem info = (MarketUpdateItem) iterator.next();
			String packageName = info.getPkgName();
			CompBucket bucket = (CompBucket) buckets.get(packageName);
			// An item without a bucket is skipped, and the items after it are still added.
			if (bucket == null) {
				AlriVioLog.debugTagged("BucketManager", "addMarketApps fail: bucket not exist." + packageName);
				continue;
			}
			bucket.addMarketApp(info);
		}
	}

	public boolean addPackage(CompabilityPackageInfo info, boolean addToMarket) {
		if (info == null || info.getPackageName() == null) {
			AlriVioLog.debugTagged("BucketManager", "add failed: null.");
			return false;
		}
		CompBucket bucket = null;
		String packageName = info.getPackageName();
		bucket = (CompBucket) buckets.get(packageName);
		// The first info for a name creates its bucket, and later infos with the same name are
		// added to that bucket rather than replacing it. The method returns false only for a null
		// info or a null name.
		if (bucket == null) {
			AlriVioLog.debugTagged("BucketManager", "create bucket:" + packageName);
			bucket = new CompBucket();
			bucket.addApp(info, addToMarket);
			buckets.put(packageName, bucket);
		} else {
			AlriVioLog.debugTagged("BucketManager", "add to bucket:" + packageName);
			bucket.addApp(info, addToMarket);
		}
		return true;
	}

	public List collectCompatibleInfos() {
		List list = new ArrayList();
		if (buckets == null || buckets.size() == 0) {
			AlriVioLog.debugTagged("BucketManager", "no compatibility apps.");
			return list;
		}
		Iterator<Map.Entry<String, CompBucket>> it = buckets.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, CompBucket> entry = it.next();
			CompBucket bucket = entry.getValue();
			if (bucket == null) {
				AlriVioLog.debugTagged("BucketManager", "app is ok, has no comp issue.");
				continue;
			}

			// Only buckets that report a version issue contribute, each with its installed info.
			// For example, three buckets with one issue among them yield a one-element list.
			if (bucket.hasVersionIssue()) {
				list.add(bucket.getInstalledInfo());
			}

		}
		AlriVioLog.debugTagged("BucketManager", "finalCompSize: " + list.size());
		return list;
	}

	public boolean containsPackage(String pkg) {
		// Returns false for a released manager, a null or empty name, or a name with no bucket.
		return (buckets != null && !TextUtils.isEmpty(pkg) && buckets.get(pkg) != null);
	}
}
