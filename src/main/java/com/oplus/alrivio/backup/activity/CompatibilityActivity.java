/*
 * Shows the result of a compatibility check for installed packages. It binds to
 * CompatibilityService and registers ResultCallback, then asks for data when the network is up.
 * Results arrive on the binder thread in handleResult. That method drops packages the app store
 * reports with status 5 and packages CompabilityManager flags as having an issue, then shows a
 * list, an empty state or a failure screen. A HandlerThread-backed handler runs retries, failure
 * screens and app store callbacks. With no network at start, the internet connectivity panel
 * opens, and a retry follows 2 s after it returns or as soon as the network connects.
 */
package com.oplus.alrivio.backup.activity;

import static app.alrivio.AlriVioLog.debugTagged;
import static app.alrivio.AlriVioLog.errorTagged;
import static app.alrivio.AlriVioLog.infoTagged;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.compatibility.CompatibilityAdapter;
import app.dialog.AppUtils;
import app.dialog.StatisticsManager;
import app.faultdata.CompabilityManager;
import app.alrivio.CommonUtil;

import compatibility.ui.CompatibilityBaseFragment;
import compatibility.ui.CompatibilityListFragment;
import compatibility.ui.EmptyStateFragment;
import compatibility.ui.LoadingFragment;
import compatibility.ui.NoNetworkFragment;
import compatibility.ui.RetryFragment;

import com.oplus.alrivio.R;
import com.oplus.alrivio.backup.bean.CompatibilityItemBean;
import com.oplus.alrivio.privacy.BaseActivity;

import market.AppStoreRegistrar;

import appstore.AppStoreCallback;
import appstore.AppStoreConfig;
import appstore.AppStoreManager;
import appstore.DownloadInfo;

import network.NetworkMonitor;
import network.NetworkMonitor.NetworkListener;

import config.AppConfig;

