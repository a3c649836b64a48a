/*
 * Queues media recycle requests as content-provider update operations and applies them in batches
 * on a private HandlerThread. onRecycleOperationFileFinished picks a route from the album filter
 * type. Each route either queues an Item (operation, request bundle, external-file data) in mItems
 * or does the work at once and returns false. executeIfNecessary posts a copy of the queue once it
 * reaches 100. executor posts the rest and blocks on mLock until the handler thread finishes and
 * notifies. After a successful applyBatch, file data goes to BatchDeleteExternalOperation; on
 * failure every queued bundle is rolled back and card widgets are told of the rollback.
 */
package com.huawei.gallery.recycle.app;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.gadget.FaCardInfoNotify;
import com.android.gallery3d.ui.BatchExecutor;
import com.android.gallery3d.ui.MenuMediaOperation;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorker;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.actionbar.AlbumFilterType;
import com.huawei.gallery.data.SyncedAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.recycle.utils.RecycleOperation;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Handler.Callback lets the private thread's handler deliver MSG_RECYCLE messages to
 * handleMessage.
 */
public class BatchRecycleOperation
        implements Handler.Callback, BatchExecutor<BatchRecycleOperation.Item>, PasteWorker.OnCompleteListener {
    /**
     * The path segment of each URI chooses which provider operation an update runs; the segments
     * match the OPERATION_* strings below.
     */
    public static final Uri RECOVER_CLOUD_OPERATION_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "operation_recover_cloud");
    /**
     * Besides routing, this URI excludes an item from external deletion in doApplyBatch, and its
     * segment sets isRecycleLocalOnly in card notifications.
     */
    public static final Uri BATCH_RECYCLE_OPERATION_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "operation_recycle_local_only");
    public static final Uri BATCH_RECYCLE_CLOUD_OPERATION_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "operation_recycle_cloud_only");
    public static final Uri BATCH_RECYCLE_HDC_OPERATION_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "operation_recycle_hdc_only");
    private static final int MSG_RECYCLE = 1;
    private static final int INVALID_VALUE = -1;
    /**
     * Put in arg1 when the caller blocks on mLock; handleMessage compares against it to pick the
     * waiting path.
     */
    private static final int ARG_SHOULD_WAIT = 1;
    private static final int ARG_SHOULD_NOT_WAIT = 0;
    private static final String TAG = LogTags.getAppTag("BatchRecycleOperation");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Matches a share record only when both its stored local path and its hash agree with the
     * recycled item.
     */
    private static final String UPDATE_LOCAL_REAL_PATH_SELECTION = "localRealPath = ? and hash = ?";
    /**
     * Same value as the queue size at which executeIfNecessary posts a batch.
     */
    private static final int BATCH_OPERATIONS = 100;
    public static final String OPERATION_RECYCLE_LOCAL_ONLY = "operation_recycle_local_only";
    public static final String OPERATION_RECYCLE_CLOUD_ONLY = "operation_recycle_cloud_only";
    public static final String OPERATION_RECYCLE_HDC_ONLY = "operation_recycle_hdc_only";
    public static final String OPERATION_RECOVER_CLOUD = "operation_recover_cloud";

    private static final int INITIAL_CAPACITY = 16;
    /**
     * Monitor that executeAndWait waits on and that batchRecycleEnd notifies once a waiting batch
     * has been applied or rolled back.
     */
    private final Object mLock = new Object();
    /**
     * Pending items, filled on the calling thread; executeInner posts a copy and clears it, so the
     * handler never reads this list.
     */
    private ArrayList<Item> mItems = new ArrayList(16);
    private Context mContext;
    private ContentResolver mResolver;
    private Handler mHandler;
    /**
     * Receives each applied item's file data; the search-index flag is reset to true on every
     * request and switched off by the local-only routes.
     */
    private BatchDeleteExternalOperation mBatchDeleteExternalOperation =
            new BatchDeleteExternalOperation();
    /**
     * Used to test whether an item lies in a synced cloud or smart-storage album; must be set
     * before recycling, as the routes read it.
     */
    private Set<SyncedAlbum> mSyncedAlbums;
    private HandlerThread mThread;

    /**
     * The handler runs on this dedicated thread, so applyBatch never blocks the caller. The thread
     * is quit after a waiting batch, so an instance supports one executor() call.
     */
    public BatchRecycleOperation() {
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper(), this);
    }

    public void setSyncedAlbums(Set<SyncedAlbum> syncedAlbums) {
        mSyncedAlbums = syncedAlbums;
    }

    /**
     * Every object is batched, whatever the object or bundle.
     */
    public boolean isUseBatch(MediaObject obj, Bundle data) {
        return true;
    }

    /**
     * Entry point per item. Only recycleFlag 2 goes through batching; any other value deletes
     * directly via RecycleUtils.delete. The context is taken lazily from the first non-null
     * argument, as its application context. A route returning true means an Item was queued. False
     * means the work was already done, so the file data goes straight to the external helper
     * unless the request is cloud-only. A SQLiteException rolls back this bundle and every pending
     * item.
     */
    public void onRecycleOperationFileFinished(Context activity, MediaObject obj, Bundle data) {
        mBatchDeleteExternalOperation.setIsSearchIndexNeedDelete(true);
        if (mContext == null && activity != null) {
            mContext = activity.getApplicationContext();
            mResolver = mContext.getContentResolver();
        }

        if (obj == null || data == null) {
            return;
        }

        if (data.getInt("recycleFlag", 0) == 2) {
            BatchDeleteExternalOperation.Item fileData = null;
            if ((obj instanceof GalleryMediaItem)) {
                // Only GalleryMediaItem objects get file data (id and path) for later external
                // deletion; other objects carry null through every route.
                data.putBoolean("delete_local", false);
                data.putBoolean("delete_file_index", false);
                GalleryMediaItem mi = (GalleryMediaItem) obj;
                fileData = new BatchDeleteExternalOperation.Item(mi.getId(), mi.getFilePath());
            }
            try {
                AlbumFilterType filterType = AlbumFilterType
                        .getAlbumFilterType(data.getInt("filter_type", 0));
                boolean result = false;
                if (filterType == AlbumFilterType.CLOUD) {
                    result = onRecycleOperationFileFinishedCloudAlbum(obj, data, fileData);
                } else if (filterType == AlbumFilterType.LOCAL) {
                    updateShareFilesInfo(obj);
                    result = onRecycleOperationFileFinishedLocalAlbum(obj, data, fileData);
                } else if (filterType == AlbumFilterType.SMART_STORAGE) {
                    result = onRecycleOperationFileFinishedSmartStorage(obj, data, fileData);
                } else {
                    updateShareFilesInfo(obj);
                    result = onRecycleOperationFileFinishedOtherAlbum(obj, data, fileData);
                }

                // A queued item may trigger a batch post. Otherwise external deletion happens per
                // item here rather than after applyBatch.
                if (result) {
                    executeIfNecessary();
                } else if (fileData != null
                        && !data.getBoolean("is_recycle_cloud_only", false)) {
                    mBatchDeleteExternalOperation.addCache(fileData);
                    mBatchDeleteExternalOperation.executeIfNecessary(mContext);
                }
                // The temporary file is removed on both outcomes, but not when a SQLiteException
                // skips this line.
                RecycleUtils.deleteTempFile(data);
            } catch (SQLiteException e) {
                onRecycleOperationFileFinishedProcessException(data);
            }
        } else {
            RecycleUtils.delete(mResolver, obj, data);
        }
    }

    /**
     * For a file under a PhotoShareDownload directory, clears localRealPath in the share-file
     * record matching both path and hash. Returns early when path or hash is empty. A zero update
     * count is only logged.
     */
    private void updateShareFilesInfo(MediaObject obj) {
        if (!(obj instanceof GalleryMediaItem)) {
            return;
        }
        GalleryMediaItem mediaItem = (GalleryMediaItem) obj;
        String localRealPath = mediaItem.getFilePath();
        FileData fileInfo = mediaItem.getFileInfo();
        String hash = fileInfo == null ? null : fileInfo.getHash();
        if (TextUtils.isEmpty(localRealPath) || TextUtils.isEmpty(hash)) {
            return;
        }
        if (localRealPath.contains("/PhotoShareDownload" + "/")) {
            ContentValues valuesUpdateShare = new ContentValues();
            valuesUpdateShare.put("localRealPath", "");
            int count = GalleryShareFileInfo.update(valuesUpdateShare,
                    UPDATE_LOCAL_REAL_PATH_SELECTION, new String[] {localRealPath, hash});
            if (count == 0) {
                LOG.d("share_files_info not have the photo");
            }
        }
    }

    /**
     * Undoes the failing request's bundle, then every pending item, and drops the queue so none of
     * them is applied later.
     */
    private void onRecycleOperationFileFinishedProcessException(Bundle data) {
        LOG.e("onRecycleOperationFileFinished error.SQLiteException");
        RecycleUtils.rollback(data);
        rollbackBatch(mItems);
        mItems.clear();
    }

    /**
     * Items in a synced cloud album are fully recycled. Otherwise, localMediaId -1 with
     * hdcUniqueId 0 (cloud copy only) is fully recycled too. A positive local id or HDC id queues
     * an update on the cloud-only URI. Other combinations, such as localMediaId 0 with hdcUniqueId
     * 0, and non-GalleryMediaItem objects queue nothing and return false.
     */
    private boolean onRecycleOperationFileFinishedCloudAlbum(MediaObject obj, Bundle data,
            BatchDeleteExternalOperation.Item fileData) {
        if (RecycleUtils.isItemInSyncedAlbums(mSyncedAlbums, obj,
                SyncedAlbum.SyncAlbumType.CLOUD)) {
            return recycleBatch(obj, data, fileData);
        }

        boolean result = false;
        if ((obj instanceof GalleryMediaItem)) {
            GalleryMediaItem mi = (GalleryMediaItem) obj;
            int localMediaId = mi.getLocalMediaId();
            if ((localMediaId == -1) && (mi.getHdcUniqueId() == 0L)) {
                result = recycleBatch(obj, data, fileData);
            } else if ((localMediaId > 0) || (mi.getHdcUniqueId() > 0L)) {
                ContentValues values = new ContentValues();
                values.put("batch_recycle_opera_path", obj.getPath().toString());
                values.put("sourceFileName", mi.getDisplayName());
                result = recycleBatchLocalOnly(obj, BATCH_RECYCLE_CLOUD_OPERATION_URI, data,
                        values, fileData);
            } else {
                GalleryLog.debug(TAG, "onRecycleOperationFileFinished");
            }
        }
        return result;
    }

    /**
     * When RecycleUtils reports local-only recycling (with false as its first argument), queues an
     * update on the local-only URI carrying the recycled time, rename target and source from the
     * bundle, and disables search-index deletion. Otherwise it falls back to a full recycle.
     */
    private boolean onRecycleOperationFileFinishedLocalAlbum(MediaObject obj, Bundle data,
            BatchDeleteExternalOperation.Item fileData) {
        boolean result = false;
        boolean isRecycleLocalOnly = RecycleUtils.isRecycleLocalOnly(false, obj);
        if (isRecycleLocalOnly) {
            mBatchDeleteExternalOperation.setIsSearchIndexNeedDelete(false);
            ContentValues values = new ContentValues();
            values.put("batch_recycle_opera_path", obj.getPath().toString());
            values.put("recycledTime", Long.valueOf(data.getLong("recycledTime")));
            values.put("file_renameto", data.getString("file_renameto"));
            values.put("file_source", data.getString("file_source"));
            result = recycleBatchLocalOnly(obj, BATCH_RECYCLE_OPERATION_URI, data, values,
                    fileData);
        } else {
            result = recycleBatch(obj, data, fileData);
        }
        return result;
    }

    /**
     * Synced smart-storage items are fully recycled. Otherwise hdcLocalMediaId -1 means a full
     * recycle, and a positive id queues an update on the HDC-only URI. Zero, values below -1 and
     * non-GalleryMediaItem objects return false with nothing queued.
     */
    private boolean onRecycleOperationFileFinishedSmartStorage(MediaObject obj, Bundle data,
            BatchDeleteExternalOperation.Item fileData) {
        boolean result = false;
        if (RecycleUtils.isItemInSyncedAlbums(mSyncedAlbums, obj,
                SyncedAlbum.SyncAlbumType.SMART_STORAGE)) {
            result = recycleBatch(obj, data, fileData);
        } else {
            if ((obj instanceof GalleryMediaItem)) {
                GalleryMediaItem mi = (GalleryMediaItem) obj;
                int localId = mi.getHdcLocalMediaId();
                if (localId == -1) {
                    result = recycleBatch(obj, data, fileData);
                } else if (localId > 0) {
                    ContentValues values = new ContentValues();
                    values.put("batch_recycle_opera_path", obj.getPath().toString());
                    values.put("sourceFileName", mi.getDisplayName());
                    result = recycleBatchLocalOnly(obj, BATCH_RECYCLE_HDC_OPERATION_URI, data,
                            values, fileData);
                } else {
                    GalleryLog.debug(TAG, "onRecycleOperationFileFinishedSmartStorage");
                }
            }
        }
        return result;
    }

    /**
     * Same as the local route, except the bundle's IS_CHECKED value (default true) is passed to
     * RecycleUtils.isRecycleLocalOnly.
     */
    private boolean onRecycleOperationFileFinishedOtherAlbum(MediaObject obj, Bundle data,
            BatchDeleteExternalOperation.Item fileData) {
        if (data == null) {
            return false;
        }

        boolean result = false;
        boolean isRecycleLocalOnly = RecycleUtils
                .isRecycleLocalOnly(data.getBoolean("IS_CHECKED", true), obj);
        if (isRecycleLocalOnly) {
            mBatchDeleteExternalOperation.setIsSearchIndexNeedDelete(false);
            ContentValues values = new ContentValues();
            values.put("batch_recycle_opera_path", obj.getPath().toString());
            values.put("recycledTime", Long.valueOf(data.getLong("recycledTime")));
            values.put("file_renameto", data.getString("file_renameto"));
            values.put("file_source", data.getString("file_source"));
            result = recycleBatchLocalOnly(obj, BATCH_RECYCLE_OPERATION_URI, data, values,
                    fileData);
        } else {
            result = recycleBatch(obj, data, fileData);
        }
        return result;
    }

    /**
     * Flushes whatever is still queued and blocks until the handler thread finishes it; the return
     * value is always 0.
     */
    public int executor(Context activity) {
        if (mContext == null && activity != null) {
            mContext = activity.getApplicationContext();
            mResolver = mContext.getContentResolver();
        }

        executeAndWait();
        return 0;
    }

    /**
     * Posting while holding mLock means batchRecycleEnd, which needs mLock to notify, cannot run
     * before wait() has released it, so the wake-up cannot be lost. If the post fails, the queue
     * is dropped and both worker threads are quit. An interrupt only logs, and the method returns
     * early.
     */
    void executeAndWait() {
        synchronized (mLock) {
            boolean hasResult = executeInner(true);
            if (!hasResult) {
                LOG.w("executeAndWait failed.");

                mItems.clear();
                mThread.quitSafely();
                mBatchDeleteExternalOperation.quitThreadSafely();
                return;
            }
            try {
                LOG.d("executor end and wait");
                mLock.wait();
            } catch (InterruptedException e) {
                LOG.e("executor wait error. " + e.getMessage());
            }
        }
    }

    /**
     * Posts without waiting once the queue holds 100 items. For example, the 99th item returns
     * here and the 100th triggers a post.
     */
    void executeIfNecessary() {
        int size = mItems.size();
        if (size < 100) {
            LOG.d("executeIfNecessary just return, size = " + size);
            return;
        }
        executeInner(false);
    }

    /**
     * Posts a copy of the queue so mItems can be cleared and refilled while the handler works. A
     * waiting post also sets the recycle operation flag to 2. sendMessage returns false once the
     * looper has quit; then the items stay queued and the recycle action count is decreased.
     */
    private boolean executeInner(boolean shouldWait) {
        Message msg = mHandler.obtainMessage(MSG_RECYCLE, shouldWait ? ARG_SHOULD_WAIT : 0, -1,
                new ArrayList<>(mItems));
        if (shouldWait) {
            RecycleOperation.getsInstance()
                    .setRecycleOperationFlag(2);
        }

        boolean hasResult = mHandler.sendMessage(msg);
        if (hasResult) {
            mItems.clear();
        } else {
            MenuMediaOperation.decreaseRecycleAction(mContext, 2);
            LOG.d("executeInner does not clear");
        }

        return hasResult;
    }

    public void handleSingleOperation() {
    }

    public void addCache(Item item) {
        mItems.add(item);
    }

    /**
     * Wraps an operation into an Item. File data is dropped when the bundle is null or the request
     * is cloud-only. Otherwise, for a GalleryMediaItem, it gets the local, unique and HDC ids and
     * the filter type, with filter_type -1 mapped to 0 before lookup.
     */
    private void addBatchItem(MediaObject obj, ContentProviderOperation op, Bundle data,
            BatchDeleteExternalOperation.Item item) {
        BatchDeleteExternalOperation.Item fileData = item;
        if (data == null) {
            fileData = null;
        } else if (fileData != null) {
            if (data.getBoolean("is_recycle_cloud_only", false)) {
                fileData = null;
            } else {
                if (!(obj instanceof GalleryMediaItem)) {
                    GalleryLog.doNothing();
                } else {
                    GalleryMediaItem mi = (GalleryMediaItem) obj;
                    fileData.setFilesId(mi.getLocalMediaId());
                    fileData.setUniqueId(mi.getUniqueId());
                    fileData.setHdcLocalMediaId(mi.getHdcLocalMediaId());
                    int filterTypeData = data.getInt("filter_type", 0);
                    int finalFilterType = filterTypeData == -1 ? 0 : filterTypeData;
                    fileData.setAlbumFilterType(AlbumFilterType.getAlbumFilterType(finalFilterType));
                }
            }
        }
        Item itemFinal = new Item(op, data, fileData);
        addCache(itemFinal);
    }

    /**
     * Non-GalleryMediaItem objects are updated immediately through the resolver with no selection
     * and return false; media items are queued and return true.
     */
    private boolean recycleBatchLocalOnly(MediaObject obj, Uri op, Bundle data, ContentValues cv,
            BatchDeleteExternalOperation.Item item) {
        if (!(obj instanceof GalleryMediaItem)) {
            GalleryDatabaseUtils.update(mResolver, op, cv, null, null);
            return false;
        }
        ContentProviderOperation operation = ContentProviderOperation.newUpdate(op).withValues(cv)
                .build();
        if (operation == null) {
            GalleryDatabaseUtils.update(mResolver, op, cv, null, null);
            return false;
        }

        addBatchItem(obj, operation, data, item);
        return true;
    }

    /**
     * Objects that cannot supply a provider operation are recycled immediately via obj.recycle and
     * return false. Any exception, including one from recycle, is rethrown as SQLiteException so
     * the caller's catch rolls back the queue.
     */
    private boolean recycleBatch(MediaObject obj, Bundle data, BatchDeleteExternalOperation.Item item)
            throws SQLiteException {
        ContentProviderOperation operation;
        try {
            if (!(obj instanceof GalleryMediaItem)) {
                obj.recycle(data);
                return false;
            }
            GalleryMediaItem mi = (GalleryMediaItem) obj;
            Optional<ContentProviderOperation> opt = mi.getProviderOperation(0, data);
            if (!opt.isPresent()) {
                obj.recycle(data);
                return false;
            } else {
                operation = opt.get();
            }
        } catch (Exception e) {
            LOG.e("recycleBatch error. ");
            throw new SQLiteException("Exception in recycleBatch()", e);
        }
        addBatchItem(obj, operation, data, item);
        return true;
    }

    /**
     * Rolls back each item's bundle from last queued to first; items without a bundle are skipped
     * and an empty list does nothing.
     */
    private void rollbackBatch(ArrayList<Item> items) {
        int size = items.size();
        if (size <= 0) {
            return;
        }
        for (int i = size - 1; i >= 0; i--) {
            Item item = items.get(i);
            Bundle data = item.data;
            if (data == null) {
                continue;
            }
            RecycleUtils.rollback(data);
        }
    }

    /**
     * Runs on the private thread; every message is reported as handled, whatever its what value.
     */
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_RECYCLE) {
            doApplyBatch(msg.obj, msg.arg1 == ARG_SHOULD_WAIT);
        }
        return true;
    }

    /**
     * Collects the operations in queue order plus the ids of items with file data. Card widgets
     * are notified before applyBatch. Any failure rolls back every item, sends a rollback
     * notification and still ends the batch, so a waiting caller is released. An empty list skips
     * the apply but still ends the batch.
     */
    private void doApplyBatch(Object msgObj, boolean shouldWait) {
        ArrayList<Item> items = (ArrayList) msgObj;
        int size = items.size();
        ArrayList<ContentProviderOperation> operations = new ArrayList(size);
        ArrayList<String> fileIds = new ArrayList<>(size);
        for (Item item : items) {
            operations.add(item.op);
            if (item.item != null) {
                fileIds.add(String.valueOf(item.item.getId()));
            }
        }

        try {
            if (size > 0) {
                notifyBatchRecycle(items, false);
                // All operations go to the gallery provider in one applyBatch call, so one failure
                // rolls back every item.
                mResolver.applyBatch("com.huawei.gallery.provider", operations);
                GalleryFaceUtils.updateFileTypeOnMergeFaceWhenDeleteLocal(fileIds);
            }
        } catch (RemoteException | OperationApplicationException | RuntimeException e) {
            LOG.e("BatchRecycleOperation.doApplyBatch() failed, exception:" + e.getMessage());
            rollbackBatch(items);
            notifyBatchRecycle(items, true);
            batchRecycleEnd(shouldWait);
            return;
        }

        for (Item item : items) {
            BatchDeleteExternalOperation.Item fileData = item.item;
            Uri mediaUri = item.op.getUri();
            // Items recycled through the local-only URI, and items without file data, are not
            // passed on for external deletion.
            if ((fileData == null) || (BATCH_RECYCLE_OPERATION_URI.equals(mediaUri))) {
                continue;
            }
            mBatchDeleteExternalOperation.addCache(fileData);
        }
        // A waiting batch also waits for external deletion before releasing the caller; otherwise
        // that work is started without waiting.
        if (shouldWait) {
            mBatchDeleteExternalOperation.executeAndWait(mContext);
        } else {
            mBatchDeleteExternalOperation.executeDirectly(mContext);
        }

        items.clear();

        batchRecycleEnd(shouldWait);
    }

    /**
     * Only a waiting batch releases the caller, decreases the recycle action count and quits the
     * thread. Threshold batches leave the thread running for later posts.
     */
    private void batchRecycleEnd(boolean shouldWait) {
        if (shouldWait) {
            synchronized (mLock) {
                LOG.d("BatchRecycleOperation notify to go on.");
                mLock.notifyAll();
            }
            MenuMediaOperation.decreaseRecycleAction(mContext, 2);

            mThread.quitSafely();

            LOG.d("BatchRecycleOperation thread quit.");
        }
    }

    /**
     * Copies the list because the task runs later on the card manager while doApplyBatch clears
     * the original. Each item sends isRecycleLocalOnly (URI path contains the local-only segment)
     * and the rollback flag. Items with no URI path or no file data are skipped.
     */
    private void notifyBatchRecycle(ArrayList<Item> items, boolean isRollback) {
        List<Item> updateList = new ArrayList<>(items);
        FACardManager.getInstance()
                .runUpdateTask(() -> {
                    for (Item item : updateList) {
                        ContentValues values = new ContentValues();
                        String uriPath = item.op.getUri()
                                .getPath();
                        if (uriPath == null) {
                            GalleryLog.error(TAG, "uri path is null");
                            continue;
                        }
                        values.put("isRecycleLocalOnly", uriPath.contains(
                                "operation_recycle_local_only"));
                        values.put("isRecycleRollback", isRollback);
                        if (item.item == null) {
                            GalleryLog.error(TAG, "recycle item is null, notify recycle failed.");
                            continue;
                        }
                        FaCardInfoNotify.deletePhoto(item.item.getFilesId(),
                                item.item.getUniqueId(), values);
                    }
                });
    }

    public boolean deleteExtraFileAndDeleteValues(ContentResolver resolver, String uniqueId) {
        return mBatchDeleteExternalOperation.deleteExtraFileAndDeleteValues(resolver, uniqueId);
    }

    /**
     * One queued request: the provider operation, the bundle used for rollback, and file data for
     * external deletion, which is null for cloud-only requests or when no bundle was given.
     */
    static class Item {
        private ContentProviderOperation op;
        private Bundle data;
        private BatchDeleteExternalOperation.Item item;

        private Item(ContentProviderOperation op, Bundle data,
                BatchDeleteExternalOperation.Item item) {
            this.op = op;
            this.data = data;
            this.item = item;
        }
    }
}
