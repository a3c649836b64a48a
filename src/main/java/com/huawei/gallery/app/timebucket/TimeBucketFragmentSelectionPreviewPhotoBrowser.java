/*
 * Lets the timeline's selection preview use the fragment's own selection instead of a new one. The
 * fragment is kept separately from the galleryFragment that is passed to the base browser.
 */
package com.huawei.gallery.app.timebucket;

import android.view.ViewGroup;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;

class TimeBucketFragmentSelectionPreviewPhotoBrowser extends SelectionPreviewPhotoBrowser {
    final TimeBucketFragment timeBucketFragment;

    /**
     * The timeline fragment is needed only to fetch its selection manager; galleryFragment,
     * activity, model and container go to the base browser unchanged.
     */
    TimeBucketFragmentSelectionPreviewPhotoBrowser(TimeBucketFragment fragment, AbstractGalleryFragment galleryFragment,
            AbstractGalleryActivity activity, PhotoBrowserContract.Model model, ViewGroup container) {
        super(galleryFragment, activity, model, container);
        timeBucketFragment = fragment;
    }

    /**
     * Returns the fragment's own selection manager instead of creating one, so the preview and the
     * grid share a single selection state.
     */
    @Override
    protected SelectionManager createSelectionManager(GalleryContext context) {
        // No new manager is created here: whatever the fragment holds at call time is returned, so
        // changes made in the preview show up in the grid.
        return this.timeBucketFragment.getSelectionManager();
    }
}
