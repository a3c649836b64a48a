/*
 * Progress callbacks for a delete run by MenuExecutor. The host's data loader stays frozen from
 * start to completion, and a favorite album with pending favorite operations also starts the
 * host's delete animation.
 */
package com.huawei.gallery.app;

import com.android.gallery3d.ui.MenuExecutor;

class SlotAlbumHostDeleteProgressListener extends MenuExecutor.SimpleProgressListener {

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostDeleteProgressListener(SlotAlbumHost slotAlbumhost) {
        slotAlbumHost = slotAlbumhost;
    }

    @Override
    public void onProgressStart() {
        if (slotAlbumHost.mIsFavoriteAlbum && slotAlbumHost.mFavoriteOprSet != null
                && slotAlbumHost.mFavoriteOprSet.size() > 0) {
            slotAlbumHost.startDeleteAnimation(false, true);
        }
        slotAlbumHost.mDataLoader.freeze();
    }

    @Override
    public void onProgressComplete(int result) {
        slotAlbumHost.mDataLoader.unfreeze();
    }
}
