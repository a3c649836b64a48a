/*
 * Tracks which media item fills each slot of a segment template, keyed by slot index, together
 * with the slot marked for the next selection, a focus flag and per-slot start times. Its initial
 * state comes from a SelectionParameter. A selection fills the marked slot and moves the mark to
 * the lowest empty slot; a deletion clears a slot, restores focus and resets that slot's start
 * time to 0. Each change is passed to the optional MaterialSelectListener, and
 * MaterialSelectRecyclerAdapter reads the same state to draw its tiles.
 */
package com.huawei.gallery.materialselect;

import android.app.Activity;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.app.materialselect.utils.SelectionParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RepeatableSelectionHelper {
    private static final String TAG = LogTags.getSelectTag("MultiSelectionManager");

    private Activity mActivity;
    /**
     * Set by onItemClick and used by getCurrentMediaItem to look up the tapped slot.
     */
    private int mCurrentClickPosition;

    // Position of the currently selected box
    private int mCurrentSelectedBoxPosition;

    /**
     * Keys are slot indices from 0 up to the segment count; a missing key means an empty slot. The
     * map may hold fewer entries than there are segments.
     */
    private Map<Integer, MediaItem> mItemMap = new HashMap<>();

    /**
     * Turns the selected-box highlight on or off: it is cleared once every slot is filled and set
     * again by delete.
     */
    private boolean mHasFocus;

    private ArrayList<Integer> mSegmentsDurations;

    private MaterialSelectListener mMaterialSelectListener;

    private ArrayList<Integer> mStartTimeList;

    public interface MaterialSelectListener {
        void selectedPositionChange(int currentSelectedBoxPosition);

        void selectState();

        void startEditMaterial(MediaItem mediaItem, int position);
    }

    public RepeatableSelectionHelper(Activity activity,
            MaterialSelectListener materialSelectListener, SelectionParameter parameter) {
        mActivity = activity;
        mMaterialSelectListener = materialSelectListener;
        mStartTimeList = parameter.getStartTimeList();
        mSegmentsDurations = parameter.getSegmentsDuration();
        mCurrentSelectedBoxPosition = parameter.getCurrentSegmentPosition();
        mHasFocus = parameter.hasFocus();
        setItemMap(parameter.getSelectedLists());
    }

    public void setStartTimeList(ArrayList<Integer> startTimeList) {
        mStartTimeList = startTimeList;
    }

    public void setHasFocus(boolean hasFocus) {
        mHasFocus = hasFocus;
    }

    /**
     * List index i becomes slot i, so a null path leaves a gap without shifting later items.
     * Loading stops at the first path that does not resolve to a MediaItem, and nothing is loaded
     * unless the activity is a MaterialSelectActivity.
     */
    private void setItemMap(ArrayList<String> selectedLists) {
        if (selectedLists == null) {
            GalleryLog.error(TAG, "recoveryData: pathList is null");
            return;
        }
        String path;
        MediaItem mediaItem;
        for (int i = 0; i < selectedLists.size(); i++) {
            path = selectedLists.get(i);
            if (path == null) {
                continue;
            }
            if (mActivity instanceof MaterialSelectActivity) {
                MediaObject mediaObject = ((MaterialSelectActivity) mActivity).getDataManager()
                        .getMediaObject(path).orElse(null);
                if (mediaObject instanceof MediaItem) {
                    mediaItem = (MediaItem) mediaObject;
                } else {
                    GalleryLog.error(TAG, "recoveryData: Not MediaItem");
                    return;
                }
                mItemMap.put(i, mediaItem);
            }
        }
    }

    /**
     * Returns true only when the item was placed. Deselection events and reselecting the item
     * already in the marked slot leave the state unchanged.
     */
    public boolean onSelectionChange(final MediaItem mediaItem, boolean isSelected) {
        if (!isSelected) {
            return false;
        }
        // repeated click
        if (mItemMap.get(mCurrentSelectedBoxPosition) == mediaItem) {
            GalleryLog.debug(TAG, "repeat click");
            return false;
        }
        // fill selected item
        mItemMap.put(mCurrentSelectedBoxPosition, mediaItem);

        // move the selected box to the first empty box, if any
        int i = 0;
        // If no slot is empty, the mark stays where it is and no position change is reported. For
        // example, with three segments, slots 0 and 2 filled and the mark on 1, the selection
        // fills slot 1, the mark stays on 1 and focus is then cleared.
        for (; i < getSegmentsDurationsSize(); i++) {
            if (mItemMap.containsKey(i)) {
                continue;
            }
            mCurrentSelectedBoxPosition = i;
            if (mMaterialSelectListener != null) {
                mMaterialSelectListener.selectedPositionChange(mCurrentSelectedBoxPosition);
            }
            break;
        }

        if (mMaterialSelectListener != null) {
            mMaterialSelectListener.selectState();
        }

        // All slots are filled once the map holds one entry per segment.
        if (isAllowToCreate()) {
            mHasFocus = false; // cancel highlight
        }

        return true;
    }

    /**
     * The mark moves to the lowest empty slot, which may come before the deleted one. With four
     * segments, slot 3 empty and slot 1 deleted, the mark goes to 1; if slot 0 was already empty,
     * it goes to 0.
     */
    public void delete(int position) {
        mHasFocus = true; // restore highlight
        mItemMap.remove(position);
        for (int i = 0; i < getSegmentsDurationsSize(); i++) {
            if (mItemMap.get(i) == null) {
                mCurrentSelectedBoxPosition = i;
                break;
            }
        }
        // Clearing a slot also returns its stored start time to 0.
        resetStartTime(position, 0);
        if (mMaterialSelectListener != null) {
            mMaterialSelectListener.selectState();
            mMaterialSelectListener.selectedPositionChange(mCurrentSelectedBoxPosition);
        }
        ReportToBigDataUtils.report(ReportToBigDataUtils.MATERIAL_SELECT_DELETE);
    }

    /**
     * The media item passed to the listener is null if the tapped slot is empty.
     */
    public void onItemClick(int position) {
        mCurrentClickPosition = position;
        MediaItem mediaItem = getCurrentMediaItem();
        if (mMaterialSelectListener != null) {
            mMaterialSelectListener.startEditMaterial(mediaItem, mCurrentClickPosition);
        }
    }

    public boolean containMediaItem(MediaItem item) {
        return mItemMap.containsValue(item);
    }

    public ArrayList<Integer> getStartTimeList() {
        return mStartTimeList;
    }

    /**
     * Returns the live map, so callers' changes alter the slot state directly.
     */
    public Map<Integer, MediaItem> getItemMap() {
        return mItemMap;
    }

    public MediaItem getMediaItemInItemMap(int position) {
        return mItemMap.get(position);
    }

    public int getCurrentClickPosition() {
        return mCurrentClickPosition;
    }

    public int getCurrentSelectedBoxPosition() {
        return mCurrentSelectedBoxPosition;
    }

    public boolean isAllowToCreate() {
        return mItemMap.size() == getSegmentsDurationsSize();
    }

    public MediaItem getCurrentMediaItem() {
        return mItemMap.get(mCurrentClickPosition);
    }

    public int getSegmentsDurationsSize() {
        return mSegmentsDurations.size();
    }

    /**
     * Out-of-range positions yield 0 instead of throwing.
     */
    public int getSegmentsDurationsByPosition(int position) {
        if (position >= 0 && position < mSegmentsDurations.size()) {
            return mSegmentsDurations.get(position);
        }
        return 0;
    }

    public boolean hasFocus() {
        return mHasFocus;
    }

    /**
     * Does nothing if no start-time list is held, and logs an error when the index is outside the
     * list's current size.
     */
    public void resetStartTime(int index, int startTime) {
        if (mStartTimeList == null) {
            GalleryLog.error(TAG, "deleteMaterial: mStartTimeList is null");
            return;
        }
        if (index >= 0 && index < mStartTimeList.size()) {
            mStartTimeList.set(index, startTime);
        } else {
            GalleryLog.error(TAG, "deleteMaterial: index out od bounds");
        }
    }
}
