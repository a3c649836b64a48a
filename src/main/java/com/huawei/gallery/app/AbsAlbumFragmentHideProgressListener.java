/*
 * Freezes the fragment's data loader while a menu operation runs and unfreezes it when the
 * operation completes, whatever result code it reports.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.ui.MenuExecutor;

class AbsAlbumFragmentHideProgressListener extends MenuExecutor.SimpleProgressListener {
	final AbsAlbumFragment fragment;

	AbsAlbumFragmentHideProgressListener(AbsAlbumFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onProgressStart() {
		this.fragment.mDataLoader.freeze();
	}
	
	public void onProgressComplete(int result) {
		this.fragment.mDataLoader.unfreeze();
	}
}
