/*
 * Tracks one pending delete animation as a one-way step machine: a delete starts at the layout
 * step, and each isWaitingFor check succeeds only at its own step and then advances it. Layout
 * finish, size change and animation finish must therefore be reported in that order. It also
 * carries the deleted positions, a flag and a Bundle for the caller.
 */
package com.huawei.gallery.app.timebucket;

import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.List;

class DeleteAnimation {
    /**
     * The live order is STEP_LAYOUT, STEP_SIZE_CHANGED, STEP_ANIMATION, then STEP_INVALID, which
     * means idle.
     */
    private static final int STEP_ANIMATION = 8;
    private static final int STEP_INVALID = 16;
    private static final int STEP_LAYOUT = 2;
    private static final int STEP_SIZE_CHANGED = 4;
    private static final String TAG = LogTags.getAppTag(DeleteAnimation.class.getSimpleName());
    private int mAnimationStep;
    private Bundle mData;
    private List<Integer> mDeleteList;
    private int mDeleteFlag;

    /**
     * Idle instance: isActing() stays false until a delete is built with one of the other
     * constructors.
     */
    DeleteAnimation() {
        this(new ArrayList(), null, 0, STEP_INVALID);
    }

    DeleteAnimation(List<Integer> list, Bundle bundle, int deleteFlag) {
        this(list, bundle, deleteFlag, STEP_LAYOUT);
    }

    DeleteAnimation(List<Integer> list, Bundle bundle, int deleteFlag, int animationStep) {
        this.mDeleteList = list;
        this.mData = bundle;
        this.mDeleteFlag = deleteFlag;
        this.mAnimationStep = animationStep;
    }

    protected int getDeleteFlag() {
        return this.mDeleteFlag;
    }

    protected void setDeleteFlag(int deleteFlag) {
        this.mDeleteFlag = deleteFlag;
    }

    protected List<Integer> getDeleteList() {
        return this.mDeleteList;
    }

    protected Bundle getData() {
        return this.mData;
    }

    protected void setData(Bundle bundle) {
        this.mData = bundle;
    }

    protected boolean isActing() {
        return this.mAnimationStep != STEP_INVALID;
    }

    /**
     * Returns true once at the animation step and goes idle; any other step returns false and
     * changes nothing.
     */
    protected boolean isWaitingForAnimationFinish() {
        GalleryLog.debug(TAG, " isWaitingForAnimationFinish mAnimationStep " + this.mAnimationStep);
        if (this.mAnimationStep != STEP_ANIMATION) {
            return false;
        }
        this.mAnimationStep = STEP_INVALID;
        return true;
    }

    protected boolean isWaitingForSizeChanged() {
        GalleryLog.debug(TAG, " isWaitingForSizeChanged mAnimationStep " + this.mAnimationStep);
        if (this.mAnimationStep != STEP_SIZE_CHANGED) {
            return false;
        }
        this.mAnimationStep = STEP_ANIMATION;
        return true;
    }

    /**
     * A second call returns false, because a success moves the step on to waiting for the size
     * change.
     */
    protected boolean isWaitingForLayoutFinish() {
        GalleryLog.debug(TAG, " isWaitingForLayoutFinish mAnimationStep " + this.mAnimationStep);
        if (this.mAnimationStep != STEP_LAYOUT) {
            return false;
        }
        this.mAnimationStep = STEP_SIZE_CHANGED;
        return true;
    }

    /**
     * Clears the stored list object itself, so a list passed to the constructor is emptied for its
     * caller too; the delete flag is kept.
     */
    protected void reset() {
        this.mDeleteList.clear();
        this.mData = null;
        this.mAnimationStep = STEP_INVALID;
    }
}
