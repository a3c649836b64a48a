/*
 * Dock bar for the material picker, holding one slot per video segment. The segment duration list
 * from SelectionParameter sets both the minimum and maximum pick count. Selections from the grid,
 * slot contents and start times are kept in RepeatableSelectionHelper, which this bar creates
 * together with its RecyclerView adapter and which calls back through MaterialSelectListener.
 * Those callbacks refresh the slot list, enable or dim the apply text, scroll the chosen slot into
 * view, and ask MaterialSelectActivity to redraw its grid or finish with a chosen video.
 * initRecyclerAdapter must run before any method that reads the helper.
 */
package com.huawei.gallery.materialselect;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.materialselect.utils.SelectionParameter;
import com.huawei.gallery.app.picker.SelectDockBar;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Map;

public class MaterialSelectDockBar extends SelectDockBar implements RepeatableSelectionHelper.MaterialSelectListener {
    private static final String TAG = LogTags.getSelectTag("MaterialSelectDockBar");
    private static final float TEXTVIEW_DISABLE_ALPHA = 0.3f;
    private MaterialSelectRecyclerAdapter mRecyclerAdapter;
    private ArrayList<Integer> mSegmentsDuration;
    private RepeatableSelectionHelper mRepeatableSelectionHelper;
    private int mFirstItemDividerSize;
    private int mItemDividerSize;
    private int mItemWidth;

    public MaterialSelectDockBar(Activity activity, LinearLayout container, SelectionParameter parameter) {
        super(activity, container, parameter);
        initData();
    }

