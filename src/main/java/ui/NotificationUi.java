/*
 * Posts a guide as a high-importance notification whose tap and buttons broadcast the caller's
 * extra bundle to NotificationReceiver. The constructor creates show_update_channel if it is
 * absent. show fills in a notification id and posts the notification. It then queues work on the
 * work handler that saves the NotifyInfo through NotifyManager, ends the guide callback and sets
 * ready back to true. Between posting and that queued step, isShowing reports showing.
 */
package ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.guide.BaseGuide;
import app.alrivio.AlriVioLog;
import com.oplus.alrivio.R;
import com.oplus.thirdkit.notify.NotificationReceiver;
import com.oplus.thirdkit.notify.NotifyInfo;
import app.notify.NotifyManager;
import quality.event.EventProcessManager;

public class NotificationUi extends BaseUi {
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Set to false just before posting and back to true by the queued save step.
     */
    private boolean ready = true;

    public NotificationUi(final Context context, BaseGuide guide) {
        super(context, guide);

        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.mipmap.ic_launcher_alrivio;
        if (notificationManager.getNotificationChannel("show_update_channel") == null) {
            NotificationChannel channelComm =
                    new NotificationChannel(
                            "show_update_channel",
                            "show_update",
                            NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channelComm);
        }
    }

    /**
     * An id of 0 means none was given. It becomes one past the last saved id (a last id of 230
     * gives 231), or 222 when the last saved id is 0. Non-zero ids are returned unchanged.
     */
    private int resolveNotifyId(int notifyId) {
        int id = notifyId;
        if (id == 0) {
            int lastNotifyId = NotifyManager.getInstance(context).getLastNotifyId();
            if (lastNotifyId != 0) {
                id = lastNotifyId + 1;
            } else {
                id = 222;
            }
        }
        return id;
    }

    @Override
    public boolean isShowing() {
        if (dismissed) {
            return true;
        }
        return !ready;
    }

    @Override
    public void show(final Bundle data) {
        final NotifyInfo notifyInfo = data.getParcelable("notifyInfo");
        boolean onlyClickButton = data.getBoolean("onlyClickButton", false);
        // In each early return below nothing is posted or reported, and ready keeps its previous
        // value.
        if (notifyInfo == null) {
            AlriVioLog.debugTaggedOnly("NotificationUi", "show notifyInfo is null!");
            return;
        }
        if (TextUtils.isEmpty(notifyInfo.getContent())) {
            AlriVioLog.debugTaggedOnly("NotificationUi", "content is valid!");
            return;
        }

        Bundle bundle = data.getBundle("bundle");
        if (bundle == null) {
            AlriVioLog.warnTagged("NotificationUi", "show extraBundle is null!");
            return;
        }

        int id = resolveNotifyId(notifyInfo.getNotifyId());
        notifyInfo.setNotifyId(id);
        // The resolved id is written into the extra bundle so the receiver gets it along with the
        // caller's keys.
        bundle.putInt("id", notifyInfo.getNotifyId());
        // prevent to send another notification
        ready = false;
        Intent intent = new Intent(context, NotificationReceiver.class);
        Bundle bundleData = new Bundle();
        // The receiver finds the caller's bundle under "bundle" inside the "data" extra.
        bundleData.putBundle("bundle", bundle);
        intent.putExtra("data", bundleData);
        Notification.Builder builder =
                new Notification.Builder(context, "show_update_channel");
        builder
                .setSmallIcon(R.mipmap.ic_launcher_alrivio)
                .setContentTitle(notifyInfo.getTitle())
                .setContentText(notifyInfo.getContent())
                .setPriority(Notification.PRIORITY_MAX);
        // The request code is the notification id, so notifications with different ids get
        // separate PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing one that
        // has the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, notifyInfo.getNotifyId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With onlyClickButton set, tapping the body does nothing, and only the positive action
        // sends this intent.
        if (!onlyClickButton) {
            builder.setContentIntent(pendingIntent);
        }
        if (!TextUtils.isEmpty(notifyInfo.getPositiveText())) {
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(
                    null, notifyInfo.getPositiveText(), pendingIntent);
            builder.addAction(actionBuilder.build());
        }
        if (!TextUtils.isEmpty(notifyInfo.getIgnoreText())) {
            // The ignore action carries "ignore" = 1 and uses request code -id. This keeps it a
            // separate PendingIntent from the one above and from the next notification, whose id
            // is this id + 1.
            bundleData.putInt("ignore", 1);
            intent.putExtra("data", bundleData);
            PendingIntent ignorePendingIntent = PendingIntent.getBroadcast(context, -notifyInfo.getNotifyId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Action.Builder ignoreActionBuilder = new Notification.Action.Builder(
                    null, notifyInfo.getIgnoreText(), ignorePendingIntent);
            builder.addAction(ignoreActionBuilder.build());
        }
        // BigTextStyle shows the full content when the notification is expanded.
        builder.setStyle(new Notification.BigTextStyle().bigText(notifyInfo.getContent()));
        final Notification postedNotification = builder.build();

        // Posted under the resolved id, so a later post with the same id replaces this
        // notification.
        notificationManager.notify(notifyInfo.getNotifyId(), postedNotification);
        Handler workHandler = EventProcessManager.getInstance(context).getWorkHandler();
        if (workHandler != null) {
            // Saving the info, which the next id is derived from, and ending the callback run
            // later on the work handler, not on the calling thread.
            workHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            NotifyManager.getInstance(context).saveNotifyInfo(notifyInfo);
                            guide.getCallback().onEnd();
                            ready = true;
                            AlriVioLog.debugTagged("NotificationUi", "show save notifyId over!");
                        }
                    });
        } else {
            AlriVioLog.errorTagged("NotificationUi", "workHandler is null");
        }

        // Reported after posting, before the queued save step has necessarily run.
        guide.reportClick(6);
    }
}
