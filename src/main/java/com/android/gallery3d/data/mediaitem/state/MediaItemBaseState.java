/*
 * Holds an exist-state byte set by subclass constructors; appendPropWithSameNameDiffFile ORs in
 * the 0x80 flag only when passed true and returns this for chaining.
 */
package com.android.gallery3d.data.mediaitem.state;

public class MediaItemBaseState {
    protected byte mExistState = MediaItemStater.Existence.NOT_EXIST;

    public byte getState() {
        return mExistState;
    }

    public MediaItemBaseState appendPropWithSameNameDiffFile(boolean bool) {
        if (bool) {
            mExistState = MediaItemStater.markSameNameDiffFileLabel(mExistState);
        }
        return this;
    }
}
