/*
 * Mirrors rows of the tag_file_info table as GalleryTagFileInfo objects, filled either from a
 * cursor row or from a cloud SmartFileData and written back through getValues. The two
 * constructors and getValues cover the same eighteen columns listed in PROJECTIONS, so a column
 * change must touch all four places. Reads go through a paged list query of 200 rows per page
 * built on a limit query parameter. Inserts, updates, deletes and counts go straight to
 * GalleryDatabaseUtils against the table URI.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.huawei.android.hicloud.album.service.vo.SmartFileData;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class GalleryTagFileInfo implements DataBaseConstant {
    public static final String TABLE = "tag_file_info";

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    /**
     * Columns read by the paged query. The cursor constructor looks each one up by name and needs
     * all of them present.
     */
    static final String[] PROJECTIONS = new String[]{ColumnName.HASH, ColumnName.FILE_ID,
        ColumnName.CREATE_TIME, ColumnName.ALBUM_LIST, ColumnName.TAG_ID, ColumnName.CATEGORY_ID,
        ColumnName.FACE_ID, ColumnName.COLUMN_X, ColumnName.COLUMN_Y, ColumnName.WIDTH,
        ColumnName.HEIGHT, ColumnName.FACE_FILE_ID, ColumnName.LOCAL_THUMB_PATH,
        ColumnName.LOCAL_BIG_THUMB_PATH, ColumnName.LOCAL_REAL_PATH, ColumnName.NLINKS,
        ColumnName.THUMB_URL, ColumnName.SP_CONFIDENCE
    };

    private static final MyPrinter LOG = new MyPrinter("GalleryTagFileInfo");
    String mHash;
    String mFileId;
    long mCreateTime;
    String mAlbumList;
    String mTagId;
    String mCategoryId;
    String mFaceId;
    int mX;
    int mY;
    int mWidth;
    int mHeight;
    String mFaceFileId;
    String mLocalThumbPath;
    String mLocalBigThumbPath;
    String mLocalRealPath;
    int mNlinks;
    String mThumbUrl;
    String mSpConfidence;

    public interface ColumnName {
        String HASH = "hash";
        String FILE_ID = "fileId";
        String CREATE_TIME = "createTime";
        String ALBUM_LIST = "albumList";
        String TAG_ID = "tagId";
        String CATEGORY_ID = "categoryId";
        String FACE_ID = "faceId";
        String COLUMN_X = "x";
        String COLUMN_Y = "y";
        String WIDTH = "width";
        String HEIGHT = "height";
        String FACE_FILE_ID = "faceFileId";
        String LOCAL_THUMB_PATH = "localThumbPath";
        String LOCAL_BIG_THUMB_PATH = "localBigThumbPath";
        String LOCAL_REAL_PATH = "localRealPath";
        String NLINKS = "nlinks";
        String THUMB_URL = "thumbUrl";
        String SP_CONFIDENCE = "spConfidence";
    }

    /**
     * Reads one row from a cursor already positioned on it. A null cursor is logged and leaves
     * every field at its default.
     */
    public GalleryTagFileInfo(Cursor cursor) {
        if (cursor == null) {
            LOG.e("in GalleryTagFileInfo : cursor is null");
            return;
        }
        mHash = cursor.getString(cursor.getColumnIndex(ColumnName.HASH));
        mFileId = cursor.getString(cursor.getColumnIndex(ColumnName.FILE_ID));
        mCreateTime = cursor.getLong(cursor.getColumnIndex(ColumnName.CREATE_TIME));
        mAlbumList = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_LIST));
        mTagId = cursor.getString(cursor.getColumnIndex(ColumnName.TAG_ID));
        mCategoryId = cursor.getString(cursor.getColumnIndex(ColumnName.CATEGORY_ID));
        mFaceId = cursor.getString(cursor.getColumnIndex(ColumnName.FACE_ID));
        mX = cursor.getInt(cursor.getColumnIndex(ColumnName.COLUMN_X));
        mY = cursor.getInt(cursor.getColumnIndex(ColumnName.COLUMN_Y));
        mWidth = cursor.getInt(cursor.getColumnIndex(ColumnName.WIDTH));
        mHeight = cursor.getInt(cursor.getColumnIndex(ColumnName.HEIGHT));
        mFaceFileId = cursor.getString(cursor.getColumnIndex(ColumnName.FACE_FILE_ID));
        mLocalThumbPath = cursor.getString(cursor.getColumnIndex(ColumnName.LOCAL_THUMB_PATH));
        mLocalBigThumbPath = cursor
                .getString(cursor.getColumnIndex(ColumnName.LOCAL_BIG_THUMB_PATH));
        mLocalRealPath = cursor.getString(cursor.getColumnIndex(ColumnName.LOCAL_REAL_PATH));
        mNlinks = cursor.getInt(cursor.getColumnIndex(ColumnName.NLINKS));
        mThumbUrl = cursor.getString(cursor.getColumnIndex(ColumnName.THUMB_URL));
        mSpConfidence = cursor.getString(cursor.getColumnIndex(ColumnName.SP_CONFIDENCE));
    }

    /**
     * Copies a cloud SmartFileData into the fields. A null argument is logged and leaves every
     * field at its default.
     */
    public GalleryTagFileInfo(SmartFileData galleryTagFileInfo) {
        if (galleryTagFileInfo == null) {
            LOG.e("in GalleryTagFileInfo : tagFileInfo is null");
            return;
        }
        mHash = galleryTagFileInfo.getHash();
        mFileId = galleryTagFileInfo.getFileId();
        mCreateTime = galleryTagFileInfo.getCreateTime();
        // albumList is stored as the text that String.valueOf produces for whatever getAlbumList
        // returns.
        mAlbumList = String.valueOf(galleryTagFileInfo.getAlbumList());
        mTagId = galleryTagFileInfo.getTagId();
        mCategoryId = galleryTagFileInfo.getCategoryId();
        mFaceId = galleryTagFileInfo.getFaceId();
        mX = galleryTagFileInfo.getX();
        mY = galleryTagFileInfo.getY();
        mWidth = galleryTagFileInfo.getWidth();
        mHeight = galleryTagFileInfo.getHeight();
        mFaceFileId = galleryTagFileInfo.getFaceFileId();
        mLocalThumbPath = galleryTagFileInfo.getLocalThumbPath();
        mLocalBigThumbPath = galleryTagFileInfo.getLocalBigThumbPath();
        mLocalRealPath = galleryTagFileInfo.getLocalRealPath();
        mNlinks = galleryTagFileInfo.getNlinks();
        mThumbUrl = galleryTagFileInfo.getThumbUrl();
        mSpConfidence = galleryTagFileInfo.getSpConfidence();
    }

    /**
     * Maps every field to its column, nulls included, for insert and bulkInsert. mX and mY go
     * under the column names x and y.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.HASH, mHash);
        values.put(ColumnName.FILE_ID, mFileId);
        values.put(ColumnName.CREATE_TIME, mCreateTime);
        values.put(ColumnName.ALBUM_LIST, mAlbumList);
        values.put(ColumnName.TAG_ID, mTagId);
        values.put(ColumnName.CATEGORY_ID, mCategoryId);
        values.put(ColumnName.FACE_ID, mFaceId);
        values.put(ColumnName.COLUMN_X, mX);
        values.put(ColumnName.COLUMN_Y, mY);
        values.put(ColumnName.WIDTH, mWidth);
        values.put(ColumnName.HEIGHT, mHeight);
        values.put(ColumnName.FACE_FILE_ID, mFaceFileId);
        values.put(ColumnName.LOCAL_THUMB_PATH, mLocalThumbPath);
        values.put(ColumnName.LOCAL_BIG_THUMB_PATH, mLocalBigThumbPath);
        values.put(ColumnName.LOCAL_REAL_PATH, mLocalRealPath);
        values.put(ColumnName.NLINKS, mNlinks);
        values.put(ColumnName.THUMB_URL, mThumbUrl);
        values.put(ColumnName.SP_CONFIDENCE, mSpConfidence);
        return values;
    }

    public static List<GalleryTagFileInfo> query(String selection, String[] selectionArgs, String sortOrder) {
        List<GalleryTagFileInfo> galleryTagFileInfos = new ArrayList<GalleryTagFileInfo>();
        Cursor cursor = null;
        boolean isOver = false;
        int i = 0;
        int QUERY_LIMIT = 200;
        try {
            // Pages of 200 rows start at offset i, which grows by one per row read. For example,
            // 250 rows give pages at 0 and 200, and the second page, with 50 rows, ends the loop
            // because it holds fewer than 200. A row count that is an exact multiple of 200 needs
            // one more, empty page to stop.
            while (!isOver) {
                cursor = query(i, QUERY_LIMIT, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    if (cursor.getCount() < QUERY_LIMIT) {
                        isOver = true;
                    }
                    while (cursor.moveToNext()) {
                        galleryTagFileInfos.add(new GalleryTagFileInfo(cursor));
                        i++;
                    }
                } else {
                    // A null cursor stops paging and keeps the rows already read.
                    break;
                }
                Utils.closeSilently(cursor);
            }
        } catch (Exception e) {
            LOG.e("query tag info error");
        } finally {
            Utils.closeSilently(cursor);
        }
        return galleryTagFileInfos;
    }

    static Cursor query(int offset, int limit, String selection, String[] selectionArgs,
            String sortOrder) {
        // Paging travels as the limit parameter offset,limit; for example, limit=200,200 for the
        // second page.
        Uri uri = URI.buildUpon().appendQueryParameter("limit", offset + "," + limit).build();
        return GalleryDatabaseUtils.query(uri, PROJECTIONS, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns the matching row count as GalleryDatabaseUtils.queryCount computes it, without
     * building any objects.
     */
    public static int queryCount(String selection, String[] selectionArgs) {
        int result = GalleryDatabaseUtils.queryCount(URI, selection, selectionArgs);
        return result;
    }

    public Uri insert() {
        Uri result = GalleryDatabaseUtils.insert(URI, getValues());
        return result;
    }

    public static void bulkInsert(List<GalleryTagFileInfo> galleryTagFileInfos) {
        // Only null is rejected; an empty list still reaches GalleryDatabaseUtils.bulkInsert with
        // a zero-length array.
        if (galleryTagFileInfos == null) {
            return;
        }
        List<ContentValues> values = new ArrayList<ContentValues>(galleryTagFileInfos.size());
        for (int i = 0, size = galleryTagFileInfos.size(); i < size; i++) {
            // Each object's full getValues map is inserted as it is, so every row gets all
            // eighteen columns.
            values.add(galleryTagFileInfos.get(i).getValues());
        }
        ContentValues[] insert = new ContentValues[values.size()];
        values.toArray(insert);
        GalleryDatabaseUtils.bulkInsert(URI, insert);
    }

    public static int delete(String where, String[] selectionArgs) {
        // Deletes rows matching where and returns the count that GalleryDatabaseUtils reports.
        return GalleryDatabaseUtils.delete(URI, where, selectionArgs);
    }

    public static int update(ContentValues values, String selection, String[] selectionArgs) {
        // Writes the given values to matching rows and returns the changed-row count.
        int result = GalleryDatabaseUtils.update(URI, values, selection, selectionArgs);
        return result;
    }

}
