/*
 * Exposes the single recycle virtual album at a fixed path, but only while it appears to contain
 * items. It watches GalleryRecycleAlbum.RECYCLE_FLAG_URI. The album is taken from the cache, or
 * created with this set subscribed to it. Its item count comes from the preloaded data when given,
 * otherwise from the album itself, and a local recycle query is the fallback.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.album.LocalRecycleAlbum;

import java.util.ArrayList;

public class GalleryVirtualRecycleAlbumSet extends AlbumSet {
    private static final int DEFAULT_LIST_SIZE = 3;

    public GalleryVirtualRecycleAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[] {
            GalleryRecycleAlbum.RECYCLE_FLAG_URI
        };
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int count) {
        ArrayList<MediaSet> mediaSets = new ArrayList<MediaSet>(DEFAULT_LIST_SIZE);
        MediaSet mediaSet = null;
        Path path = Path.fromString("/gallery/album/virtual/recycle/single");
        // Only a newly created album gets this set as its content listener. A cached one is reused
        // as it is.
        synchronized (path) {
            MediaObject object = mApplication.getDataManager()
                    .peekMediaObject(path).orElse(null);
            mediaSet = object instanceof MediaSet ? (MediaSet) object : null;
            if (mediaSet == null) {
                MediaObject mediaObject = mApplication.getDataManager()
                        .getMediaObject(path).orElse(null);
                if (mediaObject instanceof MediaSet) {
                    mediaSet = (MediaSet) mediaObject;
                    mediaSet.addContentListener(this);
                }
            }
        }
        if (mediaSet != null) {
            int recycleCount = 0;
            // Preloaded data wins over the album's own count, so a stale preload count is used as
            // is.
            if (data != null) {
                recycleCount = data.getCount(ListAlbumPreloadingData.VirtualType.RECYCLE);
            } else {
                recycleCount = mediaSet.getMediaItemCount();
            }
            // A zero count still lets the album in when LocalRecycleAlbum.queryCount finds local
            // items. Example: a preloaded RECYCLE count of 0 with a local query of 2 still adds
            // the album.
            if (recycleCount > 0) {
                mediaSets.add(mediaSet);
            } else if (LocalRecycleAlbum.queryCount(mApplication.getContentResolver()) > 0) {
                mediaSets.add(mediaSet);
            }
        }
        return mediaSets;
    }

    @Override
    public String getName() {
        return null;
    }
}
