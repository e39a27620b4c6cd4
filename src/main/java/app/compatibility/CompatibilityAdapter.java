/*
 * Lists the apps to update and drives their app store downloads. The constructor registers a store
 * callback. Each store change is applied, on the handler's thread, to the bean with the matching
 * package; the list is then redrawn and a status code goes to the handler. Beans are read from the
 * static items list, so a newer adapter replaces what every instance shows and counts.
 * reloadItems, startDownloads and launchMarketIfNeeded act only on the apps, never on the null
 * header and footer entries.
 */
package app.compatibility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.alrivio.R;
import com.oplus.alrivio.backup.bean.CompatibilityItemBean;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AppUtils;
import appstore.AppStoreCallback;
import appstore.AppStoreManager;
import appstore.DownloadInfo;

/**
 * The apps to update, between a header row and a footer row (the null entries at both ends of the
 * list). Downloads go through the app store; its state changes are reported to the handler:
 * 1000 when every app is installed, 1002 when every other app is downloading, 1001 otherwise.
 */
public class CompatibilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header and footer are both null entries, so they are told apart by position, not by content.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /** The list shown last, kept for the statistics of the screen. */
    public static List items = new ArrayList();
    private final Context context;
    private final Handler handler;
    private final AppStoreManager appStore = AppStoreManager.getInstance();
    /**
     * Kept in a field so the same instance can be unregistered later; a fresh method reference
     * would be a different object.
     */
    private final AppStoreCallback storeCallback = this::onDownloadChanged;

    public CompatibilityAdapter(Context context, List list, Handler handler) {
        this.context = context;
        this.handler = handler;
        items = list;
        // The callback stays registered until every app is installed.
        appStore.registerListener(storeCallback);
    }

    /**
     * Drops the header and footer nulls and returns a new list on each call, e.g. [null, A, B,
     * null] gives [A, B].
     */
    private List<CompatibilityItemBean> apps() {
        List<CompatibilityItemBean> apps = new ArrayList<>();
        for (Object item : items) {
            if (item != null) {
                apps.add((CompatibilityItemBean) item);
            }
        }
        return apps;
    }

    /** Asks the store for the current state of every app. */
    public void reloadItems() {
        for (CompatibilityItemBean app : apps()) {
            appStore.queryStatus(app.getPkgName());
        }
    }

    /** Whether the app store can download here. */
    public boolean refreshDownloadSupport() {
        return appStore.isReady();
    }

    /** Starts, or pauses, the download of every app not installed yet. */
    public void startDownloads(boolean start) {
        for (CompatibilityItemBean app : apps()) {
            if (app.isComplete()) {
                continue;
            }
            if (start) {
                appStore.startDownload(app.getPkgName());
            } else {
                appStore.pauseDownload(app.getPkgName());
            }
        }
    }

    /** Without store downloads, the market page of the first app not installed yet opens. */
    public void launchMarketIfNeeded() {
        for (CompatibilityItemBean app : apps()) {
            if (!app.isComplete()) {
                AppUtils.openMarket(context, app.getPkgName());
                return;
            }
        }
    }

    /**
     * The whole update runs inside handler.post, so the bean changes, the redraw and the status
     * message happen on the handler's thread, in that order.
     */
    private void onDownloadChanged(DownloadInfo info) {
        handler.post(() -> {
            boolean allInstalled = true;
            boolean allRunning = true;
            for (CompatibilityItemBean app : apps()) {
                if (app.getPkgName().equals(info.getPackageName())) {
                    app.setState(info.getStatus());
                    // Any status other than installed clears complete.
                    app.setComplete(info.getStatus() == DownloadInfo.STATUS_INSTALLED);
                }
                // Example: A installed, B downloading and C paused give allInstalled false and
                // allRunning false, so 1001. With C downloading too, the code is 1002. An empty
                // app list gives 1000.
                allInstalled &= app.isComplete();
                allRunning &= app.isComplete() || app.getState() == DownloadInfo.STATUS_DOWNLOADING;
            }
            notifyDataSetChanged();
            if (allInstalled) {
                // Unregistered first, so no store change reaches this adapter after 1000 is sent.
                appStore.unregisterListener(storeCallback);
                handler.sendEmptyMessage(1000);
            } else {
                handler.sendEmptyMessage(allRunning ? 1002 : 1001);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) != null) {
            return TYPE_ITEM;
        }
        // A null at position 0 is the header; a null anywhere else is the footer.
        return position == 0 ? TYPE_HEADER : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.compatibility_list_item, parent, false);
        } else if (viewType == TYPE_HEADER) {
            TextView header = new TextView(context);
            header.setText(R.string.compatibility_list_header);
            // This padding and the footer height below are in raw pixels, not dp.
            header.setPadding(48, 24, 48, 24);
            view = header;
        } else {
            view = new Space(context);
            view.setMinimumHeight(96);
        }
        // An empty anonymous subclass, since ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CompatibilityItemBean app = (CompatibilityItemBean) items.get(position);
        if (app == null) {
            // Header and footer rows have nothing to bind.
            return;
        }
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.app_name)).setText(app.getAppName());
        ((TextView) view.findViewById(R.id.app_detail)).setText(
                context.getString(R.string.compatibility_item_detail, app.getVerName(), app.getSizeDesc()));
        TextView state = view.findViewById(R.id.app_state);
        // Installed wins over downloading; any other state shows no text.
        if (app.isComplete()) {
            state.setText(R.string.btn_complete);
        } else if (app.getState() == DownloadInfo.STATUS_DOWNLOADING) {
            state.setText(R.string.btn_installing);
        } else {
            state.setText("");
        }
        ImageView icon = view.findViewById(R.id.app_icon);
        try {
            // The icon comes from the installed package; when the package is not installed, the
            // app's launcher icon is used.
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getPkgName()));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageResource(R.mipmap.ic_launcher_alrivio);
        }
    }
}
