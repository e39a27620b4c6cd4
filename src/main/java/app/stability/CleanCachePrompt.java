/*
 * Stability prompt that asks the user to clear the app's cached data by sending them to the app's
 * system details screen. initTexts fills the dialog texts while the base copy constructor runs.
 * onButtonClick opens the settings screen for the positive button (1). reportClick records
 * positive (1) and cancel (2) clicks as "cleanCache" guide events.
 */
package app.stability;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.oplus.alrivio.R;

import app.alrivio.AlriVioLog;

public class CleanCachePrompt extends StablePrompt {
    public CleanCachePrompt(StablePrompt prompt) {
        super(prompt);
    }

    @Override
    public void onButtonClick(int which) {
        super.onButtonClick(which);
        // Only the positive button acts here; the super call reaches StablePrompt's empty hook.
        if (which == 1) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", packageName, null));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity;
                // any exception, such as no screen handling the intent, is logged instead of
                // thrown.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                AlriVioLog.errorTagged("StableCleanData", "guideTo startActivity has error = " + e.getMessage());
            }
        }
    }

    @Override
    protected void initTexts() {
        title = context.getString(R.string.dlg_title);
        // Formatted with the app label loaded by the base prompt, which stays null if the package
        // info could not be read.
        content = context.getString(R.string.dlg_clean_content, appLabel);
        positiveText = context.getString(R.string.btn_goto);
        negativeText = context.getString(R.string.btn_cancel);
        neutralText = null;
    }

    @Override
    public void reportClick(int which) {
        // Codes other than 1 and 2 are not reported.
        switch (which) {
            case 2:
                statistics.trackGuide("cleanCache", packageName,
                        String.valueOf(versionCode),
                        1, "cancel", statValue, "stability");
                break;
            case 1:
                statistics.trackGuide("cleanCache", packageName,
                        String.valueOf(versionCode),
                        1, "positive", statValue, "stability");
                break;
        }
    }
}
