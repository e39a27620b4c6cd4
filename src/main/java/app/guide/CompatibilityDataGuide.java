/*
 * Serves compatibility data instead of a UI. show dispatches on method to start the update job,
 * reply at once with the stored data as JSON, or start the update job with a listener that replies
 * once the request ends. Replies go back through sendDataToCallback to the binder from the
 * "callback" extra.
 */
package app.guide;

import android.content.Context;
import android.os.Bundle;

import app.faultdata.CompabilityManager;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;
import com.google.gson.Gson;
import com.oplus.alrivio.CompatRequestHost;

public class CompatibilityDataGuide extends BaseGuide {
    public CompatibilityDataGuide(Context context, Bundle bundle) {
        super(context, bundle);
        if (this.extras != null) {
            // Replaces the binder initData read from "dataCallBack", so only the "callback" extra
            // receives replies.
            this.dataCallback = this.extras.getBinder("callback");
        }
    }

    @Override
    public void show() {
        // An unknown method does nothing and no reply is sent.
        if ("updateCompabilityData".equals(this.method)) {
            CommonUtil.startUpdateServiceWithExtras(this.context, "oplus.intent.quality.JOB_UPDATE", this.extras);
        } else if ("getCompabilityData".equals(this.method)) {
            String queryCompabilityJson = CompabilityManager.queryCompabilityJson(this.context, this.extras);
            AlriVioLog.debugTagged("CompabilityDataGuid", "data = " + queryCompabilityJson);
            sendDataToCallback(queryCompabilityJson);
        } else if ("getNewestCompabilityData".equals(this.method)) {
            // The listener binder rides in the extras to the update service; the reply is built
            // from the data as stored when the request ends, not when show was called.
            this.extras.putBinder("compabliltyDataRequesListener", new CompatRequestHost.CompatRequestListener() {
                @Override
                public void onDataRequestEnd() {
                    Gson gson = new Gson();
                    CompatibilityDataGuide compatibilityDataGuide = CompatibilityDataGuide.this;
                    String s = gson.toJson(CompabilityManager.queryCompabilityItem(compatibilityDataGuide.context, compatibilityDataGuide.extras));
                    AlriVioLog.debugTagged("CompabilityDataGuid", "onDataRequestEnd data = " + s);
                    CompatibilityDataGuide.this.sendDataToCallback(s);
                }
            });
            CommonUtil.startUpdateServiceWithExtras(this.context, "oplus.intent.quality.JOB_UPDATE", this.extras);
        }
    }
}
