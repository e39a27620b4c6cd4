/*
 * Records one throwable as suppressed by another. It uses the platform Throwable.addSuppressed
 * when the Android SDK level is at least 19 or cannot be read, and otherwise defers to the
 * superclass. The SDK level is read once by reflection, when the nested holder class is first
 * used.
 */
package quality.compat;

import kotlin.internal.PlatformImplementations;

import java.util.Objects;

public class SuppressingThrowable extends PlatformImplementations {
    private final boolean isSdkAtLeast(int version) {
        Integer sdkInt = SdkVersionHolder.SDK_INT;
        // A null level, as on a plain JVM without Android classes, counts as new enough.
        return sdkInt == null || sdkInt >= version;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Objects.requireNonNull(cause, "cause");
        Objects.requireNonNull(exception, "exception");
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    private static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();

        // Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive
        public static final Integer SDK_INT;

        static {
            Integer sdkInt;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                // Any non-Integer field value becomes 0, which then ends as null below.
                sdkInt = value instanceof Integer ? (Integer) value : 0;
            } catch (Throwable e) {
                sdkInt = null;
            }
            SDK_INT = sdkInt != null && 0 < sdkInt ? sdkInt : null;
        }

        private SdkVersionHolder() {
        }
    }
}
