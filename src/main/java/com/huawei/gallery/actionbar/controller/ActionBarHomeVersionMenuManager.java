/*
 * Shows actions as items of a bottom navigation view inside a focusable popup window anchored at
 * the bottom of a parent view, and turns item presses into action callbacks. setActions records
 * the action array, the showing count and the visibility, resets every enable flag to true and
 * posts inflaterMenu on the parent. inflaterMenu clears the bar, adds items for the non-NONE slots
 * below the showing count on home-vision products, then shows or dismisses the popup.
 * getBarPosition and getArrayIndex map between array slots and bar positions by skipping NONE
 * slots, and the listener, setActionEnable and changeAction all depend on that mapping.
 */
package com.huawei.gallery.actionbar.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.content.res.AppCompatResources;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.photos.R;
import com.huawei.uikit.tv.hwbottomnavigationview.widget.HwBottomNavigationView;
import com.huawei.util.ProductShape;

import java.util.Arrays;

public class ActionBarHomeVersionMenuManager extends ActionBarBaseMenuManager {
    private static final String TAG = LogTags.getAppTag(ActionBarHomeVersionMenuManager.class.getSimpleName());

    private final View mParent;
    private final PopupWindow mPopWindow;
    final HwBottomNavigationView mBottomNavigationView;
    /**
     * One Runnable instance that invalidateOptionsMenu posts, so inflaterMenu runs from the parent
     * view's message queue.
     */
    private final Runnable mRunnable = () -> inflaterMenu();

    ActionBarHomeVersionMenuManager(Activity activity, View parent, OnActionItemClicked onActionItemClicked) {
        super(activity, onActionItemClicked);
        this.mParent = parent;
        this.mBottomNavigationView = new HwBottomNavigationView(mActivity);
        mPopWindow = new PopupWindow(mBottomNavigationView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Runs on every dismissal, including the one inflaterMenu makes when the bar is
            // hidden, so the gallery action bar's panel-visible flag is cleared whenever the popup
            // closes; other activity types skip this step.
            @Override
            public void dismiss() {
                super.dismiss();
                if (activity instanceof AbstractGalleryActivity) {
                    ((AbstractGalleryActivity) activity).getGalleryActionBar().setActionPanelVisible(false);
                }
            }
        };
        // A focusable popup window can take input focus, which the requestFocus call after showing
        // depends on.
        mPopWindow.setFocusable(true);
    }

    /**
     * Must be called before presses can reach mOnActionItemClicked, since this class wires no
     * other callback to the bar.
     */
    public void initView() {
        mBottomNavigationView.setBottomNavListener(new HwBottomNavigationView.BottomNavListener() {
            @Override
            public void onBottomNavItemSelected(MenuItem item, int position) {
                // Selected, unselected and reselected all fire the same action, so pressing an
                // item again still acts. The position is mapped back to its slot in
                // mActionArray.
                int index = getArrayIndex(position);
                // getArrayIndex returns -1 when no shown slot has this position, and the press is
                // then dropped.
                if (mOnActionItemClicked != null && index >= 0) {
                    mOnActionItemClicked.onActionItemClicked(mActionArray[index]);
                }
            }

            @Override
            public void onBottomNavItemUnselected(MenuItem item, int position) {
                int index = getArrayIndex(position);
                if (mOnActionItemClicked != null && index >= 0) {
                    mOnActionItemClicked.onActionItemClicked(mActionArray[index]);
                }
            }

            @Override
            public void onBottomNavItemReselected(MenuItem item, int position) {
                int index = getArrayIndex(position);
                if (mOnActionItemClicked != null && index >= 0) {
                    mOnActionItemClicked.onActionItemClicked(mActionArray[index]);
                }
            }
        });
    }

    @Override
    void invalidateOptionsMenu() {
        if (mParent != null) {
            // Posting defers the rebuild to the UI thread's queue instead of running it inside the
            // caller; with no parent view nothing is rebuilt.
            mParent.post(mRunnable);
        }
    }

    /**
     * Rebuilds the bar from mActionArray and mIsMenuEnables, which are read by the same index and
     * so must have equal lengths; setActions allocates them together.
     */
    private void inflaterMenu() {
        // Returns early so no popup is shown for an activity that is finishing or already
        // destroyed.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            GalleryLog.error(TAG, "mActivity state not right.");
            return;
        }

        if (mBottomNavigationView == null || mParent == null) {
            GalleryLog.error(TAG, "view is null. can not use menu.");
            return;
        }

