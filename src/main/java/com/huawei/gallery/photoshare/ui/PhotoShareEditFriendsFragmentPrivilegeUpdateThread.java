/*
 * Sends the fragment's privilege change to the cloud SDK off the UI thread: a checked switch sends
 * 0 and an unchecked one sends 1. When the call returns non-zero, a PrivilegeSwitchRevert is
 * posted to the UI thread, but only while the fragment still has an activity; otherwise nothing is
 * reverted.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;

import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;

class PhotoShareEditFriendsFragmentPrivilegeUpdateThread extends Thread {
    final boolean isChecked;
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentPrivilegeUpdateThread(PhotoShareEditFriendsFragment fragment, String name, boolean isChecked) {
        super(name);
        this.fragment = fragment;
        this.isChecked = isChecked;
    }

    public void run() {
        boolean privilege;
        String shareId = this.fragment.mShareId;
        if (this.isChecked) {
            privilege = false;
        } else {
            privilege = true;
        }
        if (CloudAlbumSdkHelper.modifyShareAlbumPrivilege(shareId, privilege ? 1 : 0) != 0) {
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new PhotoShareEditFriendsFragmentPrivilegeSwitchRevert(this));
            }
        }
    }
}
