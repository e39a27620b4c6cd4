/*
 * Starts NetworkService with the JOB_UPDATE action against a StandInServer and checks the rows it
 * writes into the provider tables. An update counts as finished when the long dataUpdateTime in
 * sp_data is no longer 0, so tests wait on that value. Crashy and Legacy are installed in setUp,
 * and the expected rows are what the server answers for these two.
 */
package com.oplus.alrivio.faulthelper.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.alrivio.ProviderUris;
import server.StandInServer;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp();
        Device.setUp();
        Device.install("com.example.crashy", 3, "Crashy", "arm64-v8a");
        Device.install("com.example.legacy", 9, "Legacy", "armeabi-v7a");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long update() throws InterruptedException {
        // Creates the service with the update intent and calls startCommand with flags 0 and start
        // id 1. It then waits until dataUpdateTime is set and returns that value.
        Robolectric.buildService(NetworkService.class,
                new Intent("oplus.intent.quality.JOB_UPDATE")).create().startCommand(0, 1);
        Device.await(() -> updateTime() != 0);
        return updateTime();
    }

    private static long updateTime() {
        // Returns 0 while no update has stored a time.
        return Device.app().getSharedPreferences("sp_data", Context.MODE_PRIVATE).getLong("dataUpdateTime", 0);
    }

    @Test
    public void updateWritesServerAnswerIntoTables() throws Exception {
        update();
        List<String> quality = Device.column(ProviderUris.qualityUri, "id");
        // The quality table gets one row, crashy-npe, from the server's answer.
        assertEquals(List.of("crashy-npe"), quality);
        assertEquals(List.of("com.example.crashy", "com.example.legacy"),
                Device.column(ProviderUris.compatibilityUri, "packageName"));
        assertEquals(List.of("7"), Device.column(ProviderUris.updateInfoUri, "bizVersion"));
        // Only Legacy, the app installed with armeabi-v7a alone, ends up in the 32-bit table.
        assertEquals(List.of("com.example.legacy"), Device.column(ProviderUris.bit32AppUri, "packageName"));
        assertEquals(List.of("eldeRia"), Device.column(ProviderUris.featureSwitchUri, "switchName"));
        assertEquals(List.of("abnormal"), Device.column(ProviderUris.rateConfigUri, "popName"));
        assertTrue(Device.column(ProviderUris.commonQualityUri, "faultReason").contains("Input dispatching timed out"));
    }

    @Test
    public void featureOffDeletesEveryRow() throws Exception {
        update();
        // With key_alrivio_permission at 0, a second update removes rows instead of writing them.
        // The wait covers two tables, and two more are checked afterwards.
        Settings.Secure.putInt(Device.app().getContentResolver(), "key_alrivio_permission", 0);
        Robolectric.buildService(NetworkService.class,
                new Intent("oplus.intent.quality.JOB_UPDATE")).create().startCommand(0, 1);
        Device.await(() -> Device.column(ProviderUris.qualityUri, "id").isEmpty()
                && Device.column(ProviderUris.bit32AppUri, "packageName").isEmpty());
        assertTrue(Device.column(ProviderUris.compatibilityUri, "packageName").isEmpty());
        assertTrue(Device.column(ProviderUris.featureSwitchUri, "switchName").isEmpty());
    }

    @Test
    public void withoutNetworkWaitsUntilItReturns() throws Exception {
        ConnectivityManager connectivity = Device.app().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // With no active network the update does not finish. After a one-second sleep the time is
        // still 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildService(NetworkService.class,
                new Intent("oplus.intent.quality.JOB_UPDATE")).create().startCommand(0, 1);
        Thread.sleep(1000);
        assertEquals(0, updateTime());

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The network is restored and a connectivity broadcast is sent. Idling the main looper
        // delivers the broadcast, and the update then runs and fills the quality table.
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Device.await(() -> updateTime() != 0);
        assertFalse(Device.column(ProviderUris.qualityUri, "id").isEmpty());
    }
}
