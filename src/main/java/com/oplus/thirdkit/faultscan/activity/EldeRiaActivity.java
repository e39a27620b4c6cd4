/*
 * Shows the results of a fault scan. At creation it shows a loading fragment and binds
 * FaultScanService with an updateData flag. Once connected, it registers an AIDL callback and
 * starts a scan, or shows the empty page when the feature is off. When results arrive, empty
 * results switch straight to the empty page. Otherwise a pool thread wraps each bean with its app
 * icon and posts code 200, and the main-looper handler then builds the list fragment from the
 * shared lists. A network listener, registered after request code 100 returns, posts code 101.
 * onDestroy tears this down and reports the result counts.
 */
package com.oplus.thirdkit.faultscan.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.oplus.thirdkit.R;
import com.oplus.thirdkit.faultscan.bean.DataState;
import com.oplus.thirdkit.faultscan.bean.FaultDataBean;
import com.oplus.thirdkit.faultscan.service.FaultScanService;
import com.oplus.alrivio.privacy.BaseActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.elderia.ui.BaseFragment;
import app.elderia.ui.EmptyEldeRiaFragment;
import app.elderia.ui.FaultListFragment;
import app.elderia.ui.ScanLoadingFragment;
import network.NetworkMonitor;
import app.callback.FaultDataCallback;
import remote.IFaultScanService;
import app.dialog.StatisticsManager;
import config.AppConfig;
import app.thread.ThreadPools;
import app.dialog.AppUtils;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

public class EldeRiaActivity extends BaseActivity {
    /**
     * Holds the "compat" and "bitApp" counts as strings in insertion order. It is filled only when
     * results are non-empty, and onDestroy uses its emptiness to decide whether to report.
     */
    private final HashMap countMap = new LinkedHashMap<>();
    /**
     * Filled with DataState entries on a pool thread and read by the FaultListFragment that the
     * main thread builds after message 200.
     */
    private final LinkedList compatList = new LinkedList<>();
    private final LinkedList bitList = new LinkedList<>();
    private Context appContext;
    private Handler uiHandler;
    private ScanLoadingFragment scanLoadingFragment = null;
    private EmptyEldeRiaFragment emptyFragment = null;
    /**
     * Starts as emptyFragment in onDataReady and becomes the FaultListFragment on message 200;
     * onDestroy hands it the counts.
     */
    private BaseFragment resultFragment = null;
    private IFaultScanService faultService = null;
    /**
     * Defaults to true and is replaced by the intent extra. The same value goes into the bind
     * intent and into startScan.
     */
    private boolean updateData = true;

    private final NetworkMonitor.NetworkListener refreshListener =
        new NetworkMonitor.NetworkListener() {
            @Override
            public void onNetworkStateChanged(boolean isActive) {
                if (isActive) {
                    // Clear a pending 101 first so that only one is ever queued.
                    uiHandler.removeMessages(101);
                    uiHandler.sendEmptyMessage(101);
                }
            }
        };

    /**
     * 扫描状态回调接口
     */
    private final FaultDataCallback.Stub dataCallback =
        new FaultDataCallback.Stub() {

            // loadIcon returns null for an unknown package, so a DataState may carry no icon.
            private void onCompatData(FaultDataBean bean) {
                compatList.add(new DataState(bean, loadIcon(bean.getPkgName())));
                AlriVioLog.debugTagged("EldeRiaActivity", "compat data = " + bean);
            }

            private void onBitData(FaultDataBean bean) {
                bitList.add(new DataState(bean, loadIcon(bean.getPkgName())));
                AlriVioLog.debugTagged("EldeRiaActivity", "bit data = " + bean);
            }

            private void handleResults(List compatResults, List bitResults) {
                compatResults.forEach(bean -> onCompatData((FaultDataBean) bean));
                bitResults.forEach(bean -> onBitData((FaultDataBean) bean));
                // Drops any pending 101 or 200 before posting 200, so at most one result message
                // is queued. Posting from this pool thread is allowed because Handler accepts
                // messages from any thread.
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.sendEmptyMessage(200);
                // 保存统计数据
                countMap.put("compat", String.valueOf(compatResults.size()));
                countMap.put("bitApp", String.valueOf(bitResults.size()));
            }

            /**
             * 扫描结束
             */
            @Override
            public void onDataReady(List compatResults, List bitResults) {
                // Called from the binder thread of the remote service.
                resultFragment = emptyFragment;
                // Both lists empty leaves countMap empty, so onDestroy reports nothing for this
                // scan.
                if (compatResults.isEmpty() && bitResults.isEmpty()) {
                    // 无问题程序
                    changeFragment(resultFragment);
                    return;
                }
                // Icon lookups go through PackageManager, so they run on the pool instead of the
                // binder thread.
                ThreadPools.getInstance().execute(() -> handleResults(compatResults, bitResults));
            }
        };

