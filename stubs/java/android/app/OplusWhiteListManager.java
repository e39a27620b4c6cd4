/*
 * Stand-in for the vendor framework's white-list manager (a ROM class, not served): it keeps the
 * packages under stage protection with their expiry times, and protects nothing else.
 */
package android.app;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class OplusWhiteListManager {
    private static final Map<String, Long> PROTECTED = new HashMap<>();

    public OplusWhiteListManager(Context context) {
    }

    public void addStageProtectInfo(String pkg, long timeout) {
        synchronized (PROTECTED) {
            PROTECTED.put(pkg, SystemClock.elapsedRealtime() + timeout);
        }
    }

    public void removeStageProtectInfo(String pkg) {
        synchronized (PROTECTED) {
            PROTECTED.remove(pkg);
        }
    }
}
