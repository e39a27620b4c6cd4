package quality.compat;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

/**
 * Attaches exception to cause as suppressed; the platform call is used only when the SDK check
 * passes.
 */
public class SuppressingThrowable extends PlatformImplementations {
    private final boolean isSdkAtLeast(int i) {
        Integer num = SdkVersionHolder.SDK_INT;
        // An unknown SDK level counts as new enough.
        return num == null || num.intValue() >= i;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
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
            Integer num;
            try {
                Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                num = Integer.valueOf(obj instanceof Integer ? ((Integer) obj).intValue() : 0);
            } catch (Throwable unused) {
                num = null;
            }
            // A non-Integer field reads as 0, and 0 or a failed lookup both become null.
            SDK_INT = num != null && 0 < num.intValue() ? num : null;
        }

        private SdkVersionHolder() {
        }
    }
}
