/*
 * Wraps the download client and keeps two flags that are read once, when the helper is built.
 * install connects and reads ready again; syncSupported is not read again after the constructor.
 */
package install;

import android.content.Context;

import download.DownloadClient;
import download.DownloadListener;
import download.DownloadManager;

/**
 * The market's download service, as the fault list uses it: whether it can download here
 * (ready), whether it keeps app states in sync, and the connection to it.
 */
public class InstallHelper {
    /**
     * Public and writable, so callers may change it; install overwrites it with the client's
     * current answer.
     */
    public boolean ready;
    public boolean syncSupported;
    public final DownloadClient client;

    public InstallHelper(Context context) {
        client = DownloadClient.getInstance(context);
        ready = client.isSupported();
        syncSupported = client.isSyncSupported();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void connect() {
        client.connect();
    }

    public void registerListener(DownloadListener listener) {
        client.registerListener(listener);
    }

    public DownloadManager getManager() {
        return client.getManager();
    }

    /** Sets up the download service when it is not ready yet. */
    public void install() {
        connect();
        ready = client.isSupported();
    }
}
