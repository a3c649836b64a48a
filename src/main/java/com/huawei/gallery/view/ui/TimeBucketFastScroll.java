/*
 * Fast scroller for the time-bucket page that adds gap rules driven by the action bar, a position
 * lookup over grouped adapter data, and hands label animation off to an optional TimeAxisLabels.
 * The label hooks and the gap reset on configuration change do nothing until setTimeAxisLabels has
 * been called. getPositionOffset fills one shared TwoNumbers, so each call overwrites the result
 * of the previous one. The scrollbar may be shown only when the base class reports enough photos.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.timebucket.TimeAxisLabels;
import com.huawei.gallery.app.timebucket.irregular.IrregularLayoutHelper;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.app.timebucket.normal.TimeBucketConstants;
import com.huawei.gallery.data.TwoNumbers;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;

public class TimeBucketFastScroll extends BaseFastScroller {
    private static final String TAG = LogTags.getAppTag("TimeBucketFastScroll");

    private GalleryActionBar mActionBar;
    private IrregularLayoutHelper mLayoutHelper;
    private TimeAxisLabels mTimeAxisLabels;
    /**
     * Shared result object for getPositionOffset; a caller keeping a returned reference sees it
     * change on the next call.
     */
    private TwoNumbers mPositionOffset = new TwoNumbers();

    public TimeBucketFastScroll(Context context,
                                RecyclerView recyclerView,
                                RecyclerView.LayoutManager layoutManager,
                                FastScrollerInfoListener adapterInfo,
                                int thumbId,
                                int trackId,
                                boolean isTop,
                                GalleryActionBar actionBar,
                                IrregularLayoutHelper layoutHelper) {
        super(context, recyclerView, layoutManager, adapterInfo,
                thumbId, trackId, isTop);

        mActionBar = actionBar;
        mLayoutHelper = layoutHelper;
    }

    /**
     * The bottom gap is the action bar height plus bottom navigation padding, with the navigation
     * bar height added only in portrait. With topIn set, the top gap also covers the action bar
     * and status bar, unless the action bar is in app bar mode, where that extra part is zero; the
     * search view height is added to the top gap in every case.
     */
    public void setRecyclerViewTopIn(boolean topIn) {
        int bottomPadding = LayoutHelper.getActionBarHeight()
                + LayoutHelper.getBottomNaviBottomPadding()
                + (LayoutHelper.isPort() ? LayoutHelper.getNavigationBarHeight() : 0);
        if (topIn) {
            int topPadding = LayoutHelper.getActionBarHeight() + LayoutHelper.getStatusBarHeight();
            if (mActionBar != null && mActionBar.isAppBarMode()) {
                topPadding = 0;
            }
            updateTopBottomGap(SearchView.SEARCH_VIEW_HEIGHT + topPadding, bottomPadding);
        } else {
            updateTopBottomGap(SearchView.SEARCH_VIEW_HEIGHT, bottomPadding);
        }
    }

    public void setTimeAxisLabels(TimeAxisLabels timeLabels) {
        mTimeAxisLabels = timeLabels;
    }

    @Override
    public TwoNumbers getPositionOffset(Context context,
                                        int position) {
        // Looks up the target for the scroll position from the current group data and display
        // mode; element 0 becomes the first number and element 1 the second.
        int[] positionOffset = TimeBucketConstants.getPositionByOffset(
                mContext, mAdapterInfo.getGroupDatas(), mAdapterInfo.getCurrentMode(),
                position, mLayoutHelper);
        mPositionOffset.setFirstSecond(positionOffset[0], positionOffset[1]);
        return mPositionOffset;
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        // Runs after the base class has handled the change, and resets both gaps from the labels'
        // top begin and bottom end, replacing values set earlier by setRecyclerViewTopIn.
        if (mTimeAxisLabels != null) {
            updateTopBottomGap(mTimeAxisLabels.getTopBegin(), mTimeAxisLabels.getBottomEnd());
        }
    }

    /**
     * This hook and the offset and hide hooks below pass straight to the time axis labels, and
     * quietly do nothing while no labels are set.
     */
    @Override
    protected void showAnimate(Context paramContext) {
        if (mTimeAxisLabels != null) {
            mTimeAxisLabels.showAnimate(paramContext);
        }
    }

    @Override
    protected void updateDynamicYOffset(Context paramContext, int paramInt) {
        if (mTimeAxisLabels != null) {
            mTimeAxisLabels.updateDynamicYOffset(paramContext, paramInt);
        }
    }

    @Override
    protected void hideTimeLabels(Context paramContext) {
        if (mTimeAxisLabels != null) {
            mTimeAxisLabels.hideTimeLabels(paramContext);
        }
    }

    @Override
    protected boolean canShowScrollbar() {
        return isEnoughPhotoCount();
    }
}
