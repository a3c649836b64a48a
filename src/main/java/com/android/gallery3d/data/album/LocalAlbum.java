/*
 * Lists the images or the videos of one media store bucket. The public constructor picks the
 * clause by media type and watches the matching media store URI, while the protected one lets
 * subclasses give their own clause and URIs. The count and the paged query both read
 * getWhereClause and getWhereArgs, so a subclass that overrides them narrows both together. Rows
 * come newest first by date taken, then by id. reload bumps the data version and drops the cached
 * count only when the notifier reports a change.
 */
package com.android.gallery3d.data.album;

import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.LocalBucketMediaSet;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;

/**
 * The photos (or the videos) of one media store bucket, newest first, such as
 * "/local/image/<bucket id>".
 */
public class LocalAlbum extends LocalBucketMediaSet {
    private static final String TAG = LogTags.getAppTag("LocalAlbum");
    private static final String ORDER_CLAUSE = "datetaken DESC, _id DESC";
    private static final String IMAGE_CLAUSE = "bucket_id = ? AND media_type = 1";
    private static final String VIDEO_CLAUSE = "bucket_id = ? AND media_type = 3";

    private final String mWhereClause;
    private final ChangeNotifier mNotifier;

    public LocalAlbum(Path path, GalleryApp application, int bucketId, boolean isImage, String name) {
        this(path, application, bucketId, name, isImage ? IMAGE_CLAUSE : VIDEO_CLAUSE,
                new Uri[] {isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI});
    }

    /**
     * @param whereClause the bucket's files, its "?" bound to the bucket id
     * @param watchUris a change under any of them makes the album reload
     */
    protected LocalAlbum(Path path, GalleryApp application, int bucketId, String name, String whereClause,
            Uri[] watchUris) {
        super(path, application, bucketId, name);
        mWhereClause = whereClause;
        mNotifier = new ChangeNotifier(this, watchUris, application);
    }

    /**
     * The selection of the album's items.
     */
    protected String getWhereClause() {
        return mWhereClause;
    }

    protected String[] getWhereArgs() {
        // The arguments are built by getBucketArgs from whatever clause getWhereClause currently
        // gives.
        return getBucketArgs(getWhereClause());
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, getWhereClause(), getWhereArgs(), ORDER_CLAUSE);
    }

    @Override
    public synchronized int getMediaItemCount() {
        // INVALID_COUNT marks a count that must be queried again; reload sets it through
        // invalidCachedCount.
        if (mCachedCount == INVALID_COUNT) {
            mCachedCount = queryCount(COUNT_PROJECTION, getWhereClause(), getWhereArgs(), TAG);
        }
        return mCachedCount;
    }

    @Override
    protected String getDeleteClause() {
        // This returns the stored clause, not getWhereClause, so a delete covers the whole bucket
        // even when a subclass narrows the listing.
        return mWhereClause;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public long reload() {
        // When nothing changed, the same version comes back, so callers can tell no reload is
        // needed.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            invalidCachedCount();
        }
        return mDataVersion;
    }
}
