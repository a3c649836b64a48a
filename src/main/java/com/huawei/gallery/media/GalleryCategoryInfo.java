/*
 * Maps rows of the category_info table, under the merged media URI, to and from a simple holder
 * built from cloud SmartAlbumData. getValues turns the six fields into column values for insert
 * and bulkInsert. The static query, update and delete methods pass straight through to
 * GalleryDatabaseUtils, and both query methods use the fixed projection.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.android.hicloud.album.service.vo.SmartAlbumData;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;

public class GalleryCategoryInfo implements DataBaseConstant {

    public static final String TABLE = "category_info";
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath(TABLE).build();

    /**
     * Projection used by both query methods.
     */
    static final String[] PROJECTIONS = new String[] {
        ColumnName.CATEGORY_ID, ColumnName.CATEGORY_NAME,
        ColumnName.CREATE_TIME, ColumnName.PHOTO_NUM, ColumnName.TAG_NUM,
        ColumnName.LOCAL_PATH
    };
    private static final MyPrinter LOG = new MyPrinter("GalleryCategoryInfo");

    public interface ColumnName {
        String CATEGORY_ID = "categoryId";
        String CATEGORY_NAME = "categoryName";
        String CREATE_TIME = "createTime";
        String LOCAL_PATH = "localPath";
        String PHOTO_NUM = "photoNum";
        String TAG_NUM = "tagNum";

        String getCategoryInfo();
    }

    /**
     * A null source leaves every field at its default: null strings and zero counts and time.
     * getValues still writes these defaults out.
     */
    public GalleryCategoryInfo(SmartAlbumData smartAlbum) {
        if (smartAlbum == null) {
            return;
        }
        this.mCategoryId = smartAlbum.getCategoryId();
        this.mCategoryName = smartAlbum.getCategoryName();
        this.mCreateTime = smartAlbum.getCreateTime();
        this.mPhotoNum = smartAlbum.getPhotoNum();
        this.mTagNum = smartAlbum.getTagNum();
        this.mLocalPath = smartAlbum.getLocalPath();
    }

    String mCategoryId;
    String mCategoryName;
    long mCreateTime;
    int mPhotoNum;
    int mTagNum;
    String mLocalPath;

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnName.CATEGORY_ID, mCategoryId);
        values.put(ColumnName.CATEGORY_NAME, mCategoryName);
        values.put(ColumnName.CREATE_TIME, mCreateTime);
        values.put(ColumnName.PHOTO_NUM, mPhotoNum);
        values.put(ColumnName.TAG_NUM, mTagNum);
        values.put(ColumnName.LOCAL_PATH, mLocalPath);
        return values;
    }

    public static Cursor query(String where, String[] whereArgs, String orderBy) {
        Cursor cursor = GalleryDatabaseUtils.query(URI, PROJECTIONS,
                where, whereArgs, orderBy);
        return cursor;
    }

    /**
     * Passes paging as a "limit" query parameter whose value is the offset and the limit joined by
     * a comma; offset 20 and limit 10 give "20,10".
     */
    static Cursor query(int offset, int limit, String where, String[] whereArgs,
                        String orderBy) {
        Uri uri = URI.buildUpon().appendQueryParameter("limit",
                offset + "," + limit).build();
        Cursor cursor = GalleryDatabaseUtils.query(uri, PROJECTIONS, where,
                whereArgs, orderBy);
        return cursor;
    }

    public Uri insert() {
        return GalleryDatabaseUtils.insert(URI, getValues());
    }

    /**
     * Builds every ContentValues first and then sends a single bulk insert. A null element throws
     * before the insert call, and that exception is logged and swallowed, so nothing from the list
     * is inserted. A null list does nothing; an empty list sends an empty array.
     */
    public static void bulkInsert(List<GalleryCategoryInfo> list) {
        if (list == null) {
            return;
        }
        List<ContentValues> values = new ArrayList<ContentValues>(list.size());
        try {
            for (int i = 0, size = list.size(); i < size; i++) {
                values.add(list.get(i).getValues());
            }
            ContentValues[] valuesArr = new ContentValues[values.size()];
            values.toArray(valuesArr);

            GalleryDatabaseUtils.bulkInsert(URI, valuesArr);
        } catch(IndexOutOfBoundsException e) {
            LOG.d("bulk insert gallery category info failed IndexOutOfBoundsException");
        } catch(Exception e) {
            LOG.d("bulk insert gallery category info failed");
        }
    }

    public static int update(ContentValues values, String where,
                             String[] whereArgs) {
        return GalleryDatabaseUtils.update(URI, values, where, whereArgs);
    }

    public static int delete(String where, String[] whereArgs) {
        return GalleryDatabaseUtils.delete(URI, where, whereArgs);
    }

}
