/*
 * Presents the recycle album at a fixed path as this set's single sub-set. It watches no URIs and
 * learns of changes only through the content listener it attaches to that album.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;

import java.util.ArrayList;
import java.util.List;

/** Gallery3D custom Recycle Virtual Album Set implementation*/
public class GalleryVirtualRecycleAlbumSet extends AlbumSet {

    public GalleryVirtualRecycleAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    public String getName() { return null; }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[]{
        };
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData listAlbumPreloadingData, int intionalType) {
        List<MediaSet> subMediaSets = new ArrayList<MediaSet>(3);
        
        Path path = Path.fromString("/gallery/album/virtual/recycle/single");
        // Looks in the cache before creating the album; the listener is added only on creation,
        // and the returned list always has exactly one element.
        synchronized (path) {
            MediaSet recycleAlbum = (MediaSet) mApplication.getDataManager().peekMediaObject(path);
            if (recycleAlbum == null) {
                recycleAlbum = (MediaSet) mApplication.getDataManager().getMediaObject(path);
                recycleAlbum.addContentListener(this);
            }
            subMediaSets.add(recycleAlbum);
        }

        return (ArrayList<MediaSet>) subMediaSets;
    }
}
