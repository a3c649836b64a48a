package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One row of the media store's operation table: the media store records each insert, update and
 * delete of a file there, and the gallery marks a row handled (flag_gallery) once it has applied
 * it. Rows are read by fixed column position from PROJECTIONS.
 */
public class MediaOperation {
    /**
     * Operations the gallery has not applied yet.
     */
    public static final String WHERE_CONDITION = "_id IS NOT NULL AND flag_gallery = 0";
    public static final int FLAG_ON = 1;
    public static final int OP_INSERT = 1;
    public static final int OP_UPDATE = 2;
    public static final int OP_DELETE = 3;

    private static final String TAG = LogTags.getSyncTag("MediaOperation");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final String[] PROJECTIONS = new String[]{"id", "_id", "_data", "type", "flag_gallery"};
    private static final String OPERATION_ID_ASC = "id ASC";
    private static final int KEY_ID_INDEX = 0;
    private static final int DB_ID_INDEX = 1;
    private static final int DATA_INDEX = 2;
    private static final int TYPE_INDEX = 3;
    private static final int FLAG_GALLERY_INDEX = 4;

    int keyId;
    int dbId;
    String dbData;
    int dbOp;
    int flagGallery;

    MediaOperation(Cursor cursor) {
        keyId = cursor.getInt(KEY_ID_INDEX);
        dbId = cursor.getInt(DB_ID_INDEX);
        dbData = cursor.getString(DATA_INDEX);
        dbOp = cursor.getInt(TYPE_INDEX);
        flagGallery = cursor.getInt(FLAG_GALLERY_INDEX);
    }

    /**
     * Reads one page of pending operations in operation id order; an empty list when there is
     * none, the table cannot be read or the syncer is terminated.
     */
    public static List<MediaOperation> queryBatch(ContentResolver resolver, int offset, int count) {
        if (resolver == null || MediaSyncerHelper.isMediaSyncerTerminated()) {
            return Collections.emptyList();
        }
        Uri uri = MergedMedia.OPERATION_URI.buildUpon().appendQueryParameter("limit", offset + "," + count).build();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(resolver, uri, PROJECTIONS, WHERE_CONDITION, null, OPERATION_ID_ASC);
            if (cursor == null) {
                return Collections.emptyList();
            }
            List<MediaOperation> result = new ArrayList<MediaOperation>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new MediaOperation(cursor));
            }
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Marks the operations handled. Returns the rows marked.
     */
    public static int updateBatch(ContentResolver resolver, List<MediaOperation> operations) {
        if (resolver == null || operations == null || operations.isEmpty()) {
            return 0;
        }
        StringBuilder ids = new StringBuilder();
        for (MediaOperation operation : operations) {
            ids.append(',').append(operation.keyId);
        }
        ContentValues values = new ContentValues();
        values.put("flag_gallery", FLAG_ON);
        int result = GalleryDatabaseUtils.update(resolver, MergedMedia.OPERATION_URI, values,
                "id IN (" + ids.substring(1) + ")", null);
        LOG.d("updateBatch result: " + result);
        return result;
    }

    /**
     * Marks every pending operation handled, after a full sync made them moot.
     */
    public static int updateAll(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put("flag_gallery", FLAG_ON);
        return GalleryDatabaseUtils.update(resolver, MergedMedia.OPERATION_URI, values, WHERE_CONDITION, null);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{id:%s,path:%s,op:%s}", dbId, LogUtils.garbleFilePath(dbData), dbOp);
    }
}
