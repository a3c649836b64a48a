/*
 * Works out where a cloud-album file's original, LCD-size or thumbnail copy lives on local storage
 * and records that path on the FileData. When a file already sits at that path, it writes the path
 * into the gallery media or share-file table and reports the download as finished, so no transfer
 * is needed. updateDownloadPath drives the flow: it picks a storage root with getDownloadRootPath
 * and builds the path in handleOrigin or handleLcdOrThumb. It then hands off to
 * skipDownloadGeneralFile for albums whose id starts with "default-album-" and to
 * skipDownloadShareFile for the rest. Other static helpers probe for cloud or share rows, trim
 * expand info and filter changed column names.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudAlbumSdkUtils {
    private static final MyPrinter DOWNLOAD_LOG;
    /**
     * Projection for the one-row existence queries in hasCloudData and hasShareData.
     */
    private static final String[] QUERY_COUNT;
    /**
     * Media columns whose change counts as a cloud-relevant update in isUpdatedValueInCloud.
     */
    private static final Set<String> CLOUD_MEDIA_COLUMN_NAME_SET;
    /**
     * Columns removed again after the filter above, so a change to datetaken alone does not count.
     */
    private static final Set<String> CLOUD_NOT_UPDATE_MEDIA_COLUMN_NAME_SET;

    static {
        DOWNLOAD_LOG = new MyPrinter(LogTags.getCloudDownloadTag("CloudAlbumSdkUtils"));
        QUERY_COUNT = new String[] {
                "1"
        };
        CLOUD_MEDIA_COLUMN_NAME_SET = new HashSet<>();
        CLOUD_NOT_UPDATE_MEDIA_COLUMN_NAME_SET = new HashSet<>();

        CLOUD_MEDIA_COLUMN_NAME_SET.add("_data");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("_size");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("_display_name");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("title");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("mime_type");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("orientation");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("latitude");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("longitude");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("datetaken");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("bucket_id");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("bucket_display_name");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("duration");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("resolution");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("media_type");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("width");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("height");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("hw_voice_offset");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("hw_image_refocus");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("is_hw_burst");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("hw_rectify_offset");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("is_hw_favorite");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("location_key");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("fileType");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("special_file_list");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("special_file_type");
        CLOUD_MEDIA_COLUMN_NAME_SET.add("special_file_offset");

        CLOUD_NOT_UPDATE_MEDIA_COLUMN_NAME_SET.add("datetaken");
    }

    private CloudAlbumSdkUtils() {
    }

    /**
     * Resolves paths for each file with oldType -1. That value makes skipDownloadGeneralFile
     * return false, so default-album files only get their path fields filled in, while share-album
     * files can still be marked as already downloaded. Results are discarded.
     */
    public static void updateDownloadPath(List<FileData> file, int thumbType) {
        if (file == null || file.size() <= 0) {
            return;
        }

        int size = file.size();
        for (int i = 0; i < size; i++) {
            updateDownloadPath(file.get(i), thumbType, -1);
        }
    }

    /**
     * Returns true only when the file already exists at its computed path, the matching database
     * row was updated and listeners were told it finished. Invalid input, an unknown thumbType, a
     * rejected path or a failed update all give false. oldType is compared with the rank from
     * getDownloadType, and -1 means unknown.
     */
    public static boolean updateDownloadPath(FileData fileData, int thumbType, int oldType) {
        GalleryStorage mInnerStorage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (fileData == null || mInnerStorage == null) {
            DOWNLOAD_LOG.e("empty fileData while update downloadPath or galleryStorage is null");
            return false;
        }
        String innerStoragePath = mInnerStorage.getPath();
        ArrayList<GalleryStorage> mountedGalleryStorageList = GalleryStorageManager.getInstance()
                .getOuterGalleryStorageListMountedOnCurrentUser();
        String albumId = fileData.getAlbumId();
        String fileName = fileData.getFileName();
        String uniqueId = fileData.getUniqueId();
        String localRealPath;
        // An empty album id logs the file and aborts before any path is built.
        if (checkEmpty(albumId, fileData)) {
            return false;
        }

        boolean isDefaultAlbum = albumId.startsWith("default-album-");
        // The root depends on file size, but only originals use it; handleLcdOrThumb uses the
        // fixed LCD or thumbnail directories.
        String downloadRootPath = getDownloadRootPath(fileData.getSize(), innerStoragePath,
                mountedGalleryStorageList);

        // thumbType: 0 original, 1 lcd, 2 thumb
        if (thumbType == 0) {
            localRealPath = handleOrigin(albumId, fileName, fileData, downloadRootPath);
            if (TextUtils.isEmpty(localRealPath)) {
                return false;
            }
        } else if (thumbType == 1 || thumbType == 2) {
            localRealPath = handleLcdOrThumb(albumId, uniqueId, fileName, fileData, thumbType);
            if (TextUtils.isEmpty(localRealPath)) {
                return false;
            }
        } else {
            return false;
        }

        if (isDefaultAlbum) {
            return skipDownloadGeneralFile(localRealPath, thumbType, oldType, fileData);
        } else {
            return skipDownloadShareFile(localRealPath, thumbType, fileData);
        }
    }

    /**
     * Builds the full path of the original file, creates its parent folder and stores lpath and
     * the absolute path on fileData and in DownLoadContext. Returns an empty string when the file
     * name is missing or the path escapes the download root. Example: root /storage/emulated/0,
     * share album named Trip and file a.jpg give /storage/emulated/0/PhotoShareDownload/Trip/a.jpg
     * with lpath /PhotoShareDownload/Trip.
     */
    private static String handleOrigin(String albumId, String fileName, FileData fileData,
            String downloadRootPath) {
        String lpath;
        String localRealPath;
        String realPath;
        boolean isKnownPath = false;

        boolean isDefaultAlbum = albumId.startsWith("default-album-");
        if (checkEmpty(fileName, fileData)) {
            return "";
        }

        if (isDefaultAlbum) {
            // Default albums take their relative folder from the album-id mapping, or from
            // fileData when no mapping exists.
            lpath = getLPath(albumId, fileData);
            localRealPath = downloadRootPath.concat(lpath).concat("/").concat(fileName);
        } else {
            lpath = "/PhotoShareDownload".concat("/");
            if (!TextUtils.isEmpty(fileData.getAlbumName())) {
                lpath = lpath.concat(fileData.getAlbumName());
                localRealPath = downloadRootPath.concat(lpath).concat("/").concat(fileName);
            } else if (TextUtils.isEmpty(fileData.getLpath()) == false
                    && TextUtils.isEmpty(fileData.getLocalRealPath()) == false) {
                // reuse the previously known path
                lpath = fileData.getLpath();
                realPath = fileData.getLocalRealPath();
                localRealPath = realPath;
                // A reused path comes from earlier data and is not checked against the download
                // root below.
                isKnownPath = true;
            } else {
                // Without an album name or an earlier path, the file lands directly under the
                // share download folder.
                localRealPath = downloadRootPath.concat(lpath).concat("/").concat(fileName);
            }
        }

        // Rejects names such as ../x that would leave the root once the path is made canonical.
        if (!isKnownPath && !isPathInsideFolder(downloadRootPath, localRealPath)) {
            DOWNLOAD_LOG.w("download original path is out of the download root");
            return "";
        }

        File localFile = new File(localRealPath);
        mkFolder(localFile);
        fileData.setLpath(lpath);
        fileData.setLocalRealPath(localFile.getAbsolutePath());

        // fall back to the path relative to the storage root when lpath is empty
        if (TextUtils.isEmpty(lpath) && !TextUtils.isEmpty(localRealPath)) {
            lpath = PhotoShareDataUtils.getRelativePath(localRealPath);
            fileData.setLpath(lpath);
        }

        DownLoadContext.getInstance().updateRealPath(fileData, lpath, localFile.getAbsolutePath());

        // An lpath that is null or at most one character long, such as "/", is treated as an error
        // and always logged.
        boolean isError = lpath == null || lpath.length() <= 1;
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE || isError) {
            DOWNLOAD_LOG.i("download original path:" + LogUtils.garbleFilePath(localRealPath) + ", "
                    + lpath);
        }
        return localRealPath;
    }

    /**
     * Builds the path as root/albumId/name.jpg under the LCD or thumbnail directory. The name is
     * the unique id for default albums and the hash for share albums; when the hash is empty, it
     * falls back to the title derived from the file name. The result is also stored on fileData.
     * An empty string means a required value was missing or the path left the root.
     */
    private static String handleLcdOrThumb(String albumId, String uniqueId, String fileName,
            FileData fileData, int type) {
        boolean isDefaultAlbum = albumId.startsWith("default-album-");
        String localThumbPath;
        String thumbRootPath = "";
        if (type == 1) {
            thumbRootPath = PhotoShareUtils.getPhotoShareLcdPath();
        }
        if (type == 2) {
            thumbRootPath = PhotoShareUtils.getPhotoShareThumbPath();
        }
        // The bare root is kept for the containment check, since the album id is appended next.
        String thumbBasePath = thumbRootPath;
        thumbRootPath = thumbRootPath.concat("/").concat(albumId).concat("/");
        if (isDefaultAlbum) {
            if (checkEmpty(uniqueId, fileData)) {
                return "";
            }
            localThumbPath = thumbRootPath.concat(uniqueId).concat(".jpg");
        } else {
            String hash = fileData.getHash();
            // checkEmpty logs the file even when the file-name fallback then succeeds.
            if (checkEmpty(hash, fileData)) {
                if (checkEmpty(fileName, fileData)) {
                    return "";
                }
                hash = PhotoShareDataUtils.getTitle(fileName);
            }
            localThumbPath = thumbRootPath.concat(hash).concat(".jpg");
        }

        // Rejects an album id, unique id or hash that resolves outside the root.
        if (!isPathInsideFolder(thumbBasePath, localThumbPath)) {
            DOWNLOAD_LOG.w("download thumb path is out of the thumb root");
            return "";
        }

        DOWNLOAD_LOG.printDFXLog("download thumb path:" + localThumbPath);

        if (type == 1) {
            fileData.setLocalBigThumbPath(localThumbPath);
        } else if (type == 2) {
            fileData.setLocalThumbPath(localThumbPath);
        } else {
            DOWNLOAD_LOG.d("thumbType is invalid");
        }
        return localThumbPath;
    }

    /**
     * Prefers the relative folder known for this album id; otherwise uses the one on fileData, or
     * an empty string, never null.
     */
    private static String getLPath(String albumId, FileData fileData) {
        String knownLPath;
        knownLPath = CloudAlbumIdUtils.getLPath(albumId);
        if (TextUtils.isEmpty(knownLPath)) {
            return fileData.getLpath() == null ? "" : fileData.getLpath();
        }
        return knownLPath;
    }

    /**
     * Creates the missing parent directories of file. The file itself is not created, and the
     * mkdirs result is ignored.
     */
    public static void mkFolder(File file) {
        if (file == null) {
            return;
        }
        File tmpParent = new File(file.getParent());
        if (!tmpParent.exists()) {
            tmpParent.mkdirs();
        }
    }

    /**
     * Compares canonical forms, so . and .. segments and symbolic links are resolved first. The
     * appended separator stops /a/b from accepting /a/bc/x, and the folder itself does not count
     * as inside. Any IOException counts as outside.
     */
    private static boolean isPathInsideFolder(String folder, String path) {
        try {
            String base = new java.io.File(folder).getCanonicalPath();
            String target = new java.io.File(path).getCanonicalPath();
            String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true, after logging fileData's print info, when target is null or empty.
     */
    private static boolean checkEmpty(String target, FileData fileData) {
        if (TextUtils.isEmpty(target)) {
            DOWNLOAD_LOG.i("error fileData " + PrintInfoUtils.getPrintInfo(fileData));
            return true;
        }
        return false;
    }

    /**
     * Records an already present general-album file in the media table instead of downloading it.
     * Example: an LCD file has rank 2, and with oldType 1 it beats the recorded rank. thumbType,
     * _data, width and height are then also written, but only to rows whose thumbType is below 2.
     */
    private static boolean skipDownloadGeneralFile(String downloadPath, int type, int oldType,
            FileData fileData) {
        if (fileData == null || oldType == -1 || TextUtils.isEmpty(fileData.getUniqueId())) {
            // unknown type, can not skip, try to download
            return false;
        }
        if (checkFileExists(downloadPath) == false) {
            return false;
        }

        if (type != 0 && type != 1 && type != 2) {
            // thumb type invalid, can not skip, try to download
            return false;
        }

        String columnName = getColumnName(type);
        int mediaType = getDownloadType(type);

        ContentValues cv = new ContentValues();
        cv.put(columnName, downloadPath);
        if (mediaType > oldType) {
            // the local file is better than the recorded one, point the media at it
            cv.put("thumbType", mediaType);
            cv.put("_data", downloadPath);
            GalleryUtils.resolveWidthAndHeight(cv, downloadPath);
        }
        // This first write only touches rows ranked below the new file, so a better row is never
        // overwritten by it.
        int count = GalleryMediaUtils.update(cv, "uniqueId = ? AND thumbType < ?", new String[] {
                fileData.getUniqueId(), String.valueOf(mediaType)
        });

        // The row already holds an equal or better file, so this retries without the rank,
        // dimensions and _data (unless _data is the target column) to avoid downgrading it.
        if (count <= 0) {
            cv.remove("thumbType");
            if (!"_data".equals(columnName)) {
                cv.remove("_data");
            }
            cv.remove("height");
            cv.remove("width");
            count = GalleryMediaUtils.update(cv, "uniqueId = ? AND thumbType >= ?",
                    new String[] {
                            fileData.getUniqueId(), String.valueOf(mediaType)
                    });
        }
        if (count <= 0) {
            if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                DOWNLOAD_LOG.w("fail to update media while skip downloading");
            }
            return false;
        }
        // Observers of the media table are told about the change before listeners hear of the
        // finish.
        GalleryUtils.getContext().getContentResolver().notifyChange(GalleryMedia.URI, null);

        // everything done, now update the last download time
        ThumbDownloadHelper.updateDownloadThumbOrLcdLastTime();

        // Each non-null listener is told the file finished with status 0, as if it had just been
        // downloaded.
        Iterable<DownloadUtils.DownLoadProgressListener> downloadProgressListenerList = DownloadUtils
                .getDownloadListener();
        for (DownloadUtils.DownLoadProgressListener listener : downloadProgressListenerList) {
            if (listener == null) {
                continue;
            }
            listener.downloadFinish(fileData, type, 0);
        }

        // Only originals refresh the share notification and the status bar.
        if (type == 0) {
            PhotoShareUtils.updateNotify();
            DownloadUtils.refreshStatusBar(true);
        }

        return true;
    }

    /**
     * Needs album id, file name and hash to find the share-file row. It writes the existing path
     * into the column for the type, then notifies the share-file URI and listeners. Returns false
     * when a value is missing, the file is absent, the type is unknown or no row matched.
     */
    private static boolean skipDownloadShareFile(String downloadPath, int type, FileData fileData) {
        if (fileData == null || TextUtils.isEmpty(fileData.getAlbumId())
                || TextUtils.isEmpty(fileData.getFileName()) || TextUtils.isEmpty(fileData.getHash())) {
            return false;
        }

        if (checkFileExists(downloadPath) == false) {
            DOWNLOAD_LOG.d("skipDownloadShareFile downloadPath is not exit");
            return false;
        }

        String columnName;
        switch (type) {
        case 0:
            columnName = "localRealPath";
            break;
        case 1:
            columnName = "localBigThumbPath";
            break;
        case 2:
            columnName = "localThumbPath";
            break;
        default:
            return false;
        }

        ContentValues cv = new ContentValues();
        cv.put(columnName, downloadPath);
        int count = GalleryShareFileInfo.update(cv,
                "shareId=? AND fileName=? AND hash=?", new String[] {
                        fileData.getAlbumId(), fileData.getFileName(), fileData.getHash()
                });
        if (count <= 0) {
            DOWNLOAD_LOG.w("fail to update share while skip downloading");
            return false;
        }
        GalleryUtils.getContext().getContentResolver()
                .notifyChange(GalleryShareFileInfo.URI, null);

        Iterable<DownloadUtils.DownLoadProgressListener> downloadProgressListenerList = DownloadUtils
                .getDownloadListener();
        for (DownloadUtils.DownLoadProgressListener listener : downloadProgressListenerList) {
            if (listener == null) {
                continue;
            }
            listener.downloadFinish(fileData, type, 0);
        }
        return true;
    }

    private static boolean checkFileExists(String localRealPath) {
        return PhotoShareDataUtils.isFileExists(localRealPath);
    }

    /**
     * Picks the external storage directory when it has enough space, otherwise the first
     * mounted outer storage, otherwise the inner storage path.
     */
    public static String getDownloadRootPath(long dataSize, String innerStoragePath,
            List<GalleryStorage> mountedStorage) {
        // Starts from the inner storage path, which is also the result on an exception or when the
        // external path is empty.
        final String defaultDownloadRoot = innerStoragePath;
        // 52,428,800 bytes. External storage is used only when its usable space is at least this
        // and at least dataSize.
        final long MIN_AVAIL_SIZE = 50 * 1024 * 1024; // set download keep threshold 50M
        long downloadAvailSize = 0;
        String downloadRootPath = defaultDownloadRoot;

        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (TextUtils.isEmpty(defaultPath)) {
            DOWNLOAD_LOG.w("downloadRootPath is null");
            return defaultDownloadRoot;
        }

        boolean isInnerS = false;
        if (defaultDownloadRoot != null) {
            // True when the external directory lies on the inner storage, the only case in which
            // an outer storage may replace it.
            isInnerS = defaultPath.startsWith(defaultDownloadRoot);
        }

        try {
            File dir = new File(defaultPath);
            downloadAvailSize = dir.getUsableSpace();

            // Use default path if having enough disk space.
            if (downloadAvailSize >= MIN_AVAIL_SIZE && downloadAvailSize >= dataSize) {
                downloadRootPath = defaultPath;
            } else {
                // If default path is on inner storage, use the first mounted outer storage instead.
                if (isInnerS && mountedStorage != null && mountedStorage.size() > 0) {
                    if (!TextUtils.isEmpty(mountedStorage.get(0).getPath())) {
                        downloadRootPath = mountedStorage.get(0).getPath();
                    }
                }
            }
        } catch (Exception e) {
            DOWNLOAD_LOG.e("getAvailSize exception");
        }
        return downloadRootPath;
    }

    /**
     * Mutates and returns the same list. For any version other than 0, every expand string is
     * cleared. For version 0, each non-empty one is rewritten to hold only first_update_time, or
     * cleared if that key is absent. A null list yields a new empty list.
     */
    public static List<FileData> handleDownloadExpandInfo(List<FileData> fileDataList, int version) {
        if (fileDataList == null) {
            DOWNLOAD_LOG.e("in handleDownloadExpandInfo : " + "files is null");
            return new ArrayList<>();
        }

        if (version != 0) {
            for (FileData fileData : fileDataList) {
                fileData.setExpandString(null);
            }
            return fileDataList;
        }

        // keep only the first update time from the expand info
        for (FileData fileData : fileDataList) {
            String expandString = fileData.getExpandString();
            if (TextUtils.isEmpty(expandString)) {
                continue;
            }
            ContentValues expandValues = GalleryMediaUtils.getValuesFromExpandString(expandString);
            if (expandValues.size() != 0 && expandValues.containsKey("first_update_time")) {
                long firstUpdateTime = expandValues.getAsLong("first_update_time");
                ContentValues cv = new ContentValues();
                cv.put("first_update_time", firstUpdateTime);
                fileData.setExpandString(GalleryMediaUtils.getJsonExpandString(cv, null));
            } else {
                fileData.setExpandString(null);
            }
        }

        return fileDataList;
    }

    /**
     * Throws when called on the main thread. Queries the media table with a one-row limit for any
     * entry with a non-empty uniqueId and reports whether the count is positive. A null context
     * gives false.
     */
    public static boolean hasCloudData(Context context) {
        TraceControllerUtils.beginSection("hasCloudData");
        if (Utils.isMainThread()) {
            throw new IllegalStateException("time consuming operation, can not execute int main thread");
        }
        if (context == null) {
            TraceControllerUtils.endSection();
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = GalleryMedia.URI.buildUpon()
                .appendQueryParameter("limit", "1")
                .build();
        String where = "uniqueId is not null and uniqueId != ''";
        int count = GalleryDatabaseUtils.queryInt(contentResolver, uri, QUERY_COUNT, where, null);
        TraceControllerUtils.endSection();
        return count > 0 ? true : false;
    }

    /**
     * Same probe as hasCloudData, run against the share-info table for a non-empty shareId.
     */
    public static boolean hasShareData(Context context) {
        TraceControllerUtils.beginSection("hasShareData");
        if (Utils.isMainThread()) {
            throw new IllegalStateException("time consuming operation, can not execute int main thread");
        }
        if (context == null) {
            TraceControllerUtils.endSection();
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = GalleryShareInfo.URI.buildUpon()
                .appendQueryParameter("limit", "1")
                .build();
        String where = "shareId is not null and shareId != ''";
        int count = GalleryDatabaseUtils.queryInt(contentResolver, uri, QUERY_COUNT, where, null);
        TraceControllerUtils.endSection();
        return count > 0 ? true : false;
    }

    /**
     * Modifies the caller's set in place. It keeps only cloud media columns, drops datetaken and
     * reports whether anything is left. Example: {_size, datetaken, foo} becomes {_size} and gives
     * true; {datetaken} alone gives false.
     */
    public static boolean isUpdatedValueInCloud(Set<String> columnNames) {
        if (columnNames == null) {
            return false;
        }
        columnNames.retainAll(CLOUD_MEDIA_COLUMN_NAME_SET);
        columnNames.removeAll(CLOUD_NOT_UPDATE_MEDIA_COLUMN_NAME_SET);
        return !columnNames.isEmpty();
    }

    /**
     * Media-table column that stores the path for each type. Unknown types give an empty name, but
     * the caller rejects them earlier.
     */
    private static String getColumnName(int type) {
        switch (type) {
            case 0:
                return "_data";
            case 1:
                return "localBigThumbPath";
            case 2:
                return "localThumbPath";
            default:
                return "";
        }
    }

    /**
     * Ranks types for comparison with the thumbType column: 0 gives 3, 1 gives 2, 2 gives 1 and
     * anything else 0, so a higher value means a more complete file.
     */
    private static int getDownloadType(int type) {
        switch (type) {
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }
}
