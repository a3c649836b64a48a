package com.huawei.gallery.app;

import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

/**
 * Handles the answer to cancelling a received share. It unregisters itself first, so each
 * registration answers one request.
 */
class PhotoShareTimeBucketHost$1 implements CloudCallbackDispatcher.CancelReceivedShareCallbacks {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$1(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onReceivedShareCanceled(HttpResult httpResult, ShareAlbumData shareAlbumData) {
        CloudCallbackDispatcher.getInstance().unregisterCancelReceivedShareCallback();
        int resultCode = -1;
        if (httpResult != null) {
            if (httpResult.isSuccess()) {
                resultCode = 0;
            }
        }
        // Message 10 carries 0 in arg1 on success, and -1 on failure or a null result.
        this.this$0.mHandler.sendMessage(this.this$0.mHandler.obtainMessage(10, resultCode, 0));
    }
}
