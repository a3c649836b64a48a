/*
 * Wraps exactly one sub album set, chosen by the integer type fixed at construction and looked up
 * by path through the application's DataManager. getSubMediaSets returns a list of zero or one
 * set: one when the type maps to a path and that path resolves to a MediaSet, otherwise none. The
 * count method that takes preloading data reports 1 for every type except 20, whose count follows
 * whether the distributed-share feature lists any other device names.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class VirtualAlbumSet extends AlbumSet {
    private static final String TAG = LogTags.getAppTag("VirtualAlbumSet");

    /**
     * Set once in the constructor; it picks which path getSubMediaSets resolves and whether the
     * preloading count checks the other-device list.
     */
    private final int mType;

    public VirtualAlbumSet(Path path, GalleryApp application, int type) {
        super(path, application);
        mType = type;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected Uri[] getWatchUris() {
        // An empty array, so no URIs are reported to the base class for watching.
        return new Uri[0];
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int id) {
        // Capacity 1 because at most one set is ever added.
        List<MediaSet> list = new ArrayList<MediaSet>(1);
        MediaObject mediaObject = null;
        // Map the virtual type to the path of the single sub set it wraps
        if (mType == 3) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/photoshare");
        } else if (mType == 5) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/guide/family");
        } else if (mType == 6) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/guide/newShare");
        } else if (mType == 7) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/guide/divide/myalbum");
        } else if (mType == 8) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/guide/divide/sharealbum");
        } else if (mType == 20) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/guide/divide/otherdevice");
        } else {
            // Unknown types only log, leaving mediaObject null so the list returned below stays
            // empty.
            GalleryLog.d(TAG, "getSubMediaSets invalid type:" + mType);
        }
        // instanceof is false for null too, so a missing path or a non-set object gives an empty
        // list; for example type 4 logs and returns an empty list.
        if (mediaObject instanceof MediaSet) {
            MediaSet set = (MediaSet) mediaObject;
            list.add(set);
        }
        return ListUtil.asArrayList(list);
    }

    @Override
    public int getSubMediaSetCount() {
        // Fixed at 1 whatever the type.
        return 1;
    }

    @Override
    public synchronized int getSubMediaSetCount(ListAlbumPreloadingData mPreloadingData) {
        // The other-device set is only shown when another device is known
        if (mType == 20) {
            // For example an empty device-name list gives 0, while one known device gives 1.
            return !DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .getOtherDeviceNameList().isEmpty() ? 1 : 0;
        } else {
            return 1;
        }
    }
}
