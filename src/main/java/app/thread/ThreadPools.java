/*
 * Process-wide singleton around one cached thread pool.
 */
package app.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background work that must not hold up the guide's work thread.
 */
public class ThreadPools {
    private static final ThreadPools INSTANCE = new ThreadPools();
    /**
     * A cached pool starts threads as tasks need them and reuses idle ones, so a task never waits
     * in a queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPools getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
