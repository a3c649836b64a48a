/*
 * Runnable that refreshes the main search view's query hint for the fragment's gallery context. It
 * does this only when the search feature reports support in this process, and does nothing
 * otherwise.
 */
package com.huawei.gallery.app;

import android.app.Activity;

import com.huawei.gallery.feature.search.SearchFeatureWrapper;

class ListAlbumSetFragmentSearchHintUpdater implements Runnable {
    final Activity activity;
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragmentSearchHintUpdater(ListAlbumSetFragment listAlbumSetFragment, Activity activity) {
        fragment = listAlbumSetFragment;
        this.activity = activity;
    }

    public void run() {
        if (SearchFeatureWrapper.getInstanceInAppProcess(activity).isSupported()) {
            SearchFeatureWrapper.getInstanceInAppProcess(activity)
                    .updateMainSearchViewQueryHint(fragment.getGalleryContext(),
                            fragment.mInnerSearchView);
        }
    }
}
