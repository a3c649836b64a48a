/*
 * Handler on a caller-supplied looper that runs the host's album operations: cancelling a share,
 * downloading the whole album and renaming it. The work runs on this handler's looper thread.
 * After a cancel, a menu update is posted back through the host's mHandler.
 */
package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PhotoShareTimeBucketHostThreadHandler extends Handler {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostThreadHandler(PhotoShareTimeBucketHost host, Looper looper) {
        super(looper);
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PhotoShareTimeBucketHost.MSG_CANCEL_SHARE:
                this.host.cancelShare(this.host.getContext());
                // Posted only after cancelShare returns; the runnable receives this handler.
                this.host.mHandler.post(new PhotoShareTimeBucketHostUpdateMenuRunnable(this));
                return;
            case 14:
                this.host.downloadAlbum();
                return;
            case PhotoShareTimeBucketHost.MSG_ALBUM_RENAME:
                // Renaming proceeds only when obj carries the new name as a String. Any other
                // payload is dropped without notice.
                if (msg.obj instanceof String) {
                    this.host.renameAlbum((String) msg.obj);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
