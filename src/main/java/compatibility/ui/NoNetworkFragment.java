/*
 * Shows the no-network screen with an animation and a settings button. onCreateView inflates the
 * layout, finds both views and styles the button. onViewCreated then starts a day or night
 * animation and makes the button open the system internet-connectivity panel through the host
 * activity with request code 100.
 */
package compatibility.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.alrivio.R;

import app.alrivio.AlriVioLog;
import darkmode.DarkModeUtils;
import textstyle.TextStyleUtils;

public class NoNetworkFragment extends CompatibilityBaseFragment {

    private EffectiveAnimationView imageView;
    private TextView settingsButton;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The early return also skips wiring the settings button below, so it does nothing when
        // this view is missing.
        if (imageView == null) {
            AlriVioLog.errorTagged("NoNetworkFragment", "noNetworkView is null");
            return;
        }
        imageView.clearAnimation();
        imageView.setVisibility(View.VISIBLE);
        if (DarkModeUtils.isNightMode(requireContext())) {
            // No image assets folder is set here, unlike the loading screen; only the JSON file
            // differs between night and day.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setAnimation("no_network_night.json");
                    imageView.playAnimation();
                }
            });
        } else {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setAnimation("no_network.json");
                    imageView.playAnimation();
                }
            });
        }

        // settingsButton is not null-checked, so the layout must contain that id.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                // Started on hostActivity, so the result for request code 100 reaches the activity
                // rather than this fragment; hostActivity is null once the fragment is detached.
                hostActivity.startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_no_network, container, false);
        imageView = (EffectiveAnimationView)rootView.findViewById(R.id.no_network_image);
        settingsButton = rootView.findViewById(R.id.text_button_settings);
        TextStyleUtils.styleTextButton(settingsButton);
        return rootView;
    }
}
