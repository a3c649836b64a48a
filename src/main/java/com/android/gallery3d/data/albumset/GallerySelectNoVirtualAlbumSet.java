/*
 * Like GallerySelectionAlbumSet, but merges only the preferential and common entity album sets,
 * leaving out the virtual set, each built with the select type decoded from this set's path.
 */
package com.android.gallery3d.data.albumset;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.Path;

import java.util.ArrayList;
import java.util.List;

public class GallerySelectNoVirtualAlbumSet extends GallerySelectionAlbumSet {
    public GallerySelectNoVirtualAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected synchronized void initMergeSet() {
        List<AlbumSet> albumSets = new ArrayList<>();
        // Preferential albums come before common ones in the merged list.
        albumSets.add(getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/preferential/*", mSelectType)));
        albumSets.add(getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/common/*", mSelectType)));
        mMergeSet.clear();
        mMergeSet.addAll(albumSets);
    }
}
