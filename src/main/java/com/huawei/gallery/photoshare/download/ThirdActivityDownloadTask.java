/*
 * Runs the base third-party download for a list of media items and reports the outcome to a
 * callback together with that item list. A normal finish passes the base class's downloaded-file
 * map with the success or fail code. Both cancel and notifyDownloadCallBack call the base method
 * first, then report an empty map with the cancel code. These codes differ from those in
 * DownloadAndScannerTask: here success is -1, cancel 0 and fail -2.
 */
package com.huawei.gallery.photoshare.download;

import android.content.Context;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdActivityDownloadTask extends ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask {
    private static final String TAG = LogTags.getSelectTag("ThirdActivityDownloadTask");

    public static final int DOWNLOAD_RESULT_SUCCESS = -1;
    public static final int DOWNLOAD_RESULT_CANCEL = 0;
    public static final int DOWNLOAD_RESULT_FAIL = -2;
    private ThirdActivityDownloadTaskCallBack mCallback;

    public interface ThirdActivityDownloadTaskCallBack {
        public void doDownLoadFinishTask(List<MediaItem> downloadItemList, Map<String, String> downloadFileList,
                int downloadState);
    }

    public ThirdActivityDownloadTask(Context context, List<MediaItem> downloadItemList,
            ThirdPartyShareMediaDownloadHelper shareMediaDownLoad,
            ThirdActivityDownloadTaskCallBack callback) {
        super(context, downloadItemList, shareMediaDownLoad);
        mCallback = callback;
    }

    @Override
    public void doDownLoadFinishTask(Map<String, String> downloadFileList, boolean isDownloadFail) {
        GalleryLog.debug(TAG ,"isDownloadfail " + isDownloadFail);
        // The file map comes straight from the base class, unlike DownloadAndScannerTask, which
        // substitutes its scanned Uri map.
        mCallback.doDownLoadFinishTask(getDownloadItemList(), downloadFileList,
                   isDownloadFail ? DOWNLOAD_RESULT_FAIL : DOWNLOAD_RESULT_SUCCESS);
    }

    @Override
    public void cancel() {
        super.cancel();
        mCallback.doDownLoadFinishTask(getDownloadItemList(), new HashMap<String, String>(0),
                DOWNLOAD_RESULT_CANCEL);
    }

    @Override
    public void notifyDownloadCallBack() {
        super.notifyDownloadCallBack();
        // Reported exactly like cancel(): the item list, an empty map and the cancel code.
        mCallback.doDownLoadFinishTask(getDownloadItemList(), new HashMap<String, String>(0),
            DOWNLOAD_RESULT_CANCEL);
    }
}
