/*
 * Hides the fragment's details view when DetailsHelper reports that the details were closed.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.ui.DetailsHelper;

class AbsAlbumFragmentDetailsCloseListener implements DetailsHelper.CloseListener {
	final AbsAlbumFragment fragment;

	AbsAlbumFragmentDetailsCloseListener(AbsAlbumFragment fragment) {
		this.fragment = fragment;
	}

	public void onClose() {
		this.fragment.hideDetails();
	}
}
