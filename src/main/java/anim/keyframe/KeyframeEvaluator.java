/*
 * Passes interpolation inputs to getValue through one reused KeyframeParams object, so a subclass
 * can override getValue to compute a value from them. The base getValue ignores its inputs and
 * returns the fixed value given at construction.
 */
package anim.keyframe;

import animation.KeyframeAnimation;

public class KeyframeEvaluator {
    private KeyframeAnimation interpolator;
    private final KeyframeParams frameParams = new KeyframeParams();
    protected Object value;

    public KeyframeEvaluator() {
        this.value = null;
    }

    public Object getValue(KeyframeParams keyframeParams) {
        return this.value;
    }

    public KeyframeEvaluator(Object value) {
        this.value = value;
    }

    public final Object interpolate(float startX, float startY, Object startValue, Object endValue, float startFrame, float endFrame, float endX) {
        return getValue(this.frameParams.setValues(startX, startY, startValue, endValue, startFrame, endFrame, endX));
    }

    public final void setInterpolator(KeyframeAnimation animation) {
        this.interpolator = animation;
    }
}
