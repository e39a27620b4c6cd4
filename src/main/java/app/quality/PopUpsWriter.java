/*
 * Turns the pop-up part of each quality item into a row of popName, maxTime and timeRange. Rows
 * wait in the inherited rows list until flush writes the batch to DataHub under type code 4.
 */
package app.quality;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.alrivio.faulthelper.bean.PopUps;
import com.oplus.alrivio.faulthelper.bean.QualityItem;

import app.faultdata.DataHub;

public class PopUpsWriter extends QualityDataWriter {

    public PopUpsWriter(Context context) {
        super(context);
    }

    @Override
    public void collect(QualityItem item, int appVersionCode, String sourcePackage, String sourceVersionName, String sourceRomVersion) {
        PopUps quality = item.getPopUps();
        if (quality == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("popName", quality.getPopName());
        contentValues.put("maxTime", quality.getMaxTime());
        contentValues.put("timeRange", quality.getTimeRange());
        rows.add(contentValues);
    }

    @Override
    public void flush() {
        // Nothing is written for an empty batch, and clearing afterwards lets the same writer
        // collect again.
        if (rows.size() > 0) {
            DataHub.getInstance(context).updateByType(4, rows);
            rows.clear();
        }
    }
}
