/*
 * Count-based variant of SevenDay3TimesRate that allows a guide while the stored normalCount is
 * below maxTimes, two by default, and ignores the time range. It reuses the parent's
 * isAllowToGuide, so a new or version-changed row is written with normalCount 1 and allowed, with
 * the date column cleared to an empty string.
 */
package rate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.alrivio.AlriVioLog;

public class SameVersion2TimesRate extends SevenDay3TimesRate {
    public SameVersion2TimesRate(Context mContext, String switchName, String packageName, int appVersionCode) {
        super(mContext, switchName, packageName, appVersionCode);
    }

    @Override
    protected void fillUpdateValues(ContentValues values, String value) {
        // value comes from updateAppData as the incremented count. Each allowed guide also resets
        // failCount to 0.
        values.put("normalCount", Integer.parseInt(value));
        values.put("date", "");
        values.put("failCount", 0);
    }

    @Override
    protected void fillInsertValues(ContentValues values) {
        values.put("normalCount", 1);
        values.put("date", "");
        values.put("failCount", 0);
    }

    @Override
    protected boolean hasValidSettings(int timeRangeDays, int maxTimes) {
        if (maxTimes == 0) {
            AlriVioLog.debugTagged("SameVersion2Times", "use default settings");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean updateAppData(Cursor cursor) {
        if (cursor == null) {
            AlriVioLog.warnTagged("SameVersion2Times", "sendUpdateOneMessage cursor is nul or mHandler is null");
            return false;
        } else {
            String value = null;
            boolean bSatisfyParam = false;
            int normalCountIndex = cursor.getColumnIndex("normalCount");
            this.normalCount = cursor.getInt(normalCountIndex);
            // Only maxTimes is used, falling back to 2 when the config gives no usable row.
            // maxTimes is static, so this value is also seen by SevenDay3TimesRate instances.
            if (!this.loadRateSettings("SameVersion2Times")) {
                maxTimes = 2;
            }

            // For example, with maxTimes 2, a stored 1 becomes 2 and is allowed. A stored 2 is
            // refused and failCount grows, stopping once it reaches 4.
            if (this.normalCount < maxTimes) {
                value = String.valueOf(this.normalCount + 1);
                bSatisfyParam = true;
            }

            if (bSatisfyParam) {
                this.updateAppOneData(value);
            } else if (this.failCount <= 3) {
                ++this.failCount;
                this.updateFailCount(this.failCount);
            }

            return bSatisfyParam;
        }
    }
}
