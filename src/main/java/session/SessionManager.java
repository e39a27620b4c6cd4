/*
 * Keeps one app session id, stored in preferences along with the time the app last went to the
 * background. restoreSession reuses the stored id when it is called less than 30 seconds after the
 * stored exit time. Otherwise it creates and saves a new random UUID. markExit records that exit
 * time.
 */
package session;

import android.content.Context;

import java.util.UUID;

import prefs.PrefsUtil;

public class SessionManager {
    private String mSessionId = null;
    private long mExitTime = 0L;

    private static abstract class SessionManagerHolder {
        private static final SessionManager instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SessionManagerHolder.instance;
    }

    private SessionManager() {
    }

    /**
     * An exit time of 0 means it has not been loaded, so it is read from preferences once. For
     * example, an exit at 10000 ms and a current time of 25000 ms give a difference of 15000,
     * which is inside the window. A clock set before the exit gives a difference of zero or less,
     * which starts a new session.
     */
    private boolean isWithinSessionTimeout(Context context) {
        if (mExitTime == 0) {
            mExitTime = loadExitTime(context);
        }
        long timeout = System.currentTimeMillis() - mExitTime;
        return (timeout > 0 && timeout < 30000L);
    }

    private void saveExitTime(Context context, long exitTime) {
        PrefsUtil.putLong(context, "AppExitTime", exitTime);
    }

    private void saveSessionId(Context context, String sessionId) {
        PrefsUtil.putString(context, "AppSessionId", sessionId);
    }

    private long loadExitTime(Context context) {
        return PrefsUtil.getLong(context, "AppExitTime", 0L);
    }

    private String loadSessionId(Context context) {
        return PrefsUtil.getString(context, "AppSessionId", "");
    }

    private String newSessionId() {
        return UUID.randomUUID().toString();
    }

    public String getSessionId(Context context) {
        if (mSessionId == null) {
            restoreSession(context);
        }
        return mSessionId;
    }

    public void markExit(Context context) {
        mExitTime = System.currentTimeMillis();
        saveExitTime(context, mExitTime);
    }

    public void startNewSession(Context context) {
        mSessionId = newSessionId();
        saveSessionId(context, mSessionId);
    }

    public void restoreSession(Context context) {
        if (!isWithinSessionTimeout(context)) {
            startNewSession(context);
        } else {
            mSessionId = loadSessionId(context);
        }
    }
}
