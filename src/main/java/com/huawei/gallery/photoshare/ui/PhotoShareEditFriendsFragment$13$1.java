package com.huawei.gallery.photoshare.ui;

class PhotoShareEditFriendsFragment$13$1 implements Runnable {
    final /* synthetic */ PhotoShareEditFriendsFragment$13 this$1;

    PhotoShareEditFriendsFragment$13$1(PhotoShareEditFriendsFragment$13 this$1) {
        this.this$1 = this$1;
    }

    /**
     * The flag is set before setChecked because setChecked fires the change listener at once.
     */
    public void run() {
        this.this$1.this$0.mIsNeedUpdateSwitch = true;
        this.this$1.this$0.mSwitch.setChecked(!this.this$1.val$isChecked);
        this.this$1.this$0.mIsLastSwicthCondition = !this.this$1.val$isChecked;
    }
}
