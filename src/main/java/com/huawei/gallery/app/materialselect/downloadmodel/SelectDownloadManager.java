/*
 * Downloads media items for selection screens through one reusable third-party download task and
 * reports completion to a DownloadListener. The task is created on the first non-empty request and
 * kept in mDownLoadTask. Later requests swap in a new item list and restart that task.
 */
package com.huawei.gallery.app.materialselect.downloadmodel;

import android.app.Activity;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.download.ThirdPartyShareMediaDownloadHelper;
import com.huawei.gallery.photoshare.download.ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDownloadManager {
    private static final String TAG = LogTags.getAppTag("DownloadManager");
    private ThirdPartyDownTask mDownLoadTask = null;
    private Activity mActivity;

    public SelectDownloadManager(Activity activity) {
        this.mActivity = activity;
    }

    public boolean startDownload(List<MediaItem> list, DownloadListener downloadListener) {
        // A missing list, listener or activity returns false without calling the listener.
        if (list == null) {
            GalleryLog.debug(TAG, "undownloadItemList is null");
            return false;
        } else if (downloadListener == null) {
            GalleryLog.debug(TAG, "downloadListener is null");
            return false;
        } else if (this.mActivity == null) {
            GalleryLog.debug(TAG, "start videoEdit activity fail");
            return false;
        } else if (list.size() == 0) {
            downloadListener.onDownloadFinishCallback(Collections.emptyList(), new HashMap<>(0), false);
            return true;
        } else {
            GalleryLog.debug(TAG, "undownloadItemList size " + list.size());
            // A reused task keeps the finish callback created with it, so completion still goes to
            // the listener passed when the task was first built.
            if (this.mDownLoadTask != null) {
                this.mDownLoadTask.setDownloadItemList(list);
                this.mDownLoadTask.start();
                return true;
            }
            this.mDownLoadTask = new ThirdPartyDownTask(this.mActivity, list,
                    new ThirdPartyShareMediaDownloadHelper(this.mActivity, 0, 3)) {
                @Override
                public void doDownLoadFinishTask(Map<String, String> downPathList, boolean hasError) {
                    // Reports the task's current item list, which a later call may have replaced.
                    downloadListener.onDownloadFinishCallback(getDownloadItemList(), downPathList, hasError);
                }
            };
            this.mDownLoadTask.start();
            return true;
        }
    }
}
