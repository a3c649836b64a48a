package com.huawei.gallery.photoshare.ui;

class PhotoShareEditFriendsFragment$14 implements Runnable {
    final /* synthetic */ boolean val$isChecked;
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$14(PhotoShareEditFriendsFragment this$0, boolean isChecked) {
        this.this$0 = this$0;
        this.val$isChecked = isChecked;
    }

    public void run() {
        // Puts the only-friends switch back to its prior state; the flag is set first because
        // setChecked notifies listeners at once.
        this.this$0.mIsOnlyFrdNeedUpdateSwitch = true;
        this.this$0.mOnlyFrdSwitch.setChecked(!this.val$isChecked);
        this.this$0.mIsOnlyFrdSwitchCondition = !this.val$isChecked;
    }
}
