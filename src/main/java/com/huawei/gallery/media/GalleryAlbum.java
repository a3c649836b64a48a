/*
 * Maps rows of the gallery_album table to GalleryAlbum objects and back, and wraps the provider
 * reads, inserts, updates and deletes on that table. Albums are built from a cursor, a
 * ContentValues, cloud GeneralAlbumData or a distributed map, and those paths end by passing the
 * album id through PhotoShareDataUtils.checkAlbumIdByBucketId. Writes keep three things in step
 * with the rows: the CloudAlbumIdUtils id cache, marker files (.hidden, .emptyshow, .inside,
 * .outside) in the album folder, and the cached hidden-album where clauses, which successful
 * inserts, deletes and single or selection updates clear. Album creation and callers of lockAlbum
 * share one ReentrantLock, while the hidden-clause caches are guarded by the class monitor plus
 * HIDDEN_LOCK.
 */
package com.huawei.gallery.media;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.MediaSetUtils;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.android.hwalbumfilter.Entry;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.DistributedDataMapUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.GalleryAlbumCache;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumIdUtils;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoAlbumUploadHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.vision.server.common.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one album row. The m-fields mirror the table columns and are package-private,
 * so static helpers in this class read other albums' fields directly instead of through getters.
 */
public class GalleryAlbum implements DataBaseConstant {
    public static final String TABLE = "gallery_album";
    /**
     * Every provider call in this class goes through this URI; paged reads add a limit query
     * parameter to it rather than using another path.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    private static final MyPrinter LOG = new MyPrinter("GalleryAlbum");
    /**
     * The INDEX_ constants are positions inside PROJECTIONS, so reordering that array means
     * renumbering these. The constructors themselves look columns up by name, not by these
     * indexes.
     */
    public static final int INDEX_ALBUM_ID = 0;
    public static final int INDEX_ALBUM_NAME = INDEX_ALBUM_ID + 1;
    public static final int INDEX_RELATIVE_BUCKET_ID = INDEX_ALBUM_NAME + 1;
    public static final int INDEX_CREATE_TIME = INDEX_RELATIVE_BUCKET_ID + 1;
    public static final int INDEX_LPATH = INDEX_CREATE_TIME + 1;
    public static final int INDEX_SORUCE = INDEX_LPATH + 1;
    public static final int INDEX_PHOTO_NUM = INDEX_SORUCE + 1;
    public static final int INDEX_TOTAL_SIZE = INDEX_PHOTO_NUM + 1;
    public static final int INDEX_GARBAGE = INDEX_TOTAL_SIZE + 1;
    public static final int INDEX_DIRTY = INDEX_GARBAGE + 1;
    public static final int INDEX_HIDE = INDEX_DIRTY + 1;
    public static final int INDEX_EMPTY_SHOW = INDEX_HIDE + 1;
    public static final int INDEX_SORT_INDEX = INDEX_EMPTY_SHOW + 1;
    public static final int INDEX_UPLOAD_STATUS = INDEX_SORT_INDEX + 1;
    public static final int INDEX_ON_CLOUD = INDEX_UPLOAD_STATUS + 1;
    public static final int INDEX_SIDE_STATUS = INDEX_ON_CLOUD + 1;
    /**
     * The step of 2 skips position 16, TIME_STAMP, which has no index constant: SIDE_STATUS is 15,
     * so HDC_UPLOAD_STATUS becomes 17 and ON_HDC 18, matching the comments in PROJECTIONS.
     */
    public static final int INDEX_HDC_UPLOAD_STATUS = INDEX_SIDE_STATUS + 2;
    public static final int INDEX_ON_HDC = INDEX_HDC_UPLOAD_STATUS + 1;

    /**
     * These names serve as SQL column names, as ContentValues keys, as keys of the expand JSON
     * read from cloud data and as keys of the distributed maps, so renaming one changes all four
     * formats at once.
     */
    public interface ColumnName {
        public static final String ALBUM_ID = "albumId";
        public static final String ALBUM_NAME = "albumName";
        public static final String CREATE_TIME = "createTime";
        public static final String LPATH = "lPath";
        public static final String SOURCE = "source";
        public static final String DIRTY = "dirty";
        public static final String PHOTO_NUM = "photoNum";
        public static final String TOTAL_SIZE = "totalSize";
        public static final String RELATIVE_BUCKET_ID = "relativeBucketId";
        public static final String HIDE = "hide";
        public static final String EMPTYSHOW = "emptyShow";
        public static final String UPLOAD_STATUS = "uploadStatus";
        public static final String ON_CLOUD = "cloud";
        public static final String HDC_UPLOAD_STATUS = "hdcUploadStatus";
        public static final String ON_HDC = "hdc";
        public static final String SORT_INDEX = "sortIndex";
        public static final String SIDE_STATUS = "sideStatus";
        public static final String GARBAGE = "garbage";
        public static final String TIME_STAMP = "timeStamp";
        public String getGalleryAlbumName();
    }

    /**
     * Any cursor handed to GalleryAlbum(Cursor) must carry every column listed here, because that
     * constructor reads each one by name; a missing column gives index -1 and the cursor getter
     * then fails.
     */
    static final String[] PROJECTIONS = {
        ColumnName.ALBUM_ID,            // 0
        ColumnName.ALBUM_NAME,          // 1
        ColumnName.RELATIVE_BUCKET_ID,  // 2
        ColumnName.CREATE_TIME,         // 3
        ColumnName.LPATH,               // 4
        ColumnName.SOURCE,              // 5
        ColumnName.PHOTO_NUM,           // 6
        ColumnName.TOTAL_SIZE,          // 7
        ColumnName.GARBAGE,             // 8
        ColumnName.DIRTY,               // 9
        ColumnName.HIDE,                // 10
        ColumnName.EMPTYSHOW,           // 11
        ColumnName.SORT_INDEX,          // 12
        ColumnName.UPLOAD_STATUS,       // 13
        ColumnName.ON_CLOUD,            // 14
        ColumnName.SIDE_STATUS,         // 15
        ColumnName.TIME_STAMP,          // 16
        ColumnName.HDC_UPLOAD_STATUS,   // 17
        ColumnName.ON_HDC,              // 18
    };

    /**
     * Only the relative bucket id is needed to build the per-bucket change URIs, so the notify
     * query reads just that column.
     */
    private static final String[] PROJECTION_FOR_NOTIFYGALLERYALBUMCOLUMNURIS = {
        ColumnName.RELATIVE_BUCKET_ID,  // 0
    };

    /**
     * Hook for the full-clone utilities. createContentValuesByCursor goes through a full
     * GalleryAlbum and getValues, so each copied row gets its album id re-checked and gains keys
     * such as TIME_STAMP exactly as getValues writes them.
     */
    public static final FullCloneDbUtils.FullCloneQueryContent<GalleryAlbum> FULL_CLONE_QUERY_CONTENT = new FullCloneDbUtils.FullCloneQueryContent<GalleryAlbum>() {
        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public GalleryAlbum createObjectByCursor(Cursor cursor) {
            return new GalleryAlbum(cursor);
        }

        @Override
        public ContentValues createContentValuesByCursor(Cursor cursor) {
            return createObjectByCursor(cursor).getValues();
        }

        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String getTableName() {
            return TABLE;
        }
    };

    /**
     * Builds and fires change notifications on URIs of the form
     * base/album_column_name/<column>/<value>, so an observer can watch a single bucket instead of
     * the whole table.
     */
    public static class ColumnUri {
        static final String COLUMN_NAME = "album_column_name";
        static final Uri GALLERY_ALBUM_BASE_COLUMN_URI = MergedMedia.URI.buildUpon().appendPath(COLUMN_NAME).build();

        /**
         * For example column relativeBucketId and suffix 123 give MergedMedia.URI followed by
         * album_column_name/relativeBucketId/123.
         */
        public static Uri getGalleryAlbumColumnUri(String columnName, String suffix) {
            return GALLERY_ALBUM_BASE_COLUMN_URI.buildUpon().appendPath(columnName).appendPath(suffix).build();
        }

        /**
         * Convenience form with no carried-over URIs and immediate notification; the returned set
         * is empty in that case, so it is dropped.
         */
        public static void notifyGalleryAlbumColumnUri(SQLiteDatabase db, String selection, String[] whereClauses) {
            notifyGalleryAlbumColumnUri(db, selection, whereClauses, null, true);
        }

        /**
         * Adds one URI per row matching the selection to a copy of the given set. With sync true
         * each URI is sent through notifyChange and the set is cleared, so an empty set comes
         * back; with sync false nothing is sent and the caller can gather URIs over several writes
         * and notify once. A null db skips the query but still handles the URIs passed in.
         */
        public static HashSet<Uri> notifyGalleryAlbumColumnUri(SQLiteDatabase db, String selection, String[] whereClauses,
                HashSet<Uri> uris, boolean sync) {
            HashSet<Uri> uriSet = new HashSet<Uri>();
            if (uris != null) {
                uriSet.addAll(uris);
            }
            Cursor cursor = null;
            try {
                if (db != null) {
                    cursor = db.query(TABLE, PROJECTION_FOR_NOTIFYGALLERYALBUMCOLUMNURIS, selection, whereClauses, null, null, null);
                    if (cursor != null) {
                        int index = cursor.getColumnIndex(ColumnName.RELATIVE_BUCKET_ID);
                        while (cursor.moveToNext()) {
                            Uri relativeBucketIdUri = getGalleryAlbumColumnUri(ColumnName.RELATIVE_BUCKET_ID,
                                    cursor.getString(index));
                            uriSet.add(relativeBucketIdUri);
                        }
                    }
                }
            } catch (SQLException e) {
                // Query failures are only logged; the method goes on and still notifies or returns
                // whatever it had gathered before the failure.
                LOG.d("notifyGalleryAlbumColumnUri SQLException");
            } catch (Exception e) {
                LOG.d("notifyGalleryAlbumColumnUri");
            } finally {
                Utils.closeSilently(cursor);
            }
            // Clearing after sending means the returned set only ever holds URIs that still have
            // to be notified.
            if (sync) {
                for (Uri uri : uriSet) {
                    GalleryDatabaseUtils.getContentResolver().notifyChange(uri, null);
                }
                uriSet.clear();
            }
            return uriSet;
        }

        public static HashSet<Uri> notifyGalleryAlbumColumnUri(ContentValues values, boolean sync) {
            return notifyGalleryAlbumColumnUri(values, null, sync);
        }

        /**
         * Works from written values rather than a query: a URI is added only when
         * RELATIVE_BUCKET_ID is one of the keys. Null values return the merged set at once, before
         * the sync branch, so nothing is notified even when sync is true.
         */
        public static HashSet<Uri> notifyGalleryAlbumColumnUri(ContentValues values, HashSet<Uri> uris, boolean sync) {
            HashSet<Uri> uriSet = new HashSet<Uri>();
            if (uris != null) {
                uriSet.addAll(uris);
            }
            if (values == null) {
                return uriSet;
            }

            if (values.containsKey(ColumnName.RELATIVE_BUCKET_ID)) {
                Uri relativeBucketIdUri = getGalleryAlbumColumnUri(
                        ColumnName.RELATIVE_BUCKET_ID, values.getAsString(ColumnName.RELATIVE_BUCKET_ID));
                uriSet.add(relativeBucketIdUri);
            }
            if (sync) {
                for (Uri uri : uriSet) {
                    GalleryDatabaseUtils.getContentResolver().notifyChange(uri, null);
                }
                uriSet.clear();
            }
            return uriSet;
        }
    }

