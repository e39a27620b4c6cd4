/*
 * Limits guides per package and business, the switch name, to maxTimes within timeRangeDays, three
 * in seven days by default. The history is a slash-separated list of guide times in the abnormal
 * table's date column. isAllowToGuide reads the row: with no row it inserts one and allows; when
 * the stored version differs it resets the row and allows; for the same version it loads failCount
 * and calls updateAppData, which reads the rate config and runs checkGuideHistory to decide and
 * store the new history. Refusals raise failCount and, for stable switches, send an
 * OverRemindTimes event.
 */
package rate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;

import java.util.Calendar;

public class SevenDay3TimesRate extends BaseRate {
    /**
     * Static, so values loaded by any instance or subclass are shared by all of them until the
     * next load overwrites them.
     */
    protected static int timeRangeDays;
    protected static int maxTimes;

    public SevenDay3TimesRate(Context mContext, String switchName, String packageName, int appVersionCode) {
        super(mContext, switchName, packageName, appVersionCode);
    }

    /**
     * Rewrites the existing row for this package and business through an update, not an insert,
     * setting the new version and fresh values from fillInsertValues. It is used when the stored
     * version changes.
     */
    private void insertDefaultRecord() {
        if (!TextUtils.isEmpty(this.packageName)) {
            String[] whereArgs = new String[]{this.packageName, this.switchName};
            ContentValues values = new ContentValues();
            values.put("packageName", this.packageName);
            values.put("appVersionCode", this.appVersionCode);
            this.fillInsertValues(values);
            super.updateRate(values, "packageName=? AND business=?", whereArgs);
        }

    }

