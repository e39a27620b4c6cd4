/*
 * Builds and shows a warning dialog that cannot be cancelled, with a title, a message and up to
 * three buttons, and reports the user's choice as an integer through ButtonListener. When deepLink
 * is set, the message is split on pipe characters, and each segment starting with tel:, mailto: or
 * http becomes a tappable span. show drives the flow: it checks the texts, themes a context,
 * builds the dialog through createBuilder and buildMessage, shows it, then calls updateViewStatus
 * so the spans respond to taps.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.alertdialog.AlertDialogBuilder;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

import com.coui.appcompat.theme.COUIThemeOverlay;
import com.support.dialog.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AbnormalDialogHelper {
    /**
     * Receives 1, 2 or 3 for the positive, negative and neutral buttons and 4 for a link tap; when
     * null, clicks only dismiss.
     */
    protected ButtonListener listener;
    protected Context context;
    protected AlertDialog dialog;
    protected String title;
    protected String message;
    protected String positiveText;
    protected String negativeText;
    protected String neutralText;
    protected String extra;
    private boolean deepLink;
    /**
     * Filled by buildLinkedText with one LinkRange per link segment, in message order, and cleared
     * on every build so repeated builds do not add spans twice.
     */
    private List linkRanges = new ArrayList();

    public AbnormalDialogHelper(Context context, String title, String message, String positiveText, String negativeText, String neutralText, boolean deepLink, String extra) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
        this.deepLink = deepLink;
        this.extra = extra;
    }

    /**
     * In link mode the span offsets refer to the joined display text, not to the raw message with
     * its pipes and prefixes.
     */
    protected SpannableString buildMessage() {
        if (!this.deepLink) {
            AlriVioLog.debugTagged("AbnormalDialog", "deepLink = " + this.deepLink);
            return new SpannableString(this.message);
        } else {
            // Pipes only separate segments and never reach the display; a message without pipes
            // gives a single segment.
            String[] linkedMsgs = this.message.split("\\|");
            String plainText = this.buildLinkedText(linkedMsgs);
            SpannableString spannedString = new SpannableString(plainText);
            Iterator iterator = this.linkRanges.iterator();

            while (iterator.hasNext()) {
                LinkRange range = (LinkRange) iterator.next();
                // Empty ranges, such as one from a bare tel: segment, get no span.
                if (range.start < range.end && range.end <= this.message.length()) {
                    spannedString.setSpan(new LinkSpan(range.text), range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return spannedString;
        }
    }

    /**
     * Example: for the message Call |tel:123|. the segments are 'Call ', 'tel:123' and '.', the
     * text becomes Call 123. and one range from 5 to 8 carries tel:123.
     */
    private String buildLinkedText(String[] linkedMsgs) {
        StringBuilder builder = new StringBuilder();
        this.linkRanges.clear();
        String[] parts = linkedMsgs;
        int count = linkedMsgs.length;

        for (int index = 0; index < count; ++index) {
            String msg = parts[index];
            String link = "";
            String displayText = msg;
            // tel: and mailto: are removed wherever they occur for display, while an http segment
            // shows in full; the stored link keeps its prefix so the span can open it.
            if (msg.startsWith("tel:") || msg.startsWith("mailto:") || msg.startsWith("http")) {
                displayText = msg.replace("tel:", "").replace("mailto:", "");
                link = msg;
            }

            if (!TextUtils.isEmpty(link)) {
                // Start is the text length before this segment is appended, and end adds the
                // display length.
                LinkRange range = new LinkRange(link, builder.length(), builder.length() + displayText.length());
                this.linkRanges.add(range);
            }

            builder.append(displayText);
        }

        return builder.toString();
    }

    /**
     * Called once per show, so the message and its link ranges are rebuilt each time.
     */
    protected AlertDialogBuilder createBuilder(Context context) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(this.title);
        builder.setMessage(this.buildMessage());
        builder.setWindowType(2038);
        builder.setCancelable(false);
        return builder;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when the title or message is empty, when every button label is empty, or when
     * showing throws; only buttons with a non-empty label are added.
     */
    public AlertDialog show() {
        AlriVioLog.debugTagged("AbnormalDialog", "showDialog");
        if (!TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.message)) {
            if (TextUtils.isEmpty(this.positiveText) && TextUtils.isEmpty(this.negativeText) && TextUtils.isEmpty(this.neutralText)) {
                AlriVioLog.errorTagged("AbnormalDialog", "showDialog all button label is empty!");
                return null;
            } else {
                int themeStyle = AppUtils.getThemeStyle();
                // The builder is created from this themed context after the overlays are applied,
                // so both the bottom warning style and the overlays reach the dialog.
                Context animContext = AlertDialogBuilder.createThemedContext(this.context, themeStyle, R.style.COUIAlertDialog_BottomWarning);
                COUIThemeOverlay.getInstance().applyThemeOverlays(animContext);
                AlertDialogBuilder builder = this.createBuilder(animContext);
                builder.setBlurBackground(true);
                if (!TextUtils.isEmpty(this.positiveText)) {
                    builder.setPositiveButton(this.positiveText, (dialogInterface, which) -> this.onPositiveClick(dialogInterface, which));
                }

                if (!TextUtils.isEmpty(this.negativeText)) {
                    builder.setNegativeButton(this.negativeText, (dialogInterface, which) -> this.onNegativeClick(dialogInterface, which));
                }

                if (!TextUtils.isEmpty(this.neutralText)) {
                    builder.setNeutralButton(this.neutralText, (dialogInterface, which) -> this.onNeutralClick(dialogInterface, which));
                }

                // A runtime failure while showing is logged instead of thrown; dialog then keeps
                // its previous value, which is null on the first call.
                try {
                    builder.setAdaptiveMessage(true);
                    this.dialog = builder.show();
                } catch (RuntimeException e) {
                    AlriVioLog.errorTagged("AbnormalDialog", "dialog show error:" + e.getMessage());
                }

                // Runs after show because the message view exists only once the dialog is
                // displayed.
                this.updateViewStatus();
                return this.dialog;
            }
        } else {
            AlriVioLog.errorTagged("AbnormalDialog", "showDialog error");
            return null;
        }
    }

    protected void updateViewStatus() {
        if (this.dialog == null) {
            AlriVioLog.errorTagged("AbnormalDialog", "updateViewStatus error, mDialog is null");
        } else {
            TextView textView = (TextView) this.dialog.findViewById(android.R.id.message);
            if (textView == null) {
                AlriVioLog.errorTagged("AbnormalDialog", "textView is null");
            } else {
                // Without LinkMovementMethod, taps never reach the LinkSpan click handlers.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setBreakStrategy(0);
            }
        }
    }

    /**
     * Reports the result before dismissing, so the listener is told while the dialog is still
     * open.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        if (this.listener != null) {
            this.listener.onResult(1);
        }

        dialog.dismiss();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        if (this.listener != null) {
            this.listener.onResult(2);
        }

        dialog.dismiss();
    }

    private void onNeutralClick(DialogInterface dialog, int which) {
        if (this.listener != null) {
            this.listener.onResult(3);
        }

        dialog.dismiss();
    }

    private class LinkRange {
        private String text;
        private int start;
        private int end;

        public LinkRange(String text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    private class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Opens the stored link, dismisses the dialog only if it is still showing, then
            // reports 4.
            CommonUtil.openMailOrUrl(widget.getContext(), this.url, (String) null, (String) null);
            if (AbnormalDialogHelper.this.dialog != null && AbnormalDialogHelper.this.dialog.isShowing()) {
                AbnormalDialogHelper.this.dialog.dismiss();
            }

            if (AbnormalDialogHelper.this.listener != null) {
                AbnormalDialogHelper.this.listener.onResult(4);
            }
        }
    }

    public interface ButtonListener {
        void onResult(int result);
    }
}
