/*
 * Checks the dock bar's selected paths off the main thread and reports which of them no longer
 * have their data. onSizeChanged posts the list to a handler on a private HandlerThread, where
 * queryAndCompareList tests each path. The missing paths are then posted back to a main-looper
 * handler, which calls the listener. Pending messages of either kind are removed before a new one
 * is sent, so only the newest queued list is checked and only the newest result is delivered.
 * destroy ends the background thread.
 */
package com.huawei.gallery.app.materialselect.model;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.data.DistributeShareItem;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectDockBarModel {
    private static final int MSG_ON_RESULT = 2;
    private static final int MSG_QUERY_AND_COMPARE = 1;
    static final String TAG = LogTags.getSelectTag("SelectDockBarModel");
    private Handler mMainHandler;
    private SelectDockBarListener mSelectDockBarListener;
    private Handler mSubHandler;
    private HandlerThread mSubThread;

    public interface SelectDockBarListener {
        void onResult(List<Path> list);
    }

    public SelectDockBarModel(SelectDockBarListener listener) {
        this.mSelectDockBarListener = listener;
        // The thread is started before its looper is taken, because HandlerThread.getLooper
        // returns null for a thread that has not started.
        this.mSubThread = new HandlerThread("SelectDockBarModel");
        this.mSubThread.start();
        // Result handler on the main looper, so the listener is called on the UI thread.
        this.mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_ON_RESULT:
                        onResult(msg);
                        return;
                    default:
                        GalleryLog.debug(SelectDockBarModel.TAG, "mMainHandler : msg = " + msg.what);
                        return;
                }
            }
        };
        // Query handler on the background thread, where the file and shared-data checks run.
        this.mSubHandler = new Handler(this.mSubThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_QUERY_AND_COMPARE:
                        queryAndCompareList(msg);
                        return;
                    default:
                        GalleryLog.debug(SelectDockBarModel.TAG, "mSubHandler : msg = " + msg.what);
                        return;
                }
            }
        };
    }

    final void queryAndCompareList(Message msg) {
        GalleryLog.debug(TAG, "queryAndCompareList");
        if (msg.obj instanceof List) {
            boolean invisible;
            List<Path> selectedItems = (List<Path>) msg.obj;
            List<Path> resultList = new ArrayList<>(0);
            // A path is reported when its data is missing; for example, [a, b, c] with b's file
            // deleted gives [b]. Null paths are skipped, and kinds other than the two checked are
            // never reported.
            for (Path path : selectedItems) {
                if (path == null) {
                    GalleryLog.debug(TAG, "queryAndCompareList : path is null");
                } else {
                    MediaObject mediaObject = path.getObject();
                    if (mediaObject instanceof DistributeShareItem) {
                        DistributeShareItem distributeShareItem = (DistributeShareItem) mediaObject;
                        // A distributed item counts as missing when the shared-data query for its
                        // device and file key returns nothing.
                        invisible = ListUtil.isEmpty(DistributedDataSdkHelper.getsInstance()
                                .querySharedData(distributeShareItem.getDeviceId(),
                                        distributeShareItem.getFileKey()));
                    } else if (mediaObject instanceof GalleryMediaItem) {
                        invisible = !PhotoShareDataUtils.isFileExists(((GalleryMediaItem) mediaObject).getFilePath());
                    } else {
                        GalleryLog.debug(TAG, "queryAndCompareList : mediaObject = " + mediaObject);
                        invisible = false;
                    }
                    if (invisible) {
                        GalleryLog.debug(TAG, "filePath is unexists. path = " + path);
                        resultList.add(path);
                    }
                }
            }
            Message result = Message.obtain();
            result.what = MSG_ON_RESULT;
            result.obj = resultList;
            // A result not yet delivered is dropped in favour of this newer one.
            this.mMainHandler.removeMessages(MSG_ON_RESULT);
            this.mMainHandler.sendMessage(result);
        } else {
            GalleryLog.debug(TAG, "queryAndCompareList : msg obj = " + msg.obj);
        }
    }

    final void onResult(Message msg) {
        GalleryLog.debug(TAG, "onResult");
        if (msg.obj instanceof List) {
            this.mSelectDockBarListener.onResult((List<Path>) msg.obj);
        } else {
            GalleryLog.debug(TAG, "onResult : msg obj = " + msg.obj);
        }
    }

    public void onSizeChanged(int size, List<Path> selectedItems) {
        // An empty or null list starts no check.
        if (ListUtil.isEmpty(selectedItems)) {
            GalleryLog.debug(TAG, "onLoadingFinished : selectedItems = " + selectedItems);
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_QUERY_AND_COMPARE;
        msg.obj = selectedItems;
        // A queued check that has not started yet is discarded, so the latest list replaces it.
        this.mSubHandler.removeMessages(MSG_QUERY_AND_COMPARE);
        this.mSubHandler.sendMessage(msg);
    }

    public void destroy() {
        // quitSafely lets messages that are already due finish before the thread stops, and later
        // sends to the sub handler are not processed.
        this.mSubThread.quitSafely();
    }
}
