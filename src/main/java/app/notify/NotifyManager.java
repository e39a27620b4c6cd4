/*
 * Stores and looks up notification ids through the content provider at ProviderUris.notifyUri,
 * keyed by business, package and version code. getNotifyInfo reads the id for one key, and
 * getLastNotifyId reads the highest id stored. saveNotifyInfo writes the id for a key, updating
 * its row if one exists. Provider errors are logged rather than thrown, so reads fall back to 0.
 */
package app.notify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.oplus.thirdkit.notify.NotifyInfo;

import app.alrivio.AlriVioLog;
import app.alrivio.ProviderUris;

/**
 * Keeps the id each guide's notification was posted under in table oplus_notify, one row per
 * guide method, package and version, so a later guide can update or cancel it.
 */
public class NotifyManager {
    /**
     * The three key columns; the version code is bound as a string argument.
     */
    private static final String WHERE = "business=? AND packageName=? AND appVersionCode=?";
    private static NotifyManager instance;
    private final Context context;

    private NotifyManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that threads racing on first use share one instance.
     */
    public static synchronized NotifyManager getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton keeps no Activity alive.
            instance = new NotifyManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A NotifyInfo for this method, package and version, carrying the stored id of its
     * notification, or 0 if none was posted.
     */
    public NotifyInfo getNotifyInfo(String packageName, int versionCode, String business) {
        int notifyId = 0;
        try (Cursor cursor = context.getContentResolver().query(ProviderUris.notifyUri, new String[]{"notifyId"},
                WHERE, new String[]{business, packageName, String.valueOf(versionCode)}, null)) {
            // A null cursor and an empty result both leave the id at 0; only the first matching
            // row is read.
            if (cursor != null && cursor.moveToFirst()) {
                notifyId = cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            AlriVioLog.errorTagged("NotifyManager", "getNotifyInfo: " + e.getMessage());
        }
        return new NotifyInfo(business, packageName, versionCode, notifyId);
    }

    /**
     * The highest id saved so far, or 0.
     */
    public int getLastNotifyId() {
        // Sorted descending, so the first row holds the largest id; an empty table gives 0.
        try (Cursor cursor = context.getContentResolver().query(ProviderUris.notifyUri, new String[]{"notifyId"},
                null, null, "notifyId DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            AlriVioLog.errorTagged("NotifyManager", "getLastNotifyId: " + e.getMessage());
        }
        return 0;
    }

    public void saveNotifyInfo(NotifyInfo info) {
        ContentValues values = new ContentValues();
        values.put("business", info.getBusiness());
        values.put("packageName", info.getPackageName());
        values.put("appVersionCode", info.getVersionCode());
        values.put("notifyId", info.getNotifyId());
        String[] args = {info.getBusiness(), info.getPackageName(), String.valueOf(info.getVersionCode())};
        try {
            // Updates first and inserts only when no row matched, so a key normally keeps one row.
            if (context.getContentResolver().update(ProviderUris.notifyUri, values, WHERE, args) == 0) {
                context.getContentResolver().insert(ProviderUris.notifyUri, values);
            }
        } catch (RuntimeException e) {
            AlriVioLog.errorTagged("NotifyManager", "saveNotifyInfo: " + e.getMessage());
        }
    }
}
