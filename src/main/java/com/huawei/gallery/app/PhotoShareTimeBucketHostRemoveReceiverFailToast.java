/*
 * Shows a quick toast that removing a receiver from the list failed, with the common failure text
 * filled into the message.
 */
package com.huawei.gallery.app;

import android.content.Context;

import com.android.gallery3d.util.ContextedUtils;
import com.huawei.photos.R;

class PhotoShareTimeBucketHostRemoveReceiverFailToast implements Runnable {
    final PhotoShareTimeBucketHost host;
    final Context context;

    PhotoShareTimeBucketHostRemoveReceiverFailToast(PhotoShareTimeBucketHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public void run() {
        // Both strings are read from the stored context only when run executes, so that context
        // must still be usable then.
        ContextedUtils.showToastQuickly(this.context, this.context.getString(R.string.photoshare_remove_receiver_list_fail, this.context.getString(R.string.photoshare_toast_fail_common_Toast)), 0);
    }
}
