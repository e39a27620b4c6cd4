/*
 * Shows the compatibility scan result list with one action button. The two-argument constructor
 * builds the adapter with a main-looper handler, and that handler's messages drive the button:
 * 1001 and 1002 set the paused flag and relabel the button, and 1000 hides the list and makes the
 * button close the activity. While the content is taller than the viewport, scrolling cross-fades
 * the activity's divider against the fragment's own divider. onResume reloads the adapter's items
 * each time the fragment returns.
 */
package compatibility.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.button.COUIButton;
import com.oplus.alrivio.R;

import java.util.ArrayList;
import java.util.List;

import app.compatibility.CompatibilityAdapter;
import app.compatibility.GridDividerFilter;
import app.alrivio.AlriVioLog;
import darkmode.DarkModeUtils;

public class CompatibilityListFragment extends CompatibilityBaseFragment {
    private Context context;
    private View dividerView;
    private COUIRecyclerView recyclerView = null;
    private CompatibilityAdapter adapter = null;
    private COUIButton actionButton = null;
    private TextView tipsText;
    /**
     * Time of the last handled click in ms; clicks less than 500 ms after it are ignored.
     */
    private long lastClickTime = 0L;
    /**
     * Flipped on each accepted click and set directly by messages 1001 and 1002; it decides both
     * the button label and the value passed to startDownloads.
     */
    private boolean allPaused = false;
    /**
     * Once true it stays true, because onGlobalLayout recomputes it only while it is false.
     */
    private boolean scrollable = false;
    /**
     * Side margin in pixels that a divider has when fully transparent; at full opacity its margin
     * is 0.
     */
    private final int listMargin = 72;
    private View completeView;
    private List items = new ArrayList();

    /**
     * Bound to the main looper, so view updates run on the UI thread. super.dispatchMessage runs
     * first, then the what code is handled, and unknown codes are ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1001:
                    allPaused = false;
                    updateButtonText(allPaused);
                    break;
                case 1002:
                    allPaused = true;
                    updateButtonText(allPaused);
                    break;
                case 1000:
                    showCompleteState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * No adapter is created here, so the list gets no adapter, onResume skips reloading and the
     * button does nothing.
     */
    public CompatibilityListFragment() {
    }

    public CompatibilityListFragment(Context context, List items) {
        this.context = context;
        this.items = items;
        // The handler goes to the adapter here, and this constructor is the only place an adapter
        // is created.
        this.adapter = new CompatibilityAdapter(this.context, this.items, this.mHandler);
    }
    private boolean updateScrollable() {
        // Example: range 2400 and height 1800 give true; with equal values it stays false.
        scrollable = recyclerView.computeVerticalScrollRange() > recyclerView.getHeight();
        return scrollable;
    }

    private void finishActivity(View v) {
        // If finish is missing at runtime, the error is logged and the process exits instead.
        try {
            AlriVioLog.debugTagged("CompatibilityListFragment", "updateUi: finish");
            if (hostActivity != null) {
                hostActivity.finish();
            }
        } catch (NoSuchMethodError e) {
            Log.e("CompatibilityListFragment", "error. No search method finish()");
            System.exit(0);
        }
    }

    private void setMarginAndAlpha(View view, int margin, float alpha) {
        if (view == null) {
            return;
        }
        // The cast requires the parent to use margin-aware layout params, otherwise it throws
        // ClassCastException; both side margins get the same value.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        view.setLayoutParams(lp);
        view.setAlpha(alpha);
    }

    private void updateButtonText(boolean allPaused) {
        int resId;
        if (allPaused) {
            resId = R.string.btn_pause_all;
        } else {
            resId = R.string.eldeRia_btn_update_all;
        }
        if (actionButton != null) {
            actionButton.setText(resId);
        }
    }

    public CompatibilityAdapter getAdapter() {
        return adapter;
    }

