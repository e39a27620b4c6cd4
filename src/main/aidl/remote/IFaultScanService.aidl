package remote;

import app.callback.FaultDataCallback;

/** The fault scan: registered callbacks get the apps with compatibility faults and the 32-bit apps. */
interface IFaultScanService {
    void registerCallback(FaultDataCallback callback);
    void unregisterCallback(FaultDataCallback callback);
    void startScan(boolean updateData);
}
