/*
 * Stand-in for the vendor UI library's RecyclerView (not served by any registry): a plain
 * RecyclerView whose over-scroll effect can be switched off, and the divider hooks its rows
 * implement, which this stand-in draws no dividers from.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * What a row tells the list's divider drawing: start and end insets, whether a divider is
     * drawn under it, and the views it lines up with.
     */
    public interface DividerItem {
        int getDividerStartInset();

        boolean drawDivider();

        int getDividerEndInset();

        View getDividerStartAlignView();

        View getDividerEndAlignView();
    }

    public void setOverScrollEnable(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }
}
