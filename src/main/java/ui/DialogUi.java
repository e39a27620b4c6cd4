/*
 * Shows a guide as an alert dialog built from bundle strings. While the dialog is up, it runs
 * AlertDialogService with a binder that rebuilds the dialog when the UI mode changes. A button
 * press hands the choice to the guide and stops the service, and callProvider closes both the
 * dialog and the service from outside. isShowing treats a set dismissed flag as showing.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.dialog.AbnormalDialogHelper;
import app.guide.BaseGuide;
import app.alrivio.AlriVioLog;
import com.oplus.alrivio.abnormal.AlertDialogService;
import uimode.UiModeChangedListener;

public class DialogUi extends BaseUi {
    private androidx.appcompat.app.AlertDialog dialog;
    private AbnormalDialogHelper dialogBuilder;

    /**
     * Passed to the service as a binder. On a mode change it closes the showing dialog and builds
     * a new one from the same helper, which keeps the texts and button listener set in show.
     */
    UiModeChangedListener.Stub uiModeListener =
            new UiModeChangedListener.Stub() {
                @Override
                public void onUiModeChanged() {
                    AlriVioLog.debugTagged("DialogUi", "onUiModeChanged");
                    if (dialog != null && dialog.isShowing() && dialogBuilder != null) {
                        dialog.dismiss();
                        dialog = dialogBuilder.show();
                    }
                }
            };

    public DialogUi(Context context, BaseGuide guide) {
        super(context, guide);
    }

    @Override
    public boolean isShowing() {
        // dismissed takes priority, so this returns true even before any dialog exists.
        if (dismissed) {
            return true;
        }
        if (null == dialog) {
            return false;
        } else {
            return dialog.isShowing();
        }
    }

    @Override
    public void callProvider() {
        // Nothing to close when show has not run yet.
        if (null == dialog) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // No button callback runs here, so the alert service started in show is stopped too.
        context.stopService(new Intent(context, AlertDialogService.class));
    }

    @Override
    public void show(Bundle data) {
        // Missing keys fall back to empty strings, and deepLink falls back to false.
        String title = data.getString("title", "");
        String content = data.getString("content", "");
        String positive = data.getString("positive", "");
        String negative = data.getString("negative", "");
        String neutral = data.getString("neutral", "");
        boolean ifNeedDeeplink = data.getBoolean("deepLink", false);
        String faqId = data.getString("faqId", "");
        AlriVioLog.debugTagged("DialogUi", "faqId=" + faqId);
        AlriVioLog.debugTagged("DialogUi", "ifNeedJumpToFaq=" + guide.isEnabled());

        dialogBuilder =
                new AbnormalDialogHelper(
                        context, title, content, positive, negative, neutral, ifNeedDeeplink, faqId);
        // The same intent starts the service below and stops it from the button listener, so both
        // calls target the same service.
        final Intent intent = new Intent();
        intent.setClass(context, AlertDialogService.class);
        Bundle bundle = new Bundle();
        bundle.putBinder("uiModeChangedListener", uiModeListener);
        intent.putExtra("bundle", bundle);
        dialogBuilder.setListener(
                new AbnormalDialogHelper.ButtonListener() {
                    @Override
                    public void onResult(int which) {
                        // Any button runs the guide's action, reports it, finishes the
                        // callback and then stops the service, in that order.
                        guide.handleAction(which);
                        guide.reportClick(which);
                        guide.getCallback().onEnd();
                        context.stopService(intent);
                    }
                });
        // The dialog is shown first, then the service is started with the listener binder it can
        // call back on.
        dialog = dialogBuilder.show();
        context.startService(intent);
        guide.reportClick(6);
    }
}
