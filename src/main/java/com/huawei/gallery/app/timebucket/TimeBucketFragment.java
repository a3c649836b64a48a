/*
 * Shows the gallery's time-ordered photo grid at up to three zoom levels (day, month and year) and
 * lets ModeSwitch move between them through messages on a main-looper handler. The day list is
 * built by initDayMode from a view stub, an IrregularLayoutManager, a TimeBucketDayAdapter, a fast
 * scroller and two photo browsers. The month list is built in onCreateView when supported, and the
 * year list lives inside a YearPresenter. Loader callbacks switch between the grid and an
 * empty-album page, and they ask a background handler to check the tips banner, which posts
 * INIT_YEAR_MODE back to the main thread. Selection mode, delete animations, the cloud/network/GPS
 * banner, the search bar and a voice-select broadcast are handled here, and mLock guards the
 * teardown of mYearPresenter and mRecyclerView.
 */
package com.huawei.gallery.app.timebucket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.TimeAxisSelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.GpsUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.QuickCameraConfigUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.accessibility.AccessibilityHelper;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.actionbar.menu.MenuDecorator;
import com.huawei.gallery.anim.DeleteItemAnimator;
import com.huawei.gallery.anim.GridItemDeselectAnimator;
import com.huawei.gallery.anim.GridItemSelectAnimator;
import com.huawei.gallery.app.AbsAlbumFragment;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.TimeBucketPhotoDelegate;
import com.huawei.gallery.app.TipsBubbleHelper;
import com.huawei.gallery.app.timebucket.data.TimeBucketTitleCache;
import com.huawei.gallery.app.timebucket.irregular.IrregularLayoutHelper;
import com.huawei.gallery.app.timebucket.listeners.TimeBucketOnItemTouchListener;
import com.huawei.gallery.app.timebucket.normal.GestureScaleCenterGroupInfo;
import com.huawei.gallery.app.timebucket.normal.NetworkTipsDisplayListener;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.gallery.app.timebucket.normal.TimeBucketDayAdapter;
import com.huawei.gallery.app.timebucket.normal.TimeBucketGridLayoutManager;
import com.huawei.gallery.app.timebucket.normal.TimeBucketMonthAdapter;
import com.huawei.gallery.app.timebucket.utils.NetworkDialogTipsUtil;
import com.huawei.gallery.app.timebucket.utils.TimeBucketLayoutHelper;
import com.huawei.gallery.app.timebucket.view.ModeSwitch;
import com.huawei.gallery.app.timeline.listeners.OverScrollListener;
import com.huawei.gallery.app.timeline.listeners.SearchScrollListener;
import com.huawei.gallery.app.timeline.menu.CommMenuDecorator;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.app.timeline.view.DateClusterFastScroller;
import com.huawei.gallery.app.timeline.view.DayFastScroller;
import com.huawei.gallery.app.timeline.view.DaySlotSpec;
import com.huawei.gallery.app.timeline.view.FloatingTitle;
import com.huawei.gallery.app.timeline.view.MonthSlotSpec;
import com.huawei.gallery.app.timeline.view.TimelineFastScroller;
import com.huawei.gallery.app.timeline.view.TipsViewManager;
import com.huawei.gallery.app.timeline.viewmodel.SyncMsgViewModel;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.DistributedDeviceMonitorListener;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.media.GalleryMediaFilter;
import com.huawei.gallery.media.GeoService;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.servicemanager.GallerySyncStatusManager;
import com.huawei.gallery.servicemanager.ISyncStatusInfoManager;
import com.huawei.gallery.share.HwVoiceShareMode;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.EmptyPageLayoutUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.GalleryCloudUtils;
import com.huawei.gallery.util.IllustrationLayoutParams;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.SyncUtils;
import com.huawei.gallery.util.TimeBucketUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.AppBarUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.Selectable;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.gallery.viewmodel.LeftBlankViewModel;
import com.huawei.huava.ui.playrv.GlobalViewAdapter;
import com.huawei.huava.ui.playrv.PlayerRvView;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.phone.hwsearchview.widget.HwSearchView;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * Implements the listener interfaces of the adapters, fast scrollers, selection manager, loaders
 * and accessibility manager, so all of those components call back into this one fragment instead
 * of separate objects.
 */
