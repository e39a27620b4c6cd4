/*
 * Returns the app info string that AppInfoSource reads for the given context.
 */
package track;

import android.content.Context;

import appinfo.AppInfoSource;

public abstract class AppInfoUtils {
   public static String getAppInfo(Context context) {
      return AppInfoSource.readAppInfo(context);
   }
}
