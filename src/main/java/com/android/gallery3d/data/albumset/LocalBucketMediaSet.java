package com.android.gallery3d.data.albumset;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The media store files of one bucket (folder). Subclasses give the selection; each "?" in it is
 * bound to the bucket id. The number of items is counted once and kept until
 * invalidCachedCount.
 */
public abstract class LocalBucketMediaSet extends LocalMergeQuerySet {
    public static final Uri EXTERNAL_FILE_URI = DataUtils.EXTERNAL_FILE_URI;

    private static final String TAG = LogTags.getAppTag("LocalBucketMediaSet");

    protected final GalleryApp mApplication;
    protected final ContentResolver mResolver;
    protected final int mBucketId;
    protected String mName;
    protected Uri mBaseUri = EXTERNAL_FILE_URI;
    private boolean mIsHidden;
    private String mBucketPath = "";

    protected LocalBucketMediaSet(Path path, GalleryApp application, int bucketId, String name) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mBucketId = bucketId;
        mName = name == null ? "" : name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public String getBucketPath() {
        return mBucketPath;
    }

    @Override
    public void setBucketPath(String bucketPath) {
        mBucketPath = bucketPath == null ? "" : bucketPath;
    }

    @Override
    public boolean isHidden() {
        return mIsHidden;
    }

    @Override
    public void setHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    /**
     * The selection delete() removes the files of: the bucket's selection by default.
     */
    protected abstract String getDeleteClause();

    /**
     * One bucket id for each "?" of the selection.
     */
    protected String[] getBucketArgs(String where) {
        int count = 0;
        for (int i = 0; i < where.length(); i++) {
            if (where.charAt(i) == '?') {
                count++;
            }
        }
        String[] args = new String[count];
        Arrays.fill(args, String.valueOf(mBucketId));
        return args;
    }

    /**
     * Up to count items of the selection from position start, in the given order.
     */
    protected ArrayList<MediaItem> getMediaItem(int start, int count, String where, String[] params,
            String order) {
        ArrayList<MediaItem> items = new ArrayList<>();
        Uri uri = decorateQueryExternalFileUri(mBaseUri, order, start, count);
        DataManager dataManager = mApplication.getDataManager();
        try (Cursor cursor = mResolver.query(uri, getImageAndVideoMergeProjection(), where, params, order)) {
            while (cursor != null && cursor.moveToNext()) {
                MediaItem item = loadOrUpdateItem(cursor, dataManager, mApplication, mModeHwPartner);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            GalleryLog.error(TAG, "query items of " + mPath + " failed: " + e.getMessage());
        }
        return items;
    }

    /**
     * Counts the rows of the selection, each "?" bound to the bucket id; the count is kept until
     * invalidCachedCount. Logged under the caller's tag.
     */
    protected synchronized int getMediaItemCount(String[] projection, String where, String tag) {
        if (mCachedCount == INVALID_COUNT) {
            mCachedCount = queryCount(projection, where, getBucketArgs(where), tag);
        }
        return mCachedCount;
    }

    /**
     * Queries the rows of the selection with the projection, whose first column is the count.
     */
    protected int queryCount(String[] projection, String where, String[] args, String tag) {
        long begin = System.currentTimeMillis();
        int count = 0;
        try (Cursor cursor = mResolver.query(mBaseUri, projection, where, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            GalleryLog.error(tag, "count of " + mPath + " failed: " + e.getMessage());
        }
        GalleryLog.debug(tag, "count of " + mPath + ": " + count + ", cost "
                + (System.currentTimeMillis() - begin));
        return count;
    }

    @Override
    protected LocalMediaItem getLocalMediaItem(boolean isImage, Path itemPath, GalleryApp application,
            Cursor cursor) {
        return isImage ? new LocalImage(itemPath, application, cursor)
                : new LocalVideo(itemPath, application, cursor, false, LOCAL_VIDEO_COLUMN_INDEX_MAP);
    }

    /**
     * Deletes the files of the bucket from the media store.
     */
    @Override
    public void delete() {
        String where = getDeleteClause();
        try {
            int count = mResolver.delete(mBaseUri, where, getBucketArgs(where));
            GalleryLog.info(TAG, "deleted " + count + " files of bucket " + mBucketId);
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            GalleryLog.error(TAG, "delete of bucket " + mBucketId + " failed: " + e.getMessage());
        }
    }
}
