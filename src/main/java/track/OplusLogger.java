/*
 * Logging helpers that prefix every tag with "OplusTrack-" and get the message from a
 * MessageSupplier, so the text is built only when a line is logged.
 */
package track;

import android.util.Log;

public abstract class OplusLogger {
	/**
	 * This is off by default. debug, info and verbose log only after setEnabled(true), while error
	 * and warn always log.
	 */
	private static boolean enabled;

	public static void debug(String tag, MessageSupplier message) {
		if (enabled) {
			Log.d("OplusTrack-" + tag, (String)message.get());
		}

	}

	public static void error(String tag, MessageSupplier message) {
		Log.e("OplusTrack-" + tag, (String)message.get());
	}

	public static void info(String tag, MessageSupplier message) {
		if (enabled) {
			Log.i("OplusTrack-" + tag, (String)message.get());
		}

	}

	public static void setEnabled(boolean enabled) {
		OplusLogger.enabled = enabled;
	}

	public static void verbose(String tag, MessageSupplier message) {
		if (enabled) {
			Log.v("OplusTrack-" + tag, (String)message.get());
		}

	}

	public static void warn(String tag, MessageSupplier message) {
		Log.w("OplusTrack-" + tag, (String)message.get());
	}
}
