/*
 * Builds the system album list by merging three child album sets: preferential entity albums,
 * common virtual albums and the photo-share set, each fetched from the data manager by path.
 * getSubMediaSets refreshes mMergeSet, concatenates each child's sub-sets and sorts the whole by
 * AlbumListUtils' system index. mergeAlbums pulls photo-share albums out of a list and regroups
 * them under the single /photoshare/all set, and filterAlbums may drop them. This set registers
 * itself as content listener on child sets it creates.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GallerySystemAlbumSet extends AlbumSet {
    /**
     * Rebuilt by initMergeSet on every getSubMediaSets call; its order is the concatenation order
     * before sorting.
     */
    private final List<AlbumSet> mMergeSet;

    public GallerySystemAlbumSet(Path path, GalleryApp application) {
        super(path, application);
        mMergeSet = new ArrayList<AlbumSet>();
    }

    @Override
    protected Uri[] getWatchUris() {
        // Besides the share tables and two child sets' URIs, it watches album-table URIs filtered
        // by relativeBucketId, one per fixed bucket path, each id taken from
        // GalleryUtils.getBucketIdByString.
        return new Uri[] {GalleryShareInfo.URI, GalleryShareFileInfo.URI, GalleryPreferentialEntityAlbumSet.URI,
                GalleryCommonVirtualAlbumSet.URI, GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString(ConstantUtils.CAMERA_PATH)),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/Pictures/Screenshots")),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/bluetooth")),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/Huawei Share")),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/WLAN Direct")),
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        GalleryUtils.getBucketIdByString("/beam"))};
    }

    // Returns the cached album set for the path, creating and listening to it if needed
    private AlbumSet getAlbumSet(String setpath) {
        Path path = Path.fromString(setpath);
        AlbumSet set;
        // Locking on the Path makes the peek-then-create step atomic for threads holding the same
        // Path instance.
        synchronized (path) {
            set = (AlbumSet) mApplication.getDataManager().peekMediaObject(path);
            if (set == null) {
                set = (AlbumSet) mApplication.getDataManager().getMediaObject(path);
                if (set != null) {
                    // The listener is added only when peek found nothing, so a cached set is not
                    // registered again here.
                    set.addContentListener(this);
                }
            }
        }
        return set;
    }

    private void initMergeSet() {
        List<AlbumSet> albumList = new ArrayList<AlbumSet>();
        // This order fixes the concatenation order in getSubMediaSets before sortAlbums reorders
        // it.
        albumList.add(getAlbumSet("/gallery/album/entity/preferential/*"));
        albumList.add(getAlbumSet("/gallery/album/virtual/common/*"));
        albumList.add(getAlbumSet("/photoshare/all"));
        // The field is final, so it is cleared and refilled rather than reassigned.
        mMergeSet.clear();
        mMergeSet.addAll(albumList);
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadingData, int mediaSetsHashCode) {
        initMergeSet();
        List<MediaSet> retVal = new ArrayList<MediaSet>();
        int size = mMergeSet.size();
        for (int i = 0; i < size; i++) {
            TraceControllerUtils.beginSection("getSubMediaSets SystemAlbumSet " + mMergeSet.get(i).getClass());
            // Each child applies its own filtering and sorting first, for example the preferential
            // set drops empty albums and orders by preferential index.
            retVal.addAll(mMergeSet.get(i).getSubMediaSets(preloadingData, mediaSetsHashCode));
            TraceControllerUtils.endSection();
        }
        ArrayList<MediaSet> sets = (ArrayList<MediaSet>) retVal;
        // The final order comes from the system index across all children and replaces each
        // child's own order.
        sortAlbums(sets);
        return (ArrayList<MediaSet>) sets;
    }

    @Override
    protected void mergeAlbums(ListAlbumPreloadingData preloadingData, ArrayList<MediaSet> list) {
        if (list == null) {
            return;
        }

        final List<MediaSet> photoshareSets = new ArrayList<MediaSet>();
        // Walking backwards keeps removals from shifting indexes still to visit, and add(0, ...)
        // restores the original order: albums at positions 1 and 4 are met as 4, then 1, and end
        // up as [1, 4].
        for (int i = list.size() - 1; i >= 0; i--) {
            MediaSet temp = list.get(i);
            if (temp instanceof PhotoShareAlbum) {
                photoshareSets.add(0, temp);
                list.remove(temp);
            }
        }

        if (photoshareSets.size() > 0) {
            // All photo-share albums go under the one /photoshare/all set, reused from the cache
            // when present.
            AlbumSet photoSet = (AlbumSet) mApplication.getDataManager()
                    .peekMediaObject(Path.fromString("/photoshare/all"));

            if (photoSet == null) {
                photoSet = (AlbumSet) mApplication.getDataManager().getMediaSet("/photoshare/all");
                photoSet.addContentListener(this);
            }
            // The collected albums replace that set's mAlbums directly.
            photoSet.mAlbums = (ArrayList<MediaSet>) photoshareSets;
            // The group set is added once, so repeated merges do not duplicate it.
            if (!list.contains(photoSet)) {
                list.add(photoSet);
            }
        }
    }

    @Override
    protected void filterAlbums(ArrayList<MediaSet> itemToAdd) {
        if (itemToAdd == null) {
            return;
        }

        // Photo-share albums are removed when the cloud photo switch is off or
        // isCloudNormandyVersion returns true; otherwise the list is untouched.
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen() || PhotoShareUtils.isCloudNormandyVersion()) {
            // Backwards iteration again keeps each removal from skipping the next element.
            for (int i = itemToAdd.size() - 1; i >= 0; i--) {
                MediaSet set = itemToAdd.get(i);
                if (set instanceof PhotoShareAlbum) {
                    itemToAdd.remove(set);
                }
            }
        }
    }

    @Override
    protected void sortAlbums(ArrayList<MediaSet> list) {
        Collections.sort(list, new Comparator<MediaSet>() {
            @Override
            public int compare(MediaSet a1, MediaSet a2) {
                // Lower system index sorts first: indexes 3 for a1 and 1 for a2 give 2, placing a2
                // ahead of a1.
                if (a1 != null && a2 != null) {
                    int i1 = AlbumListUtils.getSystemMediaSetIndex(a1.getPath());
                    int i2 = AlbumListUtils.getSystemMediaSetIndex(a2.getPath());
                    return i1 - i2;
                } else if (a1 == a2) {
                    return 0;
                } else if (a1 != null) {
                    return AlbumListUtils.getSystemMediaSetIndex(a1.getPath());
                } else {
                    return 0 - AlbumListUtils.getSystemMediaSetIndex(a2.getPath());
                }
            }
        });
    }
}
