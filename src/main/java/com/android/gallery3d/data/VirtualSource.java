/*
 * Resolves paths under the virtual prefix to media objects. The constructor registers each path
 * pattern with an integer code in a PathMatcher. createMediaObject matches an incoming path and
 * switches on the code to build the matching album set, album, wallpaper image or cover item;
 * unmatched paths give an empty Optional after a debug log. The cover pattern has two wildcards,
 * and createVirtualCoverItemVideo reads their values back from the same matcher, so it relies on
 * the state left by the match call just before it.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.album.VirtualCloudSyncAlbum;
import com.android.gallery3d.data.album.VirtualDividerAlbum;
import com.android.gallery3d.data.album.VirtualFunctionalAlbum;
import com.android.gallery3d.data.album.VirtualGalleryOrHDCAlbum;
import com.android.gallery3d.data.album.VirtualGallerySyncHDCAlbum;
import com.android.gallery3d.data.album.VirtualPhotoShareSyncAlbum;
import com.android.gallery3d.data.album.VirtualUploadAlbum;
import com.android.gallery3d.data.albumset.VirtualAlbumSet;
import com.android.gallery3d.data.albumset.VirtualFunctionalHwPartnerAlbumSet;
import com.android.gallery3d.data.albumset.VirtualHwPartnerAlbumSet;
import com.android.gallery3d.data.image.WallpaperImage;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.exception.PathWrongfulException;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class VirtualSource extends MediaSource {
    private static final String TAG = LogTags.getAppTag("VirtualSource");
    /**
     * Code for the two-wildcard cover pattern. It shares one value space with the public codes, so
     * each value must stay distinct, or the switch in createMediaObject fails to compile with a
     * duplicate case label.
     */
    private static final int VIRTUAL_COVER_ITEM_VIDEO = 18;
    /**
     * Public int codes are the values mMatcher returns from match; public strings hold path
     * patterns, some of which the constructor reuses in its registrations.
     */
    public static final int VIRTUAL_IMAGE_WALLPAPER = 2;

    public static final int VIRTUAL_ALL_PHOTOSHARE = 3;
    public static final String VIRTUAL_SMART_STORE_SYNC_DESC_ALBUM = "/virtual/smart/store/sync/descalbum";
    public static final int VIRTUAL_GUIDE_FAMILY_FUNCTIONAL_ALBUM_SET = 5;
    public static final int VIRTUAL_GUIDE_NEW_SHARE_FUNCTIONAL_ALBUM_SET = 6;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MY_ALBUM_SET = 7;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SHARE_ALBUM_SET = 8;
    public static final int VIRTUAL_GUIDE_NEW_SHARE_FUNCTIONAL_ALBUM = 9;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MY_ALBUM = 10;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SHARE_ALBUM = 11;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_RECYCLE_ALBUM = 12;
    public static final int VIRTUAL_GUIDE_UPLOAD_ALL_ALBUM = 13;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SYSTEM_ALBUM = 14;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_HW_PARTNER_ALBUM_SET = 15;
    public static final int VIRTUAL_HW_PARTNER_ALBUM_SET = 16;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_HW_PARTNER_ALBUM = 17;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_GRAY_ALBUM = 19;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_DEVICE_ALBUM_SET = 20;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_DEVICE_ALBUM = 21;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_PERSONAL_ALBUM = 23;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_ALBUM = 24;
    public static final int VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MORE_ALBUM = 25;
    public static final int VIRTUAL_GUIDE_CLOUD_SYNC_ALBUM = 26;
    public static final int VIRTUAL_GUIDE_PHOTO_SHARE_SYNC_ALBUM = 27;
    public static final int VIRTUAL_DIVIDER_GUIDE_SHARE_SYNC_ALBUM = 28;
    public static final int VIRTUAL_GUIDE_GALLERY_SYNC_HDC_ALBUM = 30;
    public static final int VIRTUAL_GUIDE_GALLERY_OR_HDC_ALBUM = 31;
    /**
     * This string equals the pattern that the constructor maps to the other-device album set code.
     */
    public static final String VIRTUAL_FUNCTIONAL_OTHER_ALBUM_SET = "/virtual/guide/all/divide/other";
    public static final String VIRTUAL_FUNCTIONAL_OTHER_DEVICE_ALBUM_SET = "/virtual/guide/all/divide/otherdevice";
    public static final String VIRTUAL_FUNCTIONAL_OTHER_ALBUM = "/virtual/guide/divide/other";
    public static final String VIRTUAL_FUNCTIONAL_OTHER_DEVICE_ALBUM = "/virtual/guide/divide/otherdevice";
    public static final String VIRTUAL_FUNCTIONAL_MORE_ALBUM = "/virtual/guide/divide/more";
    public static final String VIRTUAL_FUNCTIONAL_HW_PARTNER_ALBUM_SET = "/virtual/guide/all/divide/hwpartneralbum";
    public static final String VIRTUAL_FUNCTIONAL_ALBUM_SET = "/virtual/guide/all/divide/myalbum";
    public static final String VIRTUAL_FUNCTIONAL_PERSONAL_ALBUM = "/virtual/guide/divide/personal";
    public static final String VIRTUAL_FUNCTIONAL_HW_PARTNER_ALBUM = "/virtual/guide/divide/hwpartneralbum";
    public static final String VIRTUAL_ALL_HW_PARTNER_ALBUM_SET = "/virtual/all/hwpartneralbum";
    public static final String VIRTUAL_UPLOAD_ALL_ALBUM = "/virtual/guide/upload/allalbum";
    public static final String VIRTUAL_CLOUD_SYNC_ALBUM = "/virtual/guide/sync/cloudsyncalbum";
    public static final String VIRTUAL_PHOTO_SHARE_SYNC_ALBUM = "/virtual/guide/sync/photosharesyncalbum";
    public static final String VIRTUAL_DIVIDER_SHARE_SYNC_ALBUM = "/virtual/guide/sync/upload/divider";
    public static final String VIRTUAL_GALLERY_SYNC_HDC_ALBUM = "/virtual/gallery/sync/hdc/album";
    public static final String VIRTUAL_GALLERY_OR_HDC_ALBUM = "/virtual/gallery/or/hdc/album";

    private GalleryApp mApplication;
    /**
     * Holds the registered patterns and, after each match, the captured wildcard values that
     * createVirtualCoverItemVideo reads.
     */
    private PathMatcher mMatcher;

    public VirtualSource(GalleryApp application) {
        // The prefix passed here is the first segment of every pattern registered below.
        super("virtual");
        mApplication = application;
        mMatcher = new PathMatcher();
        // Each add maps a full path pattern to a code; a path that fits no pattern ends in the
        // default branch of createMediaObject.
        mMatcher.add("/virtual/all/photoshare", VIRTUAL_ALL_PHOTOSHARE);
        mMatcher.add("/virtual/guide/all/newShare", VIRTUAL_GUIDE_NEW_SHARE_FUNCTIONAL_ALBUM_SET);
        mMatcher.add("/virtual/guide/all/divide/myalbum", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MY_ALBUM_SET);
        mMatcher.add("/virtual/guide/all/divide/sharealbum", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SHARE_ALBUM_SET);
        mMatcher.add("/virtual/guide/all/divide/otherdevice", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_DEVICE_ALBUM_SET);
        // This pattern returns the same code as the otherdevice set above, so both paths build a
        // VirtualAlbumSet of that type.
        mMatcher.add("/virtual/guide/all/divide/other", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_DEVICE_ALBUM_SET);
        mMatcher.add("/virtual/image/wallpaper", VIRTUAL_IMAGE_WALLPAPER);
        mMatcher.add("/virtual/guide/newShare", VIRTUAL_GUIDE_NEW_SHARE_FUNCTIONAL_ALBUM);
        mMatcher.add("/virtual/guide/divide/myalbum", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MY_ALBUM);
        mMatcher.add("/virtual/guide/divide/systemalbum", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SYSTEM_ALBUM);
        mMatcher.add("/virtual/guide/divide/sharealbum", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SHARE_ALBUM);
        mMatcher.add("/virtual/guide/divide/recyclealbum", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_RECYCLE_ALBUM);
        mMatcher.add("/virtual/guide/divide/grayalbum", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_GRAY_ALBUM);
        mMatcher.add("/virtual/guide/divide/personal", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_PERSONAL_ALBUM);
        mMatcher.add("/virtual/guide/divide/other", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_ALBUM);
        mMatcher.add("/virtual/guide/divide/other", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_ALBUM);
        mMatcher.add("/virtual/guide/divide/more", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MORE_ALBUM);
        mMatcher.add("/virtual/guide/divide/otherdevice", VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_DEVICE_ALBUM);
        mMatcher.add("/virtual/guide/sync/cloudsyncalbum", VIRTUAL_GUIDE_CLOUD_SYNC_ALBUM);
        mMatcher.add("/virtual/guide/sync/photosharesyncalbum", VIRTUAL_GUIDE_PHOTO_SHARE_SYNC_ALBUM);
        mMatcher.add("/virtual/guide/sync/upload/divider", VIRTUAL_DIVIDER_GUIDE_SHARE_SYNC_ALBUM);
        mMatcher.add(VIRTUAL_GALLERY_SYNC_HDC_ALBUM, VIRTUAL_GUIDE_GALLERY_SYNC_HDC_ALBUM);
        mMatcher.add(VIRTUAL_GALLERY_OR_HDC_ALBUM, VIRTUAL_GUIDE_GALLERY_OR_HDC_ALBUM);
        mMatcher.add(VIRTUAL_UPLOAD_ALL_ALBUM, VIRTUAL_GUIDE_UPLOAD_ALL_ALBUM);
        mMatcher.add(VIRTUAL_FUNCTIONAL_HW_PARTNER_ALBUM_SET, VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_HW_PARTNER_ALBUM_SET);
        mMatcher.add(VIRTUAL_ALL_HW_PARTNER_ALBUM_SET, VIRTUAL_HW_PARTNER_ALBUM_SET);
        mMatcher.add(VIRTUAL_FUNCTIONAL_HW_PARTNER_ALBUM, VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_HW_PARTNER_ALBUM);
        // The two * segments capture a media id sequence and a group id; for example,
        // /virtual/cover/item/video/X/3 yields X and 3.
        mMatcher.add("/virtual/cover/item/video/*/*", VIRTUAL_COVER_ITEM_VIDEO);
    }

    @Override
    public Optional<MediaObject> createMediaObject(Path path) {
        // Fetched up front, but only the VIRTUAL_HW_PARTNER_ALBUM_SET and cover video branches use
        // it.
        DataManager dataManager = mApplication.getDataManager();
        Optional<MediaObject> returnObj;
        // match also fills mMatcher's captured variables as a side effect, and the cover branch
        // below depends on them.
        int type = mMatcher.match(path);
        switch (type) {
            // These codes all build a VirtualAlbumSet and pass the matched code on to its
            // constructor.
            case VIRTUAL_ALL_PHOTOSHARE:
            case VIRTUAL_GUIDE_FAMILY_FUNCTIONAL_ALBUM_SET:
            case VIRTUAL_GUIDE_NEW_SHARE_FUNCTIONAL_ALBUM_SET:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MY_ALBUM_SET:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SHARE_ALBUM_SET:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_DEVICE_ALBUM_SET:
                returnObj = Optional.of(new VirtualAlbumSet(path, mApplication, type));
                break;
            case VIRTUAL_IMAGE_WALLPAPER:
                returnObj = Optional.of(new WallpaperImage(path, mApplication));
                break;
            // These album codes all build a VirtualFunctionalAlbum, again passing the matched code
            // on to it.
            case VIRTUAL_GUIDE_NEW_SHARE_FUNCTIONAL_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MY_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SHARE_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_SYSTEM_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_GRAY_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_DEVICE_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_MORE_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_RECYCLE_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_OTHER_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_PERSONAL_ALBUM:
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_HW_PARTNER_ALBUM:
                returnObj = Optional.of(new VirtualFunctionalAlbum(path, mApplication, type));
                break;
            case VIRTUAL_GUIDE_CLOUD_SYNC_ALBUM:
                returnObj = Optional.of(new VirtualCloudSyncAlbum(path, mApplication, type));
                break;
            case VIRTUAL_GUIDE_PHOTO_SHARE_SYNC_ALBUM:
                returnObj = Optional.of(new VirtualPhotoShareSyncAlbum(path, mApplication, type));
                break;
            case VIRTUAL_DIVIDER_GUIDE_SHARE_SYNC_ALBUM:
                returnObj = Optional.of(new VirtualDividerAlbum(path, mApplication, type));
                break;
            case VIRTUAL_GUIDE_GALLERY_OR_HDC_ALBUM:
                returnObj = Optional.of(new VirtualGalleryOrHDCAlbum(path, mApplication, type));
                break;
            case VIRTUAL_GUIDE_GALLERY_SYNC_HDC_ALBUM:
                returnObj = Optional.of(new VirtualGallerySyncHDCAlbum(path, mApplication, type));
                break;
            case VIRTUAL_GUIDE_UPLOAD_ALL_ALBUM:
                returnObj = Optional.of(new VirtualUploadAlbum(path, mApplication, type));
                break;
            case VIRTUAL_GUIDE_DIVIDE_FUNCTIONAL_HW_PARTNER_ALBUM_SET:
                returnObj = Optional.of(new VirtualFunctionalHwPartnerAlbumSet(path, mApplication, type));
                break;
            case VIRTUAL_HW_PARTNER_ALBUM_SET:
                // Unlike the other branches, this set receives its member sets at construction,
                // resolved by the data manager from a brace-wrapped path string.
                VirtualHwPartnerAlbumSet set = new VirtualHwPartnerAlbumSet(path, 
                        mApplication, dataManager.getMediaSetsFromString("{/local/all/hwpartner}"));
                returnObj = Optional.of(set);
                break;
            // The wildcard values come from the match call above, so no other match may run on
            // mMatcher in between.
            case VIRTUAL_COVER_ITEM_VIDEO:
                returnObj = createVirtualCoverItemVideo(dataManager, path);
                break;
            default:
                // Reached for paths that fit no registered pattern and for any matched code
                // without a case.
                GalleryLog.debug(TAG, "bad path: " + path);
                returnObj = Optional.empty();
        }
        return returnObj;
    }

    private Optional<MediaObject> createVirtualCoverItemVideo(DataManager dataManager, Path path) {
        // A null data manager or path gives an empty result here instead of an exception further
        // down.
        if (dataManager == null || path == null) {
            GalleryLog.debug(TAG, "dataManager is null or path is null");
            return Optional.empty();
        }

        // Index 0 is the first * segment, the id sequence. Index 1 is the second, the group id,
        // where -1 means no group filter in VideoCoverRequest.
        String idStr = mMatcher.getVar(0);
        int groupId = mMatcher.getIntVar(1);
        try {
            // Only the first path in the split sequence is looked up; later entries are ignored.
            List<String> ids = Arrays.asList(Path.splitSequence(idStr));
            MediaObject itemVideo = dataManager.getMediaObject(ids.get(0)).orElse(null);
            // An unknown path, or an object that is not a MediaItem such as a media set, falls
            // through to the empty result.
            if (itemVideo instanceof MediaItem) {
                return Optional
                        .of(new VideoItemCover(path, mApplication, (MediaItem) itemVideo, groupId));
            }
        } catch (PathWrongfulException pathE) {
            // A malformed id sequence is logged as a warning and also ends in the empty result
            // instead of propagating.
            GalleryLog.warning(TAG, "split sequence fail: " + pathE.getMessage());
        }
        return Optional.empty();
    }
}
