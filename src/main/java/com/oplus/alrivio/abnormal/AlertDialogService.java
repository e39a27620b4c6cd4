/*
 * A started service that forwards night-mode changes to a remote listener. The start intent must
 * carry a "bundle" extra holding the listener's binder under "uiModeChangedListener". On each
 * configuration change it compares the new night flag with the last one recorded. It calls
 * onUiModeChanged only when the flag differs.
 */
package com.oplus.alrivio.abnormal;

import static app.alrivio.AlriVioLog.debugTagged;
import static app.alrivio.AlriVioLog.errorTagged;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteException;

import darkmode.DarkModeUtils;

import uimode.UiModeChangedListener;

public class AlertDialogService extends Service {
    private static final String TAG = "AlertDialogService";
    // 深色模式
    private boolean isDarkMode = false;

    private IBinder uiModeListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Masks uiMode down to its night bits so other UI mode bits don't affect the comparison.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNight = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        UiModeChangedListener callback = UiModeChangedListener.Stub.asInterface(uiModeListener);
        // With no listener yet, nothing is recorded or sent. The stored flag is updated before the
        // remote call, so a failed call is not retried on the next change.
        if (callback != null && isDarkMode != isNight) {
            try {
                isDarkMode = isNight;
                callback.onUiModeChanged();
            } catch (RemoteException e) {
                errorTagged(TAG, "callback.onUiModeChanged error:" + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        debugTagged(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isDarkMode = DarkModeUtils.isNightMode(getApplicationContext());
        debugTagged(TAG, "mIsDarkMode=" + isDarkMode);
        // Throws if the intent or its "bundle" extra is null; START_NOT_STICKY keeps the system
        // from recreating the service after it is killed unless starts are still pending.
        uiModeListener = intent.getBundleExtra("bundle").getBinder("uiModeChangedListener");
        return START_NOT_STICKY;
    }

}
