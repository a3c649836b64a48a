/*
 * Holds one row of the tag_file_info table, reached through the merge URI. A row carries a content
 * hash, tag and category ids, a face id, and the face box position and size. SQUERY lets
 * GalleryDatabaseUtils query that URI with projections and build one object per cursor row.
 */
package com.huawei.gallery.media.classifymerge;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.Print;

import java.util.Optional;

/** 人脸文件表 */
public class CloudTagFileInfo {
    public static final String TABLE = "tag_file_info";
    public static final Uri URI = MergedMedia.makeMergeUri(TABLE);
    public static final GalleryDatabaseUtils.QueryContent<CloudTagFileInfo> SQUERY =
            new GalleryDatabaseUtils.QueryContent<CloudTagFileInfo>() {
        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjections() {
            return projections;
        }

        @Override
        public Optional<CloudTagFileInfo> createObjectByCursor(Cursor cursor) {
            // A null cursor gives empty; any other cursor always yields an object.
            return cursor == null ? Optional.empty() : Optional.ofNullable(new CloudTagFileInfo(cursor));
        }
    };

    @Print String hash;
    @Print String tagId; // 人物ID
    String  categoryId;
    @Print String faceId; // 人脸ID

    /**
     * Face box as stored in the x, y, width and height columns.
     */
    int pointX;
    int pointY;
    int width;
    int height;

    /**
     * This order fixes the INDEX_ constants below, so adding or moving a column means changing
     * both together.
     */
    static String[] projections = {
            ColumnName.HASH, ColumnName.TAG_ID, "categoryId",
            ColumnName.FACE_ID,
            ColumnName.POINT_X, ColumnName.POINT_Y, ColumnName.WIDTH, ColumnName.HEIGHT,
    };

    /**
     * Reads by position, so the cursor must come from a query that uses projections.
     */
    CloudTagFileInfo(Cursor cursor) {
        hash = cursor.getString(INDEX_HASH);
        tagId = cursor.getString(INDEX_TAG_ID);
        categoryId = cursor.getString(INDEX_CATEGORY_ID);
        faceId = cursor.getString(INDEX_FACE_ID);

        pointX = cursor.getInt(INDEX_X);
        pointY = cursor.getInt(INDEX_Y);
        width = cursor.getInt(INDEX_WIDTH);
        height = cursor.getInt(INDEX_HEIGHT);
    }

    public String getHash() {
        return hash;
    }

    public String getTagId() {
        return tagId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getFaceId() {
        return faceId;
    }

    public int getX() {
        return pointX;
    }

    public int getY() {
        return pointY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public interface ColumnName {
        String HASH = "hash";
        String TAG_ID = "tagId";
        String FACE_ID = "faceId";

        String POINT_X = "x";
        String POINT_Y = "y";
        String WIDTH = "width";
        String HEIGHT = "height";
    }

    /**
     * Positions 0 to 7 match hash, tagId, categoryId, faceId, x, y, width and height in
     * projections.
     */
    private static final int INDEX_HASH = 0;
    private static final int INDEX_TAG_ID = 1;
    private static final int INDEX_CATEGORY_ID = 2;
    private static final int INDEX_FACE_ID = 3;

    private static final int INDEX_X = 4;
    private static final int INDEX_Y = 5;
    private static final int INDEX_WIDTH = 6;
    private static final int INDEX_HEIGHT = 7;
}