    @Override
    public boolean isAllowToGuide() {
        boolean bSatisfyParam = false;
        if (TextUtils.isEmpty(this.packageName)) {
            AlriVioLog.warnTagged("SevenDay3Times", "isAllowToGuide mPackageName is empty");
            return bSatisfyParam;
        } else {
            String[] whereArgs = new String[]{this.packageName, this.switchName};
            Cursor cursor = null;

            try {
                cursor = this.context.getContentResolver().query(ProviderUris.abnormalUri, null, "packageName=? and business=?", whereArgs, null);
                if (cursor == null) {
                    AlriVioLog.warnTagged("SevenDay3Times", "isAllowToGuide query error");
                } else if (cursor.getCount() < 1) {
                    bSatisfyParam = true;
                    this.insertAppRecord();
                    this.setFailCount(0);
                } else {
                    cursor.moveToFirst();
                    int vcodeIndex = cursor.getColumnIndex("appVersionCode");
                    String vcode = cursor.getString(vcodeIndex);
                    AlriVioLog.debugTaggedOnly("SevenDay3Times", "isAllowToGuide lastVcode=" + vcode + ",mAppVersionCode=" + this.appVersionCode);
                    // The version column is compared as text, so the current code is turned into a
                    // string. A null stored version throws and ends in the catch, which refuses
                    // the guide.
                    if (vcode.equals(String.valueOf(this.appVersionCode))) {
                        int failCountIndex = cursor.getColumnIndex("failCount");
                        int failCount = cursor.getInt(failCountIndex);
                        this.setFailCount(failCount);
                        bSatisfyParam = this.updateAppData(cursor);
                    } else {
                        bSatisfyParam = true;
                        this.insertDefaultRecord();
                        this.setFailCount(0);
                    }
                }
            } catch (Exception e) {
                // Any exception leaves bSatisfyParam false, so query or parse failures refuse the
                // guide.
                AlriVioLog.errorTagged("SevenDay3Times", "isAllowToGuide query abnormal table error" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            if (!bSatisfyParam && this.switchName.contains("stable")) {
                this.eventReporter.trackGuide("NotShow", this.packageName, String.valueOf(this.appVersionCode), 0, "na", "OverRemindTimes", "stability");
            }

            return bSatisfyParam;
        }
    }

    protected void fillUpdateValues(ContentValues values, String value) {
        values.put("date", value);
        values.put("normalCount", 0);
        values.put("failCount", 0);
    }

    protected void fillInsertValues(ContentValues values) {
        values.put("date", Long.toString(this.getCurrentMillis()));
        values.put("normalCount", 0);
        values.put("failCount", 0);
    }

    /**
     * Round-trips the current time through a Calendar and returns it unchanged as epoch
     * milliseconds.
     */
    public long getCurrentMillis() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(currentTime);
        return calendar.getTimeInMillis();
    }

    // The value holds the times of the last guides, separated by '/'.
    public boolean checkGuideHistory(String value, int timeRangeDays, int maxTimes) {
        AlriVioLog.debugTagged("SevenDay3Times", "days=" + timeRangeDays + ", times=" + maxTimes);
        long thisTime = System.currentTimeMillis();
        // split drops trailing empty strings, so a value made only of separators gives length 0
        // and restarts the history with the current time.
        String[] times = value.split("/");
        int length = times.length;
        if (length == 0) {
            this.updateAppOneData(String.valueOf(thisTime));
            return true;
        } else if (length < maxTimes) {
            String toUpdate = null;
            long lastTime = Long.parseLong(times[length - 1]);
            // If the clock now reads at or before the last stored time, the history is replaced by
            // the current time alone.
            if (lastTime < thisTime) {
                toUpdate = value + "/" + thisTime;
            } else {
                toUpdate = Long.toString(thisTime);
            }

            this.updateAppOneData(toUpdate);
            return true;
        } else if (length == maxTimes) {
            String toUpdate = null;
            long lastTime = Long.parseLong(times[length - 1]);
            if (lastTime < thisTime) {
                long firstTime = Long.parseLong(times[0]);
                // The window is days times 86400000 ms. With 7 days and 3 times, a full history
                // whose oldest entry is 3 days old is refused. One whose oldest entry is 8 days
                // old is shifted, for example a/b/c becomes b/c/now.
                if (thisTime - firstTime <= (long)timeRangeDays * 86400000L) {
                    return false;
                }

                StringBuffer sb = new StringBuffer();

                for(int i = 1; i < length; ++i) {
                    sb.append(times[i]);
                    sb.append("/");
                }

                toUpdate = sb.append(Long.toString(thisTime)).toString();
            } else {
                toUpdate = Long.toString(thisTime);
            }

            this.updateAppOneData(toUpdate);
            return true;
        } else {
            // A history with more entries than maxTimes, as after the config lowers the limit, is
            // reset to the current time alone.
            this.updateAppOneData(Long.toString(thisTime));
            return true;
        }
    }

    protected void insertAppRecord() {
        if (!TextUtils.isEmpty(this.packageName)) {
            ContentValues values = new ContentValues();
            values.put("packageName", this.packageName);
            values.put("appVersionCode", this.appVersionCode);
            values.put("business", this.switchName);
            this.fillInsertValues(values);
            super.insertRate(values);
        }
    }

    /**
     * Both values must be nonzero; SameVersion2TimesRate overrides this to check only maxTimes.
     */
    protected boolean hasValidSettings(int timeRangeDays, int maxTimes) {
        if (timeRangeDays != 0 && maxTimes != 0) {
            return true;
        } else {
            AlriVioLog.debugTagged("SevenDay3Times", "use default settings");
            return false;
        }
    }

    protected boolean loadRateSettings(String switchName) {
        Cursor cursor = null;

        try {
            // Settings are keyed by popName, and the caller passes its rule name rather than the
            // switch name.
            cursor = this.context.getContentResolver().query(ProviderUris.rateConfigUri, new String[]{"timeRange", "maxTime"}, "popName=?", new String[]{switchName}, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int timeRangeIndex = cursor.getColumnIndex("timeRange");
                int maxTimesIndex = cursor.getColumnIndex("maxTime");
                // The statics are written even when hasValidSettings then rejects them. Callers
                // replace them with their defaults on a false return.
                timeRangeDays = cursor.getInt(timeRangeIndex);
                maxTimes = cursor.getInt(maxTimesIndex);
                return this.hasValidSettings(timeRangeDays, maxTimes);
            }

            AlriVioLog.debugTagged("SevenDay3Times", "use default rate settings");
            return false;
        } catch (Exception e) {
            AlriVioLog.errorTagged("SevenDay3Times", "query guide rate table error:" + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    protected boolean updateAppData(Cursor cursor) {
        if (cursor == null) {
            AlriVioLog.warnTagged("SevenDay3Times", "updateAppData cursor is null");
            return false;
        } else {
            boolean bSatisfyParam = false;
            int dateIndex = cursor.getColumnIndex("date");
            String dateValue = cursor.getString(dateIndex);
            if (!this.loadRateSettings("SevenDay3Times")) {
                timeRangeDays = 7;
                maxTimes = 3;
            }

            bSatisfyParam = this.checkGuideHistory(dateValue, timeRangeDays, maxTimes);
            // failCount is raised only while it is at most 3, so the stored count stops at 4.
            if (!bSatisfyParam && this.failCount <= 3) {
                ++this.failCount;
                this.updateFailCount(this.failCount);
            }

            return bSatisfyParam;
        }
    }

    /**
     * Does nothing when the package or value is empty. Here fillUpdateValues stores value as the
     * date list and clears both counters.
     */
    protected void updateAppOneData(String value) {
        if (!TextUtils.isEmpty(this.packageName) && !TextUtils.isEmpty(value)) {
            String[] whereArgs = new String[]{this.packageName, this.switchName};
            ContentValues values = new ContentValues();
            this.fillUpdateValues(values, value);
            super.updateRate(values, "packageName=? and business=?", whereArgs);
        } else {
            AlriVioLog.warnTagged("SevenDay3Times", "updateAppOneData mPackageName or value is empty!");
        }

    }

    /**
     * Writes only the failCount column of the package and business row, without the empty-package
     * check done by updateAppOneData.
     */
    public void updateFailCount(int failCount) {
        String[] whereArgs = new String[]{this.packageName, this.switchName};
        ContentValues values = new ContentValues();
        values.put("failCount", failCount);
        super.updateRate(values, "packageName=? AND business=?", whereArgs);
    }
}
