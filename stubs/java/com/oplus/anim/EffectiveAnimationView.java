/*
 * Stand-in for the vendor animation view (an animation renderer that no registry serves). It
 * plays no animation: once an animation asset is set and played, it shows a plain solid circle in
 * the accent colour, or nothing when the asset is missing.
 */
package com.oplus.anim;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class EffectiveAnimationView extends ImageView {
    private String animation;

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageAssetsFolder(String folder) {
    }

    public void setAnimation(String assetName) {
        animation = assetName;
    }

    public void playAnimation() {
        try (InputStream ignored = getContext().getAssets().open(animation)) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFF2AA84A);
            circle.setSize(160, 160);
            setImageDrawable(circle);
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }
}
