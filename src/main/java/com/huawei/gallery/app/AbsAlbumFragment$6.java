package com.huawei.gallery.app;

import androidx.lifecycle.LifecycleOwner;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.data.HandOffHelper;
import com.huawei.util.DataUtils;

import java.util.List;

/**
 * Supplies hand-off data from this fragment's selection, using the activity captured at
 * construction.
 */
class AbsAlbumFragment$6 extends HandOffHelper.HandOffListener {
	final /* synthetic */ AbsAlbumFragment this$0;
	final /* synthetic */ AbstractGalleryActivity val$galleryActivity;

	AbsAlbumFragment$6(AbsAlbumFragment fragment, LifecycleOwner owner, TabMode.TabState tabState, HandOffHelper.WorkingState workingState, AbstractGalleryActivity abstractGalleryActivity) {
		super(owner, tabState, workingState);
		this.this$0 = fragment;
		this.val$galleryActivity = abstractGalleryActivity;
	}

	public void processSelectedImageItems(HandOffHelper.OnDataRetrievedCallback callback) {
		this.this$0.handleSelectedImages(callback, this.val$galleryActivity);
	}

	public List<String> getHandOffTargetPath() {
		// Paths come from the selection within mMediaSet, not from a photo browser.
		GalleryLog.debug(AbsAlbumFragment.TAG, "mCurrentPhotoBrowser is not active, get file paths from album");
		return DataUtils.getSelectedFilePath(this.this$0.mSelectionManager, this.val$galleryActivity, this.this$0.mMediaSet);
	}

	public void startHiLinkAnimator() {
		this.this$0.startAnimator();
	}
}
