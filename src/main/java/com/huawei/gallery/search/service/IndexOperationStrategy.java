package com.huawei.gallery.search.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReverseGeocoder;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.SearchIndex;

/**
 * Common interface for search index operations.
 */
public interface IndexOperationStrategy {
    /**
     * Location key for latitude 0 and longitude 0; as an interface field it is implicitly public,
     * static and final.
     */
    final long INVALID_LOCATION_KEY = ReverseGeocoder.genLocationKey((double) 0, (double) 0);

    void initIndexStructure();

    /**
     * Call this method to destroy this object.
     */
    void destroy();

    void initAndCheck();

    void updateLocalLanguage();

    /**
     * This overloads the wait methods inherited from Object; it does not replace them.
     */
    void wait(Intent serviceIntent);

    void setForceStop(boolean force);

    /** A method that clears invalid indexes */
    void clearInvalidIndex();

    void updateIndex();

    /**
     * Update the index data of a media item whose hidden status is changed.
     */
    void updateShowHideItem(Intent serviceIntent);

    /**
     * update all the media items in the bucket that changed hidden status.
     */
    void updateShowHideAlbum(Intent serviceIntent);

    void updateSingleIndex(Intent serviceIntent, int curIndexRound);

    void deleteIndex(Intent serviceIntent);

    void batchDeleteIndex(Intent serviceIntent);

    void deleteCloudIndex();

    void deleteInvalidOuterStorageIndex(Intent intent);

    void finishOneRound();

    /**
     * Resets the search status of all media and clears the search index.
     */
    default void resetSearchStatus(Context context) {
        // A null context changes nothing in either table.
        if (context == null) {
            GalleryLog.d("IndexOperationStrategy", "invalid context.");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Every media row gets the same status stamp, taken from the current time.
        SearchFeatureUtils.putSearchDataStatus(values, System.currentTimeMillis());
        try {
            // "1 = 1" matches every row. Media status is reset before the index rows are deleted;
            // if the update throws, the delete is skipped. Only android.database.SQLException is
            // caught here.
            resolver.update(GalleryMedia.URI, values, "1 = 1", null);
            resolver.delete(SearchIndex.URI, "1 = 1", null);
        } catch (SQLException e) {
            GalleryLog.e("IndexOperationStrategy", "resetSearchStatus SQLException.");
        }
    }

}
