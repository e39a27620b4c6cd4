/*
 * Gathers fault and compatibility data about installed apps, returns it to a caller over binder
 * callbacks and caches it through FaultDataManager. The constructor reads the two callback binders
 * from extras and calls loadFaultData, which fills compatList and faultList. show switches on
 * method. "getFaultData" reads the cache back to scanCallback. "getFaultDataToPostman" runs
 * FaultDataLoadTask, whose result goes to saveAndReport. "getNewestFaultData" puts a listener into
 * extras and starts the update service; when the listener fires, it reloads the lists and pushes
 * fresh results. The cache writer stores compat rows as type 1 and app rows as type 2, and
 * notifyDataReady reads them back under those types.
 */
package app.guide;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.callback.FaultDataCallback;
import app.dialog.AppUtils;
import app.faultdata.BitAppDataManager;
import app.faultdata.CompabilityManager;
import app.faultdata.FaultDataManager;
import app.task.FaultDataLoadTask;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;
import app.thread.ThreadPools;

import com.oplus.alrivio.CompatRequestHost;
import com.oplus.alrivio.faulthelper.bean.CompabilityPackageInfo;
import com.oplus.thirdkit.faultscan.bean.FaultDataBean;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Delivers fault scan data to the calling app.
 */
public class FaultDataGuide extends BaseGuide {
    private static final String TAG = "FaultDataGuide";

    /**
     * Holds one bean per compatibility package, built from its package name and version code;
     * loadFaultData rebuilds it.
     */
    private final List<FaultDataBean> compatList = new LinkedList<>();
    /**
     * Holds the fault apps from BitAppDataManager, minus any whose package is also a compatibility
     * package.
     */
    private final List<FaultDataBean> faultList = new LinkedList<>();
    /**
     * Binder for the FaultDataCallback that notifyDataReady calls; it stays null when extras lack
     * "scanCallback".
     */
    private IBinder scanCallback;

    /**
     * Both binders are read before loading, and the lists are filled here, so show can use
     * compatList and faultList at once. With null extras both binders stay null.
     */
    public FaultDataGuide(Context context, Bundle extras) {
        super(context, extras);

        if (this.extras != null) {
            dataCallback = this.extras.getBinder("callback");
            scanCallback = this.extras.getBinder("scanCallback");
        }
        loadFaultData();
    }

    @Override
    public void show() {
        // Any method value other than these three makes show do nothing.
        if("getFaultData".equals(method)) {
            notifyDataReady();
        } else if("getFaultDataToPostman".equals(method)) {
            // The task runs on the shared pool and hands its two lists to saveAndReport.
            // exceptionally routes any failure to onExecuteError, so the caller still gets a
            // reply, with null instead of names.
            CompletableFuture.runAsync(new FaultDataLoadTask(context, compatList, faultList,
                    this::saveAndReport), ThreadPools.getInstance().getExecutor())
                    .exceptionally(this::onExecuteError);
        } else if("getNewestFaultData".equals(method)) {
            // The listener goes into extras before the same extras are passed to the update
            // service at the end of this branch, so the service has it when it starts.
            extras.putBinder("compabliltyDataRequesListener", new CompatRequestHost.CompatRequestListener() {
                @Override
                public void onDataRequestEnd() {
                    // Reloading first makes the task work on the compatibility state as it stands
                    // after the request, not the state captured in the constructor.
                    FaultDataGuide.this.loadFaultData();
                    CompletableFuture.runAsync(new FaultDataLoadTask(context,
                            compatList, faultList, this::pushResult), ThreadPools.getInstance().getExecutor());
                }

                private void pushResult(List<FaultDataBean> compatibilityList,
                        List<FaultDataBean> faultList) {
                    // The cache is written first, because notifyDataReady reads it.
                    new FaultCacheWriter(context, compatibilityList, faultList).run();
                    FaultDataGuide.this.notifyDataReady();
                }
            });
            CommonUtil.startUpdateServiceWithExtras(context, "oplus.intent.quality.JOB_UPDATE", extras);
        }
    }

    /**
     * Duplicates are found by package name with a linear scan, so the first bean for a package
     * wins and later ones are dropped.
     */
    private void addIfAbsent(List<FaultDataBean> dest, FaultDataBean target) {
        for (FaultDataBean scanData : dest) {
            if (scanData.getPkgName().equals(target.getPkgName())) {
                AlriVioLog.debugTagged(TAG, "no need to add");
                return;
            }
        }
        dest.add(target);
    }

