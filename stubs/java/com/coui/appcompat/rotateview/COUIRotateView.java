/*
 * Stand-in for the vendor UI library's expand arrow (not served by any registry): an ImageView
 * that points down when expanded and right when collapsed.
 */
package com.coui.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class COUIRotateView extends ImageView {
    private boolean expanded;

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setRotation(expanded ? 90 : 0);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Turns the arrow to the other state. */
    public void startRotateAnimation() {
        setExpanded(!expanded);
    }
}
