/*
 * Creates oplusquality.db at schema version 7 with eleven tables, and moves older or newer files
 * to that schema. Each table has its own create method; onCreate builds every table, and
 * onDowngrade drops and rebuilds every table, so a downgrade loses all rows. onUpgrade starts from
 * the old version and walks through each later version in order. Most steps drop and recreate
 * tables, which discards their rows, and the early steps add integer columns with a default of 0.
 * The constructor turns on write-ahead logging and sets a 30 second idle connection timeout before
 * any database is opened.
 */
package com.oplus.alrivio.faulthelper.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.alrivio.AlriVioLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    /**
     * Package-private and built by QualityContentProvider. Constructing the helper does not open
     * the file; the first getReadableDatabase or getWritableDatabase call opens it and runs
     * onCreate, onUpgrade or onDowngrade as needed.
     */
    DatabaseHelper(Context context) {
        super(context, "oplusquality.db", null, 7);
        AlriVioLog.infoTagged(TAG, "DatabaseHelper");
        setWriteAheadLoggingEnabled(true);
        // 30000 ms, so a pooled connection that sits idle for 30 seconds is closed.
        setIdleConnectionTimeout(30000L);
    }

    private void createMemoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_memory (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "packageName TEXT," +
                "appVersionCode TEXT," +
                "eventTag TEXT," +
                "guideType INTEGER," +
                "date TEXT" +
                ");");
    }

    private void createNotifyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_notify (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "business TEXT," +
                "packageName TEXT," +
                "appVersionCode INTEGER," +
                "notifyId INTEGER" +
                ");");
    }

    /**
     * Keyed by a text id that the caller supplies. Because the provider inserts with
     * CONFLICT_IGNORE, a second row with an id that already exists is skipped rather than
     * replaced.
     */
    private void createQualityTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_quality (" +
                "id TEXT PRIMARY KEY," +
                "appName TEXT," +
                "packageName TEXT," +
                "dataVersion INTEGER," +
                "appVersionCode INTEGER," +
                "appVersionName TEXT," +
                "targetSdk INTEGER," +
                "androidSdk INTEGER," +
                "osVersion TEXT," +
                "faultReason TEXT," +
                "keyReason TEXT," +
                "dialogType INTEGER," +
                "prompt TEXT," +
                "faqId TEXT," +
                "almId TEXT" +
                ");");
    }

    private void createUpdateInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_updateinfo (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "model TEXT," +
                "androidSdk INTEGER," +
                "osVersion TEXT," +
                "chipBrand TEXT," +
                "updateTime INTEGER," +
                "bizVersion INTEGER," +
                "enable TEXT" +
                ");");
    }

    private void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS lets a migration step drop a table that an older schema never had without
        // raising an error.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    private void addColumn(SQLiteDatabase db, String table, String field, String fieldType, Object defaultValue) {
        // Builds "ALTER TABLE <table> ADD <field> <type>" and appends "DEFAULT <value>" only when
        // the value's string form is not empty. For example, (oplus_quality, dataVersion, INTEGER,
        // 0) gives "ALTER TABLE oplus_quality ADD dataVersion INTEGER DEFAULT 0". defaultValue
        // must not be null, since toString is called on it.
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE");
        sb.append(" ");
        sb.append(table);
        sb.append(" ");
        sb.append("ADD");
        sb.append(" ");
        sb.append(field);
        sb.append(" ");
        sb.append(fieldType);
        if (!TextUtils.isEmpty(defaultValue.toString())) {
            sb.append(" ");
            sb.append("DEFAULT");
            sb.append(" ");
            sb.append(defaultValue);
        }
        db.execSQL(sb.toString());
    }

    private void createAbnormalTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_abnormal (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "business TEXT," +
                "packageName TEXT," +
                "appVersionCode TEXT," +
                "normalCount INTEGER," +
                "failCount INTEGER," +
                "date TEXT" +
                ");");
    }

    private void create32BitAppTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_32_bit_app (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "appName TEXT," +
                "packageName TEXT," +
                "appVersionCode INTEGER," +
                "appVersionName TEXT" +
                ");");
    }

    private void createCommonQualityTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_common_quality(" +
                "id TEXT PRIMARY KEY," +
                "dataType TEXT," +
                "faultReason TEXT," +
                "keyReason TEXT" +
                ");");
    }

    private void createCompabilityTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_compability (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "packageName TEXT," +
                "appVersionCode INTEGER," +
                "appVersionName TEXT," +
                "androidSdk INTEGER," +
                "isCompability INTEGER" +
                ");");
    }

    private void createFaultDataTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE oplus_fault_data (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "faultType INTEGER," +
                "appName TEXT," +
                "pkgName TEXT," +
                "verCode INTEGER," +
                "sizeDesc TEXT" +
                ");");
    }

    private void createFeatureSwitchTable(SQLiteDatabase db) {
        // One row for each switch name, which is the primary key; an insert for a name that
        // already exists is ignored by the provider.
        db.execSQL("CREATE TABLE oplus_feature_switch(" +
                "switchName TEXT PRIMARY KEY," +
                "switchStatus INTEGER" +
                ");");
    }

    private void createRateConfigTable(SQLiteDatabase db) {
        // One row for each popName, which is the primary key, holding that name's maxTime and
        // timeRange.
        db.execSQL("CREATE TABLE oplus_rate_config(" +
                "popName TEXT PRIMARY KEY," +
                "maxTime INTEGER," +
                "timeRange INTEGER" +
                ");");
    }

    /**
     * Runs only when the file has no schema yet; after that, version changes go through onUpgrade
     * or onDowngrade, so a new table also needs its own upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        AlriVioLog.infoTagged(TAG, "onCreate");
        createQualityTable(db);
        createUpdateInfoTable(db);
        createCompabilityTable(db);
        createAbnormalTable(db);
        createNotifyTable(db);
        createCommonQualityTable(db);
        createRateConfigTable(db);
        createFeatureSwitchTable(db);
        createMemoryTable(db);
        create32BitAppTable(db);
        createFaultDataTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the file's stored version is above 7. Without this override, SQLiteOpenHelper
        // throws on a downgrade; here every table is dropped and rebuilt in the same order as
        // onCreate.
        AlriVioLog.infoTagged(TAG, "onDowngrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        dropTable(db, "oplus_quality");
        createQualityTable(db);
        dropTable(db, "oplus_updateinfo");
        createUpdateInfoTable(db);
        dropTable(db, "oplus_compability");
        createCompabilityTable(db);
        dropTable(db, "oplus_abnormal");
        createAbnormalTable(db);
        dropTable(db, "oplus_notify");
        createNotifyTable(db);
        dropTable(db, "oplus_common_quality");
        createCommonQualityTable(db);
        dropTable(db, "oplus_rate_config");
        createRateConfigTable(db);
        dropTable(db, "oplus_feature_switch");
        createFeatureSwitchTable(db);
        dropTable(db, "oplus_memory");
        createMemoryTable(db);
        dropTable(db, "oplus_32_bit_app");
        create32BitAppTable(db);
        dropTable(db, "oplus_fault_data");
        createFaultDataTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AlriVioLog.infoTagged(TAG, "onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // Boxed so that addColumn can call toString on it, which gives the DEFAULT clause "0".
        Integer zero = 0;
        // version moves forward through each step, so the steps apply in order. For example,
        // oldVersion 4 runs the steps for 5, 6, 7 and 8: it rebuilds common_quality, rate_config,
        // feature_switch and quality, rebuilds quality again, then rebuilds memory, 32_bit_app and
        // fault_data. Over the whole upgrade, oplus_updateinfo is never dropped.
        int version = oldVersion;
        if (version < 2) {
            addColumn(db, "oplus_quality", "dataVersion", "INTEGER", zero);
            version = 2;
        }
        if (version < 3) {
            dropTable(db, "oplus_compability");
            createCompabilityTable(db);
            addColumn(db, "oplus_quality", "dialogType", "INTEGER", zero);
            dropTable(db, "oplus_abnormal");
            createAbnormalTable(db);
            version = 3;
        }
        if (version < 4) {
            dropTable(db, "oplus_abnormal");
            createAbnormalTable(db);
            dropTable(db, "oplus_notify");
            createNotifyTable(db);
            version = 4;
        }
        if (version < 5) {
            dropTable(db, "oplus_common_quality");
            createCommonQualityTable(db);
            dropTable(db, "oplus_rate_config");
            createRateConfigTable(db);
            dropTable(db, "oplus_feature_switch");
            createFeatureSwitchTable(db);
            dropTable(db, "oplus_quality");
            createQualityTable(db);
            version = 5;
        }
        if (version < 6) {
            dropTable(db, "oplus_quality");
            createQualityTable(db);
            version = 6;
        }
        if (version < 7) {
            dropTable(db, "oplus_memory");
            createMemoryTable(db);
            version = 7;
        }
        // The helper version is 7, so oldVersion here is at most 6 and this block runs on every
        // upgrade, emptying both tables.
        if (version < 8) {
            dropTable(db, "oplus_32_bit_app");
            create32BitAppTable(db);
            dropTable(db, "oplus_fault_data");
            createFaultDataTable(db);
        }
    }
}
