/*
 * Drives EldeRiaActivity through its screens, using rows written straight into the app's fault
 * table, a StandInServer, and FaultScanService bound through Device. Each test inserts rows and
 * opens the activity with an updateData extra. It then waits in Device.awaitScreen until the
 * fragment in R.id.fragment_place is the expected one, and in Device.awaitMain until the lists'
 * adapters fill, before it clicks or asserts. The install test reports download states through
 * DownloadManager and watches the install-all button and each row's progress text follow them.
 * tearDown turns DownloadClient support back off, since the install test turns it on.
 */
package com.oplus.thirdkit.faultscan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alrivio.R;
import com.oplus.thirdkit.faultscan.service.FaultScanService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.alrivio.ProviderUris;
import app.elderia.ui.EmptyEldeRiaFragment;
import app.elderia.ui.FaultListFragment;
import download.DownloadClient;
import download.DownloadInfo;
import download.DownloadManager;
import server.StandInServer;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EldeRiaActivityTest {
    private StandInServer server;
    /**
     * Kept so a test can pause, stop and destroy the activity it opened.
     */
    private ActivityController<EldeRiaActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp();
        Device.setUp();
        Device.install("com.example.maps", 7, "Maps", "arm64-v8a");
        // Maps is arm64-v8a at version 7 and Legacy is armeabi-v7a at version 9.
        // com.example.absent is never installed.
        Device.install("com.example.legacy", 9, "Legacy", "armeabi-v7a");
        // Bound before any activity opens, so the activity's bindService gets FaultScanService's
        // binder.
        Device.bindService(FaultScanService.class);
    }

    @After
    public void tearDown() {
        DownloadClient.getInstance(Device.app()).setSupported(false);
        server.stop();
    }

    private static void faultRow(int type, String pkg, String name, int verCode) {
        ContentValues row = new ContentValues();
        row.put("faultType", type);
        row.put("appName", name);
        row.put("pkgName", pkg);
        row.put("verCode", verCode);
        row.put("sizeDesc", "10 MB");
        // Every row gets the fixed sizeDesc "10 MB". Only type, names and verCode vary.
        Device.app().getContentResolver().insert(ProviderUris.faultDataUri, row);
    }

    private void cachedScan() {
        faultRow(1, "com.example.maps", "Maps", 8);
        faultRow(2, "com.example.legacy", "Legacy", 31);
        // Type 1 rows land in recycle_compat and type 2 rows in recycle_bit. A list holding two
        // items is one group header at position 0 plus one app row. Absent's row never shows,
        // because bit still counts 2 despite its two type-2 rows.
        faultRow(2, "com.example.absent", "Absent", 10);
    }

    private EldeRiaActivity open(boolean updateData) {
        Intent intent = new Intent(Device.app(), EldeRiaActivity.class).putExtra("updateData", updateData);
        // setup() runs create, start and resume, so the first fragment transaction is already
        // under way.
        controller = Robolectric.buildActivity(EldeRiaActivity.class, intent).setup();
        return controller.get();
    }



    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void cachedScanShowsBothGroupsThatExpandAndCollapse() throws Exception {
        cachedScan();
        EldeRiaActivity activity = open(false);
        Device.awaitScreen(activity, FaultListFragment.class);
        RecyclerView compat = list(activity, R.id.recycle_compat);
        RecyclerView bit = list(activity, R.id.recycle_bit);
        // Both counts are checked in one condition because the two lists fill separately, off the
        // main thread.
        Device.awaitMain(() -> compat.getAdapter().getItemCount() == 2 && bit.getAdapter().getItemCount() == 2);
        Device.screenshot(activity, "target/screenshot-fault-list.png");
        assertEquals("Maps", ((TextView) compat.getChildAt(1).findViewById(R.id.fault_txt_name)).getText().toString());
        assertEquals("Legacy", ((TextView) bit.getChildAt(1).findViewById(R.id.fault_txt_name)).getText().toString());

        // Clicking the header at position 0 collapses the group to the header alone (count 1). A
        // second click restores the row (count 2). settle() lets each click's update run.
        compat.getChildAt(0).performClick();
        Device.settle();
        assertEquals(1, compat.getAdapter().getItemCount());
        compat.getChildAt(0).performClick();
        Device.settle();
        assertEquals(2, compat.getAdapter().getItemCount());
    }

    @Test
    public void installAllUpdatesThroughMarketAndEndsInCompleteView() throws Exception {
        cachedScan();
        // Install goes through DownloadClient's manager, so the test can report states with
        // manager.report.
        DownloadClient.getInstance(Device.app()).setSupported(true);
        EldeRiaActivity activity = open(false);
        Device.awaitScreen(activity, FaultListFragment.class);
        RecyclerView compat = list(activity, R.id.recycle_compat);
        RecyclerView bit = list(activity, R.id.recycle_bit);
        Device.awaitMain(() -> compat.getAdapter().getItemCount() == 2 && bit.getAdapter().getItemCount() == 2);
        Button installAll = activity.findViewById(R.id.btn_fault_install_all);
        installAll.performClick();
        // The button switches to pause all right away on click, before any state is reported.
        assertEquals(activity.getString(R.string.btn_pause_all), installAll.getText().toString());
        // Before any report, the row's button shows btn_prepare.
        Device.awaitMain(() -> ((TextView) compat.getChildAt(1).findViewById(R.id.fault_progress_small_anim)).getText()
                .toString().equals(activity.getString(R.string.btn_prepare)));

        DownloadManager manager = DownloadClient.getInstance(Device.app()).getManager();
        manager.report("com.example.maps", DownloadInfo.PAUSED, 10);
        manager.report("com.example.legacy", DownloadInfo.PAUSED, 10);
        // With both apps paused, the button offers update all again.
        Device.awaitMain(() -> installAll.getText().toString().equals(activity.getString(R.string.eldeRia_btn_update_all)));
        manager.report("com.example.maps", DownloadInfo.STARTED, 20);
        manager.report("com.example.legacy", DownloadInfo.STARTED, 20);
        // One STARTED report for each app puts the button back on pause all.
        Device.awaitMain(() -> installAll.getText().toString().equals(activity.getString(R.string.btn_pause_all)));
        // Maps still downloads, so pausing Legacy alone leaves the button on pause all.
        manager.report("com.example.legacy", DownloadInfo.PAUSED, 30);
        Device.awaitMain(() -> ((TextView) bit.getChildAt(1).findViewById(R.id.fault_progress_small_anim)).getText()
                .toString().equals(activity.getString(R.string.btn_pause)));
        // Lets any delayed button update run, so the next assert shows that pausing only Legacy
        // did not change the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(activity.getString(R.string.btn_pause_all), installAll.getText().toString());

        manager.report("com.example.maps", DownloadInfo.INSTALLED, 100);
        manager.report("com.example.legacy", DownloadInfo.INSTALLED, 100);
        // The button shows btn_complete only once both apps report INSTALLED. The same click then
        // finishes the activity.
        Device.awaitMain(() -> installAll.getText().toString().equals(activity.getString(R.string.btn_complete)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frag_complete).getVisibility());
        installAll.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newestScanUpdatesDataAndShowsList() throws Exception {
        EldeRiaActivity activity = open(true);
        Device.awaitScreen(activity, FaultListFragment.class);
        // No rows were inserted, so the three compat items can only come from the new scan that
        // updateData true asks for.
        Device.awaitMain(() -> list(activity, R.id.recycle_compat).getAdapter().getItemCount() == 3);
    }

    @Test
    public void noFaultOrFeatureOffShowsEmptyPage() throws Exception {
        EldeRiaActivity activity = open(false);
        Device.awaitScreen(activity, EmptyEldeRiaFragment.class);
        // Destroyed so that the second open below starts a separate activity.
        controller.pause().stop().destroy();

        cachedScan();
        // The rows now exist, but with key_alrivio_permission at 0 the empty page is still shown.
        Settings.Secure.putInt(Device.app().getContentResolver(), "key_alrivio_permission", 0);
        Device.awaitScreen(open(false), EmptyEldeRiaFragment.class);
    }

    @Test
    public void withoutNetworkRowButtonAsksForPanel() throws Exception {
        cachedScan();
        EldeRiaActivity activity = open(false);
        Device.awaitScreen(activity, FaultListFragment.class);
        RecyclerView compat = list(activity, R.id.recycle_compat);
        Device.awaitMain(() -> compat.getAdapter().getItemCount() == 2);
        ConnectivityManager connectivity = Device.app().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline to the click handler.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        compat.getChildAt(1).findViewById(R.id.fault_progress_small_anim).performClick();
        // One second of main-looper time lets the click handler start the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void closingUnbinds() throws Exception {
        cachedScan();
        EldeRiaActivity activity = open(false);
        Device.awaitScreen(activity, FaultListFragment.class);
        controller.pause().stop().destroy();
        // Device.bindService turned off onServiceDisconnected on unbind, so the unbound connection
        // stays recorded in this list.
        assertFalse(shadowOf(Device.app()).getUnboundServiceConnections().isEmpty());
    }

}
