/*
 * Builds the system album list by collecting sub-albums from three album sets (preferential
 * entity, common virtual, and "/photoshare/all") and sorting them by AlbumListUtils system index.
 * getAlbumSet looks up each child set, creating it and subscribing to its changes on first use,
 * and getSubMediaSets concatenates the children's results in that order before sorting.
 * mergeAlbums pulls every PhotoShareAlbum out of a list and folds them into the "/photoshare/all"
 * set, which then stands in the list as one entry. filterAlbums drops PhotoShareAlbum entries
 * while data sync is closed. Both mergeAlbums and filterAlbums return early on the home-vision
 * product shape.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.PhotoShareAlbum;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GallerySystemAlbumSet extends AlbumSet {
    public GallerySystemAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    protected Uri[] getWatchUris() {
        // Watches share info, share file info and the two merged set URIs, plus one album-column
        // URI per fixed directory; each of those is keyed by the bucket id that GalleryUtils
        // computes from the directory string.
        return new Uri[] { GalleryShareInfo.URI, GalleryShareFileInfo.URI,
                GalleryPreferentialEntityAlbumSet.URI,
                GalleryCommonVirtualAlbumSet.URI,
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString(ConstantUtils.CAMERA_PATH)),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/Pictures/Screenshots")),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/bluetooth")),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString(ConstantUtils.HUAWEI_SHARE)),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/WLAN Direct")),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/beam")), };
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    /**
     * A cached object is peeked first; only when none is cached is it created through
     * getMediaObject, and only then is this set registered as its content listener, so a set found
     * in the cache is returned without subscribing here. Returns null when the object is not an
     * AlbumSet.
     */
    private AlbumSet getAlbumSet(String string) {
        Path path = Path.fromString(string);
        synchronized (path) {
            MediaObject object = mApplication.getDataManager()
                    .peekMediaObject(path).orElse(null);
            AlbumSet entityAlbumSet = object instanceof AlbumSet ? (AlbumSet) object
                    : null;
            if (entityAlbumSet == null) {
                MediaObject mediaObject = mApplication.getDataManager()
                        .getMediaObject(path).orElse(null);
                if (mediaObject instanceof AlbumSet) {
                    entityAlbumSet = (AlbumSet) mediaObject;
                    entityAlbumSet.addContentListener(this);
                }
            }
            return entityAlbumSet;
        }
    }

    /**
     * The order here fixes the concatenation order in getSubMediaSets: preferential entity, then
     * common virtual, then photo share. Entries may be null.
     */
    private List<AlbumSet> initMergeSet() {
        List<AlbumSet> list = new ArrayList<>();
        list.add(getAlbumSet("/gallery/album/entity/preferential/*"));
        list.add(getAlbumSet("/gallery/album/virtual/common/*"));

        list.add(getAlbumSet("/photoshare/all"));

        return list;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int count) {
        List<AlbumSet> albumSetList = initMergeSet();
        ArrayList<MediaSet> subMediaSetList = new ArrayList<>();
        int albumSetSize = albumSetList.size();
        for (int i = 0; i < albumSetSize; i++) {
            AlbumSet albumSet = albumSetList.get(i);
            // Null child sets are skipped; each child's fetch is wrapped in its own trace section
            // named after its class.
            if (albumSet != null) {
                TraceControllerUtils.beginSection("getSubMediaSets SystemAlbumSet "
                        + albumSet.getClass());
                subMediaSetList.addAll(albumSet.getSubMediaSets(data, count));
                TraceControllerUtils.endSection();
            }
        }
        // Sorting last makes the final order depend only on system index, not on which child set
        // an album came from.
        sortAlbums(subMediaSetList);
        return subMediaSetList;
    }

    @Override
    protected void mergeAlbums(ListAlbumPreloadingData data,
            ArrayList<MediaSet> subMediaSetList) {
        if (subMediaSetList == null) {
            return;
        }
        if (ProductShape.isHomeVision()) {
            return;
        }

        ArrayList<MediaSet> specialAlbums = new ArrayList<>();

        // Iterating backward while inserting at index 0 keeps share albums in their original
        // relative order, and removals never shift indexes still to be visited. Example: [A, P1,
        // B, P2] gives specialAlbums [P1, P2] and leaves [A, B].
        for (int i = subMediaSetList.size() - 1; i >= 0; i--) {
            MediaSet album = subMediaSetList.get(i);
            if (album instanceof PhotoShareAlbum) {
                specialAlbums.add(0, album);
                subMediaSetList.remove(album);
            }
        }

        // The "/photoshare/all" set is looked up, or created and subscribed to, only when at least
        // one share album was extracted.
        if (specialAlbums.size() > 0) {
            MediaObject object = mApplication.getDataManager()
                    .peekMediaObject(Path.fromString("/photoshare/all"))
                    .orElse(null);
            AlbumSet specialAlbumSet = object instanceof AlbumSet ? (AlbumSet) object
                    : null;
            if (specialAlbumSet == null) {
                MediaSet mediaSet = mApplication.getDataManager()
                        .getMediaSet("/photoshare/all").orElse(null);
                if (mediaSet instanceof AlbumSet) {
                    specialAlbumSet = (AlbumSet) mediaSet;
                    specialAlbumSet.addContentListener(this);
                }
            }
            if (specialAlbumSet != null) {
                // Replaces the set's own album list with the extracted share albums, so they now
                // appear only through this one entry.
                specialAlbumSet.mAlbums = specialAlbums;
            }
            // The contains check keeps the combined share set from being added twice when the list
            // already holds it.
            if (!subMediaSetList.contains(specialAlbumSet)) {
                subMediaSetList.add(specialAlbumSet);
            }
        }
    }

    @Override
    protected void filterAlbums(ArrayList<MediaSet> subMediaSetList) {
        if (subMediaSetList == null) {
            return;
        }
        if (ProductShape.isHomeVision()) {
            return;
        }
        // With data sync closed, every PhotoShareAlbum is removed. The backward loop keeps the
        // remaining indexes valid during removal.
        if (!PhotoShareUtils.isDataSyncOpen()) {
            for (int i = subMediaSetList.size() - 1; i >= 0; i--) {
                MediaSet album = subMediaSetList.get(i);
                if (album instanceof PhotoShareAlbum) {
                    subMediaSetList.remove(album);
                }
            }
        }
    }

    @Override
    protected void sortAlbums(ArrayList<MediaSet> subMediaSetList) {
        // Orders ascending by system index. When exactly one side is null, the result is the sign
        // of the other side's index. Example: a null lhs against an rhs with index 3 returns -3,
        // and a lhs with index 3 against a null rhs returns 3, so here the null sorts first either
        // way.
        Comparator<MediaSet> comparator = new Comparator<MediaSet>() {
            @Override
            public int compare(MediaSet lhs, MediaSet rhs) {
                if (lhs == null || rhs == null) {
                    if (lhs == rhs) {
                        return 0;
                    }
                    return lhs != null ? AlbumListUtils
                            .getSystemMediaSetIndex(lhs.getPath())
                            : 0 - AlbumListUtils
                                    .getSystemMediaSetIndex(rhs.getPath());
                }

                return AlbumListUtils.getSystemMediaSetIndex(lhs.getPath())
                        - AlbumListUtils.getSystemMediaSetIndex(rhs.getPath());
            }
        };
        Collections.sort(subMediaSetList, comparator);
    }

    @Override
    public String getName() {
        // Returns an empty display name.
        return "";
    }
}
