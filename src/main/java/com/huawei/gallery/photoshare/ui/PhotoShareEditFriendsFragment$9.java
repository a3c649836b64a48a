package com.huawei.gallery.photoshare.ui;

import android.os.Handler;
import android.os.Message;

class PhotoShareEditFriendsFragment$9 extends Handler {
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$9(PhotoShareEditFriendsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Messages run on the looper of the thread that built this handler.
     */
    public void handleMessage(Message msg) {
        this.this$0.onHandleMessage(msg);
    }
}
