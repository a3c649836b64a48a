/*
 * Models one row of the hdc album table reached through MergedMedia.HDC_ALBUM_URI. A row can be
 * built from ContentValues or from a cursor and turned back into ContentValues. Both constructors
 * and getHdcValues re-derive the album id from the bucket id of the local path through
 * PhotoShareDataUtils. The static query pages through the table 200 rows at a time by putting an
 * offset/count pair in a "limit" URI parameter. bulkInsert converts albums to values, adjusts
 * hide, side status and album id through local and GalleryAlbum helpers, and writes them in one
 * provider call.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HdcAlbum implements DataBaseConstant {
    public static final int INIT_SIZE = 100;
    public static final Uri URI = MergedMedia.HDC_ALBUM_URI;
    public static final int NOT_INIT = -1;
    public static final int FLAG_DEFALUT = 0;
    public static final String NEED_UPLOAD = "needUpload";
    /**
     * Selection fragment that keeps rows whose dirty column differs from 4. It can be combined
     * with other clauses because it is already parenthesised.
     */
    public static final String DELETE_UNSYNC_EXCLUDE = "(" + ColumnName.DIRTY + " != 4)";

    /**
     * FLAG_HIDE is written into the hide column by updatePathHiddenOrEmpty for paths ending in
     * .hidden. FLAG_OFF is forced there for the camera and screenshot albums.
     */
    public static final int FLAG_HIDE = 1;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int MOVE_IN = 1;
    public static final int MOVE_OUT = 2;
    public static final int MOVE_DEFAULT = 0;

    /**
     * 照片匣相册字段.
     */
    public static interface ColumnName {
        /**
         * 相册id.
         */
        String ALBUM_ID = "albumId";

        /**
         * 相册名字段.
         */
        String ALBUM_NAME = "albumName";

        /**
         * 相册名.
         */
        String getHdcAlbumName();

        /**
         * 相册创建时间.
         */
        String CREATE_TIME = "createTime";

        /**
         * 本地路径.
         */
        String LPATH = "lPath";

        /**
         * 本地相册ID.
         */
        String LOCAL_ID = "local_id";

        /**
         * dirty同步脏标.
         */
        String DIRTY = "dirty";

        /**
         * 相对桶ID
         */
        String RELATIVE_BUCKET_ID = "relativeBucketId";

        /**
         * 隐藏状态
         */
        String HIDE = "hide";

        /**
         * 排序索引
         */
        String SORT_INDEX = "sortIndex";

        /**
         * 上传状态
         */
        String UPLOAD_STATUS = "uploadStatus";
        /**
         * 本地、端侧状态
         */
        String SIDE_STATUS = "sideStatus";

        /**
         * 照片匣相册唯一id.
         */
        String ALBUM_UNIQUE_ID = "albumUniqueId";
        /**
         * 保留字段.
         */
        String RESERVE = "reserve";
    }

    /**
     * 列顺序与 INDEX_* 常量一致.
     */
    private static final String[] PROJECTIONS = new String[] {
            ColumnName.ALBUM_ID, ColumnName.ALBUM_NAME, ColumnName.RELATIVE_BUCKET_ID,
            ColumnName.LPATH, ColumnName.DIRTY, ColumnName.HIDE, ColumnName.SORT_INDEX,
            ColumnName.UPLOAD_STATUS, ColumnName.SIDE_STATUS, ColumnName.ALBUM_UNIQUE_ID,
            ColumnName.CREATE_TIME, ColumnName.RESERVE, ColumnName.LOCAL_ID
    };

    /**
     * These positions match the order of PROJECTIONS, which query uses as its projection. The
     * constructors here look columns up by name instead, so reordering PROJECTIONS does not affect
     * them.
     */
    public static final int INDEX_ALBUM_ID = 0;
    public static final int INDEX_ALBUM_NAME = 1;
    public static final int INDEX_RELATIVE_BUCKET_ID = 2;
    public static final int INDEX_LPATH = 3;
    public static final int INDEX_DIRTY = 4;
    public static final int INDEX_HIDE = 5;
    public static final int INDEX_SORT_INDEX = 6;
    public static final int INDEX_UPLOAD_STATUS = 7;
    public static final int INDEX_SIDE_STATUS = 8;
    public static final int INDEX_ALBUM_UNIQUE_ID = 9;
    public static final int INDEX_CREATE_TIME = 10;
    public static final int INDEX_RESERVE = 11;
    public static final int INDEX_LOCAL_ID = 12;

    private static final String TAG = LogTags.getHdcTag("HdcAlbum");
    /**
     * Separator between offset and count in the "limit" query parameter built by query(int, int,
     * ...).
     */
    private static final String COMMA = ",";

    /**
     * Package-private fields mirror the table columns one to one. If a constructor gets null
     * input, every field keeps its Java default, including mHide and mSortIndex at 0, and no album
     * id check runs.
     */
    String mAlbumId;
    String mAlbumName;
    long mCreateTime;
    String mLocalPath;
    int mDirty;
    String mRelativeBucketId;
    int mHide = 0;
    int mSortIndex = 0;
    int mUploadStatus;
    int mSideStatus;
    String mAlbumUniqueId;
    String mReserve;
    int mlocalId;

    /**
     * ContentValues.getAsLong and getAsInteger return null for an absent or unconvertible key.
     * Unboxing that null into the primitive fields throws NullPointerException, so item must carry
     * every numeric column.
     */
    public HdcAlbum(ContentValues item) {
        if (item == null) {
            return;
        }
        mAlbumId = item.getAsString(ColumnName.ALBUM_ID);
        mAlbumName = item.getAsString(ColumnName.ALBUM_NAME);
        mCreateTime = item.getAsLong(ColumnName.CREATE_TIME);
        mLocalPath = item.getAsString(ColumnName.LPATH);
        mDirty = item.getAsInteger(ColumnName.DIRTY);
        mRelativeBucketId = item.getAsString(ColumnName.RELATIVE_BUCKET_ID);
        mHide = item.getAsInteger(ColumnName.HIDE);
        mSortIndex = item.getAsInteger(ColumnName.SORT_INDEX);
        mUploadStatus = item.getAsInteger(ColumnName.UPLOAD_STATUS);
        mSideStatus = item.getAsInteger(ColumnName.SIDE_STATUS);
        mAlbumUniqueId = item.getAsString(ColumnName.ALBUM_UNIQUE_ID);
        mReserve = item.getAsString(ColumnName.RESERVE);
        mlocalId = item.getAsInteger(ColumnName.LOCAL_ID);
        // checkAlbumId must come last because it reads mLocalPath and mAlbumId, which are set
        // above.
        checkAlbumId();
    }

    /**
     * Constructor.
     *
     * @param cursor one cursor information.
     */
    public HdcAlbum(Cursor cursor) {
        // Reads the row the cursor currently points at, so the caller must have positioned it, as
        // the moveToNext loop in query does. Columns are looked up by name, so any projection
        // containing these columns works.
        if (cursor == null) {
            return;
        }
        mAlbumId = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_ID));
        mAlbumName = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_NAME));
        mCreateTime = cursor.getLong(cursor.getColumnIndex(ColumnName.CREATE_TIME));
        mDirty = cursor.getInt(cursor.getColumnIndex(ColumnName.DIRTY));
        mRelativeBucketId = cursor.getString(cursor.getColumnIndex(ColumnName.RELATIVE_BUCKET_ID));
        mLocalPath = cursor.getString(cursor.getColumnIndex(ColumnName.LPATH));
        mHide = cursor.getInt(cursor.getColumnIndex(ColumnName.HIDE));
        mSortIndex = cursor.getInt(cursor.getColumnIndex(ColumnName.SORT_INDEX));
        mUploadStatus = cursor.getInt(cursor.getColumnIndex(ColumnName.UPLOAD_STATUS));
        mSideStatus = cursor.getInt(cursor.getColumnIndex(ColumnName.SIDE_STATUS));
        mAlbumUniqueId = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_UNIQUE_ID));
        mReserve = cursor.getString(cursor.getColumnIndex(ColumnName.RESERVE));
        mlocalId = cursor.getInt(cursor.getColumnIndex(ColumnName.LOCAL_ID));
        checkAlbumId();
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public int getHiddenStatus() {
        return mHide;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public int getSideStatus() {
        return mSideStatus;
    }

    public String getRelativeBucketId() {
        return mRelativeBucketId;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * Replaces mAlbumId with the id PhotoShareDataUtils derives from the local path, the path's
     * bucket id and the current id. On SQLException or any other RuntimeException, the existing
     * mAlbumId is kept and the failure is only logged.
     */
    private void checkAlbumId() {
        try {
            mAlbumId = PhotoShareDataUtils.checkAlbumIdByBucketId(mLocalPath,
                    GalleryUtils.getBucketId(mLocalPath), mAlbumId);
        } catch (SQLException e) {
            GalleryLog.debug(TAG, "check albumId failed SQLException!");
        } catch (RuntimeException e) {
            GalleryLog.debug(TAG, "check albumId failed!");
        }
    }

    /**
     * The album id is recomputed here rather than taken from mAlbumId. If that check throws,
     * ALBUM_ID is left out of the values while every other column is still filled. The returned
     * object is a new instance on every path.
     */
    public ContentValues getHdcValues() {
        ContentValues values = new ContentValues();
        try {
            values.put(ColumnName.ALBUM_ID, PhotoShareDataUtils.checkAlbumIdByBucketId(mLocalPath,
                    GalleryUtils.getBucketId(mLocalPath), mAlbumId));
        } catch (SQLException e) {
            GalleryLog.debug(TAG, "check albumId failded SQLException!");
        } catch (RuntimeException e) {
            GalleryLog.debug(TAG, "check albumId failded!");
        }
        values.put(ColumnName.ALBUM_NAME, mAlbumName);
        values.put(ColumnName.CREATE_TIME, mCreateTime);
        values.put(ColumnName.LPATH, mLocalPath);
        values.put(ColumnName.DIRTY, mDirty);
        values.put(ColumnName.RELATIVE_BUCKET_ID, mRelativeBucketId);
        values.put(ColumnName.HIDE, mHide);
        values.put(ColumnName.SORT_INDEX, mSortIndex);
        values.put(ColumnName.SIDE_STATUS, mSideStatus);
        values.put(ColumnName.ALBUM_UNIQUE_ID, mAlbumUniqueId);
        values.put(ColumnName.RESERVE, mReserve);
        values.put(ColumnName.LOCAL_ID, mlocalId);
        values.put(ColumnName.UPLOAD_STATUS, mUploadStatus);
        return values;
    }

    /**
     * Query the hdc_album table and return the result as a list of
     * HdcAlbum.
     *
     * @param selection The selection clause
     * @param selectionArgs The parameter that will fill into the selection
     *            clause.
     * @param sortOrder What order to use to sort the results in.
     * @return All the search results.
     */
    public static List<HdcAlbum> query(String selection, String[] selectionArgs, String sortOrder) {
        // Long.MAX_VALUE means no cap, so paging continues until a short page, a null cursor or an
        // error.
        return query(selection, selectionArgs, sortOrder, Long.MAX_VALUE);
    }

    /**
     * Query the hdc album.
     *
     * @param selection The selection clause
     * @param selectionArgs The parameter that will fill into the selection
     *            clause.
     * @param sortOrder What order to use to sort the results in.
     * @param count The maximum number of albums to return.
     * @return All the search results.
     */
    public static List<HdcAlbum> query(String selection, String[] selectionArgs, String sortOrder,
            long count) {
        List<HdcAlbum> infos = new ArrayList<HdcAlbum>();
        if (count < 0) {
            GalleryLog.error(TAG, "query album count < 0");
            // A negative count yields an empty list without touching the provider.
            return infos;
        }
        boolean finish = false;
        Cursor cursor = null;
        // i is the next offset and advances by one per row read, so each page starts after the
        // rows already collected. Example with 450 rows: pages at offsets 0, 200 and 400 return
        // 200, 200 and 50 rows. The 50-row page sets finish, but its rows are still added before
        // the loop ends.
        for (int i = 0; finish != true;) {
            try {
                cursor = query(i, 200, selection, selectionArgs, sortOrder);
                if (cursor == null) {
                    // A null cursor stops paging and keeps the rows collected from earlier pages.
                    break;
                }
                if (cursor.getCount() < 200) {
                    finish = true;
                }
                while (cursor.moveToNext()) {
                    HdcAlbum hdcAlbum = new HdcAlbum(cursor);
                    infos.add(hdcAlbum);
                    i++;
                }
                // The cap is checked only after a whole page, so the list can overshoot. For
                // example, count 250 stops after the second page with 400 rows, and the subList
                // below trims it to 250.
                if (infos.size() >= count) {
                    finish = true;
                }
            } catch (SecurityException | IndexOutOfBoundsException e) {
                GalleryLog.error(TAG, "query hdc album error SecurityException IndexOutOfBoundsException");
                break;
            } catch (Exception re) {
                GalleryLog.error(TAG, "query hdc album error");
                break;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        if (infos.size() > count) {
            // The int cast cannot overflow because reaching this line needs count < size, and size
            // fits in an int. subList returns a view backed by the collected ArrayList.
            infos = infos.subList(0, (int) count);
        }
        return infos;
    }

    static Cursor query(int offset, int count, String selection, String[] selectionArgs,
            String sortOrder) {
        // The limit value is offset and count joined by COMMA. For example, offset 200 and count
        // 200 give "200,200".
        Uri uri = URI.buildUpon()
                .appendQueryParameter("limit", offset + COMMA + count).build();
        return GalleryDatabaseUtils.query(uri, PROJECTIONS, selection, selectionArgs, sortOrder);
    }

    /**
     * Adjusts the hide column of values in place from the LPATH suffix. A path ending in .hidden
     * is marked FLAG_HIDE, except the camera path and /Pictures/Screenshots, compared
     * case-insensitively, which are forced to FLAG_OFF. A .emptyshow suffix is only logged.
     * Runtime errors are logged and leave values as they were at that point.
     */
    private static void updatePathHiddenOrEmpty(ContentValues values) {
        try {
            String path = values.getAsString(ColumnName.LPATH);

            if (GalleryAlbum.checkSuffixExists(path, ".hidden")) {
                GalleryLog.debug(TAG, "set album hide");
                if (ConstantUtils.CAMERA_PATH.equalsIgnoreCase(path)
                        || "/Pictures/Screenshots".equalsIgnoreCase(path)) {
                    GalleryLog.error(TAG, "error to set special album hidden.");
                    values.put(ColumnName.HIDE, FLAG_OFF);
                } else {
                    values.put(ColumnName.HIDE, FLAG_HIDE);
                }
            }
            if (GalleryAlbum.checkSuffixExists(path, ".emptyshow")) {
                GalleryLog.debug(TAG, "set album emptyshow");
            }
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.debug(TAG, "checkPathHiddenOrEmpty error IndexOutOfBoundsException");
        } catch (RuntimeException e) {
            GalleryLog.debug(TAG, "checkPathHiddenOrEmpty error");
        }
    }

    public static boolean bulkInsert(List<HdcAlbum> albums) {
        // A null or empty list counts as success, and nothing is sent to the provider.
        if (albums == null || albums.size() == 0) {
            return true;
        }
        boolean allInsert;
        allInsert = true;
        List<ContentValues> values = new ArrayList<ContentValues>(albums.size());
        try {
            ContentValues value;
            for (HdcAlbum album : albums) {
                // checkAlbum effectively skips only null albums, since getHdcValues always returns
                // an object.
                if (!checkAlbum(album)) {
                    continue;
                }
                value = album.getHdcValues();
                // The three adjustments mutate the same values object in sequence before it is
                // queued for insertion.
                updatePathHiddenOrEmpty(value);
                GalleryAlbum.updatePathSideStatus(value);
                GalleryAlbum.makeAlbumIdValid(value);
                values.add(value);
            }
            ContentValues[] valuesArray = values.toArray(new ContentValues[0]);
            GalleryLog.info(TAG, "start insert hdc albums, URI " + URI);
            int successCount = GalleryDatabaseUtils.bulkInsert(URI, valuesArray);
            int insertCount = valuesArray.length;
            // Success needs the provider's count to equal the number of values sent. A count of
            // zero or less is treated as failure no matter how many values were sent.
            allInsert = successCount == insertCount;
            if (successCount <= 0) {
                allInsert = false;
                GalleryLog.error(TAG, "fail to insert hdc album");
            }
        } catch (IndexOutOfBoundsException e) {
            allInsert = false;
            GalleryLog.debug(TAG, "bulk insert hdc album failed. IndexOutOfBoundsException");
        } catch (Exception e) {
            allInsert = false;
            GalleryLog.warning(TAG, "bulk insert hdc album failed. ");
        }
        return allInsert;
    }

    private static boolean checkAlbum(HdcAlbum album) {
        // getHdcValues is called here and again in bulkInsert, so the album id check runs twice
        // per album.
        return album != null && album.getHdcValues() != null;
    }

    /**
     * Writes the upload status column into values; null values are ignored. The uploadStatus
     * argument is never stored itself. It only helps select the zero branch, together with a
     * non-empty path that GarbageAlbum recognises. Otherwise
     * GalleryAlbum.getAlbumDefaultUploadStatus(albumId, false) decides the value.
     */
    public static void setUploadStatus(ContentValues values, String albumId,
            String localPath, int uploadStatus) {
        if (values == null) {
            return;
        }
        if (!TextUtils.isEmpty(localPath) && uploadStatus == HdcAlbum.FLAG_DEFALUT
                && GarbageAlbum.getInstance().isGaryAlbum(localPath)) {
            values.put(ColumnName.UPLOAD_STATUS, 0);
            return;
        }
        values.put(ColumnName.UPLOAD_STATUS, GalleryAlbum.getAlbumDefaultUploadStatus(albumId, false));
    }

    @Override
    public String toString() {
        // The album name and path pass through LogUtils garble helpers before being printed. The
        // other fields appear as stored.
        StringBuffer hdcAlbum = new StringBuffer("HdcAlbum:[");
        hdcAlbum.append(" mAlbumId=").append(mAlbumId);
        hdcAlbum.append(" mAlbumName=").append(LogUtils.garbleFileName(mAlbumName));
        hdcAlbum.append(" mCreateTime=").append(mCreateTime);
        hdcAlbum.append(" mAlbumUniqueId=").append(mAlbumUniqueId);
        hdcAlbum.append(" mLPath=").append(LogUtils.garbleFilePath(mLocalPath));
        hdcAlbum.append(" mReserve=").append(mReserve);
        hdcAlbum.append(" mlocalId=").append(mlocalId);
        hdcAlbum.append(" mHide=").append(mHide);
        hdcAlbum.append(" mSortIndex=").append(mSortIndex);

        hdcAlbum.append(" mDirty=").append(mDirty);
        hdcAlbum.append(" mUploadStatus=").append(mUploadStatus);
        hdcAlbum.append(" mSideStatus=").append(mSideStatus);
        return hdcAlbum.toString();
    }
}
