/*
 * Receives the cloud service's reply to a cancel-received-share request and forwards it to the
 * host's handler as message 10. Argument 0 means success and -1 means anything else.
 */
package com.huawei.gallery.app;

import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

class PhotoShareTimeBucketHostCancelReceivedShareCallback implements CloudCallbackDispatcher.CancelReceivedShareCallbacks {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostCancelReceivedShareCallback(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void onReceivedShareCanceled(HttpResult httpResult, ShareAlbumData shareAlbumData) {
        // Unregisters first, because the confirm listener registers this callback again before
        // each cancel request.
        CloudCallbackDispatcher.getInstance().unregisterCancelReceivedShareCallback();
        // A null result and an unsuccessful result both leave -1.
        int resultCode = -1;
        if (httpResult != null) {
            if (httpResult.isSuccess()) {
                resultCode = 0;
            }
        }
        this.host.mHandler.sendMessage(this.host.mHandler.obtainMessage(10, resultCode, 0));
    }
}
