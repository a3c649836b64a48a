/*
 * Handler on the given looper that forwards every message, whatever its code, to the fragment's
 * onHandleMessage.
 */
package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AbsAlbumFragmentHandler extends Handler {
	final AbsAlbumFragment fragment;

	AbsAlbumFragmentHandler(AbsAlbumFragment fragment, Looper looper) {
		super(looper);
		this.fragment = fragment;
	}

	public void handleMessage(Message message) {
		this.fragment.onHandleMessage(message);
	}
}
