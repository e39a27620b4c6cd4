/*
 * Base rate check for a named guide switch. isAllowToShow requires both the global feature check
 * in AppUtils and the switch's state in the feature switch provider. isAllowToGuide always allows
 * here and is overridden by subclasses that keep per-package history. insertRate and updateRate
 * write to the abnormal table through the content resolver and log rather than throw on failure.
 * failCount and normalCount are left for subclasses to fill from their stored rows.
 */
package rate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.dialog.AppUtils;
import app.dialog.StatisticsManager;
import app.alrivio.ProviderUris;
import app.alrivio.AlriVioLog;

public class BaseRate {
    protected Context context;
    protected StatisticsManager eventReporter;
    protected String switchName;
    protected String packageName;
    protected int appVersionCode;
    protected int failCount = 0;
    protected int normalCount;

    public BaseRate(Context mContext, String switchName, String packageName, int appVersionCode) {
        this.context = mContext;
        this.switchName = switchName;
        this.packageName = packageName;
        this.appVersionCode = appVersionCode;
        this.eventReporter = StatisticsManager.getInstance(mContext);
    }

    // These switches are off unless the feature switch table turns them on.
    private boolean defaultSwitchState() {
        switch (this.switchName) {
            case "notify":
            case "block":
            case "stable_system_errordialog":
            case "lowVideoResolution":
                return false;
            default:
                return true;
        }
    }

    private boolean isFeatureSwitchOn() {
        boolean bSwitchState = this.defaultSwitchState();
        Cursor cursor = null;

        try {
            // A null cursor or zero rows keeps the default from defaultSwitchState. An exception
            // also keeps it, because anything that can throw runs before bSwitchState is
            // reassigned.
            cursor = this.context.getContentResolver().query(ProviderUris.featureSwitchUri, new String[]{"switchStatus"}, "switchName=?", new String[]{this.switchName}, null);
            if (cursor == null) {
                AlriVioLog.debugTagged("BaseRate", "query error");
            } else if (cursor.getCount() == 0) {
                AlriVioLog.debugTagged("BaseRate", this.switchName + "use default switch=" + bSwitchState);
            } else if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int switchState = cursor.getInt(cursor.getColumnIndex("switchStatus"));
                // Only a stored 0 turns the switch off; any other value turns it on.
                if (switchState == 0) {
                    AlriVioLog.debugTagged("BaseRate", this.switchName + " feature switch is off");
                    bSwitchState = false;
                } else {
                    AlriVioLog.debugTagged("BaseRate", this.switchName + " feature switch is on");
                    bSwitchState = true;
                }
            }
        } catch (Exception e) {
            AlriVioLog.errorTagged("BaseRate", "queryFeatureSwitchTable error" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        // Only switches whose name contains stable report the refusal, with reason
        // FeatureSwitchOff.
        if (!bSwitchState && this.switchName.contains("stable")) {
            this.eventReporter.trackGuide("NotShow", this.packageName, String.valueOf(this.appVersionCode), 0, "na", "FeatureSwitchOff", "stability");
        }

        return bSwitchState;
    }

    public void insertRate(ContentValues values) {
        try {
            // Failures are logged and dropped, so callers cannot tell whether the row was written.
            this.context.getContentResolver().insert(ProviderUris.abnormalUri, values);
        } catch (Exception e) {
            AlriVioLog.errorTagged("BaseRate", "insertRate has error = " + e.getMessage());
        }

    }

    public boolean isAllowToGuide() {
        return true;
    }

    public boolean isAllowToShow() {
        // The && short-circuits, so when AppUtils reports the feature off, the switch table is not
        // queried and no FeatureSwitchOff event is sent.
        return AppUtils.isFeatureOn(this.context) && this.isFeatureSwitchOn();
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void updateRate(ContentValues values, String whereClause, String[] whereArgs) {
        try {
            this.context.getContentResolver().update(ProviderUris.abnormalUri, values, whereClause, whereArgs);
        } catch (Exception e) {
            AlriVioLog.errorTagged("BaseRate", "updateRate has error = " + e.getMessage());
        }

    }
}
