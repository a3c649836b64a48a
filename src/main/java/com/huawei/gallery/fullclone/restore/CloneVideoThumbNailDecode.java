/*
 * Rebuilds video thumbnail caches after a clone. It reads _data and date_modified for local videos
 * from the clone database's gallery_media, newest first_update_time first, and submits one
 * VideoThumbNailCacheJob per row to the app's thread pool. The paging runs on a single-thread
 * executor that is shut down right after the task is queued. The queued task still finishes, and
 * the next call creates a fresh executor.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.VideoThumbNailCacheJob;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloneVideoThumbNailDecode {
    final static String TAG = LogTags.getGalleryFullCloneTag(CloneVideoThumbNailDecode.class
            .getSimpleName());
    private GalleryAppImpl mApp;
    /**
     * One worker, so the pages of a call are walked in order on a single background thread.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(1);

    /**
     * Prefers the global context from GalleryUtils and falls back to the passed context; if
     * neither is a GalleryAppImpl, mApp stays null.
     */
    public CloneVideoThumbNailDecode(Context context) {
        Context tmpCtx = GalleryUtils.getContext();
        if (tmpCtx instanceof GalleryAppImpl) {
            this.mApp = (GalleryAppImpl) tmpCtx;
        }
        if (this.mApp == null && context instanceof GalleryAppImpl) {
            this.mApp = (GalleryAppImpl)context;
        }
    }

    /**
     * Submits the job and returns without waiting; the thumbnail is produced later on the app's
     * thread pool.
     */
    final void decodeVideoCache(ContentValues content) {
        String filePath = content.getAsString("_data");
        int dateModified = content.getAsInteger("date_modified");
        VideoThumbNailCacheJob videoThumbNailCacheJob = new VideoThumbNailCacheJob(
                filePath, dateModified);
        mApp.getThreadPool().submit(videoThumbNailCacheJob);
    }

    private static final String ORDER_BY_FIRST_UPDATE_TIME = "first_update_time DESC, _display_name DESC, _id DESC";
    FullCloneDbUtils.DbQueryPara mQueryPara;
    private static final String[] PROJECTIONS = new String[] {
            "_data",
            "date_modified" };
    private static final String WHERE_LOCAL_VIDEO = "local_media_id > 0 AND media_type = 3";

    public void decodeVideoThumbNail(final Context context) {
        GalleryLog.debug(TAG, "decodeVideoThumbNail enter >>");
        if (!FullCloneDbUtils.getCloneReadableDatabase(context).isPresent()) {
            GalleryLog.debug(TAG, "get gallery_media failed! context is null");
            return;
        }
        SQLiteDatabase cloneDatabase = FullCloneDbUtils.getCloneReadableDatabase(
                context).get();
        List<FullCloneDbUtils.ColumnObject> columns = FullCloneDbUtils.getColumnObjectInfo(
                cloneDatabase, "gallery_media", PROJECTIONS);
        // If the clone table lacks either projected column, the whole decode is skipped.
        if (columns.size() != PROJECTIONS.length) {
            return;
        }
        mQueryPara = new FullCloneDbUtils.DbQueryPara(cloneDatabase, PROJECTIONS, WHERE_LOCAL_VIDEO,
                ORDER_BY_FIRST_UPDATE_TIME, columns);
        // The previous call shut its executor down, so a shut-down executor is replaced before new
        // work is queued.
        if (mThreadPool.isShutdown()) {
            mThreadPool = Executors.newFixedThreadPool(1);
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Pages by offset: each batch moves start forward by its length, so pages of 100
                // and 40 query from 0, 100 and 140, and the empty third page ends the task.
                int start = 0;
                while (true) {
                    mQueryPara.setStart(start);
                    ContentValues[] values = FullCloneDbUtils.batchQueryContentValues(mQueryPara);
                    int size = values.length;
                    start += size;
                    GalleryLog.debug(TAG, "decodeVideoThumbNail size:" + size);
                    if (size == 0) {
                        GalleryLog.debug(TAG, "decodeVideoThumbNail out <<");
                        return;
                    }
                    for (ContentValues value : values) {
                        decodeVideoCache(value);
                    }
                }
            }
        });
        // Only stops new submissions; the task queued just above still runs to completion.
        mThreadPool.shutdown();
    }
}
