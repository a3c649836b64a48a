package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PhotoShareTimeBucketHost$4 extends Handler {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$4(PhotoShareTimeBucketHost this$0, Looper looper) {
        super(looper);
        this.this$0 = this$0;
    }

    @Override
    public void handleMessage(Message msg) {
        // 9 cancels the share and then posts a menu refresh. 14 downloads the album. 15 renames
        // only when obj is a String. Other codes are ignored.
        switch (msg.what) {
            case 9:
                this.this$0.cancelShare(this.this$0.getContext());
                this.this$0.mHandler.post(new PhotoShareTimeBucketHost$4$1(this));
                return;
            case 14:
                this.this$0.downloadAlbum();
                return;
            case 15:
                if (msg.obj instanceof String) {
                    this.this$0.renameAlbum((String) msg.obj);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
