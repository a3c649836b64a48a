/*
 * Selection preview browser opened from the host album. It hands back the host's selection manager
 * instead of creating a new one, so selections made in the preview and in the album grid change
 * the same SelectionManager.
 */
package com.huawei.gallery.app;

import android.view.ViewGroup;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.ui.SelectionManager;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;

class SlotAlbumHostSelectionPreviewPhotoBrowser extends SelectionPreviewPhotoBrowser {

    final SlotAlbumHost slotAlbumHost;

    SlotAlbumHostSelectionPreviewPhotoBrowser(SlotAlbumHost slotAlbumhost, AbstractGalleryFragment abstractgalleryfragment, AbstractGalleryActivity abstractgalleryactivity, PhotoBrowserContract.Model model, ViewGroup viewgroup) {
        super(abstractgalleryfragment, abstractgalleryactivity, model, viewgroup);
        slotAlbumHost = slotAlbumhost;
    }

    @Override
    protected SelectionManager createSelectionManager(GalleryContext galleryContext) {
        return slotAlbumHost.getSelectionManager();
    }
}
