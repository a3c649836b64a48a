/*
 * Builds the options menu from the inherited action list. The first few actions go on the action
 * bar as icons, and the rest go to the overflow menu. It also asks the activity to rebuild its
 * menu on the UI thread. inflaterMenu walks mActionArray and mIsMenuEnables by the same index.
 * getShowingCount decides how many actions get bar slots. needSpecialMenuProcess decides whether
 * disabled overflow actions are still listed.
 */
package com.huawei.gallery.actionbar.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;

public class ActionBarCommonMenuManager extends ActionBarBaseMenuManager {

    private static final String TAG = LogTags.getAppTag("ActionBarCommonMenuManager");

    /**
     * Built once so that off-main-thread calls to invalidateOptionsMenu can post the same task to
     * the UI thread.
     */
    private final Runnable mRunnable = () -> mActivity.invalidateOptionsMenu();

    ActionBarCommonMenuManager(Activity activity) {
        super(activity);
    }

    void inflaterMenu(Menu menu) {
        // if menu is null, return
        if (menu == null) {
            GalleryLog.debug(TAG, "menu hasn't be set");
            return;
        }
        // if actionarray is null, return
        if (mActionArray == null) {
            GalleryLog.debug(TAG, "mActionArray is null");
            return;
        }
        // Clearing first means that repeated calls rebuild the menu rather than adding duplicate
        // items.
        menu.clear();
        int showCount = getShowingCount();
        boolean needSpecialProcess = needSpecialMenuProcess();
        for (int i = 0; i < mActionArray.length; i++) {
            Action action = mActionArray[i];
            // Assumes mIsMenuEnables has an entry for every index of mActionArray.
            boolean isEnable = mIsMenuEnables[i];
            // if action is NONE, ignore
            if (action.equals(Action.NONE)) {
                continue;
            }
            // A NONE entry still counts toward i, so a NONE in slot 0 uses up one bar position; i
            // is also passed as the order, which keeps items in array order.
            if (i < showCount) {
                // if i < showCount, icon can support enable, display as icon.
                MenuItem item = menu.add(0, action.id, i, action.textResID);
                if (action.highLight) {
                    item.setChecked(true);
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setEnabled(isEnable);
                Drawable actionImage = getActionImage(action);
                if (action.isRtlMode && actionImage != null) {
                    actionImage.setLayoutDirection(
                            GalleryUtils.isLayoutRTL() ? View.LAYOUT_DIRECTION_RTL :
                                    View.LAYOUT_DIRECTION_LTR);
                    actionImage.setAutoMirrored(true);
                }
                item.setIcon(actionImage);
            } else if (needSpecialProcess) {
                // if i >= showCount, but need special process, display as menu.
                MenuItem item = menu.add(0, action.id, i, action.textResID);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                item.setEnabled(isEnable);
            } else {
                // if i >= showCount, neither need special process,
                // just display as menu when isEnable is true
                if (isEnable) {
                    MenuItem item = menu.add(0, action.id, i, action.textResID);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                } else {
                    GalleryLog.debug(TAG, "i >= showCount and !needSpecialProcess and !isEnable");
                }
            }
        }
        // Every item is added to group 0, so this one call shows or hides the whole menu according
        // to mIsVisible.
        menu.setGroupVisible(0, mIsVisible);
    }

    @Override
    void invalidateOptionsMenu() {
        // invalidateOptionsMenu is only called directly on the main thread; from any other thread
        // it is posted through mRunnable.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mActivity.runOnUiThread(mRunnable);
        } else {
            mActivity.invalidateOptionsMenu();
        }
    }

    private int getShowingCount() {
        // Caps bar slots at 5 and, when actions overflow, keeps one slot free for the overflow
        // button: mShowingCount 5 with 7 actions gives 5-1=4, and mShowingCount 3 with 3 actions
        // gives 3.
        int actionLength = Math.min(mShowingCount, 5);
        return actionLength + (mActionArray.length > actionLength ? -1 : 0);
    }

    private Drawable getActionImage(Action action) {
        return mActivity.getDrawable(action.iconResID);
    }

    /**
     * Returns true only when there are actions past the bar slots and none of them is both
     * non-NONE and enabled; in that case they are listed disabled instead of disappearing.
     */
    private boolean needSpecialMenuProcess() {
        // if actionSize > showCount and no item out of showCount is enabled,
        // those items are still shown (disabled) in the option menu
        if (mIsMenuEnables.length <= getShowingCount()) {
            return false;
        }
        // The loop runs over mIsMenuEnables but checks bounds against mActionArray, so an index
        // with no action is ignored.
        for (int i = getShowingCount(); i < mIsMenuEnables.length; i++) {
            if (i >= 0 && i < mActionArray.length && !Action.NONE.equals(mActionArray[i])
                    && mIsMenuEnables[i]) {
                return false;
            }
        }
        return true;
    }
}
