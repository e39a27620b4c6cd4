/*
 * Calls the app's provider methods as another app would through Device.call. It then lets the
 * guide work thread and the main looper run with Device.settle, and checks the toast, dialog or
 * activity the call led to. Each test starts from Device.setUp, which leaves the feature on.
 */
package quality.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class EventProcessManagerTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void quickQueriesAnswerFeatureStateAndFeatureSwitchTurnsItOff() {
        // Both queries answer true on the set-up device, because Device.setUp allows the update
        // service.
        assertTrue(Device.call("isCompabilityScanSupport", new Bundle()).getBoolean("isCompabilityScanSupport"));
        assertTrue(Device.call("isEldeRiaSupport", new Bundle()).getBoolean("isEldeRiaSupport"));
        Bundle off = new Bundle();
        off.putInt("featureSwitch", 0);
        // featureSwitch answers with a null Bundle. Its effect shows only after settle, so the
        // support query is read again after settle.
        assertNull(Device.call("featureSwitch", off));
        Device.settle();
        assertFalse(Device.call("isCompabilityScanSupport", new Bundle()).getBoolean("isCompabilityScanSupport"));
    }

    @Test
    public void toastGuideShowsItsContent() {
        Bundle extras = new Bundle();
        // guideType 3 shows its content as a toast.
        extras.putInt("guideType", 3);
        extras.putString("content", "Hello from a guide");
        Device.call("custom", extras);
        Device.settle();
        assertEquals("Hello from a guide", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogGuidePositiveButtonStartsTheCallersActivity() {
        Bundle extras = new Bundle();
        extras.putInt("guideType", 1);
        // guideType 1 with guideMode 1 shows a dialog. guideIntent is the URI form from toUri(0),
        // which the app must parse back into the intent it starts.
        extras.putInt("guideMode", 1);
        extras.putString("title", "Title");
        extras.putString("content", "Open the page?");
        extras.putString("guideIntent", new Intent(Intent.ACTION_VIEW).setPackage("com.example.other").toUri(0));
        Device.call("custom", extras);
        Device.settle();
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // The intent is read from the application, whose start queue receives the dialog's
        // startActivity.
        Intent started = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.example.other", started.getPackage());
    }
}
