/*
 * Shows download and install progress for a list of apps as an expandable list, with group rows
 * taken from groupTitles and child rows from states. Download updates reach downloadListener and
 * are posted to the handler. They are filtered against the last DownloadInfo kept per package and
 * redraw one row, whose bind then applies that info to its progress control and stores the status
 * on its DataState. Progress-control state changes go to a thread pool that starts or pauses the
 * download. Static lists shared by all instances let checkAllComplete see both groups.
 */
package elderia.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.checkbox.COUICheckBox;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.coui.appcompat.progressbar.COUILoadProgress;
import com.coui.appcompat.rotateview.COUIRotateView;
import com.oplus.thirdkit.R;
import com.oplus.thirdkit.faultscan.bean.DataState;
import com.oplus.thirdkit.faultscan.view.COUIInstallLoadProgress;
import com.oplus.thirdkit.faultscan.view.expandable.COUIExpandableRecyclerView;
import com.oplus.thirdkit.faultscan.view.expandable.ExpandableRecyclerConnector;
import com.oplus.thirdkit.network.NetworkDataManager;

import download.DownloadInfo;
import download.DownloadListener;
import download.DownloadRequest;

import app.alrivio.CommonUtil;
import app.alrivio.AlriVioLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import install.InstallHelper;
import app.thread.ThreadPools;

public abstract class FaultListAdapter extends COUIExpandableRecyclerView.ExpandableAdapter {
    /**
     * Shared by every instance: each constructor refills the list for its type, and
     * allDownloadsComplete reads both lists, so completion waits for every app in both groups.
     */
    protected static LinkedList bitAppStates = new LinkedList();
    protected static LinkedList compatStates = new LinkedList();
    protected Context context;
    protected String tag;
    /**
     * Must be set through setConnector before download updates can be shown; until then onChange
     * only logs an error and drops each update.
     */
    protected ExpandableRecyclerConnector connector;
    protected final Handler handler;
    protected final LayoutInflater inflater;
    protected InstallHelper interceptor;
    protected final NetworkDataManager networkManager;

    protected LinkedList groupTitles = new LinkedList();
    protected LinkedList groupDescs = new LinkedList();
    /**
     * This adapter's own entries; child positions index into this list.
     */
    protected LinkedList states = new LinkedList();
    /**
     * Last DownloadInfo applied per package name, used to skip updates that change neither status
     * nor whole percent and to restore a row's progress when it is rebound.
     */
    protected final Hashtable downloadInfos = new Hashtable();

    protected boolean allStarted = false;
    protected boolean allPaused = false;
    protected boolean allComplete = false;
    protected boolean needsRefresh = true;

    /**
     * Counts entries seen reaching the INSTALLED status; each entry adds at most one.
     */
    public int completeCount = 0;

    /**
     * Looks up the child row's views once per holder; a divider is drawn under every child row,
     * aligned from the name text to the progress control.
     */
    protected static class ChildViewHolder extends RecyclerView.ViewHolder implements COUIRecyclerView.DividerItem {
        public COUICheckBox checkBox;
        public COUIRoundImageView icon;
        public COUIInstallLoadProgress progress;
        public TextView nameText;
        public TextView sizeText;

        public ChildViewHolder(View view) {
            super(view);
            this.icon = (COUIRoundImageView) view.findViewById(R.id.fault_imageView_large);
            this.nameText = (TextView) view.findViewById(R.id.fault_txt_name);
            this.sizeText = (TextView) view.findViewById(R.id.fault_txt_appsize);
            this.progress = (COUIInstallLoadProgress) view.findViewById(R.id.fault_progress_small_anim);
            this.checkBox = (COUICheckBox) view.findViewById(R.id.fault_checkbox);
            // The progress control shows the update label until download info is bound.
            this.progress.setTextId(R.string.btn_update);
        }

        @Override
        public int getDividerStartInset() {
            return 0;
        }

        @Override
        public boolean drawDivider() {
            return true;
        }

        @Override
        public int getDividerEndInset() {
            return 0;
        }

        @Override
        public View getDividerStartAlignView() {
            return this.nameText;
        }

        @Override
        public View getDividerEndAlignView() {
            return this.progress;
        }
    }