    public static final int NOT_INIT = -1;
    /**
     * Where fragment that drops rows whose dirty is 4; lookups in this class add it so such rows
     * count as absent when checking names, paths and hidden albums.
     */
    public static final String DELETE_UNSYNC_EXCLUDE = "(" + ColumnName.DIRTY + " != 4)";
    /**
     * Used only by initExcludeHiddenWhereClause to find albums whose hide column is 1.
     */
    private static final String HIDDEN_INCLUDE = "(" + ColumnName.HIDE + " = 1)";
    public static final int FLAG_HIDE = 1;
    public static final int FLAG_DEFALUT = 0;
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;
    /**
     * Starting capacity for query result lists and for the hidden bucket set.
     */
    public static final int INIT_SIZE = 100;

    /**
     * Values of the SIDE_STATUS column. MOVE_IN and MOVE_OUT are mirrored by .inside and .outside
     * marker files; MOVE_DEFAULT leaves both markers as they are.
     */
    public static final int MOVE_DEFAULT = 0;
    public static final int MOVE_IN = 1;
    public static final int MOVE_OUT = 2;

    private static final String CHECK_FAIL = "check albumId failded!";

    /**
     * mGarbage and mTimeStamp are filled only by the cursor constructor (mGarbage also from
     * GeneralAlbumData); other sources leave them 0, and getValues still writes them out.
     */
    String mAlbumId;
    String mAlbumName;
    long mCreateTime;
    int mPhotoNum;
    String mLocalPath;
    String mSource;
    long mTotalSize;
    int mDirty;
    String mRelativeBucketId;
    /**
     * Hide, emptyShow and sortIndex start at 0 so sources that lack them, such as a
     * GeneralAlbumData without expand JSON, store 0.
     */
    int mHide = FLAG_DEFALUT;
    int mEmptyShow = FLAG_DEFALUT;
    int mSortIndex = 0;
    int mUploadStatus;
    int mOnCloud;
    int mHdcUploadStatus;
    int mOnHdc;
    int mSideStatus;
    int mGarbage;
    long mTimeStamp;

    /**
     * Yields an album with every field at its default; updateWithDistributedValues returns one of
     * these for null input.
     */
    public GalleryAlbum() {
    }

    /**
     * Every key except the two hdc ones must be present and non-null: getAsLong and getAsInteger
     * return null for a missing key and unboxing that into a long or int field throws
     * NullPointerException. GARBAGE and TIME_STAMP are not read here.
     */
    public GalleryAlbum(ContentValues values) {
        if (values == null) {
            return;
        }
        mAlbumId = values.getAsString(ColumnName.ALBUM_ID);
        mAlbumName = values.getAsString(ColumnName.ALBUM_NAME);
        mCreateTime = values.getAsLong(ColumnName.CREATE_TIME);
        mPhotoNum = values.getAsInteger(ColumnName.PHOTO_NUM);
        mLocalPath = values.getAsString(ColumnName.LPATH);
        mSource = values.getAsString(ColumnName.SOURCE);
        mTotalSize = values.getAsLong(ColumnName.TOTAL_SIZE);
        mDirty = values.getAsInteger(ColumnName.DIRTY);
        mRelativeBucketId = values.getAsString(ColumnName.RELATIVE_BUCKET_ID);
        mHide = values.getAsInteger(ColumnName.HIDE);
        mEmptyShow = values.getAsInteger(ColumnName.EMPTYSHOW);
        mSortIndex = values.getAsInteger(ColumnName.SORT_INDEX);
        mUploadStatus = values.getAsInteger(ColumnName.UPLOAD_STATUS);
        mOnCloud = values.getAsInteger(ColumnName.ON_CLOUD);
        mSideStatus = values.getAsInteger(ColumnName.SIDE_STATUS);
        // The hdc keys are optional, so values written before those columns existed still build an
        // album, with both fields left at 0.
        if (values.containsKey(ColumnName.HDC_UPLOAD_STATUS)) {
            mHdcUploadStatus = values.getAsInteger(ColumnName.HDC_UPLOAD_STATUS);
        }
        if (values.containsKey(ColumnName.ON_HDC)) {
            mOnHdc = values.getAsInteger(ColumnName.ON_HDC);
        }
        // The id check runs last because it needs mLocalPath and the bucket id derived from it.
        checkAlbumId();
    }

