/*
 * Exposes one child, the hidden album at a fixed path, as this set's only sub-set. No URIs are
 * watched, so changes reach this set through the content listener it places on that child.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;

import java.util.ArrayList;
import java.util.List;

/** Gallery3D custom Hidden Virtual Album Set implementation*/
public class GalleryVirtualHiddenAlbumSet extends AlbumSet {

    public GalleryVirtualHiddenAlbumSet(Path path, GalleryApp application) {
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
        
        Path path = Path.fromString("/gallery/album/virtual/hidden/single");
        // The child is taken from the cache when present; this set registers as its listener only
        // when it had to create it, and the list returned holds just that one entry.
        synchronized (path) {
            MediaSet hiddenAlbum = (MediaSet) mApplication.getDataManager().peekMediaObject(path);
            if (hiddenAlbum == null) {
                hiddenAlbum = (MediaSet) mApplication.getDataManager().getMediaObject(path);
                hiddenAlbum.addContentListener(this);
            }
            subMediaSets.add(hiddenAlbum);
        }

        return (ArrayList<MediaSet>) subMediaSets;
    }
}
