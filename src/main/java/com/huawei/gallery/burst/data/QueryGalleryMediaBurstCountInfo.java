/*
 * Sums the frame count and byte size of one burst in the gallery media table, using only rows in a
 * given bucket whose recycle state matches the given flag. QueryBurst creates an instance, runs
 * GalleryDatabaseUtils.query with the burst-name selection, and returns it as a BurstCountInfo.
 * getBurstCount and getBurstSize read totals that createObjectByCursor builds up, so both stay
 * zero until that query has delivered rows.
 */
package com.huawei.gallery.burst.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.burst.BurstCountInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;

import java.util.Optional;

/**
 * This class for retrieve burst count and sizes info from gallery media DB.
 */
public class QueryGalleryMediaBurstCountInfo implements BurstCountInfo, GalleryDatabaseUtils.QueryContent<Object> {

    private static final String TAG = LogTags.getBurst("QueryGalleryMediaBurstCountInfo");
    /**
     * Must follow the column order in getProjections.
     */
    private static final int INDEX_BUCKET_ID = 0;
    private static final int INDEX_RECYCLE_FLAG = 1;
    private static final int INDEX_SIZE = 2;

    private int mBurstCount = 0;
    /**
     * Held as a long because the sum of several frame sizes can exceed the int range.
     */
    private long mBurstSize = 0;
    private final String mBucketId;
    private final int mRecycleFlag;

    /* package */ QueryGalleryMediaBurstCountInfo(String bucketId, int recycleFlag) {
        mBucketId = bucketId;
        mRecycleFlag = recycleFlag;
    }

    @Override
    public int getBurstCount() {
        return mBurstCount;
    }

    @Override
    public long getBurstSize() {
        return mBurstSize;
    }

    @Override
    public Uri getUri() {
        return GalleryMedia.URI;
    }

    @Override
    public String[] getProjections() {
        return new String[]{
                "bucket_id",
                "recycleFlag",
                "_size"
        };
    }

    @Override
    public Optional<Object> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            GalleryLog.error(TAG, "cursor is null");
            return Optional.empty();
        }

        String bucketId = cursor.getString(INDEX_BUCKET_ID);
        int recycleFlag = cursor.getInt(INDEX_RECYCLE_FLAG);
        long size = cursor.getLong(INDEX_SIZE);

        // Uses the same filter as the base-info query, so the count and the size cover the same
        // frames; for example, three matching rows of 2, 3 and 4 MB give a count of 3 and a size
        // of 9 MB.
        if (mBucketId.equalsIgnoreCase(bucketId)
            && RecycleUtils.isRecycleItem(mRecycleFlag) == RecycleUtils.isRecycleItem(recycleFlag)) {
            mBurstCount += 1;
            mBurstSize += size;
        }

        // The totals are kept in the fields, so nothing is returned for each row.
        return Optional.empty();
    }
}
