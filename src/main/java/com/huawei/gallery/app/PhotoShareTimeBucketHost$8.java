package com.huawei.gallery.app;

import android.content.DialogInterface;

class PhotoShareTimeBucketHost$8 implements DialogInterface.OnClickListener {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$8(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Positive button only. When startDeleteAnimation(true) returns true, deletion goes
        // through sendDeleteMsg. Otherwise it runs at once.
        if (whichButton == -1) {
            if (this.this$0.startDeleteAnimation(true)) {
                this.this$0.sendDeleteMsg(null);
            } else {
                this.this$0.onPhotoShareDelete();
            }
        }
    }
}