    /**
     * The cursor must already be positioned on a row; this constructor never moves it, which lets
     * query and getLocalAlbumMap call it inside their moveToNext loops.
     */
    public GalleryAlbum(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        mAlbumId = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_ID));
        mAlbumName = cursor.getString(cursor.getColumnIndex(ColumnName.ALBUM_NAME));
        mCreateTime = cursor.getLong(cursor.getColumnIndex(ColumnName.CREATE_TIME));
        mPhotoNum = cursor.getInt(cursor.getColumnIndex(ColumnName.PHOTO_NUM));
        mLocalPath = cursor.getString(cursor.getColumnIndex(ColumnName.LPATH));
        mSource = cursor.getString(cursor.getColumnIndex(ColumnName.SOURCE));
        mTotalSize = cursor.getLong(cursor.getColumnIndex(ColumnName.TOTAL_SIZE));
        mGarbage = cursor.getInt(cursor.getColumnIndex(ColumnName.GARBAGE));
        mDirty = cursor.getInt(cursor.getColumnIndex(ColumnName.DIRTY));
        mRelativeBucketId = cursor.getString(cursor.getColumnIndex(ColumnName.RELATIVE_BUCKET_ID));
        mHide = cursor.getInt(cursor.getColumnIndex(ColumnName.HIDE));
        mEmptyShow = cursor.getInt(cursor.getColumnIndex(ColumnName.EMPTYSHOW));
        mSortIndex = cursor.getInt(cursor.getColumnIndex(ColumnName.SORT_INDEX));
        mUploadStatus = cursor.getInt(cursor.getColumnIndex(ColumnName.UPLOAD_STATUS));
        mOnCloud = cursor.getInt(cursor.getColumnIndex(ColumnName.ON_CLOUD));
        mSideStatus = cursor.getInt(cursor.getColumnIndex(ColumnName.SIDE_STATUS));
        mTimeStamp = cursor.getLong(cursor.getColumnIndex(ColumnName.TIME_STAMP));
        mHdcUploadStatus = cursor.getInt(cursor.getColumnIndex(ColumnName.HDC_UPLOAD_STATUS));
        mOnHdc = cursor.getInt(cursor.getColumnIndex(ColumnName.ON_HDC));
        checkAlbumId();
    }

    /**
     * Builds an album from cloud data. The relative bucket id is computed from lPath with
     * GalleryUtils.getBucketId rather than taken from the data, so it always matches the path the
     * album arrives with.
     */
    public GalleryAlbum(GeneralAlbumData generalAlbumData) {
        if (generalAlbumData == null) {
            return;
        }
        mAlbumId = generalAlbumData.getAlbumId();
        mAlbumName = generalAlbumData.getAlbumName();
        mCreateTime = generalAlbumData.getCreateTime();
        mPhotoNum = generalAlbumData.getPhotoNum();
        mLocalPath = generalAlbumData.getLpath();
        mSource = generalAlbumData.getSource();
        mTotalSize = generalAlbumData.getSize();
        mGarbage = generalAlbumData.getGarbage();
        mRelativeBucketId = String.valueOf(GalleryUtils.getBucketId(mLocalPath));
        // The expand JSON carries hide, emptyShow, sortIndex and sideStatus; each key is applied
        // only if parsing produced it, otherwise the field keeps its default 0.
        ContentValues expandValues = getGalleryAlbumExpandInfo(generalAlbumData.getExpandString());
        if (expandValues.containsKey(ColumnName.HIDE)) {
            mHide = expandValues.getAsInteger(ColumnName.HIDE);
        }
        if (expandValues.containsKey(ColumnName.EMPTYSHOW)) {
            mEmptyShow = expandValues.getAsInteger(ColumnName.EMPTYSHOW);
        }
        if (expandValues.containsKey(ColumnName.SORT_INDEX)) {
            mSortIndex = expandValues.getAsInteger(ColumnName.SORT_INDEX);
        }
        if (expandValues.containsKey(ColumnName.SIDE_STATUS)) {
            mSideStatus = expandValues.getAsInteger(ColumnName.SIDE_STATUS);
        }
        // An album that comes from the cloud is marked as on the cloud, and both upload statuses
        // are set from the sync-all switches and the album id, not from the cloud data.
        mOnCloud = FLAG_ON;
        mUploadStatus = getAlbumDefaultUploadStatus(mAlbumId, true);
        mHdcUploadStatus = getAlbumDefaultUploadStatus(mAlbumId, false);
        checkAlbumId();
    }

    /**
     * Null gives a new empty album and leaves this one untouched. Otherwise only the keys present
     * change, and this is returned. createTime is read as a long.
     */
    public GalleryAlbum updateWithDistributedValues(Map<String, Object> value) {
        if (value == null) {
            return new GalleryAlbum();
        }

        // Each field changes only when its key is in the map, so a partial map from a peer device
        // leaves the other fields, including photo counts and upload flags it does not carry,
        // untouched.
        if (value.containsKey(ColumnName.ALBUM_ID)) {
            mAlbumId = DistributedDataMapUtils.getAsString(value, ColumnName.ALBUM_ID);
        }
        if (value.containsKey(ColumnName.ALBUM_NAME)) {
            mAlbumName = DistributedDataMapUtils.getAsString(value, ColumnName.ALBUM_NAME);
        }
        if (value.containsKey(ColumnName.LPATH)) {
            mLocalPath = DistributedDataMapUtils.getAsString(value, ColumnName.LPATH);
        }
        if (value.containsKey(ColumnName.RELATIVE_BUCKET_ID)) {
            mRelativeBucketId = DistributedDataMapUtils.getAsString(value, ColumnName.RELATIVE_BUCKET_ID);
        }
        if (value.containsKey(ColumnName.HIDE)) {
            mHide = DistributedDataMapUtils.getAsInteger(value, ColumnName.HIDE);
        }
        if (value.containsKey(ColumnName.EMPTYSHOW)) {
            mEmptyShow = DistributedDataMapUtils.getAsInteger(value, ColumnName.EMPTYSHOW);
        }
        if (value.containsKey(ColumnName.SORT_INDEX)) {
            mSortIndex = DistributedDataMapUtils.getAsInteger(value, ColumnName.SORT_INDEX);
        }
        if (value.containsKey(ColumnName.UPLOAD_STATUS)) {
            mUploadStatus = DistributedDataMapUtils.getAsInteger(value, ColumnName.UPLOAD_STATUS);
        }
        if (value.containsKey(ColumnName.SIDE_STATUS)) {
            mSideStatus = DistributedDataMapUtils.getAsInteger(value, ColumnName.SIDE_STATUS);
        }
        if (value.containsKey(ColumnName.CREATE_TIME)) {
            mCreateTime = DistributedDataMapUtils.getAsLong(value, ColumnName.CREATE_TIME);
        }
        // The id is checked again because this update may have changed the album id or the local
        // path it is checked against.
        checkAlbumId();
        return this;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public int getEmptyShow() {
        return mEmptyShow;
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

    public int getUploadStatus() {
        return mUploadStatus;
    }

    public int getHdcUploadStatus() {
        return mHdcUploadStatus;
    }

    public String getRelativeBucketId() {
        return this.mRelativeBucketId;
    }

    public String getAlbumName() {
        return this.mAlbumName;
    }

    public int getOnHdc() {
        return mOnHdc;
    }

    /**
     * Returns a clone so callers may edit their projection without altering the shared array that
     * every query here and PROJECTIONS-based consumers rely on.
     */
    public static String[] copyProjection() {
        return PROJECTIONS.clone();
    }

    /**
     * Replaces mAlbumId with the id returned by checkAlbumIdByBucketId for this path and its
     * bucket id. If that call throws anything, the old id is kept and only a log line is written.
     */
    private void checkAlbumId() {
        try {
            this.mAlbumId = PhotoShareDataUtils.checkAlbumIdByBucketId(this.mLocalPath,
                    GalleryUtils.getBucketId(this.mLocalPath), this.mAlbumId);
        } catch (SQLException e) {
            LOG.d("check albumId failed SQLException!");
        } catch (Throwable e) {
            LOG.d("check albumId failed!");
        }
    }

    /**
     * Values for the cloud-facing columns: upload status, hdc upload status, onHdc and timestamp
     * are left out, so update(true) does not overwrite them. The album id put here is the checked
     * id, while mAlbumId itself is not changed.
     */
    public ContentValues getCloudValues() {
        ContentValues values = new ContentValues();
        try {
            values.put(ColumnName.ALBUM_ID, PhotoShareDataUtils.checkAlbumIdByBucketId(this.mLocalPath,
                    GalleryUtils.getBucketId(this.mLocalPath), this.mAlbumId));
        } catch (SQLException e) {
            // If the check throws, ALBUM_ID is absent from the result rather than holding the
            // unchecked mAlbumId.
            LOG.d("check albumId failded SQLException!");
        } catch (Throwable e) {
            LOG.d("check albumId failded!");
        }
        values.put(ColumnName.ALBUM_NAME, this.mAlbumName);
        values.put(ColumnName.CREATE_TIME, this.mCreateTime);
        values.put(ColumnName.PHOTO_NUM, this.mPhotoNum);
        values.put(ColumnName.LPATH, this.mLocalPath);
        values.put(ColumnName.SOURCE, this.mSource);
        values.put(ColumnName.TOTAL_SIZE, this.mTotalSize);
        values.put(ColumnName.GARBAGE, this.mGarbage);
        values.put(ColumnName.DIRTY, this.mDirty);
        values.put(ColumnName.RELATIVE_BUCKET_ID, this.mRelativeBucketId);
        values.put(ColumnName.HIDE, this.mHide);
        values.put(ColumnName.EMPTYSHOW, this.mEmptyShow);
        values.put(ColumnName.SORT_INDEX, this.mSortIndex);
        values.put(ColumnName.ON_CLOUD, this.mOnCloud);
        values.put(ColumnName.SIDE_STATUS, this.mSideStatus);
        return values;
    }

    /**
     * The full row: the cloud values plus the upload flags and timestamp. Insert, batch update,
     * equality checks and full clone all rely on this set of keys.
     */
    public ContentValues getValues() {
        ContentValues values = getCloudValues();
        values.put(ColumnName.UPLOAD_STATUS, this.mUploadStatus);
        values.put(ColumnName.HDC_UPLOAD_STATUS, this.mHdcUploadStatus);
        values.put(ColumnName.ON_HDC, this.mOnHdc);
        values.put(ColumnName.SIDE_STATUS, this.mSideStatus);
        values.put(ColumnName.TIME_STAMP, this.mTimeStamp);
        return values;
    }

    /**
     * Only the columns shared with peer devices are written; counts, sizes, dirty state and upload
     * flags stay local. updateWithDistributedValues reads the same keys back.
     */
    public ContentValues getDistributedValues() {
        ContentValues values = new ContentValues();
        try {
            values.put(ColumnName.ALBUM_ID, PhotoShareDataUtils.checkAlbumIdByBucketId(this.mLocalPath,
                    GalleryUtils.getBucketId(this.mLocalPath), this.mAlbumId));
        } catch (SQLException e) {
            LOG.d("check albumId failded SQLException!");
        } catch (Throwable e) {
            LOG.d("check albumId failded!");
        }
        values.put(ColumnName.ALBUM_NAME, this.mAlbumName);
        values.put(ColumnName.CREATE_TIME, this.mCreateTime);
        values.put(ColumnName.LPATH, this.mLocalPath);
        values.put(ColumnName.RELATIVE_BUCKET_ID, this.mRelativeBucketId);
        values.put(ColumnName.HIDE, this.mHide);
        values.put(ColumnName.EMPTYSHOW, this.mEmptyShow);
        values.put(ColumnName.SORT_INDEX, this.mSortIndex);
        values.put(ColumnName.SIDE_STATUS, this.mSideStatus);
        return values;
    }

    /**
     * Builds the expand JSON that getGalleryAlbumExpandInfo reads. Each present key is stored as a
     * string, so hide 1 and sortIndex 3 give a map {hide: "1", sortIndex: "3"}; null or key-less
     * values give an empty map.
     */
    public static String getExpandString(ContentValues values) {
        Map expandMap = new HashMap();
        if (values == null) {
            return PhotoShareDataUtils.getJasonString(expandMap);
        }

        if (values.containsKey(ColumnName.HIDE)) {
            expandMap.put(ColumnName.HIDE, String.valueOf(values.getAsInteger(ColumnName.HIDE)));
        }
        if (values.containsKey(ColumnName.EMPTYSHOW)) {
            expandMap.put(ColumnName.EMPTYSHOW, String.valueOf(values.getAsInteger(ColumnName.EMPTYSHOW)));
        }
        if (values.containsKey(ColumnName.SORT_INDEX)) {
            expandMap.put(ColumnName.SORT_INDEX, String.valueOf(values.getAsInteger(ColumnName.SORT_INDEX)));
        }
        if (values.containsKey(ColumnName.SIDE_STATUS)) {
            expandMap.put(ColumnName.SIDE_STATUS, String.valueOf(values.getAsInteger(ColumnName.SIDE_STATUS)));
        }
        return PhotoShareDataUtils.getJasonString(expandMap);
    }

    /**
     * Counts rows through the provider; where and args go to it unchanged.
     */
    public static int queryCount(String where, String[] args) {
        return GalleryDatabaseUtils.queryCount(URI, where, args);
    }

    /**
     * Long.MAX_VALUE as the limit means every matching row is read.
     */
    public static List<GalleryAlbum> query(String selection, String[] selectionArg, String order) {
        return query(selection, selectionArg, order, Long.MAX_VALUE);
    }

    /**
     * Reads pages of 200 rows until a short page, a null cursor, an error or the requested count.
     * Each row becomes a GalleryAlbum, so each one also runs the album id check. On any error the
     * rows read so far are returned.
     */
    public static List<GalleryAlbum> query(String selection, String[] selectionArg, String order, long count) {
        List<GalleryAlbum> result = new ArrayList(INIT_SIZE);
        // A negative count returns an empty list without touching the database; a count of 0 still
        // reads the first page and then trims it to nothing.
        if (count < 0) {
            LOG.e("query album count < 0");
            return result;
        }

        int readSuccessNum = 0;
        Cursor cursor = null;
        boolean bReadFinish = false;
        do {
            try {
                // read the table in pages of 200 rows
                cursor = query(readSuccessNum, 200, selection, selectionArg, order);
                if (cursor != null) {
                    // Fewer than 200 rows means this is the last page. A full page is read again
                    // at the next offset, so exactly 200 matching rows costs one extra empty
                    // query.
                    if (cursor.getCount() < 200) {
                        bReadFinish = true;
                    }
                    while (cursor.moveToNext()) {
                        GalleryAlbum album = new GalleryAlbum(cursor);
                        result.add(album);
                        readSuccessNum++;
                    }
                    // The count is checked only after a whole page, so the list can overshoot by
                    // up to a page. For count 250: page one gives 200 and reading goes on, page
                    // two brings 400 and stops, and the result is cut to 250.
                    if (result.size() >= count) {
                        bReadFinish = true;
                    }
                } else {
                    bReadFinish = true;
                }
            } catch (SecurityException e) {
                // Security, index and other exceptions all end the loop; the cursor is still
                // closed in finally and partial results are kept.
                LOG.e("query gallery album error SecurityException IndexOutOfBoundsException");
                bReadFinish = true;
            } catch (IndexOutOfBoundsException e) {
                LOG.e("query gallery album error SecurityException IndexOutOfBoundsException");
                bReadFinish = true;
            } catch (Exception e) {
                LOG.e("query gallery album error");
                bReadFinish = true;
            } finally {
                Utils.closeSilently(cursor);
            }
        } while (!bReadFinish);
        if (result.size() > count) {
            // subList returns a view backed by the full list, so callers see only the first count
            // albums while the rest stay referenced.
            return result.subList(0, (int) count);
        }
        return result;
    }

    static Cursor query(int offset, int limit, String selection, String[] selectionArg, String order) {
        // The limit parameter is offset comma size; for the second page it reads 200,200. How the
        // provider applies it is up to GalleryDatabaseUtils.
        Uri uri = URI.buildUpon().appendQueryParameter("limit", offset + "," + limit).build();
        return GalleryDatabaseUtils.query(uri, PROJECTIONS, selection, selectionArg, order);
    }

    /**
     * Looks for the marker file under each inner and outer storage root and stops at the first
     * hit. The storage path and bucketPath are joined with nothing in between, so bucketPath must
     * bring its own leading separator. Empty or null arguments return false at once.
     */
    public static boolean checkSuffixExists(String bucketPath, String suffix) {
        boolean exists = false;
        if (TextUtils.isEmpty(bucketPath)
                || TextUtils.isEmpty(suffix)) {
            return exists;
        }
        String path = bucketPath + File.separator + suffix;
        for (GalleryStorage storage : GalleryStorageManager.getInstance().getInnerAndOuterStorage()) {
            if (storage != null
                    && storage.getPath() != null
                    && new File(storage.getPath() + path).exists()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Turns marker files into flags: a .hidden file sets HIDE to 1 and a .emptyshow file sets
     * EMPTYSHOW to 1. Markers only ever set flags here; a missing marker does not clear a flag
     * already in values.
     */
    private static void updatePathHiddenOrEmpty(ContentValues values) {
        try {
            String path = values.getAsString(ColumnName.LPATH);
            if (checkSuffixExists(path, ".hidden")) {
                LOG.d("set album hide");
                // The camera path and /Pictures/Screenshots are never hidden, even when a .hidden
                // marker is found; HIDE is forced to 0 for them.
                if (ConstantUtils.CAMERA_PATH.equalsIgnoreCase(path)
                        || "/Pictures/Screenshots".equalsIgnoreCase(path)) {
                    LOG.e("error to set special album hidden.");
                    values.put(ColumnName.HIDE, 0);
                } else {
                    values.put(ColumnName.HIDE, 1);
                }
            }
            if (checkSuffixExists(path, ".emptyshow")) {
                LOG.d("set album emptyshow");
                values.put(ColumnName.EMPTYSHOW, 1);
            }
        } catch (IndexOutOfBoundsException e) {
            LOG.d("checkPathHiddenOrEmpty error IndexOutOfBoundsException");
        } catch (Throwable e) {
            LOG.d("checkPathHiddenOrEmpty error");
        }
    }

    /**
     * Sets SIDE_STATUS from the .inside and .outside markers and, failing those, from the white
     * list. If values has no SIDE_STATUS key the comparison below unboxes null and throws, the
     * catch logs it, and no default is assigned.
     */
    public static void updatePathSideStatus(ContentValues values) {
        if (values == null) {
            return;
        }

        try {
            String path = values.getAsString(ColumnName.LPATH);
            if (checkSuffixExists(path, ".inside")) {
                LOG.d("set a album moveIn");
                values.put(ColumnName.SIDE_STATUS, MOVE_IN);
            }
            // The .outside check runs second, so a folder holding both markers ends up as
            // MOVE_OUT.
            if (checkSuffixExists(path, ".outside")) {
                LOG.d("set a album moveOut");
                values.put(ColumnName.SIDE_STATUS, MOVE_OUT);
            }
            // Only albums still at MOVE_DEFAULT are decided here: a relative bucket id on
            // AlbumListUtils' white list becomes MOVE_OUT, any other becomes MOVE_IN. Example: no
            // markers and a white-listed id give MOVE_OUT.
            if (values.getAsInteger(ColumnName.SIDE_STATUS) == MOVE_DEFAULT) {
                if (AlbumListUtils.isWhiteList(values.getAsString(ColumnName.RELATIVE_BUCKET_ID))) {
                    values.put(ColumnName.SIDE_STATUS, MOVE_OUT);
                } else {
                    values.put(ColumnName.SIDE_STATUS, MOVE_IN);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LOG.d("checkPathSideStatus error IndexOutOfBoundsException");
        } catch (Throwable e) {
            LOG.d("checkPathSideStatus error");
        }
    }

    /**
     * Only switches flags on; false leaves ON_CLOUD and ON_HDC as they were in values.
     */
    private static void updateAlbumUploadStatus(ContentValues values, boolean formCloud, boolean formHdc) {
        if (formCloud) {
            values.put(ColumnName.ON_CLOUD, FLAG_ON);
        }
        if (formHdc) {
            values.put(ColumnName.ON_HDC, FLAG_ON);
        }
    }

    /**
     * Same as the next method with no previous name for the album.
     */
    private static void makeAlbumNameUnique(GalleryAlbum album, ContentValues values, boolean fromCloud,
            Set<String> excludeAlbumNames) {
        makeAlbumNameUnique(album, values, fromCloud, excludeAlbumNames, null);
    }

    /**
     * The starting name is always the album object's own name, not the current ALBUM_NAME in
     * values, so calling this twice on the same values (as bulkInsert does for cloud and hdc)
     * makes the second call's result the one stored. The names already taken in this batch are
     * passed in so two albums in one batch do not end with the same name.
     */
    private static void makeAlbumNameUnique(GalleryAlbum album, ContentValues values, boolean fromCloud,
            Set<String> excludeAlbumNames, String previousName) {
        ContentValues cvs = album.getValues();
        String oldName = cvs.getAsString(ColumnName.ALBUM_NAME);
        String newName = GalleryUtils.getDefaultAlbumName(
                oldName, excludeAlbumNames, previousName);

        values.put(ColumnName.ALBUM_NAME, newName);
        // When the album came from a sync source, its values are not at dirty 1, and the name had
        // to change, dirty is set to 2 so the new name is marked changed; an unchanged name leaves
        // dirty alone.
        boolean unsyncAlbum = values.containsKey(ColumnName.DIRTY) && values.getAsInteger(ColumnName.DIRTY) == 1;
        boolean sync = fromCloud && !unsyncAlbum;
        if (sync && !TextUtils.equals(oldName, newName)) {
            values.put(ColumnName.DIRTY, 2);
        }
    }

    /**
     * Rewrites ALBUM_ID in the values with the checked id for the LPATH and its bucket id. If the
     * check throws, the values keep whatever id they had.
     */
    public static void makeAlbumIdValid(ContentValues values) {
        if (values == null) {
            return;
        }

        try {
            String albumId = values.getAsString(ColumnName.ALBUM_ID);
            String bucketPath = values.getAsString(ColumnName.LPATH);
            values.put(ColumnName.ALBUM_ID, PhotoShareDataUtils.checkAlbumIdByBucketId(bucketPath,
                    GalleryUtils.getBucketId(bucketPath), albumId));
        } catch (SQLException e) {
            LOG.d("makeAlbumIdValid failded SQLException!");
        } catch (Throwable e) {
            LOG.d("makeAlbumIdValid failded!");
        }
    }

    /**
     * Queues relative bucket id to {albumId, lPath, albumName} for a later
     * CloudAlbumIdUtils.addAll; a second album with the same bucket id replaces the first entry.
     * Any exception drops only this entry.
     */
    private static void updateAlbumIdMap(HashMap<String, ContentValues> albumIdMap, ContentValues values) {
        try {
            ContentValues albumValues = new ContentValues();
            albumValues.put(ColumnName.ALBUM_ID, values.getAsString(ColumnName.ALBUM_ID));
            albumValues.put(ColumnName.LPATH, values.getAsString(ColumnName.LPATH));
            albumValues.put(ColumnName.ALBUM_NAME, values.getAsString(ColumnName.ALBUM_NAME));
            albumIdMap.put(values.getAsString(ColumnName.RELATIVE_BUCKET_ID), albumValues);
        } catch (SQLException e) {
            LOG.d("check albumId failded! SQLException!");
        } catch (Throwable e) {
            LOG.d(CHECK_FAIL);
        }
    }

    /**
     * Keeps the id cache in line with a single write. Dirty 4 with an album id removes that id; an
     * empty bucket id does nothing; all four values present adds an entry; otherwise update is
     * called with whatever fields are set, some possibly null.
     */
    private static void updateAlbumIdMap(ContentValues values) {
        String relativeBuckeId = values.getAsString(ColumnName.RELATIVE_BUCKET_ID);
        String albumId = values.getAsString(ColumnName.ALBUM_ID);
        String path = values.getAsString(ColumnName.LPATH);
        String albumName = values.getAsString(ColumnName.ALBUM_NAME);

        if (values.containsKey(ColumnName.DIRTY)
                && values.getAsInteger(ColumnName.DIRTY) == 4
                && !TextUtils.isEmpty(albumId)) {
            CloudAlbumIdUtils.remove(albumId);
        } else if (TextUtils.isEmpty(relativeBuckeId)) {
            return;
        } else if (!TextUtils.isEmpty(relativeBuckeId)
                && !TextUtils.isEmpty(albumId)
                && !TextUtils.isEmpty(path)
                && !TextUtils.isEmpty(albumName)) {
            CloudAlbumIdUtils.add(relativeBuckeId, albumId, path, albumName);
        } else {
            CloudAlbumIdUtils.update(relativeBuckeId, albumId, path, albumName);
        }
    }

    /**
     * Updates existing rows in one provider batch, one operation per album keyed by relative
     * bucket id, and then adds all of them to the id cache. It neither invalidates the hidden
     * clauses nor touches marker files.
     */
    private static void batchUpdateAlbum(List<GalleryAlbum> albums, HashMap<String, String> prevNames) {
        if (albums == null) {
            return;
        }

        final int size = albums.size();
        Set<String> excludeAlbumNames = new HashSet(size);
        HashMap<String, ContentValues> albumIdMap = new HashMap();
        ArrayList<ContentProviderOperation> operations = new ArrayList(size);
        for (GalleryAlbum album : albums) {
            ContentValues values = album.getValues();
            String relativeBucketId = values.getAsString(ColumnName.RELATIVE_BUCKET_ID);
            // prevNames must not be null, since it is looked up for every album. getAsBoolean on
            // the integer ON_CLOUD column gives true for any non-zero value.
            makeAlbumNameUnique(album, values, album.getCloudValues().getAsBoolean(ColumnName.ON_CLOUD),
                    excludeAlbumNames, prevNames.get(relativeBucketId));
            // Each chosen name joins the exclude set before the next album is processed, so later
            // albums in the batch avoid it.
            excludeAlbumNames.add(values.getAsString(ColumnName.ALBUM_NAME));
            operations.add(ContentProviderOperation.newUpdate(URI)
                    .withSelection(ColumnName.RELATIVE_BUCKET_ID + EQUALS_VALUE, new String[]{relativeBucketId})
                    .withValues(values)
                    .build());
            updateAlbumIdMap(albumIdMap, values);
        }

        DbUtils.applyBatch(null, operations);
        // The cache is filled even when the batch reports failures, since the batch result is not
        // checked.
        CloudAlbumIdUtils.addAll(albumIdMap);
    }

    /**
     * Splits incoming albums by whether a local row (any dirty except 4) already has the same
     * relative bucket id. Matches are updated in place, keeping their local name as the previous
     * name; the caller's list is then refilled with only the albums that still need inserting.
     * Example: incoming buckets A and B with local A leaves the list holding just B.
     */
    private static void updateSameAlbum(List<GalleryAlbum> albums) {
        if (albums == null) {
            return;
        }
        List<GalleryAlbum> localAlbums = query(DELETE_UNSYNC_EXCLUDE, null, null);
        HashMap<String, String> localRelativeBucketIdMap = new HashMap<String, String>(localAlbums.size());
        for (GalleryAlbum album : localAlbums) {
            localRelativeBucketIdMap.put(album.mRelativeBucketId, album.mAlbumName);
        }
        final int size = albums.size();
        List<GalleryAlbum> albumsToUpdate = new ArrayList<GalleryAlbum>(size);
        HashMap<String, String> prevNames = new HashMap<String, String>(size);
        List<GalleryAlbum> albumsToAdd = new ArrayList<GalleryAlbum>(size);
        for (GalleryAlbum cloudAlbum : albums) {
            ContentValues cloudAlbumValues = cloudAlbum.getValues();
            String cloudRelativeBucketId = cloudAlbumValues.getAsString(ColumnName.RELATIVE_BUCKET_ID);
            if (localRelativeBucketIdMap.containsKey(cloudRelativeBucketId)) {
                albumsToUpdate.add(cloudAlbum);
                prevNames.put(cloudRelativeBucketId, localRelativeBucketIdMap.get(cloudRelativeBucketId));
            } else {
                albumsToAdd.add(cloudAlbum);
            }
        }
        LOG.d("full clone updateSameAlbum upt:" + albumsToUpdate.size() + " add:" + albumsToAdd.size());
        batchUpdateAlbum(albumsToUpdate, prevNames);
        albums.clear();
        albums.addAll(albumsToAdd);
    }

    /**
     * Insert path that first merges with existing rows. It does not apply marker files, side
     * status or hidden-album handling, unlike the flagged bulkInsert below.
     */
    public static void bulkInsert(List<GalleryAlbum> albumArray) {
        if (albumArray == null || albumArray.size() == 0) {
            return;
        }

        List<ContentValues> cvsArray = new ArrayList(albumArray.size());
        // Must run before the insert loop: it updates matching rows and shrinks the list, and when
        // every album matched there is nothing left to insert.
        updateSameAlbum(albumArray);
        if (albumArray.size() == 0) {
            return;
        }
        try {
            HashMap<String, ContentValues> albumIdMap = new HashMap();
            Set<String> excludeAlbumNames = new HashSet(albumArray.size());
            for (GalleryAlbum album : albumArray) {
                if (checkAlbum(album)) {
                    ContentValues values = album.getValues();
                    makeAlbumNameUnique(album, values, album.getCloudValues().getAsBoolean(ColumnName.ON_CLOUD),
                            excludeAlbumNames);
                    excludeAlbumNames.add(values.getAsString(ColumnName.ALBUM_NAME));
                    // The album id is checked after renaming, against the LPATH in values.
                    makeAlbumIdValid(values);
                    cvsArray.add(values);
                    updateAlbumIdMap(albumIdMap, values);
                }
            }
            ContentValues[] cvs = new ContentValues[cvsArray.size()];
            cvsArray.toArray(cvs);
            int ret = GalleryDatabaseUtils.bulkInsert(URI, cvs);
            // The id cache, hidden clauses, hdc upload state and album cache are refreshed only
            // when at least one row went in.
            if (ret > 0) {
                CloudAlbumIdUtils.addAll(albumIdMap);
                invalidateExcludeHiddenWhereClause();
                HdcUtils.updateHdcAlbumUploadState();
                GalleryAlbumCache.getInstance().init(GalleryUtils.getContext());
            } else {
                LOG.e("fail to insert gallery album");
            }
        } catch (IndexOutOfBoundsException e) {
            LOG.d("bulk insert gallery album failed. IndexOutOfBoundsException");
        } catch (Exception e) {
            LOG.w("bulk insert gallery album failed. ");
        }
    }

    /**
     * Returns false when no row, or fewer rows than prepared, were inserted, or when any step
     * throws; an empty or null list returns true. formCloud and formHdc mark where the albums came
     * from and steer naming, flags and hidden-album handling.
     */
    public static boolean bulkInsert(List<GalleryAlbum> albumArray, boolean formCloud, boolean formHdc) {
        boolean result = true;

        if (albumArray == null || albumArray.size() == 0) {
            return result;
        }

        List<ContentValues> cvsArray = new ArrayList(albumArray.size());
        List<GalleryAlbum> originalAlbums = new ArrayList<GalleryAlbum>(albumArray.size());
        // A copy of the list as passed in, kept for GalleryAlbumSort.updateSortIndex along with
        // the prepared values.
        originalAlbums.addAll(albumArray);
        try {
            HashMap<String, ContentValues> albumIdMap = new HashMap();
            Set<String> excludeAlbumNames = new HashSet(albumArray.size());
            for (GalleryAlbum album : albumArray) {
                if (!checkAlbum(album)) {
                    continue;
                }
                ContentValues values = album.getValues();
                // Order matters here: marker flags first, then side status, sync flags and names,
                // and the id check last, so updateHiddenAlbums sees final HIDE and ALBUM_ID
                // values.
                updatePathHiddenOrEmpty(values);
                updatePathSideStatus(values);
                updateAlbumUploadStatus(values, formCloud, formHdc);
                // Both calls start from the album's own name; when both sources are set, the hdc
                // call's result is the name stored and added to the exclude set.
                makeAlbumNameUnique(album, values, formCloud, excludeAlbumNames);
                makeAlbumNameUnique(album, values, formHdc, excludeAlbumNames);
                excludeAlbumNames.add(values.getAsString(ColumnName.ALBUM_NAME));
                makeAlbumIdValid(values);
                updateHiddenAlbums(values, formCloud);
                updateHiddenAlbums(values, formHdc);
                cvsArray.add(values);
                // Albums from the hdc source are not put into the cloud id cache.
                if (!formHdc) {
                    updateAlbumIdMap(albumIdMap, values);
                }
            }
            // Garbage-album rows are added before the insert, so the garbage table can already be
            // updated even if the album insert then fails.
            checkAndUpdateGarbageAlbum(cvsArray);
            GalleryAlbumSort.updateSortIndex(cvsArray, originalAlbums);

            final int size = cvsArray.size();
            ContentValues[] cvs = new ContentValues[size];
            cvsArray.toArray(cvs);
            int ret = GalleryDatabaseUtils.bulkInsert(URI, cvs);
            // A partial insert still counts as failure, yet the caches below are refreshed because
            // some rows did land.
            if (ret != size) {
                result = false;
            }
            if (ret > 0) {
                CloudAlbumIdUtils.addAll(albumIdMap);
                invalidateExcludeHiddenWhereClause();
                HdcUtils.updateHdcAlbumUploadState();
                GalleryAlbumCache.getInstance().init(GalleryUtils.getContext());
            } else {
                LOG.e("fail to insert gallery album");
                return false;
            }
        } catch (IndexOutOfBoundsException e) {
            result = false;
            LOG.d("bulk insert gallery album failed. IndexOutOfBoundsException");
        } catch (Exception e) {
            result = false;
            LOG.w("bulk insert gallery album failed. ");
        }
        return result;
    }

    /**
     * Needs HIDE and ALBUM_ID in values; a missing one makes the check throw and the caller's
     * catch turns the whole insert into a failure. For a sync-sourced hidden album other than
     * default-album-4, and when hiding photos is supported, the hidden-move state is set. For
     * default-album-4 arriving with HIDE 0, the hidden cancel flag is set and the row is stored
     * with HIDE 1 and dirty 2.
     */
    private static void updateHiddenAlbums(ContentValues values, boolean formCloud) {
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()
                && formCloud && values.getAsInteger(ColumnName.HIDE) == FLAG_HIDE
                && !values.getAsString(ColumnName.ALBUM_ID).equals("default-album-4")) {
            HideUtils.getInstance().setMoveToHiddenAlbumState(FLAG_HIDE);
        }
        if (formCloud && values.getAsInteger(ColumnName.HIDE) == FLAG_DEFALUT
                && "default-album-4".equals(values.getAsString(ColumnName.ALBUM_ID))) {
            LOG.d("hiddenAlbum cancel hide");
            HideUtils.getInstance().setHiddenAlbumCancel(true);
            values.put(ColumnName.HIDE, 1);
            values.put(ColumnName.DIRTY, 2);
        }
    }

    /**
     * getValues always builds a new ContentValues, so only null albums are filtered out.
     */
    private static boolean checkAlbum(GalleryAlbum album) {
        return album != null && album.getValues() != null;
    }

    /**
     * For each album path not already in the garbage table but lying under a known cache_dir, adds
     * a garbage entry with that row's app name and the album path. The prepared entries are bulk
     * inserted into the GarbageAlbum table, even when there are none.
     */
    private static void checkAndUpdateGarbageAlbum(List<ContentValues> cvsArray) {
        ArrayList<ContentValues> garbageArray = new ArrayList<ContentValues>();
        for (ContentValues value : cvsArray) {
            String path = value.getAsString(ColumnName.LPATH);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            checkIsSubDir(path, garbageArray);
        }

        ContentValues[] garbageVal = new ContentValues[garbageArray.size()];
        garbageArray.toArray(garbageVal);
        GalleryDatabaseUtils.bulkInsert(GarbageAlbum.URI, garbageVal);
    }

    /**
     * An exact cache_dir match needs nothing new, so the method returns.
     */
    private static void checkIsSubDir(String cacheDir, ArrayList<ContentValues> garbageArray) {
        int count = GalleryDatabaseUtils.queryCount(GarbageAlbum.URI,
                "cache_dir=?", new String[]{cacheDir});
        if (count > 0) {
            return;
        }
        Cursor cursor = null;
        try {
            // The album path is the GLOB subject and cache_dir followed by slash-star the pattern,
            // so any descendant matches: cache_dir /A/cache matches /A/cache/img and /A/cache/x/y.
            // Only the first matching row is used.
            cursor = GalleryDatabaseUtils.query(GarbageAlbum.URI,
                    new String[]{"app_name", "cache_dir"},
                    "? GLOB cache_dir||'/*'",
                    new String[]{cacheDir}, null);
            if (cursor == null) {
                return;
            }
            if (cursor.moveToNext()) {
                String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                String cacheDirectory = cursor.getString(cursor.getColumnIndex("cache_dir"));
                if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(cacheDirectory)) {
                    return;
                }
                Entry entry = new Entry();
                entry.setAppName(appName);
                // The new entry stores the album's own path as its cache dir, not the parent
                // row's, so a later call finds it through the exact-match count.
                entry.setCacheDir(cacheDir);
                garbageArray.add(entry.getValues());
            }
        } finally {
            Utils.closeSilently(cursor);
        }

    }

    /**
     * Changes only the in-memory path, name and bucket id; nothing is written. Because
     * update(values) selects by mRelativeBucketId, calling this first retargets which row later
     * updates hit.
     */
    public void updateInfo(ContentValues values) {
        if (values == null) {
            return;
        }
        if (values.containsKey(ColumnName.LPATH)) {
            this.mLocalPath = values.getAsString(ColumnName.LPATH);
        }
        if (values.containsKey(ColumnName.ALBUM_NAME)) {
            this.mAlbumName = values.getAsString(ColumnName.ALBUM_NAME);
        }
        if (values.containsKey(ColumnName.RELATIVE_BUCKET_ID)) {
            this.mRelativeBucketId = values.getAsString(ColumnName.RELATIVE_BUCKET_ID);
        }
    }

    /**
     * The cloud form leaves the upload status, hdc upload status, onHdc and timestamp columns as
     * they are in the row.
     */
    public int update(boolean formCloud) {
        return update(formCloud ? getCloudValues() : getValues());
    }

    /**
     * Hdc-side update: marks the album as on hdc and drops the id, upload statuses, photo count,
     * onCloud and sort index so those stored values survive.
     */
    public int update() {
        ContentValues values = getValues();
        values.put(ColumnName.ON_HDC, FLAG_ON);
        values.remove(ColumnName.ALBUM_ID);
        values.remove(ColumnName.UPLOAD_STATUS);
        values.remove(ColumnName.HDC_UPLOAD_STATUS);
        values.remove(ColumnName.PHOTO_NUM);
        values.remove(ColumnName.ON_CLOUD);
        values.remove(ColumnName.SORT_INDEX);
        return update(values);
    }

    /**
     * Writes values to the row with this album's relative bucket id. The id cache is adjusted
     * first from the values themselves, before the row write, so a failed write can leave the
     * cache ahead of the table.
     */
    public int update(ContentValues values) {
        if (values == null) {
            return 0;
        }
        updateAlbumIdMap(values);
        // Supplying LPATH here lets updateExtraFile use this album's path directly instead of
        // querying rows with a null selection.
        if (!values.containsKey(ColumnName.LPATH)) {
            values.put(ColumnName.LPATH, this.mLocalPath);
        }
        // Marker files are created or deleted before the row changes, so folder and row agree even
        // though the path is taken from values.
        updateExtraFile(values, null, null);
        // The camera and screenshot buckets can never be hidden; a HIDE key in values is forced to
        // 0, while values without one are left as they are.
        if (String.valueOf(PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID).equalsIgnoreCase(mRelativeBucketId)
                || String.valueOf(PhotoShareUtils.SCREEN_SHOT_RELATIVE_BUCKET_ID).equalsIgnoreCase(mRelativeBucketId)) {
            if (values.containsKey(ColumnName.HIDE)) {
                values.put(ColumnName.HIDE, 0);
            }
        }
        // The hidden clauses are rebuilt lazily only when a row changed.
        int ret = GalleryDatabaseUtils.update(URI, values, ColumnName.RELATIVE_BUCKET_ID + EQUALS_VALUE, new String[]{String.valueOf(this.mRelativeBucketId)});
        if (ret > 0) {
            invalidateExcludeHiddenWhereClause();
        }
        return ret;
    }

    /**
     * Stops updating at the first failure: the && short-circuits, so for albums a, b, c where b's
     * update returns 0, c is never written and the result is false. A null list returns true.
     */
    public static boolean update(List<GalleryAlbum> albums, boolean formCloud) {
        if (albums ==  null) {
            return true;
        }
        boolean result = true;
        for (GalleryAlbum album : albums) {
            result = result && album.update(formCloud) > 0;
        }
        return result;
    }

    /**
     * Selection form of update. When values carry a flag but no LPATH, updateExtraFile finds the
     * affected albums with the same selection to place or remove marker files. Values must not be
     * null, because both helpers read them before any check.
     */
    public static int update(ContentValues values, String selection, String[] selectionArg) {
        updateAlbumIdMap(values);
        updateExtraFile(values, selection, selectionArg);
        int ret = GalleryDatabaseUtils.update(URI, values, selection, selectionArg);
        if (ret > 0) {
            invalidateExcludeHiddenWhereClause();
        }
        return ret;
    }

    /**
     * Same short-circuit as the list form of update: after the first hdc update that changes no
     * row, the remaining albums are skipped and false is returned.
     */
    public static boolean updateHdc(List<GalleryAlbum> albums) {
        if (albums ==  null) {
            return true;
        }
        boolean result = true;
        for (GalleryAlbum album : albums) {
            result = result && album.update() > 0;
        }
        return result;
    }

    /**
     * Applies full values to rows keyed by their relative bucket id in one batch. No id cache,
     * marker file or hidden clause is touched, and the results are only logged.
     */
    public static void updateHdcValues(List<ContentValues> cvsArray) {
        if (ListUtil.isEmpty(cvsArray)) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(cvsArray.size());
        for (ContentValues values : cvsArray) {
            String relativeBucketId = values.getAsString(ColumnName.RELATIVE_BUCKET_ID);
            operations.add(ContentProviderOperation.newUpdate(URI)
                    .withSelection(ColumnName.RELATIVE_BUCKET_ID + EQUALS_VALUE, new String[]{relativeBucketId})
                    .withValues(values)
                    .build());
        }
        ContentProviderResult[] results = DbUtils.applyBatch(null, operations);
        LOG.d("updateHdcValues resultContents: " + Arrays.toString(results));
    }

    /**
     * Applies name, dirty and hide from values to the in-memory album only; nothing is written.
     */
    public void updateNewValues(ContentValues values) {
        if (values == null) {
            return;
        }

        if (values.containsKey(ColumnName.ALBUM_NAME)) {
            mAlbumName = values.getAsString(ColumnName.ALBUM_NAME);
        }
        if (values.containsKey(ColumnName.DIRTY)) {
            mDirty = values.getAsInteger(ColumnName.DIRTY);
        }

        if (values.containsKey(ColumnName.HIDE)) {
            mHide = values.getAsInteger(ColumnName.HIDE);
        }
    }

    /**
     * Deletes by album id and, if a row went, drops that id from the cache and the hidden clauses.
     */
    public int delete() {
        int ret = GalleryDatabaseUtils.delete(URI,
                ColumnName.ALBUM_ID + EQUALS_VALUE,
                new String[]{String.valueOf(this.mAlbumId)});
        if (ret > 0) {
            CloudAlbumIdUtils.remove(mAlbumId);
            invalidateExcludeHiddenWhereClause();
        }
        return ret;
    }

    /**
     * Since the deleted ids are not known, the whole id map is cleared rather than single entries.
     */
    public static int delete(String selection, String[] selectionArg) {
        int ret = GalleryDatabaseUtils.delete(URI, selection, selectionArg);
        if (ret > 0) {
            CloudAlbumIdUtils.clearAlbumIdMap();
            invalidateExcludeHiddenWhereClause();
        }
        return ret;
    }

    /**
     * Deletable only when no media row has this relative bucket id and, when syncState is 0, none
     * also matches by album id or bucket with the recycle and local id filters. For any other
     * syncState the second count stays 0, so the bucket count alone decides.
     */
    public boolean isAlbumDeleteAble(int syncState) {
        boolean deleteAble = true;
        int count = GalleryMediaUtils.queryCount("relative_bucket_id = ? ",
                new String[]{mRelativeBucketId});
        int galleryMediaFileCount = 0;
        if (syncState == 0) {
            galleryMediaFileCount = GalleryMediaUtils.queryCount("(albumId = ? OR relative_bucket_id = ? )"
                    + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                    + " AND (local_media_id > 0 OR local_media_id = -3)",
                    new String[]{this.mAlbumId, this.mRelativeBucketId});
            LOG.d("isAlbumDeleteAble count:" + count
                    + " galleryMediaFileCount:" + galleryMediaFileCount);
        } else {
            LOG.d("isAlbumDeleteAble, the album:" + LogUtils.garbleFileName(mAlbumName) + " is in sycned");
        }
        if (count != 0 || galleryMediaFileCount != 0) {
            deleteAble = false;
        }
        return deleteAble;
    }

    /**
     * True when at least one media row in this bucket, outside the excluded recycle flags, has
     * dirty 2 or 8.
     */
    public boolean isContainModifiedFiles() {
        boolean needUpload = GalleryMediaUtils.queryCount("relative_bucket_id = ?"
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                + " AND (dirty = ? OR dirty = ?)",
                new String[]{mRelativeBucketId,
                String.valueOf(2),
                String.valueOf(8)}) > 0;
        return needUpload;
    }

    /**
     * Only the first album with the name and dirty != 4 is examined; a folder with a localised
     * name (camera, screenshots...) is stored under its name with a leading dot, and counts too.
     * If it is not emptyShow, not on an enabled cloud or hdc sync, and has no non-recycled media,
     * its row is deleted here and false is returned.
     */
    public static boolean isAlbumNameExisted(String name) {
        // Matches both the plain name and the name with a leading dot, skipping dirty 4 rows; the
        // list is read in full even though only the first row is examined.
        String existedCountQuery = ColumnName.ALBUM_NAME
                + " IN (?, ?) AND " + DELETE_UNSYNC_EXCLUDE;
        List<GalleryAlbum> albums = query(existedCountQuery, new String[]{name, "." + name}, null);
        if (albums.isEmpty()) {
            return false;
        }
        GalleryAlbum album = albums.get(0);
        if (album.mEmptyShow == FLAG_ON) {
            return true;
        }
        if (album.mOnCloud == FLAG_ON && PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return true;
        }
        if (album.mOnHdc == FLAG_ON && PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return true;
        }
        String relativeBucketId = album.mRelativeBucketId;
        // The bucket id is placed into the SQL text rather than bound as an argument.
        String getMediaCount = "relative_bucket_id = " + relativeBucketId
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        int count = GalleryMediaUtils.queryMediaCount(getMediaCount);
        if (count == 0) {
            LOG.d("delete gallery album relativeBucketId =" + relativeBucketId);
            // The row is deleted with the dirty 4 filter, which also clears the id cache and
            // hidden clauses, and the hdc menu data for the bucket is dropped.
            GalleryAlbum.delete(GalleryAlbum.ColumnName.RELATIVE_BUCKET_ID + " = " + relativeBucketId + " AND " + GalleryAlbum.DELETE_UNSYNC_EXCLUDE, null);
            HdcMenuOperationManager.getInstance().deleteAlbumByRelativeBucketId(relativeBucketId);
            return false;
        }
        return true;
    }

    /**
     * Checks by hashed relative path rather than by name. A null path or one with no slash returns
     * false without querying.
     */
    public static boolean isRelativePathExisted(String path) {
        if (path == null) {
            return false;
        }
        if (path.lastIndexOf("/") == -1) {
            return false;
        }
        String existCountQuery = ColumnName.RELATIVE_BUCKET_ID + " = ?"
                + " AND " + GalleryAlbum.DELETE_UNSYNC_EXCLUDE;
        // Paths under /Pictures/hiddenAlbum/ go through getRelativePath twice, the general call
        // below being the second.
        if (path.contains("/Pictures/hiddenAlbum/")) {
            path = PhotoShareDataUtils.getRelativePath(path);
        }
        path = PhotoShareDataUtils.getRelativePath(path);
        int bucketId = GalleryUtils.getBucketId(path);
        List<GalleryAlbum> albums = query(existCountQuery, new String[]{String.valueOf(bucketId)}, null);
        return !albums.isEmpty();
    }

    /**
     * The name is the folder's last path part. When the bucket maps to a non-zero resource id, the
     * name is stored with a leading dot, the form isAlbumNameExisted also searches.
     */
    public static void createNewAlbum(String bucketPath, boolean emptyShow, int hdcUplodStatus, int cloudPhotoHdcUplodStatus, boolean createOutside) {
        String albumName = new File(bucketPath).getName();
        int relativeBucketId = GalleryUtils.getBucketId(PhotoShareDataUtils.getRelativePath(bucketPath));
        if (MediaSetUtils.relativeBucketId2ResourceId(relativeBucketId) != 0) {
            albumName = ".".concat(albumName);
        }
        createNewAlbum(new AlbumInfo(bucketPath, null, albumName), emptyShow, hdcUplodStatus, cloudPhotoHdcUplodStatus, createOutside);
    }

    /**
     * Explicit name and never created outside.
     */
    public static void createNewAlbum(String bucketPath, String albumName, boolean emptyShow, int hdcUplodStatus, int cloudPhotoHdcUplodStatus) {
        createNewAlbum(new AlbumInfo(bucketPath, null, albumName), emptyShow, hdcUplodStatus, cloudPhotoHdcUplodStatus, false);
    }

    public static void createNewAlbum(AlbumInfo info, boolean emptyShow, int hdcUplodStatus, int cloudPhotoHdcUplodStatus) {
        createNewAlbum(info, emptyShow, hdcUplodStatus, cloudPhotoHdcUplodStatus, false);
    }

    /**
     * Creates the row for a folder unless one already exists for its relative bucket id, including
     * a dirty 4 row. A null info, null path or a path with no slash does nothing.
     */
    public static void createNewAlbum(AlbumInfo info, boolean emptyShow, int hdcUplodStatus, int cloudPhotoHdcUplodStatus, boolean createOutside) {
        if (info == null || info.getBucketPath() == null || info.getBucketPath().lastIndexOf("/") < 0) {
            return;
        }
        // Holding REENTRANT_LOCK across the existence check and the insert keeps two creators of
        // the same bucket from both inserting; lockAlbum lets other code hold the same lock.
        REENTRANT_LOCK.lock();
        try {
            String relativeBucketPath = PhotoShareDataUtils.getRelativePath(info.getBucketPath());
            int relativeBucketId = GalleryUtils.getBucketId(relativeBucketPath);
            String selection = ColumnName.RELATIVE_BUCKET_ID + " = ?";
            List<GalleryAlbum> existedAlbums = query(selection, new String[]{String.valueOf(relativeBucketId)}, null);
            if (!existedAlbums.isEmpty()) {
                HideUtils.getInstance().checkAndUpdateAlbumToHide(existedAlbums);
                GalleryAlbum album = existedAlbums.get(0);
                // An existing dirty 4 row is revived by resetting dirty to 0 instead of inserting
                // a second row; only the first match is looked at.
                if (album.mDirty == 4) {
                    resetAlbumDirty(album);
                }
                return;
            }
            long currTime = System.currentTimeMillis();
            String albumId = info.getAlbumId();
            // A generated id is written back into info, so the caller sees the id that was used.
            if (TextUtils.isEmpty(albumId)) {
                albumId = PhotoShareDataUtils.getAlbumIdByBucketId(relativeBucketPath, relativeBucketId, currTime);
                info.setAlbumId(albumId);
            }
            ContentValues values = new ContentValues();
            values.put(ColumnName.ALBUM_ID, albumId);
            values.put(ColumnName.ALBUM_NAME, info.getAlbumName());
            values.put(ColumnName.LPATH, relativeBucketPath);
            values.put(ColumnName.CREATE_TIME, currTime);
            values.put(ColumnName.RELATIVE_BUCKET_ID, relativeBucketId);
            values.put(ColumnName.EMPTYSHOW, emptyShow ? 1 : 0);
            // hdcUplodStatus feeds UPLOAD_STATUS and ON_CLOUD, while cloudPhotoHdcUplodStatus
            // feeds HDC_UPLOAD_STATUS and ON_HDC.
            setUploadStatus(values, info.getAlbumId(), relativeBucketPath, hdcUplodStatus);
            setHdcUploadStatus(values, info, relativeBucketPath, cloudPhotoHdcUplodStatus);
            // Markers are written before the insert, so the side status scan inside bulkInsert
            // finds .outside and agrees with MOVE_OUT.
            resetExtraFile(emptyShow, createOutside, relativeBucketPath);
            // Must run before the GalleryAlbum is built, since that constructor needs photo count,
            // source, size, dirty, hide, sort index, onCloud and side status present. emptyShow
            // alone is enough to create the album outside.
            writeDefaultValue(values, emptyShow || createOutside, hdcUplodStatus, cloudPhotoHdcUplodStatus, albumId);
            List<GalleryAlbum> newAlbumList = new ArrayList();
            newAlbumList.add(new GalleryAlbum(values));
            // Both source flags are false, so names are not marked dirty and the hidden-album
            // handling does nothing.
            bulkInsert(newAlbumList, false, false);
            AlbumSortHelper.insertNewAlbum(GalleryUtils.getContext(), values.getAsString(ColumnName.RELATIVE_BUCKET_ID));
            if (emptyShow) {
                // The .emptyshow marker is created after the insert, so the marker scan during
                // insert does not see it; the EMPTYSHOW value set above already covers the row.
                GalleryFileUtils.createExtraFile(GalleryDatabaseUtils.getContentResolver(), relativeBucketPath, ".emptyshow");
            }
        } finally {
            REENTRANT_LOCK.unlock();
        }
    }

    /**
     * An AlbumInfo whose hdc upload status is 1 forces HDC_UPLOAD_STATUS to 1; any other value
     * falls back to the garbage and default rules.
     */
    public static void setHdcUploadStatus(ContentValues values, AlbumInfo info, String relativeBucketPath, int hdcUplodStatus) {
        if (values == null || info == null) {
            return;
        }
        if (info.getHdcUploadStatus() == 1) {
            values.put(ColumnName.HDC_UPLOAD_STATUS, 1);
        } else {
            setHdcUploadStatus(values, info.getAlbumId(), relativeBucketPath, hdcUplodStatus);
        }
    }

    /**
     * A garbage album with status 0 stores 0; otherwise the default from the hdc sync-all switch
     * and album id is used.
     */
    public static void setHdcUploadStatus(ContentValues values, String albumId, String relativeBucketPath, int hdcUplodStatus) {
        if (values == null) {
            return;
        }
        if (!TextUtils.isEmpty(relativeBucketPath)
                && hdcUplodStatus == 0
                && GarbageAlbum.getInstance().isGaryAlbum(relativeBucketPath)) {
            values.put(ColumnName.HDC_UPLOAD_STATUS, 0);
        } else {
            values.put(ColumnName.HDC_UPLOAD_STATUS, getAlbumDefaultUploadStatus(albumId, false));
        }
    }

    /**
     * Creating an album outside, or as emptyShow, swaps its markers: .inside is removed and
     * .outside written.
     */
    private static void resetExtraFile(boolean emptyShow, boolean createOutside, String relativeBucketPath) {
        if (emptyShow || createOutside) {
            GalleryFileUtils.deleteExtraFile(GalleryDatabaseUtils.getContentResolver(), relativeBucketPath, ".inside");
            GalleryFileUtils.createExtraFile(GalleryDatabaseUtils.getContentResolver(), relativeBucketPath, ".outside");
        }
    }

    /**
     * Reads synced, visible albums that have at least one local, non-recycled media row, keyed by
     * relative bucket id. When both database and resolver are null an empty map is returned; when
     * the database is given it is used and the resolver ignored.
     */
    public static Map<String, GalleryAlbum> getLocalAlbumMap(SQLiteDatabase database, ContentResolver contentResolver) {
        boolean finished = false;
        Map<String, GalleryAlbum> map;
        if (database != null || contentResolver != null) {
            map = new HashMap<String, GalleryAlbum>(0);
        } else {
            return new HashMap<String, GalleryAlbum>(0);
        }

        int count = 0;
        Cursor cursor = null;
        while (!finished) {
            try {
                if (database != null) {
                    // In the subquery relative_bucket_id is the gallery_media column and
                    // relativeBucketId the outer album column, so it tests for media in this
                    // album. LIMIT is appended to the selection because SQLiteDatabase.query
                    // places it after WHERE and, with no grouping or order, it ends the statement.
                    String syncedSelection = "(dirty = 0 OR dirty = 1 OR dirty = 2) AND hide = 0 AND "
                          + "EXISTS (SELECT 1 FROM gallery_media WHERE relative_bucket_id = " + ColumnName.RELATIVE_BUCKET_ID
                          + " AND local_media_id > 0 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL))"
                          + " LIMIT " + count + ",200";
                    cursor = database.query(GalleryAlbum.TABLE, GalleryAlbum.PROJECTIONS, syncedSelection, null, null, null, null);
                } else {
                    String syncedSelection = "(dirty = 0 OR dirty = 1 OR dirty = 2) AND hide = 0 AND "
                            + "EXISTS (SELECT 1 FROM gallery_media WHERE relative_bucket_id = " + ColumnName.RELATIVE_BUCKET_ID
                            + " AND local_media_id > 0 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL))";
                    // Without a database the same filter goes through the provider, with paging
                    // done by the limit parameter.
                    cursor = GalleryAlbum.query(count, 200, syncedSelection, null, null);
                }
                // A short or null page ends the loop; count advances by rows read and is the next
                // page's offset.
                if (cursor == null || cursor.getCount() < 200) {
                    finished = true;
                }
                while (cursor != null && cursor.moveToNext()) {
                    String relativeBucketId = cursor.getString(cursor.getColumnIndex(ColumnName.RELATIVE_BUCKET_ID));
                    GalleryAlbum galleryAlbum = new GalleryAlbum(cursor);
                    map.put(relativeBucketId, galleryAlbum);
                    if (DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT) {
                        LOG.i(relativeBucketId + " : " + galleryAlbum.toString());
                    }
                    count++;
                }
                Utils.closeSilently(cursor);
                LOG.i("DistributeShared_Data " + map.size() + " albums in gallery");
            } catch (SQLiteException e) {
                LOG.e("query local albums exception " + e.getMessage());
                finished = true;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return map;
    }

    /**
     * Fills the remaining columns for a new album. The sort index is the current maximum from
     * GalleryAlbumSort, side status is MOVE_OUT when created outside and MOVE_DEFAULT otherwise,
     * and dirty starts at 1.
     */
    private static void writeDefaultValue(ContentValues values, boolean createOutside, int hdcUplodStatus, int cloudPhotoHdcUplodStatus, String albumId) {
        values.put(ColumnName.ON_CLOUD, hdcUplodStatus);
        values.put(ColumnName.ON_HDC, cloudPhotoHdcUplodStatus);
        values.put(ColumnName.HIDE, 0);
        values.put(ColumnName.PHOTO_NUM, 0);
        values.put(ColumnName.SOURCE, "");
        values.put(ColumnName.TOTAL_SIZE, 0);
        values.put(ColumnName.DIRTY, 1);
        values.put(ColumnName.SORT_INDEX, GalleryAlbumSort.getMaxAlbumIndex());
        values.put(ColumnName.SIDE_STATUS, createOutside ? MOVE_OUT : MOVE_DEFAULT);

        // default-album-4 is always created hidden.
        if ("default-album-4".equals(albumId)) {
            values.put(ColumnName.HIDE, 1);
        }
    }

    /**
     * Passing album id, name, path and bucket id with dirty 0 makes update take the add branch of
     * updateAlbumIdMap, so the album returns to the id cache along with its row.
     */
    private static void resetAlbumDirty(GalleryAlbum album) {
        ContentValues values = new ContentValues();
        values.put(ColumnName.DIRTY, 0);
        values.put(ColumnName.RELATIVE_BUCKET_ID, album.mRelativeBucketId);
        values.put(ColumnName.ALBUM_ID, album.mAlbumId);
        values.put(ColumnName.ALBUM_NAME, album.mAlbumName);
        values.put(ColumnName.LPATH, album.mLocalPath);
        int state = album.update(values);
        if (state <= 0) {
            LOG.w("recreate album fail for delete unsynced album:" + album.toString());
        }
    }

    /**
     * A garbage album with status 0 stores 0; otherwise the default from the cloud sync-all switch
     * and album id is used.
     */
    public static void setUploadStatus(ContentValues values, String albumId, String relativeBucketPath, int hdcUplodStatus) {
        if (values == null) {
            return;
        }
        if (!TextUtils.isEmpty(relativeBucketPath)
                && hdcUplodStatus == 0
                && GarbageAlbum.getInstance().isGaryAlbum(relativeBucketPath)) {
            values.put(ColumnName.UPLOAD_STATUS, 0);
        } else {
            values.put(ColumnName.UPLOAD_STATUS, getAlbumDefaultUploadStatus(albumId, true));
        }
    }

    /**
     * Parses the expand JSON. hide is optional, but emptyShow, sortIndex and sideStatus are read
     * with getInt, which throws when a key is missing; keys put before the throw stay. Example:
     * {"hide":1,"sortIndex":3} yields only hide, since emptyShow throws before sortIndex is read.
     * Empty input yields empty values.
     */
    private static ContentValues getGalleryAlbumExpandInfo(String expandInfo) {
        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(expandInfo)) {
            LOG.e("getGalleryAlbumExpandInfo with empty string ");
            return values;
        }
        try {
            JSONObject jsonmessage = new JSONObject(expandInfo);

            if (jsonmessage.has(ColumnName.HIDE)) {
                values.put(ColumnName.HIDE, jsonmessage.getInt(ColumnName.HIDE));
            }
            values.put(ColumnName.EMPTYSHOW, jsonmessage.getInt(ColumnName.EMPTYSHOW));
            values.put(ColumnName.SORT_INDEX, jsonmessage.getInt(ColumnName.SORT_INDEX));
            values.put(ColumnName.SIDE_STATUS, jsonmessage.getInt(ColumnName.SIDE_STATUS));
        } catch (JSONException e) {
            LOG.w("fail to get share receiver list from string JSONException");
        } catch (Exception e) {
            LOG.e("fail to get share receiver list from string");
        }
        return values;
    }

    private static final String AND = " AND ";
    private static final String OR = " OR ";
    private static final String COMMA = ",";
    private static final String EQUAL = " = ";
    private static final String EQUALS_VALUE = EQUAL + "?";
    /**
     * Lazily built clauses selecting hidden buckets or everything but them; an empty string means
     * not yet built. sHiddenAlbums holds the hidden bucket ids behind them.
     */
    private static String sIncludeHiddenWhereClause = "";
    private static String sExcludeHiddenWhereClause = "";
    private static final Object HIDDEN_LOCK = new Object();
    private static Set<String> sHiddenAlbums = new HashSet<String>(INIT_SIZE);
    private static final ReentrantLock REENTRANT_LOCK = new ReentrantLock();
    /**
     * Builds the exclude clause on first use and reuses it until
     * invalidateExcludeHiddenWhereClause.
     */
    public static synchronized String getExcludeHiddenWhereClause() {
        synchronized (HIDDEN_LOCK) {
            if (TextUtils.isEmpty(sExcludeHiddenWhereClause)) {
                sExcludeHiddenWhereClause = initExcludeHiddenWhereClause();
            }
            return sExcludeHiddenWhereClause;
        }
    }

    /**
     * initExcludeHiddenWhereClause sets the include clause only when hidden rows exist, so with
     * none this keeps re-querying and returns an empty string. The exclude clause it returns is
     * not stored here.
     */
    public static synchronized String getIncludeHiddenWhereClause() {
        synchronized (HIDDEN_LOCK) {
            if (TextUtils.isEmpty(sIncludeHiddenWhereClause)) {
                initExcludeHiddenWhereClause();
            }
            return sIncludeHiddenWhereClause;
        }
    }

    /**
     * Returns a copy so callers can change it freely. The set is filled as a side effect of
     * initExcludeHiddenWhereClause.
     */
    public static synchronized Set<String> getExcludeHiddenBuckets() {
        synchronized (HIDDEN_LOCK) {
            if (TextUtils.isEmpty(sExcludeHiddenWhereClause)) {
                initExcludeHiddenWhereClause();
            }
            return new HashSet<String>(sHiddenAlbums);
        }
    }

    /**
     * Clears both clauses and the bucket set; the next getter call rebuilds them from the table.
     */
    public static synchronized void invalidateExcludeHiddenWhereClause() {
        synchronized (HIDDEN_LOCK) {
            sIncludeHiddenWhereClause = "";
            sExcludeHiddenWhereClause = "";
            sHiddenAlbums.clear();
        }
    }

    /**
     * Builds both clauses from the hidden, not dirty 4 rows and returns the exclude one. When
     * hiding photos is supported, the hidden album bucket is always included. With no hidden rows
     * it returns 1 = 1 or the single-bucket test and leaves the include clause unchanged.
     */
    public static synchronized String initExcludeHiddenWhereClause() {
        String hiddenIncludeWhereClause = "";
        String hiddenExcludeWhereClause = " 1 = 1 ";
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            sHiddenAlbums.add(HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID);
            hiddenIncludeWhereClause = "relative_bucket_id" + EQUAL + HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID;
            hiddenExcludeWhereClause = "relative_bucket_id != " + HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID;
        }

        List<GalleryAlbum> hiddenAlbums = GalleryAlbum.query(HIDDEN_INCLUDE
                + AND + GalleryAlbum.DELETE_UNSYNC_EXCLUDE, null, null);

        if (hiddenAlbums.isEmpty()) {
            return hiddenExcludeWhereClause;
        }
        int sum = hiddenAlbums.size();
        StringBuffer includeHiddenWhereClause = new StringBuffer(" (").append("relative_bucket_id");
        StringBuffer excludeHiddenWhereClause = new StringBuffer(" (").append("relative_bucket_id");
        includeHiddenWhereClause.append(" in (");
        excludeHiddenWhereClause.append(" not in (");
        // For hidden buckets 11 and 22 with hiding supported, the include clause becomes
        // (relative_bucket_id in (11,22) OR relative_bucket_id = the hidden album bucket), and the
        // exclude clause uses not in with AND and !=.
        for (int ii = 0; ii < sum; ii++) {
            String buckerId = hiddenAlbums.get(ii).mRelativeBucketId;
            sHiddenAlbums.add(buckerId);
            includeHiddenWhereClause.append(buckerId);
            excludeHiddenWhereClause.append(buckerId);
            if (ii == sum - 1) {
                includeHiddenWhereClause.append(") ");
                excludeHiddenWhereClause.append(") ");
            } else {
                includeHiddenWhereClause.append(COMMA);
                excludeHiddenWhereClause.append(COMMA);
            }
        }

        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            includeHiddenWhereClause.append(OR).append(hiddenIncludeWhereClause);
            excludeHiddenWhereClause.append(AND).append(hiddenExcludeWhereClause);
        }
        includeHiddenWhereClause.append(") ");
        excludeHiddenWhereClause.append(") ");
        sIncludeHiddenWhereClause = includeHiddenWhereClause.toString();
        return excludeHiddenWhereClause.toString();
    }

    /**
     * Syncs marker files only when HIDE, EMPTYSHOW or SIDE_STATUS is being written. The folder
     * list is the single LPATH in values, or the paths of every row matching the selection; with
     * no such row, no file changes.
     */
    private static void updateExtraFile(ContentValues values, String selection, String[] selectionArg) {
        if (!values.containsKey(ColumnName.HIDE) && !values.containsKey(ColumnName.EMPTYSHOW)
                && !values.containsKey(ColumnName.SIDE_STATUS)) {
            return;
        }
        List<String> path = new ArrayList<String>();
        if (!values.containsKey(ColumnName.LPATH)) {
            List<GalleryAlbum> albums = GalleryAlbum.query(selection, selectionArg, null, Long.MAX_VALUE);
            if (albums != null && albums.size() > 0) {
                int sum = albums.size();
                for (int i = 0; i < sum; i++) {
                    path.add(albums.get(i).mLocalPath);
                }
            } else {
                LOG.e("find no album while update");
                return;
            }
        } else {
            path.add(values.getAsString(ColumnName.LPATH));
        }
        handleExtraStatusUpdate(values, path, ColumnName.HIDE, ".hidden");
        handleExtraStatusUpdate(values, path, ColumnName.EMPTYSHOW, ".emptyshow");
        if (values.containsKey(ColumnName.SIDE_STATUS)) {
            handleSideStatusUpdate(values, path);
        }
    }

    /**
     * Flag 1 creates the marker and 0 deletes it; a missing key or any other value leaves the
     * folders unchanged.
     */
    private static void handleExtraStatusUpdate(ContentValues values, List<String> path, String key, String extra) {
        if (!values.containsKey(key)) {
            return;
        }

        int flag = values.getAsInteger(key);
        if (flag == 1) {
            GalleryFileUtils.createExtraFile(GalleryDatabaseUtils.getContentResolver(), path, extra);
        } else if (flag == 0) {
            GalleryFileUtils.deleteExtraFile(GalleryDatabaseUtils.getContentResolver(), path, extra);
        } else {
            MyPrinter.doNothing();
        }
    }

    /**
     * MOVE_IN and MOVE_OUT each create their own marker and delete the other, so a folder never
     * keeps both through this path; MOVE_DEFAULT touches neither.
     */
    private static void handleSideStatusUpdate(ContentValues values, List<String> path) {
        int flag = values.getAsInteger(ColumnName.SIDE_STATUS);
        if (flag == MOVE_IN) {
            GalleryFileUtils.createExtraFile(GalleryDatabaseUtils.getContentResolver(), path, ".inside");
            GalleryFileUtils.deleteExtraFile(GalleryDatabaseUtils.getContentResolver(), path, ".outside");
        } else if (flag == MOVE_OUT) {
            GalleryFileUtils.createExtraFile(GalleryDatabaseUtils.getContentResolver(), path, ".outside");
            GalleryFileUtils.deleteExtraFile(GalleryDatabaseUtils.getContentResolver(), path, ".inside");
        } else {
            MyPrinter.doNothing();
        }
    }

    /**
     * Empty id gives 0. Otherwise 1 when the matching sync-all switch (gallery or hdc, chosen by
     * the flag) is on, or the id is default-album-1 or default-album-2 ignoring case; else 0.
     */
    public static int getAlbumDefaultUploadStatus(String albumId, boolean isGalleryPhotoSync) {
        if (TextUtils.isEmpty(albumId)) {
            return 0;
        } else if ((isGalleryPhotoSync && PhotoAlbumUploadHelper.getInstance().isSyncAll())
                || (!isGalleryPhotoSync && PhotoAlbumUploadHelper.getInstance().isHdcSyncAll())
                || "default-album-1".equalsIgnoreCase(albumId)
                || "default-album-2".equalsIgnoreCase(albumId)) {
            return 1;
        }
        return 0;
    }

    /**
     * An empty or null set gives  1 != 1, which matches no row. Example: ids 5 and 7 give
     * relativeBucketId IN ( '5','7' ), in the set's iteration order.
     */
    public static String getRelativeBucketIdWhereClause(Set<String> bucketIds) {
        if (bucketIds == null || bucketIds.isEmpty()) {
            return " 1 != 1";
        }
        String bucketIdList = getStringFromList(bucketIds);
        return String.format(Locale.ROOT, "relativeBucketId %s ( %s )", "IN", bucketIdList);
    }

    /**
     * Each id is quoted and preceded by a comma, and the leading comma is cut off at the end.
     */
    private static String getStringFromList(Set<String> ids) {
        StringBuffer sb = new StringBuffer();
        for (String id : ids) {
            sb.append(COMMA).append("\'").append(id).append("\'");
        }
        if (sb.length() == 0) {
            return "";
        }
        return sb.substring(1);
    }

    public boolean canPullBlack() {
        return GalleryEntityAlbum.isAlbumCanPullBlack(mLocalPath, mOnCloud, mOnHdc,
            mUploadStatus, mRelativeBucketId);
    }

    /**
     * Compares name, path, bucket id, flags, garbage and upload statuses; ids, times, counts,
     * sizes, sort index, source, dirty and cloud/hdc presence are dropped. The ContentValues
     * strings are compared ignoring case, so albums whose names differ only in case count as the
     * same.
     */
    public boolean isSameAlbum(GalleryAlbum galleryAlbum) {
        if (galleryAlbum == null) {
            return false;
        }
        ContentValues values1 = getValues();
        values1.remove(ColumnName.ALBUM_ID);
        values1.remove(ColumnName.CREATE_TIME);
        values1.remove(ColumnName.PHOTO_NUM);
        values1.remove(ColumnName.DIRTY);
        values1.remove(ColumnName.TOTAL_SIZE);
        values1.remove(ColumnName.SORT_INDEX);
        values1.remove(ColumnName.SOURCE);
        values1.remove(ColumnName.ON_CLOUD);
        values1.remove(ColumnName.ON_HDC);
        values1.remove(ColumnName.TIME_STAMP);
        ContentValues values2 = galleryAlbum.getValues();
        values2.remove(ColumnName.ALBUM_ID);
        values2.remove(ColumnName.CREATE_TIME);
        values2.remove(ColumnName.PHOTO_NUM);
        values2.remove(ColumnName.DIRTY);
        values2.remove(ColumnName.TOTAL_SIZE);
        values2.remove(ColumnName.SORT_INDEX);
        values2.remove(ColumnName.SOURCE);
        values2.remove(ColumnName.ON_CLOUD);
        values2.remove(ColumnName.ON_HDC);
        values2.remove(ColumnName.TIME_STAMP);
        return values1.toString().equalsIgnoreCase(values2.toString());
    }

    /**
     * This overloads rather than overrides equals(Object), so collections and Object.equals still
     * compare by identity. Every column except dirty is compared through the string form, ignoring
     * case.
     */
    public boolean equals(GalleryAlbum galleryAlbum) {
        if (galleryAlbum == null) {
            return false;
        }

        ContentValues values1 = getValues();
        values1.remove(ColumnName.DIRTY);
        ContentValues values2 = galleryAlbum.getValues();
        values2.remove(ColumnName.DIRTY);
        return values1.toString().equalsIgnoreCase(values2.toString());
    }

    @Override
    public String toString() {
        // Name and path are logged in garbled form; other fields are shown as they are.
        StringBuffer sb = new StringBuffer("GalleryAlbum:[");
        sb.append(" mAlbumId=").append(mAlbumId);
        sb.append(" mAlbumName=").append(LogUtils.garbleFileName(mAlbumName));
        sb.append(" mCreateTime=").append(mCreateTime);
        sb.append(" mPhotoNum=").append(mPhotoNum);
        sb.append(" mLPath=").append(LogUtils.garbleFilePath(mLocalPath));
        sb.append(" mSource=").append(mSource);
        sb.append(" mTotalSize=").append(mTotalSize);
        sb.append(" mHide=").append(mHide);
        sb.append(" mGarbage=").append(mGarbage);
        sb.append(" mSortIndex=").append(mSortIndex);
        sb.append(" mDirty=").append(mDirty);
        sb.append(" mUploadStatus=").append(mUploadStatus);
        sb.append(" mOnCloud=").append(mOnCloud);
        sb.append(" mSideStatus=").append(mSideStatus);
        return sb.toString();
    }

    /**
     * Same lock createNewAlbum holds; it is reentrant, so a holder may create albums, and each
     * call must be paired with unlockAlbum on the same thread.
     */
    public static void lockAlbum() {
        REENTRANT_LOCK.lock();
    }

    public static void unlockAlbum() {
        REENTRANT_LOCK.unlock();
    }

    /**
     * Input to createNewAlbum. The album id may be empty, in which case createNewAlbum generates
     * one and stores it back here; an hdc upload status of 1 forces that column to 1 on the new
     * row.
     */
    public static final class AlbumInfo {
        private String mBucketPath;
        private String mAlbumId;
        private String mAlbumName;
        private int mHdcUploadStatus = 0;

        public AlbumInfo(String bucketPath, String albumId, String albumName) {
            this.mBucketPath = bucketPath;
            this.mAlbumId = albumId;
            this.mAlbumName = albumName;
        }

        public String getBucketPath() {
            return this.mBucketPath;
        }

        public String getAlbumId() {
            return this.mAlbumId;
        }

        public void setAlbumId(String albumId) {
            this.mAlbumId = albumId;
        }

        public String getAlbumName() {
            return this.mAlbumName;
        }

        public int getHdcUploadStatus() {
            return this.mHdcUploadStatus;
        }

        public void setHdcUploadStatus(int hdcUploadStatus) {
            this.mHdcUploadStatus = hdcUploadStatus;
        }
    }

}
