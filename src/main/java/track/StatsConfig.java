/*
 * Tells whether statistics are supported by asking PrimaryDispatcher.isAvailable for the given
 * context.
 */
package track;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import session.PrimaryDispatcher;

public abstract class StatsConfig {
	private static final String decodedConstant = new String(Base64.decode("Y29tLm5lYXJtZS5zdGF0aXN0aWNzLnJvbQ==", 0), StandardCharsets.UTF_8);

	public static boolean isStatsSupported(Context context) {
		return PrimaryDispatcher.isAvailable(context);
	}
}
