/*
 * Exposes as its only child the hidden virtual album at the fixed
 * "/gallery/album/virtual/hidden/single" path, giving a list of zero or one element. It watches no
 * URIs and has a null name. The album is taken from the data manager's cache when present.
 * Otherwise it is created, and this set subscribes to its content changes.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;

import java.util.ArrayList;

public class GalleryVirtualHiddenAlbumSet extends AlbumSet {
    private static final int DEFAULT_LIST_SIZE = 3;

    public GalleryVirtualHiddenAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[0];
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int count) {
        // The list never holds more than one element. DEFAULT_LIST_SIZE only sets the initial
        // capacity.
        ArrayList<MediaSet> mediaSets = new ArrayList<>(DEFAULT_LIST_SIZE);
        MediaSet mediaSet = null;
        Path path = Path.fromString("/gallery/album/virtual/hidden/single");
        synchronized (path) {
            MediaObject object = mApplication.getDataManager()
                    .peekMediaObject(path).orElse(null);
            mediaSet = object instanceof MediaSet ? (MediaSet) object : null;
            // Only a newly created album gets this set as its content listener. A cached one is
            // reused as it is.
            if (mediaSet == null) {
                MediaObject mediaObject = mApplication.getDataManager()
                        .getMediaObject(path).orElse(null);
                if (mediaObject instanceof MediaSet) {
                    mediaSet = (MediaSet) mediaObject;
                    mediaSet.addContentListener(this);
                }
            }
        }
        // When no MediaSet exists at the path, an empty list is returned.
        if (mediaSet != null) {
            mediaSets.add(mediaSet);
        }
        return mediaSets;
    }

    @Override
    public String getName() {
        return null;
    }
}
