package com.huawei.gallery.app;

class PhotoShareTimeBucketHost$12 implements MediaItemsDataLoader.LoadCountListener {
    final PhotoShareTimeBucketHost this$0;

    PhotoShareTimeBucketHost$12(PhotoShareTimeBucketHost this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onLoadCountChange(int totalCount) {
        if (totalCount == 0) {
            this.this$0.showEmptyAlbum();
        } else {
            this.this$0.hideEmptyAlbum();
        }
    }
}
