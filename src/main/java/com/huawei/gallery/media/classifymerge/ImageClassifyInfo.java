/*
 * Holds one row of the image_collection table, reached through the merge URI: content hash,
 * category id, sub label and probability; toString goes through LogUtils.parseObj.
 */
package com.huawei.gallery.media.classifymerge;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.Print;

/** 图片分类表 */
class ImageClassifyInfo {
    static final String CLASSIFY_TABLE = "image_collection";
    static final Uri URI = MergedMedia.makeMergeUri(CLASSIFY_TABLE);

    @Print String hash;
    @Print int categoryId;
    String subLabel;
    float prob;

    /**
     * Reads by position, so the query's projection must list hash, category_id, sub_label and prob
     * in that order, matching the INDEX_ constants.
     */
    ImageClassifyInfo(Cursor cursor) {
        hash = cursor.getString(INDEX_HASH);
        categoryId = cursor.getInt(INDEX_CATEGORY_ID);
        subLabel = cursor.getString(INDEX_SUB_LABEL);
        prob = cursor.getFloat(INDEX_PROB);
    }

    @Override
    public String toString() {
        return LogUtils.parseObj(this);
    }

    public interface ColumnName {
        String HASH = "hash";
        String CATEGORY_ID = "category_id";
        String SUB_LABEL = "sub_label";
        String PROB = "prob";
    }

    private static final int INDEX_HASH = 0;
    private static final int INDEX_CATEGORY_ID = 1;
    private static final int INDEX_SUB_LABEL = 2;
    private static final int INDEX_PROB = 3;
}
