/*
 * Builds the album list used for upload and sync choices. Real albums come from the preferential
 * and common entity album sets, each child set being looked up or created and subscribed to.
 * getSubMediaSets gives every real album one shared smart-store-sync flag, works out whether all
 * of them are uploaded, and sorts them. addVirtualFunctionAlbumForCloudSync then puts virtual
 * function albums (cloud sync guide, photo share sync, dividers, sync HDC, gallery-or-HDC, upload)
 * in front of them, choosing which by mIsIncludeSyncSwitch and
 * PhotoShareUtils.isCloudAndHDCStatus. The first virtual album receives the virtual count, the
 * real count and the positions of its special entries.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.GalleryPreferentialEntityAlbum;
import com.android.gallery3d.data.album.VirtualCloudSyncAlbum;
import com.android.gallery3d.data.album.VirtualDividerAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.album.VirtualGalleryOrHDCAlbum;
import com.android.gallery3d.data.album.VirtualGallerySyncHDCAlbum;
import com.android.gallery3d.data.album.VirtualPhotoShareSyncAlbum;
import com.android.gallery3d.data.album.VirtualUploadAlbum;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryUploadAlbumSet extends AlbumSet {
    private static final String TAG = LogTags.getAppTag("GalleryUploadAlbumSet");
    private static final int INIT_VALUE = -1;
    /**
     * When true, real albums are loaded only if the sync status is nonzero, and the cloud and sync
     * virtual albums are offered. When false, real albums are always loaded and only the upload
     * album plus a divider are prepended.
     */
    private final boolean mIsIncludeSyncSwitch;

    public GalleryUploadAlbumSet(Path path, GalleryApp application,
            boolean isIncludeSyncSwitch) {
        super(path, application);
        mIsIncludeSyncSwitch = isIncludeSyncSwitch;
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[]{ GalleryAlbum.URI };
    }

    @Override
    protected boolean delayInit() {
        return false;
    }

    /**
     * Peeks the cache first and creates the set only when it is absent. This set registers as a
     * content listener only on the creation path.
     */
    private AlbumSet getAlbumSet(String string) {
        Path path = Path.fromString(string);
        MediaObject object = mApplication.getDataManager()
                .peekMediaObject(path).orElse(null);
        AlbumSet entityAlbumSet = object instanceof AlbumSet ? (AlbumSet) object : null;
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

    /**
     * The two child set paths are encoded through GallerySource.encodeGalleryAlbumSet with the
     * constants shown. Their order decides which album is first before sorting, and that album is
     * the one the sync flag may be copied from.
     */
    private List<AlbumSet> initMergeSet() {
        List<AlbumSet> list = new ArrayList<AlbumSet>();
        list.add(getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/preferential/*",
                32)));
        list.add(getAlbumSet(GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/common/*",
                160)));

        return list;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int count) {
        List<MediaSet> mediaSetList = new ArrayList<MediaSet>();

        // The status is read once here to decide loading and the flag.
        // addVirtualFunctionAlbumForCloudSync reads it again on its own.
        int syncStatus = PhotoShareUtils.isCloudAndHDCStatus();

        // Real albums are skipped only when the switch is included and the status is 0.
        if (syncStatus != 0
                || !mIsIncludeSyncSwitch) {
            List<AlbumSet> albumSetList = initMergeSet();
            AlbumSet albumSet = null;
            int albumSetSize = albumSetList.size();
            for (int i = 0; i < albumSetSize; i++) {
                albumSet = albumSetList.get(i);
                mediaSetList.addAll(albumSet.getSubMediaSets(count));
            }
        }

        boolean isUploaded = true;
        if (mediaSetList.size() > 0) {
            boolean isFromSmartStoreSync;
            // Status 1 forces the flag to false and status 11 forces it true. Any other status
            // copies the flag from the first album, taken before sorting.
            if (syncStatus == 1) {
                isFromSmartStoreSync = false;
            } else if (syncStatus == 11) {
                isFromSmartStoreSync = true;
            } else {
                isFromSmartStoreSync = mediaSetList.get(0)
                        .isFromSmartStoreSync();
            }
            int mediaSetListSize = mediaSetList.size();
            // Every real album gets the same flag so they all agree.
            for (int i = 0; i < mediaSetListSize; i++) {
                mediaSetList.get(i).setmIsFromSmartStoreSync(isFromSmartStoreSync);
            }
            // isUploaded stays true only if every album reports uploaded. An empty list never
            // enters this block, so it stays true.
            for (int i = 0; i < mediaSetListSize; i++) {
                if (!mediaSetList.get(i).isUploaded()) {
                    isUploaded = false;
                    break;
                }
            }
            sortCommonAlbums(mediaSetList);
        }

        // Taken before virtual albums are prepended, so the log shows real albums against the
        // total.
        int realAlbumCount = mediaSetList.size();
        addVirtualFunctionAlbumForCloudSync(mediaSetList, isUploaded);
        GalleryLog.info(TAG, "get album real: " + realAlbumCount + " all: " + mediaSetList.size());

        // The cast holds because mediaSetList was created as an ArrayList, and
        // addVirtualFunctionAlbumForCloudSync clears and refills that same object.
        return (ArrayList<MediaSet>) mediaSetList;
    }

    /**
     * Builds a separate virtual list and collects divider and gallery-or-HDC positions in
     * indexList, all measured within that virtual list. It then rewrites albumList in place as
     * virtual albums followed by real albums.
     */
    private void addVirtualFunctionAlbumForCloudSync(List<MediaSet> albumList,
            boolean isUploaded) {
        List<Integer> indexList = new ArrayList<>();
        List<MediaSet> virtualAlbumList = new ArrayList<>();
        if (mIsIncludeSyncSwitch) {
            addVirtualCloudSyncAlbum(virtualAlbumList);
            // With status 0, the real albums are discarded, leaving at most the cloud sync guide
            // and a divider with the sync HDC album.
            if (PhotoShareUtils.isCloudAndHDCStatus() == 0) {
                albumList.clear();
                addVirtualGallerySyncHDCAlbum(
                        virtualAlbumList, indexList);
            } else {
                // Example with every album available, the cloud photo switch open and the smart
                // store bound: [CloudSync 0, PhotoShareSync 1, Divider 2, SyncHDC 3, GalleryOrHDC
                // 4, Upload 5], with indexList [2, 4]. No divider follows Upload because the
                // switch is included.
                addVirtualPhotoShareSyncAlbum(virtualAlbumList);
                addVirtualGallerySyncHDCAlbum(
                        virtualAlbumList, indexList);
                addVirtualGalleryOrHDCAlbum(
                        virtualAlbumList, indexList, albumList);
                addVirtualUploadAlbum(virtualAlbumList, indexList,
                        isUploaded, albumList);
            }
        } else {
            // Without the switch and with at least one real album, the result starts [Upload,
            // Divider], with indexList [1].
            addVirtualUploadAlbum(virtualAlbumList, indexList,
                    isUploaded, albumList);
        }
        // Counts are set only when the first virtual entry is a VirtualFunctionalAlbum. The actual
        // count is the real albums alone, taken before the merge below.
        if (!virtualAlbumList.isEmpty()) {
            MediaSet virtualFunctionAlbum = virtualAlbumList.get(0);
            if (virtualFunctionAlbum instanceof VirtualFunctionalAlbum) {
                ((VirtualFunctionalAlbum) virtualFunctionAlbum)
                        .setVirtualCount(virtualAlbumList.size());
                ((VirtualFunctionalAlbum) virtualFunctionAlbum)
                        .setActualCount(albumList.size());
                ((VirtualFunctionalAlbum) virtualFunctionAlbum)
                        .setmPositionOfSpecialAlbum(indexList);
            }
        }
        virtualAlbumList.addAll(albumList);
        albumList.clear();
        albumList.addAll(virtualAlbumList);
    }

    private void addVirtualCloudSyncAlbum(List<MediaSet> albumList) {
        MediaSet virtualCloudSyncAla = mApplication.getDataManager()
                .getMediaSet("/virtual/guide/sync/cloudsyncalbum")
                .orElse(null);
        if (!(virtualCloudSyncAla instanceof VirtualCloudSyncAlbum)) {
            return;
        }
        albumList.add((VirtualCloudSyncAlbum) virtualCloudSyncAla);
    }

    private void addVirtualUploadAlbum(List<MediaSet> albumList, List<Integer> indexList,
            boolean isUploaded, List<MediaSet> commonAlbumList) {
        // No upload entry is offered when there are no real albums.
        if (ListUtil.isEmpty(commonAlbumList)) {
            return;
        }
        MediaSet entityCommonAlbum = mApplication.getDataManager()
                .getMediaSet("/virtual/guide/upload/allalbum")
                .orElse(null);
        if (!(entityCommonAlbum instanceof VirtualUploadAlbum)) {
            return;
        }
        VirtualUploadAlbum virtualUploadAlbum = (VirtualUploadAlbum) entityCommonAlbum;
        // The upload entry reflects whether every real album is uploaded, as computed in
        // getSubMediaSets.
        virtualUploadAlbum.setUploaded(isUploaded);
        albumList.add(virtualUploadAlbum);
        if (!mIsIncludeSyncSwitch) {
            addVirtualDividerAlbum(albumList, indexList);
        }
    }

    /**
     * Requires HdcUtils.isSmartStoreBind. When the album exists, a divider is placed before it and
     * the divider's position is recorded.
     */
    private void addVirtualGallerySyncHDCAlbum(List<MediaSet> albumList, List<Integer> indexList) {
        if (!HdcUtils.isSmartStoreBind()) {
            return;
        }
        MediaSet virtualGallerySyncHDCAlbum = mApplication
                .getDataManager().getMediaSet("/virtual/gallery/sync/hdc/album")
                .orElse(null);
        if (!(virtualGallerySyncHDCAlbum instanceof VirtualGallerySyncHDCAlbum)) {
            return;
        }
        addVirtualDividerAlbum(albumList, indexList);
        albumList.add((VirtualGallerySyncHDCAlbum) virtualGallerySyncHDCAlbum);
    }

    private void addVirtualGalleryOrHDCAlbum(List<MediaSet> albumList,
            List<Integer> indexList, List<MediaSet> commonAlbumList) {
        // Needs at least one real album, like the upload entry.
        if (ListUtil.isEmpty(commonAlbumList)) {
            return;
        }
        MediaSet virtualGalleryOrHDCAlbum = mApplication.getDataManager()
                .getMediaSet("/virtual/gallery/or/hdc/album")
                .orElse(null);
        if (!(virtualGalleryOrHDCAlbum instanceof VirtualGalleryOrHDCAlbum)) {
            return;
        }
        VirtualGalleryOrHDCAlbum mirtVirtualGalleryOrHDCAlbum = (VirtualGalleryOrHDCAlbum) virtualGalleryOrHDCAlbum;
        albumList.add(mirtVirtualGalleryOrHDCAlbum);
        // Records this entry's position within the virtual list for the first virtual album.
        indexList.add(Integer.valueOf(albumList.size() - 1));
    }

    private void addVirtualPhotoShareSyncAlbum(List<MediaSet> albumList) {
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return;
        }
        MediaSet photoshareSyncAlbum = mApplication.getDataManager()
                .getMediaSet("/virtual/guide/sync/photosharesyncalbum")
                .orElse(null);
        if (!(photoshareSyncAlbum instanceof VirtualPhotoShareSyncAlbum)) {
            return;

        }
        albumList.add((VirtualPhotoShareSyncAlbum) photoshareSyncAlbum);
    }

    private void addVirtualDividerAlbum(List<MediaSet> albumList, List<Integer> indexList) {
        MediaSet virtualDividerAlbum = mApplication.getDataManager()
                .getMediaSet("/virtual/guide/sync/upload/divider")
                .orElse(null);
        if (!(virtualDividerAlbum instanceof VirtualDividerAlbum)) {
            return;
        }
        albumList.add((VirtualDividerAlbum) virtualDividerAlbum);
        // When indexList is null, the divider is added without recording its position.
        if (indexList != null)
            indexList.add(Integer.valueOf(albumList.size() - 1));
    }

    /**
     * Order: nulls first, then entity albums before other types. Among entity albums, uploaded
     * ones come before not uploaded, and preferential come before common. Preferential pairs go by
     * ascending system index, and common pairs by descending side status, then descending sort
     * index. Example: two common albums with equal side status and sort indexes 5 and 9 give 9 - 5
     * = 4, so the one with 9 comes first.
     */
    private void sortCommonAlbums(List<MediaSet> commonAlbumList) {
        Comparator<MediaSet> comparator = new Comparator<MediaSet>() {
            @Override
            public int compare(MediaSet lhs, MediaSet rhs) {
                if (haveNullData(lhs, rhs)) {
                    return validateNullData(lhs, rhs);
                }
                if (lhs instanceof GalleryEntityAlbum
                        && rhs instanceof GalleryEntityAlbum) {
                    if (lhs.isUploaded() && !rhs.isUploaded()) {
                        return -1;
                    } else if (!lhs.isUploaded() && rhs.isUploaded()) {
                        return 1;
                    } else {
                        // Equal upload state falls through to the type-based ordering below.
                        GalleryLog.doNothing();
                    }
                    if (lhs instanceof GalleryPreferentialEntityAlbum
                            && rhs instanceof GalleryPreferentialEntityAlbum) {
                        int result = AlbumListUtils.getSystemMediaSetIndex(lhs.getPath())
                                - AlbumListUtils.getSystemMediaSetIndex(rhs.getPath());
                        return result;
                    }
                    if (lhs instanceof GalleryCommonEntityAlbum
                            && rhs instanceof GalleryCommonEntityAlbum) {

                        if (((GalleryCommonEntityAlbum) lhs).getSideStatus() == ((GalleryCommonEntityAlbum) rhs)
                                .getSideStatus()) {
                            return ((GalleryCommonEntityAlbum) rhs).getSortIndex()
                                    - ((GalleryCommonEntityAlbum) lhs).getSortIndex();
                        } else {
                            return ((GalleryCommonEntityAlbum) rhs).getSideStatus()
                                    - ((GalleryCommonEntityAlbum) lhs).getSideStatus();
                        }
                    } else if (lhs instanceof GalleryCommonEntityAlbum
                            && rhs instanceof GalleryPreferentialEntityAlbum) {
                        return 1;
                    } else if (lhs instanceof GalleryPreferentialEntityAlbum
                            && rhs instanceof GalleryCommonEntityAlbum) {
                        return -1;
                    } else {
                        // Entity albums that are neither preferential nor common, or a mixed pair
                        // of those, compare as equal.
                        return 0;
                    }
                } else {
                    return validateDataType(lhs, rhs);
                }
            }
        };
        Collections.sort(commonAlbumList, comparator);
    }

    /**
     * Puts entity albums before non-entity ones. Two non-entity albums compare as equal.
     */
    final int validateDataType(MediaSet lhs, MediaSet rhs) {
        if (lhs instanceof GalleryEntityAlbum
                && !(rhs instanceof GalleryEntityAlbum)) {
            return -1;
        }
        if (!(lhs instanceof GalleryEntityAlbum)
                && rhs instanceof GalleryEntityAlbum) {
            return 1;
        }
        return 0;
    }

    /**
     * Forwards to mNotifier.fakeChange while holding this object's lock.
     */
    public synchronized void fakeChange() {
        mNotifier.fakeChange();
    }

    final boolean haveNullData(MediaSet lhs, MediaSet rhs) {
        return lhs == null || rhs == null;
    }

    /**
     * A null sorts before any non-null album, and two nulls are equal.
     */
    final int validateNullData(MediaSet lhs, MediaSet rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return -1;
        } else if (rhs == null) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getName() {
        return "";
    }
}
