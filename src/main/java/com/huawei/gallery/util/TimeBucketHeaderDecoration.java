/*
 * Supplies item offsets for a time-grouped photo grid and, during each draw pass, paints an action
 * bar background and works out where a floating group header would sit. updatePadding runs at
 * construction and on configuration change and builds one inset Rect per column. getItemOffsets
 * picks the Rect for an item's column within its group and trims the top and bottom at group
 * edges. onDrawOver refreshes the action bar height and adapter, finds the first visible position,
 * and lets calculateTop or calculateTopWhenSlideshow derive the header offset, reporting scroll to
 * the optional CallBack. mPosition is shared state that these draw-time methods read and rewrite
 * in that order.
 */
package com.huawei.gallery.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.view.ui.ArtLayoutManger;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Objects;

public class TimeBucketHeaderDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = LogTags.getAppTag("TimeBucketHeaderDecoration");

    /**
     * The callback's float alpha is multiplied by this to get a Paint alpha, so 0.5 gives (int)
     * 127.5 = 127.
     */
    private static final int MAX_ALPHA_VALUE = 255;

    private static final int MULTIPLY_BY_TWICE = 2;

    /**
     * Header margin in dp, converted to pixels once in the constructor; every offset below adds
     * twice this value.
     */
    private static final int DP = 3;

    private static final int DIVIDE_BY_TWICE = 2;

    /**
     * Sentinel the top calculations return when no header offset applies (no view holder, item
     * below the bar, unsupported layout manager); callers compare against it with ==.
     */
    private static final int ERROR_TOP = Integer.MIN_VALUE;

    /**
     * Refreshed from the activity at the start of each onDrawOver, so the calculate methods see
     * the current height only when reached from a draw pass.
     */
    private int mActionbarHeight;

    private CallBack mCallBack;

    private int mMarginTop;

    private Paint mActionbarPaint;

    // header title background
    private NinePatchDrawable mOverflowTitleBg;

    /**
     * Position of the first visible item for the current draw pass; calculateTopWhenSlideshow may
     * replace it with the first completely visible position and step it back by one, and
     * onDrawOver finally maps it through getRealIndex.
     */
    private int mPosition;

    /**
     * When true, the first column takes the left side width as its left inset and the columns next
     * to it are shifted by half of it; when false the outer edges get no inset.
     */
    private boolean mIsNeedStartEndPadding;

    /** Activity */
    protected Activity mContext;

    /** adapter */
    protected CommonTimeBucketDataAdapter mAdapter;

    /** mSlotSpec */
    protected SlotSpec mSlotSpec;

    /**
     * Slot gap from the slot spec; rows inside a group are spaced by half of it above and half
     * below each item.
     */
    protected int mSlotGap;

    /** span count */
    protected int mSpanCount;

    /**
     * padding
     */
    protected Rect[] mPadding;

    /**
     * constructor
     * @param activity activity
     * @param adapter adapter
     * @param isNeedStartEndPadding is need start end padding
     * @param slot slot spec
     */
    public TimeBucketHeaderDecoration(Activity activity, CommonTimeBucketDataAdapter adapter,
            boolean isNeedStartEndPadding, SlotSpec slot) {
        mMarginTop = GalleryUtils.dpToPixel(DP);
        mContext = activity;
        mAdapter = adapter;
        // updatePadding reads the spec at the end of this constructor, so a null spec fails here
        // with NullPointerException rather than later.
        mSlotSpec = Objects.requireNonNull(slot);
        mIsNeedStartEndPadding = isNeedStartEndPadding;
        mActionbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mActionbarPaint.setColor(
                BackgroundUtils.getDefaultBackgroundColorId(activity));

        // The cast requires the resource to be a nine-patch; only its intrinsic height is used, to
        // shift the header top.
        mOverflowTitleBg =
                (NinePatchDrawable) activity.getResources().getDrawable(R.drawable.btn_timetag);

        // Runs last because it reads mSlotSpec, mContext and mIsNeedStartEndPadding, all assigned
        // above.
        updatePadding();
    }

    /**
     * 设置回调接口
     * @param callBack 回调接口
     */
    public void setCallBack(CallBack callBack) {
        // Null is accepted: every use checks for it, and without a callback no action bar
        // background is drawn and the slideshow height counts as 0.
        mCallBack = callBack;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (c == null || parent == null) {
            return;
        }

        // The cast requires the constructor's activity to be an AbstractGalleryActivity, otherwise
        // each draw throws ClassCastException.
        mActionbarHeight = ((AbstractGalleryActivity) mContext).getGalleryActionBar()
                .getActionBarHeight();

        if (!(parent.getAdapter() instanceof CommonTimeBucketDataAdapter)) {
            return;
        }
        // The adapter is taken from the RecyclerView on each pass, so getItemOffsets uses the one
        // last seen here rather than only the constructor's.
        mAdapter = (CommonTimeBucketDataAdapter) parent.getAdapter();

        RecyclerView.LayoutManager lm = parent.getLayoutManager();

        if (lm instanceof GridLayoutManager) {
            mPosition = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof ArtLayoutManger) {
            mPosition = ((ArtLayoutManger) lm).findFirstVisibleItemPosition();
        } else {
            return;
        }

        // A negative position means no item is visible, so nothing is drawn.
        if (mPosition < 0) {
            return;
        }
        if(mCallBack != null) {
            mActionbarPaint.setAlpha((int) (mCallBack.getAlpha() * MAX_ALPHA_VALUE));
            // Fills the full width from the top down to the action bar plus status bar height.
            c.drawRect(0, 0, parent.getWidth(), mActionbarHeight +
                    LayoutHelper.getStatusBarHeight(), mActionbarPaint);
        }
        // calculateTop may notify the callback and rewrite mPosition before the index mapping
        // below.
        int top = calculateTop(parent);
        if (top == ERROR_TOP) {
            c.save();
            return;
        }
        mPosition = mAdapter.getRealIndex(mPosition);

        c.save();
    }

    // when show slide show in time bucket, need fix the header position
    private int calculateTopWhenSlideshow(RecyclerView parent, View firstView, int slideshowHeight) {
        // Only this local copy adds the status bar (portrait or multi-window, outside PC mode);
        // the cap further down uses the field plus the status bar directly.
        int actionBarHeight = mActionbarHeight;
        if ((LayoutHelper.isPort(mContext) || MultiWindowStatusHolder.isInMultiWindowMode())
                && !ProductShape.isPcMode(mContext)) {
            actionBarHeight += LayoutHelper.getStatusBarHeight();
        }
        if (mPosition == 0) {
            // While the slideshow bottom (item top plus slideshow height) is still below the bar,
            // that bottom is reported to the callback and no header offset is returned.
            if (firstView.getTop() + slideshowHeight > actionBarHeight) {
                handleActionBar(firstView.getTop() + slideshowHeight);
                return ERROR_TOP;
            }
            // Example: bar field 140, status bar 60 in portrait gives 200; item top -50 with
            // slideshow 200 puts the bottom at 150; with a background height of 60, top = 200 + 50
            // - 60 = 190, the cap min(190, 200) keeps 190, and a 9 px margin adds 18 for 208.
            int top = actionBarHeight + (actionBarHeight - (firstView.getTop() + slideshowHeight))
                    - mOverflowTitleBg.getIntrinsicHeight();
            top = Math.min(top, mActionbarHeight + LayoutHelper.getStatusBarHeight());
            top += mMarginTop * MULTIPLY_BY_TWICE;
            return top;
        } else {
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                // Switches to the first fully visible item, since the partly visible one can sit
                // under the bar.
                mPosition = ((GridLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
            } else if (lm instanceof ArtLayoutManger) {
                mPosition = ((ArtLayoutManger) lm).findFirstCompletelyVisibleItemPosition();
            } else {
                return ERROR_TOP;
            }
            RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(mPosition);
            if (holder == null) {
                return ERROR_TOP;
            }
            View view = holder.itemView;
            int top = LayoutHelper.getStatusBarHeight() + parent.getPaddingTop() + mActionbarHeight;
            top += mMarginTop * MULTIPLY_BY_TWICE;
            // If that item starts below the bar and status bar, the header is taken from the item
            // before it.
            if (view.getTop() > mActionbarHeight + LayoutHelper.getStatusBarHeight()) {
                mPosition--;
            }
            // Reports the bar height itself, the same value a slideshow bottom exactly at the bar
            // would give.
            handleActionBar(actionBarHeight);
            return top;
        }
    }

    private int calculateTop(RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(mPosition);
        if (holder == null) {
            return ERROR_TOP;
        }
        View view = holder.itemView;
        int viewTop = view.getTop();
        // Only an item whose top has reached the action bar height or above yields an offset; a
        // lower one gives ERROR_TOP.
        if (viewTop > mActionbarHeight) {
            return ERROR_TOP;
        }

        int slideshowHeight = mCallBack == null ? 0 : mCallBack.getSlideShowHeight();
        if (slideshowHeight != 0) {
            return calculateTopWhenSlideshow(parent, view, slideshowHeight);
        }

        int top;
        if (mPosition == 0) {
            handleActionBar(viewTop);
            // Example with a 9 px margin and background height 60: top -50 gives 50 - 60 + 18 = 8,
            // kept; top -100 gives 58, which the check below caps to 18.
            top = 0 - view.getTop() - mOverflowTitleBg.getIntrinsicHeight()
                    + mMarginTop * MULTIPLY_BY_TWICE;
            if (top > mMarginTop * MULTIPLY_BY_TWICE) {
                return mMarginTop * MULTIPLY_BY_TWICE;
            }
        } else {
            // Every other first item uses the fixed offset of twice the margin.
            top = mMarginTop * MULTIPLY_BY_TWICE;
        }
        return top;
    }

    private void handleActionBar(int top) {
        if (mCallBack != null) {
            mCallBack.handleActionbarTransparent(top);
        }
    }

    /**
     * onConfigurationChanged
     */
    public void onConfigurationChanged() {
        // Rebuilds the column insets, since window width and slot count can change with the
        // configuration.
        updatePadding();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (parent == null || view == null || outRect == null) {
            return;
        }

        // Art layouts get one inset on all four sides from a dimension resource, ignoring columns
        // and groups.
        if (parent.getLayoutManager() instanceof ArtLayoutManger) {
            int padding =
                    (int) parent.getContext().getResources().getDimension(R.dimen.art_layout_decoration);
            outRect.set(padding, padding, padding, padding);
            return;
        }

        int position = parent.getChildAdapterPosition(view);

        // Position 0 and RecyclerView.NO_POSITION (-1) get no offset.
        if (position <= 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // Section headers span the row, so they get no column insets.
        if (mAdapter.isSectionHeaderPosition(position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        ItemCoordinate itemCoordinate = mAdapter.getIndexInGroup(position);
        int index = itemCoordinate.subIndex;

        if (index < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // Columns restart in each group because the index is the item's place inside its group:
        // span 4 and sub index 6 give column 2. A zero span count yields -1 and a zero rect
        // instead of a division by zero.
        int column = mSpanCount != 0 ? (index % mSpanCount) : -1;
        if (column < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        setRect(index, outRect, itemCoordinate, column);
    }

    private void setRect(int index, Rect outRect, ItemCoordinate itemCoordinate, int column) {
        // Left and right come from the per-column table; top and bottom are overwritten below.
        outRect.left = mPadding[column].left;
        outRect.right = mPadding[column].right;
        outRect.top = mPadding[column].top;
        outRect.bottom = mPadding[column].bottom;

        // The first row in a group gets no top inset so nothing is added under the header; with
        // gap 12 other rows get 6 above and 6 below, making rows 12 apart.
        if (index < mSpanCount) {
            outRect.top = 0;
        } else {
            outRect.top = mSlotGap / MULTIPLY_BY_TWICE;
        }

        ArrayList<? extends AbsGroupData> groupDatas = mAdapter.getGroupDatas();

        int groupIndex = itemCoordinate.group;
        // For an out-of-range group the bottom keeps the table value, which both padding builders
        // leave at 0.
        if (groupIndex < 0 || groupIndex >= groupDatas.size()) {
            GalleryLog.debug(TAG, "groupIndex is : " + groupIndex + " and arraylist size is : " +
                    groupDatas.size());
            return;
        }
        boolean isLastRow = isInLastRow(index, groupDatas.get(groupIndex));

        if (isLastRow) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = mSlotGap / MULTIPLY_BY_TWICE;
        }
        GalleryLog.debug(TAG, "item rect:" + outRect.toString());
    }

    /**
     * Decides whether an item at this index within the group belongs to the group's last row,
     * which gets no bottom inset.
     */
    private boolean isInLastRow(int index, AbsGroupData group) {
        if (group == null) {
            return false;
        }

        // A zero span count treats every item as last row.
        if (mSpanCount == 0) {
            return true;
        }

        int size = group.getCount();
        if (size < mSpanCount) {
            return true;
        }

        // Partial last row: 10 items over 4 columns gives (10 / 4) * 4 = 8, so indexes 8 and 9.
        if (index >= (size / mSpanCount) * mSpanCount) {
            return true;
        }

        // Full last row: 8 items over 4 columns fails the check above for every valid index, and
        // here indexes 4 to 7 match.
        return size % mSpanCount == 0 && index >= (size / mSpanCount - 1) * mSpanCount;
    }

    protected void updateTvPadding() {
        mSpanCount = mSlotSpec.getSlotCount(mContext);
        if (mSpanCount <= 0) {
            return;
        }
        // Top and bottom stay 0; only left and right are filled below.
        mPadding = new Rect[mSpanCount];
        for (int i = 0; i < mPadding.length; i++) {
            mPadding[i] = new Rect(0, 0, 0, 0);
        }

        mSlotGap = mSlotSpec.getSlotGap();
        for (int j = 0; j < mPadding.length; j++) {
            // Spreads each gap over both neighbours: span 4, gap 12 gives lefts 0, 3, 6, 9 and
            // rights 9, 6, 3, 0, so neighbouring right plus left is always 12 and each column
            // gives up 9.
            mPadding[j].left = (int) Math.ceil((double) j * mSlotGap / mSpanCount);
            mPadding[j].right = (int) Math.ceil((double) (mSpanCount - j - 1) * mSlotGap
                    / mSpanCount);
        }
    }

    private void updatePadding() {
        if (ProductShape.isHomeVision()) {
            this.updateTvPadding();
            return;
        }
        mSpanCount = mSlotSpec.getSlotCount(mContext);
        // Returns before allocating, so any table from an earlier call is kept.
        if (mSpanCount <= 0) {
            GalleryLog.debug(TAG, "mSpanCount <= 0, return");
            return;
        }
        setPadding();
        // Width left after both side margins are removed.
        int totalWidth = LayoutHelper.getWindowWidth(mContext) - ProductFeature.getDoubleSideWidth();

        int slotWidth = totalWidth / mSpanCount;

        mSlotGap = mSlotSpec.getSlotGap();
        // spread the leftover width over the inner columns so all cells keep the same width
        int cellWidth = (totalWidth - mSlotGap * (mSpanCount - 1)) / mSpanCount;
        // Example: total 1000, span 4, gap 12 gives cell 241, leftover 36, remainder 36 % 3 = 0,
        // share 36 / 3 = 12, and firstRight 250 - 241 = 9.
        int modCellWidth = totalWidth - cellWidth * mSpanCount;
        int firstCellWidth = modCellWidth % (mSpanCount - 1);
        int secondCellWidth = modCellWidth / (mSpanCount - 1);
        int firstRight = slotWidth - cellWidth;
        int firstLeft = firstRight;
        int margin = ProductFeature.getLeftSideWidth();
        int gap = margin >> 1;
        for (int i = 0; i < mPadding.length; i++) {
            if (i == 0) {
                setFirstItemPadding(i, margin, firstRight);
            } else if (i == (mPadding.length - 1)) {
                setLastItemPadding(i, gap, firstRight);
            } else {
                // Each inner column's left completes the gap with the previous right: 12 - 9 + 0 =
                // 3. While the remainder counter is positive, one extra pixel shifts from right to
                // left, and the counter drops by one per column.
                int leftSize = secondCellWidth - firstLeft + (firstCellWidth > 0 ? 1 : 0);
                if (mIsNeedStartEndPadding) {
                    // With start/end padding, column 1 also takes half the side margin on its
                    // left.
                    mPadding[i].left = leftSize + (i == 1 ? gap : 0);
                    mPadding[i].right = firstLeft - (firstCellWidth > 0 ? 1 : 0);
                } else {
                    mPadding[i].left = leftSize;
                    // Without start/end padding the column's left and right add up to the share, 3
                    // + 9 = 12 in the example.
                    mPadding[i].right = secondCellWidth - mPadding[i].left;
                }
                // Carried forward so the next column's left is derived from this right.
                firstLeft = mPadding[i].right;
                firstCellWidth--;
            }
        }

    }

    private void setPadding() {
        // New zeroed Rects each time, replacing any table sized for an older span count.
        mPadding = new Rect[mSpanCount];
        for (int i = 0; i < mPadding.length; i++) {
            mPadding[i] = new Rect(0, 0, 0, 0);
        }
    }

    private void setFirstItemPadding(int index, int margin, int right) {
        if (mIsNeedStartEndPadding) {
            // Only the first column gets the full side width; later columns use half of it.
            mPadding[index].left = margin;
        } else {
            mPadding[index].left = 0;
        }
        mPadding[index].right = right;
    }

    private void setLastItemPadding(int index, int gap, int left) {
        if (mIsNeedStartEndPadding) {
            // The last column's left is reduced by half the side width when start/end padding is
            // on; its right is always 0.
            mPadding[index].left = left - gap;
        } else {
            mPadding[index].left = left;
        }
        mPadding[index].right = 0;
    }

    /**
     * call back
     */
    public interface CallBack {

        /**
         * @param top top
         */
        void handleActionbarTransparent(int top);

        /**
         * @return slide show height
         */
        int getSlideShowHeight();

        /**
         * @return action bar alpha
         */
        float getAlpha();
    }

}
