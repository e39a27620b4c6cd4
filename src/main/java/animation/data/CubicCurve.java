/*
 * Holds one cubic segment as two control points and an end vertex, each a mutable PointF. The
 * setters write into those same points in place, so any PointF returned by a getter or passed to
 * the second constructor sees later changes.
 */
package animation.data;

import android.graphics.PointF;

import androidx.annotation.NonNull;

/**
 * Data class to hold animation point values
 */
public class CubicCurve {
    @NonNull
    private final PointF controlPoint1;
    @NonNull
    private final PointF controlPoint2;
    @NonNull
    private final PointF vertex;

    public CubicCurve() {
        this.controlPoint1 = new PointF();
        this.controlPoint2 = new PointF();
        this.vertex = new PointF();
    }

    public CubicCurve(@NonNull PointF controlPoint1, @NonNull PointF controlPoint2, @NonNull PointF vertex) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.vertex = vertex;
    }

    @NonNull
    public PointF getControlPoint1() {
        return controlPoint1;
    }

    @NonNull
    public PointF getControlPoint2() {
        return controlPoint2;
    }

    @NonNull
    public PointF getVertex() {
        return vertex;
    }

    public void setControlPoint1(float x, float y) {
        controlPoint1.set(x, y);
    }

    public void setControlPoint2(float x, float y) {
        controlPoint2.set(x, y);
    }

    public void setVertex(float x, float y) {
        vertex.set(x, y);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the vertex first, then both control points, each rounded to two decimals, e.g.
        // v=1.00,2.00 cp1=0.50,0.50 cp2=0.75,1.00. String.format uses the default locale, so the
        // decimal mark can differ.
        return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f", vertex.x, vertex.y, controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y);
    }
}
