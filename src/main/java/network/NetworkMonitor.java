/*
 * A process-wide singleton that registers one connectivity receiver when it is created and passes
 * each broadcast on to its listeners. The receiver ignores the intent's contents and asks
 * CommonUtil for the current state, so every listener gets the same value. Listeners can be added
 * and removed at any time.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.alrivio.CommonUtil;

/**
 * Watches connectivity with a CONNECTIVITY_ACTION receiver and tells each listener whether the
 * device is connected each time the connectivity changes.
 */
public class NetworkMonitor {
    private static NetworkMonitor instance;
    /**
     * Copy-on-write lets a listener add or remove listeners while the loop is iterating, without a
     * concurrent modification error.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private final Context context;

    public interface NetworkListener {
        void onNetworkStateChanged(boolean isConnected);
    }

    private NetworkMonitor(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean connected = CommonUtil.isNetworkAvailable(NetworkMonitor.this.context);
                for (NetworkListener listener : listeners) {
                    listener.onNetworkStateChanged(connected);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            // The application context outlives activities, so the singleton holds on to no
            // activity. Only the first caller's context is ever used.
            instance = new NetworkMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }
}
