/*
 * Stand-in for the vendor framework's white-list manager (a ROM class, not served): there is no
 * ROM process protection on this host, so adding and removing protection does nothing.
 */
package android.app;

import android.content.Context;

public class OplusWhiteListManager {
    public OplusWhiteListManager(Context context) {
    }

    public void addStageProtectInfo(String pkg, long timeout) {
    }

    public void removeStageProtectInfo(String pkg) {
    }
}
