/*
 * Keeps a fov mode photo (special file type 53 or 54) paired with a hidden partner file stored
 * under the storage root's hidden camera directory, and exchanges the two on request. Lookups
 * resolve the hidden directory from the photo's storage, then try the same name and the same name
 * with "_MODIFIED" before the extension. ExchangePhotosJob runs the file swap as a three-step
 * rename through a temporary name; ExchangeFovModePhotosListener consumes its result and, on
 * success, rewrites the media row, toggles the file type and notifies key-value, scanner and share
 * records. Rename and rotation helpers keep the hidden file aligned when the visible photo is
 * renamed or rotated. sIsShowDownloadTip is shared, in-memory state read by the plugin manager.
 */
package com.huawei.gallery.fovmode;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.LabelUtils;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public class FovModeUtils {
    private static final String TAG = LogTags.getAppTag("FovModeUtils");
    static final String SUFFIX = ".jpg";
    static final String DOUBLE_SHOT_SWITCHED = "_MODIFIED";
    /**
     * Temporary name a visible photo takes inside the hidden directory while the swap is under
     * way, e.g. IMG_1 becomes IMG_1_TEMP.jpg.
     */
    private static final String BETWEEN_MODIFY_TEMP_SUFFIX = "_TEMP" + SUFFIX;
    /**
     * Final name of the file moved into the hidden directory by a swap, e.g. IMG_1_MODIFIED.jpg.
     */
    private static final String AFTER_MODIFY_FINAL_SUFFIX = DOUBLE_SHOT_SWITCHED + SUFFIX;
    /**
     * Appended to a storage root path by getFovHiddenDirPathFromFilePath.
     */
    static final String FOV_HIDDEN_PATH = ConstantUtils.CAMERA_PATH + "/.hidden";
    /**
     * Starts true and is only cleared through setIsShowDownloadTip; volatile so a change made on
     * one thread is seen on the UI thread.
     */
    private static volatile boolean sIsShowDownloadTip = true;

    private FovModeUtils() {
    }

    /**
     * Runs after a successful swap, so the file at the item's path now holds the former hidden
     * content and its size, dimensions and type must replace the old row values.
     */
    private static void updateGalleryMedia(MediaItem item, File file, long timestamp) {
        int id = item.getId();
        int fileType = item.getSpecialFileType();

        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels; if the file
        // cannot be read these stay at -1 and are stored as such.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // Toggle between the two fov mode file types (53 and 54)
        int newType = (fileType == 53) ? 54 : 53;

        ContentValues values = new ContentValues();
        values.put("_size", file.length());
        values.put("width", imageWidth);
        values.put("height", imageHeight);
        values.put("date_modified", timestamp);
        values.put("special_file_type", newType);

        // Items with a cloud copy are updated through the re-upload path and then trigger an album
        // sync; local-only items get a direct row update keyed by _id.
        if (item.isContainCloud()) {
            PhotoShareDataUtils.updateReUploadMediaItem(
                    GalleryUtils.getContext().getContentResolver(), values, id);
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(14);
        } else {
            GalleryDatabaseUtils.update(GalleryMedia.URI, values, "_id=?",
                    new String[]{String.valueOf(id)});
        }
    }

    public static boolean isNeedShowDownloadTip() {
        return sIsShowDownloadTip;
    }

    public static void setIsShowDownloadTip(boolean isShowDownloadTip) {
        FovModeUtils.sIsShowDownloadTip = isShowDownloadTip;
    }

    /**
     * True only for type 53 or 54 with a hidden partner whose length differs from the item's
     * recorded size.
     */
    public static boolean isMatchFovModePhotoCondition(MediaItem item) {
        if (item == null) {
            GalleryLog.warning(TAG, "item is null.");
            return false;
        }

        if (!isFovModeFileType(item.getSpecialFileType())) {
            return false;
        }

        return isFovHiddenFileExist(item.getFilePath(), item.getDisplayName(),
                item.getSize());
    }

    /**
     * Returns the part after the last separator, e.g. "/a/b/IMG_1.jpg" gives "IMG_1.jpg"; a
     * separator at index 0 or at the very end gives "".
     */
    private static String getFileFullName(String path) {
        String fullName = "";
        int separatorIndex = path.lastIndexOf(File.separator);

        if (separatorIndex > 0 && separatorIndex + 1 < path.length()) {
            fullName = path.substring(separatorIndex + 1);
        } else {
            GalleryLog.warning(TAG, "file path is wrong.");
        }

        return fullName;
    }

    /**
     * Strips the last extension, e.g. "IMG_1.jpg" gives "IMG_1"; no dot, or a leading dot as in
     * ".jpg", gives "".
     */
    private static String getFileName(String fullName) {
        String name = "";
        int nameEndIndex = fullName.lastIndexOf(".");

        if (nameEndIndex > 0) {
            name = fullName.substring(0, nameEndIndex);
        } else {
            GalleryLog.warning(TAG, "file full name is wrong.");
        }

        return name;
    }

    /**
     * Uses the visible file's own name as the display name, so the result is the plain or
     * _MODIFIED hidden partner's path, or "" when neither exists.
     */
    public static String getHiddenPhotoPath(String filePath) {
        String fullName = getFileFullName(filePath);
        if (TextUtils.isEmpty(fullName)) {
            return "";
        }

        return getSameNameHiddenFilePath(filePath, fullName).orElse("");
    }

    /**
     * Returns true only when the orientation tag was rewritten; an empty path, an already matching
     * tag or an EXIF read or write failure give false.
     */
    public static boolean resetHiddenPhotoRotation(final String path, int degrees) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        long start = System.currentTimeMillis();
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            int destOrientation;
            // Only 90, 180 and 270 map to rotations; any other value, including negatives or 360,
            // resets the tag to normal.
            switch (degrees) {
                case 90:
                    destOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    destOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    destOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                default:
                    destOrientation = ExifInterface.ORIENTATION_NORMAL;
                    break;
            }
            // Skips saveAttributes when the tag already matches, so the file is not rewritten
            // needlessly.
            if (orientation != destOrientation) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(destOrientation));
                exif.saveAttributes();

                long cost = System.currentTimeMillis() - start;
                GalleryLog.debug(TAG, "rotate hidden file cost :" + cost);
                return true;
            }
        } catch (IllegalArgumentException | IOException ex) {
            GalleryLog.error(TAG, "cannot read exif.");
        }
        return false;
    }

    public static boolean isHiddenFileExit(String filePath, String fileDisplayName) {
        return getSameNameHiddenFilePath(filePath, fileDisplayName).isPresent();
    }

    /**
     * Plain name first, _MODIFIED variant second; e.g. "IMG_1.jpg" checks <hidden>/IMG_1.jpg then
     * <hidden>/IMG_1_MODIFIED.jpg.
     */
    private static Optional<String> getSameNameHiddenFilePath(String filePath, String fileDisplayName) {
        String fovHiddenDirPathFromFilePath = getFovHiddenDirPathFromFilePath(filePath);
        if (TextUtils.isEmpty(fovHiddenDirPathFromFilePath) || TextUtils.isEmpty(fileDisplayName)) {
            return Optional.empty();
        }

        // A display name without a usable extension falls back to ".jpg", so "IMG_1" is looked up
        // as IMG_1.jpg.
        String suffix = getSuffixFromDisplayName(fileDisplayName, true);
        String fileName;
        String prefix;
        if (!TextUtils.isEmpty(suffix)) {
            int suffixIndex = fileDisplayName.lastIndexOf(suffix);
            if (suffixIndex >= 0) {
                fileName = fileDisplayName.substring(0, suffixIndex);
            } else {
                fileName = fileDisplayName;
            }
            prefix = suffix;
        } else {
            fileName = fileDisplayName;
            prefix = SUFFIX;
        }

        File file = new File(fovHiddenDirPathFromFilePath, fileName + prefix);
        if (file.exists()) {
            return Optional.of(file.getPath());
        }

        file = new File(fovHiddenDirPathFromFilePath, fileName + DOUBLE_SHOT_SWITCHED + prefix);
        if (file.exists()) {
            return Optional.of(file.getPath());
        }

        return Optional.empty();
    }

    /**
     * The length comparison means a hidden file of exactly the given size counts as absent.
     */
    public static boolean isFovHiddenFileExist(String filePath, String fileDisplayName, long size) {
        Optional<String> file = getSameNameHiddenFilePath(filePath, fileDisplayName);
        if (!file.isPresent()) {
            return false;
        }
        return size != new File(file.get()).length();
    }

    /**
     * Strips the suffix from both names, then renames whichever of the plain or _MODIFIED hidden
     * file exists, keeping the _MODIFIED marker on the new name.
     */
    public static boolean renameHiddenFile(String filePath, String oldFileDisplayName,
            String newFileDisplayName, String suffix) {
        if (TextUtils.isEmpty(oldFileDisplayName) || TextUtils.isEmpty(newFileDisplayName)) {
            GalleryLog.debug(TAG, "oldName is empty or newName is empty");
            return false;
        }

        // A null or empty suffix is taken from the old display name, falling back to ".jpg".
        if (suffix == null) {
            suffix = "";
        }
        if (TextUtils.isEmpty(suffix)) {
            suffix = getSuffixFromDisplayName(oldFileDisplayName, true);
            suffix = TextUtils.isEmpty(suffix) ? SUFFIX : suffix;
        }
        // Removes only the last occurrence and only when it is not at index 0, so a name that is
        // entirely the suffix is kept as is.
        if (!TextUtils.isEmpty(suffix) && oldFileDisplayName.contains(suffix)) {
            int index = oldFileDisplayName.lastIndexOf(suffix);
            if (index > 0) {
                oldFileDisplayName = oldFileDisplayName.substring(0, index);
            }
        }

        if (!TextUtils.isEmpty(suffix) && newFileDisplayName.contains(suffix)) {
            int index = newFileDisplayName.lastIndexOf(suffix);
            if (index > 0) {
                newFileDisplayName = newFileDisplayName.substring(0, index);
            }
        }

        String fovHiddenDirPathFromFilePath = getFovHiddenDirPathFromFilePath(filePath);
        if (TextUtils.isEmpty(fovHiddenDirPathFromFilePath)) {
            return false;
        }
        // The plain name is tried first; when it exists the _MODIFIED variant is never touched.
        final String oldPath1 = fovHiddenDirPathFromFilePath + File.separator + oldFileDisplayName + suffix;

        File oldFile1 = new File(oldPath1);
        if (oldFile1.exists()) {
            File newFile1 = new File(fovHiddenDirPathFromFilePath, newFileDisplayName + suffix);
            boolean result = oldFile1.renameTo(newFile1);
            GalleryLog.debug(TAG, "rename hidden file : " + result);

            setLabel(newFile1, result);
            return result;
        }

        String oldPath2 = fovHiddenDirPathFromFilePath + File.separator + oldFileDisplayName
                + DOUBLE_SHOT_SWITCHED + suffix;

        File oldFile2 = new File(oldPath2);
        if (oldFile2.exists()) {
            File newFile2 = new File(fovHiddenDirPathFromFilePath, newFileDisplayName
                    + DOUBLE_SHOT_SWITCHED + suffix);
            boolean result = oldFile2.renameTo(newFile2);
            GalleryLog.debug(TAG, "rename hidden modified file : " + result);

            setLabel(newFile2, result);
            return result;
        }

        GalleryLog.debug(TAG, "can not find hidden file!");
        return false;
    }

    /**
     * The label is applied only after a successful rename, since on failure the new file does not
     * exist.
     */
    private static void setLabel(File file, boolean result) {
        if (result) {
            LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), file);
        }
    }

    /**
     * Picks the first inner or outer storage whose path prefixes sourcePath; when none matches,
     * the inner storage is used, and "" results only if that is unavailable too.
     */
    static String getFovHiddenDirPathFromFilePath(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            GalleryLog.debug(TAG, "sourcePath is null");
            return "";
        }

        List<GalleryStorage> allStorages = GalleryStorageManager.getInstance().
                getInnerAndOuterStorage();
        for (GalleryStorage storage : allStorages) {
            boolean isStorageLegal = storage != null && storage.getPath() != null;
            // Null storages and storages without a path are skipped instead of failing the loop.
            if (isStorageLegal && sourcePath.startsWith(storage.getPath())) {
                return storage.getPath() + FOV_HIDDEN_PATH;
            }
        }

        GalleryStorage storage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (storage != null && storage.getPath() != null) {
            return storage.getPath() + FOV_HIDDEN_PATH;
        }

        return "";
    }

    /**
     * Examples with doNeedDot true: "IMG.jpg" gives ".jpg", "IMG." gives "", ".jpg" gives "" (dot
     * at index 0), "IMG" gives ""; with doNeedDot false, "IMG.jpg" gives "jpg".
     */
    static String getSuffixFromDisplayName(String filePath, boolean doNeedDot) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int pointIndex = filePath.lastIndexOf(".");
        int start = pointIndex;
        if (!doNeedDot) {
            start = pointIndex + 1;
        }
        // Rejects a dot in the final position, where the extension would be empty or only the dot.
        if (start >= filePath.length() - 1) {
            return "";
        }
        return (pointIndex > 0) ? filePath.substring(start) : "";
    }

    public static boolean isFovModeFileType(int fileType) {
        return fileType == 53 || fileType == 54;
    }

    /**
     * Each rename step refuses to overwrite an existing destination, so an interrupted earlier run
     * leaves a leftover file that makes the job return false. Only a failure of the second step
     * restores the origin file from the temporary name.
     */
    public static class ExchangePhotosJob extends BaseJob<Boolean> {
        private MediaItem mCurrentItem;
        private long mModifyTime;

        public ExchangePhotosJob(MediaItem currentItem, long modifyTime) {
            mCurrentItem = currentItem;
            mModifyTime = modifyTime;
        }

        @Override
        public Boolean run(ThreadPool.JobContext jc) {
            if (mCurrentItem == null) {
                GalleryLog.warning(TAG, "item is null.");
                return false;
            }

            // e.g. ".../Camera/IMG_1.jpg" gives fileFullName "IMG_1.jpg" and fileName "IMG_1".
            String fileFullName = getFileFullName(mCurrentItem.getFilePath());
            String fileName = getFileName(fileFullName);
            if (TextUtils.isEmpty(fileName)) {
                return false;
            }
            String fovHiddenDirPathFromFilePath
                    = getFovHiddenDirPathFromFilePath(mCurrentItem.getFilePath());
            if (TextUtils.isEmpty(fovHiddenDirPathFromFilePath)) {
                return false;
            }
            // Every return after this point calls traceEnd, keeping the trace section balanced.
            TraceControllerUtils.traceBegin("FovModeUtils.exchangeTwoPhotos");
            long currentTimeStamp = System.currentTimeMillis();
            GalleryLog.debug(TAG, "rename-time start: " + currentTimeStamp);

            File originFile = new File(mCurrentItem.getFilePath());
            String tempName = fileName + BETWEEN_MODIFY_TEMP_SUFFIX;
            File tempFile = new File(fovHiddenDirPathFromFilePath, tempName);
            // Step 1 moves the visible file to <hidden>/IMG_1_TEMP.jpg and stamps it with
            // mModifyTime; an existing temp file aborts the job.
            if (!tempFile.exists() && originFile.renameTo(tempFile)
                    && tempFile.setLastModified(mModifyTime)) {
                GalleryLog.debug(TAG, "rename-time [origin->hidden_temp]: " +
                        (System.currentTimeMillis() - currentTimeStamp) + "ms.");
            } else {
                GalleryLog.warning(TAG, "renameTo failed, origin->hidden_temp");
                TraceControllerUtils.traceEnd();
                return false;
            }

            // Step 2 source: <hidden>/IMG_1.jpg, or <hidden>/IMG_1_MODIFIED.jpg left by an earlier
            // swap.
            File hiddenFile = new File(fovHiddenDirPathFromFilePath, fileFullName);
            // Fall back to the modified hidden file when no same-name hidden file exists
            if (!hiddenFile.exists()) {
                hiddenFile = new File(fovHiddenDirPathFromFilePath,
                        fileName + AFTER_MODIFY_FINAL_SUFFIX);
            }
            // The origin path was just vacated by step 1, so the existence check fails only if
            // something recreated it meanwhile.
            if (!originFile.exists() && hiddenFile.renameTo(originFile)
                    && originFile.setLastModified(mModifyTime)) {
                GalleryLog.debug(TAG, "rename-time [hidden->origin]: " +
                        (System.currentTimeMillis() - currentTimeStamp) + "ms.");
            } else {
                GalleryLog.warning(TAG, "renameTo failed, hidden->origin");
                // Moves the temp file back so the visible photo is not left missing; skipped when
                // a file already occupies the origin path.
                if (!originFile.exists() && !tempFile.renameTo(originFile)) {
                    GalleryLog.warning(TAG, "renameTo failed, hidden_temp->origin");
                }
                TraceControllerUtils.traceEnd();
                return false;
            }

            File modifiedFile = new File(fovHiddenDirPathFromFilePath,
                    fileName + AFTER_MODIFY_FINAL_SUFFIX);
            // Step 3 makes the former visible photo the _MODIFIED hidden file, which step 2 of the
            // next swap will pick up.
            if (!modifiedFile.exists() && tempFile.renameTo(modifiedFile)) {
                GalleryLog.debug(TAG, "rename-time [hidden_temp->hidden]: " +
                        (System.currentTimeMillis() - currentTimeStamp) + "ms.");
            } else {
                GalleryLog.warning(TAG, "renameTo failed, hidden_temp->hidden_modified");
                TraceControllerUtils.traceEnd();
                return false;
            }

            TraceControllerUtils.traceEnd();
            return true;
        }

        @Override
        public String workContent() {
            return "Exchange GetTwice Photos Job";
        }
    }

    /**
     * Runs the database and index updates only when the job returned true; a false or null result
     * leaves every record unchanged.
     */
    public static class ExchangeFovModePhotosListener implements FutureListener<Boolean> {
        private MediaItem mCurrentItem;
        private long mModifyTime;

        public ExchangeFovModePhotosListener(MediaItem currentItem, long modifyTime) {
            mCurrentItem = currentItem;
            mModifyTime = modifyTime;
        }

        @Override
        public void onFutureDone(Future<Boolean> future) {
            if (future != null && future.get() != null) {
                boolean isSwitched = future.get();
                if (isSwitched) {
                    File file = new File(mCurrentItem.getFilePath());
                    // A missing file at the item's path means the swap left no visible photo, so
                    // no record is touched.
                    if (!file.exists()) {
                        return;
                    }

                    KvWrapper.getInstance().deleteAll(mCurrentItem);
                    long timestamp = System.currentTimeMillis();

                    // mModifyTime, not the local timestamp, becomes date_modified; timestamp only
                    // measures how long this update takes.
                    FovModeUtils.updateGalleryMedia(mCurrentItem, file, mModifyTime);
                    GalleryLog.debug(TAG, "rename-time [update gallery_media]: "
                            + (System.currentTimeMillis() - timestamp) + "ms.");

                    MediaScannerClient client = new MediaScannerClient(
                            GalleryUtils.getContext(), file, mCurrentItem);
                    GalleryLog.debug(TAG, "rename-time [Media Scanner] final timestamp: "
                            + System.currentTimeMillis());

                    GalleryLog.debug(TAG, "update DistributedData");
                    int id = mCurrentItem.getId();
                    // The record is matched on the item's gallery id so shared copies pick up the
                    // changed content.
                    DistributeSharePolicy.getDistributeShareFeatureInstance()
                            .updateRecordForPhotoChanged(GalleryUtils.getContext(),
                                    mCurrentItem, "gallery_id", id,
                                    "_id = " + id);
                }
            }
        }
    }
}
