package com.huawei.gallery.app;

import com.huawei.gallery.anim.AlbumAnimator;

class PhotoShareTimeBucketHost$19 implements AlbumAnimator.OnAnimatorListener {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$19(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    /**
     * On an enter transition, pending message 1119 is removed before 1 is sent. An exit sends 2.
     * Nothing is sent while mRsReceive is null.
     */
    @Override
    public void onAnimatorStart() {
        if (this.this$0.mRsReceive != null) {
            if (this.this$0.mAlbumAnimator.isEnterTransition()) {
                this.this$0.mHandler.removeMessages(1119);
                this.this$0.mRsReceive.send(1, null);
            } else {
                this.this$0.mRsReceive.send(2, null);
            }
        }
    }

    @Override
    public void onAnimatorEnd() {
        if (this.this$0.mRsReceive != null) {
            this.this$0.mRsReceive.send(3, null);
        }
        // firstLoadFinish runs only while isFirstLoad is true.
        if (this.this$0.mLayoutManager != null && this.this$0.mLayoutManager.isFirstLoad()) {
            this.this$0.mLayoutManager.firstLoadFinish();
        }
    }

    @Override
    public void onAnimatorCancel() {
    }
}