public class TimeBucketFragment extends AbsAlbumFragment implements AccessibilityManager.TouchExplorationStateChangeListener,
        RecyclerView.ItemAnimator.ItemAnimatorFinishedListener, LoadingListener, SelectionManager.SelectionListener,
        TimeAxisSelectionManager.Delegate, TabMode.OnTabLayoutChangedListener, NetworkTipsDisplayListener,
        TimeBucketAdapter.OnContentListener, TimeBucketAdapter.OnRunDeleteAnimations,
        TimeBucketAdapter.OnSelectStateListener, TimeBucketAdapter.OnSimpleDraweeClickListener,
        TimeBucketAdapter.OnTimeBucketOnItemClickListener, DistributedDeviceMonitorListener,
        BaseFastScroller.OnFastScrollListener, GlobalViewAdapter {
    static final String TAG = LogTags.getAppTag(TimeBucketFragment.class.getSimpleName());
    /**
     * Number of selection-mode menu slots passed to TimeBucketHelper.updateMenu together with the
     * full action list.
     */
    private static final int DEFAULT_SELECTION_MENU_NUM = 5;
    /**
     * Message code for mTipsInitHandler; the background handler answers it by posting
     * INIT_YEAR_MODE to mMainHandler. It shares the value 1 with the main-handler code below, but
     * the two go to different handlers.
     */
    private static final int SUB_CHECK_NETWORK_TIPS_MSG = 1;
    private static final int MAIN_UPDATE_NETWORK_TIPS_MSG = 1;
    /**
     * Background-handler message that inflates the inner search view off the main thread and then
     * attaches it through mMainHandler.
     */
    private static final int INIT_SEARCH_VIEW = 2;
    /**
     * Milliseconds onPause waits for mAsynchronousThread before going on, so pausing is delayed by
     * at most 200 ms.
     */
    private static final int DEFAULT_THREAD_JOIN_TIME = 200;
    /**
     * Created only on products that support drag or while casting; stopped and nulled in
     * onDestroy.
     */
    protected DragViewManager mDragViewManager = null;
    /**
     * One title cache shared by the day adapter, the month adapter, the floating title and the
     * year presenter, so all zoom levels read the same group titles.
     */
    protected TimeBucketTitleCache mTimeBucketTitleCache = new TimeBucketTitleCache();
    protected FloatingTitle mFloatingTitle;
    protected TimeBucketAdapter mAdapter;
    protected IrregularLayoutManager mIrregularLayoutManager;
    /**
     * Day-mode list. It stays null until initDayMode runs and is nulled again under mLock by
     * destroyDayMode when switching to year view.
     */
    public HwRecyclerView mRecyclerView;
    LeftBlankViewModel mLeftBlankViewModel;
    /**
     * Read from the arguments bundle. When true, month and year views, the search bar and the tips
     * banner are all disabled, and the action bar shows a back button with mTitleText.
     */
    boolean mIsInNormalMode = false;
    boolean mIsSupportPlayVideo = false;
    /**
     * Together with the two flags below, decides which banner handleDifferentTips shows: cloud
     * sync takes priority over network, and network over GPS.
     */
    boolean mIsShowCloudSyncTips;
    boolean mIsShowNetworkTips;
    boolean mIsShowGpsTips;
    boolean mIsNeedShowTimeLabels = true;
    boolean mIsFromSearch = false;
    MenuDecorator mMenuDecorator;
    LinearLayout mEmptyAlbumImageLayout;
    RelativeLayout mEmptyAlbumLayout;
    ImageView mEmptyAlbumImageTip;
    TextView mEmptyAlbumTips;
    TextView mEmptyAlbumTipsSubTitle;
    /**
     * Background looper behind mTipsInitHandler; it is quit in onDestroy.
     */
    HandlerThread mHandlerThread;
    /**
     * Main-looper handler. ModeSwitch receives it in onActivityCreated and sends it the
     * mode-switch codes handled in initHandlers.
     */
    Handler mMainHandler;
    /**
     * Runs on mHandlerThread's looper, so its messages never touch views directly and post view
     * work back through mMainHandler.
     */
    Handler mTipsInitHandler;
    TimeAxisLabels mTimeAxisLabels;
    SearchView mSearchView;
    HwSearchView mInnerSearchView;
    /**
     * Month-level adapter; null when month view is unsupported or the month loader is not a
     * TimeBucketItemsDataLoader.
     */
    TimeBucketAdapter mMonthAdapter;
    private TimeBucketGridLayoutManager mMonthGridLayoutManager;
    private HwRecyclerView mMonthRecyclerView;
    /**
     * Exists only when isSupportMonth() is true. This fragment is its loading listener, so
     * onLoadingFinished also fires for month data.
     */
    private AlbumDataLoader mMonthDataLoader;
    private ModeSwitch mModeSwitch;
    private FrameLayout mModeView;
    protected FrameLayout mTimeBucketMainLayout;
    private LayoutInflater mInflater;
    private ViewStub mDayViewStub;
    private ViewStub mMonthViewStub;
    private TextView mTipsAgreeTextView;
    private TextView mTipsDisagreeTextView;
    private TextView mTipsTitleTextView;
    private TextView mTipsMessageTextView;
    private LinearLayout mNetworkTipsLayout;
    private TimelineFastScroller mTimeBucketFastScroll;
    private TimelineFastScroller mMonthTimeBucketFastScroll;
    private GridItemSelectAnimator mSelectAnimator;
    private GridItemDeselectAnimator mDeselectAnimator;
    private LinearLayout mEmptyAlbumPhoto;
    private ScrollView mEmptyAlbumScrollView;
    private TimeBucketOnItemTouchListener mTimeTouchListener;
    private TimeBucketOnItemTouchListener mMonthTimeTouchListener;
    /**
     * Copy of the day loader's group data. It is kept after destroyDayMode drops the loader so
     * that switchDay can hand it back to the selection manager.
     */
    private ArrayList<AbsGroupData> mDayGroupDatas;
    private ISyncStatusInfoManager mSyncManager;
    private SyncMsgViewModel mSyncMsgViewModel;
    private LinearLayout mEmptyAlbumPhotoLayout;
    private MultiWindowStatusHolder.IMultiWindowModeChangeListener mMultiWindowModeChangeListener;
    private TimelineViewModel mTimelineViewModel;
    /**
     * Volatile and set to null under mLock in destroyYearMode. Many methods check it for null
     * because year view may not exist.
     */
    private volatile YearPresenter mYearPresenter;
    /**
     * Non-null while a GPS choice is being saved on its own thread; a second banner click is
     * ignored until the thread clears it.
     */
    private volatile Thread mGpsTipsThread;
    /**
     * Started in each onResume to force a sync refresh and joined with a time limit in onPause.
     */
    private Thread mAsynchronousThread;
    /**
     * When true, initViewModels restores the last zoom level and ModeSwitch is told to keep it.
     */
    private boolean mIsKeepLastMode;
    /**
     * Guards the nulling of mYearPresenter and mRecyclerView during mode teardown.
     */
    private final Object mLock = new Object();
    /**
     * Set when a photo is opened while the search bar is hidden. The next
     * createUnSelectedActionMode hides the bar again and clears the flag.
     */
    private boolean mFlagForHideSearchView = false;
    private boolean mIsNetworkTipsDisplay = false;
    /**
     * Set by onGroupSizeChanged and cleared by initTipsContainer once the left blank and time
     * labels have been refreshed with a visible banner.
     */
    private boolean mIsProcessAfterGroupChanged = false;
    private boolean mIsSupportVoiceSearch = false;
    /**
     * True when the month list was hidden at creation while day mode was current; initYearMode
     * then shows it once and resets the flag.
     */
    private boolean mIsMonthInit = false;
    /**
     * Title shown next to the back button in normal mode, read from the arguments bundle with an
     * empty default.
     */
    private String mTitleText = "";
    private VoiceSelectReceiver mVoiceSelectReceiver = new VoiceSelectReceiver();
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private TimeBucketPhotoDelegate mTimeBucketPhotoDelegate;
    /**
     * Holds the positions, data and flag of an advanced delete while it waits for layout, size
     * change and animation end; replaced in isSupportAdvancedDeleteAnimation.
     */
    private DeleteAnimation mDeleteAnimation = new DeleteAnimation();
    private View mSearchEmptyLayout;
    /**
     * Chooses between inflating the inner search view synchronously and sending INIT_SEARCH_VIEW
     * to the background handler.
     */
    private boolean mInflateSearchViewInstantly = false;

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // Rebinds every day cell only when touch exploration turns on; turning it off, or having
        // no adapter yet, does nothing.
        Optional.ofNullable(mAdapter).filter(adapter -> enabled).ifPresent(RecyclerView.Adapter::notifyDataSetChanged);
    }

    /**
     * Local-broadcast receiver registered in onResume and unregistered in onPause; it turns a list
     * of relative positions into a fresh selection.
     */
    private class VoiceSelectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Arguments can turn voice selection off for this fragment, in which case every
            // broadcast is logged and dropped.
            if (intent == null || !mIsSupportVoiceSearch) {
                GalleryLog.debug(TAG, "intent is null or VoiceSelectReceiver is not supported in your fragment.");
                return;
            }
            try {
                // An IndexOutOfBoundsException thrown while reading the extra or selecting the
                // items is caught below and only logged.
                SafeIntent safeIntent = new SafeIntent(intent);
                int[] values = safeIntent.getIntArrayExtra("voice_select_value");
                notifyVoiceSelect(values);
            } catch (IndexOutOfBoundsException exception) {
                GalleryLog.debug(TAG, "receive fail.");
            }
        }
    }

    /**
     * Clears any current selection, then selects each requested position, so a voice command
     * replaces the selection rather than adding to it.
     */
    private void notifyVoiceSelect(int[] selectPositions) {
        if (mSelectionManager == null || mAdapter == null) {
            return;
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
        // Rejects the whole request when more positions are given than the adapter has items; for
        // example, five positions against three items selects nothing.
        if (mAdapter.getItemCount() < selectPositions.length) {
            return;
        }
        for (int position : selectPositions) {
            // Positions the adapter cannot map are skipped. The first mapped one enters selection
            // mode through onSingleSelect.
            mAdapter.getPositionTypeFromRelativePos(position).ifPresent(this::onSingleSelect);
        }
    }

    @Override
    protected void onDbDeleteStart() {
        // Gives back the selection permission that freezeRecyclerView took away before the delete
        // animation, then ends selection mode.
        Optional.ofNullable(mAdapter).ifPresent(adapter -> adapter.setAllowedInSelectionState(true));
        mSelectionManager.leaveSelectionMode();
    }

    /**
     * Runs when the user taps this tab again: all three lists jump to the top and the search bar
     * is shown.
     */
    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        Optional.ofNullable(mRecyclerView).ifPresent(recyclerView -> recyclerView.scrollToPosition(0));
        Optional.ofNullable(mMonthRecyclerView).ifPresent(recyclerView -> recyclerView.scrollToPosition(0));
        if (mYearPresenter != null && mYearPresenter.getRecycleView() != null) {
            mYearPresenter.getRecycleView().scrollToPosition(0);
        }
        Optional.ofNullable(mSearchView).ifPresent(searchView -> searchView.show(false));
    }

    /**
     * The status and action bars cover the top of the list: a video cell under them does not play.
     */
    @Override
    public int getTopFrameHeight() {
        // Takes the larger of the nominal bar heights and the action bar's current bottom edge;
        // for example, status 24 plus action 56 gives 80, while a bottom edge of 120 wins with
        // 120.
        return Math.max(LayoutHelper.getActionBarHeight() + LayoutHelper.getStatusBarHeight(),
                mSystemUiViewModel.getActionBar().bottom);
    }

    /**
     * The search hint text depends on connected devices, so it is rebuilt whenever the device
     * count changes.
     */
    @Override
    public void onListDevices(int count) {
        GalleryLog.debug(TAG, "onListDevices count:" + count);
        TimeBucketLayoutHelper.updateSearchViewText(mHandler, getActivity(), mInnerSearchView);
    }

    /**
     * return PhotoBrowser
     */
    public PhotoBrowser createPhotoBrowser(Context context, TimeBucketItemsDataLoader dataLoader, ViewGroup rootContainer) {
        // Called from initializeViews only when no browser exists yet. The browser is bound to
        // mDataLoader and draws into rootContainer.
        return new PhotoBrowser((AbstractGalleryActivity) mActivity, mDataLoader, rootContainer);
    }

    /**
     * Looks up the sync-status component and registers the activity-scoped SyncMsgViewModel as its
     * upload listener. It does nothing when the component is missing or has the wrong type.
     */
    void initSyncStatusManager() {
        Optional<Object> optional = getGalleryContext().getGalleryApplication().getAppComponent(GallerySyncStatusManager.class);
        if (!optional.isPresent() || !(optional.get() instanceof ISyncStatusInfoManager)) {
            return;
        }
        mSyncManager = (ISyncStatusInfoManager) optional.get();
        mSyncManager.registerUploadListener(ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(SyncMsgViewModel.class));
    }

    /**
     * Lazily creates one CommMenuDecorator. The method is synchronized because onCreate calls it
     * both inside the runWithConditionVariable task and afterwards.
     */
    synchronized MenuDecorator getMenuDecorator() {
        MenuDecorator menu = mMenuDecorator;
        if (menu == null) {
            menu = new CommMenuDecorator(getActivity());
        }
        mMenuDecorator = menu;
        return menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Menu decoration and the sync-manager lookup are handed to
        // SyncUtils.runWithConditionVariable while super.onCreate runs.
        ConditionVariable conditionVariable = SyncUtils.runWithConditionVariable(() -> {
            TraceControllerUtils.beginSection("buildTimeBucketActionBar");
            getMenuDecorator().decorate();
            TraceControllerUtils.endSection();
            initSyncStatusManager();
        });
        TraceControllerUtils.beginSection("TimeBucketFragment onCreate");
        super.onCreate(savedInstanceState);
        new AccessibilityHelper(getContext(), this, this);
        // Waits until that work opens the condition variable; mMenus below must not read the menu
        // before decoration has finished.
        conditionVariable.block();
        mMenus = getMenuDecorator().getMenu().toArray(new Action[0]);
        // Each flag comes from the arguments bundle mData, with the default shown used when the
        // key is absent.
        mIsInNormalMode = BundleUtils.getBoolean(mData, "key_normal_time_bucket_mode", false);
        mIsFromSearch = BundleUtils.getBoolean(mData, "key_is_from_search", false);
        mIsSupportPlayVideo = BundleUtils.getBoolean(mData, "key_is_support_play_video", false);
        mIsNeedShowTimeLabels = BundleUtils.getBoolean(mData, "key_is_need_show_time_labels", true);
        mIsSupportVoiceSearch = BundleUtils.getBoolean(mData,
                "time_bucket_support_voice_search", false);
        mTitleText = BundleUtils.getString(mData, "real_time_search_text", "");
        mIsKeepLastMode = BundleUtils.getBoolean(mData, "key_is_keep_last_mode", false);
        // For search results, the search helper fills mMediaSet from the arguments before the
        // selection manager and loaders are pointed at it.
        if (mIsFromSearch) {
            SearchFeatureWrapper.getInstanceInAppProcess(mActivity).createSearchHelper().ifPresent(searchHelper -> {
                searchHelper.updateMediaSet(mMediaSet, mData);
            });
        }
        initViewModels();
        initTimeAxisLabels();
        mSelectionManager.setSourceMediaSet(mMediaSet);
        new TipsViewManager(this, mIsInNormalMode);
        // initHandlers must run first, because initTipsInitHandler builds its handler on
        // mHandlerThread's looper.
        initHandlers();
        initTipsInitHandler();
        initMonthDataLoader();
        initOthers(conditionVariable);
        DistributeSharePolicy.getDistributeShareFeatureInstance().addDistributedDeviceMonitorCallback(this);
        TraceControllerUtils.endSection();
        // Set after everything else, yet still before onActivityCreated reads it in
        // inflateSearchViewIfNeeded.
        mInflateSearchViewInstantly = TimeBucketUtils.needAgeDelay(getContext());
    }

    private void initOthers(ConditionVariable conditionVariable) {
        TraceControllerUtils.beginSection("block");
        conditionVariable.block();
        TraceControllerUtils.endSection();
    }

    /**
     * Month data comes from a fixed source path, not from mMediaSet, with its own cache size.
     */
    private void initMonthDataLoader() {
        if (!isSupportMonth()) {
            return;
        }
        MediaSet mediaSet = getGalleryContext().getGalleryApplication().getDataManager().getMediaSet(Path.fromString(
                ConstantUtils.TIMEBUCKET_MONTH_SOURCE_DATA_PATH)).orElse(null);
        mMonthDataLoader = new TimeBucketItemsDataLoader(getGalleryContext(), mediaSet, TimeBucketPageViewMode.MONTH,
                ConstantUtils.MONTH_DATA_LOADER_CACHE_SIZE, 8);
        // The fragment receives month loading and count events. The day loader gets these
        // listeners only when month view is unsupported (see initDayMode).
        mMonthDataLoader.setLoadingListener(this);
        setLoadCountListener(mMonthDataLoader);
    }

    private void initViewModels() {
        FragmentActivity activity = getActivity();
        mLeftBlankViewModel = ViewModelProviders.of(Objects.requireNonNull(activity)).get(LeftBlankViewModel.class);
        // Left blank is computed once now and again whenever the foot bar's visibility changes.
        TimelineUtils.updateLeftBlank(activity, mActionBar, mSelectionManager, mIsInNormalMode);
        mSystemUiViewModel.getFootBarLive().observe(activity, footBarVisible -> TimelineUtils.updateLeftBlank(
                activity, mActionBar, mSelectionManager, mIsInNormalMode));
        mTimelineViewModel = ViewModelProviders.of(activity).get(TimelineViewModel.class);
        // Restores the zoom level the user left, before any view reads
        // mTimelineViewModel.getMode().
        if (mIsKeepLastMode) {
            mTimelineViewModel.setMode(TimelineViewModel.getLastViewMode());
        }
        // The timeline view model follows selection changes; the listener is removed in onDestroy.
        Optional.ofNullable(mSelectionManager).ifPresent(selectionManager ->
                selectionManager.addSelectionListener(mTimelineViewModel));
        mSyncMsgViewModel = ViewModelProviders.of(Objects.requireNonNull(activity)).get(SyncMsgViewModel.class);
        // Registers only if initSyncStatusManager already found a sync manager.
        Optional.ofNullable(mSyncManager).ifPresent(syncManager -> syncManager.registerUploadListener(mSyncMsgViewModel));
    }

    void initTimeAxisLabels() {
        mTimeAxisLabels = new TimeAxisLabels(getActivity(), mIsNeedShowTimeLabels);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Without a gallery activity, or when onCreateView returned null, no zoom levels are built
        // at all.
        if (!(activity instanceof AbstractGalleryActivity) || mTimeBucketMainLayout == null) {
            GalleryLog.debug(TAG, "invalid activity or mTimeBucketMainLayout");
            return;
        }
        mModeSwitch = new ModeSwitch((AbstractGalleryActivity) activity, mTimeBucketMainLayout, mMainHandler, mIsKeepLastMode);
        mModeSwitch.withDayModeOnly(mIsInNormalMode)
                .withLabel(mTimeAxisLabels);

        // Day view is built now unless month is supported and the saved mode is YEAR. In that case
        // switchMonth builds it later through initDayMode(false).
        boolean showYearView = mTimelineViewModel.getMode() == TimeBucketPageViewMode.YEAR;
        if (!isSupportMonth() || !showYearView) {
            initDayMode(true);
        }
        // Runs after the day list exists, because initOtherDayCreateView has already registered
        // mSearchView with the day fast scroller.
        inflateSearchViewIfNeeded();
        if (isSupportMonth()) {
            mModeSwitch.withView(TimeBucketPageViewMode.MONTH, mMonthRecyclerView)
                    .withAdapter(TimeBucketPageViewMode.MONTH, mMonthAdapter)
                    .withTouchListener(TimeBucketPageViewMode.MONTH, mMonthTimeTouchListener);
        }
        // Year view is built immediately only when opening in month or year mode; from day mode,
        // initYearMode builds it later and hidden.
        if (isNeedInitYear()) {
            initYearPresenter(true);
            mYearPresenter.setYearVisibleStatus(mIsInNormalMode);
        }
        // Called last, once every available zoom level has been registered with its view, adapter
        // and touch listener.
        mModeSwitch.setup();
    }

    private boolean isNeedInitYear() {
        // Example: mode MONTH, no presenter yet, not normal mode and year supported gives true;
        // any DAY mode gives false.
        return mTimelineViewModel.getMode() != TimeBucketPageViewMode.DAY && null == mYearPresenter
                && !mIsInNormalMode && isSupportYear();
    }

    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        // A visible empty-album page needs the normal bar colours; otherwise the bars are drawn
        // over the content.
        if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
            return StatusNaviBarColorController.MODE.NORMAL;
        }
        return StatusNaviBarColorController.MODE.DISCLOSE;
    }

    @Override
    protected void createUnSelectedActionMode() {
        // With the empty page showing, the action panel and head bar are hidden only when the
        // loader of the current mode is not frozen.
        if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
            if (isDataLoaderUnFrozen()) {
                mActionBar.setActionPanelVisible(false);
                mActionBar.setHeadBarVisible(false);
            }
        }
        if (mIsInNormalMode) {
            // Normal mode shows a plain action mode: no menu, a back action and the search title
            // aligned left.
            mActionBar.enterActionMode(false).ifPresent(currentMode -> {
                currentMode.setMenu(0);
                currentMode.fillParameters(Action.BROWSER_BACK, mTitleText, Gravity.START | Gravity.CENTER_VERTICAL);
            });
        } else {
            // Lite products decorate the menu again every time the tab mode is built.
            if (SystemPropertiesManager.getInstance().isLiteProduct()) {
                getMenuDecorator().decorate();
            }
            TabMode currentMode = mActionBar.enterTabMode(false).orElse(null);
            // The tab menu is filled and shown only while the current loader is unfrozen, so a
            // frozen tab keeps its previous bar.
            if (currentMode != null && isDataLoaderUnFrozen()) {
                currentMode.setMenu(getMenuDecorator().getMenuCount(),
                        getMenuDecorator().getDisplayMenu().toArray(new Action[0]));
                currentMode.setOnTabLayoutChanged(this);
                updateMenu();
                currentMode.show();
            }
            GalleryLog.debug(TAG, "mFlagForHideSearchView = " + mFlagForHideSearchView);
            // Hides the search bar again if it was hidden when a photo was opened, then always
            // clears the flag.
            if (mSearchView != null && mSearchView.isSearchViewShow() && mFlagForHideSearchView) {
                mSearchView.hide(false);
            }
            mFlagForHideSearchView = false;
        }
    }

    private boolean isDataLoaderUnFrozen() {
        // Picks the loader that belongs to the current mode. Example: mode DAY with a null
        // mDataLoader skips both first branches and, since the mode is not YEAR, returns false.
        TimeBucketPageViewMode mode = mTimelineViewModel.getMode();
        if (mode == TimeBucketPageViewMode.DAY && mDataLoader != null) {
            return !mDataLoader.isFreezed();
        } else if (mode == TimeBucketPageViewMode.MONTH && mMonthDataLoader != null) {
            return !mMonthDataLoader.isFreezed();
        } else {
            return mode == TimeBucketPageViewMode.YEAR && mYearPresenter.getDataLoader() != null
                    && !mYearPresenter.isFreezed();
        }
    }

    @Override
    protected void onActionBarDrag(int dragX, int dragY, int status) {
        // 0 is the expanded status of the action bar
        if (status == 0) {
            GalleryLog.debug(TAG, "STATUS_EXPANDED");
            if (mSearchView != null && !mSearchView.isSearchViewShow()) {
                mSearchView.show(false);
            }
        }
        // The mode switch follows the action bar on every drag, whatever the status.
        TimeBucketLayoutHelper.updateModeSwitchLayout(mActivity, mTimeBucketMainLayout, mActionBar);
        // In selection mode the bar has a menu, so the big-font layout of the search bar and
        // scrollbar has to be recomputed.
        if (mSelectionManager.inSelectionMode()) {
            refreshSearchViewAndScrollbarInBigFont();
        }
    }

    @Override
    public void onLongPressScrollSelect(TimeBucketPageViewMode sourceMode) {
        // Turns overscroll off on the list where drag-selection started; onUp turns it back on.
        enableOverScroll(false, sourceMode);
    }

    /**
     * Day and month lists take a flag, while year view attaches or detaches an overscroll
     * decoration; a missing year presenter is skipped.
     */
    final void enableOverScroll(boolean enabled, TimeBucketPageViewMode sourceMode) {
        switch (sourceMode) {
            case DAY:
                Optional.ofNullable(mRecyclerView).ifPresent(recyclerView -> recyclerView.enableOverScroll(enabled));
                break;
            case MONTH:
                Optional.ofNullable(mMonthRecyclerView).ifPresent(recyclerView -> recyclerView.enableOverScroll(enabled));
                break;
            case YEAR:
                if (mYearPresenter == null) {
                    break;
                }
                if (enabled){
                    mYearPresenter.attachYearOverScrollDecor();
                } else {
                    mYearPresenter.detachOverScrollDecor();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUp(TimeBucketPageViewMode mode) {
        enableOverScroll(true, mode);
    }

    @Override
    public void onScrollSelect(boolean select, TimeBucketPageViewMode mode) {
        // Only disables overscroll. Enabling it again is left to onUp, so a deselecting move does
        // not restore it early.
        if (select) {
            enableOverScroll(false, mode);
        }
    }

    @Override
    public void autoDirectDownScroll() {
        // Auto-scrolling down during drag-select collapses the action bar.
        mActionBar.setExpandStatus(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is fetched again here because initializeViews and the mode switch use it
        // after the view exists.
        mActionBar = getGalleryActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceControllerUtils.beginSection("TimeBucket onCreateView");

        // Inflates the layout from getTimeBucketView(). A root that is not a FrameLayout makes the
        // method return null, and onActivityCreated then stops early.
        View rootView = inflater.inflate(getTimeBucketView(), container, false);
        if (!(rootView instanceof FrameLayout)) {
            TraceControllerUtils.endSection();
            return null;
        }
        mTimeBucketMainLayout = (FrameLayout) rootView;
        // mModeView must be found before initMonthRecyclerView, which adds the month view stub to
        // it.
        mModeView = mTimeBucketMainLayout.findViewById(getTimeBucketFrameLayout());
        initActionBarObserve();
        initSearchEmptyLayout();
        // The search container is set up before the month list because initMonthFastScroller
        // registers mSearchView.
        initSearchViewIfNeeded();
        initMonthRecyclerView(inflater);
        initDragManager();
        // Kept for initYearPresenter, which inflates the year list later outside onCreateView.
        mInflater = inflater;
        TraceControllerUtils.endSection();
        return mTimeBucketMainLayout;
    }

    private void initActionBarObserve() {
        mSystemUiViewModel.getActionBarLive().observe(getActivity(), actionBar -> {
            // Only normal mode pads the mode container below the status and action bars; other
            // modes leave the padding unchanged.
            if (mIsInNormalMode && mModeView != null) {
                int topPadding = getTopPadding(LayoutHelper.getActionBarHeight()
                        + LayoutHelper.getStatusBarHeight());
                mModeView.setPadding(mModeView.getPaddingLeft(), topPadding,
                        mModeView.getPaddingRight(), mModeView.getPaddingBottom());
            }
        });
    }

    private void initOtherDayCreateView() {
        // The time-axis selection manager needs the day groups to map group and sub-index
        // coordinates.
        if (mSelectionManager instanceof TimeAxisSelectionManager) {
            ((TimeAxisSelectionManager) mSelectionManager).setGroupData(mDataLoader.getGroupDatas());
        }
        // Must come before initializeViews, which hands this delegate to both photo browsers.
        initTimeBucketPhotoDelegate();
        // When search is supported, the day fast scroller and scroll listener move or hide the
        // search bar along with the list.
        if (isSupportSearch()) {
            mTimeBucketFastScroll.register(mSearchView);
            mRecyclerView.addOnScrollListener(new SearchScrollListener(mSearchView));
        }
        initializeViews();
    }

    protected void initViewAdapter() {
        // The view stub is inflated first; the item animator stays null until selection or delete
        // code sets one.
        initRecyclerView();
        mRecyclerView.setItemAnimator(null);
        if (mRecyclerView instanceof PlayerRvView) {
            ((PlayerRvView) mRecyclerView).setSupportPlayer(mIsSupportPlayVideo);
        }
        // The helper installs further listeners on the day list with the current day loader.
        TimeBucketHelper.addRecyclerViewListener(mRecyclerView, getActivity(), getContext(), mDataLoader);

        // Full-display devices cap fling speed at 15000 and limit overscroll distance.
        if (ProductShape.isFullDisplay()) {
            UIUtils.setMaxFlingVelocity(mRecyclerView, 15000);
            // full display overScroller limit
            UIUtils.setOverScrollerLimit(getActivity(), mRecyclerView);
        }

        // The layout manager must exist before initAdapter, because the adapter builder and
        // IrregularLayoutHelper both take it.
        IrregularLayoutManager irregularLayoutManager = new IrregularLayoutManager(mActivity,
                DaySlotSpec.getInstance(mActivity));
        mIrregularLayoutManager = irregularLayoutManager; // LayoutManager
        addConfigurationChangeListener(irregularLayoutManager);

        initAdapter();
        // When the layout manager calls back with its list after layout, triggerDeleteDbUpdating
        // starts the database delete waiting for that layout.
        irregularLayoutManager.addRecyclerViewListener(mAdapter, (list) -> triggerDeleteDbUpdating());

        // Both animators are built on mAdapter, so they must follow initAdapter.
        mSelectAnimator = new GridItemSelectAnimator(mAdapter, mRecyclerView); // enter selectionMode
        mDeselectAnimator = new GridItemDeselectAnimator(mAdapter, mRecyclerView);
        // Needs mAdapter's layout helper, so it also runs after initAdapter.
        initFastScroller();
        // One-shot listener that removes itself on the first layout pass; in normal mode it then
        // sets up the item fling effect, which needs a laid-out list.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() { // remove listener after use
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mIsInNormalMode) {
                    mIrregularLayoutManager.initItemFlingEffect(mRecyclerView);
                }
            }
        });
        // The layout manager is attached only after the adapter, animators and fast scroller are
        // ready.
        mRecyclerView.setLayoutManager(irregularLayoutManager);
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new TimeBucketFragmentInitAdapterListener(this));
        mTimeTouchListener = new TimeBucketOnItemTouchListener(getActivity(), mAdapter,
                mIsInNormalMode);
        mRecyclerView.addOnItemTouchListener(mTimeTouchListener);
        if (mRecyclerView instanceof PlayerRvView) {
            ((PlayerRvView) mRecyclerView).setPlayAdapter(mAdapter);
            ((PlayerRvView) mRecyclerView).setGlobalViewAdapter(this);
        }
        mRecyclerView.setHasFixedSize(true);
        // The sync message view model is told when the layout manager recycles views.
        irregularLayoutManager.setRecycledListener(mSyncMsgViewModel);
    }

    private void initTimeBucketPhotoDelegate() {
        // Rebuilt each time initDayMode creates a day list, because it is tied to the layout
        // manager and fast scroller of that list.
        mTimeBucketPhotoDelegate = new TimeBucketFragmentPhotoDelegate(this, mIrregularLayoutManager, mTimeBucketFastScroll) {
            @Override
            public void doAfterPhotoBrowserDraged() {
                if (!SystemPropertiesManager.getInstance().isLiteProduct()
                        && !VideoEditorUtils.isVideoEditor(mActivity)) {
                    // Lite/VideoEditor not need to support photo browser disappear feature
                    super.doAfterPhotoBrowserDraged();
                }
            }
        };
    }

    void initSearchEmptyLayout() {
        // Empty-results layout used in normal mode; its top spacing follows the action bar.
        mSearchEmptyLayout = mTimeBucketMainLayout.findViewById(R.id.search_result_empty_layout);
        UIUtils.updateEmptyLayoutActionBar(mSearchEmptyLayout, getContext());
    }

    boolean isSupportSearch() {
        // Requires both the system property and the search feature; either one missing turns
        // search off everywhere in this fragment.
        return SystemPropertiesManager.getInstance().isSearchEnable()
                && SearchFeatureWrapper.getInstanceInAppProcess(mActivity).isSupported();
    }

    void initAdapter() {
        // Leaves mAdapter null when the loader has another type, so later calls guard it or skip
        // it.
        if (!(mDataLoader instanceof TimeBucketItemsDataLoader)) {
            return;
        }
        TimeBucketItemsDataLoader dataLoader = (TimeBucketItemsDataLoader) mDataLoader;
        mAdapter = new TimeBucketDayAdapter.Builder().withLayoutManager(mIrregularLayoutManager).isFromSearch(mIsFromSearch)
                .withActivity(getActivity()) // context
                .withView(mRecyclerView)
                .withDataLoader(dataLoader) // data loader
                .withCache(mTimeBucketTitleCache)
                .withLabels(mTimeAxisLabels) // time label
                .withContentListener(this) // listener
                .withSelectionManager(mSelectionManager) // selection manager
                .withItemSizeHelper(mIrregularLayoutManager) // items size helper
                .build();

        // Irregular block layout is enabled only outside normal mode, and the helper reads group
        // data from the adapter and block info from the loader.
        IrregularLayoutHelper irregularLayoutHelper = new IrregularLayoutHelper.Builder().withContext(mActivity)
                .withData(mAdapter.getGroupDataList())
                .withInfoLookup(dataLoader)
                .withAdapter(mAdapter)
                .withLayoutManager(mIrregularLayoutManager)
                .isSupport(!mIsInNormalMode)
                .build();
        // The layout manager and the adapter share one helper, so block sizes and positions stay
        // consistent between them.
        mIrregularLayoutManager.setBlockInfoLookup(irregularLayoutHelper);
        mAdapter.setLayoutHelper(irregularLayoutHelper);
        mAdapter.setTimeBucketOnItemClickListener(this);
        mAdapter.setOnSimpleDraweeClickListener(this);
        mAdapter.setOnRunDeleteAnimations(this);
        mAdapter.setOnSelectStateListener(this);
        mAdapter.setNormalMode(mIsInNormalMode);
    }

    private void initSearchViewIfNeeded() {
        // Only the outer container is found and shown here; the inner search view is added by
        // inflateSearchViewIfNeeded.
        if (!isSupportSearch() || mIsInNormalMode) {
            return;
        }
        mSearchView = mTimeBucketMainLayout.findViewById(R.id.search_view_layout);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.initialize();
        UIUtils.initSearchViewContentDescription(mSearchView, true);
    }

    private void inflateSearchViewIfNeeded() {
        if (!isSupportSearch() || mIsInNormalMode) {
            return;
        }
        // The synchronous path inflates on the main thread; otherwise the background handler
        // inflates and the main handler attaches the view.
        if (mInflateSearchViewInstantly) {
            TraceControllerUtils.beginSection("TimeBucketFragment.initSearchView inflate");
            View innerSearchView = LayoutInflater.from(getContext()).inflate(
                    R.layout.search_view_layout, mSearchView, false);
            FontScaleUtils.setSearchViewTextSize(getContext(), innerSearchView);
            TraceControllerUtils.endSection();
            mSearchView.addView(innerSearchView, 0);
            mInnerSearchView = mSearchView.findViewById(R.id.inner_search_view);
            TimeBucketLayoutHelper.updateSearchViewText(mHandler, getActivity(), mInnerSearchView);
        } else {
            mTipsInitHandler.sendEmptyMessage(INIT_SEARCH_VIEW);
        }
    }

    @Override
    public void onPhotoBrowserQuit() {
        super.onPhotoBrowserQuit();
        GalleryLog.debug(TAG, "onPhotoBrowserQuit");
        // Restores the accessibility that updateCurrentPhotoAccessibility removed while the
        // browser covered the grid.
        AccessibilityUtils.setViewImportance(mModeView, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        AccessibilityUtils.setViewImportance(mSearchView, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The browser is opened from the day list, so quitting shows that list and resumes
        // playback, while month stays invisible and year hidden.
        mRecyclerView.setVisibility(View.VISIBLE);
        if (mRecyclerView instanceof PlayerRvView) {
            ((PlayerRvView) mRecyclerView).resume();
        }
        TimeBucketLayoutHelper.setViewVisibility(mMonthRecyclerView, View.INVISIBLE);
        Optional.ofNullable(mYearPresenter).ifPresent(YearPresenter::hide);
        // Outside selection mode the toolbar turns back into the app bar before createActionBar;
        // in selection mode the app bar is hidden after it.
        if (mActionBar != null && !mSelectionManager.inSelectionMode()) {
            mActionBar.hwToolbarToAppBar();
        }
        mCurrentPhotoBrowser = null;
        createActionBar();
        if (mActionBar != null && mSelectionManager.inSelectionMode()) {
            mActionBar.hideAppBar();
        }
        Optional.ofNullable(mAdapter).ifPresent(adapter -> adapter.setIsBackground(false));
        FragmentActivity activity = getActivity();
        // Re-enables the bottom navigation that handleSimpleDraweeView disabled when the browser
        // opened.
        if (activity instanceof GalleryMain) {
            ((GalleryMain)activity).setBottomNaviEnable(true);
        }
    }

    @Override
    protected SelectionManager createSelectionManager(GalleryContext context) {
        // A TimeAxisSelectionManager lets groups be toggled by coordinate and uses this fragment
        // as its delegate.
        return new TimeAxisSelectionManager(getGalleryContext(), this);
    }

    boolean isSupportMonth() {
        // Example: normal mode returns false even when the property allows month view.
        return SystemPropertiesManager.getInstance().isSupportMonthView() && !mIsInNormalMode;
    }

    boolean isSupportYear() {
        // Year needs month support too, so normal mode can never show year view.
        return isSupportMonth() && SystemPropertiesManager.getInstance().isSupportYearView();
    }

    private FloatingTitle getFloatingTitle() {
        // One floating title is created lazily and added as a scroll listener to the day, month
        // and year lists.
        if (mFloatingTitle == null) {
            mFloatingTitle = new FloatingTitle(mTimeBucketMainLayout, getActivity(),
                    mTimeBucketTitleCache, mSelectionManager, mIsInNormalMode, mLeftBlankViewModel);
        }
        return mFloatingTitle;
    }

    private void initMonthRecyclerView(LayoutInflater inflater) {
        if (!isSupportMonth()) {
            GalleryLog.debug(TAG, "do not support month mode, return");
            return;
        }
        // The month list is inflated through its own stub inside mModeView and starts INVISIBLE.
        mMonthViewStub = new ViewStub(getActivity());
        mModeView.addView(mMonthViewStub);
        mMonthRecyclerView = GalleryViewLoader.loadTimeBucketRecyclerView(mMonthViewStub);
        mMonthRecyclerView.addOnScrollListener(getFloatingTitle());
        mMonthRecyclerView.setVisibility(View.INVISIBLE);
        mMonthGridLayoutManager = new TimeBucketGridLayoutManager(mActivity, MonthSlotSpec.getInstance(mActivity));
        addConfigurationChangeListener(mMonthGridLayoutManager);

        UIUtils.setMaxFlingVelocity(mMonthRecyclerView, 15000);

        // If the month loader has another type, the list exists with no adapter, fast scroller or
        // touch listener.
        if (!(mMonthDataLoader instanceof TimeBucketItemsDataLoader)) {
            return;
        }

        // The month adapter gets its own SelectionManager instead of the fragment's time-axis
        // manager.
        SelectionManager selectionManager = new SelectionManager(getGalleryContext(), false);
        mMonthAdapter = new TimeBucketMonthAdapter.Builder().withLayoutManager(mMonthGridLayoutManager)
                .withActivity(getActivity())
                .withView(mMonthRecyclerView)
                .withDataLoader((TimeBucketItemsDataLoader) mMonthDataLoader)
                .withCache(mTimeBucketTitleCache)
                .withLabels(mTimeAxisLabels)
                .withContentListener(this)
                .withSelectionManager(selectionManager)
                .withItemSizeHelper(mMonthGridLayoutManager)
                .build();
        mMonthAdapter.setOnSelectStateListener(this);
        mMonthGridLayoutManager.setAdapter(mMonthAdapter);
        mMonthRecyclerView.setAdapter(mMonthAdapter);
        mMonthRecyclerView.setLayoutManager(mMonthGridLayoutManager);
        initMonthFastScroller();

        mMonthTimeTouchListener = new TimeBucketOnItemTouchListener(getActivity(), mMonthAdapter, mIsInNormalMode);
        mMonthAdapter.setTimeBucketOnItemTouchListener(mMonthTimeTouchListener);
        mMonthRecyclerView.addOnItemTouchListener(mMonthTimeTouchListener);
        mMonthRecyclerView.setHasFixedSize(true);
        // Blank footer view that is kept for the month list.
        mMonthFooterView = inflater.inflate(R.layout.time_bucket_blank_footer_view, mMonthRecyclerView, false);
        // In day mode the month list becomes GONE and mIsMonthInit defers showing it to
        // initYearMode. In year mode it is shown again after 1000 ms.
        if (mTimelineViewModel.getMode() != TimeBucketPageViewMode.MONTH) {
            TimeBucketLayoutHelper.setViewVisibility(mMonthRecyclerView, View.GONE);
            if (mTimelineViewModel.getMode() == TimeBucketPageViewMode.YEAR) {
                mHandler.postDelayed(() -> TimeBucketLayoutHelper.showMonthView(mMonthRecyclerView, mTimelineViewModel), 1000);
            } else {
                mIsMonthInit = true;
            }
        }
        mMonthRecyclerView.addOverScrollListener(new OverScrollListener(Objects.requireNonNull(getActivity())));
        // Attaches the reactive title effect only when the arguments ask for it.
        if (BundleUtils.getBoolean(mData, "key_has_reactive_title", false)) {
            AppBarUtils.attachReactiveEffect(mMonthRecyclerView, getGalleryActionBar());
        }
    }

    private void initMonthFastScroller() {
        if (mMonthRecyclerView == null || mActivity == null) {
            GalleryLog.warning(TAG, " error createNormalSlotFastScroller monthRecyclerView or context is null.");
            return;
        }
        // The scroller's vertical range comes from the left-blank top and bottom.
        mMonthTimeBucketFastScroll = new DateClusterFastScroller(mActivity, mMonthRecyclerView, mMonthGridLayoutManager,
                mMonthAdapter, mLeftBlankViewModel.getTop(), mLeftBlankViewModel.getBottom());
        mMonthTimeBucketFastScroll.setTimeAxisLabels(mTimeAxisLabels);
        mMonthTimeBucketFastScroll.setOnFastScrollListener(new BaseFastScroller.OnFastScrollListener() {
            @Override
            public void onFastScrollBegin() {
                mMonthAdapter.onFastScrollBegin();
            }

            @Override
            public void onFastScrollTo(TimeBucketPageViewMode mode, int totalItemCountBeforeTheFirstVisibleItem) {
                // Keeps the hidden month list lined up with day scrolling, only on devices that
                // report multi support.
                if (!SystemPropertiesManager.getInstance().isSupportMulti()) {
                    return;
                }
                // day fast scroll, scroll month view
                if (TimeBucketPageViewMode.DAY == mTimelineViewModel.getMode()
                        && getMonthRecyclerViewVisible() == View.INVISIBLE) {
                    GalleryLog.debug(TAG, "day view fast scroll end, scroll month view");
                    // Builds the day position as the number of items before the first visible one
                    // plus the day content width; the month adapter matches it to a group, and the
                    // month list scrolls to that group's first item on the aligned line.
                    GestureScaleCenterGroupInfo centerInfo = new GestureScaleCenterGroupInfo();
                    centerInfo.setTotalItemCountBefore(totalItemCountBeforeTheFirstVisibleItem);
                    centerInfo.setContentWidth(TimelineUtils.calculateContentWidth(mAdapter));
                    mMonthAdapter.matchGroup(centerInfo).ifPresent(matchedInfo ->
                            mMonthGridLayoutManager.scrollToPosition(matchedInfo.getAlignLineFirstItemPosition()));
                }
            }

            @Override
            public void onFastScrollEnd() {
                mMonthAdapter.onFastScrollEnd();
            }
        });
        mMonthTimeBucketFastScroll.setScrollStateListener(mMonthAdapter);
        // As in day view, search support ties the search bar to this fast scroller and to list
        // scrolling.
        if (isSupportSearch()) {
            mMonthTimeBucketFastScroll.register(mSearchView);
            mMonthRecyclerView.addOnScrollListener(new SearchScrollListener(mSearchView));
        }
    }

    private void initializeViews() {
        TraceControllerUtils.beginSection("initializeViews");
        mActionBar = getGalleryActionBar();
        View rootView = getActivity().findViewById(getPhotoBrowserRootContainerId());
        // Falls back to the fragment's main layout when the activity's root container is missing
        // or is not a ViewGroup.
        ViewGroup rootContainer = rootView instanceof ViewGroup ? (ViewGroup) rootView : mTimeBucketMainLayout;
        if (mDataLoader instanceof TimeBucketItemsDataLoader && mActivity instanceof AbstractGalleryActivity) {
            // The photo browser is created once and reused, but each new day list, loader and
            // delegate is wired into it again.
            if (mPhotoBrowser == null) {
                mPhotoBrowser = createPhotoBrowser(mActivity, (TimeBucketItemsDataLoader) mDataLoader, rootContainer);
            }
            if (mPhotoBrowser instanceof PhotoBrowser) {
                mActivityResultDispatcher.register((PhotoBrowser) mPhotoBrowser);
            }
            mPhotoBrowser.setCurrentRecyclerView(mRecyclerView);
            mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
            mPhotoBrowser.setDelegate(mTimeBucketPhotoDelegate);
            mPhotoBrowser.buildConnect(mDataLoader);
            // The selection-preview browser, by contrast, is rebuilt on every call with the
            // current loader.
            mSelectionPreviewPhotoBrowser = new TimeBucketFragmentSelectionPreviewPhotoBrowser(this, this, (AbstractGalleryActivity) mActivity,
                    mDataLoader, rootContainer);
            mSelectionPreviewPhotoBrowser.setOnPhotoBrowserQuitListener(this);
            mSelectionPreviewPhotoBrowser.setDelegate(mTimeBucketPhotoDelegate);
            TraceControllerUtils.endSection();
            // Day overscroll is enabled once the browsers are wired.
            enableOverScroll(true, TimeBucketPageViewMode.DAY);
        }
    }

    protected int getPhotoBrowserRootContainerId() {
        // Root view of the fragment as reported by the action bar; it hosts the photo browsers.
        return mActionBar.getFragmentRootViewId();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        GalleryLog.debug(TAG, "TimeBucketFragment isHidden : " + hidden);
        // An open browser is closed through its back handling when the fragment is hidden.
        if (hidden && mPhotoBrowser != null && mPhotoBrowser.isActive()) {
            mPhotoBrowser.onBackPressed();
        }
    }

    @Override
    public void onMoveSelect(TimeBucketPositionType positionType) {
        // Drag-selection moves toggle the item exactly like a single tap.
        onSingleSelect(positionType);
    }

    @Override
    public void onSingleSelect(TimeBucketPositionType positionType) {
        // A null position type maps to Integer.MIN_VALUE, so it is rejected by the same negative
        // check as a bad position.
        int position = (positionType == null) ? Integer.MIN_VALUE : positionType.getPosition();
        if (position < 0) {
            return;
        }

        MediaItem mediaItem = mDataLoader.get(position).orElse(null);
        if (mediaItem == null) {
            GalleryLog.error(TAG, "targetSet is null,position is " + position);
            return;
        } else if (!mSelectionManager.inSelectionMode()) {
            itemEnterSelectionMode(position);
        } else {
            mRecyclerView.setItemAnimator(null);
        }
        // The selection manager keys items by group and sub-index together with the media path.
        ItemCoordinate coordinate = new ItemCoordinate(positionType.getGroup(), positionType.getSubIndex());
        mSelectionManager.toggle(coordinate, mediaItem.getPath());
        GalleryLog.debug(TAG, "selectionManager select count:" + mSelectionManager.getSelectedCount());
    }

    protected void itemEnterSelectionMode(int position) {
        // Rebinds only the visible range: for example, first 10 and last 24 notify 15 items under
        // the select animator.
        int firstItemPosition = mIrregularLayoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = mIrregularLayoutManager.findLastVisibleItemPosition();
        mSelectAnimator.setCurrentPosition(position);
        mRecyclerView.setItemAnimator(mSelectAnimator);
        mAdapter.notifyItemRangeChanged(firstItemPosition, lastItemPosition - firstItemPosition + 1);
    }

    private void refreshSearchViewAndScrollbarInBigFont() {
        // Applies only when the font scale is at its limit and the banner exists but is hidden;
        // otherwise the normal layout stands.
        if (!FontScaleUtils.isScaleHitLimit(mActivity)
                || mNetworkTipsLayout == null
                || mNetworkTipsLayout.getVisibility() == View.VISIBLE
                || mActionBar == null) {
            return;
        }
        boolean hasMenu = mSelectionManager.inSelectionMode();
        boolean isExpanded = mActionBar.getExpandedStatus() == 2;
        TimeBucketLayoutHelper.moveSearchBarToTopInBigFont(mSearchView, mActivity, hasMenu, isExpanded);
        TimelineUtils.updateScrollbarMarginInBigFont(mActivity, mLeftBlankViewModel, hasMenu, isExpanded);
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        TraceControllerUtils.beginSection("super.onSelectionChange");
        super.onSelectionChange(path, selected);
        TraceControllerUtils.endSection();

        // The day adapter is updated for the changed path after the base class has handled the
        // change.
        TimeBucketHelper.onSelectionChange(mAdapter, mDataLoader, path);
    }

    @Override
    public void onGroupSelect(TimeBucketPositionType positionType) {
        if (positionType == null) {
            return;
        }
        // Toggles the whole group at the given coordinate, not a single item.
        mSelectionManager.toggleGroup(new ItemCoordinate(positionType.getGroup(), positionType.getSubIndex()));
    }

    protected void initDragManager() {
        if (ProductShape.isSupportDrag() || DragViewManager.isInCastMode()) {
            // Only one drag manager is ever created; later calls return early.
            if (mDragViewManager != null) {
                return;
            }
            mDragViewManager = new DragViewManager(getActivity(), getGalleryContext(), mSelectionManager);
            mDragViewManager.setDragDataProvider(
                    TimeBucketHelper.getDataProvider(mAdapter, mDataLoader, mSelectionManager));
        }
    }

    @Override
    protected void enterSelectionMode() {
        // The app bar turns into a toolbar before the base class enters selection mode, and video
        // playback stops.
        dealWithAppBar();
        super.enterSelectionMode();
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        if (mRecyclerView instanceof PlayerRvView) {
            ((PlayerRvView) mRecyclerView).clearPlay();
        }
    }

    protected void dealWithAppBar() {
        if (mActionBar != null && mActionBar.getCurrentMode() != null
                && mActionBar.getCurrentMode().getMode() != 3) {
            // The toolbar conversion also moves the search bar and scrollbar when a big font is in
            // use.
            mActionBar.appBarToHwToolbar();
            refreshSearchViewAndScrollbarInBigFont();
        }
    }

    @Override
    protected void leaveSelectionMode() {
        Optional.ofNullable(mActionBar).ifPresent(actionBar -> {
            // The reverse of dealWithAppBar, done before the base class leaves selection mode.
            mActionBar.hwToolbarToAppBar();
            refreshSearchViewAndScrollbarInBigFont();
        });
        super.leaveSelectionMode();
        itemOutSelectionMode();
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        // Playback resumes once the list is no longer in selection mode.
        if (mRecyclerView instanceof PlayerRvView) {
            ((PlayerRvView) mRecyclerView).resume();
        }
    }

    protected void itemOutSelectionMode() {
        // The deselect animation is skipped while a delete animation is running; the full rebind
        // below happens in every case.
        if (mRecyclerView != null && !mDeleteAnimation.isActing()) {
            mRecyclerView.setItemAnimator(mDeselectAnimator);
            int firstIndex = mIrregularLayoutManager.findFirstVisibleItemPosition();
            int lastIndex = mIrregularLayoutManager.findLastVisibleItemPosition();
            mAdapter.notifyItemRangeChanged(firstIndex, lastIndex - firstIndex + 1);
        }
        Optional.ofNullable(mAdapter).ifPresent(RecyclerView.Adapter::notifyDataSetChanged);
    }

    @Override
    protected void selectAll() {
        super.selectAll();
        // Visible cells are updated directly after the base selects everything, so they change
        // without waiting for a rebind.
        updateAll(true);
    }

    private void updateAll(boolean isSelected) {
        if (null != mIrregularLayoutManager) {
            // Sets the state on the views from the first to the last visible position of the day
            // layout; nothing happens before that layout exists.
            UIUtils.updateAllSelectionState(mIrregularLayoutManager.findFirstVisibleItemPosition(),
                    mIrregularLayoutManager.findLastVisibleItemPosition(), isSelected
                    ? Selectable.SelectState.SELECTED : Selectable.SelectState.NOT_SELECTED, mRecyclerView);
        }
    }

    @Override
    protected void deSelectAll() {
        super.deSelectAll();
        updateAll(false);
    }

    @Override
    public void onClick(View view, int position) {
        if (view == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }
        Activity activity = getActivity();
        // Taps are ignored while the fragment is inactive or while the main activity is switching
        // bottom tabs.
        if (!mIsActive || activity instanceof GalleryMain && ((GalleryMain) activity).isGetBottomNaviSwitching()) {
            GalleryLog.debug(TAG, "galleryMain is BottomNaviSwitching, mIsActive " + mIsActive);
            return;
        }
        // Clears any selection or delete animator before handling the tap.
        mRecyclerView.setItemAnimator(null);
        doOnClickSwitch(view, position, activity);
    }

    private void doOnClickSwitch(View view, int position, Activity activity) {
        boolean inSelectionMode = mSelectionManager.inSelectionMode();
        switch (view.getId()) {
            // The preview button works only in selection mode, where it opens the
            // selection-preview browser.
            case R.id.time_bucket_item_preview_btn:
                if (inSelectionMode) {
                    reportToBigDataForSearchResultClickItem(position);
                    handlePreviewBtn(view, position);
                }
                break;
            case R.id.time_bucket_item_simple_drawee_view:
                // Thumbnail taps are dropped while the fragment is detaching, hidden or its
                // activity is finishing.
                if (activity == null || activity.isFinishing() || isHidden()) {
                    GalleryLog.debug(TAG, "onClick: maybe detached or activity is finishing " + activity
                            + ", isHidden = " + isHidden());
                    return;
                }
                mAdapter.cancelScaleAnimation();
                // Selection mode opens the selection-preview browser, otherwise the normal one.
                mCurrentPhotoBrowser = inSelectionMode ? mSelectionPreviewPhotoBrowser : mPhotoBrowser;
                // Remembers that the search bar was hidden so createUnSelectedActionMode can hide
                // it again afterwards.
                if (mSearchView != null && !mSearchView.isSearchViewShow()) {
                    mFlagForHideSearchView = true;
                }
                mCurrentPhotoBrowser.setCurrentRecyclerView(mRecyclerView);
                if (mIsInNormalMode) {
                    handleExtraGap();
                    reportToBigDataForSearchResultClickItem(position);
                }
                // The enter animation runs first; its callback starts the browser only if one is
                // still set and the fragment is still active.
                mCurrentPhotoBrowser.startEnterAnimation(position, mDataLoader.get(position).orElse(null), view,
                    true, mAdapter.getCurrentScale(), () -> {
                        if (mCurrentPhotoBrowser == null || !mIsActive) {
                            GalleryLog.debug(TAG, "AbsPhotoBrowser do not start, mIsActive is " + mIsActive);
                            return;
                        }
                        updateCurrentPhotoAccessibility();
                        handleSimpleDraweeView(inSelectionMode, position, activity);
                    });
                // Stops video playback and waits for the next playable cell while the browser is
                // open.
                if (mRecyclerView instanceof PlayerRvView) {
                    ((PlayerRvView) mRecyclerView).clearAndWaitNext();
                }
                break;
            default:
                break;
        }
    }

    protected void handleExtraGap() {
        // Normal mode asks the current browser for an extra gap.
        mCurrentPhotoBrowser.setExtraGap(true);
    }

    private void updateCurrentPhotoAccessibility() {
        AccessibilityUtils.setViewImportance(mModeView, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        AccessibilityUtils.setViewImportance(mSearchView, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    private void reportToBigDataForSearchResultClickItem(int position) {
        if (mIsFromSearch) {
            ReportToBigDataUtils.reportToBigDataForSearchResultClickItem(mDataLoader.get(position).orElse(null));
        }
    }

    private void handleSimpleDraweeView(boolean inSelectionMode, int position, Activity activity) {
        Bundle bundle;
        if (!inSelectionMode && mActionBar != null) {
            // Outside selection mode the app bar becomes a toolbar under the browser.
            mActionBar.appBarToHwToolbar();
        }
        // Month and year lists are removed from layout so the browser returns to day view;
        // onPhotoBrowserQuit brings back only the month list, as INVISIBLE.
        TimeBucketLayoutHelper.setViewVisibility(mMonthRecyclerView, View.GONE);
        Optional.ofNullable(mYearPresenter).ifPresent(YearPresenter::gone);
        Optional.ofNullable(mAdapter).ifPresent(adapter -> adapter.setIsBackground(true));

        // Passes the "change album cover" request from the arguments into the browser bundle.
        boolean isSelect = mData != null && mData.getBoolean("change_album_cover_for_album_list", false);
        bundle = TimeBucketHelper.packageBundle(mDataLoader, position, mMediaSetPath, isSelect).orElse(null);

        mCurrentPhotoBrowser.start(position, bundle);
        // Bottom navigation stays disabled until onPhotoBrowserQuit.
        if (activity instanceof GalleryMain) {
            ((GalleryMain) activity).setBottomNaviEnable(false);
        }
        MediaItem mediaItem = mDataLoader.get(position).orElse(null);
        String hash = mediaItem instanceof GalleryMediaItem
                ? ((GalleryMediaItem) mediaItem).getHash() : "other type item.";
        GalleryLog.debug(TAG, "mediaItem hash: " + hash);
    }

    private void handlePreviewBtn(View view, int position) {
        mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
        mCurrentPhotoBrowser.setCurrentRecyclerView(mRecyclerView);
        // The browser starts, and month and year are hidden, only when the enter animation reports
        // it has begun.
        if (mCurrentPhotoBrowser.startEnterAnimation(position, mDataLoader.get(position).orElse(null),
                view, true, mAdapter.getCurrentScale())) {
            boolean isSelect = mData != null && mData.getBoolean("change_album_cover_for_album_list", false);
            mCurrentPhotoBrowser.start(position, TimeBucketHelper.packageBundle(
                    mDataLoader, position, mMediaSetPath, isSelect).orElse(null));
            TimeBucketLayoutHelper.setViewVisibility(mMonthRecyclerView, View.GONE);
            Optional.ofNullable(mYearPresenter).ifPresent(YearPresenter::gone);
        }
    }

    @Override
    public void onFastScrollBegin() {
        // During fast scrolling, overscroll is off, the app bar collapses without delay and item
        // animations are cleared.
        enableOverScroll(false, TimeBucketPageViewMode.DAY);
        mActionBar.setAppBarExpanded(false, true);
        mRecyclerView.setItemAnimator(null);
        mAdapter.onFastScrollBegin();
    }

    @Override
    public void onFastScrollTo(TimeBucketPageViewMode mode, int totalItemCountBeforeTheFirstVisibleItem) {
        if (!SystemPropertiesManager.getInstance().isSupportMulti()) {
            return;
        }
        // day fast scroll, scroll month view
        if (mode == TimeBucketPageViewMode.DAY && getMonthRecyclerViewVisible() == View.INVISIBLE) {
            GalleryLog.debug(TAG, "day view fast scroll end, scroll month view");
            GestureScaleCenterGroupInfo centerInfo = new GestureScaleCenterGroupInfo();
            centerInfo.setTotalItemCountBefore(totalItemCountBeforeTheFirstVisibleItem);
            centerInfo.setContentWidth(TimelineUtils.calculateContentWidth(mAdapter));
            mMonthAdapter.matchGroup(centerInfo).ifPresent(matchedInfo ->
                    mMonthGridLayoutManager.scrollToPosition(matchedInfo.getAlignLineFirstItemPosition()));
        }
    }

    @Override
    public void onFastScrollEnd() {
        GalleryLog.debug(TAG, "onFastScrollEnd called");
        // Restores the day overscroll that onFastScrollBegin turned off.
        enableOverScroll(true, TimeBucketPageViewMode.DAY);
        mAdapter.onFastScrollEnd();
    }

    @Override
    public void onScrollEnd(TimeBucketPageViewMode mode) {
    }

    @Override
    public boolean isNetworkTipsDisplay() {
        // True when any of the three banners is wanted, as computed by initTipsContainer; the
        // banner clicks reset it to false.
        return mIsNetworkTipsDisplay;
    }

    @Override
    public int getNetworkTipsDisplay() {
        // Height in pixels of the banner layout, used by time labels to shift below it.
        return mNetworkTipsLayout.getHeight();
    }

    @Override
    protected void hideEmptyAlbum() {
        // Normal mode only swaps the search-empty layout for the list.
        if (mIsInNormalMode) {
            TimeBucketLayoutHelper.setViewVisibility(mRecyclerView, View.VISIBLE);
            TimeBucketLayoutHelper.setViewVisibility(mSearchEmptyLayout, View.GONE);
        } else if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() != View.GONE) {
            mEmptyAlbumLayout.setVisibility(View.GONE);
            TimeBucketLayoutHelper.setViewVisibility(mEmptyAlbumScrollView, View.GONE);
            Optional.ofNullable(mEmptyAlbumImageTip).ifPresent(imageTip -> imageTip.setImageDrawable(null));
            createActionBar();
            TimeBucketLayoutHelper.setViewVisibility(mSearchView, View.VISIBLE);
        }
    }

    @Override
    protected void onUserSelected(boolean selected) {
        super.onUserSelected(selected);
        if (getGalleryContext() != null) {
            TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).setTimeBucketActive(selected);
        }
        // The year loader is included only when a presenter exists.
        AlbumDataLoader[] dataLoaders = new AlbumDataLoader[] {mDataLoader, mMonthDataLoader, mYearPresenter == null ?
                null : mYearPresenter.getDataLoader()};
        // Selecting the tab preloads the illustration and unfreezes every loader; leaving it
        // freezes them all.
        if (selected) {
            previewLoadIllustration();
            TimeBucketHelper.dataLoaderUnFreeze(dataLoaders, mIsActive);
            notifyHighLevelHighLight();
        } else {
            TimeBucketHelper.dataLoaderFreeze(dataLoaders);
        }
    }

    @Override
    protected void onUserUnselected() {
        super.onUserUnselected();
        // Leaving the tab drops any selection, then passes the current mode to
        // FrescoUtils.reservedMemoryCachesOnly.
        if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }

        Optional.ofNullable(mTimelineViewModel).ifPresent(timelineViewModel ->
                FrescoUtils.reservedMemoryCachesOnly(timelineViewModel.getMode()));
    }

    @Override
    protected void showEmptyAlbum() {
        // Normal mode shows the search-empty layout and hides all three lists instead of the
        // empty-album page.
        if (mIsInNormalMode) {
            TimeBucketLayoutHelper.setViewVisibility(mSearchEmptyLayout, View.VISIBLE);
            TimeBucketLayoutHelper.setViewVisibility(mRecyclerView, View.GONE);
            TimeBucketLayoutHelper.setViewVisibility(mMonthRecyclerView, View.GONE);
            Optional.ofNullable(mYearPresenter).ifPresent(YearPresenter::gone);
            return;
        }
        // The empty page is created on first need; if creation fails nothing is shown.
        if (mEmptyAlbumLayout == null && !createEmptyView()) {
            return;
        }

        setEmptyAlbumLayoutVisibility(true);
        setEmptyAlbumLayoutParams();
        previewLoadIllustration();
        createActionBar();

        // The search bar becomes INVISIBLE rather than GONE, and the banner and sync message are
        // hidden while the page is empty.
        TimeBucketLayoutHelper.setViewVisibility(mSearchView, View.INVISIBLE);
        TimeBucketLayoutHelper.setViewVisibility(mNetworkTipsLayout, View.GONE);
        Optional.ofNullable(mSyncMsgViewModel).ifPresent(syncMsgViewModel ->
                syncMsgViewModel.hide("showEmptyAlbum"));
    }

    boolean createEmptyView() {
        if (getActivity() == null) {
            return false;
        }
        // The empty page is added to the activity's gallery root, not to the fragment layout;
        // without that root nothing is created.
        FrameLayout galleryView = getActivity().findViewById(R.id.time_bucket_gallery_root);

        if (galleryView == null) {
            return false;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.empty_localcamera, galleryView, false);
        if (!(view instanceof RelativeLayout)) {
            return false;
        }
        mEmptyAlbumLayout = (RelativeLayout) view;
        mEmptyAlbumImageLayout = mEmptyAlbumLayout.findViewById(R.id.no_picture_photo_layout);
        mEmptyAlbumImageTip = mEmptyAlbumLayout.findViewById(R.id.no_picture_photo);
        mEmptyAlbumTips = mEmptyAlbumLayout.findViewById(R.id.no_picture_name_horizon);
        mEmptyAlbumTipsSubTitle = mEmptyAlbumLayout.findViewById(R.id.no_picture_name_horizon_subtitle);
        mEmptyAlbumPhoto = mEmptyAlbumLayout.findViewById(R.id.empty_album_photo);
        mEmptyAlbumScrollView = mEmptyAlbumLayout.findViewById(R.id.empty_album_scrollview);
        mEmptyAlbumPhotoLayout = mEmptyAlbumLayout.findViewById(R.id.empty_album_photo_layout);
        // The listener consumes touches unless in multi-window on a non-PC device; for example,
        // full screen returns true, so the page cannot scroll, matching the scrollbar setting
        // below.
        mEmptyAlbumScrollView.setOnTouchListener((v, event) ->
                ProductShape.isPcMode(getActivity()) || !MultiWindowStatusHolder.isInMultiWindowMode());
        mEmptyAlbumScrollView.setVerticalScrollBarEnabled(MultiWindowStatusHolder.isInMultiWindowMode()
                && !ProductShape.isPcMode(getActivity()));
        mEmptyAlbumLayout.setFitsSystemWindows(false);
        mEmptyAlbumLayout.setPadding(0, 0, 0, 0);
        mEmptyAlbumLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        galleryView.addView(mEmptyAlbumLayout);
        initMultiWindowModeChangeListener();
        // The listener is created and registered once, together with the empty page.
        MultiWindowStatusHolder.registerMultiWindowModeChangeListener(
                mMultiWindowModeChangeListener, false);

        return true;
    }

    private void initMultiWindowModeChangeListener() {
        mMultiWindowModeChangeListener = inMultiWindowMode -> {
            // Reapplies the layout params while the empty page is visible, and toggles the
            // scrollbar with the same rule as createEmptyView.
            if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
                setEmptyAlbumLayoutVisibility(false);
                setEmptyAlbumLayoutParams();
            }
            Optional.ofNullable(mEmptyAlbumScrollView).ifPresent(scrollView -> scrollView.setVerticalScrollBarEnabled(
                    inMultiWindowMode && !ProductShape.isPcMode(getActivity())));
        };
    }

    private void setEmptyAlbumLayoutVisibility(boolean setNewLayout) {
        // Only a true argument changes anything: the page and its scroll view become visible,
        // while false leaves both as they are.
        if (setNewLayout) {
            mEmptyAlbumLayout.setVisibility(View.VISIBLE);
            TimeBucketLayoutHelper.setViewVisibility(mEmptyAlbumScrollView, View.VISIBLE);
        }
    }

    void setEmptyAlbumLayoutParams() {
        // Recomputes the empty page's layout params.
        TimeBucketHelper.setEmptyAlbumLayoutParams(mEmptyAlbumLayout);
    }

    void previewLoadIllustration() {
        Activity activity = getActivity();
        // Skipped when there is no activity, the tab is not visible, the fragment is hidden or
        // inactive, or the empty page exists but is GONE.
        if (null == activity || !getUserVisibleHint()
                || isHidden() || !mIsActive || (mEmptyAlbumLayout != null
                && mEmptyAlbumLayout.getVisibility() == View.GONE)) {
            return;
        }
        Resources rs = activity.getResources();
        // The toolbar footer height is reserved when computing the illustration size and
        // orientation.
        int dimens = rs.getDimensionPixelSize(R.dimen.toolbar_footer_height);
        IllustrationLayoutParams layoutParams = EmptyPageLayoutUtils.preCalculateIllustrationLayoutParams(activity, dimens, true);
        EmptyPageLayoutUtils.setEmptyPageLayoutOrientation(activity, layoutParams, mEmptyAlbumPhoto);
        // Album Image Layout
        final int backgroundId = R.drawable.img_gallery_illustration_photos_default;
        EmptyPageLayoutUtils.setIllustrationLayout(activity, layoutParams, backgroundId,
                mEmptyAlbumImageLayout, mEmptyAlbumImageTip);
        // Album Tip Layout
        final int tipMarge = UIUtils.getDimen(activity, R.dimen.margin_24dp);
        EmptyPageLayoutUtils.setTextLayout(activity, layoutParams, mEmptyAlbumPhotoLayout, tipMarge, 0);

    }

    @Override
    public void onActionItemClicked(Action action) {
        // An open browser takes every action first, so the grid handlers below never see it.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(action);
            return;
        }
        switch (action) {
            case MAP:
                TimeBucketHelper.startMapAlbumActivity(getActivity(), getGalleryContext()
                        .getGalleryApplication().getAndroidContext());
                break;
            case CREATE_VIDEO:
                GalleryUtils.startSelectSlotAlbumActivity(getActivity());
                break;
            case CREATE_COLLAGES: {
                mCollagesFeatureWrapper.startSelectMaterialActivity(getActivity());
                break;
            }
            case BROWSER_BACK:
                // The back action from normal mode goes through the same steps as the system back
                // key.
                onBackPressed();
                break;
            default:
                super.onActionItemClicked(action);
                break;
        }
    }

    @Override
    public void resumeMore() {
        // Refreshes the high-level highlight on resume.
        notifyHighLevelHighLight();
    }

    @Override
    public boolean onBackPressed() {
        GalleryLog.info(TAG, "TimeBucketFragment: onBackPressed");
        // Back is consumed in order: open browser first, then an expanded mode switch, then
        // selection mode.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onBackPressed()) {
            return true;
        }

        if (mTimelineViewModel != null
                && TimelineViewModel.SwitchState.EXPANDED == mTimelineViewModel.getSwitchState()) {
            mTimelineViewModel.setSwitchState(TimelineViewModel.SwitchState.NORMAL);
            return true;
        }

        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
            return true;
        }
        GalleryLog.debug(TAG, "onBackPressed enter.");
        // Search results close their activity, yet false is still returned to the caller.
        if (mIsFromSearch) {
            Utils.safeFinishActivity(getActivity());
        }
        return false;
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onVisibleRangeLoadFinished() {
    }

    @Override
    public void onLoadingFinished(boolean loadingFailed) {
        GalleryLog.debug(TAG, "loadingFailed:" + loadingFailed);
        TraceControllerUtils.beginSection("onLoadingFinished");
        // Both the day and the month loader report here. A non-empty day loader wins, then a
        // non-empty month loader; only when both are empty or missing is the empty page shown.
        if (mDataLoader != null && mDataLoader.size() != 0) {
            hideEmptyAlbum();
            Activity activity = getActivity();
            if (activity != null) {
                // With data present, TimeBucketUtils.detach receives the main root, the tips
                // handler and the day groups.
                TimeBucketUtils.detach(activity,
                        activity.findViewById(R.id.gallery_main_root), mTipsInitHandler, mDataLoader.getGroupDatas());
            }
            // SUB_CHECK_NETWORK_TIPS_MSG makes the background handler post INIT_YEAR_MODE, so
            // deferred month and year views are set up after the first data arrives.
            Optional.ofNullable(mTipsInitHandler).ifPresent(tipsInitHandler ->
                    tipsInitHandler.sendEmptyMessage(SUB_CHECK_NETWORK_TIPS_MSG));
        } else if (mMonthDataLoader != null && mMonthDataLoader.size() != 0) {
            hideEmptyAlbum();
            Optional.ofNullable(mTipsInitHandler).ifPresent(tipsInitHandler ->
                    tipsInitHandler.sendEmptyMessage(SUB_CHECK_NETWORK_TIPS_MSG));
        } else {
            showEmptyAlbum();
        }
        TraceControllerUtils.endSection();

        // Selection counts in the bar are updated because loading may have changed the total.
        if (mSelectionManager.inSelectionMode()) {
            ActionBarStateBase currentMode = mActionBar.getCurrentMode();
            if (currentMode instanceof SelectionMode) {
                updateSelectedStatus((SelectionMode) currentMode, mSelectionManager.getSelectedCount(),
                        mSelectionManager.getTotalCount());
            }
        }

        // Keeps the latest day groups for the selection manager and for switchDay.
        if (mDataLoader != null) {
            mDayGroupDatas = mDataLoader.getGroupDatas();
        }
        TimeBucketHelper.updateTimeAxisSelGroupData(mDayGroupDatas, mSelectionManager);
        // finishAnimation has an empty body in this class.
        finishAnimation(true);

        TipsBubbleHelper.showInTimeBucket(getGalleryContext(), mActionBar);
    }

    @Override
    protected boolean startDeleteAnimation(boolean deleteMediaItemWithPermission) {
        // Always reports that this hook starts no delete animation.
        return false;
    }

    @Override
    protected void finishAnimation(boolean isVisible) {
    }

    @Override
    public void onLoadingFailed() {
        if (mDataLoader == null) {
            return;
        }
        Activity activity = getActivity();
        // Calls detach on failure only when the day loader already has items.
        if (activity != null && mDataLoader.size() != 0) {
            TimeBucketUtils.detach(activity,
                    activity.findViewById(R.id.gallery_main_root), mTipsInitHandler, mDataLoader.getGroupDatas());
        }
        GalleryLog.debug(TAG, "onTimeLineLoadingFailed : detach, dataLoader size = " + mDataLoader.size());
    }

    @Override
    protected void updateMenu(SelectionMode selectionMode) {
        // Reloads the menu list from the decorator before trimming it to the selection-mode slots.
        mMenus = getMenuDecorator().getMenu().toArray(new Action[0]);
        TimeBucketHelper.updateMenu(selectionMode, DEFAULT_SELECTION_MENU_NUM, mMenus);
    }

    @Override
    protected void updateMenu() {
        TimeBucketHelper.updateMenu(getActivity(), mActionBar);
    }

    @Override
    protected boolean isSyncAlbum() {
        return TimelineUtils.isSyncAlbum(getActivity().getApplicationContext(), mMediaSet);
    }

    @Override
    public void onTabLayoutBottomPaddingChanged(int bottomPadding) {
        // A new tab-bar padding shifts the left blank, the time labels and the empty page, so all
        // are recomputed.
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        mTimeAxisLabels.updateTimeLabels(mTimeBucketMainLayout, getGroupDataList(), mActionBar);
        previewLoadIllustration();
        setEmptyAlbumLayoutParams();
    }

    @Override
    public void onAnimationsFinished() {
        // Called when the delete animator finishes. The waiting delete state is reset, and the
        // base leaveSelectionMode is called directly, so this class's override with its deselect
        // animation does not run.
        if (mDeleteAnimation.isWaitingForAnimationFinish()) {
            mDeleteAnimation.reset();
        }
        super.leaveSelectionMode();
        // The adapters then bring their views up to date on the main thread.
        Optional.ofNullable(mAdapter).ifPresent(TimeBucketAdapter::updateRecycleViewInMainThread);
        if (mYearPresenter != null && mYearPresenter.getYearAdapter() != null) {
            mYearPresenter.getYearAdapter().updateRecycleViewInMainThread();
        }
    }

    final void initTipsContainer() {
        // Normal mode never shows a banner.
        if (mIsInNormalMode) {
            GalleryLog.debug(TAG, "initTipsContainer in NormalMode, do not need show tips.");
            return;
        }
        // The banner stub is inflated once, using the big-font layout when the font scale is at
        // its limit; a root that is not a LinearLayout stops the setup.
        if (mNetworkTipsLayout == null) {
            TraceControllerUtils.beginSection("TimeBucket Network Stub");
            ViewStub networkTips = mTimeBucketMainLayout.findViewById(R.id.time_bucket_network_view_stub);
            if (FontScaleUtils.isScaleHitLimit(getContext())) {
                networkTips.setLayoutResource(R.layout.time_bucket_network_bigfont);
            }
            View inflate = networkTips.inflate();
            if (!(inflate instanceof LinearLayout)) {
                return;
            }
            mNetworkTipsLayout = (LinearLayout) inflate;
            // Each banner relayout moves the search bar under it.
            mNetworkTipsLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    TimeBucketLayoutHelper.moveSearchBarUnderNetworkTipsLayout(mSearchView, mNetworkTipsLayout));
            TraceControllerUtils.endSection();
        }
        Optional.ofNullable(mNetworkTipsLayout).ifPresent(tipsLayout -> tipsLayout.setPadding(0, 0, 0, 0));
        // The floating title is told about the banner so its title can sit below it.
        mFloatingTitle.initNetworkContainer(mNetworkTipsLayout);
        // bind the tips container view
        mTipsDisagreeTextView = mTimeBucketMainLayout.findViewById(R.id.time_bucket_tips_disagree);
        mTipsAgreeTextView = mTimeBucketMainLayout.findViewById(R.id.time_bucket_tips_agree);
        mTipsTitleTextView = mTimeBucketMainLayout.findViewById(R.id.time_bucket_tips_title);
        mTipsMessageTextView = mTimeBucketMainLayout.findViewById(R.id.time_bucket_tips_message);
        // get display
        mIsNetworkTipsDisplay = mIsShowCloudSyncTips | mIsShowNetworkTips | mIsShowGpsTips;

        Activity activity = getActivity();
        if (activity != null) {
            Resources resources = activity.getResources();
            // The cloud-sync banner uses "later" and "open" labels, the others the network agree
            // and disagree labels, each upper-cased in the default locale.
            int disagreeText = mIsShowCloudSyncTips ? R.string.later : R.string.use_network_disagree;
            int agreeText = mIsShowCloudSyncTips ? R.string.gallery_cloud_space_open
                    : R.string.use_network_agree;
            mTipsDisagreeTextView.setText(resources.getString(disagreeText).toUpperCase(Locale.getDefault()));
            mTipsAgreeTextView.setText(resources.getString(agreeText).toUpperCase(Locale.getDefault()));
        } else {
            GalleryLog.debug(TAG, "activity is null.");
        }

        handleDifferentTips();

        // A group change seen while the banner shows needs the left blank and labels recomputed
        // once; the flag is then cleared.
        if (mIsNetworkTipsDisplay && mIsProcessAfterGroupChanged) {
            TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
            mTimeAxisLabels.updateTimeLabels(mTimeBucketMainLayout, getGroupDataList(), mActionBar);
            mIsProcessAfterGroupChanged = false;
        }
    }

    private void handleDifferentTips() {
        GalleryLog.debug(TAG, "handleDifferentTips CloudSync:" + mIsShowCloudSyncTips
                + " Network:" + mIsShowNetworkTips + "Gps:" + mIsShowGpsTips);
        // Only one banner is shown, chosen in the order cloud sync, network, GPS, each with its
        // own texts and click handlers.
        if (mIsShowCloudSyncTips) {
            mTipsTitleTextView.setText(R.string.gallery_cloud_space);
            mTipsMessageTextView.setText(R.string.gallery_cloud_auto_synchronize);
            mNetworkTipsLayout.setVisibility(View.VISIBLE);
            TimeBucketHelper.refreshStatusAndActionbar(mMonthAdapter, false);
            mTipsDisagreeTextView.setOnClickListener(v -> onCloudSyncTipsClick(false));
            mTipsAgreeTextView.setOnClickListener(v -> onCloudSyncTipsClick(true));
        } else if (mIsShowNetworkTips) {
            mTipsTitleTextView.setText(R.string.network_dialog_title);
            int msgText;
            // The video-editor build shows a different network message, with the app name
            // inserted.
            if (VideoEditorUtils.isVideoEditor(mActivity)) {
                msgText = R.string.network_prefs_msg;
            } else {
                msgText = R.string.gallery_network_prefs_msg;
            }
            mTipsMessageTextView.setText(getString(msgText, getString(R.string.app_name)));
            mNetworkTipsLayout.setVisibility(View.VISIBLE);
            TimeBucketHelper.refreshStatusAndActionbar(mMonthAdapter, false);
            mTipsDisagreeTextView.setOnClickListener(v -> onNetWorkTipsClick(false));
            mTipsAgreeTextView.setOnClickListener(v -> onNetWorkTipsClick(true));
        } else if (mIsShowGpsTips) {
            mTipsTitleTextView.setText(R.string.address_dialog_title);
            // The long address message is used when the story-album feature is supported, the
            // short one otherwise.
            if (StoryAlbumFeatureWrapper.getInstanceInAppProcess(mActivity).isSupported()) {
                mTipsMessageTextView.setText(R.string.address_dialog_message);
            } else {
                mTipsMessageTextView.setText(R.string.address_dialog_message_short);
            }
            mNetworkTipsLayout.setVisibility(View.VISIBLE);
            TimeBucketHelper.refreshStatusAndActionbar(mMonthAdapter, false);
            mTipsDisagreeTextView.setOnClickListener(v -> onGpsTipsClick(false));
            mTipsAgreeTextView.setOnClickListener(v -> onGpsTipsClick(true));
        } else {
            GalleryLog.debug(TAG, "should not use cloud sync, networks and gps.");
            // With no banner, the search bar returns to the top and the banner is removed from
            // layout.
            TimeBucketLayoutHelper.moveSearchBarToTop(mSearchView);
            refreshSearchViewAndScrollbarInBigFont();
            mNetworkTipsLayout.setVisibility(View.GONE);
            notifyRecyclerViewRefresh(!mIsNetworkTipsDisplay);
        }
    }

    private void onCloudSyncTipsClick(boolean isAgree) {
        // Reports the cloud tip choice with one code for agree and another for disagree.
        GalleryCloudUtils.reportCloudEnhanceTip(isAgree ? 22 : 21);
        GalleryLog.debug(TAG, "you pressed cloud sync" + (isAgree ? "agree." : "disagree"));
        // The banner state is cleared first, so the left blank and labels are laid out without it.
        mIsNetworkTipsDisplay = false;
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        mTimeAxisLabels.updateTimeLabels(mTimeBucketMainLayout, getGroupDataList(), mActionBar);
        if (isAgree) {
            PhotoShareUtils.login(mActivity);
        }
        // Records the click so the cloud tip is not offered again, then hides the banner.
        NetworkDialogTipsUtil.setCloudSyncTipsClicked(mActivity);
        onNetworkTipsDismissed();
        // Asks the background handler for a further check, which ends in INIT_YEAR_MODE on the
        // main handler.
        mTipsInitHandler.sendEmptyMessage(SUB_CHECK_NETWORK_TIPS_MSG);
    }

    private void onNetWorkTipsClick(boolean isAgree) {
        GalleryLog.debug(TAG, "you pressed " + (isAgree ? "agree." : "disagree"));
        mIsNetworkTipsDisplay = false;
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        mTimeAxisLabels.updateTimeLabels(mTimeBucketMainLayout, getGroupDataList(), mActionBar);
        // The network preference is written and the geo service started only on agree; the click
        // is recorded either way.
        if (isAgree) {
            NetworkDialogTipsUtil.setNetworkPreference(mActivity, isAgree);
            GeoService.Companion.startGeoService(mActivity);
        }
        NetworkDialogTipsUtil.setNetworkTipsClicked(mActivity, true);
        onNetworkTipsDismissed();
    }

    private void onNetworkTipsDismissed() {
        // Shared hiding steps for network and cloud banners: search bar to the top, big-font
        // layout, banner GONE, list refresh, then notifying the tips util.
        TimeBucketLayoutHelper.moveSearchBarToTop(mSearchView);
        refreshSearchViewAndScrollbarInBigFont();
        mNetworkTipsLayout.setVisibility(View.GONE);
        notifyRecyclerViewRefresh(true);
        NetworkDialogTipsUtil.onNetworkTipsDismissed(getGalleryContext(), mActivity);
    }

    private void onGpsTipsClick(boolean isAgree) {
        GalleryLog.debug(TAG, "on gps tips click:" + isAgree);
        mIsNetworkTipsDisplay = false;
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        mTimeAxisLabels.updateTimeLabels(mTimeBucketMainLayout, getGroupDataList(), mActionBar);
        // A click while the earlier thread is still saving is ignored after the layout refresh
        // above.
        if (mGpsTipsThread != null) {
            GalleryLog.debug(TAG, "onButtonClick every DialogTipView only call once");
            return;
        }
        // Saves the GPS choice off the main thread: a positive camera-setting result clears the
        // refusal count, otherwise the count is incremented, and the time of the tip is stored.
        mGpsTipsThread = new Thread(() -> {
            GalleryLog.debug(TAG, "you pressed " + (isAgree ? "agree." : "disagree"));
            int resultOpen = 0;
            if (isAgree) {
                resultOpen = QuickCameraConfigUtils.openCameraUseGps(mActivity);
            }
            if (resultOpen > 0) {
                GpsUtils.clearGpsRefuseTime(mActivity);
            } else {
                GpsUtils.incrementGpsRefuseTime(mActivity);
            }
            GpsUtils.setGpsTipsTimeAt(mActivity);
            // Clearing the field at the end allows the banner's buttons to act again.
            mGpsTipsThread = null;
        }, "GpsTipsThread");
        mGpsTipsThread.start();
        // The banner is hidden at once without waiting for the thread.
        onGpsTipsMissed();
    }

    private void onGpsTipsMissed() {
        TimeBucketLayoutHelper.moveSearchBarToTop(mSearchView);
        refreshSearchViewAndScrollbarInBigFont();
        mNetworkTipsLayout.setVisibility(View.GONE);
        notifyRecyclerViewRefresh(true);
    }

    private void notifyRecyclerViewRefresh(boolean isVisible) {
        // Tells the day adapter whether the banner is gone so it can refresh status and action-bar
        // spacing.
        Optional.ofNullable(mAdapter).ifPresent(adapter -> adapter.refreshStatusAndActionbar(isVisible));
    }

    /**
     * initHandlers
     */
    void initHandlers() {
        // create a thread to deal with long io
        mHandlerThread = new HandlerThread("Thread for prepare for showing recycle dialog");
        // Started before any handler is built on its looper; onDestroy quits it.
        mHandlerThread.start();
        // Each mode-switch code maps to one switch method here, and INIT_YEAR_MODE is also sent by
        // the background handler.
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // deal with msg
                switch (msg.what) {
                    case MonthMode.INIT_YEAR_MODE:
                        initYearMode();
                        break;
                    case MonthMode.SWITCH_TO_MONTH:
                        switchMonth();
                        break;
                    case MonthMode.SWITCH_TO_YEAR:
                        switchYear();
                        break;
                    case MonthMode.SWITCH_TO_NORMAL:
                        switchDay();
                        break;
                    default:
                        GalleryLog.debug(TAG, "unknown message : " + msg.what);
                }
            }
        };
    }

    void initTipsInitHandler() {
        // Requires initHandlers to have started mHandlerThread, since getLooper() is taken from
        // it.
        mTipsInitHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // deal with msg
                switch (msg.what) {
                    case INIT_SEARCH_VIEW:
                        TraceControllerUtils.beginSection("TimeBucketFragment.initSearchView inflate");
                        // Inflates the inner search view on the background looper; attaching it
                        // and reading its text happen in the post to the main handler.
                        View innerSearchView = LayoutInflater.from(getContext()).inflate(R.layout.search_view_layout, mSearchView, false);
                        FontScaleUtils.setSearchViewTextSize(getContext(), innerSearchView);
                        TraceControllerUtils.endSection();
                        mMainHandler.post(() -> {
                            mSearchView.addView(innerSearchView, 0);
                            mInnerSearchView = mSearchView.findViewById(R.id.inner_search_view);
                            TimeBucketLayoutHelper.updateSearchViewText(mHandler, getActivity(), mInnerSearchView);
                        });
                        break;
                    case SUB_CHECK_NETWORK_TIPS_MSG:
                        // The check itself only forwards to the main handler, where initYearMode
                        // prepares month and year views.
                        mMainHandler.sendEmptyMessage(MonthMode.INIT_YEAR_MODE);
                        break;
                    default:
                        GalleryLog.debug(TAG, "unknown message : " + msg.what);
                }
            }
        };
    }

    final void initYearMode() {
        if (!isSupportMonth()) {
            return;
        }

        // Shows the month list that initMonthRecyclerView held back in day mode, once.
        if (mIsMonthInit) {
            TimeBucketLayoutHelper.showMonthView(mMonthRecyclerView, mTimelineViewModel);
            mIsMonthInit = false;
        }
        if (!isSupportYear()) {
            return;
        }
        // A year presenter built here starts hidden because it was not the opening mode.
        if (mYearPresenter == null) {
            initYearPresenter(false);
        }
    }

    final void switchDay() {
        // Leaving year view destroys the presenter, and the saved day groups are handed back to
        // the selection manager.
        destroyYearMode();
        TimeBucketHelper.updateTimeAxisSelGroupData(mDayGroupDatas, mSelectionManager);
    }

    private void destroyYearMode() {
        // Only the first call destroys and nulls the presenter; later calls find it null.
        synchronized (mLock) {
            if (mYearPresenter == null) {
                return;
            }
            mYearPresenter.destroyYearMode();
            mYearPresenter = null;
        }
    }

    final void switchMonth() {
        // Rebuilds the day list if year view had removed it; when a day list already exists,
        // initDayMode returns at once.
        initDayMode(false);
        TimeBucketHelper.forceRefreshInCloudUpdate(mMediaSet, mHandler, mYearPresenter);
    }

    final void switchYear() {
        // Needs an existing day list to tear down, and a year presenter is built first if absent.
        if (mRecyclerView == null || !isSupportYear()) {
            return;
        }
        if (mYearPresenter == null) {
            initYearMode();
        }
        // The day list, adapter, loader and listeners are released while year view shows.
        destroyDayMode();
    }

    private void setLoadCountListener(AlbumDataLoader dataLoader) {
        if (dataLoader instanceof TimeBucketItemsDataLoader) {
            ((TimeBucketItemsDataLoader) dataLoader).setLoadCountListener(count -> {
                if (!isValid()) {
                    GalleryLog.debug(TAG, "not valid.");
                } else if (count == 0) {
                    showEmptyAlbum();
                } else {
                    hideEmptyAlbum();
                }
            });
        }
    }

    private void initDayMode(boolean isNeedFreshData) {
        // avoid repeat creation of day recyclerview and adapter list.
        if (mRecyclerView != null) {
            return;
        }
        mDataLoader = TimeBucketHelper.initDayDataLoader(mMediaSet, mSelectionManager, getGalleryContext());
        // With month support the month loader drives the loading and count callbacks, so the day
        // loader is not given them.
        if (!isSupportMonth()) {
            mDataLoader.setLoadingListener(this);
            setLoadCountListener(mDataLoader);
        }
        initViewAdapter();
        initOtherDayCreateView();
        // The new day view, adapter and touch listener are registered with ModeSwitch, replacing
        // any torn-down ones.
        mModeSwitch.withView(TimeBucketPageViewMode.DAY, mRecyclerView)
                .withAdapter(TimeBucketPageViewMode.DAY, mAdapter)
                .withTouchListener(TimeBucketPageViewMode.DAY, mTimeTouchListener);
        // Labels and adapter configuration are refreshed, with isNeedFreshData chosen by the
        // caller.
        setOtherConfig(isNeedFreshData);
        resumeDataLoader();
        mAdapter.resume();
        // The sync message view model follows the newly created day loader.
        mSyncMsgViewModel.setDataLoader(mDataLoader);
    }

    protected void setupFloatingTitle() {
        // The day list shares the single floating title.
        mRecyclerView.addOnScrollListener(getFloatingTitle());
    }

    protected void initRecyclerView() {
        mDayViewStub = new ViewStub(getActivity());
        mModeView.addView(mDayViewStub);
        mRecyclerView = GalleryViewLoader.loadTimeBucketRecyclerView(mDayViewStub);
        // Outside normal mode the day list starts INVISIBLE.
        if (!mIsInNormalMode) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOverScrollListener(new OverScrollListener(Objects.requireNonNull(getActivity())));
        // Day items can be dragged only if the drag manager already exists.
        if (null != mDragViewManager) {
            mRecyclerView.setOnDragListener(mDragViewManager.getDragListenerImpl(false));
        }
        if (BundleUtils.getBoolean(mData, "key_has_reactive_title", false)) {
            AppBarUtils.attachReactiveEffect(mRecyclerView, getGalleryActionBar());
        }
        setupFloatingTitle();

        // The base class keeps a reference to the day list as its main list.
        mMainRecyclerView = mRecyclerView;
    }

    private void destroyDayMode() {
        // The list is taken out of the layout before its adapter, animators, scroller and touch
        // listener are detached.
        TimeBucketHelper.removeRecyclerView(mRecyclerView);
        mModeView.removeView(mRecyclerView);
        mModeView.removeView(mDayViewStub);
        TimeBucketHelper.removeDayAdapter(mAdapter, mPhotoBrowser, mSelectionPreviewPhotoBrowser,
                mIrregularLayoutManager);
        TimeBucketHelper.removeAnimator(mSelectAnimator, mDeselectAnimator, mPhotoBrowser);
        mTimeBucketFastScroll.removeContact(mSearchView);
        mTimeTouchListener.removeTouchListener();
        mSelectionManager.setTotalCountDelegate(null);
        // The group data is saved before the loader is paused, unhooked, told to release the
        // adapter and dropped.
        if (mDataLoader != null) {
            mDayGroupDatas = mDataLoader.getGroupDatas();
            mDataLoader.pause();
            mDataLoader.setLoadingListener(null);
            ((TimeBucketItemsDataLoader)mDataLoader).onDestroy(mAdapter);
            mDataLoader = null;
        }
        // Stops the dropped layout manager from receiving configuration changes.
        removeConfigurationChangeListener(mIrregularLayoutManager);
        mIrregularLayoutManager = null;
        mTimeTouchListener = null;
        mTimeBucketFastScroll = null;
        mAdapter = null;
        mDayViewStub = null;
        // Nulled last and under mLock, matching destroyYearMode.
        synchronized (mLock) {
            mRecyclerView = null;
        }
    }

    @Override
    protected Optional<RecyclerView> getRecyclerView() {
        // Empty while year view has torn down the day list.
        return Optional.ofNullable(mRecyclerView);
    }

    private void initFastScroller() {
        // Without a day list or activity, no day fast scroller is created and later callers must
        // allow for null.
        if (mRecyclerView == null || mActivity == null) {
            GalleryLog.warning(TAG, " error createNormalSlotFastScroller recyclerView or context is null.");
            return;
        }
        // Uses the adapter's layout helper and the left-blank range; this fragment receives its
        // fast-scroll events and the adapter its scroll state.
        mTimeBucketFastScroll = new DayFastScroller(mActivity,
                mRecyclerView, mIrregularLayoutManager, mAdapter,  mLeftBlankViewModel.getTop(),
                mLeftBlankViewModel.getBottom(), mAdapter.getLayoutHelper());
        mTimeBucketFastScroll.setTimeAxisLabels(mTimeAxisLabels);
        mTimeBucketFastScroll.setOnFastScrollListener(this);
        mTimeBucketFastScroll.setScrollStateListener(mAdapter);
        // Time labels ask this fragment whether the banner is showing so they can sit below it.
        mTimeAxisLabels.setNetworkTipsDisplayListener(this);
    }

    @Override
    protected List<Integer> findVisibleSelectedItems(boolean fromSelection) {
        // Delegates to the helper with the day loader, adapter and the previous view-holder
        // position.
        return TimeBucketHelper.findVisibleSelectedItems(mDataLoader, mAdapter, mOldViewHolderPosition,
                mSelectionManager, fromSelection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Voice selection is enabled for this fragment while resumed.
        registHiVoiceReceiver();
        Optional.ofNullable(mDataLoader).ifPresent(dataLoader -> resumeDataLoader());
        Optional.ofNullable(mAdapter).ifPresent(TimeBucketAdapter::resume);
        // Month loader and adapter resume only while month view is supported.
        if (mMonthDataLoader != null && isSupportMonth()) {
            TimeBucketHelper.dataLoaderResume(mMonthDataLoader);
        }
        if (mMonthAdapter != null && isSupportMonth()) {
            mMonthAdapter.resume();
        }
        Optional.ofNullable(mYearPresenter).ifPresent(YearPresenter::resume);
        // Forces a sync refresh on its own thread so resume does not wait for it; onPause joins it
        // for up to 200 ms.
        mAsynchronousThread = new Thread(() -> Optional.ofNullable(mSyncManager)
                .ifPresent(ISyncStatusInfoManager::forceRefresh), "asynchronousThread");
        mAsynchronousThread.start();
        Optional.ofNullable(mSyncManager).ifPresent(ISyncStatusInfoManager::resume);
        TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).setTimeBucketActive(true);
        if (isSupportSearch()) {
            TimeBucketLayoutHelper.updateSearchViewText(mHandler, getActivity(), mInnerSearchView);
        }
        if (mRecyclerView != null) {
            if (mRecyclerView instanceof PlayerRvView) {
                ((PlayerRvView) mRecyclerView).resume();
            }
        }

        // The filter bubble is shown 500 ms after resume, taking the empty page and active state
        // into account.
        mHandler.postDelayed(() -> GalleryMediaFilter.showFilterImageBubbleTips(getActivity(),
                mEmptyAlbumLayout, mIsActive), 500);
    }

    private void initYearPresenter(boolean needShowImmediately) {
        // Builds the presenter only when none exists and year is supported; otherwise nothing
        // happens.
        if (mYearPresenter == null && isSupportYear()) {
            mYearPresenter = new YearPresenter(getActivity(), this, mActionBar);
            // data loader
            mYearPresenter.createDataLoader();
            mYearPresenter.setModeView(mModeView);
            mYearPresenter.setSearchView(mSearchView);
            // recyclerview
            mYearPresenter.initYearRecyclerView(mInflater, needShowImmediately, mData, mTimeBucketTitleCache);
            // The new list takes the current configuration right away.
            mYearPresenter.onConfigurationChanged(false);
            // fast scroll
            mYearPresenter.getFastScroll().register(mSearchView);
            // recyclerview listener
            mYearPresenter.getRecycleView().addOnScrollListener(new SearchScrollListener(mSearchView));
            // floating title
            mYearPresenter.getRecycleView().addOnScrollListener(getFloatingTitle());
            mYearPresenter.resume();
            // Registers the year list with ModeSwitch like the day and month levels.
            mModeSwitch.withView(TimeBucketPageViewMode.YEAR, mYearPresenter.getRecycleView())
                    .withAdapter(TimeBucketPageViewMode.YEAR, mYearPresenter.getYearAdapter())
                    .withTouchListener(TimeBucketPageViewMode.YEAR, mYearPresenter.getOnItemTouchListener());
        }
    }

    private void registHiVoiceReceiver() {
        HwVoiceShareMode.getInstance().setSupportVoiceSelectPhotos(true);
        if (mLocalBroadcastManager == null) {
            // The local broadcast manager is created once on the app context and reused.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(GalleryUtils.getContext());
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.gallery.action.VOICE_SELECY_GALLERY");
        // Registered in every onResume and unregistered in every onPause, so the receiver is
        // active only while resumed.
        mLocalBroadcastManager.registerReceiver(mVoiceSelectReceiver, intentFilter);
    }

    public void unregistHiVoiceReceiver() {
        HwVoiceShareMode.getInstance().setSupportVoiceSelectPhotos(false);
        Optional.ofNullable(mLocalBroadcastManager).ifPresent(manager ->
                manager.unregisterReceiver(mVoiceSelectReceiver));
    }

    protected void resumeDataLoader() {
        // Resumes the day loader through the shared helper.
        TimeBucketHelper.dataLoaderResume(mDataLoader);
    }

    @Override
    protected int getPreviewButtonId() {
        // Id of the preview button inside day cells.
        return R.id.time_bucket_item_preview_btn;
    }

    int getTimeBucketFrameLayout() {
        // Id of the container that holds the mode lists.
        return R.id.time_bucket_view_framelayout;
    }

    int getTimeBucketView() {
        // Layout inflated by onCreateView; its root must be a FrameLayout.
        return R.layout.time_bucket_view;
    }

    @Override
    public void onNavigationBarChanged(boolean show, int barHeight) {
        super.onNavigationBarChanged(show, barHeight);
        // A navigation-bar change resizes the left blank, empty page, day and month configuration
        // and year view, then the illustration.
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
            setEmptyAlbumLayoutParams();
        }
        setOtherConfig(true);
        // The month adapter and scroller are updated only when both exist.
        if (mMonthAdapter != null && mMonthTimeBucketFastScroll != null) {
            mMonthAdapter.onConfigurationChanged(false);
            mMonthTimeBucketFastScroll.onConfigurationChanged();
        }
        Optional.ofNullable(mYearPresenter).ifPresent(yearPresenter -> yearPresenter.onConfigurationChanged(false));
        previewLoadIllustration();
    }

    private void setOtherConfig(boolean isNeedFreshData) {
        // Returns until the day adapter and fast scroller exist.
        if (mAdapter == null || mTimeBucketFastScroll == null) {
            return;
        }
        List<AbsGroupData> absGroupDatas = getGroupDataList();
        mTimeAxisLabels.updateTimeLabels(mTimeBucketMainLayout, absGroupDatas, mActionBar);
        // refresh UI
        mAdapter.setIsNeedFresh(isNeedFreshData);
        mAdapter.onConfigurationChanged(false);
        mTimeBucketFastScroll.onConfigurationChanged();
    }

    private List<AbsGroupData> getGroupDataList() {
        // Group data comes from the day adapter in normal or day mode. Otherwise the year
        // presenter's is used in year mode, then the month adapter's; when none exists an empty
        // list is returned.
        if (mIsInNormalMode || mTimelineViewModel.getMode() == TimeBucketPageViewMode.DAY) {
            if (mAdapter != null) {
                return mAdapter.getGroupDataList();
            }
        }
        if (mTimelineViewModel.getMode() == TimeBucketPageViewMode.YEAR && null != mYearPresenter) {
            return mYearPresenter.getGroupDataList();
        } else if (null != mMonthAdapter) {
            return mMonthAdapter.getGroupDataList();
        }
        return new ArrayList<>();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without an activity no layout is recomputed.
        if (getActivity() == null) {
            return;
        }
        // when the configuration is changed, we need to update time axis labels
        updateLayoutParams();
        // check the empty album visibility
        if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
            ActionBarStateBase currentMode = mActionBar.getCurrentMode();
            if (currentMode instanceof TabMode) {
                ((TabMode) currentMode).layoutTabLayout();
            }
            previewLoadIllustration();
            setEmptyAlbumLayoutParams();
        }
        // Tip bubbles would be misplaced after a configuration change, so they are dismissed.
        TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).dismissTips();
        if (mRecyclerView != null && mRecyclerView instanceof PlayerRvView) {
            ((PlayerRvView) mRecyclerView).resume();
        }
        GalleryMediaFilter.onConfigurationChanged();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // After the shared relayout, the year adapter is flagged to refresh.
        updateLayoutParams();
        if (mYearPresenter != null && mYearPresenter.getYearAdapter() != null) {
            mYearPresenter.getYearAdapter().setIsNeedFresh(true);
        }
    }

    private void updateLayoutParams() {
        // Shared relayout for configuration and window changes; each level is updated only if it
        // exists.
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        Optional.ofNullable(mTimeAxisLabels).ifPresent(timeAxisLabels ->
                timeAxisLabels.updateTimeLabels(mTimeBucketMainLayout, getGroupDataList(), mActionBar));
        // refresh UI
        if (mAdapter != null && mTimeBucketFastScroll != null) {
            mAdapter.onConfigurationChanged(true);
            mTimeBucketFastScroll.onConfigurationChanged();
        }
        if (mMonthAdapter != null && mMonthTimeBucketFastScroll != null) {
            mMonthAdapter.onConfigurationChanged(true);
            mMonthTimeBucketFastScroll.onConfigurationChanged();
        }
        UIUtils.updateEmptyLayoutActionBar(mSearchEmptyLayout, getContext());
        Optional.ofNullable(mYearPresenter).ifPresent(yearPresenter -> yearPresenter.onConfigurationChanged(true));
        // The banner's padding is reset to zero again.
        Optional.ofNullable(mNetworkTipsLayout).ifPresent(layout -> layout.setPadding(0, 0, 0, 0));
        previewLoadIllustration();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An open browser may consume the result before the fragment's own handling.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregistHiVoiceReceiver();
        // Each level is paused in the same way it was resumed in onResume.
        Optional.ofNullable(mDataLoader).ifPresent(AlbumDataLoader::pause);
        Optional.ofNullable(mAdapter).ifPresent(TimeBucketAdapter::pause);
        Optional.ofNullable(mMonthDataLoader).filter(dataLoader -> isSupportMonth()).ifPresent(AlbumDataLoader::pause);
        Optional.ofNullable(mMonthAdapter).filter(monthAdapter -> isSupportMonth()).ifPresent(TimeBucketAdapter::pause);
        Optional.ofNullable(mYearPresenter).ifPresent(yearPresenter -> yearPresenter.pause(mHandler));
        // Waits up to DEFAULT_THREAD_JOIN_TIME for the sync refresh started in onResume.
        try {
            mAsynchronousThread.join(DEFAULT_THREAD_JOIN_TIME);
        } catch (InterruptedException e) {
            GalleryLog.info(TAG, "asynchronous thread get exception");
        }
        TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).setTimeBucketActive(false);
        if (mRecyclerView != null) {
            if (mRecyclerView instanceof PlayerRvView) {
                ((PlayerRvView) mRecyclerView).clearPlay();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the search bar from every fast scroller that was registered with it.
        if (mSearchView != null) {
            Optional.ofNullable(mTimeBucketFastScroll).ifPresent(timeBucketFastScroll ->
                    timeBucketFastScroll.unregister(mSearchView));
            Optional.ofNullable(mMonthTimeBucketFastScroll).ifPresent(timeBucketFastScroll ->
                    timeBucketFastScroll.unregister(mSearchView));
            Optional.ofNullable(mYearPresenter).ifPresent(yearPresenter -> yearPresenter.unregister(mSearchView));
        }
        // Quitting stops mTipsInitHandler's looper, so later tips messages are not handled.
        Optional.ofNullable(mHandlerThread).ifPresent(handlerThread -> handlerThread.quit());
        mTimeAxisLabels.clear();
        Optional.ofNullable(mAdapter).ifPresent(TimeBucketAdapter::clear);
        Optional.ofNullable(mMonthAdapter).ifPresent(TimeBucketAdapter::clear);
        Optional.ofNullable(mYearPresenter).ifPresent(YearPresenter::destroy);
        DistributeSharePolicy.getDistributeShareFeatureInstance().removeDistributedDeviceMonitorCallback(this);
        // Undoes the selection listener added in initViewModels.
        mSelectionManager.removeSelectionListener(mTimelineViewModel);
        if (mDragViewManager != null) {
            GalleryLog.debug(TAG, "remove dragViewManager");
            mDragViewManager.stop();
            mDragViewManager = null;
        }
        TipsBubbleHelper.getInstance(getGalleryContext().getGalleryApplication()).dismissTips();
    }

    @Override
    public ArrayList<AbsGroupData> getGroupDatas() {
        // An empty list is returned whenever the day loader is missing or of another type.
        if (!(mDataLoader instanceof TimeBucketItemsDataLoader)) {
            GalleryLog.error(TAG, "getGroupDatas: mDataLoader is null");
            return new ArrayList<>();
        }
        ArrayList<AbsGroupData> groupData = mDataLoader.getGroupDatas();
        return groupData;
    }

    @Override
    public void onGroupSizeChanged(List<AbsGroupData> data, TimeBucketPageViewMode mode) {
        if (data == null) {
            return;
        }
        // Marks the change for initTipsContainer, which redoes layout once the banner is shown.
        mIsProcessAfterGroupChanged = true; // check data refresh after
        TimelineUtils.updateLeftBlank(getActivity(), mActionBar, mSelectionManager, mIsInNormalMode);
        // day page data change
        if (mode == mTimelineViewModel.getMode()) {
            mTimeAxisLabels.updateTimeLabels(mTimeBucketMainLayout, getGroupDataList(), mActionBar);
        }
    }

    private int getMonthRecyclerViewVisible() {
        // GONE when no month list exists, which skips the day-to-month alignment in
        // onFastScrollTo.
        return mMonthRecyclerView != null ? mMonthRecyclerView.getVisibility() : View.GONE;
    }

    @Override
    protected boolean isSilentMode() {
        // True while the day adapter is in drag-select mode.
        return mAdapter != null && mAdapter.isOnMoveSelectMode();
    }

    @Override
    public boolean isActing() {
        return mDeleteAnimation.isActing();
    }

    @Override
    public boolean canRunDeleteAnimations(int size) {
        // Runs only when the delete waits for a size change and the new size equals the number of
        // deleted positions; for example, three deleted positions and a size of 3 give three
        // removals animated over 150 ms each.
        if (mDeleteAnimation.isWaitingForSizeChanged() && size == mDeleteAnimation.getDeleteList().size()) {
            DeleteItemAnimator deleteItemAnimator = new DeleteItemAnimator();
            deleteItemAnimator.setRemoveDuration(150L);
            deleteItemAnimator.setMoveDuration(150L);
            mRecyclerView.setItemAnimator(deleteItemAnimator);
            GalleryLog.debug(TAG,
                    "mDeleteAnimation.getDeleteList() size is " + mDeleteAnimation.getDeleteList().size());
            for (Integer deleteItem : mDeleteAnimation.getDeleteList()) {
                GalleryLog.debug(TAG, "deleteItem is removed" + deleteItem);
                mAdapter.notifyItemRemoved(deleteItem);
            }
            // The animator calls onAnimationsFinished when done, which resets the delete and
            // leaves selection mode.
            deleteItemAnimator.forceAddFinishLister(this);
            return true;
        }
        // Any other size cancels the animation and clears the animator.
        mDeleteAnimation.reset();
        mRecyclerView.setItemAnimator(null);
        return false;
    }

    private void triggerDeleteDbUpdating() {
        // The database delete starts only after the layout pass the delete animation was waiting
        // for.
        if (mDeleteAnimation.isWaitingForLayoutFinish()) {
            deleteItems(mDeleteAnimation.getData(), mDeleteAnimation.getDeleteFlag());
        }
    }

    private void freezeRecyclerView() {
        // Stops scrolling and blocks selection changes so the positions to delete stay valid;
        // onDbDeleteStart allows selection again.
        mRecyclerView.stopScroll();
        mAdapter.setAllowedInSelectionState(false);
        if (hideActionbarForAnimation()) {
            // The action panel is hidden when hideActionbarForAnimation() agrees.
            mActionBar.setActionPanelVisible(false);
        }
        hideSelectionIcons();
    }

    @Override
    protected boolean isSupportAdvancedDeleteAnimation(Bundle data, int deleteFlag, boolean isByCheck) {
        List<Integer> visibleSelectedItems = findVisibleSelectedItems(isByCheck);
        // With no visible selected items there is nothing to animate, so the delete goes ahead
        // without animation.
        if (visibleSelectedItems.isEmpty()) {
            mDeleteAnimation.reset();
            return false;
        }
        // If the sorting is wrong, delete animation will abnormal
        visibleSelectedItems.sort(COMPARATOR);
        // Records the sorted positions, data and flag, then freezes the list until the layout and
        // size changes arrive.
        mDeleteAnimation = new DeleteAnimation(visibleSelectedItems, data, deleteFlag);
        freezeRecyclerView();
        return true;
    }

    @Override
    public void onItemDragDrop(RecyclerView recyclerView, MotionEvent event,
                               MediaItem mediaItem, int width, int height) {
        // Drag-and-drop events go to the drag manager only if one was created.
        Optional.ofNullable(mDragViewManager).ifPresent(dragViewManager ->
                dragViewManager.onGridAlbumTouchEvent(recyclerView, event,
                        mediaItem, width, height));
    }
}
