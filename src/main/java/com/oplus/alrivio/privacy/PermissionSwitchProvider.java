/*
 * Supplies the settings drawer with one switch controller, a PermissionSwitch built from this
 * provider's context, returned in a new list.
 */
package com.oplus.alrivio.privacy;

import com.android.settingslib.drawer.SwitchesProvider;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionSwitch;

public class PermissionSwitchProvider extends SwitchesProvider {
    @Override
    protected List createSwitchControllers() {
        List permissionSwitches = new ArrayList<>();
        permissionSwitches.add(new PermissionSwitch(getContext()));
        return permissionSwitches;
    }
}
