/*
 * A single shared instance ends the app: it runs the registered cleanup first, then kills its own
 * process, after which no further code runs.
 */
package fault;

import android.os.Process;

import cleanup.CleanupManager;

/**
 * Ends the app's process, after the registered parts have let go of their threads.
 */
public class FaultReporter {
    private static final FaultReporter INSTANCE = new FaultReporter();

    public static FaultReporter getInstance() {
        return INSTANCE;
    }

    public void exitApp() {
        CleanupManager.getInstance().cleanup();
        Process.killProcess(Process.myPid());
    }
}
