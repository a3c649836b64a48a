/*
 * Handles the per-file download callbacks passed on by HdcSdkCallback. Success and
 * original-complete events are queued as runners on a shared pool of four threads, while failure
 * and progress are handled on the calling thread. A failure is reported to the DFT utility with a
 * code chosen from resolution and media type, recorded on the media for types 0 to 2, and passed
 * to every non-null listener registered in DownloadUtils. Progress becomes a FileDownloadProgress
 * with a whole-number percentage that is sent to the listeners and added to DownloadProgress.
 */
package com.huawei.gallery.photoshare.homestorage;

import com.android.gallery3d.dft.hdc.HdcDftUtil;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.download.HdcMediaDownloadUtils;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * help to deal hdc sdk callback
 */
public class HdcSdkCallbackUtils {
    private static final String TAG = LogTags.getHdcTag("HdcSdkCallbackUtils");
    private static final MyPrinter HDC_LOG = new MyPrinter(TAG);
    private static final MyPrinter HDC_DOWNLOAD_LOG = new MyPrinter(LogTags.getHdcDownloadTag(TAG));

    private static final int FIXED_THREAD_SIZE = 4;
    /**
     * Core and maximum size are both 4 and the LinkedBlockingQueue is unbounded, so the pool never
     * grows past four threads and extra tasks wait in the queue. The pool is shared by success and
     * complete runners, so these may run at the same time and finish in any order.
     */
    private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(FIXED_THREAD_SIZE,
            FIXED_THREAD_SIZE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static final long MAX_PERCENT = 100;
    private static final long INVALID_VALUE = -1;

    /**
     * used to deal with downloadSuccess
     * @param fileData downloaded fileData
     * @param resolutionType ORIGINAL/THUMB/SCREENNAIL
     */
    public static void onDownloadSuccess(HdcFileData fileData, int resolutionType) {
        // The runner is only queued, so the SDK callback returns before the result is processed.
        sExecutor.execute(new HdcFilesDownloadResultRunner(fileData, resolutionType));
    }

    /**
     * used to deal with downloadFail
     * @param fileData downloaded fileData
     * @param resolutionType ORIGINAL/THUMB/SCREENNAIL
     * @param errorCode the fail code
     */
    public static void onDownloadFail(HdcFileData fileData, int resolutionType,
                                       int errorCode) {
        // A null fileData is logged and dropped before any report, so no listener hears of it.
        if (fileData == null) {
            HDC_DOWNLOAD_LOG.e("onDownloadGeneralFileFail with null fileInfo");
            return;
        }
        GalleryLog.debug(TAG, "onDownloadGeneralFileFail fileData=" + PrintInfoUtils
                .getPrintInfo(fileData) + ", photoType=" + resolutionType + ", errorCode="
                + errorCode);
        // The DFT code comes from hcdDownloadErrorCodeMap; the SDK errorCode only goes into the
        // message text.
        int errorCodeTmp = hcdDownloadErrorCodeMap(resolutionType,
                fileData.getMediaType());
        HdcDftUtil.getInstance().reportHdcDft(errorCodeTmp, "photoType=" + resolutionType
                + ", errorCode=" + errorCode);
        // Only types 0, 1 and 2 update the stored failure on the media; any other value goes
        // straight to the listeners.
        if (resolutionType == 0
                || resolutionType == 1
                || resolutionType == 2) {
            HdcMediaDownloadUtils.updateHdcDownloadFailMedia(fileData, resolutionType, errorCode);
        }

        // Null entries are skipped, and each listener receives the raw SDK errorCode.
        for (DownloadUtils.DownLoadProgressListener listener : DownloadUtils.getDownloadListener()) {
            if (listener == null) {
                continue;
            }
            listener.downloadFinish(fileData, resolutionType, errorCode);
        }
        // For type 0 only, power control, the notification and the status bar are refreshed after
        // the listeners have been told.
        if (resolutionType == 0) {
            DownloadPowerControl.getInstance().checkIfNeedPowerUsing();
            PhotoShareUtils.updateNotify();
            DownloadUtils.refreshStatusBar(true);
        }
    }

    /**
     * used to deal with downloadProgress
     * @param fileData downloaded fileData
     * @param resolutionType ORIGINAL/THUMB/SCREENNAIL
     * @param fileSize the total size
     * @param downloadedSize the size of downloaded
     */
    public static void onDownloadProgress(HdcFileData fileData, int resolutionType, long fileSize,
                                           long downloadedSize) {
        if (fileData == null) {
            HDC_DOWNLOAD_LOG.e("onDownloadGeneralFileProgress with null progress");
            return;
        }
        // One progress object is built and shared by every listener and by DownloadProgress.
        FileDownloadProgress progress = initHdcFileDownloadProgress(fileData, resolutionType,
                fileSize, downloadedSize);
        for (DownloadUtils.DownLoadProgressListener listener : DownloadUtils.getDownloadListener()) {
            if (listener == null) {
                continue;
            }
            listener.downloadProgress(progress, true);
        }
        DownloadProgress.getInstance().addProgressMedia(progress);
    }

    /**
     * handles completion of the original file downloads
     */
    public static void onDownloadOriginalComplete() {
        // Queued on the same pool as success runners, so it can run before earlier success runners
        // have finished.
        sExecutor.execute(new HdcFilesDownloadCompleteRunner(0));
    }

    private static FileDownloadProgress initHdcFileDownloadProgress(HdcFileData fileData,
                                                                     int resolutionType,
                                                                     long fileSize,
                                                                     long downloadedSize) {
        int progress;
        // A size of 0 or less would make the division invalid, so a size of 0 or -1 gives a
        // progress of 100.
        if (fileSize <= 0) {
            // an unknown file size is treated as fully downloaded
            progress = (int) MAX_PERCENT;
            HDC_DOWNLOAD_LOG.i("hcd file size is not positive" + fileSize);
        } else {
            // Multiplies before dividing so the long division truncates only once: 2500 of 10000
            // bytes gives 250000 / 10000 = 25, and 999 of 1000 gives 99.
            progress = (int) (MAX_PERCENT * downloadedSize / fileSize);
        }
        FileDownloadProgress fileDownloadProgress = new FileDownloadProgress();
        fileDownloadProgress.setUniqueId(String.valueOf(fileData.getUniqueId()));
        fileDownloadProgress.setFileId(fileData.getFileId());
        fileDownloadProgress.setProgress(progress);
        fileDownloadProgress.setResolutionType(resolutionType);
        fileDownloadProgress.setFileSizeByte(fileSize);
        fileDownloadProgress.setFileLoadSizeByte(downloadedSize);
        return fileDownloadProgress;
    }

    /**
     * Media type is checked first, so mediaType 4 gives 907015722 whatever the photoType;
     * otherwise photoType 1 gives 907015719, 2 gives 907015718, and 0 or any other value gives
     * 907015721.
     */
    private static int hcdDownloadErrorCodeMap(int photoType, int mediaType) {
        if (mediaType == 4) {
            return 907015722;
        } else if (photoType == 1) {
            return 907015719;
        } else if (photoType == 2) {
            return 907015718;
        } else {
            return 907015721;
        }
    }
}
