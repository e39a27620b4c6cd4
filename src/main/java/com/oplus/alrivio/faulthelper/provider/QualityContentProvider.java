/*
 * Serves oplusquality.db through the ContentProvider API. delete, insert, query and update each
 * resolve the URI to a table name and run the matching SQLiteDatabase call on the helper built in
 * onCreate. SQLite and state errors are logged and turned into 0 or null, and query and update
 * also catch IllegalArgumentException. call() forwards its extras, tagged with the method name, to
 * the EventProcessManager instance after starting its work thread. call() and the four data
 * methods all call AlriVioApp.scheduleStopSelf first.
 */
package com.oplus.alrivio.faulthelper.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.alrivio.AlriVioApp;

import app.alrivio.AlriVioLog;
import quality.event.EventProcessManager;

/**
 * Maps each path under authority com.oplus.alrivio to the table of the same name in
 * oplusquality.db.
 */
public class QualityContentProvider extends ContentProvider {
    private static final UriMatcher URI_MATCHER;

    /**
     * Written once in onCreate and read by the data methods, which can run on binder threads;
     * volatile makes that write visible to them.
     */
    private volatile DatabaseHelper dbHelper;
    private EventProcessManager qualityManager;

    static {
        // -1 is UriMatcher.NO_MATCH, used for the root. Codes 1 to 11 must stay in step with the
        // cases in getTableName, so a new table needs an entry in both places.
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_quality", 1);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_updateinfo", 2);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_compability", 3);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_abnormal", 4);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_notify", 5);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_common_quality", 6);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_rate_config", 7);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_feature_switch", 8);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_memory", 9);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_32_bit_app", 10);
        URI_MATCHER.addURI("com.oplus.alrivio", "oplus_fault_data", 11);
    }

    private String getTableName(Uri uri) {
        // A path that does not match throws UnsupportedOperationException. The callers invoke this
        // outside their try blocks, so the exception reaches the client instead of becoming 0 or
        // null.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "oplus_quality";
            case 2:
                return "oplus_updateinfo";
            case 3:
                return "oplus_compability";
            case 4:
                return "oplus_abnormal";
            case 5:
                return "oplus_notify";
            case 6:
                return "oplus_common_quality";
            case 7:
                return "oplus_rate_config";
            case 8:
                return "oplus_feature_switch";
            case 9:
                return "oplus_memory";
            case 10:
                return "oplus_32_bit_app";
            case 11:
                return "oplus_fault_data";
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        AlriVioLog.debug("call:" + method);

        //handle process with bundle
        AlriVioApp.scheduleStopSelf();
        // scheduleStopSelf has already run, so even a call with null extras counts as activity
        // before null is returned.
        if (extras == null) {
            return null;
        }
        extras.putString("method", method);
        // The field is overwritten on every call. The work thread is started before
        // processRequest, and the Bundle that processRequest returns is passed straight back to
        // the client.
        qualityManager = EventProcessManager.getInstance(this.getContext().getApplicationContext());
        qualityManager.startWorkThread();
        return qualityManager.processRequest(extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        AlriVioApp.scheduleStopSelf();
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        try {
            // Returns the number of rows deleted. A null selection deletes every row, and
            // NetworkService.cleanAllData relies on that to empty each table.
            return dbHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);
        } catch (SQLiteException | IllegalStateException e) {
            AlriVioLog.errorTagged("QualityContentProvider", "Database delete error : " + e.getMessage());
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        AlriVioApp.scheduleStopSelf();
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        try {
            // With CONFLICT_IGNORE, a row whose primary key already exists is skipped without an
            // error. For example, inserting an oplus_quality id that is already stored leaves the
            // old row unchanged.
            dbHelper.getWritableDatabase().insertWithOnConflict(tableName, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteException | IllegalStateException e) {
            AlriVioLog.errorTagged("QualityContentProvider", "Database insertWithOnConflict error : " + e.getMessage());
        }
        // The input URI is returned whether the insert succeeded, was ignored or failed, so
        // callers cannot tell these cases apart from the result.
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Builds the helper without opening the database, so migrations run later, on the first
        // read or write.
        dbHelper = new DatabaseHelper(this.getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AlriVioApp.scheduleStopSelf();
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        try {
            // No grouping or having clause is used. The caller owns the returned cursor and must
            // close it.
            return dbHelper.getReadableDatabase().query(tableName, projection, selection, selectionArgs,
                    null, null, sortOrder);
        } catch (SQLiteException | IllegalStateException | IllegalArgumentException e) {
            AlriVioLog.errorTagged("QualityContentProvider", "Database query error : " + e.getMessage());
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AlriVioApp.scheduleStopSelf();
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        try {
            // Returns the number of rows changed, or 0 when the URI's table fails or no row
            // matches the selection.
            return dbHelper.getWritableDatabase().update(tableName, values, selection, selectionArgs);
        } catch (SQLiteException | IllegalStateException | IllegalArgumentException e) {
            AlriVioLog.errorTagged("QualityContentProvider", "Database update error : " + e.getMessage());
            return 0;
        }
    }
}