import compat.ICompatibilityObserver;
import compat.ICompatibilityService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class CompatibilityActivity extends BaseActivity {
    private static final String TAG = "CompatibilityActivity";
    private static final int COMPATIBILITY_NETWORK_REQUEST = 100;
    private static final int MESSAGE_ACTION_RETRY = 103;
    private static final int MESSAGE_ACTION_FAIL = 104;
    /**
     * Started in onCreate and quit in onDestroy; its looper backs workHandler.
     */
    private final HandlerThread workThread = new HandlerThread("CompatibilityActivityThread");
    // compatibility result callback
    private final ICompatibilityObserver resultCallback = new ResultCallback();
    // fragments
    private LoadingFragment loadingFragment = null;
    private NoNetworkFragment noNetworkFragment = null;
    private RetryFragment failFragment = null;
    private CompatibilityListFragment listFragment = null;
    private EmptyStateFragment emptyStateFragment = null;
    // binder
    private ICompatibilityService compatibilityService = null;
    /**
     * Read in onServiceConnected: a check is requested there only when this was true at onCreate
     * or at the last retry.
     */
    private boolean hasNetwork = false;
    private CompatibilityAdapter listHolder = null;
    /**
     * Raw List that handleResult replaces with the service's list, then filters and pads with null
     * entries.
     */
    private List itemBeanList = new ArrayList<CompatibilityItemBean>();
    // packages missing from the app store download list
    private List deleteList = new ArrayList<String>();
    // asynchronous task handler
    private Handler workHandler;
    private AppStoreManager appStoreManager;
    /**
     * Added only after returning from the connectivity panel. A reconnect clears queued work,
     * including the delayed retry, and retries at once.
     */
    private NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkStateChanged(boolean isConnected) {
            if (isConnected) {
                workHandler.removeCallbacksAndMessages(null);
                workHandler.sendEmptyMessage(MESSAGE_ACTION_RETRY);
            }
        }
    };

    @Override
    public boolean isDarkMode() {
        return AppConfig.darkMode;
    }

    /**
     * compatibility result callback
     */
    private class ResultCallback extends ICompatibilityObserver.Stub {

        @Override
        public void showListFragment(List list) {
            handleResult(list);
        }
    }

    /**
     * Runs on workThread, so retries, and the binder calls they make, stay off the main thread.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ACTION_RETRY:
                    // Connectivity is checked again when the message is handled, not when it was
                    // sent.
                    hasNetwork = CommonUtil.isNetworkAvailable(getApplicationContext());
                    if (!hasNetwork) {
                        debugTagged(TAG, "no network");
                        changeFragment(noNetworkFragment);
                    } else {
                        retryCheck();
                    }
                    // The listener is removed after every retry, whether or not the network was
                    // found.
                    removeNetworkListenerInternal();
                    break;
                case MESSAGE_ACTION_FAIL:
                    changeFragment(failFragment);
                    break;
            }
        }
    }

    /**
     * Explicit component, so this binds only that service; BIND_AUTO_CREATE starts it if it isn't
     * running.
     */
    private void bindCompatibilityService() {
        // bind CompatibilityService
        ComponentName componentName = new ComponentName("com.oplus.alrivio", "com.oplus.alrivio.backup.service.CompatibilityService");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        bindService(intent, compatibilityConnection, BIND_AUTO_CREATE);
    }

    /**
     * switch fragments(when fragment is showing, just ignore the coming
     * request)
     *
     * @param fragment fragment will show
     */
    private void changeFragment(Fragment fragment) {
        try {
            // Another fragment may replace the current one only while the loading fragment is
            // added, so once a result or error shows, later results are ignored until retryCheck
            // shows loading again. E.g. with the list showing, a MESSAGE_ACTION_FAIL is dropped.
            // Any exception here is caught and logged.
            if (fragment != loadingFragment && !loadingFragment.isAdded()) {
                debugTagged(TAG, "can not change fragment");
                return;
            }
            // A fragment that is already added is not committed again.
            if (!fragment.isAdded()) {
                debugTagged(TAG, "try to changeFragment ...." + fragment.toString());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_place, fragment);
                transaction.show(fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            errorTagged(TAG, e.getMessage());
        }
    }

    /**
     * Posts to workHandler so deleteList is only written on the work thread; a pending post is
     * lost if removeCallbacksAndMessages runs first.
     */
    private final AppStoreCallback appStoreCallback = new AppStoreCallback() {
        @Override
        public void onDownloadChanged(final DownloadInfo info) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (info.getStatus() == 5) {
                        debugTagged(TAG, "app store download list don't have the package " + info.getPackageName());
                        deleteList.add(info.getPackageName());
                    }
                }
            });
        }
    };

    /**
     * Must run before any result arrives, because refreshItems calls appStoreManager without a
     * null check.
     */
    private void initAppStore() {
        AppStoreRegistrar.register("YOUR_APP_STORE_ID", "YOUR_APP_STORE_KEY");
        AppStoreConfig config = new AppStoreConfig();
        config.setAppId("YOUR_APP_STORE_ID").setAppKey("YOUR_APP_STORE_KEY").setDebugMode(false).setLogLevel(3).setAutoResume(true).setShowNotification(true);
        appStoreManager = AppStoreManager.getInstance().init(getApplicationContext(), config);
        appStoreManager.setLogEnabled(false);
    }

    private boolean hasCompatibilityIssue(CompatibilityItemBean item) {
        // True when CompabilityManager reports an issue for this package and version code.
        // handleResult drops such items, leaving only versions without an issue.
        return !CompabilityManager.hasNoCompatibilityIssue(getApplicationContext(), item.getPkgName(), item.getVerCode());
    }

    private void addNetworkListener() {
        NetworkMonitor.getInstance(getApplicationContext()).addListener(networkListener);
    }

    /**
     * Clears all queued work first, so a delayed retry or stale app store runnable doesn't follow
     * this one.
     */
    public void retryCheck() {
        workHandler.removeCallbacksAndMessages(null);
        debugTagged(TAG, "retry......");
        changeFragment(loadingFragment);
        requestCompatibilityCheckInternal();
    }

    private final ServiceConnection compatibilityConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The observer is registered before any request, so the reply to the request below has
            // a receiver.
            compatibilityService = ICompatibilityService.Stub.asInterface(service);
            try {
                compatibilityService.registerObserver(resultCallback);
            } catch (RemoteException e) {
                debugTagged(TAG, e.getMessage());
            }
            // Without network no request is sent here; one comes later from retryCheck after the
            // network returns.
            if (hasNetwork) {
                requestCompatibilityCheckInternal();
            }
            debugTagged(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            debugTagged(TAG, "onServiceDisconnected");
            compatibilityService = null;
            // Rebinds right away; the new connection registers the observer again and requests if
            // hasNetwork is true.
            bindCompatibilityService();
        }
    };

    private void unbindCompatibilityService() {
        try {
            // unbindService throws IllegalArgumentException when the connection isn't bound, which
            // is caught here.
            unbindService(compatibilityConnection);
            debugTagged(TAG, "unbindService");
        } catch (IllegalArgumentException e) {
            errorTagged(TAG, "error:" + e.getMessage());
        }
    }

    private void removeNetworkListenerInternal() {
        NetworkMonitor.getInstance(getApplicationContext()).removeListener(networkListener);
    }

    /**
     * With the feature off the empty state shows and nothing is requested. With no service bound
     * yet nothing happens, and onServiceConnected sends the request.
     */
    private void requestCompatibilityCheckInternal() {
        if (!AppUtils.isFeatureOn(this)) {
            debugTagged(TAG, "AlriVio is disable!!");
            changeFragment(emptyStateFragment);
            return;
        }
        if (compatibilityService != null) {
            try {
                compatibilityService.requestCompatibilityData();
            } catch (RemoteException e) {
                debugTagged(TAG, e.getMessage());
            }
        }
    }

    /**
     * Runs on the binder thread. The screen defaults to empty state, so an empty list or any
     * exception ends there, while a null list shows the failure screen through the work thread.
     * E.g. [b, a, c] with c at status 5 and a flagged becomes [b, a], then [a, b] after sorting,
     * [b] after removing a, and [null, b, null] once padded.
     */
    private void handleResult(List list) {
        CompatibilityBaseFragment fragment = emptyStateFragment;
        if (list == null) {
            errorTagged(TAG, "result is null");
            workHandler.sendEmptyMessage(MESSAGE_ACTION_FAIL);
            return;
        }
        try {
            itemBeanList = list;
            refreshItems();
            debugTagged(TAG, "mItemBeanList = " + itemBeanList.toString());
            if (!itemBeanList.isEmpty()) {
                itemBeanList.sort(Comparator.comparing(CompatibilityItemBean::getPkgName));
                // The cast is needed because itemBeanList is a raw List.
                itemBeanList.removeIf((Predicate<CompatibilityItemBean>) item -> hasCompatibilityIssue(item));
                if (!itemBeanList.isEmpty()) {
                    // Null entries go at both ends, and the list fragment and its adapter receive
                    // the list with them.
                    itemBeanList.add(0, null);
                    itemBeanList.add(null);
                    listFragment = new CompatibilityListFragment(this, itemBeanList);
                    listHolder = listFragment.getAdapter();
                    fragment = listFragment;
                }
            }
        } catch (Exception e) {
            errorTagged(TAG, e.getMessage());
        }
        // Follows changeFragment's rule, so this is dropped unless the loading fragment is
        // showing.
        changeFragment(fragment);
    }

    /**
     * Does nothing when the app store isn't ready. Otherwise it queries each package's status and
     * blocks the calling thread for 1000 ms so callbacks posted to the work thread can fill
     * deleteList. It then removes matching items and unregisters, so statuses reported after the
     * wait don't affect this pass.
     */
    private void refreshItems() throws InterruptedException {
        infoTagged(TAG, "updateItem");
        if (appStoreManager.isReady()) {
            appStoreManager.registerListener(appStoreCallback);
            for (CompatibilityItemBean itemBean : (List<CompatibilityItemBean>) itemBeanList) {
                appStoreManager.queryStatus(itemBean.getPkgName());
            }
            Thread.sleep(1000);
            debugTagged(TAG, "deleteList = " + deleteList.toString());
            // Iterator.remove avoids the ConcurrentModificationException that removing during a
            // for-each loop would throw.
            for (Iterator<CompatibilityItemBean> iterator = itemBeanList.iterator(); iterator.hasNext(); ) {
                CompatibilityItemBean item = iterator.next();
                for (String deletedPackage : (List<String>) deleteList) {
                    if (item.getPkgName().equals(deletedPackage)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            appStoreManager.unregisterListener(appStoreCallback);
        }
    }

    /**
     * These four are created once, while a new list fragment is built for every non-empty result.
     */
    private void initFragments() {
        loadingFragment = new LoadingFragment();
        emptyStateFragment = new EmptyStateFragment();
        noNetworkFragment = new NoNetworkFragment();
        failFragment = new RetryFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        debugTagged(TAG, "requestCode= " + requestCode);
        // A retry is due 2000 ms after the panel closes; the listener added below can replace it
        // with an immediate retry if the network connects first.
        if (requestCode == COMPATIBILITY_NETWORK_REQUEST) {
            workHandler.sendEmptyMessageDelayed(MESSAGE_ACTION_RETRY, 2000);
            if (loadingFragment != null) {
                debugTagged(TAG, "just loading...");
                changeFragment(loadingFragment);
                addNetworkListener();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compatibility);
        setupToolbar();
        com.coui.appcompat.theme.COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        // On OS version "12", the fallback theme is applied only when no global overlay theme is
        // set, which the call reports as 0.
        if (AppUtils.getOsVersion().equals("12")) {
            if (com.coui.appcompat.theme.COUIThemeOverlay.getInstance().getOverlayTheme(com.support.appcompat.R.id.coui_global_theme) == 0) {
                setTheme(AppUtils.getThemeStyle());
            }
        }
        initFragments();
        initAppStore();
        // The connection callback comes later on the main thread, so hasNetwork is already set
        // when onServiceConnected reads it.
        bindCompatibilityService();
        hasNetwork = CommonUtil.isNetworkAvailable(this);
        // getLooper blocks until the started thread has its looper, so workHandler is ready before
        // the code below uses it.
        workThread.start();
        Looper looper = workThread.getLooper();
        workHandler = new MessageHandler(looper);
        if (!hasNetwork) {
            Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            startActivityForResult(intent, COMPATIBILITY_NETWORK_REQUEST);
        } else {
            changeFragment(loadingFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        debugTagged(TAG, "CompatibilityActivity is Destroy");
        // The observer is unregistered before unbinding so the service stops holding this
        // callback.
        if (compatibilityService != null) {
            try {
                compatibilityService.unregisterObserver(resultCallback);
            } catch (RemoteException e) {
                debugTagged(TAG, e.getMessage());
            }
        }
        unbindCompatibilityService();
        removeNetworkListenerInternal();
        // Reports the static CompatibilityAdapter.items contents as the event value.
        StatisticsManager.getInstance(this).trackEvent("check_compatibility", "na", CompatibilityAdapter.items.toString(), "backup");
        if (workThread != null) {
            // quitSafely lets messages already due finish and drops delayed ones, such as a
            // pending retry.
            workThread.quitSafely();
        }
    }
}
