/*
 * Bound service. Clients register FaultDataCallback binders, and startScan runs a FaultDataGuide
 * on the shared pool, passing it the method name and the results binder in a Bundle. The guide
 * reports to results, which forwards both lists to every registered client.
 */
package com.oplus.thirdkit.faultscan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.thirdkit.faultscan.bean.FaultDataBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.alrivio.AlriVioLog;
import app.callback.FaultDataCallback;
import app.guide.FaultDataGuide;
import app.thread.ThreadPools;
import remote.IFaultScanService;

/**
 * Bound service of the fault scan screen: a scan runs the fault data guide (after a data update
 * when asked to) and hands its two lists to every registered callback.
 */
public class FaultScanService extends Service {
    /**
     * Copy-on-write, so clients may register or unregister while results are being forwarded.
     */
    private final List<FaultDataCallback> callbacks = new CopyOnWriteArrayList<>();

    private final FaultDataCallback.Stub results = new FaultDataCallback.Stub() {
        @Override
        public void onDataReady(List<FaultDataBean> compat, List<FaultDataBean> other) {
            for (FaultDataCallback callback : callbacks) {
                try {
                    callback.onDataReady(compat, other);
                } catch (RemoteException e) {
                    AlriVioLog.errorTagged("FaultScanService", "onDataReady: " + e.getMessage());
                }
            }
        }
    };

    private final IFaultScanService.Stub binder = new IFaultScanService.Stub() {
        @Override
        public void registerCallback(FaultDataCallback callback) {
            // Duplicates are kept, and unregister removes one at a time.
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(FaultDataCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void startScan(boolean updateData) {
            Bundle bundle = new Bundle();
            bundle.putString("method", updateData ? "getNewestFaultData" : "getFaultData");
            bundle.putBinder("scanCallback", results);
            // Runs off the binder thread; each scan gets its own guide.
            ThreadPools.getInstance().execute(() -> new FaultDataGuide(getApplicationContext(), bundle).show());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder.
        return binder;
    }
}
