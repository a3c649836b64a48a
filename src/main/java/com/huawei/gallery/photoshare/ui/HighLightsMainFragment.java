/*
 * Shows a grid of story albums with a featured header, an optional search view and an illustrated
 * empty page. onCreate builds a StoryAlbumSetDataLoader and a HighLightDataAdapter from the
 * fragment arguments, and onCreateView wires them into a HwRecyclerView with a GridLayoutManager,
 * a span lookup, a per-column item decoration and a footer. The decision between showing the list
 * and showing the empty page is made in MyLoadingListener.onLoadingFinished. It uses the loader's
 * size, the flag stored by onFeaturedHighLightLoadFinish and mIsActive, which onResume and onPause
 * toggle. Scroll and touch listeners collapse or expand the app bar only for gestures whose down
 * event landed in the featured header. Tab selection, pause and destroy freeze, pause or back up
 * the loader and detach the listeners registered in onCreate.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.app.AlbumSetDataLoader;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.ImmersionFragment;
import com.huawei.gallery.app.StoryAlbumSetDataLoader;
import com.huawei.gallery.app.TipsBubbleHelper;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.DistributedDeviceMonitorListener;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumFeatureUtils;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;
import com.huawei.gallery.photoshare.FeaturedHighLightLoadResultListener;
import com.huawei.gallery.photoshare.adapter.HighLightDataAdapter;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.EmptyPageLayoutUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.IllustrationLayoutParams;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.AppBarUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwsearchview.widget.HwSearchView;
import com.huawei.util.DialogUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host screen for the highlights list: it receives row clicks, per-item rename clicks (as a
 * View.OnClickListener), distributed device count changes and the featured-header load result.
 */
