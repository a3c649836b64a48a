/*
 * Declares the album cover view contract: showing a bubble tip through a handler, and hiding it.
 */
package com.huawei.gallery.app.picker.contract;

import android.os.Handler;

import com.huawei.gallery.contracts.ActionContract;

public interface Contract {
    interface AlbumCoverActionView extends ActionContract.View {
        void showAlbumSetBubbleTips(boolean show, Handler handler);

        void hideAlbumSetBubbleTips();
    }
}
