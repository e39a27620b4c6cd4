/*
 * Item decoration that adds a fixed gap below every row of a RecyclerView.
 */
package app.compatibility;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the rows of a list: each row gets the given gap, in dp, below it.
 */
public class GridDividerFilter extends RecyclerView.ItemDecoration {
    private final int gap;

    public GridDividerFilter(Context context, int gapDp) {
        // Converts dp to px, e.g. 8 dp at density 2.75 gives 22 px.
        gap = Math.round(gapDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the last row gets the gap too.
        outRect.set(0, 0, 0, gap);
    }
}
