package com.huawei.gallery.app;

class ListAlbumSetFragment$7 implements Runnable {
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragment$7(ListAlbumSetFragment listAlbumSetFragment) {
        fragment = listAlbumSetFragment;
    }

    public void run() {
        // Unlike the download runnable, this does not check mListAlbumSetDialog for null.
        fragment.mListAlbumSetDialog.dismissProgressDialog();
    }
}
