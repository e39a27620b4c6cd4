/*
 * Holds one animation keyframe: a start and end value, the frame span they cover and the easing
 * used between them. It turns that frame span into a 0-to-1 progress range of the owning
 * composition. getStartProgress and getEndProgress work out that range on first use and cache it,
 * and containsFrame tests a progress against it. The value getters likewise cache the stored
 * values as primitives. A keyframe built without a composition reports the whole 0-to-1 range, and
 * with no interpolators it counts as linear.
 */
package anim.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.oplus.anim.EffectiveAnimationComposition;

public class Keyframe {
    /**
     * Null for the value-only constructors and for create; the progress getters then skip scaling
     * and return the fixed bounds 0 and 1.
     */
    private final EffectiveAnimationComposition composition;
    /**
     * A null endFrame makes getEndProgress report 1, so the keyframe runs to the end of the
     * composition.
     */
    public Float endFrame;
    // Sentinel values mark the cached numbers as not yet computed
    private float startValueFloat = -3987645.8f;
    private float endValueFloat = -3987645.8f;
    private int startValueInt = 784923401;
    private int endValueInt = 784923401;
    public final Interpolator interpolator;
    public final float startFrame;
    /**
     * Float.MIN_VALUE means not yet computed; the progress getters fill these on their first call.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;
    public PointF startPoint = null;
    public PointF endPoint = null;
    public Object endValue;
    public final Object startValue;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;

    /**
     * Takes a combined interpolator and per-axis ones together; each public constructor below sets
     * only one kind and leaves the other null.
     */
    protected Keyframe(EffectiveAnimationComposition composition, Object startValue, Object endValue, Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(EffectiveAnimationComposition composition, Object startValue, Object endValue, Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(EffectiveAnimationComposition composition, Object startValue, Object endValue, Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Builds a keyframe that holds one value throughout; with no composition its progress range is
     * 0 to 1.
     */
    public Keyframe(Object value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Reached only through create; like the single-value constructor it spans the whole 0-to-1
     * range.
     */
    private Keyframe(Object startValue, Object endValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Half-open test, so a progress equal to the end bound falls outside and a boundary shared by
     * adjacent keyframes belongs to the later one. Example: a range of 0.25 to 0.5 contains 0.25
     * but not 0.5.
     */
    public boolean containsFrame(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * The new keyframe keeps only the two values; it has no composition, interpolators or frames,
     * so it spans 0 to 1 and isLinear returns true.
     */
    public Keyframe create(Object startValue, Object endValue) {
        return new Keyframe(startValue, endValue);
    }

    public float getEndProgress() {
        if (this.composition == null) {
            return 1.0f;
        }
        // Computed once, so endFrame must hold its final value before the first call; later
        // changes to it are not picked up.
        if (this.endProgress == Float.MIN_VALUE) {
            if (this.endFrame == null) {
                this.endProgress = 1.0f;
            } else {
                // Adds the frame span scaled the same way as the start. Example: start progress
                // 0.25, frames 35 to 60, getDurationFrames() = 100 gives 0.25 + 25/100 = 0.5.
                this.endProgress = getStartProgress() + ((this.endFrame.floatValue() - this.startFrame) / this.composition.getDurationFrames());
            }
        }
        return this.endProgress;
    }

    public float getEndValueFloat() {
        // Unboxes on the first call; the cast throws ClassCastException if endValue is not a
        // Float.
        if (this.endValueFloat == -3987645.8f) {
            this.endValueFloat = ((Float) this.endValue).floatValue();
        }
        return this.endValueFloat;
    }

    public int getEndValueInt() {
        // Unboxes on the first call; the cast throws ClassCastException if endValue is not an
        // Integer.
        if (this.endValueInt == 784923401) {
            this.endValueInt = ((Integer) this.endValue).intValue();
        }
        return this.endValueInt;
    }

    public float getStartProgress() {
        EffectiveAnimationComposition composition = this.composition;
        if (composition == null) {
            return 0.0f;
        }
        // Measured from the composition's own start frame, so a keyframe placed at that frame maps
        // to progress 0.
        if (this.startProgress == Float.MIN_VALUE) {
            // Example: startFrame 35, getStartFrame() = 10, getDurationFrames() = 100 gives
            // (35 - 10) / 100 = 0.25.
            this.startProgress = (this.startFrame - composition.getStartFrame()) / this.composition.getDurationFrames();
        }
        return this.startProgress;
    }

    public float getStartValueFloat() {
        if (this.startValueFloat == -3987645.8f) {
            this.startValueFloat = ((Float) this.startValue).floatValue();
        }
        return this.startValueFloat;
    }

    public int getStartValueInt() {
        if (this.startValueInt == 784923401) {
            this.startValueInt = ((Integer) this.startValue).intValue();
        }
        return this.startValueInt;
    }

    /**
     * True only when no easing of either kind is set, as with the value-only constructors and
     * create.
     */
    public boolean isLinear() {
        return this.interpolator == null && this.xInterpolator == null && this.yInterpolator == null;
    }

    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
