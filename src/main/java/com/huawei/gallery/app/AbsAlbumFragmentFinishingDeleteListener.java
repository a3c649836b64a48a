/*
 * Delete progress callbacks for an album fragment that, on completion, pass the result and any
 * toast text set earlier to the fragment and then finish the hosting activity.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.MenuExecutor;

class AbsAlbumFragmentFinishingDeleteListener extends MenuExecutor.SimpleSlotDeleteProgressListener {
	final AbsAlbumFragment fragment;
	private String toastContent = null;
	
	AbsAlbumFragmentFinishingDeleteListener(AbsAlbumFragment fragment) {
		this.fragment = fragment;
	}

	public void setOnCompleteToastContent(String toast) {
		this.toastContent = toast;
	}
	
	public void onDeleteStart() {
		this.fragment.onDbDeleteStart();
		// Freezing the loader on start keeps it from reloading while rows are being removed.
		this.fragment.mDataLoader.freeze();
	}
	
	public void onProgressComplete(int result) {
		this.fragment.onDeleteProgressComplete(result, this.toastContent);
		// Runs only after the fragment has received the result, so the activity is still available
		// while the fragment reports it.
		Utils.safeFinishActivity(this.fragment.getActivity());
	}

	public void onProgressDoneDeleteAlbum(boolean forceMoveCompleted) {
		if (this.fragment.mSelectionManager.inSelectAllMode() && forceMoveCompleted
				&& (this.fragment.mMediaSet instanceof GalleryEntityAlbum)) {
			this.fragment.mMediaSet.delete();
		}
	}
}
