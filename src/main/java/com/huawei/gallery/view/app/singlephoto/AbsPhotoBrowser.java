/*
 * Drives a full-screen photo and video browser that shows each item of a data model as a page in a
 * pager, where every page is a SinglePhotoBrowseFacade obtained from the pager adapter. The model
 * is mirrored into a PhotoDataAdapter, which supplies screen nails and tiles. Opening runs start,
 * enter, onCreate (bundle parsing, data init, view inflation), onResume, then show; closing runs
 * onBackPressed, exit, onPause, onDestroy, and the mIsWorking and mIsActive flags gate most
 * callbacks in between. Model updates arrive through the inner DataListener, which corrects the
 * current index and throttles adapter refreshes through a SizeNotifier thread and a pendable task
 * tied to the pager's touch and settle state. Enter, close and pull-down transitions run through
 * ProxyAnimator between a thumbnail in the originating RecyclerView and the pager, mapping data
 * indices to list positions for grouped lists and headers.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.album.UriAlbum;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataFromCamera;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.JsonObject;
import com.huawei.collectdrawable.HwCollectDrawable;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AlbumDataLoader;
import com.huawei.gallery.app.AnimatorFull;
import com.huawei.gallery.app.AnimatorUtils;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.ProxyAnimator;
import com.huawei.gallery.app.TvVirtualCastActivity;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.fovmode.FovModePolicy;
import com.huawei.gallery.feature.photomore.PhotoMorePolicy;
import com.huawei.gallery.media.FavoriteOperation;
import com.huawei.gallery.photoshare.utils.PlayCloudVideo;
import com.huawei.gallery.presenter.ActivityResultDispatcher;
import com.huawei.gallery.service.VideoPlayGestureService;
import com.huawei.gallery.ui.ICustomViewPager;
import com.huawei.gallery.ui.PhoneGalleryViewPager;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.GalleryPool;
import com.huawei.gallery.util.PendableTask;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.AbsPhotoBrowserView;
import com.huawei.gallery.view.app.singlephoto.listener.OnBarsVisibilityChangedListener;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;
import com.huawei.gallery.view.app.singlephoto.video.BasicVideoController;
import com.huawei.gallery.view.app.singlephoto.video.VideoPackageManager;
import com.huawei.gallery.view.app.singlephoto.video.VideoPlayParam;
import com.huawei.gallery.view.ui.PhotoBrowseEventBus;
import com.huawei.gallery.view.ui.PhotoBrowsePaperAdapter;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.gallery.view.ui.TileImageRender;
import com.huawei.gallery.view.ui.TransitionState;
import com.huawei.photos.R;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.VideoProcessStartInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.locks.LockSupport;

public abstract class AbsPhotoBrowser extends PhotoBaseBrowser
        implements LifecycleOwner, AnimatorFull.EnterAnimatorListener, PhotoFragmentPluginManager.PluginHost,
        PhotoBrowserContract.Presenter, ICustomViewPager.ViewPageCallback, PhotoBrowseTouchingListener,
        PhotoBrowseEventBus.OnEditStateListener, PhotoBrowseEventBus.OnPhotoMoreStateListener,
        PhotoBrowseEventBus.OnRotateChangeListener {
    /**
     * Gap between pager pages in dp; it is converted with dp2Px both for setPageMargin and for the
     * offset passed when the video view is translated during scrolling, so the two stay aligned.
     */
    private static final int PAGE_MARGIN = 6;
    /**
     * Passed to setOffscreenPageLimit, so the pager keeps this many pages alive on each side of
     * the visible one.
     */
    public static final int VIEW_PAGER_CACHE = 2;

    static final String TAG = LogTags.getAppTag(AbsPhotoBrowser.class.getSimpleName());
    /**
     * Slots of the two-element array built by setExtraData; BROWSER_EXTRA_DATA_INDEX_MAX is both
     * its length and the exclusive upper bound for a valid slot.
     */
    public static final int BROWSER_EXTRA_DATA_BOUND_INDEX = 0;
    public static final int BROWSER_EXTRA_DATA_IMAGE_INDEX = 1;
    public static final int BROWSER_EXTRA_DATA_INDEX_MAX = 2;
    /**
     * Static, so one lock is shared by every browser instance; it serializes submitting the
     * asynchronous InitViewJob against inflating the root view and creating the adapter in
     * initRootAndAdapter.
     */
    private static final Object INIT_VIEW_LOCK = new Object();
    /**
     * Half-width of the index window findCorrectPosition scans for the current photo after a
     * content change; with current index 30 it checks 10 through 50, clamped to the model size.
     */
    private static final int TARGET_SEARCH_RANGE = 20;
    /**
     * Minimum gap in milliseconds between two mouse-wheel events that switch pictures; wheel
     * events arriving closer together are consumed without effect.
     */
    private static final long ROLL_GAP = 300;

    protected HwCollectDrawable mCollectDrawable;

    protected ICustomViewPager mCustomViewPager;
    /**
     * Bound to the main looper, so work posted here (texture preparation, delayed enter starters,
     * refreshes posted by the SizeNotifier thread) runs on the UI thread; every message is
     * forwarded to onHandleMessage, which ignores it in this class.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AbsPhotoBrowser.this.onHandleMessage(msg);
        }
    };
    /**
     * True from onCreate until the first page selection completes, and set again when position 0
     * is selected while the current index is already 0.
     */
    protected boolean mIsFirstEnter;
    /**
     * Set by show and onResume and mirrored into the view model; cleared by onPause and
     * onBackPressed. The inner DataListener keeps its own separate flag with the same name.
     */
    protected boolean mIsActive;
    /**
     * Set in onCreate and cleared in onDestroy; start ignores calls while it is true, exit does
     * nothing while it is false, and onResume and onBackPressed both check it.
     */
    private boolean mIsWorking;
    protected boolean mIsFromCamera;
    protected boolean mIsViewParametersLoaded;
    protected MenuExecutor mMenuExecutor;
    protected String mSetPathString;
    protected Path mItemPath;
    protected String mTitle;
    protected Bundle mData;
    protected SelectionManager mSelectionManager;
    protected PhotoBrowserFavoriteParams mPhotoBrowserFavoriteParams;
    protected OnPhotoBrowserQuitListener mOnPhotoBrowserQuitListener;
    protected int mCurrentIndex = 0;
    /**
     * Whether the launch bundle carried an index-hint. When false the starting index is unknown:
     * the model is given the item path through setInitPath, and DataListener later finds the index
     * by matching that path and sets this flag.
     */
    protected boolean mIsCurrentIndexExist = true;
    protected boolean mIsShowBars = true;
    protected boolean mIsShowDetails = false;
    /**
     * volatile so a write from another thread is seen by canShowBars; while false, showBars and
     * toggleBars leave the bars hidden.
     */
    protected volatile boolean mIsActionBarAllowed = true;
    protected MediaItem mCurrentPhoto;
    /**
     * Data version of the last item passed to updateCurrentPhoto, recorded even when that item is
     * already current.
     */
    protected long mCurrentPhotoVersion;
    /**
     * Matched by file path in isItemDeleted, so updatePhoto skips refreshing a page that shows
     * this item; cleared in onDestroy.
     */
    protected MediaItem mDeletedItem = null;
    protected DeletePhotoAnimator mDeletePhotoAnimator = new DeletePhotoAnimator();
    /**
     * Chooses the pager background: the transparent colour when true, the solid colour when false.
     * The page listener only shows bars automatically while it is true.
     */
    protected boolean mIsBackgroundTrans = true;
    protected boolean mIsBrowseBackDirection = false;
    protected boolean mIsFromHandoff = false;
    /**
     * Created in initRootAndAdapter; get(index) returns the SinglePhotoBrowseFacade for a page,
     * which the page-level operations in this class go through.
     */
    protected PhotoBrowsePaperAdapter mAdapter;
    protected MediaSet mMediaSet;
    /**
     * Receives the entering item's path and version in startEnterAnimation and the bitmap later in
     * RunnableForEnterAnimation.
     */
    DirectShowInfo mDirectShowInfo = new DirectShowInfo();
    /**
     * Adapter over mModel that supplies screen nails and tile data to the views; it is sized from
     * the model in initViewAndData and again on every size change.
     */
    protected PhotoDataAdapter mDataModel;
    protected MyOrientationManager mOrientationManager;
    protected RelativeLayout mView;
    /**
     * Set only by the page listener's onPageSelected; getCurrentFacade instead reads the adapter
     * at mCurrentIndex.
     */
    protected SinglePhotoBrowseFacade mSelectedFacade;
    /**
     * List the browser was opened from; it is shown and hidden opposite the pager and scrolled to
     * follow page changes when a delegate asks for it.
     */
    protected RecyclerView mJumpFromRecyclerView;
    protected PhotoBrowserViewModel mPhotoBrowserViewModel;
    protected PhotoBrowseViewStubPluginManagement mViewStubPluginManagement;
    protected PhotoBrowserContract.Model mModel;
    private PhotoBrowsePageChangeListener mPhotoBrowsePageChangeListener;
    private Future<Bitmap> mAnimationFuture;
    private ProxyAnimator mProxyAnimator;
    private boolean mIsHasHeaderInRecyclerView = false;
    private AnimatorUtils.PendingRequest mPendingStarter;
    private String clientid = "YOUR_CLIENT_ID";
    private String clientsecret = "YOUR_CLIENT_SECRET";
    /**
     * Angle from double-finger rotate events, stored only while a current photo exists;
     * getDisplayRotation combines it with the photo when a pull-down starts, and onClearRotate and
     * onDestroy reset it.
     */
    private int mSweepAngle;
    private DragViewManager mDragViewManager = null;
    /**
     * Time of the last accepted wheel event; zero means none yet, so the first wheel event is
     * always accepted.
     */
    private long mLastEventTimeMs = 0;
    /**
     * Created lazily by setExtraData and reset to null in onCreate; while it is non-null,
     * onBackPressed skips the close animation.
     */
    private Parcelable[] mExtraData;
    private BrowseViewPullDownListener mBrowseViewPullDownListener;
    private View mCurrentThumbView;
    private ImageView mExpandedView;
    private View mBlankView;
    private DataListener mDataListener;
    /**
     * Fingerprint slide switch value saved by fingerprintProcess before it forces the switch on;
     * onPause writes it back and zeroes it.
     */
    private int mTmpFpSlideSwitch;
    private boolean mIsNeedExtraGap;
    private PositionIndexConverter mPositionIndexConverter;
    /**
     * Lets RunnableForEnterAnimation apply mPositionIndexConverter; currentIndexToLayoutIndex
     * applies the converter whenever one is set, regardless of this flag.
     */
    private boolean mIsNeedDataIndexToPosition;
    private SizeNotifier mSizeNotifier;
    private PhotoBrowserContract.PhotoModelDelegate mPhotoDelegate;
    /**
     * Built with a predicate that is true while the pager is touched or settling; onDataSetChanged
     * queues adapter refreshes through it, the idle scroll state flushes it, and onDestroy clears
     * it.
     */
    private PendableTask mPendableDataSetChange;
    private PhotoBrowserContract.PreviewDelgete mPreviewDelgete = null;
    private final TransitionState mTransitionState = new TransitionState();
    /**
     * Whether RunnableForEnterAnimation adds group header slots when mapping its position;
     * currentIndexToLayoutIndex does not read this flag.
     */
    private boolean mIsNeedGroupConvert = true;
    /**
     * True only between a pull-down start that ProxyAnimator accepted and the matching release;
     * while true, action-bar clicks are intercepted and the current photo view is told it is in
     * pull-down state.
     */
    private boolean mIsPullDownValid = false;
    /**
     * Guarded by this object's monitor through the two synchronized methods that add to it and
     * iterate it.
     */
    private final List<OnBarsVisibilityChangedListener> mListeners = new ArrayList<>();
    private Future<Optional<Void>> mInitViewJob;
    private SwingManager mSwingManager;
    /**
     * Remembers the animationBack argument of the last valid onBrowseViewUp, reported by
     * isPullDownNeedBack.
     */
    private boolean mIsNeedBack = false;
    protected PhotoBrowserContract.View mBrowserView;
    private LifecycleRegistry mLifecycleRegistry;
    protected BasicVideoController mVideoController;
    private WindowFakeAnimHelper mWindowFakeAnimHelper;
    protected PhotoBrowseRegionDecoderManager mRegionDecoderManager;
    /**
     * Handed to DragViewManager so a drag started from the browser can stop the live photo playing
     * on the current page.
     */
    private DragViewManager.OnLivePhotoStopListener mListener = () -> stopLivePhoto();
    /**
     * Read from the launch intent; continueToPlayVideo clears it after resuming playback once, so
     * later photo updates do not restart the video.
     */
    private boolean mIsContinueAndPlayingVideo;
    private ActivityResultDispatcher mVideoPlayActivityResult;

    protected final ViewGroup mRoot;
    protected GalleryActionBar mActionBar;
    /**
     * Start time of viewing the current item; the page listener reports the elapsed time on every
     * slide to another item and restarts it.
     */
    private long mViewTime;

    public AbsPhotoBrowser(AbstractGalleryActivity activity, PhotoBrowserContract.Model model, ViewGroup root) {
        super(activity);
        mModel = model;
        mActionBar = activity.getGalleryActionBar();
        mRoot = root;
        // The listener must exist before the model is handed it, and the data adapter, region
        // decoder manager and shared view model are created here so they are in place before
        // onCreate runs.
        mDataListener = new DataListener();
        mModel.setDataListener(mDataListener);
        mDataModel = new PhotoDataAdapter(mActivity, this, model);
        mBrowserView = new AbsPhotoBrowserView(mActivity);
        mRegionDecoderManager = new PhotoBrowseRegionDecoderManager(activity, mDataModel);
        mPhotoBrowserViewModel = new ViewModelProvider(activity).get(PhotoBrowserViewModel.class);
        if (activity instanceof PhotoBrowserContract.PreviewDelgete) {
            mPreviewDelgete = ((PhotoBrowserContract.PreviewDelgete) activity);
        }
        mLifecycleRegistry = new LifecycleRegistry(this);
        mPendableDataSetChange = new PendableTask(() -> {
            return mTransitionState.isTouching() || mTransitionState.inTransition();
        });
        mVideoPlayActivityResult = new ActivityResultDispatcher();
        // mVideoController is still null at this point, so getVideoController builds a new
        // BasicVideoController; it is then registered under request code 2002, the only code
        // onActivityResult forwards.
        mVideoController = getVideoController();
        mVideoPlayActivityResult.register(mVideoController, 2002);
        mIsContinueAndPlayingVideo = BundleUtils.getBoolean(new SafeIntent(mActivity.getIntent()).getExtras(),
                "isContinueAndPlayingVideo", false);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    public void setIsNeedGroupConvert(boolean mIsNeedGroupConvert) {
        this.mIsNeedGroupConvert = mIsNeedGroupConvert;
    }

    public TileImageRender.Model getTileAdapter() {
        return mDataModel;
    }

    public PhotoBrowseRegionDecoderManager getRegionDecoderManager() {
        return mRegionDecoderManager;
    }

    /**
     * get the ViewPager Transition state
     *
     * @return state
     */
    public TransitionState getViewPagerState() {
        return mTransitionState;
    }

    protected void processVideoTrackAfterUpdate(int index) {
        mVideoController.processVideoTrackAfterUpdate(index);
    }

    /**
     * update the specific index photo.
     *
     * @param index position of the MediaItem in the adapter
     */
    @Override
    public void updatePhoto(int index) {
        if (mDataModel == null || mAdapter == null) {
            return;
        }
        final MediaItem mediaItem = mDataModel.getMediaItem(index);
        if (mediaItem == null) {
            return;
        }
        // For the current page in immersive video mode, a video whose progress has moved away from
        // its default is left untouched and the method returns; otherwise the video track is
        // refreshed and, once a screen nail exists, a requested continued playback is started.
        if (index == mCurrentIndex && isSupportImmersiveVideoPlay(mCurrentPhoto)) {
            if (mVideoController.getVideoProgress() != mVideoController.getDefaultProgress(mCurrentPhoto)) {
                return;
            }
            processVideoTrackAfterUpdate(index);
            if (this.mDataModel.getScreenNail(index) != null) {
                continueToPlayVideo();
            }
        }
        // A page whose item matches mDeletedItem by file path is not refreshed.
        if (!isItemDeleted(mediaItem)) {
            Optional.ofNullable(mAdapter.get(index)).ifPresent(facade -> facade.setCurrentMediaItem(mediaItem));
            GalleryLog.debug(TAG, "update photo:" + LogUtils.garbleFilePath(mediaItem.getFilePath()));
            mBrowserView.update(index, this.mDataModel.getScreenNail(index));
        }
        // Region decoding serves only the current page, so the decoder is invalidated just for
        // that index.
        if (index == mCurrentIndex) {
            mRegionDecoderManager.notifyModelInvalidated();
        }
    }

    @Override
    public int getAlbumMediaCount() {
        return mDataModel.getSize();
    }

    // Callback to convert a data index to the position in the recycler view.
    public void setPositionIndexConverter(PositionIndexConverter positionIndexConverter) {
        mPositionIndexConverter = positionIndexConverter;
    }

    /**
     * Returns one of two fixed flag values depending only on whether the bars are shown.
     */
    public int getFeatureFlag() {
        return mIsShowBars ? 4136 : 4139;
    }

    public void onPhotoChanged(int index) {
        if (!mIsActive) {
            return;
        }
        mCurrentIndex = index;
        // The pager jumps to the corrected index without a scroll animation.
        Optional.ofNullable(mViewPager).ifPresent(viewPager -> viewPager.setCurrentItem(index, false));
        GalleryLog.debug(TAG, "onPhotoChanged, index" + index);
        MediaItem current = null;
        // The current photo is replaced only when one was already set and the model has an item at
        // the new index; otherwise only the index and pager position change.
        if (mCurrentPhoto != null) {
            MediaItem photo = mModel.get(index).orElse(null);
            if (photo != null) {
                MediaItem target;
                GalleryLog.debug(TAG, "previous: " + LogUtils.garbleFileName(mCurrentPhoto.getDisplayName()) + ", version: "
                        + mCurrentPhoto.getDataVersion());
                target = photo;
                updateCurrentPhoto(target);
                current = target;
                GalleryLog.debug(TAG, "current will be:" + LogUtils.garbleFileName(current.getDisplayName())
                        + ", version: " + current.getDataVersion());
            }
        }
        Optional.ofNullable(mViewStubPluginManagement)
                .ifPresent(management -> management.onDetailPhotoChanged());
    }

    public void onPlayVideo(MediaItem item) {
        mVideoController.onPlayVideo(item);
    }

    /**
     * update current video state.
     */
    protected void updateCurrentVideo() {
        mVideoController.updateCurrentVideo(mCurrentPhoto, getCurrentBitmap());
    }

    @Override
    public void onCreateModeCompleted(final ActionBarStateBase newState) {
        super.onCreateModeCompleted(newState);
        mActionBar.setDynamicSplitToolbar(true);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void onCreate(Bundle data) {
        // The working flags are set before the null check, so a null bundle still leaves
        // mIsWorking true while skipping super.onCreate and all initialization below.
        mIsWorking = true;
        mIsFirstEnter = true;
        mPhotoBrowserFavoriteParams = new PhotoBrowserFavoriteParams(new HashMap<>(), false);
        TraceControllerUtils.traceBegin("AbsPhotoPage.onCreate");
        if (data == null) {
            GalleryLog.debug(TAG, "data is null.");
            return;
        }
        super.onCreate();
        mData = data;
        // Registers the auto-rotate settings observer and applies the initial requested
        // orientation; resetOrientation in onDestroy undoes both.
        mOrientationManager = new MyOrientationManager(null);
        mOrientationManager.setupOrientation();
        TraceControllerUtils.traceBegin("AbsPhotoPage.onCreate.createSelectionManager");
        mSelectionManager = createSelectionManager(mActivity);
        TraceControllerUtils.endSection();
        mMenuExecutor = new MenuExecutor(mActivity, mSelectionManager);
        mMenuExecutor.setGlRoot();
        final SafeBundle bundle = new SafeBundle(mData);
        mSetPathString = bundle.getString("media-set-path");
        // index-hint defaults to 0 and replaces any index enter stored; whether the key was
        // present at all decides mIsCurrentIndexExist.
        mCurrentIndex = bundle.getInt("index-hint", 0);
        mIsCurrentIndexExist = bundle.containsKey("index-hint");
        mItemPath = getItemPath(mData);
        // Must follow the bundle parsing above because initializeData reads mSetPathString and
        // mItemPath, and initViewAndData positions the pager at mCurrentIndex.
        initViewAndData(data);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // Extra data from an earlier session is dropped, so setExtraData must be called after
        // onCreate to affect the next back press.
        mExtraData = null;
        registerPhotoBrowserEvent(PhotoBrowseEventBus.SubscribeType.DOUBLE_FINGER_ROTATE);
        registerPhotoBrowserEvent(PhotoBrowseEventBus.SubscribeType.PHOTO_INFO_MORE_STATE);
        registerPhotoBrowserEvent(PhotoBrowseEventBus.SubscribeType.EDIT_STATE);
        TraceControllerUtils.traceEnd();
        mWindowFakeAnimHelper = new WindowFakeAnimHelper(mActivity);
        mWindowFakeAnimHelper.observePhotoBrowseState(this, mPhotoBrowserViewModel);
        mPhotoBrowserViewModel.setIsInBrowser(true);
    }

    /**
     * Built once, with a theme-wrapped context, and reused; the page listener stops its animation
     * when the page changes.
     */
    protected void initHwCollectDrawable() {
        if (mCollectDrawable == null) {
            ContextThemeWrapper context = GalleryUtils.getHwThemeContext(mActivity,
                    "androidhwext:style/Theme.Emui");
            mCollectDrawable = new HwCollectDrawable(context, true, R.drawable.heart_collect,
                    R.drawable.heart_cancel);
        }
    }

    /**
     * The bus is a singleton; checking first keeps this browser from being registered twice for
     * the same type when onCreate runs again.
     */
    private void registerPhotoBrowserEvent(PhotoBrowseEventBus.SubscribeType type) {
        if (!PhotoBrowseEventBus.getInstance().isRegistered(type, this)) {
            PhotoBrowseEventBus.getInstance().register(type, this);
        }
    }

    /**
     * Gets the file path of the current photo; empty when coming from handoff or when no path is available.
     *
     * @return List<String>
     */
    protected List<String> getSelectedFilePaths() {
        // Returns at most one path; a handoff session, a missing current photo and an empty path
        // each give an empty immutable list.
        if (mIsFromHandoff) {
            GalleryLog.debug(TAG, "getHandOffTargetPath: It's from handoff, return null");
            return Collections.emptyList();
        }
        List<String> filePathList = new ArrayList<>(1);
        MediaItem mediaItem = this.mCurrentPhoto;
        if (mediaItem == null) {
            GalleryLog.debug(TAG, "getHandOffTargetPath: mediaItem is null");
            return Collections.emptyList();
        }
        GalleryLog.debug(TAG, "get the file path of current photo: " + LogUtils.garbleFileName(mediaItem.getDisplayName()));
        String filePath = mediaItem.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            GalleryLog.debug(TAG, "getHandOffTargetPath: filePath is null");
            return Collections.emptyList();
        }
        filePathList.add(filePath);
        GalleryLog.debug(TAG, "getHandOffTargetPath: filePathList size " + filePathList.size());
        return filePathList;
    }

    protected SelectionManager createSelectionManager(GalleryContext activity) {
        return new SelectionManager(activity, false);
    }

    /**
     * Resolves mItemPath from mMediaSet at mCurrentIndex when the bundle gave no item path. A
     * camera-merged set is reloaded first and treated as holding exactly one item, so any index
     * other than 0 falls back to 0; likewise index 5 in a set of 3 reads item 0. Returns false
     * when the set is missing or empty or yields no item or path.
     */
    private boolean initItemPath() {
        if (mMediaSet == null) {
            return false;
        }
        if (mIsFromCamera) {
            TraceControllerUtils.traceBegin("AbsPhotoBrowser.initializeData.mMediaSet.reload");
            mMediaSet.reload();
            TraceControllerUtils.traceEnd();
        }
        TraceControllerUtils.traceBegin("AbsPhotoBrowser.initializeData.getMediaItemCount");
        final int itemCount = mIsFromCamera ? 1 : mMediaSet.getMediaItemCount();
        TraceControllerUtils.traceEnd();
        if (itemCount > 0) {
            if (mCurrentIndex >= itemCount) {
                mCurrentIndex = 0;
            }
            TraceControllerUtils.traceBegin("AbsPhotoBrowser.initializeData.mMediaSet.getMediaItem");
            List<MediaItem> items = mMediaSet.getMediaItem(mCurrentIndex, 1);
            TraceControllerUtils.traceEnd();
            if (items.isEmpty()) {
                TraceControllerUtils.traceEnd();
                return false;
            }
            mItemPath = items.get(0).getPath();
            if (mItemPath == null) {
                TraceControllerUtils.traceEnd();
                return false;
            }
        } else {
            TraceControllerUtils.traceEnd();
            return false;
        }
        return true;
    }

    /**
     * Used when no media-set path was given: the item path alone must resolve to a MediaItem,
     * otherwise a load-failure toast is shown and false ends initializeData early.
     */
    private boolean initNullSetPath() {
        if (mItemPath == null) {
            ContextedUtils.showToastQuickly(mActivity, R.string.fail_to_load_image_Toast,
                    Toast.LENGTH_LONG);
            return false;
        }
        TraceControllerUtils.traceBegin("AbsPhotoBrowser.initializeData.getMediaObject 2nd");
        MediaItem item = mActivity.getDataManager().getMediaObject(mItemPath)
                .map(mediaObject -> mediaObject instanceof MediaItem
                        ? (MediaItem) mediaObject : null).orElse(null);
        TraceControllerUtils.traceEnd();

        if (item == null) {
            ContextedUtils.showToastQuickly(mActivity, R.string.fail_to_load_image_Toast,
                    Toast.LENGTH_LONG);
            return false;
        }
        mCurrentPhoto = item;
        return true;
    }

    // bundle: to get params for initialize.
    protected void initializeData(final Bundle bundle) {
        // Reads the launch flags, then resolves the current item either through the named media
        // set or, without one, directly from mItemPath. show-photo-with-anim defaults to true and
        // is checked later by show; local-merge-camera-album puts initItemPath into its one-item
        // camera mode.
        TraceControllerUtils.traceBegin("AbsPhotoBrowser.initializeData");
        mIsFromHandoff = BundleUtils.getBoolean(bundle, "from-handoff", false);
        mIsNeedShowPhotoWithAnim = BundleUtils.getBoolean(bundle, "show-photo-with-anim", true);
        mIsFromCamera = BundleUtils.getBoolean(bundle, "local-merge-camera-album", false);
        if (mSetPathString != null) {
            TraceControllerUtils.traceBegin("AbsPhotoBrowser.initializeData.getMediaSet");
            mMediaSet = mActivity.getDataManager().getMediaSet(mSetPathString).orElse(null);
            TraceControllerUtils.traceEnd();
            mSelectionManager.setSourceMediaSet(mMediaSet);
            GalleryLog.debug(TAG,
                    "initializeData path:" + (mItemPath == null ? "null" : mItemPath.toString()));
            // An item path from the bundle skips the set lookup; if none can be resolved,
            // initialization stops here with mCurrentPhoto still null, which onResume handles
            // through its null-photo branch.
            if (mItemPath == null && !initItemPath()) {
                return;
            }
            boolean isSinglePhoto = BundleUtils.getBoolean(bundle, "is-single-photo-mode", false);
            if (!isSinglePhoto) {
                TraceControllerUtils.beginSection("not from camera create MediaItem");
                MediaObject mediaObject = mActivity.getDataManager().getMediaObject(mItemPath).orElse(null);
                if (mediaObject instanceof MediaItem) {
                    mCurrentPhoto = (MediaItem) mediaObject;
                }
                TraceControllerUtils.endSection();
            }
            // A UriAlbum is fed the launching intent and the resolved path, and the title comes
            // from the intent's EXTRA_TITLE.
            if (mMediaSet instanceof UriAlbum) {
                UriAlbum uriAlbum = (UriAlbum) mMediaSet;
                uriAlbum.initMediaItem(mActivity.getIntent());
                uriAlbum.addItemPath(mItemPath);
                mTitle = BundleUtils.getString(bundle, Intent.EXTRA_TITLE);
            }
            // Looked up again after the UriAlbum setup; in single-photo mode this is the only
            // lookup of the current photo.
            MediaObject mediaObject = mActivity.getDataManager().getMediaObject(mItemPath).orElse(null);
            if (mediaObject instanceof MediaItem) {
                mCurrentPhoto = (MediaItem) mediaObject;
            }
        } else if (!initNullSetPath()) {
            TraceControllerUtils.traceEnd();
            return;
        }

        TraceControllerUtils.traceEnd();
        // On the media-set branch this is reached even when mCurrentPhoto is still null; the
        // report receives whatever item was resolved plus the camera half-fold state.
        ReportToBigDataFromCamera.reportInSinglePhoto(bundle, mCurrentPhoto,
                CameraFoldStateUtils.isCameraHalfFolded(mActivity));
    }

    /**
     * Returns true only when a different item becomes current. Passing the current item again
     * still refreshes the selected facade, and both paths refresh the video state so the
     * controller sees the current bitmap.
     */
    protected boolean updateCurrentPhoto(MediaItem item) {
        TraceControllerUtils.traceBegin("AbsPhotoBrowser.updateCurrentPhoto");
        if (item != null) {
            mCurrentPhotoVersion = item.getDataVersion();
        }
        if (mCurrentPhoto == item) {
            Optional.ofNullable(mSelectedFacade).ifPresent(facade -> facade.update());
            updateCurrentVideo();
            TraceControllerUtils.traceEnd();
            return false;
        }
        mCurrentPhoto = item;
        updateCurrentVideo();
        TraceControllerUtils.traceEnd();
        return true;
    }

    /**
     * Requires mViewPager; initViewAndData calls it only after initViewParameters has loaded the
     * pager.
     */
    public void setViewPagerBackgroundColor(boolean isTransColor) {
        mIsBackgroundTrans = isTransColor;
        mViewPager.setBackgroundColor(isTransColor ? mTransBackgroundColor : mBackgroundColor);
    }

    public void setDelegate(PhotoBrowserContract.PhotoModelDelegate delegate) {
        mPhotoDelegate = delegate;
    }

    public int getViewPagerBackgroundColor() {
        return mIsBackgroundTrans ? mTransBackgroundColor : mBackgroundColor;
    }

    /**
     * Enter page.
     *
     * @param index index for the item to be displayed firstly
     * @param data  information to show the page
     */
    public final void enter(int index, Bundle data) {
        // onCreate replaces this index with the bundle's index-hint (0 when absent), so the bundle
        // decides the starting page.
        GalleryLog.debug(TAG, "called enter. mIsWorking is" + mIsWorking + " position:" + index);
        mCurrentIndex = index;
        onCreate(data);
        TraceControllerUtils.beginSection("PhotoBrowser.createActionBar");
        // On a first start mIsActive is still false here, because start calls onResume only after
        // enter returns.
        if (mIsActive) {
            createActionBar();
        }
        TraceControllerUtils.endSection();
    }

    /**
     * Exit page. If page is not entered, exit will do nothing.
     */
    public final void exit() {
        // Pauses first when active, resets the adapter, then destroys; since onDestroy clears
        // mIsWorking, a second exit returns at once.
        GalleryLog.debug(TAG, "called exit. mIsWorking is" + mIsWorking);
        if (!mIsWorking) {
            return;
        }
        if (mIsActive) {
            onPause();
        }
        mAdapter.reset();
        onDestroy();
    }

    public void setExtraGap(boolean needExtraGap) {
        mIsNeedExtraGap = needExtraGap;
    }

    /**
     * Both layouts must contain photo_browse_root, the browse_viewpager stub and the
     * delete-animation views that initViewParameters looks up.
     */
    protected int getLayoutId() {
        if (mActivity instanceof TvVirtualCastActivity) {
            return R.layout.layout_picture_browse_virtual_cast;
        }
        return R.layout.layout_picture_browse;
    }

    /**
     * set view for notch.
     *
     * @param isInMultiWindow MultiWindowMode
     */
    protected void setViewForNotch(boolean isInMultiWindow) {
        UIUtils.updateLayout(mView, isInMultiWindow);
    }

    /**
     * get the root view.
     *
     * @return ViewGroup for root
     */
    public ViewGroup getPhotoBrowserRoot() {
        return mView;
    }

    /**
     * Runs once per instance: inflates the root synchronously (cancelling any pending async
     * inflation), adds it to mRoot, prepares the animation proxy, then loads the pager from its
     * ViewStub. If the stub fails to load, the method returns with mViewPager unset while the
     * loaded flag is already true, so it is not retried.
     */
    protected void initViewParameters() {
        if (mIsViewParametersLoaded) {
            return;
        }
        mIsViewParametersLoaded = true;
        GalleryLog.debug(TAG, "inflate and add view");
        TraceControllerUtils.beginSection("PhotoBrowser.inflate main view");
        initRootAndAdapter(true);
        mRoot.addView(mView);
        initAnimatorViewAndProxy();
        TraceControllerUtils.endSection();

        Optional<HwViewPager> viewPager = GalleryViewLoader
                .loadViewPager((ViewStub) mView.findViewById(R.id.browse_viewpager));
        if (!viewPager.isPresent()) {
            GalleryLog.debug(TAG, "loadViewPager failed");
            return;
        }
        mViewPager = viewPager.get();
        // Only a pager that implements ICustomViewPager reports back through this browser's
        // ViewPageCallback.
        if (mViewPager instanceof ICustomViewPager) {
            mCustomViewPager = (ICustomViewPager) mViewPager;
            mCustomViewPager.setIgnoreRepeat(true);
            mCustomViewPager.setCallback(this);
        }
        mViewPager.setOffscreenPageLimit(AbsPhotoBrowser.VIEW_PAGER_CACHE);
        mDeletePhotoAnimator.setAnimationView(mActivity, (ViewGroup) mView.findViewById(R.id.page_cover),
                (ImageView) mView.findViewById(R.id.page_disappear),
                (ImageView) mView.findViewById(R.id.page_appear));
        mDeletePhotoAnimator.setBackgroundColor(mTransBackgroundColor);
        initAdapterAndPlugin();
    }

    /**
     * Only PhotoBrowser instances get plugin management; map fragments are removed first, and the
     * manager is added as a lifecycle observer so it receives the ON_CREATE, ON_RESUME, ON_PAUSE
     * and ON_DESTROY events this class dispatches. The page-change listener is added once even if
     * this runs again.
     */
    private void initAdapterAndPlugin() {
        mBrowserView.setAdapter(mAdapter);
        if (this instanceof PhotoBrowser) {
            TraceControllerUtils.beginSection("new PhotoBrowseViewStubPluginManagement");
            removeMapFragments(mActivity);
            mViewStubPluginManagement = new PhotoBrowseViewStubPluginManagement(mActivity, (PhotoBrowser) this,
                    R.id.general_id_map);
            getLifecycle().addObserver(mViewStubPluginManagement);
            mAdapter.get(mCurrentIndex).setPluginManagement(mViewStubPluginManagement);
            TraceControllerUtils.endSection();
        }
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageMargin(UIUtils.dp2Px(mActivity, PAGE_MARGIN));
        if (mPhotoBrowsePageChangeListener == null) {
            mPhotoBrowsePageChangeListener = new PhotoBrowsePageChangeListener();
            mViewPager.addOnPageChangeListener(mPhotoBrowsePageChangeListener);
        }
        VideoPackageManager.getInstance().initVideoPlayerVersion(mActivity);
        if (VideoPackageManager.getInstance().isAppSupportImmersivePlay(mActivity)) {
            // The immersive video track is prepared only when VideoPackageManager reports
            // immersive play support for this activity.
            mVideoController.initVideoTrack(getImmersiveType());
        }
    }

    /**
     * init the root view and the adapter asynchronously.
     */
    protected void initAsyncViewParameters() {
        // The job is submitted under the shared lock, so initRootAndAdapter, which holds the same
        // lock, sees either no job or the submitted one.
        synchronized (INIT_VIEW_LOCK) {
            mInitViewJob = mActivity.getGalleryApplication().getThreadPool().submit(new InitViewJob(), null, 3);
        }
    }

    /**
     * Inflates the root layout and creates the pager adapter, either synchronously from
     * initViewParameters or from InitViewJob. The synchronous path cancels any pending job and
     * then inflates; the asynchronous path does nothing once its job is cancelled, so a
     * synchronous call that takes the lock first stops the job from inflating again. Inflation
     * passes mRoot only for layout parameters; initViewParameters adds the view itself.
     */
    private void initRootAndAdapter(final boolean isSyncInflate) {
        synchronized (INIT_VIEW_LOCK) {
            if (!isSyncInflate && mInitViewJob != null && mInitViewJob.isCancelled()) {
                return;
            }
            if (isSyncInflate && mInitViewJob != null) {
                mInitViewJob.cancel();
            }
            if (!isSyncInflate && mInitViewJob != null && !mInitViewJob.isCancelled()) {
                TraceControllerUtils.beginSection("AsyncInflate photo_browse_root");
                mView = (RelativeLayout) mActivity.getLayoutInflater()
                        .inflate(getLayoutId(), mRoot, false)
                        .findViewById(R.id.photo_browse_root);
                TraceControllerUtils.endSection();
            } else if (isSyncInflate) {
                TraceControllerUtils.beginSection("AsyncInflate photo_browse_root");
                mView = (RelativeLayout) mActivity.getLayoutInflater()
                        .inflate(getLayoutId(), mRoot, false)
                        .findViewById(R.id.photo_browse_root);
                TraceControllerUtils.endSection();
            }
            if (isSyncInflate || (mInitViewJob != null && !mInitViewJob.isCancelled())) {
                TraceControllerUtils.beginSection("AsyncInit PhotoBrowsePaperAdapter");
                mAdapter = new PhotoBrowsePaperAdapter(mActivity, this);
                TraceControllerUtils.endSection();
            }
        }
    }

    /**
     * The animation views come from a ViewStub in mRoot, which can be inflated only once, hence
     * the null check; the round image id is used in sub-display mode. A new ProxyAnimator is built
     * on every call and picks up the current extra-gap setting.
     */
    private void initAnimatorViewAndProxy() {
        if (mExpandedView == null || mBlankView == null) {
            final ViewStub animationView = (ViewStub) mRoot.findViewById(R.id.animation_view);
            mExpandedView = animationView.inflate().findViewById(
                    ProductShape.isInBalSubDisplayMode() ? R.id.img_anim_round : R.id.img_anim);
            Optional.ofNullable(mExpandedView).ifPresent(
                    view -> view.setOnClickListener(clickedView -> GalleryLog.debug(TAG, "thumb clicked in animation")));
            mBlankView = mRoot.findViewById(R.id.blank_view);
            Optional.ofNullable(mBlankView).ifPresent(
                    view -> view.setOnClickListener(clickedView -> GalleryLog.debug(TAG, "blank clicked in animation")));
        }
        mExpandedView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mProxyAnimator = new ProxyAnimator(this, mView, mExpandedView, mBlankView);
        mProxyAnimator.setExtraGap(mIsNeedExtraGap);
    }

    /**
     * Order matters: data first so mCurrentPhoto and mItemPath are known, then views so mAdapter
     * and mViewPager exist, then the data adapter is sized from the model before the current photo
     * is placed. With a known index the pager jumps there; without one the model receives the path
     * and DataListener finds the index later.
     */
    protected void initViewAndData(final Bundle data) {
        GalleryLog.debug(TAG,
                "initViewAndData is called" + mIsCurrentIndexExist + " mCurrentIndex:" + mCurrentIndex);
        TraceControllerUtils.beginSection("AbsPhotoBrowser.initViewAndData");
        initializeData(data);
        TraceControllerUtils.beginSection("AbsPhotoBrowser.initView");
        initViewParameters();
        enableAnimation(mCurrentIndex, mAdapter.getCount(), mIsActive, true);

        setViewForNotch(MultiWindowStatusHolder.isInMultiWindowMode());
        TraceControllerUtils.endSection();
        mVideoController.resetVideoTrack(mCurrentPhoto);
        mDataModel.setSize(mModel.size());
        if (mCurrentPhoto != null) {
            if (mIsCurrentIndexExist) {
                mDataModel.setCurrentPhoto(mCurrentPhoto, mCurrentIndex);
            }
            mAdapter.get(mCurrentIndex).setCurrentMediaItem(mCurrentPhoto);
        }
        if (mIsCurrentIndexExist) {
            mViewPager.setCurrentItem(mCurrentIndex);
        } else {
            mModel.setInitPath(mCurrentIndex, mItemPath);
        }
        setViewPagerBackgroundColor(true);
        TraceControllerUtils.endSection();
    }

    /**
     * Clears any earlier queued refresh before queuing this one, so at most one adapter refresh is
     * held at a time.
     */
    protected void onDataSetChanged() {
        mPendableDataSetChange.clear();
        mPendableDataSetChange.execute(mAdapter::notifyDataSetChanged);
    }

    @Override
    public void onRotateUpdate(final int angle) {
        if (mCurrentPhoto != null) {
            mSweepAngle = angle;
        }
    }

    @Override
    public void onClearRotate() {
        mSweepAngle = 0;
    }

    /**
     * Combines the rotate-gesture angle with the current photo; used when a pull-down starts.
     */
    private int getDisplayRotation() {
        return PhotoBrowserHelper.getDisplayRotation(mSweepAngle, mCurrentPhoto);
    }

    /**
     * Receives every message posted to mHandler, including the ones onResume sends when no current
     * photo exists; this class ignores them all.
     */
    protected void onHandleMessage(Message message) {
    }

    /**
     * notify threads that wait for Object lock.
     */
    protected void notifyWaitThread() {
    }

    public void setIsNeedDataIndexToPosition(boolean needConvert) {
        mIsNeedDataIndexToPosition = needConvert;
    }

    /**
     * Asks the model to load six items on either side of the current index, clamped to [0, size].
     * For index 3 among 100 items that is 0 to 9; for index 98 it is 92 to 100. Skipped while the
     * starting index is still unknown.
     */
    private void updateActiveWindow() {
        if (!mIsCurrentIndexExist) {
            return;
        }
        final int size = mModel.size();
        int start = Utils.clamp(mCurrentIndex - 6, 0, size);
        int end = Utils.clamp(mCurrentIndex + 6, start, size);
        PhotoBrowserContract.setActiveWindowNotShrink(mModel, start, end);
    }

    /**
     * The manager is created once, but its data provider is replaced on every drag so it reads
     * this browser's current state.
     */
    private void initDragManager() {
        if (mDragViewManager == null) {
            mDragViewManager = new DragViewManager(mActivity, mActivity, mSelectionManager);
        }
        DragViewManager.DragDataProvider onDragDataProvider = new AbsPhotoBrowserDragDataProvider(this);
        mDragViewManager.setDragDataProvider(onDragDataProvider);
    }

    public boolean isFirstEnter() {
        return mIsFirstEnter;
    }

    protected void firstEnterShowToast() {
    }

    public boolean isShowBars() {
        return mIsShowBars;
    }

    /**
     * Public entry that returns early when bars are already hidden; the protected overload
     * notifies listeners without that check.
     */
    public void hideBars() {
        if (!mIsShowBars) {
            return;
        }
        hideBars(false);
    }

    @Override
    protected void hideBars(boolean needAnimation) {
        notifyBarsVisibleChanged(false, needAnimation);
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * True while a delayed enter starter is queued and has not yet run.
     */
    private boolean hasPendingRequest() {
        return mPendingStarter != null && !mPendingStarter.isDone();
    }

    /**
     * While a pull-down is active, action-bar item clicks are swallowed.
     */
    @Override
    public boolean onInterceptActionItemClick(Action action) {
        GalleryLog.debug(TAG, "intercept action click " + mIsPullDownValid);
        return mIsPullDownValid;
    }

    @Override
    public boolean onBackPressed() {
        return onBackPressed(true, false);
    }

    /**
     * Returns true when the browser consumed the back press. When inactive it defers to the base
     * class unless the camera alpha animation was requested; when not working it stays only while
     * a delayed enter starter is pending. Otherwise it plays or skips the close animation, exits,
     * resets the browsing state, notifies the quit listener and returns true.
     */
    public boolean onBackPressed(boolean sendEvent, boolean isCameraBackNeedAlphaAnimation) {
        GalleryLog.debug(TAG, "onBackPressed mIsActive:" + mIsActive + " isWorking" + mIsWorking);
        // Undoes any freeze that onTouchingStart applied to the loader before leaving.
        if (mModel instanceof AlbumDataLoader) {
            ((AlbumDataLoader) mModel).unfreezeByTouching();
        }
        if (!mIsActive && !isCameraBackNeedAlphaAnimation) {
            return super.onBackPressed();
        }
        if (!mIsWorking) {
            if (hasPendingRequest()) {
                GalleryLog.debug(TAG, "not working, but has pending request, will stay here");
                return true;
            } else {
                return false;
            }
        }
        // Pending unfavourite jobs are carried out before the browser closes.
        if (FavoriteOperation.getInstance().hasCancelFavoriteJob()) {
            FavoriteOperation.getInstance().executeAllCancelFavorite(mActivity);
        }
        // Single-photo mode, extra data set through setExtraData, and returning from video play
        // each skip the thumbnail close animation.
        if (BundleUtils.getBoolean(mData, "is-single-photo-mode", false) || getExtraData() != null
                || mVideoController.isBackingFromVideoPlay()) {
            GalleryLog.debug(TAG, " onBackPressed without closeAnimation");
        } else {
            startCloseAnimation();
        }
        if (mCurrentPhoto instanceof RemoteMedia) {
            DistributeSharePolicy.getDistributeShareFeatureInstance(getContext().getApplicationContext())
                    .clearDownloadedLcdCache(getContext());
        }
        // exit runs onPause and onDestroy; the flags set after it leave the browser ready for the
        // next start with bars visible again.
        exit();
        if (sendEvent) {
            cancelPullDown();
        }
        mIsActive = false;
        mPhotoBrowserViewModel.setIsActive(false);
        mIsShowBars = true;
        mPhotoBrowserFavoriteParams.getFavoriteMenuUserOperationMap().clear();
        mPhotoBrowserFavoriteParams.setAnimating(false);
        notifyPhotoBrowserQuitListener();
        if (SubDisplayPhotoBrowserUtils.isContinueFromSubDisplay(mActivity.getIntent())) {
            SubDisplayPhotoBrowserUtils.jumperToCamera(mActivity, isCameraBackNeedAlphaAnimation);
        }
        mBrowserView.hideLoadingProgressBar(mCurrentIndex);
        return true;
    }

    /**
     * Notify the quit listener that the photo browser is quit.
     */
    public void notifyPhotoBrowserQuitListener() {
        Optional.ofNullable(mOnPhotoBrowserQuitListener).ifPresent(listener -> listener.onPhotoBrowserQuit());
    }

    /**
     * Ignores null values and indexes outside 0..1; the two-slot array is created on first use, so
     * a single call leaves the other slot null.
     */
    public void setExtraData(Parcelable obj, int index) {
        if (obj == null || index < 0 || index >= BROWSER_EXTRA_DATA_INDEX_MAX) {
            return;
        }
        if (mExtraData == null) {
            mExtraData = new Parcelable[BROWSER_EXTRA_DATA_INDEX_MAX];
            mExtraData[0] = null;
            mExtraData[1] = null;
        }
        mExtraData[index] = obj;
    }

    Parcelable[] getExtraData() {
        return mExtraData;
    }

    /**
     * Judge whether view pager can open immersive video play.
     *
     * @param item MediaItem
     * @return true - can open, false - otherwise.
     */
    public boolean isSupportImmersiveVideoPlay(MediaItem item) {
        // Returns false here; updatePhoto, getCurrentBitmap and getVideoParam all branch on this
        // answer.
        return false;
    }

    protected boolean isNoActionBar() {
        return false;
    }

    boolean inEditorMode() {
        return false;
    }

    /**
     * Hit rect of the animation image relative to its parent; an empty rect when the root or the
     * image is missing.
     */
    public Rect getExpandViewRect() {
        Rect rect = new Rect();
        Optional.ofNullable(getPhotoBrowserRoot())
                .map(root -> root.findViewById(ProductShape.isInBalSubDisplayMode() ? R.id.img_anim_round : R.id.img_anim))
                .ifPresent(target -> {
                    if (target instanceof View) {
                        ((View) target).getHitRect(rect);
                    }
                });
        return rect;
    }

    /**
     * Re-applies the notch layout and the video track layout after rotation or resize; the window
     * animation helper records the new rotation only when it cannot run its fake animation, then
     * decides on the default window animation.
     */
    @Override
    public void onConfigurationChanged(final Configuration config) {
        setViewForNotch(MultiWindowStatusHolder.isInMultiWindowMode());
        if (ProductShape.isLargeFoldableProduct()) {
            setScreenFlags();
        }
        mVideoController.updateVideoTrackLayout();
        if (mWindowFakeAnimHelper != null) {
            if (!mWindowFakeAnimHelper.canDoFakeAnim()) {
                mWindowFakeAnimHelper.updateLastRotation();
            }
            mWindowFakeAnimHelper.determineRemoveOrRecoverDefaultWindowAnim();
        }
    }

    @Override
    public void onMultiWindowModeChanged(final boolean multiWindowMode) {
        setViewForNotch(multiWindowMode);
        setScreenFlags();
        GalleryLog.debug(TAG, "onMultiWindowModeChanged isInMultiWindowMode: " + multiWindowMode);
    }

    @Override
    public void onNavigationBarChanged(boolean isShow, int barHeight) {
        mVideoController.updateVideoTrackLayout();
    }

    /**
     * Does nothing while canShowBars is false, that is while the action bar is disallowed.
     */
    public void showBars() {
        if (!canShowBars()) {
            return;
        }
        showBars(false);
    }

    @Override
    protected void showBars(boolean needAnimation) {
        notifyBarsVisibleChanged(true, needAnimation);
    }

    public void setOnPhotoBrowserQuitListener(final OnPhotoBrowserQuitListener listener) {
        mOnPhotoBrowserQuitListener = listener;
    }

    /**
     * Bars are hidden only as part of closing details that were showing.
     */
    protected void hideDetailAndBars() {
        if (mIsShowDetails) {
            hideDetails();
            hideBars(true);
        }
    }

    /**
     * show a page. Affect calling this method only if page is entered.
     */
    protected void show() {
        // Bails out when the model has no valid item at the current index and an animated entry is
        // expected. During an enter animation the pager stays hidden until the animation calls
        // setBrowseViewVisible. Without a media-set path, the current photo is taken from the
        // model at this index.
        GalleryLog.debug(TAG, "show");
        if (mModel.isInValid(mCurrentIndex) && mIsNeedShowPhotoWithAnim) {
            GalleryLog.debug(TAG, "PhotoBrowser mDataLoader null or enterItem not valid, return");
            return;
        }
        mIsActive = true;
        mPhotoBrowserViewModel.setIsActive(true);
        if (mIsNeedShowPhotoWithAnim && mIsInAnimation) {
            invisiblePhotoBrowse();
        } else {
            setBrowseViewVisible();
        }
        mAdapter.notifyDataSetChanged();
        if (mSetPathString == null) {
            MediaItem currentItem = mModel.get(mCurrentIndex).orElse(null);
            updateCurrentPhoto(currentItem);
        }
    }

    /**
     * Start page if it has not been working yet. Otherwise it will do nothing.
     *
     * @param index index for the item to be displayed firstly
     * @param bundle information to show the page
     */
    @Override
    public final void start(int index, Bundle bundle) {
        // Ignored while already working or without a bundle. After entering, a view report is
        // sent: two special file types go through an FovModePolicy job on the thread pool, every
        // other item is reported directly with FovMode 0. It then resumes unless already active.
        GalleryLog.debug(TAG,
                "called start mIsActive is " + mIsActive + " mIsWorking is" + mIsWorking + " data:" + bundle);
        if (mIsWorking || bundle == null) {
            return;
        }
        mViewTime = System.currentTimeMillis();
        firstEnterShowToast();
        enter(index, bundle);
        MediaItem item = mDataModel.getMediaItem(index);
        String from = ReportToBigDataUtils.getMediaType(item);
        if (item != null && (item.getSpecialFileType() == 53
                || item.getSpecialFileType() == 54)) {
            FovModePolicy.ReportBigDataJob job = new FovModePolicy.ReportBigDataJob(item, from);
            mActivity.getThreadPool().submit(job);
        } else {
            JsonObject clickParams = new JsonObject();
            clickParams.addProperty("From", from);
            clickParams.addProperty("FovMode", 0);
            ReportToBigDataUtils.report(36, clickParams.toString());
        }
        if (!mIsActive) {
            onResume();
        }
    }

    /**
     * return whether page is working. After enter and before exit, page will be working.
     *
     * @return true if the page is working, otherwise return false.
     */
    @Override
    public final boolean isWorking() {
        return mIsWorking;
    }

    /**
     * Saves the user's fingerprint slide switch value and forces the switch on while browsing;
     * onPause writes the saved value back.
     */
    private void fingerprintProcess() {
        if (!onFingerprintKeyActivated()) {
            return;
        }
        mTmpFpSlideSwitch = GalleryUtils.getFingerprintSlideSwitchStatus(mActivity);
        GalleryLog.debug(TAG, String.format(Locale.ROOT, "onResume temp value is %d , "
                + "set Settings.System.fingerprint_slide_switch on ", mTmpFpSlideSwitch));
        GalleryUtils.triggerFingerprintSlideSwitch(mActivity, 1);
    }

    /**
     * Only a working, inactive browser resumes. It resumes data listening and loading, schedules
     * texture preparation 250 ms later unless in editor mode, then marks itself active. With no
     * current photo it sends one of two messages to mHandler (at once for shortcut launches,
     * otherwise after 100 ms) and stops; otherwise, unless the video controller says the browser
     * need not show, it lays out, shows and dispatches ON_RESUME.
     */
    @Override
    public void onResume() {
        GalleryLog.debug(TAG, "onResume is called, mIsActive:" + mIsActive + " mIsWorking:" + mIsWorking);
        if (mIsActive || !mIsWorking) {
            return;
        }
        startSwingService();
        DisplayEngine.setScene(DisplayEngine.SceneAction.ENTER_FULL_SCREEN);
        TraceControllerUtils.traceBegin("AbsPhotoPage.onResume");
        mDataListener.resume();
        mDataModel.resume();
        Optional.ofNullable(mSelectedFacade).ifPresent(facade -> facade.onResume());
        if (!inEditorMode()) {
            mHandler.postDelayed(() -> mRegionDecoderManager.prepareTextures(), 250);
        }
        super.onResume();
        mIsActive = true;
        mPhotoBrowserViewModel.setIsActive(true);

        // Read again on each resume from the stored bundle.
        mIsFromCamera = BundleUtils.getBoolean(mData, "local-merge-camera-album", false);

        if (mCurrentPhoto == null) {
            if (BundleUtils.getBoolean(mData, "from-shortcut", false)) {
                mHandler.sendEmptyMessage(70);
            } else {
                mHandler.sendEmptyMessageDelayed(50, 100);
                GalleryLog.debug(TAG, "onResume send MSG_FINISH_STATE");
            }
            TraceControllerUtils.traceEnd();
            return;
        }

        if (!mVideoController.isNeedShowPhotoBrowser()) {
            TraceControllerUtils.traceEnd();
            return;
        }
        setViewForNotch(MultiWindowStatusHolder.isInMultiWindowMode());
        fingerprintProcess();
        TraceControllerUtils.traceBegin("AbsPhotoPage.initializeData.setMediaItemScreenNail block");
        show();
        mVideoController.onResume();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        TraceControllerUtils.traceEnd();
        // Closes the show section and then the section opened at the top of the method.
        TraceControllerUtils.traceEnd();
    }

    /**
     * Runs at most once per launch: seeks the video controller to the intent's progress (0 when
     * absent), plays the current photo and clears the flag.
     */
    private void continueToPlayVideo() {
        if (!mIsContinueAndPlayingVideo) {
            return;
        }
        if (mActivity != null) {
            SafeIntent intent = new SafeIntent(mActivity.getIntent());
            long videoProgress = BundleUtils.getLong(intent.getExtras(),
                "videoPlayProgress", 0L);
            mVideoController.setVideoProgress(videoProgress);
            onPlayVideo(mCurrentPhoto);
            mIsContinueAndPlayingVideo = false;
            GalleryLog.debug(TAG, "continueToPlayVideo: videoProgress = " + videoProgress);
        }
    }

    /**
     * Mirrors onResume: stops data listening and loading, frees textures, deactivates, clears
     * favourite state, restores the fingerprint switch when the key is active, stops the swing
     * service and dispatches ON_PAUSE.
     */
    @Override
    public void onPause() {
        GalleryLog.debug(TAG, "onPause");
        super.onPause();

        mDataListener.pause();
        mDataModel.pause();
        mRegionDecoderManager.freeTextures();
        Optional.ofNullable(mSelectedFacade).ifPresent(facade -> facade.onPause());

        mIsActive = false;
        mPhotoBrowserViewModel.setIsActive(false);
        mPhotoBrowserFavoriteParams.getFavoriteMenuUserOperationMap().clear();
        mPhotoBrowserFavoriteParams.setAnimating(false);
        mMenuExecutor.pause();
        DisplayEngine.setScene(DisplayEngine.SceneAction.EXIT_FULL_SCREEN);
        if (onFingerprintKeyActivated()) {
            GalleryLog.debug(TAG, String.format(Locale.ROOT, "onPause set Settings.System.fingerprint_slide_switch " +
                    "to %d ", mTmpFpSlideSwitch));
            GalleryUtils.triggerFingerprintSlideSwitch(mActivity, mTmpFpSlideSwitch);
            mTmpFpSlideSwitch = 0;
        }
        mBrowserView.hideLoadingProgressBar(mCurrentIndex);
        stopSwingService();
        mVideoController.onPause();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    /**
     * Tears down what onCreate set up: cancels pending async inflation, leaves the event bus,
     * restores orientation, stops dragging, drops queued refreshes and handler messages, and
     * destroys the data adapter. Clearing mIsWorking makes a later exit return at once and lets
     * start run again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInitViewJob != null) {
            mInitViewJob.cancel();
        }
        if (PhotoBrowseEventBus.getInstance().isRegistered(PhotoBrowseEventBus.SubscribeType.DOUBLE_FINGER_ROTATE, this)) {
            PhotoBrowseEventBus.getInstance().unregister(PhotoBrowseEventBus.SubscribeType.DOUBLE_FINGER_ROTATE, this);
            // The rotate angle is reset here only when the rotate subscription actually existed.
            mSweepAngle = 0;
        }
        unregisterPhotoBrowserEvent(PhotoBrowseEventBus.SubscribeType.PHOTO_INFO_MORE_STATE);
        unregisterPhotoBrowserEvent(PhotoBrowseEventBus.SubscribeType.EDIT_STATE);
        GalleryLog.debug(TAG, "onDestroy is called, mIsActive:" + mIsActive + " mIsWorking:" + mIsWorking);
        mIsWorking = false;
        Optional.ofNullable(mOrientationManager).ifPresent(manager -> manager.resetOrientation());
        if (mDragViewManager != null) {
            mDragViewManager.stop();
            mDragViewManager = null;
        }
        mPendableDataSetChange.clear();
        mDeletedItem = null;
        mOrientationManager = null;
        mHandler.removeCallbacksAndMessages(null);
        mMenuExecutor.dismissAlertDialog();
        MediaItem.clearThumbPool();
        mDataModel.destroy();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mVideoController.onDestroy();
        Optional.ofNullable(mPhotoBrowserViewModel).ifPresent(PhotoBrowserViewModel::resetState);
        VideoPlayGestureService.unregisterGestureCallback();
    }

    private void unregisterPhotoBrowserEvent(PhotoBrowseEventBus.SubscribeType type) {
        if (PhotoBrowseEventBus.getInstance().isRegistered(type, this)) {
            PhotoBrowseEventBus.getInstance().unregister(type, this);
        }
    }

    /**
     * toggle show bars. Base class is enough
     *
     * @return true if toggle action bar state, otherwise return false
     */
    protected boolean toggleBars() {
        // Protected DRM content of the video media type without rights keeps its bars unchanged
        // and only gets an accessibility announcement. Otherwise one tap closes details when open,
        // else hides or shows the bars, and the new state is announced with a 1-based position.
        final MediaItem item = mCurrentPhoto;
        if (item == null) {
            GalleryLog.warning(TAG, "item is null when switch action bar show status");
            return false;
        }
        final boolean isProtected = (item.getSupportedOperations() & 0x80L) != 0;
        final boolean isDrmVideo = item.isDrm() && (item.getMediaType() == 4);
        if (isProtected && isDrmVideo && !item.getRight()) {
            mBrowserView.announceForAccessibility(mViewPager, item, mCurrentIndex + 1, mIsShowBars, true);
            return false;
        }
        if (mIsShowDetails) {
            hideDetails();
        } else {
            if (mIsShowBars) {
                hideBars();
            } else {
                if (canShowBars()) {
                    ReportToBigDataUtils.report(139);
                    showBars();
                }
            }
        }
        mBrowserView.announceForAccessibility(mViewPager, mCurrentPhoto, mCurrentIndex + 1, mIsShowBars, true);
        return true;
    }

    protected boolean canShowBars() {
        return mIsActionBarAllowed;
    }

    /**
     * Only pointer-class sources are examined, and among them only scroll actions are handled;
     * everything else goes to the base class.
     */
    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        if (event == null || (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) == 0) {
            return super.onGenericMotionEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            GalleryLog.debug(TAG, "onGenericMotionEvent: action scroll.");
            return dealMouseScrollEvent(event);
        }
        GalleryLog.debug(TAG, "event do not care: " + event.toString());
        return super.onGenericMotionEvent(event);
    }

    /**
     * Always consumes the event. Within ROLL_GAP of the last accepted event nothing happens.
     * Otherwise the axis with the larger magnitude decides the direction: for h = 0.2 and v = -1.0
     * the vertical -1.0 wins and a negative value moves to the next picture; for h = 2.0 and v =
     * 0.5 the horizontal 2.0 moves back.
     */
    private boolean dealMouseScrollEvent(final MotionEvent event) {
        final long currentTime = System.currentTimeMillis();
        final long duration = currentTime - mLastEventTimeMs;

        // Get the horizontal and vertical scroll values from the generic motion event.
        float horizontalAxisValue = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
        float verticalAxisValue = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        GalleryLog.debug(TAG, "hAxisValue: " + horizontalAxisValue + ", vAxisValue: " + verticalAxisValue);
        if (isValidEvent(duration, currentTime)) {
            float sortingCriteria = verticalAxisValue;
            if (Math.abs(horizontalAxisValue) > Math.abs(verticalAxisValue)) {
                sortingCriteria = horizontalAxisValue;
            }
            if (sortingCriteria < 0) {
                GalleryLog.debug(TAG, "roll down, slide to next picture");
                switchPicture(true);
            } else {
                GalleryLog.debug(TAG, "roll up, slide to pre picture");
                switchPicture(false);
            }
        }
        return true;
    }

    /**
     * Accepts the first event, or one arriving more than 300 ms after the last accepted one, and
     * only then moves the timestamp. With events every 100 ms after an accepted one at time t,
     * those at t+100 to t+300 are dropped and t+400 is accepted, since the gap must exceed 300.
     */
    private boolean isValidEvent(final long duration, final long currentTime) {
        if (mLastEventTimeMs == 0 || duration > ROLL_GAP) {
            mLastEventTimeMs = currentTime;
            return true;
        }
        return false;
    }

    private boolean isVideo() {
        return mCurrentPhoto != null && mCurrentPhoto.getMediaType() == 4;
    }

    /**
     * Key code 714 on a video plays it, unless photo-more is open; every other key goes to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent != null && !isInPhotoMore() && keyCode == 714
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN && isVideo()) {
            onPlayVideo(mCurrentPhoto);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * Plays the current video when the center key is pressed, otherwise passes the event on.
     *
     * @param event It is for receiving key event from activity
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            GalleryLog.debug(TAG, "dispatchKeyEvent event is null.");
            return false;
        }
        GalleryLog.debug(TAG, "keyCode: " + event.getKeyCode() + ", event: " + event);
        // A D-pad center press on a video starts playback instead of reaching the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN && isVideo()) {
            onPlayVideo(mCurrentPhoto);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides bars with animation, paints the navigation bar with the album background colour,
     * closes details and switches the pager to the transparent background.
     */
    public void beginToEnterPhotoMore() {
        GalleryLog.debug(TAG, "now beginToEnterPhotoMore.");
        hideBars(true);
        UIUtils.setNavigationBarColor(mActivity.getWindow(),
                mActivity.getResources().getColor(R.color.album_background));
        hideDetailAndBars();
        setViewPagerBackgroundColor(true);
    }

    /**
     * check if pluginmanagement exist, and it is on photomore.
     *
     * @return boolean, it has been used in code.
     */
    public boolean isInPhotoMore() {
        return mViewStubPluginManagement != null && mViewStubPluginManagement.isInPhotoMore();
    }

    public boolean isSupportPhotoMore() {
        return false;
    }

    /**
     * base page on page select callback.
     *
     * @param pagePosition the position of current page.
     */
    protected void onPageSelected(int pagePosition) {
        // Called from the page listener after the new facade is active. When a delegate exists it
        // updates the sliding window and, if the delegate asks, scrolls the originating
        // RecyclerView so the matching item becomes fully visible: an item entirely off screen is
        // first jumped to, then smooth-scrolled into place.
        GalleryLog.debug(TAG, "AbsPhotoBrowser: onPageSelected callback:" + pagePosition);
        if (isSupportPhotoMore() && mViewStubPluginManagement != null) {
            mViewStubPluginManagement.setCurrentMediaItem();
        }
        if (mPhotoDelegate == null) {
            return;
        }
        mPhotoDelegate.updateSlingWindow(pagePosition);
        if (mPhotoDelegate.needScrollToPosition()) {
            int checkPosition = mPhotoDelegate.getTargetPosition(pagePosition);
            if (!isPositionCompleteVisible(mJumpFromRecyclerView, checkPosition)) {
                if (isPositionCompleteInVisible(mJumpFromRecyclerView, checkPosition)) {
                    mJumpFromRecyclerView.scrollToPosition(checkPosition);
                }
                mJumpFromRecyclerView.smoothScrollToPosition(checkPosition);
            }
        }
    }

    /**
     * Only LinearLayoutManager and its subclasses are examined; any other layout manager reports
     * false, which leads onPageSelected to scroll.
     */
    private boolean isPositionCompleteVisible(RecyclerView recyclerView, int checkPosition) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstItemCompletePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastItemCompletePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if ((checkPosition >= firstItemCompletePosition) && (checkPosition <= lastItemCompletePosition)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the position lies wholly outside the partially visible range; false for other
     * layout managers, so they get only the smooth scroll.
     */
    private boolean isPositionCompleteInVisible(RecyclerView recyclerView, int checkPosition) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            if ((checkPosition < firstItemPosition) || (checkPosition > lastItemPosition)) {
                return true;
            }
        }
        return false;
    }

    /**
     * start enter animation with an empty runnable.
     *
     * @param position           list position
     * @param enterItem          media item
     * @param currentThumbView   current view
     * @param hasHeaderInRv      whether the recycler view has a header
     * @param translucentPadding scale of the enter animation
     * @return true, if correct start
     */
    public boolean startEnterAnimation(int position, MediaItem enterItem, View currentThumbView,
                                       boolean hasHeaderInRv, float translucentPadding) {
        return startEnterAnimation(position, enterItem, currentThumbView,
                hasHeaderInRv, translucentPadding, () -> {
                });
    }

    /**
     * start enter animation.
     *
     * @param position           list position
     * @param enterItem          media item
     * @param currentThumbView   current view
     * @param hasHeaderInRv      whether the recycler view has a header
     * @param translucentPadding scale of the enter animation
     * @param runnable the runnable
     * @return true, if correct start
     */
    public boolean startEnterAnimation(int position, MediaItem enterItem, View currentThumbView,
                                       boolean hasHeaderInRv, float translucentPadding, Runnable runnable) {
        // The thumb view and header flag are stored even when the call then refuses because an
        // animation is running. An EnterAnimationSetter job runs on the thread pool, reusing the
        // thumb's tagged image request, with a RunnableForEnterAnimation to run with its bitmap; a
        // fallback starter is posted for the enter duration and that runnable removes it if it
        // runs first. Views are inflated here only when a thumb view exists.
        if (enterItem == null) {
            GalleryLog.debug(TAG, "startEnterAnimation failed, item is null.");
            return false;
        }
        mCurrentThumbView = currentThumbView;
        mIsHasHeaderInRecyclerView = hasHeaderInRv;
        if (mIsInAnimation) {
            GalleryLog.debug(TAG, "startEnterAnimation, in Animation, return");
            return false;
        }
        setInAnimation(true);
        // Only one bitmap job is kept; a previous one is cancelled.
        if (mAnimationFuture != null) {
            GalleryLog.debug(TAG, "cancel pre job when enter");
            mAnimationFuture.cancel();
        }

        mDirectShowInfo.setPath(enterItem.getPath().toString(), enterItem.getDataVersion());
        AnimatorUtils.EnterAnimationSetter job = new AnimatorUtils.EnterAnimationSetter(enterItem,
                new RunnableForEnterAnimation(position, translucentPadding, runnable), mDirectShowInfo);
        Optional<Object> request = UIUtils.findTagTraversal(mCurrentThumbView, R.id.id_tag_image_request);
        request.ifPresent(requestObj -> {
            if (requestObj instanceof ImageRequest) {
                job.setImageRequest((ImageRequest) requestObj);
            }
        });
        TraceControllerUtils.traceBegin("startEnter#AnimationTask");
        mAnimationFuture = mActivity.getThreadPool().submit(job, job);
        TraceControllerUtils.traceEnd();
        GalleryLog.debug(TAG, "startEnterAnimation, submit EnterAnimationSetter");
        // Fallback that still runs the caller's runnable after the enter duration if the bitmap
        // job has not started the animation; on lite products it also reveals the real browse
        // view.
        mPendingStarter = new AnimatorUtils.PendingRequest(() -> {
            runnable.run();
            if (SystemPropertiesManager.getInstance().isLiteProduct()) {
                // show the real browse view.
                setBrowseViewVisible();
            }
        });
        mHandler.postDelayed(mPendingStarter, ProxyAnimator.getEnterDuration());
        TraceControllerUtils.beginSection("initViewParameters");
        Optional.ofNullable(mCurrentThumbView).ifPresent(view -> initViewParameters());
        TraceControllerUtils.endSection();
        GalleryPool.clearPools();
        Optional.ofNullable(mPhotoBrowserViewModel).ifPresent(model -> {
            model.setIsInBrowser(true);
        });
        return true;
    }

    public void setCurrentRecyclerView(final RecyclerView recyclerView) {
        mJumpFromRecyclerView = recyclerView;
    }

    /**
     * set real browse view visible.
     *
     * @param needShowBars true means show bars after browse view ready.
     */
    public void setBrowseViewVisible(boolean needShowBars) {
        // The animation state ends first, even when inactive. When active it shows bars unless
        // there is no action bar, the video controller wants them hidden or the caller declined,
        // hides and clears the animation image, swaps the pager in for the source list, and runs
        // the video update that was waiting for this point.
        GalleryLog.debug(TAG, "setting BrowseView Visible.");
        setInAnimation(false);

        // check if browse view is active
        if (!mIsActive) {
            GalleryLog.debug(TAG, "BrowseView is not active.");
            return;
        }

        if (!isNoActionBar() && !mVideoController.isIsNeedHideBars() && needShowBars) {
            showBars(false);
        }

        // hide the animation view
        final ImageView animationView = (ImageView) mRoot.findViewById(R.id.img_anim);
        if (animationView != null) {
            animationView.setVisibility(View.GONE);
            animationView.setImageBitmap(null);
        }
        Optional.ofNullable(mViewPager).ifPresent(viewPager -> visiblePhotoBrowse());
        executePendingVideoUpdateTask();
    }

    /**
     * set real browse view visible.
     * Default is show bars after browse view ready.
     */
    public void setBrowseViewVisible() {
        setBrowseViewVisible(true);
    }

    /**
     * Hide the browse view.
     */
    public void setBrowseViewInVisible() {
        // While inactive, hiding is allowed only when returning from video play.
        if (!mIsActive && !mVideoController.isBackingFromVideoPlay()) {
            return;
        }
        Optional.ofNullable(mViewPager).ifPresent(viewPager -> invisiblePhotoBrowse());
    }

    public GalleryActionBar getActionBar() {
        return mActionBar;
    }

    public Optional<View> getVideoTrackLayout() {
        return mVideoController.getVideoTrackLayout();
    }

    /**
     * Lite products with soft-light animation take their own path. Without a current photo, or
     * while another animation runs, the pager is simply hidden. Otherwise the source list is made
     * visible again and the current bitmap animates back to its thumbnail.
     */
    private void startCloseAnimation() {
        if (SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()) {
            startCloseAnimationForSoftLight();
            return;
        }
        if (mCurrentPhoto == null) {
            invisiblePhotoBrowse();
            return;
        }
        if (mIsInAnimation) {
            invisiblePhotoBrowse();
            return;
        }
        setInAnimation(true);
        changeJumpFromRecyclerViewVisibility(View.VISIBLE);
        final Bitmap bitmap = getCurrentBitmap();
        startCloseAnimation(bitmap);
    }

    /**
     * Same steps as the close path below, except that the animation flag is not touched.
     */
    private void startCloseAnimationForSoftLight() {
        if (mCurrentPhoto == null) {
            invisiblePhotoBrowse();
            return;
        }
        changeJumpFromRecyclerViewVisibility(View.VISIBLE);
        Bitmap currentBitmap = getCurrentBitmap();
        // && binds before ||, so an empty non-null model or a missing bitmap skips the animation
        // and just hides the pager.
        if (mModel != null && mModel.size() <= 0 || currentBitmap == null) {
            invisiblePhotoBrowse();
            return;
        }
        if (mProxyAnimator != null && mCurrentPhoto != null) {
            int layoutIndex = currentIndexToLayoutIndex();
            mProxyAnimator.closeAnim(layoutIndex, mCurrentPhoto, currentBitmap);
        }
        invisiblePhotoBrowse();
    }

    /**
     * The animation flag is cleared here only when no close animation starts; when closeAnim is
     * called it stays set.
     */
    private void startCloseAnimation(Bitmap bitmap) {
        GalleryLog.debug(TAG, "run animation for close job ");
        if (mModel != null && mModel.size() <= 0 || bitmap == null) {
            invisiblePhotoBrowse();
            setInAnimation(false);
            return;
        }
        if (mProxyAnimator != null && mCurrentPhoto != null) {
            int pos = currentIndexToLayoutIndex();
            mProxyAnimator.closeAnim(pos, mCurrentPhoto, bitmap);
        } else {
            setInAnimation(false);
        }
        invisiblePhotoBrowse();
    }

    /**
     * get the bitmap of the current photo.
     *
     * @return the bitmap to do Animator
     */
    public Bitmap getCurrentBitmap() {
        // Prefers the live frame of an immersive video that has moved past its default progress,
        // falls back to the current screen nail's bitmap, and returns null when neither exists.
        if (isSupportImmersiveVideoPlay(mCurrentPhoto)
                && mVideoController.getVideoProgress() != mVideoController.getDefaultProgress(mCurrentPhoto)) {
            // use the current video frame once the video has progressed.
            Bitmap bitmap = mVideoController.getCurrentFrameBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (mDataModel == null) {
            return null;
        }
        ScreenNail screenNail = mDataModel.getScreenNail();
        if (screenNail != null) {
            return screenNail.getBitmap();
        }
        GalleryLog.warning(TAG, "screenNail is null. ");
        return null;
    }

    /**
     * Maps a data index to a list position where every group is preceded by one header slot: each
     * group adds its count plus one to the running end, and the index moves one place per header
     * passed. For groups of 2 and 4 items and index 3, after the first group the end is 3 and
     * position 4 is not below it; after the second the end is 8 and position 5 is, so 5 is
     * returned. Past the last group the index is shifted by the group count.
     */
    private int getIndexForGroupData(int index, ArrayList<AbsGroupData> groupDatas) {
        int position = index;
        int fromIndex = 0;
        for (AbsGroupData groupData : groupDatas) {
            int count = groupData.getCount();

            fromIndex += count + 1;

            if (++position < fromIndex) {
                return position;
            }
        }
        return position;
    }

    public void onSizeChanged(int size) {
        mDataModel.setSize(size);
    }

    /**
     * Converts the current data index to the originating list's position: group headers first,
     * then one extra slot for a top header, then the external converter. Index 3 with groups of 2
     * and 4 and a top header gives 5 + 1 = 6 before conversion.
     */
    protected int currentIndexToLayoutIndex() {
        int result = getCurrentIndex();
        ArrayList<AbsGroupData> groupDatas = null;
        if (mModel != null) {
            groupDatas = mModel.getGroupDatas();
        }
        if (groupDatas != null) {
            result = getIndexForGroupData(result, groupDatas);
        }
        if (mIsHasHeaderInRecyclerView) {
            result++;
        }
        if (mPositionIndexConverter != null) {
            result = mPositionIndexConverter.dataIndexToPosition(result);
        }
        return result;
    }

    @Override
    public void onEnterAnimatorStart() {
    }

    @Override
    public void onEnterAnimatorEnd() {
    }

    /**
     * when start animation from listview to browser page, browser background should be in transition or not.
     *
     * @return true when start animation from listview, browser background is in transition color.
     */
    public boolean getEnterDefaultBackgroundColor() {
        return true;
    }

    //update the param for determine whether doing Animation.
    public void setInAnimation(boolean bIn) {
        // Keeps GalleryMain and the view model in step with the flag; the log prints the value
        // before the change.
        GalleryLog.debug(TAG, "setInAnimation, mIsInAnimation: " + mIsInAnimation);
        mIsInAnimation = bIn;
        if (mActivity instanceof GalleryMain) {
            ((GalleryMain) mActivity).setIsInAnimation(mIsInAnimation);
        }
        mPhotoBrowserViewModel.setIsInAnimate(mIsInAnimation);
    }

    /**
     * False unless both items have file paths and those paths are equal; a null deleted item or a
     * null path never matches.
     */
    public boolean isItemDeleted(MediaItem item) {
        if (mDeletedItem == null || mDeletedItem.getFilePath() == null) {
            return false;
        }
        if (item == null || item.getFilePath() == null) {
            return false;
        }
        return mDeletedItem.getFilePath().equals(item.getFilePath());
    }

    protected void changeJumpFromRecyclerViewVisibility(int visibility) {
        if (mJumpFromRecyclerView == null) {
            return;
        }
        mJumpFromRecyclerView.setVisibility(visibility);
    }

    /**
     * The pager and the originating list are shown alternately: when one becomes visible the other
     * is set to GONE.
     */
    private void visiblePhotoBrowse() {
        GalleryLog.debug(TAG, " visiblePhotoBrowse:" + mViewPager);
        Optional.ofNullable(mViewPager).ifPresent(viewPager -> viewPager.setVisibility(View.VISIBLE));
        changeJumpFromRecyclerViewVisibility(View.GONE);
    }

    public void invisiblePhotoBrowse() {
        GalleryLog.debug(TAG, " invisiblePhotoBrowse:" + mViewPager);
        Optional.ofNullable(mViewPager).ifPresent(viewPager -> viewPager.setVisibility(View.GONE));
        changeJumpFromRecyclerViewVisibility(View.VISIBLE);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Removes map fragments before the plugin management creates its own; commitAllowingStateLoss
     * lets the transaction commit even after the activity has saved its state.
     */
    private void removeMapFragments(AbstractGalleryActivity galleryActivity) {
        FragmentManager fragmentManager = galleryActivity.getSupportFragmentManager();
        List<Fragment> allFragments = fragmentManager.getFragments();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        for (Fragment fragment : allFragments) {
            if (PhotoMorePolicy.isMapFragment(fragment, getContext())) {
                fragTransaction.remove(fragment);
            }
        }
        fragTransaction.commitAllowingStateLoss();
    }

    /**
     * Items in a GalleryRecycleAlbum set cannot be dragged; the drag manager is prepared on
     * demand.
     */
    public void startDragBigImage(PhotoBrowseView photoBrowseView, Bitmap bitmap) {
        if (photoBrowseView == null || mMediaSet instanceof GalleryRecycleAlbum) {
            GalleryLog.error(TAG, "photoBrowseView is null or mMediaSet instanceof GalleryRecycleAlbum");
            return;
        }
        initDragManager();
        mDragViewManager.startDragBigImage(photoBrowseView, mCurrentPhoto, bitmap, 1);
    }

    /**
     * start doing drag using browse view.
     *
     * @param event      the input event
     * @param photoView  current view to show
     * @param thumbnail  thumbnail
     */
    public void startPhotoBrowserDragDrop(MotionEvent event, PhotoBrowseView photoView, Bitmap thumbnail) {
        // Same guards as startDragBigImage; the live-photo stop listener is attached so a drag can
        // halt playback on the current page.
        if (photoView == null || mMediaSet instanceof GalleryRecycleAlbum) {
            GalleryLog.error(TAG, "photoBrowseView is null or can not drag drop");
            return;
        }

        initDragManager();
        Optional.ofNullable(mDragViewManager).ifPresent(manager -> {
            manager.setOnLivePhotoStopListener(mListener);
            manager.onPhotoBrowserTouchEvent(event, photoView, mCurrentPhoto, thumbnail, 1);
        });
    }

    public void setLongPressed() {
        Optional.ofNullable(mDragViewManager).ifPresent(manager -> manager.setLongPress(true));
    }

    public RecyclerView getJumpFromRecyclerView() {
        return mJumpFromRecyclerView;
    }

    /**
     * Connects only when both the user switch and the product support swing; the manager is
     * created once and reused across resumes.
     */
    private void startSwingService() {
        if (GalleryUtils.isSwitchStateSupportSwing(mActivity) && GalleryUtils.isProductSupportSwing()) {
            if (mSwingManager == null) {
                mSwingManager = new SwingManager(mActivity);
            }
            mSwingManager.connectSwingService();
        }
    }

    private void stopSwingService() {
        Optional.ofNullable(mSwingManager).ifPresent(manager -> manager.disconnectSwingService());
    }

    /**
     * used by subclass, to get extra animator.
     *
     * @return extra animator
     */
    protected Optional<Animator> getEnterExtraAnimation() {
        return Optional.empty();
    }

    /**
     * called by presenter, pull down handle for video play.
     */
    public void onVideoPlayPullDownStart() {
        if (mProxyAnimator == null) {
            return;
        }
        mProxyAnimator.onVideoPlayPullDownStart(currentIndexToLayoutIndex());
    }

    /**
     * called by presenter, pull down handle for video play.
     *
     * @param isCancel whether cancel or not.
     */
    public void videoPlayPullDownEnd(final boolean isCancel) {
        // Cancels the pull-down animation, leaves through the camera-alpha back path, which runs
        // even when inactive, and finishes local video playback 50 ms later on the main thread.
        if (mProxyAnimator == null) {
            return;
        }
        mProxyAnimator.cancelAnimation(isCancel);
        onBackPressed(true, true);
        mHandler.postDelayed(() ->
                VideoProcessStartInstance.getInstance().finishLocalVideoPlay(mActivity), 50);
    }

    /**
     * called by presenter, pull down listener.
     *
     * @param x    x scroll
     * @param y    y scroll
     * @param isUp whether the pull down starts with this scroll
     */
    public void onBrowseViewScroll(float x, float y, boolean isUp) {
        // isUp marks the first scroll of a gesture: details are closed, the animator decides from
        // the list position and display rotation whether a pull-down may start, and the listener
        // enters pull-down state. Later scrolls are forwarded only while that decision holds.
        if (mProxyAnimator != null && mCurrentPhoto != null) {
            if (isUp) {
                if (mIsShowDetails) {
                    hideDetails();
                }
                mIsPullDownValid = mProxyAnimator.onBrowseViewDownInit(currentIndexToLayoutIndex(),
                        getDisplayRotation());
                if (mIsPullDownValid && mBrowseViewPullDownListener != null) {
                    mBrowseViewPullDownListener.enterPullDownState();
                }
            }
            if (mIsPullDownValid) {
                mProxyAnimator.onBrowseViewScroll(x, y, isUp);
                setViewPullDownState();
            }
        }
    }

    private void setViewPullDownState() {
        SinglePhotoBrowseFacade currentFacade = getCurrentFacade();
        if (currentFacade == null || currentFacade.getPhotoView() == null) {
            return;
        }
        currentFacade.getPhotoView().setPullDownState(mIsPullDownValid);
    }

    public boolean isPullDownNeedBack() {
        return mIsNeedBack;
    }

    /**
     * called by presenter, pull down listener.
     *
     * @param animationBack if the back flow should do animation back.
     */
    public void onBrowseViewUp(boolean animationBack) {
        // Ignored unless a pull-down is in progress; passes the back choice and the camera alpha
        // flag to the animator, leaves pull-down state and clears the photo view's flag.
        if (mProxyAnimator == null) {
            return;
        }
        if (mIsPullDownValid) {
            mIsNeedBack = animationBack;
            mProxyAnimator.onBrowseViewUp(animationBack, mIsCameraBackNeedAlphaAnimation);
            Optional.ofNullable(mBrowseViewPullDownListener).ifPresent(listener -> listener.quitPullDownState());
            mIsPullDownValid = false;
            setViewPullDownState();
        }
    }

    /**
     * cancel pulldown operations, including the facade state and the animation.
     */
    public void cancelPullDown() {
        // Acts only during a pull-down; mIsPullDownValid itself is not cleared here.
        GalleryLog.debug(TAG, " cancelPullDown:" + mIsPullDownValid);
        if (!mIsPullDownValid) {
            return;
        }
        Optional.ofNullable(mSelectedFacade).ifPresent(facade -> facade.cancelPullDown());
        Optional.ofNullable(mProxyAnimator).ifPresent(animator -> animator.cancelAnimation(false));
    }

    /**
     * Cancels the animation and shows the pager again whatever the pull-down state.
     */
    public void releasePullDown() {
        GalleryLog.debug(TAG, " releasePullDown:" + mIsPullDownValid);
        if (mProxyAnimator == null) {
            return;
        }
        mProxyAnimator.cancelAnimation(false);
        if (mViewPager != null) {
            visiblePhotoBrowse();
        }
    }

    public boolean isFromCamera() {
        return mIsFromCamera;
    }

    @Override
    public GalleryActionBar getGalleryActionBar() {
        return mActionBar;
    }

    /**
     * Use to play live photo.
     */
    public void playLivePhoto() {
        // Details are closed first; nothing happens when the current page is already playing its
        // live photo.
        if (mIsShowDetails) {
            hideDetails();
        }
        SinglePhotoBrowseFacade currentFacade = mAdapter.get(mCurrentIndex);
        if (currentFacade.isLivePhotoPlaying()) {
            GalleryLog.debug(TAG, "photo is playing already.");
            return;
        }
        currentFacade.enterLivePhoto(false);
    }

    /**
     * Use to stop live photo.
     */
    public void stopLivePhoto() {
        SinglePhotoBrowseFacade currentFacade = mAdapter.get(mCurrentIndex);
        if (currentFacade.isLivePhotoPlaying()) {
            currentFacade.stopLivePhoto();
        }
    }

    public void setMenuOperationStrategy(MenuOperationStrategy menuOperationStrategy) {
    }

    /**
     * Use to start doc rectify action.
     */
    public void enterDocRectify() {
        PhotoActionUtils.enterDocRectify(mActivity, mCurrentPhoto);
    }

    /**
     * get video play param.
     *
     * @return VideoPlayParam.
     */
    public VideoPlayParam getVideoParam() {
        // The current facade's parameters are used only when immersive play applies and a screen
        // nail exists; otherwise a fresh default object is returned marked unsupported. Start
        // bounds come from the thumbnail's list position unless launched from the camera, where an
        // empty rect is used; neighbours are read at index - 1 (only above 0) and index + 1.
        boolean isSupportVideoPlay = isSupportImmersiveVideoPlay(mCurrentPhoto)
                && mDataModel.getScreenNail() != null;
        VideoPlayParam param = new VideoPlayParam();
        if (isSupportVideoPlay) {
            SinglePhotoBrowseFacade facade = mAdapter.get(mCurrentIndex);
            if (facade != null) {
                param = facade.getVideoParam();
            }
            param.setImmersiveType(getImmersiveType())
                    .setVideoIndex(mCurrentIndex)
                    .setIsFromCamera(mIsFromCamera);
            Rect startBounds = new Rect();
            if (mProxyAnimator != null && !mIsFromCamera) {
                startBounds = mProxyAnimator.getStartBounds(currentIndexToLayoutIndex());
            }
            param.setStartBounds(UIUtils.convertPixelRectToDp(mActivity, startBounds));
            MediaItem prevMedia = null;
            MediaItem nextMedia = null;
            if (mCurrentIndex > 0) {
                prevMedia = mModel.get(mCurrentIndex - 1).orElse(null);
            }
            nextMedia = mModel.get(mCurrentIndex + 1).orElse(null);
            param.setFilePath(prevMedia, nextMedia);
        }
        // The secure-album status is false for every parameter built here.
        param.setSupportImmersivePlayStatus(isSupportVideoPlay).setSecureAlbumStatus(false);
        param.setContinuePlay(mIsContinueAndPlayingVideo);
        return param;
    }

    /**
     * setScaleParam.
     *
     * @param isScaling - the scaling state.
     * @param spanAndCenter - x y span.
     */
    public void setScaleParam(boolean isScaling, float[] spanAndCenter) {
        SinglePhotoBrowseFacade facade = getCurrentFacade();
        if (facade == null) {
            return;
        }
        Optional.ofNullable(facade.getPhotoView())
                .ifPresent(view -> view.setScaleParam(isScaling, spanAndCenter));
    }

    public int getImmersiveType() {
        return 0;
    }

    /**
     * Only request code 2002, the one registered in the constructor, is dispatched to the video
     * controller; any other result returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2002) {
            return mVideoPlayActivityResult.dispatchResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * get current Facade.
     *
     * @return current Facade.
     */
    public SinglePhotoBrowseFacade getCurrentFacade() {
        return mAdapter != null ? mAdapter.get(mCurrentIndex) : null;
    }

    /**
     * Get Current PhotoItem.
     *
     * @return current MediaItem.
     */
    public MediaItem getCurrentPhoto() {
        return mCurrentPhoto;
    }

    /**
     * Get video controller.
     *
     * @return BasicVideoController.
     */
    public BasicVideoController getVideoController() {
        // Creates a controller only while the field is still null, as during construction; later
        // calls return the stored one.
        return mVideoController == null ? new BasicVideoController(mActivity, this) : mVideoController;
    }

    protected void hideDetails() {
        if (mViewStubPluginManagement != null) {
            mViewStubPluginManagement.hideDetails();
            mIsShowDetails = false;
        }
    }

    protected void showDetails() {
        if (mViewStubPluginManagement != null) {
            mViewStubPluginManagement.showDetails();
            mIsShowDetails = true;
        }
    }

    /**
     * Reloads only while details are showing.
     */
    protected void reloadDetails() {
        Optional.ofNullable(mViewStubPluginManagement)
                .filter(management -> mIsShowDetails)
                .ifPresent(PhotoBrowseViewStubPluginManagement::reloadDetails);
    }

    public interface ActionBarProgressActionListener {
        void onStart();

        void onEnd();
    }

    @Override
    public void onLeavePluginMode(int requestCode, Intent intent) {
        // nothing to do
    }

    /**
     * The int overload defaults to the plain callback, so implementers need only provide the
     * no-argument form.
     */
    public interface OnPhotoBrowserQuitListener {
        void onPhotoBrowserQuit();

        default void onPhotoBrowserQuit(int result) {
            onPhotoBrowserQuit();
        }
    }

    /**
     * set the listener for pull down.
     *
     * @param listener listener.
     */
    public void setBrowseViewPullDownListener(BrowseViewPullDownListener listener) {
        mBrowseViewPullDownListener = listener;
    }

    /**
     * Detaches from the current model so it stops calling back, destroys the data adapter and
     * drops the animator; buildConnect attaches a new loader. Between the two calls mModel is
     * null, so model-dependent methods must not run.
     */
    public void destroyBySwitch() {
        mModel.setDataListener(null);
        mDataListener = null;
        mModel = null;
        mDataModel.onDestroy();
        mProxyAnimator = null;
    }

    /**
     * build connect for changed direction.
     *
     * @param model model.
     */
    public void buildConnect(AlbumDataLoader model) {
        // A null model is ignored. A fresh listener is attached and the animator is rebuilt on the
        // existing views.
        if (model == null) {
            return;
        }
        mModel = model;
        mDataListener = new DataListener();
        mModel.setDataListener(mDataListener);
        mDataModel.buildConnect(model);
        mProxyAnimator = new ProxyAnimator(this, mView, mExpandedView, mBlankView);
    }

    /**
     * Whether disable auto scroll.
     *
     * @return true: when update pager item, the viewpager will not be scroll
     * false: when update pager item, the viewpager will be scroll
     */
    @Override
    public boolean disableScroll() {
        return false;
    }

    public void executePendingVideoUpdateTask() {
        mVideoController.executePendingUpdateTask();
    }

    /**
     * Synchronized with notifyBarsVisibleChanged so iteration never overlaps an add; null and
     * duplicate listeners are ignored.
     */
    public synchronized void addBarsVisibleChangedListener(OnBarsVisibilityChangedListener listener) {
        if (listener == null) {
            GalleryLog.error(TAG, "OnBarsVisibilityChangedListener which want to add is null");
            return;
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    protected synchronized void notifyBarsVisibleChanged(boolean isShow, boolean needAnimation) {
        for (OnBarsVisibilityChangedListener listener : mListeners) {
            Optional.ofNullable(listener).ifPresent(
                    l -> l.onBarsVisibilityChanged(isShow, needAnimation));
        }
    }

    @Override
    public void onEnterPhotoMore() {
        GalleryLog.debug(TAG, "onEnterPhotoMore");
        mPhotoBrowserViewModel.setIsInPhotoMore(true);
    }

    @Override
    public void onExitPhotoMore() {
        GalleryLog.debug(TAG, "onExitPhotoMore");
        mPhotoBrowserViewModel.setIsInPhotoMore(false);
    }

    @Override
    public void onEnterEdit() {
        GalleryLog.debug(TAG, "onEnterEdit");
        mPhotoBrowserViewModel.setIsInEditMode(true);
    }

    @Override
    public void onExitEdit() {
        GalleryLog.debug(TAG, "onExitEdit");
        mPhotoBrowserViewModel.setIsInEditMode(false);
    }

    public WindowFakeAnimHelper getWindowFakeAnimHelper() {
        return mWindowFakeAnimHelper;
    }

    /**
     * sync the touch event from virtual activity to BrowserView.
     *
     * @param ev - the event sync to BrowserView
     */
    public void syncTouchEvent(final MotionEvent ev) {
        // Replays the event on the photo view's handler, marked as coming from the virtual cast
        // activity; nothing happens while the view is detached and has no handler.
        SinglePhotoBrowseFacade facade = getCurrentFacade();
        if (facade == null) {
            return;
        }
        Optional.ofNullable(facade.getPhotoView())
                .ifPresent(view -> {
                    GalleryLog.debug(TAG, "sync the touch event to BrowserView");
                    Optional.ofNullable(view.getHandler())
                            .ifPresent(handler -> handler.post(() -> {
                                view.setIsFromVirtualCastActivity(true);
                                view.onTouchEvent(ev);
                            }));
                });
    }

    /**
     * sync the touch event from virtual activity to ViewPager.
     *
     * @param ev - the event sync to ViewPager
     */
    public void syncViewPagerTouchEvent(final MotionEvent ev) {
        // Only a PhoneGalleryViewPager receives forwarded events.
        if (mCustomViewPager instanceof PhoneGalleryViewPager) {
            ((PhoneGalleryViewPager) mCustomViewPager).setIsFromVirtualCastActivity(true);
            ((PhoneGalleryViewPager) mCustomViewPager).dispatchTouchEvent(ev);
        }
    }

    /**
     * Freezes the album loader while the user touches the page; onTouchingStop and onBackPressed
     * unfreeze it.
     */
    @Override
    public void onTouchingStart() {
        if (mModel instanceof AlbumDataLoader) {
            ((AlbumDataLoader) mModel).freezeByTouching();
        }
    }

    @Override
    public void onTouchingStop() {
        if (mModel instanceof AlbumDataLoader) {
            ((AlbumDataLoader) mModel).unfreezeByTouching();
        }
    }

    public void startHiLinkAnimator() {
        SinglePhotoBrowseFacade facade = getCurrentFacade();
        if (facade != null) {
            facade.startHiLinkAnimator();
        }
    }

    /**
     * Reports whether the current facade's photo view is shown on screen, which isShown checks
     * through its ancestors; false when there is no adapter.
     */
    public boolean isPhotoBrowseViewShow() {
        SinglePhotoBrowseFacade facade = getCurrentFacade();
        if (facade != null) {
            return facade.getPhotoView().isShown();
        }
        return false;
    }

    /**
     * Follows the system auto-rotate setting: setupOrientation registers for
     * ACCELEROMETER_ROTATION changes, remembers the activity's requested orientation and applies
     * the rule at once. Each change requests SENSOR when the swing switch reports support, else
     * UNSPECIFIED. resetOrientation unregisters and restores the remembered orientation if SENSOR
     * was requested, or unspecifies it when the video controller asks.
     */
    protected class MyOrientationManager extends ContentObserver {
        protected boolean mIsNeedResetOrientation = false;
        private int mOriginRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        public MyOrientationManager(Handler handler) {
            super(handler);
        }

        public void setupOrientation() {
            mActivity.getContentResolver()
                    .registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                            false, this);
            mOriginRequestedOrientation = mActivity.getRequestedOrientation();
            onChange(true);
        }

        public void resetOrientation() {
            mActivity.getContentResolver().unregisterContentObserver(this);
            if (mIsNeedResetOrientation) {
                mIsNeedResetOrientation = false;
                mActivity.setRequestedOrientation(mOriginRequestedOrientation);
            } else if (mVideoController.isNeedResetOrientation()) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            mIsNeedResetOrientation = GalleryUtils.isSwitchStateSupportSwing(mActivity);
            mActivity.setRequestedOrientation(
                    mIsNeedResetOrientation ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                            : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Receives model callbacks only while resumed, using its own mIsActive. Content changes feed
     * the data adapter, resolve an unknown starting index by path and, for items near the current
     * page, correct the current index and queue a refresh; size changes update the load window and
     * go through the throttled notifier.
     */
    private class DataListener extends PhotoBrowserContract.BaseModelListener {
        private boolean mIsActive;

        DataListener() {
            GalleryLog.debug(TAG, "DataListener created.");
        }

        void resume() {
            mIsActive = true;
            mPhotoBrowserViewModel.setIsActive(true);
        }

        void pause() {
            mIsActive = false;
        }

        @Override
        public void onContentChanged(int index) {
            if (!mIsActive) {
                return;
            }
            final MediaItem current = mModel.get(index).orElse(null);
            mDataModel.addPhoto(current, index);
            if (!mIsCurrentIndexExist) {
                // Paths are compared by reference; until the item at mItemPath arrives, every
                // other change stops here.
                if (current == null || (current.getPath() != mItemPath)) {
                    return;
                }
                mCurrentIndex = index;
                mIsCurrentIndexExist = true;
                TraceControllerUtils.beginSection("updateActiveWindow");
                updateActiveWindow();
                TraceControllerUtils.endSection();
                mDataModel.setCurrentPhoto(current, index);
                notifyWaitThread();
            }

            int cur = getCurrentIndex();
            // Only changes within two of the current index go further; with current index 10,
            // indexes 8 to 12 pass while 7 or 13 return.
            if ((index < cur - 2) || (index > cur + 2)) {
                return;
            }

            final int correct = findCorrectPosition(index);
            if (correct >= 0) {
                mDataModel.setCurrentPhoto(current, correct);
                TraceControllerUtils.beginSection("onPhotoChange");
                onPhotoChanged(correct);
                TraceControllerUtils.endSection();
            }
            TraceControllerUtils.beginSection("onDataSetChange");
            if (mDataModel.needUpdate(index)) {
                onDataSetChanged();
            }
            TraceControllerUtils.endSection();
        }

        /**
         * Looks for the current photo's path, by reference, within TARGET_SEARCH_RANGE of the
         * current index with an inclusive end, and returns its new index if it moved. If it is not
         * found or did not move, the current index is returned when the change was at it, else -1
         * so no correction is made. Without a current photo the changed index is returned. Current
         * 10 with the photo now at 12 returns 12.
         */
        private int findCorrectPosition(int index) {
            if (mCurrentPhoto == null) {
                return index;
            }
            int cur = getCurrentIndex();
            int start = Utils.clamp(cur - TARGET_SEARCH_RANGE, 0, mModel.size());
            int end = Utils.clamp(cur + TARGET_SEARCH_RANGE, 0, mModel.size());

            for (int i = start; i <= end; ++i) {
                MediaItem item = mModel.get(i).orElse(null);
                if (item != null && item.getPath() == mCurrentPhoto.getPath()) {
                    if (cur != i) {
                        GalleryLog.debug(TAG, "index changed from " + cur + " to " + i);
                        return i;
                    }
                }
            }
            return cur == index ? cur : -1;
        }

        @Override
        public void onSizeChanged(int size) {
            if (!mIsActive) {
                return;
            }
            GalleryLog.debug(TAG, "onSizeChanged " + size);
            // Without an enter animation the active window is recomputed; with one, the delegate's
            // sliding window is updated instead, but only once the index is known.
            if (!mIsNeedShowPhotoWithAnim) {
                updateActiveWindow();
            } else if (mPhotoDelegate != null && mIsCurrentIndexExist) {
                mPhotoDelegate.updateSlingWindow(mCurrentIndex);
            } else {
                GalleryLog.debug(TAG, "no need updateActiveWindow or updateSlingWindow");
            }
            notifyChange(size);
        }

        /**
         * Skipped entirely while the pager is touched or settling. A size of 0 queues a refresh at
         * once. The running SizeNotifier takes the new size if it is still active; once it has
         * finished, setSize returns false and a new thread is started.
         */
        private void notifyChange(int size) {
            if (mTransitionState.isTouching() || mTransitionState.inTransition()) {
                return;
            }
            AbsPhotoBrowser.this.onSizeChanged(size);
            if (size == 0) {
                AbsPhotoBrowser.this.onDataSetChanged();
            }
            if (mSizeNotifier == null || !mSizeNotifier.setSize(size)) {
                mSizeNotifier = new SizeNotifier();
                mSizeNotifier.setSize(size);
                mSizeNotifier.start();
            }
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }
    }

    private class PhotoBrowsePageChangeListener implements HwViewPager.OnPageChangeListener {
        PhotoBrowsePageChangeListener() {
            GalleryLog.debug(TAG, "PhotoBrowsePageChangeListener created.");
        }

        /**
         * States 0, 1 and 2 are idle, dragging and settling, as the trace labels show. Dragging
         * sets the touching flag and settling the transition flag; idle clears both, releases the
         * queued adapter refresh and the waiting video update, and re-enables animation. Unknown
         * states only clear the flags.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 0:
                    TraceControllerUtils.beginSection("AbsPhotoBrowser.onPageScrollStateChanged SCROLL_STATE_IDLE");
                    mTransitionState.setTouching(false);
                    mTransitionState.setTransition(false);
                    mPendableDataSetChange.flush();
                    executePendingVideoUpdateTask();
                    enableAnimation(mCurrentIndex, mAdapter.getCount(), mIsActive, false);
                    break;
                case 1:
                    TraceControllerUtils
                            .beginSection("AbsPhotoBrowser.onPageScrollStateChanged SCROLL_STATE_DRAGGING");
                    mTransitionState.setTouching(true);
                    break;
                case 2:
                    TraceControllerUtils
                            .beginSection("AbsPhotoBrowser.onPageScrollStateChanged SCROLL_STATE_SETTLING");
                    mTransitionState.setTransition(true);
                    break;
                default:
                    // for illegal state, release all state
                    GalleryLog.warning(TAG, "illegal state, release all transition state");
                    TraceControllerUtils.beginSection("AbsPhotoBrowser.onPageScrollStateChanged unknown " + state);
                    mTransitionState.setTouching(false);
                    mTransitionState.setTransition(false);
                    break;
            }
            TraceControllerUtils.endSection();
        }

        /**
         * Moves the video view with the swipe, offset by the same page margin the pager uses.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mVideoController.translateVideoView(position, mCurrentIndex,
                positionOffsetPixels, UIUtils.dp2Px(mActivity, PAGE_MARGIN));
        }

        /**
         * If the activity shows a preview and the newly selected item has a different id, the
         * preview is hidden; when the ids match, the preview render is handed to the selected
         * facade.
         */
        private void processPreview() {
            MediaItem selItem = mSelectedFacade.getCurrentItem();
            if (selItem == null || mPreviewDelgete == null) {
                return;
            }
            int selId = selItem.getId();
            int prevId = mPreviewDelgete.getPreviewMediaId();
            GalleryLog.debug(TAG, "prev id:" + prevId + " sel id:" + selId);
            if (selId != prevId) {
                mPreviewDelgete.hidePreview();
            } else {
                mSelectedFacade.setPreviewRender(mPreviewDelgete.getPreviewRender());
            }
        }

        /**
         * Ignored while a recreated single-photo activity is inactive, before views exist, or when
         * not working. A real page change records the direction, stops the favourite animation and
         * reports how long the previous item was viewed. The new item becomes current, the video
         * track is reset before the facade switch, the new facade is activated, and bars are shown
         * unless photo-more is open or the background is solid.
         */
        @Override
        public void onPageSelected(int position) {
            GalleryLog.debug(TAG, "page selected. position:" + position + " mIsFirstEnter:" + mIsFirstEnter
                    + " mCurrentIndex:" + mCurrentIndex + " active" + mIsActive + " work:" + mIsWorking);
            if (BundleUtils.getBoolean(mData, "recreate_single_photo_activity", false)
                    && !mIsActive) {
                return;
            }
            if (mAdapter == null || mViewPager == null || !mIsWorking) {
                return;
            }
            if (position < 0) {
                return;
            } else if (position == 0 && mCurrentIndex == 0) {
                mIsFirstEnter = true;
            }

            if (position != mCurrentIndex) {
                mIsBrowseBackDirection = position < mCurrentIndex;
                if (mCollectDrawable != null && mCollectDrawable.isAnimating()) {
                    mCollectDrawable.stopAnimation(true);
                }
                mPhotoBrowserFavoriteParams.setAnimating(false);
                long currentTime = System.currentTimeMillis();
                boolean isHalfFolded = CameraFoldStateUtils.isCameraHalfFolded(mActivity);
                ReportToBigDataUtils.reportPhotoSlide(mCurrentPhoto, currentTime - mViewTime, isHalfFolded);
                mViewTime = currentTime;
            }

            mCurrentIndex = position;
            mCurrentPhoto = mModel.get(position).orElse(null);
            GalleryLog.debug(TAG,
                    "PhotoBrowsePageChangeListener onPageSelected , mCurrentPhoto:"
                            + (mCurrentPhoto == null ? ""
                            : LogUtils.garbleFilePath(mCurrentPhoto.getFilePath())));
            // reset video track before call updateSelectedFacade.
            mVideoController.resetVideoTrack(mCurrentPhoto);
            if (mIsCurrentIndexExist && mCurrentPhoto != null) {
                mDataModel.setCurrentPhoto(mCurrentPhoto, position);
                PlayCloudVideo.getInstance().setIsValid(false);
            }
            updateSelectedFacade(position);
            boolean inPhotoMore = false;
            if (isSupportPhotoMore() && mViewStubPluginManagement != null) {
                inPhotoMore = mViewStubPluginManagement.isInPhotoMore();
                mSelectedFacade.setPluginManagement(mViewStubPluginManagement);
            }
            mSelectedFacade.setActive(true, true);
            processPreview();
            AbsPhotoBrowser.this.onPageSelected(position);
            if (mIsBackgroundTrans && !inPhotoMore) {
                showBars();
            }
            mIsFirstEnter = false;
            mBrowserView.setDescriptionForAccessibility(mSelectedFacade.getPhotoView(), mCurrentPhoto,
                    mCurrentIndex + 1, mIsShowBars, false);
        }

        /**
         * The previous facade is deactivated, reset to fill-short scale and detached from the
         * plugin management before the new one is taken from the adapter.
         */
        private void updateSelectedFacade(int position) {
            if (mSelectedFacade != null) {
                mSelectedFacade.setActive(false, true);
                mSelectedFacade.getPhotoView().setToFillShort();
                mSelectedFacade.setPluginManagement(null);
            }
            mSelectedFacade = mAdapter.get(position);
        }
    }

    /**
     * Worker thread that turns bursts of size changes into refreshes at most every 500 ms. Each
     * pass posts onDataSetChanged to the main thread and sleeps out the rest of 500 ms; if setSize
     * changed the size meanwhile it loops, else it marks itself inactive and ends. With size 5
     * posted and 7 arriving during the wait, a second pass runs; with no further change the thread
     * stops and the next setSize returns false.
     */
    private class SizeNotifier extends Thread {
        private volatile boolean mIsActive = true;
        private volatile int mSize;

        /**
         * Returns whether the thread will still pick up the size; false tells notifyChange to
         * start a new notifier.
         */
        synchronized boolean setSize(int size) {
            mSize = size;
            return mIsActive;
        }

        @Override
        public void run() {
            boolean isNeedToUpdate = false;
            do {
                int size;
                synchronized (this) {
                    size = mSize;
                }
                long now = System.currentTimeMillis();
                GalleryLog.debug(TAG, "notify size change " + size);
                mHandler.post(AbsPhotoBrowser.this::onDataSetChanged);
                if (System.currentTimeMillis() - now < 500) {
                    // parkUntil takes an absolute deadline in milliseconds since the epoch, the
                    // same base as currentTimeMillis; it may return early, which only shortens the
                    // wait.
                    LockSupport.parkUntil(now + 500);
                }
                synchronized (this) {
                    isNeedToUpdate = size != mSize;
                    mIsActive = isNeedToUpdate;
                }
            } while (isNeedToUpdate);
        }
    }

    /**
     * Thread-pool job behind initAsyncViewParameters; it inflates nothing when its context is
     * missing or cancelled, and otherwise runs the asynchronous branch of initRootAndAdapter.
     */
    private class InitViewJob extends BaseJob<Optional<Void>> {

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            if (jc == null || jc.isCancelled()) {
                return Optional.empty();
            }
            initRootAndAdapter(false);

            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "init PhotoBrowsePaperAdapter";
        }
    }

    /**
     * Completes the enter transition once the bitmap is known: it removes the fallback starter,
     * stores the bitmap for direct show, and either reveals the browser directly (no bitmap, with
     * a loading indicator; missing animation views; no thumb view) or starts the thumbnail
     * animation at the mapped list position. The caller's runnable runs on every path except the
     * lite-product early return.
     */
    public class RunnableForEnterAnimation implements Runnable {
        private int mPosition;
        private Bitmap mBitmap;
        private float mScale;
        private Runnable mRunnable;

        /**
         * constructor of RunnableForEnterAnimation.
         *
         * @param index       the index
         * @param translation scale of the animation
         * @param runnable    runnable run when the animation starts
         */
        RunnableForEnterAnimation(int index, float translation, Runnable runnable) {
            mPosition = index;
            mScale = translation;
            mRunnable = runnable;
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public void run() {
            mHandler.removeCallbacks(mPendingStarter);

            // On lite products the fallback may already have run the caller's runnable and shown
            // the view, so nothing more is done.
            if (SystemPropertiesManager.getInstance().isLiteProduct() && mPendingStarter.isDone()) {
                // current image has been start animation by post delay.
                return;
            }
            mDirectShowInfo.setBitmap(mBitmap);
            if (mBitmap == null) {
                mRunnable.run();
                setBrowseViewVisible();
                mBrowserView.showLoadingProgressBar(mPosition);
                GalleryLog.debug(TAG, " showLoadingProgressBar:" + mPosition);
                return;
            }
            // cancel the previous animation
            Optional.ofNullable(mProxyAnimator).ifPresent(animator -> animator.cancelAll());
            if (mCurrentThumbView != null) {
                if (mExpandedView == null || mBlankView == null) {
                    mRunnable.run();
                    // no animation, show real BrowseView
                    setBrowseViewVisible();
                    return;
                }
                mExpandedView.setImageBitmap(mBitmap);
                Optional<Animator> extraEnterAnimator = getEnterExtraAnimation();
                if (extraEnterAnimator.isPresent()) {
                    mProxyAnimator.setExtraAnimator(extraEnterAnimator.get());
                }
                ArrayList<AbsGroupData> groupDatas = null;
                if (mModel != null) {
                    groupDatas = mModel.getGroupDatas();
                }
                // Same mapping as currentIndexToLayoutIndex, except that the group and converter
                // steps depend on this class's two opt-in flags.
                if (mIsNeedGroupConvert && groupDatas != null) {
                    mPosition = getIndexForGroupData(mPosition, groupDatas);
                }
                if (mIsHasHeaderInRecyclerView) {
                    mPosition++;
                }
                if (mPositionIndexConverter != null && mIsNeedDataIndexToPosition) {
                    mPosition = mPositionIndexConverter.dataIndexToPosition(mPosition);
                }
                mProxyAnimator.setAnimationFromThumb(mCurrentThumbView, mPosition,
                        mScale, mJumpFromRecyclerView, AbsPhotoBrowser.this);
                // Cleared so a later enter must supply a new thumb view.
                mCurrentThumbView = null;
                mRunnable.run();
            } else {
                mRunnable.run();
                setBrowseViewVisible();
            }
        }
    }
}
