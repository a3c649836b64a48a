/*
 * Records diagnostic failures and timing statistics of distributed sharing and uploads them in
 * aggregated form through BusinessRadar. Public report methods pack one record into a Bundle and
 * post message 101 to a private HandlerThread, where singleReport picks a table by event id and
 * inserts a row. After each insert, isReportNow allows one upload per event id every two hours by
 * posting message 102. uploadEvent then runs the matching grouped SELECT, reports each result row
 * and deletes that id's rows. Thumbnail download start times and the current NOT_READY streak are
 * kept in fields between calls.
 */
package com.huawei.gallery.distributeshare.dft;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.dft.DftDatabaseHelper;
import com.android.gallery3d.util.BusinessRadar;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.HashMap;
import java.util.Map;

public class DftUtils {
    /**
     * Column positions in the SELECT lists below; each report method reads them in the order its
     * own query names the columns, which differs from query to query.
     */
    private static final int CURSOR_INDEX_0 = 0;
    private static final int CURSOR_INDEX_1 = 1;
    private static final int CURSOR_INDEX_2 = 2;
    private static final int CURSOR_INDEX_3 = 3;
    private static final int CURSOR_INDEX_4 = 4;
    /**
     * Name of the preference store in which isReportNow keeps, keyed by the event id as a string,
     * the wall-clock millisecond time of that id's last upload.
     */
    private static final String DFT_REPORT_TIME = "dftReportTime";
    /**
     * Shared with DftHandler: message 101 carries one full record to insert, and message 102
     * carries only an EventId whose stored rows are aggregated, uploaded and deleted.
     */
    private static final int MSG_SEND_ALL_REPORT = 102;
    private static final int MSG_SEND_SINGLE_REPORT = 101;
    /**
     * 7200000 ms is two hours, the smallest wall-clock gap isReportNow allows between two uploads
     * of the same event id.
     */
    private static final long REPORT_TIME_GAP = 7200000L;
    /**
     * Compared in reportNotReadyEvent against differences of the caller-supplied time values, so
     * its unit is whatever unit those callers pass in.
     */
    private static final long SKIP_REPORT_TIME = 10000L;
    private static final String TAG = "DistributedDftUtils";
    /**
     * Created eagerly when the class loads, so GalleryUtils.getContext() must already return a
     * usable context before anything touches DftUtils; construction also starts the worker thread.
     */
    private static final DftUtils INSTANCE = new DftUtils();
    /**
     * Table names come from each entry's schema and are spliced into the SQL text below during
     * class initialization, so these fields must be declared before the query strings that use
     * them.
     */
    private static final String STATICS_TABLE = StaticsEntry.SCHEMA.getTableName();
    private static final String DATA_TABLE = DataEntry.SCHEMA.getTableName();
    private static final String DATA_QUERY_TABLE = DataQueryEntry.SCHEMA.getTableName();
    private static final String DEVICE_TABLE = DeviceEntry.SCHEMA.getTableName();
    private static final String FILE_DOWNLOAD_TABLE = FileDownloadEntry.SCHEMA.getTableName();
    private static final String THUMB_DOWNLOAD_TABLE = ThumbDownloadEntry.SCHEMA.getTableName();
    /**
     * Each *_WHERE string is a whole SELECT statement, not a where clause. This one sums
     * DownloadCount per ErrorCode, ThumbType and DownloadPriority, so three rows in one group with
     * counts 1, 2 and 4 come back as one row of 7. It has no EventId filter; within this class
     * only saveThumbDownloadData writes to this table.
     */
    private static final String THUMB_DOWNLOAD_WHERE = "SELECT ErrorCode, ThumbType, " +
            "DownloadPriority, SUM(DownloadCount) FROM " + THUMB_DOWNLOAD_TABLE + " where 1=1 " +
            "GROUP BY ErrorCode, ThumbType, DownloadPriority";
    /**
     * Groups rows of event 950013012 by ErrorCode and sums FileSize, giving the two columns
     * reportFileDownloadEvent reads at indexes 0 and 1.
     */
    private static final String FILE_DOWNLOAD_FAIL_WHERE = "SELECT ErrorCode, SUM(FileSize) FROM "
            + FILE_DOWNLOAD_TABLE + " WHERE EventId = 950013012" +
            " GROUP BY ErrorCode";
    /**
     * Shares the file-download table with the query above; the EventId filter keeps soft-link rows
     * apart from file-download rows.
     */
    private static final String SOFT_LINK_CREATE_FAIL_WHERE = "SELECT ErrorCode,OperationType, "
            + "SUM(CreateCount) FROM " + FILE_DOWNLOAD_TABLE + " WHERE EventId = "
            + "950013011 GROUP BY ErrorCode,OperationType";
    /**
     * With no aggregate, GROUP BY here only collapses duplicate ErrorCode and ServiceType pairs,
     * so repeated identical bind failures upload as a single row and their count is not sent.
     */
    private static final String DEVICE_BIND_FAIL_WHERE = "SELECT ErrorCode,ServiceType FROM "
            + DEVICE_TABLE + " WHERE EventId=950013000"
            + " GROUP BY ErrorCode,ServiceType";
    /**
     * Like the bind query, each distinct ErrorCode and OperationType pair of event 950013003
     * becomes one row.
     */
    private static final String DEVICE_LISTENER_REGISTER_FAIL_WHERE = "SELECT ErrorCode,OperationType FROM "
            + DEVICE_TABLE + " WHERE EventId=950013003" +
            " GROUP BY ErrorCode,OperationType";
    /**
     * Grouping on ErrorCode alone means each distinct code of event 950013001 is reported once per
     * upload round, however many rows carry it.
     */
    private static final String DEVICE_DISCOVER_FAIL_WHERE = "SELECT ErrorCode FROM "
            + DEVICE_TABLE + " WHERE EventId=950013001" +
            " GROUP BY ErrorCode";
    private static final String DEVICE_FLUSH_FAIL_WHERE = "SELECT ErrorCode FROM "
            + DEVICE_TABLE + " WHERE EventId=950013002" +
            " GROUP BY ErrorCode";
    /**
     * Columns come back as ErrorCode, OperationType, DataType and the summed UpdateCount, which
     * reportDataWriteEvent reads at indexes 0 to 3.
     */
    private static final String DATA_WRITE_FAIL_WHERE = "SELECT ErrorCode, OperationType, "
            + "DataType, SUM(UpdateCount)FROM " + DATA_TABLE + " WHERE EventId="
            + "950013004 GROUP BY ErrorCode, OperationType, DataType";
    private static final String DATA_CLEAR_FAIL_WHERE = "SELECT ErrorCode, SceneCode FROM "
            + DATA_TABLE + " WHERE EventId="
            + "950013005 GROUP BY ErrorCode, SceneCode";
    /**
     * Groups by ErrorCode only, so SQLite returns, for each code, the AlbumDiffCount and
     * FileDiffCount of one row of that group rather than a sum.
     */
    private static final String DATA_WRONG_FAIL_WHERE = "SELECT ErrorCode, AlbumDiffCount, " +
            "FileDiffCount FROM " + DATA_TABLE + " WHERE EventId="
            + "950013006 GROUP BY ErrorCode";
    /**
     * Distinct ErrorCode and OperationType pairs of event 950013007; read by the no-argument
     * reportDataSyncEvent.
     */
    private static final String DATA_SYNC_FAIL_WHERE = "SELECT ErrorCode, OperationType FROM "
            + DATA_TABLE + " WHERE EventId="
            + "950013007 GROUP BY ErrorCode, OperationType";
    private static final String DATA_LISTENER_REGISTER_FAIL_WHERE = "SELECT ErrorCode, " +
            "OperationType FROM " + DATA_TABLE + " WHERE EventId="
            + "950013008 GROUP BY ErrorCode, OperationType";
    private static final String REBUILD_ODMF_FAIL_WHERE = "SELECT ErrorCode FROM " +
            DATA_TABLE + " WHERE EventId=950013009" +
            " GROUP BY ErrorCode";
    /**
     * The following five queries all read the data-query table and separate their rows by EventId
     * 950013013 to 950013017.
     */
    private static final String DATA_QUERY_FAIL_WHERE = "SELECT ErrorCode, QueryType FROM " +
            DATA_QUERY_TABLE + " WHERE EventId=950013013" +
            " GROUP BY ErrorCode, QueryType";
    private static final String DATA_WINDOW_OPERATE_FAIL_WHERE = "SELECT ErrorCode, OperationType, " +
            "WindowType FROM " + DATA_QUERY_TABLE + " WHERE EventId=" +
            "950013014 GROUP BY ErrorCode, OperationType, WindowType";
    /**
     * Selects WindowType first and the summed LeakCount second, and no ErrorCode at all;
     * reportDataWindowLeakEvent reads them in that order.
     */
    private static final String DATA_WINDOW_LEAK_WHERE = "SELECT WindowType, SUM(LeakCount) FROM " +
            DATA_QUERY_TABLE + " WHERE EventId=" +
            "950013015 GROUP BY WindowType";
    private static final String DATA_WINDOW_COUNT_WHERE = "SELECT ErrorCode FROM " +
            DATA_QUERY_TABLE + " WHERE EventId=950013016" +
            " GROUP BY ErrorCode";
    /**
     * Sums QueryCount per ErrorCode, so two rows with code 5 and counts 3 and 4 upload as one row
     * with count 7.
     */
    private static final String DATA_WINDOW_DATA_WHERE = "SELECT ErrorCode, SUM(QueryCount) FROM " +
            DATA_QUERY_TABLE + " WHERE EventId=950013017" +
            " GROUP BY ErrorCode";
    /**
     * The four statistic queries put the sums first and the grouping columns after, the reverse of
     * the failure queries. For example two thumbnail rows for the same device pair and ThumbType
     * with TimeCost 300 and 500 upload as one row with DownloadCount 2 and TimeCost 800.
     */
    private static final String THUMB_DOWNLOAD_STATICS_WHERE = "SELECT SUM(DownloadCount) , " +
            "SUM(TimeCost), LocalDeviceType, RemoteDeviceType, ThumbType FROM " + STATICS_TABLE +
            " WHERE EventId=950013018" +
            " GROUP BY LocalDeviceType, RemoteDeviceType, ThumbType";
    private static final String SOFT_LINK_CREATE_STATICS_WHERE = "SELECT SUM(CreateCount) , " +
            "SUM(TimeCost), LocalDeviceType, RemoteDeviceType FROM " + STATICS_TABLE +
            " WHERE EventId=950013019" +
            " GROUP BY LocalDeviceType, RemoteDeviceType";
    private static final String FILE_DOWNLOAD_STATICS_WHERE = "SELECT SUM(FileSize) , " +
            "SUM(TimeCost), LocalDeviceType, RemoteDeviceType FROM " + STATICS_TABLE +
            " WHERE EventId=950013020" +
            " GROUP BY LocalDeviceType, RemoteDeviceType";
    /**
     * Groups only by LocalDeviceType, because query statistics are stored without a remote device
     * type.
     */
    private static final String DATA_QUERY_STATICS_WHERE = "SELECT SUM(QueryCount) , " +
            "SUM(TimeCost), LocalDeviceType FROM " + STATICS_TABLE +
            " WHERE EventId=950013021" +
            " GROUP BY LocalDeviceType";

