/*
 * Runs one quality-data query: it gathers installed packages, sends them page by page to the
 * network client and stores each response locally. run first calls collectPackages, which fills
 * packageInfos and posts the bit-app rows to the handler. Each response then goes through
 * handleResponse, which clears the database once per instance, passes the response to DataHub and
 * splits its items across four writers. The writers use packageInfos to map each aid back to a
 * package name and version. Afterwards the remote listener is told the request ended, the
 * whitelist protection is removed and message 102 is scheduled.
 */
package app.quality;

import android.app.OplusWhiteListManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.oplus.alrivio.faulthelper.bean.PackageAid;
import com.oplus.alrivio.faulthelper.bean.QualityItem;
import com.oplus.alrivio.faulthelper.bean.QualityParent;
import com.oplus.alrivio.faulthelper.bean.RequestBean;
import com.oplus.alrivio.faulthelper.bean.ResponseBean;
import com.oplus.alrivio.faulthelper.bean.ThirdPackageInfo;
import com.oplus.thirdkit.network.NetworkDataManager;

import app.alrivio.CommonUtil;
import app.alrivio.PageUtil;
import app.alrivio.AlriVioLog;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.faultdata.BaseDataManager;
import app.faultdata.BaseDeviceDataManager;
import app.faultdata.BitAppDataManager;
import app.faultdata.DataHub;
import app.faultdata.InstalledPackage;

import com.oplus.alrivio.CompatRequestHost;

import app.dialog.AppUtils;

