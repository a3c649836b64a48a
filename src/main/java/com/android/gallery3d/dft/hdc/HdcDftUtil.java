/*
 * Stores gallery diagnostic events in a local SQLite table and uploads them in batches through
 * BusinessRadar, with all work done on one background handler thread. Callers use reportHdcDft,
 * which posts a single-report message. The handler inserts the row, then checks a per-event-id
 * timestamp kept in shared preferences. If more than two hours have passed since that id's last
 * upload, it posts a second message that reads every stored row with that id, reports each one and
 * deletes them. Because one looper handles every message in the order it was posted, inserts and
 * batch uploads never overlap.
 */
package com.android.gallery3d.dft.hdc;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.dft.DftDatabaseHelper;
import com.android.gallery3d.util.BusinessRadar;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;

/**
 * This class is use to report DFT event.
 */
public class HdcDftUtil {
    /**
     * Database table name.
     */
    public static final String TABLE_NAME = HdcDftConstants.TABLE_NAME;
    private static final int EVENT_ID_INDEX = 0;
    private static final int MSG_SEND_SINGLE_REPORT = 101;
    private static final int MSG_SEND_ALL_REPORT = 102;
    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    private static final long REPORT_TIME_GAP = 2 * 60 * 60 * 1000;
    private static final String HDC_DFT_REPORT_TIME = "hdcDftReportTime";
    private static final int EVENT_CONTENT_INDEX = 1;
    private static final int EVENT_AT_TIME_INDEX = 2;
    private static final String TAG = "HdcDftUtil";
    /**
     * Created eagerly when the class loads, so the constructor's GalleryUtils.getContext() call
     * must already return a usable context at that point.
     */
    private static final HdcDftUtil INSTANCE = new HdcDftUtil();
    private DftDatabaseHelper mDbHelper;
    private static final Object LOCK = new Object();
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private HdcDftUtil() {

        // the database used in adding hdc dft report.
        mDbHelper = DftDatabaseHelper.getInstance(GalleryUtils.getContext());

        // get handler
        initHandleThread();
    }

    /**
     * This method is use to get the instance of HdcDftUtil.
     * @return HdcDftUtil instance.
     */
    public static HdcDftUtil getInstance() {
        return INSTANCE;
    }

