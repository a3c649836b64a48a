/*
 * Applies the results the cloud album service returns to the local album and gallery_media tables,
 * for album create, update and delete, and for file upload, create, modify, copy and delete. The
 * public handlers take a success list, a fail list or one error code. Rows that match get dirty
 * set to 0. Rows whose timeStamp no longer matches are marked again so they sync later. Each error
 * code goes to a repair step: fix album ids, rename a clashing file, redo a hash or size, or
 * recreate a missing album. Failures that are not repaired go into the CloudSyncErrorManager fail
 * buffers and into CloudDftUtil reports. Those reports join entries as "id|code" strings separated
 * by commas. The class keeps no mutable state of its own; the only state passed between calls is
 * the rows' dirty, timeStamp, uniqueId and albumId columns.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.dft.CloudDftUtil;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.android.hicloud.album.service.vo.AlbumUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileUpdatedResult;
import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.feature.galleryvision.themerecognize.ThemeRecognizerCommon;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.photoshare.utils.Md5Utils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds static methods only; the private constructor means no instance is ever created.
 */
public class CloudResultHandlerUtils {
    private static final String EMPTY_STRING = "";

    /**
     * Id-type selector for handleModifyNameExistsError: GALLERY_MEDIA_ID finds the row by _id,
     * while UNIQUE_ID finds it by uniqueId with dirty != 8.
     */
    private static final int GALLERY_MEDIA_ID = 1;

    private static final MyPrinter LOG_GENERAL = new MyPrinter(LogTags.getCloudGeneralTag("CloudResultHandler"));

    /**
     * Suffix styles for the three-argument getNewTitle: SUFFIX_BRACKET_NUM appends "(1)", "(2)"
     * and so on, while SUFFIX_UNDER_LINE_NUM below appends "_1", "_2" and so on.
     */
    private static final int SUFFIX_BRACKET_NUM = 2;

    private static final int SUFFIX_UNDER_LINE_NUM = 1;

    private static final int UNIQUE_ID = 0;

    private CloudResultHandlerUtils() {
    }

    /**
     * Null or empty lists are skipped. Every fail-list entry, and every success entry whose row
     * could not be updated, ends up in the create-album fail buffer.
     */
    public static void handleGeneralAlbumCreateResult(List<AlbumUpdatedResult> successList,
            List<AlbumUpdatedResult> failList) {
        // Success rows become dirty 0 and cloud 1. When the success update misses because the
        // timeStamp differs, failValue marks the row dirty 2 (still cloud 1), so a newer local
        // edit is kept for another sync.
        ContentValues successValue = new ContentValues();
        successValue.put("dirty", Integer.valueOf(0));
        successValue.put("cloud", Integer.valueOf(1));
        ContentValues failValue = new ContentValues();
        failValue.put("dirty", Integer.valueOf(2));
        failValue.put("cloud", Integer.valueOf(1));
        if (successList != null && successList.size() > 0) {
            for (AlbumUpdatedResult result : successList) {
                // Returns false only when neither the albumId+timeStamp update nor the
                // albumId-only fallback touched a row.
                if (!updateGalleryAlbumByResult(result, successValue, failValue)) {
                    CloudSyncErrorManager.getInstance().addCreateAlbumFailBuffer(result.getAlbumId());
                }
            }
        }
        if (failList == null || failList.size() <= 0) {
            return;
        }
        for (AlbumUpdatedResult result : failList) {
            // Each error code has its own repair, and unknown codes are only logged. Code 4 gets
            // the same success-then-fallback update as a success entry.
            switch (result.getErrCode()) {
                case 2:
                    recoverErrorAlbumId(result);
                    break;
                case 4:
                    updateGalleryAlbumByResult(result, successValue, failValue);
                    break;
                case 21:
                    handleRelativePathExistsError(result, successValue, failValue);
                    break;
                default:
                    LOG_GENERAL.e("error code not handle for album create:" + result.getErrCode());
                    break;
            }
            // Added after the switch, so the entry is buffered even when the repair above worked.
            CloudSyncErrorManager.getInstance().addCreateAlbumFailBuffer(result.getAlbumId());
        }
    }

    /**
     * Unlike create, a success entry has no fallback here: when the timeStamp does not match, no
     * row is updated and the album goes into the modify fail buffer.
     */
    public static void handleGeneralAlbumUpdateResult(List<AlbumUpdatedResult> successList,
            List<AlbumUpdatedResult> failList) {
        ContentValues successValue = new ContentValues();
        successValue.put("dirty", Integer.valueOf(0));
        if (successList != null && successList.size() > 0) {
            for (AlbumUpdatedResult result : successList) {
                if (!updateGalleryAlbumByResult(result, successValue, null)) {
                    CloudSyncErrorManager.getInstance().addModifyAlbumFailBuffer(result.getAlbumId());
                }
            }
        }
        if (failList == null || failList.size() <= 0) {
            return;
        }
        for (AlbumUpdatedResult result : failList) {
            switch (result.getErrCode()) {
                case 2:
                    recoverErrorAlbumId(result);
                    break;
                case 8:
                    // With successValue null, updateGalleryAlbumByResult goes straight to the
                    // albumId-only update, setting cloud 0 and dirty 1 whatever the timeStamp is.
                    ContentValues failValue = new ContentValues();
                    failValue.put("cloud", Integer.valueOf(0));
                    failValue.put("dirty", Integer.valueOf(1));
                    updateGalleryAlbumByResult(result, null, failValue);
                    break;
                default:
                    LOG_GENERAL.e("error code not handle in album update result: " + result.getErrCode());
                    break;
            }
            CloudSyncErrorManager.getInstance().addModifyAlbumFailBuffer(result.getAlbumId());
        }
    }

    /**
     * Each success-list album is handled in three steps. Albums still in dirty 4 with no matching
     * local-only media are deleted. Those that still have such media are marked local again. The
     * rest are set to dirty 1.
     */
    public static void handleGeneralAlbumDeleteResult(List<AlbumUpdatedResult> successList,
            List<AlbumUpdatedResult> failList) {
        if (successList != null && successList.size() > 0) {
            StringBuffer albumIdBuffer = new StringBuffer(0);
            StringBuffer placeholderBuffer = new StringBuffer(0);
            // Holds one entry per album id plus the trailing dirty value "4", so it lines up with
            // the placeholders plus the "dirty=?" / "dirty!=?" argument in each statement below.
            List<String> argList = new ArrayList<String>(successList.size() + 1);
            for (AlbumUpdatedResult item : successList) {
                // albumIdStr is used only for logging and the fail report. For ids A and B it
                // builds ",'A','B'", and substring(1) gives "'A','B'".
                albumIdBuffer.append(",").append("'").append(item.getAlbumId()).append("'");
                placeholderBuffer.append(",?");
                argList.add(String.valueOf(item.getAlbumId()));
            }
            String albumIdStr = albumIdBuffer.substring(1);
            String placeholders = placeholderBuffer.substring(1);
            argList.add(String.valueOf(4));
            // The %s is filled with NOT EXISTS or EXISTS. The subquery counts gallery_media rows
            // in the album's relativeBucketId that have no uniqueId and a recycleFlag outside the
            // listed values, i.e. media that are local only.
            String where = "albumId IN (" + placeholders
                    + ") AND dirty=?  AND %s (SELECT 1 FROM gallery_media WHERE relative_bucket_id=relativeBucketId"
                    + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                    + " AND (uniqueId IS NULL OR uniqueId = ''))";
            String local_where = String.format(Locale.ROOT, where, "NOT EXISTS");
            String[] local_selectionArgs = argList.toArray(new String[argList.size()]);
            // Queried before the delete, so the extras of the removed albums can still be looked
            // up afterwards.
            List<GalleryAlbum> albumList = GalleryAlbum.query(local_where, local_selectionArgs, null);
            int ret = GalleryAlbum.delete(local_where, local_selectionArgs);
            if (ret > 0) {
                CloudAlbumSdkCallbackUtils.deleteAlbumExtras(albumList);
            }
            // Albums that still hold local-only media are kept: they become dirty 1, cloud 0 with
            // a fresh timeStamp, and local_ret is only logged.
            local_where = String.format(Locale.ROOT, where, "EXISTS");
            ContentValues local_value = new ContentValues();
            local_value.put("dirty", Integer.valueOf(1));
            local_value.put("cloud", Integer.valueOf(0));
            local_value.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
            int local_ret = GalleryAlbum.update(local_value, local_where, local_selectionArgs);
            LOG_GENERAL.i("update local count: " + local_ret);

            ContentValues value = new ContentValues();
            value.put("dirty", Integer.valueOf(1));
            // Rows that the EXISTS update just set to dirty 1 also match dirty != 4 here. ret
            // therefore sums the deleted rows and every row this update touches. Only when that
            // sum is zero is the batch treated as failed.
            ret += GalleryAlbum.update(value, "albumId IN (" + placeholders + ") AND dirty!=?",
                    argList.toArray(new String[argList.size()]));
            if (ret <= 0) {
                CloudSyncErrorManager.getInstance().addDeleteAlbumListFailBuffer(albumIdStr);
                LOG_GENERAL.w("delete album fail in update result" + albumIdBuffer);
                CloudDftUtil.getInstance().report(1, 101, "albumId=" + albumIdStr);
            }
        }
        if (failList != null && failList.size() > 0) {
            handleFailList(failList);
        }
    }

