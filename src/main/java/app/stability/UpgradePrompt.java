/*
 * Prompt that suggests updating the app. Pressing the positive button (1) opens the app's store
 * page through AppUtils.openMarket, while the ignore button takes no action here. reportClick
 * records positive and cancel clicks as "market" guide events.
 */
package app.stability;

import com.oplus.alrivio.R;

import app.dialog.AppUtils;

public class UpgradePrompt extends StablePrompt {
    public UpgradePrompt(StablePrompt prompt) {
        super(prompt);
    }

    @Override
    public void onButtonClick(int which) {
        super.onButtonClick(which);
        // Code 2, the ignore button, is only reported, never acted on.
        if (which == 1) {
            AppUtils.openMarket(context, packageName);
        }
    }

    @Override
    protected void initTexts() {
        title = context.getString(R.string.dlg_title);
        content = context.getString(R.string.dlg_upgrad_content, appLabel);
        positiveText = context.getString(R.string.btn_goto_upgrade);
        negativeText = context.getString(R.string.dialog_btn_ignore);
        neutralText = null;
    }

    // stat
    @Override
    public void reportClick(int which) {
        switch (which) {
            case 2:
                statistics.trackGuide("market", packageName,
                        String.valueOf(versionCode),
                        1, "cancel", statValue, "stability");
                break;
            case 1:
                statistics.trackGuide("market", packageName,
                        String.valueOf(versionCode),
                        1, "positive", statValue, "stability");
                break;
        }

    }
}
