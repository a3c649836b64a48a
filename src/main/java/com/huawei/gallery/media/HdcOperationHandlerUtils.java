/*
 * Applies changes reported by hdc sync to the gallery database and to the local files behind it.
 * handleHdcDataModify snapshots the current gallery and hdc rows into two ContentValues,
 * classifies the change as recycle, recover (from recycle or hidden), hide, move or plain field
 * update, and dispatches to one handler, counting each case in the caller's OperationData for
 * recordOperationType to log. Handlers that touch files move the local file only when
 * local_media_id is not -1, then write the merged values through GalleryMedia.updateHdc, drop the
 * old MediaStore row and scan the new path. Recover and move first ask a sync-switch stater
 * whether the target already exists; that answer picks a plain move, a merge into the existing
 * local row, or a move under a new unique name. handleHdcDataDelete and
 * handleHdcCopyDataBeforeDelete handle deletions.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.data.mediaitem.state.MediaItemAllExistState;
import com.android.gallery3d.data.mediaitem.state.MediaItemLocalState;
import com.android.gallery3d.data.mediaitem.state.MediaItemNonExistState;
import com.android.gallery3d.data.mediaitem.state.MediaItemRemoteState;
import com.android.gallery3d.data.mediaitem.syncswitch.HdcSyncSwitchStater;
import com.android.gallery3d.data.mediaitem.syncswitch.NoSyncSwitchStater;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorkerUtils;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.gallery.feature.fovmode.FovModePolicy;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkCallbackUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataDownloadHandlerUtils;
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

import java.util.List;
import java.util.Map;
import java.util.Set;

public class HdcOperationHandlerUtils {
    private static final String TAG = LogTags.getHdcTag(HdcOperationHandlerUtils.class.getSimpleName());
    /**
     * Keys for operationTypeMap: handleHdcDataModify increments one of them per call and
     * recordOperationType prints the totals.
     */
    private static final String UPDATE_VALUES = "update";
    private static final String NORMAL_TO_NORMAL = "normal2normal";
    private static final String NORMAL_TO_HIDDEN = "normal2hidden";
    private static final String HIDDEN_TO_NORMAL = "hidden2normal";
    private static final String NORMAL_TO_RECYCLE = "normal2recycle";
    private static final String RECYCLE_TO_NORMAL = "recycle2normal";

    /**
     * Only static members; instances are not meant to be created.
     */
    private HdcOperationHandlerUtils() {
    }

    /**
     * Returns false only when galleryMedia, hdcMedia or galleryValues is null; otherwise it
     * returns the chosen handler's result. hdcValues and operationData are dereferenced unchecked,
     * so they must be non-null, and galleryValues must already hold hdc_unique_id because it is
     * unboxed to a long.
     */
    public static boolean handleHdcDataModify(GalleryMedia galleryMedia, GalleryMedia hdcMedia,
          ContentValues hdcValues, ContentValues galleryValues, LocalHdcSyncToken.OperationData operationData) {
        if (galleryMedia == null || hdcMedia == null || galleryValues == null) {
            GalleryLog.error(TAG, "in handleHdcDataModify : galleryMedia is null or hdcMedia is null"
                    + " or galleryValues is null");
            return false;
        }
        boolean result = true;
        // Both snapshots must be filled before the rename below, which reads fields from both
        // value sets; keys already present in the values are overwritten by the current rows.
        setCurrentGalleryOtherValues(galleryValues, galleryMedia);
        setCurrentHdcOtherValues(hdcValues, hdcMedia);
        // Later handlers read _data from galleryValues, so they all see this renamed local path
        // rather than the stored one.
        galleryValues.put("_data",
                CloudDataDownloadHandlerUtils.renameLocalFile(hdcValues, galleryValues));
        // albumId comes from the gallery row just copied in, so the branches compare the hdc state
        // with where the item currently sits.
        String albumId = galleryValues.getAsString("albumId");
        long uniqueId = galleryValues.getAsLong("hdc_unique_id");
        String operationType;
        // galleryMedia takes hdcMedia's data before any handler runs, so their updateHdc writes
        // include it.
        galleryMedia.updateWithHdcMedia(hdcMedia);
        // Branch order matters: recycle checks come first, then hidden, then move, then field
        // update. Example: an hdc item with isRecycle true whose gallery albumId is
        // "default-album-4" takes the first branch and is counted as normal2recycle, not
        // hidden2normal.
        if (hdcMedia.isRecycle && !"default-album-3".equalsIgnoreCase(albumId)) {
            result = handleHdcRecycleModify(galleryMedia, galleryValues, hdcValues);
            operationType = NORMAL_TO_RECYCLE;
        } else if (!hdcMedia.isRecycle && "default-album-3".equalsIgnoreCase(albumId)) {
            result = handleHdcRecoverModify(galleryMedia, galleryValues, hdcValues);
            operationType = RECYCLE_TO_NORMAL;
        } else if (hdcMedia.isHidden && !"default-album-4".equalsIgnoreCase(albumId)) {
            result = handleNormalToHiddenModify(galleryMedia, galleryValues, hdcValues);
            operationType = NORMAL_TO_HIDDEN;
        } else if (!hdcMedia.isHidden && "default-album-4".equalsIgnoreCase(albumId)) {
            result = handleHdcRecoverModify(galleryMedia, galleryValues, hdcValues);
            operationType = HIDDEN_TO_NORMAL;
        } else if (!hdcMedia.relativePath.equalsIgnoreCase(galleryMedia.relativePath) && !hdcMedia.isRecycle
                && !hdcMedia.isHidden) {
            result = handleHdcMoveModify(galleryMedia, hdcValues, galleryValues);
            // The download cache entry keyed by the unique id is dropped after the move attempt,
            // whatever its result.
            CloudMediaDownloadUtils.delDownloadNormalFile(String.valueOf(uniqueId));
            operationType = NORMAL_TO_NORMAL;
        } else {
            result = handleOtherFieldUpdate(galleryMedia, galleryValues, hdcValues, uniqueId);
            operationType = UPDATE_VALUES;
        }
        // The map belongs to the caller and accumulates across calls: the first occurrence stores
        // 1, later ones increment, so three moves yield normal2normal = 3. The count is recorded
        // even when the handler failed.
        if (operationData.operationTypeMap.containsKey(operationType)) {
            int count = operationData.operationTypeMap.get(operationType);
            operationData.operationTypeMap.put(operationType, ++count);
        } else {
            operationData.operationTypeMap.put(operationType, 1);
        }
        return result;
    }

    /**
     * Overwrites recycle time, album id, source path and the three hdc file ids in hdcValues with
     * hdcMedia's fields.
     */
    private static void setCurrentHdcOtherValues(ContentValues hdcValues, GalleryMedia hdcMedia) {
        hdcValues.put("recycledTime", hdcMedia.recycleTime);
        hdcValues.put("albumId", hdcMedia.albumId);
        hdcValues.put("sourcePath", hdcMedia.sourcePath);
        hdcValues.put("hdcFileId", hdcMedia.hdcFileId);
        hdcValues.put("hdcThumbId", hdcMedia.hdcThumbId);
        hdcValues.put("hdcLcdThumbId", hdcMedia.hdcLcdThumbId);
    }

    /**
     * Handlers later depend on _id, local_media_id, _data and sourcePath being present here, since
     * several of them unbox these values without null checks.
     */
    private static void setCurrentGalleryOtherValues(ContentValues galleryValues, GalleryMedia galleryMedia) {
        galleryValues.put("_id", galleryMedia.id);
        galleryValues.put("recycledTime", galleryMedia.recycleTime);
        galleryValues.put("relative_bucket_id", galleryMedia.relativeBucketId);
        galleryValues.put("localBigThumbPath", galleryMedia.localBigThumbPath);
        galleryValues.put("localThumbPath", galleryMedia.localThumbPath);
        galleryValues.put("thumbType", galleryMedia.thumbType);
        galleryValues.put("albumId", galleryMedia.albumId);
        galleryValues.put("_data", galleryMedia.data);
        galleryValues.put("local_media_id", galleryMedia.localMediaId);
        galleryValues.put("sourcePath", galleryMedia.sourcePath);
        galleryValues.put("hdcFileId", galleryMedia.hdcFileId);
        galleryValues.put("hdcThumbId", galleryMedia.hdcThumbId);
        galleryValues.put("hdcLcdThumbId", galleryMedia.hdcLcdThumbId);
    }

    /**
     * Moves the local file into the hidden album through HideUtils when local_media_id is not -1,
     * then writes hdcValues to the row. A non-empty checkValue is the moved file's path and is the
     * only signal that the file actually moved.
     */
    private static boolean handleNormalToHiddenModify(GalleryMedia galleryMedia, ContentValues galleryValues,
                                                      ContentValues hdcValues) {
        String checkValue = "";
        // local_media_id was copied in by setCurrentGalleryOtherValues and is unboxed here, so it
        // must not be null.
        int localMediaId = galleryValues.getAsInteger("local_media_id");
        String filePath = galleryValues.getAsString("_data");
        if (localMediaId != -1) {
            checkValue = HideUtils.getInstance().renameFileToHdcHiddenAlbum(galleryValues, filePath);
        }
        boolean hiddenResult = false;
        // Only a real move rewrites _data, thumbType and local_media_id (-4); with no move the row
        // keeps its file fields.
        if (!TextUtils.isEmpty(checkValue)) {
            hdcValues.put("thumbType", 3);
            hdcValues.put("local_media_id", -4);
            hdcValues.put("_data", checkValue);
        }
        // Album id and relative bucket id are set on every path, so the row is placed in the
        // hidden album even when no local file existed.
        hdcValues.put("albumId", "default-album-4");
        hdcValues.put("relative_bucket_id", HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID);
        galleryMedia.updateWithNewValue(hdcValues);
        int hiddenResultValue = galleryMedia.updateHdc();
        hiddenResult = (hiddenResultValue > 0);
        if (!hiddenResult) {
            GalleryLog.error(TAG, "handleNormalToHiddenModify update fail");
        }
        // Removes the MediaStore row for the former path only when the file moved; this runs even
        // if the database update above failed.
        if (!TextUtils.isEmpty(checkValue)) {
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(filePath);
        }
        // The download cache entry is removed regardless of the outcome.
        CloudMediaDownloadUtils.delDownloadNormalFile(String.valueOf(galleryValues.getAsLong(
                "hdc_unique_id").longValue()));
        return hiddenResult;
    }

    /**
     * isSameWithHdc yields only the differing fields; when nothing differs no write happens and
     * the result is true.
     */
    private static boolean handleOtherFieldUpdate(GalleryMedia galleryMedia, ContentValues galleryValues,
                                                  ContentValues hdcValues, long uniqueId) {
        ContentValues modifyValues = galleryMedia.isSameWithHdc(galleryValues);
        boolean result = true;
        int updateResult;
        if (modifyValues.size() > 0) {
            // May rewrite name, title, source path and _data in modifyValues before they are
            // written, when the new name collides with an existing file.
            checkNameCorruption(galleryMedia, modifyValues, galleryValues, hdcValues);
            updateResult = galleryMedia.update(modifyValues);
            printUpdateLog(updateResult, galleryMedia.toString(), modifyValues.toString());
            // Passes the changed fields so the download list entry for this unique id can follow
            // them.
            CloudAlbumSdkCallbackUtils.dealDownloadListFile(String.valueOf(uniqueId), modifyValues);
            result = (updateResult > 0);
        }
        return result;
    }

    /**
     * Acts only on renames. The old path is _data when the row's local_media_id is positive, else
     * sourcePath, and the target path swaps in the hdc relative path. If a file with that name
     * already exists, a fresh name is chosen, the hdc row is renamed too and the local file name
     * is recomputed.
     */
    private static void checkNameCorruption(GalleryMedia galleryMedia, ContentValues modifyValues,
                        ContentValues galleryValues, ContentValues hdcValues) {
        if (!modifyValues.containsKey("_display_name")) {
            return;
        }
        // local_media_id is read from galleryMedia's own values while the path is read from
        // galleryValues.
        ContentValues galleryValue = galleryMedia.getValues();
        String oldPath = (galleryValue.getAsInteger("local_media_id") > 0)
                ? galleryValues.getAsString("_data")
                : galleryValues.getAsString("sourcePath");
        // Applied before the existence check, so getValues below reflects the incoming name; this
        // stays applied even when the method returns early.
        galleryMedia.updateWithNewValue(modifyValues);
        String targetPath = getTargetPath(hdcValues, galleryValues, oldPath);
        // An empty target path skips both the collision handling and the hidden FOV rename below.
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }
        // Read from galleryValues, not from modifyValues.
        String displayName = galleryValues.getAsString("_display_name");
        galleryValue = galleryMedia.getValues();
        // galleryValue now holds the incoming display name, which is the one checked for a clash
        // and the base for the new unique name.
        if (isSameNameFileExists(targetPath, galleryValue, displayName)) {
            String galleryDisplayName = galleryValue.getAsString("_display_name");
            updateNewName(galleryDisplayName, modifyValues, targetPath);
            // Writes dirty 2 together with the new name.
            modifyValues.put("dirty", 2);
            renameHdc(modifyValues, galleryValues);
            // Recomputed after renameHdc so the local _data follows the newly chosen name.
            modifyValues.put("_data", CloudDataDownloadHandlerUtils.renameLocalFile(modifyValues, galleryValues));
        }
        // Runs whenever a target path exists, whether or not the name was changed above.
        FovModePolicy.renameHiddenFile(targetPath, displayName, modifyValues.getAsString("title"), null);
    }

    /**
     * Without a context the hdc row is left unrenamed and only an info line is logged;
     * modifyValues still carry the new name.
     */
    private static void renameHdc(ContentValues modifyValues, ContentValues galleryValues) {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            GalleryLog.info(TAG, "renameHdc with empty context");
            return;
        }
        // hdc_local_media_id must be present because it is unboxed here.
        int id = galleryValues.getAsInteger("hdc_local_media_id");
        String newTitle = modifyValues.getAsString("title");
        String newName = modifyValues.getAsString("_display_name");
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        values.put("_display_name", newName);
        HdcMenuOperationManager.getInstance().rename(context.getContentResolver(), id, values);
    }

    /**
     * With cloud debug logging on, every result is logged; otherwise only results of zero or less
     * are logged, as errors.
     */
    private static void printUpdateLog(int updateResult, String mediaInfo, String values) {
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            GalleryLog.info(TAG, "update file: " + updateResult
                    + ", by " + values + ", to "
                    + mediaInfo);
        } else if (updateResult <= 0) {
            GalleryLog.error(TAG, "update file fail, by " + mediaInfo);
        }
    }

    /**
     * Returns false for a null media and otherwise whether at least one row was changed.
     * Recycle-only items keep the local row and are converted to local-only; other items lose
     * their MediaStore file when one exists and have their row deleted or detached.
     */
    public static boolean handleHdcDataDelete(GalleryMedia media, String filePath) {
        if (media == null) {
            return false;
        }
        ContentValues values = media.getValues();
        String uniqueId = values.getAsString("hdc_unique_id");
        int localMediaId = media.localMediaId;
        // Read and unboxed before any branch, so hdc_local_media_id must be present even on the
        // recycle-only path.
        int hdcId = media.getValues().getAsInteger("hdc_local_media_id");
        int count;
        // Example: local_media_id 7, a non-zero unique id and a bucket outside the hdc-synced set
        // means only the hdc side is removed and the local photo stays.
        if (isRecycleHdcOnly(values, localMediaId)) {
            count = media.updateHdcItemToLocal();
            GalleryLog.info(TAG, "hdc delete, delete hdc and keep local: count" + count);
            CloudMediaDownloadUtils.delDownloadNormalFile(uniqueId);
        } else {
            if (localMediaId != -1) {
                CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(filePath);
            }
            // Without a unique id the row is deleted outright; with one it is kept and detached
            // from hdc instead.
            if (TextUtils.isEmpty(media.uniqueId)) {
                count = media.deleteHdc();
            } else {
                ContentValues cv = new ContentValues();
                cv.put("dirty", 4);
                cv.put("hdc_local_media_id", -1);
                cv.put("hdc_unique_id", 0L);
                // Matches every row sharing this hdc_local_media_id, not only this media.
                String where = "hdc_local_media_id=" + hdcId;
                count = GalleryDatabaseUtils.update(GalleryMedia.URI, cv, where, null);
            }
        }
        GalleryLog.info(TAG, "handleHdcDataDelete: result: " + count
                + ", " + media.toString());
        return count > 0;
    }

    /**
     * Runs handleHdcDataDelete on every row that shares the given media's hdc_unique_id, each with
     * its own _data path; a null argument is only logged.
     */
    public static void handleHdcCopyDataBeforeDelete(GalleryMedia galleryMedia) {
        if (null == galleryMedia) {
            GalleryLog.info(TAG, "handleHdcCopyDataBeforeDelete galleryMedia is null.");
            return;
        }
        String whereClause = "hdc_unique_id=? ";
        String[] whereArgs = new String[] {
                galleryMedia.getValues().getAsString("hdc_unique_id")
        };
        List<GalleryMedia> galleryMediaList = GalleryMediaUtils.query(whereClause, whereArgs, null);
        for (GalleryMedia media : galleryMediaList) {
            handleHdcDataDelete(media, media.getValues().getAsString("_data"));
        }
        GalleryLog.info(TAG, "handleHdcCopyDataBeforeDelete copy gallery media list size:"
                + galleryMediaList.size());
        // Cleared after the size has been logged, so the logged count is the number of rows
        // processed.
        galleryMediaList.clear();
    }

    /**
     * True only when a local copy exists (local_media_id above 0), the item has a non-zero hdc
     * unique id, and its relative bucket is not among the hdc-synced relative bucket ids returned
     * for that bucket. Example: local_media_id -1 gives false whatever the bucket is.
     * hdc_unique_id must be present because it is unboxed.
     */
    private static boolean isRecycleHdcOnly(ContentValues values, int localMediaId) {
        long uniqueId = values.getAsLong("hdc_unique_id");
        String relativeBucket = values.getAsString("relative_bucket_id");
        Set<String> hdcSyncRelativeBucketIds = AlbumListUtils.getHdcSyncRelativeBucketIds(relativeBucket);
        return localMediaId > 0
                && uniqueId != 0 && !hdcSyncRelativeBucketIds.contains(relativeBucket);
    }

    /**
     * Recycle-only items are recycled through a batch URI with the whole galleryValues and keep
     * their local file. Otherwise an existing local file is first moved into the recycle bin,
     * named with the hdc recycled time, and the row is then updated.
     */
    private static boolean handleHdcRecycleModify(GalleryMedia galleryMedia,
                                                  ContentValues galleryValues, ContentValues hdcValues) {
        String checkValue = "";
        int localMediaId = galleryMedia.localMediaId;
        long uniqueId = galleryValues.getAsLong("hdc_unique_id");
        // localMediaId comes from galleryMedia after it absorbed the hdc data, not from
        // galleryValues.
        if (isRecycleHdcOnly(galleryValues, localMediaId)) {
            int count = GalleryDatabaseUtils.update(BatchRecycleOperation.BATCH_RECYCLE_HDC_OPERATION_URI,
                    galleryValues, null, null);
            GalleryLog.info(TAG, "hdc recycle modify, recycle hdc and keep local: count" + count);
            CloudMediaDownloadUtils.delDownloadNormalFile(String.valueOf(uniqueId));
            return count > 0;
        }
        if (localMediaId != -1) {
            // hdc recycledTime is unboxed, so hdcValues must carry it; setCurrentHdcOtherValues
            // puts it there.
            checkValue = recycleFileByHdcSync(galleryValues, hdcValues.getAsLong("recycledTime"));
        }
        // recycleFileByHdcSync only reads galleryValues, so this is still the path before the
        // move, which is the MediaStore row removed below.
        String filePath = galleryValues.getAsString("_data");
        boolean result = recycleMediaItemByHdcSync(galleryMedia, hdcValues, checkValue);
        if (!TextUtils.isEmpty(checkValue)) {
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(filePath);
        }
        CloudMediaDownloadUtils.delDownloadNormalFile(String.valueOf(uniqueId));
        return result;
    }

    /**
     * Used for both recycle-to-normal and hidden-to-normal. It settles on the full source path,
     * stores it on the row, then lets the target's existence state choose the recover strategy;
     * states matched by no branch return true with nothing more done.
     */
    private static boolean handleHdcRecoverModify(GalleryMedia galleryMedia, ContentValues galleryValues,
                                                  ContentValues hdcValues) {
        String entireSrcPath = galleryMedia.getValues().getAsString("sourcePath");
        // An empty source path, or one that is only a default album marker, is rebuilt by plain
        // concatenation with no separators inserted: inner storage root "/root/" + "DCIM/" +
        // "a.jpg" gives "/root/DCIM/a.jpg".
        if (TextUtils.isEmpty(entireSrcPath) || entireSrcPath.startsWith("default-album-")) {
            String relativePath = hdcValues.getAsString("relative_path");
            String displayName = hdcValues.getAsString("_display_name");
            GalleryStorage storage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
            GalleryInnerStorage innerStorage = null;
            if (storage instanceof GalleryInnerStorage) {
                innerStorage = (GalleryInnerStorage) storage;
            }
            // Without an inner storage the method returns false before anything is written.
            if (innerStorage == null) {
                return false;
            }
            entireSrcPath = innerStorage.getPath().concat(relativePath).concat(displayName);
        }
        ContentValues fileValues = new ContentValues();
        fileValues.put("sourcePath", entireSrcPath);
        // The resolved source path is stored before the existence check, so it is kept even if
        // recovery fails later.
        galleryMedia.updateHdc(fileValues);
        int localId = galleryMedia.localMediaId;
        TargetExistResult targetExistResult = checkTargetFileExists(entireSrcPath, galleryValues);
        byte originExistState = targetExistResult.mMediaItemState;
        // States are compared as bytes produced by freshly built state objects; the one id from
        // the check is used only for the local-only merge.
        if (originExistState == new MediaItemNonExistState().getState()) {
            return recoverWhenNoTargetExists(galleryMedia, hdcValues, localId);
        } else if (originExistState == new MediaItemAllExistState(2).getState()) {
            return recoverWhenTargetExists(galleryValues);
        } else if (originExistState == new MediaItemRemoteState(2).getState()) {
            return recoverWhenHdcOnlyExists(galleryMedia, galleryValues);
        } else if (originExistState == new MediaItemLocalState().getState()) {
            return recoverWhenLocalOnlyExists(galleryMedia, galleryValues, targetExistResult.mId);
        } else if (isSameNameExists(originExistState)) {
            return recoverWhenSameNameExists(galleryMedia, hdcValues, entireSrcPath, localId);
        }
        return true;
    }

    /**
     * True for the all-exist, remote and local states when each carries the
     * same-name-different-file property.
     */
    private static boolean isSameNameExists(byte originExistState) {
        return originExistState == new MediaItemAllExistState(
                2).appendPropWithSameNameDiffFile(true).getState()
                || originExistState == new MediaItemRemoteState(
                2).appendPropWithSameNameDiffFile(true).getState()
                || originExistState == new MediaItemLocalState()
                .appendPropWithSameNameDiffFile(true).getState();
    }

    /**
     * Moves the row, and the local file if any, to the hdc relative path. The source is _data when
     * local_media_id is positive, otherwise sourcePath; an empty source returns false before any
     * change.
     */
    private static boolean handleHdcMoveModify(GalleryMedia galleryMedia,
                                               ContentValues hdcValues, ContentValues galleryValues) {
        String entirePathForF;
        if (galleryValues.getAsInteger("local_media_id") > 0) {
            entirePathForF = galleryValues.getAsString("_data");
        } else {
            entirePathForF = galleryValues.getAsString("sourcePath");
        }
        if (TextUtils.isEmpty(entirePathForF)) {
            GalleryLog.error(TAG, "handleHdcMoveModify with empty source path");
            return false;
        }
        // getTargetPath can return ""; that empty path is still handed to the existence check.
        String targetPath = getTargetPath(hdcValues, galleryValues, entirePathForF);
        TargetExistResult targetExistResult = checkTargetFileExists(targetPath, galleryValues);
        byte originExistState = targetExistResult.mMediaItemState;
        // Unlike recovery, an all-exist target here is treated like a name clash and the item is
        // moved under a new name rather than deleted.
        if (originExistState == new MediaItemNonExistState().getState()) {
            return moveWhenNoTargetExists(galleryMedia, hdcValues, galleryValues, entirePathForF);
        } else if (originExistState == new MediaItemLocalState().getState()) {
            return moveWhenLocalOnlyExists(galleryMedia, galleryValues, targetExistResult.mId);
        } else if (originExistState == new MediaItemRemoteState(2).getState()
                || originExistState == new MediaItemAllExistState(2).getState()
                || originExistState == new MediaItemLocalState().appendPropWithSameNameDiffFile(true).getState()) {
            return moveWhenSameNameExists(galleryMedia, targetPath, hdcValues, galleryValues, entirePathForF);
        }
        // Any other state leaves the item unchanged and reports success.
        return true;
    }

    /**
     * Replaces the gallery relative path inside the full path with the hdc relative path via
     * PhotoShareDataUtils; returns "" and logs when either relative path or the result is empty,
     * garbling paths in the second log.
     */
    private static String getTargetPath(ContentValues hdcValues, ContentValues galleryValues, String entirePathForF) {
        String galleryRelativePath = galleryValues.getAsString("relative_path");
        String hdcRelativePath = hdcValues.getAsString("relative_path");
        if (TextUtils.isEmpty(galleryRelativePath) || TextUtils.isEmpty(hdcRelativePath)) {
            GalleryLog.error(TAG, "galleryRelativePath or hdcRelativePath is empty"
                    + ", galleryRelativePath:" + galleryRelativePath + ", hdcRelativePath:" + hdcRelativePath);
            return "";
        }
        String targetPath = PhotoShareDataUtils.replaceRelativePath(entirePathForF, galleryRelativePath,
                hdcRelativePath);
        if (TextUtils.isEmpty(targetPath)) {
            GalleryLog.error(TAG, "target path empty to move, srcPath:"
                    + LogUtils.garbleFilePath(entirePathForF)
                    + ", galleryRelativePath:" + LogUtils.garbleFilePath(galleryRelativePath)
                    + ", hdcRelativePath:" + LogUtils.garbleFilePath(hdcRelativePath));
            return "";
        }
        return targetPath;
    }

    /**
     * Moves the local file back to the row's source path when local_media_id is not -1, updates
     * the row, and scans the new file so MediaStore sees it.
     */
    private static boolean recoverWhenNoTargetExists(GalleryMedia galleryMedia, ContentValues hdcValues, int localId) {
        String newFilePath = "";
        if (localId != -1) {
            newFilePath = recoverFileByHdcSync(galleryMedia.getValues());
            GalleryLog.info(TAG, "recover when noTargetExists :"
                    + hdcValues.getAsString("hdc_unique_id"));
        }
        boolean result = recoverMediaItemByHdcSync(galleryMedia, hdcValues, newFilePath);
        // An empty path means nothing moved, so no scan is started.
        if (!TextUtils.isEmpty(newFilePath)) {
            new MediaScannerClient(GalleryUtils.getContext(), new File(newFilePath), null);
        }
        return result;
    }

    /**
     * Marks the row by _id with dirty 4 and recycleFlag -2; the result is whether any row was
     * changed, and debug mode only adds a log before the same return.
     */
    private static boolean recoverWhenTargetExists(ContentValues galleryValues) {
        ContentValues deleteValues = new ContentValues();
        int id = galleryValues.getAsInteger("_id");
        deleteValues.put("dirty", 4);
        deleteValues.put("recycleFlag", -2);
        int deleteResult = GalleryDatabaseUtils.update(GalleryMedia.URI, deleteValues, "_id"
                + "=?", new String[] {String.valueOf(id)});
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            GalleryLog.info(TAG, "delete result: " + deleteResult + " for recover with hdc exist");
        } else if (deleteResult > 0) {
            return true;
        } else {
            GalleryLog.error(TAG, "delete media fail for recover with hdc exist");
        }
        return deleteResult > 0;
    }

    /**
     * Same row marking as recoverWhenTargetExists, plus moving an existing local file back to its
     * source path. The return value depends only on the database update, not on whether the file
     * moved.
     */
    private static boolean recoverWhenHdcOnlyExists(GalleryMedia galleryMedia, ContentValues fieldValues) {
        ContentValues deleteValues = new ContentValues();
        int id = fieldValues.getAsInteger("_id");
        deleteValues.put("dirty", 4);
        deleteValues.put("recycleFlag", -2);
        int deleteResult = GalleryDatabaseUtils.update(GalleryMedia.URI, deleteValues, "_id"
                + "=?", new String[] {String.valueOf(id)});
        String localFilePath = "";
        if (fieldValues.getAsInteger("local_media_id") != -1) {
            localFilePath = recoverFileByHdcSync(galleryMedia.getValues());
            if (!TextUtils.isEmpty(localFilePath)) {
                new MediaScannerClient(GalleryUtils.getContext(), new File(localFilePath), null);
            }
        }
        GalleryLog.info(TAG, "delete result " + deleteResult + " for recover with hdc exist"
                + ", and move local file to " + LogUtils.garbleFilePath(localFilePath));
        return deleteResult > 0;
    }

    /**
     * Merges this item's hdc data into the local row found by the existence check. localId is -1
     * when the check supplied no _id.
     */
    private static boolean recoverWhenLocalOnlyExists(GalleryMedia galleryMedia, ContentValues fieldValues, int localId) {
        ContentValues hdcUpdateValues = galleryMedia.getHdcValuesForUpdate();
        // A copy is edited so that mergeHdcDataToLocalFile can strip keys without touching
        // galleryMedia's own values.
        ContentValues newValues = new ContentValues(hdcUpdateValues);
        newValues.put("local_target_id", localId);
        newValues.put("_id", fieldValues.getAsInteger("_id"));
        newValues.put("recycleFlag", 0);
        return mergeHdcDataToLocalFile(newValues);
    }

    /**
     * Builds a unique name from the original display name plus a time suffix, puts the recovered
     * file next to its original source under that name, and writes the new title, name, source
     * path and source file name before updating the row.
     */
    private static boolean recoverWhenSameNameExists(GalleryMedia galleryMedia, ContentValues hdcValues,
                                      String entireSrcPath, int localMediaId) {
        String checkValue = "";
        String originDisplayName = galleryMedia.getValues().getAsString("_display_name");
        String displayName = "";
        String title = "";
        // With an empty original name, displayName and title stay empty.
        if (!TextUtils.isEmpty(originDisplayName)) {
            displayName = CloudAlbumSdkCallbackUtils.getNewDisplayNameWithTime(originDisplayName);
            title = GalleryUtils.getTitleFromDisplayName(displayName);
        }
        String sourcePath = "";
        String sourceFileName = "";
        // entireSrcPath is non-empty on the only call path, since handleHdcRecoverModify resolves
        // it first.
        if (!TextUtils.isEmpty(entireSrcPath)) {
            sourcePath = new File(entireSrcPath).getParent().concat(File.separator).concat(displayName);
            sourceFileName = displayName;
        }
        // Only _data and the new source path are passed, so recoverFileByHdcSync moves the local
        // file to the renamed location.
        if (localMediaId != -1) {
            ContentValues fileValues = new ContentValues();
            fileValues.put("_data", galleryMedia.getValues().getAsString("_data"));
            fileValues.put("sourcePath", sourcePath);
            checkValue = recoverFileByHdcSync(fileValues);
        }
        hdcValues.put("title", title);
        hdcValues.put("_display_name", displayName);
        hdcValues.put("sourcePath", sourcePath);
        hdcValues.put("sourceFileName", sourceFileName);
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            GalleryLog.info(TAG, "recover with same name, new one is " + LogUtils.garbleFileName(displayName));
        }
        boolean result = recoverMediaItemByHdcSync(galleryMedia, hdcValues, checkValue);
        if (!TextUtils.isEmpty(checkValue)) {
            new MediaScannerClient(GalleryUtils.getContext(), new File(checkValue), null);
        }
        return result;
    }

    /**
     * filePath is the recycle bin path from recycleFileByHdcSync, or empty when no file moved.
     */
    private static boolean recycleMediaItemByHdcSync(GalleryMedia galleryMedia, ContentValues hdcValues, String filePath) {
        boolean recycleResult = false;
        // Only a moved file updates thumbType, local_media_id (0) and _data.
        if (!TextUtils.isEmpty(filePath)) {
            hdcValues.put("thumbType", 3);
            hdcValues.put("local_media_id", 0);
            hdcValues.put("_data", filePath);
        }
        // Recycle flag 1 and album "default-album-3" are written on every path, marking the row as
        // recycled.
        hdcValues.put("recycleFlag", 1);
        hdcValues.put("albumId", "default-album-3");
        galleryMedia.updateWithNewValue(hdcValues);
        int recycleResultValue = galleryMedia.updateHdc();
        recycleResult = (recycleResultValue > 0);
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            GalleryLog.info(TAG, "recycle file: " + recycleResultValue + " : " + galleryMedia.toString());
        } else if (!recycleResult) {
            GalleryLog.error(TAG, "recycle file fail when sync hdc: " + galleryMedia.toString());
        }
        return recycleResult;
    }

    /**
     * filePath is the path the file was moved back to, or empty when nothing moved.
     */
    private static boolean recoverMediaItemByHdcSync(GalleryMedia galleryMedia, ContentValues hdcValues, String filePath) {
        boolean recoverResult = false;
        if (!TextUtils.isEmpty(filePath)) {
            hdcValues.put("thumbType", 3);
            hdcValues.put("_data", filePath);
            // A target inside the hidden album gets local_media_id -4; other moved files keep the
            // local_media_id already in hdcValues.
            if (filePath.contains("/Pictures/hiddenAlbum")) {
                hdcValues.put("local_media_id", -4);
            }
        }
        // Clears the recycle flag and recycle time on every path.
        hdcValues.put("recycleFlag", 0);
        hdcValues.put("recycledTime", 0);
        galleryMedia.updateWithNewValue(hdcValues);
        int recoverResultValue = galleryMedia.updateHdc();
        recoverResult = (recoverResultValue > 0);

        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            GalleryLog.info(TAG, "recover file result: " + recoverResultValue + " : " + galleryMedia.toString());
        } else if (!recoverResult) {
            GalleryLog.error(TAG, "recover file fail by hdc sync:" + galleryMedia.toString());
        } else {
            return true;
        }
        return recoverResult;
    }

    /**
     * Moves the local file by swapping its relative path, drops the old MediaStore row, updates
     * the database row and scans the new file. A failed move returns false with the row left
     * unchanged.
     */
    private static boolean moveWhenNoTargetExists(GalleryMedia galleryMedia, ContentValues hdcValues,
                                                  ContentValues galleryValues, String entirePathForF) {
        int localMediaId = galleryValues.getAsInteger("local_media_id");
        String fromRelativePath = galleryValues.getAsString("relative_path");
        String toRelativePath = hdcValues.getAsString("relative_path");
        String newFilePath = "";
        if (localMediaId != -1) {
            newFilePath = cutFileByHdcSync(entirePathForF, fromRelativePath, toRelativePath);
            if (TextUtils.isEmpty(newFilePath)) {
                GalleryLog.error(TAG, "new file path is empty");
                return false;
            }
            // Removed only after the move succeeded, so a failed move leaves the MediaStore entry
            // in place.
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(entirePathForF);
        }
        boolean result = syncMoveMediaItem(galleryMedia, hdcValues, galleryValues, newFilePath, toRelativePath);
        if (!TextUtils.isEmpty(newFilePath)) {
            new MediaScannerClient(GalleryUtils.getContext(), new File(newFilePath), null);
        }
        return result;
    }

    /**
     * Same merge as recoverWhenLocalOnlyExists, keyed by _id from the values passed in.
     */
    private static boolean moveWhenLocalOnlyExists(GalleryMedia galleryMedia, ContentValues values, int localId) {
        ContentValues hdcUpdateValues = galleryMedia.getHdcValuesForUpdate();
        ContentValues newValues = new ContentValues(hdcUpdateValues);
        newValues.put("local_target_id", localId);
        newValues.put("_id", values.getAsInteger("_id"));
        newValues.put("recycleFlag", 0);
        return mergeHdcDataToLocalFile(newValues);
    }

    /**
     * A file already sits at the target, so a new name is generated and written into hdcValues;
     * the returned path is the target folder plus that name.
     */
    private static boolean moveWhenSameNameExists(GalleryMedia galleryMedia, String path, ContentValues hdcValues,
                                                  ContentValues galleryValues, String entirePathForF) {
        String originDisplayName = galleryMedia.getValues().getAsString("_display_name");
        String checkValue = updateNewName(originDisplayName, hdcValues, path);
        String newPath = "";
        // When the move returns an empty path the method gives up with false, leaving the row and
        // the MediaStore entry untouched.
        if (galleryMedia.getValues().getAsInteger("local_media_id") != -1) {
            newPath = CloudAlbumSdkCallbackUtils.moveFile(entirePathForF, checkValue);
            if (TextUtils.isEmpty(newPath)) {
                GalleryLog.error(TAG, "new file path is empty when move same name exists");
                return false;
            }
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(entirePathForF);
        }
        String relativePath = hdcValues.getAsString("relative_path");
        // dirty 2 is set on the row together with the new name.
        hdcValues.put("dirty", 2);
        boolean result = syncMoveMediaItem(galleryMedia, hdcValues, galleryValues, newPath, relativePath);
        if (!TextUtils.isEmpty(newPath)) {
            new MediaScannerClient(GalleryUtils.getContext(), new File(newPath), null);
        }
        return result;
    }

    /**
     * Writes the new name, source file name and title into hdcValues; sourcePath is written only
     * when path has a parent. Returns that new full path, or "" when there is no parent.
     */
    private static String updateNewName(String originDisplayName, ContentValues hdcValues, String path) {
        String newName = PasteWorkerUtils.getNewName(originDisplayName);
        hdcValues.put("_display_name", newName);
        hdcValues.put("sourceFileName", newName);
        hdcValues.put("title", PhotoShareDataUtils.getTitle(newName));
        String newPath = "";
        File file = new File(path);
        if (!TextUtils.isEmpty(file.getParent())) {
            newPath = file.getParent().concat(File.separator).concat(newName);
            hdcValues.put("sourcePath", newPath);
        }
        return newPath;
    }

    /**
     * With a moved file, the row points at it: _data, sourcePath, bucket_id from the new folder
     * and local_media_id -1. Without one, bucket_id comes from inner storage for the relative path
     * and sourcePath has the old relative path replaced. relative_bucket_id always follows the new
     * relative path.
     */
    private static boolean syncMoveMediaItem(GalleryMedia galleryMedia, ContentValues hdcValues,
                      ContentValues galleryValues, String filePath, String relativePath) {
        if (!TextUtils.isEmpty(filePath)) {
            hdcValues.put("thumbType", 3);
            hdcValues.put("_data", filePath);
            hdcValues.put("local_media_id", -1);
            String newBucketId = String.valueOf(GalleryUtils.getBucketId(PhotoShareDataUtils.getBucketPath(filePath)));
            hdcValues.put("bucket_id", newBucketId);
            hdcValues.put("sourcePath", filePath);
        } else {
            // An empty bucket id leaves bucket_id as it was.
            String newBucketId = PhotoShareDataUtils.getInnerStorageBucketId(relativePath);
            if (!TextUtils.isEmpty(newBucketId)) {
                hdcValues.put("bucket_id", newBucketId);
            }
            String sourcePath = galleryValues.getAsString("sourcePath");
            if (!TextUtils.isEmpty(sourcePath)) {
                String serverRelativePath = galleryValues.getAsString("relative_path");
                // String.replace swaps every occurrence: "/root/DCIM/a.jpg" with "DCIM/" replaced
                // by "Pictures/" becomes "/root/Pictures/a.jpg".
                sourcePath = sourcePath.replace(serverRelativePath, relativePath);
                hdcValues.put("sourcePath", sourcePath);
            }
        }
        hdcValues.put("relative_bucket_id", String.valueOf(GalleryUtils.getBucketId(relativePath)));
        galleryMedia.updateWithNewValue(hdcValues);
        int moveResultValue = galleryMedia.updateHdc();
        boolean moveResult = (moveResultValue > 0);
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            GalleryLog.info(TAG, "move file: " + moveResultValue + " : " + galleryMedia.toString());
        } else if (!moveResult) {
            GalleryLog.error(TAG, "move file fail: " + galleryMedia.toString());
        } else {
            return true;
        }
        return moveResult;
    }

    /**
     * Returns the recycle bin path the file was moved to, or "" when the values are empty, the
     * file is missing or the move throws. Callers treat "" as "no file moved".
     */
    private static String recycleFileByHdcSync (ContentValues fileValues, long recycledTime) {
        if (fileValues == null || fileValues.size() == 0) {
            return "";
        }
        try {
            File localFile = new File(fileValues.getAsString("_data"));
            if (!localFile.exists()) {
                return "";
            }
            // The recycle name is built from the title of the current file name, limited in
            // length, together with the hdc recycled time.
            String oldName = localFile.getName();
            String bucketTitle = GalleryUtils.getTitleFromDisplayName(oldName);
            bucketTitle = RecycleUtils.getLimitedName(bucketTitle);
            oldName = RecycleUtils.getHdcRecycleName(fileValues, recycledTime, bucketTitle);
            // The bin folder and the name are joined by plain concatenation, so the bin folder
            // path must end with a separator.
            String parentBinDir = RecycleUtils.getGalleryRecycleBinDir(localFile.getPath());
            String recyclePath = parentBinDir.concat(oldName);
            return CloudAlbumSdkCallbackUtils.moveFile(localFile.getAbsolutePath(), recyclePath);
        } catch (NoExtAPIException noSuchMethod) {
            GalleryLog.error(TAG, "recycleFileByHdcSync NoExtAPIException: " + noSuchMethod.getMessage());
            return "";
        }catch (RuntimeException exp) {
            GalleryLog.error(TAG, "recycleFileByHdcSync failed!");
            return "";
        }
    }

    /**
     * Moves the file at _data to sourcePath and returns the new path, or "" when the values are
     * empty. Targets inside the hidden album are remapped to the hide bin folder with the name
     * recorded in the hdc table.
     */
    private static String recoverFileByHdcSync (ContentValues fileValues) {
        if (fileValues == null || fileValues.size() == 0) {
            return "";
        }
        String sourcePath = fileValues.getAsString("_data");
        String targetPath = fileValues.getAsString("sourcePath");
        if (!TextUtils.isEmpty(targetPath) && targetPath.contains("/Pictures/hiddenAlbum")) {
            String basePath = HideUtils.getInstance().getGalleryHideBinDir(targetPath);
            String srcFileName = HideUtils.getInstance().getHiddenNameFromHdcTable(fileValues, targetPath);
            // A hidden target without a bin folder returns "" before anything is moved.
            if (TextUtils.isEmpty(basePath)) {
                return "";
            }
            targetPath = basePath.concat(srcFileName);
        }
        return CloudAlbumSdkCallbackUtils.moveFile(sourcePath, targetPath);
    }

    private static String cutFileByHdcSync(String sourcePath, String fromRelativePath, String toRelativePath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(fromRelativePath) || TextUtils.isEmpty(toRelativePath)) {
            return "";
        }
        // Example: moving from "DCIM/" to "Pictures/" turns the source path's relative part into
        // the new folder before the move.
        String targetPath = PhotoShareDataUtils.replaceRelativePath(sourcePath, fromRelativePath, toRelativePath);
        return CloudAlbumSdkCallbackUtils.moveFile(sourcePath, targetPath);
    }

    /**
     * Only _data, _display_name, _size, orientation and bucket_id describe the file to look for.
     * The stater depends on whether smart store sync is on; the bundle may receive the _id of a
     * matching item, and -1 is used when it does not.
     */
    private static TargetExistResult checkTargetFileExists(String targetPath, ContentValues galleryValues) {
        ContentValues targetValues = new ContentValues();
        targetValues.put("_data", galleryValues.getAsString("_data"));
        targetValues.put("_display_name", galleryValues.getAsString("_display_name"));
        targetValues.put("_size", galleryValues.getAsLong("_size"));
        targetValues.put("orientation", galleryValues.getAsInteger("orientation"));
        targetValues.put("bucket_id", galleryValues.getAsString("bucket_id"));
        byte originExistState;
        Bundle extra = new Bundle();
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            originExistState = new HdcSyncSwitchStater().checkSameFileExistence(targetPath, targetValues, extra);
        } else {
            originExistState = new NoSyncSwitchStater().checkSameFileExistence(targetPath, targetValues, extra);
        }
        return new TargetExistResult(originExistState, extra.getInt("_id", -1));
    }

    private static boolean mergeHdcDataToLocalFile(ContentValues newValues) {
        // These keys are dropped so the existing local row keeps its own file path, recycle time
        // and album, and dirty is reset to 0. The passed values are changed in place.
        newValues.remove("_data");
        newValues.remove("recycledTime");
        newValues.remove("albumId");
        newValues.put("dirty", 0);
        int updateResult = GalleryDatabaseUtils.update(BatchRecycleOperation.RECOVER_CLOUD_OPERATION_URI,
                newValues, null, null);
        GalleryLog.info(TAG, "update " + updateResult + " for recover with local only exist");
        return updateResult > 0;
    }

    /**
     * Holds the existence state byte and the matching item's _id, or -1.
     */
    private static class TargetExistResult {
        private byte mMediaItemState;
        private int mId;
        TargetExistResult(byte mediaItemState, int id) {
            mMediaItemState = mediaItemState;
            mId = id;
        }
    }

    /**
     * Any state other than non-existing counts as a clash. When nothing was found and the file is
     * an FOV photo, a hidden companion file with the row's display name also counts. _size and
     * special_file_type must be present because they are unboxed.
     */
    private static boolean isSameNameFileExists(String path, ContentValues galleryValues, String displayName) {
        boolean result = checkTargetFileExists(path, galleryValues).mMediaItemState
                != new MediaItemNonExistState().getState();
        long fileSize = galleryValues.getAsLong("_size");
        int type = galleryValues.getAsInteger("special_file_type");
        if (!result && FovModePolicy.isFovPhotos(path, displayName, fileSize, type)) {
            return FovModePolicy.isHiddenFileExit(path, galleryValues.getAsString("_display_name"));
        }
        return result;
    }

    /**
     * Logs all counts on one line, e.g. "recordOperationType update: 3 normal2recycle: 1 ", in the
     * map's iteration order; the map is not cleared.
     */
    public static void recordOperationType(LocalHdcSyncToken.OperationData operationData) {
        Map<String, Integer> operationTypeMap = operationData.operationTypeMap;
        if (!operationTypeMap.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            for (Map.Entry<String, Integer> entry : operationTypeMap.entrySet()) {
                buffer.append(entry.getKey() + ": " + entry.getValue() + " ");
            }
            GalleryLog.info(TAG, "recordOperationType " + buffer.toString());
        } else {
            GalleryLog.info(TAG, "recordOperationType with empty");
        }
    }

}
