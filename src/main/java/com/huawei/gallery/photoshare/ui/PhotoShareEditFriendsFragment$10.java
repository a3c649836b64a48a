package com.huawei.gallery.photoshare.ui;

import android.widget.CompoundButton;

class PhotoShareEditFriendsFragment$10 implements CompoundButton.OnCheckedChangeListener {
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$10(PhotoShareEditFriendsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Keeps the field in step with the switch before the update runs.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.this$0.mIsLastSwicthCondition = isChecked;
        this.this$0.updateSwitch(isChecked);
    }
}
