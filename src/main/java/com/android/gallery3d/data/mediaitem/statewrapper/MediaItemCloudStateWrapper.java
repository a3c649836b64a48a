/*
 * Answers remote-existence queries for the cloud library by asking the wrapped item on each call,
 * so results follow the item's current state.
 */
package com.android.gallery3d.data.mediaitem.statewrapper;

import com.android.gallery3d.data.MediaItem;

public class MediaItemCloudStateWrapper extends MediaItemRemoteStateWrapper {

    public MediaItemCloudStateWrapper(MediaItem mediaItem) {
        super(mediaItem);
    }

    @Override
    public boolean isContainRemote() {
        return mItem.isContainCloud();
    }

    @Override
    public boolean isRemoteOnly() {
        return mItem.isOnlyCloudItem();
    }

}
