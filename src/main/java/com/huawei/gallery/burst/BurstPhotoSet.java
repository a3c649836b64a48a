package com.huawei.gallery.burst;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.burst.data.QueryBurst;

import java.util.ArrayList;

/**
 * The photos of one burst: the rows of one bucket named "<label>_BURSTnnn.JPG" (the cover
 * included), where the label is the last segment of this set's path. They are sorted by name, so
 * in shooting order, or reversed.
 */
public class BurstPhotoSet extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getAppTag("BurstPhotoSet");
    private static final String[] SIZE_PROJECTION = {"sum(_size)"};
    private static final String ORDER_ASC = "_display_name ASC, _id ASC";
    private static final String ORDER_DESC = "_display_name DESC, _id DESC";

    private final String mLabel;
    private final String mBucketId;
    private final String mWhereClause;
    private boolean mIsOrderReverse;

    public BurstPhotoSet(Path path, GalleryApp application, boolean isCamera, int type, String bucket) {
        this(path, application, isCamera, type, bucket, true);
    }

    /**
     * isGalleryMedia leaves out the photos that are in the recycle bin; isCamera and type (the
     * media type of the burst's photos, always images) don't change the listing.
     */
    public BurstPhotoSet(Path path, GalleryApp application, boolean isCamera, int type, String bucket,
            boolean isGalleryMedia) {
        super(path, nextVersionNumber(), application);
        mLabel = path.getSuffix();
        mBucketId = bucket;
        mWhereClause = isGalleryMedia ? QueryBurst.GALLERY_MEDIA_WHERE_CLAUSE : QueryBurst.LOCAL_MEDIA_WHERE_CLAUSE;
    }

    @Override
    public String getName() {
        return mLabel;
    }

    private String[] getSelectionArgs() {
        return new String[] {mLabel, mLabel, mBucketId};
    }

    @Override
    public int getMediaItemCount() {
        return (int) queryLong(COUNT_PROJECTION);
    }

    /**
     * The photos' total size in bytes.
     */
    public long getBurstSize() {
        return queryLong(SIZE_PROJECTION);
    }

    private long queryLong(String[] projection) {
        Cursor cursor = null;
        try {
            cursor = mResolver.query(mBaseUri, projection, mWhereClause, getSelectionArgs(), null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            GalleryLog.warning(TAG, "query failed: " + e.getClass().getSimpleName());
        } finally {
            Utils.closeSilently(cursor);
        }
        return 0;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, mWhereClause, getSelectionArgs(),
                new OrderColumnItem(mIsOrderReverse ? ORDER_DESC : ORDER_ASC, "_display_name"));
    }

    /**
     * true lists the burst from its last photo to its first.
     */
    public void setOrderClauseReverse(boolean isReverse) {
        mIsOrderReverse = isReverse;
    }
}
