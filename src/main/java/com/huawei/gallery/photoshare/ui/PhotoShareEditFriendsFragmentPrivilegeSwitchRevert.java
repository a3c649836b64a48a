/*
 * Undoes the privilege switch change the update thread tried, reaching the fragment through that
 * thread. It sets the switch and mIsLastSwicthCondition to the opposite state.
 */
package com.huawei.gallery.photoshare.ui;

class PhotoShareEditFriendsFragmentPrivilegeSwitchRevert implements Runnable {
    final PhotoShareEditFriendsFragmentPrivilegeUpdateThread updateThread;

    PhotoShareEditFriendsFragmentPrivilegeSwitchRevert(PhotoShareEditFriendsFragmentPrivilegeUpdateThread updateThread) {
        this.updateThread = updateThread;
    }

    public void run() {
        // Raised before setChecked, which calls the switch's listener on a change. For example,
        // isChecked true sets both the switch and the flag back to false.
        this.updateThread.fragment.mIsNeedUpdateSwitch = true;
        this.updateThread.fragment.mSwitch.setChecked(!this.updateThread.isChecked);
        this.updateThread.fragment.mIsLastSwicthCondition = !this.updateThread.isChecked;
    }
}
