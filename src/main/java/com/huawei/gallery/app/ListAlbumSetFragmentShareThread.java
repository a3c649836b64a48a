/*
 * Named thread that passes the given file list to the fragment's addPhotosToShare, so that work
 * runs off the calling thread.
 */
package com.huawei.gallery.app;

import java.util.ArrayList;

class ListAlbumSetFragmentShareThread extends Thread {
    final ArrayList fileList;
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragmentShareThread(ListAlbumSetFragment listAlbumSetFragment, String name,
            ArrayList arrayList) {
        super(name);
        fragment = listAlbumSetFragment;
        fileList = arrayList;
    }

    public void run() {
        fragment.addPhotosToShare(fileList);
    }
}
