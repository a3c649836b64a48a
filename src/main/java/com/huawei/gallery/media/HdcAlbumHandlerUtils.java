/*
 * Mirrors hdc album changes into gallery albums, keyed by relative bucket id. For inserted or
 * updated ids, gallery albums that already exist get their hdc-related columns refreshed from the
 * HdcAlbum rows, and ids without a gallery album get new GalleryAlbum rows built from those
 * HdcAlbum rows. For deleted ids, gallery albums that are off cloud and deletable are removed,
 * while the rest only have their hdc column cleared. deleteLocalEmptyAlbums removes gallery albums
 * matching a fixed empty-album selection and then asks CloudAlbumSdkCallbackUtils to delete their
 * extras.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkCallbackUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.CollectionUtil;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class HdcAlbumHandlerUtils {
    private static final String TAG = LogTags.getHdcTag("HdcAlbumHandlerUtils");

    /**
     * Matches gallery albums whose emptyShow, hdc and cloud columns equal the three bound
     * arguments and that also satisfy PhotoShareUtils.DEFAULT_UPLOAD_ALBUM_EXCLUDE_CLAUSE. It
     * additionally requires that no gallery_media row in the same relative bucket has a null
     * recycleFlag or one outside the listed values.
     */
    private static final String HDC_EMPTY_ALBUM_SELECTION_FORMAT =
            "emptyShow=? AND " +
            "hdc=? AND " +
            "cloud=? AND " +
            PhotoShareUtils.DEFAULT_UPLOAD_ALBUM_EXCLUDE_CLAUSE + " AND NOT EXISTS " +
            "(SELECT 1 FROM gallery_media" +
            " WHERE relative_bucket_id=" +
            "relativeBucketId" +
            " AND (recycleFlag NOT IN (" +
            "2, -1, 1, -2, -4) OR " +
            "recycleFlag IS NULL))";

    private HdcAlbumHandlerUtils() {
    }

    public static void handleAlbumDelete(Set<String> bucketIds) {
        if (CollectionUtil.isEmpty(bucketIds)) {
            return;
        }
        // Builds a relativeBucketId IN (...) clause from the ids joined by commas as they are,
        // then loads the matching gallery albums.
        String selection = LocalSyncToken.getWhereClauseFormat(
                "relativeBucketId %s ( %s ) ", "IN", TextUtils.join(",", bucketIds));
        List<GalleryAlbum> deleteAlbum = GalleryAlbum.query(selection, null, null);
        handleAlbumDelete(deleteAlbum);
    }

    /**
     * Splits the albums into two comma-prefixed id lists. Albums whose mOnCloud is not 1 and that
     * are deletable for their hdc upload status go to deletion; every other album only has hdc
     * cleared. For example, ids 10 and 20 give ",10,20", which substring(1) turns into "10,20".
     * Deletion runs before the update.
     */
    private static void handleAlbumDelete(List<GalleryAlbum> deleteAlbum) {
        StringBuffer buff1 = new StringBuffer(0);
        StringBuffer buff2 = new StringBuffer(0);
        for (GalleryAlbum album : deleteAlbum) {
            String relativeId = album.mRelativeBucketId;
            boolean onCloud = (album.mOnCloud == 1);
            if (!onCloud && album.isAlbumDeleteAble(album.getHdcUploadStatus())) {
                buff1.append(",").append(relativeId);
            } else {
                buff2.append(",").append(relativeId);
            }
        }
        deleteGalleryAlbums(buff1);
        updateGalleryAlbums(buff2);
    }

    public static void deleteLocalEmptyAlbums() {
        // The three "0" values bind, in order, to emptyShow, hdc and cloud in the selection.
        String[] selectionArgs = { String.valueOf(0),
                String.valueOf(0),
                String.valueOf(0) };
        // The albums are read before deleting, so their data is still available to
        // deleteAlbumExtras after the rows are gone. An empty result skips the delete.
        List<GalleryAlbum> albumList = GalleryAlbum.query(
                HDC_EMPTY_ALBUM_SELECTION_FORMAT, selectionArgs, null);
        if (ListUtil.isEmpty(albumList)) {
            return;
        }
        int deleteNum = GalleryAlbum.delete(
                HDC_EMPTY_ALBUM_SELECTION_FORMAT, selectionArgs);
        if (deleteNum <= 0) {
            GalleryLog.info(TAG, "updateEmptyAlbums delete local albums fail");
            return;
        }
        // Extras are cleaned only when at least one row was actually deleted.
        GalleryLog.info(TAG, "updateEmptyAlbums delete local albums, sum is " + deleteNum);
        CloudAlbumSdkCallbackUtils.deleteAlbumExtras(albumList);
    }

    private static boolean deleteGalleryAlbums(StringBuffer album) {
        // A buffer of length one or less holds no id, so there is nothing to delete, and true is
        // returned. The caller in this class ignores the result.
        if (album == null || album.length() <= 1) {
            return true;
        }
        GalleryLog.info(TAG, "use hdc relativeBucketIds delete gallery albums " + album.substring(1));
        int deleteNum = GalleryAlbum.delete("relativeBucketId IN ("
                + album.substring(1) + ")", null);
        if (deleteNum <= 0) {
            GalleryLog.info(TAG,
                    "delete album fail by sync hdc: " + album.substring(1));
        }
        return deleteNum > 0;
    }

    /**
     * Clear the hdc flag of the given gallery albums.
     */
    public static boolean updateGalleryAlbums(StringBuffer album) {
        // The method returns true when there is nothing to update or when at least one row
        // changed.
        boolean updateNum = true;
        if (album != null && album.length() > 1) {
            GalleryLog.info(TAG, "update gallery album " + album.substring(1));
            ContentValues values = new ContentValues();
            values.put("hdc", 0);
            updateNum = GalleryAlbum.update(
                    values,
                    "relativeBucketId IN ("
                            + album.substring(1) + ")", null) > 0;
            if (!updateNum) {
                GalleryLog.debug(TAG,
                        "update gallery album by hdc sync" + album.substring(1));
            }
        }
        return updateNum;
    }

    /**
     * Update goes through the same path as insert, so an id with no gallery album yet is inserted
     * rather than skipped.
     */
    public static void handleAlbumUpdate(Set<String> bucketIds) {
        if (CollectionUtil.isEmpty(bucketIds)) {
            return;
        }
        handleAlbumInsertOrUpdate(bucketIds);
    }

    /**
     * Refreshes existing gallery albums from their HdcAlbum rows. An id with no hdc row
     * contributes no values.
     */
    private static void updateGalleryAlbums(Set<String> bucketIds) {
        if (CollectionUtil.isEmpty(bucketIds)) {
            return;
        }
        String selection = LocalSyncToken.getWhereClauseFormat(
                "relativeBucketId %s ( %s ) ", "IN", TextUtils.join(",", bucketIds));
        List<HdcAlbum> updateHdcAlbums = HdcAlbum.query(selection, null, null);
        List<ContentValues> updateGalleryAlbums = new ArrayList<>();
        for (HdcAlbum album : updateHdcAlbums) {
            updateGalleryAlbums.add(getGalleryAlbumValues(getGalleryAlbum(album)));
        }
        GalleryAlbum.updateHdcValues(updateGalleryAlbums);
    }

    private static ContentValues getGalleryAlbumValues(GalleryAlbum galleryAlbum) {
        // Only these columns are sent. The upload statuses, create time and dirty flag set by
        // getGalleryAlbum are left out of an update.
        ContentValues values = new ContentValues();
        values.put("hdc", galleryAlbum.mOnHdc);
        values.put("relativeBucketId", galleryAlbum.mRelativeBucketId);
        values.put("albumId", galleryAlbum.mAlbumId);
        values.put("albumName", galleryAlbum.mAlbumName);
        values.put("lPath", galleryAlbum.mLocalPath);
        values.put("hide", galleryAlbum.mHide);
        values.put("timeStamp", galleryAlbum.mTimeStamp);
        values.put("sideStatus", galleryAlbum.mSideStatus);
        return values;
    }

    public static void handleAlbumInsert(Set<String> bucketIds) {
        if (CollectionUtil.isEmpty(bucketIds)) {
            return;
        }
        handleAlbumInsertOrUpdate(bucketIds);
    }

    /**
     * Mutates the caller's set by removing ids that already have a gallery album. For example,
     * {1,2,3} with album 2 present updates 2, inserts 1 and 3, and leaves the set as {1,3}.
     */
    private static void handleAlbumInsertOrUpdate(Set<String> insertBucketIds) {
        if (CollectionUtil.isEmpty(insertBucketIds)) {
            return;
        }
        String galleryChooseClause = LocalSyncToken.getWhereClauseFormat(
                "relativeBucketId %s ( %s ) ", "IN", TextUtils.join(",", insertBucketIds));
        List<GalleryAlbum> galleryAlbums = GalleryAlbum.query(galleryChooseClause, null, null);
        Set<String> insertedBucketId = galleryAlbums.stream().map(album -> album.mRelativeBucketId)
                .collect(Collectors.toSet());
        insertBucketIds.removeAll(insertedBucketId);
        if (!insertedBucketId.isEmpty()) {
            updateGalleryAlbums(insertedBucketId);
        }
        if (insertBucketIds.isEmpty()) {
            return;
        }
        String selection = LocalSyncToken.getWhereClauseFormat(
                "relativeBucketId %s ( %s ) ", "IN", TextUtils.join(",", insertBucketIds));
        List<HdcAlbum> insertHdcAlbums = HdcAlbum.query(selection, null, null);
        List<GalleryAlbum> insertGalleryAlbums = new ArrayList<>();
        for (HdcAlbum album : insertHdcAlbums) {
            insertGalleryAlbums.add(getGalleryAlbum(album));
        }
        GalleryAlbum.bulkInsert(insertGalleryAlbums);
    }

    private static GalleryAlbum getGalleryAlbum(HdcAlbum album) {
        // Builds a new gallery album from an hdc row. mOnHdc is 1 and mDirty is 0. Both upload
        // statuses come from the album id, with the flag true for mUploadStatus and false for
        // mHdcUploadStatus. Create time and timestamp come from two separate clock reads, so they
        // can differ slightly.
        GalleryAlbum galleryAlbum = new GalleryAlbum();
        galleryAlbum.mOnHdc = 1;
        galleryAlbum.mUploadStatus = GalleryAlbum
                .getAlbumDefaultUploadStatus(album.getAlbumId(), true);
        galleryAlbum.mHdcUploadStatus = GalleryAlbum
                .getAlbumDefaultUploadStatus(album.getAlbumId(), false);
        galleryAlbum.mRelativeBucketId = album.getRelativeBucketId();
        galleryAlbum.mAlbumId = album.getAlbumId();
        galleryAlbum.mLocalPath = album.getLocalPath();
        galleryAlbum.mAlbumName = album.getAlbumName();
        galleryAlbum.mCreateTime = System.currentTimeMillis();
        galleryAlbum.mDirty = 0;
        galleryAlbum.mHide = album.getHiddenStatus();
        galleryAlbum.mTimeStamp = System.currentTimeMillis();
        galleryAlbum.mSideStatus = album.getSideStatus();
        return galleryAlbum;
    }

}
