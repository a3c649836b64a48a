/*
 * Builds one flat, ordered album list for the upload view from two entity album sets. Each call to
 * getSubMediaSets rebuilds mMergeSet from two encoded paths, fetches or creates those sets through
 * the data manager, gathers their sub-sets and sorts them with sortCommonAlbums. When the result
 * is not empty, a shared virtual upload entry goes at its head, flagged as uploaded only if every
 * merged album is. The gallery album URI is watched, and the source sets report content changes
 * back to this set.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.AlbumListUtils;
import com.huawei.gallery.media.GalleryAlbum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryUploadAlbumSet extends AlbumSet {
    /**
     * Holds the source album sets in a fixed order, preferential first and common second, and is
     * rebuilt on every getSubMediaSets call.
     */
    private final List<AlbumSet> mMergeSet = new ArrayList<AlbumSet>();

    public GalleryUploadAlbumSet(Path path, GalleryApp application) {
        super(path, application);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[] {
            GalleryAlbum.URI
        };
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    /**
     * Uses the cached object when one exists; only when the data manager has to create it is this
     * set registered as its content listener.
     */
    private AlbumSet getAlbumSet(String path) {
        AlbumSet albumSet = (AlbumSet) mApplication.getDataManager().peekMediaObject(
                Path.fromString(path));
        if (albumSet == null) {
            albumSet = (AlbumSet) mApplication.getDataManager().getMediaObject(Path.fromString(path));
            albumSet.addContentListener(this);
        }
        return albumSet;
    }

    private void initMergeSet() {
        // Cleared first so that repeated loads do not append the same sources twice.
        mMergeSet.clear();
        String entityPath = GallerySource.encodeGalleryAlbumSet(
                "/gallery/album/entity/preferential/*", 32);
        AlbumSet entityAlbumSet = getAlbumSet(entityPath);
        mMergeSet.add(entityAlbumSet);

        String entityCommonPath = GallerySource.encodeGalleryAlbumSet(
                "/gallery/album/entity/common/*", 160);
        AlbumSet entityCommonAlbumSet = getAlbumSet(entityCommonPath);
        mMergeSet.add(entityCommonAlbumSet);
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData listAlbumPreloadingData,
            int intionalType) {
        initMergeSet();
        List<MediaSet> mergeList = new ArrayList<MediaSet>();
        int size = mMergeSet.size();
        for (int i = 0; i < size; i++) {
            mergeList.addAll(mMergeSet.get(i).getSubMediaSets(intionalType));
        }
        sortCommonAlbums(mergeList);
        // An empty merge returns an empty list with no virtual entry.
        if (mergeList.size() > 0) {
            boolean hasUploaded = true;
            int subSize = mergeList.size();
            // Stops at the first album that is not uploaded; for example, with three albums where
            // the second is not uploaded, hasUploaded ends false after two checks.
            for (int j = 0; j < subSize; j++) {
                if (!mergeList.get(j).isUploaded()) {
                    hasUploaded = false;
                    break;
                }
            }
            VirtualUploadAlbum createAlbum = (VirtualUploadAlbum) mApplication.getDataManager()
                    .getMediaSet("/virtual/guide/upload/allalbum");
            createAlbum.setUploaded(hasUploaded);
            // Inserted at index 0 after sorting, so the virtual entry always leads and the
            // comparator never moves it.
            mergeList.add(0, createAlbum);
        }
        // The cast holds because mergeList was created as an ArrayList.
        return (ArrayList<MediaSet>) mergeList;
    }

    private void sortCommonAlbums(List<MediaSet> subMediaSets) {
        // Pairs that are not both entity albums compare equal; uploaded albums go first; two
        // preferential albums follow their system index in ascending order; two common albums go
        // by descending side status, then by descending sort index when side status ties; a
        // preferential album goes before a common one. Example: common albums with equal side
        // status and sort indexes 3 and 7 give 7 - 3 = 4, so the one with 7 comes first.
        Collections.sort(subMediaSets, new Comparator<MediaSet>() {

            @Override
            public int compare(MediaSet set1, MediaSet set2) {
                if (!(set1 instanceof GalleryEntityAlbum && set2 instanceof GalleryEntityAlbum)) {
                    return 0;
                }

                if (set1.isUploaded() && !set2.isUploaded()) {
                    return -1;
                } else if (!set1.isUploaded() && set2.isUploaded()) {
                    return 1;
                }

                if (set1 instanceof GalleryPreferentialEntityAlbum
                        && set2 instanceof GalleryPreferentialEntityAlbum) {
                    int index1 = AlbumListUtils.getSystemMediaSetIndex(set1.getPath());
                    int index2 = AlbumListUtils.getSystemMediaSetIndex(set2.getPath());

                    return index1 - index2;
                } else if (set1 instanceof GalleryCommonEntityAlbum
                        && set2 instanceof GalleryCommonEntityAlbum) {
                    GalleryCommonEntityAlbum album1 = (GalleryCommonEntityAlbum) set1;
                    GalleryCommonEntityAlbum album2 = (GalleryCommonEntityAlbum) set2;
                    int index1 = 0;
                    int index2 = 0;
                    if (album1.mSideStatus == album2.mSideStatus) {
                        index1 = album2.mSortIndex;
                        index2 = album1.mSortIndex;
                    } else {
                        index1 = album2.mSideStatus;
                        index2 = album1.mSideStatus;
                    }

                    return index1 - index2;
                } else if (set1 instanceof GalleryCommonEntityAlbum &&
                        set2 instanceof GalleryPreferentialEntityAlbum) {
                    return 1;
                }

                if (set1 instanceof GalleryPreferentialEntityAlbum &&
                        set2 instanceof GalleryCommonEntityAlbum) {
                    return -1;
                }
                return 0;
            }

        });
    }
}
