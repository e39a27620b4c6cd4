package com.oplus.alrivio.privacy;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.alrivio.R;
import com.oplus.alrivio.AlriVioApp;

import config.AppConfig;
import darkmode.DarkModeUtils;
import app.dialog.AppUtils;
import app.alrivio.AlriVioLog;
import version.VersionUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Represents the state of AlriVio UIs that are visible (i.e., started).
     * Count is incremented every time a UI becomes started in {@link #onStart()}, and decreased in
     * {@link #onStop()}. When the count reaches zero, we arrange for
     * {@link AlriVioApp#scheduleStopSelf()} to be called.
     */
    private static int startedCount = 0;
    private AlriVioApp app = null;

    /**
     * Both bars get the same colour: the card background in dark mode, the plain background
     * otherwise. Must run after onCreate, because the navigation check below reads app.
     */
    private void applySystemBarStyle() {
        boolean updateActionBar;
        boolean isDarkMode = isDarkMode();
        @ColorRes int navigationRes, statusRes;
        navigationRes = statusRes = isDarkMode ? R.color.coui_color_background_with_card : R.color.coui_color_background;
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(getResources().getColor(statusRes, getTheme()));
        window.setNavigationBarColor(getResources().getColor(navigationRes, getTheme()));
        // Read back after setting LAYOUT_FULLSCREEN, so the flags ORed in below keep it.
        int currentVisibility = decorView.getSystemUiVisibility();
        int version = VersionUtils.getOsVersion();
        // Always white
        @BoolRes int idAlwaysWhiteStatusBar = R.bool.is_status_white;
        boolean isAlwaysWhiteStatusBar = getResources().getBoolean(idAlwaysWhiteStatusBar);
        // On other OS versions only the bar colours set above apply, and no visibility flags are
        // changed.
        updateActionBar = (version >= 6) || (version == 0);
        if (updateActionBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (DarkModeUtils.isNightMode(this)) {
                // Resetting to 0 drops every flag read above, so no light status bar is requested
                // in night mode.
                currentVisibility = 0;
            } else if (!isAlwaysWhiteStatusBar) {
                currentVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                currentVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            // Only the privacy screen hides the navigation bar, and only when the device is not
            // provisioned. IMMERSIVE_STICKY lets a swipe reveal the bar for a moment.
            if (this instanceof PrivacyActivity && AppUtils.isDeviceNotProvisioned(app)) {
                currentVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                AlriVioLog.debugTagged("BaseActivity", "Hide Nav-Bar.");
            }
            decorView.setSystemUiVisibility(currentVisibility);
        }
    }

    protected void setupToolbar() {
        setSupportActionBar((COUIToolbar) findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        applySystemBarStyle();
    }


    public boolean isDarkMode() {
        return AppConfig.darkMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (app == null) {
            app = (AlriVioApp) getApplication();
        }
        com.coui.appcompat.theme.COUIThemeOverlay.getInstance().applyThemeOverlays(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The event still goes to super, and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
        AlriVioApp.setAlriVioFront(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The count is static and shared by every AlriVio activity, so only the last one to stop
        // clears the front flag and schedules the stop. Each decrement must pair with an onStart
        // increment, or the count never returns to zero.
        if (--startedCount == 0) {
            AlriVioApp.setAlriVioFront(false);
            AlriVioApp.scheduleStopSelf();
        }
    }
}
