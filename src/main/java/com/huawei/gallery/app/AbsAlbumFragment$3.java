package com.huawei.gallery.app;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.MenuExecutor;

/**
 * Works like the other delete listener, but also finishes the hosting activity once completion is
 * reported.
 */
class AbsAlbumFragment$3 extends MenuExecutor.SimpleSlotDeleteProgressListener {
	final /* synthetic */ AbsAlbumFragment this$0;
	private String toastContent = null;
	
	AbsAlbumFragment$3(AbsAlbumFragment fragment) {
		this.this$0 = fragment;
	}

	public void setOnCompleteToastContent(String toast) {
		this.toastContent = toast;
	}
	
	public void onDeleteStart() {
		this.this$0.onDbDeleteStart();
		this.this$0.mDataLoader.freeze();
	}
	
	public void onProgressComplete(int result) {
		this.this$0.onDeleteProgressComplete(result, this.toastContent);
		// The activity is finished only after the completion handling above has run.
		Utils.safeFinishActivity(this.this$0.getActivity());
	}

	public void onProgressDoneDeleteAlbum(boolean forceMoveCompleted) {
		// Deletes the album only for an entity album after a completed forced move with everything
		// selected.
		if (this.this$0.mSelectionManager.inSelectAllMode() && forceMoveCompleted
				&& (this.this$0.mMediaSet instanceof GalleryEntityAlbum)) {
			this.this$0.mMediaSet.delete();
		}
	}
}
