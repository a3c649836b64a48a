package com.android.gallery3d.data.mediaitem.state;

public class MediaItemLocalState extends MediaItemBaseState {

    /**
     * Create local state, has local exist only.
     */
    public MediaItemLocalState() {
        // Exactly 0x01; the same-name flag can still be appended afterwards.
        mExistState = MediaItemStater.Existence.LOCAL_ONLY;
    }

}
