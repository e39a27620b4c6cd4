/*
 * Stand-in for the market's download SDK client (vendor code that no registry serves). There is
 * no market on this host: the service is not supported and never connects or downloads on its
 * own. setSupported, setConnected and DownloadManager.report are for tests, which play the
 * market's download service.
 */
package download;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadClient {
    private static final DownloadClient INSTANCE = new DownloadClient();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final DownloadManager manager = new DownloadManager(this);
    private boolean supported;
    private boolean connected;

    public static DownloadClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isSyncSupported() {
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects when the service is there. */
    public void connect() {
        connected = supported;
    }

    public void registerListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** Asks the service to report the package's state to the listeners. */
    public void startSync(String packageName) {
        manager.sync(packageName);
    }

    public DownloadManager getManager() {
        return manager;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
        connected = supported;
    }

    void notifyListeners(DownloadInfo info) {
        for (DownloadListener listener : listeners) {
            listener.onChange(info);
        }
    }
}
