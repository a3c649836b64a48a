/*
 * Grid host for the material picker that decides whether a tapped item may fill the current
 * segment slot. Fragment arguments supply the segment durations. Only when they exist and the
 * loader is a CommonAlbumDataLoader does it install a MaterialSelectDataAdapter wired to this
 * host's listeners. Both tap and long press lead to toggle, which asks MaterialSelectActivity
 * whether picks are allowed, checks video length against the current segment, then selects the
 * item and announces it when touch exploration is on. The activity calls invalidate() to redraw
 * the grid after slot changes.
 */
package com.huawei.gallery.materialselect;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.materialselect.selectfragment.SelectSlotAlbumHost;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.gallery.view.ui.GridAlbumViewHolder;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Optional;

public class MaterialSelectHost extends SelectSlotAlbumHost implements GridAlbumDataAdapter.OnItemLongClickListener {
    private static final String TAG = LogTags.getSelectTag("SelectSlotAlbumHost");
    private ArrayList<Integer> mSegmentsDuration;

    @Override
    public boolean onItemLongClick(int position) {
        // A long press runs the same toggle as a tap but skips the guards in onItemClick, and it
        // is always reported as handled.
        toggle(position);
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsVideoAlbum = false;
        Bundle bundle = getArguments();
        // The catch handles an ArrayIndexOutOfBoundsException from reading the list. In that case
        // mSegmentsDuration stays null and the material adapter is not installed.
        try {
            if (bundle != null) {
                mSegmentsDuration = bundle.getIntegerArrayList("segments_duration");
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            GalleryLog.error(TAG, "onCreate: ArrayIndexOutOfBoundsException");
        }

        // Without durations, the grid keeps whatever adapter the base host set up.
        if (mDataLoader instanceof CommonAlbumDataLoader && mSegmentsDuration != null) {
            mDataAdapter = new MaterialSelectDataAdapter(mActivity, mSelectionManager, (CommonAlbumDataLoader) mDataLoader, false);
            mDataAdapter.setOnItemClickListener(this);
            mDataAdapter.setOnItemLongClickListener(this);
            mDataAdapter.setGridAlbumItemClickListener(this);
        }
    }

    @Override
    protected void initSelectSlotData() {
        SafeBundle safeBundle = new SafeBundle(mData);
        mIsSupportPickAlbum = safeBundle.getBoolean("is_support_pick_album", false);
    }

    @Override
    public void onItemClick(View view, int index) {
        if (view == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }

        // Taps are dropped for a bad index, while the item animator is running, or while the host
        // is inactive.
        if (index < 0 || mDataLoader.get(index) == null) {
            GalleryLog.debug(TAG, "onItemClick position error: " + index);
            return;
        }

        RecyclerView.ItemAnimator itemAnimator = mGridPhotoView.getItemAnimator();
        if (itemAnimator != null && itemAnimator.isRunning()) {
            GalleryLog.debug(TAG, "animator isRunning");
            return;
        }

        if (!mIsActive) {
            GalleryLog.debug(TAG, "onItemClick, but mIsActive is false");
            return;
        }

        // With the animator removed, the adapter change that follows is applied without item
        // animation.
        mGridPhotoView.setItemAnimator(null);
        toggle(index);
    }

    private void toggle(int index) {
        MediaItem mediaItem = mDataLoader.get(index).orElse(null);
        if (mediaItem == null) {
            return;
        }

        // Any refusal feedback, such as a toast or the limit callback, happens inside the check,
        // so here the method only stops.
        boolean isSupport = isMaterialMeetRequirements(mediaItem);
        if (!isSupport) {
            return;
        }

        // The path is always passed with true, so toggle never deselects an item.
        onSelectionChange(mediaItem.getPath(), true);
        // The announcement is made only in multi-select mode.
        if (mSelectionManager.inSelectionMode() && !mSelectionManager.inSingleMode()) {
            onSelectItemClickAccessibility(index, true);
        }
    }

    @Override
    protected void onSelectItemClickAccessibility(int index, boolean isMulti) {
        if (!AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = mGridPhotoView.findViewHolderForLayoutPosition(index);
        if (!(viewHolder instanceof GridAlbumViewHolder)) {
            return;
        }

        GridAlbumViewHolder gridAlbumViewHolder = (GridAlbumViewHolder) viewHolder;
        View mRootView = gridAlbumViewHolder.itemView;
        // include the item's content description in the announcement
        CharSequence mContentDescription = Optional.ofNullable(gridAlbumViewHolder.getItemView()).map(
                itemView -> itemView.getContentDescription()).orElse("");

        String selectedDescription = getString(R.string.has_selected);
        // announce the selection after a 500 ms delay
        mRootView.postDelayed(() -> {
            // Announces the selected label followed by the item's description, or just the label
            // when the item view is missing, then moves accessibility focus to the cell.
            mRootView.announceForAccessibility(selectedDescription + mContentDescription);
            mRootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }, 500);
    }

    public void invalidate() {
        // Only the material adapter is refreshed; with the base adapter in place, this does
        // nothing.
        if (mDataAdapter instanceof MaterialSelectDataAdapter) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelectionLimitExceed(boolean isShouldRemindUser) {
       FragmentActivity activity = getActivity();
       if (activity instanceof MaterialSelectActivity) {
           MaterialSelectActivity mActivity = (MaterialSelectActivity) activity;
           mActivity.onSelectionLimitExceed(isShouldRemindUser);
       }
    }


    private boolean isMaterialMeetRequirements(MediaItem mediaItem) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof MaterialSelectActivity)) {
            return false;
        }
        MaterialSelectActivity mActivity = (MaterialSelectActivity) activity;
        if (!mActivity.isSupportToggle()) {
            // When the activity allows no more picks, the limit handler runs without a user
            // reminder and the item is refused.
            onSelectionLimitExceed(false);
            return false;
        }

        return isDurationSupport(mActivity, mediaItem);
    }

    private boolean isDurationSupport(MaterialSelectActivity activity, MediaItem mediaItem) {
        if (activity == null || mediaItem == null) {
            GalleryLog.debug(TAG, "isDurationSupport : activity = " + activity);
            return false;
        }

        // only videos (media type 4) are checked against the segment duration
        if (mediaItem.getMediaType() != 4) {
            return true;
        }

        int currentSegmentPosition = activity.getCurrentSegmentPosition();
        // Without durations no video can be checked, so every video is refused.
        if (mSegmentsDuration == null) {
            return false;
        }
        if (currentSegmentPosition < 0
                || currentSegmentPosition >= mSegmentsDuration.size()) {
            GalleryLog.debug(TAG, "currentSegmentPosition Index Out Of Bounds");
            return false;
        }

        // Durations are in milliseconds and are converted to seconds, e.g. 5500 becomes 5.5. A 4.2
        // s video is then refused with a toast, while a 5.5 s one passes.
        float duration = (float) mSegmentsDuration.get(currentSegmentPosition) / 1000;

        float materialSelectVideoDuration = SelectUtils.getDurationInSec(mediaItem);
        if (materialSelectVideoDuration < duration) {
            ContextedUtils.showToastQuickly(getActivity(), getString(R.string.material_select_video_is_short),
                    Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }
}
