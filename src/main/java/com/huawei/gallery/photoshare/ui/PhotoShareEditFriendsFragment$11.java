package com.huawei.gallery.photoshare.ui;

class PhotoShareEditFriendsFragment$11 implements Runnable {
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$11(PhotoShareEditFriendsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * setData must come before notifyDataSetChanged so the redraw sees the current invited list.
     */
    public void run() {
        this.this$0.mReceiverAdapter.setData(this.this$0.mInvitedFriendsList);
        this.this$0.mReceiverAdapter.notifyDataSetChanged();
    }
}
