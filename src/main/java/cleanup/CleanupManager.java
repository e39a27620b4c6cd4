/*
 * Singleton registry whose cleanup() calls every registered listener in registration order.
 */
package cleanup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the parts that hold threads or queues, and has them let go before the process ends.
 */
public class CleanupManager {
    private static final CleanupManager INSTANCE = new CleanupManager();
    /**
     * Copy-on-write, so registering during cleanup() does not break the loop; the new listener is
     * called from the next round on.
     */
    private final List<CleanupListener> listeners = new CopyOnWriteArrayList<>();

    public interface CleanupListener {
        void onCleanup();
    }

    public static CleanupManager getInstance() {
        return INSTANCE;
    }

    /**
     * A listener registered twice is called twice, and nothing is ever removed.
     */
    public void register(CleanupListener listener) {
        listeners.add(listener);
    }

    public void cleanup() {
        for (CleanupListener listener : listeners) {
            listener.onCleanup();
        }
    }
}
