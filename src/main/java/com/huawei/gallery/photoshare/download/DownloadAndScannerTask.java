/*
 * Downloads a list of media items through the base third-party download task, and scans each file
 * that takes the intoDownloadFile == false branch, collecting each scanned path and its content
 * Uri into a concurrent map. Each scan completion runs under a shared lock: it records the result,
 * bumps a counter and asks the base class to post the finish task. The overridden finish method
 * then hands the collected map and a success or fail code to the callback, and cancelling reports
 * an empty map with the cancel code. The callback is called without a null check on both paths.
 */
package com.huawei.gallery.photoshare.download;

import android.content.Context;
import android.net.Uri;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.gallery.util.File;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadAndScannerTask extends ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask {
    private static final String TAG = LogTags.getAppTag("DownloadAndScannerTask");
    public static final int DOWNLOAD_RESULT_SUCCESS = 0;
    public static final int DOWNLOAD_RESULT_FAIL = -1;
    public static final int DOWNLOAD_RESULT_CANCEL = -2;
    /**
     * Keyed by scanned file path, valued by the Uri the scanner returned; created, sized to the
     * item list, only when that list is non-null.
     */
    private ConcurrentHashMap<String, Uri> mDownloadLists;
    private DownloadAndScannerCallback mCallback ;
    /**
     * Stamped when the first file starts scanning; used only in the elapsed-time debug log.
     */
    private long mStartScannerTime;
    private volatile int mScannerCount;
    /**
     * Serializes onScanCompleted so the map write, counter increment and finish posting happen
     * together for each scan.
     */
    private ReentrantLock mReentrantLock = new ReentrantLock();

    public interface DownloadAndScannerCallback {
        public void doDownLoadFinishTask(ConcurrentHashMap<String, Uri> downloadLists, int downloadState);
    }

    public DownloadAndScannerTask(Context context, List<MediaItem> downloadItemList, ThirdPartyShareMediaDownloadHelper
            shareMediaDownLoad, DownloadAndScannerCallback callback) {
        super(context, downloadItemList, shareMediaDownLoad);
        if (downloadItemList != null) {
            mDownloadLists = new ConcurrentHashMap<String, Uri>(downloadItemList.size());
        }
        mScannerCount = 0;
        mCallback = callback;
    }

    @Override
    public void doDownLoadFinishTask(Map<String, String> downloadFileList, boolean isDownloadFail) {
        // The base class's path map is ignored; the callback gets the path-to-Uri map built by the
        // scanner, with -1 for a failed download and 0 otherwise.
        mCallback.doDownLoadFinishTask(mDownloadLists, isDownloadFail ? DOWNLOAD_RESULT_FAIL : DOWNLOAD_RESULT_SUCCESS);
    }

    @Override
    protected void startScannerOrPostTask(boolean intoDownloadFile, int downloadFileCount, String path) {
        // The scanner client object is not kept; its onScanCompleted override below carries the
        // result back.
        if (!intoDownloadFile) {
            File file = new File(path);
            new DownloadMediaScannerClient(context, file);
            // Only the file with count 1 stamps the time, so the logged duration is measured from
            // the first scan request.
            if (downloadFileCount == 1) {
                mStartScannerTime = System.currentTimeMillis();
            }
        } else {
            super.startScannerOrPostTask(intoDownloadFile, downloadFileCount, path);
        }
    }

    private class DownloadMediaScannerClient extends MediaScannerClient {

        DownloadMediaScannerClient(Context context, File file) {
            super(context, file, null);
        }

        @Override
        public void onScanCompleted (String path, Uri uri) {
            mReentrantLock.lock();
            try {
                GalleryLog.debug(TAG,"scanner time = " + (System.currentTimeMillis()
                        - mStartScannerTime) + ", scannerCount = " + mScannerCount);
                mDownloadLists.put(path, uri);
                super.onScanCompleted(path, uri);
                mScannerCount ++;
                // Passes the running count, so with three files the third completion posts with
                // count 3.
                postDoDownloadFinishTask(false, mScannerCount, 1000);
            } finally {
                mReentrantLock.unlock();
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancel always reports a fresh empty map, not any partial scan results.
        mCallback.doDownLoadFinishTask(new ConcurrentHashMap<String, Uri>(0), DOWNLOAD_RESULT_CANCEL);
    }
}
