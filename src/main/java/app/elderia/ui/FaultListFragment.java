/*
 * Shows two expandable card lists of fault items, one backed by a CompatAdapter and one by a
 * BitAppAdapter, inside a NestedScrollView with one install-all button below. The constructor
 * builds the adapters and a main-looper FaultListHandler that both adapters receive, and estimates
 * the scroll and filler heights from the item counts. onCreateView looks up and sizes the views,
 * onViewCreated binds each recycler to its adapter, and dispatchAction fans actions out to every
 * adapter. The allPaused flag is shared by the button click, the handler messages and the button
 * label. The complete message swaps the lists for a completion view whose button finishes the
 * activity.
 */
package app.elderia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.COUILinearLayoutManager;

import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.coui.appcompat.rotateview.COUIRotateView;
import com.oplus.thirdkit.R;
import com.oplus.thirdkit.faultscan.view.expandable.COUIExpandableRecyclerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.compatibility.GridDividerFilter;
import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;
import darkmode.DarkModeUtils;
import elderia.adapter.BitAppAdapter;
import elderia.adapter.CompatAdapter;
import elderia.adapter.FaultListAdapter;
import install.InstallHelper;

public class FaultListFragment extends BaseFragment {
    /**
     * Null when the constructor's compat list is empty; every use here checks for null first.
     */
    private FaultListAdapter compatAdapter;
    private FaultListAdapter bitAdapter;
    private InstallHelper installHelper;
    private FaultListHandler handler;
    private Context context;
    private boolean allPaused = false;
    /**
     * The three-argument constructor fills it with the compat adapter and then the bit adapter,
     * either of which may be null; dispatchAction skips null entries.
     */
    private final List adapters = new LinkedList();
    /**
     * Measured height of the scroll view's first child, cached by checkOverflow and used as the
     * scroll range in onScrollChanged.
     */
    private int contentHeight = 0;
    /**
     * Set only by checkOverflow; it gates the button divider fade and stops checkScrollState from
     * checking again.
     */
    private boolean scrollable = false;
    private long lastClickTime = 0L;
    private View completeView;
    private NestedScrollView scrollContainer;
    private View dividerLine;
    private View buttonDivider;
    private int scrollSize;
    private int emptyHeight;
    private COUIButton installAllButton;
    private COUIExpandableRecyclerView compatRecycler;
    private COUIExpandableRecyclerView bitRecycler;
    private COUICardListSelectedItemLayout compatItem;
    private COUICardListSelectedItemLayout bitItem;

    /**
     * Leaves context, handler, installHelper and both adapters null; only the three-argument
     * constructor sets them.
     */
    public FaultListFragment() {
    }

    public FaultListFragment(Context context, List compatList, List bitList) {
        this.context = context;
        this.handler = new FaultListHandler(Looper.getMainLooper());
        this.installHelper = new InstallHelper(context);
        // An empty list gets no adapter, so bindRecycler leaves its card hidden and fillStats
        // writes no key for it.
        this.compatAdapter = compatList.isEmpty() ? null : new CompatAdapter(this.context, compatList, this.handler, this.installHelper);
        this.bitAdapter = bitList.isEmpty() ? null : new BitAppAdapter(this.context, bitList, this.handler, this.installHelper);
        this.adapters.add(this.compatAdapter);
        this.adapters.add(this.bitAdapter);
        // Estimates 64 dp per item plus 235 dp of fixed content, in pixels: 3 compat and 2 bit
        // items give 5 * 64 + 235 = 555 dp, or 1665 px at density 3.
        int SINGLE_COMPAT_ITEM_HEIGHT = 64;
        this.scrollSize = this.dpToPx(this.context, (compatList.size() + bitList.size()) * SINGLE_COMPAT_ITEM_HEIGHT + 235);
        // Filler height is the estimate minus the screen height plus another 235 dp: with the
        // example above, a 2400 px screen and 705 px for 235 dp, it is 1665 - 2400 + 705 = -30, so
        // no filler appears.
        this.emptyHeight = this.scrollSize - this.context.getResources().getDisplayMetrics().heightPixels + this.dpToPx(this.context, 235);
        if (AlriVioLog.isDebugEnabled()) {
            AlriVioLog.infoTagged("FaultListFragment", "scrollSize:" + this.scrollSize + "; emptyHeight:" + this.emptyHeight);
        }

    }

    @Override
    public String getFragmentName() {
        return "FaultListFragment";
    }

