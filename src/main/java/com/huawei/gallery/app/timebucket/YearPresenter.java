/*
 * Drives the year-level timeline grid inside a time-bucket fragment. It builds a data loader for
 * the year media set, loads a recycler view into a host frame through a view stub, and wires an
 * adapter, grid layout manager, fast scroller and touch listener around them. Callers must call
 * setModeView and createDataLoader before initYearRecyclerView, because the adapter receives the
 * loader when it is built; a search view set after that point is never registered with the fast
 * scroller. Visibility follows the shared TimelineViewModel mode, and destroyYearMode tears the
 * whole chain down and nulls its fields.
 */
package com.huawei.gallery.app.timebucket;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.data.TimeBucketTitleCache;
import com.huawei.gallery.app.timebucket.listeners.TimeBucketOnItemTouchListener;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.gallery.app.timebucket.normal.TimeBucketGridLayoutManager;
import com.huawei.gallery.app.timebucket.normal.TimeBucketYearAdapter;
import com.huawei.gallery.app.timeline.listeners.OverScrollListener;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.app.timeline.view.DateClusterFastScroller;
import com.huawei.gallery.app.timeline.view.TimelineFastScroller;
import com.huawei.gallery.app.timeline.view.YearSlotSpec;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.util.commonutils.AppBarUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

final class YearPresenter {
    /**
     * Upper bound on fling speed, handed to TimelineUtils.setMaxFlingVelocity for the year list in
     * initYearRecyclerView.
     */
    private static final int MAXIMUM_FLING_VELOCITY = 12000;
    static final String TAG = LogTags.getAppTag(YearPresenter.class.getSimpleName());

    private FragmentActivity mContext;
    private FrameLayout mModeView;
    private TimeBucketItemsDataLoader mYearDataLoader;
    private TimeBucketAdapter mYearAdapter;
    private HwRecyclerView mYearRecyclerView;
    private ViewStub mYearViewStub;
    private GalleryActionBar mActionBar;
    private TimeBucketGridLayoutManager mYearGridLayoutManager;
    private TimeBucketFragment mFragment;
    private TimeBucketOnItemTouchListener mYearTimeTouchListener;
    private TimelineFastScroller mYearTimeBucketFastScroll;
    private SearchView mSearchView;
    /**
     * Activity-scoped model shared with other presenters; its mode decides whether the year list
     * becomes visible and whether pause writes the photo cache.
     */
    private TimelineViewModel mTimelineViewModel;

    YearPresenter(FragmentActivity context, TimeBucketFragment fragment, GalleryActionBar actionBar) {
        mContext = context;
        mFragment = fragment;
        mActionBar = actionBar;
        mTimelineViewModel = ViewModelProviders.of(context).get(TimelineViewModel.class);
    }

    protected void setModeView(FrameLayout modeView) {
        mModeView = modeView;
    }

    protected void setSearchView(SearchView searchView) {
        mSearchView = searchView;
    }

