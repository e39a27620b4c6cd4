/*
 * Offers a notification that opens the system notification settings for an app. It is shown only
 * when the package is in a configured resource list and has no ignore record. The constructor
 * loads the list and the ignore record once. shouldShow adds both conditions to the parent check.
 * initPresenter forces the notification type before base setup. handleAction(1) launches the
 * settings screen.
 */
package app.guide;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.dialog.AppUtils;
import app.notify.NotifyManager;
import app.alrivio.AlriVioLog;

import com.oplus.thirdkit.R;
import com.oplus.thirdkit.notify.NotifyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suggests opening the notification settings for configured apps.
 */
public class NotifyGuide extends BaseGuide {
    /**
     * Filled once from the notify_config_list resource array; it stays empty when the context is
     * null.
     */
    private List<String> notifyConfigList = new ArrayList<>();
    /**
     * Read once at construction, so an ignore recorded later is not seen by this instance.
     */
    private boolean alreadyNotified = false;
    private String logTag = "NotifyGuide";

    public NotifyGuide(Context context, Bundle extras) {
        super(context, extras);
        // With a null context the list stays empty, so shouldShow returns false.
        if (context == null) {
            return;
        }

        notifyConfigList.clear();
        notifyConfigList.addAll(Arrays.asList(
                this.context.getResources().getStringArray(R.array.notify_config_list)));

        alreadyNotified = AppUtils.getIgnoreRecord(context, packageName);
    }

    private void jumpToNotifySetting() {
        try {
            Intent intent = new Intent("com.oplus.notificationmanager.app.detail");
            intent.putExtra("pkg_name", packageName);
            intent.putExtra("app_name", appLabel);
            // NEW_TASK lets startActivity run from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            AlriVioLog.debugTaggedOnly(logTag, "jumpToPackageSetting PackageName = "
                    + packageName);
        } catch (ActivityNotFoundException ex) {
            AlriVioLog.errorTagged(logTag, "startActivity has error = " + ex.getMessage());
        }
    }

    @Override
    public void reportClick(int id) {
        switch (id) {
            case 1:
                reporter.trackGuide("notify", packageName,
                        String.valueOf(versionCode), guideType, "positive", "na", "notify");
                break;
            case 5:
                reporter.trackGuide("notify", packageName,
                        String.valueOf(versionCode), guideType, "ignore", "na", "notify");
                break;
            case 6:
                // Id 6 reports type 2 as a literal, the same value initPresenter assigns to
                // guideType.
                reporter.trackGuide("notify advance", packageName,
                        String.valueOf(versionCode), 2, "na", "na",
                        "notify");
                break;
            default:
                break;
        }
    }

    @Override
    protected Bundle buildNotifyBundle() {
        NotifyInfo notifyInfo = NotifyManager.getInstance(context).getNotifyInfo(packageName, versionCode, method);
        notifyInfo.setTitle(context.getString(R.string.title_notify, appLabel));
        notifyInfo.setContent(context.getString(R.string.notify_content, appLabel));
        notifyInfo.setPositiveText(context.getResources().getText(R.string.btn_notify));
        notifyInfo.setIgnoreText(context.getString(R.string.btn_ignore));
        Bundle bundle = new Bundle();
        bundle.putBundle("bundle", extras);
        bundle.putParcelable("notifyInfo", notifyInfo);

        return bundle;
    }

    @Override
    public void handleAction(int id) {
        // Only id 1 acts; the ignore choice (id 5) is only tracked in reportClick.
        if (id == 1) {
            jumpToNotifySetting();
        }
    }

    @Override
    public boolean shouldShow() {
        boolean needShow = super.shouldShow();
        if (!needShow) {
            return false;
        }

        // The package must match a list entry exactly.
        return !alreadyNotified && notifyConfigList.contains(packageName);
    }

    @Override
    protected void initPresenter() {
        guideType = 2;
        // The type is written both to the field and into extras before the base setup runs, so
        // both carry 2 when it reads them.
        extras.putInt("guideType", 2);
        super.initPresenter();
    }
}
