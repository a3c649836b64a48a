/*
 * Represents an image in the recycle bin, addressed under IMAGE_PATH and read from a cursor
 * through LocalImage. recovery clears the row's is_trashed flag, and delete removes the row. Both
 * act on the MediaStore image URI with the item id appended and only log the affected row count.
 */
package com.android.gallery3d.data.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.ILocalRecycle;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;

public class LocalRecycleImage extends LocalImage implements ILocalRecycle {
    public static final Path IMAGE_PATH = Path.fromString("/local/recycle/image/item/");
    private static final String TAG = LogTags.getRecycle("LocalRecycleImage");

    /**LocalRecycleImage.
     * @param path path
     * @param application app
     * @param cursor cursor
     */
    public LocalRecycleImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    /*Get the date expires.
     @return long the date expires.
    */
    @Override
    public long getDateExpires() {
        // Returns the inherited dateExpires field as it was loaded, with no conversion.
        return dateExpires;
    }

    /**recovery.
     * recovery
     */
    @Override
    public void recovery() {
        // With no application there is no ContentResolver, so the call does nothing.
        if (null == mApplication) {
            return;
        }
        // For an id of 42, this yields the external images content URI followed by /42.
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id)).build();
        ContentResolver cr = mApplication.getContentResolver();
        ContentValues values = new ContentValues();
        // Setting is_trashed to 0 moves the item out of the recycle bin. The returned count is
        // only logged and is not checked.
        values.put("is_trashed", Integer.valueOf(0));
        int result = GalleryDatabaseUtils.update(cr, mediaUri, values, null, null);
        GalleryLog.debug(TAG, "recovery result:" + result);
    }

    /**delete.
     * delete
     */
    @Override
    public void delete() {
        // As in recovery, a missing application makes this a no-op.
        if (null == mApplication) {
            return;
        }
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id)).build();
        ContentResolver cr = mApplication.getContentResolver();
        // This removes the row itself rather than marking it, and the result count is only logged.
        int result = GalleryDatabaseUtils.delete(cr, mediaUri, null, null);
        GalleryLog.debug(TAG, "delete result:" + result);
    }

    @Override
    public boolean isRecycleItem() {
        return true;
    }

    @Override
    public boolean isMyFavorite() {
        // Unlike the hidden image, a recycled image keeps its favorite state from the inherited
        // isFavorite field.
        return isFavorite;
    }

    @Override
    public int getGalleryMediaId() {
        return id;
    }

}
