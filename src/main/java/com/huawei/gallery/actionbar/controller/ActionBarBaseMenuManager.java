/*
 * Keeps the actions for an activity's option menu, how many of them are shown, whether the menu is
 * visible and an enabled flag per action, and leaves the drawing to subclasses through
 * invalidateOptionsMenu. Each setter compares the new value with the stored one and asks for a
 * redraw only when something differs. saveToState writes the list into a Bundle as action ids, the
 * showing count and the enable flags. resumeState rebuilds the list from them through setActions,
 * then copies the saved flags over the ones setActions reset.
 */
package com.huawei.gallery.actionbar.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;

import java.util.Arrays;

public abstract class ActionBarBaseMenuManager {
    static final int DEFAULT_GROUP = 0;

    static final int INVALID_INDEX = -1;
    static final int MAX_ITEM_PORT = 5;
    static final int MAX_TV_ITEM = 6;

    private static final String TAG =
            LogTags.getAppTag("ActionBarBaseMenuManager");

    static final String ACTION_PANEL_DATA_KEY
            = "ACTION_PANEL_DATA_KEY";

    static final String ACTION_PANEL_NUM_KEY
            = "ACTION_PANEL_NUM_KEY";

    static final String ACTION_PANEL_ENABLE_KEY
            = "ACTION_PANEL_ENABLE_KEY";

    final Activity mActivity;
    final OnActionItemClicked mOnActionItemClicked;

    int mShowingCount = 0;
    boolean mIsVisible = true;
    /**
     * mActionArray and mIsMenuEnables are parallel: index i of each describes the same action, and
     * setActions always gives them the same length.
     */
    Action[] mActionArray = new Action[0];
    boolean [] mIsMenuEnables = new boolean[0];

    ActionBarBaseMenuManager(Activity activity,
            OnActionItemClicked listener) {
        mActivity = activity;
        mOnActionItemClicked = listener;
    }

    ActionBarBaseMenuManager(Activity activity) {
        this(activity, null);
    }

    void setOptionMenuVisible(boolean isVisible) {
        // Returns early so an unchanged visibility does not cause a redraw.
        if (isVisible == mIsVisible)
            return;
        mIsVisible = isVisible;
        invalidateOptionsMenu();
    }

    abstract void invalidateOptionsMenu();

    boolean isMenuShowing() {
        return mIsVisible && mActionArray != null
                && mActionArray.length > 0;
    }

    void setActions(int showingCount, boolean isVisible,
            Action... actions) {
        if (!hasChange(showingCount, isVisible, actions)) {
            return;
        }
        mShowingCount = showingCount;
        // The varargs array is copied, so later writes to the caller's array do not change the
        // stored list. For example, setActions(2, true, a, b, c) stores three actions with the
        // flags {true, true, true}.
        mActionArray = Arrays.copyOf(actions, actions.length);
        mIsMenuEnables = new boolean[mActionArray.length];
        Arrays.fill(mIsMenuEnables, true);
        mIsVisible = isVisible;
        invalidateOptionsMenu();
    }

    int getActionIndex(Action action) {
        if (mActionArray == null || mActionArray.length == 0) {
            return INVALID_INDEX;
        }
        for (int i = 0; i < mActionArray.length; i++) {
            // Matches by identity, so an Action that is equal but is a different object is not
            // found.
            if (mActionArray[i] == action) {
                return i;
            }
        }
        return INVALID_INDEX;
    }

    void setActionEnable(boolean enable, int actionId) {
        int actionIndex = getActionIndex(Action.getAction(actionId));
        // Skips the update when the action is not in the list (index -1) or its flag already
        // matches, so no redraw happens.
        if (actionIndex < 0 || mIsMenuEnables == null
                || mIsMenuEnables[actionIndex] == enable) {
            return;
        }
        mIsMenuEnables[actionIndex] = enable;
        invalidateOptionsMenu();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    void changeAction(int fromId, int toId) {
        int index = getActionIndex(Action.getAction(fromId));
        if (index == INVALID_INDEX)
            return;
        // Compares with equalAction, not identity, and replaces the action in place, so its index
        // and its enable flag stay the same.
        if (!Action.getAction(toId).equalAction(mActionArray[index])) {
            mActionArray[index] = Action.getAction(toId);
            invalidateOptionsMenu();
        }
    }

    void saveToState(Bundle outState) {
        if (mActionArray == null || mActionArray.length <= 0) {
            return;
        }
        int[] ids = new int[mActionArray.length];
        for (int i = 0; i < mActionArray.length; ++i) {
            // Only ids go into the Bundle, and resumeState turns them back into actions with
            // Action.getAction.
            ids[i] = mActionArray[i].id;
        }
        outState.putIntArray(ACTION_PANEL_DATA_KEY,  ids);
        outState.putInt(ACTION_PANEL_NUM_KEY, mShowingCount);
        outState.putBooleanArray(ACTION_PANEL_ENABLE_KEY, mIsMenuEnables);
    }

    void resumeState(Bundle savedInstanceState) {
        int[] ids;
        try {
            if (savedInstanceState == null) {
                GalleryLog.info(TAG, "data is null");
                return;
            }
            ids = savedInstanceState.getIntArray(ACTION_PANEL_DATA_KEY);
            if (ids == null || ids.length <= 0) {
                return;
            }
            Action[] actions = new Action[ids.length];
            for (int i = 0; i < ids.length; ++i) {
                actions[i] = Action.getAction(ids[i]);
            }
            // getInt gives 0 when the key is missing.
            int count = savedInstanceState.getInt(ACTION_PANEL_NUM_KEY);
            // Passes the current mIsVisible, so visibility is not restored from the Bundle. If
            // setActions sees no change, the arrays keep their current length.
            setActions(count, mIsVisible, actions);
            boolean [] enables = savedInstanceState
                       .getBooleanArray(ACTION_PANEL_ENABLE_KEY);
            if (enables == null) {
                return;
            }
            // A saved flag array longer than mIsMenuEnables makes arraycopy throw
            // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, which the
            // catch below logs.
            System.arraycopy(enables, 0, mIsMenuEnables, 0, enables.length);
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.error(TAG,
                    "resumeState getIntArray IndexOutOfBoundsException error :"
                            + e.getMessage());
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Asks for a redraw with no change to the stored state.
        invalidateOptionsMenu();
    }

    public interface OnActionItemClicked {
        public void onActionItemClicked(Action action);
    }

    /**
     * Returns false only when the count, the visibility, the length and every action (by
     * equalAction) match. For example, if {a, b} with count 2 is stored and {a, c} with count 2
     * comes in, index 1 differs and the result is true. A null stored entry always counts as a
     * change.
     */
    boolean hasChange(int newShowCount, boolean isVisible, Action... actions) {
        if (mActionArray == null && actions == null) {
            return false;
        }
        if (mActionArray == null || actions == null) {
            return true;
        }
        Action[] compareActions = Arrays.copyOf(actions, actions.length);
        if (mShowingCount != newShowCount || mIsVisible != isVisible) {
            return true;
        }
        if (mActionArray.length != compareActions.length) {
            return true;
        }
        for (int index = 0; index < mActionArray.length; index++) {
            Action oldAction = mActionArray[index];
            Action newAction = compareActions[index];
            if (oldAction == null || !oldAction.equalAction(newAction)) {
                return true;
            }
        }
        return false;
    }
}
