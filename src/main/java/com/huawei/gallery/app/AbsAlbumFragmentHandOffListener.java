/*
 * Connects the hand-off helper to an album fragment, and each callback forwards to the fragment.
 * Where the fragment needs an activity, the one given at construction is passed along. The
 * lifecycle owner, tab state and working state go only to the base listener.
 */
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
class AbsAlbumFragmentHandOffListener extends HandOffHelper.HandOffListener {
	final AbsAlbumFragment fragment;
	final AbstractGalleryActivity galleryActivity;

	AbsAlbumFragmentHandOffListener(AbsAlbumFragment fragment, LifecycleOwner owner, TabMode.TabState tabState, HandOffHelper.WorkingState workingState, AbstractGalleryActivity abstractGalleryActivity) {
		super(owner, tabState, workingState);
		this.fragment = fragment;
		this.galleryActivity = abstractGalleryActivity;
	}

	public void processSelectedImageItems(HandOffHelper.OnDataRetrievedCallback callback) {
		this.fragment.handleSelectedImages(callback, this.galleryActivity);
	}

	public List<String> getHandOffTargetPath() {
		// Paths come from the selection within mMediaSet, not from a photo browser.
		GalleryLog.debug(AbsAlbumFragment.TAG, "mCurrentPhotoBrowser is not active, get file paths from album");
		// The fragment's selection manager and media set are read when this is called, not at
		// construction, so the paths reflect the selection at the moment hand-off asks.
		return DataUtils.getSelectedFilePath(this.fragment.mSelectionManager, this.galleryActivity, this.fragment.mMediaSet);
	}

	public void startHiLinkAnimator() {
		this.fragment.startAnimator();
	}
}
