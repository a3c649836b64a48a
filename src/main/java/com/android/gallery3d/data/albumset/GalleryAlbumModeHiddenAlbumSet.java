/*
 * Lists as its sub-sets the albums whose album-table row has hide = 1. Each one is looked up
 * through the data manager at this set's path plus the album id, and albums with no items are left
 * out. It watches the album and media URIs and takes its name from the hidden-albums string.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden albums, each as an album of its own ("/gallery/album/hidden/albummode").
 */
public class GalleryAlbumModeHiddenAlbumSet extends AlbumSet {
    private static final Uri[] WATCH_URIS = {GalleryAlbum.URI, GalleryMedia.URI};

    public GalleryAlbumModeHiddenAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        // A copy is returned so that a caller writing into the array cannot change the shared
        // static one.
        return WATCH_URIS.clone();
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int type) {
        ArrayList<MediaSet> albums = new ArrayList<>();
        List<GalleryAlbum> hidden = GalleryAlbum.query("hide = 1", null, null);
        // A null query result gives an empty list.
        if (hidden == null) {
            return albums;
        }
        for (GalleryAlbum album : hidden) {
            // Albums the data manager cannot resolve, or that currently hold no items, are
            // dropped.
            mApplication.getDataManager().getMediaSet(mPath.getChild(album.getAlbumId()))
                    .filter(set -> set.getMediaItemCount() > 0).ifPresent(albums::add);
        }
        return albums;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.hide_albums);
    }
}
