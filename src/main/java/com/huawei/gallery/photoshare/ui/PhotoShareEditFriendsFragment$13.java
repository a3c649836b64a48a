package com.huawei.gallery.photoshare.ui;

import android.app.Activity;

import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;

class PhotoShareEditFriendsFragment$13 extends Thread {
    final /* synthetic */ boolean val$isChecked;
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$13(PhotoShareEditFriendsFragment this$0, String name, boolean isChecked) {
        super(name);
        this.this$0 = this$0;
        this.val$isChecked = isChecked;
    }

    public void run() {
        boolean privilege;
        String shareId = this.this$0.mShareId;
        // The privilege sent is the inverse of the switch: checked sends 0, unchecked sends 1.
        if (this.val$isChecked) {
            privilege = false;
        } else {
            privilege = true;
        }
        // Any nonzero result puts the switch back on the UI thread; if the fragment has no
        // activity, nothing is reverted.
        if (CloudAlbumSdkHelper.modifyShareAlbumPrivilege(shareId, privilege ? 1 : 0) != 0) {
            Activity activity = this.this$0.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new PhotoShareEditFriendsFragment$13$1(this));
            }
        }
    }
}
