/*
 * Applies cloud-side create, modify, delete and album-change events to one gallery media row and,
 * when the row has a local file, to that file on disk. Each public entry point compares the cloud
 * FileData or cloudValues with the row's localValues. It classifies the case by album id:
 * default-album-3 goes to recycle handling, default-album-4 to hidden handling, and any other
 * difference counts as a move. Private helpers then move, rename, recycle or recover the file
 * before staging values into the shared GalleryMedia with updateWithNewValue and writing them with
 * update(). Where a destination path matters, checkTargetFileExists asks a sync-switch stater what
 * already sits there. The returned state byte picks between a plain move or recover, merging into
 * an existing local row, and renaming to avoid a name clash. Handlers return a boolean that is
 * mostly whether the final database write touched at least one row.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.data.mediaitem.state.MediaItemAllExistState;
import com.android.gallery3d.data.mediaitem.state.MediaItemLocalState;
import com.android.gallery3d.data.mediaitem.state.MediaItemNonExistState;
import com.android.gallery3d.data.mediaitem.state.MediaItemRemoteState;
import com.android.gallery3d.data.mediaitem.syncswitch.CloudSyncSwitchStater;
import com.android.gallery3d.data.mediaitem.syncswitch.NoSyncSwitchStater;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorkerUtils;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.gallery.feature.fovmode.FovModePolicy;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.app.BatchRecycleOperation;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryInnerStorage;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.Set;

/**
 * Static helpers only. All mutable state lives in the GalleryMedia and ContentValues objects that
 * callers pass in.
 */
public class CloudOperationHandlerUtils {
    /**
     * Path helpers return this to mean "no path"; callers check it with TextUtils.isEmpty rather
     * than comparing against null.
     */
    private static final String EMPTY_STRING = "";
    private static final MyPrinter LOG_GENERAL = new MyPrinter(LogTags.getCloudGeneralTag("CloudOperation"));

    /**
     * Blocks instantiation of the utility holder.
     */
    private CloudOperationHandlerUtils() {
    }

    /**
     * Rejects a null galleryMedia, cloudFile or localValues, but not cloudValues, which is passed
     * on unchecked to the conflict helpers. Only a non-empty diff between the row and the cloud
     * reaches conflict resolution.
     */
    public static boolean handleCloudFileCreate(GalleryMedia galleryMedia, FileData cloudFile,
            ContentValues cloudValues, ContentValues localValues) {
        if ((galleryMedia == null) || (cloudFile == null) || (localValues == null)) {
            LOG_GENERAL.e("in handleCloudFileCreate : galleryMedia is null or cloudFile is null"
                    + " or localValues is null");
            return false;
        }
        // Runs before isSameWithCloud, so the diff below is taken after galleryMedia has been
        // updated with the cloud file.
        galleryMedia.updateWithFileInfo(cloudFile);
        ContentValues values = galleryMedia.isSameWithCloud(localValues);
        // An empty diff means the row already matches the cloud; this counts as success and
        // nothing is written.
        if (values.size() == 0) {
            return true;
        }
        // Passes the diff to the download-list handling before any conflict branch runs, so it
        // happens whichever branch wins.
        CloudAlbumSdkCallbackUtils.dealDownloadListFile(cloudFile.getUniqueId(), values);
        return resolveLocalCloudConflict(galleryMedia, cloudFile, cloudValues, localValues, values);
    }

