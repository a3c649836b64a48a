/*
 * Puts the only-friends switch back to the opposite of isChecked and sets the fragment's flag to
 * match.
 */
package com.huawei.gallery.photoshare.ui;

class PhotoShareEditFriendsFragmentOnlyFriendsSwitchRevert implements Runnable {
    final boolean isChecked;
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentOnlyFriendsSwitchRevert(PhotoShareEditFriendsFragment fragment, boolean isChecked) {
        this.fragment = fragment;
        this.isChecked = isChecked;
    }

    public void run() {
        // Raised before setChecked, because setChecked calls the switch's change listener whenever
        // the state changes.
        this.fragment.mIsOnlyFrdNeedUpdateSwitch = true;
        this.fragment.mOnlyFrdSwitch.setChecked(!this.isChecked);
        this.fragment.mIsOnlyFrdSwitchCondition = !this.isChecked;
    }
}
