/*
 * Mirrors rows of the tag_info table as GalleryTagInfo objects, filled from a cursor row or from a
 * cloud SmartTagData and written back through getValues. Reads come either as a raw cursor over
 * any projection or as a list assembled page by page, 200 rows at a time. insert and bulkInsert
 * always store version as DEFAULT_VERSION_CODE, whatever the object holds. update(List) writes
 * each value set back to the row matched by its own categoryId and tagId.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class GalleryTagInfo implements DataBaseConstant {
    public static final String TABLE = "tag_info";

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    /**
     * Version stored by insert and bulkInsert in place of the object's own version.
     */
    private static final int DEFAULT_VERSION_CODE = -1;

    static final String[] PROJECTIONS = new String[]{ColumnName.TAG_ID, ColumnName.TAG_NAME,
        ColumnName.CREATE_TIME, ColumnName.CATEGORY_ID, ColumnName.VERSION,
        ColumnName.FACE_FILE_ID, ColumnName.FILE_NUM, ColumnName.LOCAL_PATH
    };

    private static final MyPrinter LOG = new MyPrinter("GalleryTagInfo");
    String mTagId;
    String mTagName;
    long mCreateTime;
    String mCategoryId;
    String mVersion;
    String mFaceFileId;
    int mFileNum;
    String mLocalPath;

    public interface ColumnName {
        String TAG_ID = "tagId";
        String TAG_NAME = "tagName";
        String CREATE_TIME = "createTime";
        String CATEGORY_ID = "categoryId";
        String VERSION = "version";
        String FACE_FILE_ID = "faceFileId";
        String FILE_NUM = "fileNum";
        String LOCAL_PATH = "localPath";
    }

    public GalleryTagInfo(Cursor cursor) {
        if (cursor == null) {
            LOG.e("in GalleryTagInfo : cursor is null");
            return;
        }
        mTagId = cursor.getString(cursor.getColumnIndex(ColumnName.TAG_ID));
        mTagName = cursor.getString(cursor.getColumnIndex(ColumnName.TAG_NAME));
        mCreateTime = cursor.getLong(cursor.getColumnIndex(ColumnName.CREATE_TIME));
        mCategoryId = cursor.getString(cursor.getColumnIndex(ColumnName.CATEGORY_ID));
        mVersion = cursor.getString(cursor.getColumnIndex(ColumnName.VERSION));
        mFaceFileId = cursor.getString(cursor.getColumnIndex(ColumnName.FACE_FILE_ID));
        mFileNum = cursor.getInt(cursor.getColumnIndex(ColumnName.FILE_NUM));
        mLocalPath = cursor.getString(cursor.getColumnIndex(ColumnName.LOCAL_PATH));
    }

    /**
     * Copies a cloud SmartTagData: version becomes text via String.valueOf, and fileNum takes
     * getResultNum. A null argument is logged and leaves every field at its default.
     */
    public GalleryTagInfo(SmartTagData galleryTagInfo) {
        if (galleryTagInfo == null) {
            LOG.e("in GalleryTagInfo : tagInfo is null");
            return;
        }
        mTagId = galleryTagInfo.getTagId();
        mTagName = galleryTagInfo.getTagName();
        mCreateTime = galleryTagInfo.getCreateTime();
        mCategoryId = galleryTagInfo.getCategoryId();
        mVersion = String.valueOf(galleryTagInfo.getVersion());
        mFaceFileId = galleryTagInfo.getFaceFileId();
        mFileNum = galleryTagInfo.getResultNum();
        mLocalPath = galleryTagInfo.getLocalPath();
    }

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.TAG_ID, mTagId);
        values.put(ColumnName.TAG_NAME, mTagName);
        values.put(ColumnName.CREATE_TIME, mCreateTime);
        values.put(ColumnName.CATEGORY_ID, mCategoryId);
        values.put(ColumnName.VERSION, mVersion);
        values.put(ColumnName.FACE_FILE_ID, mFaceFileId);
        values.put(ColumnName.FILE_NUM, mFileNum);
        values.put(ColumnName.LOCAL_PATH, mLocalPath);
        return values;
    }

    /**
     * Unpaged query over any projection; the caller owns the returned cursor and must close it.
     */
    public static Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = GalleryDatabaseUtils.query(URI, projection, selection, selectionArgs, sortOrder);
        return c;
    }

    public static List<GalleryTagInfo> query(String selection, String[] selectionArgs, String sortOrder) {
        List<GalleryTagInfo> galleryTagInfos = new ArrayList<GalleryTagInfo>();
        Cursor cursor = null;
        boolean isOver = false;
        int i = 0;
        int QUERY_LIMIT = 200;
        try {
            // Pages advance by offset i, which grows by one per row read, and a page shorter than
            // 200 ends the loop; for example, 200 rows need a second, empty page to stop. A null
            // cursor or an exception leaves the rows read so far.
            while (!isOver) {
                cursor = query(i, QUERY_LIMIT, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    if (cursor.getCount() < QUERY_LIMIT) {
                        isOver = true;
                    }
                    while (cursor.moveToNext()) {
                        galleryTagInfos.add(new GalleryTagInfo(cursor));
                        i++;
                    }
                } else {
                    break;
                }
                Utils.closeSilently(cursor);
            }
        } catch (Exception e) {
            LOG.e("query tag info error");
        } finally {
            Utils.closeSilently(cursor);
        }
        return galleryTagInfos;
    }

    static Cursor query(int offset, int limit, String selection, String[] selectionArgs,
            String sortOrder) {
        Uri uri = URI.buildUpon().appendQueryParameter("limit", offset + "," + limit).build();
        return GalleryDatabaseUtils.query(uri, PROJECTIONS, selection, selectionArgs, sortOrder);
    }

    public Uri insert() {
        ContentValues values = getValues();
        // Overrides the version from getValues, so an object read with version 5, for example, is
        // inserted with -1.
        values.put(ColumnName.VERSION, DEFAULT_VERSION_CODE);
        Uri result = GalleryDatabaseUtils.insert(URI, values);
        return result;
    }

    public static void bulkInsert(List<GalleryTagInfo> galleryTagInfos) {
        // Only null is rejected; an empty list reaches bulkInsert with a zero-length array.
        if (galleryTagInfos == null) {
            return;
        }
        List<ContentValues> values = new ArrayList<ContentValues>(galleryTagInfos.size());
        for (GalleryTagInfo galleryTagInfo : galleryTagInfos) {
            ContentValues insertValue = galleryTagInfo.getValues();
            insertValue.put(ColumnName.VERSION, DEFAULT_VERSION_CODE);
            values.add(insertValue);
        }
        ContentValues[] insert = new ContentValues[values.size()];
        values.toArray(insert);
        GalleryDatabaseUtils.bulkInsert(URI, insert);
    }

    public static int update(ContentValues values, String selection, String[] selectionArgs) {
        int result = GalleryDatabaseUtils.update(URI, values, selection, selectionArgs);
        return result;
    }

    /**
     * Runs one update per map, matching the row by the categoryId and tagId taken from that same
     * map, so each map must hold both keys. Those two columns are rewritten with the values they
     * were matched on. Return counts are discarded, and a null list is ignored.
     */
    public static void update(List<ContentValues> values) {
        if (values == null) {
            return;
        }
        for (int i = 0, size = values.size(); i < size; i++) {
            ContentValues info = values.get(i);
            update(info, ColumnName.CATEGORY_ID + "=? AND " + ColumnName.TAG_ID + "=?",
                    new String[] {
                            info.getAsString(ColumnName.CATEGORY_ID),
                            info.getAsString(ColumnName.TAG_ID)
                    });
        }
    }

    public static int delete(String where, String[] selectionArgs) {
        return GalleryDatabaseUtils.delete(URI, where, selectionArgs);
    }
}
