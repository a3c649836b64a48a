package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;

import java.util.List;

/**
 * Keeps the gallery database in step with the device's media store (and, when a smart storage is
 * bound, with its HDC volume). Each start queues one sync: the first sync copies every file
 * (LocalSyncToken.syncAll); later ones apply the operations the media store recorded since
 * (LocalSyncToken.syncBatch). Each sync ends with the throttled full compare (LocalSyncCompare),
 * which catches files an operation missed. While it runs, the gallery provider holds back its
 * change notifications (MergedMedia.SYNC_URI).
 */
public class MediaSyncerService extends AsyncService {
    private static final String TAG = LogTags.getSyncTag("MediaSyncerService");
    private static final int MSG_SYNC = 1;
    private static final int BATCH_COUNT = 500;
    private static MediaSyncerService sInstance;

    public static synchronized MediaSyncerService getInstance() {
        if (sInstance == null) {
            sInstance = new MediaSyncerService();
        }
        return sInstance;
    }

    @Override
    protected String getServiceTag() {
        return "media syncer thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        msg.what = MSG_SYNC;
        msg.arg1 = startId;
        msg.obj = intent;
    }

    @Override
    protected void sendMessage(Message msg) {
        // Starts that come while a sync is queued fold into it.
        if (mServiceHandler.hasMessages(MSG_SYNC)) {
            GalleryLog.debug(TAG, "sync already queued");
            return;
        }
        super.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_SYNC) {
            return false;
        }
        mHasJob.set(true);
        try {
            sync(getContentResolver());
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "sync failed: " + e.getMessage());
        } finally {
            mHasJob.set(false);
        }
        return true;
    }

    /**
     * One sync of the media store into the gallery database. Stops between steps when the syncer
     * is terminated.
     */
    void sync(ContentResolver resolver) {
        long startTime = System.currentTimeMillis();
        setSyncing(resolver, true);
        try {
            if (isFirstSync(resolver)) {
                GalleryLog.info(TAG, "first sync, copy all media");
                LocalSyncToken.syncAll(resolver, BATCH_COUNT, startTime);
                if (!MediaSyncerHelper.isMediaSyncerTerminated()) {
                    MediaOperation.updateAll(resolver);
                }
            } else {
                syncOperations(resolver);
            }
            if (!MediaSyncerHelper.isMediaSyncerTerminated()) {
                LocalSyncCompare.getInstance().compare(resolver, this);
            }
            if (HdcUtils.isSmartStoreBind() && !MediaSyncerHelper.isMediaSyncerTerminated()) {
                syncHdc(resolver, startTime);
            }
        } finally {
            setSyncing(resolver, false);
        }
        GalleryLog.info(TAG, "sync cost " + (System.currentTimeMillis() - startTime));
    }

    /**
     * A first sync is due while the gallery holds no local file.
     */
    private static boolean isFirstSync(ContentResolver resolver) {
        return GalleryDatabaseUtils.queryCount(resolver, GalleryMedia.URI, "local_media_id > 0", null) <= 0;
    }

    private static void syncOperations(ContentResolver resolver) {
        while (!MediaSyncerHelper.isMediaSyncerTerminated()) {
            List<MediaOperation> operations = MediaOperation.queryBatch(resolver, 0, BATCH_COUNT);
            if (operations.isEmpty()) {
                return;
            }
            if (!LocalSyncToken.syncBatch(resolver, operations)) {
                return;
            }
            if (MediaOperation.updateBatch(resolver, operations) <= 0) {
                GalleryLog.warning(TAG, "operations not marked, stop");
                return;
            }
        }
    }

    private void syncHdc(ContentResolver resolver, long startTime) {
        LocalHdcSyncToken.syncAll(resolver, BATCH_COUNT, startTime);
        LocalHdcSyncToken.syncAlbumBatch(HdcOperation.queryBatch(resolver, HdcOperation.ALBUM_WHERE_CONDITION,
                0, BATCH_COUNT));
        while (!MediaSyncerHelper.isMediaSyncerTerminated()) {
            List<HdcOperation> operations = HdcOperation.queryBatch(resolver, HdcOperation.WHERE_CONDITION, 0,
                    BATCH_COUNT);
            if (operations.isEmpty() || !LocalHdcSyncToken.syncBatch(resolver, operations)) {
                break;
            }
            HdcOperation.updateBatch(operations);
        }
        LocalHdcSyncCompare.getInstance().compare(resolver, this);
        LocalHdcSyncToken.syncHdcVersion();
    }

    /**
     * Tells the gallery provider that a sync starts (notifications are batched) or ends.
     */
    private static void setSyncing(ContentResolver resolver, boolean isSyncing) {
        Uri uri = MergedMedia.SYNC_URI.buildUpon().appendPath(isSyncing ? "1" : "0").build();
        GalleryDatabaseUtils.insert(resolver, uri, new ContentValues());
    }
}
