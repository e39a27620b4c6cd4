/*
 * Turns the exception-stack part of each quality item into a row of dataType, faultReason and
 * keyReason. Rows wait in the inherited rows list until flush writes the batch to DataHub under
 * type code 3.
 */
package app.quality;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.alrivio.faulthelper.bean.ExceptionStack;
import com.oplus.alrivio.faulthelper.bean.QualityItem;

import app.faultdata.DataHub;

public class ExceptionStackWriter extends QualityDataWriter {

    public ExceptionStackWriter(Context context) {
        super(context);
    }

    @Override
    public void collect(QualityItem item, int appVersionCode, String sourcePackage, String sourceVersionName, String sourceRomVersion) {
        // Items whose exception-stack part is null yield no row. The version and package arguments
        // are not used here.
        ExceptionStack quality = item.getExceptionStack();
        if (quality == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("dataType", quality.getDataType());
        contentValues.put("faultReason", quality.getFaultReason());
        contentValues.put("keyReason", quality.getKeyReason());
        rows.add(contentValues);
    }

    @Override
    public void flush() {
        if (rows.size() > 0) {
            DataHub.getInstance(context).updateByType(3, rows);
            rows.clear();
        }
    }
}
