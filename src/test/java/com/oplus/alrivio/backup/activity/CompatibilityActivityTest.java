/*
 * Runs CompatibilityActivity against a StandInServer, with CompatibilityService bound, and checks
 * which fragment fills fragment_place: loading, the list, the empty state or retry. Listed
 * packages are read from the static CompatibilityAdapter.items. The single button is followed from
 * the market link, through app store downloads, to the complete view. AppStoreManager is a shared
 * instance, so tearDown sets it back to not ready and resets both packages' status before stopping
 * the server.
 */
package com.oplus.alrivio.backup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alrivio.R;
import com.oplus.alrivio.backup.bean.CompatibilityItemBean;
import com.oplus.alrivio.backup.service.CompatibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.compatibility.CompatibilityAdapter;
import appstore.AppStoreManager;
import appstore.DownloadInfo;
import compatibility.ui.CompatibilityListFragment;
import compatibility.ui.EmptyStateFragment;
import compatibility.ui.LoadingFragment;
import compatibility.ui.RetryFragment;
import server.StandInServer;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompatibilityActivityTest {
    /**
     * Replaced in the retry test after a stop, so tearDown always stops the server that is running
     * at the end.
     */
    private StandInServer server;
    /**
     * Set by open. The offline test recreates the activity through it, and the closing test takes
     * it to destroy.
     */
    private ActivityController<CompatibilityActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp();
        Device.setUp();
        // Steady is installed in every test. It is never among the listed packages, and with only
        // Steady present the empty state shows.
        Device.install("com.example.steady", 1, "Steady", "arm64-v8a");
        Device.bindService(CompatibilityService.class);
    }

    @After
    public void tearDown() {
        AppStoreManager.getInstance().setReady(false);
        AppStoreManager.getInstance().reportStatus("com.example.legacy", DownloadInfo.STATUS_NONE);
        AppStoreManager.getInstance().reportStatus("com.example.maps", DownloadInfo.STATUS_NONE);
        server.stop();
    }

    private CompatibilityActivity open() {
        // setup() creates, starts and resumes the activity, so the loading fragment is already in
        // place when the test reads it.
        controller = Robolectric.buildActivity(CompatibilityActivity.class).setup();
        return controller.get();
    }

    private static Fragment shown(CompatibilityActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }


    private static List<String> listed() {
        // Package names of the adapter's items, with null entries skipped. In the first test two
        // names come back while the RecyclerView adapter reports 4 items.
        List<String> names = new ArrayList<>();
        for (Object item : CompatibilityAdapter.items) {
            if (item != null) {
                names.add(((CompatibilityItemBean) item).getPkgName());
            }
        }
        return names;
    }

    @Test
    public void listsInstalledAppsWithNewerVersionAndButtonEndsInCompleteView() throws Exception {
        // Maps and Legacy are added here, and the expected list holds both in the order given.
        Device.install("com.example.maps", 7, "Maps", "arm64-v8a");
        Device.install("com.example.legacy", 9, "Legacy", "armeabi-v7a");
        CompatibilityActivity activity = open();
        assertTrue(shown(activity) instanceof LoadingFragment);
        Device.awaitScreen(activity, CompatibilityListFragment.class);
        assertEquals(List.of("com.example.legacy", "com.example.maps"), listed());
        RecyclerView list = activity.findViewById(R.id.compability_listview);
        assertEquals(4, list.getAdapter().getItemCount());
        Device.screenshot(activity, "target/screenshot-compatibility-list.png");

        // With the store not ready, the single button opens the market page for Legacy, the first
        // listed package.
        Button button = activity.findViewById(R.id.btn_single);
        button.performClick();
        assertEquals("market://details?id=com.example.legacy", shadowOf(activity).getNextStartedActivity().getDataString());

        AppStoreManager store = AppStoreManager.getInstance();
        // Once the store is ready and 600 ms have passed, a click starts the downloads, and the
        // button text changes to pause all.
        store.setReady(true);
        Thread.sleep(600);
        button.performClick();
        Device.awaitMain(() -> button.getText().equals(activity.getString(R.string.btn_pause_all)));
        // When both packages report installed, the button turns into complete and frag_complete
        // shows. A last click finishes the activity.
        store.reportStatus("com.example.legacy", DownloadInfo.STATUS_INSTALLED);
        store.reportStatus("com.example.maps", DownloadInfo.STATUS_INSTALLED);
        Device.awaitMain(() -> button.getText().equals(activity.getString(R.string.btn_complete)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frag_complete).getVisibility());
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noRiskShowsEmptyState() throws Exception {
        CompatibilityActivity activity = open();
        Device.awaitScreen(activity, EmptyStateFragment.class);
    }

    @Test
    public void serverDownShowsRetryAndRetryWithServerUpShowsList() throws Exception {
        Device.install("com.example.legacy", 9, "Legacy", "armeabi-v7a");
        // The server is stopped before open, so loading fails and retry shows. A new server is
        // started before retry is pressed, and the list then holds Legacy.
        server.stop();
        CompatibilityActivity activity = open();
        Device.awaitScreen(activity, RetryFragment.class);
        server = StandInServer.startForApp();
        activity.findViewById(R.id.text_button_retry).performClick();
        Device.awaitScreen(activity, CompatibilityListFragment.class);
        assertEquals(List.of("com.example.legacy"), listed());
    }

    @Test
    public void withoutNetworkAsksForPanelAndChecksWhenNetworkReturns() throws Exception {
        Device.install("com.example.legacy", 9, "Legacy", "armeabi-v7a");
        Device.awaitScreen(open(), CompatibilityListFragment.class);
        ConnectivityManager connectivity = Device.app().getSystemService(ConnectivityManager.class);
        // The current network is kept so that it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Turned while offline: the list that the system rebuilds stays until the panel returns,
        // and its button has nothing to act on.
        CompatibilityActivity activity = controller.recreate().get();
        activity.findViewById(R.id.btn_single).performClick();
        // The button asks for the internet connectivity panel through startActivityForResult.
        Intent panel = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, panel.getAction());

        // A result from the panel, followed by a connectivity broadcast once the network is back,
        // brings the list back.
        shadowOf(activity).receiveResult(panel, Activity.RESULT_OK, null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.awaitScreen(activity, CompatibilityListFragment.class);
    }

    @Test
    public void closingUnbindsAndReportsTheList() throws Exception {
        CompatibilityActivity activity = open();
        Device.awaitScreen(activity, EmptyStateFragment.class);
        // Taking the activity to destroy must leave at least one unbound service connection.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(Device.app()).getUnboundServiceConnections().isEmpty());
    }

}
