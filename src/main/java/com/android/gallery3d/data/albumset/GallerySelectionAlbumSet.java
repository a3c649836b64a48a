/*
 * Base selection source that merges preferential entity, virtual common and common entity album
 * sets, each built with the select type decoded from this set's own path. Sorting is turned off in
 * the constructor and the merge hook is emptied, so subclasses change only which child sets go
 * into mMergeSet. An album counts as "other" only if the sort helper puts it in section 4 and it
 * is a GalleryMediaSetBase.
 */
package com.android.gallery3d.data.albumset;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.utils.AlbumSortHelper;

import java.util.ArrayList;
import java.util.List;

public class GallerySelectionAlbumSet extends GalleryAllSortableAlbumSet {
    /**
     * Starts at 1 and is replaced in the constructor by the value decoded from the path, before
     * any merge set is built from it.
     */
    protected int mSelectType = 1;

    public GallerySelectionAlbumSet(Path path, GalleryApp application) {
        super(path, application);
        mSelectType = GallerySource.decodeGalleryAlbumSet(path).getSelectType();
        // Turns off the sortable behaviour of the parent for every selection set.
        setSortable(false);
    }

    @Override
    protected synchronized void initMergeSet() {
        List<AlbumSet> albumSets = new ArrayList<>();
        albumSets.add(getAlbumSet(
                GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/preferential/*", mSelectType)));
        albumSets.add(getAlbumSet(
                GallerySource.encodeGalleryAlbumSet("/gallery/album/virtual/common/*", mSelectType)));
        albumSets.add(getAlbumSet(
                GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/common/*", mSelectType)));
        mMergeSet.clear();
        mMergeSet.addAll(albumSets);
    }

    /**
     * Left empty so the parent's merge step adds nothing to subMediaSets for selection sets.
     */
    @Override
    protected void mergeAlbums(ListAlbumPreloadingData preloadingData,
            ArrayList<MediaSet> subMediaSets) {

    }

    @Override
    protected boolean isOtherAlbum(MediaSet mediaSet, AlbumSortHelper.AlbumSortData data) {
        if (data == null) {
            return false;
        }
        // Missing sort data means the album is never treated as "other".
        return (data.getSectionIndex() == 4)
                && (mediaSet instanceof GalleryMediaSetBase);
    }
}
