/*
 * Shows the empty compatibility screen by inflating its layout; it adds no listeners or state of
 * its own.
 */
package compatibility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.alrivio.R;

public class EmptyStateFragment extends CompatibilityBaseFragment {
    public EmptyStateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also stores the view in the inherited rootView field.
        return rootView = inflater.inflate(R.layout.compatibility_fragment_empty, container, false);
    }
}
