/*
 * Runnable for the end of a share-files download batch. Type 0 restarts share-origin downloading
 * through DownLoadContext. Any other type calls ThumbDownloadHelper.onDownloadShareDone and then
 * onDownloadGeneralFilesComplete, in that order.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.util.logutils.MyPrinter;

public class ShareFilesDownloadCompleteRunner implements Runnable {
    private static final MyPrinter DOWNLOAD_LOG =
            new MyPrinter(LogTags.getCloudDownloadTag("ShareFilesDownloadCompleteRunner"));
    private int mType;

    public ShareFilesDownloadCompleteRunner(int type) {
        this.mType = type;
    }

    @Override
    public void run() {
        DOWNLOAD_LOG.i("onDownloadShareFilesComplete type = " + mType);
        if (mType == 0) {
            DownLoadContext.getInstance().startDownloadShareOriginMedia(true);
        } else {
            ThumbDownloadHelper.onDownloadShareDone();
            ThumbDownloadHelper.onDownloadGeneralFilesComplete();
        }
    }
}
