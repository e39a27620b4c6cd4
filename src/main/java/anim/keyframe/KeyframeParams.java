/*
 * A mutable holder for the seven inputs of one interpolation step, read back through getters.
 * setValues overwrites every field and returns the same instance, so a caller that reuses one
 * object sees each call's values replace the previous ones.
 */
package anim.keyframe;

public class KeyframeParams {
    private float startX;
    private float startY;
    private Object startValue;
    private Object endValue;
    private float startFrame;
    private float endFrame;
    private float endX;

    public float getStartY() {
        return this.startY;
    }

    public Object getEndValue() {
        return this.endValue;
    }

    public float getEndFrame() {
        return this.endFrame;
    }

    public float getStartFrame() {
        return this.startFrame;
    }

    public float getEndX() {
        return this.endX;
    }

    public float getStartX() {
        return this.startX;
    }

    public Object getStartValue() {
        return this.startValue;
    }

    /**
     * Returns this so the filled object can be handed straight to a consumer.
     */
    public KeyframeParams setValues(float startX, float startY, Object startValue, Object endValue, float startFrame, float endFrame, float endX) {
        this.startX = startX;
        this.startY = startY;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.endX = endX;
        return this;
    }
}
