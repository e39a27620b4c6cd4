/*
 * Lazily picks one Dispatcher on the first dispatch call and forwards every event to it through a
 * single shared instance. The choice depends on StatsConfig.isStatsSupported for the context given
 * on that first call, and later calls keep it.
 */
package session;

import android.content.Context;

import app.statistics.GuideRequest;
import track.StatsConfig;

public class DispatchSelector implements Dispatcher {
    private Dispatcher delegate;
    private DispatchSelector() {
    }
    private void selectImplementation(Context context) {
        // The choice is made once, so a later call with a different context still uses the first
        // pick.
        if (null != delegate) {
            return;
        }
        if (StatsConfig.isStatsSupported(context)) {
            // construct primary dispatcher
            delegate = new PrimaryDispatcher();
        } else {
            // construct backup dispatcher
            delegate = new FallbackDispatcher();
        }
    }

    private static abstract class DispatchSelectorHolder {
        private static DispatchSelector instance = new DispatchSelector();
    }

    public static DispatchSelector getInstance() {
        return DispatchSelectorHolder.instance;
    }

    @Override
    public void dispatch(Context context, GuideRequest event) {
        selectImplementation(context);
        delegate.dispatch(context, event);
    }
}
