/*
 * Handles a broadcast from a notification action by reading a data bundle from the intent and
 * posting the work to the EventProcessManager worker thread. On that thread a nested bundle
 * becomes a guide task. Depending on the ignore flag, the receiver either runs the guide's action
 * or stores an ignore record for the package, and it reports the click with a code. It then
 * cancels the notification by its id and collapses the status bar panel.
 */
package com.oplus.thirdkit.notify;

import android.app.NotificationManager;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import quality.event.EventProcessManager;
import app.guide.BaseGuide;
import app.alrivio.AlriVioLog;
import app.dialog.AppUtils;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Holds the NotificationManager fetched in cancelNotification; it is set only when an id is
     * present.
     */
    private NotificationManager handleBundle;

    private void cancelNotification(Context context, Bundle bundle) {
        int id = bundle.getInt("id", 0);
        // Id 0 is the default for a missing key, so such a bundle cancels nothing.
        if (id == 0) {
            return;
        }

        handleBundle = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        handleBundle.cancel(id);
    }

    private void collapseStatusBar(Context context) {
        StatusBarManager statusBarManager =
                (StatusBarManager) context.getSystemService("statusbar");
        if (statusBarManager == null) {
            AlriVioLog.errorTagged("NotificationReceiver", "collapseStatusBar:service is null");
            return;
        }

        // Collapse errors are logged, not thrown, and the notification has already been cancelled
        // by this point, so handling ends normally.
        try {
            new com.oplus.wrapper.app.StatusBarManager(statusBarManager).collapsePanels();
        } catch (SecurityException e) {
            AlriVioLog.errorTagged("NotificationReceiver",
                    "collapseStatusBar getMethod:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            AlriVioLog.errorTagged("NotificationReceiver",
                    "collapseStatusBar invoke:" + e.getMessage());
        }

    }

    private void handleNotificationBundle(Context context, Bundle data) {
        Bundle bundle = data.getBundle("bundle");
        if (bundle == null) {
            AlriVioLog.warnTagged("NotificationReceiver", "onReceive extraBundle is null");
            return;
        }
        int ignore = data.getInt("ignore", 0);
        BaseGuide guide = EventProcessManager.getInstance(context).createTask(bundle);
        // Ignore 0, the default, runs action 1 and reports click 1; any other value saves an
        // ignore record for the bundle's packageName and reports click 5.
        if (ignore == 0) {
            guide.handleAction(1);
            guide.reportClick(1);
        } else {
            AppUtils.saveIgnoreRecord(context, bundle.getString("packageName"), 1);
            guide.reportClick(5);
        }
        cancelNotification(context, bundle);
        collapseStatusBar(context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            AlriVioLog.warnTagged("NotificationReceiver", "onReceive intent is null");
            return;
        }
        final Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            AlriVioLog.warnTagged("NotificationReceiver", "onReceive bundle is null");
            return;
        }
        // The worker thread is started before its handler is fetched, and the handling is posted
        // there rather than run inside onReceive.
        EventProcessManager.getInstance(context).startWorkThread();
        EventProcessManager.getInstance(context).getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                AlriVioLog.debugTagged("NotificationReceiver", "onReceive guidTo and uploadEvent!");
                handleNotificationBundle(context, bundle);
            }
        });
    }
}
