package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AbsAlbumFragment$5 extends Handler {
	final /* synthetic */ AbsAlbumFragment this$0;

	AbsAlbumFragment$5(AbsAlbumFragment fragment, Looper looper) {
		super(looper);
		this.this$0 = fragment;
	}

	public void handleMessage(Message message) {
		// Only message 1111 triggers deletion; any other what value is ignored.
		if (message.what == 1111) {
			this.this$0.onDelete();
		}
	}
}
