/*
 * Helpers that read the night-mode bit of the current configuration and toggle force-dark on a
 * single view.
 */
package darkmode;

import android.content.Context;
import android.view.View;

public abstract class DarkModeUtils {
   public static boolean isNightMode(Context context) {
      // It masks uiMode with UI_MODE_NIGHT_MASK (48) and compares the result with
      // UI_MODE_NIGHT_YES (32).
      return 32 == (context.getResources().getConfiguration().uiMode & 48);
   }

   public static void setForceDarkAllowed(View view, boolean allowed) {
      view.setForceDarkAllowed(allowed);
   }
}
