/*
 * Static sender. init must run once before send, and events sent before that are dropped.
 */
package app.track;

import android.content.Context;

import app.dialog.AppUtils;
import app.statistics.GuideRequest;
import session.DispatchSelector;
import track.OplusLogger;

/**
 * Entry of the statistics code: events go to DispatchSelector, which hands them to the system
 * statistics service or to the local fallback.
 */
public class StatisticsSender {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, so this static field holds no Activity.
        appContext = context.getApplicationContext();
        // The log switch is read once here, not per event.
        OplusLogger.setEnabled(AppUtils.getLogSwitch());
    }

    public static void send(GuideRequest request) {
        if (appContext == null) {
            return;
        }
        DispatchSelector.getInstance().dispatch(appContext, request);
    }
}
