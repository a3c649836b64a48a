/*
 * Holds one row of the tag_info table, reached through the merge URI: tag id, category id, file
 * count, relationship and merge status. QUERY_CONTENT gives GalleryDatabaseUtils queries the URI,
 * the projections and the row constructor. toString formats the object with LogUtils.parseObj.
 */
package com.huawei.gallery.media.classifymerge;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.Print;

import java.util.Optional;

/** 人脸表 */
public class CloudTagInfo {
    public static final String TABLE = "tag_info";
    public static final Uri URI = MergedMedia.makeMergeUri(TABLE);
    public static final GalleryDatabaseUtils.QueryContent<CloudTagInfo> QUERY_CONTENT =
            new GalleryDatabaseUtils.QueryContent<CloudTagInfo>() {
        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjections() {
            return projections;
        }

        @Override
        public Optional<CloudTagInfo> createObjectByCursor(Cursor cursor) {
            // A null cursor gives empty; any other cursor yields an object.
            return cursor == null ? Optional.empty() : Optional.ofNullable(new CloudTagInfo(cursor));
        }
    };

    @Print private final String tagId;
    @Print private final String categoryId;
    @Print private final int    fileNum;
    private final String relationship;
    private final int    mergeStatus;

    /**
     * Positions follow this array with tagName at 1, so the INDEX_ values below go from 0 to 2 and
     * must move whenever this order changes.
     */
    static String[] projections = {
            ColumnName.TAG_ID, ColumnName.TAG_NAME, ColumnName.CATEGORY_ID,
            "fileNum", "relationship",
            ColumnName.MERGE_STATUS,
    };

    /**
     * Reads by position, so the cursor must come from a query that uses projections.
     */
    CloudTagInfo(Cursor cursor) {
        tagId = cursor.getString(INDEX_TAG_ID);
        categoryId = cursor.getString(INDEX_CATEGORY_ID);
        fileNum = cursor.getInt(INDEX_FILE_NUM);
        relationship = cursor.getString(INDEX_RELATIONSHIP);
        mergeStatus = cursor.getInt(INDEX_MERGE_STATUS);
    }

    public String getTagId() {
        return tagId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getFileNum() {
        return fileNum;
    }

    public String getRelationship() {
        return relationship;
    }

    public int getMergeStatus() {
        return mergeStatus;
    }

    @Override
    public String toString() {
        return LogUtils.parseObj(this);
    }

    public interface ColumnName {
        String TAG_ID = "tagId";
        String TAG_NAME = "tagName";
        String CATEGORY_ID = "categoryId";

        String MERGE_STATUS = "merge_status";
    }

    /** 合并标识 */
    public static final int STATUS_DONE = 3;

    /**
     * Positions 0, 2, 3, 4 and 5 are tagId, categoryId, fileNum, relationship and merge_status.
     */
    private static final int INDEX_TAG_ID = 0;
    private static final int INDEX_CATEGORY_ID = 2;
    private static final int INDEX_FILE_NUM = 3;
    private static final int INDEX_RELATIONSHIP = 4;
    private static final int INDEX_MERGE_STATUS = 5;
}
