/*
 * Stability prompt that offers to grant a permission the crashed app seems to need. initTexts
 * derives the permission group from the crash trace through PermissionSettingUtil and fills the
 * dialog texts. When no permission text is found it leaves them unset, and shouldShow then returns
 * false. Button 1 grants the permission and, when a privacy option exists, also turns on the
 * protected state for its category; button 3 only grants it; button 2 clears the app's memory.
 * reportClick records the same three choices with the permission name.
 */
package app.stability;

import android.text.TextUtils;
import android.widget.Toast;

import com.oplus.alrivio.R;

import app.dialog.AppUtils;
import app.dialog.PermissionSettingUtil;
import guide.GuideUtil;
import app.alrivio.AlriVioLog;

public class PermissionPrompt extends StablePrompt {

    /**
     * These fields must stay without initializers: initTexts fills them while super(prompt) runs,
     * and a field initializer would run after that and overwrite the values.
     */
    private PermissionSettingUtil permissionManager;
    /**
     * True when the neutral text from PermissionSettingUtil differs from the cancel text; it
     * decides whether button 1 also sets the protected state.
     */
    private boolean hasPrivacy;
    private String permissionName;
    private String permissionText;

    public PermissionPrompt(StablePrompt prompt) {
        super(prompt);
    }

    private void showToast(String content) {
        // Null or empty content shows no toast.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onButtonClick(int which) {
        super.onButtonClick(which);
        switch (which) {
            case 1:
                // State 0 is the grant path shared with button 3. For example, with hasPrivacy
                // true, the category of permissionName is looked up and marked protected for this
                // package after the privacy toast.
                permissionManager.setPermissionState(packageName, permissionName, 0);
                if (hasPrivacy) {
                    String category = permissionManager.getPermissionCategory(permissionName);
                    showToast(context.getString(R.string.toast_privacy_success));
                    permissionManager.setProtectedState(packageName, category, true);
                } else {
                    showToast(context.getString(R.string.toast_authorize_success));
                }
                GuideUtil.onPermissionGranted(context, packageName);
                break;
            case 2:
                // Cancel clears the app's memory through AppUtils, passing -1 and the reason
                // string exactly as given.
                AppUtils.clearAppMemory(context, -1, packageName,
                        "select click cancel button in permission guid dialog while crash!");
                AlriVioLog.debugTagged("StablePermission", "NegativeButton F " + packageName);
                break;
            // The neutral button grants the permission without touching the protected state.
            case 3:
                showToast(context.getString(R.string.toast_authorize_success));
                permissionManager.setPermissionState(packageName, permissionName, 0);
                GuideUtil.onPermissionGranted(context, packageName);
                break;
        }
    }

    @Override
    protected void initTexts() {
        permissionManager = PermissionSettingUtil.getInstance();
        permissionName = permissionManager.matchPermissionGroup(trace);
        permissionText = permissionManager.queryPermissionText(permissionName);
        // The early return leaves the title, content and button texts null; shouldShow checks the
        // same text, so such a prompt is never shown.
        if (TextUtils.isEmpty(permissionText)) {
            AlriVioLog.errorTagged("StablePermission", "permissionText is null");
            return;
        }
        title = permissionManager.getDialogTitle();
        content = permissionManager.getPermissionContent(appLabel, permissionText);
        positiveText = context.getString(R.string.btn_permission_privacy);
        neutralText = permissionManager.getButtonText();
        negativeText = context.getString(R.string.btn_cancel);
        // Example: if getButtonText returns the same string as the cancel button, hasPrivacy is
        // false and the neutral button is removed, leaving only positive and cancel.
        hasPrivacy = !negativeText.equals(neutralText);
        if (!hasPrivacy) {
            neutralText = null;
        }
    }

    @Override
    public boolean shouldShow() {
        // Covers the early return in initTexts before falling back to the base check.
        if (TextUtils.isEmpty(permissionText)) {
            return false;
        }
        return super.shouldShow();
    }

    // stat
    @Override
    public void reportClick(int which) {
        // Button 3 is reported as "allowPermissionOnly", and the permission name, not statValue,
        // is the reported value.
        switch (which) {
            case 2:
                statistics.trackGuide("permission", packageName,
                        String.valueOf(versionCode),
                        1, "cancel", permissionName, "stability");
                break;
            case 1:
                statistics.trackGuide("permission", packageName,
                        String.valueOf(versionCode),
                        1, "positive", permissionName, "stability");
                break;
            case 3:
                statistics.trackGuide("permission", packageName,
                        String.valueOf(versionCode),
                        1, "allowPermissionOnly", permissionName, "stability");
                break;
        }
    }
}