    protected void resume() {
        TraceControllerUtils.beginSection("YearPresenter.resume");
        if (mYearDataLoader != null) {
            TimeBucketHelper.dataLoaderResume(mYearDataLoader);
        }
        if (mYearAdapter != null) {
            mYearAdapter.resume();
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Pauses the loader even when the adapter was never built; the adapter steps run only after
     * initYearRecyclerView has created it.
     */
    protected void pause(Handler handler) {
        if (mYearDataLoader != null) {
            mYearDataLoader.pause();
        }
        if (mYearAdapter == null) {
            return;
        }
        // When the gallery is in the background this is true, so the adapter drops its drawing
        // cache and writeYearPhotoCache receives false, which posts its refresh with no delay.
        boolean destoryDrawingCache = !GalleryUtils.isGalleryAtForeground(mContext.getApplicationContext());
        mYearAdapter.pause(destoryDrawingCache);
        writeYearPhotoCache(!destoryDrawingCache, handler);
    }

    /**
     * Precondition: initYearRecyclerView has run, since mYearAdapter is dereferenced without a
     * check. A null or empty adapter list yields a new empty list, so callers never receive null.
     */
    protected List<AbsGroupData> getGroupDataList() {
        List<AbsGroupData> dateList = mYearAdapter.getGroupDataList();
        if (dateList == null || dateList.size() == 0) {
            return new ArrayList<>();
        }
        return mYearAdapter.getGroupDataList();
    }

    /**
     * True makes the list GONE. False makes it VISIBLE only in YEAR mode and INVISIBLE otherwise,
     * so it keeps its layout while another mode is on screen.
     */
    protected void setYearVisibleStatus(boolean isShow) {
        if (isShow) {
            gone();
        } else {
            if (mTimelineViewModel.getMode() == TimeBucketPageViewMode.YEAR) {
                show();
            } else {
                hide();
            }
        }
    }

    protected void hide() {
        mYearRecyclerView.setVisibility(View.INVISIBLE);
    }

    protected void destroy() {
        mYearAdapter.clear();
    }

    protected void gone() {
        mYearRecyclerView.setVisibility(View.GONE);
    }

    protected void show() {
        mYearRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Null-safe, so it returns false before initYearRecyclerView and after destroyYearMode.
     */
    protected boolean isShowing() {
        return mYearRecyclerView != null && mYearRecyclerView.getVisibility() == View.VISIBLE;
    }

    protected RecyclerView getRecycleView() {
        return mYearRecyclerView;
    }

    protected BaseFastScroller getFastScroll() {
        return mYearTimeBucketFastScroll;
    }

    void unregister(SearchView searchView) {
        if (mYearTimeBucketFastScroll != null) {
            mYearTimeBucketFastScroll.unregister(searchView);
        }
    }

    protected TimeBucketOnItemTouchListener getOnItemTouchListener() {
        return mYearTimeTouchListener;
    }

    /**
     * Requires both the adapter and the fast scroller, so it must not run before
     * initYearRecyclerView.
     */
    protected void onConfigurationChanged(boolean isInMultiWindowMode) {
        mYearAdapter.onConfigurationChanged(isInMultiWindowMode);
        mYearTimeBucketFastScroll.onConfigurationChanged();
    }

    void detachOverScrollDecor() {
        if (mYearRecyclerView != null) {
            mYearRecyclerView.enableOverScroll(false);
        }
    }

    /**
     * Looks up the year source path; if no media set exists there, the loader is still created
     * with a null set. Must run before initYearRecyclerView so the adapter gets a loader.
     */
    protected void createDataLoader() {
        TraceControllerUtils.beginSection("YearPresenter.createDataLoader");
        MediaSet timeSet = mFragment.getGalleryContext().getGalleryApplication().getDataManager()
                .getMediaSet(Path.fromString(ConstantUtils.TIMEBUCKET_YEAR_SOURCE_DATA_PATH)).orElse(null);
        mYearDataLoader = new TimeBucketItemsDataLoader(mFragment.getGalleryContext(), timeSet,
                TimeBucketPageViewMode.YEAR,
                ConstantUtils.YEAR_DATA_LOADER_CACHE_SIZE, 8);
        TraceControllerUtils.endSection();
    }

    /**
     * Empty when the loader was never created, when destroyYearMode has cleared it, or when it
     * holds no media set.
     */
    public Optional<MediaSet> getYearMediaSet() {
        if (mYearDataLoader == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(mYearDataLoader.getMediaSet());
    }

    /**
     * Scales around the centre of the list in parent coordinates. For example, a view at (0, 100)
     * sized 1080×2000 gives a pivot of (540, 1100) with factor 2.0. Does nothing before
     * initialisation.
     */
    public void onScaleBegin() {
        if (mYearAdapter != null && mYearRecyclerView != null) {
            mYearAdapter.onScaleBegin(mYearRecyclerView.getX() + mYearRecyclerView.getWidth() / 2.0f,
                    mYearRecyclerView.getY() + mYearRecyclerView.getHeight() / 2.0f, 2.0f);
        }
    }

    /**
     * If the inflater or host frame is missing, it only logs and returns, leaving every view field
     * null. The other non-null-checked methods will then fail.
     */
    protected void initYearRecyclerView(LayoutInflater layoutInflater, boolean isNeedFresh,
            Bundle savedInstanceState, TimeBucketTitleCache titleCache) {
        if (layoutInflater == null || mModeView == null) {
            GalleryLog.error(TAG, "initYearRecyclerView exception");
            return;
        }
        mYearViewStub = new ViewStub(mContext);
        mModeView.addView(mYearViewStub);
        mYearRecyclerView = GalleryViewLoader.loadTimeBucketRecyclerView(mYearViewStub);
        // Starts INVISIBLE; setYearVisibleStatus or show reveals it later.
        mYearRecyclerView.setVisibility(View.INVISIBLE);
        mYearGridLayoutManager = new TimeBucketGridLayoutManager(mContext,
                YearSlotSpec.getInstance(mContext));
        // Registers this exact layout manager instance; destroyYearMode removes it before nulling
        // the field.
        Optional.ofNullable(mFragment)
                .ifPresent(fragment -> fragment.addConfigurationChangeListener(mYearGridLayoutManager));
        TimelineUtils.setMaxFlingVelocity(mYearRecyclerView, MAXIMUM_FLING_VELOCITY);
        TimelineUtils.setOverScrollerLimit(mContext, mYearRecyclerView);

        // The grid layout manager serves as both the layout manager and the item-size helper, so
        // both roles share one slot spec.
        mYearAdapter = new TimeBucketYearAdapter.Builder()
                .withLayoutManager(mYearGridLayoutManager)
                .withActivity(mContext)
                .withView(mYearRecyclerView)
                .withDataLoader(mYearDataLoader)
                .withCache(titleCache)
                .withLabels(mFragment.mTimeAxisLabels)
                .withContentListener(mFragment)
                .withSelectionManager(new SelectionManager(mFragment.getGalleryContext(),
                        false))
                .withItemSizeHelper(mYearGridLayoutManager).build();
        mYearAdapter.setOnSelectStateListener(mFragment);

        mYearAdapter.setIsNeedFresh(isNeedFresh);
        // The adapter and layout manager are attached before initYearFastScroller, which takes
        // both as arguments.
        mYearGridLayoutManager.setAdapter(mYearAdapter);
        mYearRecyclerView.setAdapter(mYearAdapter);
        mYearRecyclerView.setLayoutManager(mYearGridLayoutManager);
        initYearFastScroller();
        mYearTimeTouchListener = new TimeBucketOnItemTouchListener(mContext, mYearAdapter, false);
        mYearAdapter.setTimeBucketOnItemTouchListener(mYearTimeTouchListener);
        mYearRecyclerView.addOnItemTouchListener(mYearTimeTouchListener);
        mYearRecyclerView.setHasFixedSize(true);
        layoutInflater.inflate(R.layout.time_bucket_blank_footer_view, mYearRecyclerView, false);
        attachYearOverScrollDecor();
        // The reactive app-bar effect is attached only when the saved state carries this flag as
        // true; a missing key counts as false.
        if (BundleUtils.getBoolean(savedInstanceState, "key_has_reactive_title", false)) {
            AppBarUtils.attachReactiveEffect(mYearRecyclerView, mActionBar);
        }
        mYearRecyclerView.addOverScrollListener(new OverScrollListener(mContext));
    }

    /**
     * Builds the scroller with the fragment's left blank area top and bottom as its bounds. It
     * logs and leaves the scroller null when the view or context is missing.
     */
    private void initYearFastScroller() {
        if (mYearRecyclerView == null || mContext == null) {
            GalleryLog.warning(TAG, " yearRecyclerView or context is null.");
            return;
        }
        mYearTimeBucketFastScroll = new DateClusterFastScroller(mContext, mYearRecyclerView,
                mYearGridLayoutManager, mYearAdapter,
                mFragment.mLeftBlankViewModel.getTop(), mFragment.mLeftBlankViewModel.getBottom());
        mYearTimeBucketFastScroll.setTimeAxisLabels(mFragment.mTimeAxisLabels);
        mFragment.mTimeAxisLabels.setNetworkTipsDisplayListener(mFragment);
        mYearTimeBucketFastScroll.setOnFastScrollListener(new BaseFastScroller.OnFastScrollListener() {
            @Override
            public void onFastScrollBegin() {
                GalleryLog.debug(TAG, "onFastScrollBegin called");
                // Over-scroll is turned off for the length of a fast scroll and turned back on in
                // onFastScrollEnd, so drag and bounce effects do not overlap.
                detachOverScrollDecor();
                if (mActionBar != null) {
                    mActionBar.setAppBarExpanded(false, true);
                }
                mYearAdapter.onFastScrollBegin();
            }

            @Override
            public void onFastScrollEnd() {
                GalleryLog.debug(TAG, "onFastScrollEnd called");
                attachYearOverScrollDecor();
                mYearAdapter.onFastScrollEnd();
            }
        });
        mYearTimeBucketFastScroll.setScrollStateListener(mYearAdapter);
        // Search registration needs three things: the system property, the in-process search
        // feature, and a search view already set through setSearchView.
        if (SystemPropertiesManager.getInstance().isSearchEnable()
                && SearchFeatureWrapper.getInstanceInAppProcess(mContext).isSupported()) {
            if (mSearchView != null) {
                mYearTimeBucketFastScroll.register(mSearchView);
            }
        }
    }

    /**
     * Null-safe, so the fast-scroll end callback can run even after the recycler view is gone.
     */
    protected void attachYearOverScrollDecor() {
        if (mYearRecyclerView == null) {
            return;
        }
        mYearRecyclerView.enableOverScroll(true);
    }

    protected TimeBucketAdapter getYearAdapter() {
        return mYearAdapter;
    }

    /**
     * The order matters. The loader is destroyed while mYearAdapter is still set, because
     * onDestroy receives it, and the adapter is nulled only afterwards. The adapter, fast-scroll
     * and touch-listener steps are unchecked, so initYearRecyclerView must have completed.
     */
    protected void destroyYearMode() {
        removeYearRecyclerView();
        removeYearAdapter();
        removeFastScroll();
        removeYearTouchListener();
        removeDataLoader();
        mYearAdapter = null;
        // Removed before mYearGridLayoutManager is nulled; otherwise the fragment would be asked
        // to remove null and would keep the old listener.
        Optional.ofNullable(mFragment)
                .ifPresent(fragment -> fragment.removeConfigurationChangeListener(mYearGridLayoutManager));
        mYearGridLayoutManager = null;
        mYearTimeTouchListener = null;
        mYearTimeBucketFastScroll = null;
        mYearRecyclerView = null;
        mYearViewStub = null;
    }

    /**
     * Detaches the adapter and layout manager and clears the recycled pool so held item views are
     * released. It then removes both the recycler view and its stub from the host frame.
     */
    private void removeYearRecyclerView() {
        if (mYearRecyclerView != null) {
            mYearRecyclerView.setAdapter(null);
            mYearRecyclerView.setLayoutManager(null);
            mYearRecyclerView.getRecycledViewPool().clear();
            mYearRecyclerView.removeAllViews();
            mModeView.removeView(mYearRecyclerView);
            mModeView.removeView(mYearViewStub);
        }
    }

    private void removeYearTouchListener() {
        mYearTimeTouchListener.removeTouchListener();
    }

    private void removeYearAdapter() {
        mYearAdapter.removeContact();
        mYearGridLayoutManager.setAdapter(null);
    }

    private void removeFastScroll() {
        mYearTimeBucketFastScroll.removeContact(mSearchView);
    }

    /**
     * After this, getYearMediaSet returns empty and isFreezed returns true until createDataLoader
     * runs again.
     */
    private void removeDataLoader() {
        if (mYearDataLoader != null) {
            mYearDataLoader.pause();
            mYearDataLoader.setLoadingListener(null);
            mYearDataLoader.onDestroy(mYearAdapter);
            mYearDataLoader = null;
        }
    }

    /**
     * Acts only in YEAR mode. Fresco is told to reserve memory caches for that mode, and vertical
     * scrolling is blocked around onScrollEnd, then re-enabled at once, before the posted refresh
     * runs.
     */
    private void writeYearPhotoCache(boolean shouldClearMemoryCache, Handler handler) {
        if (mTimelineViewModel.getMode() != TimeBucketPageViewMode.YEAR) {
            return;
        }
        FrescoUtils.reservedMemoryCachesOnly(mTimelineViewModel.getMode());
        mYearAdapter.disableScrollVertical(true);
        mYearAdapter.onScrollEnd();
        // Gives a 500 ms delay when memory caches should be cleared (gallery still in front) and 0
        // ms otherwise.
        int processTime = shouldClearMemoryCache
                ? 500
                : 0;
        handler.postDelayed(() -> {
            // destroyYearMode may null the adapter during the delay, so the posted task checks it
            // again.
            if (mYearAdapter != null) {
                mYearAdapter.notifyDataSetChanged();
            }
        }, processTime);
        mYearAdapter.disableScrollVertical(false);
    }

    public TimeBucketItemsDataLoader getDataLoader() {
        return mYearDataLoader;
    }

    /**
     * With no loader the presenter reports itself as frozen, so callers treat a destroyed or
     * uncreated loader as not loading.
     */
    public boolean isFreezed() {
        if (mYearDataLoader == null) {
            return true;
        } else {
            return mYearDataLoader.isFreezed();
        }
    }
}
