/*
 * Base for managers that carry a device's identity and OS fields. The device constructor fills
 * them from CommonUtil and a hashed device id. The Bundle constructor then lets a caller override
 * the package, the push flag and the version strings.
 */
package app.faultdata;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.identity.DeviceIdProvider;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

/**
 * Device fields are read once in the constructor. The Bundle constructor then overrides some of
 * them from params.
 */
public abstract class BaseDeviceDataManager {
    protected Context context;
    protected String packageName;
    protected boolean pushEnabled = false;

    // region basic info
    protected String deviceId;
    protected String model;
    protected String osVersion;
    protected String chipBrand;
    protected String sdkVersion;
    protected String androidVersion;
    // endregion

    public BaseDeviceDataManager(Context context, Bundle params) {
        // Device values are read first so that the Bundle values can override them.
        this(context);

        // A null Bundle leaves every device value as read.
        updateData(params);
    }

    public BaseDeviceDataManager(Context context) {
        this.context = context;
        this.deviceId = loadDeviceId(context);
        this.model = CommonUtil.getProductName();
        this.osVersion = CommonUtil.getRomVersion();
        this.chipBrand = CommonUtil.getChipBrand();
        this.sdkVersion = CommonUtil.getAndroidVersion();
        // androidVersion starts equal to sdkVersion and differs only after a non-empty
        // androidVersion param.
        this.androidVersion = this.sdkVersion;
    }

    /**
     * Stores only the sha256Hex of the id, and releases the provider right after reading it.
     */
    private String loadDeviceId(Context context) {
        // The provider is initialised before the read and released right after, whatever id it
        // returns.
        DeviceIdProvider.init(context);
        String deviceId = DeviceIdProvider.getDeviceId(context);
        DeviceIdProvider.release(context);
        return CommonUtil.sha256Hex(deviceId);
    }

    /**
     * packageName and pushEnabled are overwritten even when absent, becoming null and false.
     * osVersion and androidVersion keep their defaults when the param is empty.
     */
    private void updateData(Bundle params) {
        if (params == null) {
            AlriVioLog.warnTagged("DataBase", "updateData bundle is null!");
            return;
        }

        packageName = params.getString("packageName");
        pushEnabled = params.getBoolean("push");
        String nOsVersion = params.getString("osVersion");
        String nAndroidVersion = params.getString("androidVersion");

        // Null and empty both count as absent, e.g. an empty osVersion keeps the ROM version.
        osVersion = TextUtils.isEmpty(nOsVersion) ? osVersion : nOsVersion;
        androidVersion = TextUtils.isEmpty(nAndroidVersion) ? androidVersion : nAndroidVersion;
    }
}
