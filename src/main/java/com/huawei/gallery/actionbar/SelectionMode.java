package com.huawei.gallery.actionbar;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.photos.R;

import java.util.Optional;

/**
 * The state shown while items are selected: the title names how many are selected and the menu
 * panel holds the operations on the selection.
 */
public class SelectionMode extends ActionMode {
    private Integer mCount;

    /**
     * Shows count selected items as the title; null goes back to the title set with setTitle.
     */
    public void setCount(Integer count) {
        mCount = count;
        setTitleInternal();
    }

    @Override
    protected void setTitleInternal() {
        super.setTitleInternal();
        if (mTitleView != null && mCount != null && mActivity != null) {
            mTitleView.setText(mActivity.getResources().getQuantityString(R.plurals.selection_mode_count,
                    mCount, mCount));
        }
    }

    /**
     * The view of the menu panel at this position (the action's index in the menu), to anchor a
     * popup to it.
     */
    public Optional<View> getToolbarMenuViewByAction(int index) {
        View menuView = mContainerMgr == null ? null : mContainerMgr.getToolbarMenuView().orElse(null);
        if (!(menuView instanceof ViewGroup) || index < 0 || index >= ((ViewGroup) menuView).getChildCount()) {
            return Optional.empty();
        }
        return Optional.ofNullable(((ViewGroup) menuView).getChildAt(index));
    }

    @Override
    public boolean shouldProcessKeyEvent() {
        return true;
    }

    @Override
    public int getMode() {
        return 3;
    }
}