    /**
     * Checks four album conflicts in a fixed order, and the first match wins. A match on neither
     * side falls through to a plain write of the diff. Example: local albumId "X" with recycleFlag
     * 0, and a cloud file whose recycle album id is default-album-3, fails the first test and
     * matches the second, so the item is recycled locally.
     */
    private static boolean resolveLocalCloudConflict(GalleryMedia galleryMedia, FileData cloudFile,
            ContentValues cloudValues, ContentValues localValues, ContentValues values) {
        String localAlbumId = localValues.getAsString("albumId");
        // recycleFlag must be present: getAsInteger returns an Integer, and unboxing a missing
        // value throws.
        int localRecycleFlag = localValues.getAsInteger("recycleFlag");
        boolean result = false;
        // recycleFlag 1 or 2 marks the local item as recycled or hidden even when its albumId is a
        // normal album.
        boolean isLocalInRecycleOrHidden = (localRecycleFlag == 2)
                || (localRecycleFlag == 1);
        boolean isLocalRecycle = "default-album-3".equalsIgnoreCase(localAlbumId)
                || isLocalInRecycleOrHidden;
        // The cloud side counts as normal only if neither its album id nor its recycle album id is
        // default-album-3.
        boolean isCloudNormal = !"default-album-3".equalsIgnoreCase(cloudFile.getAlbumId())
                && !"default-album-3".equalsIgnoreCase(cloudFile.getRecycleAlbumId());
        if (isLocalRecycle && isCloudNormal) {
            LOG_GENERAL.i("local in recycle & cloud in normal album");
            return resolveCloudCreateLocalInRecycleOrHidden(galleryMedia, localValues, cloudValues);
        }
        // This is not the negation of isLocalRecycle. A recycleFlag outside 0, 1 and 2, such as
        // -1, leaves both flags false, so neither of the first two branches can fire.
        boolean isLocalNormal = !"default-album-3".equalsIgnoreCase(localAlbumId)
                && (localRecycleFlag == 0);
        boolean isCloudRecycle = "default-album-3".equalsIgnoreCase(cloudFile.getAlbumId())
                || "default-album-3".equalsIgnoreCase(cloudFile.getRecycleAlbumId());
        if (isLocalNormal && isCloudRecycle) {
            LOG_GENERAL.i("local in normal album & cloud in recycle");
            return resolveCloudCreateLocalInNormal(galleryMedia, cloudValues, localValues);
        }
        // The hidden tests look only at album ids equal to default-album-4; recycleFlag and the
        // cloud recycle album id play no part here.
        boolean isLocalHidden = "default-album-4".equalsIgnoreCase(localAlbumId);
        boolean isCloudHidden = "default-album-4".equalsIgnoreCase(cloudFile.getAlbumId());
        if (isLocalHidden && !isCloudHidden) {
            LOG_GENERAL.i("local in hidden album & cloud in normal album");
            return resolveCloudCreateLocalInRecycleOrHidden(galleryMedia, localValues, cloudValues);
        }
        if (!isLocalHidden && isCloudHidden) {
            LOG_GENERAL.i("local in normal album & cloud in hidden album");
            return handleNormalToHiddenModify(galleryMedia, localValues, cloudValues);
        }
        // No album conflict applies, so the diff from isSameWithCloud is written as is and success
        // means at least one row changed.
        int count = galleryMedia.update(values);
        printUpdateLog(count, galleryMedia.toString(), values.toString());
        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Picks one handler from the local and cloud album ids. Recycle transitions are tested before
     * hidden ones, so cloud default-album-4 against local default-album-3 takes the second branch
     * (recover), not the hide branch. A true move needs both ids non-empty and different ignoring
     * case. Anything else becomes a field-level diff.
     */
    public static boolean handleCloudFileModify(GalleryMedia galleryMedia, FileData cloudFile,
            ContentValues cloudValues, ContentValues localValues) {
        if ((galleryMedia == null) || (cloudFile == null) || (localValues == null)) {
            LOG_GENERAL.e("in handleCloudFileModify : galleryMedia is null or cloudFile is null"
                    + " or localValues is null");
            return false;
        }
        String curLocalAlbumId = localValues.getAsString("albumId");
        String uniqueId = localValues.getAsString("uniqueId");
        galleryMedia.updateWithFileInfo(cloudFile);
        // Both ids must be non-empty. TextUtils.isEmpty also covers null, which keeps
        // getAlbumId().equalsIgnoreCase in the move branch from running on a null id.
        boolean isAlbumShared = !TextUtils.isEmpty(cloudFile.getAlbumId())
                && !TextUtils.isEmpty(curLocalAlbumId);
        boolean result = false;
        if ("default-album-3".equalsIgnoreCase(cloudFile.getAlbumId())
                && !"default-album-3".equalsIgnoreCase(curLocalAlbumId)) {
            result = handleCloudRecycleModify(galleryMedia, localValues, cloudValues);
        } else if (!"default-album-3".equalsIgnoreCase(cloudFile.getAlbumId())
                && "default-album-3".equalsIgnoreCase(curLocalAlbumId)) {
            result = handleCloudRecoverModify(galleryMedia, localValues, cloudValues);
        } else if ("default-album-4".equalsIgnoreCase(cloudFile.getAlbumId())
                && (!"default-album-4".equalsIgnoreCase(curLocalAlbumId))) {
            result = handleNormalToHiddenModify(galleryMedia, localValues, cloudValues);
        } else if (!"default-album-4".equalsIgnoreCase(cloudFile.getAlbumId())
                && "default-album-4".equalsIgnoreCase(curLocalAlbumId)) {
            result = handleCloudRecoverModify(galleryMedia, localValues, cloudValues);
        } else if (isAlbumShared && !cloudFile.getAlbumId().equalsIgnoreCase(curLocalAlbumId)) {
            result = handleCloudFileMoveModify(galleryMedia, cloudValues, localValues);
            CloudMediaDownloadUtils.delDownloadNormalFile(uniqueId);
        } else {
            // Same album on both sides, so only changed fields are applied.
            result = handleOtherFileUpdate(galleryMedia, localValues, cloudValues, uniqueId);
        }
        return result;
    }

    /**
     * Moves the item into default-album-4. If the row has a local file (local_media_id other than
     * -1), HideUtils renames it into the hidden album first. A successful rename points thumbType,
     * local_media_id and _data at the new file. albumId is set and written either way.
     */
    private static boolean handleNormalToHiddenModify(GalleryMedia galleryMedia, ContentValues localValues,
            ContentValues cloudValues) {
        int localMediaId = -1;
        String hiddenPath = "";
        // local_media_id must be present in localValues, because unboxing a missing Integer
        // throws.
        localMediaId = localValues.getAsInteger("local_media_id");
        String localSourcePath = localValues.getAsString("_data");
        if (localMediaId != -1) {
            hiddenPath = HideUtils.getInstance()
                    .renameFileToHiddenAlbum(localValues, localSourcePath);
        }
        // An empty hiddenPath means there was no local file or the rename produced no path. In
        // that case only albumId changes and the file columns are left as they were.
        if (!TextUtils.isEmpty(hiddenPath)) {
            cloudValues.put("thumbType", 3);
            cloudValues.put("local_media_id", -4);
            cloudValues.put("_data", hiddenPath);
        }
        cloudValues.put("albumId", "default-album-4");
        // Stages the values in galleryMedia; update() with no argument then writes the staged
        // values.
        galleryMedia.updateWithNewValue(cloudValues);
        boolean result = galleryMedia.update() > 0;
        if (!result) {
            LOG_GENERAL.e("handleCloudHiddenModify update fail");
        }
        // The MediaStore entry for the old path is removed only after a rename that produced a
        // path, and only after the database write.
        if (!TextUtils.isEmpty(hiddenPath)) {
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(localSourcePath);
        }
        // The pending normal download is dropped even when the update failed.
        CloudMediaDownloadUtils.delDownloadNormalFile(
                localValues.getAsString("uniqueId"));
        return result;
    }

    /**
     * Returns true when nothing differs. When the diff includes a display-name change,
     * checkNameCorruption may rewrite the diff first, so the write carries the renamed name and
     * path.
     */
    private static boolean handleOtherFileUpdate(GalleryMedia galleryMedia, ContentValues localValues,
            ContentValues cloudValues, String uniqueId) {
        boolean result = true;
        ContentValues values = galleryMedia.isSameWithCloud(localValues);
        if (values.size() > 0) {
            checkNameCorruption(galleryMedia, values, localValues, cloudValues);
            int count = galleryMedia.update(values);
            printUpdateLog(count, galleryMedia.toString(), values.toString());
            // Download-list handling gets the diff even if the update changed no rows.
            CloudAlbumSdkCallbackUtils.dealDownloadListFile(uniqueId, values);
            result = count > 0;
        }
        return result;
    }

    /**
     * Runs only for display-name changes. It works out where the file would now live, and if
     * another file already occupies that name there, picks a fresh name, renames the local file
     * and sets dirty to 2 in the diff. FovModePolicy.renameHiddenFile runs whether or not a clash
     * was found.
     */
    private static void checkNameCorruption(GalleryMedia galleryMedia, ContentValues values,
            ContentValues localValues, ContentValues cloudValues) {
        if (!values.containsKey("_display_name")) {
            return;
        }
        String oldRelativePath;
        // The old path is _data when galleryMedia's own local_media_id is positive, and sourcePath
        // otherwise. For example, 0 and -1 both use sourcePath.
        if (galleryMedia.getValues().getAsInteger("local_media_id") > 0) {
            oldRelativePath = localValues.getAsString("_data");
        } else {
            oldRelativePath = localValues.getAsString("sourcePath");
        }

        // Order matters: the diff is staged into galleryMedia before getValues() is read below for
        // the clash check and the new name.
        galleryMedia.updateWithNewValue(values);
        String newRelativePath = getTargetPath(cloudValues, localValues, oldRelativePath);
        if (TextUtils.isEmpty(newRelativePath)) {
            return;
        }
        String oldName = localValues.getAsString("_display_name");
        ContentValues galleryMediaValues = galleryMedia.getValues();
        // Size and special file type for the check come from galleryMedia's values, while the
        // pre-rename oldName is used for the FOV photo test.
        if (isSameNameFileExists(newRelativePath, galleryMediaValues, oldName)) {
            // updateNewName writes _display_name, sourceFileName, title and possibly sourcePath
            // into values, so the caller's galleryMedia.update(values) carries the new name.
            updateNewName(galleryMediaValues.getAsString("_display_name"),
                    values, newRelativePath);
            CloudDataDownloadHandlerUtils.renameLocalFile(values, localValues);
            // dirty is set in the same diff, so it is written in the same update as the rename.
            values.put("dirty", 2);
        }
        // The title comes from values, so after a clash rename it is the new file's title.
        FovModePolicy.renameHiddenFile(newRelativePath, oldName,
                values.getAsString("title"), null);
    }

    /**
     * With cloud debug logging on, every update is logged with its values. Otherwise only failures
     * are logged, meaning a count of 0 or less.
     */
    private static void printUpdateLog(int count, String galleryMedia, String values) {
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("update file: " + count + ", by " + values + ", to " + galleryMedia);
        } else {
            if (count <= 0) {
                LOG_GENERAL.e("update file fail, by " + galleryMedia);
            }
        }
    }

