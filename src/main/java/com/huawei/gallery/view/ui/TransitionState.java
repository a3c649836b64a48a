/*
 * Holds two independent flags, whether a transition is in progress and whether a touch is active,
 * and logs each set at debug level.
 */
package com.huawei.gallery.view.ui;

import com.android.gallery3d.util.GalleryLog;

public final class TransitionState {
    private boolean mIsInTransition;
    private boolean mIsTouching;

    /**
     * Setting the same value again still logs, and neither setter changes the other flag.
     */
    public void setTransition(boolean isInTransition) {
        this.mIsInTransition = isInTransition;
        GalleryLog.debug("TransitionState", "set transition " + isInTransition);
    }

    public boolean inTransition() {
        return this.mIsInTransition;
    }

    public void setTouching(boolean isTouching) {
        this.mIsTouching = isTouching;
        GalleryLog.debug("TransitionState", "set touching  " + isTouching);
    }

    public boolean isTouching() {
        return this.mIsTouching;
    }
}
