package com.android.gallery3d.data.mediaitem.state;

public class MediaItemRemoteState extends MediaItemBaseState {

    /**
     * Create state of the given remote types, without local.
     */
    public MediaItemRemoteState(int... remoteTypes) {
        // Local bit stays clear; unknown types add nothing, so (CLOUD, HDC) gives 0x06.
        mExistState = MediaItemStater.Existence.NOT_EXIST;
        for (int type : remoteTypes) {
            mExistState |= MediaItemStater.getRemoteStateValue(type);
        }
    }
}