        if (mActionArray == null) {
            GalleryLog.debug(TAG, "mActionArray is null");
            return;
        }
        // Old items are removed first, so repeated rebuilds replace the items instead of appending
        // to them.
        mBottomNavigationView.removeMenuItems();
        int showCount = getShowingCount();
        for (int i = 0; i < mActionArray.length; i++) {
            Action actionItem = mActionArray[i];
            boolean isEnable = mIsMenuEnables[i];
            // NONE slots add no item, so each later item moves one position left; getBarPosition
            // counts positions the same way.
            if (actionItem.equals(Action.NONE)) {
                continue;
            }
            // Example: showCount 3 and [SHARE, NONE, DEL, EDIT] give SHARE at position 0 and DEL
            // at position 1, while EDIT in slot 3 is skipped. On other product shapes no item is
            // added, so the popup is dismissed below.
            if (i < showCount && ProductShape.isHomeVision()) {
                Drawable icon = AppCompatResources.getDrawable(mActivity, actionItem.iconResID);
                mBottomNavigationView.addMenu(mActivity.getResources().getString(actionItem.textResID), icon);
                if (actionItem.isRtlMode && icon != null) {
                    icon.setLayoutDirection(
                            GalleryUtils.isLayoutRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                    icon.setAutoMirrored(true);
                }
                // The last child is taken to be the item just added, and its enabled state is set
                // from this slot's flag.
                if (mBottomNavigationView.getChildCount() - 1 >= 0) {
                    mBottomNavigationView.setSelectItemEnabled(mBottomNavigationView.getChildCount() - 1, isEnable);
                }
            } else {
                GalleryLog.debug(TAG, "i >= showCount and !needSpecialProcess and !isEnable");
            }
        }

        // The popup is shown only when the visible flag is set and at least one item exists,
        // raised from the bottom by the listalbum_item_margin_64dp dimension, and focus then moves
        // to the bar.
        if (mIsVisible && mBottomNavigationView.getChildCount() > 0) {
            mBottomNavigationView.setVisibility(View.VISIBLE);
            mPopWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, (int) mActivity.getResources()
                    .getDimension(R.dimen.listalbum_item_margin_64dp));
            mBottomNavigationView.requestFocus();
        } else {
            mBottomNavigationView.setVisibility(View.GONE);
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        }
    }

    /**
     * Caps mShowingCount at 6, then subtracts one more when the array is longer than that cap.
     * Examples: count 4 with 6 actions gives 3, count 8 with 6 actions gives 6, and count 4 with 4
     * actions gives 4.
     */
    private int getShowingCount() {
        int count = mShowingCount < 6 ? mShowingCount : 6;
        count = mActionArray.length > count ? count - 1 : count;
        return count;
    }

    /**
     * Returns the number of non-NONE slots before the given slot, or -1 when the slot is NONE or
     * lies at or beyond the showing count. Example: [SHARE, NONE, DEL] maps slot 2 to position 1.
     */
    private int getBarPosition(int index) {
        if (index >= getShowingCount() || mActionArray[index].equals(Action.NONE)) {
            return -1;
        }
        int position = 0;
        for (int i = 0; i < index; i++) {
            if (!mActionArray[i].equals(Action.NONE)) {
                position++;
            }
        }
        return position;
    }

    /**
     * Inverts getBarPosition by calling it for every slot in turn; returns -1 when no slot maps to
     * the position.
     */
    private int getArrayIndex(int position) {
        for (int i = 0; i < mActionArray.length; i++) {
            if (getBarPosition(i) == position) {
                return i;
            }
        }
        return -1;
    }

    @Override
    void setActions(int showCount, boolean isShowActionPanel, Action... actions) {
        // Nothing happens when hasChange reports no difference.
        if (!hasChange(showCount, isShowActionPanel, actions)) {
            return;
        }

        // A change in showing count, array length or visibility replaces the whole array with a
        // copy, so later edits to the caller's array do not reach this class, and a full rebuild
        // is scheduled.
        if ((showCount != this.mShowingCount) || actions.length != mActionArray.length
                || this.mIsVisible != isShowActionPanel) {
            this.mShowingCount = showCount;
            this.mIsVisible = isShowActionPanel;
            mActionArray = Arrays.copyOf(actions, actions.length);
            mIsMenuEnables = new boolean[mActionArray.length];
            Arrays.fill(mIsMenuEnables, true);
            invalidateOptionsMenu();
            return;
        }

        // When the shape is unchanged, only the slots whose actions differ by equalAction go
        // through changeAction, with the action ordinals passed as ids, and the bar item is
        // swapped in place.
        for (int i = 0; i < mActionArray.length; i++) {
            Action oldAction = mActionArray[i];
            Action newAction = actions[i];

            if (oldAction.equalAction(newAction)) {
                continue;
            }
            changeAction(oldAction.ordinal(), newAction.ordinal());
        }

        // The enable flags are reset to true on this path as well, and a rebuild is still posted.
        mIsMenuEnables = new boolean[mActionArray.length];
        Arrays.fill(mIsMenuEnables, true);
        invalidateOptionsMenu();
    }

    @Override
    void setActionEnable(boolean isEnable, int actionId) {
        Action action = Action.getAction(actionId);
        int index = getActionIndex(action);
        // Ignored when the action is not in the array or when no enable flags exist yet.
        if (index < 0 || mIsMenuEnables == null) {
            return;
        }
        if (isEnable == mIsMenuEnables[index]) {
            return;
        }
        // The flag is stored even for slots that are not on the bar, so the next rebuild still
        // applies it.
        mIsMenuEnables[index] = isEnable;
        final int position = getBarPosition(index);
        if (position < 0) {
            return;
        }
        // The item update runs through runOnUiThread, so it reaches the view on the UI thread
        // whatever thread calls this method.
        mActivity.runOnUiThread(() -> {
            mBottomNavigationView.setSelectItemEnabled(position, isEnable);
        });
    }

    @Override
    void changeAction(int oldActionId, int newActionId) {
        final Action oldAction = Action.getAction(oldActionId);
        final Action newAction = Action.getAction(newActionId);
        final int index = getActionIndex(oldAction);
        // Ignored when the new action is unknown, the old one is not listed, or the two are equal.
        // Otherwise the array slot is replaced and the bar item shown for that slot is swapped on
        // the UI thread.
        if (newAction == null || index == -1 || newAction.equalAction(oldAction)) {
            return;
        }

        // The position is read from the slot before that slot is replaced; it is -1 for slots at
        // or beyond the showing count.
        final int position = getBarPosition(index);
        mActionArray[index] = Action.getAction(newActionId);

        if (mBottomNavigationView != null) {
            // The drawable is loaded on the calling thread, and only the replacement itself is
            // posted to the UI thread.
            Drawable drawable = mActivity.getResources().getDrawable(newAction.iconResID);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBottomNavigationView.replaceMenuItem(newAction.textResID, drawable, position, true);
                }
            });
        }
    }
}
