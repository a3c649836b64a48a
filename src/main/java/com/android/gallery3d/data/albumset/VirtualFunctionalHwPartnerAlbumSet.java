/*
 * Exposes the partner-app album as a single virtual sub-set. It resolves only for type 17 and is
 * counted only while HwPartnerStorageManager reports its storage mounted. getSubMediaSets looks up
 * one fixed data-manager path and returns it in a list of at most one entry. Both count methods
 * share the same mount check, so the count can drop to zero without the type changing.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class VirtualFunctionalHwPartnerAlbumSet extends AlbumSet {
    private static final String TAG = LogTags.getHwPartnerTag("VirtualFunctionalHwPartnerAlbumSet");
    private final int mType;
    private static final int VIRTUAL_FUNCTION_SIZE = 1;
    private static final int DEFAULT_SET_COUNT = 1;

    public VirtualFunctionalHwPartnerAlbumSet(Path path, GalleryApp application, int type) {
        super(path, application);
        mType = type;
    }

    @Override
    protected ArrayList<MediaSet> getSubMediaSets(ListAlbumPreloadingData preferData, int endIndex) {
        // The list is sized by VIRTUAL_FUNCTION_SIZE, while the counts use DEFAULT_SET_COUNT; both
        // are 1.
        ArrayList<MediaSet> mediaSets = new ArrayList<>(VIRTUAL_FUNCTION_SIZE);
        MediaObject mediaObject = null;
        // Only the partner album type has a backing media object
        if (mType == 17) {
            mediaObject = mApplication.getDataManager()
                    .getMediaObject("/virtual/guide/divide/hwpartneralbum")
                    .orElse(null);
        }
        // Any other type leaves mediaObject null, and instanceof rejects it, so the list stays
        // empty.
        if (mediaObject instanceof MediaSet) {
            mediaSets.add((MediaSet) mediaObject);
        }
        return ListUtil.asArrayList((List<MediaSet>) mediaSets);
    }

    @Override
    public synchronized int getSubMediaSetCount(ListAlbumPreloadingData preferData) {
        // Delegates so both overloads share the mount check; preferData is ignored.
        return getSubMediaSetCount();
    }

    @Override
    public int getSubMediaSetCount() {
        // The mount state is read on every call rather than cached, so the count follows mounts
        // and unmounts as they happen.
        if (HwPartnerStorageManager.getInstance().getMountState()) {
            return DEFAULT_SET_COUNT;
        }
        return 0;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected Uri[] getWatchUris() {
        return new Uri[0];
    }
}
