/*
 * A mutable pair of horizontal and vertical scale factors that defaults to 1 on both axes. It can
 * be reset in place and compared against two floats by exact equality.
 */
package anim.keyframe;

public class ScaleXY {
    private float scaleX;
    private float scaleY;

    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public ScaleXY() {
        this(1.0f, 1.0f);
    }

    public boolean equalsXY(float scaleX, float scaleY) {
        return this.scaleX == scaleX && this.scaleY == scaleY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public String toString() {
        return getScaleX() + "x" + getScaleY();
    }
}
