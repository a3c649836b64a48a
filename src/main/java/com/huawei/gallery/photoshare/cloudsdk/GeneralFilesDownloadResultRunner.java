/*
 * Records one downloaded cloud file for the main gallery table. run finds the GalleryMedia rows
 * that share the file's uniqueId and deletes their KV entries. It then has generateData build
 * ContentValues from mPhotoType and the row's current thumbType, and updateData writes them, first
 * to rows with local_media_id below zero and, failing that, to any row. Download bookkeeping and
 * listeners are informed either way. Only originals go on to face, power, progress, notification
 * and status-bar updates. mFileInfo and mPhotoType are set once in the constructor and read by
 * every method.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.media.MediaFileEx;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.service.ThumbWriteToKvManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.LabelUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.List;

public class GeneralFilesDownloadResultRunner implements Runnable {
    private static final MyPrinter DOWNLOAD_LOG =
            new MyPrinter(LogTags.getCloudDownloadTag("GeneralFilesDownloadResult"));
    private static final String JPEG_SUFFIX = "jpeg";
    private static final String JPG_SUFFIX = "jpg";
    /**
     * Metadata of the downloaded file. A null value is rejected at the top of run.
     */
    private FileData mFileInfo;
    // photo type
    // 0 --> original , 1 --> lcd thumb , 2 --> thumb
    private int mPhotoType;

    public GeneralFilesDownloadResultRunner(FileData fileInfo, int photoType) {
        this.mFileInfo = fileInfo;
        this.mPhotoType = photoType;
    }

    @Override
    public void run() {
        if (mFileInfo == null) {
            DOWNLOAD_LOG.e("onDownloadGeneralFileSuccess with null fileInfo");
            return;
        }
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            DOWNLOAD_LOG.i("onDownloadGeneralFileSuccess " + LogUtils.garbleFileName(mFileInfo.getFileName())
                    + " photoType=" + mPhotoType + ", fileInfo=" + PrintInfoUtils.getPrintInfo(mFileInfo));
        }
        if (TextUtils.isEmpty(mFileInfo.getUniqueId())) {
            DOWNLOAD_LOG.e("empty uniqueId in download general file success");
            return;
        }

        // A single timestamp is taken here so the same value is written as visit_time for an lcd
        // and used as the start of the cost log in updateData.
        long visitTime = System.currentTimeMillis();
        String selection = "uniqueId=?";
        String[] selectionArgs = new String[]{mFileInfo.getUniqueId()};
        List<GalleryMedia> list = GalleryMediaUtils.query(selection, selectionArgs, null);
        if (list.size() == 0) {
            DOWNLOAD_LOG.e("no gallery media with uniqueId " + mFileInfo.getUniqueId());
            return;
        }
        // KV entries are deleted for every matching row, but only the first row's thumbType and
        // values are consulted below.
        KvWrapper.getInstance().deleteKv(list);
        // Files whose lpath is "/.photoShare" get no table update here, only face width and height
        // resolution, and then the method returns.
        if (TextUtils.equals(mFileInfo.getLpath(), "/.photoShare")) {
            GalleryFaceUtils.resolveWidthAndHeightForCloudFace(mFileInfo.getHash(), mFileInfo.getLocalRealPath(), true);
            return;
        }
        // thumbType ranks thumb quality: generateData writes 1 for a thumb, 2 for an lcd and 3 for
        // an original, and it only raises the value.
        int originThumbType = list.get(0).getValues().getAsInteger("thumbType");

        ContentValues values = new ContentValues();
        // generateData returns "" when the expected local path is empty, and then values stays
        // empty. It returns null when the new thumb is not better than the current one or the
        // photo type is unknown.
        String path = generateData(values, originThumbType, visitTime);
        // _data is written only when generateData returned a path. A thumb that is no better than
        // the current thumbType still records its own thumb path and bookkeeping.
        if (values.size() > 0 && !TextUtils.isEmpty(path)) {
            LabelUtils.setLabelWithHighLevel(GalleryUtils.getContext(), path);
            // An original saved under the hidden album folder is renamed through HideUtils, and
            // the row is marked with local_media_id -4.
            if (mPhotoType == 0 && path.contains("/Pictures/hiddenAlbum/")) {
                path = HideUtils.getInstance().renameFileToHiddenAlbum(list.get(0).getValues(), path);
                values.put("local_media_id", -4);
            }
            values.put("_data", path);
            // Width and height are resolved after any rename, so they are read from the final
            // _data path.
            GalleryUtils.resolveWidthAndHeight(values, path);
            updateData(values, visitTime);
        } else if (values.size() > 0) {
            updateData(values, visitTime);
        }
    }

    /**
     * True unless the fileType is 4 or the name ends in jpg or jpeg, in any case. For example,
     * "a.HEIC" gives true and "a.JPG" gives false.
     */
    private boolean isNeedUpdateMimeType() {
        if (mFileInfo.getFileType() == 4) {
            return false;
        }
        String suffix = GalleryUtils.getSuffixFromDisplayName(mFileInfo.getFileName(), false);
        return !JPG_SUFFIX.equalsIgnoreCase(suffix) && !JPEG_SUFFIX.equalsIgnoreCase(suffix);
    }

    /**
     * Example: with originThumbType 1 and an lcd download, 1 <= 2, so thumbType becomes 2,
     * visit_time is set and the lcd path is returned. With originThumbType 3, only
     * localBigThumbPath is written and null is returned.
     */
    private String generateData(ContentValues values, int originThumbType, long visitTime) {
        String path = null;
        switch (mPhotoType) {
            case 0: {
                if (TextUtils.isEmpty(mFileInfo.getLocalRealPath())) {
                    DOWNLOAD_LOG.e("empty original path in download general file success");
                    return "";
                } else {
                    path = mFileInfo.getLocalRealPath();
                    values.put("thumbType", 3);
                    if (isNeedUpdateMimeType()) {
                        values.put("mime_type", MediaFileEx.getMimeTypeForFile(mFileInfo.getFileName()));
                    }
                    CloudAlbumSdkCallbackUtils.updateFileModifyTime(mFileInfo, true);
                    // For originals, the file modify time is updated and the new file is passed to
                    // MediaScannerClient.
                    new MediaScannerClient(GalleryUtils.getContext(), new File(path), null);
                }
                break;
            }
            case 1: {
                if (TextUtils.isEmpty(mFileInfo.getLocalBigThumbPath())) {
                    DOWNLOAD_LOG.e("empty lcd thumb path in download general file success : " + LogUtils.garbleFileName(mFileInfo.getFileName()));
                    return "";
                } else {
                    values.put("localBigThumbPath", mFileInfo.getLocalBigThumbPath());
                    // <= 2 lets an lcd also replace an existing lcd, which refreshes visit_time.
                    if (originThumbType <= 2) {
                        values.put("thumbType", 2);
                        path = mFileInfo.getLocalBigThumbPath();
                        values.put("visit_time", visitTime);
                    }
                    ThumbWriteToKvManager.updateKvFlag(values);
                }
                break;
            }
            case 2: {
                if (TextUtils.isEmpty(mFileInfo.getLocalThumbPath())) {
                    DOWNLOAD_LOG.e("empty thumb path in download general file success : " + LogUtils.garbleFileName(mFileInfo.getFileName()));
                    return "";
                } else {
                    values.put("localThumbPath", mFileInfo.getLocalThumbPath());
                    // A thumb only upgrades rows whose thumbType is below 1, such as 0.
                    if (originThumbType < 1) {
                        values.put("thumbType", 1);
                        path = mFileInfo.getLocalThumbPath();
                    }
                    ThumbWriteToKvManager.updateKvFlag(values);
                }
                break;
            }
            // Leaves values empty and path null, so run performs no update.
            default: {
                DOWNLOAD_LOG.e("wrong file type in download general file success");
            }
        }
        return path;
    }

    /**
     * Example selection for an original with an albumId: "uniqueId=? and albumId=?  AND
     * local_media_id < 0", with two arguments. Every other case uses only uniqueId.
     */
    private void updateData(ContentValues values, long visitTime) {
        String selection = "uniqueId=?";
        String[] selectionArgs;
        if (mPhotoType == 0 && !TextUtils.isEmpty(mFileInfo.getAlbumId())) {
            selectionArgs = new String[]{mFileInfo.getUniqueId(), mFileInfo.getAlbumId()};
            selection = selection + " and " + "albumId" + "=? ";
        } else {
            selectionArgs = new String[]{mFileInfo.getUniqueId()};
        }
        selection += " AND " + "local_media_id" + " < 0";
        // If no row with local_media_id < 0 matched, _data, the size, mime_type and local_media_id
        // are stripped. The update is then retried without that condition, so only path, thumbType
        // and visit_time columns reach other rows. Observers are notified only when the first
        // attempt succeeds.
        if (GalleryMediaUtils.update(values, selection, selectionArgs) <= 0) {
            DOWNLOAD_LOG.e("update thumb path fail, try update with no localId requirements");
            values.remove("_data");
            values.remove("height");
            values.remove("width");
            values.remove("mime_type");
            values.remove("local_media_id");
            // replace removes exactly the suffix appended above, which restores the uniqueId (and
            // albumId) selection.
            if (GalleryMediaUtils.update(values, selection.replace(" AND "
                    + "local_media_id" + " < 0", ""), selectionArgs) <= 0) {
                DOWNLOAD_LOG.e("update thumb path and type fail");
            }
        } else {
            GalleryUtils.getContext().getContentResolver().notifyChange(GalleryMedia.URI, null);
            ThumbDownloadHelper.updateDownloadThumbOrLcdLastTime();
        }

        // Runs whether or not either update succeeded. true marks a general file, unlike the share
        // runner.
        DownLoadContext.getInstance().updateDownloadMedia(mFileInfo, true, mPhotoType);

        // Null listeners are skipped, and each remaining listener gets result code 0.
        for (DownloadUtils.DownLoadProgressListener downLoadProgressListener : DownloadUtils.getDownloadListener()) {
            if (downLoadProgressListener == null) {
                continue;
            }
            downLoadProgressListener.downloadFinish(mFileInfo, mPhotoType, 0);
        }
        // An lcd or thumb stops here after the optional cost log, which measures from visitTime.
        if (mPhotoType != 0) {
            if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                DOWNLOAD_LOG.i("onDownloadGeneralFileSuccess " + LogUtils.garbleFileName(mFileInfo.getFileName())
                        + " photoType=" + mPhotoType + " cost:" + (System.currentTimeMillis() - visitTime));
            }
            return;
        }
        GalleryFaceUtils.updateFileTypeOnMergeFaceWhenDownloadLocal(mFileInfo.getUniqueId());

        DownloadPowerControl downloadPowerControl = DownloadPowerControl.getInstance();
        downloadPowerControl.checkIfNeedPowerUsing();
        DownloadProgress downloadProgress = DownloadProgress.getInstance();
        downloadProgress.removeProgressMedia(mFileInfo.getUniqueId());
        PhotoShareUtils.updateNotify();
        DownloadUtils.refreshStatusBar(true);
    }
}
