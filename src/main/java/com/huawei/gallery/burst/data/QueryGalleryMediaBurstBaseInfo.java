/*
 * Counts the gallery media rows of one burst that lie in a given bucket and share a given recycle
 * state, and how many of those rows carry a uniqueId. QueryBurst creates an instance, passes it to
 * GalleryDatabaseUtils.query with the burst-name selection, and returns it as a BurstBaseInfo. The
 * counters grow as rows reach createObjectByCursor, so isBurstCover and isAllBurstUploaded only
 * give real answers after that query has run.
 */
package com.huawei.gallery.burst.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.burst.BurstBaseInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;

import java.util.Optional;

/**
 * This class for retrieve burst base info from gallery media DB.
 */
public class QueryGalleryMediaBurstBaseInfo implements BurstBaseInfo, GalleryDatabaseUtils.QueryContent<Object> {

    private static final String TAG = LogTags.getBurst("QueryGalleryMediaBurstBaseInfo");
    /**
     * These positions must match the column order returned by getProjections.
     */
    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_RECYCLE_FLAG = 1;
    private static final int INDEX_UNIQUE_ID = 2;

    private int mBurstCount = 0;
    private int mBurstUploadedCount = 0;
    private final String mBucketId;
    private final int mRecycleFlag;

    /* package */ QueryGalleryMediaBurstBaseInfo(String bucketId, int recycleFlag) {
        mBucketId = bucketId;
        mRecycleFlag = recycleFlag;
    }

    @Override
    public boolean isBurstCover() {
        // A burst needs at least two matching frames, so a single matching row gives false.
        return mBurstCount >= 2;
    }

    @Override
    public boolean isAllBurstUploaded() {
        // With no matching rows both counters are zero, so this returns true.
        return mBurstCount == mBurstUploadedCount;
    }

    @Override
    public Uri getUri() {
        return GalleryMedia.URI;
    }

    @Override
    public String[] getProjections() {
        return new String[] {
                "bucket_id",
                "recycleFlag",
                "uniqueId" };
    }

    @Override
    public Optional<Object> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            GalleryLog.error(TAG, "Cursor is null");
            return Optional.empty();
        }
        String bucketId = cursor.getString(INDEX_BUCKET_ID);
        int recycleFlag = cursor.getInt(INDEX_RECYCLE_FLAG);
        String uniqueId = cursor.getString(INDEX_UNIQUE_ID);

        // Bucket ids are compared without regard to case, and a null bucket from the cursor never
        // matches; a row counts only if RecycleUtils puts it on the same side as the constructor's
        // flag.
        if (mBucketId.equalsIgnoreCase(bucketId)
            && RecycleUtils.isRecycleItem(mRecycleFlag) == RecycleUtils.isRecycleItem(recycleFlag)) {
            ++mBurstCount;
            // A non-empty uniqueId counts the frame as uploaded.
            if (!TextUtils.isEmpty(uniqueId)) {
                ++mBurstUploadedCount;
            }
        }

        // Results live in the counters, so no object is produced for each row.
        return Optional.empty();
    }
}
