/*
 * Rate limit for memory guides that allows one guide per package, version, event tag and guide
 * type every two hours, tracked in the memory table. isAllowToGuide looks the row up. With no row
 * it allows the guide and inserts a row stamped with the current time. Otherwise updateAppData
 * passes the stored date to isRateLimited, which allows only when more than minIntervalMillis has
 * passed and then stores the new time. The overridden insertAppRecord and updateAppOneData call
 * the overridden insertRate and updateRate, so these writes target the memory table.
 */
package rate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;

public class MemoryRate extends SevenDay3TimesRate {
    private static String tag = "MemoryRate";
    /**
     * 7200000 ms is two hours, and isRateLimited requires strictly more than this between the
     * stored time and the current time.
     */
    private static long minIntervalMillis = 7200000L;
    private String eventTag;
    private int guideType;

    public MemoryRate(Context mContext, String switchName, String packageName, int appVersionCode, String eventTag, int guideType) {
        super(mContext, switchName, packageName, appVersionCode);
        this.eventTag = eventTag;
        this.guideType = guideType;
    }

    @Override
    public void insertRate(ContentValues values) {
        try {
            AlriVioLog.debugTagged(tag, "inser oplus_memory table");
            this.context.getContentResolver().insert(ProviderUris.memoryUri, values);
        } catch (Exception e) {
            AlriVioLog.errorTagged(tag, "insertRate has error = " + e.getMessage());
        }

    }

    @Override
    public boolean isAllowToGuide() {
        boolean bSatisfyParam = false;
        if (TextUtils.isEmpty(this.packageName)) {
            AlriVioLog.warnTagged(tag, "isAllowToGuide mPackageName is empty");
            return bSatisfyParam;
        } else {
            Cursor cursor = null;
            // The same four values key this lookup and the update in updateAppOneData, so both
            // touch the same row.
            String[] whereArgs = new String[]{this.packageName, String.valueOf(this.appVersionCode), this.eventTag, String.valueOf(this.guideType)};

            try {
                cursor = this.context.getContentResolver().query(ProviderUris.memoryUri, null, "packageName=? and appVersionCode=? and eventTag=? and guideType=?", whereArgs, null);
                if (cursor == null) {
                    AlriVioLog.warnTagged(tag, "isAllowToGuide query error");
                } else if (cursor.getCount() < 1) {
                    bSatisfyParam = true;
                    // A first sighting counts as a guide: it is allowed and its time is recorded
                    // as the start of the next interval.
                    this.insertAppRecord();
                } else {
                    cursor.moveToFirst();
                    int vcodeIndex = cursor.getColumnIndex("appVersionCode");
                    int tagIndex = cursor.getColumnIndex("eventTag");
                    int typeIndex = cursor.getColumnIndex("guideType");
                    String vcode = cursor.getString(vcodeIndex);
                    String tag = cursor.getString(tagIndex);
                    int guideType = cursor.getInt(typeIndex);
                    // MemoryRate.tag is qualified because the local tag read from the cursor
                    // shadows the static field inside this block.
                    AlriVioLog.debugTagged(MemoryRate.tag, "isAllowToGuide pkg= " + this.packageName + "lastVcode= " + vcode + ", eventTag=" + tag + ", guidType=" + guideType);
                    bSatisfyParam = this.updateAppData(cursor);
                }
            } catch (Exception e) {
                // Any exception, including a stored date that Long.parseLong rejects, leaves
                // bSatisfyParam false, so the guide is refused.
                AlriVioLog.errorTagged(tag, "isAllowToGuide query abnormal table error" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return bSatisfyParam;
        }
    }

    @Override
    public void updateRate(ContentValues values, String whereClause, String[] whereArgs) {
        try {
            AlriVioLog.debugTagged(tag, "update oplus_memory table");
            this.context.getContentResolver().update(ProviderUris.memoryUri, values, whereClause, whereArgs);
        } catch (Exception e) {
            AlriVioLog.errorTagged(tag, "updateRate has error = " + e.getMessage());
        }

    }

    @Override
    protected void insertAppRecord() {
        if (!TextUtils.isEmpty(this.packageName)) {
            ContentValues values = new ContentValues();
            values.put("packageName", this.packageName);
            values.put("appVersionCode", this.appVersionCode);
            values.put("eventTag", this.eventTag);
            values.put("guideType", this.guideType);
            values.put("date", Long.toString(this.getCurrentMillis()));
            this.insertRate(values);
        }
    }

    @Override
    protected boolean updateAppData(Cursor cursor) {
        if (cursor == null) {
            AlriVioLog.warnTagged(tag, "updateAppData cursor is null");
            return false;
        } else {
            int timeIndex = cursor.getColumnIndex("date");
            String millTime = cursor.getString(timeIndex);
            // The stored date is epoch milliseconds, as written by insertAppRecord or
            // updateAppOneData.
            return this.isRateLimited(millTime, minIntervalMillis);
        }
    }

    @Override
    protected void updateAppOneData(String value) {
        if (!TextUtils.isEmpty(this.packageName) && !TextUtils.isEmpty(value)) {
            String[] whereArgs = new String[]{this.packageName, String.valueOf(this.appVersionCode), this.eventTag, String.valueOf(this.guideType)};
            ContentValues values = new ContentValues();
            values.put("date", value);
            this.updateRate(values, "packageName=? and appVersionCode=? and eventTag=? and guideType=?", whereArgs);
        } else {
            AlriVioLog.warnTagged(tag, "updateAppOneData mPackageName or value is empty!");
        }

    }

    /**
     * Returns true when the guide may proceed. For example, with last 1,000,000 and now 8,300,000,
     * the gap of 7,300,000 exceeds 7,200,000, so the date is rewritten to now and true is
     * returned. At now 7,300,000 the gap of 6,300,000 is too small, so false is returned and
     * nothing is stored.
     */
    public boolean isRateLimited(String millTime, long timeLimit) {
        AlriVioLog.debugTagged(tag, "timeLimit = " + timeLimit);
        long thisTime = System.currentTimeMillis();
        long last = Long.parseLong(millTime);
        if (thisTime - last > timeLimit) {
            this.updateAppOneData(Long.toString(thisTime));
            return true;
        } else {
            AlriVioLog.debugTagged(tag, "Rate limit");
            return false;
        }
    }
}
