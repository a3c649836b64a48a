/*
 * Collects image and video decode failures in the dftrecord table and passes grouped counts of
 * unreported records to BusinessRadar at most once per cached day. report() builds and validates a
 * DftEntry on the caller's thread, then queues it under mLock. A single background job submitted
 * to the thread pool drains that queue. Each run first sends the daily report if mLastReportTime
 * is not today, then inserts queued entries that have no matching row yet. mIsRunning, also
 * guarded by mLock, keeps at most one job in flight, and the job resubmits itself while entries
 * remain queued.
 */
package com.android.gallery3d.dft;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.BusinessRadar;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.File;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Optional;

/**
 * DftUtil implements the report to DFT tool for image/video decode error.
 *
 */
public class DftUtil {
    /**
     * Created on the first getInstance call; the thread pool passed then is the one every job
     * uses.
     */
    private static DftUtil sDftUtil;
    final static String TAG = LogTags.getAppTag("DftUtil");
    private static final int TIME_CONVERSION = 1000;
    private static final String TABLE_NAME = DftEntry.SCHEMA.getTableName();
    /**
     * Caps the gather query at 10 groups, so one daily run reports at most 10 code and mime type
     * combinations.
     */
    private static final int REPORT_LIMIT = 10;
    private static final int REPORT_DELAY = 1;

    /**
     * Constant indicating that an entry has reported to DFT.
     */
    public static final String REPORTED = "1";
    /**
     * Constant indicating that an entry has not reported to DFT.
     */
    public static final String UNREPORTED = "0";

    /**
     * Placeholders are, in order, file path, code and mime type; selectArgs in queryDatabase must
     * follow that order.
     */
    private static final String QUERY_WHERE = DftEntry.Columns.FILEPATH + " = ? AND"
            + " " + DftEntry.Columns.CODE + " = ? and" + " "
            + DftEntry.Columns.MIMETYPE + " = " + " ?";
    /**
     * Counts unreported rows per code and mime type; the count alias comes after the table's
     * columns, which is why callDftApi reads it from the last column.
     */
    private static final String GATHER_REPORT_DATA_SQL = "select *, count(*) as count"
            + " from " + TABLE_NAME + " where " + DftEntry.Columns.ISREPORTED + " = "
            + UNREPORTED + " group by " + DftEntry.Columns.CODE + ","
            + DftEntry.Columns.MIMETYPE + " limit " + REPORT_LIMIT;
    /**
     * Obtained lazily on the first job run rather than in the constructor.
     */
    private DftDatabaseHelper mDbHelper;
    /**
     * Guarded by mLock; true from job submission until a finished run finds the queue empty.
     */
    boolean mIsRunning = false;
    final Object mLock = new Object();
    private ThreadPool mThreadPool;
    /**
     * Entries are added at the head and taken from the tail, so they are processed oldest first.
     */
    private LinkedList<DftEntry> mQueue = new LinkedList<DftEntry>();

    /**
     * Shared by report() callers and the background job; SimpleDateFormat is not thread-safe, so
     * every use synchronizes on this object.
     */
    private final SimpleDateFormat mDateFormatformat = new SimpleDateFormat("yyyy-MM-dd",
            new Locale("en"));
    /**
     * Cached yyyy-MM-dd of the last daily report; null means it has not been loaded from the
     * database yet.
     */
    private String mLastReportTime = null;

    private DftUtil(ThreadPool threadPool) {
        mThreadPool = threadPool;
    }

    /**
     * Get DftUtil instance.
     * @param threadPool the specific thread pool
     * @return DftUtil
     */
    public static synchronized DftUtil getInstance(ThreadPool threadPool) {
        // Once the instance exists, the thread pool passed on later calls is ignored.
        if (sDftUtil == null) {
            sDftUtil = new DftUtil(threadPool);
        }
        return sDftUtil;
    }

    private String getLastReportTime() {
        return mLastReportTime;
    }

    private void setLastReportTime(String newValue) {
        GalleryLog.info(TAG, "setLastReportTime " + mLastReportTime + ",new value="
                + newValue);
        mLastReportTime = newValue;
    }

