package com.android.gallery3d.ui;

/**
 * This class is used to set the move state.
 */
public class MoveState {
    private boolean mHasPre;

    private boolean mHasNext;

    /**
     * The x and y offsets are stored unchanged, and no range is enforced.
     */
    private int mMoveDx;

    private int mMoveDy;

    /**
     * Get the y offset
     */
    public int getMoveDy() {
        return mMoveDy;
    }

    /**
     * Set the y offset
     */
    public void setMoveDy(int moveDy) {
        mMoveDy = moveDy;
    }

    /**
     * Get the x offset
     */
    public int getMoveDx() {
        return mMoveDx;
    }

    /**
     * Set the x offset
     */
    public void setMoveDx(int moveDx) {
        mMoveDx = moveDx;
    }

    /**
     * Judge if a previous item exists
     */
    public boolean preExist() {
        return mHasPre;
    }

    /**
     * Judge if a next item exists
     */
    public boolean nextExist() {
        return mHasNext;
    }

    /**
     * Update the exist state
     */
    public void setExistState(boolean hasPre, boolean hasNext) {
        // Both flags are set together. Until this is first called, preExist and nextExist return
        // false.
        mHasPre = hasPre;
        mHasNext = hasNext;
    }
}
