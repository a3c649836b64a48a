/*
 * Selects local gallery media that still has to be uploaded to a cloud album and checks each row.
 * For each accepted row it builds a micro and an LCD JPEG thumbnail and returns the resulting
 * FileData records in a WaitUploadGeneralFile. getUploadFiles pages through the media table and
 * skips rows whose localKey is in the upload-fail list of CloudSyncErrorManager; rows that fail a
 * check get a hash-derived localKey written back and are added to that list, so later queries
 * exclude them. Both public entry points create the shared static BitmapPool before any image
 * decode uses it. Existing non-empty thumbnails are reused, unless earlier attachment-too-large
 * failures force them to be rebuilt at lower JPEG quality.
 */
package com.huawei.gallery.photoshare.uploadservice;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BitmapPool;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.dft.CloudDftUtil;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.CalcMd5Service;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumIdUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkCallbackUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncErrorManager;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.powerthermalkit.ShareUploadPowerControl;
import com.huawei.gallery.powerthermalkit.UploadPowerControl;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.FileOutputStream;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.GalleryFileUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class UploadService {
    /**
     * Rows are sorted by dirty first, then newest showDateToken, with _id as the final
     * tie-breaker, so the offset paging in getWaitUploadGeneralFile walks a fixed order.
     */
    private static final String ORDER_BY = "dirty DESC, showDateToken DESC, _id DESC";
    private static final int POOL_LIMIT = 2;
    /**
     * The extra parentheses keep the album condition intact when it is joined by OR with
     * UPLOAD_FILE_CLAUSE inside a larger AND chain.
     */
    private static final String UPLOAD_ALBUMS_WHERE = "(" + PhotoShareUtils.UPLOAD_CLOUD_EXIST_ALBUM_CLAUSE + ")";
    private static final String TAG = LogTags.getCloudTag(UploadService.class.getSimpleName());
    private static final String STRING_SEGMENT = " AND ";
    /**
     * Pause in milliseconds taken after each file is prepared, before the next one is processed.
     */
    private static final long SLEEP_TIME = 200L;
    public static final String THUMB_SUFFIX = ".jpg";
    /**
     * Matches rows with no uniqueId, whose recycleFlag is NULL or outside the listed values, with
     * a positive local_media_id and a _size below the one bound argument; every caller binds that
     * argument to CloudSyncState.getCloudLeftSpace(), so files larger than the remaining cloud
     * space are never selected.
     */
    private static final String LOCAL_FILE_CLAUSE =
            "(uniqueId IS NULL OR uniqueId = '') AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                    + " AND local_media_id >0 AND _size < ?";
    /**
     * Rows matching this clause qualify for upload even when their album does not satisfy
     * UPLOAD_ALBUMS_WHERE.
     */
    private static final String UPLOAD_FILE_CLAUSE = "dirty = 64";
    /**
     * the target LCD size.
     */
    public static final int LCD_THUMBNAIL_SIZE = 1920;
    public static final int TV_LCD_THUMBNAIL_WIDTH = 3840;
    public static final int TV_LCD_THUMBNAIL_HEIGHT = 2160;
    /**
     * the target MICRO THUMB size.
     */
    public static final int MICRO_THUMBNAIL_SIZE = 350;
    /**
     * Fill colour of the 80x60 placeholder bitmap used when no frame can be taken from a video.
     */
    private static final String UPLOAD_VIDEO_DEFAULT_THUMB_COLOR = "#EDEDED";
    // default thumb
    private static final int UPLOAD_VIDEO_DEFAULT_THUMB_WIDTH = 80;
    private static final int UPLOAD_VIDEO_DEFAULT_THUMB_HEIGHT = 60;
    /**
     * Thumbnails start at quality 90 and lose 10 for each recorded attachment-too-large failure,
     * never dropping below 50; see calcThumbnailQuality.
     */
    private static final int JPEG_QUALITY = 90;
    private static final int MIN_JPEG_QUALITY = 50;
    private static final int JPEG_QUALITY_REDUCE_SIZE = 10;
    /**
     * Shared by all instances and created lazily by initBitmapPool; getImageThumbnail draws
     * reusable inBitmap buffers from it.
     */
    private static BitmapPool sBitmapPool;

    /**
     * Creates the bitmap pool before any thumbnail is decoded, then collects up to one page of
     * prepared files; the result is empty when no row can be prepared.
     */
    public WaitUploadGeneralFile getUploadFiles(int limit) {
        initBitmapPool();
        WaitUploadGeneralFile waitUploadGeneralFile = getWaitUploadGeneralFile(limit);
        return waitUploadGeneralFile;
    }

    /**
     * Locking on the class object stops two threads from creating separate pools; once created,
     * the pool is never replaced.
     */
    private void initBitmapPool() {
        synchronized (UploadService.class) {
            if (sBitmapPool == null) {
                sBitmapPool = new BitmapPool(POOL_LIMIT);
            }
        }
    }

    /**
     * Repeats until at least one file is collected or a query returns no rows. After a page that
     * yields nothing, a full fail list means its rows can no longer be excluded by key, so the
     * offset moves past them; otherwise every row of that page is added to the fail list and the
     * next query drops them. Example: with limit 10 and a full list, two empty pages lead to
     * queries at offsets 0, 10 and 20.
     */
    private WaitUploadGeneralFile getWaitUploadGeneralFile(int limit) {
        WaitUploadGeneralFile waitUploadGeneralFile = new WaitUploadGeneralFile();
        int offset = 0;
        List<GalleryMedia> cursor = null;
        boolean isfullList = false;
        while (waitUploadGeneralFile.getFileInfoList().isEmpty()) {
            if (cursor != null) {
                GalleryLog.info(TAG, "get wait upload file failed, is full:" + isfullList);
                if (isfullList) {
                    offset += limit;
                } else {
                    addFailUploadFileToErrorList(cursor);
                }
            }
            // Read before this pass's query, so the next pass decides between paging and excluding
            // based on the list state this page was fetched under.
            isfullList = CloudSyncErrorManager.getInstance().isUploadFailListFull();

            // The exclusion fragment is rebuilt on each pass because addFailUploadFileToErrorList
            // may have grown the list since the previous query.
            String failureIdString = getExcludeFailList();
            cursor = getWaitUploadGalleryMedia(offset, limit, failureIdString);

            // No rows left: handleEmptyMedia decides whether hashes are missing or cloud space has
            // run out, and whatever has been collected so far is returned.
            if (cursor == null || cursor.isEmpty()) {
                handleEmptyMedia(failureIdString, limit);
                break;
            }
            // The same container is passed in and returned, so files from every pass accumulate in
            // one result.
            waitUploadGeneralFile = getWaitUploadGeneralFile(waitUploadGeneralFile, cursor);
        }
        return waitUploadGeneralFile;
    }

    /**
     * Runs each row through the path, size and album checks, then the hash check, fills in
     * detail_time, builds thumbnails and writes the FileData fields back to the database. A row
     * fails the hash check only by being skipped, and validateHash may have started its
     * recalculation. Every other rejection goes through handleErrParam, which puts the row on the
     * fail list.
     */
    private WaitUploadGeneralFile getWaitUploadGeneralFile(WaitUploadGeneralFile waitUploadGeneralFile,
            List<GalleryMedia> cursor) {
        for (GalleryMedia galleryMedia : cursor) {
            ContentValues values = galleryMedia.getValues();
            String absPath = values.getAsString("_data");
            if (!validateParam(absPath, values, galleryMedia)) {
                handleErrParam(values);
                continue;
            }
            if (!validateHash(values)) {
                continue;
            }
            int mediaType = values.getAsInteger("media_type");
            String exif = values.getAsString("detail_time");
            // When detail_time is empty it is derived from the file and the taken date; putting it
            // back into values and passing it on lets updateSingleFileInfo store it.
            if (TextUtils.isEmpty(exif)) {
                Long mTakeDate = values.getAsLong("datetaken");
                exif = PhotoShareDataUtils.getDetailTime(absPath, mTakeDate, mediaType == 2);
                if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                    GalleryLog.info(TAG, "get detail from exf:" + exif);
                }
            }
            values.put("detail_time", exif);
            // Read only after validateParam, which may have replaced an empty or unknown albumId
            // in values.
            String albumId = values.getAsString("albumId");

            Optional<FileData> singleFileInfo = getSingleFileInfo(albumId, values);
            if (singleFileInfo.isPresent()) {
                FileData fileInfo = singleFileInfo.get();
                updateSingleFileInfo(fileInfo, values, albumId, exif);

                // Pauses 200 ms after each file before the next one is processed. An interrupt
                // ends the pause early and keeps the thread's interrupt status set.
                waitSomeTime();
                // recheck file type
                if (fileInfo.getFileType() <= 0 || TextUtils.isEmpty(fileInfo.getAlbumId())) {
                    GalleryLog.warning(TAG, "file data with error: " + PrintInfoUtils.getPrintInfo(fileInfo));
                    handleErrParam(values);
                } else {
                    waitUploadGeneralFile.addFileInfo(fileInfo);
                }
            } else {
                GalleryLog.error(TAG, "singleFileInfo is null.");
                handleErrParam(values);
            }
        }
        return waitUploadGeneralFile;
    }

    /**
     * Joins LOCAL_FILE_CLAUSE, the hash-validity clause, the fail-list fragment (which starts with
     * its own " AND ") and the album-or-dirty condition. The single argument binds _size < ?; for
     * example, with 5000 bytes of space left, only rows smaller than 5000 bytes are returned, in
     * pages of limit starting at offset.
     */
    private List<GalleryMedia> getWaitUploadGalleryMedia(int offset, int limit, String failureIdString) {
        String whereClause = LOCAL_FILE_CLAUSE + STRING_SEGMENT + PhotoShareUtils.HASH_VALID + failureIdString
                + STRING_SEGMENT
                + "(" + UPLOAD_ALBUMS_WHERE + " OR " + UPLOAD_FILE_CLAUSE + ")";

        return GalleryMediaUtils.query(whereClause,
                new String[] { String.valueOf(CloudSyncState.getCloudLeftSpace()) }, ORDER_BY, offset, limit);
    }

    /**
     * Marks every row of a page that yielded nothing. The key is getBucketId(albumId + display
     * name + hash), the same formula handleErrParam and updateSingleFileInfo use. When albumId is
     * empty it falls back to the id mapped from relative_bucket_id, and rows with no id either way
     * are skipped. The computed key is written to localKey only when the row has none, so an
     * existing key is kept.
     */
    private void addFailUploadFileToErrorList(List<GalleryMedia> cursor) {
        for (GalleryMedia galleryMedia : cursor) {
            if (galleryMedia == null) {
                continue;
            }
            ContentValues values = galleryMedia.getValues();
            String albumId = values.getAsString("albumId");
            if (TextUtils.isEmpty(albumId)) {
                String oldAlbumId = values.getAsString("relative_bucket_id");
                albumId = CloudAlbumIdUtils.getAlbumId(oldAlbumId);
            }
            if (TextUtils.isEmpty(albumId)) {
                continue;
            }
            String fileName = values.getAsString("_display_name");
            String hash = values.getAsString("hash");
            int failLocalKey = GalleryUtils.getBucketId(albumId + fileName + hash);
            CloudSyncErrorManager.getInstance().addUploadFailList(failLocalKey);
            if (TextUtils.isEmpty(values.getAsString("localKey"))) {
                ContentValues cv = new ContentValues();
                cv.put("localKey", String.valueOf(failLocalKey));
                GalleryMediaUtils.update(cv, "_id=?",
                        new String[] { String.valueOf(values.getAsInteger("_id")) });
            }
        }
    }

    /**
     * Returns a fragment that begins with " AND ", so it can be appended directly after another
     * condition. "(1=1)" keeps the SQL valid when the list is empty. The "localKey IS NULL" branch
     * is needed because NOT IN on a NULL value yields unknown in SQL and would otherwise drop
     * every row that has no key.
     */
    private String getExcludeFailList() {
        String failureIdString = CloudSyncErrorManager.getInstance().getUploadFailString();
        return TextUtils.isEmpty(failureIdString)
                ? STRING_SEGMENT + "(1=1)"
                : STRING_SEGMENT + "(localKey not in (" + failureIdString + ") OR localKey IS NULL)";
    }

    /**
     * Runs the upload query again without the hash-validity clause and without UPLOAD_FILE_CLAUSE,
     * using the exclusion fragment passed as the first argument. Rows found this way failed only
     * the hash condition, so MD5 calculation is started for all files. Otherwise, remaining space
     * is treated as the cause, and the full-space prompt is shown unless the reported space is
     * Long.MAX_VALUE.
     */
    private void handleEmptyMedia(String fullList, int limit) {
        String whereClause = LOCAL_FILE_CLAUSE + fullList + STRING_SEGMENT + UPLOAD_ALBUMS_WHERE;
        List<GalleryMedia> cursorNoHash = GalleryMediaUtils.query(
                whereClause,
                new String[] { String.valueOf(CloudSyncState.getCloudLeftSpace()) }, ORDER_BY, limit);
        if (cursorNoHash.size() > 0) {
            GalleryLog.info(TAG, "wait upload files have no hashCode");
            CalcMd5Service.calcAllFile();
        } else {
            long left_space = CloudSyncState.getCloudLeftSpace();
            GalleryLog.warning(TAG, "no upload left space: " + left_space);
            if (left_space != Long.MAX_VALUE) {
                CloudSyncState.updateCloudFullSpacePrompt();
            }
        }
    }

    /**
     * Rejects an empty path. A stored _size of 0 is replaced by the on-disk length, which is
     * written back through updateItemParameter, and missing or zero-length files are rejected. An
     * empty or unknown albumId is replaced by the id mapped from relative_bucket_id; this change
     * is made in values, so the caller sees the corrected id. It returns false only when no album
     * id can be found.
     */
    private boolean validateParam(String absPath, ContentValues values, GalleryMedia galleryMedia) {
        if (TextUtils.isEmpty(absPath)) {
            GalleryLog.error(TAG, "absPath null in get wait upload general files");
            return false;
        }

        long fileLength = values.getAsLong("_size");
        if (fileLength == 0) {
            File srcFile = new File(absPath);
            if (!srcFile.exists() || !srcFile.isFile()) {
                GalleryLog.error(TAG, "file is not exist.");
                return false;
            }
            fileLength = srcFile.length();
            if (fileLength == 0) {
                GalleryLog.warning(TAG, "file with size 0, ignore upload");
                return false;
            }
            int id = values.getAsInteger("_id");
            CloudAlbumSdkCallbackUtils
                    .updateItemParameter(1, fileLength, "_id = " + id, absPath);
        }
        String relativePath = values.getAsString("relative_bucket_id");
        String albumId = values.getAsString("albumId");

        if (TextUtils.isEmpty(albumId) || !CloudAlbumIdUtils.isAlbumIdExisted(albumId)) {
            String oldAlbumId = albumId;
            albumId = CloudAlbumIdUtils.getAlbumId(relativePath);
            if (TextUtils.isEmpty(albumId)) {
                GalleryLog.error(TAG, "no album id " + galleryMedia.toString());
                return false;
            } else {
                values.put("albumId", albumId);
                if (!TextUtils.isEmpty(oldAlbumId)) {
                    GalleryLog.info(TAG, "reset album id=" + oldAlbumId + " new=" + albumId);
                }
            }
        }
        return true;
    }

    /**
     * Accepts any hash longer than the 19 characters of Long.MAX_VALUE without further checks. A
     * shorter hash made only of digits counts as a wrong format: recalculation of that single file
     * is started and the row is skipped for this pass without going on the fail list. Example:
     * "12345" is recalculated, while "a1b2" and a 20-digit string are accepted.
     */
    private boolean validateHash(ContentValues values) {
        if (values == null) {
            return false;
        }

        boolean ifHashCodeNull = !values.containsKey("hash")
                || TextUtils.isEmpty(values.getAsString("hash"));
        if (ifHashCodeNull) {
            GalleryLog.error(TAG, "invalid hash");
            return false;
        }

        String hashCode = values.getAsString("hash");
        if (hashCode.length() > String.valueOf(Long.MAX_VALUE).length()) {
            return true;
        }

        boolean isNumeric = hashCode.matches("[0-9]+");
        if (isNumeric) {
            // wrong hash format
            GalleryLog.info(TAG, "re calc hash because hdc_unique_id can not upload to cloud.");
            String path = values.getAsString("_data");
            CalcMd5Service.calcSingleFile(path);
            return false;
        }
        return true;
    }

    private void waitSomeTime() {
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            GalleryLog.error(TAG, "sleep error.");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stores both thumbnail paths, albumId, localKey, detail_time, the current timestamp and, when
     * missing, the file type, and copies the key and timestamp into fileData so the upload record
     * matches the database row. The first update passes nonotify=1 in the URI. If it changes no
     * rows, the failure is reported and the update is retried through GalleryMediaUtils with a
     * time-based key.
     */
    private void updateSingleFileInfo(FileData fileData, ContentValues values,
            String albumId, String exif) {
        ContentValues cv = new ContentValues();
        cv.put("localBigThumbPath", fileData.getLocalBigThumbPath());
        cv.put("localThumbPath", fileData.getLocalThumbPath());
        cv.put("albumId", albumId);
        String oldLocalKey = values.getAsString("localKey");
        // An existing localKey is kept; otherwise the key uses the same albumId + name + hash
        // formula as handleErrParam, so a later failure on this row produces a matching fail-list
        // entry.
        cv.put("localKey",
                TextUtils.isEmpty(oldLocalKey)
                        ? String.valueOf(
                                GalleryUtils.getBucketId(
                                        albumId + fileData.getFileName() + fileData.getHash()))
                        : oldLocalKey);
        fileData.setLocalId(cv.getAsString("localKey"));
        if (!TextUtils.isEmpty(exif)) {
            cv.put("detail_time", exif);
        }

        long currentTimeStamp = System.currentTimeMillis();
        fileData.setTimeStamp(currentTimeStamp);
        cv.put("timeStamp", Long.valueOf(currentTimeStamp));

        // The type is derived from the media values only when the converter left it non-positive;
        // the caller checks it again afterwards.
        if (fileData.getFileType() <= 0) {
            int fileType = PhotoShareUtils.convertFileType(values);
            fileData.setFileType(fileType);
            cv.put("fileType", String.valueOf(fileType));
        }
        int id = values.getAsInteger("_id");
        int nums = GalleryDatabaseUtils
                .update(GalleryMedia.URI.buildUpon()
                        .appendQueryParameter("nonotify", "1").build(),
                        cv, "_id=?",
                        new String[] { String.valueOf(id) });

        if (nums <= 0) {
            CloudDftUtil.getInstance().report(2, 202, "localId=" + String.valueOf(id));
            GalleryLog.error(TAG, "gallery update fail in getWaitUploadGeneralFile  " + nums);
            // On the retry, the current time in milliseconds replaces the hash-derived key in both
            // the row and fileData.
            String newLocalKey = String.valueOf(System.currentTimeMillis());
            cv.put("localKey", newLocalKey);
            fileData.setLocalId(newLocalKey);
            nums = GalleryMediaUtils.update(cv, "_id=?",
                    new String[] { String.valueOf(id) });
            GalleryLog.info(TAG, "gallery 2nd update result " + nums + " in getWaitUploadGeneralFile");
        }
    }

    /**
     * Computes the failure key from albumId, display name and hash (Java string concatenation
     * turns a null part into the text "null"), adds it to the fail list and writes it as the row's
     * localKey, so the next query excludes the row. If that update changes nothing, the current
     * time in milliseconds is written instead and also added to the list.
     */
    private void handleErrParam(ContentValues values) {
        String albumId = values.getAsString("albumId");
        String fileName = values.getAsString("_display_name");
        String hash = values.getAsString("hash");
        int failLocalKey = GalleryUtils.getBucketId(albumId + fileName + hash);
        ContentValues cv = new ContentValues();
        cv.put("localKey", String.valueOf(failLocalKey));
        int id = values.getAsInteger("_id");
        CloudSyncErrorManager.getInstance().addUploadFailList(failLocalKey);
        int nums = GalleryMediaUtils.update(cv, "_id=?",
                new String[] { String.valueOf(id) });
        GalleryLog.error(TAG, "handleErrParam localkey = " + failLocalKey + " id=" + nums);
        if (nums <= 0) {
            long localKey = System.currentTimeMillis();
            cv.put("localKey", String.valueOf(localKey));
            nums = GalleryMediaUtils.update(cv, "_id=?",
                    new String[] { String.valueOf(id) });
            CloudSyncErrorManager.getInstance().addUploadFailList(localKey);
            GalleryLog.error(TAG, "handleErrParam 2nd update localkey = " + failLocalKey + " id=" + nums);
        }
    }

    /**
     * Carries the thumbnail type (2 for micro, 16 for LCD), the media type (3 video, 1 image) and
     * the JPEG quality from createThumbnail down to writeThumbnailToFile.
     */
    private static class ThumbFileParams {
        private int thumbType;
        private int mediaType;
        private int quality;

        private ThumbFileParams(int thumbType, int mediaType, int quality) {
            this.thumbType = thumbType;
            this.mediaType = mediaType;
            this.quality = quality;
        }
    }

    /**
     * Prepares a shared-album file: converts the share info, builds the two thumbnails and sets
     * their paths. Unlike the private overload, it checks no row and writes nothing to the
     * database. It relies on createThumbnail returning either no files or exactly two, with the
     * micro thumbnail at index 0 and the LCD one at index 1.
     */
    public Optional<FileData> getSingleFileInfo(GalleryShareFileInfo shareFileInfo) {
        initBitmapPool();
        FileData fileData = CloudDataConverter.getFileInfo(shareFileInfo);
        // file type 4 is uploaded with media type 3 (video), everything else with media type 1 (image)
        int type = fileData.getFileType() == 4 ? 3 : 1;
        List<File> files = createThumbnail(fileData, fileData.getAlbumId(), fileData.getFileName(), type);
        if (files.isEmpty()) {
            return Optional.empty();
        }
        ShareUploadPowerControl.getInstance().checkIfNeedPowerUsing();
        String thumbFilePath = files.get(0).getAbsolutePath();
        String lcdFilePath = files.get(1).getAbsolutePath();
        fileData.setLocalThumbPath(thumbFilePath);
        fileData.setLocalBigThumbPath(lcdFilePath);
        return Optional.ofNullable(fileData);
    }

    /**
     * Converts a media row into FileData for the given album. A usable title is required because
     * it becomes the base name of both thumbnail files. The row's media_type is passed on
     * unchanged as the thumbnail media type.
     */
    private Optional<FileData> getSingleFileInfo(String albumId, ContentValues values) {
        FileData fileData = CloudDataConverter.getFileInfo(values);
        fileData.setAlbumId(albumId);
        int type = values.getAsInteger("media_type");
        String title = getTitle(values);
        if (TextUtils.isEmpty(title)) {
            GalleryLog.error(TAG, "fail to get title for uploading");
            return Optional.empty();
        }
        List<File> files = createThumbnail(fileData, albumId, title, type);
        if (files.isEmpty()) {
            return Optional.empty();
        }
        UploadPowerControl.getInstance().checkIfNeedPowerUsing();
        String thumbFilePath = files.get(0).getAbsolutePath();
        String lcdFilePath = files.get(1).getAbsolutePath();
        fileData.setLocalThumbPath(thumbFilePath);
        fileData.setLocalBigThumbPath(lcdFilePath);
        return Optional.ofNullable(fileData);
    }

    /**
     * Tries title, then display name, then the name taken from _data, and rejects any title or
     * display name containing "/" because the result is used as a file name inside the album's
     * thumbnail directory. Example: title "a/b" with display name "IMG_1.jpg" returns the title
     * derived from "IMG_1.jpg". It returns an empty string when all sources fail.
     */
    private String getTitle(ContentValues values) {
        String title = values.getAsString("title");
        boolean ifTitleVail = !TextUtils.isEmpty(title) && !title.contains("/");
        if (ifTitleVail) {
            return title;
        }

        String fileName = values.getAsString("_display_name");
        boolean ifFileNameVail = !TextUtils.isEmpty(fileName) && !fileName.contains("/");
        if (ifFileNameVail) {
            return GalleryUtils.getTitleFromDisplayName(fileName);
        }

        String path = values.getAsString("_data");
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        String displayName = GalleryUtils.getDisplayNameFromPath(path);
        if (TextUtils.isEmpty(displayName)) {
            return "";
        }
        return GalleryUtils.getTitleFromDisplayName(displayName);
    }

    /**
     * Returns either an empty list or exactly two files, micro first and LCD second. The list is
     * empty when the source path or album is empty or when either thumbnail cannot be produced,
     * because callers read index 0 and 1 directly. Thumbnails go into per-album directories under
     * the photo-share thumb and LCD roots.
     */
    private List<File> createThumbnail(FileData fileData, String album, String title, int type) {
        List<File> result = new ArrayList<File>(2);
        String origFilePath = fileData.getLocalRealPath();
        if (TextUtils.isEmpty(origFilePath)) {
            return result;
        }
        if (TextUtils.isEmpty(album)) {
            return result;
        }
        String lcdThumbPath = PhotoShareUtils.getPhotoShareLcdPath().concat("/").concat(album);
        String thumbPath = PhotoShareUtils.getPhotoShareThumbPath().concat("/").concat(album);
        mkdirThumbDir(lcdThumbPath, thumbPath);
        // load thumb path from database
        String oldLocalThumbPath = fileData.getLocalThumbPath();
        String oldLcdPath = fileData.getLocalBigThumbPath();
        File thumb = TextUtils.isEmpty(oldLocalThumbPath) ? null : new File(oldLocalThumbPath);
        File lcd = TextUtils.isEmpty(oldLcdPath) ? null : new File(oldLcdPath);

        // Computed before generation because it may delete the stored thumbnails, which forces
        // generateThumbFile to rebuild them at the reduced quality.
        int quality = calcThumbnailQuality(fileData, thumb, lcd);

        // thumb type 2 is the micro thumb, 16 the LCD thumb
        Optional<File> thumbFile =
                generateThumbFile(thumb, origFilePath, thumbPath, title,
                        new ThumbFileParams(2,
                                type, quality));
        if (thumbFile.isPresent()) {
            result.add(thumbFile.get());
        }
        Optional<File> lcdFile =
                generateThumbFile(lcd, origFilePath, lcdThumbPath, title,
                        new ThumbFileParams(16,
                                type, quality));

        if (lcdFile.isPresent()) {
            result.add(lcdFile.get());
        }

        if (result.size() != 2) {
            return new ArrayList<File>(2);
        }
        return result;
    }

    /**
     * Applies only to files that already have a localId; the retry count is looked up by hash.
     * Each recorded attachment-too-large failure removes both stored thumbnails and lowers quality
     * by 10. Example: 2 failures give 90 - 20 = 70, and 5 failures give 40, which is raised to the
     * floor of 50.
     */
    private int calcThumbnailQuality(FileData fileData, File thumb, File lcd) {
        String localId = fileData.getLocalId();
        if (localId == null) {
            return JPEG_QUALITY;
        }
        int quality = JPEG_QUALITY;
        int retryTime = CloudSyncErrorManager.getInstance()
                .getUploadFileFailWithAttachmentTooLargeCount(fileData.getHash());
        if (retryTime > 0) {
            if (thumb != null && thumb.exists()) {
                thumb.delete();
            }
            if (lcd != null && lcd.exists()) {
                lcd.delete();
            }
            quality -= JPEG_QUALITY_REDUCE_SIZE * retryTime;
            if (quality < MIN_JPEG_QUALITY) {
                quality = MIN_JPEG_QUALITY;
            }
        }
        return quality;
    }

    /**
     * Creates the LCD and micro directories and the photo-share .nomedia file when they are
     * absent. An IOException is only logged, so any problem shows up later as a thumbnail that
     * cannot be written.
     */
    private void mkdirThumbDir(String lcdThumbPath, String thumbPath) {
        try {
            File lcdThumbDir = new File(lcdThumbPath);
            File thumbDir = new File(thumbPath);
            if (!lcdThumbDir.exists()) {
                boolean mkdirsResult = lcdThumbDir.mkdirs();
                GalleryLog.debug(TAG, "lcdThumbDir.mkdirs:" + mkdirsResult);
            }
            if (!thumbDir.exists()) {
                boolean thumbMkdirsResult = thumbDir.mkdirs();
                GalleryLog.debug(TAG, "thumbDir.mkdirs:" + thumbMkdirsResult);
            }

            File nomediaFile = new File(PhotoShareUtils.getPhotoShareNoMediaPath());
            if (!nomediaFile.exists()) {
                boolean nomediaFileResult = nomediaFile.createNewFile();
                GalleryLog.debug(TAG, "nomediaFile.createNewFile:" + nomediaFileResult);
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "fail to create lcd and thumb file");
        }
    }

    /**
     * Reuses a stored thumbnail only when it exists and is non-empty. Otherwise it picks an unused
     * file name in the directory, writes a new JPEG there, and returns empty if no file appears or
     * a zero-length file is left, which is deleted first.
     */
    private Optional<File> generateThumbFile(File oldFile, String origFilePath, String thumbDir,
            String title, ThumbFileParams thumbFileParams) {

        if (oldFile != null && oldFile.exists() && oldFile.length() > 0) {
            return Optional.ofNullable(oldFile);
        }

        String thumbName = getDefaultThumbName(thumbDir, title);
        String fileName = thumbName.concat(THUMB_SUFFIX);
        File thumbFile = new File(thumbDir, fileName);

        if (!thumbFile.exists()) {
            writeThumbnailToFile(origFilePath, thumbFile, thumbFileParams);
        }
        if (!thumbFile.exists()) {
            return Optional.empty();
        }

        if (thumbFile.length() == 0) {
            isDeleteEmptyFile(thumbFile);
            return Optional.empty();
        }

        return Optional.ofNullable(thumbFile);
    }

    /**
     * Deletes the zero-length file and logs the outcome; the return value is false in every case.
     */
    private boolean isDeleteEmptyFile(File thumbFile) {
        boolean deleteRet = thumbFile.delete();
        GalleryLog.error(TAG, "file exists length is 0 should delete, ret:" + deleteRet);
        return false;
    }

    /**
     * Probes name.jpg, then name_1.jpg, name_2.jpg and so on, and returns the first base name with
     * no existing file. Example: if IMG.jpg and IMG_1.jpg exist, it returns "IMG_2". The ".jpg"
     * here matches THUMB_SUFFIX, which generateThumbFile appends. An empty name returns an empty
     * string.
     */
    private String getDefaultThumbName(String thumbDir, String name) {
        if (TextUtils.isEmpty(name)) {
            GalleryLog.error(TAG, "getDefaultThumbName Name is empty");
            return "";
        }
        String thumbName = name;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (i != 0) {
                thumbName = String.format(Locale.ROOT, "%s_%d", name, i);

            }
            File file = new File(thumbDir, thumbName.concat(".jpg"));
            if (!file.exists()) {
                break;
            }
        }

        return thumbName;
    }

    /**
     * Opens the file only to get a descriptor, which lets DecodeUtils pick a pooled bitmap as
     * inBitmap, then decodes the image scaled for targetSize and the thumbnail type. Any exception
     * leads to null, and the stream is closed in every case.
     */
    private Bitmap getImageThumbnail(String inputFilePath, int targetType, int targetSize) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(inputFilePath);
            FileDescriptor fd = fileInputStream.getFD();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inBitmap = DecodeUtils.findCachedBitmap(sBitmapPool,
                    ThreadPool.JOB_CONTEXT_STUB, fd, options).orElse(null);
            return DecodeUtils.decodeThumbnailFitScreen(ThreadPool.JOB_CONTEXT_STUB,
                    inputFilePath, options, targetSize, targetType);
        } catch (FileNotFoundException e) {
            GalleryFileUtils.printFileNotFountMessage(TAG,
                    "getImageThumbnail", inputFilePath);
        } catch (Exception e) {
            GalleryLog.error(TAG, "getImageThumbnail exception");
        } finally {
            Utils.closeSilently(fileInputStream);
        }
        return null;
    }

    /**
     * Returns true at once if a non-empty file is already there. A video frame, or the 80x60
     * placeholder, is scaled so that its longer side fits targetSize, never enlarged. Example: a
     * 1920x1080 frame for the micro size gives a scale of 350/1920, about 0.18, or roughly
     * 350x197, while the LCD size keeps the scale at 1. Other media types leave the bitmap null,
     * and the write then fails.
     */
    private boolean writeThumbnailToFile(String inputFilePath, File thumbFile, ThumbFileParams thumbFileParams) {
        if (thumbFile.exists() && thumbFile.length() > 0) {
            return true;
        }

        int targetType = thumbFileParams.thumbType;
        int type = thumbFileParams.mediaType;
        int quality = thumbFileParams.quality;
        // Taken before decoding, so the logged cost covers both decoding and compression.
        long startTime = SystemClock.uptimeMillis();
        int targetSize = getTargetSize(targetType);
        Bitmap bitmap = null;
        // media type 3 is video, 1 is image
        if (type == 3) {
            Bitmap videoThumbnail = BitmapUtils.createVideoThumbnail(inputFilePath).orElse(null);
            if (videoThumbnail == null) {
                GalleryLog.info(TAG, "create thumbnail failed and use default thumb");
                videoThumbnail = Bitmap.createBitmap(UPLOAD_VIDEO_DEFAULT_THUMB_WIDTH,
                        UPLOAD_VIDEO_DEFAULT_THUMB_HEIGHT, Bitmap.Config.ARGB_8888);
                videoThumbnail.eraseColor(Color.parseColor(UPLOAD_VIDEO_DEFAULT_THUMB_COLOR));
            }
            if (videoThumbnail != null) {
                int width = videoThumbnail.getWidth();
                int height = videoThumbnail.getHeight();
                int temp = width > height ? width : height;
                float scale = (float) targetSize / temp;
                Matrix matrix = new Matrix();
                if (scale > 1) {
                    scale = 1;
                }
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(videoThumbnail, 0, 0, videoThumbnail.getWidth(),
                        videoThumbnail.getHeight(), matrix, false);
            }
        } else if (type == 1) {
            bitmap = getImageThumbnail(inputFilePath, targetType, targetSize);
        } else {
            GalleryLog.info(TAG, "media type not support :" + type);
        }
        return writeThumbnail(bitmap, thumbFile, startTime, quality);
    }

    /**
     * Compresses the bitmap to JPEG at the given quality. It returns false for a null bitmap, a
     * failed compression or a path that cannot be opened, and the stream is closed in every case.
     * A zero-length file left behind is removed later by generateThumbFile.
     */
    private boolean writeThumbnail(Bitmap bitmap, File thumbFile, long startTime, int quality) {
        FileOutputStream outputStream = null;
        try {
            if (bitmap == null) {
                GalleryLog.info(TAG, "create thumbnail failed!");
                return false;
            }
            outputStream = new FileOutputStream(thumbFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                return false;
            }
            long endTime = SystemClock.uptimeMillis();
            long costTime = endTime - startTime;
            GalleryLog.info(TAG, "thumbnail created,cost time = " + costTime);
            return true;
        } catch (FileNotFoundException e) {
            GalleryFileUtils.printFileNotFountMessage(TAG,
                    "writeThumbnailToFile", thumbFile);
        } finally {
            Utils.closeSilently(outputStream);
        }
        return false;
    }

    private int getTargetSize(int targetType) {
        // thumb type 16 is the LCD thumb, everything else gets the micro size
        if (targetType == 16) {
            return LCD_THUMBNAIL_SIZE;
        }
        return MICRO_THUMBNAIL_SIZE;
    }
}