public class QualityQueryRunnable
        extends BaseDeviceDataManager implements Runnable {

    private static final String TAG = "NetworkRequestRunnable";
    /**
     * Remote callback taken from the constructor bundle; it stays null when the bundle has no
     * binder.
     */
    private CompatRequestHost compatListener;
    private Handler handler;
    /**
     * Set by cleanDb so the local data is cleared only once per instance, before the first
     * response is stored.
     */
    private boolean cleaned = false;
    /**
     * Filled by collectPackages and searched by versionCodeForAid and packageNameForAid.
     */
    private List packageInfos = new ArrayList();
    private Map headers = new HashMap();
    private int bizVersion;
    private NetworkDataManager networkClient;
    private OplusWhiteListManager whiteListManager;

    public QualityQueryRunnable(Context context, Bundle b, Handler handler) {
        super(context, b);
        setUpListener(b);
        whiteListManager = new OplusWhiteListManager(context);
        if (packageInfos != null) {
            packageInfos.clear();
        }
        this.handler = handler;
        networkClient = NetworkDataManager.getInstance();
        // Headers are built once here, so they take the inherited device values and push flag as
        // they stand at construction.
        buildHeaders();
    }


    /**
     * Each package gives a PackageAid and a ThirdPackageInfo keyed by CommonUtil.sha256Hex of its
     * name, and packages whose isBitApp is true also become bit-app rows. Three fixed aids with
     * version 0 are appended after the packages, so the returned list is never empty.
     */
    private List collectPackages() {
        List installedPackages = PackageUtil.getPackages(context, packageName);
        List bitAppDbValues = new LinkedList();
        List appPackages = new ArrayList();
        try {
            Iterator iterator = installedPackages.iterator();
            while (iterator.hasNext()) {
                InstalledPackage item = (InstalledPackage) iterator.next();
                if (item == null) {
                    continue;
                }
                String pkgName = item.packageName;
                appPackages.add(new PackageAid(CommonUtil.sha256Hex(pkgName), item.versionCode));
                packageInfos.add(new ThirdPackageInfo(pkgName, CommonUtil.sha256Hex(pkgName), item.versionCode));
                if (item.isBitApp()) {
                    AlriVioLog.debugTagged(TAG, "getPkgList: bit app pkg = " + pkgName + " ,primaryCpuAbi = " + item.getPrimaryCpuAbi());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("appName", item.getLabel());
                    contentValues.put("packageName", pkgName);
                    contentValues.put("appVersionCode", item.versionCode);
                    contentValues.put("appVersionName", item.versionName);
                    bitAppDbValues.add(contentValues);
                }
            }
        } catch (ConcurrentModificationException e) {
            AlriVioLog.errorTagged(TAG, "ConcurrentModificationException error. PackageInfos list error");
        }

        appPackages.add(new PackageAid("exceptionStack", 0));
        appPackages.add(new PackageAid("popUps", 0));
        appPackages.add(new PackageAid("switch", 0));
        // The bit-app rows are written on the handler's thread, not on the thread running this
        // query.
        handler.post(() -> uploadPackages(bitAppDbValues));
        return appPackages;
    }

    /**
     * Matches the aid case-insensitively against packageInfos. An aid with no match, such as the
     * fixed popUps entry, gives 0.
     */
    private int versionCodeForAid(String aid) {
        int versionCode = 0;
        if (packageInfos != null && packageInfos.size() != 0) {
            Iterator iterator = packageInfos.iterator();
            while (iterator.hasNext()) {
                ThirdPackageInfo p = (ThirdPackageInfo) iterator.next();
                if (p.getAid().equalsIgnoreCase(aid)) {
                    versionCode = p.getVersionCode();
                    break;
                }
            }
        }
        return versionCode;
    }

    /**
     * Falls back to the aid itself when nothing matches, so rows for the fixed aids carry names
     * such as switch.
     */
    private String packageNameForAid(String aid) {
        String packageName = aid;
        if (packageInfos != null && packageInfos.size() != 0) {
            Iterator iterator = packageInfos.iterator();
            while (iterator.hasNext()) {
                ThirdPackageInfo p = (ThirdPackageInfo) iterator.next();
                if (p.getAid().equalsIgnoreCase(aid)) {
                    packageName = p.getPackageName();
                    break;
                }
            }
        }
        return packageName;
    }

    private void buildHeaders() {
        headers.clear();
        headers.put("model", model);
        headers.put("chipBrand", chipBrand);
        headers.put("osVersion", osVersion);
        headers.put("androidVersion", androidVersion);
        headers.put("gauss-biz", "qualitycloud");
        headers.put("push", pushFlag());
        headers.put("biz_type", "0");
    }

    private String pushFlag() {
        return pushEnabled ? "1" : "0";
    }

    private void cleanDb() {
        if (cleaned) {
            AlriVioLog.debugTagged("NetworkRequestRunnable", "cleanDb success return");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        // When sdkVersion differs from androidVersion, the bundle also asks DataHub to clean by
        // Android version.
        if (!sdkVersion.equals(androidVersion)) {
            bundle.putString("androidVersion", androidVersion);
            bundle.putBoolean("shouldCleanByAndroid", true);
        }
        DataHub.getInstance(context).dispatchClean(bundle);
        AlriVioLog.debugTagged(TAG, "cleanDb");
        cleaned = true;
    }

    private void updateQualityDb(List metas) {
        // Each item is offered to all four writers, and each writer stores only its own part, so
        // one item can yield up to four rows. The writers are flushed once after all parents, one
        // batch write each.
        QualityDataWriter dataWriter = new QualityDataWriter(context);
        ExceptionStackWriter exceptionStackWriter = new ExceptionStackWriter(context);
        PopUpsWriter popUpsWriter = new PopUpsWriter(context);
        SwitchWriter switchWriter = new SwitchWriter(context);
        for (QualityParent parent : (List<QualityParent>) metas) {
            String aid = parent.getAid();
            List<QualityItem> list = parent.getChildren();
            // Parents with no children are skipped before their aid is looked up.
            if (list == null || list.size() == 0) {
                continue;
            }
            String sourcePackage = packageNameForAid(aid);
            int appVersionCode = versionCodeForAid(aid);
            for (QualityItem item : list) {
                AlriVioLog.debugTagged(TAG, "updateQualityDb QualityItem =" + item);
                dataWriter.collect(item, appVersionCode, sourcePackage, androidVersion, osVersion);
                exceptionStackWriter.collect(item, appVersionCode, sourcePackage, androidVersion, osVersion);
                popUpsWriter.collect(item, appVersionCode, sourcePackage, androidVersion, osVersion);
                switchWriter.collect(item, appVersionCode, sourcePackage, androidVersion, osVersion);
            }
        }
        dataWriter.flush();
        exceptionStackWriter.flush();
        popUpsWriter.flush();
        switchWriter.flush();
    }

    /**
     * Order matters here: the clean runs before anything from this response is written, and on
     * later pages it is skipped so that earlier pages stay.
     */
    private void handleResponse(ResponseBean resp) {
        cleanDb();
        DataHub.getInstance(context).updateEldeRia(resp);
        updateQualityDb(resp.getList());
    }

    /**
     * Tells the remote listener the query ended; a failed remote call is only logged.
     */
    public void releaseListener() {
        if (compatListener != null) {
            try {
                compatListener.onDataRequestEnd();
            } catch (RemoteException e) {
                AlriVioLog.errorTagged(TAG, "ERROR = " + e.getMessage());
            }
        }
    }

    private void setUpListener(Bundle bundle) {
        if (bundle == null) {
            AlriVioLog.debugTagged(TAG, "setUpListener bundle is null");
            return;
        }
        IBinder compatRequestListen = bundle.getBinder("compabliltyDataRequesListener");
        if (compatRequestListen != null) {
            compatListener = CompatRequestHost.CompatRequestListener.asInterface(compatRequestListen);
        }
    }

    private void uploadPackages(List appDbValues) {
        uploadAppList(appDbValues);
    }

    private void uploadAppList(List appDbValues) {
        BaseDataManager manager = new BitAppDataManager(context);
        // The bit-app table is cleared and then refilled with this run's rows.
        manager.clean(null);
        manager.updateDb(appDbValues);
    }

    /**
     * Drops the protection added in run, then posts message 102 to the handler after 60000 ms, one
     * minute.
     */
    private void scheduleCleanup() {
        try {
            if (whiteListManager != null) {
                whiteListManager.removeStageProtectInfo(context.getPackageName());
            }
        } catch (Exception e) {
            AlriVioLog.errorTagged(TAG, e.getMessage() + "");
        }

        handler.sendEmptyMessageDelayed(102, 60000L);
    }

    @Override
    public void run() {
        AlriVioLog.debugTagged(TAG, "Starting query...");
        List list = collectPackages();
        // bizVersion is reset to 0 for every run and sent in each request.
        bizVersion = 0;
        AlriVioLog.debugTagged(TAG, "run mBizVersion = " + bizVersion);
        int pageCount = PageUtil.getPageCount(list);
        AlriVioLog.debugTagged("NetworkRequestRunnable", "requestPrepare pageCount:" + pageCount);
        // With no pages the database is still cleared. The listener is not told, and no cleanup or
        // update time follows.
        if (pageCount == 0) {
            AlriVioLog.debugTagged("NetworkRequestRunnable", "requestPrepare pageCount: 0; return");
            cleanDb();
            return;
        }
        try {
            if (whiteListManager != null) {
                // Protects this process for 300000 ms, five minutes, while the pages are sent;
                // scheduleCleanup removes the protection.
                whiteListManager.addStageProtectInfo(context.getPackageName(), 300000L);
            }
        } catch (Exception e) {
            AlriVioLog.errorTagged(TAG, e.getMessage() + "");
        }
        Gson gson = new Gson();
        for (int i = 0; i < pageCount; i++) {
            // Pages are numbered from 1 for PageUtil.getPage, while i, which is logged, counts
            // from 0.
            int start = i + 1;
            List pkgPage = PageUtil.getPage(list, start);
            ResponseBean resp;
            String beanStr = gson.toJson(new RequestBean(pkgPage, 1, deviceId, bizVersion, HeytapPushManager.getRegisterID()));
            AlriVioLog.debugTagged("NetworkRequestRunnable", "requestPrepare page: " + i + ";requesetBeanStr: " + beanStr);
            // up to three attempts per page
            for (int j = 0; j < 3; j++) {
                // A null result counts as a failure and is retried after 500 ms. The wait also
                // follows the third failure, and a page that fails three times is skipped without
                // stopping the run.
                resp = (ResponseBean) networkClient.fetchData(1, headers, beanStr, null);
                if (resp != null) {
                    handleResponse(resp);
                    break;
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException err) {
                    AlriVioLog.errorTagged(TAG, err.getMessage() + "");
                }
            }
        }
        releaseListener();
        scheduleCleanup();
        // The update time is saved even when some pages got no response.
        AppUtils.saveData(context, "dataUpdateTime", System.currentTimeMillis());
    }
}
