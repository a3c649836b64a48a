/*
 * Records the new state of the only-friends switch in the fragment and queues message 1000 on the
 * fragment's async handler, carrying that state as a Boolean.
 */
package com.huawei.gallery.photoshare.ui;

import android.widget.CompoundButton;

class PhotoShareEditFriendsFragmentOnlyFriendsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentOnlyFriendsSwitchListener(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The flag is stored before sending, and the message carries its own copy of the value.
        this.fragment.mIsOnlyFrdSwitchCondition = isChecked;
        this.fragment.mAsyncHandler.sendMessage(this.fragment.mAsyncHandler.obtainMessage(1000, 0, 0, Boolean.valueOf(this.fragment.mIsOnlyFrdSwitchCondition)));
    }
}
