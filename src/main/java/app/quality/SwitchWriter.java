/*
 * Turns the switch part of each quality item into a row of switchName and switchStatus. Rows wait
 * in the inherited rows list until flush writes the batch to DataHub under type code 5; items
 * without that part are skipped.
 */
package app.quality;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.alrivio.faulthelper.bean.QualityItem;
import com.oplus.alrivio.faulthelper.bean.SwitchInfo;

import app.faultdata.DataHub;

public class SwitchWriter extends QualityDataWriter {

    public SwitchWriter(Context context) {
        super(context);
    }

    @Override
    public void collect(QualityItem item, int appVersionCode, String sourcePackage, String sourceVersionName, String sourceRomVersion) {
        SwitchInfo quality = item.getSwitchInfo();
        if (quality == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("switchName", quality.getSwitchName());
        contentValues.put("switchStatus", quality.getSwitchStatus());
        // Only the switch fields are stored; the package and version arguments go unused.
        rows.add(contentValues);
    }

    @Override
    public void flush() {
        if (rows.size() > 0) {
            DataHub.getInstance(context).updateByType(5, rows);
            rows.clear();
        }
    }
}
