/*
 * A settings switch that reads and writes the app's permission through CommonUtil on each call, so
 * it keeps no state of its own.
 */
package permission;

import android.content.Context;

import com.android.settingslib.drawer.SwitchController;

import app.alrivio.CommonUtil;

/**
 * The settings switch that turns the app's service on or off.
 */
public class PermissionSwitch extends SwitchController {
    private final Context context;

    public PermissionSwitch(Context context) {
        this.context = context;
    }

    @Override
    public String getSwitchKey() {
        return "key_alrivio_permission";
    }

    @Override
    public boolean isChecked() {
        return CommonUtil.isAlriVioPermissionGranted(context);
    }

    @Override
    public boolean onCheckedChanged(boolean checked) {
        // Returns whatever result setting the permission reported.
        return CommonUtil.setAlriVioPermission(context, checked);
    }
}
