/*
 * Answers remote-existence queries for the hdc library by passing each call to the wrapped item's
 * isContainHdc and isOnlyHdcItem.
 */
package com.android.gallery3d.data.mediaitem.statewrapper;

import com.android.gallery3d.data.MediaItem;

public class MediaItemHdcStateWrapper extends MediaItemRemoteStateWrapper {

    public MediaItemHdcStateWrapper(MediaItem mediaItem) {
        super(mediaItem);
    }

    @Override
    public boolean isContainRemote() {
        return mItem.isContainHdc();
    }

    @Override
    public boolean isRemoteOnly() {
        return mItem.isOnlyHdcItem();
    }
}
