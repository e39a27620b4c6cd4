package session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks foreground/background transition using Activity's lifecycle
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private boolean mRegistered;
    /**
     * Number of activities started and not yet stopped. Zero means the app is in the background.
     */
    private int mStartedCount = 0;
    /**
     * Whether the session was restored since the app last came to the foreground.
     */
    private boolean mSessionRestored;

    private static abstract class ForegroundTrackerHolder {
        private static final ForegroundTracker instance = new ForegroundTracker();
    }

    public static ForegroundTracker getInstance() {
        return ForegroundTrackerHolder.instance;
    }

    private ForegroundTracker() {
    }

    private boolean hasSingleActivity() {
        return mStartedCount == 1;
    }

    private boolean hasNoActivities() {
        return mStartedCount == 0;
    }

    public synchronized void register(Application application) {
        // Registering twice would deliver every callback twice and double-count starts and stops.
        if (!mRegistered) {
            application.registerActivityLifecycleCallbacks(this);
            mRegistered = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The session is restored at the first resume with one started activity, so once per
        // return from background, not again when a dialog or prompt over it closes.
        if (hasSingleActivity() && !mSessionRestored) {
            mSessionRestored = true;
            SessionManager.getInstance().restoreSession(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
        // When the last started activity stops, the exit time is recorded; the session timeout is
        // measured from it.
        if (hasNoActivities()) {
            mSessionRestored = false;
            SessionManager.getInstance().markExit(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
