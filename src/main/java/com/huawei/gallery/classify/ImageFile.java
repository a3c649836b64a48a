/*
 * Holds one gallery media row with its hash, data path, orientation and category id, read by
 * column position. ImageCollectionFile can be built from it and copies only the hash.
 */
package com.huawei.gallery.classify;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.DataBaseConstant;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

public class ImageFile implements DataBaseConstant {
    public static final String TABLE = "gallery_media";

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    private static final MyPrinter LOG = new MyPrinter(LogTags.getLocalClassifyTag("ImageFile"));

    public static final String CLASSIFY_DELETE = "-2";

    public interface ColumnName {
        public static final String HASH = "hash";
        public static final String DATA = "_data";
        public static final String CATEGORY_ID = "category_id";
        public static final String ORIENTATION = "orientation";
    }

    String hash;
    String data;
    int categoryId;
    int orientation;

    /**
     * Reads by index, so the projection must be in the order hash, _data, orientation,
     * category_id. This differs from the declaration order in ColumnName, where category_id comes
     * before orientation.
     */
    ImageFile(Cursor cursor) {
        hash = cursor.getString(0);
        data = cursor.getString(1);
        orientation = cursor.getInt(2);
        categoryId = cursor.getInt(3);
    }

    public String toString() {
        return "path:" + data + ", orientation: " + orientation + "category_id: " + categoryId;
    }
}
