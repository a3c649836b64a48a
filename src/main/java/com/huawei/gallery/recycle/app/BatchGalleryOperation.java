/*
 * Applies the gallery-side follow-up for each item that a paste or recover step reports: database
 * row updates, removal of the recycle entry, and media scan notifications for recover, move and
 * copy. Local-only recovers run on a one-thread executor and are tracked in mQueue, while the
 * other types run on the calling thread. Each submit path calls latchCountDown, which opens a
 * one-shot latch once batch_notify "2" has been seen and no local recover is pending. executor()
 * waits on that latch for at most one second. mBatchNumber is set on the first move or copy and
 * chooses between the folder-wide and the per-item scan.
 */
package com.huawei.gallery.recycle.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.ui.BatchExecutor;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorker;
import com.android.gallery3d.util.PriorityThreadFactory;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumIdUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchGalleryOperation implements BatchExecutor<BatchGalleryOperation.Item>,
        PasteWorker.OnBatchCompleteListener {
    /**
     * Matches the result of lastIndexOf when the name has no dot.
     */
    private static final int NOT_FOUND = -1;
    /**
     * With one core and one maximum thread, local recover tasks run one at a time, in the order
     * they were submitted.
     */
    private static final int CORE_POOL_THREADS = 1;
    private static final int MAX_POOL_THREADS = 1;
    private static final int KEEP_ALIVE_TIME = 10;
    /**
     * Seconds that executeAndWait blocks before giving up.
     */
    private static final int LATCH_TIME_OUT = 1;
    private static final String TAG = LogTags.getAppTag("BatchGalleryOperation");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    private ContentResolver mResolver;
    private Context mContext;
    /**
     * Counts move or copy items whose batch_notify is "-1", and is forced to at least 1 after the
     * first move or copy that sets up the recovery marker. A value of 1 makes notifyScanFile scan
     * per item.
     */
    private int mBatchNumber = 0;
    /**
     * Name of the thread whose put was interrupted; once set, every later taskComplete throws.
     */
    private String mInterruptedInThread;
    /**
     * Holds one entry per local recover that has not finished; the latch stays closed while it is
     * non-empty.
     */
    private final BlockingQueue<Item> mQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(CORE_POOL_THREADS,
            MAX_POOL_THREADS, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new PriorityThreadFactory("thread-pool-recycle-gallery", 10));
    private BatchExternalOperation mBatchExternalOperation = new BatchExternalOperation();
    private PasteBatchOperation mMoveBatchOperation = new MoveBatchOperation();
    private PasteBatchOperation mCopyBatchOperation = new CopyBatchOperation();
    /**
     * Count of one, so the first countDown releases every waiter, and later awaits return at once.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    /**
     * Written on the caller thread and read on the executor thread, hence volatile.
     */
    private volatile boolean mBatchEndSeen = false;

    @Override
    public void handleSingleOperation() {
        // Opens the latch directly, without the queue or end-marker checks.
        mLatch.countDown();
    }

    @Override
    public void addCache(Item item) {
        // Not implemented.
    }

    @Override
    public int executor(Context context) {
        // Returns 0 whether the wait succeeded or timed out.
        setResolverValue(context);
        executeAndWait();
        return 0;
    }

    @Override
    public void onCopyFileCompleted(int type, Context context, MediaObject mediaObject, Bundle bundle) {
        setResolverValue(context);
        switch (type) {
            case 0: // recover
                if (bundle == null) {
                    GalleryLog.error(TAG, "type = ACTION_RECOVER but data is null !");
                    return;
                }
                // Only local recovers go through the executor and queue; cloud recovers run
                // inline.
                if (bundle.getBoolean("action_only_local_recover", false)) {
                    submitOnlyLocalRecover(mediaObject, bundle);
                } else {
                    submitCloudRecover(mediaObject, bundle);
                }
                break;
            case 1: // move
                submitMove(mediaObject, bundle);
                break;
            case 2: // copy
                submitCopy(mediaObject, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotifyScanFolder(int type, Context context, Bundle bundle) {
        setResolverValue(context);
        // only copy operations scan the target folder here
        if (type == 2) {
            mBatchExternalOperation.executePasteDirectly(mContext, bundle);
        }
    }

    private void setResolverValue(Context context) {
        // Only the first non-null context is kept, as its application context; later contexts are
        // ignored.
        if (mContext == null && context != null) {
            this.mContext = context.getApplicationContext();
            mResolver = mContext.getContentResolver();
        }
    }

    public static class Item {
        private Bundle data;
        private MediaObject itemObject;

        /**
         * Private, so items are created only by this class.
         */
        private Item(MediaObject itemObject, Bundle data) {
            this.itemObject = itemObject;
            this.data = data;
        }

        public MediaObject getMediaObject() {
            return itemObject;
        }

        public Bundle getBundle() {
            return data;
        }
    }

    private void submitOnlyLocalRecover(MediaObject mediaObject, Bundle bundle) {
        // The item is queued before the task is handed off, so a concurrent latchCountDown sees a
        // non-empty queue and cannot open the latch before this recover finishes.
        enqueue(new Item(mediaObject, bundle));
        mExecutor.execute(() -> {
            // The row is restored first, then the recycle record is deleted and the change
            // announced, and only then is the queue entry removed.
            recoverGalleryUpdate(mResolver, mediaObject, bundle);
            RecycleUtils.delete(mResolver, mediaObject, bundle);
            mBatchExternalOperation.executeDirectly(mContext, mediaObject, bundle);
            taskComplete(bundle);
        });
    }

    private void submitCloudRecover(MediaObject mediaObject, Bundle bundle) {
        recoverGalleryUpdate(mResolver, mediaObject, bundle);
        RecycleUtils.delete(mResolver, mediaObject, bundle);
        mBatchExternalOperation.executeDirectly(mContext, mediaObject, bundle);
        latchCountDown(bundle);
        // Runs after latchCountDown, so it may still be running after the waiter has been
        // released.
        GalleryFaceUtils.updateFileTypeOnMergeFaceWhenRecycle(mediaObject, 3);
    }

    private void submitMove(MediaObject mediaObject, Bundle bundle) {
        // Only hideFlag 0 creates the recovery marker; hideFlag 1 skips the scan below.
        if (bundle != null && bundle.getInt("hideFlag", 0) == 0) {
            createFileForPasteSelfRecover(bundle, "/storage/emulated/0/pictures/.Gallery2/move/source",
                    "/storage/emulated/0/pictures/.Gallery2/move");
        }
        mediaObject.cutFile(bundle, mMoveBatchOperation, String.valueOf(mBatchNumber));
        if (bundle != null && bundle.getInt("hideFlag", 0) != 1) {
            notifyScanFile(mediaObject, bundle);
        }
        latchCountDown(bundle);
    }

    private void submitCopy(MediaObject mediaObject, Bundle bundle) {
        createFileForPasteSelfRecover(bundle, "/storage/emulated/0/pictures/.Gallery2/copy/source",
                "/storage/emulated/0/pictures/.Gallery2/copy");
        mediaObject.copyFile(bundle, mCopyBatchOperation, String.valueOf(mBatchNumber));
        notifyScanFile(mediaObject, bundle);
        latchCountDown(bundle);
    }

    private void createFileForPasteSelfRecover(Bundle bundle, String pathname, String targetPath) {
        // A null bundle maps to "", so it never counts as "-1".
        String batchNotify = bundle != null ? bundle.getString("batch_notify", null) : "";
        if ("-1".equals(batchNotify)) {
            // Example: the first "-1" item finds mBatchNumber 0, creates the source folder if it
            // is absent, records the target and leaves the count at 1; the second such item raises
            // it to 2.
            if (mBatchNumber == 0) {
                File file = new File(pathname);
                if (!file.exists()) {
                    file.mkdirs();
                    saveTargetDirectory(bundle, targetPath);
                }
            }
            mBatchNumber++;
        }
        // An item without "-1" that arrives first still sets the count to 1, so the scan choice
        // treats it as a single item.
        if (mBatchNumber == 0) {
            mBatchNumber++;
        }
    }

    private void notifyScanFile(MediaObject mediaObject, Bundle bundle) {
        boolean isHiddenAlbum = bundle != null && bundle.getInt("hideFlag", 0) == 2;
        // Example: after one item mBatchNumber is 1, so that item is scanned on its own. From the
        // second "-1" item onward the folder-wide paste scan is used, unless the album is hidden
        // (hideFlag 2).
        if (!isHiddenAlbum && mBatchNumber != 1) {
            mBatchExternalOperation.executePasteDirectly(mContext, bundle);
        } else {
            mBatchExternalOperation.executeDirectly(mContext, mediaObject, bundle);
        }
    }

    private void saveTargetDirectory(Bundle bundle, String targetPath) {
        if (bundle == null) {
            return;
        }
        // Nothing is written when no target path was supplied.
        String path = bundle.getString("key-targetpath", null);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FileOutputStream fos = null;
        try {
            // The record file named "renameTo" sits inside targetPath.
            File file = new File(targetPath, "renameTo");
            if (!file.exists()) {
                file.createNewFile();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("targetPath", path);
            byte[] record = (jsonObject.toString() + System.lineSeparator()).getBytes(StandardCharsets.UTF_8);
            int length = record.length;
            // Opened in append mode, so each call adds one JSON line and keeps the earlier
            // records.
            fos = new FileOutputStream(file, true);
            fos.write(record, 0, length);
            LabelUtils.setLabelWithHighLevel(mContext, file); // 设置标签属性
        } catch (JSONException e) {
            GalleryLog.error(TAG, "JSONException exception ");
        } catch (IOException e) {
            GalleryLog.error(TAG, "IOException exception ");
        } finally {
            // Runs on both success and failure, so the stream is always released.
            Utils.closeSilently(fos);
        }
    }

    private void enqueue(Item item) {
        try {
            mQueue.put(item);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and records the thread name, so the matching
            // taskComplete fails instead of blocking.
            Thread.currentThread().interrupt();
            mInterruptedInThread = Thread.currentThread().getName();
        }
    }

    private void taskComplete(Bundle bundle) {
        try {
            if (mInterruptedInThread != null) {
                throw new InterruptedException("Interrupted in " + mInterruptedInThread);
            }
            // Removes the entry added by enqueue for this task, so an entry is there to take.
            mQueue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        latchCountDown(bundle);
    }

    private void latchCountDown(Bundle bundle) {
        String batchNotify = bundle != null ? bundle.getString("batch_notify", null) : "";
        // The latch opens only when no local recover is still queued and batch_notify "2" has been
        // seen. A null bundle maps to "" and a missing key to null, so neither carries the marker.
        if ("2".equals(batchNotify)) {
            mBatchEndSeen = true;
        }
        // Example: three local recovers are queued and "2" arrives with an inline item; the latch
        // stays closed until the third task empties the queue.
        if (mQueue.size() == 0 && mBatchEndSeen) {
            mLatch.countDown();
        }
    }

    private boolean executeAndWait() {
        try {
            // A false result on timeout is dropped by executor().
            return mLatch.await(LATCH_TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOG.e("executeAndWait interruptedException " + e.getMessage());
            return false;
        }
    }

    private void recoverGalleryUpdate(ContentResolver resolver, MediaObject mediaObject, Bundle bundle) {
        // Other media types get no database update.
        if (!(mediaObject instanceof GalleryMediaItem)) {
            return;
        }
        GalleryMediaItem item = (GalleryMediaItem) mediaObject;
        String sourceName = item.getSourceFileName();
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(sourceName)) {
            values.put("_display_name", sourceName);
            // Example: "IMG_1.jpg" gives the title "IMG_1", and "README" keeps the whole name.
            int index = sourceName.lastIndexOf(".");
            String title = index != NOT_FOUND ? sourceName.substring(0, index) : sourceName;
            values.put("title", title);
        }
        // The row is restored here only for local-only items or when data sync is off: the recycle
        // flag is cleared, the path is reset to the recovered file, and uniqueId is cleared.
        if (item.isOnlyLocal() || !PhotoShareUtils.isDataSyncOpen()) {
            values.put("recycleFlag", 0);
            values.put("_data", bundle.getString("file_renameto"));
            values.putNull("uniqueId");
            String albumId = CloudAlbumIdUtils.getAlbumId(item.getRelativeBucketId());
            // Only this album id also sets local_media_id to -4.
            if ("default-album-4".equals(albumId)) {
                values.put("albumId", albumId);
                values.put("local_media_id", -4);
            }
            bundle.putBoolean("recover_update_done", true);
        }
        // Empty when there is no source name and the cloud-sync case applies, so no update is
        // issued.
        if (values.size() == 0) {
            return;
        }
        Uri uri = GalleryMedia.URI;
        String batchNotify = bundle.getString("batch_notify", null);
        // Passes the batch marker to the provider as a query parameter.
        if (!TextUtils.isEmpty(batchNotify)) {
            uri = uri.buildUpon().appendQueryParameter("batch_notify", batchNotify).build();
        }
        int count = GalleryDatabaseUtils.update(resolver, uri, values,
                "_id = ? ", new String[] {String.valueOf(item.getId())});
        // When no row matched the id, the file operation recorded in the bundle is rolled back.
        if (count == 0) {
            RecycleUtils.rollback(bundle);
        }
    }
}
