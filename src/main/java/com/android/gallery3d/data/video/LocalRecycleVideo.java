/*
 * Video item in the recycle bin that can go back to the library or be removed for good. recovery
 * and delete both build a single-row URI from the item id under the external MediaStore video
 * table. recovery clears is_trashed, while delete removes the row. Both do nothing without an
 * application and only log the number of rows affected. Expiry date, id and favorite state come
 * from fields this class never sets itself.
 */
package com.android.gallery3d.data.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.ILocalRecycle;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;

public class LocalRecycleVideo extends LocalVideo implements ILocalRecycle {
    public static final Path IMAGE_PATH = Path.fromString("/local/recycle/video/item/");
    private static final String TAG = LogTags.getRecycle(LocalRecycleVideo.class.getSimpleName());

    public LocalRecycleVideo(Path path, GalleryApp application, Cursor cursor,
                             boolean isMyFavorite, SparseArray<Integer> faceIds) {
        super(path, application, cursor, isMyFavorite, faceIds);
    }

    @Override
    public long getDateExpires() {
        return dateExpires;
    }

    @Override
    public void recovery() {
        // Without an application there is no ContentResolver, so the call quietly does nothing.
        if (mApplication == null) {
            return;
        }
        ContentResolver resolver = mApplication.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_trashed", 0);
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(
                String.valueOf(id)).build();
        // The selection and its arguments are null, so the URI alone limits the update to that
        // row.
        int result = GalleryDatabaseUtils.update(resolver, uri, values, null, null);
        GalleryLog.debug(TAG, "recovery result:" + result);
    }

    @Override
    public void delete() {
        if (mApplication == null) {
            return;
        }
        ContentResolver resolver = mApplication.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(
                String.valueOf(id)).build();
        // As in recovery, the id URI with no selection limits the delete to one row, and the count
        // is only logged.
        int result = GalleryDatabaseUtils.delete(resolver, uri, null, null);
        GalleryLog.debug(TAG, "delete result:" + result);
    }

    @Override
    public boolean isMyFavorite() {
        return isFavorite;
    }

    @Override
    public int getGalleryMediaId() {
        return id;
    }

    @Override
    public boolean isRecycleItem() {
        return true;
    }
}
