/*
 * Handles the host's delete confirmation dialog, where only the positive button acts and other
 * buttons do nothing here.
 */
package com.huawei.gallery.app;

import android.content.DialogInterface;

class PhotoShareTimeBucketHostDeleteDialogClickListener implements DialogInterface.OnClickListener {
    final PhotoShareTimeBucketHost host;

    PhotoShareTimeBucketHostDeleteDialogClickListener(PhotoShareTimeBucketHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            // When the host starts a delete animation, the delete is sent as a message; otherwise
            // the host deletes at once.
            if (this.host.startDeleteAnimation(true)) {
                this.host.sendDeleteMsg(null);
            } else {
                this.host.onPhotoShareDelete();
            }
        }
    }
}
