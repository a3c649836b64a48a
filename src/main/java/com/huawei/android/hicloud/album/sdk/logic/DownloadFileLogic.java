/*
 * Receives download progress and result messages on its own background looper thread and turns
 * each into a call on the ICloudAlbumSdkCallback given to the constructor. getHandler starts the
 * thread on first use; a sender posts a Message whose what is the result ID and whose obj is a
 * Bundle. After the Bundle's class loader is set, every message goes through both the general-file
 * and the share-file dispatchers, whose ID sets do not overlap, so each message triggers at most
 * one callback and unknown IDs trigger none. stopThread ends the thread so the next getHandler
 * starts a new one.
 */
package com.huawei.android.hicloud.album.sdk.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;

public class DownloadFileLogic {
    private static final String TAG = "DownloadFileLogic";
    /**
     * Called without a null check, so the constructor argument must be non-null before any
     * download message arrives.
     */
    private ICloudAlbumSdkCallback mCloudAlbumCallback;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public DownloadFileLogic(ICloudAlbumSdkCallback cloudAlbumSdkCallback) {
        mCloudAlbumCallback = cloudAlbumSdkCallback;
    }

    /**
     * Returns the same handler until stopThread clears it; getLooper blocks until the new thread's
     * looper is ready.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("DownloadFile");
            mHandlerThread.start();
            mHandler = new DownloadHandler(mHandlerThread.getLooper());
        }
        return mHandler;
    }

    private class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgID = msg.what;
            Bundle data = (Bundle) msg.obj;
            // A null Bundle is logged and the message is dropped with no callback.
            if (data == null) {
                LogUtil.e(TAG, "Receive bundle is null, id: " + msgID);
                return;
            }
            // Lets getParcelable unmarshal SDK types such as FileData and FileDownloadProgress
            // from the Bundle.
            data.setClassLoader(CloudAlbumSdk.class.getClassLoader());
            dealDownloadFileMessage(msgID, data);
        }
    }

    /**
     * Both dispatchers see every ID and each ignores those it does not know, so call order would
     * matter only for an ID listed in both, and there is none.
     */
    private void dealDownloadFileMessage(int msgID, Bundle data) {
        dealDownloadGeneralFileMessage(msgID, data);
        dealDownloadShareFileMessage(msgID, data);
    }

    private void dealDownloadGeneralFileMessage(int msgID, Bundle data) {
        FileData fileInfo;
        int resolutionType;
        switch (msgID) {
            case 9042:
                FileDownloadProgress fileDownloadProgress = data.getParcelable("FileLoadProgress");
                mCloudAlbumCallback.onDownloadGeneralFileProgress(fileDownloadProgress);
                break;
            case 9043:
                fileInfo = data.getParcelable("FileInfo");
                // Bundle.getInt yields 0 when ResolutionType is absent, so a missing key reports
                // resolution type 0.
                resolutionType = data.getInt("ResolutionType");
                mCloudAlbumCallback.onDownloadGeneralFileSuccess(fileInfo, resolutionType);
                break;
            case 9044:
                int currentThumbType = data.getInt("ThumbType");
                mCloudAlbumCallback.onDownloadGeneralFilesComplete(currentThumbType);
                break;
            case 9143:
                fileInfo = data.getParcelable("FileInfo");
                resolutionType = data.getInt("ResolutionType");
                // The error code is taken from the Bundle by CommonUtil.getErrorCode rather than
                // read from a fixed key here.
                mCloudAlbumCallback.onDownloadGeneralFileFail(fileInfo, resolutionType, CommonUtil.getErrorCode(data));
                break;
            case 9040:
                fileInfo = data.getParcelable("FileInfo");
                resolutionType = data.getInt("ResolutionType");
                int downloadFileStatus = data.getInt("DownloadFileStatus");
                mCloudAlbumCallback.onDownloadsUpdateGeneralFileStatus(fileInfo, resolutionType, downloadFileStatus);
                break;
            default:
                break;
        }
    }

    private void dealDownloadShareFileMessage(int msgID, Bundle data) {
        FileData fileInfo;
        int resolutionType;
        switch (msgID) {
            case 9052:
                FileDownloadProgress fileDownloadProgress = data.getParcelable("FileLoadProgress");
                mCloudAlbumCallback.onDownloadShareFileProgress(fileDownloadProgress);
                break;
            case 9053:
                fileInfo = data.getParcelable("FileInfo");
                resolutionType = data.getInt("ResolutionType");
                mCloudAlbumCallback.onDownloadShareFileSuccess(fileInfo, resolutionType);
                break;
            case 9054:
                int currentThumbType = data.getInt("ThumbType");
                mCloudAlbumCallback.onDownloadShareFilesComplete(currentThumbType);
                break;
            case 9153:
                fileInfo = data.getParcelable("FileInfo");
                resolutionType = data.getInt("ResolutionType");
                mCloudAlbumCallback.onDownloadShareFileFail(fileInfo, resolutionType, CommonUtil.getErrorCode(data));
                break;
            case 9055:
                fileInfo = data.getParcelable("FileInfo");
                resolutionType = data.getInt("ResolutionType");
                int downloadFileStatus = data.getInt("DownloadFileStatus");
                mCloudAlbumCallback.onDownloadsUpdateShareFileStatus(fileInfo, resolutionType, downloadFileStatus);
                break;
            default:
                break;
        }
    }

    /**
     * Queued messages not yet handled are dropped by the quit; clearing the fields makes
     * getHandler build a new thread, so senders holding the old handler must fetch it again.
     */
    public void stopThread() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            mHandler = null;
        }
    }
}
