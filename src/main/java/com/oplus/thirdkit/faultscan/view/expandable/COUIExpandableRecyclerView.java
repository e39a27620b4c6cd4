/*
 * Shows groups in a RecyclerView that open and close when tapped. A connector records whether each
 * group is open and turns flat list positions into group and child indexes. setAdapter ties the
 * view, adapter and connector together, and it must run before any expand, collapse or click call,
 * because those calls use the connector. A tap on a group row goes from the adapter's click
 * handler to onGroupRowClick, which lets the listener consume it and otherwise toggles the group.
 * The connector then rebinds the whole list.
 */
package com.oplus.thirdkit.faultscan.view.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of groups whose rows of children open and close when the group row is tapped.
 */
public class COUIExpandableRecyclerView extends COUIRecyclerView {
    /**
     * Null until setAdapter runs; expandGroup and collapseGroup use it without a null check.
     */
    private ExpandableRecyclerConnector connector;
    private OnGroupClickListener groupClickListener;
    private OnGroupCollapseListener groupCollapseListener;

    public interface OnGroupClickListener {
        /** True when the click is handled, so the group does not open or close. */
        boolean onGroupClick(COUIExpandableRecyclerView parent, View view, int groupPosition, long id);
    }

    public interface OnGroupCollapseListener {
        void onGroupCollapse(int groupPosition);
    }

    public COUIExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter gets its view and connector before super.setAdapter, so the first getItemCount
     * and the first bind already find them; while the connector is null, getItemCount reports zero
     * rows. Each call makes a new connector, so every group starts collapsed again.
     */
    public void setAdapter(ExpandableAdapter adapter) {
        connector = new ExpandableRecyclerConnector(adapter);
        adapter.list = this;
        adapter.connector = connector;
        super.setAdapter(adapter);
    }

    public ExpandableRecyclerConnector getConnector() {
        return connector;
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        groupClickListener = listener;
    }

    public void setOnGroupCollapseListener(OnGroupCollapseListener listener) {
        groupCollapseListener = listener;
    }

    public boolean isGroupExpanded(int groupPosition) {
        return connector != null && connector.isExpanded(groupPosition);
    }

    public void expandGroup(int groupPosition) {
        connector.setExpanded(groupPosition, true);
    }

    public void collapseGroup(int groupPosition) {
        // Only collapsing notifies a listener; expanding has none.
        connector.setExpanded(groupPosition, false);
        if (groupCollapseListener != null) {
            groupCollapseListener.onGroupCollapse(groupPosition);
        }
    }

    void onGroupRowClick(View view, int groupPosition) {
        // The group position is also passed as the id. A listener that returns true stops the
        // toggle below.
        if (groupClickListener != null && groupClickListener.onGroupClick(this, view, groupPosition, groupPosition)) {
            return;
        }
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
        } else {
            expandGroup(groupPosition);
        }
    }

    /**
     * Shows each group as a row followed, while it is expanded, by its children's rows.
     */
    public abstract static class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Group rows use this view type, so getChildType must return other values; otherwise a
         * child row would be created by onCreateGroupViewHolder.
         */
        private static final int TYPE_GROUP = Integer.MIN_VALUE;
        COUIExpandableRecyclerView list;
        ExpandableRecyclerConnector connector;

        public abstract int getGroupCount();

        public abstract int getChildrenCount(int groupPosition);

        public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

        public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindGroupViewHolder(int groupPosition, boolean isExpanded, RecyclerView.ViewHolder holder);

        public abstract void onBindChildViewHolder(int groupPosition, int childPosition, boolean isLastChild,
                RecyclerView.ViewHolder holder);

        public abstract int getChildType(int groupPosition, int childPosition);

        /** Redraws the row at a flat position (a group's row, or one of its children). */
        public void notifyPositionChanged(int flatPosition) {
            notifyItemChanged(flatPosition);
        }

        @Override
        public int getItemCount() {
            return connector == null ? 0 : connector.getFlatCount();
        }

        @Override
        public int getItemViewType(int position) {
            // locate walks the groups from the first one on every call, so the cost grows with the
            // number of groups.
            int[] at = connector.locate(position);
            return at[1] < 0 ? TYPE_GROUP : getChildType(at[0], at[1]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType)
                    : onCreateChildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] at = connector.locate(position);
            if (at[1] < 0) {
                onBindGroupViewHolder(at[0], connector.isExpanded(at[0]), holder);
                // The lambda keeps the group index from this bind; it stays correct because every
                // expand or collapse rebinds all rows.
                holder.itemView.setOnClickListener(v -> list.onGroupRowClick(v, at[0]));
            } else {
                // isLastChild is true only for the final child index, e.g. index 2 in a group of 3
                // children.
                onBindChildViewHolder(at[0], at[1], at[1] == getChildrenCount(at[0]) - 1, holder);
            }
        }
    }
}
