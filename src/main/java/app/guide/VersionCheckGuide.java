/*
 * Shows an app-update guide as a dialog or notification and opens the app's store page when
 * confirmed. initPresenter reads the button labels, "type" and "uiType" from the extras and sets
 * guideType and hasNewVersion. shouldShow requires a Chinese locale and a type of "0", "1" or "2",
 * and for types "0" and "2" a remote version newer than the installed one. For type "1" only,
 * reportClick and handleAction act on the confirm click only once a newer version is found. The
 * dialog bundle adds buttons for types "0" and "1", and the notify bundle fills in a NotifyInfo
 * for types "0", "1" and "2".
 */
package app.guide;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.alrivio.R;
import com.oplus.thirdkit.notify.NotifyInfo;

import app.notify.NotifyManager;

import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;
import app.dialog.AppUtils;

public class VersionCheckGuide extends BaseGuide {

    private static final String TAG = "StartCheckVersionGuid";
    private String type;
    private String confirmButton;
    private String cancelButton;
    /**
     * 1 only when initPresenter saw a newer remote version for type "1"; otherwise it keeps its
     * default 0.
     */
    private int hasNewVersion;

    public VersionCheckGuide(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-activity context; if no app handles
     * market URIs, the failure is only logged.
     */
    private void openMarket() {
        //Open the Specified APP market page
        if (TextUtils.isEmpty(packageName)) {
            AlriVioLog.debugTagged(TAG, "onReceive packageName is null");
            return;
        }
        AlriVioLog.debugTagged(TAG, "onReceive packageName:" + packageName
                + "; versionCode:" + versionCode);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException notFountException) {
            AlriVioLog.errorTagged(TAG, "onReceive ActivityNotFoundException:"
                    + notFountException.getMessage());
        }
    }

    @Override
    public void reportClick(int clickId) {
        // Click 1 is reported under the same condition that makes handleAction open the store;
        // click 6 is always reported.
        switch (clickId) {
            case 1:
                if (!"1".equals(type) || hasNewVersion == 1) {
                    reporter.trackGuide("toUpdate", packageName,
                            String.valueOf(versionCode), guideType, "positive", "na", "showAppUpdate");
                }
                break;
            case 6:
                reporter.trackGuide("toUpdate advance", packageName,
                        String.valueOf(versionCode), guideType, "na", "na", "showAppUpdate");
                break;
            default:
                break;
        }
    }

