/*
 * Parses the JSON with Gson and makes one upgrade request per listed package, carrying that
 * package's version code. It sends all the requests through the network data manager and returns
 * the result cast to a raw List.
 */
package worker;

import android.content.Context;

import com.google.gson.Gson;
import com.oplus.alrivio.backup.bean.UpgradeReq;
import com.oplus.alrivio.faulthelper.bean.CompabilityItem;
import com.oplus.alrivio.faulthelper.bean.CompabilityPackageInfo;
import com.oplus.thirdkit.network.NetworkDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.dialog.AppUtils;

/**
 * Turns the compatibility data a guide returned (the apps with a known problem, as JSON) into the
 * list of those apps that the server has a newer version of. Null when the server gives no answer.
 */
public class CompatibilityDataTask implements Supplier<List> {
    private final Context context;
    private final String json;

    public CompatibilityDataTask(Context context, String json) {
        this.context = context;
        this.json = json;
    }

    @Override
    public List get() {
        CompabilityItem item = new Gson().fromJson(json, CompabilityItem.class);
        List<UpgradeReq> requests = new ArrayList<>();
        // Null or empty JSON, or a missing package list, leaves the request list empty, and the
        // fetch below still runs with it.
        if (item != null && item.getCompabilityPackageList() != null) {
            for (CompabilityPackageInfo info : item.getCompabilityPackageList()) {
                requests.add(new UpgradeReq(info.getPackageName(), info.getVersionCode()));
            }
        }
        // The request body is built from the context and all the requests at once; the other
        // arguments are passed through as given.
        return (List) NetworkDataManager.getInstance().fetchData(2, null,
                AppUtils.buildRequestBody(context, requests), null);
    }
}
