/*
 * Stand-in for the vendor UI library's rounded image view (not served by any registry): a plain
 * ImageView.
 */
package com.coui.appcompat.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class COUIRoundImageView extends ImageView {
    public COUIRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
