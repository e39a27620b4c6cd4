/*
 * Opens PrivacyActivity and checks the toolbar title and that the content text includes the
 * full-path string. Selecting the home item must finish the activity.
 */
package com.oplus.alrivio.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oplus.alrivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    @Test
    public void showsBundledPathUnderToolbarAndUpFinishes() {
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        PrivacyActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.privacy_title), toolbar.getTitle().toString());
        String text = ((TextView) activity.findViewById(R.id.privacy_content)).getText().toString();
        assertTrue(text.contains(activity.getString(R.string.enhancement_service_full_path_v14)));

        // The menu item carries android.R.id.home, the id used by the toolbar's up button.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
