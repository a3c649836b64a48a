/*
 * Connects the album list fragment to the hand-off helper. No target paths are returned. Selected
 * images are gathered by the fragment's handleSelectedImages, with the activity given at
 * construction. The grid animator runs on the main looper over the fragment's data loader, current
 * selection and album list. The listener keeps only the fragment and activity and reads their
 * fields anew on each call.
 */
package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.data.HandOffHelper;
import com.huawei.gallery.util.HiLinkPrintUtils;

import java.util.Collections;
import java.util.List;

class ListAlbumSetFragmentHandOffListener extends HandOffHelper.HandOffListener {
    final AbstractGalleryActivity galleryActivity;
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragmentHandOffListener(ListAlbumSetFragment listAlbumSetFragment, LifecycleOwner owner,
            TabMode.TabState state, AbstractGalleryActivity abstractGalleryActivity) {
        super(owner, state);
        fragment = listAlbumSetFragment;
        galleryActivity = abstractGalleryActivity;
    }

    /**
     * Always empty. Images are supplied through processSelectedImageItems, per album, instead.
     */
    public List<String> getHandOffTargetPath() {
        return Collections.emptyList();
    }

    public void processSelectedImageItems(HandOffHelper.OnDataRetrievedCallback callback) {
        GalleryLog.debug(ListAlbumSetFragment.TAG, "process image by album");
        // The callback and the activity are passed on unchanged, so the fragment decides when the
        // callback is invoked.
        fragment.handleSelectedImages(callback, galleryActivity);
    }

    public void startHiLinkAnimator() {
        // The selection is read on the calling thread. The animator is posted to the main looper
        // with that list.
        List selectedImages = fragment.mSelectionManager.getSelected(false);
        // A new Handler bound to the main looper is made on every call, so the animator always
        // starts on the UI thread, whatever thread called this method.
        new Handler(
                Looper.getMainLooper()).post(() -> HiLinkPrintUtils.startHiLinkGridAnimator(
                        fragment.mAlbumSetDataLoader, selectedImages, fragment.mAlbumSetList));
    }
}
