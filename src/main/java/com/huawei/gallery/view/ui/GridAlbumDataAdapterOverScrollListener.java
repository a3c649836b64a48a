/*
 * Copies the recycler view's current over-scroll distance into the adapter's mOverScrollOffset
 * while over-scrolling, and resets it to zero when the over-scroll ends. The start callback does
 * nothing.
 */
package com.huawei.gallery.view.ui;

import com.huawei.uikit.hwrecyclerview.widget.HwOnOverScrollListener;

class GridAlbumDataAdapterOverScrollListener implements HwOnOverScrollListener {
    GridAlbumDataAdapterOverScrollListener(GridAlbumDataAdapter outer) {
        this.outer = outer;
    }

    @Override
    public void onOverScrolled(float downY) {
        outer.mOverScrollOffset = downY;
    }

    @Override
    public void onOverScrollEnd() {
        outer.mOverScrollOffset = 0;
    }

    @Override
    public void onOverScrollStart() {
    }

    private final GridAlbumDataAdapter outer;
}