    /**
     * For code 8 the local album row is deleted outright. Any other code is collected for one
     * report. Every entry goes into the delete-album fail buffer either way.
     */
    private static void handleFailList(List<AlbumUpdatedResult> failList) {
        StringBuffer albumBuffer = new StringBuffer(0);
        for (AlbumUpdatedResult result : failList) {
            switch (result.getErrCode()) {
                case 8:
                    int ret = GalleryAlbum.delete("albumId = ?", new String[] { result.getAlbumId() });
                    if (ret <= 0) {
                        LOG_GENERAL.w("delete not exists album fail in update result" + result.getAlbumId());
                        CloudDftUtil.getInstance().report(1, 101,
                                "albumId=" + result.getAlbumId() + "|" + result.getErrCode());
                    }
                    break;
                default:
                    // Entries A with code 5 and B with code 7 build ",A|5,,B|7,". The substring(1)
                    // below drops only the leading comma, which gives "A|5,,B|7,".
                    albumBuffer.append(",").append(result.getAlbumId())
                            .append("|")
                            .append(result.getErrCode()).append(",");
                    break;
            }
            CloudSyncErrorManager.getInstance().addDeleteAlbumFailBuffer(result.getAlbumId());
        }
        if (albumBuffer.length() > 0) {
            CloudDftUtil.getInstance().report(0, 5,
                    "size=" + failList.size() + "|albumId=" + albumBuffer.substring(1));
        }
    }

    /**
     * A null FileData counts as handled and returns true. Otherwise the result is whatever
     * updateGalleryMediaByResult reports.
     */
    public static boolean handleFileUploadSuccessResult(FileData data) {
        if (data == null) {
            return true;
        }
        boolean result = true;

        // A local id together with a timeStamp of 0 or more matches the row by localKey and
        // timeStamp. The fallback matches by localKey alone. Both are limited to rows with no
        // uniqueId yet.
        if (!TextUtils.isEmpty(data.getLocalId()) && data.getTimeStamp() > -1) {
            String where = "(uniqueId IS NULL OR uniqueId = '') AND localKey = ?" + " AND " + "timeStamp" + " = ?";
            String[] selectionArgs = new String[] {
                data.getLocalId()
            };
            String[] localKeySelectionArgs = new String[] {
                    data.getLocalId(), String.valueOf(data.getTimeStamp())
            };
            result = updateGalleryMediaByResult(data, where, localKeySelectionArgs,
                    "(uniqueId IS NULL OR uniqueId = '') AND localKey = ?", selectionArgs);
        } else {
            // Without a local id, the row is found by hash, display name and albumId, plus
            // timeStamp when one is given. The fallback drops albumId and timeStamp.
            String where = "(uniqueId IS NULL OR uniqueId = '') AND hash=? AND _display_name=?"
                    + " AND " + "albumId" + "=?";
            String[] selectionArgs = new String[] {
                data.getHash(), data.getFileName()
            };
            String[] hashSelectionArgs = new String[] {
                    data.getHash(), data.getFileName(), data.getAlbumId()
            };
            if (data.getTimeStamp() > -1) {
                where = where + " AND timeStamp=?";
                // Rebuilt in the same order as the placeholders, since " AND timeStamp=?" is
                // appended last.
                hashSelectionArgs = new String[] {
                        data.getHash(), data.getFileName(), data.getAlbumId(), String.valueOf(data.getTimeStamp())
                };
            }

            result = updateGalleryMediaByResult(data, where, hashSelectionArgs,
                    "(uniqueId IS NULL OR uniqueId = '') AND hash=? AND _display_name=?", selectionArgs);
        }
        return result;
    }

    /**
     * Dispatches one upload failure code to its repair. A null FileData is ignored, and codes not
     * listed here go to handleOtherFileUploadFailResult.
     */
    public static void handleFileUploadFailResult(FileData data, int errCode) {
        if (data == null) {
            return;
        }

        switch (errCode) {
            case 1:
            case 8:
            case 302:
                handleAlbumIdNotExists(data.getLpath(), data.getAlbumId(), data.getAlbumName(), null);
                break;
            case 2:
                updateParameterErrorGalleryMediaItem(data);
                break;
            case 6:
                // Code 6 first tries the rename limited to the bucket of the row that already
                // holds the uniqueId. Only if that fails is any bucket allowed (bucket id 0).
                if (!fileUploadFailBySameFileExists(data)) {
                    renameLocalFile(data, 0);
                }
                break;
            case 10:
                renameLocalFile(data, 0);
                break;
            case 101:
            case 508:
                handleFileUploadFailByServerError();
                break;
            case 119:
                fileUploadFailByErrorFileInfo(data);
                break;
            case 122:
            case 206:
                fileUploadFailByNoSpace(data);
                break;
            case 135:
                fileUploadFailByErrorHash(data);
                break;
            case 136:
                fileUploadFailByErrorSize(data);
                break;
            case 9009:
                handleFileUploadFailByAttachmentTooLargeError(data);
                break;
            default:
                handleOtherFileUploadFailResult(errCode);
                break;
        }
    }

    /**
     * These codes only log, except 30, which also asks CloudDisableManager to query the disabled
     * state again.
     */
    private static void handleOtherFileUploadFailResult(int errCode) {
        switch (errCode) {
            case 30:
                LOG_GENERAL.i("fail upload by cloud album disabled");
                CloudDisableManager.getInstance().queryCloudDisabledState(null);
                break;
            case 34:
                LOG_GENERAL.i("fail upload by invalid lock token");
                break;
            case 116:
                LOG_GENERAL.i("fail upload by original file or thumb not exists");
                break;
            default:
                LOG_GENERAL.w("handleFileUploadFailResult with code " + errCode);
                break;
        }
    }

    /**
     * Each entry gets its own ContentValues, because the dirty 2 fallback below changes it in
     * place.
     */
    public static void handleGeneralFileCreateResult(List<FileUpdatedResult> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        int failCount = 0;
        StringBuffer failList = new StringBuffer(0);
        for (FileUpdatedResult result : list) {
            ContentValues value = new ContentValues();
            value.put("dirty", Integer.valueOf(0));
            if (result.getErrCode() == 0) {
                // Rows with dirty 8 are never touched. Note that this handler adds the timeStamp
                // match only when it is greater than 0, while the other handlers accept values
                // above -1.
                String where = "uniqueId=? AND dirty != 8";
                String[] selectionArgs = new String[] {
                    result.getUniqueId()
                };
                if (result.getTimeStamp() > 0) {
                    selectionArgs = new String[] {
                            result.getUniqueId(), String.valueOf(result.getTimeStamp())
                    };
                    where += " AND timeStamp=?";
                }
                // When no row has the returned timeStamp, the row is marked dirty 2 by uniqueId
                // alone, so a newer local edit syncs again. A report follows only when even that
                // matches nothing.
                if (GalleryMediaUtils.update(value, where, selectionArgs) <= 0) {
                    value.put("dirty", Integer.valueOf(2));
                    int ret = GalleryMediaUtils.update(value, "uniqueId=? AND dirty != 8", new String[] {
                        result.getUniqueId()
                    });
                    LOG_GENERAL.i("file create callback update dirty to update by diff timeStamp, ret=" + ret);
                    if (ret <= 0) {
                        CloudDftUtil.getInstance().report(1, 106, "uniqueId=" + result.getUniqueId());
                    }
                }
            } else {
                // Code 302 also tries to recreate or re-point the album. The entry is still
                // counted as a failure and reported.
                if (result.getErrCode() == 302) {
                    handleAlbumIdNotExists(result.getLpath(), result.getAlbumId(), result.getAlbumName(),
                            result.getUniqueId());
                }
                ++failCount;
                failList.append(",").append(result.getUniqueId())
                        .append("|").append(result.getErrCode())
                        .append(",");
            }
        }
        if (failCount > 0 && failList.length() > 0) {
            LOG_GENERAL.e("handleGeneralFileCreateResult fail count=" + failCount);
            CloudDftUtil.getInstance().report(1, 102, "uniqueId=" + failList.substring(1));
        }
    }

