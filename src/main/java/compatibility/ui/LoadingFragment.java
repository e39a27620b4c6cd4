/*
 * Shows the loading screen. onCreateView inflates it and finds the animation view, and
 * onViewCreated, which the framework calls afterwards, picks day or night assets and starts the
 * animation.
 */
package compatibility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.alrivio.R;

import app.alrivio.AlriVioLog;
import darkmode.DarkModeUtils;

public class LoadingFragment extends CompatibilityBaseFragment {

    private EffectiveAnimationView loadingView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViewById found no such view in the layout; the error is logged and nothing plays.
        if (loadingView == null) {
            AlriVioLog.errorTagged("LoadingFragment", "mLoadingView is null");
            return;
        }
        // Clears any view animation and makes the view visible before the new composition is set.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.VISIBLE);
        if (DarkModeUtils.isNightMode(requireContext())) {
            // Night mode uses the images_night folder with loading_night.json; day mode uses
            // images with loading.json.
            loadingView.setImageAssetsFolder("images_night");
            // Posting runs the load and playback later on the view's UI thread, after the current
            // work, not inside onViewCreated itself.
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setAnimation("loading_night.json");
                    loadingView.playAnimation();
                }
            });
        } else {
            loadingView.setImageAssetsFolder("images");
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setAnimation("loading.json");
                    loadingView.playAnimation();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.compatibility_fragment_loading, container, false);
        loadingView = (EffectiveAnimationView) rootView.findViewById(R.id.empty_imageview);
        return rootView;
    }
}
