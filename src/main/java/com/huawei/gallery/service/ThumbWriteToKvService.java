/*
 * Walks the gallery media table in batches and makes sure each item's 256x256 thumbnail is in the
 * key-value thumbnail store, recording per-row progress in the is_hw_privacy column. A bound
 * client calls startThumbWrite, which posts a database check and then a submit step to a private
 * handler thread. submitTask queries up to 100 pending rows into mItemQueue and hands at most four
 * at a time to writeToKv. Each write ends by posting a status update and a completion message back
 * to the same handler, so submissions, queue refills and row updates all run on that one thread.
 * When a query finds nothing left and no write is in flight, the registered listener is told the
 * run is complete.
 */
package com.huawei.gallery.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Pair;
import android.util.Size;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.data.InsertKvStatus;
import com.huawei.gallery.fresco.FrescoImageRequest;
import com.huawei.gallery.fresco.NoLoadRequestLoader;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.phonestatus.GalleryThermalCallback;
import com.huawei.gallery.photoshare.kvdb.FrescoOldKeyGenerator;
import com.huawei.gallery.photoshare.kvdb.KvDatabaseWrapper;
import com.huawei.gallery.photoshare.kvdb.KvFactory;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvUtils;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.kvdb.MediaLibraryKeyGenerator;
import com.huawei.gallery.view.ImageRequestLoader;
import com.huawei.gallery.view.MediaLibraryImageRequest;
import com.huawei.gallery.view.MediaLibraryRequestLoader;
import com.huawei.util.SystemPropertiesManager;

