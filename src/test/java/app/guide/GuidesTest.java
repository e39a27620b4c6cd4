/*
 * Drives the app's guide entry points through Device.call, passing a method name and a Bundle of
 * extras. Each test runs against a StandInServer started fresh and two installed packages. It then
 * reads what a user would meet: the latest dialog, notification or toast, or the activity or
 * service that was started. Every call is followed by Device.settle before anything is checked.
 * Answers that the app sends back through a binder collect in the shared received list, so tests
 * read them by index in arrival order.
 */
package app.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.alrivio.DataCallback;
import com.oplus.alrivio.R;
import com.oplus.thirdkit.faultscan.bean.FaultDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.alrivio.ProviderUris;
import app.alrivio.WhiteListParser;
import app.callback.FaultDataCallback;
import quality.event.EventProcessManager;
import server.StandInServer;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
    /**
     * Made again in every setUp and stopped in tearDown. The block test edits this server's data
     * before its call, so the edit stays within that test.
     */
    private StandInServer server;
    /**
     * Holds the strings passed to dataCallback, in the order the app answers. Tests that wait for
     * a later answer wait on its size, e.g. received.size() == 2 for the second one.
     */
    private final List<String> received = new ArrayList<>();

    /**
     * Binder callback given to the app under the "callback" key. It records each string and always
     * returns 0.
     */
    private final DataCallback.Stub dataCallback = new DataCallback.Stub() {
        @Override
        public int onDataReady(String data) {
            received.add(data);
            return 0;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server is started before Device.setUp, and both come before the installs. Crashy is
        // installed under arm64-v8a, while Legacy has only armeabi-v7a.
        server = StandInServer.startForApp();
        Device.setUp();
        Device.install("com.example.crashy", 3, "Crashy", "arm64-v8a");
        Device.install("com.example.legacy", 9, "Legacy", "armeabi-v7a");
        // Tests run under the China default locale. tearDown sets Locale.US back, not whatever
        // default was in place before setUp.
        Locale.setDefault(Locale.CHINA);
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
        server.stop();
    }

    /**
     * Extras that hold only packageName. Most calls below start from this and add their own keys.
     */
    private static Bundle forPackage(String pkg) {
        Bundle extras = new Bundle();
        extras.putString("packageName", pkg);
        return extras;
    }

    /**
     * Inserts a row with switchStatus 1 into the feature switch table. The block, notify and
     * low-resolution tests switch their feature on this way before calling it.
     */
    private static void switchOn(String name) {
        ContentValues on = new ContentValues();
        on.put("switchName", name);
        on.put("switchStatus", 1);
        Device.app().getContentResolver().insert(ProviderUris.featureSwitchUri, on);
    }

    /**
     * Robolectric's most recent dialog, cast to the AppCompat AlertDialog. It is null when no
     * dialog has been shown, and the block test checks for that.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Notification latestNotification() {
        // Reads the notifications that the shadow NotificationManager holds and takes the last
        // one. The result is null when the list is empty, e.g. after cancelAll.
        List<Notification> all = shadowOf(Device.app().getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static Intent startedService(String action) {
        // Takes started-service intents off the queue until one has the wanted action. Intents
        // before it are used up, and null comes back once the queue is empty.
        for (Intent started; (started = shadowOf(Device.app()).getNextStartedService()) != null; ) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }


    /**
     * Sends a notification's action as the system would. The system keeps a parcelled copy of the
     * intent when the PendingIntent is made; Robolectric keeps the Intent itself, whose extras the
     * app changes for its ignore action afterwards, so the copy is rebuilt here.
     */
    private static void tap(Notification notification, int action, boolean ignore) {
        Intent intent = new Intent(shadowOf(notification.actions[action].actionIntent).getSavedIntent());
        // The data bundle is copied, so removing the key changes only the copy and not the bundle
        // in the saved intent.
        Bundle data = new Bundle(intent.getBundleExtra("data"));
        // For a plain tap the ignore key is dropped, so only the ignore action ever carries it.
        if (!ignore) {
            data.remove("ignore");
        }
        // putExtra replaces the original data bundle with the edited copy. Settle then lets the
        // broadcast be handled before the caller checks its effects.
        Device.app().sendBroadcast(intent.putExtra("data", data));
        Device.settle();
    }

    @Test
    public void appUpdateDialogOpensMarketAndPackageWithoutUpdateShowsNothing() {
        // Type "0", uiType "1" and the two button labels give the update dialog. Its message view
        // must show the content text exactly.
        Bundle extras = forPackage("com.example.crashy");
        extras.putString("type", "0");
        extras.putString("uiType", "1");
        extras.putString("content", "A better Crashy is out");
        extras.putString("confirmButton", "Update");
        extras.putString("cancelButton", "Later");
        Device.call("showAppUpdate", extras);
        Device.settle();
        AlertDialog dialog = latestDialog();
        assertEquals("A better Crashy is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the market details page for the package named in the extras.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("market://details?id=com.example.crashy", shadowOf(Device.app()).getNextStartedActivity().getDataString());

        // The same extras for a package that is not installed show no new dialog, so the latest
        // dialog is still the first.
        Bundle legacy = new Bundle(extras);
        legacy.putString("packageName", "com.example.none");
        Device.call("showAppUpdate", legacy);
        Device.settle();
        assertEquals(dialog, latestDialog());

        // Removing type likewise shows nothing.
        Bundle untyped = new Bundle(extras);
        untyped.remove("type");
        Device.call("showAppUpdate", untyped);
        Device.settle();
        assertEquals(dialog, latestDialog());
    }

    @Test
    public void blockDialogFor64BitBuildOpensMarket() {
        switchOn("block");
        // A market answer that does not fit the item type counts as no answer.
        server.getData().getAsJsonObject("packages").getAsJsonObject("com.example.legacy")
                .getAsJsonObject("market").addProperty("appBit", "64-bit");
        // Legacy's market entry now says 64-bit, so blocking Legacy leaves latestDialog null.
        Device.call("block", forPackage("com.example.legacy"));
        Device.settle();
        assertNull(latestDialog());
        // Crashy's market entry was not edited, so its block dialog appears with the upgrade label
        // on the positive button, and that button opens the market.
        Device.call("block", forPackage("com.example.crashy"));
        Device.settle();
        AlertDialog dialog = latestDialog();
        assertEquals(Device.app().getString(R.string.btn_goto_upgrade), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("market://details?id=com.example.crashy", shadowOf(Device.app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void memoryDialogAsksCleanerToClearTheAppThenToasts() {
        Bundle extras = forPackage("com.example.crashy");
        // eventType 2 and status 2 are the values this test sends to get the memory dialog.
        extras.putInt("eventType", 2);
        extras.putInt("status", 2);
        Device.call("memory", extras);
        Device.settle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // The positive button asks for the clear through a started service, with the package name
        // in the p_name extra.
        Intent kill = startedService("oplus.intent.action.REQUEST_CLEAR_SPEC_APP");
        assertEquals("oplus.intent.action.REQUEST_CLEAR_SPEC_APP", kill.getAction());
        assertEquals("com.example.crashy", kill.getStringExtra("p_name"));
        // The main looper and the EventProcessManager work looper are both moved two seconds
        // forward before the toast is read, so delayed steps on either thread have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(EventProcessManager.getInstance(Device.app()).getWorkHandler().getLooper()).idleFor(Duration.ofSeconds(2));
        Device.settle();
        // toast_memory is filled in with the label given at install, Crashy, not with the package
        // name.
        assertEquals(Device.app().getString(R.string.toast_memory, "Crashy"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifyLeadsToSettingsAndIgnoredPackageIsNotNotifiedAgain() throws Exception {
        switchOn("notify");
        // This package is installed only in this test. Its label, Chat, goes into the notification
        // title.
        Device.install("com.tencent.mm", 1, "Chat", "arm64-v8a");
        Device.call("notify", forPackage("com.tencent.mm"));
        Device.settle();
        Notification notification = latestNotification();
        assertEquals(Device.app().getString(R.string.title_notify, "Chat"), notification.extras.getString(Notification.EXTRA_TITLE));
        // Action 0, sent without the ignore key, opens the notification settings detail screen
        // with the package in pkg_name.
        tap(notification, 0, false);
        Intent settings = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals("com.oplus.notificationmanager.app.detail", settings.getAction());
        assertEquals("com.tencent.mm", settings.getStringExtra("pkg_name"));

        // A second package is notified so that there is a known latest notification before the
        // ignore tap.
        Device.install("com.tencent.mobileqq", 1, "Talk", "arm64-v8a");
        Device.call("notify", forPackage("com.tencent.mobileqq"));
        Device.settle();
        Notification second = latestNotification();
        // Action 1 of the first notification is sent with the ignore key kept. It posts nothing
        // new, so the second notification stays the latest.
        tap(notification, 1, true);
        assertEquals(second, latestNotification());
        // Everything is cancelled first, so any new notification for the ignored package would be
        // the only one. Null afterwards shows that none was posted.
        Device.app().getSystemService(NotificationManager.class).cancelAll();
        Device.call("notify", forPackage("com.tencent.mm"));
        Device.settle();
        assertNull(latestNotification());
    }

    @Test
    public void lowVideoResolutionToastsForSavedSpeedRow() {
        switchOn("lowVideoResolution");
        Bundle speed = new Bundle();
        // Saves one speed row for 1280x720 at speed 3000. The numbers are JSON strings.
        speed.putString("speedData", "{\"mSpeedBeans\":[{\"mHeight\":\"720\",\"mSpeed\":\"3000\",\"mWidth\":\"1280\"}]}");
        Device.call("speedData", speed);
        Device.settle();
        Bundle report = forPackage("com.example.crashy");
        report.putInt("width", 1280);
        report.putInt("height", 720);
        // A report for the same 1280x720 size at speed 1000, compared with the saved 3000 row,
        // ends in the low video resolution toast.
        report.putFloat("speed", 1000f);
        Device.call("lowVideoResolution", report);
        Device.settle();
        assertEquals(Device.app().getString(R.string.toast_low_video_resolution), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startCompabilityScanPromptsThenOpensTheScreen() {
        Bundle extras = new Bundle();
        extras.putString("title", "Compatibility");
        extras.putString("content", "Check your apps");
        // guideType 2 posts a notification that carries the content as its text.
        extras.putInt("guideType", 2);
        Device.call("startCompabilityScan", extras);
        Device.settle();
        Notification notification = latestNotification();
        assertEquals("Check your apps", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is sent again as a broadcast, and handling it starts the
        // compatibility screen.
        Device.app().sendBroadcast(shadowOf(notification.contentIntent).getSavedIntent());
        Device.settle();
        assertEquals("com.oplus.alrivio.COMPABILITY_ACTIVITY", shadowOf(Device.app()).getNextStartedActivity().getAction());

        // With the same extras and guideType 1, nothing is started at first. A dialog shows the
        // content, and its positive button opens the screen.
        extras.putInt("guideType", 1);
        Device.call("startCompabilityScan", extras);
        Device.settle();
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        AlertDialog dialog = latestDialog();
        assertEquals("Check your apps", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("com.oplus.alrivio.COMPABILITY_ACTIVITY", shadowOf(Device.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void compatibilityDataComesBackThroughCallerBinder() throws Exception {
        Bundle update = new Bundle();
        // An empty bundle starts the data update. The services it starts are run explicitly, and
        // the test waits until the compatibility table has package rows.
        Device.call("updateCompabilityData", update);
        Device.settle();
        Device.runStartedServices();
        Device.await(() -> !Device.column(ProviderUris.compatibilityUri, "packageName").isEmpty());

        // A white list without its enable attribute is off, and the data still comes back.
        WhiteListParser.parseWhiteList("<compatibilitySort><packageName name=\"com.example.legacy\"/></compatibilitySort>");
        // The callback binder goes under "callback". This answer is read right after settle with
        // no wait, and it must name crashy.
        Bundle get = new Bundle();
        get.putBinder("callback", dataCallback);
        Device.call("getCompabilityData", get);
        Device.settle();
        // The failure message wraps the answer in brackets so that an empty string still shows.
        assertTrue("[" + received.get(0) + "]", received.get(0).contains("com.example.crashy"));

        Bundle newest = new Bundle();
        newest.putBinder("callback", dataCallback);
        // The newest request starts services again and answers later. The test therefore waits for
        // a second entry, and that entry must name legacy.
        Device.call("getNewestCompabilityData", newest);
        Device.settle();
        Device.runStartedServices();
        Device.await(() -> received.size() == 2);
        assertTrue(received.get(1), received.get(1).contains("com.example.legacy"));
    }

    @Test
    public void faultDataComesBackThroughCallerBindersAndIsCached() throws Exception {
        // Fills the tables first. The wait is on the 32-bit app table, where Legacy is expected.
        Device.call("updateCompabilityData", new Bundle());
        Device.settle();
        Device.runStartedServices();
        Device.await(() -> !Device.column(ProviderUris.bit32AppUri, "packageName").isEmpty());

        // Each scan answer appends two lists, compat and then other. Indexes 0 and 1 belong to the
        // first answer and 2 and 3 to the second.
        List<List<FaultDataBean>> scans = new ArrayList<>();
        FaultDataCallback.Stub scanCallback = new FaultDataCallback.Stub() {
            @Override
            public void onDataReady(List<FaultDataBean> compat, List<FaultDataBean> other) {
                scans.add(compat);
                scans.add(other);
            }
        };
        Bundle postman = new Bundle();
        postman.putBinder("callback", dataCallback);
        // The postman request answers through the string callback and also writes the fault data
        // table. The test waits for both, and the answer must contain the Legacy label.
        Device.call("getFaultDataToPostman", postman);
        Device.settle();
        Device.await(() -> !received.isEmpty() && !Device.column(ProviderUris.faultDataUri, "pkgName").isEmpty());
        assertTrue(received.get(0), received.get(0).contains("Legacy"));

        Bundle get = new Bundle();
        get.putBinder("scanCallback", scanCallback);
        // getFaultData takes its binder under scanCallback and answers during settle. Legacy is
        // first in the compat list.
        Device.call("getFaultData", get);
        Device.settle();
        assertEquals("com.example.legacy", scans.get(0).get(0).getPkgName());

        Bundle newest = new Bundle();
        newest.putBinder("scanCallback", scanCallback);
        // The newest request runs the started services and answers a second time, so the test
        // waits for four lists. The first compat entry of that answer reports version code 31.
        Device.call("getNewestFaultData", newest);
        Device.settle();
        Device.runStartedServices();
        Device.await(() -> scans.size() == 4);
        assertEquals(31, scans.get(2).get(0).getVerCode());
    }
}
