/*
 * Builds an exist state with the local bit set and one bit ORed in per remote type, so CLOUD gives
 * 0x03.
 */
package com.android.gallery3d.data.mediaitem.state;

public class MediaItemAllExistState extends MediaItemBaseState {

    /**
     * Create combination state of local and remote.
     */
    public MediaItemAllExistState(int... remoteTypes) {
        mExistState = 1 << 0;
        for (int type : remoteTypes) {
            mExistState |= MediaItemStater.getRemoteStateValue(type);
        }
    }
}
