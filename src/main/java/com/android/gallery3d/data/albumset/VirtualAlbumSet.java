/*
 * Exposes one virtual sub-album chosen by an integer type fixed at construction. getSubMediaSets
 * resolves that type to a fixed path in the application's data manager and puts the result in a
 * list of at most one entry. It adds the result only when it is a MediaSet. Both count methods
 * report one sub-set. The one exception is that the preferData overload reports zero for type 20
 * when the distribute-share feature knows no other device id. No content URIs are watched.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class VirtualAlbumSet extends AlbumSet {
    private static final String TAG = LogTags.getAppTag("VirtualAlbumSet");
    private final int mType;
    private static final int DEFAULT_SET_COUNT = 1;

    public VirtualAlbumSet(Path path, GalleryApp application, int type) {
        super(path, application);
        mType = type;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preferData, int endIndex) {
        // The capacity is one because at most one set is ever added below.
        ArrayList<MediaSet> mediaSets = new ArrayList<>(DEFAULT_SET_COUNT);
        MediaObject mediaObject = null;
        // Each virtual type maps to one fixed media object path
        if (mType == 3) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/photoshare").orElse(null);
        } else if (mType == 5) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/guide/family").orElse(null);
        } else if (mType == 6) {
                mediaObject = mApplication.getDataManager()
                        .getMediaObject("/virtual/guide/newShare").orElse(null);
        } else if (mType == 7) {
            mediaObject = mApplication.getDataManager()
                    .getMediaObject("/virtual/guide/divide/myalbum").orElse(null);
        } else if (mType == 8) {
            mediaObject = mApplication.getDataManager()
                    .getMediaObject("/virtual/guide/divide/sharealbum").orElse(null);
        } else if (mType == 20) {
            mediaObject = mApplication.getDataManager()
                    .getMediaObject("/virtual/guide/divide/otherdevice").orElse(null);
        } else {
            // An unrecognized type leaves mediaObject null, so the returned list holds no sets.
            GalleryLog.debug(TAG, "getSubMediaSets invalid type:" + mType);
        }
        // The instanceof test also rejects null, so an empty Optional from the data manager or an
        // object that is not a set leaves the list empty.
        if (mediaObject instanceof MediaSet) {
            mediaSets.add((MediaSet) mediaObject);
        }
        return ListUtil.asArrayList((List<MediaSet>) mediaSets);
    }

    @Override
    public synchronized int getSubMediaSetCount(ListAlbumPreloadingData preferData) {
        // The other-device album is only shown when another device is known
        if (mType == 20) {
            // For example, an empty device id gives 0 and any non-empty id gives 1.
            return DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .getOtherDeviceId().isEmpty() ? 0 : 1;
        }
        return DEFAULT_SET_COUNT;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int getSubMediaSetCount() {
        // This overload applies no device check, so it reports one even for type 20 when no other
        // device is known.
        return DEFAULT_SET_COUNT;
    }

    @Override
    protected Uri[] getWatchUris() {
        // An empty array means there are no content URIs to observe for this set.
        return new Uri[0];
    }
}