    /**
     * Report error information to DFT.
     *
     * @param type report image or video
     * @param code record the error info
     * @param filePath the full path of the corresponding file
     * @param inputMimeType record the upper application mimetype
     */
    public void report(int type, int code, String filePath, String inputMimeType) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        DftEntry entry = new DftEntry();
        synchronized (mDateFormatformat) {
            entry.createDate = mDateFormatformat.format(new Date());
        }
        entry.type = type;
        entry.code = code;
        // ioError is always set equal to code; see getIoerror.
        entry.ioError = getIoerror(code, type);
        if (!filePath.isEmpty()) {
            try {
                // The canonical form lets different spellings of one file match in the queue and
                // the table; if canonicalization fails, the given path is kept.
                filePath = new File(filePath).getCanonicalPath();
            } catch (IOException e) {
                GalleryLog.warning(TAG, "Canonical filePath encouter exception!");
            }
            // The postfix is the text after the last dot, e.g. /a/b.c.jpg gives jpg; without a dot
            // it stays null and valid() rejects the entry.
            int index = filePath.lastIndexOf('.');
            if (index >= 0) {
                entry.postfix = filePath.substring(index + 1);
            }
        }
        entry.filePath = filePath;
        if (inputMimeType != null) {
            entry.mimeType = inputMimeType;
        } else {
            // Used only when the caller gives no mime type; an extension with no mapping leaves it
            // null, and valid() then drops the entry.
            entry.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    entry.postfix);
        }

        if (valid(entry)) {

            synchronized (mLock) {
                GalleryLog.info(TAG, "enter Synchronized Block" + this);
                // contains relies on DftEntry.equals, so an entry with the same path, code and
                // ioError that is already waiting is not queued twice.
                if (!mQueue.contains(entry)) {
                    mQueue.addFirst(entry);
                }
                // Only the caller that flips mIsRunning submits a job; other callers just add to
                // the queue the running job drains.
                if (!mIsRunning) {
                    mIsRunning = true;
                    GalleryLog.info(TAG, "Locked,mIsRunning set To True");
                    report();
                } else {
                    GalleryLog.info(TAG, "mIsRunning,only addToQueue, size= "
                            + mQueue.size());
                }
            }

        } else {
            GalleryLog.warning(TAG, "invalid DftEntry" + entry.toString());
        }
    }

    private void report() {
        mThreadPool.submitLowFrequencyJob(new BaseJob<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jc) {
                try {
                    reportInner();
                } catch (SQLiteException ex) {
                    GalleryLog.warning(TAG, "reportInner Exception");
                } catch (Exception e) {
                    GalleryLog.warning(TAG, "Exception");
                } finally {
                    // Clearing the flag and checking the queue under the same lock report() uses
                    // means a newly queued entry is either picked up here or starts its own job.
                    synchronized (mLock) {
                        mIsRunning = false;
                        if (!mQueue.isEmpty()) {
                            mIsRunning = true;
                            report();
                        }
                    }
                }
                return Optional.empty();
            }

            @Override
            public String workContent() {
                return "DftReportJob";
            }
        });
    }

    /**
     * Accepts only image or video type, codes 1 to 7 inclusive, and a non-empty path, postfix and
     * mime type.
     */
    private boolean valid(DftEntry entry) {
        if (entry.type != DftErrorCode.TYPE_VIDEO
                && entry.type != DftErrorCode.TYPE_IMAGE) {
            return false;
        }

        if (entry.code < DftErrorCode.CODE_IO_ERROR_FILE_NOT_FOUND
                || entry.code > DftErrorCode.CODE_UNKNOWN) {
            return false;
        }

        if (TextUtils.isEmpty(entry.filePath)) {
            return false;
        }

        if (TextUtils.isEmpty(entry.postfix)) {
            return false;
        }

        if (TextUtils.isEmpty(entry.mimeType)) {
            return false;
        }
        return true;
    }

    final void reportInner() {
        DftEntry entryToReport = null;
        synchronized (mLock) {
            // Takes the oldest entry; the rest are drained later in insertToDb().
            entryToReport = mQueue.pollLast();
        }
        if (entryToReport != null) {
            if (mDbHelper == null) {
                mDbHelper = DftDatabaseHelper.getInstance(GalleryUtils.getContext());
            }
            doReportInner(entryToReport);
        }
        GalleryLog.info(TAG, "doReportInnerDone.");
    }

    private void doReportInner(DftEntry entryToReport) {
        if (getLastReportTime() == null) {
            GalleryLog.info(TAG, "doReportInner:getLastReportTime is null,need report.");
            setLastReportTime(getLastReportTimeFromDb());
        } else {
            GalleryLog.debug(TAG, "doReportInner: lastReportDate is "
                    + getLastReportTime());
        }
        // The daily report runs before this entry is stored, so the entry waits for the next day's
        // report.
        if (!isYesterdayEventReported()) {
            long start = System.currentTimeMillis();
            callDftApi();
            long timeUsed = System.currentTimeMillis() - start;
            GalleryLog.debug(TAG, "report " + entryToReport.filePath + " cost " + timeUsed
                    + " ms");
        } else {
            GalleryLog.debug(TAG,
                    "doReportInner: YesterdayEventHadReported,ignore this request");
        }

        // Inserted with isReported false only when no row has the same path, code and mime type,
        // so an existing row keeps its report state.
        if (!isRecordExist(entryToReport).isPresent()) {
            entryToReport.isReported = false;
            insertToDb(entryToReport);
        }
        // Then drains every other queued entry the same way before the run ends.
        insertToDb();
    }

    private String getLastReportTimeFromDb() {
        String lastReportDate = "select " + DftEntry.Columns.REPORTDATE + " from "
                + TABLE_NAME + " where " + DftEntry.Columns.ISREPORTED + " = 1 "
                + "order by " + DftEntry.Columns.REPORTDATE + " desc limit 1;";
        // A null return means no reported row exists, so the next run queries again; an empty
        // string never equals today, so the report proceeds.
        long secondTimeStamp = 0;
        String returnValue = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            if (db == null) {
                return "";
            }
            SQLiteStatement queryStatement = db.compileStatement(lastReportDate);
            
            try {
                secondTimeStamp = queryStatement.simpleQueryForLong();
            } finally {
                queryStatement.close();
            }
            synchronized (mDateFormatformat) {
                // reportDate is stored in seconds, so it is multiplied by TIME_CONVERSION to get
                // the milliseconds the formatter expects.
                returnValue = mDateFormatformat.format(secondTimeStamp * TIME_CONVERSION);
            }
        } catch (SQLiteDoneException e) {
            GalleryLog
                    .info(TAG, "getLastReportTimeFromDb the query returns zero rows");
        } catch (IllegalArgumentException argEx) {
            GalleryLog.info(TAG, "getLastReportTimeFromDb IllegalArgumentException: "
                    + secondTimeStamp);
        } catch (Exception e) {
            GalleryLog.info(TAG, "getLastReportTimeFromDb get an exception: ");
        }
        return returnValue;
    }

    private void insertToDb(DftEntry entryToReport) {
        DftEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), entryToReport);
    }

    private void insertToDb() {
        DftEntry entryToReport = null;
        synchronized (mLock) {
            entryToReport = mQueue.pollLast();
        }
        if (entryToReport == null) {
            return;
        }
        if (!isRecordExist(entryToReport).isPresent()) {
            entryToReport.isReported = false;
            insertToDb(entryToReport);
        }
        // Recurses once per remaining queued entry until pollLast returns null.
        insertToDb(); // continue
    }

    private void callDftApi() {
        // 1. get data from db
        GalleryLog.info(TAG, "ReportToDft:");
        Cursor cursor = GalleryDatabaseUtils.rawQuery(mDbHelper.getReadableDatabase(),
                GATHER_REPORT_DATA_SQL, null);
        if (cursor == null) {
            return;
        }
        // 2. report data;
        while (cursor.moveToNext()) {
            // The count alias from GATHER_REPORT_DATA_SQL is the last column.
            int count = cursor.getInt(cursor.getColumnCount() - 1);
            DftEntry entry = new DftEntry();
            // The following fixed positions assume the table's column order, with code at 1
            // through type at 9.
            entry.code = cursor.getInt(1);
            entry.createDate = cursor.getString(2);
            entry.filePath = cursor.getString(3);
            entry.ioError = cursor.getInt(4);
            entry.isReported = cursor.getInt(5) == 1; // 0 is false,1 is true
            entry.mimeType = cursor.getString(6);
            entry.postfix = cursor.getString(7);
            entry.reportDate = cursor.getInt(8);
            entry.type = cursor.getInt(9);
            GalleryLog.debug(TAG, "ReportToDft:count=" + count + ",data="
                    + entry.toString());
            BusinessRadar.report(entry, count);

            // 3.update status to 1
            ContentValues cValues = new ContentValues();
            // Marks every row sharing this row's code, mime type and type as reported and stamps
            // the time in seconds, so the gather query skips them later.
            cValues.put(DftEntry.Columns.ISREPORTED, true);
            cValues.put(DftEntry.Columns.REPORTDATE, new Date().getTime()
                    / TIME_CONVERSION);
            int affectedRows = GalleryDatabaseUtils.update(mDbHelper.getReadableDatabase(),
                    TABLE_NAME, cValues, DftEntry.Columns.CODE + " = ? and "
                            + DftEntry.Columns.MIMETYPE + " = ? and "
                            + DftEntry.Columns.TYPE + " = ? ", new String[] {
                            String.valueOf(entry.code), entry.mimeType,
                            String.valueOf(entry.type)
                    });
            GalleryLog.debug(TAG, "UpdateReportStatus afftectedRows=" + affectedRows);
        }

        // Today is cached even if no unreported rows were found, so the gather query runs at most
        // once per day while this value holds.
        String newVal = null;
        synchronized (mDateFormatformat) {
            newVal = mDateFormatformat.format(new Date().getTime());
        }
        setLastReportTime(newVal);
        GalleryLog.debug(TAG, "callDftApi:setLastReportTime to " + getLastReportTime()
                + ",newVal=" + newVal);
        Utils.closeSilently(cursor);
    }

    private Optional<DftEntry> isRecordExist(DftEntry entry) {
        return queryDatabase(entry.filePath, entry.code, entry.mimeType);
    }

    /**
     * Query database info matching the entry.
     *
     * @param filePath file path of the record
     * @param code error code of the record
     * @param mimeType mime type of the record
     * @return the matching record, or empty if none is found
     */
    private Optional<DftEntry> queryDatabase(String filePath, int code, String mimeType) {
        String[] selectArgs = new String[] {
                filePath, String.valueOf(code), mimeType
        };
        Cursor cursor = null;
        try {
            cursor = mDbHelper.getReadableDatabase().query(TABLE_NAME,
                    DftEntry.SCHEMA.getProjection(), QUERY_WHERE, selectArgs, null, null,
                    null);
            if (cursor == null) {
                return Optional.empty();
            }
            if (cursor.moveToNext()) {
                DftEntry entry = new DftEntry();
                DftEntry.SCHEMA.cursorToObject(cursor, entry);
                return Optional.of(entry);
            }
        } catch (SQLiteException ex) {
            GalleryLog.warning(TAG, "queryDatabase Exception, filepath = " + filePath
                    + " , code = " + code + " , mimetype = " + mimeType);
        } finally {
            Utils.closeSilently(cursor);
        }

        return Optional.empty();
    }

    private boolean isYesterdayEventReported() {
        String today = null;
        synchronized (mDateFormatformat) {
            today = mDateFormatformat.format(new Date().getTime());
        }
        // Despite the name, this is true when the last report date equals today's date string.
        return today.equals(getLastReportTime());
    }

    private int getIoerror(int code, int type) {
        // The stored ioError equals the code; type does not change it.
        return code;
    }
}
