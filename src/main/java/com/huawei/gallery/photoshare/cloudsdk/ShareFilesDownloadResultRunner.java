/*
 * Records one downloaded shared-album file in the GalleryShareFileInfo table. run picks a single
 * path column from mPhotoType (localRealPath, localBigThumbPath or localThumbPath).
 * updateShareValues writes it to the row matched by album, file name and hash, then informs
 * DownLoadContext and listeners. Unlike the gallery runner, there is no thumb-quality ranking: a
 * new path is written whatever was stored before. Only originals trigger the power check, progress
 * removal, notification and status-bar refresh.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.util.logutils.MyPrinter;

public class ShareFilesDownloadResultRunner implements Runnable {
    private static final MyPrinter DOWNLOAD_LOG =
            new MyPrinter(LogTags.getCloudDownloadTag("ShareFilesDownloadResult"));
    private FileData mFileInfo;
    private int mPhotoType;

    public ShareFilesDownloadResultRunner(FileData fileInfo, int photoType) {
        this.mFileInfo = fileInfo;
        this.mPhotoType = photoType;
    }

    @Override
    public void run() {
        if (mFileInfo == null) {
            DOWNLOAD_LOG.e("onDownloadShareFileSuccess with null fileInfo");
            return;
        }
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            DOWNLOAD_LOG.i("onDownloadShareFileSuccess fileInfo=" + PrintInfoUtils.getPrintInfo(mFileInfo)
                    + ", photoType=" + mPhotoType);
        }
        // Exactly one column is filled. An empty path returns before any table, DownLoadContext or
        // listener work.
        ContentValues values = new ContentValues();
        switch (mPhotoType) {
            case 0: {
                if (TextUtils.isEmpty(mFileInfo.getLocalRealPath())) {
                    DOWNLOAD_LOG.e("empty original path in download share file success");
                    return;
                } else {
                    // Shared originals keep their path in localRealPath rather than _data, and the
                    // modify time is updated with false, meaning a share file.
                    values.put("localRealPath", mFileInfo.getLocalRealPath());
                    CloudAlbumSdkCallbackUtils.updateFileModifyTime(mFileInfo, false);
                }
                break;
            }
            case 1: {
                if (TextUtils.isEmpty(mFileInfo.getLocalBigThumbPath())) {
                    DOWNLOAD_LOG.e("empty lcd thumb path in download share file success");
                    return;
                } else {
                    values.put("localBigThumbPath", mFileInfo.getLocalBigThumbPath());
                }
                break;
            }
            case 2: {
                if (TextUtils.isEmpty(mFileInfo.getLocalThumbPath())) {
                    DOWNLOAD_LOG.e("empty thumb path in download share file success");
                    return;
                } else {
                    values.put("localThumbPath", mFileInfo.getLocalThumbPath());
                }
                break;
            }
            // An unknown photo type leaves values empty, so the size check below returns.
            default: {
                DOWNLOAD_LOG.e("wrong file type in download share file success");
            }
        }
        if (values.size() <= 0) {
            return;
        }
        updateShareValues(values);
    }

    private void updateShareValues(ContentValues values) {
        // The FileData albumId is matched against the shareId column, and the fileName and hash
        // arguments follow the same order as the clause.
        String selection = "shareId" + "=? AND " +
                "fileName" + "=? AND " +
                "hash" + "=?";
        String[] selectionArgs = new String[]{mFileInfo.getAlbumId(), mFileInfo.getFileName(), mFileInfo.getHash()};
        // A failed update is only logged. DownLoadContext and listeners are still informed below.
        if (GalleryShareFileInfo.update(values, selection, selectionArgs) <= 0) {
            DOWNLOAD_LOG.e("update thumb path fail in download share file success");
        } else {
            GalleryUtils.getContext().getContentResolver().notifyChange(GalleryShareFileInfo.URI, null);
        }

        DownLoadContext.getInstance().updateDownloadMedia(mFileInfo, false, mPhotoType);

        for (DownloadUtils.DownLoadProgressListener downLoadProgressListener : DownloadUtils.getDownloadListener()) {
            if (downLoadProgressListener == null) {
                continue;
            }
            downLoadProgressListener.downloadFinish(mFileInfo, mPhotoType, 0);
        }
        if (mPhotoType != 0) {
            return;
        }
        DownloadPowerControl downloadPowerControl = DownloadPowerControl.getInstance();
        downloadPowerControl.checkIfNeedPowerUsing();
        DownloadProgress downloadProgress = DownloadProgress.getInstance();
        // Share progress is keyed by fileId, while the gallery runner uses uniqueId.
        downloadProgress.removeProgressShareMedia(mFileInfo.getFileId());
        PhotoShareUtils.updateNotify();
        DownloadUtils.refreshStatusBar(true);
    }
}
