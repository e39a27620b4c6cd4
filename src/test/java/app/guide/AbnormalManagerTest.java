/*
 * Robolectric tests of how the app reacts when another app's crash is reported. Each test installs
 * "com.example.local" with a quality rule matching a NullPointerException in
 * MainActivity.onCreate, reports a crash through Device.call, and checks what appears: an error or
 * clean-cache dialog, a permission prompt, a system notification, or nothing. The rule's
 * dialogType chooses the dialog, and the permission prompt needs the permission provider
 * registered in the test. Other tests cover rebuilding the dialog for dark mode, holding a second
 * report back, and limiting a third.
 */
package app.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.alrivio.R;
import com.oplus.alrivio.abnormal.AlertDialogService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.alrivio.ProviderUris;
import server.StandInServer;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class AbnormalManagerTest {
    private StandInServer server;

    /** The system's permission provider, as a phone that has one answers. */
    public static class SystemPermissionProvider extends ContentProvider {
        /**
         * Static so tests can read the extras of the last set-permission call; it is not cleared
         * between tests.
         */
        static Bundle lastSet;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            // Answers the permission label lookup with "Camera", which the prompt text then shows.
            if ("getDangerousPermission".equals(method)) {
                reply.putString("permissionText", "Camera");
            } else if ("setOplusPermission".equals(method)) {
                lastSet = extras;
            }
            return reply;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown.
        server = StandInServer.startForApp();
        Device.setUp();
        // Version 3 and the label "Local" are what the rule below and the expected dialog texts
        // depend on.
        Device.install("com.example.local", 3, "Local", "arm64-v8a");
        ContentValues rule = new ContentValues();
        rule.put("id", "local-npe");
        rule.put("packageName", "com.example.local");
        rule.put("appVersionCode", 3);
        // Taken from the running build, so this field matches the test device.
        rule.put("androidSdk", Build.VERSION.RELEASE);
        rule.put("osVersion", "0");
        rule.put("faultReason", "NullPointerException");
        rule.put("keyReason", "MainActivity\\.onCreate");
        rule.put("dialogType", 0);
        Device.app().getContentResolver().insert(ProviderUris.qualityUri, rule);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a crash report for pkg, with exception class cls and message msg, through the
     * "abnormal" call, then settles the device so the results can be checked.
     */
    private static void report(String pkg, String cls, String msg) {
        Bundle extras = new Bundle();
        extras.putString("pkg", pkg);
        extras.putString("cls", cls);
        extras.putString("msg", msg);
        extras.putString("trace", msg);
        extras.putString("type", "crash");
        Device.call("abnormal", extras);
        Device.settle();
    }

    private static AlertDialog latestDialog() {
        // Every test expects the latest dialog to be an AlertDialog; the cast throws if it is not.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the body text from the platform's message view inside the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void matchingRuleShowsErrorDialogAndItsButtonClosesIt() {
        report("com.example.local", "java.lang.NullPointerException", "at MainActivity.onCreate(Main.java:3)");
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The app label appears twice in the formatted text.
        assertEquals(Device.app().getString(R.string.dlg_crash_content, "Local", "Local"), message(dialog));
        assertEquals(Device.app().getString(R.string.btn_know), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cleanCacheRuleOpensTheAppsSettings() {
        ContentValues clean = new ContentValues();
        clean.put("dialogType", 1);
        // Switching the same rule to dialogType 1 turns the error dialog into a clean-cache
        // dialog.
        Device.app().getContentResolver().update(ProviderUris.qualityUri, clean, "id=?", new String[]{"local-npe"});
        report("com.example.local", "java.lang.NullPointerException", "at MainActivity.onCreate(Main.java:3)");
        AlertDialog dialog = latestDialog();
        assertEquals(Device.app().getString(R.string.dlg_clean_content, "Local"), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // The positive button must start the system's app details screen for the crashed package.
        Intent settings = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.local", settings.getDataString());
    }

    @Test
    public void darkModeFlipRebuildsTheShowingDialog() {
        report("com.example.local", "java.lang.NullPointerException", "at MainActivity.onCreate(Main.java:3)");
        AlertDialog light = latestDialog();
        // The report started AlertDialogService; its intent is taken so that a service built by
        // Robolectric receives the same command.
        Intent start = shadowOf(Device.app()).getNextStartedService();
        AlertDialogService service = Robolectric.buildService(AlertDialogService.class, start).create().startCommand(0, 1).get();
        Configuration night = new Configuration(Device.app().getResources().getConfiguration());
        // The night-mode flag plus the normal UI type, as a real night configuration carries.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // The dialog shown before the change must be dismissed and a new one shown.
        service.onConfigurationChanged(night);
        Device.settle();
        assertFalse(light.isShowing());
        assertNotSame(light, latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void secondReportWaitsAndRateLimitStopsTheThird() {
        String msg = "at MainActivity.onCreate(Main.java:3)";
        report("com.example.local", "java.lang.NullPointerException", msg);
        AlertDialog first = latestDialog();
        report("com.example.local", "java.lang.NullPointerException", msg);
        // While the first dialog is showing, the second report creates no dialog; that dialog
        // appears only after the first is dismissed.
        assertSame(first, latestDialog());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        AlertDialog second = latestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // A third identical report, after two dialogs, produces no new dialog.
        report("com.example.local", "java.lang.NullPointerException", msg);
        assertSame(second, latestDialog());
    }

    @Test
    public void securityExceptionForRequestedPermissionShowsPermissionPrompt() {
        // Registers the provider under the permission provider's authority so the app's calls
        // reach it.
        Robolectric.setupContentProvider(SystemPermissionProvider.class, "com.oplusos.provider.PermissionProvider");
        Device.install("com.example.camera", 2, "Cam", "arm64-v8a");
        // The permission named in the crash message is added to the app's requested permissions.
        shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo("com.example.camera")
                .requestedPermissions = new String[]{"android.permission.CAMERA"};
        report("com.example.camera", "java.lang.SecurityException", "requires android.permission.CAMERA");
        AlertDialog dialog = latestDialog();
        assertEquals(Device.app().getString(R.string.dlg_two_permission_content, "Cam", "Camera"), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(Device.app().getString(R.string.toast_authorize_success), ShadowToast.getTextOfLatestToast());
        // Granting reaches the provider's set-permission method with the crashed package's name.
        assertEquals("com.example.camera", SystemPermissionProvider.lastSet.getString("packageName"));
    }

    @Test
    public void unknownCrashShowsSystemNotificationWhoseTapReachesReceiver() throws Exception {
        ContentValues on = new ContentValues();
        // Turns on the stable_system_errordialog switch before reporting an exception that no rule
        // matches.
        on.put("switchName", "stable_system_errordialog");
        on.put("switchStatus", 1);
        Device.app().getContentResolver().insert(ProviderUris.featureSwitchUri, on);
        report("com.example.local", "java.lang.IllegalStateException", "nothing known");
        NotificationManager manager = Device.app().getSystemService(NotificationManager.class);
        // get(0) assumes the report posted at least one notification.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Device.app().getString(R.string.dlg_system_crash_content, "Local"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Sends the first action's PendingIntent; after settling, the notification must be gone.
        notification.actions[0].actionIntent.send();
        Device.settle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void emptyPackageShowsNothing() {
        // Robolectric resets its shadows between tests, so a null dialog means none was shown in
        // this test.
        report("", "java.lang.NullPointerException", "at MainActivity.onCreate(Main.java:3)");
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