    /**
     * Reads the slot geometry in pixels once; scroll() builds its offsets from these three values.
     */
    private void initData() {
        mFirstItemDividerSize = mActivity.getResources().getDimensionPixelSize(R.dimen.material_select_recyclerview_first_item_divider);
        mItemDividerSize = mActivity.getResources().getDimensionPixelSize(R.dimen.material_select_recyclerview_item_divider);
        mItemWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.material_select_recyclerview_item_width);
    }

    @Override
    protected void initParameter() {
        if (mSelectionParameter == null) {
            GalleryLog.debug(TAG, "ParameterBuilder is null");
            return;
        }
        // Without a duration list, the select limits stay as the base class set them. Otherwise
        // exactly one pick per segment is required; for example, three durations make both limits
        // 3.
        mSegmentsDuration = mSelectionParameter.getSegmentsDuration();
        mApplyText = mSelectionParameter.getApplyText();
        mEmptyText = mSelectionParameter.getEmptyText();

        if (mSegmentsDuration != null) {
            mMinSelectNumber = mSegmentsDuration.size();
            mMaxSelectNumber = mSegmentsDuration.size();
        }
    }

    @Override
    protected void initRecyclerAdapter() {
        // The helper gets this bar as its listener, so its changes come back through selectState,
        // selectedPositionChange and startEditMaterial.
        mRepeatableSelectionHelper = new RepeatableSelectionHelper(mActivity, this, mSelectionParameter);
        mRecyclerAdapter = new MaterialSelectRecyclerAdapter(mActivity, mRepeatableSelectionHelper);
        mSelectMediaView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void initTextByAvailaleSelectNumber() {
        // The plural form is chosen by the maximum, which equals the segment count when durations
        // were given.
        mSelectedNumberText.setText(mActivity.getResources().getQuantityString(
                R.plurals.material_select_please_select_materials, mMaxSelectNumber, mMaxSelectNumber));
    }

    @Override
    public boolean onSelectionChange(MediaObject mediaObject, boolean isSelect) {
        // Only media items can fill a slot; anything else is refused and reported as unchanged.
        if (!(mediaObject instanceof MediaItem)) {
            GalleryLog.error(TAG, "mediaObject is not instanceof MediaItem");
            return false;
        }

        return mRepeatableSelectionHelper.onSelectionChange((MediaItem) mediaObject, isSelect);
    }

    public void scroll(int position) {
        // The target offset is the slot start minus two slot pitches, so scrolling by target minus
        // the current offset leaves the slot two pitches from the leading edge. For example, with
        // width 100, divider 10, first divider 20, position 5 and offset 100: pos = 570, width =
        // 220, and the LTR scroll is 570 - 220 - 100 = 250. RTL uses the mirrored sign.
        int width = (mItemWidth + mItemDividerSize) * 2;
        int pos = position * (mItemWidth + mItemDividerSize) + mFirstItemDividerSize;
        int offset = mSelectMediaView.computeHorizontalScrollOffset();

        if (GalleryUtils.isLayoutRTL()) {
            mSelectMediaView.smoothScrollBy(width - pos - offset, 0);
        } else {
            mSelectMediaView.smoothScrollBy(pos - width - offset, 0);
        }
    }

    public MediaItem getCurrentItem() {
        return mRepeatableSelectionHelper.getCurrentMediaItem();
    }

    public int getCurrentClickPosition() {
        return mRepeatableSelectionHelper.getCurrentClickPosition();
    }

    @Override
    public void showWaitView() {
        super.showWaitView();
        // The adapter is null until initRecyclerAdapter runs; the full refresh lets every slot
        // redraw with the waiting flag.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setWaitingFlag(true);
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideWaitView() {
        super.hideWaitView();

        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setWaitingFlag(false);
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selectState() {
        // The apply text is clickable and opaque only when the helper allows creation; otherwise
        // it is dimmed to 0.3 alpha and made unclickable.
        boolean flag = mRepeatableSelectionHelper.isAllowToCreate();
        if (mApplyTextView != null) {
            if (flag) {
                mApplyTextView.setClickable(true);
                mApplyTextView.setAlpha(1f);
            } else {
                mApplyTextView.setClickable(false);
                mApplyTextView.setAlpha(TEXTVIEW_DISABLE_ALPHA);
            }
        }
        // Redraws all slots, since a selection change can alter any of them.
        mRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectedPositionChange(int position) {
        // Redraws the grid so overlays and check boxes match the new slot, then scrolls the bar to
        // it.
        if (mActivity instanceof MaterialSelectActivity) {
            ((MaterialSelectActivity) mActivity).invalidateFragment();
        }
        scroll(position);
    }

    @Override
    public void startEditMaterial(MediaItem currentBoxMediaItem, int currentSegmentPosition) {
        if (currentBoxMediaItem == null) {
            return;
        }

        int mediaType = currentBoxMediaItem.getMediaType();
        // 4 is the video media type
        if (mediaType != 4) {
            String msg = mActivity.getString(R.string.not_support_segment_selection);
            // The toast sits above the dock bar, offset by the bar's height plus a padding.
            ContextedUtils.showCustomLocationToastQuickly(mActivity,
                    msg, Toast.LENGTH_LONG, mSelectDockBarViewRoot.getHeight()
                            + mActivity.getResources().getDimensionPixelSize(R.dimen.toast_upon_select_dock_bar_padding_sixteen));
            return;
        }

        if (mActivity instanceof MaterialSelectActivity) {
            // A video ends the pick at once: its path alone is handed to the activity as the
            // result.
            ArrayList<Path> path = new ArrayList<>(1);
            path.add(currentBoxMediaItem.getPath());
            ((MaterialSelectActivity) mActivity).doDataProcessAndSetResult(path);
        }

    }

    public Map<Integer, MediaItem> getItemMap() {
        return mRepeatableSelectionHelper.getItemMap();
    }

    public boolean containMediaItem(MediaItem mediaItem) {
        return mRepeatableSelectionHelper.containMediaItem(mediaItem);
    }

    public int getCurrentSegmentPosition() {
        return mRepeatableSelectionHelper.getCurrentSelectedBoxPosition();
    }

    public boolean isHasFocus() {
        return mRepeatableSelectionHelper.hasFocus();
    }

    public ArrayList<Integer> getStartTimeList() {
        return mRepeatableSelectionHelper.getStartTimeList();
    }

    public void setStartTimeList(ArrayList<Integer> startTimesList) {
        mRepeatableSelectionHelper.setStartTimeList(startTimesList);
    }

    public void delete(int segmentPosition) {
        mRepeatableSelectionHelper.delete(segmentPosition);
    }

    public void updateStartTimeList(int index, long startMsec) {
        // The helper keeps start times as int, so the millisecond value is narrowed here.
        mRepeatableSelectionHelper.resetStartTime(index, (int) startMsec);
    }

    @Override
    public ArrayList<Path> getSelectedItems() {
        // Returns one entry per segment in slot order, with null for an empty slot so that indexes
        // stay aligned. For example, slots 0 and 2 of 3 filled give [path, null, path]; with no
        // map the list is empty.
        ArrayList<Path> list = new ArrayList<>();
        Map<Integer, MediaItem> map = mRepeatableSelectionHelper.getItemMap();
        if (map != null) {
            for (int i = 0; i < mRepeatableSelectionHelper.getSegmentsDurationsSize(); i++) {
                MediaItem mediaItem = map.get(i);
                if (mediaItem == null) {
                    list.add(null);
                } else {
                    list.add(mediaItem.getPath());
                }
            }
        }
        return list;
    }
}
