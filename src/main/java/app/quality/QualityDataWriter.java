/*
 * Collects app-compatibility rows from quality items and writes them in one batch through
 * DataHub.updateCompability. Callers call collect for each item and then flush once. Subclasses
 * reuse the rows buffer and context but replace both methods to store other parts of the item
 * under their own type codes.
 */
package app.quality;

import android.content.ContentValues;
import android.content.Context;

import com.oplus.alrivio.faulthelper.bean.AppQualityInfo;
import com.oplus.alrivio.faulthelper.bean.QualityItem;

import app.alrivio.AlriVioLog;

import java.util.LinkedList;
import java.util.List;

import app.faultdata.DataHub;

import app.dialog.AppUtils;

public class QualityDataWriter {

    protected Context context;
    /**
     * Rows gathered by collect that wait for flush; emptied after each write.
     */
    protected List rows = new LinkedList();

    public QualityDataWriter(Context context) {
        this.context = context;
    }

    public void collect(QualityItem item, int appVersionCode, String sourcePackage, String sourceVersionName, String sourceRomVersion) {
        AppQualityInfo quality = item.getAppInfo();
        ContentValues contentValues = new ContentValues();
        // A row is kept only when the item has app info whose version code is at least
        // appVersionCode. For example, data for 120 is kept against 118 and dropped against 125. A
        // code of -1 from AppUtils.getDataTypeCode also drops the item; any other code is stored
        // as isCompability.
        if (quality != null && quality.getVersionCode() >= appVersionCode) {
            int dataCmp = AppUtils.getDataTypeCode(quality);
            if (dataCmp == -1) {
                AlriVioLog.debugTagged("BaseData", "ignore:" + item);
                return;
            }
            AlriVioLog.debugTagged("BaseData", "add:" + item);
            contentValues.put("id", item.getId());
            contentValues.put("packageName", sourcePackage);
            contentValues.put("targetSdk", quality.getAndroidSdk());
            contentValues.put("androidSdk", sourceVersionName);
            contentValues.put("osVersion", sourceRomVersion);
            contentValues.put("appVersionCode", quality.getVersionCode());
            contentValues.put("appVersionName", quality.getVersionName());
            contentValues.put("faultReason", quality.getFaultReason());
            contentValues.put("keyReason", quality.getKeyReason());
            contentValues.put("dataVersion", item.getDataVersion());
            contentValues.put("dialogType", quality.getDialogType());
            contentValues.put("isCompability", dataCmp);
            contentValues.put("prompt", quality.getPrompt());
            contentValues.put("faqId", quality.getFaqId());
            contentValues.put("almId", quality.getAlmId());
            rows.add(contentValues);
        }
    }

    public void flush() {
        if (rows.size() > 0) {
            DataHub.getInstance(context).updateCompability(rows);
            rows.clear();
        }
    }
}
