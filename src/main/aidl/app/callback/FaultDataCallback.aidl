package app.callback;

import com.oplus.thirdkit.faultscan.bean.FaultDataBean;

/** Receives the apps with compatibility faults and the other fault apps (32-bit). */
interface FaultDataCallback {
    void onDataReady(in List<FaultDataBean> compat, in List<FaultDataBean> other);
}
