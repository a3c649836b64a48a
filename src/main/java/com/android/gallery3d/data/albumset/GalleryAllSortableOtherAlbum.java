/*
 * Lists the contents of the "other" album. It reuses the parent's gathering and double sort, but
 * its filter keeps only the albums that isOtherAlbum accepts and may then add a gray-album divider
 * of type 19. mergeAlbums does nothing here, so no albums are folded away. The set returns an
 * empty cover list and reports that it does not support selection.
 */
package com.android.gallery3d.data.albumset;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.utils.AlbumSortHelper;

import java.util.ArrayList;

public class GalleryAllSortableOtherAlbum extends GalleryAllSortableAlbumSet {

    public GalleryAllSortableOtherAlbum(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    public synchronized MediaItem[] getMultiCoverMediaItem() {
        return new MediaItem[0];
    }

    @Override
    protected void mergeAlbums(ListAlbumPreloadingData data, ArrayList<MediaSet> albums) {
    }

    @Override
    protected synchronized void filterAlbums(ArrayList<MediaSet> albums) {
        if (albums == null) {
            return;
        }
        // Keeps only section 4 and 5 albums (subject to the virtual-album rule in isOtherAlbum),
        // using the sort data from the first sortAlbums pass.
        removeAlbum(albums, object -> {
            AlbumSortHelper.AlbumSortData data = mSortMap.get(object);
            return !isOtherAlbum(object, data);
        });
        AlbumSet blackSet = getAlbumSet("/local/pullblack");
        ArrayList<MediaSet> subs = blackSet.getSubMediaSets(null, 0);
        // The gray divider is added when any remaining album is gray or the pull-black set has
        // sub-albums. Example: an empty list plus one pull-black sub-album still yields the
        // divider.
        addVirtualAlbum(albums, "/virtual/guide/divide/grayalbum",
                19,
                object -> {
                    AlbumSortHelper.AlbumSortData data = mSortMap.get(object);
                    return isGrayAlbum(object, data);
                }, subs.size() > 0);
    }

    @Override
    public boolean isSupportSelected() {
        return false;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.other_album);
    }
}
