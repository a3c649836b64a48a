package com.huawei.gallery.photoshare.ui;

import android.widget.CompoundButton;

class PhotoShareEditFriendsFragment$15 implements CompoundButton.OnCheckedChangeListener {
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$15(PhotoShareEditFriendsFragment this$0) {
        this.this$0 = this$0;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.this$0.mIsOnlyFrdSwitchCondition = isChecked;
        // The change goes to the async handler as message 1000, with the new state as a Boolean
        // object.
        this.this$0.mAsyncHandler.sendMessage(this.this$0.mAsyncHandler.obtainMessage(1000, 0, 0, Boolean.valueOf(this.this$0.mIsOnlyFrdSwitchCondition)));
    }
}
