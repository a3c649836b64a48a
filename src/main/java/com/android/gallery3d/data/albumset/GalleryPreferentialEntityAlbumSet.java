/*
 * Lists the preferential entity albums, backed by the PREFERENTIAL SQL clause and watched through
 * its own URI under MergedMedia together with GalleryAlbum.URI. getSubMediaSets gathers every
 * preferential album with its relative bucket id, keeps an album if it is shown while empty, with
 * empty albums not excluded, or its bucket passes filterEmptyAlbum. The kept albums are ordered by
 * their index from MediaSetUtils.getPreferentialAlbumIndex, higher index first. getSubMediaSet
 * reads from the inherited mAlbums under the object lock.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.GalleryPreferentialEntityAlbum;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class GalleryPreferentialEntityAlbumSet extends GalleryEntityAlbumSet {
    private static final String TABLE = "preferential_entity_album_set";
    /**
     * Content URI for notifications on this set, formed by appending the table segment to
     * MergedMedia.URI.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    public GalleryPreferentialEntityAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected SQLClause getSqlClause() {
        return SQLClause.PREFERENTIAL;
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[]{URI, GalleryAlbum.URI};
    }

    @Override
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        // Out-of-range or negative indices yield an empty Optional instead of throwing.
        if (index >= 0 && index < mAlbums.size()) {
            return Optional.ofNullable(mAlbums.get(index));
        }
        return Optional.empty();
    }

    @Override
    protected void sortAlbums(ArrayList<MediaSet> albumSubMediaSets) {
        // Orders by preferential index, highest first; any pair involving another type compares as
        // equal and keeps its relative place, since Collections.sort is stable.
        Collections.sort(albumSubMediaSets, new Comparator<MediaSet>() {
            @Override
            public int compare(MediaSet o1, MediaSet o2) {
                if ((o1 instanceof GalleryPreferentialEntityAlbum)
                        && (o2 instanceof GalleryPreferentialEntityAlbum)) {
                    int o1Index = MediaSetUtils.getPreferentialAlbumIndex(
                            ((GalleryPreferentialEntityAlbum) o1).getRelativeBucketId());
                    int o2Index = MediaSetUtils.getPreferentialAlbumIndex(
                            ((GalleryPreferentialEntityAlbum) o2).getRelativeBucketId());
                    // For example, indices 2 and 5 give 5 - 2 = 3, so the album with index 5 sorts
                    // ahead of the one with index 2.
                    return o2Index - o1Index;
                }
                return 0;
            }
        });
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadingData, int option) {
        ArrayList<MediaSet> subMediaSet = new ArrayList<>();
        ArrayList<MediaSet> galleryEntityPreferentialAlbums = new ArrayList<>();
        printLog("getSubMediaSets start");
        // collect all albums and their relative bucket ids
        ArrayList<String> allAlbumBuckets = getRelativeIdsFromAlbum("", galleryEntityPreferentialAlbums);
        // No preferential buckets at all means an empty, unsorted list is returned right away.
        if (allAlbumBuckets.size() == 0) {
            return subMediaSet;
        }
        TraceControllerUtils.beginSection("getSubMediaSets filterEmptyAlbum");
        // The bucket list is filtered using the preloading data, and only albums whose bucket
        // survives are kept unless they are set to show while empty.
        List<String> albumBuckets = filterEmptyAlbum(allAlbumBuckets, preloadingData);
        TraceControllerUtils.endSection();
        int length = galleryEntityPreferentialAlbums.size();
        for (int index = 0; index < length; index++) {
            GalleryEntityAlbum album = (GalleryEntityAlbum) galleryEntityPreferentialAlbums.get(index);
            if ((album.isEmptyShow() && !BucketHelper.isFocusExclucdeEmptyAlbum())
                    || albumBuckets.contains(album.getRelativeBucketId())) {
                subMediaSet.add(album);
            }
        }
        printLog("getSubMediaSets size = " + subMediaSet.size());
        ArrayList<MediaSet> albumSubMediaSet = subMediaSet;
        sortAlbums(albumSubMediaSet);
        return albumSubMediaSet;
    }
}