    /**
     * 监听数据接口绑定
     */
    private void bindFaultService(boolean updateData) {
        // An explicit component intent. BIND_AUTO_CREATE creates the service if it is not already
        // running.
        ComponentName compName = new ComponentName(appContext, FaultScanService.class);
        Intent service = new Intent();
        service.setComponent(compName);
        service.putExtra("updateData", updateData);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Example: the first call with scanLoadingFragment passes the guard and replaces the
     * container. Once the list fragment has replaced the loading one, the loading fragment is no
     * longer added, so a later emptyFragment call logs and returns.
     */
    private void changeFragment(BaseFragment fragment) {
        // Any fragment other than scanLoadingFragment is refused while scanLoadingFragment is not
        // added. The target is only applied when it is not added itself.
        if ((fragment != scanLoadingFragment && !scanLoadingFragment.isAdded())) {
            AlriVioLog.debugTagged("EldeRiaActivity", "can not change fragment");
            return;
        }

        if (!fragment.isAdded()) {
            AlriVioLog.debugTagged("EldeRiaActivity", "try to changeFragment ...."
                + fragment.getFragmentName());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_place, fragment);
            transaction.show(fragment);
            // commitAllowingStateLoss avoids the exception a plain commit throws after the state
            // has been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isDarkMode() {
        return AppConfig.darkMode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AlriVioLog.debugTagged("EldeRiaActivity", "requestCode = " + requestCode);
        switch (requestCode) {
            // Only request code 100 starts listening for network changes.
            case 100:
                registerListener();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faulth_scan);
        // The activity itself serves as the context for the bind intent, icon lookups and
        // statistics.
        appContext = this;
        setupToolbar();
        // initState has to run before changeFragment, because it creates scanLoadingFragment, which
        // changeFragment dereferences.
        initState();
        changeFragment(scanLoadingFragment);
        // Created before binding, because the result callback and the network listener both post
        // to it.
        uiHandler = new ScanHandler(Looper.getMainLooper());
        // 通过Service接口监听任务处理情况
        bindFaultService(updateData);
    }

    private void initState() {
        try {
            if (getIntent() != null) {
                // A missing extra keeps the default of true.
                updateData = getIntent().getBooleanExtra("updateData", true);
            }
        } catch (NullPointerException npx) {
            AlriVioLog.errorTagged("EldeRiaActivity", "getIntent error");
        }
        scanLoadingFragment = new ScanLoadingFragment();
        emptyFragment = new EmptyEldeRiaFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued 101 and 200 messages so that neither runs against a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        unregisterListener();
        if (faultService != null) {
            try {
                // Unregisters the stub before unbinding so the service stops calling back into
                // this activity.
                faultService.unregisterCallback(dataCallback);
            } catch (RemoteException e) {
                AlriVioLog.errorTagged("EldeRiaActivity", "onDestroy: " + e.getMessage());
            }
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, and
            // that case is logged here.
            unbindService(serviceConnection);
        } catch (IllegalArgumentException ex) {
            AlriVioLog.errorTagged("EldeRiaActivity", "error:" + ex.getMessage());
        }
        if (!countMap.isEmpty()) {
            resultFragment.fillStats(countMap);
            StatisticsManager.getInstance(appContext).trackEldeRia(countMap);
        }
    }

    /**
     * Runs on the main looper. Code 200 turns the accumulated lists into the result page, and code
     * 101 removes the network listener after the first active-network notice.
     */
    private class ScanHandler extends Handler {
        public ScanHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 200:
                    resultFragment = new FaultListFragment(appContext, compatList, bitList);
                    changeFragment(resultFragment);
                    break;
                case 101:
                    CommonUtil.isNetworkAvailable(getApplicationContext());
                    unregisterListener();
                    break;
                default:
                    break;
            }
        }
    }

    private Drawable loadIcon(String pkg) {
        PackageManager packageManager = appContext.getPackageManager();
        try {
            return packageManager.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            AlriVioLog.errorTagged("EldeRiaActivity", "loadIcon: icon get error");
            return null;
        }
    }

    private void registerListener() {
        NetworkMonitor.getInstance(getApplicationContext()).addListener(refreshListener);
    }

    private void unregisterListener() {
        NetworkMonitor.getInstance(getApplicationContext()).removeListener(refreshListener);
    }

    /**
     * 功能开启时通过服务开始扫描，否则显示空页面
     */
    private void updateFaultData() {
        // With the feature on but no connection yet, faultService is null and nothing happens
        // until onServiceConnected calls this again.
        if (AppUtils.isFeatureOn(appContext)) {
            if (faultService != null) {
                try {
                    faultService.startScan(updateData);
                } catch (RemoteException e) {
                    AlriVioLog.errorTagged("EldeRiaActivity", "updateFaultData: " + e.getMessage());
                }
            }
        } else {
            AlriVioLog.debugTagged("EldeRiaActivity", "AlriVio is disable!!");
            changeFragment(emptyFragment);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AlriVioLog.debugTagged("EldeRiaActivity", "onServiceConnected");
            // asInterface wraps the binder in a proxy when the service lives in another process.
            faultService = IFaultScanService.Stub.asInterface(service);
            try {
                faultService.registerCallback(dataCallback);
            } catch (RemoteException e) {
                AlriVioLog.debugTagged("EldeRiaActivity", e.getMessage());
            }
            // The scan starts only after the callback has been registered, so results from this
            // scan reach dataCallback.
            updateFaultData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AlriVioLog.debugTagged("EldeRiaActivity", "onServiceDisconnected");
            // Clearing the reference makes updateFaultData and onDestroy skip remote calls until a
            // new connection arrives.
            faultService = null;
            // 解绑后重新绑定刷新数据
            bindFaultService(updateData);
        }
    };
}
