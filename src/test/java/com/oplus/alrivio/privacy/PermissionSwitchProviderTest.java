/*
 * Uses the permission switch provider's call methods as a settings screen would: list the keys,
 * read the checked state and change it. Turning the single key off must also turn off
 * AppUtils.isFeatureOn and the app's isCompabilityScanSupport answer. Turning it back on restores
 * both.
 */
package com.oplus.alrivio.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.dialog.AppUtils;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class PermissionSwitchProviderTest {
    private static final Uri SWITCHES = Uri.parse("content://com.oplus.alrivio.permissionswitch");

    private static Bundle settings(String method, String key, Bundle extras) {
        // The method, the key as the call's arg, and the extras go straight to
        // ContentResolver.call.
        return Device.app().getContentResolver().call(SWITCHES, method, key, extras);
    }

    private static boolean scanSupported() {
        return Device.call("isCompabilityScanSupport", new Bundle()).getBoolean("isCompabilityScanSupport");
    }

    @Test
    public void settingsSwitchTurnsTheFeatureOffAndOn() {
        Device.setUp();
        List<String> keys = settings("getSwitchData", null, null).getStringArrayList("keys");
        assertEquals(List.of("key_alrivio_permission"), keys);
        // After Device.setUp the key reads as checked.
        assertTrue(settings("isChecked", keys.get(0), null).getBoolean("checked"));

        Bundle off = new Bundle();
        off.putBoolean("checked", false);
        assertTrue(settings("onCheckedChanged", keys.get(0), off).getBoolean("result"));
        assertFalse(settings("isChecked", keys.get(0), null).getBoolean("checked"));
        assertFalse(AppUtils.isFeatureOn(Device.app()));
        assertFalse(scanSupported());

        Bundle on = new Bundle();
        on.putBoolean("checked", true);
        settings("onCheckedChanged", keys.get(0), on);
        assertTrue(AppUtils.isFeatureOn(Device.app()));
        assertTrue(scanSupported());
    }
}
