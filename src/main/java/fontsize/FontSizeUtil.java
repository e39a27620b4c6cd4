/*
 * Caps how far text grows with the font scale.
 */
package fontsize;

public class FontSizeUtil {
    /**
     * The text size for the system font scale, growing at most to the size at scale 1.3 when
     * level is 2 (1.15 below that, any scale above).
     */
    public static float getSuitableFontSize(float size, float fontScale, int level) {
        float maxScale = level >= 3 ? Float.MAX_VALUE : level == 2 ? 1.3f : 1.15f;
        // Dividing by fontScale removes the scaling already in size: a size of 26 at scale 2 with
        // level 2 gives 13 × 1.3 = 16.9.
        return size / fontScale * Math.min(fontScale, maxScale);
    }
}
