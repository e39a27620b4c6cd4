/*
 * Shows a guide's content as a long toast and reports it as showing for 3000 ms. After that, the
 * work handler ends the guide callback and clears the flag. Empty content shows and reports
 * nothing.
 */
package ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.guide.BaseGuide;
import quality.event.EventProcessManager;

public class ToastUi extends BaseUi {
    /**
     * True for 3000 ms after a toast is shown; isShowing reports it.
     */
    private boolean shown = false;

    public ToastUi(Context context, BaseGuide guide) {
        super(context, guide);
    }

    @Override
    public boolean isShowing() {
        // dismissed overrides the timer and always counts as showing.
        if (dismissed) {
            return true;
        }
        return shown;
    }

    @Override
    public void show(Bundle data) {
        String content = data.getString("content", "");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Reported before the toast appears, and only when there is content.
        guide.reportClick(6);
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
        shown = true;
        Handler handler = EventProcessManager.getInstance(context).getWorkHandler();
        if (handler != null) {
            // The 3000 ms delay is timed on the work handler and does not depend on how long
            // LENGTH_LONG keeps the toast on screen.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            guide.getCallback().onEnd();
                            shown = false;
                        }
                    },
                    3000);
        }
    }
}
