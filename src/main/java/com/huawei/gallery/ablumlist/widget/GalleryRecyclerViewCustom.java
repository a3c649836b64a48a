/*
 * Holds the shared vertical-scroll rule for the gallery recycler views, which pass in themselves
 * through `ICustomRecyclerView` so the rule can fall back to the base view's own answer.
 */
package com.huawei.gallery.ablumlist.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.ui.fastscroller.FastCanScrollLookUp;

public class GalleryRecyclerViewCustom {
    private static final String TAG = LogTags.getAppTag("GalleryRecyclerViewCustom");

    private boolean mIsDisallowUpOverScroll = false;
    private boolean mIsDisallowDownOverScroll = false;

    private ICustomRecyclerView mCustomRecyclerView;

    public GalleryRecyclerViewCustom(ICustomRecyclerView view) {
        mCustomRecyclerView = view;
    }

    public void setDisallowUpOverScroll(boolean isDisallow) {
        mIsDisallowUpOverScroll = isDisallow;
    }

    public void setDisallowDownOverScroll(boolean isDisallow) {
        mIsDisallowDownOverScroll = isDisallow;
    }

    /**
     * Order of checks: a disallow flag for the requested direction forces true first. `direction`
     * < 0 means up and > 0 means down; 0 skips both flags. Next, an adapter implementing
     * `FastCanScrollLookUp` decides. Otherwise the base view's `canScrollVertically` is used.
     */
    public boolean canScrollVertically(int direction, RecyclerView.Adapter adapter) {
        if (direction < 0 && mIsDisallowUpOverScroll) {
            return true;
        } else if (direction > 0 && mIsDisallowDownOverScroll) {
            return true;
        }

        if (adapter instanceof FastCanScrollLookUp) {
            return ((FastCanScrollLookUp) adapter).canScrollVertically(direction);
        } else {
            return mCustomRecyclerView.superCanScrollVertically(direction);
        }
    }
}
