package com.huawei.gallery.app;

import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.MenuExecutor;

/**
 * Freezes the loader when deleting starts and passes the last set toast text, possibly null, on
 * completion.
 */
class AbsAlbumFragment$1 extends MenuExecutor.SimpleSlotDeleteProgressListener {
	final /* synthetic */ AbsAlbumFragment this$0;
	private String toastContent = null;
	
	AbsAlbumFragment$1(AbsAlbumFragment fragment) {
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
	}

	public void onProgressDoneDeleteAlbum(boolean forceMoveCompleted) {
		// Deletes the album only after a completed forced move with everything selected.
		if (this.this$0.mSelectionManager.inSelectAllMode() && forceMoveCompleted && (this.this$0.mMediaSet instanceof GalleryEntityAlbum)) {
			this.this$0.mMediaSet.delete();
		}
	}
}
