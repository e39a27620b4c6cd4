/*
 * Handles memory-use events for an app. The constructor reads eventType, status, killType and pid
 * from extras, then picks the presenter, guideType, content text and a MemoryRate checker. Event 0
 * uses an inline presenter that immediately runs handleAction(1), which only cancels the app's
 * notification. Events 1 to 3 show a notification or a dialog. Their handleAction sends a kill
 * request to a service, by package or by pid, and posts a toast two seconds later. With null
 * extras nothing is parsed.
 */
package app.guide;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import app.dialog.AppUtils;
import app.notify.NotifyManager;
import app.alrivio.AlriVioLog;

import com.oplus.thirdkit.R;
import com.oplus.thirdkit.notify.NotifyInfo;

import rate.MemoryRate;
import ui.BaseUi;
import ui.DialogUi;
import ui.NotificationUi;

/**
 * Guides the user when an app uses too much memory.
 */
public class MemoryGuide extends BaseGuide {
    private String logTag = "MemoryGuide";
    /**
     * The service action shared by killByPackage and killByPid.
     */
    private String killAction = "oplus.intent.action.REQUEST_CLEAR_SPEC_APP";
    private String contentText = "";
    private String eventName = "";
    /**
     * Holds -1 when extras lack "eventType"; it selects the setup branch in parseEventBundle and
     * the action in handleAction.
     */
    private int eventType;
    private int killType;
    private int pid;

    public MemoryGuide(Context context, Bundle extras) {
        super(context, extras);
        if (null == extras) {
            return;
        }

        parseEventBundle(extras);
    }

