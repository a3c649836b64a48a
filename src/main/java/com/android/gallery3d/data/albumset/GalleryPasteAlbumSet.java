/*
 * Builds the album source for a paste target from preferential and common entity album sets,
 * covering the internal storage and each outer gallery storage mounted for the current user.
 * Selection handling and merging come from GallerySelectionAlbumSet; this class only changes which
 * child sets are merged and what is watched. Each child set is looked up once, and this set
 * listens for its changes when it is newly created, so a change in any child reloads the merged
 * list.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.storage.GalleryStorageManager;

import java.util.ArrayList;
import java.util.List;

public class GalleryPasteAlbumSet extends GallerySelectionAlbumSet {
    public GalleryPasteAlbumSet(Path path, GalleryApp app) {
        super(path, app);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[]{GalleryPreferentialEntityAlbumSet.URI, GalleryCommonEntityAlbumSet.URI,
            GalleryAlbum.URI};
    }

    @Override
    protected AlbumSet getAlbumSet(String path) {
        Path p = Path.fromString(path);
        // Holds the lock on the Path object across peek and create, so callers locking that same
        // object cannot both create the set and both add this listener.
        synchronized (p) {
            AlbumSet mAlbumSet = (AlbumSet) mApplication.getDataManager().peekMediaObject(p).orElse(null);

            if (mAlbumSet == null) {
                mAlbumSet = (AlbumSet) mApplication.getDataManager().getMediaObject(p).orElse(null);
                if (mAlbumSet != null) {
                    mAlbumSet.addContentListener(this);
                }
            }
            return mAlbumSet;
        }
    }

    /**
     * Merge order: preferential internal set, preferential sets of each outer storage, then common
     * internal, then common sets of each outer storage, all with select type 1 and storage id 0
     * for internal.
     */
    @Override
    protected synchronized void initMergeSet() {
        List<AlbumSet> albumSets = new ArrayList<>();
        albumSets.add(
                getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/preferential/*", 1, 0)));
        // Asked once per call, so storages mounted later join only on the next initMergeSet.
        List<String> galleryStorageIds = GalleryStorageManager.getInstance().getOuterGalleryStorageIdsMountedOnCurrentUser();
        int size = galleryStorageIds.size();
        for (int i = 0; i < size; i++) {
            albumSets.add(
                    getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/preferential/*", 1,
                            galleryStorageIds.get(i))));
        }
        albumSets.add(
                getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/common/*", 1, 0)));
        int outerSize = galleryStorageIds.size();
        for (int i = 0; i < outerSize; i++) {
            albumSets.add(
                    getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/common/*", 1,
                            galleryStorageIds.get(i))));
        }
        // The old sets are replaced only after the whole new list is built.
        mMergeSet.clear();
        mMergeSet.addAll(albumSets);
    }

    @Override
    public String getName() {
        return "";
    }
}