    /**
     * Guards mThumbDownloadCost, which setThumbDownloadTime and reportThumbDownloadCost touch from
     * caller threads rather than from the handler thread.
     */
    private static final Object LOCK = new Object();
    /**
     * Opened once; every insert, query and delete below runs on the handler thread through this
     * helper.
     */
    private final DftDatabaseHelper mDbHelper;
    /**
     * Created and started once in initHandleThread; this class never quits it, and its looper
     * backs mHandler.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Maps a thumbnail file name to the System.currentTimeMillis() value at which its download
     * started. An entry is removed when its cost is reported; a name that is never reported stays
     * in the map.
     */
    private Map<String, Long> mThumbDownloadCost = new HashMap<>(0);
    /**
     * Start of the current NOT_READY streak in the caller's time unit, or -1 when no streak is
     * open.
     */
    private long mNotReadyTime = -1;

    private DftUtils() {
        mDbHelper = DftDatabaseHelper.getInstance(GalleryUtils.getContext());
        // Starts the worker before the instance is published, since every report method
        // dereferences mHandler without a null check.
        initHandleThread();
    }

    public static DftUtils getInstance() {
        return INSTANCE;
    }

    private void initHandleThread() {
        // A second call is a no-op, so at most one thread and one handler exist.
        if (mHandlerThread != null) {
            return;
        }
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // Bound to the new thread's looper, so singleReport and uploadEvent always run on that one
        // thread, and all database work is done in order, one message at a time.
        mHandler = new DftHandler(this, mHandlerThread.getLooper());
    }

