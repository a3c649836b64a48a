/*
 * Totals the frame count and byte size of one burst in a given bucket from the platform media
 * store. As in the base-info class, the constructor flag selects the file URI or the image URI.
 * QueryBurst adds an _id bound when that URI's path names the external file table, and the totals
 * fill in as query rows reach createObjectByCursor.
 */
package com.huawei.gallery.burst.data;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.feature.burst.BurstCountInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.util.DataUtils;

import java.util.Optional;

/**
 * This class for retrieve burst count and sizes info from local media DB.
 */
public class QueryLocalMediaBurstCountInfo implements BurstCountInfo, GalleryDatabaseUtils.QueryContent<Object> {

    private static final int INDEX_BUCKET_ID = 0;
    /**
     * Matches the order in getProjections: bucket_id first, then _size.
     */
    private static final int INDEX_SIZE = 1;

    private int mBurstCount = 0;
    private long mBurstSize = 0;
    private final String mBucketId;
    private final boolean mIsHwPartner;

    /* package */ QueryLocalMediaBurstCountInfo(String bucketId, boolean isHwPartner) {
        mBucketId = bucketId;
        mIsHwPartner = isHwPartner;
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
        return mIsHwPartner
                ? DataUtils.EXTERNAL_FILE_URI
                : DataUtils.EXTERNAL_IMAGE_URI_WITHOUT_TRASHED;
    }

    @Override
    public String[] getProjections() {
        return new String[]{ "bucket_id", "_size"};
    }

    @Override
    public Optional<Object> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            // A null cursor is skipped without logging and leaves the totals unchanged.
            return Optional.empty();
        }

        String bucketId = cursor.getString(INDEX_BUCKET_ID);
        long size = cursor.getLong(INDEX_SIZE);
        // Only the bucket is compared, without regard to case; recycle state plays no part here.
        if (mBucketId.equalsIgnoreCase(bucketId)) {
            mBurstCount += 1;
            mBurstSize += size;
        }

        return Optional.empty();
    }
}
