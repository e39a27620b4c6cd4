package app.elderia.ui;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.oplus.thirdkit.faultscan.activity.EldeRiaActivity;

import java.util.HashMap;

/**
 * Shared base for the fault-scan fragments. eldeRiaActivity is set in onAttach and cleared again in
 * onDetach, so it can be null before and after that.
 */
public class BaseFragment extends Fragment {
    EldeRiaActivity eldeRiaActivity = null;
    View rootView = null;

    public String getFragmentName() {
        return "BaseFragment";
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a EldeRiaActivity.
        this.eldeRiaActivity = (EldeRiaActivity)activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.eldeRiaActivity = null;
    }

    public void fillStats(HashMap stats) {

    }
}