    private List<FaultDataBean> filterNonCompatBeans(List<FaultDataBean> src,
            List<FaultDataBean> dst) {
        // Moves compat packages into dst and returns the remaining beans
        List<CompabilityPackageInfo> compatList = CompabilityManager
                .queryCompabilityItem(context, extras).getCompabilityPackageList();
        // Beans in the compat set go to dst through addIfAbsent; the rest keep their order here.
        // Example: src [a, b, c], compat packages [b], dst [b] gives dst still [b] and a return of
        // [a, c]. The compat set is queried again on every call.
        List<FaultDataBean> packageNameList = new LinkedList<>();
        src.forEach(faultData -> classifyBean(compatList, dst, packageNameList, faultData));
        return packageNameList;
    }

    /**
     * anyMatch stops at the first exact, case-sensitive name match.
     */
    private boolean containsPackage(List<CompabilityPackageInfo> packageList, String packageName) {
        return packageList.stream().anyMatch(item -> {
            if (item.getPackageName().equals(packageName)) {
                AlriVioLog.debugTagged(TAG, "exist in compat pkg = " + packageName);
                return true;
            }
            return false;
        });
    }

    /**
     * Clearing first matters because this runs both from the constructor and again from
     * onDataRequestEnd; without it, entries would be appended twice. Example: fault apps [a, b]
     * and compat packages [b] give faultList [a] and compatList [b]. When the compat query is null
     * or empty, faultList stays unfiltered and compatList stays empty.
     */
    private void loadFaultData() {
        compatList.clear();
        faultList.clear();
        List<CompabilityPackageInfo> compatPackageList = CompabilityManager
                .queryCompabilityItem(context, extras).getCompabilityPackageList();
        faultList.addAll(BitAppDataManager.queryFaultApps(context));
        if (compatPackageList != null) {
            if (!compatPackageList.isEmpty()) {
                faultList.removeIf(bean -> isCompatPackage(compatPackageList, bean));
                compatPackageList.forEach(this::addCompatInfo);
            }
        }
    }

    private void classifyBean(List<CompabilityPackageInfo> compatList,
            List<FaultDataBean> dst, List<FaultDataBean> packageNameList,
            FaultDataBean faultData) {
        if (containsPackage(compatList, faultData.getPkgName())) {
            addIfAbsent(dst, faultData);
        } else {
            packageNameList.add(faultData);
        }
    }

    /**
     * buildAppNames removes beans with a compatibility issue from appl in place, so the cache
     * writer below receives the already filtered list. The names are sent to the caller before the
     * cache write is queued.
     */
    private void saveAndReport(List<FaultDataBean> appl, List<FaultDataBean> appls) {
        String appName = buildAppNames(appl, appls);
        AlriVioLog.infoTagged(TAG, "backData: name = " + appName);
        sendDataToCallback(appName);
        // Constructing the writer runs clean(null) on this thread right away; only the row inserts
        // run on the pool.
        ThreadPools.getInstance().execute(new FaultCacheWriter(context, appl, appls));
    }

    /**
     * The Void return type and null value satisfy exceptionally's function signature; the caller
     * is told of the failure by a null name string.
     */
    private Void onExecuteError(Throwable throwable) {
        AlriVioLog.errorTagged(TAG, "execute error: " + throwable.getMessage());
        sendDataToCallback(null);
        return null;
    }

    private boolean isCompatPackage(List<CompabilityPackageInfo> compatPackageList,
            FaultDataBean faultData) {
        return containsPackage(compatPackageList, faultData.getPkgName());
    }

    private void addCompatInfo(CompabilityPackageInfo item) {
        compatList.add(new FaultDataBean(item.getPackageName(), item.getVersionCode()));
    }

    /**
     * Returns true when a compatibility issue is reported for that package and version code. Such
     * beans are removed before the names are built.
     */
    private boolean hasCompatibilityIssue(FaultDataBean v) {
        return !CompabilityManager.hasNoCompatibilityIssue(context, v.getPkgName(), v.getVerCode());
    }

