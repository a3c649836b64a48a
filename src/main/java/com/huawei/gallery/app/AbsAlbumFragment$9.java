package com.huawei.gallery.app;

import com.android.gallery3d.ui.DetailsHelper;

/**
 * Closing the details view hides the details in the fragment.
 */
class AbsAlbumFragment$9 implements DetailsHelper.CloseListener {
	final /* synthetic */ AbsAlbumFragment this$0;

	AbsAlbumFragment$9(AbsAlbumFragment fragment) {
		this.this$0 = fragment;
	}

	public void onClose() {
		this.this$0.hideDetails();
	}
}