    private void cancelNotification() {
        // The lookup key (packageName, versionCode, method) is the same one buildNotifyBundle
        // uses, so this cancels that notification's id.
        NotifyInfo notifyInfo = NotifyManager.getInstance(context).getNotifyInfo(packageName, versionCode, method);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyInfo.getNotifyId());
    }

    /**
     * Kills by package, sending request type 13 with the current user id. It returns early when
     * the package name is empty.
     */
    private void killByPackage() {
        if (packageName.isEmpty() || null == context) {
            AlriVioLog.debugTaggedOnly(logTag, "mPackageName is null");
            return;
        }
        try {
            Intent intent = new Intent(killAction);
            intent.setPackage("com.oplus.athena");
            intent.putExtra("user_id", AppUtils.getUserId());
            intent.putExtra("p_name", packageName);
            intent.putExtra("caller_package", "com.oplus.athena.abmem_force_kill");
            intent.putExtra("reason", "abmem_force_kill");
            intent.putExtra("type", 13);
            context.startService(intent);
            // The toast is posted only when startService did not throw.
            showKillToast();
        } catch (SecurityException | IllegalStateException ex) {
            AlriVioLog.errorTagged(logTag, "startService has error = " + ex.getMessage());
        }
    }

    private void parseEventBundle(Bundle extras) {
        // Missing extras fall back to status 0, eventType -1, killType 0 and pid -1.
        int status = extras.getInt("status", 0);
        eventType = extras.getInt("eventType", -1);
        killType = extras.getInt("killType", 0);
        pid = extras.getInt("pid", -1);
        switch (eventType) {
            case 0:
                eventName = "cancel";
                // This presenter calls handleAction(1) and reportClick(1) as soon as it is shown,
                // with no user click. Because eventType is 0, handleAction goes straight to
                // cancelNotification.
                presenter = new BaseUi(context, this) {
                    @Override
                    public void show(Bundle bundle) {
                        super.show(bundle);
                        guide.handleAction(1);
                        guide.reportClick(1);
                    }
                };
                break;
            case 1:
                eventName = "warm";
                // The warm event always uses a notification, whatever its status.
                guideType = 2;
                presenter = new NotificationUi(context, this);
                contentText = context.getString(R.string.oom_warm_content, appLabel);
                rateChecker = new MemoryRate(context, eventName, packageName,
                        versionCode, eventName, guideType);
                break;
            case 2:
                eventName = "kill";
                contentText = context.getString(
                        status == 2
                                ? R.string.oom_kill_content
                                : R.string.oom_warm_content,
                        appLabel);
                // applyStatus has to run before MemoryRate is built, because the checker takes the
                // guideType that applyStatus sets.
                applyStatus(status);
                rateChecker = new MemoryRate(context, eventName, packageName,
                        versionCode, eventName, guideType);
                break;
            case 3:
                eventName = "uninstall";
                contentText = context.getString(R.string.memory_kill_uninstall_content, appLabel);
                applyStatus(status);
                rateChecker = new MemoryRate(context, eventName, packageName,
                        versionCode, eventName, guideType);
                break;
            // An unknown eventType sets no presenter and no rateChecker.
            default:
                AlriVioLog.debugTagged(logTag, "error eventType = " + eventType);
                break;
        }
        AlriVioLog.debugTagged(logTag, "MemoryGuide eventType = " + eventName
                + ",app_status = " + status + ",appVersion = " +
                versionCode + ",killType = " + killType);
    }

    /**
     * Kills by pid, sending request type 12; pid is sent as read, including -1 when the extra was
     * missing.
     */
    private void killByPid() {
        if (packageName.isEmpty() || null == context) {
            AlriVioLog.debugTaggedOnly(logTag, "mPackageName is null");
            return;
        }
        try {
            Intent intent = new Intent(killAction);
            intent.setPackage("com.oplus.athena");
            intent.putExtra("pid", pid);
            intent.putExtra("p_name", packageName);
            intent.putExtra("caller_package", "com.oplus.athena.abmem_force_kill");
            intent.putExtra("reason", "abmem_force_kill");
            intent.putExtra("type", 12);
            context.startService(intent);
            showKillToast();
        } catch (SecurityException | IllegalStateException ex) {
            AlriVioLog.errorTagged(logTag, "startService has error = " + ex.getMessage());
        }
    }

    /**
     * Status 1 selects a notification with guideType 2, and status 2 a dialog with guideType 1.
     * Any other status, including the default 0, leaves both unset.
     */
    private void applyStatus(int status) {
        switch (status) {
            case 1:
                guideType = 2;
                presenter = new NotificationUi(context, this);
                break;
            case 2:
                guideType = 1;
                presenter = new DialogUi(context, this);
                break;
            default:
                AlriVioLog.debugTagged(logTag, "error status = " + status);
                break;
        }
    }

    private void showKillToast() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, or the constructor throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(R.string.toast_memory, appLabel),
                        Toast.LENGTH_LONG).show();
                AlriVioLog.debugTaggedOnly(logTag, "memory_toast");
            }
        }, 2000); // 2s delay for toast
    }

    @Override
    public void reportClick(int id) {
        // Id 6 is tracked as the event name plus " advance"; ids other than 1 and 6 are not
        // tracked.
        switch (id) {
            case 1:
                reporter.trackGuide(eventName, packageName,
                        String.valueOf(versionCode), guideType, "positive", "na", "memory");
                break;
            case 6:
                reporter.trackGuide(eventName + " advance", packageName,
                        String.valueOf(versionCode), guideType, "na",
                        "na", "memory");
                break;
            default:
                break;
        }
    }

    @Override
    protected Bundle buildDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title",
                context.getString(R.string.oom_title, appLabel));
        bundle.putString("content", contentText);
        bundle.putString("positive",
                context.getString(R.string.btn_momery_kill));
        return bundle;
    }

    @Override
    protected Bundle buildNotifyBundle() {
        NotifyInfo notifyInfo = NotifyManager.getInstance(context).getNotifyInfo(packageName, versionCode, method);
        notifyInfo.setTitle(context.getString(R.string.oom_title, appLabel));
        notifyInfo.setContent(contentText);
        // The uninstall event (3) gets the kill label on its button; the other events get the
        // close label.
        notifyInfo.setPositiveText(context.getString(eventType == 3
                ? R.string.btn_momery_kill
                : R.string.btn_memory_close));
        Bundle bundle = new Bundle();
        bundle.putBundle("bundle", extras);
        bundle.putParcelable("notifyInfo", notifyInfo);

        return bundle;
    }

    @Override
    public void handleAction(int id) {
        // The cancel event never kills anything; it only removes the notification.
        if (eventType == 0) {
            cancelNotification();
            return;
        }
        // killType 0 (the default) and 1 both kill by package, and 2 kills by pid.
        switch (killType) {
            case 0:
            case 1:
                killByPackage();
                break;
            case 2:
                killByPid();
                break;
            default:
                AlriVioLog.debugTaggedOnly(logTag, "error with mKillType = " + killType);
                break;
        }
    }
}
