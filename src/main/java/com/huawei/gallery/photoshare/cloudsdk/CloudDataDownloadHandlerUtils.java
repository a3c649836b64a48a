/*
 * Applies cloud album and file change lists from the sync service to the gallery's local album and
 * media tables. For albums, handleCloudAlbumDataDownload holds the album lock while it sorts cloud
 * albums into old system albums and normal albums and matches them to local albums by relative
 * bucket id. Matched albums are updated or have their ids remapped, unmatched cloud albums are
 * inserted, and local albums left with no cloud match are deleted, re-marked or turned local. For
 * files, handleCloudFileDataDownload matches cloud entries to local media by uniqueId, applies the
 * create, modify or delete operation to each match, and bulk-inserts the entries that matched
 * nothing. Inserts are skipped while cloud data is being cleared or the cloud photo switch is off.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.dft.CloudDftUtil;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

public class CloudDataDownloadHandlerUtils {
    private static final int DEFAULT_OPERATION_TYPE = -1;
    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("GalleryProvider"));
    private static final MyPrinter LOG_GENERAL = new MyPrinter(LogTags.getCloudGeneralTag("CloudDataDownload"));

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private CloudDataDownloadHandlerUtils() {
    }

    /**
     * Returns true only if both the insert/update step and the handling of left-over local albums
     * succeed; a null list returns false before any query or lock.
     */
    public static boolean handleCloudAlbumDataDownload(List<GeneralAlbumData> generalAlbumDataList) {
        boolean result = false;
        if (generalAlbumDataList == null) {
            return false;
        }
        // Cloud albums are split and their map is built before the lock is taken. Only the local
        // table read and the writes that depend on it run under the lock.
        CloudAlbumInfo cloudAlbumInfo = getCloudAlbumInfo(generalAlbumDataList);
        Map<String, GalleryAlbum> cloudAlbumMap = queryCloudAlbumMap(cloudAlbumInfo.mNormalCloudAlbumList);
        GalleryAlbum.lockAlbum();
        try {
            // The local map is read after locking, so no other holder of the album lock can change
            // it between this read and the writes below.
            Map<String, GalleryAlbum> localAlbumMap = queryLocalAlbumMap();
            // Old system albums that already match a local album are removed from the local map,
            // so they are not treated as left-over local albums further down.
            for (String album : filterOldCloudAlbums(cloudAlbumInfo.mOldCloudAlbumList, localAlbumMap)) {
                localAlbumMap.remove(album);
            }
            List<GalleryAlbum> newCloudAlbumList = new ArrayList<>(0);
            List<GalleryAlbum> updateCloudAlbumList = new ArrayList<>(0);
            Map<String, String> changedAlbumIdMap = new HashMap<>(0);
            for (Entry<String, GalleryAlbum> cloudEntry : cloudAlbumMap.entrySet()) {
                String bucketId = cloudEntry.getKey();
                GalleryAlbum cloudAlbum = cloudEntry.getValue();
                GalleryAlbum localAlbum = localAlbumMap.get(bucketId);
                if (localAlbum == null) {
                    newCloudAlbumList.add(cloudAlbum);
                    continue;
                }
                // Removing each matched bucket id leaves only local albums with no cloud
                // counterpart, and those are what handleLeftLocalAlbums receives.
                localAlbumMap.remove(bucketId);
                Map<String, String> tempIdMap = getUpdatedAlbumIds(cloudAlbum, localAlbum);
                if  (tempIdMap.size() > 0) {
                    changedAlbumIdMap.putAll(tempIdMap);
                }
                // An empty Optional means the local row is kept as it is or was already rewritten
                // in place, so nothing is queued for the bulk update.
                handleUpdatedCloudAlbums(localAlbum, cloudAlbum).ifPresent(f -> updateCloudAlbumList.add(f));
            }
            // This runs before handleHiddenAlbumFiles, which matters because updateCloudAlbums may
            // set the hidden-album-cancel flag that handleHiddenAlbumFiles reads.
            result = handleCloudAlbumInfo(newCloudAlbumList, updateCloudAlbumList);
            if (!changedAlbumIdMap.isEmpty()) {
                changeAlbumIdForGalleryMedia(changedAlbumIdMap);
            }
            if (!localAlbumMap.isEmpty()) {
                // handleLeftLocalAlbums is called first, so it always runs even if the
                // insert/update step already failed.
                result = handleLeftLocalAlbums(localAlbumMap) && result;
            }
            handleHiddenAlbumFiles();
        } finally {
            // Unlocking in finally keeps a thrown exception from leaving the album lock held.
            GalleryAlbum.unlockAlbum();
        }
        return result;
    }

    /**
     * Repairs albums whose lPath is null or empty by deriving lPath, relativeBucketId and a fresh
     * timeStamp from the album id, and marks each one dirty 2.
     */
    public static void handleEmptylPathAlbumFiles() {
        List<GalleryAlbum> albumList = GalleryAlbum.query("lPath IS NULL OR lPath = '' ", null, null);
        if (ListUtil.isEmpty(albumList)) {
            LOG.i("handleEmptylPathAlbumFiles query empty lPath Album List count is 0 !");
            return;
        }

        LOG.i("handleEmptylPathAlbumFiles album lPath is null size :" + albumList.size());
        for (GalleryAlbum albumInfo : albumList) {
            // The SQL filter and getLocalPath can disagree, so a row whose in-memory local path is
            // set is skipped rather than overwritten.
            if (!TextUtils.isEmpty(albumInfo.getLocalPath())) {
                LOG.i("album lPath not empty.");
                continue;
            }
            ContentValues newValues = new ContentValues();
            parseAlbumInfoContentValuesByAlbumId(albumInfo.getAlbumId(), newValues);
            int updateCount = albumInfo.update(newValues);
            LOG_GENERAL.i(updateCount + " album empty lpath update to modify, albumInfo is: " + albumInfo.toString());
        }
    }

    /**
     * Fills newValues only when both a relative path and a bucket id can be derived. Unknown ids
     * or empty results leave newValues untouched.
     */
    private static void parseAlbumInfoContentValuesByAlbumId(String albumId, ContentValues newValues) {
        if (TextUtils.isEmpty(albumId) || newValues == null) {
            return;
        }

        String relativePath = "";
        String bucketId = "";
        // Ids with this prefix carry their bucket id, and the path comes from a media file stored
        // in that bucket. If no such file is found, the path is empty and the method returns
        // before writing anything.
        if (albumId.startsWith("default-album-200-")) {
            bucketId = CloudAlbumIdUtils.parseCustomUploadBucketIdByAlbumId(albumId);
            relativePath = handleCustomUploadlPathByBucketId(bucketId);
        } else if ("default-album-1".equals(albumId)) {
            // Fixed albums get a fixed path, and the bucket id is derived from that path. For
            // example, "default-album-1" gives "/DCIM/Camera" and the bucket id GalleryUtils
            // computes for it.
            relativePath = "/DCIM/Camera";
            bucketId = String.valueOf(GalleryUtils.getBucketId(relativePath));
        } else if ("default-album-2".equals(albumId)) {
            relativePath = "/Pictures/Screenshots";
            bucketId = String.valueOf(GalleryUtils.getBucketId(relativePath));
        } else if ("default-album-4".equals(albumId)) {
            bucketId = HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID;
            relativePath = "/Pictures/hiddenAlbum";
        } else {
            LOG.i(albumId + "is invalid,can not parse.");
        }

        if (TextUtils.isEmpty(relativePath) || TextUtils.isEmpty(bucketId)) {
            LOG.i("relativePath or bucketId is empty,can not parse.");
            return;
        }

        // These values are written only after both the path and the bucket id are known to be
        // non-empty.
        newValues.put("dirty", Integer.valueOf(2));
        newValues.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        newValues.put("albumId", albumId);
        newValues.put("relativeBucketId", bucketId);
        newValues.put("lPath", relativePath);
    }

    /**
     * Derives an album's relative path from one media row stored in the given bucket, returning an
     * empty string when the bucket id is empty or no media is found.
     */
    private static String handleCustomUploadlPathByBucketId(String bucketId) {
        if (TextUtils.isEmpty(bucketId)) {
            LOG.e("handleCustomUploadlPathByBucketId return empty when bucketId is empty  !");
            return "";
        }

        List<GalleryMedia> mediaList = GalleryMediaUtils.query("relative_bucket_id = ? ", new String[]{bucketId},
                null, 0, 1);
        if (ListUtil.isEmpty(mediaList)) {
            LOG.i("query cover media fail !");
            return "";
        }

        String relativePath = "";
        // The first list entry may be null, so it is wrapped to skip the lookup in that case, and
        // the path stays empty.
        Optional mediaOptional = Optional.ofNullable(mediaList.get(0));
        if (mediaOptional.isPresent()) {
            ContentValues values = ((GalleryMedia) mediaOptional.get()).getValues();
            // sourcePath takes priority; _data is used only when sourcePath is empty.
            String relativePathTemp = values.getAsString("sourcePath");
            if (TextUtils.isEmpty(relativePathTemp)) {
                relativePath = PhotoShareDataUtils.getRelativePath(((GalleryMedia) mediaOptional.get()).getData());
            } else {
                relativePath = PhotoShareDataUtils.getRelativePath(relativePathTemp);
            }
        }

        return relativePath;
    }

    /**
     * Acts only when the hidden-album-cancel flag is set, which updateCloudAlbums does earlier in
     * the same album pass.
     */
    private static void handleHiddenAlbumFiles() {
        if (HideUtils.getInstance().isHiddenAlbumCancel()) {
            LOG.d("need move out from hiddenAlbum");
            // Only media in "default-album-4" with a non-empty uniqueId are passed on for
            // recovery.
            List<GalleryMedia> cloudHiddenAlbumMedias = GalleryMediaUtils.query("albumId = ? AND uniqueId!= '' " +
                    "AND uniqueId IS NOT NULL", new String[]{"default-album-4"}, null);
            HideUtils.getInstance().updateHiddenRecoveryValues(cloudHiddenAlbumMedias);
        }
    }

    /**
     * Returns true only if every applied operation and the final bulk insert succeed. A null list
     * returns false. recycleChanged decides which side of the "default-album-3" split a cloud
     * delete applies to.
     */
    public static boolean handleCloudFileDataDownload(List<FileData> fileDataList, boolean recycleChanged) {
        boolean result = false;
        if (fileDataList == null) {
            return false;
        }
        // Entries with no uniqueId or otype are dropped here, so every key in dataMap is a
        // non-empty uniqueId.
        Map<String, FileData> dataMap = queryCloudFileDataMap(fileDataList);
        boolean operationResult = true;
        for (GalleryMedia glyMedia : queryExistedMedia(dataMap)) {
            ContentValues mValues = glyMedia.getValues();
            int dirty = mValues.getAsInteger("dirty").intValue();
            // The continue comes before dataMap.remove, so a cloud entry whose local row has dirty
            // 8 stays in dataMap and is handed to handleNewCloudFileInfo at the end.
            if (dirty == 8) {
                continue;
            }
            String uniqueId = mValues.getAsString("uniqueId");
            FileData fileData = dataMap.get(uniqueId);
            if (fileData == null) {
                LOG_GENERAL.e("cloudFile null to process cloud data");
                continue;
            }
            String fileDataName = fileData.getFileName();
            // The cloud values are copied with the cloud file name applied as _display_name and
            // title. They are compared with the local values below.
            ContentValues cloudValues = getCloudNameUpdatedValues(fileDataName, new GalleryMedia(fileData).
                    getCloudValues());
            int operationType = getOperationType(fileData.getOtype());
            // Rows with dirty 0 get the full create/modify/delete handling. Any other dirty value
            // only goes through an album-id change or a delete.
            if (dirty == 0) {
                // The media-store rename is tried before the operation, so the handlers receive
                // the path the file has after any rename.
                String newDataPath = renameLocalFile(cloudValues, mValues);
                mValues.put("_data", newDataPath);
                if (operationType == 0) {
                    // The handler is called before "&& operationResult", so one failure never
                    // stops later handlers from running, but it keeps the overall result false.
                    operationResult = CloudOperationHandlerUtils.handleCloudFileCreate(glyMedia,
                            fileData, cloudValues, mValues) && operationResult;
                } else if (operationType == 1) {
                    operationResult = CloudOperationHandlerUtils.handleCloudFileModify(glyMedia,
                            fileData, cloudValues, mValues) && operationResult;
                } else if (operationType == 2) {
                    operationResult = CloudOperationHandlerUtils.handleCloudFileDelete(glyMedia,
                            newDataPath) && operationResult;
                } else {
                    LOG_GENERAL.e("error oType " + operationType + " , name : "
                            + LogUtils.garbleFileName(fileDataName));
                }
            } else if (operationType == 1) {
                operationResult = handleCloudAlbumIdModify(mValues, glyMedia, fileData, dirty) && operationResult;
            } else if (operationType == 2) {
                operationResult = handleCloudDeleteOperation(glyMedia, mValues, recycleChanged) && operationResult;
            } else {
                LOG_GENERAL.e("no processed " + LogUtils.garbleFileName(fileDataName) + ", uniqueId:" + uniqueId);
            }
            // Removing the handled uniqueId means whatever is left in dataMap had no local match
            // and is inserted as a new file.
            dataMap.remove(uniqueId);
        }
        return handleNewCloudFileInfo(dataMap.values()) && operationResult;
    }

    /**
     * Looks up local media whose uniqueId is any key in dataMap. An empty map returns an empty
     * list without a query.
     */
    private static List<GalleryMedia> queryExistedMedia(Map<String, FileData> dataMap) {
        List<GalleryMedia> mediaList = new ArrayList<>(0);
        if (dataMap.size() > 0) {
            mediaList = GalleryMediaUtils.query(new ArrayList(dataMap.keySet()), "uniqueId");
            LOG_GENERAL.i("local match files " + mediaList.size());
        }
        return mediaList;
    }

    /**
     * For a modify on a row that is not dirty 0: dirty 4 re-applies the local albumId, otherwise
     * recycleFlag -1 re-applies sourceAlbumId, and every other case succeeds with no change.
     */
    private static boolean handleCloudAlbumIdModify(ContentValues mValues, GalleryMedia galleryMedia, FileData fileData,
            int dirty) {
        int recycleFlag = mValues.getAsInteger("recycleFlag").intValue();
        return dirty == 4
                ? CloudOperationHandlerUtils.handleModifyLocalAlbumId(fileData, galleryMedia,
                mValues.getAsString("albumId"), "albumId")
                : recycleFlag == -1
                ? CloudOperationHandlerUtils.handleModifyLocalAlbumId(fileData, galleryMedia,
                mValues.getAsString("sourceAlbumId"), "sourceAlbumId")
                : true;
    }

    /**
     * Handles cloud system albums that have no lPath and returns the bucket ids of those that
     * matched a local album, so the caller can drop them from its left-over map.
     */
    private static List<String> filterOldCloudAlbums(List<GalleryAlbum> oldCloudAlbumList,
            Map<String, GalleryAlbum> localAlbumMap) {
        List<String> handledBucketIds = new ArrayList<>(0);
        if (oldCloudAlbumList.isEmpty()) {
            return handledBucketIds;
        }
        List<GalleryAlbum> newCloudAlbumList = new ArrayList<>(0);
        for (GalleryAlbum cloudAlbum : oldCloudAlbumList) {
            String albumId = cloudAlbum.getValues().getAsString("albumId");
            String bucketId = CloudAlbumIdUtils.getBucketId(albumId);
            GalleryAlbum localAlbum = localAlbumMap.get(bucketId);
            // A matching local album is marked dirty 2, cloud 1 with a fresh timeStamp instead of
            // being replaced by the server copy.
            if (localAlbum != null) {
                ContentValues values = new ContentValues();
                values.put("dirty", Integer.valueOf(2));
                values.put("cloud", Integer.valueOf(1));
                values.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
                int updateCount = localAlbum.update(values);
                LOG_GENERAL.i(updateCount + " local new album update to modify, old albumInfo on server "
                        + localAlbum.toString());
                handledBucketIds.add(bucketId);
            } else {
                ContentValues values = new ContentValues();
                // With no local match, the cloud album gets its name from the cloud name table and
                // its lPath and relativeBucketId from the system album path for its id, and is
                // then queued for insert.
                values.put("albumName", PhotoShareConstants.getCloudNameMaps().get(albumId));
                String relativePath = PhotoShareDataUtils.getSystemAlbumRelativePath(albumId);
                values.put("lPath", relativePath);
                values.put("relativeBucketId", Integer.valueOf(GalleryUtils.getBucketId(relativePath)));
                cloudAlbum.updateInfo(values);
                newCloudAlbumList.add(cloudAlbum);
            }
        }
        if (newCloudAlbumList.isEmpty()) {
            return handledBucketIds;
        }
        // A failed insert is only logged. The returned ids cover updated local albums only, so the
        // caller's result does not reflect this insert.
        if (!insertNewAlbums(newCloudAlbumList)) {
            LOG_GENERAL.e("fail to insert old albums");
        }
        return handledBucketIds;
    }

    /**
     * An album goes to the old list only when its id is a cloud system album and its lpath is
     * empty. Everything else is normal.
     */
    private static CloudAlbumInfo getCloudAlbumInfo(List<GeneralAlbumData> generalCloudAlbumInfo) {
        CloudAlbumInfo cloudAlbumInfo = new CloudAlbumInfo();
        for (GeneralAlbumData data : generalCloudAlbumInfo) {
            GalleryAlbum cloudAlbum = new GalleryAlbum(data);
            if (PhotoShareDataUtils.isCloudSystemAlbum(data.getAlbumId()) && TextUtils.isEmpty(data.getLpath())) {
                cloudAlbumInfo.mOldCloudAlbumList.add(cloudAlbum);
            } else {
                cloudAlbumInfo.mNormalCloudAlbumList.add(cloudAlbum);
            }
        }
        return cloudAlbumInfo;
    }
    /**
     * Works on a copy, so the caller's cloudValues stay unchanged. An empty file name returns the
     * copy without a name or title change.
     */
    private static ContentValues getCloudNameUpdatedValues(String fileName, ContentValues cloudValues) {
        ContentValues values = new ContentValues(cloudValues);
        if (TextUtils.isEmpty(fileName)) {
            return values;
        }
        values.put("_display_name", fileName);
        values.put("title", GalleryUtils.getTitleFromDisplayName(fileName));
        return values;
    }

    private static Map<String, GalleryAlbum> queryLocalAlbumMap() {
        Map<String, GalleryAlbum> localAlbumMap = new HashMap<>(0);
        // Rows with dirty 4 are excluded, so they are never matched, updated or treated as
        // left-over. If two rows share a relativeBucketId, the later one in the result replaces
        // the earlier.
        for (GalleryAlbum localAlbum : GalleryAlbum.query("(dirty != 4)", null, null)) {
            localAlbumMap.put(localAlbum.getValues().getAsString("relativeBucketId"), localAlbum);
        }
        return localAlbumMap;
    }

    /**
     * Keyed by relativeBucketId. If two cloud albums share a key, the later one wins and the
     * earlier is neither inserted nor updated.
     */
    private static Map<String, GalleryAlbum> queryCloudAlbumMap(List<GalleryAlbum> cloudAlbumList) {
        Map<String, GalleryAlbum> cloudAlbumMap = new HashMap<>(0);
        for (GalleryAlbum cloudAlbum : cloudAlbumList) {
            cloudAlbumMap.put(cloudAlbum.getValues().getAsString("relativeBucketId"), cloudAlbum);
        }
        return cloudAlbumMap;
    }

    /**
     * Guards both album and file inserts: no inserts while cloud data is being cleared or while
     * the cloud photo switch is off.
     */
    private static boolean isUpdateCloudData() {
        return !CloudAlbumSyncHelper.getsInstance().getClearingCloudDataStatus() && PhotoShareUtils
                .isCloudPhotoSwitchOpen();
    }

    /**
     * Each entry maps an old album id to its new id and is applied to media through
     * CloudAlbumSdkCallbackUtils.
     */
    private static void changeAlbumIdForGalleryMedia(Map<String, String> changedAlbumIdMap) {
        if (changedAlbumIdMap.isEmpty()) {
            return;
        }
        LOG_GENERAL.i(changedAlbumIdMap.size() + " albums id changed");
        for (Entry<String, String> entry : changedAlbumIdMap.entrySet()) {
            CloudAlbumSdkCallbackUtils.changeAlbumIdForGalleryMedia(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns at most one entry, mapping the local id to the cloud id. The comparison ignores
     * case, so ids that differ only in case are not a change, and a null cloud id is never
     * recorded.
     */
    private static Map<String, String> getUpdatedAlbumIds(GalleryAlbum cloudAlbum, GalleryAlbum localAlbum) {
        Map<String, String> changedIdMap = new HashMap<>(0);
        String newAlbumId = cloudAlbum.getValues().getAsString("albumId");
        String oldAlbumId = localAlbum.getValues().getAsString("albumId");
        if (newAlbumId != null && !newAlbumId.equalsIgnoreCase(oldAlbumId)) {
            changedIdMap.put(oldAlbumId, newAlbumId);
        }
        return changedIdMap;
    }

    /**
     * Both the insert and the update always run, even if the insert fails, and the result is true
     * only if both succeed.
     */
    private static boolean handleCloudAlbumInfo(List<GalleryAlbum> newCloudAlbumList,
            List<GalleryAlbum> updateCloudAlbumList) {
        boolean insertResult = insertNewAlbums(newCloudAlbumList);
        if (!insertResult) {
            LOG_GENERAL.e("fail to insert new cloud album");
        }
        boolean updateResult = updateCloudAlbums(updateCloudAlbumList);
        if (!updateResult) {
            LOG_GENERAL.e("fail to update cloud album");
        }
        return insertResult && updateResult;
    }

    /**
     * An empty list counts as success even when inserts are disallowed. A non-empty list fails
     * without writing when isUpdateCloudData is false.
     */
    private static boolean insertNewAlbums(List<GalleryAlbum> newCloudAlbumList) {
        if (newCloudAlbumList.isEmpty()) {
            return true;
        }
        if (!isUpdateCloudData()) {
            return false;
        }
        LOG_GENERAL.i("insert new album size=" + newCloudAlbumList.size());
        for (GalleryAlbum newAlbum : newCloudAlbumList) {
            LOG_GENERAL.i("album " + newAlbum.toString());
        }
        return GalleryAlbum.bulkInsert(newCloudAlbumList, true, false);
    }
    private static boolean updateCloudAlbums(List<GalleryAlbum> updateCloudAlbumList) {
        if (updateCloudAlbumList.isEmpty()) {
            return true;
        }
        LOG_GENERAL.i("update album size=" + updateCloudAlbumList.size());
        for (GalleryAlbum updateAlbum : updateCloudAlbumList) {
            // If the name stored for the bucket differs from the album's current name, the name is
            // replaced with GalleryUtils' default name. The row is marked dirty 2 only when that
            // default actually differs from the current name.
            String serverName = CloudAlbumIdUtils.getAlbumName(updateAlbum.getValues().getAsString("relativeBucketId"));
            String currentAlbumName = updateAlbum.getValues().getAsString("albumName");
            if (!TextUtils.equals(serverName, currentAlbumName)) {
                String albumName = GalleryUtils.getDefaultAlbumName(currentAlbumName);
                ContentValues nameValues = new ContentValues();
                nameValues.put("albumName", albumName);
                if (!TextUtils.equals(albumName, currentAlbumName)) {
                    nameValues.put("dirty", Integer.valueOf(2));
                }
                updateAlbum.updateNewValues(nameValues);
            }
            // A hidden album other than "default-album-4" switches the move-to-hidden-album state
            // to 1, and only when the device supports hiding photos.
            if (SystemPropertiesManager.getInstance().isSupportHidePhotos() && updateAlbum.getValues()
                    .getAsInteger("hide").intValue() == 1 && !"default-album-4".equals(updateAlbum
                    .getValues().getAsString("albumId"))) {
                HideUtils.getInstance().setMoveToHiddenAlbumState(1);
            }
            // When "default-album-4" comes back with hide 0, the cancel flag is set for
            // handleHiddenAlbumFiles and the album is written back with hide 1 and dirty 2.
            if (updateAlbum.getValues().getAsInteger("hide").intValue() == 0 && "default-album-4"
                    .equals(updateAlbum.getValues().getAsString("albumId"))) {
                LOG.d("hiddenAlbum cancel hide");
                HideUtils.getInstance().setHiddenAlbumCancel(true);
                ContentValues values = new ContentValues();
                values.put("hide", Integer.valueOf(1));
                values.put("dirty", Integer.valueOf(2));
                updateAlbum.updateNewValues(values);
            }
            LOG_GENERAL.i("album " + updateAlbum.toString());
        }
        boolean updateResult = GalleryAlbum.update(updateCloudAlbumList, true);
        // Observers of the album URI are notified whether or not the bulk update succeeded.
        GalleryUtils.getContext().getContentResolver().notifyChange(GalleryAlbum.URI, null);
        return updateResult;
    }

    /**
     * Sorts local albums that have no cloud match into three comma-prefixed id lists. Bucket ids
     * 11 and 22 in one group build ",11,22", and the helpers strip the leading comma.
     */
    private static boolean handleLeftLocalAlbums(Map<String, GalleryAlbum> leftLocalAlbumList) {
        boolean result = true;
        StringBuffer originBucketString = new StringBuffer(0);
        StringBuffer recreateBucketString = new StringBuffer(0);
        StringBuffer toLocalBucketString = new StringBuffer(0);
        for (Entry<String, GalleryAlbum> entry : leftLocalAlbumList.entrySet()) {
            String bucketId = entry.getKey();
            GalleryAlbum album = entry.getValue();
            int dirty = album.getValues().getAsInteger("dirty").intValue();
            int albumStatus = album.getValues().getAsInteger("uploadStatus").intValue();
            // The branch order matters: dirty 0 with a deletable upload status is deleted, dirty 1
            // is left alone, upload status 1 or modified files are re-created, and everything else
            // is made local.
            if (dirty == 0 && album.isAlbumDeleteAble(album.getUploadStatus())) {
                originBucketString.append(",").append(bucketId);
            } else if (dirty == 1) {
                continue;
            } else if (albumStatus == 1 || album.isContainModifiedFiles()) {
                recreateBucketString.append(",").append(bucketId);
            } else {
                toLocalBucketString.append(",").append(bucketId);
            }
        }
        // Each helper call comes before "&&", so all three run even if an earlier one fails.
        boolean deleteResult = deleteCloudAlbums(originBucketString);
        boolean recreateResult = reCreateCloudAlbums(recreateBucketString) && deleteResult;
        result = updateCloudAlbumsToLocal(toLocalBucketString) && recreateResult;
        return result;
    }

    /**
     * A buffer of length 1 or less holds no id and counts as success. Otherwise success means at
     * least one row was deleted.
     */
    private static boolean deleteCloudAlbums(StringBuffer originBucketString) {
        boolean result = true;
        if (originBucketString != null && originBucketString.length() > 1) {
            String album = originBucketString.substring(1);
            LOG_GENERAL.w("delete album " + album);
            int effectCounts = GalleryAlbum.delete("relativeBucketId IN (" + album + ")", null);
            if (effectCounts <= 0) {
                LOG_GENERAL.w("delete album fail by sync cloud: " + originBucketString.substring(1));
                CloudDftUtil.getInstance().report(0, 0, "album=" + album);
            }
            result = effectCounts > 0;
        }
        return result;
    }

    /**
     * Marks the listed buckets dirty 1 with a fresh timeStamp. A buffer with no id counts as
     * success, and affecting zero rows is reported and returns false.
     */
    public static boolean reCreateCloudAlbums(StringBuffer bucketString) {
        boolean result = true;
        if (bucketString != null && bucketString.length() > 1) {
            String album = bucketString.substring(1);
            LOG_GENERAL.i("recreate album " + album);
            ContentValues values = new ContentValues();
            values.put("dirty", Integer.valueOf(1));
            values.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
            int effectCounts = GalleryAlbum.update(values, "relativeBucketId IN (" + album + ")", null);
            if (effectCounts <= 0) {
                LOG_GENERAL.w("recreate album fail by sync cloud: " + bucketString.substring(1));
                CloudDftUtil.getInstance().report(0, 1, "album=" + album);
            }
            result = effectCounts > 0;
        }
        return result;
    }

    /**
     * Sets cloud 0 and dirty 1 on the listed buckets and saves the ids in the album_to_local
     * preference in front of any value already stored there.
     */
    public static boolean updateCloudAlbumsToLocal(StringBuffer toLocalBucketString) {
        boolean result = true;
        if (toLocalBucketString != null && toLocalBucketString.length() > 1) {
            LOG_GENERAL.i("change to local album " + toLocalBucketString.substring(1));
            String album = CloudAlbumSdkCallbackUtils.getPreferenceStringValue("album_to_local", "album_id");
            // append changes the buffer itself, so the IN list below also contains the stored
            // value. For example, ",11,22" with a stored ",33" saves ",11,22,33" and updates
            // buckets 11, 22 and 33.
            CloudAlbumSdkCallbackUtils.setPreferenceStringValue("album_to_local", "album_id", toLocalBucketString
                    .append(album).toString());
            ContentValues values = new ContentValues();
            values.put("cloud", Integer.valueOf(0));
            values.put("dirty", Integer.valueOf(1));
            values.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
            int effectCounts = GalleryAlbum.update(values, "relativeBucketId IN (" + toLocalBucketString
                    .substring(1) + ")", null);
            if (effectCounts <= 0) {
                LOG_GENERAL.w("update cloud album to local fail" + toLocalBucketString.substring(1));
            }
            result = effectCounts > 0;
        }
        return result;
    }

    /**
     * Decides from the local album's dirty value whether the cloud copy should be queued for the
     * bulk update. A present result means it should be; an empty result means the local row wins
     * or was already rewritten here.
     */
    private static Optional<GalleryAlbum> handleUpdatedCloudAlbums(GalleryAlbum localAlbum, GalleryAlbum cloudAlbum) {
        if (localAlbum == null || cloudAlbum == null) {
            return Optional.empty();
        }

        switch (localAlbum.getValues().getAsInteger("dirty").intValue()) {
            case 0:
                // Dirty 0 means the cloud copy replaces the local one, unless the two are equal,
                // in which case there is nothing to write.
                if (localAlbum.equals(cloudAlbum)) {
                    cloudAlbum = null;
                }
                break;
            case 1:
                // With dirty 1, a cloud album that is not the same album gets its id adopted into
                // the local row, keeping the local bucket id, and the row is marked dirty 2 for
                // upload. If it is the same album, the cloud copy is returned for update.
                if (!cloudAlbum.isSameAlbum(localAlbum)) {
                    ContentValues values = new ContentValues();
                    values.put("dirty", Integer.valueOf(2));
                    values.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
                    values.put("albumId", cloudAlbum.getValues().getAsString("albumId"));
                    values.put("cloud", Integer.valueOf(1));
                    values.put("relativeBucketId", localAlbum.getValues().getAsString("relativeBucketId"));
                    int updateCount = localAlbum.update(values);
                    LOG_GENERAL.i("set " + updateCount + " local album dirty update:" + localAlbum.toString());
                    cloudAlbum = null;
                }
                break;
            case 2:
                LOG_GENERAL.i("keep local album dirty update:" + localAlbum.toString());
                cloudAlbum = null;
                break;
            default:
                cloudAlbum = null;
                break;
        }
        return Optional.ofNullable(cloudAlbum);
    }

    /**
     * Indexes cloud files by uniqueId, skipping null entries and entries with an empty uniqueId or
     * otype. The last two are reported. If uniqueIds repeat, the later entry wins.
     */
    private static Map<String, FileData> queryCloudFileDataMap(List<FileData> fileDataList) {
        Map<String, FileData> dataMap = new HashMap<>(0);
        for (FileData file : fileDataList) {
            if (file == null) {
                LOG_GENERAL.e("file is null in fileList");
            } else if (TextUtils.isEmpty(file.getUniqueId())) {
                LOG_GENERAL.e("FileData with null uniqueId " + file.getAlbumId() + "/" + LogUtils.garbleFileName(file
                        .getFileName()));
                CloudDftUtil.getInstance().report(0, 2, "albumId=" + file.getAlbumId() + "|hash=" + file.getHash());
            } else if (TextUtils.isEmpty(file.getOtype())) {
                LOG_GENERAL.e("FileData with empty otype " + file.getAlbumId()
                        + "/" + LogUtils.garbleFileName(file.getFileName()));
                CloudDftUtil.getInstance().report(0, 3, "albumId=" + file.getAlbumId() + "|hash=" + file.getHash());
            } else {
                dataMap.put(file.getUniqueId(), file);
            }
        }
        return dataMap;
    }

    /**
     * Deletes the local file only when its album and the recycleChanged flag agree. In
     * "default-album-3" it deletes only if recycleChanged is true; elsewhere only if it is false.
     * The other two cases do nothing and return true.
     */
    private static boolean handleCloudDeleteOperation(GalleryMedia galleryMedia, ContentValues values,
            boolean recycleChanged) {
        boolean result = true;
        boolean isFileInRecycleAlbum = "default-album-3".equalsIgnoreCase(galleryMedia.getValues().getAsString(
                "albumId"));
        boolean isFileRecycleUpdated = isFileInRecycleAlbum && recycleChanged;
        boolean isFileRecoveryUpdated = !isFileInRecycleAlbum && !recycleChanged;
        if (isFileRecycleUpdated || isFileRecoveryUpdated) {
            result = CloudOperationHandlerUtils.handleCloudFileDelete(galleryMedia, values.getAsString("_data"));
        } else if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.w("no handle cloud delete");
        }
        return result;
    }

    /**
     * The list is sized before the empty check, and an empty collection or one where every entry
     * was skipped returns true without checking isUpdateCloudData.
     */
    private static boolean handleNewCloudFileInfo(Collection<FileData> newFileList) {
        List<ContentValues> cloudValuesList = new ArrayList<>(newFileList.size());
        if (newFileList.isEmpty()) {
            return true;
        }
        for (FileData data : newFileList) {
            generalInsertFileList(cloudValuesList, data);
        }
        if (cloudValuesList.isEmpty()) {
            return true;
        }
        if (!isUpdateCloudData()) {
            return false;
        }
        ContentValues[] items = new ContentValues[cloudValuesList.size()];
        cloudValuesList.toArray(items);
        // The insert URI carries batch_notify=2. Success requires every built row to be inserted,
        // so 4 of 5 returns false.
        Uri uri = GalleryMedia.URI.buildUpon().appendQueryParameter("batch_notify", "2").build();
        int result = GalleryDatabaseUtils.bulkInsert(uri, items);
        LOG_GENERAL.i("insert " + result + " new files");
        return result == items.length;
    }

    /**
     * Entries with otype "2" or no file name are never inserted. Each remaining entry becomes one
     * ContentValues row with the from-cloud and recycle-clause markers added.
     */
    private static void generalInsertFileList(List<ContentValues> cloudValuesList, FileData fileData) {
        String logInfo;
        if (String.valueOf(2).equalsIgnoreCase(fileData.getOtype())) {
            return;
        }
        if (TextUtils.isEmpty(fileData.getFileName())) {
            LOG_GENERAL.w("handleNewCloudFileInfo : file with empty fileName : " + fileData.getUniqueId());
            return;
        }
        ContentValues values = new GalleryMedia(fileData).getValues();
        // The recycle clause is chosen from the file's recycle album id: "default-album-3" gets
        // the IN (2, -1, 1) filter, and any other value gets the NOT IN filter, which also admits
        // a null recycleFlag.
        boolean isRecycle = "default-album-3".equalsIgnoreCase(fileData.getRecycleAlbumId());
        String whereClause = isRecycle ? "recycleFlag IN (2, -1, 1)" : "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR " +
                "recycleFlag IS NULL)";
        values.put("from-cloud", Boolean.valueOf(true));
        values.put("recycle-clause", whereClause);

        if (isRecycle) {
            values.put("from-recycle", Boolean.valueOf(true));
            values.put("recycleFlag", Integer.valueOf(1));
        } else {
            // A non-recycle file needs a bucket id, taken from its album id first and then from
            // relative_bucket_id in its expand string. With neither, the file is reported and
            // skipped.
            String bucketId = CloudAlbumIdUtils.getBucketId(fileData.getAlbumId());
            if (TextUtils.isEmpty(bucketId)) {
                ContentValues expandValues = GalleryMediaUtils.getValuesFromExpandString(fileData.getExpandString());
                if (!expandValues.containsKey("relative_bucket_id")) {
                    LOG_GENERAL.e("no bucketId in expand, albumId=" + fileData.getAlbumId());
                    logInfo = "uniqueId=" + fileData.getUniqueId() + "|albumId=" + fileData.getAlbumId();
                    CloudDftUtil.getInstance().report(0, 4, logInfo);
                    return;
                }
                bucketId = expandValues.getAsString("relative_bucket_id");
            }
            values.put("relative_bucket_id", bucketId);
            values.put("from-cloud-need-fast", Boolean.valueOf(true));
        }
        updateHiddenAlbumField(fileData, values);
        cloudValuesList.add(values);
    }

    /**
     * Sets source_relative_bucket_id from the sourcePath in the expand string, only for
     * "default-album-4" files on devices that support hiding photos.
     */
    private static void updateHiddenAlbumField(FileData fileData, ContentValues values) {
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos() && "default-album-4"
                .equals(fileData.getAlbumId())) {
            values.put("source_relative_bucket_id", GalleryUtils.getBucketIdByString(
                    PhotoShareDataUtils.getRelativePath(String.valueOf(GalleryMediaUtils
                    .getValuesFromExpandString(fileData.getExpandString()).get("sourcePath")))));
        }
    }

    /**
     * A non-numeric or null otype gives -1, which matches no operation branch in
     * handleCloudFileDataDownload, so the entry is only logged.
     */
    private static int getOperationType(String otype) {
        try {
            return Integer.parseInt(otype);
        } catch (NumberFormatException e) {
            LOG_GENERAL.e("wrong oType " + otype);
            return -1;
        }
    }

    /**
     * Returns the file's path after a possible rename. Null inputs give "". An invalid new name,
     * an unchanged title, an entry in "default-album-3", a negative local_media_id or a failed
     * media-store rename all return the current _data.
     */
    public static String renameLocalFile(ContentValues cloudValues, ContentValues values) {
        if (cloudValues == null || values == null) {
            LOG_GENERAL.e("renameLocalFile with empty data");
            return "";
        }
        String cloudTitle = cloudValues.getAsString("title");
        String cloudDisplayName = cloudValues.getAsString("_display_name");
        String localTitle = values.getAsString("title");
        String localAlbumId = values.getAsString("albumId");
        int localId = values.getAsInteger("local_media_id").intValue();
        String data = values.getAsString("_data");
        boolean hasGalleryMedia = localId > -1 && !"default-album-3".equalsIgnoreCase(localAlbumId);
        // The title comparison ignores case, so "IMG_1" and "img_1" count as unchanged and no
        // rename happens.
        boolean titleChanged = !TextUtils.isEmpty(cloudTitle) && !cloudTitle.equalsIgnoreCase(localTitle);
        if (titleChanged && (!isPlainFileName(cloudTitle) || !isPlainFileName(cloudDisplayName))) {
            LOG_GENERAL.e("renameLocalFile with invalid name " + LogUtils.garbleFileName(cloudDisplayName));
            return data;
        }
        if (hasGalleryMedia && titleChanged && CloudAlbumSdkCallbackUtils.renameMediaStore(cloudTitle, data, localId,
                values.getAsInteger("special_file_type"))) {
            // The new path keeps the old parent directory and swaps in the cloud display name. For
            // example, if the parent is "/a/b" and the name is "c.jpg", the result is "/a/b" +
            // separator + "c.jpg".
            return new File(data).getParent().concat(File.separator).concat(cloudDisplayName);
        }
        return data;
    }

    /**
     * Accepts only a single path segment: it rejects empty, ".", "..", and any name containing
     * '/', '\' or a NUL character.
     */
    private static boolean isPlainFileName(String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        return !name.contains("/") && !name.contains("\\") && name.indexOf('\0') < 0;
    }

    /**
     * Holds the result of getCloudAlbumInfo: system albums with no lpath go in the old list, and
     * every other cloud album goes in the normal list. Both start empty, never null.
     */
    private static class CloudAlbumInfo {
        List<GalleryAlbum> mNormalCloudAlbumList;
        List<GalleryAlbum> mOldCloudAlbumList;

        CloudAlbumInfo() {
            this.mNormalCloudAlbumList = new ArrayList<>(0);
            this.mOldCloudAlbumList = new ArrayList<>(0);
        }
    }
}
