/*
 * On completion, updates the confirm listener's data bundle, lets its extra-action listener take
 * over if it can, and otherwise starts the normal-style action on the listener's executor.
 */
package com.android.gallery3d.ui;

import android.os.Bundle;

/**
 * Listening for dialog progress.
 */
class ConfirmProgressListener extends MenuExecutor.SimpleProgressListener {

    final MenuExecutor.ConfirmDialogListener confirmListener;

    ConfirmProgressListener(MenuExecutor.ConfirmDialogListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onProgressComplete(int result) {
        boolean isCheckOwnerShip = true;
        Bundle data = confirmListener.mData;
        if (data != null) {
            confirmListener.mData.remove("single_burst_set");
            confirmListener.mData.putBoolean("focus_set_burst_cover", true);
            // Ownership checking defaults to true; with a bundle, the IS_CHECKED value replaces
            // it, and an absent key gives false.
            isCheckOwnerShip = confirmListener.mData.getBoolean("IS_CHECKED");
        }
        // A true return means the extra action handled it, so the normal action is skipped.
        if (confirmListener.mListener != null && confirmListener.mListener.excuteExtraAction(confirmListener,
                confirmListener.mDelFlags, isCheckOwnerShip)) {
            return;
        }
        confirmListener.executor.startAction(null, MenuExecutorFactoryUtils.Style.NORMAL_STYLE,
                confirmListener.mPaths, confirmListener.mData,
                new MenuActionParams(confirmListener.mActionId, confirmListener.getProgressDialogTitle(),
                        confirmListener.executor.mDeleteFlag, false, true));
    }
}
