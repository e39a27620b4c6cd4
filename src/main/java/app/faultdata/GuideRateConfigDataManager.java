/*
 * Binds BaseDataManager to the rate-config provider Uri under the tag GuideRateConfigDataManager.
 */
package app.faultdata;

import android.content.Context;
import android.net.Uri;

import app.alrivio.ProviderUris;

public class GuideRateConfigDataManager extends BaseDataManager {
    public GuideRateConfigDataManager(Context context) {
        super(context, "GuideRateConfigDataManager");
    }

    @Override
    protected Uri getUri() {
        return ProviderUris.rateConfigUri;
    }
}
