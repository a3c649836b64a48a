/*
 * Writes the outcome of downloads for files of type HdcFileData into the download table. On
 * success, updateDownloadMedia picks columns by coverType and updates rows matching the unique id
 * with data_source 1; for an original it also clears a cloud sync flag when the shared helper
 * reports no download running. On failure, only originals are handled: the in-memory progress from
 * DownloadProgress is saved first, then a status is chosen from the error code. The error code,
 * that status and the finish time are then written to every row with that unique id whose status
 * is not 8.
 */
package com.huawei.gallery.photoshare.download;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.nemo.sdk.vo.HdcFileData;

public class HdcMediaDownloadUtils {
    private static final MyPrinter LOG = new MyPrinter(
            LogTags.getHdcDownloadListTag("HdcMediaDownloadUtils"));

    /**
     * Sort for queue reads: lower priority value first, then earlier add time, then earlier create
     * time.
     */
    public static final String ORDER = "priority ASC, addtime ASC,createtime ASC";
    private static final int FORCE_DOWNLOAD = 1;
    /**
     * Used so failure updates skip rows whose status is 8, leaving their status as it was.
     */
    private static final String SELECTION_MANUAL_PAUSED = "filestatus!=8";

    private static final int CHECK_HEART_BEAT_FAIL = 66;
    private static final int HTTP_IO_ERROR = 70;
    private static final int CONNECT_ERROR = 72;
    private static final int IO_EXCEPTION = 34;
    private static final int P2P_CHANNEL_DISCONNECT = 46;
    private static final int SOCKET_TIMEOUT = 48;
    private static final int SOCKET_EXCEPTION = 49;

    public static void updateDownloadMedia(HdcFileData fileData, int coverType) {
        if (fileData == null) {
            return;
        }
        ContentValues values = new ContentValues();

        // coverType: 0 original, 1 lcd thumbnail, 2 thumbnail
        switch (coverType) {
            case 0:
                values.put("errcode", 0);
                values.put("filestatus", 16);
                values.put("finishtime", System.currentTimeMillis());
                values.put("localrealpath", fileData.getLocalOriginalPath());
                values.put("lpath", fileData.getRelativePath());
                values.put("progress", 0);
                break;
            case 1:
                // When the thumbnail path is empty, the method returns before the update, so the
                // row keeps its previous thumbnail path.
                if (TextUtils.isEmpty(fileData.getLocalBigThumbPath())) {
                    LOG.e("empty lcd thumb path in download general file success");
                    return;
                }
                values.put("localbigthumbpath", fileData.getLocalBigThumbPath());
                break;
            case 2:
                if (TextUtils.isEmpty(fileData.getLocalThumbPath())) {
                    LOG.e("empty thumb path in download general file success");
                    return;
                }
                values.put("localthumbpath", fileData.getLocalThumbPath());
                break;
            default:
                break;
        }

        String whereClause = "uniqueId=? and data_source=1";
        String[] whereArgs = { String.valueOf(fileData.getUniqueId()) };
        int ret = GalleryDownloadMedia.update(values, whereClause, whereArgs);
        if (ret <= 0 && coverType == 0) {
            LOG.i("updateDownloadMedia success" + " photoType=" + coverType + " filename="
                    + LogUtils.garbleFileName(fileData.getDisplayName()));
        }

        // Only an original clears flag 32, and only when the shared helper reports no download in
        // progress.
        if (coverType == 0
                && !CloudMediaDownloadHelp.getInstance().getDownloadingStatus()) {
            CloudSyncState.clearCloudSyncFlag(32);
        }
    }

    public static void updateHdcDownloadFailMedia(HdcFileData fileInfo, int coverType, int errorCode) {
        if (fileInfo == null) {
            LOG.e("in updateHdcDownloadFailMedia : fileInfo is null");
        }
        switch (coverType) {
            case 0:
                // The row's progress is written before the failure status, using the value held in
                // DownloadProgress.
                saveProgress(fileInfo);
                // 32 is the status for any error code not listed below.
                int fileStatus = 32;
                switch (errorCode) {
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 10:
                    case IO_EXCEPTION:
                    case P2P_CHANNEL_DISCONNECT:
                    case CHECK_HEART_BEAT_FAIL:
                    case HTTP_IO_ERROR:
                    case CONNECT_ERROR:
                    case SOCKET_TIMEOUT:
                    case SOCKET_EXCEPTION:
                        // Listed codes also go to updateAutoPauseForInit and get status 4; for
                        // example error 48 (SOCKET_TIMEOUT) yields 4, while error 5 yields 32.
                        CloudMediaDownloadUtils.updateAutoPauseForInit(errorCode, false);
                        fileStatus = 4;
                        break;
                    default:
                        break;
                }
                updateHdcDownloadFailMediaValues(fileInfo, errorCode, fileStatus);
                break;
            // Thumbnail failures write nothing to the table.
            case 1:
            case 2:
                break;
            default:
                break;
        }
    }

    private static void saveProgress(HdcFileData fileInfo) {
        if (fileInfo == null) {
            return;
        }
        int progress = DownloadProgress.getInstance().getProgressMedia(
                String.valueOf(fileInfo.getUniqueId()));
        // 0 means no progress was recorded in memory, so the stored value is left alone.
        if (progress == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        // The progress < condition only lets the stored value rise: with 40 in the row, saving 60
        // updates it, while saving 30 matches no row.
        String where = "uniqueId =? and progress < " + progress;
        String[] selectionArgs = { String.valueOf(fileInfo.getUniqueId()) };
        int ret = GalleryDownloadMedia.update(values, where, selectionArgs);
        LOG.i("saveProgress ret=" + ret + " progress=" + progress);
    }

    private static void updateHdcDownloadFailMediaValues(HdcFileData fileInfo, int errCode, int fileStatus) {
        if (fileInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("errcode", errCode);
        values.put("filestatus", fileStatus);
        values.put("finishtime", System.currentTimeMillis());
        String where = "uniqueId=? and " + SELECTION_MANUAL_PAUSED;
        String[] selectionArgs = { String.valueOf(fileInfo.getUniqueId()) };
        int ret = GalleryDownloadMedia.update(values, where, selectionArgs);
        LOG.i("updateDownloadFailMedia ret=" + ret + " filename="
                + LogUtils.garbleFileName(fileInfo.getDisplayName()) + " errCode=" + errCode);
    }
}
