/*
 * Stand-in for the vendor animation library's composition (not served by any registry): the
 * frame range of a loaded animation.
 */
package com.oplus.anim;

public class EffectiveAnimationComposition {
    private final float startFrame;
    private final float endFrame;

    public EffectiveAnimationComposition(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getDurationFrames() {
        return endFrame - startFrame;
    }
}
