package com.huawei.gallery.actionbar;

import android.app.Activity;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Arrays;

/**
 * One state (mode) of the action bar: the head view it shows and the actions of its menu panel.
 * GalleryActionBar creates a state, hands it the container manager that owns the real bars, and
 * the screen fills it (title, actions) and calls show(). Subclasses draw their head view in
 * showHeadView() and name their mode number in getMode().
 */
public abstract class ActionBarStateBase {
    private static final String TAG = LogTags.getAppTag("ActionBarStateBase");
    private static final String KEY_MENU_IDS = "action_bar_state_menu_ids";
    private static final String KEY_MENU_COUNT = "action_bar_state_menu_count";

    protected Activity mActivity;
    protected ActionBarBaseContainerManager mContainerMgr;
    protected GalleryActionBar.OnChangeListener mChangeListener;

    /**
     * The actions of the menu panel; the first mMenuShowCount of them are shown as icons.
     */
    protected Action[] mMenu = new Action[0];
    protected int mMenuShowCount = 0;
    protected boolean mIsShowing = false;

    void initContainer(Activity activity, ActionBarBaseContainerManager containerMgr,
            GalleryActionBar.OnChangeListener changeListener) {
        mActivity = activity;
        mContainerMgr = containerMgr;
        mChangeListener = changeListener;
    }

    /**
     * The mode number of this state; GalleryActionBar publishes it to the ActionBarViewModel.
     */
    public abstract int getMode();

    /**
     * Puts this state's head view into the container.
     */
    protected abstract void showHeadView();

    /**
     * Shows the head view and the menu of this state and tells the action bar that it is current.
     */
    public void show() {
        if (mContainerMgr == null) {
            GalleryLog.error(TAG, "show before the state was entered: " + getClass().getSimpleName());
            return;
        }
        showHeadView();
        mContainerMgr.setActions(mMenuShowCount, mMenu);
        mIsShowing = true;
        if (mChangeListener != null) {
            mChangeListener.onStateShowed(this);
        }
    }

    /**
     * Shows this state again after the activity was recreated, with the menu saved in the bundle
     * when there is one.
     */
    protected void resume(Bundle bundle) {
        if (bundle != null) {
            int[] ids = bundle.getIntArray(KEY_MENU_IDS);
            if (ids != null) {
                Action[] actions = new Action[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    Action action = Action.getAction(ids[i]);
                    actions[i] = action == null ? Action.NONE : action;
                }
                mMenu = actions;
                mMenuShowCount = bundle.getInt(KEY_MENU_COUNT, actions.length);
            }
        }
        show();
        if (bundle != null && mContainerMgr != null) {
            mContainerMgr.resumeState(bundle);
        }
    }

    /**
     * Writes the menu of this state and the panel's enable flags, for resume().
     */
    protected Bundle saveState() {
        Bundle bundle = mContainerMgr == null ? new Bundle() : mContainerMgr.saveState();
        int[] ids = new int[mMenu.length];
        for (int i = 0; i < mMenu.length; i++) {
            ids[i] = mMenu[i].id;
        }
        bundle.putIntArray(KEY_MENU_IDS, ids);
        bundle.putInt(KEY_MENU_COUNT, mMenuShowCount);
        return bundle;
    }

    /**
     * Sets the menu: showCount actions are shown as icons, the rest go to the overflow menu. A
     * state that is already showing updates its panel at once.
     */
    public void setMenu(int showCount, Action... actions) {
        mMenu = actions == null ? new Action[0] : Arrays.copyOf(actions, actions.length);
        mMenuShowCount = showCount;
        if (mIsShowing && mContainerMgr != null) {
            mContainerMgr.setActions(mMenuShowCount, mMenu);
        }
    }

    public Action[] getMenu() {
        return Arrays.copyOf(mMenu, mMenu.length);
    }

    public void setActionEnable(boolean enable, int actionId) {
        if (mContainerMgr != null) {
            mContainerMgr.setActionEnable(enable, actionId);
        }
    }

    /**
     * Replaces the action with id oldActionId by the one with id newActionId, in this state's menu
     * and in the panel.
     */
    public void changeAction(int oldActionId, int newActionId) {
        Action newAction = Action.getAction(newActionId);
        if (newAction == null) {
            GalleryLog.warning(TAG, "changeAction to unknown id " + newActionId);
            return;
        }
        for (int i = 0; i < mMenu.length; i++) {
            if (mMenu[i].id == oldActionId) {
                mMenu[i] = newAction;
                break;
            }
        }
        if (mContainerMgr != null) {
            mContainerMgr.changeAction(oldActionId, newActionId);
        }
    }

    /**
     * Whether the action bar passes key events to this state first.
     */
    public boolean shouldProcessKeyEvent() {
        return false;
    }

    /**
     * Called when another state replaces this one.
     */
    protected void hide() {
        mIsShowing = false;
    }
}