    /**
     * Handles a cloud-side delete in one of two ways. If the row has a local file and a unique id,
     * and its relative bucket is not one of the sync buckets, the row is converted back to
     * local-only and the file is kept. Otherwise the MediaStore entry for sourcePath is removed
     * when a local file exists, and the row is deleted. Returns true only when a row was affected.
     */
    public static boolean handleCloudFileDelete(GalleryMedia galleryMedia, String sourcePath) {
        boolean result = false;
        if (galleryMedia == null) {
            return result;
        }
        ContentValues value = galleryMedia.getValues();
        String uniqueId = value.getAsString("uniqueId");
        int localMediaId = -1;
        localMediaId = galleryMedia.getValues().getAsInteger("local_media_id");
        int count = 0;
        // localMediaId is unboxed from the row, so local_media_id must be present.
        if (isRecycleCloudOnly(value, localMediaId)) {
            count = galleryMedia.updateCloudItemToLocal();
            LOG_GENERAL.i("cloud delete, delete cloud and keep local: count" + count);
            CloudMediaDownloadUtils.delDownloadNormalFile(uniqueId);
        } else {
            // sourcePath comes from the caller, not from the row, so the caller decides which
            // MediaStore entry is removed.
            if (localMediaId != -1) {
                CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(sourcePath);
            }
            count = galleryMedia.delete();
        }
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("delete file: " + count + ", " + galleryMedia.toString());
        } else {
            if (count <= 0) {
                LOG_GENERAL.e("delete file fail: " + galleryMedia.toString());
            }
        }

        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * True only when all three hold: localMediaId above 0, a non-empty uniqueId, and a
     * relative_bucket_id outside the sync bucket set. Example: localMediaId 12, uniqueId "u1" and
     * a non-synced bucket give true; localMediaId 0 or -1 gives false.
     */
    private static boolean isRecycleCloudOnly(ContentValues value, int localMediaId) {
        String uniqueId = value.getAsString("uniqueId");
        Set<String> bucketIdSet = AlbumListUtils.getSyncRelativeBucketIds();
        String relativeBucketId = value.getAsString("relative_bucket_id");
        return (localMediaId > 0 && !TextUtils.isEmpty(uniqueId))
                && !bucketIdSet.contains(relativeBucketId);
    }

    /**
     * For a cloud create while the local copy is in recycle or hidden, the default is to recover
     * it to its source path. Only a sourcePath containing /Pictures/Recover, together with an
     * empty relative bucket or the gallery hide bucket, sends the item the other way, into recycle
     * or hidden on the cloud side. In the recover path, the state byte for the source path chooses
     * the helper.
     */
    private static boolean resolveCloudCreateLocalInRecycleOrHidden(GalleryMedia galleryMedia,
            ContentValues localValues, ContentValues cloudValues) {
        String bucketId = localValues.getAsString("relative_bucket_id");
        String sourcePath = localValues.getAsString("sourcePath");
        // A plain substring test, so /Pictures/Recover anywhere in the path counts.
        boolean isRecoverPath = !TextUtils.isEmpty(sourcePath)
                && sourcePath.contains("/Pictures/Recover");
        // Example: bucketId "" and sourcePath ".../Pictures/Recover/a.jpg" make this false, so the
        // item goes to moveCloudToRecycleOrHidden. A bucketId that is non-empty and not the hide
        // bucket recovers whatever the path.
        if ((!TextUtils.isEmpty(bucketId)
                && !HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID.equals(bucketId))
                || !isRecoverPath) {
            String path = localValues.getAsString("sourcePath");
            int localMediaId = localValues.getAsInteger("local_media_id");
            TargetExistResult targetExistResult = checkTargetFileExists(path, localValues);
            byte mediaItemState = targetExistResult.mMediaItemState;
            // States are compared as bytes from fresh state objects. The
            // appendPropWithSameNameDiffFile(true) variants produce different bytes from the plain
            // ones, so each one must be listed on its own.
            if (mediaItemState == new MediaItemNonExistState().getState()) {
                return recoverWhenNoTargetExists(galleryMedia, cloudValues, localMediaId);
            } else if (mediaItemState == new MediaItemLocalState().getState()) {
                // mId is the _id the stater put in the bundle, or -1 if it put none.
                return recoverWhenLocalOnlyExists(galleryMedia, localValues, targetExistResult.mId);
            } else if (mediaItemState == new MediaItemAllExistState(1)
                    .appendPropWithSameNameDiffFile(true).getState()
                    || mediaItemState == new MediaItemRemoteState(1)
                    .appendPropWithSameNameDiffFile(true).getState()
                    || mediaItemState == new MediaItemLocalState().appendPropWithSameNameDiffFile(
                    true).getState()) {
                return recoverWhenSameNameExists(galleryMedia, cloudValues, path, localMediaId);
            }
            // Any other state, for example plain all-exist or plain remote-only, returns true
            // without writing anything.
            return true;
        } else {
            return moveCloudToRecycleOrHidden(galleryMedia, cloudValues, localValues);
        }
    }

