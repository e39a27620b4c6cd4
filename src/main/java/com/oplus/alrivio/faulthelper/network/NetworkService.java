/*
 * Runs the quality data update on request. A JOB_UPDATE start intent, or a network reconnect after
 * an attempt that found no network, posts MSG_QUERY_UPDATE to a handler on a background thread.
 * The handler checks the CTA switch, then the feature switch, then the network, and hands a
 * QualityQueryRunnable, which is given the handler, to a single-thread executor;
 * MSG_QUERY_UPDATE_END stops the service. mRequestData holds the bundle from the latest start
 * intent and mIsNetworkRequest records whether the last attempt lacked a network. onDestroy shuts
 * down the executor and the thread, removes the listener, and asks the app to stop itself after a
 * delay.
 */
package com.oplus.alrivio.faulthelper.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import app.dialog.AppUtils;
import network.NetworkMonitor;
import app.quality.QualityQueryRunnable;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;
import app.alrivio.ProviderUris;

import com.oplus.alrivio.AlriVioApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkService extends Service {
    private final String TAG = "NetworkService";

    private ServiceHandler mServiceHandler;
    private Context mContext;
    private ExecutorService mThreadExecutor;
    private Bundle mRequestData;
    /**
     * Starts true, so a connect event before any failed attempt triggers nothing. It is set false
     * only when a query finds no network, and set true again once a query is handed to the
     * executor.
     */
    private boolean mIsNetworkRequest = true;
    private final HandlerThread mHandlerThread = new HandlerThread("NetworkService",
            Process.THREAD_PRIORITY_BACKGROUND);

    private final NetworkMonitor.NetworkListener listener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkStateChanged(boolean isConnected) {
            AlriVioLog.debugTagged(TAG, "registerReceiver CONNECTIVITY_ACTION isConnected: "
                    + isConnected + "  mIsNetworkRequest = " + mIsNetworkRequest);
            // A reconnect re-posts the query only after an attempt that had no network; the
            // handler then builds the runnable from whatever bundle mRequestData holds at that
            // moment.
            if (isConnected && !mIsNetworkRequest) {
                mServiceHandler.sendEmptyMessage(ServiceHandler.MSG_QUERY_UPDATE);
            }
        }
    };

    private void cleanAllData() {
        AlriVioLog.debugTagged(TAG, "cleanAllData");
        for (Uri uri : new Uri[]{ProviderUris.qualityUri, ProviderUris.updateInfoUri,
                ProviderUris.compatibilityUri, ProviderUris.abnormalUri, ProviderUris.notifyUri,
                ProviderUris.commonQualityUri, ProviderUris.rateConfigUri, ProviderUris.featureSwitchUri,
                ProviderUris.memoryUri, ProviderUris.bit32AppUri, ProviderUris.faultDataUri}) {
            // A null selection deletes every row, but the table itself is kept. All eleven
            // provider tables are emptied here.
            mContext.getContentResolver().delete(uri, null, null);
        }
    }

    private void registerNetworkListener() {
        NetworkMonitor.getInstance(getApplicationContext()).addListener(listener);
    }

    private void unregisterNetworkListener() {
        NetworkMonitor.getInstance(getApplicationContext()).removeListener(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlriVioLog.infoTagged(TAG, "NetworkService onCreate...");
        mContext = getApplicationContext();
        mHandlerThread.start();
        Looper looper = mHandlerThread.getLooper();
        // getLooper returns null when the thread is not alive; in that case the service stops
        // before it creates the handler, the executor or the listener.
        if (looper == null) {
            stopSelf();
            return;
        }
        mServiceHandler = new ServiceHandler(looper);
        mThreadExecutor = Executors.newSingleThreadExecutor();
        registerNetworkListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mThreadExecutor != null) {
            // shutdown lets work that is already queued finish but refuses new work; the
            // isShutdown check in the handler relies on this.
            mThreadExecutor.shutdown();
        }
        if (mHandlerThread != null) {
            // quitSafely delivers the messages that are already due and then ends the looper, so
            // no new query is started after this point.
            mHandlerThread.quitSafely();
        }
        unregisterNetworkListener();
        AlriVioLog.debugTagged(TAG, "onDestroy System exit");
        // 60 * 1000L is 60000 ms, so the app is asked to stop itself one minute after the service
        // is destroyed.
        AlriVioApp.sendStopSelfMsgDelay(60 * 1000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        AlriVioApp.scheduleStopSelf();
        String action = intent.getAction();
        AlriVioLog.infoTagged(TAG, "onStartCommand action=" + action);
        // Each start overwrites the shared bundle, so a query message that is already queued reads
        // the newest bundle rather than the one from its own intent.
        mRequestData = intent.getBundleExtra("data");
        if ("oplus.intent.quality.JOB_UPDATE".equals(action)) {
            mServiceHandler.sendEmptyMessage(ServiceHandler.MSG_QUERY_UPDATE);
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs on mHandlerThread, so the checks and the dispatch for each message happen one after
     * another, off the main thread.
     */
    private class ServiceHandler extends Handler {
        static final int MSG_QUERY_UPDATE = 101;
        static final int MSG_QUERY_UPDATE_END = 102;

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_QUERY_UPDATE:
                    AlriVioLog.debugTagged(TAG, "MSG_QUERY_UPDATE");
                    // The runnable is built before the checks so that the no-network branch can
                    // call releaseListener on it.
                    QualityQueryRunnable queryRunnable = new QualityQueryRunnable(mContext, mRequestData, mServiceHandler);
                    // The CTA switch is checked first and only stops the service. A disabled
                    // feature also deletes the rows of every table.
                    if (!CommonUtil.isCtaUpdateServiceEnabled(mContext)) {
                        AlriVioLog.debugTagged(TAG, "CTA switch is off");
                        stopSelf();
                        return;
                    }
                    if (!AppUtils.isFeatureOn(mContext)) {
                        AlriVioLog.debugTagged(TAG, "AlriVio is disable!!");
                        cleanAllData();
                        stopSelf();
                        return;
                    }
                    if (!CommonUtil.isNetworkAvailable(mContext)) {
                        AlriVioLog.debugTagged(TAG, "no network");
                        // The service stays running with the flag false, so the network listener
                        // re-posts the query when a connection returns.
                        mIsNetworkRequest = false;
                        queryRunnable.releaseListener();
                        return;
                    }
                    AlriVioApp.scheduleStopSelf();
                    // After onDestroy has shut the executor down, a late message is dropped here;
                    // calling execute would otherwise throw RejectedExecutionException.
                    if (mThreadExecutor.isShutdown()) {
                        AlriVioLog.debugTagged(TAG, "ThreadExecutor is shutdown");
                        return;
                    }
                    // Removes any pending end message so that an end left over from an earlier run
                    // cannot stop the service while this query runs.
                    mServiceHandler.removeMessages(MSG_QUERY_UPDATE_END);
                    mThreadExecutor.execute(queryRunnable);
                    mIsNetworkRequest = true;
                    break;
                case MSG_QUERY_UPDATE_END:
                    AlriVioLog.debugTagged(TAG, "msg update end");
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    }
}
