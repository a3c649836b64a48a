/*
 * Owns the dft.db SQLite file and builds its schema: tables from DftEntry's schema, the cloud
 * record table with its lookup index, six distributed-statistics tables and an hdc event table.
 * onCreate and onUpgrade both call updateDatabase with an old version of 0, so creation and every
 * version change drop and recreate all tables, and their stored rows are lost. Inside
 * updateDatabase the create steps run before the clear steps, because each clear issues DELETE
 * statements against tables that must already exist.
 */
package com.android.gallery3d.dft;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.gallery3d.util.GalleryLog;

/**
 * DatabaseHelper used to store DFT info
 *
 **/
public class DftDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DftDatabaseHelper";

    private static final String DATABASE_NAME = "dft.db";

    /**
     * Each version constant gates one step, and updateDatabase runs that step when the old version
     * is below the constant.
     */
    private static final int BASE_DATABASE_VERSION = 2;

    private static final int VERSION_ADD_NORMAL_DFT_TABLE = 3;

    private static final int VERSION_ADD_DISTRIBUTED_DFT_TABLE = 4;

    private static final int VERSION_CLEAR_DISTRIBUTED_DFT_TABLE = 5;

    private static final int VERSION_CLEAR_EXISTED_DATA = 6;

    private static final int VERSION_RESET_EXISTED_DATA = 7;

    private static final int VERSION_HDC_TABLE = 8;

    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade the next time the
     * database is opened.
     */
    private static final int DATABASE_VERSION = VERSION_HDC_TABLE;

    private static DftDatabaseHelper sInstance;

    private DftDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        GalleryLog.info(TAG, "DatabaseHelper:inited.");
    }

    /**
     * Synchronized lazy creation keeps one helper, and so one open database, per process; the
     * context from the first call is the one used.
     */
    public static synchronized DftDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DftDatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GalleryLog.info(TAG, "DatabaseHelper:onCreate isCalled.");
        updateDatabase(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GalleryLog.info(TAG, "DatabaseHelper:onUpgrade from " + oldVersion + " to " + newVersion);
        // Ignores oldVersion and rebuilds from 0, taking the same path as onCreate.
        updateDatabase(db, 0, DATABASE_VERSION);
    }

    private static void updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A negative version ends the update silently, with nothing logged.
        if (oldVersion < 0 || newVersion < 0) {
            return;
        }
        // Only a request that targets the current version goes ahead.
        if (newVersion != DATABASE_VERSION) {
            GalleryLog.error(TAG, "Illegal update request. Got " + newVersion + ", expected "
                    + DATABASE_VERSION);
            return;
        }
        if (oldVersion > newVersion) {
            GalleryLog.error(TAG, "Illegal update request: can't downgrade from " + oldVersion
                    + " to " + newVersion + ". " + "Did you forget to wipe data?");
            return;
        }
        GalleryLog.info(TAG, "version legal");
        // If a statement fails, the error is logged and the remaining steps of the sequence are
        // skipped.
        try {
            // Dropping and then creating leaves DftEntry's tables fresh and empty.
            if (oldVersion < BASE_DATABASE_VERSION) {
                DftEntry.SCHEMA.dropTables(db);
                DftEntry.SCHEMA.createTables(db);
            }
            addNormalDftTable(db, oldVersion);
            if (oldVersion < VERSION_ADD_DISTRIBUTED_DFT_TABLE) {
                createDistributedStaticsTable(db);
                createDistributedDeviceTable(db);
                createDistributedDataTable(db);
                createDistributedFileDownloadTable(db);
                createDistributedThumbDownloadTable(db);
                createDistributedDataQueryTable(db);
            }
            // Creation must come before clearHdcDftData below, since both run for old versions
            // under 8 and a DELETE on a missing table throws.
            if (oldVersion < VERSION_HDC_TABLE) {
                createHdcDftDataTable(db);
            }
            // When the old version is 0, all four clear steps run, emptying tables that were just
            // created.
            clearHdcDftData(db, oldVersion);
            clearFailDistributedDftData(db, oldVersion);
            clearExistedDistributedData(db, oldVersion);
            resetExistedDistributedData(db, oldVersion);
        } catch (SQLException e) {
            GalleryLog.error(TAG, "updateDatabase Exception kind 1!");
        }
    }

    private static void addNormalDftTable(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < VERSION_ADD_NORMAL_DFT_TABLE) {
            // The table is dropped by the schema's name but created by the literal
            // dft_cloud_record, so both must name the table given in CloudEntry's Table
            // annotation; the literal column names must also match CloudEntry.Columns.
            db.execSQL("DROP TABLE IF EXISTS " + CloudEntry.SCHEMA.getTableName());
            db.execSQL("CREATE TABLE dft_cloud_record (" + System.lineSeparator() + " _id INTEGER PRIMARY KEY AUTOINCREMENT"
                      + "," + System.lineSeparator() + " day_mode TEXT," + System.lineSeparator()
                      + " type INTEGER," + System.lineSeparator() + " code INTEGER,"
                      + System.lineSeparator() + " create_date INTEGER," + System.lineSeparator() + " "
                      + CloudEntry.Columns.ISREPORTED + " INTEGER," + System.lineSeparator() + " "
                      + CloudEntry.Columns.REPORT_DATE + " INTEGER," + System.lineSeparator() + " "
                      + CloudEntry.Columns.EXPAND + " TEXT," + System.lineSeparator() + " "
                      + CloudEntry.Columns.HASH + " INTEGER" + System.lineSeparator() + ");");
            // The index over hash, type and code serves CloudDftUtil's duplicate lookup and its
            // report-status update, which both filter on these three columns.
            db.execSQL("CREATE INDEX dft_cloudrecord_index ON dft_cloud_record (" + System.lineSeparator() + "    "
                    + CloudEntry.Columns.HASH + " ASC," + System.lineSeparator() + "    "
                    + CloudEntry.Columns.TYPE + " ASC," + System.lineSeparator() + "    "
                    + CloudEntry.Columns.CODE + " ASC" + System.lineSeparator() + ");");
        }
    }

    private static void createDistributedStaticsTable(SQLiteDatabase db) {
        // Each distributed table is dropped first, so its CREATE never fails on a table that
        // already exists.
        db.execSQL("DROP TABLE IF EXISTS distributed_statics_dft");
        db.execSQL("CREATE TABLE distributed_statics_dft (" + System.lineSeparator() + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + System.lineSeparator() + " EventId INTEGER," + System.lineSeparator()
                + " DownloadCount INTEGER," + System.lineSeparator() + " CreateCount INTEGER,"
                + System.lineSeparator() + " QueryCount INTEGER," + System.lineSeparator()
                + " FileSize INTEGER," + System.lineSeparator() + " TimeCost INTEGER," + System.lineSeparator()
                + " LocalDeviceType INTEGER," + System.lineSeparator() + " RemoteDeviceType INTEGER,"
                + System.lineSeparator() + " ThumbType INTEGER" + System.lineSeparator() + ");");
    }

    private static void createDistributedDeviceTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS distributed_device_dft");
        db.execSQL("CREATE TABLE distributed_device_dft (" + System.lineSeparator()
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT," + System.lineSeparator()
                + " EventId INTEGER," + System.lineSeparator() + " ErrorCode INTEGER,"
                + System.lineSeparator() + " ServiceType INTEGER," + System.lineSeparator()
                + " OperationType INTEGER" + System.lineSeparator() + ");");
    }

    private static void createDistributedDataTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS distributed_data_dft");
        db.execSQL("CREATE TABLE distributed_data_dft (" + System.lineSeparator()
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT," + System.lineSeparator()
                + " EventId INTEGER," + System.lineSeparator() + " ErrorCode INTEGER,"
                + System.lineSeparator() + " UpdateCount INTEGER," + System.lineSeparator()
                + " OperationType INTEGER," + System.lineSeparator() + " DataType INTEGER,"
                + System.lineSeparator() + " SceneCode INTEGER," + System.lineSeparator()
                + " AlbumDiffCount INTEGER," + System.lineSeparator() + " FileDiffCount INTEGER"
                + System.lineSeparator() + ");");
    }

    private static void createDistributedFileDownloadTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS distributed_file_download_dft");
        db.execSQL("CREATE TABLE distributed_file_download_dft (" + System.lineSeparator()
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT," + System.lineSeparator()
                + " EventId INTEGER," + System.lineSeparator() + " ErrorCode INTEGER,"
                + System.lineSeparator() + " OperationType INTEGER," + System.lineSeparator()
                + " CreateCount INTEGER," + System.lineSeparator() + " FileSize INTEGER"
                + System.lineSeparator() + ");");
    }

    private static void createDistributedThumbDownloadTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS distributed_thumb_download_dft");
        db.execSQL("CREATE TABLE distributed_thumb_download_dft (" + System.lineSeparator()
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT," + System.lineSeparator()
                + " EventId INTEGER," + System.lineSeparator() + " ErrorCode INTEGER,"
                + System.lineSeparator() + " ThumbType INTEGER," + System.lineSeparator()
                + " DownloadCount INTEGER," + System.lineSeparator() + " DownloadPriority INTEGER"
                + System.lineSeparator() + ");");
    }

    private static void createDistributedDataQueryTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS distributed_data_query_dft");
        db.execSQL("CREATE TABLE distributed_data_query_dft (" + System.lineSeparator()
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT," + System.lineSeparator()
                + " EventId INTEGER," + System.lineSeparator() + " ErrorCode INTEGER,"
                + System.lineSeparator() + " QueryType INTEGER," + System.lineSeparator()
                + " OperationType INTEGER," + System.lineSeparator() + " WindowType INTEGER,"
                + System.lineSeparator() + " LeakCount INTEGER," + System.lineSeparator()
                + " QueryCount INTEGER" + System.lineSeparator() + ");");
    }

    /**
     * This wrapper and the next two clear the same six tables, each under its own version
     * threshold.
     */
    private static void clearFailDistributedDftData(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < VERSION_CLEAR_DISTRIBUTED_DFT_TABLE) {
            clearDistributedDftData(db);
        }
    }

    private static void clearExistedDistributedData(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < VERSION_CLEAR_EXISTED_DATA) {
            clearDistributedDftData(db);
        }
    }

    private static void clearHdcDftData(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < VERSION_HDC_TABLE) {
            db.execSQL("DELETE FROM hdc_data_dft");
        }
    }

    private static void resetExistedDistributedData(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < VERSION_RESET_EXISTED_DATA) {
            clearDistributedDftData(db);
        }
    }

    /**
     * Deletes rows but keeps the tables, so the AUTOINCREMENT ids continue from their previous
     * highest values.
     */
    private static void clearDistributedDftData(SQLiteDatabase db) {
        db.execSQL("DELETE FROM distributed_statics_dft");
        db.execSQL("DELETE FROM distributed_device_dft");
        db.execSQL("DELETE FROM distributed_data_dft");
        db.execSQL("DELETE FROM distributed_file_download_dft");
        db.execSQL("DELETE FROM distributed_thumb_download_dft");
        db.execSQL("DELETE FROM distributed_data_query_dft");
    }

    /**
     * Event content and time are stored as TEXT, with no other constraints than the primary key.
     */
    private static void createHdcDftDataTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS hdc_data_dft");
        db.execSQL("CREATE TABLE hdc_data_dft (" + System.lineSeparator()
            + " _id INTEGER PRIMARY KEY AUTOINCREMENT, " + System.lineSeparator()
            + "EventId INTEGER, " + System.lineSeparator()
            + "EventContent TEXT, " + System.lineSeparator()
            + "EventAtTime TEXT " + System.lineSeparator()
            + ");");
    }
}
