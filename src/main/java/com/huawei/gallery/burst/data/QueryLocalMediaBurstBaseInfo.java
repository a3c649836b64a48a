/*
 * Counts the rows of one burst that lie in a given bucket, read from the platform media store
 * rather than from the gallery table. The constructor flag picks either the file URI or the image
 * URI. QueryBurst reads that URI's path to decide whether to add an _id bound to the selection,
 * runs the query, and then reads isBurstCover from this object.
 */
package com.huawei.gallery.burst.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.burst.BurstBaseInfo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.util.DataUtils;

import java.util.Optional;

/**
 * This class for retrieve burst base info from local media DB.
 */
public class QueryLocalMediaBurstBaseInfo implements BurstBaseInfo, GalleryDatabaseUtils.QueryContent<Object> {

    private static final String TAG = LogTags.getBurst("QueryLocalMediaBurstBaseInfo");
    private static final int INDEX_BUCKET_ID = 0;

    private int mBurstCount = 0;
    private final String mBucketId;
    private final boolean mIsHwPartner;

    /* package */ QueryLocalMediaBurstBaseInfo(String bucketId, boolean isHwPartner) {
        mBucketId = bucketId;
        mIsHwPartner = isHwPartner;
    }

    @Override
    public boolean isBurstCover() {
        // Two or more matching rows make a burst cover.
        return mBurstCount >= 2;
    }

    @Override
    public boolean isAllBurstUploaded() {
        // This class tracks no upload state, so the method always returns false.
        return false;
    }

    @Override
    public Uri getUri() {
        return mIsHwPartner
                ? DataUtils.EXTERNAL_FILE_URI
                : DataUtils.EXTERNAL_IMAGE_URI_WITHOUT_TRASHED;
    }

    @Override
    public String[] getProjections() {
        return new String[]{ "bucket_id" };
    }

    @Override
    public Optional<Object> createObjectByCursor(Cursor cursor) {
        if (cursor == null) {
            GalleryLog.error(TAG, "createObj Cursor is null");
            return Optional.empty();
        }
        String bucketId = cursor.getString(INDEX_BUCKET_ID);
        // No recycle filter is applied here, only a bucket match that ignores case.
        if (mBucketId.equalsIgnoreCase(bucketId)) {
            mBurstCount += 1;
        }
        return Optional.empty();
    }
}
