/*
 * Restores classification-related tables during a full clone: image collections, geo dictionary
 * and knowledge, OCR results, and video semantic data. Most tables are registered by name and URI
 * and use the default table behaviour. The OCR table gets its own restorer, picked by the
 * fast-restore preference. OCR rows without text are always dropped. A normal restore also skips
 * rows whose hash already exists locally, while a fast restore clears the table and inserts every
 * row that has text. getRestoreTime scales the total row count by a per-100-row cost that depends
 * on the same preference.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoSemanticAnalysisColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoSemanticColumn;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneRestoreTable;
import com.huawei.gallery.media.GeoCode;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.gallery.media.OcrResult;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFullCloneRestore extends FullCloneRestoreBase {
    private static final String TAG = LogTags.getGalleryFullCloneTag(ClassifyFullCloneRestore.class
            .getSimpleName());
    private static final int FAST_RESTORE_NEED_TIME = 5;
    private static final int RESTORE_ONE_NEED_TIME = 20;
    private boolean mIsFastRestore = false;

    public ClassifyFullCloneRestore(Context context) {
        super(context);
    }

    @Override
    public void configRestoreTables() {
        insertRestoreTables("image_collection",
                ImageCollectionFile.URI);
        insertRestoreTables("t_geo_dictionary",
                GeoCode.URI);
        insertRestoreTables("t_geo_knowledge",
                GeoKnowledge.URI);
        // Read here so the OCR restorer can be chosen. getRestoreTime also depends on it, and it
        // stays false, giving the normal rate, until configRestoreTables has run.
        mIsFastRestore = FullCloneUtils.getPreferenceBooleanValue(mContext,
                "fast_restore_gallery_media");
        insertRestoreTables(mIsFastRestore ? new FastOcrResultRestore(mContext,
                "t_ocr_result", OcrResult.URI) :
                new OcrResultRestore(mContext, "t_ocr_result", OcrResult.URI));
        insertRestoreTables("t_video_semantic",
                VideoSemanticColumn.URI);
        insertRestoreTables("t_video_semantic_analysis",
                VideoSemanticAnalysisColumn.URI);
    }

    @Override
    public int getRestoreTime() {
        int ret = getRestoreTableTotalRow();
        if (mIsFastRestore) {
            // Division happens first: 1250 rows give 1250 / 100 = 12, so 60 for a fast restore and
            // 240 for a normal one. Fewer than 100 rows give 0.
            return (ret / 100 * FAST_RESTORE_NEED_TIME);
        } else {
            return (ret / 100 * RESTORE_ONE_NEED_TIME);
        }
    }

    /**
     * Fast variant: clears the OCR table first and answers false to isNeedStorageStartId. Because
     * needClearTable is true, the inherited refreshDataBeforeRestore never runs the per-hash
     * lookup.
     */
    private static class FastOcrResultRestore extends OcrResultRestore {
        FastOcrResultRestore(Context context, String tableName, Uri uri) {
            super(context, tableName, uri);
        }

        @Override
        protected boolean needClearTable() {
            return true;
        }

        @Override
        protected boolean isNeedStorageStartId() {
            return false;
        }
    }

    /**
     * Normal OCR restorer: keeps existing rows and inserts only cloned rows whose hash is not
     * already present in the gallery database.
     */
    private static class OcrResultRestore extends FullCloneRestoreTable {
        OcrResultRestore(Context context, String tableName, Uri uri) {
            super(context, tableName, uri);
        }

        @Override
        protected boolean needClearTable() {
            // if is not fast restore, do not clear the data
            return false;
        }

        @Override
        protected ContentValues[] refreshDataBeforeRestore(ContentValues[] values) {
            List<ContentValues> list = new ArrayList<ContentValues>(100);

            for (ContentValues value : values) {
                if (value == null || TextUtils.isEmpty(value.getAsString("ocr_text"))) {
                    continue;
                }
                // Example: a row with text and a hash already in t_ocr_result is skipped in normal
                // mode but kept in fast mode.
                if (needClearTable() || !isOcrResultExist(value.getAsString("hash"))) {
                    // Dropping _id lets the target table assign a new id instead of using the
                    // clone-side one.
                    if (value.containsKey("_id")) {
                        value.remove("_id");
                    }
                    list.add(value);
                }
            }
            GalleryLog.debug(TAG, "need insert " + list.size());
            ContentValues[] values2 = new ContentValues[list.size()];
            return list.toArray(values2);
        }

        /**
         * Returns true, so the row is skipped, when the hash is empty or the gallery database
         * cannot be obtained. Otherwise it is true only if some matching row has an _id above 0. A
         * null cursor, no match or an SQLiteException all give false, and the cursor is closed in
         * every case.
         */
        private boolean isOcrResultExist(String hash) {
            // check hash
            if (TextUtils.isEmpty(hash)
                    || (!FullCloneDbUtils.getGalleryDataBase(mContext).isPresent())) {
                GalleryLog.debug(TAG, " hash is null or mContext is null!");
                return true;
            }
            String whereClause = "hash = ?";
            Cursor cr = null;
            SQLiteDatabase db = FullCloneDbUtils
                    .getGalleryDataBase(mContext).get().getReadableDatabase();
            try {
                cr = db.query("t_ocr_result", new String[] {
                     "_id" }, whereClause, new String[] { hash }, null, null, null);
                if (cr == null) {
                    return false;
                }
                while (cr.moveToNext()) {
                    if (cr.getInt(0) > 0) {
                        return true;
                    }
                }
            } catch (SQLiteException e) {
                GalleryLog.error(TAG, "query gallery media SQLite exception when queryIdFromCloneDatabase");
            } finally {
                Utils.closeSilently(cr);
            }
            return false;
        }

        @Override
        protected boolean isNeedStorageStartId() {
            return true;
        }
    }
}