import java.io.File;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ThumbWriteToKvService extends Service {
    static final String TAG = LogTags.getAppTag("ThumbWriteToKvService");

    /**
     * Edge length in pixels used for both width and height of every thumbnail key and image
     * request.
     */
    private static final int NORMAL_THUMB_SIZE = 256;

    /**
     * Maximum rows fetched per query; each query starts again at offset 0 of the filtered, sorted
     * rows.
     */
    private static final int BATCH_QUERY_SIZE = 100;
    /**
     * Cap on writes in flight at once; submitTask starts only as many as there are free slots
     * below this number.
     */
    private static final int BATCH_WRITE_SIZE = 4;

    private ThumbWriteToKvBinder mBinder;
    private ThumbWriteCompleteListener mListener;
    /**
     * Items loaded by the last query, each paired with the status read from its row; the status is
     * null when the row's code matched no InsertKvStatus.
     */
    private Queue<Pair<MediaItem, InsertKvStatus>> mItemQueue =
            new ConcurrentLinkedQueue<Pair<MediaItem, InsertKvStatus>>();
    /**
     * Writes handed out but not yet reported: incremented for each polled item and decremented by
     * each SUBMIT_PROCESS_COMPLETE message.
     */
    private AtomicInteger mSubmittedCount = new AtomicInteger(0);
    /**
     * Set by stopThumbWrite; submitTask then hands out nothing, while writes already started still
     * report back.
     */
    private boolean mIsSuspend;
    /**
     * True once a query yielded no cursor or no usable item; submitTask then stops querying and
     * only checks whether the listener can be notified.
     */
    private boolean mIsQueryOver;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Message codes handled by ThumbCacheCallback; startThumbWrite posts the first two in that
     * order, and each finished write posts the last two.
     */
    private static final int CHECK_PHOTOSHARE_DB = 1;
    private static final int START_THUMB_WRITE_TO_KV = 2;
    private static final int INSERT_TO_DATABASE = 3;
    private static final int SUBMIT_PROCESS_COMPLETE = 4;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new ThumbWriteToKvBinder();
        // All messages run on this single looper thread in the order they were posted, which keeps
        // queue refills, submissions and row updates from overlapping.
        mHandlerThread = new HandlerThread("ThumbDownloadServiceThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new ThumbCacheCallback());
    }

    @Override
    public void onDestroy() {
        // Pending submits and status updates are dropped before the looper is asked to stop.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static interface ThumbWriteCompleteListener {
        void writeComplete(Context context);
    }

    private class ThumbCacheCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_PHOTOSHARE_DB:
                    checkPhotoShareDb();
                    break;
                case START_THUMB_WRITE_TO_KV:
                    submitTask();
                    break;
                case INSERT_TO_DATABASE:
                    // arg1 carries the media _id and arg2 the new status, both packed by
                    // insertDataBase.
                    final ContentValues values = new ContentValues();
                    values.put("is_hw_privacy", msg.arg2);
                    GalleryDatabaseUtils.update(getApplicationContext().getContentResolver(),
                        GalleryMedia.URI, values, "_id = ?",
                        new String[] { String.valueOf(msg.arg1) });
                    break;
                case SUBMIT_PROCESS_COMPLETE:
                    // One in-flight write has finished, freeing a slot that the following
                    // submitTask call can refill or, once the count reaches zero, allowing a new
                    // query.
                    mSubmittedCount.getAndDecrement();
                    submitTask();
                    break;
            }
            return true;
        }
    }

    public class ThumbWriteToKvBinder extends Binder {
        public void startThumbWrite() {
            // Clearing both flags lets a stopped or finished run start again from a fresh query.
            mIsSuspend = false;
            mIsQueryOver = false;
            // The database check is posted first, so any status reset it performs is written
            // before the first query reads the rows.
            mHandler.sendEmptyMessage(CHECK_PHOTOSHARE_DB);
            mHandler.sendEmptyMessage(START_THUMB_WRITE_TO_KV);
        }

        /**
         * stop download thumb.
         */
        public void stopThumbWrite() {
            // Only the flag changes; submitTask checks it on its next call.
            mIsSuspend = true;
        }

        /**
         * destroy service.
         */
        public void destroy() {
            ThumbWriteToKvService.this.onDestroy();
        }

        /**
         * register thumb write complete listener.
         * @param listener listener.
         */
        public void register(ThumbWriteCompleteListener listener) {
            mListener = listener;
        }

        /**
         * unregister thumb write complete listener.
         */
        public void unregister() {
            mListener = null;
        }
    }

    private void submitTask() {
        // Completion messages also pass through here, so while suspended no new work starts until
        // startThumbWrite clears the flag.
        if (mIsSuspend) {
            GalleryLog.error(TAG, "submitTask：task suspend");
            return;
        }
        // Nothing is posted on a thermal refusal, so submitting continues only on a later
        // completion message or startThumbWrite call.
        if (!GalleryThermalCallback.getsInstance().isTemperatureLevelOk()) {
            GalleryLog.debug(TAG, "Temperature level not ok.");
            return;
        }

        // A new query happens only once the previous batch has been fully handed out and written.
        if (!mIsQueryOver && (mItemQueue.size() == 0) && (mSubmittedCount.get() == 0)) {
            queryMediaItemNotInKv(); //query
        }
        int submitCount = mSubmittedCount.get();
        if (mIsQueryOver) {   //all task has been submitted
            if (submitCount == 0) {
                // Copying the listener to a local keeps an unregister between the null check and
                // the call from causing a null dereference.
                ThumbWriteCompleteListener listener = mListener;
                if (listener != null) {
                    listener.writeComplete(getApplicationContext());
                }
            }
            return;
        }

        // Only free slots are filled: with 1 write in flight and 100 queued items, min(4 - 1, 100)
        // = 3 items are started now.
        int realBatchSize = Math.min(BATCH_WRITE_SIZE - submitCount, mItemQueue.size());

        for (int i = 0; i < realBatchSize; i++) {
            // Only this handler thread removes items and realBatchSize is bounded by the queue
            // size, so poll returns an item here.
            Pair<MediaItem, InsertKvStatus> itemPair = mItemQueue.poll();
            mSubmittedCount.getAndIncrement();
            writeToKv(itemPair);
        }
    }

    private void queryMediaItemNotInKv() {
        Context context = ThumbWriteToKvService.this.getApplicationContext();
        // The DataManager needed to turn rows into MediaItems comes from the application object,
        // so any other context type stops the query here.
        if (!(context instanceof GalleryApp)) {
            GalleryLog.error(TAG, "context is not instanceof GalleryAppImpl");
            return;
        }
        TraceControllerUtils.beginSection("queryMediaItemNotInKv");
        GalleryApp app = (GalleryApp) context;
        DataManager dataManager = app.getDataManager();
        if (dataManager == null) {
            TraceControllerUtils.endSection();
            return;
        }

        // With the media library enabled all media rows are read; otherwise only rows matching the
        // timeline album's filters.
        Cursor cursor = (KvFactory.isMediaLibraryEnabled()
                ? getAllMedia(context): getAllTimelineData(context, dataManager))
                .orElse(null);
        if (cursor == null) {
            GalleryLog.error(TAG, "queryMediaItemNotInKv：cursor is null");
            // No cursor is treated as nothing left to do, which ends the run at the completion
            // check in submitTask.
            mIsQueryOver = true;
            TraceControllerUtils.endSection();
            return;
        }
        while (cursor.moveToNext()) {
            int statusCode = cursor.getInt(cursor.getColumnIndex("is_hw_privacy"));
            // An unknown code gives a null status, which the failure handler later maps to FAIL1.
            InsertKvStatus status = InsertKvStatus.getTargetStatus(statusCode).orElse(null);

            TraceControllerUtils.beginSection("queryMediaItemNotInKv：loadOrUpdateItem");
            MediaItem item = GalleryMediaSetBase.loadOrUpdateItem(cursor, dataManager, app)
                .orElse(null);
            TraceControllerUtils.endSection();

            // Rows that cannot be loaded as a MediaItem are skipped, so a batch made only of such
            // rows leaves the queue empty and ends the run.
            if (item == null) {
                continue;
            }
            if (!mItemQueue.offer(new Pair<>(item, status))) {
                GalleryLog.debug(TAG, "failed: " + (item != null ? item.getId() : ""));
            }
        }
        // means query all finished, do not need loop
        mIsQueryOver = (mItemQueue.size() == 0);
        TraceControllerUtils.endSection();
        Utils.closeSilently(cursor);
    }

    private Optional<Cursor> getAllMedia(Context context) {
        String[] projection = GalleryMediaSetBase.getProjection();
        // The base projection with is_hw_privacy appended last, so the query loop can read each
        // row's status.
        String[] updatedProjection = new String[projection.length + 1];
        System.arraycopy(projection, 0, updatedProjection, 0, projection.length);
        updatedProjection[projection.length] = "is_hw_privacy";

        // The limit value "0,100" asks for offset 0 and at most BATCH_QUERY_SIZE rows.
        Uri uri = GalleryMedia.URI.buildUpon()
            .appendQueryParameter("limit", "0" + "," + BATCH_QUERY_SIZE)
            .build();
        return Optional.ofNullable(GalleryDatabaseUtils.query(context.getContentResolver(),
                uri, updatedProjection,
                "is_hw_privacy <=?",
                new String[]{String.valueOf(InsertKvStatus.TODO.getStatus())},
                "showDateToken DESC"));
    }

    private Optional<Cursor> getAllTimelineData(Context context, DataManager dataManager) {
        MediaSet mediaSet = dataManager.getMediaSet("/gallery/album/timebucket")
                .orElse(null);
        // Any other set type, or none, gives an empty result, which the caller treats as the end
        // of the run.
        if (!(mediaSet instanceof GalleryMediaTimegroupAlbum)) {
            return Optional.empty();
        }
        GalleryMediaTimegroupAlbum album = (GalleryMediaTimegroupAlbum) mediaSet;

        String[] projection = GalleryMediaSetBase.getProjection();
        String[] updatedProjection = new String[projection.length + 1];
        System.arraycopy(projection, 0, updatedProjection, 0, projection.length);
        updatedProjection[updatedProjection.length - 1] = "is_hw_privacy";

        // The album's own filter is joined with the global exclusion clause and the status filter,
        // whose placeholder comes last in the clause.
        String whereClause = album.getWhereQueryClause() + " AND "
                + GalleryDataUtils.getGlobalExcludeWhereClause(true, true, false)
                + " AND is_hw_privacy <=? ";
        String[] whereClauseArgs = album.getWhereQueryClauseArgs();
        String[] updatedWhereClauseArgs = new String[whereClauseArgs.length + 1];
        System.arraycopy(whereClauseArgs, 0, updatedWhereClauseArgs, 0, whereClauseArgs.length);
        updatedWhereClauseArgs[updatedWhereClauseArgs.length - 1] =
                String.valueOf(InsertKvStatus.TODO.getStatus());

        Uri uri = GalleryMedia.URI.buildUpon()
            .appendQueryParameter("limit", "0" + "," + BATCH_QUERY_SIZE)
            .build();

        return Optional.ofNullable(GalleryDatabaseUtils.query(context.getContentResolver(),
                uri, updatedProjection, whereClause, updatedWhereClauseArgs, album.getOrderBy()));
    }

    private void checkPhotoShareDb() {
        boolean isNewDbFileExists = new File(
                KvDatabaseWrapper.NEW_DB_PATH + "photoshare.db").exists();
        boolean isNewYearDbFileExists = new File(KvDatabaseWrapper.NEW_DB_PATH
                + "photoshare_year.db").exists();

        boolean isSupportYearView =
                SystemPropertiesManager.getInstance().isSupportYearView();
        GalleryLog.debug(TAG, "checkPhotoShareDb: isNewDbFileExists ="
                + isNewDbFileExists + "isSupportYearView = "
                + isSupportYearView + "isNewYearDbFileExists ="
                    + isNewYearDbFileExists);
        if (!isNewDbFileExists || (isSupportYearView && !isNewYearDbFileExists)) {  //do not has new db file
            TraceControllerUtils.beginSection("checkPhotoShareDb：update db");
            ContentValues values = new ContentValues();
            values.put("is_hw_privacy", InsertKvStatus.TODO.getStatus());
            GalleryDatabaseUtils.update(GalleryMedia.URI, values, null, null);
            TraceControllerUtils.endSection();
        }
    }

    private void writeToMediaLibrary(Pair<MediaItem, InsertKvStatus> pair) {
        if (pair == null) {
            GalleryLog.error(TAG, "pair is null");
            return;
        }
        TraceControllerUtils.beginSection("writeToMediaLibrary");
        ImageRequestLoader.Listener listener = new ImageRequestLoader.Listener() {
            @Override
            public void onSuccess() {
                insertDataBase(pair.first.getId(), InsertKvStatus.DONE.getStatus());
                submitComplete();
            }

            @Override
            public void onFailure() {
                GalleryLog.debug(TAG, "failed to insert: " + pair.first.getId());
                int errorCode = InsertKvStatus.FAIL1.getStatus();
                InsertKvStatus currentStatus = pair.second;
                if (currentStatus != null) {
                    errorCode = currentStatus.getNextFailStatus();
                }
                insertDataBase(pair.first.getId(), errorCode);
                submitComplete();
            }
        };
        MediaLibraryImageRequest.Options requestOption = new MediaLibraryImageRequest.Options(
                NORMAL_THUMB_SIZE, NORMAL_THUMB_SIZE);
        MediaLibraryImageRequest request = new MediaLibraryImageRequest.Builder(pair.first,
                requestOption).build();
        MediaLibraryRequestLoader loader = new MediaLibraryRequestLoader(listener);
        loader.load(request);
        TraceControllerUtils.endSection();
    }

    /**
     * Both outcomes post the row update before the completion message; the handler runs them in
     * that order, so the next query reads the new status.
     */
    private void writeToKv(Pair<MediaItem, InsertKvStatus> pair) {
        if (pair == null) {
            GalleryLog.error(TAG, "item is null");
            return;
        }
        TraceControllerUtils.beginSection("writeToKv");
        ImageRequestLoader.Listener listener = new ImageRequestLoader.Listener() {
            @Override
            public void onSuccess() {
                insertDataBase(pair.first.getId(), InsertKvStatus.DONE.getStatus());
                submitComplete();
            }

            @Override
            public void onFailure() {
                // A failure advances the status through getNextFailStatus, or sets FAIL1 when the
                // row's code had no matching status.
                GalleryLog.debug(TAG, "failed to insert: " + pair.first.getId());
                int errorCode = InsertKvStatus.FAIL1.getStatus();
                InsertKvStatus currentStatus = pair.second;
                if (currentStatus != null) {
                    errorCode = currentStatus.getNextFailStatus();
                }
                insertDataBase(pair.first.getId(), errorCode);
                submitComplete();
            }
        };

        // check is already in FrescoKvCache
        String frescoKey = new FrescoOldKeyGenerator(pair.first,
                new Size(NORMAL_THUMB_SIZE, NORMAL_THUMB_SIZE)).make(null);
        // The older key and the key for the target store are both built for the same 256x256 size
        // and passed together to tryGetAndMigrateBytes.
        KvParameter kvParameter = KvUtils.generateParams(pair.first, NORMAL_THUMB_SIZE,
                NORMAL_THUMB_SIZE).orElse(null);
        MediaLibraryKeyGenerator targetKeyGenerator = new  MediaLibraryKeyGenerator();
        String targetKey = targetKeyGenerator.make(kvParameter);
        byte[] v = KvWrapper.getInstance().tryGetAndMigrateBytes(frescoKey, targetKey);
        // Non-empty bytes count as already written: success is reported at once on this thread and
        // no image is requested.
        if (v.length > 0) {
            listener.onSuccess();
            TraceControllerUtils.endSection();
            return ;
        }

        // Otherwise the image is requested through NoLoadRequestLoader with the memory cache
        // disabled, and the listener reports the outcome.
        FrescoImageRequest.Options requestOption = new FrescoImageRequest.Options(
                NORMAL_THUMB_SIZE, NORMAL_THUMB_SIZE)
                .disableMemoryCache(true);
        FrescoImageRequest request = new FrescoImageRequest.Builder(pair.first,
                requestOption).build();
        NoLoadRequestLoader loader = new NoLoadRequestLoader(listener);
        loader.load(request);
        TraceControllerUtils.endSection();
    }

    /**
     * Routed through the handler so the counter decrement and the next submit always run on the
     * handler thread.
     */
    final void submitComplete() {
        mHandler.sendEmptyMessage(SUBMIT_PROCESS_COMPLETE);
    }

    /**
     * Packs the id and status into arg1 and arg2 of a pooled Message for the INSERT_TO_DATABASE
     * case.
     */
    final void insertDataBase(int mediaId, int status) {
        Message msg = Message.obtain();
        msg.what = INSERT_TO_DATABASE;
        msg.arg1 = mediaId;
        msg.arg2 = status;
        mHandler.sendMessage(msg);
    }
}
