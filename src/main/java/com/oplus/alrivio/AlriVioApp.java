/*
 * Starts the app's background side when the process launches: it registers for push messages if
 * the feature is on, schedules pull jobs, starts statistics unless the OS is a light build, and
 * creates the network monitor. If the start tracking call throws IllegalStateException, the
 * process is ended at once. A static handler on the main looper acts as a self-exit timer.
 * scheduleStopSelf or sendStopSelfMsgDelay arms it, and each call replaces any pending timeout.
 * When it fires, the app exits unless the static front flag, set through setAlriVioFront, is true.
 */
package com.oplus.alrivio;

import static app.alrivio.AlriVioLog.debugTagged;
import static app.alrivio.AlriVioLog.errorTagged;
import static app.alrivio.AlriVioLog.infoTagged;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import app.job.PullJobManager;
import app.dialog.AppUtils;
import app.alrivio.CommonUtil;
import app.track.StatisticsSender;

import network.NetworkMonitor;

import fault.FaultReporter;

public class AlriVioApp extends Application {
    private static final String TAG = "AlriVioApp";
    /**
     * Message code for the delayed self-exit, and the only code the timeout handler acts on.
     */
    private static final int MSG_JOB_TIMEOUT = 100;
    /**
     * Default exit delay used by scheduleStopSelf: 300000 ms is 5 minutes.
     */
    private static final long MSG_JOB_TIME = 300000L;
    /**
     * Result code that the push callbacks treat as success.
     */
    private static final int NEARME_SUCCESS = 0;
    private PullJobManager jobManager = null;
    private Context context;
    /**
     * Static so the static timeout handler can read it with no instance; written only through
     * setAlriVioFront.
     */
    private static boolean isAlriVioFront;
    /**
     * Built when the class loads and bound to the main looper, so timeout handling always runs on
     * the main thread whichever thread armed it.
     */
    private static Handler timeoutHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_JOB_TIMEOUT:
                    debugTagged(TAG, "MSG_JOB_TIMEOUT");
                    // When the flag is true the exit is skipped and no new timeout is posted, so
                    // the app stays up until some later call arms the timer again.
                    if (isAlriVioFront()) {
                        debugTagged(TAG, "MSG_JOB_TIMEOUT isAlriVioFront");
                    } else {
                        FaultReporter.getInstance().exitApp();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    static boolean isAlriVioFront() {
        return isAlriVioFront;
    }

    private void initRest() {
    }

    /**
     * Passed to HeytapPushManager.register; every method only logs. The two status queries count
     * as success only when both code and status are 0.
     */
    private ICallBackResultService pushCallback = new ICallBackResultService() {
        @Override
        public void onRegister(int responseCode, String registerID) {
            if (responseCode == NEARME_SUCCESS) {
                debugTagged(TAG, "onRegister success registerId:" + registerID);
            } else {
                debugTagged(TAG, "onRegister failed code = " + responseCode);
            }
        }

        @Override
        public void onUnRegister(int responseCode) {
            if (responseCode == NEARME_SUCCESS) {
                debugTagged(TAG, "onUnRegister success");
            } else {
                debugTagged(TAG, "onUnRegister failed code = " + responseCode);
            }
        }

        @Override
        public void onGetPushStatus(int code, int status) {
            if (code == NEARME_SUCCESS && status == 0) {
                debugTagged(TAG, "onGetPushStatus success");
            } else {
                debugTagged(TAG, "onGetPushStatus failed code : " + code + "   status : " + status);
            }
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == NEARME_SUCCESS && status == 0) {
                debugTagged(TAG, "onGetNotificationStatus success");
            } else {
                debugTagged(TAG, "onGetNotificationStatus failed code : " + code + "   status : " + status);
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            errorTagged(TAG, "onError code : " + errorCode + "   message : " + msg);
        }

        @Override
        public void onSetPushTime(int code, String statsMsg) {
            debugTagged(TAG, "SetPushTime code=" + code + ",result:" + statsMsg);
        }
    };

    /**
     * Returns early when the feature is off, so no push registration happens. Any exception from
     * init or register is logged and swallowed, so onCreate goes on.
     */
    private void initPush() {
        if (!AppUtils.isFeatureOn(context)){
            debugTagged(TAG, "AlriVio is disable, initPush return!!");
            return;
        }
        try {
            HeytapPushManager.init(this, true);
            HeytapPushManager.register(this, "YOUR_PUSH_APP_KEY", "YOUR_PUSH_APP_SECRET", pushCallback);
        } catch (Exception e) {
            errorTagged(TAG, "initPush error:" + e.getMessage());
        }
    }

    /**
     * Restarts the exit timer: e.g. calling with 1000 and then with 5000 leaves one message, due
     * 5000 ms after the second call.
     */
    public static void sendStopSelfMsgDelay(long time) {
        if (timeoutHandler == null) {
            errorTagged(TAG, "sendStopSelfMsgDelay return");
            return;
        }
        // Removing the pending message first keeps at most one timeout queued.
        if (timeoutHandler.hasMessages(MSG_JOB_TIMEOUT))
            timeoutHandler.removeMessages(MSG_JOB_TIMEOUT);
        timeoutHandler.sendEmptyMessageDelayed(MSG_JOB_TIMEOUT, time);
    }

    public static void scheduleStopSelf() {
        sendStopSelfMsgDelay(MSG_JOB_TIME);
    }

    public static void setAlriVioFront(boolean fromActivity) {
        isAlriVioFront = fromActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        infoTagged(TAG, "onCreate");
        initPush();
        // Jobs are scheduled before trackStart runs, so they are already scheduled even when
        // trackStart's failure ends the process below.
        jobManager = new PullJobManager(context);
        jobManager.scheduleJobs();
        if (!CommonUtil.isLightBaseOs()) {
            StatisticsSender.init(context);
        }
        // On IllegalStateException the process exits and the network monitor is never created for
        // this launch.
        try {
            AppUtils.trackStart(context);
        } catch (IllegalStateException e) {
            debugTagged(TAG, "AlriVio tool class initialization exception, return!!" + e.getMessage());
            FaultReporter.getInstance().exitApp();
            return;
        }
        // Called only for its side effect of creating the monitor with the application context;
        // the returned instance is discarded.
        NetworkMonitor.getInstance(context);
        initRest();
    }
}
