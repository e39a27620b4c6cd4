/*
 * Stand-in for the hand-off to the system statistics service (a ROM service that no registry
 * serves, and which is not on this host): it is never available, so DispatchSelector picks the
 * project's FallbackDispatcher.
 */
package session;

import android.content.Context;

import app.statistics.GuideRequest;

public class PrimaryDispatcher implements Dispatcher {
    public static boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public void dispatch(Context context, GuideRequest event) {
    }
}
