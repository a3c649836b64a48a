/*
 * Lists the preferential entity albums. getSubMediaSets collects candidate albums and their
 * relative bucket ids, then keeps those that survive filterEmptyAlbum or may show while empty. It
 * orders the result by the preferential index MediaSetUtils gives each bucket id. The shared
 * mTempAlbums is cleared and then refilled under this object's lock during each rebuild, while
 * getSubMediaSet reads mAlbums by position.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryPreferentialEntityAlbumSet extends GalleryEntityAlbumSet {
    /**
     * Built by appending one path segment to the merged-media URI; GallerySystemAlbumSet also
     * watches it.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("preferential_entity_album_set")
            .build();

    public GalleryPreferentialEntityAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[] {URI, GalleryAlbum.URI};
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // Negative or too-large indexes yield null instead of throwing.
        if (index >= 0 && index < mAlbums.size()) {
            return mAlbums.get(index);
        }
        return null;
    }

    @Override
    protected SQLClause getSqlClause() {
        return SQLClause.PREFERENTIAL;
    }

    @Override
    protected void sortAlbums(ArrayList<MediaSet> albums) {
        Collections.sort(albums, new Comparator<MediaSet>() {
            @Override
            public int compare(MediaSet o1, MediaSet o2) {
                if (o1 instanceof GalleryPreferentialEntityAlbum
                        && o2 instanceof GalleryPreferentialEntityAlbum) {
                    int i1 = MediaSetUtils
                            .getPreferentialAlbumIndex(((GalleryPreferentialEntityAlbum) o1).mRelativeBucketId);
                    int i2 = MediaSetUtils
                            .getPreferentialAlbumIndex(((GalleryPreferentialEntityAlbum) o2).mRelativeBucketId);
                    // Higher preferential index sorts first: if o1 has index 2 and o2 has 5, this
                    // returns 3, so o2 is placed before o1.
                    return i2 - i1;
                }
                // Pairs involving any other set type compare equal, and Collections.sort is
                // stable, so those keep their relative order.
                return 0;
            }
        });
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadingData, int mediaSetsHashCode) {
        List<MediaSet> retVal = new ArrayList<MediaSet>();
        List<MediaSet> tempAlbum = new ArrayList<MediaSet>();
        printLog("getSubMediaSets start");
        synchronized (this) {
            mTempAlbums.clear();
        }
        // Fills tempAlbum with the candidate albums as a side effect and returns their relative
        // bucket ids.
        List idList = getRelativeIdsFromAlbum("", (ArrayList<MediaSet>) tempAlbum);
        // With no ids this returns an empty list early, leaving mTempAlbums cleared.
        if (idList.size() == 0) {
            // up to now, there is no any album
            return (ArrayList<MediaSet>) retVal;
        }
        TraceControllerUtils.beginSection("getSubMediaSets filterEmptyAlbum");
        List validList = filterEmptyAlbum((ArrayList) idList, preloadingData);
        TraceControllerUtils.endSection();

        int tempSize = tempAlbum.size();
        for (int i = 0; i < tempSize; i++) {
            GalleryEntityAlbum album = (GalleryEntityAlbum) tempAlbum.get(i);
            // && binds tighter than ||, so an album is kept if it shows while empty with the
            // exclusion off, or if its id passed filterEmptyAlbum.
            if (album.isEmptyShow() && !BucketHelper.isFocusExclucdeEmptyAlbum()
                    || validList.contains(album.mRelativeBucketId)) {
                retVal.add(album);
            }
        }
        printLog("getSubMediaSets size = " + retVal.size());
        ArrayList<MediaSet> sets = (ArrayList<MediaSet>) retVal;
        sortAlbums(sets);
        synchronized (this) {
            mTempAlbums.clear();
            // Stores every candidate, including albums dropped from the returned list.
            mTempAlbums.addAll(tempAlbum);
        }
        return (ArrayList<MediaSet>) sets;
    }
}