    private void showCompleteState() {
        // actionButton is set last in onCreateView, so a 1000 message that arrives before the view
        // exists has no effect, and once it is set the list and complete views exist too.
        if (actionButton != null) {
            recyclerView.setVisibility(View.INVISIBLE);
            completeView.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.btn_complete);
            // Replaces the toggle listener, so from here on the button only finishes the host
            // activity.
            actionButton.setOnClickListener((v) -> {
                finishActivity(v);
            });
            if (dividerView != null) {
                dividerView.setAlpha(0);
            }
        }
    }

    public void onResume() {
        super.onResume();
        AlriVioLog.debugTagged("CompatibilityListFragment", "onResume");
        // Skipped for a fragment made with the no-argument constructor.
        if (adapter != null) {
            adapter.reloadItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Width comes from display metrics in pixels, not dp; anything above 1600 gets the large
        // layout.
        if (width > 1600) {
            rootView =  inflater.inflate(R.layout.compatibility_fragment_list_large, container, false);
        } else {
            rootView = inflater.inflate(R.layout.compatibility_fragment_list, container, false);
        }

        completeView = rootView.findViewById(R.id.frag_complete);

        tipsText = rootView.findViewById(R.id.scan_result_tips);
        tipsText.setText(R.string.compatibility_scan_no_risk);

        dividerView = rootView.findViewById(R.id.divider_line);
        // onAttach has already set hostActivity by this point. The result is null if the activity
        // layout has no such id, and setMarginAndAlpha ignores a null view.
        final View activityDivider = hostActivity.findViewById(R.id.divider_line);

        recyclerView = rootView.findViewById(R.id.compability_listview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DarkModeUtils.setForceDarkAllowed(recyclerView, false);
        recyclerView.addItemDecoration(new GridDividerFilter(requireContext(), 2));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // True only after the layout listener found content taller than the viewport,
                // which also keeps the divisor below positive.
                if (scrollable) {
                    int offset = recyclerView.computeVerticalScrollOffset();
                    // Share of the scrollable distance covered: offset 300 with range 2400 and
                    // height 1800 gives 300 / 600 = 0.5.
                    float scrolledFraction = ((float)offset / (recyclerView.computeVerticalScrollRange() - recyclerView.getHeight()));
                    float activityDividerAlpha = Math.min(1, scrolledFraction);
                    // At 0.5 the activity divider gets alpha 0.5 and margin 72 - 36 = 36; at the
                    // bottom it reaches alpha 1 and margin 0.
                    int activityDividerMargin = listMargin - (int)(listMargin * scrolledFraction);
                    setMarginAndAlpha(activityDivider, activityDividerMargin, activityDividerAlpha);
                    float listDividerAlpha = 1- activityDividerAlpha;
                    // Mirrors the activity divider: at the top it is opaque with margin 72 - 72 =
                    // 0, and at the bottom it is transparent with margin 72.
                    int listDividerMargin = listMargin - (int)(listMargin * listDividerAlpha);
                    setMarginAndAlpha(dividerView, listDividerMargin, listDividerAlpha);
                }
            }
        });
        // once the list becomes scrollable after layout, show the divider
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Runs on every layout pass, but recomputes only until scrolling first becomes
                // possible.
                if (!scrollable && updateScrollable()) {
                    dividerView.setAlpha(1);
                }
            }
        });

        // Null for a fragment made with the no-argument constructor, which leaves the list empty.
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollEnable(true);
        actionButton = rootView.findViewById(R.id.btn_single);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fragment that the system rebuilt has no adapter, so there is nothing to act on.
                if (adapter == null) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // Example: a click 300 ms after the last handled one is dropped, and lastClickTime
                // is not updated, so the window still counts from the earlier click.
                if (currentTime - lastClickTime  < 500L) {
                    AlriVioLog.infoTagged("CompatibilityListFragment", "Click too frequently, do nothing.");
                    return;
                }
                // When refreshDownloadSupport returns true, the flag flips and both the adapter
                // and the label follow it; otherwise launchMarketIfNeeded runs and the flag stays
                // as it was.
                if (adapter.refreshDownloadSupport()) {
                    AlriVioLog.debugTagged("CompatibilityListFragment", "mOpbtn onClick");
                    allPaused = !allPaused;
                    adapter.startDownloads(allPaused);
                    updateButtonText(allPaused);
                } else {
                    adapter.launchMarketIfNeeded();
                }
                // Recorded in both branches, so either action starts a new 500 ms window.
                lastClickTime = currentTime;
            }
        });

        return rootView;
    }
}
