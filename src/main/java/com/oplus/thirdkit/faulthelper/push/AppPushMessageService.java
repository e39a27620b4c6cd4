/*
 * Handles push data messages whose JSON content carries a package name and a version code.
 * processMessage parses the content and compares the pushed version with the installed one. When
 * the installed version is not newer, it queues an update request for two minutes later; otherwise
 * it asks the service to stop after one second. Both delayed actions go through one Handler that
 * switches on the message codes 100 and 101, and it runs on the looper of the thread that builds
 * the service.
 */
package com.oplus.thirdkit.faulthelper.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.oplus.alrivio.AlriVioApp;

import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPushMessageService extends DataMessageCallbackService {

    // 100: 停止服务；101: 转发更新任务
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    stopSelf();
                    break;
                case 101:
                    AlriVioLog.debugTagged("AppPushMessageService", "handle msg");
                    Bundle data = msg.getData();
                    if (data != null) {
                        CommonUtil.startUpdateServiceWithExtras(getApplicationContext(),
                                "oplus.intent.quality.JOB_UPDATE", data);
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlriVioLog.debugTagged("AppPushMessageService", "onDestroy System exit");
        AlriVioApp.sendStopSelfMsgDelay(0);
    }

    /**
     * A missing key does not throw: optString yields an empty string and optInt yields 0. An empty
     * name or an uninstalled package makes getPackageInfo throw, and the local catch only logs it.
     * Malformed JSON throws JSONException to processMessage instead.
     */
    private void handleVersionMessage(Context context, String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        String packageName = jsonObject.optString("packageName");
        int versionCode = jsonObject.optInt("versionCode");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // The comparison includes equality. Example: installed 5 with pushed 7 or 5 queues the
            // update; installed 8 with pushed 7 stops the service.
            if (packageInfo != null && packageInfo.versionCode <= versionCode) {
                AlriVioLog.debugTagged(
                    "AppPushMessageService", "handleSptMsg version: " + packageInfo.versionCode);
                Bundle bundle = new Bundle();
                bundle.putString("packageName", packageName);
                bundle.putBoolean("push", true);
                sendDelayedMessage(bundle);
                // Runs right after the update request is queued, without waiting the two minutes.
                AlriVioApp.scheduleStopSelf();
            } else {
                AlriVioLog.warnTagged("AppPushMessageService", "handleSptMsg to stopSelf");
                scheduleStop();
            }
        } catch (Exception e) {
            AlriVioLog.errorTagged("AppPushMessageService", "handleSptMsg : " + e.getMessage());
        }
    }

    private void sendDelayedMessage(Bundle bundle) {
        AlriVioLog.debugTagged("AppPushMessageService", "sendMsg");
        Message message = Message.obtain();
        message.what = 101;
        message.setData(bundle);
        // 2 * 60 * 1000 = 120000 ms, so the update service starts two minutes after the push
        // arrives.
        messageHandler.sendMessageDelayed(message, 2 * 60 * 1000);
    }

    private void scheduleStop() {
        messageHandler.sendEmptyMessageDelayed(100, 1000);
    }

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        // Any failure while parsing this content, including JSONException, is caught below and
        // only logged.
        String content = dataMessage.getContent();
        AlriVioLog.debugTagged("AppPushMessageService", "AppPushMessageService processMessage content:" + content);
        try {
            handleVersionMessage(context, content);
        } catch (Exception e) {
            AlriVioLog.errorTagged("AppPushMessageService", "processMessage : " + e.getMessage());
        }
    }
}
