/*
 * Shows a stability-error dialog whose positive button opens an FAQ detail page through a deep
 * link built from the FAQ id. initTexts fills the dialog strings with the app label. onButtonClick
 * handles the button press, and reportClick sends one statistics event for each of the tracked
 * button ids.
 */
package app.guide;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.stability.StableErrorPrompt;
import app.stability.StablePrompt;
import app.alrivio.AlriVioLog;

import com.oplus.thirdkit.R;

/**
 * App stability error dialog with a link to the FAQ page.
 */
public class ApperrManual extends StableErrorPrompt {
    public ApperrManual(StablePrompt stableGuide, String statValue, String faqId) {
        super(stableGuide, statValue, faqId);
        // onButtonClick appends this id to the deep-link URI, so it must be set before any click
        // arrives.
        this.faqId = faqId;
    }

    @Override
    public void onButtonClick(int id) {
        // Only id 1 opens the page; it is the id that reportClick tracks as "positive".
        if (id == 1) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // CLEAR_TASK together with NEW_TASK starts the target in a fresh task and clears
                // any task it already had. NEW_TASK also lets startActivity run from a context
                // that is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("fat://fb/home?target=FAQDetailPage&detailID=" + faqId));
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                AlriVioLog.errorTagged("StableAppSelfErrWithFaq", "onReceive ActivityNotFoundException:"
                        + ex.getMessage());
            }
        }
    }

    @Override
    protected void initTexts() {
        title = this.context.getString(R.string.dlg_title);
        // appLabel fills both format arguments of the crash text.
        content = this.context.getString(R.string.dlg_crash_content, appLabel, appLabel);
        positiveText = this.context.getString(R.string.btn_details);
        negativeText = this.context.getString(R.string.dialog_btn_ignore);
        neutralText = null;
        deepLink = true;
    }

    @Override
    public void reportClick(int id) {
        // Ids 1, 2 and 4 map to "positive", "cancel" and "deepLink"; any other id is not tracked.
        switch (id) {
            case 1:
                statistics.trackGuide("normalWithFaq", packageName,
                        String.valueOf(versionCode), 1, "positive",
                        statValue, "stability");
                break;
            case 2:
                statistics.trackGuide("normalWithFaq", packageName,
                        String.valueOf(versionCode), 1, "cancel",
                        statValue, "stability");
                break;
            case 4:
                statistics.trackGuide("normalWithFaq", packageName,
                        String.valueOf(versionCode), 1, "deepLink",
                        statValue, "stability");
                break;
            default:
                break;
        }
    }
}
