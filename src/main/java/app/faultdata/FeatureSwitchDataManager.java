/*
 * Binds BaseDataManager to the feature-switch provider Uri under the tag FeatureSwitchDataManager.
 */
package app.faultdata;

import android.content.Context;
import android.net.Uri;

import app.alrivio.ProviderUris;

public class FeatureSwitchDataManager extends BaseDataManager {
    public FeatureSwitchDataManager(Context context) {
        super(context, "FeatureSwitchDataManager");
    }

    @Override
    protected Uri getUri() {
        return ProviderUris.featureSwitchUri;
    }
}