    /**
     * Returns true only when every entry succeeded and its row was updated. Null or empty input
     * counts as success. Entries that failed, whether repaired or not, make the result false.
     */
    public static boolean handleGeneralFileModifyResult(List<FileUpdatedResult> list) {
        if (list == null || list.size() <= 0) {
            return true;
        }
        int successCount = 0;
        int failCount = 0;
        StringBuffer failList = new StringBuffer(0);
        for (FileUpdatedResult result : list) {
            if (result.getErrCode() == 0) {
                if (fileModifyResultSuccess(result)) {
                    ++successCount;
                } else {
                    CloudSyncErrorManager.getInstance().addModifyFileFailBuffer(result.getUniqueId());
                }
            } else {
                LOG_GENERAL.i("modify file fail: " + PrintInfoUtils.printFileUpdateResult(result));
                // Codes 301, 302 and 104 are repaired in fileModifyResultFail and return an empty
                // buffer. So only codes it does not handle add to failCount and the report, while
                // every failed entry is still put in the modify fail buffer.
                StringBuffer temp = fileModifyResultFail(result);
                if (!TextUtils.isEmpty(temp)) {
                    ++failCount;
                    failList = failList.append(",").append(temp).append(",");
                }
                CloudSyncErrorManager.getInstance().addModifyFileFailBuffer(result.getUniqueId());
            }
        }
        LOG_GENERAL.i("handleGeneralFileModifyResult success count=" + successCount + " failCount=" + failCount);
        if (failCount > 0 && failList.length() > 0) {
            CloudDftUtil.getInstance().report(1, 103,
                    "size=" + failCount + "|uniqueId=" + failList.substring(1));
        }
        return successCount == list.size();
    }

    /**
     * Entries with no local id are skipped without being counted, since the copy is matched to its
     * row by _id. A null list is ignored, but an empty one simply does nothing.
     */
    public static void handleGeneralFileCopyResult(List<FileUpdatedResult> generalFileCopyResultList) {
        if (generalFileCopyResultList == null) {
            return;
        }
        int failCount = 0;
        StringBuffer failBuffer = new StringBuffer(0);
        for (FileUpdatedResult result : generalFileCopyResultList) {
            if (TextUtils.isEmpty(result.getLocalId())) {
                LOG_GENERAL.w("empty local id in onGeneralFileCopyResult");
                continue;
            }

            if (result.getErrCode() == 0) {
                fileCopyResultSuccess(result);
            } else {
                LOG_GENERAL.i("result fail :" + PrintInfoUtils.printFileUpdateResult(result));
                // failCount counts every failure, including the ones fileCopyResultFail repaired.
                // The buffer only holds unrepaired codes, so the reported size can be larger than
                // the number of entries listed.
                ++failCount;
                StringBuffer temp = fileCopyResultFail(result);
                if (!TextUtils.isEmpty(temp)) {
                    failBuffer = failBuffer.append(",").append(temp)
                            .append(",");
                }
            }
        }
        if (failBuffer.length() > 0) {
            CloudDftUtil.getInstance().report(1, 105,
                    "size=" + failCount + "|uniqueId=" + failBuffer.substring(1));
        }
    }

    /**
     * Rows for successful deletes, and code-301 rows that need no album restore, are removed in
     * two batch deletes. Other codes are buffered and reported under 104.
     */
    public static void handleGeneralFileDeleteResult(List<FileUpdatedResult> fileUpdatedResultList) {
        if (fileUpdatedResultList == null || fileUpdatedResultList.size() <= 0) {
            return;
        }
        List<String> uniqueId = new ArrayList<String>(0);
        List<String> errorUniqueId = new ArrayList<String>(0);
        StringBuffer failBuffer = new StringBuffer(0);
        int failCount = 0;
        for (FileUpdatedResult result : fileUpdatedResultList) {
            if (result.getErrCode() == 0) {
                uniqueId.add(result.getUniqueId());
            } else {
                LOG_GENERAL.i("result fail: " + PrintInfoUtils.printFileUpdateResult(result));
                if (result.getErrCode() == 301) {
                    LOG_GENERAL.w("delete fail, file not in sds " + result.getUniqueId());
                    dealWithFileNotExistsInSds(errorUniqueId, result);
                } else {
                    ++failCount;
                    failBuffer.append(",").append(result.getUniqueId())
                            .append("|").append(result.getErrCode())
                            .append(",");
                    CloudSyncErrorManager.getInstance().addDeleteFileFailBuffer(result.getUniqueId());
                }
            }
        }
        // Both batches leave rows with dirty 8 in place.
        String deleteSuccess = "dirty != 8";
        deleteByDeleteResult(uniqueId, deleteSuccess);
        deleteByDeleteResult(errorUniqueId, deleteSuccess);
        if (failBuffer.length() > 0) {
            CloudDftUtil.getInstance().report(1, 104,
                    "size=" + failCount + "|uniqueId=" + failBuffer.substring(1));
        }
        LOG_GENERAL.i("handleGeneralFileDeleteResult success count=" + uniqueId.size());
    }

    /**
     * Looks up the row in dirty 4 with recycleFlag -2 for this uniqueId. The original album is
     * taken from the expand JSON key "hw_original_album_id", then from sourceAlbumId, then from
     * the current albumId. The row is deleted when there is no row, or when the original album
     * equals the current one.
     */
    private static void dealWithFileNotExistsInSds(List<String> idList, FileUpdatedResult fileUpdatedResult) {
        List<GalleryMedia> list = GalleryMediaUtils.query("uniqueId =? AND dirty =? AND recycleFlag =?",
                new String[] {
                        fileUpdatedResult.getUniqueId(),
                        String.valueOf(4),
                        String.valueOf(-2)
                }, null);
        boolean deleteDirectly = false;
        String originalAlbumId = null;
        String galleryMediaId = null;
        if (list.size() > 0) {
            ContentValues value = list.get(0).getValues();
            String expand = value.getAsString("expand");
            String currentAlbumId = value.getAsString("albumId");
            originalAlbumId = PhotoShareDataUtils.getValueFromJson(expand, "hw_original_album_id");
            if (TextUtils.isEmpty(originalAlbumId)) {
                originalAlbumId = value.getAsString("sourceAlbumId");
            }

            if (TextUtils.isEmpty(originalAlbumId)) {
                originalAlbumId = currentAlbumId;
            }

            // For example, current "A" with an original of "B" taken from expand moves the row to
            // "B". Having no expand or source value falls back to "A", so the row is deleted.
            if (!TextUtils.isEmpty(originalAlbumId) && originalAlbumId.equals(currentAlbumId)) {
                deleteDirectly = true;
            }
            galleryMediaId = value.getAsString("_id");
        } else {
            deleteDirectly = true;
        }

        if (!deleteDirectly) {
            // move the item back to its original album instead of deleting it
            ContentValues alterAlbumIdValue = new ContentValues();
            alterAlbumIdValue.put("albumId", originalAlbumId);
            int ret = GalleryMediaUtils.update(alterAlbumIdValue, " _id = ? ",
                    new String[] { galleryMediaId });

            LOG_GENERAL.i("dealWithFileNotExistsInSds: update result " + ret + "\uff0c id=" + galleryMediaId);

        } else {
            idList.add(fileUpdatedResult.getUniqueId());
        }
    }

    /**
     * An empty list is a no-op. When the batch delete fails, every id in it is buffered, not only
     * the ones that failed.
     */
    private static void deleteByDeleteResult(final List<String> uniqueIds, String where) {
        if (uniqueIds.size() <= 0) {
            return;
        }
        if (!GalleryMediaUtils.deleteByUniqueId(uniqueIds, where)) {
            addFailBuffer(uniqueIds);
        }
    }

    private static void addFailBuffer(List<String> uniqueIds) {
        for (String uniqueId : uniqueIds) {
            CloudSyncErrorManager.getInstance().addDeleteFileFailBuffer(uniqueId);
        }
    }

