/*
 * Keeps a single tag version string in the tag_version table, reached through a content provider
 * URI under the merged media URI. query reads the tVersion column of the first row and falls back
 * to an empty string. isVersionExisted treats a non-empty result as present, and insert uses that
 * check to choose between updating and inserting. The static sTagVersion field holds the last
 * value read or written.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Optional;

/**
 * Stores and queries the tag version record.
 */
public class GalleryTagVersion {
    public static final String TABLE = "tag_version";
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath(TABLE).build();

    static final String[] PROJECTIONS = new String[] {
            ColumnName.T_VERSION
    };
    private static final MyPrinter LOG = new MyPrinter("GalleryTagVersion");
    private static String sTagVersion;

    private GalleryTagVersion() {
    }

    public interface ColumnName {
        String T_VERSION = "tVersion";
    }

    /**
     * Runs a fresh provider query on each call and stores the result in sTagVersion. An empty
     * string, whether from no row or from a failed query, counts as absent.
     */
    public static boolean isVersionExisted() {
        sTagVersion = query();

        return !TextUtils.isEmpty(sTagVersion);
    }

    /**
     * Only the first row is read. Any exception is logged and gives the same empty string as an
     * empty table, and the cursor is closed on every path.
     */
    public static String query() {
        Cursor cursor = null;
        try {
            cursor = GalleryUtils.getContext().getContentResolver()
                    .query(URI, PROJECTIONS, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LOG.e("query tag version error");
        } finally {
            Utils.closeSilently(cursor);
        }

        return "";
    }

    /**
     * The update path passes a null where clause, so it rewrites every row, and it returns an
     * empty Optional. Only the insert path returns the new row's URI, and that is also empty when
     * the insert gives null.
     */
    public static Optional<Uri> insert(String version) {
        boolean isInsert = isVersionExisted();
        sTagVersion = version;

        ContentValues values = new ContentValues();
        values.put(ColumnName.T_VERSION, version);

        if (isInsert) {
            int ret = GalleryDatabaseUtils.update(URI, values, null, null);
            LOG.i("tag version exists, update " + ret);
        } else {
            Uri ret = GalleryDatabaseUtils.insert(URI, values);
            LOG.i("tag version not exists, insert " + ret);
            return Optional.ofNullable(ret);
        }

        return Optional.empty();
    }

    public static int delete() {
        return GalleryDatabaseUtils.delete(URI, null, null);
    }
}
