/*
 * Runs a round trip on every provider table, using one key column each: insert "a", read it back,
 * update "a" to "b" with a where clause, and delete all rows. Each step expects exactly one row,
 * so every table must start empty. A URI without a table path is refused with
 * UnsupportedOperationException.
 */
package com.oplus.alrivio.faulthelper.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.alrivio.ProviderUris;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class QualityContentProviderTest {
    @Test
    public void insertQueryUpdateDeleteOnEveryTable() {
        ContentResolver resolver = Device.app().getContentResolver();
        // Map.ofEntries keeps no fixed order, so the first assertion names the URI that failed.
        Map<Uri, String> keys = Map.ofEntries(Map.entry(ProviderUris.qualityUri, "packageName"),
                Map.entry(ProviderUris.updateInfoUri, "model"), Map.entry(ProviderUris.compatibilityUri, "packageName"),
                Map.entry(ProviderUris.abnormalUri, "packageName"), Map.entry(ProviderUris.notifyUri, "packageName"),
                Map.entry(ProviderUris.commonQualityUri, "faultReason"), Map.entry(ProviderUris.rateConfigUri, "popName"),
                Map.entry(ProviderUris.featureSwitchUri, "switchName"), Map.entry(ProviderUris.memoryUri, "packageName"),
                Map.entry(ProviderUris.bit32AppUri, "packageName"), Map.entry(ProviderUris.faultDataUri, "pkgName"));
        for (Map.Entry<Uri, String> table : keys.entrySet()) {
            Uri uri = table.getKey();
            String key = table.getValue();
            ContentValues values = new ContentValues();
            values.put(key, "a");
            resolver.insert(uri, values);
            assertEquals(uri.toString(), List.of("a"), Device.column(uri, key));
            values.put(key, "b");
            // The update must report exactly one changed row. The delete with a null selection
            // removes every row, which here is the single row.
            assertEquals(1, resolver.update(uri, values, key + "=?", new String[]{"a"}));
            assertEquals(List.of("b"), Device.column(uri, key));
            assertEquals(1, resolver.delete(uri, null, null));
            assertTrue(Device.column(uri, key).isEmpty());
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void unknownPathIsRefused() {
        // baseUri alone matches no table, so the provider throws.
        Device.app().getContentResolver().delete(ProviderUris.baseUri, null, null);
    }
}
