package com.huawei.gallery.app;

import java.util.ArrayList;

class ListAlbumSetFragment$5 extends Thread {
    final ArrayList fileList;
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragment$5(ListAlbumSetFragment listAlbumSetFragment, String name,
            ArrayList arrayList) {
        super(name);
        fragment = listAlbumSetFragment;
        fileList = arrayList;
    }

    /**
     * Runs addPhotosToShare on this thread with the list captured at construction.
     */
    public void run() {
        fragment.addPhotosToShare(fileList);
    }
}
