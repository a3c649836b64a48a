/*
 * Specializes the entity album for preferential albums: items match the mask "*", changes are
 * announced on the preferential album set's URI, and the display name comes from a resource looked
 * up by relative bucket id. Batch processing goes up to the parent set, supported operations are
 * fixed bitmasks and the album cannot be dragged.
 */
package com.android.gallery3d.data.album;

import android.database.Cursor;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.GalleryPreferentialEntityAlbumSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryPreferentialEntityAlbum extends GalleryEntityAlbum {

    private static final String TAG = LogTags.getAppTag("GalleryPreferentialEntityAlbum");

    public GalleryPreferentialEntityAlbum(Path path, GalleryApp galleryApp, String bucketId) {
        super(path, galleryApp, bucketId);
        GalleryLog.debug(TAG, "mRelativeBucketId is " + mRelativeBucketId + " | mLPath is " + mLPath);
    }

    public GalleryPreferentialEntityAlbum(Path path, GalleryApp galleryApp, Cursor cursor) {
        super(path, galleryApp, cursor);
        GalleryLog.debug(TAG, "mRelativeBucketId is " + mRelativeBucketId + " | mLPath is " + mLPath);
    }

    @Override
    protected String getMaskType() {
        return "*";
    }

    @Override
    protected void notifyChangeSet() {
        mApplication.getDataManager().notifyChange(GalleryPreferentialEntityAlbumSet.URI);
    }

    @Override
    public String getName() {
        // A result of 0 is treated as no resource and falls back to the inherited name; a found
        // name still passes through dealWithStorageId.
        int nameRes= MediaSetUtils.getPreferentialAlbumName(mRelativeBucketId);
        if (nameRes != 0) {
            return dealWithStorageId(mApplication.getResources().getString(nameRes));
        }
        return super.getName();
    }

    /**
     * get supported operations of current type set.
     */
    @Override
    public long getSupportedOperations() {
        int nameRes = MediaSetUtils.getPreferentialAlbumName(mRelativeBucketId);
        // The camera album gets 268436484L and every other preferential album gets 268436485L; the
        // two masks differ only in the lowest bit.
        long operation = (R.string.camera == nameRes) ? 268436484L :
                268436485L;
        return operation;
    }

    @Override
    public void processBatchSet(ArrayList<MediaSet> mediaSetList) {
        // Null or empty input does nothing and never reaches the parent.
        if (mediaSetList == null || mediaSetList.size() == 0) {
            return;
        }
        List<MediaSet> processedList = new ArrayList<>();
        int length = mediaSetList.size();
        for (int i = 0; i < length; i++) {
            MediaSet mediaSet = mediaSetList.get(i);
            // Only preferential albums whose video count is still -1 are forwarded, in input
            // order; all other sets are dropped.
            if (mediaSet instanceof GalleryPreferentialEntityAlbum
                    && ((GalleryPreferentialEntityAlbum)mediaSet).mCachedVideoCount == -1) {
                processedList.add(mediaSet);
            }
        }
        // If no media set exists at the parent path nothing is forwarded; otherwise the filtered
        // list goes up even when it is empty.
        MediaSet parentSet = mApplication.getDataManager().getMediaSet(getPath().getParent())
                .orElse(null);
        if (parentSet != null) {
            // The double cast compiles because processedList is declared as a List, and it works
            // at run time because the list was built as an ArrayList.
            parentSet.processBatchSet((ArrayList<MediaSet>)(Object)processedList);
        }
    }

    //the preferential album can not take part in drag operation.
    @Override
    public boolean canNotDrag() {
        return true;
    }
}
