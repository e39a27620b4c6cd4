/*
 * Gathers, for one package, its installed version, the versions recorded in the compatibility data
 * and the market's update item, and answers whether the market's offered version is one of the
 * recorded versions. Callers feed it through addApp, for installed or other versions, and
 * addMarketApp, then ask hasVersionIssue. toString prints all three parts for debug logs. reset
 * drops every field, including the version map itself.
 */
package app.faultdata;

import android.text.TextUtils;

import com.oplus.alrivio.backup.bean.MarketUpdateItem;
import com.oplus.alrivio.faulthelper.bean.CompabilityPackageInfo;

import app.alrivio.AlriVioLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>按照包名对版本兼容情况进行分桶处理</p>
 */
public class CompBucket {
    /**
     * Taken from the first accepted addApp call; later calls with another package name leave it
     * unchanged.
     */
    private String packageName;
    // 1.已安装信息
    private CompabilityPackageInfo installedInfo;
    // 2.市场信息
    private MarketUpdateItem marketItem;
    // 3.兼容性远端信息，已安装和未安装的
    private Map otherVersions = new HashMap();

    /**
     * Rejects null info or an empty package name with false. An installed info replaces any
     * earlier one, while other infos go into otherVersions.
     */
    public boolean addApp(CompabilityPackageInfo info, boolean isInstalled) {
        if (info == null || TextUtils.isEmpty(info.getPackageName())) {
            AlriVioLog.debugTagged("CompBucket", "add to bucket fail: null");
            return false;
        }

        AlriVioLog.debugTagged("CompBucket", "addApp:" + info + "; isInstalled:" + isInstalled);
        if (packageName == null) {
            packageName = info.getPackageName();
        }

        if (isInstalled) {
            installedInfo = info;
        } else {
            otherVersions.put(info.getVersionCode(), info.getVersionName());
        }

        return true;
    }

    /**
     * Keeps only the latest non-null market item; null leaves the current item in place and
     * returns false.
     */
    public boolean addMarketApp(MarketUpdateItem item) {
        if (item == null) {
            AlriVioLog.debugTagged("CompBucket", "add marketApp to bucket fail: null");
            return false;
        }

        marketItem = item;
        return true;
    }

    public CompabilityPackageInfo getInstalledInfo() {
        return installedInfo;
    }

    /**
     * True only when a market item is present and its version code is a key in otherVersions. For
     * example, recorded codes {100, 120} with market code 120 give true, and market code 130 gives
     * false.
     */
    public boolean hasVersionIssue() {
        if (marketItem == null) {
            AlriVioLog.debugTagged("CompBucket", " - has no version:" + packageName);
            return false;
        }

        boolean hasIssue = false;
        if (otherVersions != null && otherVersions.size() != 0) {
            if (otherVersions.get(marketItem.getVerCode()) != null) {
                hasIssue = true;
            }

            AlriVioLog.debugTagged("CompBucket", (hasIssue ? " + " : " - ") + packageName);
        }

        return hasIssue;
    }

    protected void reset() {
        packageName = null;
        installedInfo = null;
        marketItem = null;

        if (otherVersions != null) {
            otherVersions.clear();
        }
        otherVersions = null;
    }

    @Override
    public String toString() {
        // The detailed string is built only when logging is enabled; otherwise the Object default
        // is returned.
        if (AlriVioLog.isLoggable()) {
            StringBuilder sb = new StringBuilder();
            sb.append(packageName);

            sb.append(" [installed. vCode:");
            if (installedInfo == null) {
                sb.append("NA");
            } else {
                sb.append(installedInfo.getVersionCode()).append(";vName:").append(installedInfo.getVersionName());
            }

            sb.append("]  [otherCompInDb:");
            if (otherVersions != null && otherVersions.size() != 0) {
                Set<Map.Entry> entrySet = otherVersions.entrySet();
                for (Map.Entry entry : entrySet) {
                    int vCode = (int) entry.getKey();
                    String vName = (String) entry.getValue();
                    sb.append("(vCode:").append(vCode).append("; vName:").append(vName).append(")");
                }
            } else {
                sb.append(" vCode:NA");
            }

            sb.append("]  [market. vCode:");
            if (marketItem == null) {
                sb.append("NA");
            } else {
                sb.append(marketItem.getVerCode()).append("; vName:").append(marketItem.getVerName());
            }
            sb.append("]");
            return sb.toString();
        }
        return super.toString();
    }
}
