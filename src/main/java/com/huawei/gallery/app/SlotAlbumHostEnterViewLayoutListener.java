/*
 * Waits on grid layouts until the first content item view exists, then gives that view to the
 * album animator as the shared element for the enter transition and tries to start it.
 */
package com.huawei.gallery.app;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

class SlotAlbumHostEnterViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostEnterViewLayoutListener(SlotAlbumHost slotAlbumhost) {
        slotAlbumHost = slotAlbumhost;
    }

    @Override
    public void onGlobalLayout() {
        RecyclerView.LayoutManager layoutManager = slotAlbumHost.mGridPhotoView.getLayoutManager();
        if (layoutManager == null) {
            return;
        } else {
            // Uses position 1 when the album supports sorting, because position 0 then holds the
            // sort header; otherwise it uses position 0.
            View view = layoutManager.findViewByPosition(slotAlbumHost.isAlbumSupportSort() ? 1
                    : 0);
            if (view != null) {
                slotAlbumHost.mAlbumAnimator.setEnterShareView(view);
                slotAlbumHost.mAlbumAnimator.animatorViewReady();
                // Removing the listener once the view is found sets up the animator only once;
                // until then this check runs on every global layout.
                slotAlbumHost.mGridPhotoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                slotAlbumHost.tryStartEnterTransition();
            }
            return;
        }
    }
}
