/*
 * Dismisses the fragment's progress dialog when run, reading mListAlbumSetDialog at run time
 * rather than at construction.
 */
package com.huawei.gallery.app;

class ListAlbumSetFragmentDismissProgressRunnable implements Runnable {
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragmentDismissProgressRunnable(ListAlbumSetFragment listAlbumSetFragment) {
        fragment = listAlbumSetFragment;
    }

    public void run() {
        fragment.mListAlbumSetDialog.dismissProgressDialog();
    }
}
