/*
 * Records whether each group is expanded and turns flat row positions into group and child
 * indexes. Both the row count and the lookup are computed on demand by walking the groups from
 * zero. Child counts are asked for only for expanded groups.
 */
package com.oplus.thirdkit.faultscan.view.expandable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which groups of an expandable list are expanded, and maps the list's flat positions to
 * groups and children.
 */
public class ExpandableRecyclerConnector {
    private final COUIExpandableRecyclerView.ExpandableAdapter adapter;
    /**
     * Keyed by group index, so a state belongs to a position and not to the data shown there.
     */
    private final Map<Integer, ExpandState> states = new HashMap<>();

    /** The expanded state of one group; animating is true while it opens or closes. */
    public static class ExpandState {
        public boolean expanded;
        public boolean animating;
    }

    ExpandableRecyclerConnector(COUIExpandableRecyclerView.ExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    public ExpandState getExpandState(int groupPosition) {
        ExpandState state = states.get(groupPosition);
        // Even a read creates and stores a default, collapsed state.
        if (state == null) {
            state = new ExpandState();
            states.put(groupPosition, state);
        }
        return state;
    }

    boolean isExpanded(int groupPosition) {
        return getExpandState(groupPosition).expanded;
    }

    void setExpanded(int groupPosition, boolean expanded) {
        getExpandState(groupPosition).expanded = expanded;
        adapter.notifyDataSetChanged();
    }

    int getFlatCount() {
        int count = 0;
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Example: group 0 expanded with 2 children, group 1 collapsed, and group 2 expanded
            // with 1 child give 3 + 1 + 2 = 6 rows.
            count += 1 + (isExpanded(group) ? adapter.getChildrenCount(group) : 0);
        }
        return count;
    }

    /** The group and child at a flat position; child is -1 for the group's own row. */
    int[] locate(int flatPosition) {
        int position = flatPosition;
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // In the six-row example, position 4 drops to 3 at group 0's row and to 1 after its
            // two children, then to 0 at group 1's row, so it lands on group 2's own row.
            if (position == 0) {
                return new int[]{group, -1};
            }
            position--;
            int children = isExpanded(group) ? adapter.getChildrenCount(group) : 0;
            if (position < children) {
                return new int[]{group, position};
            }
            position -= children;
        }
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }
}
