/*
 * Shows the privacy permission text, with the enhancement service path read from the Settings
 * package's string resources or, when that lookup gives nothing, a bundled default. onCreate sets
 * the layout first, because showPrivacyContent and setupToolbar look up views in it. It then
 * applies the toolbar and system bar style from BaseActivity, and last adjusts the percent-width
 * frame for large tablet windows.
 */
package com.oplus.alrivio.privacy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.coui.appcompat.grid.COUIPercentWidthFrameLayout;
import com.coui.appcompat.grid.COUIResponsiveUtils;
import com.oplus.alrivio.R;

import app.alrivio.AlriVioLog;

public class PrivacyActivity extends BaseActivity {
    private TextView privacyContentView;

    /**
     * Returns null for a null context, a missing package context, resources or string identifier,
     * or an unknown package, so callers must accept null.
     */
    private String getEnhancementServicePath(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // CONTEXT_IGNORE_SECURITY allows reading another package's resources; if Settings is
            // not installed, NameNotFoundException is caught below.
            Context packageContext = context.createPackageContext("com.android.settings", Context.CONTEXT_IGNORE_SECURITY);
            if (packageContext == null) {
                AlriVioLog.info("context is null");
                return null;
            }

            Resources resources = packageContext.getResources();
            if (resources == null) {
                AlriVioLog.info("resources is null");
                return null;
            }

            // getIdentifier returns 0 when Settings defines no string with this name.
            int resId = resources.getIdentifier("enhancement_service_full_path", "string", "com.android.settings");
            if (resId == 0) {
                AlriVioLog.info("resId is illegal");
                return null;
            }

            return resources.getString(resId);
        } catch (PackageManager.NameNotFoundException e) {
            AlriVioLog.error("name not found exception. " + e.getMessage());
        }

        return null;
    }

    private void adjustLargePadLayout() {
        // The large pad check uses the current window size in dp from the configuration, not the
        // physical screen size.
        boolean isLargePadLandscape = COUIResponsiveUtils.isLargePadWindow(this,
                getResources().getConfiguration().screenWidthDp,
                getResources().getConfiguration().screenHeightDp);
        @IdRes int coui_Id = R.id.coui_percent;
        if (coui_Id != View.NO_ID) {
            COUIPercentWidthFrameLayout coui_percent = findViewById(R.id.coui_percent);
            if (coui_percent != null) {
                coui_percent.setIsParentChildHierarchy(isLargePadLandscape);
            }
        }
    }

    private void showPrivacyContent(/** nullable **/ String enhancementServiceFullPath) {
        String enhancementService;
        // isEmpty is true for both null and "", so either case falls back to the bundled default
        // path.
        if (TextUtils.isEmpty(enhancementServiceFullPath)) {
            AlriVioLog.debug("default path");
            enhancementService = getString(R.string.enhancement_service_full_path_v14);
        } else {
            enhancementService = enhancementServiceFullPath;
        }
        AlriVioLog.debug("path:" + enhancementService);

        privacyContentView = findViewById(R.id.privacy_content);
        // The chosen path fills the format argument of privacy_permission_content; setContentView
        // must already have run or findViewById returns null.
        privacyContentView.setText(getString(R.string.privacy_permission_content, enhancementService));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        showPrivacyContent(getEnhancementServicePath(this));
        setupToolbar();
        adjustLargePadLayout();
    }
}
