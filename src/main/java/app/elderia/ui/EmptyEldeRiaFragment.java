/*
 * Shows a fixed placeholder for the fault scan: it only inflates fragment_empty_fault_scan into
 * rootView and holds no state or listeners.
 */
package app.elderia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.thirdkit.R;

public class EmptyEldeRiaFragment extends BaseFragment {

    @Override
    public String getFragmentName() {
        return "EmptyEldeRiaFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        this.rootView = inflater.inflate(R.layout.fragment_empty_fault_scan, container, false);
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
