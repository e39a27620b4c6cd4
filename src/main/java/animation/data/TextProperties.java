/*
 * Mutable holder for a piece of text with its font, layout, colors and placement. It is filled
 * either by the full constructor or by assign on an instance made with the empty constructor, so
 * one object can be refilled. The hash uses only text, font name, size, justification, fill color,
 * stroke width and stroke color; tracking, line metrics, caps, position and anchor do not change
 * it.
 */
package animation.data;

import android.graphics.PointF;

import androidx.annotation.NonNull;

/**
 * Data class to hold the properties of a text document.
 */
public class TextProperties {
    public String text;
    @NonNull
    public String fontName;
    public float fontSize;
    @NonNull
    public Justification justification;
    public int fillColor;
    public float strokeWidth;
    public float tracking;
    public int strokeColor;
    public int lineHeight;
    public float lineSpacing;
    public boolean allCaps;
    @NonNull
    public PointF position;
    @NonNull
    public PointF anchor;

    public TextProperties(String text, @NonNull String fontName, float fontSize,
                          @NonNull Justification justification, int fillColor,
                          float strokeWidth, float tracking, int strokeColor,
                          int lineHeight, float lineSpacing, boolean allCaps,
                          @NonNull PointF position, @NonNull PointF anchor) {
        assign(text, fontName, fontSize, justification, fillColor, strokeWidth, tracking, strokeColor, lineHeight, lineSpacing, allCaps, position, anchor);
    }

    public TextProperties() {

    }

    public void assign(String text, @NonNull String fontName, float fontSize,
                       @NonNull Justification justification, int fillColor,
                       float strokeWidth, float tracking, int strokeColor,
                       int lineHeight, float lineSpacing, boolean allCaps,
                       @NonNull PointF position, @NonNull PointF anchor) {
        this.text = text;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.justification = justification;
        this.fillColor = fillColor;
        this.strokeWidth = strokeWidth;
        this.tracking = tracking;
        this.strokeColor = strokeColor;
        this.lineHeight = lineHeight;
        this.lineSpacing = lineSpacing;
        this.allCaps = allCaps;
        this.position = position;
        this.anchor = anchor;
    }


    public enum Justification {
        LEFT_ALIGN,
        RIGHT_ALIGN,
        CENTER
    }

    @Override
    public int hashCode() {
        int result = text.hashCode();
        result = 31 * result + fontName.hashCode();
        // fontSize is added as a float and the sum is cast back to int, which truncates: result
        // 100 with size 12.5 gives (int)(3100 + 12.5) = 3112.
        result = (int) (31 * result + fontSize);
        result = 31 * result + justification.ordinal();
        result = 31 * result + fillColor;
        // The int bits are sign-extended to a long. For a non-negative width the shift gives 0 and
        // the bits pass through unchanged; for a negative width the upper half is all ones, so the
        // XOR inverts the low 32 bits.
        long strokeWidthBits = Float.floatToRawIntBits(strokeWidth);
        result = 31 * result + (int) (strokeWidthBits ^ strokeWidthBits >>> 32);
        result = 31 * result + strokeColor;
        return result;
    }
}
