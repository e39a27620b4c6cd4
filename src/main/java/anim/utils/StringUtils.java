/*
 * Null-safe wrapper over String.endsWith for checking a text's suffix.
 */
package anim.utils;

public class StringUtils {
    /** Whether text ends with suffix; a null text never does. */
    public static boolean endsWith(String text, String suffix) {
        return text != null && text.endsWith(suffix);
    }
}
