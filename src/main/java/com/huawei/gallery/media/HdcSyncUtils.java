/*
 * Mirrors gallery albums into the Hdc album table behind MergedMedia.HDC_ALBUM_URI, keyed by
 * relative bucket id. syncAlbumsToMediaLibrary builds one where clause from the map's keys, uses
 * it to find which albums already have rows and to update uploadStatus on those rows, then
 * bulk-inserts only the albums that had no row. Inserted rows get a fixed set of columns copied
 * through retrieveHdcAlbumValueFromGallery plus the shared uploadStatus.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.dft.hdc.HdcDftUtil;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.utils.JavaMapUtils;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HdcSyncUtils {

    private static final String TAG = LogTags.getHdcTag("HdcSyncUtils");
    private static final Uri URI = MergedMedia.HDC_ALBUM_URI;

    private HdcSyncUtils() {
    }

    /**
     * albumMap keys are relative bucket ids, and its values are the album rows to copy. If the
     * bulk insert count falls short of the albums left to insert, for example 2 inserted out of 3
     * expected, the mismatch is reported through HdcDftUtil with both numbers.
     */
    public static void syncAlbumsToMediaLibrary(Map<String, ContentValues> albumMap, int uploadStatus) {
        GalleryLog.d(TAG, "syncAlbumsToMediaLibrary start");
        if (JavaMapUtils.isEmpty(albumMap)) {
            GalleryLog.debug(TAG, "syncAlbumsToMediaLibrary with empty albumMap");
            return;
        }
        String joinedId = GalleryAlbum.getRelativeBucketIdWhereClause(albumMap.keySet());
        List<String> relativeBucketIds = queryMediaLibraryAlbums(joinedId);
        int updateResult = updateAlbumsToMediaLibrary(joinedId, uploadStatus);
        GalleryLog.info(TAG, "syncAlbumsToMediaLibrary, update = " + updateResult);
        // Works on a copy, so the caller's map is not changed; for keys a, b and c with a and c
        // already present, only b is left to insert.
        Map<String, ContentValues> remain = new ConcurrentHashMap<>();
        remain.putAll(albumMap);
        if (!ListUtil.isEmpty(relativeBucketIds)) {
            for (String relativeBucketId : relativeBucketIds) {
                remain.remove(relativeBucketId);
            }
        }
        if (remain.isEmpty()) {
            return;
        }
        int insertResult = insertAlbumsToMediaLibrary(remain, uploadStatus);
        if (insertResult != remain.size()) {
            HdcDftUtil.getInstance().reportHdcDft(907015720,
                    "syncAlbumsToMediaLibrary result=" + insertResult + " expect=" + remain.size());
        }
        GalleryLog.info(TAG, "syncAlbumsToMediaLibrary, insert = " + insertResult);
    }

    /**
     * Returns relativeBucketId for each Hdc album row matching the clause; an empty clause yields
     * an empty list instead of running an unfiltered query, and so does a null cursor.
     */
    public static List<String> queryMediaLibraryAlbums(String relativeBucketIdWhereClause) {
        GalleryLog.debug(TAG, "queryMediaLibraryAlbums start");
        if (TextUtils.isEmpty(relativeBucketIdWhereClause)) {
            return new ArrayList<>(0);
        }
        List<String> results = new ArrayList<>();
        Cursor cursor = null;
        String[] projections = new String[]{"relativeBucketId"};
        try {
            cursor = GalleryDatabaseUtils.query(URI, projections, relativeBucketIdWhereClause,
                    null, null);
            if (cursor == null) {
                return results;
            }
            while (cursor.moveToNext()) {
                results.add(cursor.getString(0));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "queryMediaLibraryAlbums result=" + results.size());
        return results;
    }

    /**
     * Only rows whose uploadStatus differs are written, so the returned count is the number of
     * rows actually changed, e.g. 0 when every existing album already holds that status.
     */
    private static int updateAlbumsToMediaLibrary(String relativeBucketIdWhereClause, int uploadStatus) {
        GalleryLog.debug(TAG, "updateAlbumsToMediaLibrary start");
        ContentValues values = new ContentValues();
        values.put("uploadStatus", uploadStatus);
        relativeBucketIdWhereClause = relativeBucketIdWhereClause + " AND " + "uploadStatus"
                + " != " + uploadStatus;
        return GalleryDatabaseUtils.update(URI, values, relativeBucketIdWhereClause, null);
    }

    /**
     * Builds a fresh ContentValues for each album with the shared uploadStatus plus the copied
     * columns, then inserts them all in one bulkInsert and returns its count; an empty map returns
     * 0 without a database call.
     */
    private static int insertAlbumsToMediaLibrary(Map<String, ContentValues> albumMapWithoutMediaLibrary,
                                                  int uploadStatus) {
        GalleryLog.debug(TAG, "insertAlbums start");
        if (albumMapWithoutMediaLibrary.isEmpty()) {
            return 0;
        }
        List<ContentValues> valueList = new ArrayList<>(
                albumMapWithoutMediaLibrary.size());
        for (ContentValues values : albumMapWithoutMediaLibrary.values()) {
            ContentValues value = new ContentValues();
            value.put("uploadStatus",
                    uploadStatus);
            retrieveHdcAlbumValueFromGallery(values,value);
            valueList.add(value);
        }
        return GalleryDatabaseUtils.bulkInsert(URI, valueList.toArray(new ContentValues[0]));
    }

    /**
     * Copies eight named columns from src into dst as strings, so a key missing in src is stored
     * as null in dst; a null argument makes the call do nothing.
     */
    public static void retrieveHdcAlbumValueFromGallery(ContentValues src,ContentValues dst){
        if (src == null || dst == null)
            return;
        dst.put("albumId", src.getAsString("albumId"));
        dst.put("relativeBucketId", src.getAsString("relativeBucketId"));
        dst.put("albumName", src.getAsString("albumName"));
        dst.put("lPath", src.getAsString("lPath"));
        dst.put("dirty", src.getAsString("dirty"));
        dst.put("hide", src.getAsString("hide"));
        dst.put("sortIndex", src
                .getAsString("sortIndex"));
        dst.put("sideStatus", src
                .getAsString("sideStatus"));
    }
}
