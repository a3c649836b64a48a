/*
 * Keeps the cached cover and photo-count columns of person albums (GalleryFaceAlbum rows) and the
 * is_cover marks of face rows (GalleryFace rows) in step with merge_tag data. update() checks the
 * sync and job state, then UpdateOperation walks the given cursor. For each row it reads the
 * group's state, picks a cover through the local or cloud path, compares photo counts and turns
 * the resulting status into one album update. Face-flag and album operations pile up in two lists
 * and are handed to the app thread pool as separate UpdateTask batches, and each batch restarts
 * face sync when any row changed. Static helpers copy covers after the first tag sync, clear local
 * cover marks and reset covers not chosen by the user. A static flag set by
 * allowResetOptimizeFieldsOnMergeTag lets the next walk reset albums whose groups were not seen.
 */
package com.huawei.gallery.photoshare.classify;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.provider.GalleryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class GalleryFaceUpdateUtils {
    public static final String BOTH_COUNT = "both_count";

    private final static String CLOUD_COVER_IS_NOT_NULL =
            "album_cover" + " IS NOT NULL AND " +
                    "album_cover" + " != '' AND " +
                    "photo_count" + " > 0 ";
    /**
     * Matches every person album (album_type 0) of one group, bound to the group tag; used when
     * the status is UPDATE_ALL_OF_SAME_GROUP_TAG.
     */
    private static final String PEOPLE_COVER_INFO_INCLUDE_SELECTION =
            "group_tag" + " = ? and " + "album_type" + " = 0";
    /**
     * Matches the other person albums of a group whose cached cover differs in hash, face id or
     * tag id. Arguments bind in this order: group tag, current tag id, album cover, cover face id,
     * cover tag id. Albums that already hold the same cover are skipped, so they are not
     * rewritten.
     */
    private static final String PEOPLE_COVER_INFO_EXCLUDE_SELECTION =
            "group_tag" + " = ? and " +
                    "tag_id" + " != ? and " +
                    "album_type" + " = 0 "
                    + " and (" + "album_cover" + " != ? or "
                    + "cover_face_id" + " != ? or "
                    + "cover_tag_id" + " != ?)";
    /**
     * Faces of any tag in the group that carry either cover mark (1 or 2). The cloud-cover path
     * clears these before marking the new cover face.
     */
    private final static String PEOPLE_CLOUD_AND_LOCAL_IS_COVER_SELECTION =
            "tag_id" + " in " +
                    "(select " + "tag_id" + " from " + "merge_tag" +
                    " where " + "group_tag" + " = ? and " +
                    "album_type" + " = 0) " +
                    "and (" + "is_cover" + " = " + 1 +
                    " OR " + "is_cover" + " = " + 2 + " )";
    /**
     * Value 2 of is_cover marks a local cover; clearPartIsCoverOnMergeFace clears it.
     */
    private final static String PEOPLE_LOCAL_IS_COVER =
            "is_cover" + " = " + 2;
    /**
     * Value 1 of is_cover marks a cloud cover, and it is the value resetIsCover writes on the
     * chosen face.
     */
    private final static String PEOPLE_CLOUD_IS_COVER =
            "is_cover" + " = " + 1;
    /**
     * Like PEOPLE_CLOUD_AND_LOCAL_IS_COVER_SELECTION but clears only the cloud mark 1; used on the
     * local-cover path, so local marks survive there.
     */
    private final static String PEOPLE_CLOUD_IS_COVER_SELECTION =
            "tag_id" + " in " +
                    "(select " + "tag_id" + " from " + "merge_tag" +
                    " where " + "group_tag" + " = ? and " +
                    "album_type" + " = 0) and " + PEOPLE_CLOUD_IS_COVER;
    /**
     * Group rows whose cover is NULL or an empty string. The batch after the first tag sync writes
     * only these, so albums that already have a cover keep it.
     */
    private final static String GROUP_CLOUD_COVER_IS_NULL =
            "(" + "album_cover" + " IS NULL OR " +
                    "album_cover" + " = '') AND " + "group_tag" + " = ?";
    /**
     * Pins the single face chosen as cover by tag id, face id and hash.
     */
    private static final String DETAIL_PEOPLE_FACE =
            "tag_id" + " = ? and " +
                    "face_id" + " = ? and " +
                    "hash" + " = ?";
    /**
     * Local cover marks (is_cover 2) on file_type 1 faces, limited to tags whose group has at
     * least one person album with a positive photo_count.
     */
    private static final String UPDATE_LOCAL_IS_COVER_CLAUSE =
            "tag_id" + " in (select " + "tag_id" + " from merge_tag " +
            "where group_tag in (select group_tag from merge_tag where " +
                    "photo_count" + " > 0" + " and merge_tag." +
                    "album_type" + " = 0 ))" +
            " and " + PEOPLE_LOCAL_IS_COVER + " and file_type = 1";
    public static final String CLOUD_COUNT = "cloud_count";
    public static final String LOCAL_COUNT = "local_count";

    private static final String TAG = "GalleryFaceUpdateUtils";
    /**
     * Asks the provider for the best face of one group. The query passes the group tag as the only
     * selection argument with a null selection.
     */
    private static final Uri QUERY_MAX_COVER_CACHE_WITH_TAG_URI =
            Uri.withAppendedPath(GalleryProvider.BASE_URI, "query_max_cover_cache_with_tag");
    /**
     * max_score adds the face area, beauty_score * 1000 and is_cover * 10000, so the cover mark
     * outweighs beauty, and beauty outweighs size. Example: an area of 0.25, beauty 0.5 and
     * is_cover 1 give 0.25 + 500 + 10000 = 10500.25. is_cover 2 adds 20000.
     */
    private static final String[] MAX_COVER_CACHE_PROJECTIONS = new String[]{
            "merge_face.tag_id",
            "hash",
            "face_id",
            "scale_x",
            "scale_y",
            "scale_width",
            "scale_height",
            "beauty_bounder",
            "album_cover",
            "cover_face_id",
            "cover_tag_id",
            " count(DISTINCT merge_tag.tag_id) AS same_group_tag_count",
            "MAX(scale_width * scale_height + beauty_score * 1000 + is_cover * 10000 ) AS max_score "
    };
    public static final String SDK_CLOUD_COUNT = "sdk_cloud_count";
    /**
     * Cover columns of an album plus the number of distinct tags sharing its group. Combined with
     * the GROUP BY in updateCoverInfoWhenMergeTagFirstSynced, this yields one row per group.
     */
    private static final String[] COVER_CACHE_PROJECTIONS = new String[]{
            "album_cover",
            "cover_face_id",
            "cover_tag_id",
            "cover_scale_x",
            "cover_scale_y",
            "cover_scale_width",
            "cover_scale_height",
            "cover_beauty_bounder",
            "photo_count",
            "group_tag",
            " count(DISTINCT merge_tag.tag_id) AS same_group_tag_count"
    };
    /**
     * Local media (local_media_id > 0) whose bucket belongs to a gallery_album row with hide = 0.
     */
    public static final String GALLERY_MEDIA_LOCAL_NOT_HIDE =
            "local_media_id > 0 and " +
                    "relative_bucket_id" + " in (select " +
                    "relativeBucketId" +
                    " from " + "gallery_album" + " where " + "hide" + " = 0)";
    /**
     * Faces whose file_type is not 1; 1 is the value compared against IS_LOCAL in
     * updateCacheFields.
     */
    public final static String GALLERY_ALL_CLOUD_FACE =
            "file_type" + " != " + 1;

    /**
     * Values of cover_user_operation. Both clearing paths write RESET_COVER_USER_OPERATION, and
     * updateCoverWithoutUserOperation touches only rows that hold it.
     */
    public static final int COVER_USER_OPERATION = 1;
    public static final int RESET_COVER_USER_OPERATION = 0;
    public static final String DIFF_TAG_ID_COUNT_FOR_SAME_GROUP = "same_group_tag_count";

    /**
     * Update status codes held in mUpdateStatus and read by buildTagOperations.
     */
    private static final int UPDATE_ALL_OF_SAME_GROUP_TAG = 1;
    private static final int UPDATE_DIFF_OF_SAME_GROUP_TAG = 2;
    private static final int NOT_UPDATE = 0;
    private static final int EMPTY_VALUE = 0;
    /**
     * -1 serves three roles: the index getColumnIndex returns for a missing column, the
     * before-first cursor position, and the not-started job state.
     */
    private static final int INITIAL = -1;
    /**
     * Opening of a selection for cloud marks (is_cover 1) with no user choice, on tags sharing a
     * group with given tags. updateCoverWithoutUserOperation appends the IN list and the two
     * closing parentheses.
     */
    private static final String WITHOUT_USER_OPERATION_FIRST_CLAUSE = "is_cover" +
            " = " + 1 + " and cover_user_operation = "
            + RESET_COVER_USER_OPERATION + " and tag_id in (select tag_id from merge_tag where "
            + "group_tag" + " in " +
            "(select group_tag from merge_tag where ";

    /**
     * Static and shared by every walk. cleanDirtyGroupTag clears it only when its group list is
     * non-empty, so a walk that collects no groups leaves the request pending.
     */
    private static boolean isNeedResetOnMergeTag = false;

    /**
     * Source kinds. IS_LOCAL is compared with a face's file_type, and the cloud-cover copy helper
     * returns IS_CLOUD.
     */
    public static final int IS_LOCAL = 1;
    public static final int IS_CLOUD = 2;
    public static final int IS_LOCAL_AND_CLOUD = 3;

    /**
     * The same URIs with nonotify=1 appended. All batched writes in this class go through them,
     * while the direct updates use the plain URIs.
     */
    private static final Uri GALLERY_FACE_ALBUM_NOT_NOTIFY =
            GalleryFaceAlbum.URI.buildUpon().appendQueryParameter("nonotify", "1").build();

    private static final Uri GALLERY_FACE_NOT_NOTIFY =
            GalleryFace.URI.buildUpon().appendQueryParameter("nonotify", "1").build();

    private GalleryFaceUpdateUtils() {
    }

    // 更新galleryAlbum和galleryFace两个表的缓存字段
    public static void update(GalleryApp app, Cursor cursor, int mergeTagJobState) {
        // Nothing is done for a null cursor or while the merge-tag job blocks it. Otherwise the
        // constructor rewinds the caller's cursor, and the walk leaves it after the last row
        // without closing it.
        if (isMergeTagCanNotUpdateNow(cursor, mergeTagJobState)) {
            return;
        }
        new UpdateOperation(cursor, app).moveCursor();
    }

    /**
     * 判断能否更新关联cursor
     *
     * @param cursor 查询的标签修改状态cursor
     * @param mergeTagJobState 标签修改状态，大于0为运行
     * @return 能否更新的判断结果
     */
    private static boolean isMergeTagCanNotUpdateNow(Cursor cursor, int mergeTagJobState) {
        if (cursor == null) {
            return true;
        }
        // This check comes first, so once the first face sync is done any job state is allowed.
        // Example: state 3 skips before that point and updates after it.
        if (GalleryFaceState.isFirstFaceSyncDone()) { // 当人脸一次性同步完成时，可以直接更新
            return false;
        }

        if (mergeTagJobState > 0) { // 当标签正在更新时，直接返回
            return true;
        }
        // Before the first face sync, a running job (> 0) or the not-started value -1 blocks the
        // update; 0 and other negative values let it run.
        return mergeTagJobState == INITIAL;
    }

    /**
     * 允许在下次更新时重置合并标签的优化字段
     */
    public static void allowResetOptimizeFieldsOnMergeTag() {
        // The next UpdateOperation walk with at least one qualifying group consumes this request.
        isNeedResetOnMergeTag = true;
    }

    /**
     * 清除有效分组中本地人脸的本地封面标记
     */
    public static void clearPartIsCoverOnMergeFace() {
        // Returns without changes until the first tag sync is reported done.
        if (!GalleryFaceState.getInstance().isFirstTagSyncDone()) {
            return;
        }
        ContentValues values = new ContentValues();
        // 清除本地封面记录的is_cover字段
        values.put("is_cover", 0);
        // The user-operation flag is reset too, so local covers the user picked also lose their
        // mark.
        values.put("cover_user_operation", RESET_COVER_USER_OPERATION);
        int updateNum = GalleryDatabaseUtils.update(GalleryFace.URI, values,
                UPDATE_LOCAL_IS_COVER_CLAUSE, null);
        GalleryLog.debug(TAG, "clearPartIsCoverOnMergeFace update num:" + updateNum);
    }

    /**
     * 在标签第一次更新成功之后，需要由表merge_tag更新表gallery_album中分组标签为null的cover信息
     *
     * @param mergeTagCursor 查询merge_tag表的结果cursor
     */
    public static void updateCoverInfoWhenMergeTagFirstSynced(Cursor mergeTagCursor) {
        // Returns without changes unless isFirstTagSyncDoneCall reports true.
        if (!GalleryFaceState.getInstance().isFirstTagSyncDoneCall()) {
            return;
        }
        List<String> groupTags = new ArrayList<>();
        // A null cursor gives an empty list, and null group tags are skipped. This method only
        // reads mergeTagCursor and leaves closing it to the caller.
        while (mergeTagCursor != null && mergeTagCursor.moveToNext()) {
            String groupTag = mergeTagCursor.getString(
                    mergeTagCursor.getColumnIndex("group_tag"));
            if (groupTag != null) {
                groupTags.add(groupTag);
            }
        }
        // Each collected group tag binds, in order, to the IN list built for groupTags.size()
        // entries. The trailing ") GROUP BY (group_tag" turns the result into one row per group
        // that has a non-empty cover and a positive photo_count.
        String selection = GalleryFaceUtils.getSelectionInString(
                "group_tag", groupTags.size()) + " AND " +
                "album_cover" + " IS NOT NULL AND " +
                "album_cover" + " != '' AND " +
                "photo_count" + " > 0 ) GROUP BY (" + "group_tag";
        Cursor cursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI, COVER_CACHE_PROJECTIONS,
                selection, groupTags.toArray(new String[0]), null);
        if (cursor == null) {
            return;
        }
        try {
            List<GalleryDatabaseUtils.ProviderOperation> operations =
                    new ArrayList<>(cursor.getCount());
            ContentValues values;
            while (cursor.moveToNext()) {
                values = new ContentValues();
                // The helper returns IS_CLOUD, which is non-zero, so each grouped row produces an
                // operation.
                if (updateMergeTagCoverWithCloudCoverInfo(cursor, values) != 0) {
                    values.put("photo_count",
                            cursor.getInt(cursor.getColumnIndex("photo_count")));
                    values.put("dirty", 2);
                    // Copies one group's cover and photo count onto albums of that group whose
                    // cover is still empty. Example: album A of group G has cover h and
                    // photo_count 5, and album B has an empty cover. B receives h and 5, and A is
                    // not touched.
                    operations.add(new GalleryDatabaseUtils.ProviderOperation(
                            GALLERY_FACE_ALBUM_NOT_NOTIFY, values,
                            GROUP_CLOUD_COVER_IS_NULL,
                            new String[]{cursor.getString(
                                    cursor.getColumnIndex("group_tag"))}
                    ));
                }
            }
            if (operations.size() > 0) {
                GalleryDatabaseUtils.batchUpdate(operations);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 使用云端封面信息更新ContentValues
     *
     * @param cursor 查询相册表的Cursor
     * @param values 待更新的values
     * @return IS_CLOUD
     */
    private static int updateMergeTagCoverWithCloudCoverInfo(Cursor cursor, ContentValues values) {
        // Copies the grouped row's cover columns one to one; the names match
        // COVER_CACHE_PROJECTIONS.
        values.put("album_cover",
                cursor.getString(cursor.getColumnIndex("album_cover")));
        values.put("cover_face_id",
                cursor.getString(cursor.getColumnIndex("cover_face_id")));
        values.put("cover_tag_id",
                cursor.getString(cursor.getColumnIndex("cover_tag_id")));
        values.put("cover_scale_x",
                cursor.getFloat(cursor.getColumnIndex("cover_scale_x")));
        values.put("cover_scale_y",
                cursor.getFloat(cursor.getColumnIndex("cover_scale_y")));
        values.put("cover_scale_width",
                cursor.getFloat(cursor.getColumnIndex("cover_scale_width")));
        values.put("cover_scale_height",
                cursor.getFloat(cursor.getColumnIndex("cover_scale_height")));
        String beautyBounder =
                cursor.getString(cursor.getColumnIndex("cover_beauty_bounder"));
        values.put("cover_beauty_bounder", beautyBounder);
        return IS_CLOUD;
    }

    /**
     * 获取重置封面信息的values
     *
     * @return Values对象
     */
    public static ContentValues getResetCoverValue() {
        // Uses empty strings and zeros rather than NULL. A reset album therefore matches the = ''
        // branch of GROUP_CLOUD_COVER_IS_NULL and fails the non-empty cover tests.
        ContentValues values = new ContentValues();
        values.put("cover_face_id", "");
        values.put("album_cover", "");
        values.put("cover_tag_id", "");
        values.put("cover_scale_x", 0);
        values.put("cover_scale_y", 0);
        values.put("cover_scale_width", 0);
        values.put("cover_scale_height", 0);
        values.put("cover_beauty_bounder", "");
        return values;
    }

    /**
     * 将非用户操作选取的封面标记置为0。
     *
     * @param tagIds 需要重置封面标记的标签集合
     */
    public static void updateCoverWithoutUserOperation(Set<String> tagIds) {
        // A null or empty set returns early, so an empty IN list is never built.
        if (tagIds == null || tagIds.size() == 0) {
            return;
        }
        // For tags {a, b}, the selection clears cloud marks with no user operation on every tag in
        // any group that contains a or b. The set's elements bind to the IN placeholders.
        String selection = WITHOUT_USER_OPERATION_FIRST_CLAUSE +
                GalleryFaceUtils.getSelectionInString("tag_id", tagIds.size()) + "))";
        ContentValues values = new ContentValues();
        values.put("is_cover", 0);
        int updateNumber = GalleryDatabaseUtils.update(
                GalleryFace.URI, values, selection, tagIds.toArray(new String[0]));
        GalleryLog.debug(TAG, "updateCoverWithoutUserOperation isCover to 0, "
                + "tagId in " + tagIds.toString() + ", update num : " + updateNumber);
    }

    /**
     * Single-use walker over one cursor. Per-row state (mAlbumCover, mGroupTag, mSdkCloudCount,
     * mUpdateStatus, mValues) is reset by init. mGroupTagList and both operation lists accumulate
     * across rows until moveCursor submits them.
     */
    static class UpdateOperation {
        /**
         * Swapped for the best-face cursor inside updateCoverCacheWhenCoverIsLocal, so the column
         * helpers read that cursor. It is set to null after the walk.
         */
        Cursor mCursor;
        GalleryApp mApplication;
        ContentValues mValues;
        ArrayList<ContentProviderOperation> mTagOperations;
        ArrayList<ContentProviderOperation> mFaceOperations;
        int mUpdateStatus;
        /**
         * Groups whose sdk_cloud_count is positive; cleanDirtyGroupTag resets albums of every
         * group outside this list.
         */
        List<String> mGroupTagList;
        /**
         * -1 when the cursor lacks the sdk_cloud_count column.
         */
        int mSdkCloudCount;
        String mGroupTag;
        String mAlbumCover;

        /**
         * UpdateOperation 构造函数
         *
         * @param cursor 查询结果Cursor
         * @param app Application对象
         */
        UpdateOperation(Cursor cursor, GalleryApp app) {
            // Rewinds the cursor so the first moveToNext lands on row 0, wherever the caller left
            // it.
            cursor.moveToPosition(INITIAL);
            mCursor = cursor;
            mGroupTagList = new ArrayList<>(mCursor.getCount());
            mFaceOperations = new ArrayList<>();
            mTagOperations = new ArrayList<>();
            mValues = new ContentValues();
            mApplication = app;
        }

        /**
         * 初始化部分缓存字段
         */
        private void init() {
            // A row with a missing or non-positive sdk_cloud_count is not added to the group list,
            // so its albums count as dirty in cleanDirtyGroupTag.
            mAlbumCover = getStringByColumn("album_cover");
            mGroupTag = getStringByColumn("group_tag");
            mSdkCloudCount = getIntByColumn(SDK_CLOUD_COUNT);
            mUpdateStatus = NOT_UPDATE;
            mValues.clear();
            if (mSdkCloudCount > EMPTY_VALUE) { // 可以更新的分组标签
                mGroupTagList.add(mGroupTag);
            }
        }

        /**
         * 通过字符串列名获取Cursor中相应列值
         *
         * @param columnName 字符串列名
         * @return 字符串列值
         */
        private String getStringByColumn(String columnName) {
            // Returns an empty string when the column is absent from the current cursor.
            String result = "";
            int columnIndex = mCursor.getColumnIndex(columnName);
            if (columnIndex != INITIAL) {
                result = mCursor.getString(columnIndex);
            }
            return result;
        }

        /**
         * 通过整型列名获取Cursor中相应列值
         *
         * @param columnName 整型列名
         * @return 整型列值
         */
        private int getIntByColumn(String columnName) {
            // Returns -1 for an absent column, which differs from any real count. A missing
            // same_group_tag_count is therefore never taken as 1.
            int result = INITIAL;
            int columnIndex = mCursor.getColumnIndex(columnName);
            if (columnIndex != INITIAL) {
                result = mCursor.getInt(columnIndex);
            }
            return result;
        }

        /**
         * 通过浮点列名获取相应的列值
         *
         * @param columnName 浮点列名
         * @return 浮点列值
         */
        private float getFloatByColumn(String columnName) {
            // Returns 0 when the column is absent.
            float result = EMPTY_VALUE;
            int columnIndex = mCursor.getColumnIndex(columnName);
            if (columnIndex != INITIAL) {
                result = mCursor.getFloat(columnIndex);
            }
            return result;
        }

        /**
         * 相册标签分组链表不为空时，重置不在链表中且照片总数大于0的相册的封面和照片总数
         */
        private void cleanDirtyGroupTag() {
            // Runs only when groups were collected and a reset was requested, and clears the flag
            // before working. Example: the cursor holds G1 (sdk count 3) and G2 (sdk count 0), so
            // the list is [G1]. G2's albums and those of any other unseen group with photo_count >
            // 0 get empty covers and photo_count 0. This update runs on the calling thread after
            // the batches were handed to the pool.
            if (!mGroupTagList.isEmpty() && isNeedResetOnMergeTag) {
                isNeedResetOnMergeTag = false;
                ContentValues values = GalleryFaceUpdateUtils.getResetCoverValue();
                values.put("photo_count", 0);
                values.put("dirty", 2);
                String selection = GalleryFaceUtils.getSelectionNotInString(
                        "group_tag", mGroupTagList.size()) +
                        " and " + "album_type" + " = 0 and " +
                        "photo_count" + " > 0";
                String[] params = mGroupTagList.toArray(new String[0]);
                GalleryDatabaseUtils.update(GalleryFaceAlbum.URI, values, selection, params);
                GalleryFaceUtils.restartFaceSyncAsync(1000);
            }
        }

        /**
         * 当封面为本地封面时，更新相册缓存的封面信息，并将本地人脸封面置为云端图之一
         */
        private void updateCoverCacheWhenCoverIsLocal() {
            // Taken when the sdk count is non-zero (a missing column gives -1, which also passes)
            // and the cover is empty or the literal "null". Otherwise the row's own cover columns
            // are copied.
            if (mSdkCloudCount != 0 &&
                    (TextUtils.isEmpty(mAlbumCover) || "null".equals(mAlbumCover))) {
                ContentResolver resolver = mApplication.getAndroidContext().getContentResolver();
                String[] params = new String[]{mGroupTag};
                Cursor cursor = resolver.query(
                        QUERY_MAX_COVER_CACHE_WITH_TAG_URI, MAX_COVER_CACHE_PROJECTIONS,
                        null, params, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        // The helper reads tag, face, hash, scale and cover columns from mCursor,
                        // so the best-face row is swapped in and the outer row is restored before
                        // returning. mGroupTag still holds the outer row's group and binds the
                        // flag-clearing selection.
                        Cursor oldCursor = mCursor; // 保存旧cursor，处理完后恢复
                        mCursor = cursor;
                        mUpdateStatus = updateMergeTagCoverWithMergeFaceInfo(
                                PEOPLE_CLOUD_IS_COVER_SELECTION);
                        mCursor = oldCursor;
                        return;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            mUpdateStatus = updateMergeTagCoverWithCloudCoverInfo();
        }

        /**
         * 根据相册的cover信息更新ContentValues的封面缓存字段信息
         *
         * @return 更新状态，NOT_UPDATE-不需要更新，UPDATE_DIFF_OF_SAME_GROUP_TAG-更新同组其它相册
         */
        private int updateMergeTagCoverWithCloudCoverInfo() {
            // A group with only one distinct tag has no other albums to copy the cover to, so
            // mValues stays empty. Otherwise the copied cover is later written only to the group's
            // other albums that differ.
            if (getIntByColumn(DIFF_TAG_ID_COUNT_FOR_SAME_GROUP) == 1) {
                return NOT_UPDATE;
            }
            mValues.put("album_cover", getStringByColumn("album_cover"));
            mValues.put("cover_face_id", getStringByColumn("cover_face_id"));
            mValues.put("cover_tag_id", getStringByColumn("cover_tag_id"));
            mValues.put("cover_scale_x", getFloatByColumn("cover_scale_x"));
            mValues.put("cover_scale_y", getFloatByColumn("cover_scale_y"));
            mValues.put("cover_scale_width",
                    getFloatByColumn("cover_scale_width"));
            mValues.put("cover_scale_height",
                    getFloatByColumn("cover_scale_height"));
            String beautyBounder = getStringByColumn("cover_beauty_bounder");
            mValues.put("cover_beauty_bounder", beautyBounder);
            return UPDATE_DIFF_OF_SAME_GROUP_TAG;
        }

        /**
         * 根据合并人脸表的人脸信息更新ContentValues和本地封面信息
         *
         * @param selection 与数据库操作相关联的查询参数
         * @return 更新状态，UPDATE_ALL_OF_SAME_GROUP_TAG:封面已变更，更新本组相册，
         *                   UPDATE_DIFF_OF_SAME_GROUP_TAG:封面未变更，更新同组其它相册，
         *                   NOT_UPDATE:不需要更新
         */
        private int updateMergeTagCoverWithMergeFaceInfo(String selection) {
            // Compares the candidate face (tag_id, face_id, hash) with the row's cached cover
            // (cover_tag_id, cover_face_id, album_cover). Example: hash h1 matches h1 but face f1
            // differs from f2, so flags are reset and the whole group gets the new cover. If all
            // three match, only other albums are updated, or nothing when the group has one tag.
            // An empty candidate value never matches.
            String tagId = getStringByColumn("tag_id");
            String faceId = getStringByColumn("face_id");
            String hash = getStringByColumn("hash");
            String albumCover = getStringByColumn("album_cover");
            String coverFaceId = getStringByColumn("cover_face_id");
            String coverTagId = getStringByColumn("cover_tag_id");
            int sameGroupTagNumber = getIntByColumn(DIFF_TAG_ID_COUNT_FOR_SAME_GROUP);
            boolean isCoverRemainExists = isStringEqual(hash, albumCover) &&
                    isStringEqual(faceId, coverFaceId) &&
                    isStringEqual(tagId, coverTagId);
            int needUpdate = isCoverRemainExists ? UPDATE_DIFF_OF_SAME_GROUP_TAG
                    : UPDATE_ALL_OF_SAME_GROUP_TAG; // 设置更新本组还是更新同组其它相册
            if (!isCoverRemainExists) {
                resetIsCover(selection);
            } else if (sameGroupTagNumber == 1) {
                // 如果新封面和旧封面与人脸都相同，但是在同组里面只有一份相册，则不需要更新
                return NOT_UPDATE;
            }
            mValues.put("album_cover", hash);
            mValues.put("cover_face_id", faceId);
            mValues.put("cover_tag_id", tagId);
            float coverX = getFloatByColumn("scale_x");
            mValues.put("cover_scale_x", coverX);
            float coverY = getFloatByColumn("scale_y");
            mValues.put("cover_scale_y", coverY);
            float coverWidth = getFloatByColumn("scale_width");
            mValues.put("cover_scale_width", coverWidth);
            float coverHeight = getFloatByColumn("scale_height");
            mValues.put("cover_scale_height", coverHeight);
            String beautyBounder = getStringByColumn("beauty_bounder");
            mValues.put("cover_beauty_bounder", beautyBounder);
            return needUpdate;
        }

        /**
         * 人脸封面重置，其它是封面的置为0，选中的置为1
         *
         * @param selection 更新的筛选条件
         */
        private void resetIsCover(String selection) {
            // 其它封面置为0
            ContentValues values = new ContentValues();
            // Clears the cover marks picked by the selection, bound to the current group tag.
            values.put("is_cover", 0);
            values.put("dirty", 2);
            mFaceOperations.add(ContentProviderOperation.newUpdate(GALLERY_FACE_NOT_NOTIFY)
                    .withValues(values)
                    .withYieldAllowed(true)
                    .withSelection(selection,
                            new String[]{mGroupTag}).build());
            // 选中的设置为封面
            ContentValues selectedValues = new ContentValues();
            // applyBatch runs operations in list order, so this mark is set after the clear above.
            // Swapping them could erase the new mark whenever the chosen face falls under the
            // group selection.
            selectedValues.put("is_cover", 1);
            selectedValues.put("dirty", 2);
            String tagId = getStringByColumn("tag_id");
            String faceId = getStringByColumn("face_id");
            String hash = getStringByColumn("hash");
            mFaceOperations.add(ContentProviderOperation.newUpdate(GALLERY_FACE_NOT_NOTIFY)
                    .withValues(selectedValues)
                    .withYieldAllowed(true)
                    .withSelection(DETAIL_PEOPLE_FACE, new String[]{tagId, faceId, hash}).build());
            GalleryLog.debug(TAG, "GroupTag : " + mGroupTag
                    + ", isCover set 0 and then set 1 where tagId: " + tagId
                    + ",faceId: " + faceId + ",hash: " + hash);
        }

        /**
         * 当封面是云端图时，更新相册缓存封面信息
         */
        private void updateCoverCacheWhenCoverIsCloud() {
            // Cloud path: both cover marks of the group are cleared if the cover changes.
            mUpdateStatus = updateMergeTagCoverWithMergeFaceInfo(
                    PEOPLE_CLOUD_AND_LOCAL_IS_COVER_SELECTION);
        }

        /**
         * 更新相册表的照片数
         */
        private void updatePhotoCount() {
            // A differing count raises the status to update every album of the group, even when
            // the cover step returned a narrower status. Example: sdk count 7 against photo_count
            // 5 writes 7 to all person albums of the group, along with any cover values.
            if (mSdkCloudCount != getIntByColumn("photo_count")) {
                mValues.put("photo_count", mSdkCloudCount);
                mUpdateStatus = UPDATE_ALL_OF_SAME_GROUP_TAG;
            }
        }

        /**
         * 根据更新状态构建待执行的数据库更新操作
         */
        private void buildTagOperations() {
            // NOT_UPDATE adds nothing. Otherwise one operation writes mValues either to all of the
            // group's person albums or only to those of other tags whose cover differs.
            if (mUpdateStatus == NOT_UPDATE) {
                return;
            }
            mValues.put("dirty", 2);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(GALLERY_FACE_ALBUM_NOT_NOTIFY).withValues(mValues)
                    .withYieldAllowed(true);
            if (mUpdateStatus == UPDATE_ALL_OF_SAME_GROUP_TAG) { // 更新本相册
                builder.withSelection(PEOPLE_COVER_INFO_INCLUDE_SELECTION,
                        new String[]{mGroupTag});
            } else { // 更新组内其它相册
                builder.withSelection(PEOPLE_COVER_INFO_EXCLUDE_SELECTION,
                        new String[]{mGroupTag, getStringByColumn("tag_id"), mAlbumCover,
                                getStringByColumn("cover_face_id"),
                                getStringByColumn("cover_tag_id")});
            }
            mTagOperations.add(builder.build());
        }

        /**
         * 更新各缓存字段内容
         */
        void updateCacheFields() {
            // Only file_type 1 takes the local path; any other value, including -1 for a missing
            // column, takes the cloud path. The photo-count step runs last so it can raise the
            // status the cover step set.
            if (getIntByColumn("file_type") == IS_LOCAL) {
                updateCoverCacheWhenCoverIsLocal(); // 封面是本地图
            } else {
                updateCoverCacheWhenCoverIsCloud(); // 封面是云端图
            }
            updatePhotoCount();
        }

        /**
         * 遍历Cursor，并执行内容更新任务
         */
        void moveCursor() {
            // init must run first for each row because it clears mValues and the status. After the
            // loop, the batches are submitted and then the dirty-group reset runs. Nulling mCursor
            // makes the object unusable for a second walk.
            while (mCursor.moveToNext()) {
                init();
                updateCacheFields();
                buildTagOperations();
            }
            submitOperations();
            cleanDirtyGroupTag();
            mCursor = null;
        }

        /**
         * 开启多线程任务，执行数据库更新任务
         */
        private void submitOperations() {
            // Face and album operations go out as separate jobs, and nothing here orders one
            // against the other.
            if (mFaceOperations.size() > 0) {
                mApplication.getThreadPool().submit(new UpdateTask(mApplication, mFaceOperations));
            }
            if (mTagOperations.size() > 0) {
                mApplication.getThreadPool().submit(new UpdateTask(mApplication, mTagOperations));
            }
        }

        /**
         * 判断两字符串是否相等，srcString为空时返回false
         *
         * @param srcString 源字符串
         * @param desString 目标字符串
         * @return 判断结果
         */
        private boolean isStringEqual(String srcString, String desString) {
            // An empty source never matches, even when the target is empty too.
            if (TextUtils.isEmpty(srcString)) {
                return false;
            }
            return srcString.equals(desString);
        }
    }

    /**
     * Applies one operation list as a single batch on the gallery provider and restarts face sync
     * when any operation changed rows.
     */
    private static class UpdateTask extends BaseJob<Optional<Void>> {
        ArrayList<ContentProviderOperation> mOperations;
        GalleryApp mApplication;

        UpdateTask(GalleryApp application,
                   ArrayList<ContentProviderOperation> operations) {
            mApplication = application;
            mOperations = operations;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            try {
                TraceControllerUtils.traceBegin("operations applyBatch");
                ContentProviderResult[] results = mApplication.getAndroidContext()
                        .getContentResolver()
                        .applyBatch("com.huawei.gallery.provider", mOperations);
                // One restart is enough, so the loop stops at the first result with a positive
                // count.
                for (ContentProviderResult item : results) {
                    if (item.count > 0) {
                        GalleryFaceUtils.restartFaceSyncAsync(1000);
                        break;
                    }
                }
                TraceControllerUtils.traceEnd();
            } catch (RemoteException | OperationApplicationException e) {
                GalleryLog.error(TAG, "applyBatch fail.");
            }
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "update face";
        }
    }
}