    @Override
    public void fillStats(HashMap stats) {
        // Stores each adapter's completeCount as a string.
        if (this.compatAdapter != null) {
            stats.put("compatUpdate", String.valueOf(this.compatAdapter.completeCount));
        }

        if (this.bitAdapter != null) {
            stats.put("bitUpdate", String.valueOf(this.bitAdapter.completeCount));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each adapter registers its interceptor (206) before it refreshes (202).
        this.dispatchAction(206);
        this.dispatchAction(202);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the recycler and card fields are already set; a missing view
        // or adapter makes bindRecycler do nothing.
        this.bindRecycler(this.compatRecycler, this.compatAdapter, this.compatItem);
        this.bindRecycler(this.bitRecycler, this.bitAdapter, this.bitItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A width above 1600 pixels picks the large layout; both layouts must provide every id
        // looked up below.
        if (this.getResources().getDisplayMetrics().widthPixels > 1600) {
            this.rootView = inflater.inflate(R.layout.fragment_fault_list_large, container, false);
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_fault_list, container, false);
        }

        this.installAllButton = this.rootView.findViewById(R.id.btn_fault_install_all);
        this.scrollContainer = this.rootView.findViewById(R.id.scrollView);
        this.completeView = this.rootView.findViewById(R.id.frag_complete);
        // Looked up in the activity, not in rootView, so eldeRiaActivity must already be set
        // here.
        this.dividerLine = this.eldeRiaActivity.findViewById(R.id.divider_line);
        this.buttonDivider = this.rootView.findViewById(R.id.button_divider);
        this.compatRecycler = this.rootView.findViewById(R.id.recycle_compat);
        this.bitRecycler = this.rootView.findViewById(R.id.recycle_bit);
        this.compatItem = this.rootView.findViewById(R.id.compat_item);
        this.bitItem = this.rootView.findViewById(R.id.bit_item);
        View emptyView = this.rootView.findViewById(R.id.empty_view);
        // The filler only shows when the estimate exceeds the screen height minus 235 dp;
        // otherwise it keeps the visibility set in the layout.
        if (this.emptyHeight > 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(-1, this.emptyHeight));
        }

        // Pins the scroll view to the estimated pixel height at full width (-1 is MATCH_PARENT).
        this.scrollContainer.setLayoutParams(new CoordinatorLayout.LayoutParams(-1, this.scrollSize));
        this.scrollContainer.setOnScrollChangeListener(this::onScrollChanged);
        // This listener is never removed, so checkScrollState runs on every layout pass.
        this.scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::checkScrollState);
        this.installAllButton.setOnClickListener(this::onInstallClick);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlriVioLog.infoTagged("FaultListFragment", "onDestroy: ");
        // Drops every pending message, including the delayed expand (98) and settings (200)
        // messages.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Stores the first child's measured height in contentHeight and whether it exceeds the scroll
     * view's height in scrollable; with no child it returns false and leaves both fields
     * unchanged.
     */
    private boolean checkOverflow() {
        boolean overflow = false;
        View child = this.scrollContainer.getChildAt(0);
        if (child != null) {
            this.contentHeight = child.getMeasuredHeight();
            overflow = this.scrollContainer.getHeight() < this.contentHeight;
            this.scrollable = overflow;
        }

        return overflow;
    }

    private int dpToPx(Context context, int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is scaled by display density and the cast
        // truncates: 235 dp at density 2.75 is 646.25, returned as 646.
        return (int) TypedValue.applyDimension(1, (float) dp, context.getResources().getDisplayMetrics());
    }

