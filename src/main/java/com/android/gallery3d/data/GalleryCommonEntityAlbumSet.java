/*
 * Builds the list of entity albums for the common album view and, when BucketHelper reports
 * divide-side mode, regroups it. getSubMediaSets loads candidate albums with
 * getRelativeIdsFromAlbum, keeps those passing bardianRecognition, sorts them with sortAlbums and
 * may prepend a virtual my-album entry, while caching every loaded set in mTempAlbums under the
 * object's lock. In divide-side mode, mergeAlbums then moves albums whose mSideStatus is not 2
 * into the /gallery/album/other set and appends that set when it has content. Changes under URI or
 * GalleryAlbum.URI are the watched triggers.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryCommonEntityAlbumSet extends GalleryEntityAlbumSet {
    private static final String TAG = LogTags.getAppTag("GalleryCommonEntityAlbumSet");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(
            "common_entity_album_set").build();
    public GalleryCommonEntityAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[] { URI, GalleryAlbum.URI };
    }

    /**
     * True only when preload data exists, was captured outside divide-side mode, and BucketHelper
     * now reports divide-side mode; a null preload gives false.
     */
    @Override
    protected synchronized boolean forceMerge(ListAlbumPreloadingData preloadData) {
        return (preloadData != null) && !preloadData.getDivideSideStatus()
                && BucketHelper.isDivideSideStatus();
    }

    @Override
    protected void mergeAlbums(ListAlbumPreloadingData preloadData, ArrayList<MediaSet> albums) {
        if (albums == null) {
            return;
        }
        if (BucketHelper.isDivideSideStatus()) {
            ArrayList<MediaSet> removeAlbumSets = new ArrayList<MediaSet>(10);
            try {
                // Walks backwards so removing an entry does not shift the indices still to be
                // visited; entity albums whose mSideStatus is not 2 are collected in
                // removeAlbumSets to be regrouped under the other set, while
                // VirtualFunctionalAlbum entries are dropped outright.
                for (int i = albums.size() - 1; i >= 0; i--) {
                    MediaSet set = albums.get(i);
                    if (set instanceof GalleryCommonEntityAlbum) {
                        GalleryCommonEntityAlbum album = (GalleryCommonEntityAlbum) set;
                        if (album.mSideStatus != 2) {
                            albums.remove(set);
                            removeAlbumSets.add(set);
                        }
                    } else if (set instanceof VirtualFunctionalAlbum) {
                        albums.remove(set);
                    }
                }
            } catch (Throwable t) {
                // A failure during the scan is only logged; the merge continues with whatever was
                // removed before it.
                LOG.w("Throwable: " + t.getMessage());
            }
            Path path = Path.fromString("/gallery/album/other");
            // Reuses the cached other set when one exists; only a newly created set gets this set
            // registered as its content listener, so registration happens at creation rather than
            // on every merge.
            AlbumSet otherAlbumSet = (AlbumSet) mApplication.getDataManager().peekMediaObject(path);
            if (otherAlbumSet == null) {
                otherAlbumSet = (AlbumSet) mApplication.getDataManager().getMediaSet(
                        "/gallery/album/other");
                otherAlbumSet.addContentListener(this);
            }
            ArrayList<MediaSet> otherAlbums = null;
            TraceControllerUtils.beginSection("Other Album Query");
            // Only a GalleryEntityOtherAlbumSet receives the removed albums; any other AlbumSet is
            // queried with the plain overload.
            if (otherAlbumSet instanceof GalleryEntityOtherAlbumSet) {
                otherAlbums = ((GalleryEntityOtherAlbumSet) otherAlbumSet).getSubMediaSets(
                        preloadData, removeAlbumSets, 0);
            } else {
                otherAlbums = otherAlbumSet.getSubMediaSets(preloadData, 0);
            }
            otherAlbumSet.mAlbums = otherAlbums;
            // The other set is appended at most once, and only when its query produced albums.
            if ((otherAlbumSet.mAlbums.size() > 0) && (!albums.contains(otherAlbumSet))) {
                albums.add(otherAlbumSet);
            }
            TraceControllerUtils.endSection();
        }
    }
    @Override
    protected void sortAlbums(ArrayList<MediaSet> list) {
        // Orders pairs of GalleryCommonEntityAlbum by descending mSideStatus, then descending
        // mSortIndex; any pair involving another type compares equal. Example: side statuses 2 and
        // 1 give 1 - 2 = -1, so the status 2 album sorts first.
        Collections.sort(list, new Comparator<MediaSet>() {
            public int compare(MediaSet s1, MediaSet s2) {
                if (s1 instanceof GalleryCommonEntityAlbum
                        && s2 instanceof GalleryCommonEntityAlbum) {
                    GalleryCommonEntityAlbum album1 = (GalleryCommonEntityAlbum) s1;
                    GalleryCommonEntityAlbum album2 = (GalleryCommonEntityAlbum) s2;
                    if (album1.mSideStatus == album2.mSideStatus) {
                        return album2.mSortIndex - album1.mSortIndex;
                    } else {
                        return album2.mSideStatus - album1.mSideStatus;
                    }
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    protected SQLClause getSqlClause() {
        return SQLClause.COMMON;
    }

    @Override
    protected boolean bardianRecognition(GalleryEntityAlbum entityAlbum) {
        // Wraps the album's own relative bucket id in a one-element list, so the membership test
        // in the two-argument overload matches and the album passed in qualifies.
        ArrayList<String> relativeBucketIds = new ArrayList<String>(10);
        relativeBucketIds.add(entityAlbum.mRelativeBucketId);
        return bardianRecognition(entityAlbum, relativeBucketIds);
    }
    
    /**
     * Passes when both arguments are non-null and either the album is shown while empty and
     * BucketHelper does not exclude empty albums, or its mRelativeBucketId appears in
     * existFilterAlbums.
     */
    protected boolean bardianRecognition(GalleryEntityAlbum entityAlbum,
            ArrayList<String> existFilterAlbums) {
        return (entityAlbum != null) && (existFilterAlbums != null)
                && ((entityAlbum.isEmptyShow() && !BucketHelper.isFocusExclucdeEmptyAlbum())
                || existFilterAlbums.contains(entityAlbum.mRelativeBucketId));
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadData, int type) {
        TraceControllerUtils.beginSection("getSubMediaSets EntityAlbumSet");
        ArrayList<MediaSet> albums = new ArrayList<MediaSet>(10);
        ArrayList<MediaSet> mediaSets = new ArrayList<MediaSet>(10);
        printLog("getSubMediaSets start");
        // Cleared before loading so the previous load is not kept while the new query runs.
        synchronized (this) {
            mTempAlbums.clear();
        }
        final String whereClause = getWhereClause();
        // Fills mediaSets with the loaded albums and returns their relative ids; when the ids are
        // null or empty no album is kept, though mediaSets is still cached below.
        ArrayList<String> existFilterAlbums = getRelativeIdsFromAlbum(whereClause, mediaSets);
        if ((existFilterAlbums != null) && (existFilterAlbums.size() > 0)) {
            TraceControllerUtils.beginSection("getSubMediaSets filterEmptyAlbum");
            // Narrows the ids using the preload data; an album whose id is filtered out survives
            // only through the empty-show test.
            existFilterAlbums = filterEmptyAlbum(existFilterAlbums, preloadData);
            TraceControllerUtils.endSection();
            final int count = mediaSets.size();
            for (int i = 0; i < count; i++) {
                GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum) mediaSets.get(i);
                if (bardianRecognition(entityAlbum, existFilterAlbums)) {
                    albums.add(entityAlbum);
                }
            }
            printLog("getSubMediaSets size = " + albums.size());
            sortAlbums(albums);
        }
        // Inserted after sorting so the virtual my-album entry stays first; it is added only when
        // at least one album survived.
        if (BucketHelper.isCommonAlbumTitle() && (albums.size() > 0)) {
            MediaSet mineAlbums =
                    mApplication.getDataManager().getMediaSet("/virtual/guide/divide/myalbum");
            albums.add(0, mineAlbums);
        }
        // mTempAlbums receives every loaded set, not just the filtered ones returned.
        synchronized (this) {
            mTempAlbums.clear();
            mTempAlbums.addAll(mediaSets);
        }
        TraceControllerUtils.endSection();
        return albums;
    }

    /**
     * Extra selection handed to getRelativeIdsFromAlbum; subclasses override it to narrow the
     * loaded albums.
     */
    protected String getWhereClause() {
        return "";
    }
}
