/*
 * Forwards each check change of the privilege switch to the fragment, storing the new state in
 * mIsLastSwicthCondition and then passing the same value to updateSwitch.
 */
package com.huawei.gallery.photoshare.ui;

import android.widget.CompoundButton;

class PhotoShareEditFriendsFragmentPrivilegeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentPrivilegeSwitchListener(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the field in step with the switch before the update runs.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.fragment.mIsLastSwicthCondition = isChecked;
        this.fragment.updateSwitch(isChecked);
    }
}
