/*
 * Saves the bizVersion and update time from a server ResponseBean to the provider at
 * ProviderUris.updateInfoUri. The device fields model, androidVersion, osVersion and chipBrand
 * come from BaseDeviceDataManager. DataHub delivers the bean through update, and clean does
 * nothing.
 */
package app.faultdata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.alrivio.faulthelper.bean.ResponseBean;

import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;

public class UpdateInfoWriter extends BaseDeviceDataManager implements DataHub.DataListener {
   UpdateInfoWriter(Context context) {
      super(context);
   }

   @Override
   public void clean(Bundle bundle) {
   }

   /**
    * Keeps one row per model, androidSdk and osVersion. That row is updated when found and
    * inserted otherwise. The columns and selectionArgs must stay in the same order.
    */
   public void saveUpdateInfo(ResponseBean bean) {
      // The bean must be non-null, because it is dereferenced before the try block.
      int bizVersion = bean.getBizVersion();
      long updateTime = bean.getUpdateTime();
      ContentValues values = new ContentValues();
      values.put("model", this.model);
      values.put("androidSdk", androidVersion);
      values.put("osVersion", osVersion);
      values.put("chipBrand", chipBrand);
      // An update time of zero is replaced by the current wall-clock time in milliseconds.
      if (updateTime == 0L) {
         values.put("updateTime", System.currentTimeMillis());
      } else {
         values.put("updateTime", updateTime);
      }

      values.put("bizVersion", bizVersion);
      String[] selectionArgs = new String[]{this.model, androidVersion, osVersion};
      Cursor cursor = null;
      // Any exception from the query, update or insert is logged and swallowed, so the caller gets
      // no failure signal.
      try {
         ContentResolver resolver = this.context.getContentResolver();
         Uri uri = ProviderUris.updateInfoUri;
         cursor = resolver.query(uri, null, "model=? AND androidSdk=? AND osVersion=?", selectionArgs, null);
         // update the existing row for this device, otherwise insert a new one
         if (cursor != null && cursor.getCount() > 0) {
            this.context.getContentResolver().update(uri, values, "model=? AND androidSdk=? AND osVersion=?", selectionArgs);
         } else {
            this.context.getContentResolver().insert(uri, values);
         }
      } catch (Exception e) {
         AlriVioLog.errorTagged("UpdateInfoDataManager", "" + e.getMessage());
      } finally {
         // The cursor is closed on every path, including after an exception, and a failure to
         // close is only logged.
         if (cursor != null) {
            try {
               cursor.close();
            } catch (Exception e) {
               AlriVioLog.errorTagged("UpdateInfoDataManager", "close cursor error.");
            }
         }
      }
   }

   @Override
   public void update(Object data) {
      // Data that is not a ResponseBean throws ClassCastException.
      this.saveUpdateInfo((ResponseBean)data);
   }
}
