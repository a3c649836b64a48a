/*
 * Listens for paste progress and opens the target album after a successful paste. A success only
 * sets a flag, and the album activity is launched when the operation completes.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;

class ListAlbumSetFragmentPasteProgressListener extends MenuExecutor.SimpleProgressListener {
    final ListAlbumSetFragment fragment;
    /**
     * Set by any success and cleared at completion, so one completion launches at most once. A
     * completion with no success opens nothing.
     */
    private boolean isShouldTransferToAlbum = false;

    ListAlbumSetFragmentPasteProgressListener(ListAlbumSetFragment listAlbumSetFragment) {
        fragment = listAlbumSetFragment;
    }

    public void onProgressExecuteSuccess(String result) {
        isShouldTransferToAlbum = true;
    }

    public void onProgressComplete(int flags) {
        if (isShouldTransferToAlbum) {
            isShouldTransferToAlbum = false;
            Bundle data = new Bundle();
            // The media path is the encoded album-set path joined by "/" to the bucket id of the
            // relative form of the fragment's mTargetPath.
            data.putString("media-path", GallerySource.encodeGalleryAlbumSet(
                    "/gallery/album/entity/common/*", 1)
                    + "/" + GalleryUtils.getBucketId(
                    PhotoShareDataUtils.getRelativePath(fragment.mTargetPath)));
            Intent intent = new Intent(fragment.mContext, SlotAlbumActivity.class);
            intent.putExtras(data);
            intent.putExtra("change_album_cover_for_album_list", true);
            GalleryUtils.startActivityCatchSecurityEx(fragment.getActivity(), intent);
        }
    }
}
