/*
 * Holds a dialog checkbox's checked state, starting checked, and stores each user toggle after
 * asking the delete-confirm action to show its tips; setChecked seeds the state and isChecked
 * reads it.
 */
package com.huawei.gallery.app;

import android.widget.CompoundButton;

import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.android.gallery3d.util.GalleryLog;

import java.util.Optional;

public class DialogOnChangeListener implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "DialogOnChangeListener";

    private boolean mIsChecked = true;

    private ActionDeleteAndConfirm mActionDeleteAndConfirm;

    public DialogOnChangeListener(ActionDeleteAndConfirm actionDeleteAndConfirm) {
        mActionDeleteAndConfirm = actionDeleteAndConfirm;
    }

    public boolean isChecked() {
        GalleryLog.debug(TAG, "current check state is:" + mIsChecked);
        return mIsChecked;
    }

    public void setChecked(boolean isChecked){
        GalleryLog.debug(TAG, "setChecked from SP:" + isChecked);
        mIsChecked = isChecked;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        GalleryLog.debug(TAG, "Change current check state to:" + isChecked);
        // Skipped when no action was given; it runs before the new state is stored, so isChecked
        // still returns the previous value during showTips.
        Optional.ofNullable(mActionDeleteAndConfirm).ifPresent(ActionDeleteAndConfirm::showTips);
        mIsChecked = isChecked;
    }
}
