/*
 * Specialises the base guide into an upgrade prompt: it forces a dialog presenter and the
 * seven-day rate checker, fills the dialog with block title and content built from the app label,
 * and sends a positive answer to the app market for packageName. It shows only when the base rate
 * checks pass and the remote build reported for this package and version is "64". Clicks are
 * tracked as update events under the block category.
 */
package app.guide;

import android.content.Context;
import android.os.Bundle;

import com.oplus.alrivio.R;

import app.dialog.AppUtils;
import app.alrivio.AlriVioLog;

public class BlockGuide extends BaseGuide {
    /**
     * Assigned only after the super constructor returns, so it is still null while initData runs
     * the overridden init hooks.
     */
    private String tag = "BlockGuide";

    public BlockGuide(Context context, Bundle bundle) {
        super(context, bundle);
    }

    @Override
    public void reportClick(int i) {
        if (i != 1) {
            if (i == 2) {
                // Unlike the base version, the method is fixed to "update" and the real guideType,
                // always 1 here, is reported.
                this.reporter.trackGuide("update", this.packageName, String.valueOf(this.versionCode), this.guideType, "cancel", "na", "block");
            }
        } else {
            this.reporter.trackGuide("update", this.packageName, String.valueOf(this.versionCode), this.guideType, "positive", "na", "block");
        }
    }

    @Override
    protected Bundle buildDialogBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", this.context.getString(R.string.dlg_block_title, this.appLabel));
        bundle.putString("content", this.context.getString(R.string.dlg_block_content, this.appLabel));
        bundle.putString("positive", this.context.getString(R.string.btn_goto_upgrade));
        bundle.putString("negative", this.context.getString(R.string.dialog_btn_ignore));
        return bundle;
    }

    @Override
    public void handleAction(int i) {
        if (i == 1) {
            AppUtils.openMarket(this.context, this.packageName);
        }
    }

    @Override
    public boolean shouldShow() {
        boolean need;
        if (this.context == null) {
            AlriVioLog.debugTagged(this.tag, "context is null.");
            return false;
        }
        boolean shouldShow = super.shouldShow();
        if (shouldShow) {
            // Only shown when the remote app build is 64-bit
            String remoteAppBit = AppUtils.getRemoteAppBit(this.context, this.packageName, this.versionCode);
            // Any other answer, including null, hides the guide.
            boolean equals = "64".equals(remoteAppBit);
            AlriVioLog.debugTagged(this.tag, "PackageName = " + this.packageName + " ,remoteAppBit = " + remoteAppBit + " ,need = " + equals);
            need = equals;
        } else {
            need = shouldShow;
        }
        return need;
    }

    @Override
    protected void initRateChecker() {
        // Written back into extras too, so anything reading the bundle later sees the forced value
        // rather than the caller's.
        this.guideRate = 2;
        this.extras.putInt("guideRate", 2);
        super.initRateChecker();
    }

    @Override
    protected void initPresenter() {
        // Forced to the dialog presenter whatever the request said; buildGuideBundle reads the
        // same field, so the dialog bundle from buildDialogBundle above is the one shown.
        this.guideType = 1;
        this.extras.putInt("guideType", 1);
        super.initPresenter();
    }
}
