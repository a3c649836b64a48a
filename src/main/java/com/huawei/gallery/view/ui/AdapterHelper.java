/*
 * Tracks one multi-item selection pass in which the first item touched fixes the direction. If
 * that item is already selected, later items are unselected; otherwise they are selected.
 * needUpdateSelectionManager answers for each position whether its selection state should change,
 * and records each position it answers yes for. A later CANCEL call consults that record.
 * backToInitialState resets the direction and flags for a new pass, while clearNeedUpdateItemSet
 * separately empties the record.
 */
package com.huawei.gallery.view.ui;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.util.ProductShape;

import java.util.HashSet;

/**
 *  Used to help adapters switch between normal mode and selecting mode.
 */
public class AdapterHelper {

    private static final String TAG = LogTags.getAppTag(TimeBucketAdapter.class.getSimpleName());

    private static final int SELECTING_MODE = 0;

    private static final int UN_SELECT_MODE = 1;

    private static final int NORMAL_MODE = 2;

    /**
     * Set by the first FIRST_REVERSE call after a reset; until then the direction is undecided.
     */
    private boolean mIsHasFindFirstItemSelect = false;

    private boolean mIsHasCheckedSelectState = false;

    private boolean mIsCanbeSelect = false;

    /**
     * Holds NORMAL_MODE until the first FIRST_REVERSE call after backToInitialState picks
     * SELECTING_MODE or UN_SELECT_MODE.
     */
    private int mCurrentSelectMode = NORMAL_MODE;

    /**
     * Positions that FIRST_REVERSE answered true for; backToInitialState leaves it intact and only
     * clearNeedUpdateItemSet empties it.
     */
    private HashSet<Integer> mNeedUpdateItemSet = new HashSet<Integer>();

    public enum UpdateStyle {
        NONE,

        FIRST_REVERSE,

        CANCEL;
    }

    /**
     * select is the item's current selection state; NONE and any other style answer false without
     * touching state.
     */
    public boolean needUpdateSelectionManager(int position, boolean select, UpdateStyle style) {
        boolean needUpdate = true;
        switch (style) {
            case FIRST_REVERSE: {
                boolean isSelected = select;
                // Example: if the first item is already selected the pass becomes UN_SELECT_MODE,
                // so only selected items answer true afterwards.
                if (!mIsHasFindFirstItemSelect) {
                    if (isSelected) {
                        mCurrentSelectMode = UN_SELECT_MODE;
                    } else {
                        mCurrentSelectMode = SELECTING_MODE;
                    }
                    mIsHasFindFirstItemSelect = true;
                }

                if (mCurrentSelectMode == SELECTING_MODE) {
                    needUpdate = !isSelected;
                } else if (mCurrentSelectMode == UN_SELECT_MODE) {
                    needUpdate = isSelected;
                } else {
                    GalleryLog.debug(TAG, "onMove in normal mode.");
                }
                // With drag support in multi-window mode a selected item never answers true, so
                // the pass can only add to the selection.
                if (ProductShape.isSupportDrag() && MultiWindowStatusHolder.isInMultiWindowMode()) {
                    if (needUpdate && isSelected) {
                        needUpdate = false;
                    }
                }
                if (needUpdate) {
                    mNeedUpdateItemSet.add(position);
                }
                break;
            }
            case CANCEL: {
                // True only for positions recorded by FIRST_REVERSE since the last
                // clearNeedUpdateItemSet.
                needUpdate = mNeedUpdateItemSet.contains(position);
                break;
            }
            case NONE: {
                needUpdate = false;
                break;
            }
            default: {
                needUpdate = false;
                break;
            }
        }
        return needUpdate;
    }

    /**
     * Lets the next FIRST_REVERSE call choose the direction again; the recorded positions stay.
     */
    public void backToInitialState() {
        mIsHasFindFirstItemSelect = false;
        mCurrentSelectMode = NORMAL_MODE;
        mIsHasCheckedSelectState = false;
        mIsCanbeSelect = false;
    }
    public boolean hasCheckSelectState() {
        return mIsHasCheckedSelectState;
    }

    /**
     * Only stored here; backToInitialState resets it to false.
     */
    public void setCheckSelectState(boolean hasCheckedSelectState) {
        mIsHasCheckedSelectState = hasCheckedSelectState;
    }

    public boolean isCanbeSelect() {
        return mIsCanbeSelect;
    }

    public void setCanbeSelect(boolean canBeSelect) {
        mIsCanbeSelect = canBeSelect;
    }

    public void clearNeedUpdateItemSet() {
        mNeedUpdateItemSet.clear();
    }
}
