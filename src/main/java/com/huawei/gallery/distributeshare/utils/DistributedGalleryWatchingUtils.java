/*
 * Process-wide singleton that records which level of a distributed gallery is being viewed, with
 * the device and album ids involved. Every accessor synchronizes on the instance, so other threads
 * see the three fields set by updateWatchingState change together.
 */
package com.huawei.gallery.distributeshare.utils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class DistributedGalleryWatchingUtils {
    private static final String TAG =
            LogTags.getMapTag("DistributedGalleryWatchingUtils");

    private static final MyPrinter LOG = new MyPrinter(TAG);

    private static DistributedGalleryWatchingUtils sInstance = null;
    /**
     * NONE means no distributed gallery is being viewed; isWatchingDistributedGallery tests only
     * this field.
     */
    private WatchingSlide mWatchingSlide = WatchingSlide.NONE;
    private String mWatchingDeviceId = "";
    private String mWatchingAlbumId = "";

    private DistributedGalleryWatchingUtils() {

    }

    public enum WatchingSlide {
        DEVICE, ALBUM, FILE, NONE
    }

    public static synchronized DistributedGalleryWatchingUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DistributedGalleryWatchingUtils();
        }
        return sInstance;
    }

    public synchronized boolean isWatchingDistributedGallery() {
        return mWatchingSlide != WatchingSlide.NONE;
    }

    /**
     * from only labels the debug log; the ids are stored as given, with no checks.
     */
    public synchronized void updateWatchingState(WatchingSlide slide, String deviceId,
                                                 String albumId, String from) {
        GalleryLog.debug(TAG, new StringBuilder().append(from).append(" updateWatchingState to ")
                .append(slide).toString());
        mWatchingSlide = slide;
        mWatchingDeviceId = deviceId;
        mWatchingAlbumId = albumId;
    }

    public synchronized WatchingSlide getWatchingSlide() {
        return mWatchingSlide;
    }

    public synchronized String getWatchingDeviceId() {
        return mWatchingDeviceId;
    }

    public synchronized String getWatchingAlbumId() {
        return mWatchingAlbumId;
    }
}
