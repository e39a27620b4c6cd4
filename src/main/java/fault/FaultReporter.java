package fault;

import android.os.Process;

/**
 * Ends the app's process.
 */
public class FaultReporter {
    private static final FaultReporter INSTANCE = new FaultReporter();

    public static FaultReporter getInstance() {
        return INSTANCE;
    }

    public void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
