/*
 * Bound Android service that lets clients register observers and ask for compatibility data, then
 * delivers the resulting list to an observer. requestCompatibilityData hands a Bundle holding a
 * method name and the dataCallback binder to CompatibilityDataGuide. When a string arrives through
 * onDataReady, a CompatibilityDataTask builds a list from it on the executor from ThreadPools, and
 * notifyObservers passes that list on. The observer list is shared by the binder methods and the
 * callback, and context is set in onCreate, which the platform runs before onBind.
 */
package com.oplus.alrivio.backup.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.oplus.alrivio.DataCallback;

import compat.ICompatibilityObserver;
import compat.ICompatibilityService;

import app.guide.CompatibilityDataGuide;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import app.alrivio.AlriVioLog;

import worker.CompatibilityDataTask;
import app.thread.ThreadPools;

public class CompatibilityService extends Service {

    private Context context;
    private ICompatibilityService binder;

    /**
     * The newest observer sits at index 0. The copy-on-write list lets the callback iterate on a
     * pool thread while binder threads register or unregister.
     */
    private List<ICompatibilityObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Creates the binder on the first bind and returns the same one afterwards, so every client
     * shares one observer list and one dataCallback.
     */
    public IBinder onBind(Intent intent) {
        if (this.binder == null) {
            binder = new CompatibilityBinder();
        }
        return this.binder.asBinder();
    }

    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    final class CompatibilityBinder extends ICompatibilityService.Stub {

        DataCallback.Stub dataCallback = new DataCallback.Stub() {
            // Only the most recently registered non-null observer is notified
            private void notifyObservers(List compatibilityItemBeans, Throwable throwable) {
                // With observers [B, A] after registering A then B, B receives the list and the
                // loop returns on its next pass before reaching A.
                if (observers.isEmpty()) {
                    AlriVioLog.debugTagged("CompatibilityService", "mStatusObserverList is empty");
                    return;
                }
                boolean notified = false;
                for (ICompatibilityObserver observer : observers) {
                    if (notified) {
                        return;
                    }
                    if (observer != null) {
                        try {
                            AlriVioLog.debugTagged("CompatibilityService", "showListFragment");
                            observer.showListFragment(compatibilityItemBeans);
                        } catch (RemoteException e) {
                            AlriVioLog.errorTagged("CompatibilityService", "updateCompatibility showListFragment: " + e.getMessage());
                        }
                        notified = true;
                    } else {
                        AlriVioLog.debugTagged("CompatibilityService", "mStatusObserver is null");
                    }
                }
            }

            private static List logUpdateError(Throwable throwable) {
                AlriVioLog.errorTagged("CompatibilityService", "updateCompatibility exceptionally : " + throwable.getMessage());
                return null;
            }

            @Override
            public int onDataReady(final String value) {
                AlriVioLog.debugTagged("CompatibilityService", "onDataReady value=" + value);
                // A null or empty value starts no task; -1 is returned either way.
                if (!TextUtils.isEmpty(value)) {
                    // whenComplete runs on success and failure alike, so after a failed task the
                    // observer receives a null list. exceptionally then logs the failure message.
                    CompletableFuture.supplyAsync(new CompatibilityDataTask(context, value), ThreadPools.getInstance().getExecutor())
                            .whenComplete((list, throwable) -> notifyObservers(list, throwable))
                            .exceptionally(throwable -> logUpdateError(throwable));
                }
                return -1;
            }
        };

        @Override
        public boolean registerObserver(ICompatibilityObserver observer) {
            // This lock is the binder instance, the same monitor the synchronized
            // unregisterObserver takes.
            synchronized (this) {
                if (observer == null) {
                    return false;
                }
                // Registering the same observer twice stores it twice, and unregisterObserver
                // removes only the first copy.
                observers.add(0, observer);
                AlriVioLog.warnTagged("CompatibilityService", "registerObserver: " + observer);
                return true;
            }
        }

        @Override
        public synchronized void unregisterObserver(ICompatibilityObserver observer) {
            observers.remove(observer);
        }

        @Override
        public void requestCompatibilityData() {
            Bundle bundle = new Bundle();
            bundle.putString("method", "getNewestCompabilityData");
            bundle.putBinder("callback", dataCallback);
            new CompatibilityDataGuide(context, bundle).show();
        }
    }

}
