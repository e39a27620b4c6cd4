/*
 * Stand-in for the app store's download SDK (vendor code that no registry serves). There is no app
 * store on this host: the manager is never ready, so the app falls back to opening the market,
 * and it downloads nothing on its own. setReady and reportStatus are for tests, which play the
 * store: they make it ready and report the download states a store would.
 */
package appstore;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStoreManager {
    private static final AppStoreManager INSTANCE = new AppStoreManager();
    private final List<AppStoreCallback> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> statuses = new HashMap<>();
    private boolean ready;

    public static AppStoreManager getInstance() {
        return INSTANCE;
    }

    public AppStoreManager init(Context context, AppStoreConfig config) {
        return this;
    }

    public void setLogEnabled(boolean enabled) {
    }

    public boolean isReady() {
        return ready;
    }

    public void registerListener(AppStoreCallback callback) {
        listeners.add(callback);
    }

    public void unregisterListener(AppStoreCallback callback) {
        listeners.remove(callback);
    }

    /** Reports the package's current status to the listeners. */
    public void queryStatus(String packageName) {
        Integer status;
        synchronized (statuses) {
            status = statuses.get(packageName);
        }
        notifyListeners(packageName, status == null ? DownloadInfo.STATUS_NONE : status);
    }

    /** Asks the store to download the package: it is queued, as reported to the listeners. */
    public void startDownload(String packageName) {
        reportStatus(packageName, DownloadInfo.STATUS_DOWNLOADING);
    }

    public void pauseDownload(String packageName) {
        reportStatus(packageName, DownloadInfo.STATUS_PAUSED);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void reportStatus(String packageName, int status) {
        synchronized (statuses) {
            statuses.put(packageName, status);
        }
        notifyListeners(packageName, status);
    }

    private void notifyListeners(String packageName, int status) {
        DownloadInfo info = new DownloadInfo(packageName, status);
        for (AppStoreCallback callback : listeners) {
            callback.onDownloadChanged(info);
        }
    }
}
