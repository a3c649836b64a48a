/*
 * Resolves paths under the distribute prefix into device-set, device, album-set, album and item
 * objects by matching them against five patterns registered in the constructor. createMediaObject
 * reads wildcard values from the shared PathMatcher right after calling match, so each getVar
 * depends on that preceding match. Albums and items are built only when their backing record is
 * found, and an empty Optional comes back otherwise. A path that matches no pattern throws
 * CreateMediaObjectException.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.exception.CreateMediaObjectException;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.utils.DistributedDataUtils;
import com.huawei.gallery.media.DistributedMetaConverter;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;

import java.util.List;
import java.util.Optional;

public class DistributeShareMediaSource extends MediaSource {
    private static final String TAG = LogTags.getDistributeSharedTag("DistributeShareMediaSource");

    public static final String ALL_DEVICE_PATH = "/distribute/all/device";

    private static final int DISTRIBUTE_SHARE_ALBUMSET = 0;
    private static final int DISTRIBUTE_SHARE_ALBUM = 1;
    private static final int DISTRIBUTE_SHARE_ITEM = 2;
    private static final int DISTRIBUTE_SHARE_DEVICE_SET = 3;
    private static final int DISTRIBUTE_SHARE_DEVICE = 4;

    private GalleryApp mApplication;
    private PathMatcher mMatcher;

    public DistributeShareMediaSource(GalleryApp application) {
        super("distribute");
        mApplication = application;
        mMatcher = new PathMatcher();
        mMatcher.add(ALL_DEVICE_PATH, DISTRIBUTE_SHARE_DEVICE_SET);
        mMatcher.add("/distribute/device/*", DISTRIBUTE_SHARE_DEVICE);
        mMatcher.add("/distribute/albumset/*", DISTRIBUTE_SHARE_ALBUMSET);
        mMatcher.add("/distribute/album/*/*", DISTRIBUTE_SHARE_ALBUM); // device id, album id
        mMatcher.add("/distribute/item/*/*", DISTRIBUTE_SHARE_ITEM); // device id, file key
    }

    @Override
    public Optional<MediaObject> createMediaObject(Path path) throws CreateMediaObjectException {
        // match returns the registered code and keeps the wildcard segments, which getVar then
        // reads by index.
        int type = mMatcher.match(path);
        switch (type) {
            case DISTRIBUTE_SHARE_ALBUMSET: {
                String deviceId = mMatcher.getVar(0);
                return Optional.of(new DistributeShareAlbumSet(path, mApplication, deviceId));
            }
            case DISTRIBUTE_SHARE_ALBUM: {
                String deviceId = mMatcher.getVar(0);
                String albumId = mMatcher.getVar(1);

                // An album is created only if a record exists for this device and album id; a miss
                // is logged and returns empty instead of throwing.
                final GalleryAlbum galleryAlbum = DistributedDataUtils.getAlbum(deviceId, albumId);
                if (galleryAlbum != null) {
                    return Optional.of(new DistributeShareAlbum(path, mApplication,
                            deviceId, albumId, galleryAlbum));
                }
                GalleryLog.warning(TAG, "can't find GalleryAlbum."
                        + " deviceId: " + deviceId + ", albumId: " + albumId);
                return Optional.empty();
            }
            case DISTRIBUTE_SHARE_ITEM:
                return createDistributeShareItem(
                        path, mMatcher.getVar(0), mMatcher.getVar(1));
            case DISTRIBUTE_SHARE_DEVICE_SET:
                return Optional.of(new DistributeDeviceSet(path, mApplication));
            case DISTRIBUTE_SHARE_DEVICE: {
                String deviceId = mMatcher.getVar(0);
                return Optional.of(new DistributeDevice(path, mApplication, deviceId));
            }
            // Unmatched paths are treated as errors rather than as empty results.
            default:
                throw new CreateMediaObjectException(path.toString(), "bad path");
        }
    }

    private Optional<MediaObject> createDistributeShareItem(Path path, String deviceId,
            String fileKey) {
        // Only the first record returned for this device and file key is used; an empty list
        // yields an empty Optional.
        List<SharedData> sharedDatas = DistributedDataSdkHelper.getsInstance()
                .querySharedData(deviceId, fileKey);
        if (sharedDatas.isEmpty()) {
            GalleryLog.warning(TAG, "can't find data. deviceId: " + deviceId + ", filekey: " + fileKey);
            return Optional.empty();
        }
        // A fresh GalleryMedia is filled from that record, and the DistributeShareItem constructor
        // then reads its distributed values.
        GalleryMedia galleryMedia = new GalleryMedia();
        return Optional.of(new DistributeShareItem(path, mApplication, deviceId,
                DistributedMetaConverter.sharedDataToGalleryMedia(galleryMedia, sharedDatas.get(0))));
    }
}