    @Override
    protected Bundle buildDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", appLabel);
        bundle.putString("content", content);
        // Buttons are added only when every label the type needs is present; otherwise the dialog
        // carries just title and content.
        switch (type) {
            case "0":
                if (TextUtils.isEmpty(confirmButton) || TextUtils.isEmpty(cancelButton)) {
                    break;
                }
                bundle.putString("positive", confirmButton);
                bundle.putString("negative", cancelButton);
                break;
            case "1":
                if (TextUtils.isEmpty(confirmButton)) {
                    break;
                }
                bundle.putString("positive", confirmButton);
                break;
            default:
                break;
        }
        return bundle;
    }


    @Override
    protected Bundle buildNotifyBundle() {
        NotifyInfo notifyInfo = NotifyManager.getInstance(context)
                .getNotifyInfo(packageName, versionCode, method);
        String updateContent;
        Bundle bundle = new Bundle();
        switch (type) {
            case "0":
                if (TextUtils.isEmpty(confirmButton)) {
                    AlriVioLog.debugTagged(TAG, "Upgrade Notification ConfirmButton is null");
                    // Returns an empty bundle without notifyInfo when the confirm label is
                    // missing; the same holds for the other early returns below.
                    return bundle;
                }
                notifyInfo.setContent(content);
                notifyInfo.setPositiveText(confirmButton);
                break;
            case "1":
                // With a newer version, built-in update texts replace the server content and
                // labels; without one, server text is used and the bundle is flagged
                // onlyClickButton.
                if (hasNewVersion == 1) {
                    AlriVioLog.debugTagged(TAG, "OnlyNotify Upgrade new app version");
                    updateContent = context.getString(R.string.snackbar_update_content, appLabel);
                    notifyInfo.setContent(updateContent);
                    notifyInfo.setPositiveText(context.getResources().getText(R.string.snackbar_update_action));
                } else {
                    if (TextUtils.isEmpty(confirmButton)) {
                        AlriVioLog.debugTagged(TAG, "OnlyNotify Notification ConfirmButton is null");
                        return bundle;
                    }
                    notifyInfo.setContent(content);
                    notifyInfo.setPositiveText(confirmButton);
                    bundle.putBoolean("onlyClickButton", true);
                }
                break;
            case "2":
                AlriVioLog.debugTagged(TAG, "Use default Notification");
                int resId = R.string.snackbar_update_content;
                // Large screens use a separate text
                if (CommonUtil.isLargeScreen(context)) {
                    resId = R.string.snackbar_update_content_largescreen;
                }
                updateContent = context.getString(resId, appLabel);
                notifyInfo.setContent(updateContent);
                notifyInfo.setPositiveText(context.getResources().getText(R.string.snackbar_update_action));
                break;
            default:
                return bundle;
        }
        notifyInfo.setTitle(appLabel);
        // The whole extras bundle travels nested under "bundle" next to the notification info.
        bundle.putBundle("bundle", extras);
        bundle.putParcelable("notifyInfo", notifyInfo);
        return bundle;
    }

    @Override
    public Bundle buildContentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        return bundle;
    }

    @Override
    public void handleAction(int action) {
        switch (action) {
            case 1:
                if (!"1".equals(type)
                        || hasNewVersion == 1) {
                    openMarket();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldShow() {
        boolean needShow = super.shouldShow();
        // Locale and type checks override the base result. Type "1" skips the remote check here
        // because initPresenter already did it. For example, type "0" with local 10 and remote 10
        // gives false.
        if (!AppUtils.isChineseLocale()) {
            AlriVioLog.debugTagged(TAG, "System is not Chinese");
            needShow = false;
        }
        if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) {
            AlriVioLog.debugTagged(TAG, "needShow: mType = " + type);
            needShow = false;
        } else if (needShow && ("0".equals(type) || "2".equals(type))) {
            int remoteVerCode = AppUtils.getRemoteVerCode(context, packageName, versionCode);
            needShow = (remoteVerCode > versionCode);
            AlriVioLog.debugTagged(TAG, "remoteVersionCode = " + remoteVerCode
                    + "LocalVersionCode" + versionCode);
        }
        AlriVioLog.debugTagged(TAG, "needShow: " + needShow);
        return needShow;
    }

    @Override
    protected void initRateChecker() {
        // guideRate is written to extras before the base class builds the rate checker from them.
        guideRate = 1;
        extras.putInt("guideRate", guideRate);
        super.initRateChecker();
    }

    @Override
    protected void initPresenter() {
        confirmButton = extras.getString("confirmButton");
        cancelButton = extras.getString("cancelButton");
        String strType = extras.getString("uiType");
        type = extras.getString("type", "-1");

        // Type "2" does not use uiType and always uses guide type 2. A missing type is "-1", and
        // for other types a missing or non-numeric uiType sets type to "-1". shouldShow() then
        // returns false and the bundle builders take their default branch.
        if (!"2".equals(type)) {
            try {
                guideType = Integer.parseInt(strType);
            } catch (NumberFormatException exception) {
                AlriVioLog.errorTagged(TAG, "ParseInt error");
                type = "-1";
                super.initPresenter();
                return;
            }
        }
        // For type "1", a newer remote version forces guideType 2 over the parsed uiType. For
        // example, uiType "1", local 10 and remote 12 give guideType 2 and hasNewVersion 1.
        // Otherwise the parsed uiType stands.
        switch (type) {
            case "0":
                break;
            case "1":
                int remoteVerCode = AppUtils.getRemoteVerCode(context, packageName, versionCode);
                AlriVioLog.debugTagged(TAG, "remoteVersionCode = " + remoteVerCode
                        + "; LocalVersionCode = " + versionCode);
                if (remoteVerCode > versionCode) {
                    hasNewVersion = 1;
                    guideType = 2;
                }
                break;
            case "2":
                guideType = 2;
                break;
            default:
                break;
        }
        AlriVioLog.debugTagged(TAG, "GuideType: " + guideType);
        extras.putInt("guideType", guideType);
        super.initPresenter();
    }
}
