/*
 * Runnable that shows the fragment's progress dialog with the downloading-task text. It does
 * nothing when the dialog helper is null.
 */
package com.huawei.gallery.app;

import com.huawei.photos.R;

class ListAlbumSetFragmentShowDownloadDialogRunnable implements Runnable {
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragmentShowDownloadDialogRunnable(ListAlbumSetFragment listAlbumSetFragment) {
        fragment = listAlbumSetFragment;
    }

    public void run() {
        if (fragment.mListAlbumSetDialog != null) {
            fragment.mListAlbumSetDialog.showProgressDialog(fragment.getActivity().getResources()
                    .getString(R.string.photoshare_add_downloading_task), false);
        }
    }
}
