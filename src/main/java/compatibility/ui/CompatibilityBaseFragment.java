/*
 * Shared base for the compatibility screens. It keeps the inflated root view for subclasses, and
 * it holds the attaching activity, cast to CompatibilityActivity, only between onAttach and
 * onDetach.
 */
package compatibility.ui;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.oplus.alrivio.backup.activity.CompatibilityActivity;

public class CompatibilityBaseFragment extends Fragment {
    View rootView = null;
    CompatibilityActivity hostActivity = null;

    public CompatibilityBaseFragment() {
    }


    public void onResume() {
        super.onResume();
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other kind of activity.
        hostActivity = (CompatibilityActivity)context;
    }


    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }



    public String toString() {
        // Reports the runtime class name, e.g. LoadingFragment for that subclass.
        return getClass().getSimpleName();
    }
}