    // Applies the action to every non-null adapter; the check actions return false as soon as one adapter fails.
    private boolean dispatchAction(int action) {
        // Returns true once every non-null adapter passes, and also when there are none; 201, 202
        // and 206 never fail, so they always visit every adapter.
        Iterator iterator = this.adapters.iterator();

        while (true) {
            FaultListAdapter adapter;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                adapter = (FaultListAdapter) iterator.next();
            } while (adapter == null);

            // 201 pushes allPaused to each adapter, 202 refreshes, 203, 204 and 205 ask whether
            // all items are started, paused or complete, and 206 registers the interceptor; any
            // other code does nothing and returns true.
            switch (action) {
                case 201:
                    adapter.updateAllStates(this.allPaused);
                    break;
                case 202:
                    adapter.refresh();
                    break;
                case 203:
                    if (!adapter.isAllStarted()) {
                        return false;
                    }
                    break;
                case 204:
                    if (!adapter.isAllPaused()) {
                        return false;
                    }
                    break;
                case 205:
                    if (!adapter.isAllComplete()) {
                        return false;
                    }
                    break;
                case 206:
                    adapter.registerInterceptor();
            }
        }
    }

    private void bindRecycler(COUIExpandableRecyclerView recycler, FaultListAdapter adapter, COUICardListSelectedItemLayout item) {
        // item is shown without a null check, so a layout with the recycler must also have its
        // card.
        if (recycler != null && adapter != null) {
            item.setVisibility(View.VISIBLE);
            recycler.setAdapter(adapter);
            recycler.setNestedScrollingEnabled(false);
            DarkModeUtils.setForceDarkAllowed(recycler, false);
            recycler.addItemDecoration(new GridDividerFilter(this.requireContext(), 1));
            // Orientation 1 is vertical; vertical scrolling is off so only the outer
            // NestedScrollView scrolls.
            recycler.setLayoutManager(new COUILinearLayoutManager(this.context, 1, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            recycler.setOnGroupClickListener(FaultListFragment::onGroupClick);
            recycler.setOnGroupCollapseListener(this::onGroupCollapse);
            // One-shot listener: after the first layout pass it removes itself and expands group
            // 0.
            recycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // When both lists exist, the bit list expands 120 ms later through message 98
                    // while the compat list expands at once; a bit list shown alone expands
                    // immediately.
                    if (adapter instanceof BitAppAdapter && FaultListFragment.this.compatAdapter != null) {
                        FaultListFragment.this.handler.sendEmptyMessageDelayed(98, 120L);
                        AlriVioLog.infoTagged("FaultListFragment", "delay to expand BitAppAdapter");
                    } else {
                        recycler.expandGroup(0);
                        AlriVioLog.infoTagged("FaultListFragment", "expand CompatAdapter immediately");
                    }

                }
            });
            adapter.setConnector(recycler.getConnector());
        }
    }

    /**
     * Starts the arrow rotation on the clicked group row and returns false, leaving the click
     * unconsumed.
     */
    private static boolean onGroupClick(COUIExpandableRecyclerView parent, View view, int groupPosition, long id) {
        COUIRotateView arrow = view.findViewById(R.id.expand_list_item_indicator);
        arrow.startRotateAnimation();
        return false;
    }

    private void onGroupCollapse(int groupPosition) {
        // Re-measures after a collapse and hides the button divider if the content now fits; a
        // still overflowing result leaves it unchanged.
        if (!this.checkOverflow()) {
            this.buttonDivider.setAlpha(0.0F);
        }

    }

    // Fades and narrows the top divider while scrolling down, and the button divider the other way round.
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Ratio of scroll position to scroll range, capped at 1: contentHeight 3000 px, height
        // 2000 px and scrollY 500 give 0.5, so the top divider gets 36 px side margins and alpha
        // 0.5.
        float dividerRatio = (float) this.scrollContainer.getScrollY() / (float) (this.contentHeight - this.scrollContainer.getHeight());
        float showRatio = Math.min(1.0F, dividerRatio);
        int dividerMargin = 72 - (int) ((float) 72 * showRatio);
        this.applyDividerState(this.dividerLine, dividerMargin, showRatio);
        // Only overflowing content fades the button divider the other way: at scrollY 0 it is
        // opaque with no margin, at the end transparent with 72 px margins.
        if (this.scrollable) {
            float buttonAlpha = 1.0F - showRatio;
            int buttonMargin = 72 - (int) ((float) 72 * buttonAlpha);
            this.applyDividerState(this.buttonDivider, buttonMargin, buttonAlpha);
        }

    }

    private void checkScrollState() {
        // Shows the button divider when overflow is first found; while scrollable stays true,
        // later layout passes skip the check.
        if (!this.scrollable && this.checkOverflow()) {
            this.buttonDivider.setAlpha(1.0F);
        }

    }

    private void onInstallClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped without updating
        // lastClickTime.
        long clickTime = System.currentTimeMillis();
        int CLICK_DELAY = 500;
        if (clickTime - this.lastClickTime < CLICK_DELAY) {
            AlriVioLog.infoTagged("FaultListFragment", "Click too frequently, ignore this click.");
        } else if (!CommonUtil.isNetworkAvailable(this.context)) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler.sendEmptyMessageDelayed(200, 1000L);
            this.lastClickTime = clickTime;
        } else {
            // Once the helper is ready, each click flips allPaused, relabels the button and pushes
            // the flag to every adapter (201); before that, a click only calls install.
            if (this.installHelper.ready) {
                AlriVioLog.infoTagged("FaultListFragment", "Click button, processing...");
                this.allPaused = !this.allPaused;
                this.updateButtonLabel(this.allPaused);
                this.dispatchAction(201);
            } else {
                this.installHelper.install();
            }

            this.lastClickTime = clickTime;
        }
    }

    private void onFinishClick(View v) {
        AlriVioLog.debugTagged("FaultListFragment", "updateUi: finish");
        // Null after onDetach, in which case the click does nothing.
        if (this.eldeRiaActivity != null) {
            this.eldeRiaActivity.finish();
        }

    }

    private void applyDividerState(View divider, int margin, float alpha) {
        if (divider != null) {
            // The cast requires margin layout params; margins are raw pixels, not dp.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            divider.setLayoutParams(params);
            divider.setAlpha(alpha);
        }
    }

    private void updateButtonLabel(boolean isAllPaused) {
        // true selects btn_pause_all and false selects eldeRia_btn_update_all.
        int textId = isAllPaused ? R.string.btn_pause_all : R.string.eldeRia_btn_update_all;
        TextView button = this.installAllButton;
        if (button != null) {
            button.setText(textId);
        }

    }

    /**
     * Only the button is null-checked; scrollContainer and completeView come from the same layout.
     * Afterwards the button finishes the activity instead of toggling pause.
     */
    private void showCompleteState() {
        if (this.installAllButton != null) {
            this.scrollContainer.setVisibility(View.INVISIBLE);
            this.completeView.setVisibility(View.VISIBLE);
            this.installAllButton.setText(R.string.btn_complete);
            this.installAllButton.setOnClickListener(this::onFinishClick);
            if (this.buttonDivider != null) {
                this.buttonDivider.setAlpha(0.0F);
            }
        }

    }

    /**
     * Runs on the main looper and is handed to both adapters, so they can post messages to this
     * fragment.
     */
    private class FaultListHandler extends Handler {
        private static final int ON_CLICK_AFTER_NETWORK_ENABLED = 200;
        private static final int SHOW_COMPLETE_PAGE = 100;
        private static final int ALL_PAUSED = 101;
        private static final int ALL_UPDATING = 102;

        public FaultListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Delayed bit-list expansion from bindRecycler; with no children yet it is skipped
                // and not retried.
                case 98:
                    if (bitRecycler != null && bitRecycler.getChildCount() > 0) {
                        bitRecycler.expandGroup(0);
                    }

                    AlriVioLog.infoTagged("FaultListFragment", "expand BitAppAdapter");
                    return;
                case SHOW_COMPLETE_PAGE:
                    FaultListFragment.this.showCompleteState();
                    return;
                // When every adapter reports all paused while allPaused is true, the flag goes
                // back to false and the label to eldeRia_btn_update_all.
                case ALL_PAUSED:
                    if (!FaultListFragment.this.dispatchAction(204) || !FaultListFragment.this.allPaused) {
                        return;
                    }

                    AlriVioLog.infoTagged("FaultListFragment", "handleMessage: 1");
                    FaultListFragment.this.allPaused = false;
                    FaultListFragment.this.updateButtonLabel(FaultListFragment.this.allPaused);
                    return;
                // The mirror case: every adapter reports all started while allPaused is false, so
                // the flag becomes true and the label btn_pause_all.
                case ALL_UPDATING:
                    if (!FaultListFragment.this.dispatchAction(203) || FaultListFragment.this.allPaused) {
                        return;
                    }

                    AlriVioLog.infoTagged("FaultListFragment", "handleMessage: 2");
                    FaultListFragment.this.allPaused = true;
                    FaultListFragment.this.updateButtonLabel(FaultListFragment.this.allPaused);
                    return;
                case ON_CLICK_AFTER_NETWORK_ENABLED:
                    Activity activity = FaultListFragment.this.eldeRiaActivity;
                    int requestCode = 100;
                    // Opens the system internet connectivity panel with request code 100 through
                    // eldeRiaActivity, which is not null-checked here.
                    activity.startActivityForResult(new Intent("android.settings.panel.action.INTERNET_CONNECTIVITY"), requestCode);
            }

        }
    }
}