    /**
     * First tries successValue on albumId plus timeStamp, when the timeStamp is -1 or more. If no
     * row matched and failValue is given, failValue is applied by albumId alone. Returns true when
     * either update changed a row, and false for a null result.
     */
    private static boolean updateGalleryAlbumByResult(AlbumUpdatedResult result, ContentValues successValue,
            ContentValues failValue) {
        if (result == null) {
            return false;
        }

        String clause = "albumId = ?";
        String[] selectionArgs = new String[] {
            result.getAlbumId()
        };
        if (result.getTimeStamp() > -1) {
            clause += " AND timeStamp = ?";
            selectionArgs = new String[] {
                    result.getAlbumId(), String.valueOf(result.getTimeStamp())
            };
        }
        if (successValue != null) {
            int ret = GalleryAlbum.update(successValue, clause, selectionArgs);
            if (ret > 0) {
                return true;
            } else {
                LOG_GENERAL.i("albumId + timeStamp not match to update gallery album, "
                        + PrintInfoUtils.printAlbumUpdateResult(result));
            }
        }

        if (failValue == null) {
            return false;
        }

        // The fallback has no timeStamp condition, so it also hits rows that were edited locally
        // since the request was sent.
        int ret = GalleryAlbum.update(failValue, "albumId = ?", new String[] {
            result.getAlbumId()
        });

        if (ret <= 0) {
            LOG_GENERAL.i("albumId not match to update gallery album, " + PrintInfoUtils.printAlbumUpdateResult(result));
            CloudDftUtil.getInstance().report(1, 100,
                    "albumId=" + result.getAlbumId() + "|" + result.getErrCode());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Works out the album id that the bucket of the album's lPath should now have, moves the album
     * row to it together with the bucket id, and then re-points the media rows from the old id.
     */
    private static void recoverErrorAlbumId(AlbumUpdatedResult result) {
        if (result == null || TextUtils.isEmpty(result.getAlbumId())) {
            LOG_GENERAL.e("no albumId while recover error album Id: " + "empty");
            return;
        }
        String lPath = CloudAlbumIdUtils.getLPath(result.getAlbumId());
        int bucketId = GalleryUtils.getBucketId(lPath);
        String currentAlbumId = PhotoShareDataUtils.checkAlbumIdByBucketId(lPath, bucketId, result.getAlbumId());
        // An empty id from checkAlbumIdByBucketId means there is nothing to recover, and the row
        // is left as it is.
        if (TextUtils.isEmpty(currentAlbumId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("albumId", currentAlbumId);
        cv.put("relativeBucketId", String.valueOf(bucketId));
        int ret = GalleryAlbum.update(cv, "albumId=?", new String[] { result.getAlbumId() });
        LOG_GENERAL.i("recover album Id: " + result.getAlbumId() + "->" + currentAlbumId
                + ", ret: " + ret);
        if (ret > 0) {
            CloudAlbumSdkCallbackUtils.changeAlbumIdForGalleryMedia(result.getAlbumId(), currentAlbumId);
        }
    }

    /**
     * Returns the number of album rows changed. A fresh timeStamp is written too, so later result
     * callbacks carrying the older timeStamp no longer match.
     */
    private static int resetAlbumDirty(String albumId, int dirty) {
        ContentValues cv = new ContentValues();
        cv.put("dirty", Integer.valueOf(dirty));
        cv.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
        return GalleryAlbum.update(cv, "albumId = ?", new String[] { albumId });
    }

    /**
     * When the server reports a different existing album for the path, the row's albumId is
     * renamed to that id through both value sets. If the existing id is already used locally, the
     * duplicate row under the old id is deleted first and its media are moved across.
     */
    private static void handleRelativePathExistsError(AlbumUpdatedResult result, ContentValues successValue,
            ContentValues failValue) {
        if (!TextUtils.equals(result.getAlbumId(), result.getExistAlbumId())
                && !TextUtils.isEmpty(result.getExistAlbumId())) {
            if (CloudAlbumIdUtils.isAlbumIdExisted(result.getExistAlbumId())) {
                // When this delete removes the row, the update below finds nothing under the old
                // id. In that case the media are re-pointed only here.
                int ret = GalleryAlbum.delete("albumId=?", new String[] { result.getAlbumId() });
                if (ret > 0) {
                    CloudAlbumSdkCallbackUtils.changeAlbumIdForGalleryMedia(result.getAlbumId(),
                            result.getExistAlbumId());
                }
            }
            // These puts change the caller's ContentValues objects, so the albumId key stays in
            // them after this call returns.
            successValue.put("albumId", result.getExistAlbumId());
            failValue.put("albumId", result.getExistAlbumId());
        }
        if (updateGalleryAlbumByResult(result, successValue, failValue)) {
            if (successValue.containsKey("albumId")) {
                CloudAlbumSdkCallbackUtils.changeAlbumIdForGalleryMedia(result.getAlbumId(), result.getExistAlbumId());
            }
        }
    }

    /**
     * The first update runs on the strict clause and arguments. On no match, a same-uniqueId clash
     * is handled by renaming first. Otherwise the row is found by the looser fallback clause,
     * marked dirty 2 and updated. Returns false only when nothing could be matched or updated.
     */
    private static boolean updateGalleryMediaByResult(FileData data, String clause, String[] hashSelectionArgs,
            String fallBackClause, String[] uniqueIdSelectionArgs) {
        ContentValues value = CloudDataConverter.getUploadSuccessCallbackData(data);
        value.put("dirty", Integer.valueOf(0));
        // Clearing localKey means the row will not match a localKey lookup again once it has a
        // cloud identity.
        value.putNull("localKey");
        int ret = GalleryMediaUtils.update(value, clause, hashSelectionArgs);
        if (ret <= 0) {
            LOG_GENERAL.w("file upload callback update gallery media fail: " + clause);
            if (fileUploadFailBySameFileExists(data)) {
                return true;
            }
            List<GalleryMedia> deleteSameFiles = GalleryMediaUtils.query(fallBackClause, uniqueIdSelectionArgs, null);
            if (deleteSameFiles.size() <= 0) {
                LOG_GENERAL.w("fail to find anything to update by where:" + fallBackClause);
                return false;
            }
            // Only the first fallback row is checked. A non-zero recycleFlag, with null read as 0,
            // is stored as -1 in the written values.
            Integer recycleFlagValue = deleteSameFiles.get(0).getValues().getAsInteger("recycleFlag");
            int recycleFlag = recycleFlagValue == null ? 0 : recycleFlagValue.intValue();
            if (recycleFlag != 0) {
                value.put("recycleFlag", Integer.valueOf(-1));
            }
            value.put("dirty", Integer.valueOf(2));
            ret = GalleryMediaUtils.update(value, fallBackClause, uniqueIdSelectionArgs);
            if (ret <= 0) {
                LOG_GENERAL.w("file upload callback update gallery media fail: " + fallBackClause);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when the FileData has a uniqueId, a non-deleted row (dirty != 8) already
     * holds it, and the local file in that row's bucket could be renamed.
     */
    private static boolean fileUploadFailBySameFileExists(FileData data) {
        String sameFileUniqueId = data.getUniqueId();
        if (TextUtils.isEmpty(sameFileUniqueId)) {
            return false;
        }
        String where = "uniqueId = ? AND dirty != 8";
        String[] args = {
            sameFileUniqueId
        };
        List<GalleryMedia> list = GalleryMediaUtils.query(where, args, null);
        if (list.size() > 0) {
            int sameFileBucketId = list.get(0).getValues().getAsInteger("bucket_id");
            LOG_GENERAL.i("same uniqueId exists, rename local file");
            if (renameLocalFile(data, sameFileBucketId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the row by name, albumId and hash, and passes its _size to the cloud space state.
     * When no row matches, only a warning is logged.
     */
    private static void fileUploadFailByNoSpace(FileData data) {
        String where = "_display_name = ? AND albumId = ? AND hash = ?";
        String[] selectionArgs = new String[] {
                data.getFileName(), data.getAlbumId(), data.getHash()
        };
        List<GalleryMedia> list = GalleryMediaUtils.query(where, selectionArgs, null);
        if (list.size() <= 0) {
            LOG_GENERAL.w("fail to find the file upload fail by no space");
            return;
        }
        ContentValues value = list.get(0).getValues();
        long fileSize = value.getAsLong("_size");
        updateCloudNoSpaceState(fileSize);
    }

    /**
     * The prompt is shown only when CloudSyncState reports the space as full after the size is
     * recorded.
     */
    private static void updateCloudNoSpaceState(long fileSize) {
        CloudSyncState.setsCloudLeftSpace(fileSize);
        if (CloudSyncState.isCloudSpaceFull()) {
            CloudSyncState.updateCloudFullSpacePrompt();
        }
    }

    /**
     * Recomputes the MD5 of the local file and stores it on the rows with this albumId and _data.
     * If the file is missing or the hash comes back empty, nothing changes.
     */
    private static void fileUploadFailByErrorHash(FileData data) {
        File file = new File(data.getLocalRealPath());
        if (!file.exists()) {
            LOG_GENERAL.e("upload fail by error hash and fail to regenerate by no file found");
            return;
        }
        String hash = Md5Utils.getMd5(file);
        if (!TextUtils.isEmpty(hash)) {
            // Runs before the new hash is written, so no image collection or face records keyed by
            // that hash are left when the row takes it.
            deleteNewHashRecord(hash);
            ContentValues value = new ContentValues();
            value.put("hash", hash);
            int ret = GalleryMediaUtils.update(value,
                    "albumId = ? and _data  = ?",
                    new String[] {
                            data.getAlbumId(), data.getLocalRealPath()
                    });
            LOG_GENERAL.e(String.format(Locale.ROOT, " regenerate hash and upload; " + "hash: %s ret: %s ", hash,
                    Integer.valueOf(ret)));
        }
    }

    /**
     * Removes rows keyed by the given hash from the image collection and the face tables, logging
     * each table where something was deleted.
     */
    private static void deleteNewHashRecord(String hash) {
        if (GalleryDatabaseUtils.delete(ThemeRecognizerCommon.IMAGE_COLLECTION_URI, "hash=? ",
                new String[] {
                    hash
                }) > 0) {
            LOG_GENERAL.w("del image_collection record");
        }
        if (GalleryDatabaseUtils.delete(FaceFile.URI, "hash=? ",
                new String[] {
                    hash
                }) > 0) {
            LOG_GENERAL.w("del face record");
        }
    }

    /**
     * Writes the file's real length to _size on the matching rows, then creates a
     * MediaScannerClient for the file. Nothing is done when the file does not exist.
     */
    private static void fileUploadFailByErrorSize(FileData data) {
        File file = new File(data.getLocalRealPath());
        if (!file.exists()) {
            return;
        }
        ContentValues value = new ContentValues();
        value.put("_size", Long.valueOf(file.length()));
        int ret = GalleryMediaUtils.update(value,
                "albumId = ? and _data  = ?",
                new String[] {
                        data.getAlbumId(), data.getLocalRealPath()
                });
        LOG_GENERAL.e(String
                .format(Locale.ROOT, "regenerate size and upload; size: %s ret: %s ", Long.valueOf(file.length()),
                        Integer.valueOf(ret)));

        new MediaScannerClient(GalleryUtils.getContext(), file, null);
    }

    private static void handleFileUploadFailByAttachmentTooLargeError(FileData data) {
        CloudSyncErrorManager.getInstance().increaseUploadFileFailWithAttachmentTooLargeCount(data);
    }

    private static void handleFileUploadFailByServerError() {
        CloudSyncErrorManager.getInstance().increaseUploadFileFailWithServerErrorCount();
    }

    /**
     * Only fills what the FileData left empty: the hash, from the file's MD5, and the albumId,
     * taken from the bucket id of the lPath. If neither can be filled, the update is skipped.
     */
    private static void fileUploadFailByErrorFileInfo(FileData data) {
        File file = new File(data.getLocalRealPath());
        if (!file.exists()) {
            return;
        }
        ContentValues value = new ContentValues();
        if (TextUtils.isEmpty(data.getHash())) {
            String hash = Md5Utils.getMd5(file);
            if (!TextUtils.isEmpty(hash)) {
                value.put("hash", hash);
            }
        }
        if (TextUtils.isEmpty(data.getAlbumId())) {
            String fileAlbumId = CloudAlbumIdUtils.getAlbumId(String.valueOf(GalleryUtils.getBucketId(data.getLpath())));
            if (!TextUtils.isEmpty(fileAlbumId)) {
                value.put("albumId", fileAlbumId);
            }
        }
        if (value.size() == 0) {
            LOG_GENERAL.w("fail to find something wrong by fileData");
            return;
        }
        boolean noAlbumId = TextUtils.isEmpty(data.getAlbumId());
        // When the albumId was empty, rows are matched by an empty or null albumId, because the
        // stored row does not yet have the id being written.
        int ret = GalleryMediaUtils.update(value,
                noAlbumId ? "(albumId IS NULL OR albumId = '') and _data  = ?" : "albumId = ? and _data  = ?",
                noAlbumId ? new String[] { data.getLocalRealPath() } : new String[] {
                        data.getAlbumId(), data.getLocalRealPath()
                });
        if (ret <= 0) {
            LOG_GENERAL.e("fail to recover error file info when upload fail");
        }
    }

    /**
     * Returns true when no non-deleted row exists, since there is nothing to settle. After
     * modifyResult is computed, a row with recycleFlag -2 whose cloud albumId is "default-album-3"
     * is moved to that album with a second update.
     */
    private static boolean fileModifyResultSuccess(FileUpdatedResult result) {
        List<GalleryMedia> list = GalleryMediaUtils.query("uniqueId=? AND dirty != 8", new String[] {
            result.getUniqueId()
        }, null);
        if (list.size() <= 0) {
            return true;
        }
        ContentValues successValue = new ContentValues();
        successValue.put("dirty", Integer.valueOf(0));
        ContentValues localItem = list.get(0).getValues();
        // getAsLong is unboxed here, so the row is expected to carry a timeStamp.
        long localTimeStamp = localItem.getAsLong("timeStamp");
        int recycleFlag = 0;
        if (localItem.containsKey("recycleFlag")) {
            recycleFlag = localItem.getAsInteger("recycleFlag");
        }

        // a newer local version is left for the next sync
        boolean modifyResult = localTimeStamp != result.getTimeStamp() && result.getTimeStamp() != -1
                ? true
                : updateModifyResult(localItem, successValue, recycleFlag, result);
        boolean cloudDefaultAlbum = !TextUtils.isEmpty(result.getAlbumId())
                && "default-album-3".equalsIgnoreCase(result.getAlbumId());
        if (recycleFlag == -2 && cloudDefaultAlbum) {
            LOG_GENERAL.i(String.format(Locale.ROOT, "local is deleted, cloud is modified, uniqueId: %s "
                    + ",getAlbumId=: %s ", result.getUniqueId(), result.getAlbumId()));
            // successValue may already hold what updateModifyResult put in it, so this second
            // update writes those fields again together with albumId.
            successValue.put("albumId", result.getAlbumId());
            if (GalleryMediaUtils.update(successValue, "uniqueId = ? AND dirty != 8", new String[] {
                result.getUniqueId()
            }) <= 0) {
                LOG_GENERAL.w("fail to update gallery media when update delete from album id");
                return false;
            }
        }
        return modifyResult;
    }

    /**
     * Returns an empty buffer when the code was repaired here (301, 302, 104). For any other code
     * it returns "uniqueId|code", so the caller counts only unrepaired failures.
     */
    private static StringBuffer fileModifyResultFail(FileUpdatedResult result) {
        StringBuffer failBuffer = new StringBuffer(0);
        switch (result.getErrCode()) {
            case 301:
                LOG_GENERAL.w("modify fail, file not in sds " + result.getUniqueId());
                int ret = GalleryMediaUtils.delete("uniqueId=? AND dirty != 8", new String[] {
                    result.getUniqueId()
                });
                // GalleryMediaUtils.delete returns a count, so this branch runs only if it reports
                // a negative value. Zero deleted rows are not reported.
                if (ret < 0) {
                    LOG_GENERAL.e("delete failed " + result.getUniqueId());
                    CloudDftUtil.getInstance().report(1, 106, "uniqueId=" + result.getUniqueId()
                            + "|" + result.getErrCode());
                }
                break;
            case 302:
                LOG_GENERAL.w("modify fail, album not exists " + result.getAlbumId());
                handleAlbumIdNotExists(result.getLpath(), result.getAlbumId(), result.getAlbumName(),
                        result.getUniqueId());
                break;
            case 104:
                LOG_GENERAL.w("modify fail, file name exists " + result.getUniqueId());
                handleModifyNameExistsError(result.getUniqueId(), UNIQUE_ID);
                break;
            default:
                failBuffer = failBuffer.append(result.getUniqueId())
                        .append("|").append(result.getErrCode());
                break;
        }
        return failBuffer;
    }

    /**
     * Settles a copy by giving the local copy row (matched by _id in dirty 8) its new uniqueId,
     * recycle state and any name the cloud chose.
     */
    private static void fileCopyResultSuccess(FileUpdatedResult result) {
        ContentValues value = new ContentValues();
        value.put("dirty", Integer.valueOf(0));
        value.put("uniqueId", result.getUniqueId());
        // A recycle time that parses becomes recycledTime with recycleFlag 1. A time that does not
        // parse leaves both columns unchanged. No recycle time sets recycleFlag 0.
        if (!TextUtils.isEmpty(result.getRecycletime())) {
            try {
                value.put("recycledTime", Long.valueOf(Long.parseLong(result.getRecycletime())));
                value.put("recycleFlag", Integer.valueOf(1));
            } catch (NumberFormatException e) {
                LOG_GENERAL.e("wrong number format of recycleTime " + result.getRecycletime());
            }
        } else {
            value.put("recycleFlag", Integer.valueOf(0));
        }

        String fileName = result.getFileName();
        if (!TextUtils.isEmpty(fileName)) {
            LOG_GENERAL.i("rename to " + LogUtils.garbleFileName(fileName) + " in onGeneralFileCopyResult");
            value.put("_display_name", fileName);
            value.put("title", GalleryUtils.getTitleFromDisplayName(fileName));
        }

        if (GalleryMediaUtils.update(value, "_id = ? AND dirty = ?",
                new String[] { result.getLocalId(), String.valueOf(8) }) <= 0) {
            LOG_GENERAL.e("fail to update gallery media for copy success");
        }
    }

    /**
     * Every failed copy is added to the copy fail buffer, whether or not its code was repaired.
     * The returned buffer is empty for the repaired codes 1003, 122, 2005 and 2002.
     */
    private static StringBuffer fileCopyResultFail(FileUpdatedResult result) {
        StringBuffer failBuffer = new StringBuffer(0);

        switch (result.getErrCode()) {
            case 1003:
                handleModifyNameExistsError(result.getLocalId(), GALLERY_MEDIA_ID);
                break;
            case 122:
                List<GalleryMedia> list = GalleryMediaUtils.query("_id = ?", new String[] {
                    result.getLocalId()
                }, null);
                if (list.size() > 0) {
                    // Uses the size of the local copy row, matched by _id. If that row is gone,
                    // nothing is recorded.
                    updateCloudNoSpaceState(list.get(0).getValues().getAsLong("_size"));
                }
                break;
            case 2005:
                handleAlbumIdNotExists(result.getLpath(), result.getAlbumId(), result.getAlbumName(), null);
                break;
            case 2002:
                int ret = GalleryMediaUtils.delete("_id = ?", new String[] {
                    result.getLocalId()
                });
                LOG_GENERAL.i("copy file failed by not exists, delete " + ret + " file: " + result.getLocalId());
                break;
            default:
                failBuffer = failBuffer.append(result.getUniqueId()).append("|").append(result.getErrCode());
                break;
        }
        CloudSyncErrorManager.getInstance().addCopyFileFailBuffer(result.getLocalId());
        return failBuffer;
    }

    /**
     * Three cases. If the album id is still present locally, the album is marked dirty 1 so it is
     * created again. Otherwise, an album with the same lPath has its id made the current one. If
     * neither exists, a new album is created from the path and name.
     */
    private static void handleAlbumIdNotExists(String fileLPath, String fileAlbumId, String fileAlbumName,
            String uniqueId) {
        if (TextUtils.isEmpty(fileAlbumId)) {
            LOG_GENERAL.e("fileAlbumId is null.");
            return;
        } else if (CloudAlbumIdUtils.isAlbumIdExisted(fileAlbumId)) {
            int ret = resetAlbumDirty(fileAlbumId, 1);
            LOG_GENERAL.e("album from local to cloud fileAlbumId=" + fileAlbumId + " ret=" + ret);
            return;
        }

        // The file's lPath and album name may be empty. If so, they are filled from the media row
        // with this uniqueId.
        ContentValues value = resetRelativePathAndAlbumName(fileLPath, fileAlbumName, uniqueId);
        String relativePath = value.getAsString("sourcePath");
        String albumName = value.getAsString("album_name");
        List<GalleryAlbum> albumList = GalleryAlbum.query("lPath =?", new String[] { relativePath },
                null);
        if (!albumList.isEmpty()) {
            ContentValues tempValue = albumList.get(0).getValues();
            String currentAlbumId = tempValue.getAsString("albumId");
            String localBucketId = tempValue.getAsString("relativeBucketId");
            // Only a different, non-empty id counts. The id mapping is updated first, and then the
            // media rows are moved from the stale fileAlbumId to currentAlbumId.
            if (!TextUtils.equals(fileAlbumId, currentAlbumId) && !TextUtils.isEmpty(currentAlbumId)) {
                CloudAlbumIdUtils.update(localBucketId, currentAlbumId, relativePath, albumName);
                CloudAlbumSdkCallbackUtils.changeAlbumIdForGalleryMedia(fileAlbumId, currentAlbumId);
            }
        } else {
            if (!TextUtils.isEmpty(relativePath) && !TextUtils.isEmpty(albumName)) {
                LOG_GENERAL.i("create new album fileAlbumId=" + fileAlbumId + " fileAlbumName="
                        + LogUtils.garbleFileName(albumName) + " lPath=" + LogUtils.garbleFilePath(relativePath));
                GalleryAlbum.createNewAlbum(new GalleryAlbum.AlbumInfo(relativePath, fileAlbumId, albumName), false,
                        1, 1);
            } else {
                LOG_GENERAL.e("album id not exists and no relative path and album name, can't recreate");
            }
        }
    }

    /**
     * Gives the clashing row a new display name based on the time. For a row with a local file,
     * the file is also moved to that name in the same folder and the old MediaStore entry is
     * removed.
     */
    private static void handleModifyNameExistsError(String idStr, int idType) {
        String where;
        String[] selectionArgs = new String[] {
            idStr
        };
        // Any other idType leaves where empty, so the lookup below goes through with no filter.
        if (idType == UNIQUE_ID) {
            where = "uniqueId = ? AND dirty != 8";
        } else if (idType == GALLERY_MEDIA_ID) {
            where = "_id = ?";
        } else {
            LOG_GENERAL.d("unknown id : " + idType);
            where = "";
        }
        ContentValues source = getGalleryMediaItemValues(where, selectionArgs);
        if (source.size() == 0) {
            return;
        }
        String existsName = source.getAsString("_display_name");
        String existsPath = source.getAsString("_data");
        String newName = CloudAlbumSdkCallbackUtils.getNewDisplayNameWithTime(existsName);
        String newTitle = GalleryUtils.getTitleFromDisplayName(newName);
        ContentValues cv = new ContentValues();
        cv.put("_display_name", newName);
        cv.put("title", newTitle);
        cv.put("sourceFileName", newName);

        String sourcePath = source.getAsString("sourcePath");
        updateSourcePath(sourcePath, newName, cv);
        String newFilePath = "";
        int localMediaId = source.getAsInteger("local_media_id");
        // Only a row with a positive local_media_id has a file on disk. Setting it to -1 detaches
        // the row from its old media id, because the move below creates a new file.
        if (localMediaId > 0) {
            cv.put("local_media_id", Integer.valueOf(-1));
            File file = new File(existsPath);
            if (!TextUtils.isEmpty(file.getParent())) {
                newFilePath = CloudAlbumSdkCallbackUtils.moveFile(existsPath,
                        file.getParent().concat(File.separator).concat(newName));
            }
            // A move that failed, or a parent that could not be found, stops the method before the
            // database is touched, so the row keeps its old name and path.
            if (TextUtils.isEmpty(newFilePath)) {
                LOG_GENERAL.e("new file path is empty when move in modify same name exists");
                return;
            }
            cv.put("_data", newFilePath);
            CloudAlbumSdkCallbackUtils.deleteMediaStoreFile(sourcePath);
        }
        if (GalleryMediaUtils.update(cv, where, selectionArgs) <= 0) {
            LOG_GENERAL.e("fail to update exists file name: " + LogUtils.garbleFileName(newName) + ", id:" + idStr
                    + ", idType:" + idType);
        }
        if (!TextUtils.isEmpty(newFilePath)) {
            new MediaScannerClient(GalleryUtils.getContext(), new File(newFilePath), null);
        }
    }

    /**
     * Replaces the file name in sourcePath with newName. For example, "/a/b/old.jpg" with
     * "new.jpg" gives "/a/b/new.jpg". Empty paths, paths starting with "default-album-" and paths
     * with no parent are left out of cv.
     */
    private static void updateSourcePath(String sourcePath, String newName, ContentValues cv) {
        String newSourcePath = "";
        if (!TextUtils.isEmpty(sourcePath) && !sourcePath.startsWith("default-album-")) {
            File parentFile = new File(sourcePath);
            if (!TextUtils.isEmpty(parentFile.getParent())) {
                newSourcePath = parentFile.getParent().concat(File.separator).concat(newName);
            }
        }
        if (!TextUtils.isEmpty(newSourcePath)) {
            cv.put("sourcePath", newSourcePath);
        }
    }

    /**
     * Returns the given lPath and album name under the "sourcePath" and "album_name" keys. Only
     * when one of them is missing and a uniqueId is known are the gaps filled from the media row.
     */
    private static ContentValues resetRelativePathAndAlbumName(String fileLPath, String fileAlbumName, String uniqueId) {
        ContentValues returnItem = new ContentValues();
        returnItem.put("sourcePath", fileLPath);
        returnItem.put("album_name", fileAlbumName);

        boolean valueEnough = !TextUtils.isEmpty(fileLPath) && !TextUtils.isEmpty(fileAlbumName);
        if (!TextUtils.isEmpty(uniqueId) && !valueEnough) {
            List<GalleryMedia> mediaList = GalleryMediaUtils.query("uniqueId=? AND dirty != 8",
                    new String[] { uniqueId }, null);
            if (mediaList.isEmpty()) {
                return returnItem;
            } else {
                ContentValues galleryMedia = mediaList.get(0).getValues();
                String sourcePath = galleryMedia.getAsString("sourcePath");
                if (TextUtils.isEmpty(fileLPath)) {
                    fileLPath = PhotoShareDataUtils.getRelativePath(sourcePath);
                }
                if (TextUtils.isEmpty(fileAlbumName)) {
                    // Falls back to the name of the folder holding sourcePath. For example,
                    // "/storage/DCIM/Camera/a.jpg" gives "Camera".
                    fileAlbumName = galleryMedia.getAsString("bucket_display_name");
                    if (TextUtils.isEmpty(fileAlbumName) && !TextUtils.isEmpty(sourcePath)) {
                        fileAlbumName = new File(sourcePath).getParentFile().getName();
                    }
                }
                returnItem = new ContentValues();
                returnItem.put("sourcePath", fileLPath);
                returnItem.put("album_name", fileAlbumName);
                return returnItem;
            }
        } else {
            return returnItem;
        }
    }

    /**
     * When the cloud file name differs, ignoring case, from a stored name that is not empty, the
     * title and display name are staged in successValue. Only rows with recycleFlag -3 also get
     * their local file renamed, with the new sourcePath and sourceFileName recorded.
     */
    private static void syncNormandyFileInfo(FileUpdatedResult result, ContentValues localItem, ContentValues successValue,
            int recycleFlag) {
        String syncFileName = result.getFileName();
        if (TextUtils.isEmpty(syncFileName)) {
            return;
        }
        String dbFileName = localItem.getAsString("_display_name");
        if (!TextUtils.isEmpty(dbFileName) && !dbFileName.equalsIgnoreCase(syncFileName)) {
            successValue.put("title", GalleryUtils.getTitleFromDisplayName(syncFileName));
            successValue.put("_display_name", syncFileName);
            if (recycleFlag != -3) {
                return;
            }
            List<String> uniqueIdList = new ArrayList<String>(0);
            uniqueIdList.add(result.getUniqueId());
            int localId = localItem.getAsInteger("local_media_id");
            List<GalleryMedia> list = GalleryMediaUtils.query(uniqueIdList,
                    "uniqueId");
            if (list.size() > 0) {
                String newPath = renameLocalFile(syncFileName, list.get(0), localId);
                if (!TextUtils.isEmpty(newPath)) {
                    successValue.put("sourcePath", newPath);
                    successValue.put("sourceFileName", syncFileName);
                }
            }
        }
    }

    /**
     * Returns the values of the first matching row, or an empty ContentValues when none match, so
     * callers test size() == 0.
     */
    private static ContentValues getGalleryMediaItemValues(String where, String[] selectionArgs) {
        List<GalleryMedia> list = GalleryMediaUtils.query(where, selectionArgs, null);
        if (list.size() > 0) {
            return list.get(0).getValues();
        }

        LOG_GENERAL.w("fail to find file name exists file by " + where);
        return new ContentValues();
    }

    /**
     * Builds the final values from the row's recycleFlag: -1 becomes 1, and -3 becomes 0 with the
     * album resolved again. It then adds any name change and writes everything in one update by
     * uniqueId, excluding dirty 8.
     */
    private static boolean updateModifyResult(ContentValues localItem, ContentValues successValue, int recycleFlag,
            FileUpdatedResult result) {
        if (recycleFlag == -1) {
            successValue.put("recycleFlag", Integer.valueOf(1));
        }
        if (recycleFlag == -3) {
            successValue.put("recycleFlag", Integer.valueOf(0));
            if (localItem.containsKey("relative_bucket_id")) {
                String relativeBucketId = localItem.getAsString("relative_bucket_id");
                String lFinalAlbumId = CloudAlbumIdUtils.getAlbumId(relativeBucketId);
                if (!TextUtils.isEmpty(lFinalAlbumId)) {
                    successValue.put("albumId", lFinalAlbumId);
                }
            }
            // Runs after the relative_bucket_id lookup, so if the cloud sent an album, its id and
            // bucket replace the albumId set just above.
            onAlbumRecoverByCloud(result, successValue);
        }

        syncNormandyFileInfo(result, localItem, successValue, recycleFlag);
        int ret = GalleryMediaUtils.update(successValue, "uniqueId = ? AND dirty != 8", new String[] {
            result.getUniqueId()
        });
        if (ret <= 0) {
            LOG_GENERAL.w("fail to update modify success result");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs the albumId, album name and lPath to be non-empty. It creates the album, then stores
     * the bucket id of the lPath and the album id mapped from that bucket into value.
     */
    private static void onAlbumRecoverByCloud(FileUpdatedResult result, ContentValues value) {
        boolean invalAlbumId = TextUtils.isEmpty(result.getAlbumId());
        boolean invalAlbumName = TextUtils.isEmpty(result.getAlbumName());
        if (invalAlbumId || invalAlbumName || TextUtils.isEmpty(result.getLpath())) {
            return;
        }

        LOG_GENERAL.i("cloud recover album " + LogUtils.garbleFileName(result.getAlbumName()) + ", "
                + result.getAlbumId() + ", " + LogUtils.garbleFilePath(result.getLpath()));
        GalleryAlbum.createNewAlbum(new GalleryAlbum.AlbumInfo(result.getLpath(), result.getAlbumId(),
                result.getAlbumName()), false, 1, 1);
        String localBucketId = String.valueOf(GalleryUtils.getBucketId(result.getLpath()));
        if (!TextUtils.isEmpty(localBucketId)) {
            value.put("relative_bucket_id", localBucketId);
            String lFinalAlbumId = CloudAlbumIdUtils.getAlbumId(localBucketId);
            value.put("albumId", lFinalAlbumId);
        }
    }

    /**
     * Skipped when localMediaId is -1, the item sits in "default-album-3", or the titles match
     * ignoring case. The new path keeps the directory and extension of _data with the new title as
     * file name. For example, "/dcim/IMG_1.jpg"
     * renamed from "IMG_1" to "Trip" gives "/dcim/Trip.jpg". Returns "" when nothing was renamed.
     */
    private static String renameLocalFile(String source, GalleryMedia item, int localMediaId) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        String newTitle = GalleryUtils.getTitleFromDisplayName(source);
        String oldTitle = item.getValues().getAsString("title");
        String existsAlbumId = item.getValues().getAsString("albumId");
        boolean needDoRename = localMediaId != -1 && !"default-album-3".equalsIgnoreCase(existsAlbumId);
        needDoRename = needDoRename && !newTitle.equalsIgnoreCase(oldTitle);
        if (needDoRename) {
            String data = item.getValues().getAsString("_data");
            if (CloudAlbumSdkCallbackUtils.renameMediaStore(newTitle, data, localMediaId,
                    item.getValues().getAsInteger("special_file_type"))) {
                return getNewFilePath(data, newTitle);
            }
        }
        return "";
    }

    /**
     * Finds a local-only row with the same name, size and album or bucket (and orientation, when
     * the expand data has one) and renames its file. Returns true once the MediaStore rename
     * worked, even if the row update after it changes nothing.
     */
    private static boolean renameLocalFile(FileData data, int sameFileBucketId) {
        if (data == null) {
            return false;
        }
        ContentValues expandValue = GalleryMediaUtils.getValuesFromExpandString(data.getExpandString());
        // The bucket comes from the album id mapping first. The relative_bucket_id stored in the
        // expand data is the fallback.
        String dataBucketId = CloudAlbumIdUtils.getBucketId(data.getAlbumId());
        if (TextUtils.isEmpty(dataBucketId) && expandValue.containsKey("relative_bucket_id")) {
            dataBucketId = expandValue.getAsString("relative_bucket_id");
        }

        QueryContent queryContent = getQueryContent(data, expandValue, dataBucketId);
        List<GalleryMedia> list = GalleryMediaUtils.query(queryContent.getSelection(),
                queryContent.getSelectionArgs(), null);
        if (list.size() <= 0) {
            LOG_GENERAL.w("fail to find rename file");
            return false;
        }

        ContentValues value = new ContentValues();
        GalleryMedia item = list.get(0);
        if (!refreshNewFileValues(value, item, sameFileBucketId)) {
            return false;
        }
        if (GalleryMediaUtils.update(
                value,
                "_id=?",
                new String[] {
                        String.valueOf(item.getValues().getAsInteger("_id").intValue())
                }) <= 0) {
            LOG_GENERAL.w("update gallery media fail when rename file.");
        }
        return true;
    }

    /**
     * Rejects rows with local_media_id -1 or no _data. A new title is chosen that no existing file
     * uses, the MediaStore entry is renamed, and on success the new path and names are staged in
     * value.
     */
    private static boolean refreshNewFileValues(ContentValues value, GalleryMedia item, int sameFileBucketId) {
        // a bucket id of 0 matches any bucket
        if (sameFileBucketId == 0
                || item.getValues().getAsInteger("bucket_id").intValue() == sameFileBucketId) {
            int localId = item.getValues().getAsInteger("local_media_id");
            if (localId == -1) {
                LOG_GENERAL.w("rename file is not a local one");
                return false;
            }
            String oldPath = item.getValues().getAsString("_data");
            if (TextUtils.isEmpty(oldPath)) {
                LOG_GENERAL.w("rename file has no data");
                return false;
            }
            String currentTitle = item.getValues().getAsString("title");
            String newTitle = getNewTitle(oldPath, currentTitle);
            String newPath = getNewFilePath(oldPath, newTitle);

            File newFile = new File(newPath);
            if (!CloudAlbumSdkCallbackUtils.renameMediaStore(newTitle, oldPath, localId,
                    item.getValues().getAsInteger("special_file_type"))) {
                LOG_GENERAL.w("rename media store fail.");
                return false;
            }

            value.put("_data", newFile.getAbsolutePath());
            value.put("title", newTitle);
            value.put("_display_name", newFile.getName());
            value.put("sourceFileName", newFile.getName());
            value.put("sourcePath", newFile.getAbsolutePath());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds an orientation filter at the front when the expand data has one. For example,
     * orientation 90 gives arguments ["90", name, albumId, bucketId, size], in the same order as
     * the placeholders.
     */
    private static QueryContent getQueryContent(FileData data, ContentValues values, String bucketId) {
        String where = "_display_name=? AND (albumId=? OR relative_bucket_id=? ) AND _size=?"
                + " AND (uniqueId IS NULL OR uniqueId = '')"
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        String[] selectionArgs = new String[] {
                data.getFileName(), data.getAlbumId(), bucketId, String.valueOf(data.getSize())
        };
        if (values.containsKey("orientation")) {
            where = "orientation=? AND " + where;
            selectionArgs = new String[] { String.valueOf(values.getAsInteger("orientation").intValue()),
                    data.getFileName(), data.getAlbumId(), bucketId, String.valueOf(data.getSize()) };
        }
        return new QueryContent(where, selectionArgs);
    }

    /**
     * Tries "_1", "_2" and so on first. If the title already carries ten "_1" links in a row, it
     * is cut before them and tried again with "(n)" suffixes, so the names stop growing with each
     * clash.
     */
    private static String getNewTitle(String newPath, String title) {
        String newTitle = getNewTitle(newPath, title, SUFFIX_UNDER_LINE_NUM);
        if (newTitle.contains("_1_1_1_1_1_1_1_1_1_1_")) {
            int part = newTitle.indexOf("_1_1_1_1_1_1_1_1_1_1_");
            part = part < 0 ? newTitle.length() : part;
            newTitle = getNewTitle(newPath, newTitle.substring(0, part), SUFFIX_BRACKET_NUM);
        }
        return newTitle;
    }

    /**
     * Loops until no file exists at the candidate path, always adding the suffix to the base
     * title. For example, with "/dcim/IMG.jpg" and "/dcim/IMG_1.jpg" both present, the result is
     * "IMG_2". If newPath does not exist, the title is returned unchanged.
     */
    private static String getNewTitle(String newPath, String title, int suffixType) {
        String newTitle = title;
        int num = 1;
        File newFile = new File(newPath);
        while (newFile.exists()) {
            if (suffixType == SUFFIX_UNDER_LINE_NUM) {
                newTitle = title + "_" + (num++);
            } else if (suffixType == SUFFIX_BRACKET_NUM) {
                newTitle = title + "(" + (num++) + ")";
            } else {
                LOG_GENERAL.w("wrong suffix type");
                newTitle = title + (num++);
            }
            newPath = getNewFilePath(newFile.getAbsolutePath(), newTitle);
            newFile = new File(newPath);
        }
        return newTitle;
    }

    /**
     * Keeps the parent directory and the suffix of the current file name, swapping in newFileName.
     * A path with no parent is returned unchanged.
     */
    private static String getNewFilePath(String newPath, String newFileName) {
        File newFile = new File(newPath);
        String suffix = GalleryUtils.getSuffixFromDisplayName(newFile.getName(), true);
        if (TextUtils.isEmpty(newFile.getParent())) {
            return newPath;
        } else {
            return newFile.getParent().concat(File.separator).concat(newFileName).concat(suffix);
        }
    }

    /**
     * Compares the file on disk with the upload data. A non-zero length that differs sets bit 1,
     * and an empty file name sets bit 2. For example, a 2048-byte file reported as 1024 bytes with
     * no name gives type 3.
     */
    private static void updateParameterErrorGalleryMediaItem(FileData data) {
        if (data == null) {
            return;
        }

        File file = new File(data.getLocalRealPath());
        if (!file.exists() || !file.isFile()) {
            LOG_GENERAL.w("upload file not exists: " + LogUtils.garbleFilePath(data.getLocalRealPath()));
            return;
        }
        int type = 0;
        long fileSize = file.length();
        long dataSize = data.getSize();
        if (fileSize > 0 && fileSize != dataSize) {
            LOG_GENERAL.i("file size is wrong");
            type |= 1;
        }
        if (TextUtils.isEmpty(data.getFileName())) {
            LOG_GENERAL.i("file name is empty");
            type |= 2;
        }

        updateItemParameter(type, fileSize, file.getName(), data);
    }

    private static void updateItemParameter(int type, long fileSize, String newName, FileData data) {
        String albumId = data.getAlbumId();
        String hash = data.getHash();
        String path = data.getLocalRealPath();
        String oldName = data.getFileName();
        String key = "_display_name";
        // When the name was missing, the row is matched by the title taken from the file on disk
        // instead of by _display_name. The file "IMG.jpg", for example, matches title 'IMG'.
        if ((type & 2) == 2) {
            oldName = GalleryUtils.getTitleFromDisplayName(newName);
            key = "title";
        }
        String where = key + " = '" + escapeSqlValue(oldName) + "' AND albumId = '" + escapeSqlValue(albumId)
                + "' AND hash = '" + escapeSqlValue(hash) + "'";
        CloudAlbumSdkCallbackUtils.updateItemParameter(type, fileSize, where, path);
    }

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
