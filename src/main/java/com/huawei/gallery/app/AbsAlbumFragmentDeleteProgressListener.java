/*
 * Delete progress callbacks for an album fragment: start notifies the fragment and freezes its
 * data loader, and completion passes the result plus any toast text set beforehand.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.MenuExecutor;

class AbsAlbumFragmentDeleteProgressListener extends MenuExecutor.SimpleSlotDeleteProgressListener {
	final AbsAlbumFragment fragment;
	private String toastContent = null;
	
	AbsAlbumFragmentDeleteProgressListener(AbsAlbumFragment fragment) {
		this.fragment = fragment;
	}

	public void setOnCompleteToastContent(String toast) {
		// Must be set before completion to appear in the report; otherwise null is passed.
		this.toastContent = toast;
	}
	
	public void onDeleteStart() {
		this.fragment.onDbDeleteStart();
		this.fragment.mDataLoader.freeze();
	}
	
	public void onProgressComplete(int result) {
		this.fragment.onDeleteProgressComplete(result, this.toastContent);
	}

	public void onProgressDoneDeleteAlbum(boolean forceMoveCompleted) {
		// The album itself is deleted only when all items were selected, the forced move finished,
		// and the set is a GalleryEntityAlbum.
		if (this.fragment.mSelectionManager.inSelectAllMode() && forceMoveCompleted && (this.fragment.mMediaSet instanceof GalleryEntityAlbum)) {
			this.fragment.mMediaSet.delete();
		}
	}
}
