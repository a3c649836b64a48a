package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Passes every message to the fragment on the thread of the given looper.
 */
class AbsAlbumFragment$4 extends Handler {
	final /* synthetic */ AbsAlbumFragment this$0;

	AbsAlbumFragment$4(AbsAlbumFragment fragment, Looper looper) {
		super(looper);
		this.this$0 = fragment;
	}

	public void handleMessage(Message message) {
		this.this$0.onHandleMessage(message);
	}
}
