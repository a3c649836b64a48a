/*
 * Combines a fixed array of partner album sets, held in the mSets array it uses, and hides all of
 * them while partner storage is not mounted. Index lookups past the array end return an empty
 * Optional instead of throwing. The real-count method sums the child sets without the mount check.
 */
package com.android.gallery3d.data.albumset;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;

import java.util.Optional;

public class VirtualHwPartnerAlbumSet extends ComboAlbumSet {
    private static final String TAG = LogTags.getHwPartnerTag("VirtualHwPartnerAlbumSet");

    public VirtualHwPartnerAlbumSet(Path path, GalleryApp application, MediaSet[] sets) {
        super(path, application, sets);
    }

    @Override
    public Optional<MediaSet> getSubMediaSet(int index) {
        // An index at or beyond the length gives empty, and a null slot also gives empty through
        // ofNullable.
        if (index < mSets.length) {
            return Optional.ofNullable(mSets[index]);
        } else {
            GalleryLog.debug(TAG, "sub mediaset is null");
            return Optional.empty();
        }
    }

    @Override
    public int getSubMediaSetCount() {
        if (HwPartnerStorageManager.getInstance().getMountState()) {
            // For example, three sets report 3 while mounted and 0 otherwise.
            return mSets.length;
        }
        return 0;
    }

    @Override
    public int getSubMediaSetCount(ListAlbumPreloadingData preferData) {
        return getSubMediaSetCount();
    }

    @Override
    public int getRealSubMediaSetCount() {
        // Every element of mSets must be non-null here, and the mount state is not consulted.
        int count = 0;
        for (MediaSet set : mSets) {
            count += set.getRealSubMediaSetCount();
        }
        return count;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
