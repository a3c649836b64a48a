/*
 * Runnable that handles the end of a general-files download batch. Type 0 restarts origin-media
 * downloading through DownLoadContext with true. Every other type, not only the thumb types, goes
 * to ThumbDownloadHelper's general-files completion handler.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.util.logutils.MyPrinter;

public class GeneralFilesDownloadCompleteRunner implements Runnable {
    private static final MyPrinter DOWNLOAD_LOG =
            new MyPrinter(LogTags.getCloudDownloadTag("GeneralFilesDownloadCompleteRunner"));
    private int mType;

    public GeneralFilesDownloadCompleteRunner(int type) {
        this.mType = type;
    }

    @Override
    public void run() {
        DOWNLOAD_LOG.i("onDownloadGeneralFilesComplete type = " + mType);
        if (mType == 0) {
            DownLoadContext.getInstance().startDownloadOriginMedia(true);
        } else {
            ThumbDownloadHelper.onDownloadGeneralFilesComplete();
        }
    }
}