    /**
     * Appends the name after removeBracketSuffix, followed by the separator "、".
     */
    private static void appendFirstAppName(StringBuilder builder, FaultDataBean faultDataBean) {
        builder.append(AppUtils.removeBracketSuffix(faultDataBean.getAppName()));
        builder.append("、");
    }

    private static void appendSecondAppName(StringBuilder builder, FaultDataBean faultDataBean) {
        builder.append(AppUtils.removeBracketSuffix(faultDataBean.getAppName()));
        builder.append("、");
    }

    /**
     * Example: appl [A, B] where B has a compatibility issue, and appls [C], give "A、C". B is
     * removed, each remaining name gets a trailing "、", and the last one is trimmed. Empty or null
     * lists give "".
     */
    private String buildAppNames(List<FaultDataBean> appl, List<FaultDataBean> appls) {
        StringBuilder builder = new StringBuilder();
        if (appl != null && !appl.isEmpty()) {
            appl.removeIf(this::hasCompatibilityIssue);
            appl.forEach(faultDataBean -> appendFirstAppName(builder, faultDataBean));
        }
        if (appls != null && !appls.isEmpty()) {
            appls.forEach(faultDataBean -> appendSecondAppName(builder, faultDataBean));
        }
        if (builder.length() > 0) {
            // The separator is one character, so deleting the last character removes exactly the
            // trailing "、".
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Cached type-1 rows become the compat list. Cached type-2 rows are re-checked against the
     * current compat packages, and any that match move into the compat list before both lists are
     * sent. A missing binder, a failed asInterface or a RemoteException is only logged, and the
     * caller gets nothing.
     */
    private void notifyDataReady() {
        if (scanCallback != null) {
            FaultDataCallback faultDataCallback = FaultDataCallback.
                    Stub.asInterface(scanCallback);
            if (faultDataCallback != null) {
                try {
                    List<FaultDataBean> compatData = FaultDataManager.queryFaultData(context, 1);
                    List<FaultDataBean> nonCompatData = filterNonCompatBeans(
                            FaultDataManager.queryFaultData(context, 2),
                            compatData);
                    faultDataCallback.onDataReady(compatData, nonCompatData);
                } catch (RemoteException e) {
                    AlriVioLog.errorTagged(TAG, "onDataReady has error =" + e.getMessage());
                }
            } else {
                AlriVioLog.errorTagged(TAG, "callback is not allowed");
            }
        } else {
            AlriVioLog.errorTagged(TAG, "onDataReady mDataReadyCallBack is null!");
        }
    }

    /**
     * Writes both lists into the fault-data table. The whole table is cleaned in the constructor,
     * before run, so the old cache is gone even if run is delayed or never executes.
     */
    private static class FaultCacheWriter implements Runnable {
        private final List<FaultDataBean> compatFaults;
        private final List<FaultDataBean> appFaults;
        private final FaultDataManager cacheDb;

        public FaultCacheWriter(Context context, List<FaultDataBean> compatFaults,
                List<FaultDataBean> appFaults) {
            this.compatFaults = compatFaults;
            this.appFaults = appFaults;
            cacheDb = new FaultDataManager(context);
            cacheDb.clean(null);
        }

        /**
         * Builds one ContentValues row per bean, tagged with the given type, and stores each type
         * with a single updateDb call.
         */
        private void storeCache(List<FaultDataBean> data, int type) {
            List<ContentValues> list = new LinkedList<>();
            for (FaultDataBean item : data) {
                ContentValues values = new ContentValues();
                values.put("faultType", type);
                values.put("appName",
                        AppUtils.removeBracketSuffix(item.getAppName()));
                values.put("pkgName", item.getPkgName());
                values.put("verCode", item.getVerCode());
                values.put("sizeDesc", item.getSizeDesc());
                AlriVioLog.debugTagged(TAG,
                        "storeCache type = " + type + " ,data = " + item);
                list.add(values);
            }
            cacheDb.updateDb(list);
        }

        @Override
        public void run() {
            // Null or empty lists are skipped, so an empty result leaves the table empty after the
            // constructor's clean.
            if (compatFaults != null && !compatFaults.isEmpty()) {
                storeCache(compatFaults, 1);
            }
            if (appFaults != null && !appFaults.isEmpty()) {
                storeCache(appFaults, 2);
            }
            AlriVioLog.infoTagged(TAG, "cacheData finish");
        }
    }
}
