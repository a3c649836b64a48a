/*
 * Carries the settings of one menu action: an action id, a title id, a delete flag, and two
 * switches for waiting on stop and showing a dialog. The constructors set these values, and the
 * getters only read them.
 */
package com.android.gallery3d.ui;

public class MenuActionParams {
    private int mActionId;
    private int mTitleId;
    private int mDeleteFlag;
    private boolean mWaitOnStop;
    private boolean mShowDialog;

    /**
     * Delegates to the four-argument constructor and then sets the delete flag, which stays 0 when
     * that shorter constructor is used directly.
     */
    public MenuActionParams(int actionId, int titleId, int deleteFlag, boolean waitOnStop,
            boolean isShowDialog) {
        this(actionId, titleId, waitOnStop, isShowDialog);
        mDeleteFlag = deleteFlag;
    }

    public MenuActionParams(int actionId, int titleId, boolean waitOnStop, boolean isShowDialog) {
        mActionId = actionId;
        mTitleId = titleId;
        mWaitOnStop = waitOnStop;
        mShowDialog = isShowDialog;
    }

    public int getActionId() {
        return mActionId;
    }

    public int getTitleId() {
        return mTitleId;
    }

    public int getDeleteFlag() {
        return mDeleteFlag;
    }

    public boolean isWaitOnStop() {
        return mWaitOnStop;
    }

    public boolean isShowDialog() {
        return mShowDialog;
    }
}
