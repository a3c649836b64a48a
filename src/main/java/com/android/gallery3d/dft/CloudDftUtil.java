/*
 * Queues cloud-gallery diagnostic events onto one background handler thread, stores each one in
 * the dft_cloud_record table, and later hands a capped number of them to the reporting call.
 * report packs an event into a message, and the handler runs singleReport. singleReport marks the
 * row as pending only when no row with the same type, code and day-bound hash exists and today's
 * reported count is under the daily cap. immediateReport queues reportAll, which sends up to the
 * remaining daily quota of today's pending rows, marks every other pending row as skipped, then
 * trims the table. Both paths run on the single handler thread, so their database work happens one
 * step at a time.
 */
package com.android.gallery3d.dft;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BusinessRadar;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.util.SystemPropertiesManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

/**
 * Util of Reporting DFT cloud gallery
 *
 **/
public class CloudDftUtil {
    private static final String TAG = "CloudDftUtil";

    /**
     * Fallback for type and code when the message bundle lacks them.
     */
    private static final int DEFAULT_VALUE = -1;
    /**
     * Daily caps returned by getReportLimit: REPORT_LIMIT normally, REPORT_BETA_LIMIT when the
     * system reports a beta build.
     */
    private static final int REPORT_LIMIT = 10;
    private static final int REPORT_BETA_LIMIT = 50;
    private static final int MSG_SEND_SINGLE_REPORT = 101;
    private static final int MSG_SEND_ALL_REPORT = 102;

    private static final CloudDftUtil INSTANCE = new CloudDftUtil();

    /**
     * Values stored in the is_reported column: 0 means pending, 1 means sent, and 2 means skipped
     * as a duplicate, over the quota, or left over after a report pass.
     */
    public static final int UNREPORTED = 0;
    public static final int REPORTED = 1;
    public static final int REPEATED_REPORTED = 2;

    /**
     * Holds the same stored value as REPEATED_REPORTED, so rows refused by singleReport and rows
     * left over by reportAll look the same in the table.
     */
    private static final int EXCEED_REPORTED = 2;

    /**
     * Row count above which clearRedundantData trims the table.
     */
    private static final int MAX_SUM = 1000;

    private static final String TIME = "time";
    private static final String TYPE = "type";
    private static final String CODE = "code";
    private static final String EXPAND = "expand";
    /**
     * Duplicate key used both to detect an existing event and to mark reported rows; its arguments
     * bind type, code and hash in that order.
     */
    private static final String QUERY_WHERE = TYPE + " = ? AND " + CODE
            + " = ? AND " + CloudEntry.Columns.HASH + " = " +
            " ?";
    /**
     * Counts the rows already reported for one day string; the result is compared against the
     * daily cap.
     */
    private static final String QUERY_LIMIT_WHERE = CloudEntry.Columns.ISREPORTED + " = 1 and " +
            CloudEntry.Columns.DAT_MODE + " =? ";
    private static final String
            TABLE_NAME = CloudEntry.SCHEMA.getTableName();
    // keeps only the newest 500 records
    private static final String DELETE_LIMIT_SQL = CloudEntry.Columns.ID + " < (SELECT " + CloudEntry.Columns.ID
            + " FROM " + TABLE_NAME + " order by " + CloudEntry.Columns.ID + " DESC" + " LIMIT " + 500 + " ,1)";
    /**
     * The column order here must match CloudEntry's INDEX_ constants, which buildCloudEntry reads
     * by position; reportAll appends a LIMIT clause to this query.
     */
    private static final String QUERY_REPORT_DATA_SQL = "select " + CloudEntry.Columns.CODE + ","
            + CloudEntry.Columns.TYPE + "," + CloudEntry.Columns.CREATE_DATE + ","
            + CloudEntry.Columns.EXPAND + "," + CloudEntry.Columns.HASH + " from " + TABLE_NAME
            + " where " + CloudEntry.Columns.ISREPORTED + " = 0 and " + CloudEntry.Columns.DAT_MODE
            + " =?";

    private DftDatabaseHelper mDbHelper;

    private HandlerThread mHandlerThread;