    private void initHandleThread() {
        // Keeps a second call from starting another thread or replacing mHandler. In the shown
        // code it is only called from the constructor.
        if (null != mHandlerThread) {
            return;
        }
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        // Bound to the worker thread's looper, so handleMessage and everything it calls run one
        // message at a time, off the caller's thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                if (null == msg) {
                    GalleryLog.error(TAG, " handleMessage failed for null msg");
                    return;
                }
                HdcDftEntry entry = null;
                // A message whose obj is not an HdcDftEntry is dropped whatever its what code is.
                if (msg.obj instanceof HdcDftEntry) {
                    entry = (HdcDftEntry) msg.obj;
                }
                if (null == entry) {
                    GalleryLog.error(TAG, "entry is null.");
                    return;
                }
                switch (msg.what) {
                    case MSG_SEND_SINGLE_REPORT:
                        singleReport(entry);
                        break;
                    case MSG_SEND_ALL_REPORT:
                        reportAll(entry);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    final void singleReport(final HdcDftEntry entry) {
        if (null == entry) {
            GalleryLog.debug(TAG, "singleReport : error param, return");
            return;
        }

        saveToDatabase(entry);
    }

    final void reportAll(final HdcDftEntry entry) {
        // The entry only supplies the event id to flush. Its own content is not reported here,
        // because it was already stored by saveToDatabase.
        if ((null == entry) || (HdcDftConstants.EVENT_ID_HDC_DEFAULT == entry.getEventId())) {
            GalleryLog.debug(TAG, "reportAll : error param, return");
            return;
        }

        Cursor cursor = null;
        final String baseQueryWhere = HdcDftConstants.BASE_QUERY_WHERE;
        try {
            // The int id is appended straight to the base SQL. For example, 907015714 gives "...
            // where EventId = 907015714".
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), baseQueryWhere + entry.getEventId(), null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int eventId = cursor.getInt(EVENT_ID_INDEX);
                    String eventContent = cursor.getString(EVENT_CONTENT_INDEX);
                    String eventAtTime = cursor.getString(EVENT_AT_TIME_INDEX);
                    HdcDftEntry reportEntry = new HdcDftEntry();
                    reportEntry.setEventId(eventId);
                    reportEntry.setEventContent(eventContent);
                    reportEntry.setEventAtTime(eventAtTime);
                    // send abnormal data report
                    BusinessRadar.hdcDftReport(reportEntry);
                }
                // Deletes every row with this id after the loop, even if the cursor returned no
                // rows. No insert can slip in between, because both steps run on the handler
                // thread.
                int count = GalleryDatabaseUtils.delete(mDbHelper.getWritableDatabase(), HdcDftEntry.SCHEMA.getTableName(),
                        HdcDftEntry.Columns.EVENT_ID + "=?", new String[]{String.valueOf(entry.getEventId())});
                GalleryLog.debug(TAG, "delete service bind error: " + count);
            }
        } catch (SQLiteException e) {
            // A failed query or delete is only logged. The finally block still closes the cursor.
            GalleryLog.error(TAG, "reportDeviceBindEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private void saveToDatabase(final HdcDftEntry obj) {
        if ((null == obj) || (HdcDftConstants.EVENT_ID_HDC_DEFAULT == obj.getEventId())) {
            GalleryLog.debug(TAG, "saveToDatabase : error param, return");
            return;
        }
        // The row is written before the throttle check, so an event that does not trigger an
        // upload now is still sent with the next batch for its id.
        HdcDftEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), obj);
        // isReportNow also stores the current time when it returns true, so calling it starts a
        // new two-hour window.
        if (isReportNow(obj.getEventId())) {
            Message msg = mHandler.obtainMessage(MSG_SEND_ALL_REPORT);
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * This method is use to insert a hdc dft report item to database.
     * @param obj {@link HdcDftEntry} obj item of all dft report mode
     */
    public void reportHdcDft(final HdcDftEntry obj) {
        if ((null == obj) || (HdcDftConstants.EVENT_ID_HDC_DEFAULT == obj.getEventId())) {
            GalleryLog.debug(TAG, "reportHdcDft : error param, return");
            return;
        }
        // Only posts the entry. Validation is repeated on the handler thread in saveToDatabase.
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * This method is use to insert a hdc dft report item to database.
     * @param eventId event id
     * @param content print info
     */
    public void reportHdcDft(final int eventId, final String content) {
        if ((null == content) || (HdcDftConstants.EVENT_ID_HDC_DEFAULT == eventId)) {
            GalleryLog.debug(TAG, "reportHdcDft : error param, return");
            return;
        }
        HdcDftEntry obj = new HdcDftEntry();
        obj.setEventId(eventId);
        obj.setEventContent(content);
        // The time is stored as the decimal string of epoch milliseconds.
        obj.setEventAtTime("" + System.currentTimeMillis());
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    private boolean isReportNow(final int eventId) {
        // Keyed by event id in the "hdcDftReportTime" preferences. The default of 0 means the
        // first event seen for an id always triggers an upload.
        long time1 = SharePreferenceUtils.getLong(GalleryUtils.getContext(), HDC_DFT_REPORT_TIME,
                String.valueOf(eventId), 0);
        long time2 = System.currentTimeMillis();
        // The check is strict. With last = 1,000,000 and now = 8,200,000, the gap is exactly
        // 7,200,000, so it returns false and keeps the stored time.
        if (time2 - time1 > REPORT_TIME_GAP) {
            SharePreferenceUtils
                    .putLong(GalleryUtils.getContext(), HDC_DFT_REPORT_TIME, String.valueOf(eventId), time2);
            return true;
        } else {
            return false;
        }
    }

}
