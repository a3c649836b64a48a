/*
 * Groups the fixed array of sets handed to ComboAlbumSet and hides all of them while partner
 * storage is not mounted. The visible count is gated by the HwPartnerStorageManager mount state,
 * while the real count adds up each sub set's own real count whatever that state is.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;

public class VirtualHwPartnerAlbumSet extends ComboAlbumSet {
    private static final String TAG = LogTags.getHwPartnerTag("VirtualHwPartnerAlbumSet");

    public VirtualHwPartnerAlbumSet(Path path, GalleryApp application, MediaSet[] mediaSets) {
        super(path, application, mediaSets);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // Indexes at or past the array length log and return null instead of throwing.
        if (index < mSets.length ) {
            return mSets[index];
        }
        GalleryLog.d(TAG, "sub mediaset is null");
        return null;
    }

    @Override
    public int getSubMediaSetCount() {
        // For example three sets give 3 when mounted and 0 when not.
        return HwPartnerStorageManager.getInstance().getMountState() ? mSets.length : 0;
    }

    @Override
    public int getSubMediaSetCount(ListAlbumPreloadingData preloadingData) {
        // Preloading data is ignored, so both count overloads match.
        return getSubMediaSetCount();
    }

    @Override
    public int getRealSubMediaSetCount() {
        int subRealSetCount = 0;
        // Not gated by mount state; sets reporting 2 and 4 give 6.
        for (MediaSet set : mSets) {
            subRealSetCount += set.getRealSubMediaSetCount();
        }
        return subRealSetCount;
    }
}
