package com.huawei.gallery.app;

import android.content.Context;

import com.android.gallery3d.util.ContextedUtils;
import com.huawei.photos.R;

/**
 * Toast for a failed receiver-list removal. The common failure text is formatted into the removal
 * message, using the context captured here.
 */
class PhotoShareTimeBucketHost$14 implements Runnable {
    final PhotoShareTimeBucketHost this$0;
    final Context val$context;

    PhotoShareTimeBucketHost$14(PhotoShareTimeBucketHost this$0, Context context) {
        this.this$0 = this$0;
        this.val$context = context;
    }

    @Override
    public void run() {
        ContextedUtils.showToastQuickly(this.val$context, this.val$context.getString(R.string.photoshare_remove_receiver_list_fail, new Object[]{this.val$context.getString(R.string.photoshare_toast_fail_common_Toast)}), 0);
    }
}