    /**
     * Copies the statistic's fields into a Bundle under event id 950013018 and posts it. The
     * insert happens later on the handler thread, so this returns at once. A null argument is
     * ignored.
     */
    public void reportStatics(ThumbDownloadStatics statics) {
        if (statics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", 950013018);
        bundle.putInt("DownloadCount", statics.getDownloadCount());
        bundle.putInt("TimeCost", statics.getTimeCost());
        bundle.putInt("LocalDeviceType", statics.getLocalDeviceType());
        bundle.putInt("RemoteDeviceType", statics.getRemoteDeviceType());
        bundle.putInt("ThumbType", statics.getThumbType());
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Same as the thumbnail variant, under event id 950013019, with CreateCount in place of
     * DownloadCount and no ThumbType.
     */
    public void reportStatics(CreateSoftLinkStatics statics) {
        if (statics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", 950013019);
        bundle.putInt("CreateCount", statics.getCreateCount());
        bundle.putInt("TimeCost", statics.getTimeCost());
        bundle.putInt("LocalDeviceType", statics.getLocalDeviceType());
        bundle.putInt("RemoteDeviceType", statics.getRemoteDeviceType());
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Event id 950013020; FileSize takes the place of the count, and the statistic query later
     * sums it per device pair.
     */
    public void reportStatics(FileDownloadStatics statics) {
        if (statics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", 950013020);
        bundle.putInt("FileSize", statics.getFileSize());
        bundle.putInt("TimeCost", statics.getTimeCost());
        bundle.putInt("LocalDeviceType", statics.getLocalDeviceType());
        bundle.putInt("RemoteDeviceType", statics.getRemoteDeviceType());
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Event id 950013021 carries no remote device type, matching the query that groups only by
     * LocalDeviceType.
     */
    public void reportStatics(DataQueryStatics statics) {
        if (statics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", 950013021);
        bundle.putInt("QueryCount", statics.getQueryCount());
        bundle.putInt("TimeCost", statics.getTimeCost());
        bundle.putInt("LocalDeviceType", statics.getLocalDeviceType());
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * The event id comes from the error object itself, and singleReport routes only 950013000 to
     * 950013003 to the device table. Subtype fields are added through instanceof checks, so a
     * plain DistributedError carries just EventId and ErrorCode.
     */
    public void reportDeviceError(DistributedError error) {
        if (error == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", error.getEventId());
        bundle.putInt("ErrorCode", error.getErrorCode());
        if (error instanceof DeviceBindError) {
            bundle.putInt("ServiceType", ((DeviceBindError) error).getServiceType());
        }
        if (error instanceof DeviceListenerRegisterError) {
            bundle.putInt("OperationType", ((DeviceListenerRegisterError) error).getOperationType());
        }
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Adds whichever subtype fields apply. Keys not put here read back as 0 from the Bundle when
     * saveDataSyncData builds the entry. Only ids 950013004 to 950013009 reach the data table;
     * singleReport ignores any other id with no log.
     */
    public void reportDataSyncError(DistributedError error) {
        if (error == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", error.getEventId());
        bundle.putInt("ErrorCode", error.getErrorCode());
        if (error instanceof DataWriteError) {
            bundle.putInt("UpdateCount", ((DataWriteError) error).getUpdateCount());
            bundle.putInt("OperationType", ((DataWriteError) error).getOperationType());
            bundle.putInt("DataType", ((DataWriteError) error).getDataType());
        }
        if (error instanceof DataClearError) {
            bundle.putInt("SceneCode", ((DataClearError) error).getSceneCode());
        }
        if (error instanceof DataWrongError) {
            bundle.putInt("AlbumDiffCount", ((DataWrongError) error).getAlbumDiffCount());
            bundle.putInt("FileDiffCount", ((DataWrongError) error).getFileDiffCount());
        }
        // DataSyncError and DataListenerRegisterError both write the OperationType key; if an
        // object passed both checks, the later put would win.
        if (error instanceof DataSyncError) {
            bundle.putInt("OperationType", ((DataSyncError) error).getOperationType());
        }
        if (error instanceof DataListenerRegisterError) {
            bundle.putInt("OperationType", ((DataListenerRegisterError) error).getOperationType());
        }
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Takes raw values rather than an error object and always uses event id 950013010, so there is
     * no null case to guard; each call becomes one row that is later summed by group.
     */
    public void reportThumbDownloadError(int errorCode, int thumbType, int downloadCount, int downloadPriority) {
        Message msg;
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", 950013010);
        bundle.putInt("ErrorCode", errorCode);
        bundle.putInt("ThumbType", thumbType);
        bundle.putInt("DownloadCount", downloadCount);
        bundle.putInt("DownloadPriority", downloadPriority);
        msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

    }

    /**
     * The value of CreateSoftLinkError.getOperationCode is stored under OperationType, the key
     * that saveFileDownloadData and the soft-link query read back.
     */
    public void reportFileDownloadError(DistributedError error) {
        if (error == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", error.getEventId());
        bundle.putInt("ErrorCode", error.getErrorCode());
        if (error instanceof CreateSoftLinkError) {
            bundle.putInt("OperationType", ((CreateSoftLinkError) error).getOperationCode());
            bundle.putInt("CreateCount", ((CreateSoftLinkError) error).getCreateCount());
        }
        if (error instanceof FileDownloadError) {
            bundle.putInt("FileSize", ((FileDownloadError) error).getFileSize());
        }
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Ids 950013013 to 950013017 are stored in the data-query table. DataWindowOperationError and
     * DataWindowLeakError both set WindowType, each from its own getter.
     */
    public void reportDataQueryError(DistributedError error) {
        if (error == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", error.getEventId());
        bundle.putInt("ErrorCode", error.getErrorCode());
        if (error instanceof DataQueryError) {
            bundle.putInt("QueryType", ((DataQueryError) error).getQueryType());
        }
        if (error instanceof DataWindowOperationError) {
            bundle.putInt("OperationType", ((DataWindowOperationError) error).getOperationType());
            bundle.putInt("WindowType", ((DataWindowOperationError) error).getWindowType());
        }
        if (error instanceof DataWindowLeakError) {
            bundle.putInt("LeakCount", ((DataWindowLeakError) error).getLeakCount());
            bundle.putInt("WindowType", ((DataWindowLeakError) error).getWindowType());
        }
        if (error instanceof DataWindowQueryError) {
            bundle.putInt("QueryCount", ((DataWindowQueryError) error).getQueryCount());
        }
        Message msg = mHandler.obtainMessage(MSG_SEND_SINGLE_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread for message 101. The ranges do not overlap, so at most one save
     * method runs, and an id outside 950013000 to 950013021 is ignored with no log. For example
     * 950013015 falls in 950013013 to 950013017 and goes to saveDataQueryData.
     */
    final void singleReport(Bundle bundle) {
        int eventId = bundle.getInt("EventId");
        if (eventId >= 950013000
                && eventId <= 950013003) {
            saveDeviceData(eventId, bundle);
        }
        if (eventId >= 950013004
                && eventId <= 950013009) {
            saveDataSyncData(eventId, bundle);
        }
        if (eventId == 950013010) {
            saveThumbDownloadData(eventId, bundle);
        }
        if (eventId >= 950013011
                && eventId <= 950013012) {
            saveFileDownloadData(eventId, bundle);
        }
        if (eventId >= 950013013
                && eventId <= 950013017) {
            saveDataQueryData(eventId, bundle);
        }
        if (eventId >= 950013018
                && eventId <= 950013021) {
            saveStaticsData(eventId, bundle);
        }
    }

    /**
     * Rebuilds the statistic object from the Bundle, inserts it, then asks isReportNow whether
     * this id may upload now. The upload is posted as a separate message that runs after this one
     * finishes, so the row just inserted is included in the upload.
     */
    private void saveStaticsData(int eventId, Bundle bundle) {
        StaticsEntry entry;
        switch (eventId) {
            case 950013018:
                entry = new StaticsEntry(new ThumbDownloadStatics(
                        bundle.getInt("DownloadCount"),
                        bundle.getInt("TimeCost"),
                        bundle.getInt("LocalDeviceType"),
                        bundle.getInt("RemoteDeviceType"),
                        bundle.getInt("ThumbType")
                ));
                break;
            case 950013019:
                entry = new StaticsEntry(new CreateSoftLinkStatics(
                        bundle.getInt("CreateCount"),
                        bundle.getInt("TimeCost"),
                        bundle.getInt("LocalDeviceType"),
                        bundle.getInt("RemoteDeviceType")
                ));
                break;
            case 950013020:
                entry = new StaticsEntry(new FileDownloadStatics(
                        bundle.getInt("FileSize"),
                        bundle.getInt("TimeCost"),
                        bundle.getInt("LocalDeviceType"),
                        bundle.getInt("RemoteDeviceType")
                ));
                break;
            case 950013021:
                entry = new StaticsEntry(new DataQueryStatics(
                        bundle.getInt("QueryCount"),
                        bundle.getInt("TimeCost"),
                        bundle.getInt("LocalDeviceType")
                ));
                break;
            // Unreachable from singleReport, whose range matches these four cases; it returns
            // before any database write.
            default:
                GalleryLog.error(TAG, "error event id in saveStaticsData");
                return;
        }
        StaticsEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), entry);
        if (isReportNow(eventId)) {
            uploadDftEvent(eventId);
        }
    }

    /**
     * Ids 950013001 and 950013002 share the plain DistributedError shape, 950013000 adds
     * ServiceType and 950013003 adds OperationType. The EventId passed to each constructor is read
     * back from the Bundle, the same key singleReport took eventId from.
     */
    private void saveDeviceData(int eventId, Bundle bundle) {
        DeviceEntry entry;
        switch (eventId) {
            case 950013001:
            case 950013002:
                entry = new DeviceEntry(new DistributedError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode")));
                break;
            case 950013000:
                entry = new DeviceEntry(new DeviceBindError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("ServiceType")));
                break;
            case 950013003:
                entry = new DeviceEntry(new DeviceListenerRegisterError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("OperationType")));
                break;
            default:
                GalleryLog.error(TAG, "error event id in saveDeviceData");
                return;
        }
        // The upload check runs only after a successful build and insert; an unknown id returns
        // above without touching the report time.
        DeviceEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), entry);
        if (isReportNow(eventId)) {
            uploadDftEvent(eventId);
        }
    }

    /**
     * Six ids map to six error shapes in the one data table; 950013009 stores only EventId and
     * ErrorCode.
     */
    private void saveDataSyncData(int eventId, Bundle bundle) {
        DataEntry entry;
        switch (eventId) {
            case 950013005:
                entry = new DataEntry(new DataClearError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("SceneCode")));
                break;
            case 950013009:
                entry = new DataEntry(new DistributedError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode")));
                break;
            case 950013006:
                entry = new DataEntry(new DataWrongError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("AlbumDiffCount"), bundle.getInt("FileDiffCount")));
                break;
            case 950013004:
                entry = new DataEntry(new DataWriteError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("UpdateCount"), bundle.getInt("OperationType"),
                        bundle.getInt("DataType")));
                break;
            case 950013007:
                entry = new DataEntry(new DataSyncError(bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("OperationType")));
                break;
            case 950013008:
                entry = new DataEntry(new DataListenerRegisterError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("OperationType")));
                break;
            default:
                GalleryLog.error(TAG, "error event id in saveDataSyncData");
                return;
        }
        // The same table holds all six ids, which is why each query on it filters by EventId.
        DataEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), entry);
        if (isReportNow(eventId)) {
            uploadDftEvent(eventId);
        }
    }

    /**
     * Builds the entry without an event id. The guard repeats the check singleReport already made,
     * so a direct call with another id writes nothing.
     */
    private void saveThumbDownloadData(int eventId, Bundle bundle) {
        if (eventId != 950013010) {
            GalleryLog.error(TAG, "error event id in saveThumbDownloadData");
            return;
        }
        ThumbDownloadEntry entry = new ThumbDownloadEntry(
                bundle.getInt("ErrorCode"),
                bundle.getInt("ThumbType"),
                bundle.getInt("DownloadCount"),
                bundle.getInt("DownloadPriority")
        );
        ThumbDownloadEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), entry);
        if (isReportNow(eventId)) {
            uploadDftEvent(eventId);
        }
    }

    /**
     * Ids 950013011 and 950013012 share one table; the grouped queries later tell them apart by
     * EventId.
     */
    private void saveFileDownloadData(int eventId, Bundle bundle) {
        FileDownloadEntry entry;
        switch (eventId) {
            case 950013011:
                entry = new FileDownloadEntry(new CreateSoftLinkError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("OperationType"), bundle.getInt("CreateCount")));
                break;
            case 950013012:
                entry = new FileDownloadEntry(new FileDownloadError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("FileSize")));
                break;
            default:
                GalleryLog.error(TAG, "error event id in saveFileDownloadData");
                return;
        }
        FileDownloadEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), entry);
        if (isReportNow(eventId)) {
            uploadDftEvent(eventId);
        }
    }

    /**
     * Ids 950013014 and 950013015 both carry a WindowType, and 950013016 stores only EventId and
     * ErrorCode.
     */
    private void saveDataQueryData(int eventId, Bundle bundle) {
        DataQueryEntry entry;
        switch (eventId) {
            case 950013013:
                entry = new DataQueryEntry(new DataQueryError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("QueryType")));
                break;
            case 950013014:
                entry = new DataQueryEntry(new DataWindowOperationError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("OperationType"), bundle.getInt("WindowType")));
                break;
            case 950013015:
                entry = new DataQueryEntry(new DataWindowLeakError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("LeakCount"), bundle.getInt("WindowType")));
                break;
            case 950013016:
                entry = new DataQueryEntry(new DistributedError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode")));
                break;
            case 950013017:
                entry = new DataQueryEntry(new DataWindowQueryError(
                        bundle.getInt("EventId"), bundle.getInt("ErrorCode"),
                        bundle.getInt("QueryCount")));
                break;
            default:
                GalleryLog.error(TAG, "error event id in saveDataQueryData");
                return;
        }
        DataQueryEntry.SCHEMA.insertOrReplace(mDbHelper.getWritableDatabase(), entry);
        if (isReportNow(eventId)) {
            uploadDftEvent(eventId);
        }
    }

    /**
     * Posts message 102 carrying only the event id. The aggregation and delete therefore run as a
     * later step on the same thread, after the current message finishes.
     */
    private void uploadDftEvent(int eventId) {
        Bundle bundle = new Bundle();
        bundle.putInt("EventId", eventId);
        Message msg = mHandler.obtainMessage(MSG_SEND_ALL_REPORT);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * The report methods below share one shape: run the grouped SELECT, turn each result row into
     * an entry with a fixed event id and pass it to BusinessRadar, then delete every row of that
     * id. If a SQLiteException is thrown, it is logged and the delete is skipped, so the rows stay
     * for the next upload round; a null cursor also returns before the delete.
     */
    private void reportDeviceBindEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DEVICE_BIND_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int serviceType = cursor.getInt(CURSOR_INDEX_1);
                DeviceEntry entry = new DeviceEntry(
                        new DeviceBindError(950013000, errorCode, serviceType));
                GalleryLog.debug(TAG, "reportDeviceBindEvent:" + entry.getErrorCode());
                BusinessRadar.deviceDftReport(entry);
            }
            // Deletes every row of this id, including rows already folded into the reports just
            // sent; count is only logged.
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DEVICE_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013000)});
            GalleryLog.debug(TAG, "delete service bind error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDeviceBindEvent exception");
        } finally {
            // Runs on every exit path, including the early return on a null cursor and the
            // exception branch.
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Each distinct ErrorCode of id 950013001 yields one report; for example five rows with codes
     * 3, 3, 3, 7 and 7 produce two reports and then five deletions.
     */
    private void reportDiscoverDeviceEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DEVICE_DISCOVER_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                DeviceEntry entry = new DeviceEntry(
                        new DistributedError(950013001, errorCode));
                GalleryLog.debug(TAG, "reportDiscoverDeviceEvent:" + entry.getErrorCode());
                BusinessRadar.deviceDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DEVICE_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013001)});
            GalleryLog.debug(TAG, "delete discover device error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDiscoverDeviceEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Same shape as the discover report, for id 950013002 rows in the device table.
     */
    private void reportFlushDeviceEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DEVICE_FLUSH_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                DeviceEntry entry = new DeviceEntry(
                        new DistributedError(950013002, errorCode));
                GalleryLog.debug(TAG, "reportFlushDeviceEvent:" + entry.getErrorCode());
                BusinessRadar.deviceDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DEVICE_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013002)});
            GalleryLog.debug(TAG, "delete flush device error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportFlushDeviceEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Reads ErrorCode at index 0 and OperationType at index 1, then deletes the id 950013003 rows.
     */
    private void reportDeviceListenerRegisterEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DEVICE_LISTENER_REGISTER_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int operationType = cursor.getInt(CURSOR_INDEX_1);
                DeviceEntry entry = new DeviceEntry(new DeviceListenerRegisterError(
                        950013003, errorCode, operationType));
                GalleryLog.debug(TAG, "reportDeviceListenerRegisterEvent:" + entry.getErrorCode());
                BusinessRadar.deviceDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DEVICE_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013003)});
            GalleryLog.debug(TAG, "delete device listener register error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDeviceListenerRegisterEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Reports the grouped data-write failures of id 950013004 through dataDftReport rather than
     * the device reporter.
     */
    private void reportDataWriteEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_WRITE_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int operationType = cursor.getInt(CURSOR_INDEX_1);
                int dataType = cursor.getInt(CURSOR_INDEX_2);
                int updateCount = cursor.getInt(CURSOR_INDEX_3);
                // DataWriteError takes updateCount before operationType and dataType, so the
                // values read at indexes 3, 1 and 2 are passed in that order.
                DataEntry entry = new DataEntry(new DataWriteError(950013004,
                        errorCode, updateCount, operationType, dataType));
                GalleryLog.debug(TAG, "reportDataWriteEvent:" + entry.getErrorCode());
                BusinessRadar.dataDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013004)});
            GalleryLog.debug(TAG, "delete data write error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataWriteEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * One report per distinct ErrorCode and SceneCode pair of id 950013005.
     */
    private void reportDataClearEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_CLEAR_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int sceneCode = cursor.getInt(CURSOR_INDEX_1);
                DataEntry entry = new DataEntry(
                        new DataClearError(950013005, errorCode, sceneCode));
                GalleryLog.debug(TAG, "reportDataClearEvent:" + entry.getErrorCode());
                BusinessRadar.dataDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013005)});
            GalleryLog.debug(TAG, "delete data clear error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataClearEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Indexes 1 and 2 hold the diff counts SQLite picked for each ErrorCode group, as described at
     * the query.
     */
    private void reportDataWrongEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_WRONG_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int albumDiffCount = cursor.getInt(CURSOR_INDEX_1);
                int fileDiffCount = cursor.getInt(CURSOR_INDEX_2);
                DataEntry entry = new DataEntry(new DataWrongError(950013006,
                        errorCode, albumDiffCount, fileDiffCount));
                GalleryLog.debug(TAG, "reportDataWrongEvent:" + entry.getErrorCode());
                BusinessRadar.dataDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013006)});
            GalleryLog.debug(TAG, "delete data wrong error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataWrongEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Reports distinct ErrorCode and OperationType pairs of id 950013008, then removes those rows.
     */
    private void reportDataListenerRegisterEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_LISTENER_REGISTER_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int operationType = cursor.getInt(CURSOR_INDEX_1);
                DataEntry entry = new DataEntry(new DataListenerRegisterError(
                        950013008, errorCode, operationType));
                GalleryLog.debug(TAG, "reportDataListenerRegisterEvent:" + entry.getErrorCode());
                BusinessRadar.dataDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013008)});
            GalleryLog.debug(TAG, "delete data listener register error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataListenerRegisterEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Only ErrorCode is read; the entry gets the fixed id 950013009.
     */
    private void reportRebuildOdmfEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), REBUILD_ODMF_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                DataEntry entry = new DataEntry(
                        new DistributedError(950013009, errorCode));
                GalleryLog.debug(TAG, "reportRebuildOdmfEvent:" + entry.getErrorCode());
                BusinessRadar.dataDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013009)});
            GalleryLog.debug(TAG, "delete rebuild odmf error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportRebuildOdmfEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Reports through thumbDownloadDftReport and, unlike the other report methods, deletes the
     * whole thumbnail table rather than rows of one id.
     */
    private void reportThumbDownloadEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), THUMB_DOWNLOAD_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int thumbType = cursor.getInt(CURSOR_INDEX_1);
                int downloadPriority = cursor.getInt(CURSOR_INDEX_2);
                int downloadCount = cursor.getInt(CURSOR_INDEX_3);

                // Index 3 is the summed DownloadCount and index 2 the priority; the constructor
                // takes the count before the priority, so they trade places in the call.
                ThumbDownloadEntry entry = new ThumbDownloadEntry(errorCode, thumbType, downloadCount, downloadPriority);
                GalleryLog.debug(TAG, "reportThumbDownloadEvent:" + entry.getErrorCode());
                BusinessRadar.thumbDownloadDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), THUMB_DOWNLOAD_TABLE, null, null);
            GalleryLog.debug(TAG, "delete thumb download error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportThumbDownloadEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Columns are ErrorCode, OperationType and the summed CreateCount; only id 950013011 rows are
     * deleted, so file-download rows in the same table survive.
     */
    private void reportSoftLinkCreateEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), SOFT_LINK_CREATE_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int operationType = cursor.getInt(CURSOR_INDEX_1);
                int createCount = cursor.getInt(CURSOR_INDEX_2);

                FileDownloadEntry entry = new FileDownloadEntry(new CreateSoftLinkError(
                        950013011, errorCode, operationType, createCount));
                GalleryLog.debug(TAG, "reportSoftLinkCreateEvent:" + entry.getErrorCode());
                BusinessRadar.fileDownloadDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), FILE_DOWNLOAD_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013011)});
            GalleryLog.debug(TAG, "delete soft link create error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportSoftLinkCreateEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Index 1 is the summed FileSize of each ErrorCode group; only id 950013012 rows are deleted
     * afterwards.
     */
    private void reportFileDownloadEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), FILE_DOWNLOAD_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int fileSize = cursor.getInt(CURSOR_INDEX_1);
                FileDownloadEntry entry = new FileDownloadEntry(
                        new FileDownloadError(950013012, errorCode, fileSize));
                GalleryLog.debug(TAG, "reportFileDownloadEvent:" + entry.getErrorCode());
                BusinessRadar.fileDownloadDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), FILE_DOWNLOAD_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013012)});
            GalleryLog.debug(TAG, "delete file download error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportFileDownloadEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * First of five data-query reports, all sent through dataQueryDftReport and each deleting only
     * its own id's rows.
     */
    private void reportDataQueryEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_QUERY_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int queryType = cursor.getInt(CURSOR_INDEX_1);
                DataQueryEntry entry = new DataQueryEntry(
                        new DataQueryError(950013013, errorCode, queryType));
                GalleryLog.debug(TAG, "reportDataQueryEvent:" + entry.getErrorCode());
                BusinessRadar.dataQueryDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_QUERY_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013013)});
            GalleryLog.debug(TAG, "delete data query error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataQueryEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Columns are ErrorCode, OperationType and WindowType in the order DataWindowOperationError
     * takes them.
     */
    private void reportOperateDataWindowEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_WINDOW_OPERATE_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int operationType = cursor.getInt(CURSOR_INDEX_1);
                int windowType = cursor.getInt(CURSOR_INDEX_2);
                DataQueryEntry entry = new DataQueryEntry(new DataWindowOperationError(
                        950013014, errorCode, operationType, windowType));
                GalleryLog.debug(TAG, "reportOperateDataWindowEvent:" + entry.getErrorCode());
                BusinessRadar.dataQueryDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_QUERY_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013014)});
            GalleryLog.debug(TAG, "delete data window operate error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportOperateDataWindowEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private void reportDataWindowLeakEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_WINDOW_LEAK_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int windowType = cursor.getInt(CURSOR_INDEX_0);
                int leakCount = cursor.getInt(CURSOR_INDEX_1);
                // The leak query selects no ErrorCode, so -1 is passed as the error code and is
                // what the debug log prints.
                DataQueryEntry entry = new DataQueryEntry(new DataWindowLeakError(950013015,
                        -1, leakCount, windowType));
                GalleryLog.debug(TAG, "reportDataWindowLeakEvent:" + entry.getErrorCode());
                BusinessRadar.dataQueryDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_QUERY_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013015)});
            GalleryLog.debug(TAG, "delete data window leak error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataWindowLeakEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Only distinct ErrorCode values of id 950013016 are reported, without any count.
     */
    private void reportDataWindowCountEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_WINDOW_COUNT_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                DataQueryEntry entry = new DataQueryEntry(
                        new DistributedError(950013016, errorCode));
                GalleryLog.debug(TAG, "reportDataWindowCountEvent:" + entry.getErrorCode());
                BusinessRadar.dataQueryDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_QUERY_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013016)});
            GalleryLog.debug(TAG, "delete data window count error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataWindowCountEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private void reportDataWindowDataEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_WINDOW_DATA_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                // The summed QueryCount for this ErrorCode group.
                int queryCount = cursor.getInt(CURSOR_INDEX_1);
                DataQueryEntry entry = new DataQueryEntry(new DataWindowQueryError(
                        950013017, errorCode, queryCount));
                GalleryLog.debug(TAG, "reportDataWindowDataEvent:" + entry.getErrorCode());
                BusinessRadar.dataQueryDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_QUERY_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013017)});
            GalleryLog.debug(TAG, "delete data window data error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataWindowDataEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * The statistic reports send through staticsDftReport and log the summed time cost instead of
     * an error code.
     */
    private void reportThumbDownloadStatics() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), THUMB_DOWNLOAD_STATICS_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                // Sums come first in these queries, so index 0 is the summed count, index 1 the
                // summed TimeCost, and the grouping columns follow.
                int downloadCount = cursor.getInt(CURSOR_INDEX_0);
                int timeCost = cursor.getInt(CURSOR_INDEX_1);
                int localDeviceType = cursor.getInt(CURSOR_INDEX_2);
                int remoteDeviceType = cursor.getInt(CURSOR_INDEX_3);
                int thumbType = cursor.getInt(CURSOR_INDEX_4);
                StaticsEntry entry = new StaticsEntry(new ThumbDownloadStatics(
                        downloadCount, timeCost, localDeviceType, remoteDeviceType, thumbType));
                GalleryLog.debug(TAG, "reportThumbDownloadStatics:" + entry.getTimeCost());
                BusinessRadar.staticsDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), STATICS_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013018)});
            GalleryLog.debug(TAG, "delete thumb download statics: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportThumbDownloadStatics exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Index 0 is the summed FileSize for one local and remote device pair; only id 950013020 rows
     * are deleted.
     */
    private void reportFileDownloadStatics() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), FILE_DOWNLOAD_STATICS_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int fileSize = cursor.getInt(CURSOR_INDEX_0);
                int timeCost = cursor.getInt(CURSOR_INDEX_1);
                int localDeviceType = cursor.getInt(CURSOR_INDEX_2);
                int remoteDeviceType = cursor.getInt(CURSOR_INDEX_3);
                StaticsEntry entry = new StaticsEntry(new FileDownloadStatics(
                        fileSize, timeCost, localDeviceType, remoteDeviceType));
                GalleryLog.debug(TAG, "reportFileDownloadStatics:" + entry.getTimeCost());
                BusinessRadar.staticsDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), STATICS_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013020)});
            GalleryLog.debug(TAG, "delete file download statics: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportFileDownloadStatics exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Same columns as the file-download statistics, with summed CreateCount first and only id
     * 950013019 rows deleted.
     */
    private void reportSoftLinkCreateStatics() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), SOFT_LINK_CREATE_STATICS_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int createCount = cursor.getInt(CURSOR_INDEX_0);
                int timeCost = cursor.getInt(CURSOR_INDEX_1);
                int localDeviceType = cursor.getInt(CURSOR_INDEX_2);
                int remoteDeviceType = cursor.getInt(CURSOR_INDEX_3);
                StaticsEntry entry = new StaticsEntry(new CreateSoftLinkStatics(
                        createCount, timeCost, localDeviceType, remoteDeviceType));
                GalleryLog.debug(TAG, "reportSoftLinkCreateStatics:" + entry.getTimeCost());
                BusinessRadar.staticsDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), STATICS_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013019)});
            GalleryLog.debug(TAG, "delete soft link create statics: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportSoftLinkCreateStatics exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Only three columns come back here because the query groups by LocalDeviceType alone.
     */
    private void reportDataQueryStatics() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_QUERY_STATICS_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int queryCount = cursor.getInt(CURSOR_INDEX_0);
                int timeCost = cursor.getInt(CURSOR_INDEX_1);
                int localDeviceType = cursor.getInt(CURSOR_INDEX_2);
                StaticsEntry entry = new StaticsEntry(new DataQueryStatics(
                        queryCount, timeCost, localDeviceType));
                GalleryLog.debug(TAG, "reportDataQueryStatics:" + entry.getTimeCost());
                BusinessRadar.staticsDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), STATICS_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013021)});
            GalleryLog.debug(TAG, "delete data query statics: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataQueryStatics exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Handler-thread entry for message 102. It mirrors singleReport's id ranges and picks the
     * table-specific upload for the id isReportNow has just cleared.
     */
    final void uploadEvent(Bundle bundle) {
        int eventId = bundle.getInt("EventId");
        if (eventId >= 950013000
                && eventId <= 950013003) {
            uploadDeviceEvent(eventId);
        }
        if (eventId >= 950013004
                && eventId <= 950013009) {
            uploadDataSyncEvent(eventId);
        }
        if (eventId == 950013010) {
            uploadThumbDownloadEvent(eventId);
        }
        if (eventId >= 950013011
                && eventId <= 950013012) {
            uploadFileDownloadEvent(eventId);
        }
        if (eventId >= 950013013
                && eventId <= 950013017) {
            uploadDataQueryEvent(eventId);
        }
        if (eventId >= 950013018
                && eventId <= 950013021) {
            uploadStaticsEvent(eventId);
        }
    }

    /**
     * The case order differs from id order, but each id 950013000 to 950013003 maps to its own
     * report; the default is reachable only through a direct call.
     */
    private void uploadDeviceEvent(int eventId) {
        switch (eventId) {
            case 950013001:
                reportDiscoverDeviceEvent();
                break;
            case 950013002:
                reportFlushDeviceEvent();
                break;
            case 950013000:
                reportDeviceBindEvent();
                break;
            case 950013003:
                reportDeviceListenerRegisterEvent();
                break;
            default:
                GalleryLog.error(TAG, "error event id in uploadDeviceEvent");
                break;
        }
    }

    /**
     * Id 950013007 goes to the no-argument reportDataSyncEvent overload near the end of the class,
     * not to the public one.
     */
    private void uploadDataSyncEvent(int eventId) {
        switch (eventId) {
            case 950013004:
                reportDataWriteEvent();
                break;
            case 950013005:
                reportDataClearEvent();
                break;
            case 950013006:
                reportDataWrongEvent();
                break;
            case 950013007:
                reportDataSyncEvent();
                break;
            case 950013008:
                reportDataListenerRegisterEvent();
                break;
            case 950013009:
                reportRebuildOdmfEvent();
                break;
            default:
                GalleryLog.error(TAG, "error event id in uploadDataSyncEvent");
                break;
        }
    }

    /**
     * The guard repeats uploadEvent's check, so a direct call with another id uploads nothing.
     */
    private void uploadThumbDownloadEvent(int eventId) {
        if (eventId != 950013010) {
            GalleryLog.error(TAG, "error event id in uploadThumbDownloadEvent");
            return;
        }
        reportThumbDownloadEvent();
    }

    /**
     * Both ids share the file-download table, but each report deletes only its own rows.
     */
    private void uploadFileDownloadEvent(int eventId) {
        switch (eventId) {
            case 950013011:
                reportSoftLinkCreateEvent();
                break;
            case 950013012:
                reportFileDownloadEvent();
                break;
            default:
                GalleryLog.error(TAG, "error event id in uploadFileDownloadEvent");
                break;
        }
    }

    /**
     * Each id 950013013 to 950013017 maps to one report method on the data-query table.
     */
    private void uploadDataQueryEvent(int eventId) {
        switch (eventId) {
            case 950013013:
                reportDataQueryEvent();
                break;
            case 950013014:
                reportOperateDataWindowEvent();
                break;
            case 950013015:
                reportDataWindowLeakEvent();
                break;
            case 950013016:
                reportDataWindowCountEvent();
                break;
            case 950013017:
                reportDataWindowDataEvent();
                break;
            default:
                GalleryLog.error(TAG, "error event id in uploadDataQueryEvent");
                break;
        }
    }

    /**
     * Case order differs from id order, but each id 950013018 to 950013021 has its own case.
     */
    private void uploadStaticsEvent(int eventId) {
        switch (eventId) {
            case 950013018:
                reportThumbDownloadStatics();
                break;
            case 950013020:
                reportFileDownloadStatics();
                break;
            case 950013019:
                reportSoftLinkCreateStatics();
                break;
            case 950013021:
                reportDataQueryStatics();
                break;
            default:
                GalleryLog.error(TAG, "error event id in uploadStaticsEvent");
                break;
        }
    }

    // Each event id is uploaded at most once per REPORT_TIME_GAP.
    private boolean isReportNow(int eventId) {
        // The stored time defaults to 0, so the first event of an id ever seen uploads at once.
        // Example: last upload at 1,000,000 ms and a new event at 8,199,500 ms gives 7,199,500,
        // not above 7,200,000, so only the row is stored. It waits in its table until a later
        // event of the same id arrives after the gap.
        Context ct = GalleryUtils.getContext();
        long lastReportTime = SharePreferenceUtils.getLong(
                ct, DFT_REPORT_TIME, String.valueOf(eventId), 0);
        long reportNowTime = System.currentTimeMillis();
        if ((reportNowTime - lastReportTime) > REPORT_TIME_GAP) {
            // The time is saved before the upload runs, so an upload that fails still starts a new
            // two-hour wait for this id.
            SharePreferenceUtils.putLong(
                    ct, DFT_REPORT_TIME, String.valueOf(eventId), reportNowTime);
            return true;
        }
        return false;
    }

    /**
     * Records a start time only when type is 2 and the name is non-empty. A repeated call for the
     * same name overwrites the earlier start, so the cost is measured from the latest call.
     */
    public void setThumbDownloadTime(int type, String fileName) {
        if (type != 2 || TextUtils.isEmpty(fileName)) {
            return;
        }
        synchronized (LOCK) {
            mThumbDownloadCost.put(fileName, System.currentTimeMillis());
        }
    }

    /**
     * Takes the start time out of the map under the lock, so each recorded start is reported at
     * most once. With no record, startTime stays 0 and nothing is sent. Example: start stored at
     * 10,000 ms and this call at 10,450 ms posts a ThumbDownloadStatics with count 1 and TimeCost
     * 450.
     */
    public void reportThumbDownloadCost(String fileName, String devId, int thumbType) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        long startTime = 0;
        synchronized (LOCK) {
            if (mThumbDownloadCost.containsKey(fileName)) {
                startTime = mThumbDownloadCost.remove(fileName);
            }
        }
        if (startTime == 0) {
            return;
        }

        // Milliseconds between start and now, narrowed to int for the statistic.
        int time = (int) (System.currentTimeMillis() - startTime);
        // Each call contributes a count of 1, so the summed DownloadCount in the statistic query
        // equals the number of downloads measured in each group.
        DftUtils.getInstance().reportStatics(new ThumbDownloadStatics(1, time,
                DistributedDeviceFactory.getInstance().getLocalDeviceType(),
                DistributedDeviceFactory.getInstance().getDeviceType(devId), thumbType));
    }

    public void reportDataSyncEvent(int operationType, int errCode, int sceneCode, long time) {
        // report is false for the four DistributedDataStatus codes named here; NOT_READY is among
        // them and is handled separately by reportNotReadyEvent.
        boolean report = (errCode != DistributedDataStatus.NO_DEVICE_CONNECTED_ERROR.getErrorCode())
                && (errCode != DistributedDataStatus.DB_BUSY.getErrorCode())
                && (errCode != DistributedDataStatus.IPC_ERROR.getErrorCode())
                && (errCode != DistributedDataStatus.NOT_READY.getErrorCode());
        // Negative codes are never stored through this branch.
        if ((errCode > -1) && (report)) {
            reportDataSyncError(new DataSyncError(operationType, errCode, sceneCode));
        }
        // Called for every code, so any code other than NOT_READY ends an open NOT_READY streak.
        reportNotReadyEvent(operationType, errCode, sceneCode, time);
    }

    /**
     * No-argument overload that runs as the upload step for id 950013007; it is called from
     * uploadDataSyncEvent on the handler thread.
     */
    private void reportDataSyncEvent() {
        Cursor cursor = null;
        int count;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(
                    mDbHelper.getReadableDatabase(), DATA_SYNC_FAIL_WHERE, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                int errorCode = cursor.getInt(CURSOR_INDEX_0);
                int operationType = cursor.getInt(CURSOR_INDEX_1);
                DataEntry entry = new DataEntry(
                        new DataSyncError(950013007, errorCode, operationType));
                GalleryLog.debug(TAG, "reportDataSyncEvent:" + entry.getErrorCode());
                BusinessRadar.dataDftReport(entry);
            }
            count = GalleryDatabaseUtils.delete(
                    mDbHelper.getWritableDatabase(), DATA_TABLE,
                    "EventId=?", new String[]{String.valueOf(950013007)});
            GalleryLog.debug(TAG, "delete data sync error: " + count);
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "reportDataSyncEvent exception");
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    // A NOT_READY error is only reported once it has lasted longer than SKIP_REPORT_TIME.
    private void reportNotReadyEvent(int operationType, int errCode, int sceneCode, long time) {
        // Any other code closes the streak, so the next NOT_READY starts a new one.
        if (errCode != DistributedDataStatus.NOT_READY.getErrorCode()) {
            mNotReadyTime = -1;
            return;
        }
        // A time earlier than the stored start restarts the streak rather than producing a
        // negative gap.
        if ((mNotReadyTime == -1) || (mNotReadyTime > time)) {
            mNotReadyTime = time;
        } else {
            // Example: streak opened at 5,000; a call at 12,000 gives 7,000 and is skipped, and
            // one at 16,000 gives 11,000 and is reported. mNotReadyTime is not reset here, so
            // every later NOT_READY of the same streak past the threshold is reported too.
            if ((time - mNotReadyTime) > SKIP_REPORT_TIME) {
                reportDataSyncError(new DataSyncError(operationType, errCode, sceneCode));
            }
        }
    }

}
