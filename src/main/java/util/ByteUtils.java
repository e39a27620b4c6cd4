/*
 * A static helper that encodes text with a fixed charset.
 */
package util;

import java.nio.charset.StandardCharsets;

public class ByteUtils {
    /** The text's UTF-8 bytes; null for null. */
    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
