/*
 * Moves restored gallery files from the clone staging area into their live places.
 * restorePhotoShareFolder and restoreDataFilesFolder walk a staging tree through mergeFile.
 * mergeFile drops files whose names begin with CLONE_RENAME_FILE_PREFIX and hands every other file
 * to renameFile, which moves it to the mirrored destination unless a file is already there.
 * restoreCoverThumb instead pulls single thumbnails on demand; it relies on initCloneSubFileList
 * having filled the shared sListFiles and sIsCloneSubFolder state, which unInitFileList resets.
 * The static sIsNeedRestore flag lets stopRestorePhotoShareFolder cut a photo-share merge short,
 * while data-file merges ignore it.
 */
package com.huawei.gallery.fullclone.restore.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.GalleryFileUtils;

import java.io.File;
import java.util.ArrayList;

public class FullCloneFilesRestoreUtils {
    /**
     * Staged files whose names start with this are deleted by mergeFile instead of being moved.
     */
    public static final String CLONE_RENAME_FILE_PREFIX = "Copy";

    private static final String TAG = LogTags.getGalleryFullCloneTag(FullCloneFilesRestoreUtils.class
                    .getSimpleName());
    private static final String CLOUD_THUMB_PREFIX = Environment.getExternalStorageDirectory()
            + File.separator + ".photoShare";
    private static final String CLONE_THUMB_PREFIX = Environment.getExternalStorageDirectory()
            + FullCloneConstant.PHOTO_SHARE_FILE_FULL_PATH_TMP;
    /**
     * Matches one numbered folder segment such as "/sub3"; renameFile strips the first one that is
     * followed by a further segment.
     */
    private static final String TARGET_FOLDER_REGEX = "/sub\\d+";
    private static final String CLONE_SUB_FOLDER_PREFIX = "sub";
    /**
     * Destination-side prefix under .photoShare for paths that still carry a numbered sub folder;
     * renameFile strips the segment only when the path starts with this or with
     * CLONE_THUMB_SUB_FOLDER.
     */
    private static final String CLONE_SUB_FOLDER = CLOUD_THUMB_PREFIX + File.separator
            + CLONE_SUB_FOLDER_PREFIX;
    /**
     * Its presence marks a staging tree split into numbered sub folders at the top level.
     */
    private static final String CLONE_FIRST_SUB_FOLDER = CLONE_THUMB_PREFIX + File.separator
            + CLONE_SUB_FOLDER_PREFIX + 0;
    private static final String CLONE_THUMB_SUB_FOLDER = CLOUD_THUMB_PREFIX + File.separator
            + FullCloneConstant.COPY_FILE_PATH_PHOTO_SHARE_THUMB
            + File.separator + CLONE_SUB_FOLDER_PREFIX;
    /**
     * Same probe as CLONE_FIRST_SUB_FOLDER, but for numbered folders inside the thumbnail folder.
     */
    private static final String CLONE_FIRST_THUMB_SUB_FOLDER = CLONE_THUMB_PREFIX
            + File.separator + FullCloneConstant.COPY_FILE_PATH_PHOTO_SHARE_THUMB
            + File.separator + CLONE_SUB_FOLDER_PREFIX + 0;

    private static final int RESTORE_DATA_FILES_INIT_SIZE = 4;
    private static final String VIDEO_BITMAP = "video_bitmap";
    private static final String GALLERY_STORY_ALBUM_STYLES_IN_FILES = "story_album_styles";
    private static final String GALLERY_TYPEFACE_FOLD_IN_FILES = "fonts";
    private static final String GALLERY_FONT_MAP_FILE_NAME = "font_map_data.xml";
    private static final String GALLERY_FONT_VERSION_FILE_NAME = "font_version_data.xml";
    private static final String GALLERY_STORY_ALBUM_STYLES_IN_SP = "story_album_styles.xml";
    /**
     * Checked on each mergeFile call, so clearing it stops a photo-share merge at the next file or
     * folder. It is not reset automatically, so initRestorePhotoShareFolder must run before a new
     * restore.
     */
    private static boolean sIsNeedRestore = true;
    /**
     * Set by initCloneSubFileList and read by getCloneExistThumbPath; true together with a null
     * sListFiles makes every thumbnail lookup return empty.
     */
    private static boolean sIsCloneSubFolder = true;
    /**
     * Top-level folders of the numbered staging layout, searched in listing order for a thumbnail.
     */
    private static File[] sListFiles = null;

    private FullCloneFilesRestoreUtils() {
    }

