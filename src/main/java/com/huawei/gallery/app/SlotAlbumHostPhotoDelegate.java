/*
 * Links BasePhotoDelegate to the host. Sliding-window updates go to the host's data adapter, and
 * the initial target position skips the sort header in sortable albums, so a sortable album starts
 * at 1.
 */
package com.huawei.gallery.app;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;

class SlotAlbumHostPhotoDelegate extends BasePhotoDelegate {

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostPhotoDelegate(SlotAlbumHost slotAlbumhost, RecyclerView.LayoutManager layoutmanager, BaseFastScroller basefastscroller) {
        super(layoutmanager, basefastscroller);
        slotAlbumHost = slotAlbumhost;
    }

    @Override
    public void updateSlingWindow(int slingStart) {
        slotAlbumHost.mDataAdapter.updateSlidingWindow(slingStart);
    }

    @Override
    protected int getInitTargetPosition() {
        return slotAlbumHost.isAlbumSupportSort() ? 1 : 0;
    }
}
