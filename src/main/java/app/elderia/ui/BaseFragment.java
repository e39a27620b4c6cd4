package app.elderia.ui;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.oplus.thirdkit.faultscan.activity.EldeRiaActivity;

import java.util.HashMap;

/**
 * Shared base for the fault-scan fragments. eldeRiaActivity is set in h0 and cleared again in
 * t0, so it can be null before and after that.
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
    public void h0(Activity activity) {
        super.h0(activity);
        // Throws ClassCastException if the host activity is not a EldeRiaActivity.
        this.eldeRiaActivity = (EldeRiaActivity)activity;
    }

    @Override
    public void G0() {
        super.G0();
    }

    @Override
    public void t0() {
        super.t0();

        this.eldeRiaActivity = null;
    }

    public void fillStats(HashMap stats) {

    }
}
