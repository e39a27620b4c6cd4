/*
 * Background task that sends one market query for the apps of both fault lists. It then passes
 * each list on, trimmed to the apps the server answered for, with the server's entries in place of
 * the local ones.
 */
package app.task;

import android.content.Context;

import com.oplus.alrivio.backup.bean.UpgradeReq;
import com.oplus.thirdkit.faultscan.bean.FaultDataBean;
import com.oplus.thirdkit.network.NetworkDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import app.dialog.AppUtils;

/**
 * Asks the server for the market entry (name, version, size) of every app in both fault lists,
 * and hands on the apps it knows, in the lists' order. Throws when the server gives no answer.
 */
public class FaultDataLoadTask implements Runnable {
    private final Context context;
    private final List<FaultDataBean> compatList;
    private final List<FaultDataBean> faultList;
    private final BiConsumer<List<FaultDataBean>, List<FaultDataBean>> onLoaded;

    public FaultDataLoadTask(Context context, List<FaultDataBean> compatList, List<FaultDataBean> faultList,
            BiConsumer<List<FaultDataBean>, List<FaultDataBean>> onLoaded) {
        this.context = context;
        // Copies the lists, so changes to the caller's lists after construction do not reach
        // run().
        this.compatList = new ArrayList<>(compatList);
        this.faultList = new ArrayList<>(faultList);
        this.onLoaded = onLoaded;
    }

    @Override
    public void run() {
        List<UpgradeReq> requests = new ArrayList<>();
        // Compat apps come first, then fault apps, all in one request.
        for (FaultDataBean bean : compatList) {
            requests.add(new UpgradeReq(bean.getPkgName(), bean.getVerCode()));
        }
        for (FaultDataBean bean : faultList) {
            requests.add(new UpgradeReq(bean.getPkgName(), bean.getVerCode()));
        }
        List<FaultDataBean> market = (List<FaultDataBean>) NetworkDataManager.getInstance()
                .fetchData(5, null, AppUtils.buildRequestBody(context, requests), null);
        if (market == null) {
            // Thrown out of run(), so onLoaded is never called when the fetch gives null.
            throw new IllegalStateException("no market data");
        }
        Map<String, FaultDataBean> byPackage = new HashMap<>();
        for (FaultDataBean bean : market) {
            // If the server lists a package twice, the later entry wins.
            byPackage.put(bean.getPkgName(), bean);
        }
        onLoaded.accept(known(compatList, byPackage), known(faultList, byPackage));
    }

    /**
     * Example: list [A, B, C] with market entries for A and C gives [A', C'], the server's beans
     * in list order. A package that appears twice in the list appears twice in the result.
     */
    private static List<FaultDataBean> known(List<FaultDataBean> list, Map<String, FaultDataBean> byPackage) {
        List<FaultDataBean> result = new ArrayList<>();
        for (FaultDataBean bean : list) {
            if (byPackage.containsKey(bean.getPkgName())) {
                result.add(byPackage.get(bean.getPkgName()));
            }
        }
        return result;
    }
}
