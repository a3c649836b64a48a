/*
 * Lays out the album grid with a column count taken from the slot spec. It computes the scroll
 * offset and range arithmetically from square cells and the slot gap, so both cover rows that are
 * not laid out. Each offset query also moves the adapter's loading window to the first visible
 * position, and clears the adapter's bind-update and filter-changed state once the list has left
 * the top. Extra layout space for preloading is given only after the first load, outside
 * move-select mode and while the photo browser is not in front. With touch exploration on, offset
 * and range come from the base grid instead.
 */
package com.huawei.gallery.view.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.app.timebucket.MoveSelectSmoothScroller;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.RecyclerViewNavigator;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserViewModel;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.view.ui.recyclerview.GridLayoutProvider;
import com.huawei.gallery.view.ui.recyclerview.RecyclerViewItemFinder;

import java.math.BigDecimal;

/**
 * <b>Project:</b> Gallery <br>
 * <b>Description:</b> RecyclerView LayoutManager for AlbumPage. <br>
 */
public class GridAlbumGridLayoutManager extends GridLayoutManager
        implements RecyclerViewNavigator, GridLayoutProvider, RecyclerViewItemFinder {
    /**
     * Constructor
     *
     * @param context   context
     * @param slotSpec  slotSpec
     * @param loader    AlbumDataLoader
     */
    public GridAlbumGridLayoutManager(Activity context, SlotSpec slotSpec, AlbumDataLoader loader) {
        // Delegates with isFirstLoad false, so extra layout space applies from the very first
        // layout.
        this(context, slotSpec, loader, false);
    }

    /**
     * Constructor
     *
     * @param context       context
     * @param slotSpec      slotSpec
     * @param loader        AlbumDataLoader
     * @param isFirstLoad   is first load
     */
    public GridAlbumGridLayoutManager(Activity context, SlotSpec slotSpec, AlbumDataLoader loader,
                                      boolean isFirstLoad) {
        // With no slot spec the grid starts with a single column.
        super(context, slotSpec != null ? slotSpec.getSlotCount(context) : 1);
        mSlotSpec = slotSpec;
        mContext = context;
        mDataLoader = loader;
        mIsFirstLoad = isFirstLoad;
        // Item prefetch during scrolling is switched off; off-screen rows are instead laid out
        // ahead of time through getExtraLayoutSpace.
        setItemPrefetchEnabled(false);
    }

    /**
     * Optional; every use of the adapter below is null-checked.
     */
    public void setAdapter(IGridAlbumGridLayoutManagerAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * set is on move select mode
     *
     * @param value true or false
     */
    public void setIsOnMoveSelectMode(boolean value) {
        mIsOnMoveSelectMode = value;
    }

    /**
     * set extraLayout ratio of height
     *
     * @param offsetRatio offset ratio of layout height
     */
    public void setExtraLayoutRatio(float offsetRatio) {
        // Negative ratios are ignored and the previous ratio is kept. Zero is accepted and turns
        // off preloading in portrait, although landscape still uses the screen width.
        BigDecimal offset = BigDecimal.valueOf(offsetRatio);
        if (offset.compareTo(BigDecimal.valueOf(0)) < 0) {
            return;
        }
        mRatio = offsetRatio;
    }

    /**
     * Disable scroll vertical
     *
     * @param disableScrollVertical Indicates whether you want to disable scrolling
     */
    public void disableScrollVertical(boolean disableScrollVertical) {
        // Stored inverted, so passing true makes canScrollVertically return false.
        mIsCanScrollVertically = !disableScrollVertical;
    }

    public boolean isFirstLoad() {
        return mIsFirstLoad;
    }

    /**
     * After this call getExtraLayoutSpace can return nonzero space.
     */
    public void firstLoadFinish() {
        mIsFirstLoad = false;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // The photo browser view model is looked up again on every layout pass. If the activity is
        // not a view model store owner, the browser counts as not in front.
        boolean lockedInBrowser = false;
        if (mContext instanceof ViewModelStoreOwner) {
            ViewModelProvider provider = new ViewModelProvider((ViewModelStoreOwner) mContext);
            PhotoBrowserViewModel photoBrowserViewModel = provider.get(PhotoBrowserViewModel.class);
            if (photoBrowserViewModel != null) {
                lockedInBrowser = photoBrowserViewModel.isForeground();
            }
        }

        // No extra layout space on first load, in move select mode or while the photo browser is in front.
        if (!mIsFirstLoad && !mIsOnMoveSelectMode && !lockedInBrowser) {
            // mRatio用于控制preLoading范围，其赋默认值为1,调用setExtraLayoutRatio可设置preLoading范围
            int extraLayoutHeight = Math.round(LayoutHelper.getScreenHeight() * mRatio);
            // Outside portrait mRatio is not applied; the result is simply the screen width.
            if (!LayoutHelper.isPort()) {
                // Use the screen width when not in portrait
                extraLayoutHeight = LayoutHelper.getScreenWidth();
            }
            return extraLayoutHeight;
        }
        return 0;
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling needs both the local flag and the base orientation check to allow it.
        return mIsCanScrollVertically && super.canScrollVertically();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // The adapter's sliding window follows the first visible position every time the scroll
        // offset is requested, not only when scrolling stops.
        int firstVisiblePosition = findFirstVisibleItemPosition();
        if (mAdapter != null) {
            mAdapter.updateSlidingWindow(firstVisiblePosition);
        }
        if (AccessibilityUtils.isTouchExplorationEnabled(mContext)) {
            int verOffset = super.computeVerticalScrollOffset(state);
            if (verOffset > 0 && mAdapter != null) {
                mAdapter.clearBindUpdateBehave();
                mAdapter.setIsFilterTypeChanged(false);
            }
            return verOffset;
        }
        View rtv = findViewByPosition(firstVisiblePosition);
        // If the first visible view is not attached, the offset is reported as 0.
        if (rtv == null) {
            return 0;
        }
        // The first visible view's top is at or above the list top, so negating it gives how much
        // of that row has scrolled out of sight.
        int offset = -getDecoratedTop(rtv);
        // At position 0 there are no full rows above, so only the partly hidden part counts.
        if (firstVisiblePosition == 0) {
            GalleryLog.debug(TAG, "computeVerticalScrollOffset offset:" + offset);
            return offset;
        }
        TraceControllerUtils.beginSection("computeVerticalScrollOffset");
        // Position 0 counts as a row of its own, so positions 1 to span form row 1. For example,
        // with 4 columns and first visible position 9, row = 8 / 4 + 1 = 3, and with item height
        // 300 and gap 6 the rows above add 3 * 306 = 918.
        int row = (firstVisiblePosition - 1) / getSpanCount() + 1;
        int offsetPre = getItemHeight() * row + mSlotSpec.getSlotGap() * row;
        offset += offsetPre;
        // A positive offset means the list has moved off the top, which ends the adapter's
        // bind-update and filter-changed state.
        if (offset > 0 && mAdapter != null) {
            mAdapter.clearBindUpdateBehave();
            mAdapter.setIsFilterTypeChanged(false);
        }
        TraceControllerUtils.endSection();
        return offset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (mDataLoader == null) {
            GalleryLog.debug(TAG, "computeVerticalScrollRange invalid dataLoader.");
            return 0;
        }
        if (AccessibilityUtils.isTouchExplorationEnabled(mContext)) {
            return super.computeVerticalScrollRange(state);
        } else {
            TraceControllerUtils.beginSection("computeVerticalScrollRange");
            int itemHeight = getItemHeight();
            // Rows come from ceiling division of the loader's total count. For example, 10 items
            // in 4 columns give 9 / 4 + 1 = 3 rows, and height 300 with gap 6 gives 900 + 12 =
            // 912. Java's truncating division still yields 1 row for 0 items. Gaps are counted
            // only between rows.
            int rows = (mDataLoader.getTotalCount() - 1) / getSpanCount() + 1;
            int range = itemHeight * rows + mSlotSpec.getSlotGap() * (rows - 1);
            TraceControllerUtils.endSection();
            return range;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (recyclerView != null && state != null) {
            // In move-select mode a dedicated scroller, given the last move location, replaces the
            // default smooth scroll. A null recycler view or state skips scrolling entirely.
            if (mIsOnMoveSelectMode) {
                MoveSelectSmoothScroller scroller = new MoveSelectSmoothScroller(recyclerView.getContext(),
                        mMoveLocation, this);
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            } else {
                super.smoothScrollToPosition(recyclerView, state, position);
            }
        }
    }

    /**
     * set move location
     *
     * @param moveLocation moveLocation
     */
    public void setMoveLocation(int moveLocation) {
        // Read only when the next move-select smooth scroll is created.
        mMoveLocation = moveLocation;
    }

    @Override
    public int getSlotCount() {
        return getSpanCount();
    }

    /**
     * The context argument is not used; the gap always comes from the slot spec.
     */
    @Override
    public int getSlotGap(Context context) {
        return mSlotSpec.getSlotGap();
    }

    /**
     * Returns the width left for one column after padding and the gaps between columns. For
     * example, width 1080 with no padding, 4 columns and gap 8 gives (1080 - 24) / 4 = 264, which
     * the scroll calculations also use as the row height.
     */
    @Override
    public int getItemHeight() {
        // 卡片布局 item 的宽度与高度一致
        final int thumbnailWidth = (int) (((float) (getWidth() - getPaddingStart() - getPaddingEnd()
                - (getSpanCount() - 1) * mSlotSpec.getSlotGap())) / getSpanCount());
        return thumbnailWidth;
    }

    private static final String TAG = LogTags.getAppTag("GridAlbumGridLayoutManager");

    protected IGridAlbumGridLayoutManagerAdapter mAdapter;

    protected final SlotSpec mSlotSpec;
    protected Activity mContext;
    protected AlbumDataLoader mDataLoader;
    /**
     * True until firstLoadFinish is called; while true, no extra layout space is requested.
     */
    private boolean mIsFirstLoad;
    private boolean mIsCanScrollVertically = true;
    /**
     * While true, smooth scrolling uses MoveSelectSmoothScroller and no extra layout space is
     * requested.
     */
    private boolean mIsOnMoveSelectMode = false;

    // 控制上下preLoading范围的参数，其赋默认值为1
    private float mRatio = 1;

    private int mMoveLocation;
}
