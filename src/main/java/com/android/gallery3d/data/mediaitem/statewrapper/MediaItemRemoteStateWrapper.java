package com.android.gallery3d.data.mediaitem.statewrapper;

import com.android.gallery3d.data.MediaItem;

/**
 * An exist state of a type of remote library is represented with a wrapper class.
 * It keeps accessing the item and always represents the item's current exist state.
 */
public abstract class MediaItemRemoteStateWrapper {
    /**
     * Kept and queried on every call; the array order in MediaItemStater, not this class, decides
     * each subclass's state bit.
     */
    protected MediaItem mItem;

    public MediaItemRemoteStateWrapper(MediaItem mediaItem) {
        mItem = mediaItem;
    }

    /**
     * Determine whether the item is in the wrapper's media lib.
     * @return is containing
     */
    public abstract boolean isContainRemote();

    /**
     * Determine whether the item is only available in the wrapper's media lib.
     * @return is only in the media lib
     */
    public abstract boolean isRemoteOnly();

}
