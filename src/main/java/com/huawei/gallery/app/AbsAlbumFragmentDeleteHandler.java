/*
 * Handler bound to the given looper that calls the fragment's onDelete only for MSG_DELETE
 * messages and ignores every other message.
 */
package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AbsAlbumFragmentDeleteHandler extends Handler {
	final AbsAlbumFragment fragment;

	AbsAlbumFragmentDeleteHandler(AbsAlbumFragment fragment, Looper looper) {
		super(looper);
		this.fragment = fragment;
	}

	public void handleMessage(Message message) {
		if (message.what == AbsAlbumFragment.MSG_DELETE) {
			this.fragment.onDelete();
		}
	}
}
