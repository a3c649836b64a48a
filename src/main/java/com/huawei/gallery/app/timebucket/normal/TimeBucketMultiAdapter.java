/*
 * Shows a timeline in which each adapter row after a group title packs one slot of images (slot
 * count × row count) into a single MultiDraweeView, with a title row before each group and a
 * footer at the end. mapLayoutPositionToDataPositionByImageCount turns a layout position into a
 * group index plus an item sub-range; binding, touch hit-testing and configuration changes all
 * rely on it and on getItemCount counting rows the same way. View holders are built from views
 * that two AutoLoaders create ahead of time; stopAutoLoader releases those loaders, so no holder
 * can be created after it. Most layout-manager calls check for null so that destroyLayoutManager
 * can detach the manager, and a tap on a row is replayed as a 2x scale gesture at the last
 * touch-up point.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.app.timebucket.data.MultiPositionHelper;
import com.huawei.gallery.app.timebucket.data.PositioningHelper;
import com.huawei.gallery.app.timebucket.listeners.TimeBucketOnItemTouchListener;
import com.huawei.gallery.app.timebucket.utils.AutoLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.fresco.MultiDraweeView;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.TimeBucketUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.Selectable;

import java.util.List;
import java.util.Optional;

public class TimeBucketMultiAdapter extends TimeBucketAdapter {
    private static final String TAG = LogTags
            .getAppTag(TimeBucketMultiAdapter.class.getSimpleName());

    /**
     * Bulk load size used in YEAR mode; every other mode uses JOB_BULK_LOAD_SIZE.
     */
    private static final int JOB_BULK_LOAD_SIZE_YEAR = 512;
    private static final int JOB_BULK_LOAD_SIZE = 128;
    /**
     * Sub-index given to position types that resolve to a title row rather than to images.
     */
    private static final int DEFAULT_SUB_INDEX = -1;
    private static final int PRE_LOAD_INTERVAL = 32;
    private static final int PRE_LOAD_BATCH_SIZE = 2;

    protected TimeBucketGridLayoutManager mLayoutManager;

    private AutoLoader<MultiDraweeView> mMultiDraweeViewAutoLoader;

    private AutoLoader<LinearLayout> mLinearLayoutAutoLoader;
    /**
     * Last touch-up point recorded by onUp and used by clickView as the scale focus; (0, 0) until
     * the first onUp.
     */
    private Pair<Float, Float> mTouchCoordinate = new Pair<Float, Float>(0.0f, 0.0f);

    private TimeBucketOnItemTouchListener mTouchListener;

    /**
     * Expects the builder to carry a grid layout manager (see withLayoutManager), because it is
     * dereferenced without a null check.
     */
    protected TimeBucketMultiAdapter(Builder builder) {
        super(builder);
        if (!GalleryUtils.IS_PRODUCT_JENNY) {
            // View type 1, which getItemViewType returns when no position types are known, keeps
            // no recycled views in the pool, while type 0 keeps up to the shared maximum.
            builder.recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
            builder.recyclerView.getRecycledViewPool().setMaxRecycledViews(
                    0, ConstantUtils.MAX_SYS_RECYCLE_VIEWS);
        }

        mLayoutManager = builder.gridLayoutManager;
        mLayoutManager.setItemPrefetchEnabled(false);
        // The span lookup gets both this adapter and the manager, so span sizes follow the
        // adapter's row layout.
        mLayoutManager.setSpanSizeLookup(new CustomSpanSizeLookup(this, mLayoutManager));

        // Number of images one row slot holds; the two loaders below are sized by it.
        int imageCount = mTimelineSpec.getSlotCount(mActivity) * mTimelineSpec.getRowCount();

        // Each holder takes one MultiDraweeView and one LinearLayout, so the two loaders are built
        // with matching parameters.
        mMultiDraweeViewAutoLoader = new AutoLoader<MultiDraweeView>(mActivity, imageCount,
                PRE_LOAD_INTERVAL, PRE_LOAD_BATCH_SIZE,
                () -> new MultiDraweeView(mActivity.getApplicationContext()));

        mLinearLayoutAutoLoader = new AutoLoader<LinearLayout>(mActivity, imageCount,
                PRE_LOAD_INTERVAL, PRE_LOAD_BATCH_SIZE,
                () -> new LinearLayout(mActivity.getApplicationContext()));
    }

    @Override
    protected int findFirstVisibleItemPosition() {
        return mLayoutManager == null ? 0 : mLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    protected int findLastVisibleItemPosition() {
        return mLayoutManager == null ? 0 : mLayoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected Optional<View> findViewByPosition(int position) {
        return Optional.ofNullable(mLayoutManager == null ? null
                : mLayoutManager.findViewByPosition(position));
    }

    @Override
    protected int getPosition(View view) {
        return mLayoutManager == null ? 0 : mLayoutManager.getPosition(view);
    }

    @Override
    protected boolean canScrollVertically() {
        return mLayoutManager == null ? false : mLayoutManager.canScrollVertically();
    }

    @Override
    protected void layoutManagerDisableScrollVertical(boolean disable) {
        if (mLayoutManager != null) {
            mLayoutManager.disableScrollVertical(disable);
        }
    }

    @Override
    protected void scrollToPosition(int position) {
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    @Override
    public void onFastScrollTo(int position) {
    }

    /**
     * Walks the groups and subtracts each group's rows plus its following title from the position.
     * Example with imageCount 12 and groups of 30 and 5 images (3 and 1 rows): position 1 is group
     * 0's title, position 2 gives items 0..12, position 4 gives 24..30, position 5 is group 1's
     * title, position 6 gives 30..35, and position 7 (the footer) is a title type whose group
     * index equals the group count.
     */
    @Override
    public Optional<TimeBucketPositionType> mapLayoutPositionToDataPositionByImageCount(
            int position, int imageCount) {

        if (mGroupDataList == null) {
            GalleryLog.debug(TAG, "mapLayoutPositionToDataPosition invalid group data.");
            return Optional.empty();
        }
        TraceControllerUtils.beginSection("mapLayoutPositionToDataPosition");

        // the position of the first title is 0
        int pos = position - 1;
        // Starts at 1 because the first group title counts before any group is visited; the
        // returned title index is titleCount - 1.
        int titleCount = 1;
        int subIndex = 0;
        int offset = 0;
        int indexOfTotalItems = 0;
        int itemsCount = mGroupDataList.size();
        int groupIndex = 0;
        for (; groupIndex < itemsCount; groupIndex++) {
            int groupCount = mGroupDataList.get(groupIndex).getCount();
            int rows = (int) Math.ceil((double) groupCount / imageCount);
            // The position is a full row inside this group, ending one whole slot after subIndex.
            if (rows > pos) {
                subIndex = indexOfTotalItems + (pos - 1) * imageCount;
                offset = indexOfTotalItems + pos * imageCount;
                break;
            } else if (rows == pos) {
                subIndex = indexOfTotalItems + (pos - 1) * imageCount;
                offset = indexOfTotalItems + groupCount;
                break;
            } else {
                // Skips this group's rows and the title of the next group.
                pos = pos - rows - 1;
                titleCount++;
                // the position lands on the title of the next group
                if (pos == 0 && (groupIndex + 1) < itemsCount) {
                    groupIndex++;
                    break;
                }
                indexOfTotalItems += groupCount;
            }
        }
        TraceControllerUtils.endSection();

        // pos reaches 0 only when the position sits on a title row.
        if (pos == 0) {
            /* the row of first item take the start title */
            return Optional.ofNullable(new TimeBucketPositionType(groupIndex, DEFAULT_SUB_INDEX,
                    titleCount - 1, 0));
        }
        return Optional.ofNullable(new TimeBucketPositionType(groupIndex,
                (pos - 1) * imageCount, subIndex, 1, new Pair<Integer, Integer>(subIndex, offset)));
    }

    @Override
    public Optional<TimeBucketPositionType> mapLayoutPositionToDataPosition(int position) {
        // Uses the current slot count times row count as the images per row;
        // onConfigurationChanged calls the ByImageCount variant with the previous count instead.
        return mapLayoutPositionToDataPositionByImageCount(position,
                mProvider.getSlotCount() * mTimelineSpec.getRowCount());
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        TraceControllerUtils.beginSection("TimeBucketMultiAdapter.createViewHolder");
        TraceControllerUtils.beginSection("TimeBucketMultiAdapter.getMultiDraweeView");
        MultiDraweeView multiDraweeView = mMultiDraweeViewAutoLoader.get();
        LinearLayout linearLayout = mLinearLayoutAutoLoader.get();
        // The drawee view becomes the only child of the layout that serves as the holder's row
        // container.
        linearLayout.addView(multiDraweeView);
        TraceControllerUtils.endSection();

        TimeBucketMultiViewHolder holder = new TimeBucketMultiViewHolder(mActivity,
                mCurrentMode, multiDraweeView, linearLayout);
        holder.setRecyclerView(mRecyclerView);
        holder.setSelectionImageClickListener(this);

        TraceControllerUtils.endSection();
        return holder;
    }

    @Override
    protected void bindItemViewHolder(ViewHolder holder, int position,
            TimeBucketPositionType positionType) {
        // Holders of other types and a missing position type are left untouched, and super is not
        // called for them.
        if (!(holder instanceof TimeBucketMultiViewHolder) || positionType == null) {
            return;
        }
        super.bindItemViewHolder(holder, position, positionType);
        // Loads the media items for the row's sub-range; the item size is then looked up by layout
        // position.
        List<MediaItem> items = mTimeBucketItemsDataLoader.getRange(positionType);

        int[] itemSize = new int[2];
        mItemSizeHelper.getItemSize(itemSize, position);

        TimeBucketMultiViewHolder multiViewHolder = (TimeBucketMultiViewHolder) holder;
        MultiDraweeView multiDraweeView = multiViewHolder.getMultiDraweeView()
                .orElse(null);
        if (multiDraweeView == null) {
            return;
        }

        // When every item is still null, binding stops here, so the row keeps whatever it showed
        // before.
        if (!isDataLoaderReady(items)) {
            return;
        }

        // Per-row drawing parameters are set before bindItemsData so that the images are laid out
        // with the current slot count and gap.
        multiDraweeView.setMaxImageCountPerRow(mProvider.getSlotCount());
        multiDraweeView.setSlotGap(mProvider.getSlotGap(mActivity));
        multiDraweeView.setRequestCount(mActivity, items.size());
        multiViewHolder.setControllerStatus(mIsDisableController);
        multiViewHolder.bindItemsData(
                items,
                positionType,
                new TimeBucketViewHolder.ItemStatus(mIsFastScroll, mIsModeSwitch),
                new TimeBucketViewHolder.ItemSize(itemSize[0], itemSize[1]),
                Utils.averageConsumedY(mConsumedY));
    }

    @Override
    void setGroupSelectionState(TimeBucketPositionType groupType,
            TimeBucketTitleViewHolder titleViewHolder) {
        /*
         * for multiple selection, current status should be non-selection state.
         */
        titleViewHolder.setSelectionMode(Selectable.SelectState.NONE);
    }

    @Override
    protected boolean isGroupDataValid(TimeBucketPositionType positionType, AbsGroupData groupData) {
        // Treats the group as valid unless a loaded item's display time falls outside the group's
        // start and end times.
        List<MediaItem> items = mTimeBucketItemsDataLoader.getRange(positionType);
        if (items == null || items.isEmpty()) {
            return true;
        }

        for (MediaItem item : items) {
            // A null item means the range is not fully loaded, so the check ends as valid and any
            // items after it are not examined.
            if (item == null) {
                return true;
            }

            long showDateTaken = item.getDetailShowTime();
            if (showDateTaken > groupData.getEndDateTaken()
                    || showDateTaken < groupData.getStartDateTaken()) {
                GalleryLog.warning(TAG, "item: " + LogUtils.garbleFileName(item.getDisplayName())
                        + ", showDateTaken: " + item.getDetailShowTime()
                        + " beyond group: " + groupData);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when all items are null, and also for an empty list, since then 0 equals the
     * size.
     */
    private boolean isDataLoaderReady(List<MediaItem> items) {
        int emptyCount = 0;
        for (MediaItem item : items) {
            if (item == null) {
                emptyCount++;
            }
        }
        if (emptyCount == items.size()) {
            // 902: sync prompt state reported by the cloud manager
            if (CloudManager.getInstance(mActivity.getApplication()).getSyncPromptState() == 902) {
                TimeBucketUtils.setIsBinding(true);
            }
            return false;
        }
        // Any non-null item clears the binding flag.
        TimeBucketUtils.setIsBinding(false);
        return true;
    }

    @Override
    public int getJobBulkLoadSize() {
        if (getCurrentMode() == TimeBucketPageViewMode.YEAR) {
            return JOB_BULK_LOAD_SIZE_YEAR;
        }
        return JOB_BULK_LOAD_SIZE;
    }

    @Override
    public int getItemViewType(int itemPosition) {
        PositioningHelper positioningHelper = getPositionHelper();
        // Falls back to type 1 until the positioning helper holds position types.
        if (!positioningHelper.isPositionTypeEmpty()) {
            return positioningHelper.getPositionType(itemPosition);
        }
        return 1;
    }

    /**
     * Counts one leading row, then for each non-null group its rows (ceil of count / imageCount)
     * plus a title, then one footer. Example with imageCount 12 and groups of 30 and 5: 1 + (3 +
     * 1) + (1 + 1) + 1 = 8.
     */
    @Override
    public int getItemCount() {
        int itemCount;
        if (mGroupDataList == null || mGroupDataList.size() == 0) {
            // With no group data, the plain size field is used instead.
            itemCount = mSize;
        } else {
            // the first item is title, include it at first
            itemCount = 1;
            int imageCount = mProvider.getSlotCount() * mTimelineSpec.getRowCount();
            int groupCount = mGroupDataList.size();
            for (int i = 0; i < groupCount; i++) {
                AbsGroupData groupData = mGroupDataList.get(i);
                // rows of the group plus its title
                if (groupData != null) {
                    itemCount += (int) Math.ceil(
                            (double) groupData.getCount() / imageCount) + 1;
                }
            }
            // Add footer
            itemCount += 1;
        }
        return itemCount;
    }

    @Override
    public PositioningHelper getPositionHelper() {
        // Created lazily with the size and item size known at the first call, and reused
        // afterwards.
        if (mPositioningHelper == null) {
            GalleryLog.debug(TAG, "getPositionHelper itemSize:" + mItemSize);
            mPositioningHelper = new MultiPositionHelper(mActivity, mSize, mItemSize);
        }
        return mPositioningHelper;
    }

    @Override
    public int getSpanCount() {
        // Not null-checked, unlike the other layout-manager calls, so it must not be called after
        // destroyLayoutManager.
        return mLayoutManager.getSpanCount();
    }

    @Override
    protected int getImageCount() {
        int imageCount = mProvider.getSlotCount() * mTimelineSpec.getRowCount();
        // Clamped so callers always get at least 1 image per row.
        if (imageCount <= 0) {
            GalleryLog.warning(TAG, "imageCount is error");
            imageCount = 1;
        }
        return imageCount;
    }

    @Override
    protected int calculateFirstItemPosition(int anchor, int offset, int spanSize) {
        // The span size plays no part here; the first item is simply the anchor plus the offset.
        return anchor + offset;
    }

    /**
     * Estimates how many images precede the touched cell within the row at layoutPosition.
     * Example: itemHeight 100 and a touch 250 px below the row top give rowOffset 3; with 4 slots,
     * screen width 1000 and x 600, the column count is (int) 2.4 + 1 = 3, so numBefore = 2 * 4 + 3
     * = 11, clamped to the row's end.
     */
    @Override
    protected int findTotalItemCountBefore(float x, float y, int layoutPosition) {
        int numBefore = 0;
        RecyclerView.ViewHolder viewHolder =
                mRecyclerView.findViewHolderForLayoutPosition(layoutPosition);
        if (viewHolder instanceof TimeBucketMultiViewHolder) {
            float viewTop = viewHolder.itemView.getTop();
            // touch blank area
            if (y < viewTop) {
                return numBefore;
            }
            int screenWidth = LayoutHelper.getWindowWidth(mActivity);
            int itemHeight = mProvider.getItemHeight();
            int offset = (int) (y - viewTop);
            // Rounds the pixel offset up to whole rows, so an offset of exactly 200 with
            // itemHeight 100 gives 2, not 3.
            int rowOffset = (offset % itemHeight > 0 ? 1 : 0) + offset / itemHeight;
            int imageCountPerRow = mProvider.getSlotCount();
            // The column index is based on the whole window width, with no gaps subtracted.
            int countIfOneLine = (int) ((double) x / screenWidth * imageCountPerRow) + 1;
            numBefore = (rowOffset - 1) * imageCountPerRow + countIfOneLine;
            TimeBucketPositionType positionType = mapLayoutPositionToDataPosition(layoutPosition)
                    .orElse(null);
            if (positionType == null) {
                return 0;
            }
            return Math.min(positionType.getEnd(), positionType.getStart() + numBefore);
        }
        return numBefore;
    }

    @Override
    public void enterSelectionMode(MediaItem selectedItem, TimeBucketViewHolder viewHolder,
            ItemCoordinate coordinate) {
    }

    @Override
    public boolean isSupportSelect() {
        return false;
    }

    @Override
    public void setTimeBucketOnItemTouchListener(TimeBucketOnItemTouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * Adds up the height of every group before targetGroupIndex: whole slots times slot height,
     * one title height, and for a partial slot only its used rows. Example with itemHeight 100, 3
     * rows, gap 10 and 4 slots: the slot height is 320, and a group of 30 images gives 2 * 320 +
     * title, plus ceil(6 / 4) = 2 rows of 320 / 3 = 106 px, that is 212.
     */
    @Override
    protected int calculateHeightByGroupIndex(int targetGroupIndex, int itemHeight) {
        TimeBucketTitle timeTitle = TimeBucketTitle.getInstance();
        int titleHeight = timeTitle.getTitleHeight(GalleryUtils.getTitleLayoutId());
        int imageCountPerLine = mProvider.getSlotCount();

        int imageCountInScreen = imageCountPerLine * mTimelineSpec.getRowCount();
        int slotCount = mProvider.getSlotCount();
        int rowCount = mTimelineSpec.getRowCount();
        // Gaps are counted only between the rows inside a slot, not between slots.
        int slotHeight = itemHeight * rowCount + (rowCount - 1) * mTimelineSpec.getSlotGap();
        int itemsHeight = 0;
        for (int i = 0; i < targetGroupIndex; i++) {
            int imageCount = mGroupDataList.get(i).getCount();
            itemsHeight += imageCount / imageCountInScreen * slotHeight + titleHeight;
            int mod = imageCount % imageCountInScreen;
            if (mod > 0) {
                // a partly filled slot only takes the height of its used rows
                itemsHeight += (int) Math.ceil((float) mod / slotCount) * (slotHeight / rowCount);
            }
        }
        GalleryLog.debug(TAG,
                "MultiAdapter : the groupIndex = " + targetGroupIndex + " ,height = " + itemsHeight
                        + " ,mode = " + mViewModel.getMode());
        return itemsHeight;
    }

    @Override
    public void onUp(int subIndex, Pair<Float, Float> coor) {
        super.onUp(subIndex, coor);
        mTouchCoordinate = coor;
    }

    @Override
    protected int calculateRowCount(int groupIndex, int itemCount) {
        // A negative group index gives 0 rows; otherwise the count passed in is returned
        // unchanged.
        if (groupIndex < 0) {
            return 0;
        }
        return itemCount;
    }

    @Override
    public void onSimpleDraweeItemClick(View view, TimeBucketPositionType itemPositionType) {
        GalleryLog.debug(TAG, "onSimpleDraweeItemClick called");
        // Unlike onEnterPhotoBrowseClick, this also ignores the tap when a multi-pointer gesture
        // happened earlier.
        if (mIsInScale || mIsMultiPointer || mIsMultiPointerHappened) {
            GalleryLog.debug(TAG, "mIsInScale or mIsMultiPointer is true return ");
            return;
        }
        clickView(view);
    }

    @Override
    public void onEnterPhotoBrowseClick(View view, TimeBucketPositionType itemPositionType) {
        GalleryLog.debug(TAG, "onEnterPhotoBrowseClick called");
        if (mIsInScale || mIsMultiPointer) {
            GalleryLog.debug(TAG, "mIsInScale or mIsMultiPointer is true return ");
            return;
        }
        clickView(view);
    }

    /**
     * Only a MultiDraweeView that is attached to a View parent reacts. The listener scale and
     * mScaleBegin are set to 2 before onScaleBegin and onScaleEnd run, so the whole zoom uses the
     * same factor at the stored touch point.
     */
    private void clickView(View view) {
        if (!(view instanceof MultiDraweeView) || !(view.getParent() instanceof View)) {
            return;
        }
        float touchX = mTouchCoordinate.first;
        float touchY = mTouchCoordinate.second;
        if (mTouchListener != null) {
            mTouchListener.setScale(2.0f);
        }
        mScaleBegin = 2.0f;
        onScaleBegin(touchX, touchY, 2.0f);
        onScaleEnd(2.0f, true);
    }

    @Override
    public void updateDisplaySpanCount(boolean isCurrentHorizontalMode) {
    }

    @Override
    public int getDataLoaderCacheSize() {
        return 0;
    }

    @Override
    public int getActiveWindowSlide() {
        return 0;
    }

    /**
     * Returns the requested scale unchanged, with no clamping.
     */
    @Override
    protected float controlScale(float preScale) {
        return preScale;
    }

    @Override
    public float getViewScale(float scaleBegin) {
        return 0;
    }

    /**
     * Only in multi-pane mode, and only when the images per row changed outside DAY mode, does it
     * re-anchor the first visible row. Every branch after the multi-pane check stores the current
     * count in mPreImageCount.
     */
    @Override
    public void onConfigurationChanged(boolean isMultiPane) {
        super.onConfigurationChanged(isMultiPane);

        if (!isMultiPane) {
            return;
        }

        int firstVisiblePosition = findFirstVisibleItemPosition();
        int currentImageCount = mProvider.getSlotCount() * mTimelineSpec.getRowCount();
        if (currentImageCount == mPreImageCount || mCurrentMode == TimeBucketPageViewMode.DAY) {
            // If image count not change, We do not need to move the position
            mPreImageCount = currentImageCount;
            return;
        }

        // The old image count is used here because the visible position was laid out with it.
        TimeBucketPositionType preImageTypePosition = mapLayoutPositionToDataPositionByImageCount(
                firstVisiblePosition, mPreImageCount).orElse(null);
        if (preImageTypePosition == null) {
            mPreImageCount = currentImageCount;
            return;
        }

        int curImageFirstPosition = 0;
        // A type of 0 is resolved through getGroupTitleIndex and any other type through
        // getDataLayoutPosition; a negative position leaves the target at 0, the top of the list.
        if (preImageTypePosition.getType() == 0) {
            if (preImageTypePosition.getPosition() >= 0) {
                curImageFirstPosition = getPositionHelper().getGroupTitleIndex(
                        preImageTypePosition.getPosition());
            }
        } else {
            if (preImageTypePosition.getPosition() >= 0) {
                curImageFirstPosition = getPositionHelper().getDataLayoutPosition(
                        preImageTypePosition.getPosition());
            }
        }
        scrollToPositionWithOffset(curImageFirstPosition, 0);
        mPreImageCount = currentImageCount;
    }

    @Override
    public float onMultiPointer(float scale) {
        return 0;
    }

    /**
     * Each loader is stopped before it is destroyed, and then the references are set to null. A
     * second call would dereference null, so this must run once only.
     */
    @Override
    public void stopAutoLoader() {
        mLinearLayoutAutoLoader.stop();
        mMultiDraweeViewAutoLoader.stop();

        mLinearLayoutAutoLoader.onDestroy();
        mMultiDraweeViewAutoLoader.onDestroy();

        mLinearLayoutAutoLoader = null;
        mMultiDraweeViewAutoLoader = null;
        GalleryLog.info(TAG, "stopAutoLoader");
    }

    /**
     * After this call the null-checked methods fall back to their defaults, but getSpanCount does
     * not.
     */
    public void destroyLayoutManager() {
        mLayoutManager = null;
    }

    public TimeBucketGridLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    protected void updateExtraLayout(boolean isContinuousSliding) {
        if (mLayoutManager == null) {
            return;
        }
        mLayoutManager.updateExtraLayout(isContinuousSliding);
    }

    /**
     * Builder for subclasses; withLayoutManager must be called before the adapter is constructed.
     */
    public static abstract class Builder extends TimeBucketAdapter.Builder {

        TimeBucketGridLayoutManager gridLayoutManager;

        public Builder withLayoutManager(TimeBucketGridLayoutManager layoutManager) {
            // The same manager serves as the params provider and as the grid layout manager.
            withParamsProvider(layoutManager);
            this.gridLayoutManager = layoutManager;
            return this;
        }

    }
}
