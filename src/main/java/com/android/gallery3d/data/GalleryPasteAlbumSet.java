/*
 * Builds one merged, sorted list of entity albums from several album sets. These are the
 * preferential and common sets for internal storage and for each mounted outer storage on the
 * current user. The list is rebuilt on each getSubMediaSets call. Only the first
 * VirtualFunctionalAlbum is kept. This set listens to each album set it creates and watches the
 * preferential, common and album URIs.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.MediaSetUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.storage.GalleryStorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryPasteAlbumSet extends AlbumSet {
    /**
     * Rebuilt by initMergeSet on each getSubMediaSets call. It holds the sources in merge order.
     */
    private final List<AlbumSet> mMergeSet = new ArrayList<AlbumSet>();

    public GalleryPasteAlbumSet(Path path, GalleryApp galleryApplication) {
        super(path, galleryApplication);
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[] {
            GalleryPreferentialEntityAlbumSet.URI,
            GalleryCommonEntityAlbumSet.URI,
            GalleryAlbum.URI
        };
    }

    private AlbumSet getAlbumSet(String path) {
        Path pathObject = Path.fromString(path);
        // The lock on the path covers the peek and the create. This set registers as a content
        // listener only when peek returns null and it creates the set itself.
        synchronized (pathObject) {
            AlbumSet albumSet = (AlbumSet) mApplication.getDataManager().peekMediaObject(pathObject);
            if (albumSet == null) {
                albumSet = (AlbumSet) mApplication.getDataManager().getMediaObject(pathObject);
                albumSet.addContentListener(this);
            }
            return albumSet;
        }
    }

    private void initMergeSet() {
        List<AlbumSet> albumSetList = new ArrayList<AlbumSet>();

        // The order is: internal preferential, then preferential for each outer id, then internal
        // common, then common for each outer id. With two mounted outer storages that gives six
        // sets.
        AlbumSet albumSet = getAlbumSet(GallerySource.encodeGalleryAlbumSet(
                "/gallery/album/entity/preferential/*", 1, 0));
        albumSetList.add(albumSet);
        // get preferential album set of mounted external storage
        List<String> externalStorageIdList = GalleryStorageManager.getInstance()
                .getOuterGalleryStorageIdsMountedOnCurrentUser();
        int count = externalStorageIdList.size();
        for (int i = 0; i < count; i++) {
            albumSet = getAlbumSet(GallerySource.encodeGalleryAlbumSet(
                    "/gallery/album/entity/preferential/*", 1,
                    externalStorageIdList.get(i)));
            albumSetList.add(albumSet);
        }

        // get common album set of internal storage
        albumSet = getAlbumSet(GallerySource.encodeGalleryAlbumSet(
                "/gallery/album/entity/common/*", 1, 0));
        albumSetList.add(albumSet);

        // get common album set of mounted external storage
        count = externalStorageIdList.size();
        for (int j = 0; j < count; j ++) {
            albumSet = getAlbumSet(GallerySource.encodeGalleryAlbumSet(
                    "/gallery/album/entity/common/*", 1, externalStorageIdList.get(j)));
            albumSetList.add(albumSet);
        }

        // update the albumSetList
        mMergeSet.clear();
        mMergeSet.addAll(albumSetList);
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preloadingData, int supportedOperations) {
        // merge all sub sets, keeping only the first VirtualFunctionalAlbum
        initMergeSet();
        List<MediaSet> mediaSetList = new ArrayList<MediaSet>();
        int size = mMergeSet.size();
        for (int i = 0; i < size; i++) {
            AlbumSet albumSet = mMergeSet.get(i);
            mediaSetList.addAll(albumSet.getSubMediaSets(supportedOperations));
        }
        // Every VirtualFunctionalAlbum after the first is dropped. The rest are kept in merge
        // order before sorting.
        boolean virtualFucCommonAlbumAdded = false;
        List<MediaSet> list = new ArrayList<MediaSet>();
        for (MediaSet ms : mediaSetList) {
            if (ms instanceof VirtualFunctionalAlbum) {
                if (!virtualFucCommonAlbumAdded) {
                    list.add(ms);
                    virtualFucCommonAlbumAdded = true;
                }
            } else {
                list.add(ms);
            }
        }
        ArrayList<MediaSet> albumList = (ArrayList<MediaSet>) list;
        sortAlbums(albumList);
        return albumList;
    }

    @Override
    protected void sortAlbums(ArrayList<MediaSet> albums) {
        // Collections.sort is stable, so pairs that compare as 0 keep their merge order.
        // Preferential albums sort before common albums.
        Collections.sort(albums, new Comparator<MediaSet>() {

            @Override
            public int compare(MediaSet albumSet1, MediaSet albumSet2) {
                if (!(albumSet1 instanceof GalleryEntityAlbum &&
                        albumSet2 instanceof GalleryEntityAlbum)) {
                    // A pair that is not two entity albums compares as equal, so its relative
                    // order is not changed.
                    return 0;
                }

                GalleryEntityAlbum entityAlbum1 = (GalleryEntityAlbum) albumSet1;
                GalleryEntityAlbum entityAlbum2 = (GalleryEntityAlbum) albumSet2;
                int value1, value2;
                if (entityAlbum1 instanceof GalleryPreferentialEntityAlbum &&
                        entityAlbum2 instanceof GalleryPreferentialEntityAlbum) {
                    value1 = MediaSetUtils.getPreferentialAlbumIndex(
                            entityAlbum1.mRelativeBucketId);
                    value2 = MediaSetUtils.getPreferentialAlbumIndex(
                            entityAlbum2.mRelativeBucketId);
                    if (value1 != value2) {
                        // A higher preferential index comes first. With indexes 5 and 3 the result
                        // is 2, so the album with 5 moves ahead. On a tie, a smaller absolute
                        // storage id comes first.
                        return value2 - value1;
                    } else {
                        value1 = Math.abs(entityAlbum1.mStorageId);
                        value2 = Math.abs(entityAlbum2.mStorageId);
                    }
                } else if (entityAlbum1 instanceof GalleryCommonEntityAlbum
                        && entityAlbum2 instanceof GalleryCommonEntityAlbum) {
                    // Common albums are ordered by higher mSideStatus first, then higher
                    // mSortIndex, then smaller absolute storage id. For example, sort indexes 2
                    // and 7 give 7 - 2 = 5, so the album with 7 comes first.
                    if (entityAlbum1.mSideStatus == entityAlbum2.mSideStatus) {
                        if (entityAlbum2.mSortIndex == entityAlbum1.mSortIndex) {
                            value1 = Math.abs(entityAlbum1.mStorageId);
                            value2 = Math.abs(entityAlbum2.mStorageId);
                        } else {
                            value1 = entityAlbum2.mSortIndex;
                            value2 = entityAlbum1.mSortIndex;
                        }
                    } else {
                        value1 = entityAlbum2.mSideStatus;
                        value2 = entityAlbum1.mSideStatus;
                    }
                } else if (entityAlbum1 instanceof GalleryCommonEntityAlbum
                        && entityAlbum2 instanceof GalleryPreferentialEntityAlbum) {
                    return 1;
                } else if (entityAlbum1 instanceof GalleryPreferentialEntityAlbum
                        && entityAlbum2 instanceof GalleryCommonEntityAlbum) {
                    return -1;
                } else {
                    return 0;
                }
                return value1 - value2;
            }
        });
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    protected boolean delayInit() {
        return false;
    }
}
