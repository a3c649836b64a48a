/*
 * TV version of the day adapter. Most gesture callbacks are empty no-ops and the scale queries
 * return 0. Header rows get no group selection and no map click. Item rows use a TV layout and TV
 * view holder. Title holders are inflated with a measured fixed height, and the first group's
 * header hides its top spacer. getTopItemCount counts the first group's cells plus its header,
 * capped at the provider's slot count.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.graphics.RectF;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.view.Selectable;
import com.huawei.photos.R;

public class TvTimeBucketAdapter extends TimeBucketDayAdapter {
    private static final int HOMEVISION_ACTIVE_WINDOW_SLIDE = 48;

    private TvTimeBucketAdapter(Builder builder) {
        super(builder);
    }

    @Override
    void bindTitleViewHolder(TimeBucketTitleViewHolder titleHolder, TimeBucketPositionType item, int groupId) {
        super.bindTitleViewHolder(titleHolder, item, groupId);
        if (item == null) {
            return;
        }
        // Only the first group's header hides its top_frame spacer, so the list starts without
        // that gap above the first header.
        if (item.getGroup() == 0) {
            Space separator = (Space) titleHolder.itemView.findViewById(R.id.top_frame);
            separator.setVisibility(View.GONE);
        }
    }

    @Override
    void setGroupSelectionState(TimeBucketPositionType item, TimeBucketTitleViewHolder titleViewHolder) {
        // Forces NONE, so the header checkbox is hidden and title taps are never treated as
        // selection-mode taps.
        titleViewHolder.setSelectionMode(Selectable.SelectState.NONE);
    }

    @Override
    RecyclerView.ViewHolder createTitleViewHolder(ViewGroup parent) {
        View view = mLayoutInflater.inflate(GalleryUtils.getTitleLayoutId(), parent, false);
        // The title height is measured for this layout and pinned on the view before the holder
        // wraps it.
        int height = TimeBucketTitle.getInstance().getTitleHeight(view, GalleryUtils.getTitleLayoutId());
        fixTitleLayoutHeight(view, height);
        return new TimeBucketTitleViewHolder(mActivity.getApplicationContext(), view);
    }

    @Override
    protected int calFlexibilitySizeViewHolderHeight(int columnWidth) {
        // No flexible-size row height in this adapter.
        return 0;
    }

    /**
     * This and the other empty gesture overrides below leave scale, scroll, move, touch and fling
     * events unhandled here.
     */
    @Override
    public void onScale(float totalScale) {
    }

    @Override
    public float getViewScale(float currentEyeZ) {
        // A constant 0 keeps pinch scaling from changing any view.
        return 0.0f;
    }

    @Override
    public float onMultiPointer(float eyeZ) {
        return 0.0f;
    }

    @Override
    public void onScroll(boolean scrollOrJump) {
    }

    @Override
    public void onMove(int dx, int dy) {
    }

    @Override
    public void onDown(int position) {
    }

    @Override
    public void onUp(int position, Pair<Float, Float> pair) {
    }

    @Override
    public void onScaleEnd(final float currentAnchorHeight, final boolean switchMode) {
    }

    @Override
    public void onFling() {
    }

    @Override
    public void onScaleBegin(float eyeZ, float upPosX, float upPosY) {
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.tv_time_bucket_item_view, parent, false);
        TvTimeBucketViewHolder viewHolder =
                new TvTimeBucketViewHolder(mActivity.getApplicationContext(), getCurrentMode(), view);
        // Item holders share the adapter's selection manager and report checkbox taps back to this
        // adapter.
        viewHolder.setSelectionManager(mSelectionManager);
        viewHolder.setSelectionImageClickListener(this);
        return viewHolder;
    }

    /**
     * Left empty so title labels get no click listener and never open the map album.
     */
    @Override
    void setTitleClickListener(final TimeBucketTitleViewHolder viewHolder, String locationType,
            final RectF originBounds, final String type) {
    }

    public int getTopItemCount() {
        if (mGroupDataList == null || mGroupDataList.size() == 0) {
            return 0;
        }
        // Adds one for the header row only when the first group has items. With 5 items the count
        // is 6, and with 4 slots it is capped to 4; an empty group gives 0.
        int count = mGroupDataList.get(0).getCount();
        if (count > 0) {
            count = count + 1;
        }
        return Math.min(count, mProvider.getSlotCount());
    }

    @Override
    public int getActiveWindowSlide() {
        // A fixed window of 48 in place of the day adapter's value.
        return HOMEVISION_ACTIVE_WINDOW_SLIDE;
    }

    public static class Builder extends TimeBucketDayAdapter.Builder {
        @Override
        public TimeBucketAdapter build() {
            return new TvTimeBucketAdapter(this);
        }
    }
}