    /**
     * Builds a new sourcePath from the inner storage path, the local path for the albumId in
     * localValues, and the display name from cloudValues. A relative_bucket_id equal to the
     * gallery hide bucket routes the row to default-album-4; anything else routes it to
     * default-album-3 with recycleFlag -1 and the given recycledTime. Returns false without
     * writing if no inner storage exists.
     */
    private static boolean moveCloudToRecycleOrHidden(GalleryMedia galleryMedia, ContentValues localValues,
            ContentValues cloudValues) {
        String curAlbumId = localValues.getAsString("albumId");
        String displayName = cloudValues.getAsString("_display_name");
        String lPath = CloudAlbumIdUtils.getLPath(curAlbumId);
        GalleryStorage galleryStorage = GalleryStorageManager.getInstance()
                .getInnerGalleryStorage();
        if (galleryStorage == null) {
            return false;
        }
        // No separator is placed between the storage path and lPath, only before the name.
        // Example: storage "S", lPath "L" and name "a.jpg" give "SL/a.jpg".
        String newSourcePath = galleryStorage.getPath().concat(lPath).concat(File.separator).concat(displayName);
        ContentValues values = galleryMedia.getValues();
        String relativeBucketId = cloudValues.getAsString("relative_bucket_id");
        // The hidden branch sets only albumId; recycleFlag and recycledTime stay as they were.
        if (HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID.equals(relativeBucketId)) {
            values.put("albumId", "default-album-4");
        } else {
            // recycledTime must be present in cloudValues here, because it is unboxed into a long.
            long recycleTime = cloudValues.getAsLong("recycledTime");
            values.put("albumId", "default-album-3");
            values.put("recycleFlag", -1);
            values.put("recycledTime", recycleTime);
        }
        values.put("sourceFileName", displayName);
        values.put("sourcePath", newSourcePath);
        values.put("dirty", 2);
        values.put("timeStamp", System.currentTimeMillis());
        int ret = galleryMedia.update(values);
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("cloud on normal & local in recycle, recycle cloud ret=" + ret);
        } else if (ret <= 0) {
            LOG_GENERAL.e("cloud on normal & local in recycle, recycle cloud fail");
        }
        return ret > 0;
    }

    /**
     * Recycles the item locally because the cloud has it in recycle. When cloudValues has
     * local_media_id other than -1, its _data file is moved into the recycle bin, using
     * localValues' recycledTime for the name. The row is then marked recycled with localValues,
     * and the MediaStore entry for cloudValues' _data is removed only if the move returned a path.
     */
    private static boolean resolveCloudCreateLocalInNormal(GalleryMedia galleryMedia, ContentValues localValues,
            ContentValues cloudValues) {
        int cloudLocalMediaId = -1;
        String recyclePath = "";
        cloudLocalMediaId = cloudValues.getAsInteger("local_media_id");
        if (cloudLocalMediaId != -1) {
            long recycleTime = localValues.getAsLong("recycledTime");
            recyclePath = recycleFileByCloudSync(cloudValues, recycleTime);
        }
        boolean result = recycleMediaItemByCloudSync(galleryMedia, localValues, recyclePath);
        // If the file move failed, the MediaStore entry stays, so the original file remains
        // visible.
        if (!TextUtils.isEmpty(recyclePath)) {
            String cloudPath = cloudValues.getAsString("_data");
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(cloudPath);
        }
        return result;
    }

    /**
     * The cloud recycled an item that is not recycled locally. Items matching isRecycleCloudOnly
     * keep their local file and are handed to the batch recycle-cloud URI instead. Otherwise the
     * local file, if any, is moved to the recycle bin using the cloud's recycledTime, the row is
     * marked recycled with cloudValues, and the MediaStore entry goes only after a successful
     * move.
     */
    private static boolean handleCloudRecycleModify(GalleryMedia galleryMedia, ContentValues localValues,
            ContentValues cloudValues) {
        int localMediaId = localValues.getAsInteger("local_media_id");
        String uniqueId = localValues.getAsString("uniqueId");
        String localPath = localValues.getAsString("_data");
        if (isRecycleCloudOnly(localValues, localMediaId)) {
            // The selection is null; the URI chooses the operation and localValues carries the row
            // data.
            int count = GalleryDatabaseUtils.update(BatchRecycleOperation.BATCH_RECYCLE_CLOUD_OPERATION_URI,
                    localValues, null, null);
            LOG_GENERAL.i("cloud recycle modify, recycle cloud and keep local: count" + count);
            CloudMediaDownloadUtils.delDownloadNormalFile(uniqueId);
            return count > 0;
        }
        String recyclePath = "";
        if (localMediaId != -1) {
            long recycleTime = cloudValues.getAsLong("recycledTime");
            recyclePath = recycleFileByCloudSync(localValues, recycleTime);
        }
        boolean result = recycleMediaItemByCloudSync(galleryMedia, cloudValues, recyclePath);
        if (!TextUtils.isEmpty(recyclePath)) {
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(localPath);
        }
        // The pending download is dropped whether or not the recycle write succeeded.
        CloudMediaDownloadUtils.delDownloadNormalFile(uniqueId);
        return result;
    }

    /**
     * Used both for recycle-to-normal and hidden-to-normal. It first settles a source path, writes
     * it to the row, and then lets the state of that path choose how to recover. Success depends
     * on the chosen helper, not on the sourcePath write.
     */
    private static boolean handleCloudRecoverModify(GalleryMedia galleryMedia, ContentValues localValues,
            ContentValues cloudValues) {
        ContentValues galleryValues = galleryMedia.getValues();
        String newSourcePath = galleryValues.getAsString("sourcePath");
        // Example: a sourcePath starting with "default-album-", or an empty one, is rebuilt as
        // inner storage path + local path for the cloud albumId + separator + cloud display name.
        if (TextUtils.isEmpty(newSourcePath)
                || newSourcePath.startsWith("default-album-")) {
            String albumId = cloudValues.getAsString("albumId");
            String lPath = CloudAlbumIdUtils.getLPath(albumId);
            String sourceDisplayName = cloudValues.getAsString("_display_name");
            GalleryStorage innerGalleryStorage = GalleryStorageManager.getInstance()
                    .getInnerGalleryStorage();
            GalleryInnerStorage galleryInnerStorage = null;
            // Inner storage that is missing or not a GalleryInnerStorage aborts the recovery with
            // false.
            if (innerGalleryStorage instanceof GalleryInnerStorage) {
                galleryInnerStorage = (GalleryInnerStorage) innerGalleryStorage;
            }
            if (galleryInnerStorage == null) {
                return false;
            }
            newSourcePath = galleryInnerStorage.getPath().concat(lPath).concat(File.separator).concat(sourceDisplayName);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("sourcePath", newSourcePath);
        // Written before the state check, so the new sourcePath persists even if the recovery
        // below fails; its row count is not checked.
        galleryMedia.update(contentValues);
        int localMediaId = localValues.getAsInteger("local_media_id");
        TargetExistResult targetExistResult = checkTargetFileExists(newSourcePath, localValues);
        byte mediaItemState = targetExistResult.mMediaItemState;
        // Unlike the create path, plain all-exist and plain remote-only states each have a handler
        // here.
        if (mediaItemState == new MediaItemNonExistState().getState()) {
            return recoverWhenNoTargetExists(galleryMedia, cloudValues, localMediaId);
        } else if (mediaItemState == new MediaItemAllExistState(1).getState()) {
            return recoverWhenTargetExists(localValues);
        } else if (mediaItemState == new MediaItemRemoteState(1).getState()) {
            return recoverWhenCloudOnlyExists(galleryMedia, localValues);
        } else if (mediaItemState == new MediaItemLocalState().getState()) {
            return recoverWhenLocalOnlyExists(galleryMedia, localValues, targetExistResult.mId);
        } else if (mediaItemState == new MediaItemAllExistState(1)
                .appendPropWithSameNameDiffFile(true).getState()
                || mediaItemState == new MediaItemRemoteState(1)
                .appendPropWithSameNameDiffFile(true).getState()
                || mediaItemState == new MediaItemLocalState()
                .appendPropWithSameNameDiffFile(true).getState()) {
            return recoverWhenSameNameExists(galleryMedia, cloudValues, newSourcePath, localMediaId);
        }
        return true;
    }

    /**
     * Handles a cloud move between normal albums by mapping the old path into the cloud album's
     * local path and checking what sits at that target. No occupant means a plain move; a
     * local-only occupant means merging into it; the remote-only, all-exist and local
     * same-name-different states mean a renamed move. Other states return true with no change.
     */
    private static boolean handleCloudFileMoveModify(GalleryMedia galleryMedia, ContentValues cloudValues,
            ContentValues localValues) {
        String oldPath;
        // The file path is _data only when local_media_id is positive; otherwise sourcePath stands
        // for where the file would be.
        if (localValues.getAsInteger("local_media_id") > 0) {
            oldPath = localValues.getAsString("_data");
        } else {
            oldPath = localValues.getAsString("sourcePath");
        }
        if (TextUtils.isEmpty(oldPath)) {
            LOG_GENERAL.e("handleCloudFileMoveModify with empty source path");
            return false;
        }
        String newRelativePath = getTargetPath(cloudValues, localValues, oldPath);
        TargetExistResult targetExistResult = checkTargetFileExists(newRelativePath, localValues);
        byte mediaItemState = targetExistResult.mMediaItemState;
        if (mediaItemState == new MediaItemNonExistState().getState()) {
            return moveWhenNoTargetExists(galleryMedia, cloudValues, localValues, oldPath);
        } else if (mediaItemState == new MediaItemLocalState().getState()) {
            return moveWhenLocalOnlyExists(galleryMedia, localValues, targetExistResult.mId);
        } else if (mediaItemState == new MediaItemRemoteState(1).getState()
                || mediaItemState == new MediaItemAllExistState(1).getState()
                || mediaItemState == new MediaItemLocalState().appendPropWithSameNameDiffFile(
                true).getState()) {
            return moveWhenSameNameExists(galleryMedia, newRelativePath, cloudValues, localValues,
                    oldPath);
        }
        return true;
    }

    /**
     * Maps both album ids to local relative paths with getLPath and passes them with oldPath to
     * replaceRelativePath. Returns the empty string if either mapping or the replacement comes
     * back empty.
     */
    private static String getTargetPath(ContentValues cloudValues, ContentValues localValues, String oldPath) {
        String localRelativePath = localValues.getAsString("albumId");
        String cloudRelativePath = cloudValues.getAsString("albumId");
        String path = CloudAlbumIdUtils.getLPath(localRelativePath);
        String dstPath = CloudAlbumIdUtils.getLPath(cloudRelativePath);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(dstPath)) {
            LOG_GENERAL.e("path or dstPath is empty, path:" + path + ", dstPath:" + dstPath);
            return EMPTY_STRING;
        }
        String targetPath = PhotoShareDataUtils.replaceRelativePath(oldPath, path, dstPath);
        if (TextUtils.isEmpty(targetPath)) {
            LOG_GENERAL.e("target path empty to move, srcPath:" + LogUtils.garbleFilePath(oldPath)
                    + ", path:" + LogUtils.garbleFilePath(path) + ", dstPath:" + LogUtils.garbleFilePath(dstPath));
            return EMPTY_STRING;
        }
        return targetPath;
    }

    /**
     * With a local file (local_media_id other than -1), moves it from _data back to the row's
     * sourcePath or to the hide bin. It then writes recover values and queues a media scan of the
     * new file. A failed file move leaves newSourcePath empty, so only the row is recovered.
     */
    private static boolean recoverWhenNoTargetExists(GalleryMedia galleryMedia, ContentValues cloudValues,
            int localMediaId) {
        String newSourcePath = "";
        if (localMediaId != -1) {
            ContentValues values = galleryMedia.getValues();
            newSourcePath = recoverFileByCloudSync(values);
            LOG_GENERAL.i("recover when noTargetExists :" + cloudValues.getAsString("uniqueId"));
        }
        boolean result = recoverMediaItemByCloudSync(galleryMedia, cloudValues, newSourcePath);
        if (!TextUtils.isEmpty(newSourcePath)) {
            // The MediaScannerClient is created only for the scan it triggers; the object is not
            // kept.
            new MediaScannerClient(GalleryUtils.getContext(), new File(newSourcePath), null);
        }
        return result;
    }

    /**
     * Both copies already exist at the target. This row, picked by localValues' _id, gets dirty 4
     * and recycleFlag -2 written straight through GalleryMedia.URI rather than through
     * galleryMedia. Returns false if no row matched.
     */
    private static boolean recoverWhenTargetExists(ContentValues localValues) {
        ContentValues contentValues = new ContentValues();
        int mediaId = localValues.getAsInteger("_id");
        contentValues.put("dirty", 4);
        contentValues.put("recycleFlag", -2);
        int count = GalleryDatabaseUtils.update(GalleryMedia.URI, contentValues, "_id=?",
                new String[]{String.valueOf(mediaId)});
        boolean result = true;
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("delete " + count + " for recover with local cloud exist");
        } else if (count <= 0) {
            LOG_GENERAL.e("delete media fail for recover with local cloud exist");
        }
        if (count <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Writes the same dirty 4 and recycleFlag -2 marking as recoverWhenTargetExists, then moves
     * any local file back out of the bin and scans it. The result reflects only the database
     * count, not the file move.
     */
    private static boolean recoverWhenCloudOnlyExists(GalleryMedia galleryMedia, ContentValues localValues) {
        ContentValues contentValues = new ContentValues();
        boolean result = true;
        int mediaId = localValues.getAsInteger("_id");
        String newSourcePath = EMPTY_STRING;
        contentValues.put("dirty", 4);
        contentValues.put("recycleFlag", -2);
        int count = GalleryDatabaseUtils.update(GalleryMedia.URI, contentValues, "_id=?",
                new String[]{String.valueOf(mediaId)});
        if (localValues.getAsInteger("local_media_id") != -1) {
            newSourcePath = recoverFileByCloudSync(galleryMedia.getValues());
            if (!TextUtils.isEmpty(newSourcePath)) {
                new MediaScannerClient(GalleryUtils.getContext(), new File(newSourcePath), null);
            }
        }
        LOG_GENERAL.i("delete " + count + " for recover with cloud exist, and move local file to "
                + LogUtils.garbleFilePath(newSourcePath));
        if (count <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * A local-only file already sits at the target, so this row's cloud data is merged into it.
     * The cloud values are copied, local_target_id is set to the target row's id, _id to this
     * row's id, and recycleFlag to 0.
     */
    private static boolean recoverWhenLocalOnlyExists(GalleryMedia galleryMedia, ContentValues localValues,
            int id) {
        ContentValues cloudValues = galleryMedia.getCloudValues();
        ContentValues contentValues = new ContentValues(cloudValues);
        contentValues.put("local_target_id", id);
        contentValues.put("_id", localValues.getAsInteger("_id"));
        contentValues.put("recycleFlag", 0);
        return mergeCloudDataToLocalFile(contentValues);
    }

    /**
     * Avoids a name clash on recovery. A time-based display name and its title are derived, the
     * path is rebuilt with that name in the same folder, the local file (if any) is moved there,
     * and the new name fields are written into cloudValues before the recover write. An empty
     * display name leaves title, name and file name empty.
     */
    private static boolean recoverWhenSameNameExists(GalleryMedia galleryMedia, ContentValues cloudValues,
            String newSourcePath, int localMediaId) {
        ContentValues galleryValues = galleryMedia.getValues();
        String newDisplayName = galleryValues.getAsString("_display_name");
        boolean isNameEmpty = TextUtils.isEmpty(newDisplayName);
        if (!isNameEmpty) {
            newDisplayName = CloudAlbumSdkCallbackUtils.getNewDisplayNameWithTime(newDisplayName);
        } else {
            newDisplayName = EMPTY_STRING;
        }
        String newTitle = EMPTY_STRING;
        if (!isNameEmpty) {
            newTitle = GalleryUtils.getTitleFromDisplayName(newDisplayName);
        }
        String newFileName = EMPTY_STRING;
        if (!TextUtils.isEmpty(newSourcePath)) {
            // Only the file name changes; the new path keeps the parent folder of the given path.
            newSourcePath = new File(newSourcePath).getParent()
                    .concat(File.separator).concat(newDisplayName);
            newFileName = newDisplayName;
        } else {
            newSourcePath = EMPTY_STRING;
        }
        String localPath = EMPTY_STRING;
        // recoverFileByCloudSync moves _data to the new sourcePath, or to the hide bin if that
        // path is under /Pictures/hiddenAlbum.
        if (localMediaId != -1) {
            ContentValues recoverValues = new ContentValues();
            recoverValues.put("_data", galleryMedia.getValues().getAsString("_data"));
            recoverValues.put("sourcePath", newSourcePath);
            localPath = recoverFileByCloudSync(recoverValues);
        }
        cloudValues.put("title", newTitle);
        cloudValues.put("_display_name", newDisplayName);
        cloudValues.put("sourcePath", newSourcePath);
        cloudValues.put("sourceFileName", newFileName);
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("recover with same name, new one is "
                    + LogUtils.garbleFileName(newDisplayName));
        }
        boolean result = recoverMediaItemByCloudSync(galleryMedia, cloudValues, localPath);
        if (!TextUtils.isEmpty(localPath)) {
            new MediaScannerClient(GalleryUtils.getContext(), new File(localPath), null);
        }
        return result;
    }

    /**
     * Mutates the passed values. When a recycle path exists, thumbType, local_media_id 0 and _data
     * point at the moved file. recycleFlag 1 and albumId default-album-3 are always set, then
     * staged and written. Returns whether at least one row changed.
     */
    private static boolean recycleMediaItemByCloudSync(GalleryMedia galleryMedia, ContentValues values,
            String newPath) {
        boolean result = false;
        if (!TextUtils.isEmpty(newPath)) {
            values.put("thumbType", 3);
            values.put("local_media_id", 0);
            values.put("_data", newPath);
        }
        values.put("recycleFlag", 1);
        values.put("albumId", "default-album-3");
        galleryMedia.updateWithNewValue(values);
        int count = galleryMedia.update();
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("recycle file: " + count + " / " + galleryMedia.toString());
        } else {
            if (count <= 0) {
                LOG_GENERAL.e("recycle file fail when sync cloud: " + galleryMedia.toString());
            }
        }
        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Mutates cloudValues. A new path sets thumbType and _data, and local_media_id becomes -4 only
     * for paths containing /Pictures/hiddenAlbum; otherwise local_media_id is left as supplied.
     * recycleFlag and recycledTime are always reset to 0 before the staged write.
     */
    private static boolean recoverMediaItemByCloudSync(GalleryMedia galleryMedia, ContentValues cloudValues,
            String newPath) {
        if (!TextUtils.isEmpty(newPath)) {
            cloudValues.put("thumbType", 3);
            cloudValues.put("_data", newPath);
            if (newPath.contains("/Pictures/hiddenAlbum")) {
                cloudValues.put("local_media_id", -4);
            }
        }
        cloudValues.put("recycleFlag", 0);
        cloudValues.put("recycledTime", 0);
        galleryMedia.updateWithNewValue(cloudValues);
        int count = galleryMedia.update();
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("recover file: " + count + " / " + galleryMedia.toString());
        } else {
            if (count <= 0) {
                LOG_GENERAL.e("recover file fail by cloud sync:" + galleryMedia.toString());
            }
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves a local file from the local album's path to the cloud album's path, then updates the
     * row. If the file move yields no path, the method returns false with no database change. For
     * a cloud-only row (local_media_id -1), newPath stays empty and syncMoveMediaItem derives
     * bucket and sourcePath from the album paths instead.
     */
    private static boolean moveWhenNoTargetExists(GalleryMedia galleryMedia, ContentValues cloudValues,
            ContentValues localValues, String oldPath) {
        int localMediaId = -1;
        String newPath = EMPTY_STRING;
        localMediaId = localValues.getAsInteger("local_media_id");
        String localAlbumId = localValues.getAsString("albumId");
        String cloudAlbumId = cloudValues.getAsString("albumId");
        String lPath = CloudAlbumIdUtils.getLPath(localAlbumId);
        String dstPath = CloudAlbumIdUtils.getLPath(cloudAlbumId);
        if (localMediaId != -1) {
            newPath = cutFileByCloudSync(oldPath, lPath, dstPath);
            if (TextUtils.isEmpty(newPath)) {
                LOG_GENERAL.e("new file path is empty");
                return false;
            }
            // The old MediaStore entry is removed only after the move produced a new path.
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(oldPath);
        }
        boolean result = syncMoveMediaItem(galleryMedia, cloudValues, localValues, newPath, dstPath);
        if (!TextUtils.isEmpty(newPath)) {
            new MediaScannerClient(GalleryUtils.getContext(), new File(newPath), null);
        }
        return result;
    }

    /**
     * Same merge as recoverWhenLocalOnlyExists: the cloud data is folded into the existing local
     * row identified by id.
     */
    private static boolean moveWhenLocalOnlyExists(GalleryMedia galleryMedia, ContentValues localValues,
            int id) {
        ContentValues cloudValues = galleryMedia.getCloudValues();
        ContentValues contentValues = new ContentValues(cloudValues);
        contentValues.put("local_target_id", id);
        contentValues.put("_id", localValues.getAsInteger("_id"));
        contentValues.put("recycleFlag", 0);
        return mergeCloudDataToLocalFile(contentValues);
    }

    /**
     * A different file already uses the name at the target, so a new name is made with
     * PasteWorkerUtils and its path is written into cloudValues. The local file, if any, is moved
     * there, and dirty 2 is set before the move write. A cloud-only row clears newPath, so
     * syncMoveMediaItem takes its album-path branch.
     */
    private static boolean moveWhenSameNameExists(GalleryMedia galleryMedia, String newRelativePath,
            ContentValues cloudValues, ContentValues localValues, String oldPath) {
        ContentValues galleryValues = galleryMedia.getValues();
        String newPath = EMPTY_STRING;
        String newDisplayName = null;
        newDisplayName = galleryValues.getAsString("_display_name");
        newPath = updateNewName(newDisplayName, cloudValues, newRelativePath);
        String cloudRelativePath = cloudValues.getAsString("albumId");
        String dstPath = EMPTY_STRING;
        dstPath = CloudAlbumIdUtils.getLPath(cloudRelativePath);
        // This test uses galleryMedia's local_media_id, not localValues', which selected oldPath
        // in handleCloudFileMoveModify.
        if (galleryMedia.getValues().getAsInteger("local_media_id") != -1) {
            newPath = CloudAlbumSdkCallbackUtils.moveFile(oldPath, newPath);
            if (TextUtils.isEmpty(newPath)) {
                LOG_GENERAL.e("new file path is empty when move same name exists");
                return false;
            }
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(oldPath);
        } else {
            newPath = EMPTY_STRING;
        }
        cloudValues.put("dirty", 2);
        boolean result = syncMoveMediaItem(galleryMedia, cloudValues, localValues, newPath, dstPath);
        if (!TextUtils.isEmpty(newPath)) {
            new MediaScannerClient(GalleryUtils.getContext(), new File(newPath), null);
        }
        return result;
    }

    /**
     * Sets _display_name, sourceFileName and title from the new name. It returns parent-of-target
     * + separator + new name, also stored as sourcePath, or the empty string when the target has
     * no parent. Example: target "/x/y/a.jpg" with new name N gives "/x/y/N". Reassigning
     * newDisplayName does not change the caller's string.
     */
    private static String updateNewName(String newDisplayName, ContentValues cloudValues,
            String newRelativePath) {
        newDisplayName = PasteWorkerUtils.getNewName(newDisplayName);
        cloudValues.put("_display_name", newDisplayName);
        cloudValues.put("sourceFileName", newDisplayName);
        String title = PhotoShareDataUtils.getTitle(newDisplayName);
        cloudValues.put("title", title);
        String newPath = EMPTY_STRING;
        File newFile = new File(newRelativePath);
        if (!TextUtils.isEmpty(newFile.getParent())) {
            newPath = newFile.getParent().concat(File.separator).concat(newDisplayName);
            cloudValues.put("sourcePath", newPath);
        }
        return newPath;
    }

    /**
     * Finishes a move. With a new file path it sets thumbType, _data, local_media_id -1, bucket_id
     * from the file's folder, and sourcePath. Without one it takes bucket_id from dstPath where
     * available and rewrites the old sourcePath to dstPath. relative_bucket_id always comes from
     * dstPath, then the values are staged and written.
     */
    private static boolean syncMoveMediaItem(GalleryMedia galleryMedia, ContentValues cloudValues,
            ContentValues localValues, String newPath, String dstPath) {
        if (!TextUtils.isEmpty(newPath)) {
            cloudValues.put("thumbType", 3);
            cloudValues.put("_data", newPath);
            cloudValues.put("local_media_id", -1);
            cloudValues.put("bucket_id",
                    String.valueOf(GalleryUtils.getBucketId(PhotoShareDataUtils.getBucketPath(newPath))));
            cloudValues.put("sourcePath", newPath);
        } else {
            String cloudBucketId = PhotoShareDataUtils.getInnerStorageBucketId(dstPath);
            if (!TextUtils.isEmpty(cloudBucketId)) {
                cloudValues.put("bucket_id", cloudBucketId);
            }
            String oldSourcePath = localValues.getAsString("sourcePath");
            if (!TextUtils.isEmpty(oldSourcePath)) {
                String localAlbumId = localValues.getAsString("albumId");
                String oldParentPath = CloudAlbumIdUtils.getLPath(localAlbumId);
                // String.replace swaps every occurrence, not only the first. For example,
                // "/s/A/A/p.jpg" with "/A" replaced by "/B" gives "/s/B/B/p.jpg".
                newPath = oldSourcePath.replace(oldParentPath, dstPath);
                cloudValues.put("sourcePath", newPath);
            }
        }
        String cloudAlbumId = cloudValues.getAsString("albumId");
        cloudValues.put("relative_bucket_id",
                String.valueOf(GalleryUtils.getBucketId(dstPath)));
        cloudValues.put("albumId", cloudAlbumId);
        galleryMedia.updateWithNewValue(cloudValues);
        int count = galleryMedia.update();
        boolean result = true;
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("move file: " + count + " / " + galleryMedia.toString());
        } else {
            if (count <= 0) {
                LOG_GENERAL.e("move file fail: " + galleryMedia.toString());
            }
        }
        if (count <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * Returns the empty string for null or empty values, a missing source file, or any Throwable,
     * which is caught and logged. Otherwise it builds a length-limited recycle name from the title
     * and recycleTime in the recycle bin folder of the source, and returns what moveFile returns.
     */
    private static String recycleFileByCloudSync(ContentValues cloudValues, long recycleTime) {
        String recyclePath = "";
        if (cloudValues == null || cloudValues.size() == 0) {
            return recyclePath;
        }

        try {
            File sourceFile = new File(cloudValues.getAsString("_data"));
            if (sourceFile.exists()) {
                String title = GalleryUtils.getTitleFromDisplayName(sourceFile.getName());
                title = RecycleUtils.getLimitedName(title);
                String newFileName = RecycleUtils.getRecycleName(cloudValues, recycleTime, title);
                String recycleDirPath = RecycleUtils.getGalleryRecycleBinDir(sourceFile.getPath());
                // No separator is added here, so the folder returned by getGalleryRecycleBinDir is
                // joined directly to the name.
                String newFilePath = recycleDirPath.concat(newFileName);
                recyclePath = CloudAlbumSdkCallbackUtils.moveFile(sourceFile.getAbsolutePath(), newFilePath);
            }
        } catch (NoExtAPIException e) {
            LOG_GENERAL.e("recycleFileByCloudSync NoExtAPIException: " + e.getMessage());
        } catch (Throwable e) {
            LOG_GENERAL.e("recycleFileByCloudSync failed!");
        }

        return recyclePath;
    }

    /**
     * Moves _data back to sourcePath, or, when sourcePath contains /Pictures/hiddenAlbum, to the
     * hide bin folder joined directly to the stored hidden name. An empty hide bin folder returns
     * the empty string without moving anything.
     */
    private static String recoverFileByCloudSync(ContentValues localValues) {
        String recyclePath = "";
        if (localValues == null || localValues.size() == 0) {
            return recyclePath;
        }

        String oldPath = localValues.getAsString("_data");
        String oldSourcePath = localValues.getAsString("sourcePath");
        if (!TextUtils.isEmpty(oldSourcePath)
                && oldSourcePath.contains("/Pictures/hiddenAlbum")) {
            String hideBinPath = HideUtils.getInstance().getGalleryHideBinDir(oldSourcePath);
            String newFileName = HideUtils.getInstance().getHiddenNameFromTable(localValues, oldSourcePath);
            String newFilePath;
            if (TextUtils.isEmpty(hideBinPath)) {
                return "";
            } else {
                newFilePath = hideBinPath.concat(newFileName);
            }
            oldSourcePath = newFilePath;
        }
        recyclePath = CloudAlbumSdkCallbackUtils.moveFile(oldPath, oldSourcePath);

        return recyclePath;
    }

    /**
     * Both path arguments must be non-empty, as must oldPath, or the empty string is returned
     * without moving. moveWhenNoTargetExists passes getLPath results here, not raw album ids.
     */
    private static String cutFileByCloudSync(String oldPath, String localAlbumId, String albumId) {
        String newPath = "";
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(localAlbumId)
                && !TextUtils.isEmpty(albumId)) {
            newPath = PhotoShareDataUtils.replaceRelativePath(oldPath, localAlbumId, albumId);
            newPath = CloudAlbumSdkCallbackUtils.moveFile(oldPath, newPath);
        }
        return newPath;
    }

    /**
     * Probes the target path using only _data, _display_name, _size and orientation from values.
     * CloudSyncSwitchStater is used when the cloud photo switch is open, and NoSyncSwitchStater
     * otherwise. The stater returns the state byte and may put the matching row's _id in the
     * bundle.
     */
    private static TargetExistResult checkTargetFileExists(String targetFilePath,
            ContentValues values) {
        byte targetFileResult = 0;
        int fileLocalMediaId = -1;
        ContentValues targetFilevalues = new ContentValues();
        targetFilevalues.put("_data", values.getAsString("_data"));
        targetFilevalues.put("_display_name",
                values.getAsString("_display_name"));
        targetFilevalues.put("_size", values.getAsLong("_size"));
        targetFilevalues.put("orientation", values.getAsInteger("orientation"));
        Bundle bundle = new Bundle();
        if (PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            targetFileResult = (new CloudSyncSwitchStater()).checkSameFileExistence(
                    targetFilePath, targetFilevalues, bundle);
        } else {
            NoSyncSwitchStater noSyncSwitchStater = new NoSyncSwitchStater();
            targetFileResult = noSyncSwitchStater.checkSameFileExistence(targetFilePath,
                    targetFilevalues, bundle);
        }
        // An id missing from the bundle becomes -1, which callers pass on as the merge target.
        fileLocalMediaId = bundle.getInt("_id", -1);
        return new TargetExistResult(targetFileResult, fileLocalMediaId);
    }

    /**
     * Mutates the passed values, so callers give it a fresh copy. _data, recycledTime and albumId
     * are removed so the values sent do not carry them, dirty is set to 0, and the update goes
     * through the recover URI with no selection, leaving _id and local_target_id in the values to
     * identify the rows.
     */
    private static boolean mergeCloudDataToLocalFile(ContentValues contentValues) {
        contentValues.remove("_data");
        contentValues.remove("recycledTime");
        contentValues.remove("albumId");
        contentValues.put("dirty", 0);
        int result = GalleryDatabaseUtils.update(
                BatchRecycleOperation.RECOVER_CLOUD_OPERATION_URI, contentValues, null, null);
        LOG_GENERAL.i("update " + result + " for recover with local only exist");
        return result > 0;
    }

    /**
     * Pairs the stater's state byte with the _id it reported, or -1 when none was reported.
     */
    private static class TargetExistResult {
        private byte mMediaItemState;
        private int mId;

        TargetExistResult(byte mediaItemState, int id) {
            this.mMediaItemState = mediaItemState;
            this.mId = id;
        }
    }

    /**
     * Writes the cloud album id into the given column only when it is non-empty and differs from
     * localAlbumId. Equal or empty ids return true without writing. The comparison is
     * case-sensitive: "a" against "A" triggers a write, unlike the equalsIgnoreCase checks
     * elsewhere here.
     */
    public static boolean handleModifyLocalAlbumId(FileData cloudFile, GalleryMedia galleryMedia, String localAlbumId,
            String column) {
        if ((cloudFile == null) || (galleryMedia == null) || (column == null)) {
            LOG_GENERAL.e("in handleModifyLocalAlbumId : cloudFile is null or localMedia"
                    + " is null or column is null");
            return false;
        }
        String targetAlbumId = cloudFile.getAlbumId();
        boolean result = true;
        if (!TextUtils.equals(targetAlbumId, localAlbumId)
                && !TextUtils.isEmpty(targetAlbumId)) {
            ContentValues values = new ContentValues();
            values.put(column, targetAlbumId);
            int count = galleryMedia.update(values);
            if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                LOG_GENERAL.i(count + " file updated albumId by cloud modify "
                        + LogUtils.garbleFileName(cloudFile.getAlbumName())
                        + "/" + LogUtils.garbleFileName(cloudFile.getFileName()));
            }
            if (count <= 0) {
                LOG_GENERAL.e("update albumId fail by cloud modify "
                        + LogUtils.garbleFileName(cloudFile.getAlbumName())
                        + "/" + LogUtils.garbleFileName(cloudFile.getFileName()));
                result = false;
            }
        }
        return result;
    }

    /**
     * A clash exists when the state is anything other than non-exist. When nothing is found and
     * FovModePolicy treats the file as an FOV photo, the answer comes from isHiddenFileExit using
     * values' display name. _size and special_file_type must be present, because both are unboxed.
     */
    private static boolean isSameNameFileExists(String targetFilePath, ContentValues values,
            String curDisplayName) {
        byte targetFileResult = 0;
        targetFileResult = checkTargetFileExists(targetFilePath, values).mMediaItemState;
        boolean result = targetFileResult != (new MediaItemNonExistState()).getState();
        long fileSize = values.getAsLong("_size");
        int specialFileType = values.getAsInteger("special_file_type");
        if ((!result)
                && (FovModePolicy.isFovPhotos(targetFilePath, curDisplayName, fileSize,
                specialFileType))) {
            result = FovModePolicy.isHiddenFileExit(targetFilePath,
                    values.getAsString("_display_name"));
        }
        return result;
    }
}
