/*
 * Supplies the common entity albums. When BucketHelper reports divide-side mode, it moves albums
 * whose side status is not 2 into a separate "other" album set. getSubMediaSets fetches albums
 * with their relative bucket ids, trims the ids through filterEmptyAlbum, and keeps the albums
 * that bardianRecognition accepts. It then sorts them by side status and sort index and may
 * prepend a myalbum divider. mergeAlbums splits the list and writes the other set's mAlbums
 * directly. forceMerge requests a re-merge when the data was built without divide-side mode but
 * the mode is now on.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Optional;

public class GalleryCommonEntityAlbumSet extends GalleryEntityAlbumSet {
    private static final String TABLE = "common_entity_album_set";
    /**
     * Content URI for this set; GalleryAllSortableAlbumSet.getWatchUris also lists it.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    private static final String TAG = LogTags.getAppTag("GalleryCommonEntityAlbumSet");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final int DEFAULT_LIST_SIZE = 10;

    public GalleryCommonEntityAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[]{URI, GalleryAlbum.URI};
    }

    /**
     * Example: data built with divide status false while BucketHelper now reports true gives true.
     * Null data gives false.
     */
    @Override
    protected synchronized boolean forceMerge(ListAlbumPreloadingData data) {
        // When the data update and current divide status is true, force update data to Manager
        return (data != null && !data.getDivideSideStatus()
                && BucketHelper.isDivideSideStatus());
    }

    /**
     * Outside divide-side mode the list is left unchanged. Inside it, common entity albums whose
     * side status is not 2 move to otherAlbums and every VirtualFunctionalAlbum is dropped. The
     * other set's mAlbums is then rebuilt, from otherAlbums when it is a
     * GalleryEntityOtherAlbumSet, and the set is appended once if it is non-empty.
     */
    @Override
    protected void mergeAlbums(ListAlbumPreloadingData data, ArrayList<MediaSet> albums) {
        if (albums == null) {
            return;
        }
        if (BucketHelper.isDivideSideStatus()) {
            ArrayList<MediaSet> otherAlbums = new ArrayList<>(DEFAULT_LIST_SIZE);
            MediaSet commonSet;
            try {
                int size = albums.size();
                // Backward iteration keeps the remaining indices valid while entries are removed.
                for (int i = size - 1; i >= 0; i--) {
                    commonSet = albums.get(i);
                    if (commonSet instanceof GalleryCommonEntityAlbum) {
                        GalleryCommonEntityAlbum commonAlbum = (GalleryCommonEntityAlbum) commonSet;
                        if (commonAlbum.getSideStatus() != 2) {
                            albums.remove(commonSet);
                            otherAlbums.add(commonSet);
                        }
                    } else if (commonSet instanceof VirtualFunctionalAlbum) {
                        albums.remove(commonSet);
                    }
                }
            } catch (Throwable e) {
                LOG.w("Throwable: " + e.getMessage());
            }
            AlbumSet otherSet = getAlbumSet();
            if (otherSet == null) {
                return;
            }
            TraceControllerUtils.beginSection("Other Album Query");
            if (otherSet instanceof GalleryEntityOtherAlbumSet) {
                otherSet.mAlbums =
                    ((GalleryEntityOtherAlbumSet) otherSet).getSubMediaSets(data, otherAlbums, 0);
            } else {
                otherSet.mAlbums = otherSet.getSubMediaSets(data, 0);
            }
            if (otherSet.mAlbums.size() > 0 && !albums.contains(otherSet)) {
                albums.add(otherSet);
            }
            TraceControllerUtils.endSection();
        }
    }

    /**
     * Returns the cached /gallery/album/other set, or creates it when none is cached. optionalSet
     * stays empty on the cache path, which is how the branch below tells the two paths apart.
     * Returns null when the object is not an AlbumSet.
     */
    private AlbumSet getAlbumSet() {
        Optional<MediaSet> optionalSet = Optional.empty();
        Optional<MediaObject> object = mApplication.getDataManager().peekMediaObject(
                Path.fromString("/gallery/album/other"));
        MediaObject setPath;
        if (object.isPresent()) {
            setPath = object.get();
        } else {
            optionalSet = mApplication.getDataManager().getMediaSet("/gallery/album/other");
            setPath = optionalSet.isPresent() ? optionalSet.get() : null;
        }
        if (setPath instanceof AlbumSet) {
            AlbumSet set = (AlbumSet) setPath;
            // only a set that was just created needs a listener
            if (optionalSet.isPresent()) {
                set.addContentListener(this);
            }
            return set;
        }
        return null;
    }

    /**
     * Higher side status comes first; within equal status, higher sort index comes first. Pairs in
     * which either item is not a GalleryCommonEntityAlbum compare equal. Example: statuses 1 and 2
     * put the status-2 album first, and two status-2 albums with indexes 3 and 7 put the 7 first.
     */
    @Override
    protected void sortAlbums(ArrayList<MediaSet> albums) {
        Collections.sort(albums, new Comparator<MediaSet>() {
            @Override
            public int compare(MediaSet o1, MediaSet o2) {
                if (o1 instanceof GalleryCommonEntityAlbum
                        && o2 instanceof GalleryCommonEntityAlbum) {
                    GalleryCommonEntityAlbum album1 = (GalleryCommonEntityAlbum) o1;
                    GalleryCommonEntityAlbum album2 = (GalleryCommonEntityAlbum) o2;
                    if (album1.getSideStatus() == album2.getSideStatus()) {
                        return album2.getSortIndex() - album1.getSortIndex();
                    } else {
                        return album2.getSideStatus() - album1.getSideStatus();
                    }
                }
                return 0;
            }
        });
    }

    @Override
    protected GalleryEntityAlbumSet.SQLClause getSqlClause() {
        return GalleryEntityAlbumSet.SQLClause.COMMON;
    }

    /**
     * Wraps the album's own relative bucket id in a list, so the contains check in the
     * two-argument form passes and any non-null album is accepted.
     */
    @Override
    protected boolean bardianRecognition(GalleryEntityAlbum album) {
        if (null == album) {
            return false;
        }
        ArrayList<String> filteredAlbums = new ArrayList<>(DEFAULT_LIST_SIZE);
        filteredAlbums.add(album.getRelativeBucketId());
        return bardianRecognition(album, filteredAlbums);
    }

    /**
     * bardianRecognition
     *
     * @param album album
     * @param filteredAlbums filteredAlbums
     * @return boolean result
     */
    protected boolean bardianRecognition(GalleryEntityAlbum album, ArrayList<String> filteredAlbums) {
        // Judging by relative bucket id
        if (album != null && filteredAlbums != null) {
            // Accepts an album either when it is marked empty-show and BucketHelper does not force
            // excluding empty albums, or when its relative bucket id survived filtering.
            return (album.isEmptyShow() && !BucketHelper.isFocusExclucdeEmptyAlbum())
                    || filteredAlbums.contains(album.getRelativeBucketId());
        }
        return false;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int param) {
        TraceControllerUtils.beginSection("getSubMediaSets EntityAlbumSet");
        // set filter
        ArrayList<MediaSet> resultArray = new ArrayList<>(DEFAULT_LIST_SIZE); // export
        ArrayList<MediaSet> releAlbums = new ArrayList<>(DEFAULT_LIST_SIZE); // cache
        printLog("getSubMediaSets start");
        String whereClause = getWhereClause();
        ArrayList<String> filteredAlbums = getRelativeIdsFromAlbum(whereClause, releAlbums);
        int count = filteredAlbums != null ? filteredAlbums.size() : 0;
        if (count > 0) {
            TraceControllerUtils.beginSection("getSubMediaSets filterEmptyAlbum");
            filteredAlbums = filterEmptyAlbum(filteredAlbums, data);
            TraceControllerUtils.endSection();

            MediaSet mediaSet;
            int size = releAlbums.size();
            for (int i = 0; i < size; i++) {
                mediaSet = releAlbums.get(i);
                GalleryEntityAlbum bucket = (GalleryEntityAlbum) mediaSet;
                if (bardianRecognition(bucket, filteredAlbums)) {
                    resultArray.add(mediaSet);
                }
            }

            printLog("getSubMediaSets size = " + resultArray.size());
            sortAlbums(resultArray);
        }
        // The myalbum divider goes to index 0 only when both BucketHelper title flags are on and
        // at least one album was kept.
        if (BucketHelper.isCommonAlbumTitle() && BucketHelper.isDividedAreaAlbumList()
                && resultArray.size() > 0) {
            resultArray
                    .add(0, mApplication.getDataManager()
                            .<MediaSet>getMediaSet("/virtual/guide/divide/myalbum")
                            .orElse(null));
        }
        TraceControllerUtils.endSection();
        return resultArray;
    }

    /**
     * Empty by default; subclasses can override it to narrow the query that
     * getRelativeIdsFromAlbum runs.
     */
    protected String getWhereClause() {
        return "";
    }

}
