/*
 * Exposes one partner album set, found at "/virtual/guide/divide/hwpartneralbum" through the
 * DataManager, and only when the type is 17. Its count does not look at the type: it follows the
 * mount state reported by the HwPartnerStorageManager singleton. The preloading overload delegates
 * to the plain count, so both always agree.
 */
package com.android.gallery3d.data;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class VirtualFunctionalHwPartnerAlbumSet extends AlbumSet {
    private static final String TAG = LogTags
            .getHwPartnerTag("VirtualFunctionalHwPartnerAlbumSet");

    /**
     * Only 17 resolves to a set; any other value yields an empty sub-set list.
     */
    private final int mType;

    public VirtualFunctionalHwPartnerAlbumSet(Path path, GalleryApp application, int type) {
        super(path, application);
        mType = type;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[0];
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData data, int id) {
        List<MediaSet> list = new ArrayList<MediaSet>(1);
        MediaObject mediaObject = null;
        // For other types mediaObject stays null.
        if (mType == 17) {
            mediaObject = mApplication.getDataManager().getMediaObject(
                    "/virtual/guide/divide/hwpartneralbum");
        }
        // A null or non-set lookup result leaves the returned list empty.
        if (mediaObject instanceof MediaSet) {
            MediaSet set = (MediaSet) mediaObject;
            list.add(set);
        }
        return ListUtil.asArrayList(list);
    }

    @Override
    public int getSubMediaSetCount() {
        // 1 while the partner storage reports mounted, 0 otherwise.
        return HwPartnerStorageManager.getInstance().getMountState()? 1 : 0;
    }

    @Override
    public synchronized int getSubMediaSetCount(ListAlbumPreloadingData mPreloadingData) {
        // The preloading data is ignored; the result is the mount-gated count.
        return getSubMediaSetCount();
    }
}
