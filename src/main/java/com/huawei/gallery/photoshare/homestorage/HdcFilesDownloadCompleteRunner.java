/*
 * Runs when an HDC general-file download batch completes. It logs the type, and only for type 0
 * starts downloading original media through CloudMediaDownloadHelp. Any other type only produces
 * the log line.
 */
package com.huawei.gallery.photoshare.homestorage;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadHelp;
import com.huawei.gallery.util.logutils.MyPrinter;

public class HdcFilesDownloadCompleteRunner implements Runnable {
    private static final MyPrinter DOWNLOAD_LOG = new MyPrinter(
               LogTags.getCloudDownloadTag("HdcFilesDownloadCompleteRunner"));
    private int mType;

    public HdcFilesDownloadCompleteRunner(int type) {
        mType = type;
    }

    @Override
    public void run() {
        DOWNLOAD_LOG.i("onDownloadGeneralFilesComplete type = " + mType);
        if (mType == 0) {
            CloudMediaDownloadHelp.getInstance().startDownloadOriginMedia(true);
        }
    }
}