public class HighLightsMainFragment extends ImmersionFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DistributedDeviceMonitorListener,
        FeaturedHighLightLoadResultListener {
    static final String TAG = LogTags.getAppTag("HighLightsMainFragment");

    /**
     * Payload string sent with the rename-related big-data reports in onClick.
     */
    private static final String STORY_ALBUM_RENAME_CHIEF = "{type:chief}";

    /**
     * Column counts chosen by getProductStatusMatchColumn for tablet, foldable and phone shapes
     * and orientations.
     */
    private static final int DEFAULT_PAD_PORT_COLUMN = 2;
    private static final int DEFAULT_PAD_LAND_COLUMN = 3;
    private static final int DEFAULT_PHONE_PORT_COLUMN = 1;
    private static final int DEFAULT_PHONE_LAND_COLUMN = 4;

    /**
     * Passed to the loader's Config together with true; the data cache below is the loader's cache
     * size.
     */
    private static final int HIGHLIGHTS_MAX_UPDATE_COUNT = 6;
    private static final int DATA_CACHE_SIZE = 64;

    /**
     * Delay in milliseconds before the soft keyboard is requested for the rename dialog's text
     * field.
     */
    private static final int DELAY_TIME = 300;

    /**
     * Passed to canScrollVertically, where a negative direction asks whether the list can still
     * scroll back toward its start.
     */
    private static final int SCROLL_DOWN = -1;

    /**
     * Offset that removes the header at adapter position 0, so that the first grid item maps to
     * span 0 in the item decoration.
     */
    private static final int ITEM_VIEW_START_POSITION = 1;

    /**
     * Set only by initSearchView, so it stays null when search is disabled or unsupported, and
     * every use is null-checked.
     */
    SearchView mSearchView;

    HwSearchView mInnerSearchView;

    /**
     * Feature value handed to setWindowPadding each time the window insets are reapplied.
     */
    private static final int UI_FEATURE = 296;

    private static final int NO_SEARCH_NUMBER = 1;

    private static final String HIGHLIGHT_FEATURE_ID = "SF-10044580_f102";
    private MediaSet mMediaSet;
    private StoryAlbumSetDataLoader mAlbumSetDataLoader;
    HwRecyclerView mAlbumSetList;
    GridLayoutManager mLayoutManager;

    private HighLightDataAdapter mAlbumSetListAdapter;

    private MyLoadingListener mLoadingListener;

    GalleryActionBar mActionBar;
    /**
     * Horizontal offsets per column, indexed by span. updateSpanGap rebuilds the array, and its
     * length equals the column count it was built for.
     */
    Rect[] mPadding;
    /**
     * Starts true so that, until the featured header reports a result, an empty loader alone can
     * lead to the empty page.
     */
    private boolean isFeaturedHighLightEmpty = true;

    /**
     * Navigation bar color captured in onCreate and restored when the list, not the empty page, is
     * shown.
     */
    private int mNavigationBarColor;

    /**
     * True after the list has been shown; onResume then resets the status bar icon color instead
     * of adding the transparent status bar flag.
     */
    private boolean mIsShowStatusBarTransparent = false;
    private LinearLayout mEmptyAlbum;
    private LinearLayout mEmptyAlbumLayout;
    private ScrollView mEmptyListView;
    private LinearLayout mEmptyAlbumImageLayout;
    private ImageView mEmptyAlbumImageview;
    private Dialog mRenameDialog;
    private Handler mHandler;
    private StoryAlbumFeatureWrapper mStoryAlbumFeatureWrapper;
    private TabMode mTabMode;
    private View mView;

    /**
     * True between onResume and onPause; the empty page is only switched on while active, and
     * loader resume on tab selection depends on it.
     */
    private boolean mIsActive = false;
    /**
     * Tracks the app bar state that the scroll listener last requested or read, so a collapse is
     * only requested once per expansion.
     */
    boolean mIsAppBarExpanded = true;
    // record whether the touch is in featured area.
    boolean mIsInFeaturedArea = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Trace sections are closed on both the early-return path and the normal path.
        TraceControllerUtils.beginSection("HighLightsMainFragment.onCreate");
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments no media set is known, so the loader, adapter, listeners and handler
        // below are not created.
        if (data == null) {
            TraceControllerUtils.endSection();
            return;
        }
        Window window = getActivity().getWindow();
        UIUtils.clearStatusBarTransFlag(getActivity());
        mNavigationBarColor = UIUtils.getNavigationBarColor(window);

        // The media path selects the MediaSet whose sub-albums the loader lists; the story id is
        // handed to the adapter.
        String mediaPath = data.getString("media-path");
        String storyId = data.getString("key_story_id");
        mMediaSet = getGalleryContext().getDataManager().getMediaSet(mediaPath).orElse(null);

        // A false lazy-load argument marks the first look as already done; once the flag is true
        // it stays true.
        boolean needLazyLoad = data.getBoolean("need-lazy-load", true);
        mIsUserHaveFirstLook = mIsUserHaveFirstLook || !needLazyLoad;

        // The loader feeds the adapter, and its loading listener drives the empty-page decision in
        // MyLoadingListener.
        mAlbumSetDataLoader =
                new StoryAlbumSetDataLoader(getActivity(), mMediaSet, DATA_CACHE_SIZE,
                        new AlbumSetDataLoader.Config(HIGHLIGHTS_MAX_UPDATE_COUNT, true));
        mAlbumSetListAdapter =
                new HighLightDataAdapter(getActivity(), mAlbumSetDataLoader, storyId);
        mLoadingListener = new MyLoadingListener();
        mAlbumSetDataLoader.setLoadingListener(mLoadingListener);
        FragmentActivity activity = getActivity();
        // Casting to GalleryMain requires the host activity to be GalleryMain; the same listener
        // is unregistered in onDestroy.
        mStoryAlbumFeatureWrapper = StoryAlbumFeatureWrapper.getInstanceInAppProcess(activity);
        mStoryAlbumFeatureWrapper.registerRedDotListener(((GalleryMain) getActivity())
                .getGalleryApplication(), (GalleryMain) activity);
        TraceControllerUtils.endSection();
        // Registers for device count changes that reach onListDevices; removed again in onDestroy.
        DistributeSharePolicy.getDistributeShareFeatureInstance().addDistributedDeviceMonitorCallback(
                this);
        // Every orientation change reapplies the window padding with the same feature value.
        addLandScapeChangeListener(orientation -> setWindowPadding(UI_FEATURE));
        // Created on the thread running onCreate; updateSearchViewText and the delayed maintenance
        // log both post to it.
        mHandler = new Handler();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        GalleryLog.debug(TAG, "HighLightsMainFragment isHidden : " + hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TraceControllerUtils.beginSection("HighLightsMainFragment.onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The action bar is fetched after the view exists; the loading listener and scroll
        // listener use this reference.
        mActionBar = getGalleryActionBar();
        TraceControllerUtils.endSection();
        // The search views are only set when initSearchView ran, so font sizing is skipped when
        // search is not shown.
        if (null == mSearchView) {
            GalleryLog.error(TAG, "onViewCreated() mSearchView is null");
            return;
        }
        if (null == mInnerSearchView) {
            GalleryLog.error(TAG, "onViewCreated() mInnerSearchView is null");
            return;
        }
        FontScaleUtils.setSearchViewTextSize(getContext(), mSearchView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceControllerUtils.beginSection("HighLightsMainFragment.onCreateView");
        mView = inflater.inflate(R.layout.fragment_list_highlights, container, false);

        // The column count must be known before the layout manager is built, and setItemDecoration
        // builds mPadding for that count.
        mAlbumSetList = mView.findViewById(R.id.highlights_list);
        mAlbumSetList.setAdapter(mAlbumSetListAdapter);
        setPadding();
        int columnCount = getProductStatusMatchColumn();
        setItemDecoration();

        // The extra layout space of one screen (height in portrait, width otherwise) makes the
        // manager lay out items beyond the visible area ahead of scrolling.
        mLayoutManager = new GridLayoutManager(getContext(), columnCount,
                RecyclerView.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return LayoutHelper.isPort() ? LayoutHelper.getScreenHeight() :
                        LayoutHelper.getScreenWidth();
            }
        };
        mAlbumSetList.setLayoutManager(mLayoutManager);
        mAlbumSetList.setAdapter(mAlbumSetListAdapter);
        // With no item animator, changes such as the notifyDataSetChanged in updateSpanCount
        // rebind without animation.
        mAlbumSetList.setItemAnimator(null);

        // Lets header-type rows span the whole row while albums take one column each.
        mLayoutManager.setSpanSizeLookup(new GroupSpanSizeLookup(mAlbumSetListAdapter, mLayoutManager));

        // The footer and layout manager are handed to the adapter before its memory data is loaded
        // and the featured listener is set.
        mFooterView = inflater.inflate(R.layout.blank_footer_view, container, false);
        mAlbumSetListAdapter.setFooterView(mFooterView);
        mAlbumSetListAdapter.setLayoutManager(mLayoutManager);

        mAlbumSetListAdapter.updateMemoryData();
        // Results arrive in onFeaturedHighLightLoadFinish, which records whether the featured
        // header is empty.
        mAlbumSetListAdapter.setFeaturedHighLightLoadResultListener(this);
        // initEmptyView also applies window padding and may call initSearchView; initSearchView
        // returns early when the same view is already set, so the repeated calls below are
        // harmless.
        initEmptyView();
        setWindowPadding(UI_FEATURE, mView);
        if (SystemPropertiesManager.getInstance().isSearchEnable()) {
            if (SearchFeatureWrapper.getInstanceInAppProcess(getActivity()).isSupported() &&
                    !ProductShape.isHomeVision()) {
                initSearchView();
            }
        }

        // When the big font exceeds the maximum limit, set the margin of scroll bar.
        if (FontScaleUtils.isScaleHitLimit(getContext())) {
            UIUtils.setViewMargin(mView.findViewById(R.id.scrollbar), 0,
                    getContext().getResources().getDimensionPixelSize(R.dimen.action_bar_height_bigfont),
                    0, 0);
        }
        // Binds the scrollbar to the list after its margins may have been adjusted for large
        // fonts.
        HwScrollbarView albumSetScrollBar = mView.findViewById(R.id.scrollbar);
        UIUtils.bindHwScrollBarView(mAlbumSetList, albumSetScrollBar);
        AppBarUtils.attachReactiveEffect(mAlbumSetList, getGalleryActionBar());
        TraceControllerUtils.endSection();
        return mView;
    }

    @Override
    public void onFeaturedHighLightLoadFinish(boolean isEmpty) {
        boolean isMineTabEmpty = mAlbumSetDataLoader.size() == 0;
        mAlbumSetListAdapter.setFeaturedHighLightContentVisibility(isEmpty ? View.GONE : View.VISIBLE, isMineTabEmpty);
        isFeaturedHighLightEmpty = isEmpty;
    }

    /**
     * Finds the empty-page views used by previewLoadIllustration and onLoadingFinished, and makes
     * the empty page's scrolling conditional.
     */
    private void initEmptyView() {
        mEmptyAlbum = mView.findViewById(R.id.empty_album);
        mEmptyAlbumLayout = mView.findViewById(R.id.empty_album_layout);
        mEmptyAlbumImageLayout = mView.findViewById(R.id.no_picture_photo_layout);
        mEmptyAlbumImageview = mView.findViewById(R.id.no_picture_photo);
        mEmptyListView = mView.findViewById(R.id.list_empty);
        // Returning true consumes the touch so the ScrollView does not scroll. In PC mode every
        // touch is consumed; otherwise the page scrolls only in multi-window mode or when the font
        // scale exceeds its maximum limit.
        mEmptyListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return ProductShape.isPcMode(HighLightsMainFragment.this.getContext())
                            ? true : !MultiWindowStatusHolder.isInMultiWindowMode() && !FontScaleUtils.isScaleExceedMaxLimit(getContext());
                }
            });
        updateKnowMore();
        setWindowPadding(UI_FEATURE, mView);
        if (SystemPropertiesManager.getInstance().isSearchEnable()) {
            if (SearchFeatureWrapper.getInstanceInAppProcess(getActivity()).isSupported() &&
                    !ProductShape.isHomeVision()) {
                initSearchView();
            }
        }
    }

    /**
     * Shows the "know more" link only when VideoStoryUtils reports support for the highlight
     * feature id; otherwise the link is hidden.
     */
    private void updateKnowMore() {
        TextView mKnowMore = mView.findViewById(R.id.no_picture_know_more);
        if (mKnowMore == null) {
            return;
        }
        if (!VideoStoryUtils.supportHuaweiTips(getContext(), HIGHLIGHT_FEATURE_ID)) {
            mKnowMore.setVisibility(View.GONE);
        } else {
            mKnowMore.setVisibility(View.VISIBLE);
            mKnowMore.setOnClickListener(mOnJumpClickedListener);
        }

        // Clearing the install-state flag means onResume calls this again only after the flag has
        // been set once more.
        VideoStoryUtils.setTipsInstallStateChanged(false);
    }

    /**
     * Opens the tips entry for the highlight feature id; disabled views are ignored.
     */
    private View.OnClickListener mOnJumpClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                GalleryLog.error(TAG, "jump to HuaweiTips view is null.");
                return;
            }
            if (view.isEnabled()) {
                Context context = view.getContext();
                VideoStoryUtils.startHuaweiTips(context, HIGHLIGHT_FEATURE_ID);
            }
        }
    };

    /**
     * Sets up the search view once; because a repeated call finds the same view and returns,
     * scroll and touch listeners are not added twice.
     */
    private void initSearchView() {
        GalleryLog.debug(TAG, "initSearchView");
        SearchView searchView = mView.findViewById(R.id.search_view_layout_list_highlights);
        if (searchView == mSearchView) {
            return;
        }
        mSearchView = searchView;
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.initialize();

        updateSearchViewText();
        UIUtils.initSearchViewContentDescription(mSearchView, false);
        mInnerSearchView = ((HwSearchView) (mSearchView.findViewById(R.id.highlightInnerSearchView)));
        // Keeps the search view's inner style in step with list scrolling and drives the app bar
        // collapse and expand.
        mAlbumSetList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (null != mSearchView) {
                    // set for inner styles
                    mSearchView.onScrollStateChanged(mSearchView, scrollState);
                }
                // Re-reads the real app bar state when the scroll state changes; an expanded
                // status of 0 counts as expanded.
                mIsAppBarExpanded = mActionBar.getExpandedStatus() == 0;
            }

            @Override
            public void onScrolled(RecyclerView view, int x, int y) {
                super.onScrolled(view, x, y);
                if (null != mSearchView) {
                    // set for inner styles
                    mSearchView.onScrollby(y);
                }
                // App bar changes are made only for gestures that began in the featured header, as
                // recorded by the item touch listener.
                if (!mIsInFeaturedArea) {
                    return;
                }
                // A linked view state of 1 leaves the app bar unchanged.
                if (mAlbumSetList.getLinkedViewCallBack().linkedViewState() == 1) {
                    return;
                }
                // scroll to top
                if (!view.canScrollVertically(SCROLL_DOWN)) {
                    mActionBar.setAppBarExpanded(true, true);
                    mIsAppBarExpanded = true;
                    GalleryLog.debug(TAG, "scroll to top.");
                } // scrolling up
                // A positive dy while expanded collapses the bar once; the flag then blocks
                // repeated collapse requests until it is expanded again.
                if (y > 0 && mIsAppBarExpanded) {
                    mActionBar.setAppBarExpanded(false, true);
                    mIsAppBarExpanded = false;
                    GalleryLog.debug(TAG, "scroll up at page top.");
                }
            }
        });
        setAlbumSetTouchListener();
        mAlbumSetListAdapter.setSearchView(mSearchView);
    }

    // record the down events in albums to know whether scrolling the app bar is allowed.
    private void setAlbumSetTouchListener() {
        mAlbumSetList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch counts as in the featured header only when item 0 is the first
                    // visible item and the touch Y is at or above that child's bottom. The
                    // short-circuit means getChildAt runs only when firstVisible is 0.
                    int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
                    mIsInFeaturedArea = firstVisible == 0 && motionEvent.getY()
                            <= recyclerView.getChildAt(firstVisible).getBottom();
                    GalleryLog.debug(TAG, "current down touch in featured area: " + mIsInFeaturedArea);
                }
                // Never intercepts, so the list keeps handling the gesture normally.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {}
        });
    }

    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            boolean isEmpty = (mAlbumSetDataLoader.size() == 0);
            mActionBar.setMenuVisible(true);
            if (getUserVisibleHint() && !isHidden()) {
                if (isEmpty && isFeaturedHighLightEmpty && mIsActive) {
                    // The flag is false here, so the check below always adds the transparent
                    // status bar flag for the empty page.
                    mIsShowStatusBarTransparent = false;
                    mAlbumSetList.setVisibility(View.GONE);
                    mEmptyListView.setVisibility(View.VISIBLE);
                    if (mSearchView != null) {
                        mSearchView.setVisibility(View.GONE);
                    }
                    if (!mIsShowStatusBarTransparent) {
                        UIUtils.addStatusBarTransFlag(getActivity());
                    }
                    previewLoadIllustration();
                } else {
                    // Showing the list releases the illustration drawable and restores the
                    // navigation bar color saved in onCreate.
                    mAlbumSetList.setVisibility(View.VISIBLE);
                    mEmptyListView.setVisibility(View.GONE);
                    if (mSearchView != null) {
                        mSearchView.setVisibility(View.VISIBLE);
                    }
                    mActionBar.setActionBarVisible(true);
                    mIsShowStatusBarTransparent = true;
                    if (mEmptyAlbumImageview != null) {
                        mEmptyAlbumImageview.setImageDrawable(null);
                    }
                    if (getActivity() != null) {
                        UIUtils.setNavigationBarColor(getActivity().getWindow(), mNavigationBarColor);
                    }
                }
                // The action bar is rebuilt only after visibility is settled, since
                // createActionMode hides it when the empty page is visible.
                if (isValid()) {
                    createActionBar();
                }
            }
            TipsBubbleHelper.showInHighLights(getGalleryContext(), mActionBar);
        }
    }

    /**
     * Calculate span count based on current device status and orientation
     *
     * @return column count
     */
    final int getProductStatusMatchColumn() {
        // Example: phone portrait gives 1 column and phone landscape gives 4. A tablet that feels
        // portrait, or any large foldable, gives 2. Any other phone gives 1. Tablets outside those
        // cases give 3.
        int columnCount = DEFAULT_PHONE_PORT_COLUMN;
        FragmentActivity activity = getActivity();
        boolean isPhonePort = ProductShape.checkIsPhonePortOrTahitiLikePhonePort(activity);
        boolean isPhoneLand = ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(activity);
        boolean isTablet = ProductShape.isTabletProduct(activity);
        boolean isPhone = !isTablet;
        boolean isPortFeel = LayoutHelper.isPortFeel();
        boolean isFolded = ProductShape.isLargeFoldableProduct();
        if (isPhonePort) {
            columnCount = DEFAULT_PHONE_PORT_COLUMN;
        } else if (isPhoneLand) {
            columnCount = DEFAULT_PHONE_LAND_COLUMN;
        } else if ((isTablet && isPortFeel) || isFolded) { // pad in port feel or large foldable product
            columnCount = DEFAULT_PAD_PORT_COLUMN;
        } else if (isPhone) {
            columnCount = DEFAULT_PHONE_PORT_COLUMN;
        } else {
            columnCount = DEFAULT_PAD_LAND_COLUMN;
        }
        return columnCount;
    }

    /**
     * Lays out the empty-page illustration and text for the current window. It returns without
     * effect when the fragment has no view, no activity, is hidden or not user visible, or when
     * the empty page is gone.
     */
    private void previewLoadIllustration() {
        FragmentActivity activity = getActivity();
        if (null == getView() || null == activity || !getUserVisibleHint() || isHidden()) {
            return;
        }
        if (null != mEmptyListView && mEmptyListView.getVisibility() == View.GONE) {
            return;
        }
        // Sizes are computed from the activity and the toolbar footer height, then applied to
        // orientation, image and text layout in that order.
        IllustrationLayoutParams params = EmptyPageLayoutUtils.preCalculateIllustrationLayoutParams(
                activity, getToolBarFooterHeight(), true);
        EmptyPageLayoutUtils.setEmptyPageLayoutOrientation(activity, params, mEmptyAlbum);
        EmptyPageLayoutUtils.setIllustrationLayout(activity, params,
                R.drawable.img_gallery_illustration_highlight_default,
                mEmptyAlbumImageLayout, mEmptyAlbumImageview);
        EmptyPageLayoutUtils.setTextLayout(activity, params, mEmptyAlbumLayout,
                UIUtils.getDimen(activity, R.dimen.margin_24dp), 0);
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        MultiWindowStatusHolder.updateMultiWindowMode(getActivity());
        setWindowPadding(UI_FEATURE);
        previewLoadIllustration();
    }

    @Override
    protected void onCreateModeCompleted(ActionBarStateBase state) {
        super.onCreateModeCompleted(state);
        // Once the action bar mode is built, the search hint is refreshed.
        updateSearchViewText();
    }

    @Override
    public void onNavigationBarChanged(boolean isGone, int naviBarHeight) {
        super.onNavigationBarChanged(isGone, naviBarHeight);
        previewLoadIllustration();
    }

    @Override
    protected void createActionMode() {
        // The empty page is shown without an action bar, so it is hidden before the tab mode is
        // entered.
        if (mEmptyListView.getVisibility() == View.VISIBLE) {
            getGalleryActionBar().setActionBarVisible(false);
        }
        TraceControllerUtils.beginSection("HighLightsMainFragment.createActionBar");
        mTabMode = mActionBar.enterTabMode(false).orElse(null);
        // Menu slot 1 receives an empty placeholder action and the settings action; nothing is
        // shown if entering tab mode yields no mode.
        List<Action> menuList = new ArrayList<>();
        menuList.add(Action.NONE);
        menuList.add(Action.PHOTOSHARE_SETTINGS);
        if (mTabMode != null) {
            mTabMode.setMenu(1, menuList.toArray(new Action[0]));
            mTabMode.show();
        }
        TraceControllerUtils.endSection();
    }

    // adjust the status of search view and menu buttons of action bar
    @Override
    protected void onActionBarDrag(int appBarHeight, int dragRange, int iconAlpha) {
        // Drag events can arrive before the view exists; then nothing is done.
        if (null == mAlbumSetList) {
            return;
        }
        GalleryLog.debug(TAG, "onDrag status:" + iconAlpha);
        // When the icons are fully transparent and the search view is hidden, it is shown again.
        if (0 == iconAlpha && null != mSearchView && !mSearchView.isSearchViewShow()) {
            mSearchView.show(false);
        }
    }

    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.debug(TAG, "id = " + action);
        switch (action) {
            // Opens the settings screen and reports that it was opened from this view.
            case PHOTOSHARE_SETTINGS:
                GalleryUtils.startActivityCatchSecurityEx(getActivity(),
                        new Intent(getActivity(), GallerySettings.class));
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("GallerySettings", "FromHighlightsView");
                ReportToBigDataUtils.report(218, jsonObject.toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Backs up the loader's data and undoes the registrations made in onCreate; the
        // GalleryMain cast again requires that host activity.
        super.onDestroy();
        FragmentActivity activity = getActivity();
        mAlbumSetDataLoader.backupData();
        mStoryAlbumFeatureWrapper.unregisterRedDotListener(((GalleryMain) activity)
                .getGalleryApplication(), ((GalleryMain) activity));
        DistributeSharePolicy.getDistributeShareFeatureInstance().removeDistributedDeviceMonitorCallback(
                this);
        TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).dismissTips();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(position + mAlbumSetDataLoader.getHeaderSize());
        if (mediaSet == null || view == null) {
            GalleryLog.debug(TAG, "Not found clicked album");
            return;
        }
        Bundle data = new Bundle();
        // The album activity receives the media path and a false get-content flag.
        data.putString("media-path", mediaSet.getPath().toString());
        data.putBoolean("get-content", false);
        Context context = view.getContext();
        mStoryAlbumFeatureWrapper.startStoryAlbumActivity(context, data);
    }


    /**
     * Invalid names leave both the media set and the item view unchanged; a valid name renames the
     * set and updates the item's album name text if present.
     */
    final void rename(String newName, MediaSet mediaSet, View view) {
        if (!GalleryUtils.isAlbumNameValid(getContext(), newName)) {
            return;
        }

        mediaSet.rename(newName);
        TextView albumNameTextView = view.findViewById(R.id.album_name);
        if (null != albumNameTextView) {
            albumNameTextView.setText(newName);
        }
    }

    @Override
    public void onClick(final View view) {
        if (null == view || mRenameDialog != null && mRenameDialog.isShowing()) {
            GalleryLog.error(TAG, "view is null or rename dialog status wrong!");
            return;
        }
        ReportToBigDataUtils.report(185, STORY_ALBUM_RENAME_CHIEF);
        int currentPosition = (int) view.getTag();
        // The same header offset as in onItemClick; the item can be missing if the list changed
        // since binding.
        final MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(currentPosition + mAlbumSetDataLoader.getHeaderSize());
        if (mediaSet == null) { // Item may have been removed
            GalleryLog.debug(TAG, "Not found clicked album");
            return;
        }
        Context context = getContext();
        final EditText text = GalleryUtils.createEditText(context).orElse(null);
        // Both buttons hide the keyboard, make the dialog dismissable and dismiss it; only the
        // positive button renames, using the trimmed text.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                PhotoShareUtils.hideSoftInput(text);
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        String newAlbumName = text.getText().toString().trim();
                        rename(newAlbumName, mediaSet, view);
                        DialogUtils.setDialogDismissable(dialog, true);
                        DialogUtils.dismissDialogSafely(dialog, null);
                        ReportToBigDataUtils.report(151, STORY_ALBUM_RENAME_CHIEF);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        DialogUtils.setDialogDismissable(dialog, true);
                        DialogUtils.dismissDialogSafely(dialog, null);
                        ReportToBigDataUtils.report(152, STORY_ALBUM_RENAME_CHIEF);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // Kept so a second click can detect that a dialog is already showing.
        mRenameDialog = StoryAlbumFeatureUtils.createStoryAlbumRenameDialog(text, getContext(), mediaSet.getName(), listener);

        // show softkey delay
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotoShareUtils.showSoftInput(text);
            }
        }, DELAY_TIME);
    }

    @Override
    public void onListDevices(int count) {
        GalleryLog.debug(TAG, "onListDevices count:" + count);
        updateSearchViewText();
    }

    @Override
    public void onResume() {
        TraceControllerUtils.beginSection("HighLightsMainFragment.onResume");
        super.onResume();
        // Refreshes the "know more" link only when its install state changed since the last
        // update.
        if (VideoStoryUtils.getTipsInstallStateChanged()) {
            updateKnowMore();
        }
        if (getUserVisibleHint() && !isHidden()) {
            // After the list was shown, only the icon color is reset; otherwise the empty page
            // keeps the transparent status bar flag.
            if (mIsShowStatusBarTransparent) {
                UIUtils.resetStatusBarIconColor(getActivity());
            } else {
                UIUtils.addStatusBarTransFlag(getActivity());
            }
        }
        // Set before the adapter resumes so that loading results arriving now may switch to the
        // empty page.
        mIsActive = true;
        GalleryLog.debug(TAG, "onResume");
        mAlbumSetListAdapter.resume();
        TraceControllerUtils.endSection();
        TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).setHighLightsActive(true);
        updateSearchViewText();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Order matters. Padding and span gaps are rebuilt for the new column count before the
        // adapter reloads and the span count changes, and the illustration is laid out again after
        // the window padding is reapplied.
        setPadding();
        updateSpanGap();
        previewLoadIllustration();
        mAlbumSetListAdapter.updateMemoryData();
        updateSpanCount();

        setWindowPadding(UI_FEATURE);
        previewLoadIllustration();
        TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).dismissTips();
    }

    /**
     * Clears start and end padding while keeping top and bottom; horizontal spacing comes from the
     * item decoration instead.
     */
    private void setPadding() {
        mAlbumSetList.setPaddingRelative(0,
                mAlbumSetList.getPaddingTop(), 0, mAlbumSetList.getPaddingBottom());
    }

    /**
     * Applies the column count for the new configuration, then rebinds every item so the
     * decoration and adapter use it.
     */
    private void updateSpanCount() {
        if (mLayoutManager != null) {
            int columnCount = getProductStatusMatchColumn();
            mLayoutManager.setSpanCount(columnCount);
        }
        if (null != mAlbumSetListAdapter) {
            mAlbumSetListAdapter.onConfigurationChanged();
            mAlbumSetListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so that a load finishing after pause does not switch to the empty page.
        mIsActive = false;
        mAlbumSetDataLoader.pause();
        DetailsHelper.pause();
        mAlbumSetListAdapter.pause();
        TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).setHighLightsActive(false);
        if (mStoryAlbumFeatureWrapper != null) {
            mStoryAlbumFeatureWrapper.clearHighlightMaintenanceTask();
        }
    }

    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        return StatusNaviBarColorController.MODE.DISCLOSE;
    }

    @Override
    protected void onUserSelected(boolean isGainSelected) {
        super.onUserSelected(isGainSelected);
        GalleryContext galleryContext = getGalleryContext();
        if (isGainSelected) {
            previewLoadIllustration();
            if (null != mAlbumSetDataLoader) {
                mAlbumSetDataLoader.unfreeze();
                if (mIsActive == true) {
                    mAlbumSetDataLoader.resume();
                }
            }
            if (galleryContext != null) {
                TipsBubbleHelper.getInstance(galleryContext.getGalleryApplication())
                        .setHighLightsActive(true);
            }
            Handler handler = mHandler;
            if (handler == null) {
                return;
            }
            // The maintenance log is printed one second after selection, on the handler created in
            // onCreate.
            handler.postDelayed(() -> {
                if (galleryContext != null) {
                    StoryAlbumFeatureWrapper.getInstanceInAppProcess(galleryContext.getActivityContext()).
                            printHighlightMaintenanceLog(galleryContext.getGalleryApplication());
                }
            }, 1000);
        } else {
            if (null != mAlbumSetDataLoader) {
                mAlbumSetDataLoader.freeze();
            }
            if (galleryContext != null) {
                TipsBubbleHelper.getInstance(galleryContext.getGalleryApplication())
                        .setHighLightsActive(false);
            }
            if (mStoryAlbumFeatureWrapper != null) {
                mStoryAlbumFeatureWrapper.clearHighlightMaintenanceTask();
            }
        }
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        if (null != mAlbumSetList) {
            mAlbumSetList.scrollToPosition(0);
            if (mSearchView != null) {
                mSearchView.show(false);
            }
        }
    }

    /**
     * Builds mPadding, then adds a decoration that gives each grid item its column's left and
     * right offsets and a bottom gap.
     */
    protected void setItemDecoration() {
        updateSpanGap();
        int itemMarginZero = getResources().getDimensionPixelOffset(R.dimen.listalbum_item_margin_0dp);
        int itemMarginGap = getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_middle);
        mAlbumSetList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                    // The column count is recomputed per item, and mPadding is rebuilt when its
                    // length no longer matches.
                    int totalSpanCount = getProductStatusMatchColumn();
                    if (mPadding.length != totalSpanCount) {
                        updateSpanGap();
                    }
                    boolean isRTL = GalleryUtils.isLayoutRTL();
                    int currentAdapterPosition = parent.getChildAdapterPosition(view);
                    // The header at position 0 gets no offsets.
                    if (currentAdapterPosition == 0) {
                        return;
                    }
                    // skip the header item
                    currentAdapterPosition -= ITEM_VIEW_START_POSITION;
                    // Example with 3 columns: adapter position 4 becomes 3 after the header shift,
                    // so 3 % 3 = 0 and it takes the first column's offsets.
                    int currentSpan = currentAdapterPosition % totalSpanCount;
                    outRect.left = mPadding[currentSpan].left;
                    outRect.right = mPadding[currentSpan].right;
                    // In right-to-left layouts the start and end offsets swap sides.
                    if (isRTL) {
                        int tempPadding = outRect.left;
                        outRect.left = outRect.right;
                        outRect.right = tempPadding;
                    }
                    //Set single item vertical gap
                    outRect.top = itemMarginZero;
                    outRect.bottom = itemMarginGap;
                }
            }
        });
    }

    /**
     * Splits the two edge paddings and the gaps so every column loses the same width and
     * neighbouring offsets add up to one gap. Example with startPadding 24, gap 12 and 3 columns:
     * total 72 and itemWidth 24 give span 0 (24, 0), span 1 (12, 12) and span 2 (0, 24). Each
     * column gives up 24, and adjacent offsets sum to 12.
     */
    final void updateSpanGap() {
        /*
         * Set single item horizontal gap. Make sure gap * (totalSpanCount - 1) + startPadding +
         * endPadding== totalWidth / totalSpanCount * totalSpanCount
         */
        int itemGap = getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_middle);
        int startPadding = getResources().getDimensionPixelOffset(R.dimen.emui_dimens_max_start);
        int totalSpanCount = getProductStatusMatchColumn();
        int totalAvailableWidth = startPadding * 2 + itemGap * (totalSpanCount - 1);
        // current item width  including gap
        int itemWidth = totalAvailableWidth / totalSpanCount;
        int lastSpan = totalSpanCount - 1;
        mPadding = new Rect[totalSpanCount];
        for (int spanIndex = 0; spanIndex < mPadding.length; ++spanIndex) {
            mPadding[spanIndex] = new Rect(0, 0, 0, 0);
        }
        for (int spanIndex = 0; spanIndex < mPadding.length; ++spanIndex) {
            // Checked before the last-span case, so with one column span 0 gets (S, itemWidth -
            // S). itemWidth is 2S, giving S on both sides.
            if (spanIndex == 0) {
                mPadding[spanIndex] = new Rect(startPadding, 0, itemWidth - startPadding, 0);
            } else if (spanIndex == lastSpan) {
                mPadding[spanIndex] =
                        new Rect(itemGap - mPadding[spanIndex - 1].right, 0, startPadding, 0);
            } else {
                // Each inner column starts with whatever of the gap its left neighbour did not
                // take, then takes the rest of its itemWidth on the right.
                mPadding[spanIndex].left = itemGap - mPadding[spanIndex - 1].right;
                mPadding[spanIndex].right = itemWidth - mPadding[spanIndex].left;
            }
        }
    }

    @Override
    protected boolean useCutOutArea() {
        return false;
    }


    /**
     * Gives full-row items their width in the grid; all other view types take one column.
     */
    public class GroupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        protected HighLightDataAdapter adapter = null;
        protected GridLayoutManager layoutManager = null;

        public GroupSpanSizeLookup(HighLightDataAdapter adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            int viewType = adapter.getItemViewType(position);
            // View types 5 and 4 span every column of the current span count.
            if (viewType == 5 || viewType == 4) {
                return layoutManager.getSpanCount();
            } else {
                return 1;
            }
        }
    }

    /**
     * Posts the hint update, so it runs later on the handler's thread and reads mInnerSearchView
     * at that time; the activity is captured when the update is posted.
     */
    private void updateSearchViewText() {
        FragmentActivity activity = getActivity();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SearchFeatureWrapper.getInstanceInAppProcess(activity).isSupported()) {
                    SearchFeatureWrapper.getInstanceInAppProcess(activity).
                            updateMainSearchViewQueryHint(getGalleryContext(), mInnerSearchView);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