    /**
     * Returns without creating the destination when nothing was staged. The destination gets a
     * .nomedia marker before merging, and its existing contents are kept because needDelect is
     * false.
     */
    public static void restorePhotoShareFolder() {
        String srcPath = getPhotoShareSourceFolder();
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return;
        }
        String destPath =
                Environment.getExternalStorageDirectory() + File.separator + ".photoShare";
        initPhotoSharePath(destPath, false);
        long mergeFileStartTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "start merge photo share files");
        mergeFile(srcFile, destPath, false);
        long cost = System.currentTimeMillis() - mergeFileStartTime;
        GalleryLog.debug(TAG, "end merge photo share files, cost:" + cost);
    }

    public static void initRestorePhotoShareFolder() {
        sIsNeedRestore = true;
    }

    public static void stopRestorePhotoShareFolder() {
        sIsNeedRestore = false;
    }

    /**
     * Counts regular files recursively, including those with the CLONE_RENAME_FILE_PREFIX prefix
     * that the merge deletes rather than moves, so the count can exceed the number of files
     * actually restored.
     */
    public static int getNeedRestorePhotoShareCount() {
        String srcPath = getPhotoShareSourceFolder();
        File srcFile = new File(srcPath);
        return getSubFileCount(srcFile);
    }

    /**
     * Each of the six paths is relative to both the staging data folder and the gallery data
     * folder. isData is true for these merges, so they run even after stopRestorePhotoShareFolder.
     */
    public static void restoreDataFilesFolder(Context context) {
        ArrayList<String> restorePathTip = new ArrayList<String>(RESTORE_DATA_FILES_INIT_SIZE);
        restorePathTip.add("files" + File.separator + VIDEO_BITMAP);
        restorePathTip.add("files" + File.separator + GALLERY_STORY_ALBUM_STYLES_IN_FILES);
        restorePathTip.add("files" + File.separator + GALLERY_TYPEFACE_FOLD_IN_FILES);
        restorePathTip.add("shared_prefs" + File.separator + GALLERY_FONT_MAP_FILE_NAME);
        restorePathTip.add("shared_prefs" + File.separator + GALLERY_FONT_VERSION_FILE_NAME);
        restorePathTip.add("shared_prefs" + File.separator + GALLERY_STORY_ALBUM_STYLES_IN_SP);
        for (String restorePath : restorePathTip) {
            restoreDataFilesFolder(context, restorePath);
        }
    }

    private static void restoreDataFilesFolder(Context context, String targetSubFolder) {
        String action = "start restore data path: ";
        GalleryLog.debug(TAG, action + targetSubFolder);
        if (context == null || TextUtils.isEmpty(targetSubFolder)) {
            GalleryLog.debug(TAG, "content is null or path od empty");
            return;
        }
        String srcPath =
                FullCloneConstant.getTarFilePathTmpWithData(context) + File.separator + targetSubFolder;
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            GalleryLog.debug(TAG, "merge data files path not exists");
            return;
        }
        long startTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "start merge data files");
        String desPath = FullCloneConstant.getGalleryDataPath(context) + targetSubFolder;
        mergeFile(srcFile, desPath, true);
        long endTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "end merge data files, cost:" + (endTime - startTime));
    }

    public static String getPhotoShareSourceFolder() {
        return Environment.getExternalStorageDirectory() + FullCloneConstant.PHOTO_SHARE_FILE_FULL_PATH_TMP;
    }

    /**
     * True for any existing path, file or folder alike; null or empty input gives false.
     */
    public static boolean isFolderExist(String folder) {
        if (TextUtils.isEmpty(folder)) {
            return false;
        }
        File file = new File(folder);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Checks the top-level numbered layout first, then the thumbnail-level one. Only when neither
     * first sub folder exists is sub-folder mode turned off. sListFiles stays null if listing
     * fails, which makes later lookups return empty.
     */
    public static void initCloneSubFileList() {
        GalleryLog.debug(TAG, "initCloneSubFileList");
        File file = new File(CLONE_FIRST_SUB_FOLDER);
        if (file.exists()) {
            sListFiles = new File(CLONE_THUMB_PREFIX).listFiles();
            if (sListFiles != null) {
                GalleryLog.debug(TAG, "sub size:" + sListFiles.length);
            }
            return;
        }
        file = new File(CLONE_FIRST_THUMB_SUB_FOLDER);
        if (file.exists()) {
            sListFiles = new File(CLONE_THUMB_PREFIX + File.separator
                            + FullCloneConstant.COPY_FILE_PATH_PHOTO_SHARE_THUMB).listFiles();
            if (sListFiles != null) {
                GalleryLog.debug(TAG, "thumb sub size:" + sListFiles.length);
            }
            return;
        }
        sIsCloneSubFolder = false;
    }

    public static void unInitFileList() {
        sListFiles = null;
        sIsCloneSubFolder = true;
    }

    /**
     * In sub-folder mode, the .photoShare prefix is swapped for each listed folder in turn, and
     * the first existing regular file wins; for example, .../.photoShare/x.jpg with listed folder
     * <staging>/sub0 is tried as <staging>/sub0/x.jpg. Otherwise the path maps straight into the
     * staging folder, with no existence check here.
     */
    private static String getCloneExistThumbPath(String sourcePath) {
        if (sIsCloneSubFolder) {
            if (sListFiles == null) {
                return "";
            }
            for (File file : sListFiles) {
                if (file.isDirectory()) {
                    String path = sourcePath.replace(CLOUD_THUMB_PREFIX, file.getPath());
                    File targetFile = new File(path);
                    if (targetFile.exists() && targetFile.isFile()) {
                        return path;
                    }
                }
            }
            return "";
        }
        return sourcePath.replace(File.separator + ".photoShare", FullCloneConstant.PHOTO_SHARE_FILE_FULL_PATH_TMP);
    }

    /**
     * Only paths under the .photoShare folder are handled. When a staged copy is found as a
     * regular file, it is moved to the given path, or dropped if a file already sits there.
     */
    public static void restoreCoverThumb(String oldSourcePath) {
        if (TextUtils.isEmpty(oldSourcePath)
                || !oldSourcePath.startsWith(CLOUD_THUMB_PREFIX)) {
            return;
        }
        String srcPath = getCloneExistThumbPath(oldSourcePath);
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }
        File sourceFile = new File(srcPath);
        if (!sourceFile.exists()) {
            return;
        }
        if (sourceFile.isFile()) {
            FullCloneFilesRestoreUtils.renameFile(sourceFile, oldSourcePath);
            GalleryLog.debug(TAG, "src path " + LogUtils.garbleFilePath(srcPath)
                    + " new:" + LogUtils.garbleFilePath(oldSourcePath));
            return;
        }
    }

    /**
     * Missing files, empty folders and folders that cannot be listed all count as zero.
     */
    private static int getSubFileCount(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return 1;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return 0;
        }
        int count = 0;
        for (File f : files) {
            count += getSubFileCount(f);
        }
        return count;
    }

    /**
     * Paths inside a "sub" folder lose their first "/sub<digits>" folder segment, so the files land in
     * the flat layout. If the destination is missing, parents are created and the source is moved.
     * If the destination is a regular file, it wins and the source is deleted. If it is a folder,
     * the source is left untouched.
     */
    private static void renameFile(File sourceFile, String oldSourcePath) {
        // Example: .../.photoShare/sub3/a.jpg becomes .../.photoShare/a.jpg, while a path ending
        // in .../.photoShare/sub3 keeps that segment because of the lookahead.
        if (oldSourcePath.startsWith(CLONE_SUB_FOLDER)
                || oldSourcePath.startsWith(CLONE_THUMB_SUB_FOLDER)) {
            oldSourcePath = oldSourcePath.replaceFirst(TARGET_FOLDER_REGEX + "(?=/)", "");
        }
        File desFile = new File(oldSourcePath);
        if (!desFile.exists()) {
            // Parents must exist for renameTo to succeed; if mkdirs fails, the source stays in
            // staging.
            if (!desFile.getParentFile().exists()) {
                if (!desFile.getParentFile().mkdirs()) {
                    GalleryLog.debug(TAG, "mkdirs failed! "
                            + LogUtils.garbleFilePath(oldSourcePath));
                    return;
                }
            }
            // renameTo can fail, for example across file systems; the failure is only logged and
            // the source is left in place.
            if (!sourceFile.renameTo(desFile)) {
                GalleryLog.debug(TAG, "rename file failed! "
                        + LogUtils.garbleFilePath(oldSourcePath));
            }
        } else {
            if (desFile.isFile()) {
                if (!sourceFile.delete()) {
                    GalleryLog.debug(TAG, "delete src file failed! "
                            + LogUtils.garbleFilePath(sourceFile.getPath()));
                }
            }
        }
    }

    /**
     * oldSourcePath is the destination that mirrors sourceFile. Each recursion appends the child's
     * name, so the staging layout is reproduced file by file. Folders themselves are never moved
     * or removed, so emptied staging folders remain.
     */
    private static void mergeFile(File sourceFile, String oldSourcePath, boolean isData) {
        // Data-file merges bypass the stop flag.
        if (!sIsNeedRestore && !isData) {
            return;
        }
        if (sourceFile == null || !sourceFile.exists()) {
            return;
        }
        if (sourceFile.isFile()) {
            if (sourceFile.getName().startsWith(CLONE_RENAME_FILE_PREFIX)) {
                if (!sourceFile.delete()) {
                    GalleryLog.debug(TAG, "delete src copy file failed! "
                            + LogUtils.garbleFilePath(sourceFile.getPath()));
                }
                return;
            }
            renameFile(sourceFile, oldSourcePath);
            return;
        }
        File[] files = sourceFile.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File f : files) {
            mergeFile(f, oldSourcePath + File.separator + f.getName(), isData);
        }
    }

    /**
     * With needDelect true, the folder is first wiped via GalleryFileUtils.deleteFile. Either way
     * it is then created if absent and given an empty .nomedia file, which tells the Android media
     * scanner to skip the folder.
     */
    public static void initPhotoSharePath(String oldSourcePath, boolean needDelect) {
        com.huawei.gallery.util.File folder = new com.huawei.gallery.util.File(oldSourcePath);
        if (needDelect) {
            GalleryFileUtils.deleteFile(folder);
        }
        GalleryFileUtils.createDirIfNotExist(oldSourcePath);
        String mediaPath = oldSourcePath + File.separator + ".nomedia";
        com.huawei.gallery.util.File mediaFile = new com.huawei.gallery.util.File(mediaPath);
        if (!mediaFile.exists()) {
            int fileResule = GalleryFileUtils.createNewFileWithCatch(mediaFile);
            GalleryLog.debug(TAG, "no media file create" + fileResule);
        }
    }
}
