/*
 * Generic crash prompt with a single acknowledge button and a deep link. initTexts runs from the
 * base constructor and sets the standard crash text. The constructor then replaces that content
 * with the supplied message, but only when AppUtils reports a Chinese locale.
 */
package app.stability;

import android.text.TextUtils;

import com.oplus.alrivio.R;

import app.dialog.AppUtils;
import app.alrivio.AlriVioLog;

public class StableErrorPrompt extends StablePrompt {
    public StableErrorPrompt(StablePrompt prompt, String message, String type) {
        super(prompt);
        // This runs after super(prompt) has already called initTexts, so the message replaces the
        // default content instead of being overwritten by it.
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
        }
    }

    private void setMessage(String message) {
        if (AppUtils.isChineseLocale()) {
            content = message;
            AlriVioLog.debugTagged("StableAppSelfErr", "initPrompt mMessage=" + content);
        }
    }

    @Override
    protected void initTexts() {
        title = context.getString(R.string.dlg_title);
        content = context.getString(R.string.dlg_crash_content, appLabel, appLabel);
        positiveText = context.getString(R.string.btn_know);
        negativeText = null;
        neutralText = null;

        // Marks the prompt as having a deep link; toBundle exports the flag, and reportClick
        // counts its click under code 4.
        deepLink = true;
    }

    // stat
    @Override
    public void reportClick(int which) {
        switch (which) {
            case 4:
                statistics.trackGuide("normal", packageName,
                        String.valueOf(versionCode),
                        1, "deepLink", statValue, "stability");
                break;
            case 1:
                statistics.trackGuide("normal", packageName,
                        String.valueOf(versionCode),
                        1, "positive", statValue, "stability");
                break;
        }
    }
}
