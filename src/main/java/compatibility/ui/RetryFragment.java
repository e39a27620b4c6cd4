/*
 * Shows a retry screen whose single styled text button asks the host activity to run its check
 * again through retryCheck. The button is found in onCreateView and wired in onViewCreated, which
 * depends on that call order.
 */
package compatibility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.alrivio.R;

import textstyle.TextStyleUtils;

public class RetryFragment extends CompatibilityBaseFragment {

    private TextView retryButton;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hostActivity is set in onAttach and cleared in onDetach, so clicks rely on the
                // fragment still being attached.
                hostActivity.retryCheck();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_retry, container, false);
        // Kept in a field because onViewCreated attaches the click listener after this method
        // returns.
        retryButton = rootView.findViewById(R.id.text_button_retry);
        TextStyleUtils.styleTextButton(retryButton);
        return rootView;
    }
}