    /**
     * The divider under a group row is drawn only while its indicator is expanded.
     */
    protected static class GroupViewHolder extends RecyclerView.ViewHolder implements COUIRecyclerView.DividerItem {
        public View assistPoint;
        public TextView desc;
        public COUIRotateView indicator;
        public TextView title;

        public GroupViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.fault_comp_txt_title);
            this.desc = (TextView) view.findViewById(R.id.fault_comp_txt_desc);
            this.indicator = (COUIRotateView) view.findViewById(R.id.expand_list_item_indicator);
            this.assistPoint = view.findViewById(R.id.assist_point);
        }

        @Override
        public int getDividerStartInset() {
            return 0;
        }

        @Override
        public boolean drawDivider() {
            COUIRotateView rotateView = this.indicator;
            return rotateView != null && rotateView.isExpanded();
        }

        @Override
        public int getDividerEndInset() {
            return 0;
        }

        @Override
        public View getDividerStartAlignView() {
            return this.title;
        }

        @Override
        public View getDividerEndAlignView() {
            return this.assistPoint;
        }
    }

    /**
     * Hands each update to handler, so the row refresh runs on the handler's thread rather than on
     * the caller's.
     */
    public final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onChange(final DownloadInfo downloadInfo) {
            Handler handler = FaultListAdapter.this.handler;
            // Updates that arrive before setConnector, or with no handler or no info, are logged
            // and dropped.
            if (handler == null || FaultListAdapter.this.connector == null || downloadInfo == null) {
                AlriVioLog.errorTagged(FaultListAdapter.this.tag, "handler or connector is null");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadChanged(downloadInfo);
                    }
                });
            }
        }

        // Drops updates for unknown or already complete packages. For a known package, an update
        // whose status and whole-number percent both match the stored one is ignored: 41.2%
        // followed by 41.7% with the same status causes no redraw. Otherwise the info is stored
        // and the row redrawn.
        private void onDownloadChanged(DownloadInfo info) {
            String pkgName = info.getPkgName();
            DataState fstate = findState(pkgName);
            if (fstate == null || fstate.isComplete()) {
                AlriVioLog.infoTagged(tag, "pkgName = " + pkgName + " ,onChange complete " + ((fstate == null) ? "null" : fstate.getPkgName()));
            } else {
                // Adds 1 to step past the single group row in front of the children, so the entry
                // at index 2 of states is redrawn at position 3. findState has already ruled out a
                // missing package, which would give -1.
                final int childPosition = indexOfPkg(pkgName) + 1;
                if (downloadInfos.containsKey(pkgName)) {
                    DownloadInfo dInfo = (DownloadInfo) downloadInfos.get(pkgName);
                    if (dInfo.getStatus() == info.getStatus() && ((int) dInfo.getPercent()) == ((int) info.getPercent())) {
                        return;
                    }
                    AlriVioLog.debugTagged(tag, "need notify changed: downloadInfo = " + info);
                    downloadInfos.put(pkgName, info);
                    // While the group is expanding or collapsing the redraw is skipped; the info
                    // is already stored, so the next bind of the row shows it.
                    if (connector.getExpandState(0).animating) {
                        AlriVioLog.infoTagged(tag, "group animating ! ");
                        return;
                    }
                    notifyPositionChanged(childPosition);
                    if (needsRefresh) {
                        needsRefresh = false;
                    }
                } else {
                    downloadInfos.put(pkgName, info);
                    notifyPositionChanged(childPosition);
                }
            }
        }
    };

    /**
     * Acts only without a network: it clears every pending handler message and callback, including
     * the 101 and 102 messages queued by bindDownloadInfo, and sends message 200 after one second.
     * With a network the tap does nothing here.
     */
    private void onRetryClick(View view) {
        if (!CommonUtil.isNetworkAvailable(context)) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(200, 1000L);
        }
    }

    /**
     * Same handling as onRetryClick: without a network it clears the handler queue and sends
     * message 200 after one second, and otherwise it does nothing.
     */
    private void onStartClick(View view) {
        if (!CommonUtil.isNetworkAvailable(context)) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(200, 1000L);
        }
    }

    /**
     * interceptor must not be null, as the listener is registered on it at once. Types 1 and 2
     * replace the matching shared list with this one; any other type leaves both shared lists
     * untouched.
     */
    public FaultListAdapter(Context context, List list, Handler handler, InstallHelper interceptor, int type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        networkManager = NetworkDataManager.getInstance();
        this.interceptor = interceptor;
        interceptor.registerListener(downloadListener);
        this.handler = handler;
        states.addAll(list);
        if (type == 1) {
            bitAppStates.clear();
            bitAppStates.addAll(list);
        } else if (type == 2) {
            compatStates.clear();
            compatStates.addAll(list);
        }
    }

    /**
     * Copies and checks both shared lists, so the result stays false until every app in both
     * groups is complete; with both lists empty it returns true.
     */
    protected boolean allDownloadsComplete() {
        LinkedList tmp = new LinkedList();
        tmp.addAll(bitAppStates);
        tmp.addAll(compatStates);
        Iterator it = tmp.iterator();
        while (it.hasNext()) {
            DataState item = (DataState) it.next();
            if (!item.isComplete()) {
                return false;
            }
        }
        return true;
    }

    public boolean isAllPaused() {
        return allPaused;
    }

    public boolean isAllStarted() {
        return allStarted;
    }

    public boolean isAllComplete() {
        return allComplete;
    }

    /**
     * Accepts the PAUSED (2) and INSTALLED (5) statuses that bindDownloadInfo stores, and code 11;
     * an empty list returns true.
     */
    protected boolean isAllPausedOrDone() {
        Iterator it = states.iterator();
        while (it.hasNext()) {
            DataState item = (DataState) it.next();
            if (item.getState() != 11 && item.getState() != 2 && item.getState() != 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts the STARTED (0), PREPARE (1) and INSTALLED (5) statuses; because bindDownloadInfo
     * checks this first, a list made only of installed entries counts as all started.
     */
    protected boolean isAllStartedOrDone() {
        for (int i = 0; i < states.size(); i++) {
            DataState item = (DataState) states.get(i);
            if (item.getState() != 0 && item.getState() != 1 && item.getState() != 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the row from the DataState and attaches fresh listeners on every bind, so a recycled
     * holder acts on the entry it now shows. When the helper supports sync, the first bind of each
     * entry asks the client to sync that package, and the sync flag makes later binds skip the
     * call.
     */
    protected void bindChildView(final RecyclerView.ViewHolder viewHolder, final DataState dataState) {
        final ChildViewHolder holder = (ChildViewHolder) viewHolder;
        holder.icon.setImageDrawable(dataState.getIcon());
        holder.nameText.setText(dataState.getAppName());
        holder.sizeText.setText(dataState.getSizeDesc());
        holder.progress.setOnStateChangeListener((loadProgress, i) -> onProgressStateChange(dataState, viewHolder, loadProgress, i));
        holder.progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartClick(view);
            }
        });
        if (interceptor.syncSupported) {
            if (!dataState.isSync()) {
                AlriVioLog.debugTagged(tag, "startDownload support sync, pkg = " + dataState.getAppName());
                interceptor.client.startSync(dataState.getPkgName());
                dataState.setSync(true);
            }
        }
    }

    /**
     * Ignores changes on complete entries. With the helper disconnected it resets the control to
     * state 0 and requests a connection, so nothing is started; otherwise the new state code
     * becomes the action for dealStateAsync, where 1 starts and 2 pauses.
     */
    private void onProgressStateChange(DataState dataState, RecyclerView.ViewHolder viewHolder, COUILoadProgress loadProgress, int i) {
        if (dataState.isComplete()) {
            AlriVioLog.infoTagged(tag, "onBindChildView: complete " + dataState.getAppName());
        } else if (!interceptor.isConnected()) {
            ((ChildViewHolder) viewHolder).progress.setState(0);
            interceptor.connect();
        } else {
            dealStateAsync(i, dataState);
        }
    }

    /**
     * Maps the stored download status onto the progress control. The click listener is cleared
     * first, so only the failed state gets a retry handler, and an unrecognized status leaves the
     * control as it was but is still stored. The whole list is then checked again: all started or
     * installed is tested before all paused, and each case queues its message after 100 ms.
     */
    protected void bindDownloadInfo(RecyclerView.ViewHolder viewHolder, DownloadInfo dInfo, DataState dataState) {
        ChildViewHolder holder;
        if (dInfo == null) {
            return;
        }
        holder = (ChildViewHolder) viewHolder;
        COUIInstallLoadProgress progress = holder.progress;
        progress.setProgress((int) dInfo.getPercent());
        progress.setOnClickListener(null);
        final int status = dInfo.getStatus();
        AlriVioLog.debugTagged(tag, "onBindDownloadInfo: status = " + status + " ,percent = " + dInfo.getPercent() + " ,pkg = " + dataState.getAppName());
        if (status != 0) {
            if (status != 1) {
                if (status != 2) {
                    if (status != 4) {
                        if (status != 5) {
                            if (status == 8) {
                                AlriVioLog.debugTagged(tag, "FAILED");
                                progress.setTextId(R.string.btn_failed);
                                progress.setState(1);
                                progress.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onRetryClick(view);
                                    }
                                });
                            }
                        } else {
                            AlriVioLog.debugTagged(tag, "INSTALLED");
                            holder.progress.setVisibility(View.GONE);
                            holder.checkBox.setVisibility(View.VISIBLE);
                            // Counted once per entry, however often the installed row is rebound.
                            if (!dataState.isComplete()) {
                                completeCount++;
                            }
                            // Runs on every bind of an installed row, so the check across both
                            // groups repeats each time such a row is shown.
                            dataState.setComplete(true);
                            checkAllComplete();
                        }
                    } else {
                        AlriVioLog.debugTagged(tag, "INSTALLING");
                        progress.setTextId(R.string.btn_installing);
                        // With the state listener removed, state changes during install no longer
                        // reach dealStateAsync until the row is bound again.
                        progress.setOnStateChangeListener(null);
                    }
                } else {
                    AlriVioLog.debugTagged(tag, "PAUSED");
                    progress.setState(2);
                    progress.setTextId(R.string.btn_pause);
                }
            } else {
                AlriVioLog.debugTagged(tag, "PREPARE");
                progress.setState(1);
                progress.setTextId(R.string.btn_prepare);
            }
        } else {
            AlriVioLog.debugTagged(tag, "STARTED");
            progress.setState(1);
            progress.setText(dInfo.getPercent() + "%");
        }
        // Storing the status before the checks below lets this row's new status count in them.
        dataState.setState(status);
        if (isAllStartedOrDone()) {
            allStarted = true;
            allPaused = false;
            AlriVioLog.debugTagged(tag, "onBindDownloadInfo: mAllStarted");
            handler.sendEmptyMessageDelayed(102, 100);
        } else if (isAllPausedOrDone()) {
            allPaused = true;
            allStarted = false;
            AlriVioLog.debugTagged(tag, "onBindDownloadInfo: mAllPaused");
            handler.sendEmptyMessageDelayed(101, 100);
        } else {
            allPaused = false;
            allStarted = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.fault_list_child, viewGroup, false);
        return new ChildViewHolder(inflate);
    }

    @Override
    public int getChildrenCount(int i) {
        // The group reports the whole states list as its children; each subclass adds exactly one
        // group.
        return states.size();
    }

    @Override
    public void onBindGroupViewHolder(int groupPosition, boolean isExpand, RecyclerView.ViewHolder viewHolder) {
        if (groupPosition < 0 || groupPosition >= groupTitles.size()) {
            return;
        }
        try {
            ((GroupViewHolder) viewHolder).title.setText((CharSequence) groupTitles.get(groupPosition));
            ((GroupViewHolder) viewHolder).desc.setText((CharSequence) groupDescs.get(groupPosition));
            ((GroupViewHolder) viewHolder).indicator.setExpanded(isExpand);
        } catch (ClassCastException e) {
            AlriVioLog.errorTagged(tag, "onBindGroupView: " + e.getMessage());
        }
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Returns the child position as the type, giving every child row its own view type.
        return childPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.fault_list_parent, viewGroup, false);
        return new GroupViewHolder(inflate);
    }

    @Override
    public void onBindChildViewHolder(int groupPosition, int childPosition, boolean isExpanded, RecyclerView.ViewHolder viewHolder) {
        AlriVioLog.debugTagged(tag, "onBindChildView: groupPosition = " + groupPosition + " ,childPosition = " + childPosition);
        // Positions outside states are ignored rather than read.
        if (childPosition < 0 || childPosition >= states.size()) {
            return;
        }
        try {
            DataState dataState = (DataState) states.get(childPosition);
            bindChildView(viewHolder, dataState);
            // A row with no download info yet shows only what bindChildView sets.
            if (downloadInfos.containsKey(dataState.getPkgName())) {
                bindDownloadInfo(viewHolder, (DownloadInfo) downloadInfos.get(dataState.getPkgName()), dataState);
            }
        } catch (ClassCastException e) {
            AlriVioLog.errorTagged(tag, "onBindChildView: " + e.getMessage());
        }
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    /**
     * Runs on the shared thread pool because dealStateChanged may call networkManager.fetchData
     * before reaching the download manager.
     */
    protected void dealStateAsync(final int action, final DataState item) {
        ThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dealStateChanged(item, action);
            }
        });
    }

    /**
     * Fetches and stores a token only when the entry has none, so later calls reuse it; a token
     * that is still empty is only logged. Action 1 starts the download with a request carrying
     * package and token, action 2 pauses it by package name, and any other action does nothing
     * beyond the token lookup.
     */
    private void dealStateChanged(DataState item, int action) {
        String token = item.getToken();
        if (TextUtils.isEmpty(token)) {
            token = (String) networkManager.fetchData(3, null, null, item.getPkgName());
            item.setToken(token);
        }
        AlriVioLog.debugTagged(tag, "dealStateChanged token empty = " + TextUtils.isEmpty(token));
        DownloadRequest info = DownloadRequest.newBuilder().setPkgName(item.getPkgName()).setToken(token).build();
        if (action != 1) {
            if (action == 2) {
                AlriVioLog.debugTagged(tag, "dealStateChanged UP_OR_DOWN_WAIT, pkgName=" + item.getAppName());
                interceptor.getManager().pause(item.getPkgName());
            }
        } else {
            AlriVioLog.debugTagged(tag, "dealStateChanged UPING_OR_DOWNING, item.getPkgName=" + item.getPkgName());
            interceptor.getManager().start(info);
        }
    }

    /**
     * Linear scan that returns the first index whose package equals pkg, or -1 when there is no
     * match or the list is empty.
     */
    protected int indexOfPkg(String pkg) {
        if (states == null || states.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < states.size(); i++) {
            if (((DataState) states.get(i)).getPkgName().equals(pkg)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as indexOfPkg but returns the entry itself, or null when no package matches.
     */
    protected DataState findState(String pkg) {
        Iterator it = states.iterator();
        while (it.hasNext()) {
            DataState item = (DataState) it.next();
            if (item.getPkgName().equals(pkg)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Registers the listener again only while the helper is connected; the constructor has already
     * registered it once.
     */
    public void registerInterceptor() {
        if (interceptor.isConnected()) {
            AlriVioLog.debugTagged(tag, "register mInterceptor");
            interceptor.registerListener(downloadListener);
        }
    }

    /** Redraws every row, with the download states known so far. */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setConnector(ExpandableRecyclerConnector expandableRecyclerConnector) {
        connector = expandableRecyclerConnector;
    }

    /**
     * Queues one background task per unfinished entry with action 1 to start or 2 to pause;
     * complete entries are skipped.
     */
    public void updateAllStates(boolean isStart) {
        int action = isStart ? 1 : 2;
        Iterator it = states.iterator();
        while (it.hasNext()) {
            DataState item = (DataState) it.next();
            if (!item.isComplete()) {
                dealStateAsync(action, item);
            }
        }
    }

    /**
     * Once both shared lists are complete it sets allComplete and sends message 100 at once. With
     * sync support it also unregisters the listener from the client and clears all stored infos,
     * so rows bound after that show no download state.
     */
    protected void checkAllComplete() {
        if (allDownloadsComplete()) {
            allComplete = true;
            AlriVioLog.infoTagged(tag, "updateFragComplete: ");
            handler.sendEmptyMessage(100);
            if (interceptor.syncSupported) {
                interceptor.client.unregisterListener(downloadListener);
                downloadInfos.clear();
            }
        }
    }
}
