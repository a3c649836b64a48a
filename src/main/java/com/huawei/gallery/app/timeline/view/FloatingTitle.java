/*
 * Keeps a floating group header above the timeline list. On each scroll it finds the group of the
 * first visible item, shows that group's localized date and any cached address, and makes the
 * header open a map album for the group's time range. The header is cleared when scaling begins,
 * when selection mode is entered, when item 0 or 1 is fully visible, or when the visible position
 * maps to no group. It registers with the shared TimelineViewModel for scale events and
 * unregisters on activity destroy. In day-only mode it sits below the action bar and publishes its
 * height to LeftBlankViewModel.
 */
package com.huawei.gallery.app.timeline.view;

import android.app.Activity;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.timebucket.TimeBucketPositionType;
import com.huawei.gallery.app.timebucket.TimelineViewModel;
import com.huawei.gallery.app.timebucket.data.TimeBucketTitleCache;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.gallery.app.timebucket.normal.TimeBucketTitle;
import com.huawei.gallery.app.timeline.listeners.ScaleEventListener;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.ui.recyclerview.RecyclerViewItemFinder;
import com.huawei.gallery.viewmodel.LeftBlankViewModel;
import com.huawei.gallery.viewmodel.SystemUiViewModel;
import com.huawei.photos.R;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class FloatingTitle extends RecyclerView.OnScrollListener implements LifecycleObserver {
    private final boolean mIsDayOnly;
    private final FragmentActivity mActivity;
    private final TimeBucketTitleCache mTimeBucketTitleCache;
    private final SelectionManager mSelectionManager;
    /**
     * Registered in the constructor and removed in destroy. Only the start of a scale gesture
     * matters here, and it clears the header.
     */
    private final ScaleEventListener mScaleEventListener = new ScaleEventListener() {
        @Override
        public void onScaleBegin() {
            clearFloatTitle();
        }

        @Override
        public void onScale(float factor) {
        }

        @Override
        public void onScaleEnd() {
        }
    };

    private final TimelineViewModel mViewModel;
    private final LeftBlankViewModel mLeftBlankViewModel;
    private final View mTimeBucketFloatTitle;
    private final TextView mFloatTitle;
    private final TextView mFloatAddress;

    /**
     * Banner placed below the header. It is null until initNetworkContainer finds it in the page
     * layout.
     */
    private View mNetworkContainer;
    private final SystemUiViewModel mSystemUiViewModel;

    public FloatingTitle(View parentView, FragmentActivity activity, TimeBucketTitleCache titleCache,
            SelectionManager selectionManager, boolean isDayOnly, LeftBlankViewModel leftBlankViewModel) {
        // requireNonNull makes a null activity fail here with a NullPointerException before any
        // field is set.
        mViewModel = new ViewModelProvider(Objects.requireNonNull(activity)).get(TimelineViewModel.class);
        mActivity = activity;
        // Lifecycle registration is what lets destroy run on ON_DESTROY, removing the scale
        // listener.
        activity.getLifecycle().addObserver(this);
        mTimeBucketTitleCache = titleCache;
        mSelectionManager = selectionManager;
        mIsDayOnly = isDayOnly;
        mLeftBlankViewModel = leftBlankViewModel;
        mTimeBucketFloatTitle = parentView.findViewById(R.id.time_bucket_float_title);
        mFloatTitle = parentView.findViewById(R.id.time_bucket_header_title);
        mFloatAddress = parentView.findViewById(R.id.time_bucket_header_address);
        UIUtils.setViewWidth(mFloatTitle, ViewGroup.LayoutParams.MATCH_PARENT);
        mViewModel.addScaleListener(mScaleEventListener);
        addSelectionChangeListener();
        mSystemUiViewModel = new ViewModelProvider(activity).get(SystemUiViewModel.class);
    }

    private void addSelectionChangeListener() {
        if (mSelectionManager == null) {
            return;
        }
        mSelectionManager.addSelectionListener(new SelectionManager.SelectionListener() {
            @Override
            public void onSelectionModeChange(int mode) {
                // 1: entering selection mode
                if (mode == 1) {
                    clearFloatTitle();
                }
            }

            @Override
            public void onSelectionChange(Path path, boolean selected) {
            }

            @Override
            public void onSelectionLimitExceed(boolean exceed) {
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        mViewModel.removeScaleListener(mScaleEventListener);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Every return path below ends the trace section, so begin and end calls stay paired.
        TraceControllerUtils.beginSection(FloatingTitle.class.getSimpleName() + " onScrolled");
        super.onScrolled(view, dx, dy);
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        RecyclerView.Adapter adapter = view.getAdapter();
        // Only a layout manager that can report visible positions, paired with the time bucket
        // adapter, is handled. Anything else leaves the header as it was.
        if (!(layoutManager instanceof RecyclerViewItemFinder) || !(adapter instanceof TimeBucketAdapter)) {
            TraceControllerUtils.endSection();
            return;
        }
        TimeBucketAdapter timeBucketAdapter = (TimeBucketAdapter) adapter;
        // No update happens while the adapter's mode differs from the view model's mode or while
        // selection mode is on.
        if (mViewModel.getMode() != timeBucketAdapter.getCurrentMode() || mSelectionManager.inSelectionMode()) {
            TraceControllerUtils.endSection();
            return;
        }
        mTimeBucketFloatTitle.setVisibility(View.VISIBLE);
        // The default top is action bar height plus status bar height. The system UI action bar
        // bottom replaces it when larger; for example, 56 + 24 = 80 against a bottom of 120 gives
        // 120.
        int marginTop = LayoutHelper.getActionBarHeight() + LayoutHelper.getStatusBarHeight();
        int top = mSystemUiViewModel.getActionBar().bottom;
        if (top > marginTop) {
            marginTop = top;
        }
        // Outside day-only mode the header sits at the very top, whatever margin was computed.
        if (!mIsDayOnly) {
            marginTop = 0;
        }
        UIUtils.setViewMargin(mTimeBucketFloatTitle, 0, marginTop, 0, 0);
        mTimeBucketFloatTitle.setMinimumHeight(TimeBucketTitle.getInstance().getTitleHeight(
                GalleryUtils.getTitleLayoutId()));

        // The header height is published as the top gap in LeftBlankViewModel, which
        // TimelineFastScroller observes.
        if (mIsDayOnly) {
            mLeftBlankViewModel.setTop(mTimeBucketFloatTitle.getHeight());
        }

        RecyclerViewItemFinder recyclerViewItemFinder = (RecyclerViewItemFinder) layoutManager;
        int completelyPosition = recyclerViewItemFinder.findFirstCompletelyVisibleItemPosition();
        // With item 0 or 1 fully visible the list is at or near its top, so no floating header is
        // shown.
        if (completelyPosition == 0 || completelyPosition == 1) {
            clearFloatTitle();
            TraceControllerUtils.endSection();
            return;
        }
        // The first partially visible item decides the group. A layout position with no data
        // mapping yields null.
        TimeBucketPositionType positionType =
                timeBucketAdapter
                        .mapLayoutPositionToDataPosition(recyclerViewItemFinder.findFirstVisibleItemPosition())
                        .orElse(null);
        List<AbsGroupData> groupDataList = timeBucketAdapter.getGroupDataList();
        // Guards against a missing mapping and against a group index outside the current group
        // list.
        if (positionType == null || !Utils.isInRange(groupDataList, positionType.getGroup())) {
            clearFloatTitle();
            TraceControllerUtils.endSection();
            return;
        }
        // Done before binding so the banner is pushed down by the header's current height.
        setNetworkContainerMarginTop();
        bindTitleData(groupDataList, positionType);
        TraceControllerUtils.endSection();
    }

    /**
     * The banner is moved only when it exists and is visible. Its top margin is the header height
     * when the header is visible, otherwise 0.
     */
    private void setNetworkContainerMarginTop() {
        if (mNetworkContainer == null || mNetworkContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        int viewTopMargin = 0;
        if (mTimeBucketFloatTitle.getVisibility() == View.VISIBLE) {
            viewTopMargin = mTimeBucketFloatTitle.getHeight();
        }
        UIUtils.setViewMargin(mNetworkContainer, 0, viewTopMargin, 0, 0);
    }

    private void bindTitleData(List<AbsGroupData> groupDataList, TimeBucketPositionType positionType) {
        AbsGroupData absGroupData = groupDataList.get(positionType.getGroup());
        // Start and end date-taken values joined by a hyphen, such as 1000-2000. This string is
        // passed to the map album on click.
        String timeRange = absGroupData.getStartDateTaken() + "-" + absGroupData.getEndDateTaken();
        String titleText = TimelineUtils.getLocalizedGroupTime(mActivity, absGroupData, mViewModel.getMode());

        String address = "";
        // The cache is looked up by a key derived from both the group and the current view mode.
        int dateKey = TimelineUtils.getDateKey(absGroupData, mViewModel.getMode());
        if (mTimeBucketTitleCache.contains(dateKey)) {
            address = mTimeBucketTitleCache.getAddress(dateKey);
            RectF mapRectF = mTimeBucketTitleCache.getMapRect(dateKey);
            TimelineUtils.bindAddressData(mActivity, address, mFloatAddress, mFloatTitle, ContextCompat.getDrawable(
                    mActivity.getApplicationContext(), R.drawable.ic_gallery_title_address_pin));
            setTitleClickListener(mActivity, timeRange, mapRectF);
        } else {
            // With no cached entry the header is not clickable, which removes a listener left from
            // a previously shown group.
            mTimeBucketFloatTitle.setOnClickListener(null);
        }

        mFloatTitle.setText(titleText);
        mFloatAddress.setText(address);
        // This method only ever hides the address view, for an empty address or in year mode.
        if (isFloatAddressHide(address)) {
            mFloatAddress.setVisibility(View.GONE);
        }
    }

    private boolean isFloatAddressHide(String address) {
        return TextUtils.isEmpty(address) || mViewModel.getMode() == TimeBucketPageViewMode.YEAR;
    }

    private void setTitleClickListener(final Activity activity, final String timeRange, final RectF rectF) {
        View.OnClickListener listener = view -> {
            // Selection mode is checked again at click time because the listener stays attached
            // after the scroll that set it.
            if (!mSelectionManager.inSelectionMode()) {
                TimelineUtils.startMapAlbum(activity, timeRange, rectF);
            }
        };
        Optional.ofNullable(mTimeBucketFloatTitle).ifPresent(v -> v.setOnClickListener(listener));
    }

    /**
     * Clears both texts and the pin icon, then hides the whole header. It is package-private, so
     * other classes in this package can call it.
     */
    final void clearFloatTitle() {
        mFloatTitle.setText("");
        mFloatAddress.setText("");
        mFloatAddress.setCompoundDrawables(null, null, null, null);
        mTimeBucketFloatTitle.setVisibility(View.GONE);
    }

    /**
     * Needs the page layout before the banner margin can be adjusted. A null layout leaves the
     * banner unset, and the margin step is then skipped.
     */
    public void initNetworkContainer(View timeLinePageLayout) {
        if (timeLinePageLayout == null) {
            return;
        }
        mNetworkContainer = timeLinePageLayout.findViewById(R.id.time_bucket_network_containner);
    }
}
