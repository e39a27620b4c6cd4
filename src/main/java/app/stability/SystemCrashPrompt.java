/*
 * Crash prompt for a system-level failure that shows only an acknowledge button and marks its
 * notification as onlyClickButton. It reports only code 6, as a "notifyAppSelfError" event with
 * the value 2 instead of the 1 used by the other prompts.
 */
package app.stability;

import com.oplus.alrivio.R;

public class SystemCrashPrompt extends StablePrompt {
    public SystemCrashPrompt(StablePrompt prompt) {
        super(prompt);
    }

    @Override
    protected void initTexts() {
        content = null;
        title = context.getString(R.string.dlg_title);
        content = context.getString(R.string.dlg_system_crash_content, appLabel);
        positiveText = context.getString(R.string.btn_know);
        negativeText = null;
        neutralText = null;
        onlyClickButton = true;
    }

    // stat
    @Override
    public void reportClick(int which) {
        if (which == 6) {
            statistics.trackGuide("notifyAppSelfError", packageName,
                    String.valueOf(versionCode),
                    2, "na", statValue, "stability");
        }
    }

}
