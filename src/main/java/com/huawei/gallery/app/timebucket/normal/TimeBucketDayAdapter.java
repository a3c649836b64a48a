/*
 * Drives the day view of a time-bucket photo grid shown in a RecyclerView. Layout-position queries
 * go to an IrregularLayoutManager when one is set, and each layout position maps to a group and
 * sub-index, with every group taking one title slot followed by its items. Item views are inflated
 * ahead of time by an AutoLoader, then bound with sizes from the item-size helper and media from
 * the data loader. Selection state, accessibility flags and clicks route through the selection
 * manager and a click listener. After removeContact tears down listeners, loader and helpers, the
 * layout queries fall back to neutral defaults.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.app.timebucket.data.PositioningHelper;
import com.huawei.gallery.app.timebucket.utils.AutoLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.HiLinkPrintUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.Selectable;
import com.huawei.gallery.view.ui.LayoutPositionConverter;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.List;
import java.util.Optional;

public class TimeBucketDayAdapter extends TimeBucketAdapter implements LayoutPositionConverter {
    private static final String TAG = LogTags.getAppTag(TimeBucketDayAdapter.class.getSimpleName());

    /**
     * The three preload constants are passed to AutoLoader as its count, interval and batch-size
     * arguments when the grid loader is first created.
     */
    private static final int PRE_LOAD_INTERVAL = 300;
    private static final int PRE_LOAD_COUNT = 30;
    private static final int PRE_LOAD_BATCH_SIZE = 2;

    /**
     * Sub-index given to group-title positions, so findTotalItemCountBefore adds nothing for the
     * title itself.
     */
    private static final int DEFAULT_SUB_INDEX = -1;
    /**
     * Active window used on phones; getJobBulkLoadSize reuses the active window value as well.
     */
    private static final int ACTIVE_WINDOW_SLIDE = 32;
    /**
     * Active window used on tablets when the full-display case does not apply.
     */
    private static final int PAD_ACTIVE_WINDOW_SLIDE = 54;

    // Active window used on full-display devices outside multi-window mode.
    private static final int TAHITI_FOLDER_ACTIVE_WINDOW_SLIDE = 96;

    /**
     * Package-private and nulled by removeContact, so every layout query below checks it for null
     * first.
     */
    IrregularLayoutManager mLayoutManager;
    private final boolean mIsFromSearch;
    /**
     * Created lazily by the first createViewHolder call and nulled by stopAutoLoader, so the next
     * createViewHolder builds a fresh one.
     */
    private AutoLoader<View> mGridLoader;

    /**
     * Caps the recycled-view pool for view types 1 and 0 unless GalleryUtils.IS_PRODUCT_JENNY is
     * set, then keeps the layout manager and search flag from the builder.
     */
    protected TimeBucketDayAdapter(Builder builder) {
        super(builder);
        if (!GalleryUtils.IS_PRODUCT_JENNY) {
            builder.recyclerView.getRecycledViewPool().setMaxRecycledViews(1,
                    ConstantUtils.MAX_RECYCLE_SLOT_VIEW);
            builder.recyclerView.getRecycledViewPool().setMaxRecycledViews(0,
                    ConstantUtils.MAX_SYS_RECYCLE_VIEWS);
        }
        mLayoutManager = builder.irregularLayoutManager;
        mIsFromSearch = builder.isFromSearch;
    }

    @Override
    protected int findFirstVisibleItemPosition() {
        // Returns 0 before a layout manager is wired in or after removeContact, rather than
        // failing.
        if (mLayoutManager == null) {
            return 0;
        }
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    protected int findLastVisibleItemPosition() {
        if (mLayoutManager == null) {
            return 0;
        }
        return mLayoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected Optional<View> findViewByPosition(int position) {
        if (mLayoutManager == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(mLayoutManager.findViewByPosition(position));
    }

    @Override
    protected int getPosition(View view) {
        if (mLayoutManager == null) {
            return 0;
        }
        return mLayoutManager.getPosition(view);
    }

    @Override
    protected boolean canScrollVertically() {
        if (mLayoutManager == null) {
            return false;
        }
        return mLayoutManager.canScrollVertically();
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

    /**
     * Day mode does not map positions by image count, so this mapping is always empty here.
     */
    @Override
    public Optional<TimeBucketPositionType> mapLayoutPositionToDataPositionByImageCount(
            int position, int imageCount) {
        return Optional.empty();
    }

    @Override
    public PositioningHelper getPositionHelper() {
        // Built once from the current mSize and mItemSize; later changes to the item size do not
        // rebuild it here.
        if (mPositioningHelper == null) {
            GalleryLog.debug(TAG, "getPositionHelper itemSize:" + mItemSize);
            mPositioningHelper = new PositioningHelper(mActivity, mSize, mItemSize);
        }
        return mPositioningHelper;
    }

    /**
     * Span count and image count both come from the provider's slot count.
     */
    @Override
    public int getSpanCount() {
        return mProvider.getSlotCount();
    }

    @Override
    protected int getImageCount() {
        return mProvider.getSlotCount();
    }

    // For DayMode
    @Override
    protected int findTotalItemCountBefore(float positionX, float positionY, int position) {
        TimeBucketPositionType positionType = mapLayoutPositionToDataPosition(position)
                .orElse(null);
        if (positionType == null) {
            return 0;
        }
        ItemCoordinate coordinate =
                new ItemCoordinate(positionType.getGroup(), positionType.getSubIndex());
        int count = coordinate.subIndex + 1;
        int group = coordinate.group;
        for (int i = 0; i < group; i++) {
            count += mGroupDataList.get(i).getCount();
        }
        return count;
    }

    /**
     * Layout position 0 sits before the first group, position 1 is the first group's title, and
     * each group then takes one title slot plus one slot per item. The loop strips whole groups
     * off position - 1 until the remainder fits inside a group.
     */
    @Override
    public Optional<TimeBucketPositionType> mapLayoutPositionToDataPosition(int position) {
        List<AbsGroupData> groupDataList = getGroupDataList();
        if (groupDataList == null) {
            GalleryLog.debug(TAG, "mapLayoutPositionToDataPosition invalid group data.");
            return Optional.empty();
        }
        TraceControllerUtils.beginSection("mapLayoutPositionToDataPosition");
        int remainPos = position - 1;
        int groupIndex = 0;
        int group = 1;
        int count = groupDataList.size();
        // With counts [3,5], position 5 leaves remainder 4, which is not below 3 + 1, so group 0
        // is stripped, leaving remainder 0 in group 1. If no group ever breaks the loop,
        // groupIndex ends equal to the list size.
        for (int i = 0; i < count; i++) {
            int cnt = groupDataList.get(i).getCount();
            if (remainPos < cnt + 1) {
                break;
            }
            group++;
            remainPos -= cnt + 1;
            groupIndex = i + 1;
        }
        TraceControllerUtils.endSection();
        // Type 0 marks a group title, type 1 a picture inside the group.
        if (remainPos == 0) {
            return Optional.ofNullable(
                    new TimeBucketPositionType(groupIndex, DEFAULT_SUB_INDEX, group - 1, 0));
        }
        return Optional.ofNullable(
                new TimeBucketPositionType(groupIndex, remainPos - 1, position - group - 1, 1));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The inflater supplier passed to the loader inflates the item layout into the parent
        // without attaching it.
        if (mGridLoader == null) {
            mGridLoader = new AutoLoader<>(parent.getContext(), PRE_LOAD_COUNT, PRE_LOAD_INTERVAL,
                    PRE_LOAD_BATCH_SIZE, () -> mLayoutInflater
                    .inflate(R.layout.time_bucket_item_view, parent, false),
                    true);
        }
        View view;
        TraceControllerUtils.beginSection("TimeBucketDayAdapter.createViewHolder");
        view = mGridLoader.get();
        // The holder is wired to the selection manager and uses this adapter as its
        // selection-image click listener.
        TimeBucketViewHolder timeBucketViewHolder = new TimeBucketViewHolder(
                mActivity.getApplicationContext(), getCurrentMode(), view);
        TraceControllerUtils.endSection();
        timeBucketViewHolder.setSelectionManager(mSelectionManager);
        timeBucketViewHolder.setSelectionImageClickListener(this);
        return timeBucketViewHolder;
    }

    @Override
    protected void bindItemViewHolder(ViewHolder viewHolder, int position,
            TimeBucketPositionType positionType) {
        // The base binding runs first. Only picture holders with a known position type get item
        // data.
        super.bindItemViewHolder(viewHolder, position, positionType);
        if (viewHolder instanceof TimeBucketViewHolder && positionType != null) {
            TimeBucketViewHolder holder = (TimeBucketViewHolder) viewHolder;
            int[] sizes = new int[2];
            // Width and height are filled into sizes by layout position, while the media item is
            // looked up by flat data position and may be null if not yet loaded.
            mItemSizeHelper.getItemSize(sizes, position);
            MediaItem mediaItem =
                    mTimeBucketItemsDataLoader
                            .get(positionType.getPosition())
                            .orElse(null);
            holder.position = positionType.getPosition();
            ItemCoordinate itemCoordinate = new ItemCoordinate(positionType.getGroup(),
                    positionType.getSubIndex());
            TraceControllerUtils.beginSection("ITEM_VIEW_TYPE bindItemData");
            holder.bindItemData(mediaItem, positionType,
                    new TimeBucketViewHolder.ItemSize(sizes[0], sizes[1]),
                    mIsFromSearch, mIsModeSwitch);
            TraceControllerUtils.endSection();
            // Selection state is applied after bindItemData so it reflects the item just bound.
            enterSelectionMode(mediaItem, holder, itemCoordinate);
        }
    }

    @Override
    protected boolean isGroupDataValid(TimeBucketPositionType positionType,
            AbsGroupData group) {
        // An item counts as valid when it is missing or has no positive show time. Otherwise its
        // show time must fall inside the group's start and end dates, both inclusive, and a
        // mismatch is logged with the file name garbled.
        boolean isDataValid = true;
        MediaItem mediaItem =
                mTimeBucketItemsDataLoader
                        .get(positionType.getPosition())
                        .orElse(null);
        if (mediaItem != null && mediaItem.getDetailShowTime() > 0) {
            isDataValid = (mediaItem.getDetailShowTime() >= group.getStartDateTaken())
                    && (mediaItem.getDetailShowTime() <= group.getEndDateTaken());
            if (!isDataValid) {
                GalleryLog.warning(TAG, "item: "
                        + LogUtils.garbleFileName(mediaItem.getDisplayName())
                        + ", showDateTaken: " + mediaItem.getDetailShowTime()
                        + " beyond group: " + group);
            }
        }
        return isDataValid;
    }

    @Override
    public boolean isSupportSelect() {
        return true;
    }

    @Override
    void setGroupSelectionState(final TimeBucketPositionType positionType,
            TimeBucketTitleViewHolder holder) {
        holder.setTitleSelectListener(positionType);
        // NONE outside selection mode, SELECTED when the whole group is in select-all mode,
        // otherwise NOT_SELECTED.
        holder.setSelectionMode(!mSelectionManager.inSelectionMode() ? Selectable.SelectState.NONE
                : (mSelectionManager.inSelectAllGroupMode(positionType.getGroup())
                        ? Selectable.SelectState.SELECTED : Selectable.SelectState.NOT_SELECTED));
    }

    @Override
    public void enterSelectionMode(MediaItem mediaItem, TimeBucketViewHolder holder,
            ItemCoordinate itemCoordinate) {
        if (holder == null || mSelectionManager == null) {
            GalleryLog.error(TAG, "timeBucketViewHolder is null");
            return;
        }
        // An item shows SELECTED only when selection is allowed in the current state and the
        // selection manager reports its coordinate and path as selected. A null media item is
        // never selected.
        boolean needSelect = mSelectionManager.inSelectionMode() && mAllowedInSelectionState;
        boolean isSelected = mediaItem != null
                && mSelectionManager.isItemSelected(itemCoordinate, mediaItem.getPath());
        Selectable.SelectState state;
        if (!mSelectionManager.inSelectionMode()) {
            state = Selectable.SelectState.NONE;
        } else if (needSelect && isSelected) {
            state = Selectable.SelectState.SELECTED;
        } else {
            state = Selectable.SelectState.NOT_SELECTED;
        }
        // Accessibility flags are set before the visual state so both come from the same computed
        // state.
        bindAccessibilityInfo(state, holder);
        holder.setSelectionMode(state);
    }

    private void bindAccessibilityInfo(Selectable.SelectState state, TimeBucketViewHolder holder) {
        // Only touch exploration changes focus. Outside selection the thumbnail takes
        // accessibility focus; in selection mode the whole row does, with a checkable state and
        // the thumbnail's description copied onto it.
        if (AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            View parentView = holder.itemView;
            SimpleDraweeView badgeView = holder.getItemView();
            if (state == Selectable.SelectState.NONE) {
                badgeView.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                parentView.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                boolean isSelected = state == Selectable.SelectState.SELECTED;
                parentView.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                badgeView.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                addClickAnnounce(parentView, isSelected);
                parentView.setContentDescription(badgeView.getContentDescription());
            }
        }
    }

    /**
     * set selectedState
     *
     * @param parentView view
     * @param isSelected checked
     */
    private void addClickAnnounce(View parentView, final boolean isSelected) {
        // Replaces any earlier delegate on every bind, and the checked flag is the value captured
        // at bind time.
        parentView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info == null) {
                    return;
                }
                info.setCheckable(true);
                info.setChecked(isSelected);
            }
        });
    }

    @Override
    public void onFastScrollTo(int position) {
        // Only when month view is supported is the listener given the item count through the
        // tapped position, as computed by findTotalItemCountBefore.
        if (SystemPropertiesManager.getInstance().isSupportMonthView()) {
            mContentListener.onFastScrollTo(mCurrentMode,
                    findTotalItemCountBefore(0, 0, position));
        }
    }

    @Override
    protected float getViewScale(float controlScale) {
        // During the first 200 ms after mBeginTime the result ramps linearly from 0 to 0.3 (100 ms
        // gives 0.15), and the latest controlScale is stored as mLastScale.
        float diff = System.currentTimeMillis() - mBeginTime;
        if (diff <= 200.0F) {
            mLastScale = controlScale;
            return (diff / 200.0F) * 0.3F;
        } else {
            // After the ramp, the input is shifted so the stored mLastScale lines up with 0.85,
            // then converted. The converted value is mapped from 0.5–1 onto 0–1 and inverted, so a
            // converted 0.5 yields 1 and a converted 1.0 yields 0.
            float scale = controlScale - (mLastScale - 0.85F);
            scale = (convertScale(scale) - 0.5F) / 0.5F;
            return 1 - scale;
        }
    }

    @Override
    protected float controlScale(float controlScale) {
        return Utils.clamp(controlScale, 0.0F, 1.0F);
    }

    @Override
    public float onMultiPointer(float controlScale) {
        return convertScale(controlScale);
    }

    @Override
    public int getActiveWindowSlide() {
        // Full-display devices outside multi-window mode take the largest window. Otherwise
        // tablets get 54 and other devices 32.
        if (ProductShape.isFullDisplay() && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            return TAHITI_FOLDER_ACTIVE_WINDOW_SLIDE;
        }
        boolean isTablet = ProductShape.isTabletProduct(mActivity.getApplicationContext());
        return isTablet ? PAD_ACTIVE_WINDOW_SLIDE : ACTIVE_WINDOW_SLIDE;
    }

    // Returns the global data loader cache size.
    @Override
    public int getDataLoaderCacheSize() {
        return ConstantUtils.DATA_LOADER_CACHE_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        // View types come from the positioning helper, not from the type field of
        // mapLayoutPositionToDataPosition.
        return getPositionHelper().getPositionType(position);
    }

    @Override
    public int getJobBulkLoadSize() {
        return getActiveWindowSlide();
    }

    @Override
    public void onSimpleDraweeItemClick(View view, TimeBucketPositionType positionType) {
        // Titles (type other than 1) are ignored. In selection mode a tap toggles selection and is
        // announced; otherwise the flat data position goes to the click listener.
        if (positionType == null) {
            GalleryLog.error(TAG, "positionType is null");
            return;
        }
        GalleryLog.debug(TAG, "onSimpleDraweeItemClick called");
        if (isEnterSimpleDraweeClick()) {
            GalleryLog.debug(TAG, "mIsInScale:" + mIsInScale + " mIsMultiPointer:"
                    + mIsMultiPointer + " so return");
            return;
        }
        if (positionType.getType() == 1) {
            if (mSelectionManager.inSelectionMode()) {
                GalleryLog.debug(TAG, "onSimpleDraweeItemClick selection position:"
                        + positionType.getPosition());
                onSelectItemClick(positionType);
                onSelectItemClickAccessibility(positionType);
            } else {
                GalleryLog.debug(TAG, "onSimpleDraweeItemClick position:"
                        + positionType.getPosition());
                if (mOnSimpleDraweeClickListener != null) {
                    mOnSimpleDraweeClickListener.onClick(view, positionType.getPosition());
                }
            }
        }
    }

    /**
     * Announce click in selection mode
     * @param info positionType
     */
    private void onSelectItemClickAccessibility(TimeBucketPositionType info) {
        // Finds the holder through the layout position converted from the item's data position.
        // The announcement joins a state string, the thumbnail's description and a type string,
        // each chosen by the holder's isSelected.
        if (!AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            return;
        }
        Optional.ofNullable(mRecyclerView).ifPresent(view -> {
            RecyclerView.ViewHolder tmpHolder = view.findViewHolderForLayoutPosition(
                    getPositionHelper().getDataLayoutPosition(info.getPosition()));
            if (tmpHolder instanceof TimeBucketViewHolder) {
                TimeBucketViewHolder holder = (TimeBucketViewHolder) tmpHolder;
                String selectState =
                        holder.isSelected() ? mActivity.getString(R.string.item_is_unchecked)
                                : mActivity.getString(R.string.item_is_checked);
                String selectedType = holder.isSelected()
                        ? mActivity.getString(R.string.image_selected_state_to_selected)
                        : mActivity.getString(R.string.image_selected_state_to_unselected);
                StringBuilder announceForAccessibility = new StringBuilder();
                announceForAccessibility.append(selectState).append(' ')
                        .append(holder.getItemView().getContentDescription())
                        .append(",").append(selectedType);
                tmpHolder.itemView.announceForAccessibility(announceForAccessibility);
            }
        });
    }

    /**
     * Unlike onSimpleDraweeItemClick, this forwards picture taps to the click listener even in
     * selection mode.
     */
    @Override
    public void onEnterPhotoBrowseClick(View view, TimeBucketPositionType positionType) {
        if (positionType == null) {
            GalleryLog.error(TAG, "positionType is null");
            return;
        }
        GalleryLog.debug(TAG, "onEnterPhotoBrowseClick called");
        if (isEnterSimpleDraweeClick()) {
            GalleryLog.debug(TAG, "mIsInScale or mIsMultiPointer is true return ");
            return;
        }
        if (positionType.getType() == 1
                && mOnSimpleDraweeClickListener != null) {
            mOnSimpleDraweeClickListener.onClick(view, positionType.getPosition());
        }
    }

    /**
     * True means the click is dropped: while scaling, during a multi-pointer gesture, during an
     * activity animation, or when not in normal mode and the page mode is not DAY.
     */
    private boolean isEnterSimpleDraweeClick() {
        boolean isInAnimation = false;
        if (mActivity instanceof GalleryMain) {
            isInAnimation = ((GalleryMain) mActivity).getIsInAnimation();
        }
        TimeBucketPageViewMode pageMode = mViewModel.getMode();
        return (mIsInScale || mIsMultiPointer || isInAnimation || (!mIsNormalMode
                && pageMode != TimeBucketPageViewMode.DAY));
    }

    @Override
    public void updateDisplaySpanCount(boolean isEqual) {
        // A full rebind happens only when the caller reports isEqual.
        if (isEqual) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected void processSizeChanged(List<AbsGroupData> oldGroupDataList) {
        // The layout helper updates before the base class; without a layout helper the base update
        // is skipped too.
        if (mLayoutHelper == null) {
            return;
        }
        mLayoutHelper.processSizeChanged(oldGroupDataList);
        super.processSizeChanged(oldGroupDataList);
    }

    @Override
    public void stopAutoLoader() {
        // Stops and destroys the loader, then drops it so a later createViewHolder starts over.
        if (mGridLoader == null) {
            return;
        }
        mGridLoader.stop();
        mGridLoader.onDestroy();
        mGridLoader = null;
        GalleryLog.info(TAG, "stopAutoLoader");
    }

    @Override
    public void removeContact() {
        // The layout helper's adapter link is cut before the helper is destroyed. Afterwards
        // layout queries return defaults, and enterSelectionMode logs and returns because the
        // selection manager is null.
        super.removeContact();
        mTimeAxisLabel = null;
        mContentListener = null;
        setOnSelectStateListener(null);
        stopAutoLoader();
        getLayoutHelper().destoryAdapter();
        destroyLayoutHelper();
        clear();
        mLayoutManager = null;
        mSelectionManager = null;
        mItemSizeHelper = null;
        setTimeBucketOnItemTouchListener(null);
    }

    @Override
    protected int calculateHeightByGroupIndex(int groupIndex, int itemHeight) {
        // Sums the heights of all groups before groupIndex: a title plus rows of items with one
        // gap between rows. With title 40, slot count 4, six items, item height 100 and gap 2, one
        // group adds 40 + 2 * 100 + 2 = 242.
        int titleHeight = TimeBucketTitle.getInstance()
                .getTitleHeight(GalleryUtils.getTitleLayoutId());
        int slotCount = mTimelineSpec.getSlotCount(mActivity);
        int slotSpec = mTimelineSpec.getSlotGap();
        int totalHeight = 0;
        for (int lc = 0; lc < groupIndex; lc++) {
            int rowCount = (int) Math.ceil((float) mGroupDataList.get(lc).getCount() / slotCount);
            totalHeight += titleHeight + rowCount * itemHeight + (rowCount - 1) * slotSpec;
        }
        GalleryLog.debug(TAG, "DayAdapter : the groupIndex = " + groupIndex + " ,height = "
                + totalHeight + " ,mode = " + mCurrentMode);
        return totalHeight;
    }

    @Override
    protected void updateExtraLayout(boolean isRestore) {
        if (mLayoutManager == null) {
            return;
        }
        mLayoutManager.updateExtraLayout(isRestore);
    }

    @Override
    public int convertDataPositionToLayoutPosition(int position) {
        // Uses the group data list for the conversion, the reverse of
        // mapLayoutPositionToDataPosition.
        return HiLinkPrintUtils.convertDataPositionToLayoutPosition(position, getGroupDatas());
    }

    @Override
    protected int calculateFirstItemPosition(int groupSize, int startPosition,
            int itemPerRow) {
        // With groupSize 3, startPosition 2 and 4 items per row, the first item position is 3 + 1
        // + 4 = 8.
        return groupSize + 1 + (startPosition - 1) * itemPerRow;
    }

    @Override
    protected int calculateRowCount(int groupSize, int rowCount) {
        // Day mode keeps the row count unchanged and does not read groupSize.
        return rowCount;
    }

    /**
     * Presets DAY mode. A layout manager passed in serves both as the params provider and as the
     * adapter's layout manager.
     */
    public static class Builder extends TimeBucketAdapter.Builder {
        boolean isFromSearch;
        IrregularLayoutManager irregularLayoutManager;

        public Builder() {
            withMode(TimeBucketPageViewMode.DAY);
        }

        public Builder withLayoutManager(IrregularLayoutManager layoutManager) {
            withParamsProvider(layoutManager);
            irregularLayoutManager = layoutManager;
            return this;
        }

        public Builder isFromSearch(boolean isSearch) {
            isFromSearch = isSearch;
            return this;
        }

        @Override
        public TimeBucketAdapter build() {
            // Always produces a day adapter built from this builder's collected fields.
            return new TimeBucketDayAdapter(this);
        }
    }
}
