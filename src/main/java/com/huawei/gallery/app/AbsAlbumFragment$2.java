package com.huawei.gallery.app;

import com.android.gallery3d.ui.MenuExecutor;

/**
 * Freezes the loader for the whole operation and unfreezes it on completion, whatever the result
 * code.
 */
class AbsAlbumFragment$2 extends MenuExecutor.SimpleProgressListener {
	final /* synthetic */ AbsAlbumFragment this$0;

	AbsAlbumFragment$2(AbsAlbumFragment fragment) {
		this.this$0 = fragment;
	}
	
	public void onProgressStart() {
		this.this$0.mDataLoader.freeze();
	}
	
	public void onProgressComplete(int result) {
		this.this$0.mDataLoader.unfreeze();
	}
}
