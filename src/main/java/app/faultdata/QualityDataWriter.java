/*
 * Stores quality records through the content provider at ProviderUris.qualityUri as a DataHub
 * listener. update casts its data to a list of ContentValues and hands it to updateDb, which
 * filters the rows and bulk-inserts the ones it keeps. clean deletes rows chosen by the keys of a
 * Bundle.
 */
package app.faultdata;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;

public class QualityDataWriter implements DataHub.DataListener {
   private Context context;

   QualityDataWriter(Context context) {
      this.context = context;
   }

   @Override
   public void clean(Bundle bundle) {
      // A null bundle deletes nothing. A bundle with none of the keys set falls through to the
      // last branch and deletes every quality row.
      if (bundle == null) {
         return;
      }

      String packageName = bundle.getString("packageName", "");
      String androidVersion = bundle.getString("androidVersion", "");
      boolean shouldCleanByAndroid = bundle.getBoolean("shouldCleanByAndroid", false);
      AlriVioLog.debugTagged("QualityDataManager", "cleanDb shouldCleanByAndroid=" + shouldCleanByAndroid);
      // The Android filter wins only when the flag is true and a version is given. For example,
      // flag true, empty androidVersion and packageName "a.b" deletes the rows whose packageName
      // is "a.b".
      if (shouldCleanByAndroid && !TextUtils.isEmpty(androidVersion)) {
         this.context.getContentResolver().delete(ProviderUris.qualityUri, "androidSdk=?", new String[]{androidVersion});
      } else if (!TextUtils.isEmpty(packageName)) {
         this.context.getContentResolver().delete(ProviderUris.qualityUri, "packageName=?", new String[]{packageName});
      } else {
         this.context.getContentResolver().delete(ProviderUris.qualityUri, null, null);
      }
   }

   public void updateDb(List list) {
      // A null or empty list only logs a warning, and no insert is made.
      if (list != null && list.size() != 0) {
         List filtered = new LinkedList();
         Iterator iterator = list.iterator();

         while (iterator.hasNext()) {
            // The values are copied before the type key is removed, so the caller's ContentValues
            // keep their isCompability entry.
            ContentValues copy = new ContentValues();
            ContentValues values = (ContentValues) iterator.next();
            String dataType = values.getAsString("isCompability");
            // only rows without a data type or of the quality center type (5) are stored
            if (TextUtils.isEmpty(dataType) || Integer.parseInt(dataType) == 5) {
               copy.putAll(values);
               copy.remove("isCompability");
               filtered.add(copy);
            } else {
               AlriVioLog.warnTagged("QualityDataManager", "ignore updateDb, dataType != qualityCenter");
            }
         }

         // If every row is filtered out, bulkInsert still runs, with an empty array.
         ContentValues[] valuesArray = new ContentValues[filtered.size()];
         filtered.toArray(valuesArray);
         int insertedRows = this.context.getContentResolver().bulkInsert(ProviderUris.qualityUri, valuesArray);
         filtered.clear();
         AlriVioLog.debugTagged("QualityDataManager", "updateDb bulkInsert successRow=" + insertedRows);
      } else {
         AlriVioLog.warnTagged("QualityDataManager", "updateDb,values is error!");
      }
   }

   @Override
   public void update(Object data) {
      // Data that is not a List throws ClassCastException here.
      this.updateDb((List)data);
   }
}
