/*
 * Shows the scan loading animation. onCreateView inflates the layout and finds the animation view,
 * then onViewCreated picks day or night assets from the current UI mode and posts the matching
 * play call to the view.
 */
package app.elderia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.anim.EffectiveAnimationView;
import com.oplus.thirdkit.R;

import app.alrivio.AlriVioLog;
import darkmode.DarkModeUtils;

public class ScanLoadingFragment extends BaseFragment {

    private EffectiveAnimationView loadingView;
    @Override
    public String getFragmentName() {
        return "ScanLoadingFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.elderia_fragment_loading, container, false);
        this.loadingView = rootView.findViewById(R.id.empty_imageview);

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup in onCreateView can return null; then nothing plays and only an error is
        // logged.
        if (loadingView == null) {
            AlriVioLog.errorTagged("ScanLoadingFragment", "mLoadingView is null");
            return;
        }
        loadingView.clearAnimation();
        loadingView.setVisibility(View.VISIBLE);
        // Night mode uses the images_night folder with loading_night.json, day mode images with
        // loading.json; the folder is set before the posted call loads the animation file.
        if (DarkModeUtils.isNightMode(this.requireContext())) {
            loadingView.setImageAssetsFolder("images_night");
            loadingView.post(this::playNightAnimation);
        } else {
            loadingView.setImageAssetsFolder("images");
            loadingView.post(this::playDayAnimation);
        }
    }

    private void playNightAnimation() {
        loadingView.setAnimation("loading_night.json");
        loadingView.playAnimation();
    }

    private void playDayAnimation() {
        loadingView.setAnimation("loading.json");
        loadingView.playAnimation();
    }
}
