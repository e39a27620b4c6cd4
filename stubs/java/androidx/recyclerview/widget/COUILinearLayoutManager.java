/*
 * Stand-in for the vendor UI library's layout manager (not served by any registry): a plain
 * LinearLayoutManager.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class COUILinearLayoutManager extends LinearLayoutManager {
    public COUILinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