    /**
     * Its output fills day_mode and feeds CloudEntry's stored hash, so changing the pattern
     * changes both duplicate detection and the daily counts.
     */
    private SimpleDateFormat mDateFormatformat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));

    private Handler mHandler;

    /**
     * Set on the handler thread when a pending row is saved, and read by immediateReport on the
     * caller's thread, so it is volatile.
     */
    private volatile boolean mIsNeedReport = false;

    private CloudDftUtil() {
        // INSTANCE is created eagerly, so the helper opens and the worker thread starts when the
        // class loads.
        mDbHelper = DftDatabaseHelper.getInstance(GalleryUtils.getContext());
        initHandleThread();
    }

    public static CloudDftUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The guard makes a second call keep the existing thread and handler.
     */
    private void initHandleThread() {
        if (mHandlerThread != null) {
            return;
        }
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // Handler bound to the worker looper; every database step reached through these messages
        // runs here, one at a time.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    GalleryLog.error(TAG, " handleMessage failed for null msg");
                    return;
                }
                switch (msg.what) {
                    case MSG_SEND_SINGLE_REPORT:
                        Bundle bundle = msg.getData();
                        if (bundle != null && bundle.size() != 0) {
                            int type = bundle.getInt(TYPE, DEFAULT_VALUE);
                            int code = bundle.getInt(CODE, DEFAULT_VALUE);
                            // Missing values fall back: type and code to -1, and time to the
                            // moment the message is handled.
                            long time = bundle.getLong(TIME, System.currentTimeMillis());
                            String expand = bundle.getString(EXPAND);
                            singleReport(type, code, time, expand);
                        } else {
                            GalleryLog.error(TAG, "bundle is null.");
                        }
                    break;
                    case MSG_SEND_ALL_REPORT:
                        reportAll();
                    break;
                    default:
                    break;
                    }
            }
        };
    }

    /**
     * Interface directly exposed to the external.
     * Perform database processing and determine whether
     * to report based on the limit.
     * @param type describes the type of report records.
     * @param code describes the code of report records.
     * @param expand describes the expand field of report records.
     */
    public void report(int type, int code, String expand) {
        // The timestamp is taken at call time, so the day bucket follows when the event happened
        // rather than when the handler processes it.
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putInt(CODE, code);
        bundle.putString(EXPAND, expand);
        bundle.putLong(TIME, System.currentTimeMillis());
        Message message = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Immediate report of all pending records.
     */
    public synchronized void immediateReport() {
        // Does nothing until singleReport has stored at least one pending row since the last full
        // report pass.
        if (!mIsNeedReport) {
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_SEND_ALL_REPORT);
        // Removes any report pass still waiting before sending the new message, so at most one
        // pass sits in the queue.
        mHandler.removeMessages(MSG_SEND_ALL_REPORT);
        mHandler.sendMessage(msg);
    }

    final void singleReport(int type, int code, long time, String expand) {
        // The constructor derives the duplicate hash from the day string, expand and type, so the
        // same event on another day is stored as a new one.
        CloudEntry data = new CloudEntry(type, code, time, getTimeStr(time), expand);
        Optional<CloudEntry> optional = isRecordExist(data);
        // Any matching row, whatever its status, makes the new row a duplicate.
        boolean isRepeat = optional.orElse(null) != null;
        if (isRepeat) {
            data.isReported = EXCEED_REPORTED;
        } else if (isExceedLimit()) {
            data.isReported = EXCEED_REPORTED;
        } else {
            mIsNeedReport = true;
            data.isReported = CloudDftUtil.UNREPORTED;
        }
        GalleryLog.info(TAG, "report:" + data);
        saveToDatabase(data);
    }

    final void reportAll() {
        int reportCount = reportCount();
        // Example: with a cap of 10 and 3 rows already reported today, count is 7, so at most 7 of
        // today's pending rows are sent.
        if (reportCount >= getReportLimit()) {
            GalleryLog.info(TAG, "exceed limit " + REPORT_LIMIT +" times." );
            return;
        }
        int count = getReportLimit() - reportCount;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String sql = QUERY_REPORT_DATA_SQL + " limit " + count;
        String day = getTimeStr(System.currentTimeMillis());
        // Only today's pending rows are selected; pending rows from earlier days are not sent and
        // are swept up by the status update after the loop.
        Cursor cursor = GalleryDatabaseUtils.rawQuery(db, sql, new String[]{day});
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            CloudEntry data = buildCloudEntry(cursor);
            GalleryLog.debug(TAG, "ReportToDft:count=" + reportCount + ",data=" + data);
            BusinessRadar.cloudDftReport(data);
            ContentValues values = new ContentValues();
            values.put(CloudEntry.Columns.ISREPORTED, CloudDftUtil.REPORTED);
            values.put(CloudEntry.Columns.REPORT_DATE, System.currentTimeMillis());
            // Matches by type, code and hash, not by _id, so every still-unreported row sharing
            // that key becomes REPORTED.
            int afftectedRows = GalleryDatabaseUtils.update(mDbHelper.getReadableDatabase(), TABLE_NAME, values,
                    QUERY_WHERE + " AND " + CloudEntry.Columns.ISREPORTED + " = ?",
                    new String[]{String.valueOf(data.type), String.valueOf(data.code),
                            String.valueOf(data.hash), String.valueOf(CloudDftUtil.UNREPORTED)});
            GalleryLog.debug(TAG, "UpdateReportStatus afftectedRows=" + afftectedRows);
        }
        // records left unreported are marked as repeated
        ContentValues values = new ContentValues();
        // After the loop, every row still pending is set to 2, whatever its day; this includes
        // today's rows beyond the LIMIT, so no row stays pending after a pass.
        values.put(CloudEntry.Columns.ISREPORTED, CloudDftUtil.REPEATED_REPORTED);
        values.put(CloudEntry.Columns.REPORT_DATE, System.currentTimeMillis());
        int afftectedRows = GalleryDatabaseUtils.update(mDbHelper.getReadableDatabase(), TABLE_NAME, values,
                CloudEntry.Columns.ISREPORTED + " = ? ",
                    new String[]{String.valueOf(CloudDftUtil.UNREPORTED)});
        GalleryLog.debug(TAG, "Update Repeat ReportStatus afftectedRows=" + afftectedRows);
        Utils.closeSilently(cursor);

        // Cleared only after a full pass; a pass that returns early on a used-up quota or a null
        // cursor leaves it set, so later immediateReport calls keep queuing passes.
        mIsNeedReport = false;
        clearRedundantData();
    }

    /**
     * Reads columns at the fixed positions of QUERY_REPORT_DATA_SQL and rewrites expand as
     * createDate, a bar, then the stored expand; a null expand becomes the text null after the
     * bar.
     */
    private CloudEntry buildCloudEntry(Cursor cursor) {
        CloudEntry data = new CloudEntry();
        data.code = cursor.getInt(CloudEntry.INDEX_CODE);
        data.type = cursor.getInt(CloudEntry.INDEX_TYPE);
        data.createDate = cursor.getLong(CloudEntry.INDEX_CREATE_DATE);
        data.expand = data.createDate + "|"
                + cursor.getString(CloudEntry.INDEX_EXPAND);
        data.hash = cursor.getInt(CloudEntry.INDEX_HASH);
        return data;
    }

    private void clearRedundantData() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        int existed = GalleryDatabaseUtils.queryCount(db, TABLE_NAME, null, null);
        GalleryLog.debug(TAG, "already exist :" + existed);
        // Example: with ids 1 to 1200, the subquery at offset 500 from the newest row yields id
        // 700, so ids 1 to 699 are deleted and 501 rows remain.
        if (existed > MAX_SUM) {
            int afftectedRows = GalleryDatabaseUtils.delete(db, TABLE_NAME, DELETE_LIMIT_SQL, null);
            GalleryLog.debug(TAG, "delete exceed num:" + afftectedRows);
        }
    }

    private String getTimeStr(long time) {
        // SimpleDateFormat keeps mutable state, so formatting holds a lock on the shared instance.
        synchronized (mDateFormatformat) {
            return mDateFormatformat.format(new Date(time));
        }
    }

    private void saveToDatabase(CloudEntry data){
        CloudEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), data);
    }

    /**
     * Returns a present Optional when any row matches type, code and hash; a query error is logged
     * and treated as no match, so the event is then saved as new.
     */
    private Optional<CloudEntry> isRecordExist(CloudEntry data) {
        CloudEntry entry = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor recordCursor = null;
        try {
            recordCursor = db.query(TABLE_NAME, CloudEntry.SCHEMA.getProjection(), QUERY_WHERE,
                    new String[]{String.valueOf(data.type), String.valueOf(data.code),
                                 String.valueOf(data.hash)}, null, null, null);
            if (recordCursor != null && recordCursor.moveToNext()) {
                entry = new CloudEntry();
                CloudEntry.SCHEMA.cursorToObject(recordCursor, entry);
                GalleryLog.debug(TAG, "record exist:" + entry);
                return Optional.of(data);
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "isRecordExist SQLiteException, type = " + data.type
                    + " , code = " + data.code + " , hash = " + data.hash);
        } finally {
            Utils.closeSilently(recordCursor);
        }
        return Optional.empty();
    }

    private boolean isExceedLimit() {
        // True once today's reported count has reached the cap.
        return reportCount() >= getReportLimit();
    }

    /**
     * Counts the rows reported today; when no database is available it returns the cap itself,
     * which makes callers treat the quota as used up.
     */
    private int reportCount() {
        int limit = getReportLimit();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        if (db == null) {
            return limit;
        }
        String day = getTimeStr(System.currentTimeMillis());
        int count = GalleryDatabaseUtils.queryCount(db, TABLE_NAME, QUERY_LIMIT_WHERE,
                new String[]{day});
        GalleryLog.debug(TAG, "already reportCount :" + count);
        return count;
    }

    /**
     * The beta flag is read on every call, so the cap follows its current value.
     */
    private int getReportLimit() {
        SystemPropertiesManager systemPropertiesManager = SystemPropertiesManager.getInstance();
        boolean isBetaVersion = systemPropertiesManager.isBetaVersion();
        int limit = isBetaVersion ? REPORT_BETA_LIMIT : REPORT_LIMIT;
        GalleryLog.info(TAG, "getReportLimit " + limit);
        return limit;
    }
}
