/*
 * Exist state with no bits set (0x00), the value the base field already starts with.
 */
package com.android.gallery3d.data.mediaitem.state;

public class MediaItemNonExistState extends MediaItemBaseState {

    /**
     * Create non-existent state.
     */
    public MediaItemNonExistState() {
        mExistState = MediaItemStater.Existence.NOT_EXIST;
    }

}
