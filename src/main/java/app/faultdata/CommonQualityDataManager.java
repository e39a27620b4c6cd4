/*
 * Binds the inherited BaseDataManager insert and delete logic to the table at
 * ProviderUris.commonQualityUri.
 */
package app.faultdata;

import android.content.Context;
import android.net.Uri;

import app.alrivio.ProviderUris;

/**
 * Manage common quality info.
 */
public class CommonQualityDataManager extends BaseDataManager {

    @Override
    protected Uri getUri() {
        return ProviderUris.commonQualityUri;
    }

    public CommonQualityDataManager(Context ctx) {
        super(ctx, "CommonQualityDataManager");
    }
}
