/*
 * Sets the left and right editor actions of an action mode, styling and updating an item view only
 * when it exists.
 */
package com.huawei.gallery.actionbar;

import android.view.View;

import com.android.gallery3d.util.LogTags;

public class ImmersiveActionMode extends ActionMode implements View.OnClickListener {
    private static final String TAG = LogTags.getAppTag("ImmersiveActionMode");

    public void setLeftAction(Action leftAction) {
        this.mLeftAction = leftAction;
        // Reapplies the container's current style before swapping the action; without an item
        // view, the action is only stored.
        if (this.mLeftActionItem != null) {
            this.mLeftActionItem.applyStyle(this.mContainerMgr.getStyle());
            this.mLeftActionItem.setEditorAction(leftAction);
        }
    }

    public void setRightAction(Action rightAction) {
        this.mRightAction = rightAction;
        if (this.mRightActionItem != null) {
            this.mRightActionItem.applyStyle(this.mContainerMgr.getStyle());
            this.mRightActionItem.setEditorAction(rightAction);
        }
    }
}
