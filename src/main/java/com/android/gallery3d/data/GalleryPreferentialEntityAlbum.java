/*
 * An entity album of the preferential kind. Its name comes from a resource chosen by
 * mRelativeBucketId and passed through dealWithStorageId. It tells
 * GalleryPreferentialEntityAlbumSet.URI about changes. It cannot be dragged, it blocks selection
 * for the album named camera, and it sends batch work for uncounted albums to its parent set.
 */
package com.android.gallery3d.data;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.fyusion.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryPreferentialEntityAlbum extends GalleryEntityAlbum {
    private static final String TAG = LogTags.getAppTag("GalleryPreferentialEntityAlbum");

    public GalleryPreferentialEntityAlbum(Path path, GalleryApp application, String name) {
        super(path, application, name);
        GalleryLog.d(TAG, "mRelativeBucketId is " + mRelativeBucketId + " | mLPath is " + mLPath);
    }

    public GalleryPreferentialEntityAlbum(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
        GalleryLog.d(TAG, "mRelativeBucketId is " + mRelativeBucketId + " | mLPath is " + mLPath);
    }

    @Override
    protected void notifyChangeSet() {
        mApplication.getDataManager().notifyChange(
                GalleryPreferentialEntityAlbumSet.URI);
    }

    @Override
    public String getName() {
        int nameResId = MediaSetUtils.getPreferentialAlbumName(mRelativeBucketId);
        // A resource id of 0 means there is no preferential name for this bucket, so the inherited
        // name is used.
        if (nameResId != 0) {
            return dealWithStorageId(
                    mApplication.getResources().getString(nameResId));
        }
        return super.getName();
    }

    @Override
    public boolean supportSelected() {
        // The album whose name resource is camera can never be selected. Every other album follows
        // the inherited rule.
        return (R.string.camera != MediaSetUtils.getPreferentialAlbumName(
                mRelativeBucketId) && super.supportSelected());
    }

    @Override
    public void processBatchSet(ArrayList<MediaSet> mediaSets) {
        if (mediaSets == null || mediaSets.size() == 0) {
            return;
        }
        List<MediaSet> processedSet = new ArrayList<MediaSet>();
        int size = mediaSets.size();
        for (int i = 0; i < size; i++) {
            MediaSet set = mediaSets.get(i);
            if (set instanceof GalleryPreferentialEntityAlbum) {
                // A video count of -1 means the count is not yet known. Only those preferential
                // albums are passed on, and other set types are skipped.
                if (((GalleryPreferentialEntityAlbum) set).mCachedVideoCount == -1) {
                    processedSet.add(set);
                }
            }
        }
        // The parent path is resolved through DataManager, and that set does the batch work. An
        // empty filtered list is still forwarded.
        MediaSet mediaSet = mApplication.getDataManager().getMediaSet(getPath().getParent());
        mediaSet.processBatchSet((ArrayList<MediaSet>) processedSet);
    }

    @Override
    public boolean canNotDrag() {
        return true;
    }

    @Override
    public long getSupportedOperations() {
        return 268436485L;
    }
}
