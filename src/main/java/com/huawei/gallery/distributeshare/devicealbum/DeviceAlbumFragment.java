/*
 * Shows the contents of one album in a selectable photo grid, with extra handling when the album
 * is a DistributeShareAlbum from another device. onCreate builds a CommonAlbumDataLoader over
 * mMediaSet and a DeviceAlbumDataAdapter that reads from the same loader and SelectionManager.
 * onCreateView then wires the RecyclerView, layout manager, animators, fast scroller and two photo
 * browsers that share one BasePhotoDelegate, so onCreate must succeed before the views are built.
 * Taps either toggle selection or open a browser. Action-bar items pass through onItemSelected
 * before reaching the superclass, and onResume and onPause resume or pause the loader and update
 * the distributed watching state.
 */
package com.huawei.gallery.distributeshare.devicealbum;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DeviceModel;
import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonEntityAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.ui.MenuActionParams;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.anim.GridItemDeselectAnimator;
import com.huawei.gallery.anim.GridItemSelectAnimator;
import com.huawei.gallery.app.AbsAlbumFragment;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.BasePhotoDelegate;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.app.clipboard.utils.ClipboardHelper;
import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;
import com.huawei.gallery.distributeshare.DistributedThumbAutoDownloadUtils;
import com.huawei.gallery.distributeshare.utils.ActivityDeviceWatcher;
import com.huawei.gallery.distributeshare.utils.DistributeDownloadHelper;
import com.huawei.gallery.distributeshare.utils.DistributedGalleryWatchingUtils;
import com.huawei.gallery.distributeshare.utils.ReporterUtils;
import com.huawei.gallery.feature.distributeshare.devicealbum.DeviceAlbumContract;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.presenter.RemotePhotoBrowser;
import com.huawei.gallery.util.ItemSlotGapDecoration;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.VibratorHelper;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ReflectUtils;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;
import com.huawei.gallery.view.ui.GridAlbumGridLayoutManager;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerFactory;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Acts as the selection listener, the adapter's click and grid-click listener, and the contract
 * view, so a presenter can be injected through setPresenter.
 */
public class DeviceAlbumFragment extends AbsAlbumFragment implements SelectionManager.SelectionListener,
        DeviceAlbumDataAdapter.GridAlbumItemClickListener, DeviceAlbumDataAdapter.OnItemClickListener,
        DeviceAlbumContract.InterfaceView {
    private static final String TAG = LogTags.getDistributeSharedTag("DeviceAlbumFragment");
    /**
     * Passed as the first argument of setMenu when one action is supplied; the other count is used
     * when two actions are supplied.
     */
    private static final int MEMU_DEFAULT_COUNT = 1;
    private static final int MENU_PULL_BLACK_COUNT = 2;
    /**
     * Base menu template. onInflateMenu copies it into a fresh list before it may append
     * copy-to-clipboard, so this shared array is never changed.
     */
    private static final Action[] DISTRIBUTE_SHARE_MENU_ARRAY =
            new Action[] { Action.ALL, Action.SHARE, Action.SAVE_TO_LOCAL };

    private GalleryApp mApp;
    private Activity mContext;
    private RecyclerView mGridPhotoView;
    private BaseFastScroller mFastScroller;
    private GridItemSelectAnimator mSelectAnimator;
    private GridItemDeselectAnimator mDeselectAnimator;
    private GridAlbumGridLayoutManager mLayoutManager;
    private DeviceAlbumContract.InterfacePresenter mPresenter;
    /**
     * Only created when the media set is a DistributeShareAlbum, keyed by its device id, and
     * destroyed in onDestroy.
     */
    private ActivityDeviceWatcher mDeviceWatcher;
    /**
     * Created in onCreate only after the application resolves to a GalleryApp; used for
     * save-to-local and cancelled in onDestroy.
     */
    private DistributeDownloadHelper mDistributeDownloadHelper;

    private View mHeader = null;
    private View mPhotoViewContainer;
    /**
     * Created lazily by setupEmptyButton the first time the album shows as empty, so it stays null
     * until then.
     */
    private View mEmptyAlbumLayout;

    /**
     * One delegate shared by the normal and selection-preview browsers, so both report back to the
     * same layout manager and fast scroller.
     */
    private BasePhotoDelegate mPhotoDelegate;

    DeviceAlbumDataAdapter mDataAdapter;

    /**
     * Kept in a field so onConfigurationChanged can forward configuration changes to it.
     */
    private ItemSlotGapDecoration mItemDecoration;

    /**
     * Freezes the loader while a menu operation such as paste runs, so the grid does not reload
     * halfway through. It unfreezes on completion whatever the result code.
     */
    private final MenuExecutor.ProgressListener mDefaultProgressListener = new MenuExecutor.SimpleProgressListener() {
        @Override
        public void onProgressStart() {
            mDataLoader.freeze();
        }

        @Override
        public void onProgressComplete(int result) {
            mDataLoader.unfreeze();
        }
    };

    @Override
    public void setPresenter(DeviceAlbumContract.InterfacePresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // On missing arguments, activity or media set, the method returns before the loader,
        // adapter and download helper exist. onResume and onDestroy null-check these for that
        // reason.
        if (mData == null || mContext == null || mMediaSet == null) {
            GalleryLog.debug(TAG, "invalid data");
            return;
        }
        // castSafe yields an empty Optional when the application is not a GalleryApp, which ends
        // setup here.
        GalleryApp application = ReflectUtils.castSafe(mContext.getApplication(), GalleryApp.class)
                .orElse(null);
        if (application == null) {
            GalleryLog.debug(TAG, "invalid application");
            return;
        }
        mDistributeDownloadHelper = new DistributeDownloadHelper(mContext, mHandler, application.getThreadPool(),
                application.getDataManager());
        mApp = application;

        // Select-all is requested before the loader exists; the total-count delegate is attached a
        // few lines later.
        if (BundleUtils.getBoolean(mData, "auto-select-all")) {
            mSelectionManager.selectAll();
        }
        GalleryLog.debug(TAG, "MediaSet = " + mMediaSet.getClass().getName());

        TraceControllerUtils.beginSection("create DataLoader");
        mDataLoader = new CommonAlbumDataLoader(getActivity(), mMediaSet, new Factory());
        // The cast is needed because setLoadingListener belongs to CommonAlbumDataLoader, while
        // the mDataLoader field has a more general type.
        CommonAlbumDataLoader dataLoader = (CommonAlbumDataLoader) mDataLoader;
        dataLoader.setLoadingListener(new DataLoaderListener());
        // The selection manager asks this loader for the total item count, so select-all and
        // counters reflect the loaded album.
        mSelectionManager.setTotalCountDelegate(mDataLoader);
        TraceControllerUtils.endSection();

        // The adapter shares the loader and selection manager with the fragment, so selection
        // toggles made here show up in the grid cells.
        mDataAdapter = new DeviceAlbumDataAdapter(mContext, mSelectionManager, dataLoader);
        mDataAdapter.setOnItemClickListener(this);
        mDataAdapter.setGridAlbumItemClickListener(this);
        mDataAdapter.setDataSource(mMediaSet);

        if (mMediaSet instanceof DistributeShareAlbum) {
            mDeviceWatcher = new ActivityDeviceWatcher(getActivity(), ((DistributeShareAlbum) mMediaSet).getDeviceId());
        }
        // The menu is built during onCreate so mMenus is ready before any action bar mode is
        // entered.
        onInflateMenu();
    }

    @Override
    public void onSelectionModeChange(int mode) {
        super.onSelectionModeChange(mode);
        if (mode == 1) {
            if (MultiWindowStatusHolder.getSplitWindowPosition() == 5) {
                VibratorHelper.getInstance().executeNewVibrateFeedbackIfNeedTimeBucket();
            }
        }
    }

    @Override
    protected void relayoutIfNeed() {
        // Relayout is needed only when the empty layout exists and is currently visible; otherwise
        // the grid alone is shown.
        if (mEmptyAlbumLayout == null || mEmptyAlbumLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        UIUtils.updateEmptyLayout(mEmptyAlbumLayout, mContext);
    }

    /**
     * Builds the start arguments for a photo browser. For index 3 in a 40-item album it carries
     * index-hint 3, media-count 40, the set path, the item path when present, and the pick and
     * scene flags.
     */
    private Bundle packageBundle(int index) {
        Bundle bundle = new Bundle();
        if (mDataLoader.get(index) == null) {
            return bundle;
        }
        bundle.putInt("max-select-count", mMaxSelectCount);

        bundle.putInt("index-hint", index);
        bundle.putString("media-set-path", mMediaSetPath.toString());
        // The item path is added only when the Optional holds an item; the other keys are written
        // either way.
        MediaItem item = mDataLoader.get(index).orElse(null);
        if (item != null) {
            bundle.putString("media-item-path", item.getPath().toString());
        }
        bundle.putInt("media-count", mDataLoader.size());
        bundle.putBoolean("support-multipick-items", mIsSupportMultiPick);
        bundle.putBoolean("get-content", mIsGetContent);
        if (mScene != null) {
            bundle.putString("scene", mScene.name());
        }
        return bundle;
    }

    /**
     * Recomputes the column count from the slot spec for the current configuration, then rebinds
     * every cell so sizes match the new span.
     */
    private void updateSpanCount() {
        int slotCount = getSlotSpec().getSlotCount(mContext);
        mLayoutManager.setSpanCount(slotCount);
        mDataAdapter.notifyDataSetChanged();
    }

    /**
     * The recycler view is set up first because the layout manager, fast scroller and touch
     * listener all need mGridPhotoView. The browsers need an AbstractGalleryActivity that is not
     * finishing.
     */
    private void initializeViews(View view) {
        initRecyclerView(view);
        ViewGroup root = getActivity().findViewById(R.id.gallery_main_root);
        AbstractGalleryActivity activity = ReflectUtils.castSafe(mContext,
                AbstractGalleryActivity.class).orElse(null);
        if (activity == null || activity.isFinishing()) {
            GalleryLog.debug(TAG, "Activity is null or is finishing, initializeViews return. activity: " + activity);
            return;
        }
        // The remote browser is registered with the activity result dispatcher so results of
        // activities it starts are routed back to it.
        RemotePhotoBrowser photoBrowser = new RemotePhotoBrowser(activity, mDataLoader, root);
        mPhotoBrowser = photoBrowser;
        mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        mActivityResultDispatcher.register(photoBrowser);
        mSelectionPreviewPhotoBrowser = createSelectionPreviewPhotoBrowser(root, activity);
        mSelectionPreviewPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        // The layout manager and animators are created once per fragment. When the view is
        // recreated, the existing manager only gets its span count refreshed.
        if (mLayoutManager == null) {
            mLayoutManager = new GridAlbumGridLayoutManager(mContext, getSlotSpec(), mDataLoader);
            mLayoutManager.setAdapter(mDataAdapter);
            mGridPhotoView.setLayoutManager(mLayoutManager);
            mDataAdapter.setRecyclerView(mGridPhotoView);
            mSelectAnimator = new GridItemSelectAnimator(mDataAdapter);
            mDeselectAnimator = new GridItemDeselectAnimator(mDataAdapter);
        } else {
            mLayoutManager.setSpanCount(getSlotSpec().getSlotCount(mContext));
        }
        mDataAdapter.notifyDataSetChanged();

        // Order matters here: the fast scroller uses the layout manager, setListener uses the fast
        // scroller, and the delegate captures both.
        initFastScroller();
        setListener();
        mPhotoDelegate = createPhotoDelegate();
        mPhotoBrowser.setDelegate(mPhotoDelegate);
        mSelectionPreviewPhotoBrowser.setDelegate(mPhotoDelegate);
    }

    /**
     * The delegate moves the grid along with the browser; each browser index change becomes a
     * sliding-window update in the adapter so thumbnails near that index get loaded.
     */
    private BasePhotoDelegate createPhotoDelegate() {
        return new BasePhotoDelegate(mLayoutManager, mFastScroller) {
            @Override
            public void updateSlingWindow(int index) {
                mDataAdapter.updateSlidingWindow(index);
            }
        };
    }

    /**
     * An anonymous subclass makes the preview browser reuse this fragment's SelectionManager, so
     * items toggled in the preview stay selected in the grid.
     */
    private SelectionPreviewPhotoBrowser createSelectionPreviewPhotoBrowser(ViewGroup root,
            AbstractGalleryActivity activity) {
        return new SelectionPreviewPhotoBrowser(this, activity, mDataLoader, root) {
            @Override
            protected SelectionManager createSelectionManager(GalleryContext context) {
                return DeviceAlbumFragment.this.getSelectionManager();
            }
        };
    }

    /**
     * The adapter receives fast-scroll and scroll-state callbacks, and item touches go to it
     * through a grid touch listener.
     */
    private void setListener() {
        mFastScroller.setOnFastScrollListener(mDataAdapter);
        mFastScroller.setScrollStateListener(mDataAdapter);
        mGridPhotoView.addOnItemTouchListener(new GridAlbumOnItemTouchListener(mContext, mDataAdapter));
    }

    /**
     * Only loading-finished is acted on, by forwarding the failure flag to the fragment's own
     * onLoadingFinished. Start is just logged and visible-range completion is ignored.
     */
    private class DataLoaderListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            GalleryLog.debug(TAG, "onLoadingStarted");
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            DeviceAlbumFragment.this.onLoadingFinished(loadingFailed);
        }

        @Override
        public void onVisibleRangeLoadFinished() {
            // do nothing
        }
    }

    /**
     * The grid lives in a ViewStub inflated by GalleryViewLoader. If the Optional is empty,
     * mGridPhotoView stays null.
     */
    private void initRecyclerView(View view) {
        mPhotoViewContainer = view.findViewById(R.id.recyclerView_container);
        Optional<RecyclerView> gridPhotoView = GalleryViewLoader
                .loadRecyclerView((ViewStub) view.findViewById(R.id.grid_photo_view));
        gridPhotoView.ifPresent(photoView -> {
            mGridPhotoView = photoView;
            mGridPhotoView.setAdapter(mDataAdapter);
            mItemDecoration = new ItemSlotGapDecoration(mActivity, mDataAdapter, getSlotSpec());
            mGridPhotoView.addItemDecoration(mItemDecoration);
            mGridPhotoView.setAdapter(mDataAdapter);
            // The item view cache and the recycled pool for view type 2 are both capped at the
            // same constant, so many thumbnails can be reused while scrolling.
            mGridPhotoView.setItemViewCacheSize(ConstantUtils.MAX_RECYCLE_SLOT_VIEW);
            mGridPhotoView.getRecycledViewPool()
                    .setMaxRecycledViews(2, ConstantUtils.MAX_RECYCLE_SLOT_VIEW);
            // Also exposed as mMainRecyclerView so base-class code can reach the same grid.
            mMainRecyclerView = mGridPhotoView;
        });
    }

    protected void initFastScroller() {
        mFastScroller = FastScrollerFactory.createNormalSlotFastScroller(getActivity(), mGridPhotoView, mLayoutManager,
                mDataAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is null when onCreate returned early, so the resume is guarded.
        if (mDataLoader != null) {
            mDataLoader.resume();
        }
        // For a distributed album, the thumbnails for the first screens are requested for
        // download, and this fragment is marked as watching the file view of that device and
        // album.
        if (mMediaSet instanceof DistributeShareAlbum) {
            GalleryApp app = null;
            // The application context is checked before casting; if it is not a GalleryApp, only
            // the thumbnail download is skipped and the watching state is still updated.
            if (getActivity().getApplicationContext() instanceof GalleryApp) {
                app = (GalleryApp) getActivity().getApplicationContext();
            }
            if (app != null) {
                DistributedThumbAutoDownloadUtils.downloadAllAlbumFirstFiveScreenThumb(app,
                        ((DistributeShareAlbum) mMediaSet).getDeviceId(),
                        ((DistributeShareAlbum) mMediaSet).getAlbumId());
            }
            String deviceId = ((DistributeShareAlbum) mMediaSet).getDeviceId();
            String albumId = ((DistributeShareAlbum) mMediaSet).getAlbumId();
            DistributedGalleryWatchingUtils.getInstance().updateWatchingState(
                    DistributedGalleryWatchingUtils.WatchingSlide.FILE, deviceId, albumId, getClass().getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDataLoader != null) {
            mDataLoader.pause();
        }
        GalleryLog.debug(TAG, "slot album fragment pause");
        // Watching is reset to NONE with empty ids under this class name, so the remote device is
        // no longer tracked while the fragment is paused.
        DistributedGalleryWatchingUtils.getInstance().updateWatchingState(
                DistributedGalleryWatchingUtils.WatchingSlide.NONE, "", "", getClass().getName());
    }

    /**
     * Chooses the non-selection menu. Entity albums in a standard or merge-card mode get
     * PHOTOSHARE_ADDPICTURE (plus PULL_BACK when allowed) for common albums, or NONE with the
     * panel hidden otherwise. Other entity-album modes are left unchanged, and non-entity sets get
     * NONE.
     */
    private void refreshUnSelectedMenu() {
        if (mMediaSet instanceof GalleryEntityAlbum) {
            ActionBarStateBase actionBarState = mActionBar.getCurrentMode();
            if (actionBarState instanceof StandardTitleActionMode
                    || actionBarState instanceof MergeCardActionMode) {
                if (mMediaSet instanceof GalleryCommonEntityAlbum) {
                    setGalleryCommonAlbum(actionBarState);
                } else {
                    actionBarState.setMenu(MEMU_DEFAULT_COUNT, Action.NONE);
                    mActionBar.setActionPanelVisible(false);
                }
            }
        } else {
            mActionBar.getCurrentMode().setMenu(MEMU_DEFAULT_COUNT, Action.NONE);
        }
    }

    /**
     * With pull-back allowed, two actions are shown with MENU_PULL_BLACK_COUNT; otherwise the
     * add-picture action is shown alone. The action panel is shown either way.
     */
    private void setGalleryCommonAlbum(ActionBarStateBase actionBarState) {
        if (mMediaSet.canPullBlack()) {
            actionBarState.setMenu(MENU_PULL_BLACK_COUNT, Action.PULL_BACK, Action.PHOTOSHARE_ADDPICTURE);
        } else {
            actionBarState.setMenu(MEMU_DEFAULT_COUNT, Action.PHOTOSHARE_ADDPICTURE);
        }
        mActionBar.setActionPanelVisible(true);
    }

    @Override
    protected void leaveSelectionMode() {
        super.leaveSelectionMode();
        // The bottom padding is reset to the navigation bar height in portrait and 0 otherwise,
        // which drops the extra action-bar padding that setWindowPadding adds during selection.
        View view = getView();
        if (view != null) {
            int bottom = 0;
            if (isPort()) {
                bottom += LayoutHelper.getNavigationBarHeight();
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
        }

        // Refresh the visible items plus one row above and below them.
        if (!mIsDeleteing) {
            // Installing the deselect animator makes the checkbox removal animate for the
            // refreshed cells.
            mGridPhotoView.setItemAnimator(mDeselectAnimator);
            // With span 4 and visible positions 8 to 23, first becomes 4 and last becomes 27, so
            // 23 items starting at 4 are notified.
            int first = mLayoutManager.findFirstVisibleItemPosition() - mLayoutManager.getSpanCount();
            int last = mLayoutManager.findLastVisibleItemPosition() + mLayoutManager.getSpanCount();
            mDataAdapter.notifyItemRangeChanged(first, last - first);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired straight after inflation so the adapter, layout manager and browsers
        // exist before the fragment returns its view.
        View rootView = inflater.inflate(R.layout.layout_slot_album_fragment, container, false);
        initializeViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is only fetched here, after view creation. Menu, title and padding code
        // that reads mActionBar relies on this.
        mActionBar = getGalleryActionBar();
    }

    @Override
    protected void createUnSelectedActionMode() {
        // If merge-card mode cannot be entered, the method returns before setting the title or
        // menu.
        MergeCardActionMode actionMode = mActionBar
                .enterMergeCardActionMode(false).orElse(null);
        if (actionMode == null) {
            return;
        }

        actionMode.setTitle(createTitle());
        actionMode.setBothAction(Action.BACK, Action.NONE);
        refreshUnSelectedMenu();
        actionMode.show();
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        // Scrolling is skipped when the grid was never inflated.
        if (mGridPhotoView != null) {
            mGridPhotoView.scrollToPosition(0);
        }
    }

    /**
     * Appends the source device name for distributed albums. Album "Camera" from a device named
     * "Tablet" becomes "Camera(Tablet)", and an empty device name leaves just "Camera".
     */
    private String createTitle() {
        String title = mMediaSet.getName();
        if (mMediaSet instanceof DistributeShareAlbum) {
            String deviceId = ((DistributeShareAlbum) mMediaSet).getDeviceId();
            String deviceName = DeviceModel.getInstance().getDeviceName(deviceId);
            if (!TextUtils.isEmpty(deviceName)) {
                title = title + "(" + deviceName + ")";
            }
        }
        return title;
    }

    @Override
    public boolean onBackPressed() {
        GalleryLog.debug(TAG, "slot album fragment onBackPressed");
        // Back is handled in priority order: an open browser first, then leaving selection mode
        // unless in get-content mode. Returning false lets the activity handle back itself.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onBackPressed()) {
            GalleryLog.debug(TAG, "fragment onBackPressed browser returned true " + mCurrentPhotoBrowser);
            return true;
        }
        if (mSelectionManager.inSelectionMode() && !mIsGetContent) {
            mSelectionManager.leaveSelectionMode();
            return true;
        }
        return false;
    }

    @Override
    public void onPhotoBrowserQuit() {
        // Once the browser closes, the fragment's own action bar is recreated and the portrait
        // status bar is restored.
        super.onPhotoBrowserQuit();
        mCurrentPhotoBrowser = null;
        createActionBar();
        UIUtils.processStatusBarInPort(getActivity());
    }

    @Override
    public void onActionItemClicked(Action action) {
        // While a browser is working it receives every action. Otherwise onItemSelected runs
        // first, and only actions it does not consume reach the superclass, followed by a full
        // grid refresh.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(action);
        } else {
            if (!onItemSelected(action)) {
                super.onActionItemClicked(action);
                mDataAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected ActionManager.Params generateShareParams() {
        // The distributed share flow is flagged here, and the share count is capped at 400 items.
        return super.generateShareParams().with("KEY_MAX_SHARE_COUNT", 400)
                .with("KEY_IS_DISTRIBUTE_SHARE", true);
    }

    /**
     * Set title when switching between
     * SelectionMode and UnSelectionMode.
     */
    @Override
    protected void updateMenu() {
        ActionBarStateBase actionMode = getCurrentActionBarState();
        // Only ActionMode states carry a title, so other action bar states are left untouched.
        if (actionMode instanceof ActionMode) {
            ((ActionMode) actionMode).setTitle(createTitle());
        }
    }

    @Override
    protected void onInflateMenu() {
        // The array is copied into an ArrayList because Arrays.asList returns a fixed-size list
        // that cannot take the clipboard action.
        List<Action> actions = new ArrayList<>(Arrays.asList(DISTRIBUTE_SHARE_MENU_ARRAY));
        if (ClipboardHelper.isSupportClipboard()) {
            actions.add(Action.COPY_TO_CLIPBOARD);
        }
        mMenus = actions.toArray(new Action[0]);
    }

    /**
     * Returns true when the action is handled here. Every action is reported first, BACK/SETAS/NO
     * return early without a grid refresh, OK only refreshes, and any other action returns false
     * so the caller falls back to the superclass.
     */
    protected boolean onItemSelected(Action action) {
        ReportToBigDataUtils.reportActionForFragment("FromNormalSlotView", action, mSelectionManager);
        boolean consumed = true;
        switch (action) {
            case SAVE_TO_LOCAL:
                mDistributeDownloadHelper.doSaveToLocal(mSelectionManager);
                break;
            case ALL:
                ReporterUtils.SelectAll.FROM_DISTRIBUTE_SHARED.report();
                mSelectionManager.modifyAllSelection();
                break;
            case BACK:
            case SETAS:
            case NO:
                mSelectionManager.leaveSelectionMode();
                // In get-content mode, leaving selection also ends the hosting activity, since the
                // pick is abandoned.
                if (mIsGetContent) {
                    Utils.safeFinishActivity(getActivity());
                }
                return true;
            case OK:
                break;
            default:
                consumed = false;
                break;
        }
        mDataAdapter.notifyDataSetChanged();
        return consumed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An open browser gets first chance at the result; the fragment handles it only when the
        // browser declines.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 107: { // for copy
                onRequestPasteChoosed(resultCode, data);
                break;
            }
            case 102: { // for preview
                onRequestPreview(resultCode, data, TAG);
                break;
            }
            case 108: {
                // For request 108, an OK or CANCELED result is passed to the calling activity
                // before finishing. Any other result code is ignored.
                if (resultCode == Activity.RESULT_OK
                        || resultCode == Activity.RESULT_CANCELED) {
                    getActivity().setResult(resultCode, data);
                    Utils.safeFinishActivity(getActivity());
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void onRequestPasteChoosed(int resultCode, Intent data) {
        // Paste runs only when the chooser returned OK. The current filter type is added to the
        // extras, and if the extras are null they are passed on as null.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bundle extras = new SafeIntent(data).getExtras();
        if (extras != null) {
            extras.putInt("filter_type", mFilterType);
        }
        // The default progress listener freezes the loader for the duration of the paste.
        mMenuExecutor.startAction(mDefaultProgressListener, MenuExecutorFactoryUtils.Style.PASTE_STYLE, null,
                new MenuActionParams(R.id.action_paste, R.string.paste, false, true), extras);
    }

    @Override
    protected void initSystemUiViewModel() {
        super.initSystemUiViewModel();
        // Window padding is recomputed each time the action bar live state changes, observed for
        // the activity's lifecycle.
        mSystemUiViewModel.getActionBarLive()
                .observe(getActivity(), state -> setWindowPadding(mRequestedFeature));
    }

    @Override
    protected void setWindowPadding(int rightPadding, View view, int bottomPadding) {
        boolean isPortraitScreen = LayoutHelper.isPort();
        int rightPaddingInner = LayoutHelper.getNavigationBarHeight();
        // The right padding equals the navigation bar height only in landscape, on a product that
        // is not landscape by default, and without a full display; otherwise it is 0.
        if (LayoutHelper.isDefaultLandOrientationProduct() || isPortraitScreen) {
            rightPaddingInner = 0;
        }
        if (ProductShape.isFullDisplay()) {
            rightPaddingInner = 0;
        }
        int bottomPaddingInner = LayoutHelper.getRealNavigationBarHeight(getActivity());
        // In portrait selection mode outside get-content, the bottom padding grows by the action
        // bar height to leave room for the bottom action bar.
        if (mActionBar.getCurrentMode() instanceof SelectionMode && !mIsGetContent) {
            int portPadding = 0;
            if (isPort()) {
                portPadding += mActionBar.getActionBarHeight();
            }
            bottomPaddingInner += portPadding;
        }
        int statusBarHeight = 0;
        if (!ProductShape.isPcMode(getActivity())) {
            statusBarHeight = LayoutHelper.getStatusBarHeight();
        }
        // With a status bar of 80 and an action bar of 144, topPadding is 224. In PC mode the
        // status bar part is 0, giving 144.
        int topPadding = statusBarHeight + mActionBar.getActionBarHeight();

        view.setPadding(UIUtils.getLeftCutOutSize(useCutOutArea()), getTopPadding(topPadding),
                UIUtils.getRightCutOutSize(useCutOutArea(), rightPaddingInner), bottomPaddingInner);
    }

    public boolean isPort() {
        // Multi-window counts as portrait, but computer mode always gives false.
        return (LayoutHelper.isPort(getActivity()) || MultiWindowStatusHolder.isInMultiWindowMode())
                && !isComputerMode();
    }

    private boolean isComputerMode() {
        return ProductShape.isPcMode(getContext());
    }

    /**
     * Returns false only when the container is not a ViewGroup. The empty layout is inserted at
     * index 0 so it sits beneath views added after it, and a failed inflater lookup still returns
     * true with the layout left null.
     */
    protected boolean setupEmptyButton() {
        if (!(mPhotoViewContainer instanceof ViewGroup)) {
            return false;
        }
        ViewGroup viewParent = (ViewGroup) mPhotoViewContainer;
        Object inflater = getActivity().getSystemService("layout_inflater");
        if (inflater instanceof LayoutInflater) {
            mEmptyAlbumLayout = ((LayoutInflater) inflater).inflate(R.layout.empty_album, viewParent, false);
            UIUtils.updateEmptyLayout(mEmptyAlbumLayout, mContext);
            viewParent.addView(mEmptyAlbumLayout, 0);
        }
        return true;
    }

    @Override
    protected void showEmptyAlbum() {
        // Selection mode is left first, because an empty album has nothing to select.
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
        // The layout is built on first use; showEmptyAlbum rechecks for null because
        // setupEmptyButton can return true without creating it.
        if (mEmptyAlbumLayout == null) {
            if (setupEmptyButton() == false) {
                return;
            }
        }
        if (mEmptyAlbumLayout != null) {
            mEmptyAlbumLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideEmptyAlbum() {
        if (mEmptyAlbumLayout == null) {
            return;
        }
        mEmptyAlbumLayout.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // A working browser gets the new configuration before the superclass. The grid span, empty
        // layout and item gaps are then recomputed for the new size.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onConfigurationChanged(config);
        }
        super.onConfigurationChanged(config);
        updateSpanCount();
        UIUtils.updateEmptyLayout(mEmptyAlbumLayout, mContext);
        if (mItemDecoration != null) {
            mItemDecoration.onConfigurationChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GalleryLog.debug(TAG, "pause");
        // Each resource is null-checked because onCreate may have returned before creating it, and
        // the watcher exists only for distributed albums.
        cleanupEmptyButton();

        if (mDataAdapter != null) {
            mDataAdapter.destroy();
        }

        if (mDeviceWatcher != null) {
            mDeviceWatcher.destroy();
        }
        if (mDistributeDownloadHelper != null) {
            mDistributeDownloadHelper.cancel();
        }
    }

    /**
     * Clears the empty layout reference only when the main root view can still be found in the
     * activity.
     */
    private void cleanupEmptyButton() {
        if (mEmptyAlbumLayout == null) {
            return;
        }
        RelativeLayout root = getActivity().findViewById(R.id.gallery_main_root);
        if (root == null) {
            return;
        }
        mEmptyAlbumLayout = null;
    }

    @Override
    protected boolean needDivideStorage() {
        // Filter types 2, 3, 4 and -1 count as database albums here. Storage is divided for them,
        // or for any album whenever data sync is off.
        boolean isDbAlbum = mFilterType == 2
                || mFilterType == 4
                || mFilterType == 3
                || mFilterType == -1;
        return !PhotoShareUtils.isDataSyncOpen() || isDbAlbum;
    }

    @Override
    protected void enterSelectionMode() {
        super.enterSelectionMode();
        requestFeature(256);
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // Only the changed cell is refreshed, found by looking up the path's position in the
        // loader.
        super.onSelectionChange(path, selected);
        mDataAdapter.onContentChanged(mDataLoader.findItem(path));
    }

    @Override
    public void onSelectionLimitExceed(boolean isLeastLimit) {
        super.onSelectionLimitExceed(isLeastLimit);
        FragmentActivity activity = getActivity();
        // When hosted by the third-party select activity, the limit event is also passed there so
        // it can react; the grid is then redrawn.
        if (activity instanceof ThirdSelectSlotAlbumActivity) {
            ((ThirdSelectSlotAlbumActivity) activity).onSelectionLimitExceed(isLeastLimit);
        }
        mDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Negative positions and empty loader slots are rejected, and clicks are ignored while an
        // item animation runs. After that the animator is cleared so the next change is not
        // animated.
        if (position < 0 || mDataLoader.get(position) == null) {
            GalleryLog.debug(TAG, "onItemClick position error: " + position);
            return;
        }

        RecyclerView.ItemAnimator itemAnimator = mGridPhotoView.getItemAnimator();
        if (itemAnimator != null && itemAnimator.isRunning()) {
            GalleryLog.debug(TAG, "animator isRunning");
            return;
        }
        mGridPhotoView.setItemAnimator(null);
        int id = view.getId();
        // Dispatches by the clicked child view. The preview button opens the selection preview
        // only in selection mode, the checkbox toggles selection, and any other view is a single
        // tap.
        if (id == R.id.id_item_preview_btn) {
            if (mSelectionManager.inSelectionMode()) {
                mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
                mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
                if (mCurrentPhotoBrowser.startEnterAnimation(position,
                        mDataLoader.get(position).orElse(null), view, mHeader != null,
                        mDataAdapter.getCurrentScale())) {
                    mCurrentPhotoBrowser.start(position, packageBundle(position));
                }
            }
        } else if (id == R.id.id_recycle_checkbox) {
            MediaItem mediaItem = mDataLoader.get(position).orElse(null);
            if (mediaItem != null) {
                mSelectionManager.toggle(mediaItem.getPath());
            }
        } else {
            handleSingleTap(view, position);
        }
    }

    /**
     * Direct picking applies when the arguments ask for wallpaper content, give
     * MediaStore.EXTRA_OUTPUT, or carry a crop value.
     */
    private boolean shouldPickPhotoDirect() {
        if (mData == null) {
            return false;
        }
        boolean result;
        SafeBundle data = new SafeBundle(mData);
        result = data.getBoolean("fetch-content-for-wallpaper", false);
        result = result || data.getParcelable(MediaStore.EXTRA_OUTPUT) != null || data.getString("crop") != null;
        return result;
    }

    private void handleSingleTap(View view, int position) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            GalleryLog.debug(TAG, "maybe detached or activity is finishing " + activity);
            return;
        }
        // Outside single mode, selection mode just toggles the item. Single mode either posts a
        // pick message (what 0, arg1 the position, arg2 100) to mHandler or opens the selection
        // preview. Outside selection mode, the normal browser opens.
        if (mSelectionManager.inSelectionMode()) {
            if (!mSelectionManager.inSingleMode()) {
                MediaItem item = mDataLoader.get(position).orElse(null);
                if (item == null) {
                    GalleryLog.debug(TAG, "handleSingleTap MediaItem is null");
                    return;
                }
                mSelectionManager.toggle(item.getPath());
            } else if (shouldPickPhotoDirect()) {
                GalleryLog.debug(TAG, "PickPhotoDirect");
                mHandler.sendMessage(mHandler.obtainMessage(0, position, 100, null));
            } else {
                mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
                mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
                if (mCurrentPhotoBrowser.startEnterAnimation(position,
                        mDataLoader.get(position).orElse(null), view, mHeader != null,
                        mDataAdapter.getCurrentScale())) {
                    mCurrentPhotoBrowser.start(position, packageBundle(position));
                    // The adapter is told which browser is open so it can coordinate with it while
                    // the browser is shown.
                    mDataAdapter.setPhotoBrowser(mCurrentPhotoBrowser);
                }
            }
        } else {
            mCurrentPhotoBrowser = mPhotoBrowser;
            mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
            if (mCurrentPhotoBrowser.startEnterAnimation(position,
                    mDataLoader.get(position).orElse(null), view, mHeader != null,
                    mDataAdapter.getCurrentScale())) {
                mCurrentPhotoBrowser.start(position, packageBundle(position));
                mDataAdapter.setPhotoBrowser(mCurrentPhotoBrowser);
            }
        }
    }

    @Override
    public void onSingleSelect(int position) {
        GalleryLog.debug(TAG, "single tap on " + position);
        // Long-press selection is ignored in single mode, where only one item is picked by
        // tapping.
        if (mSelectionManager.inSingleMode()) {
            return;
        }
        MediaItem item = mDataLoader.get(position).orElse(null);
        if (item != null) {
            if (mSelectionManager.inSelectionMode()) {
                mGridPhotoView.setItemAnimator(null);
            } else {
                mSelectAnimator.setCurrentPosition(position);
                mGridPhotoView.setItemAnimator(mSelectAnimator);

                // This notifyItemRangeChanged is to refresh the visible items,
                // which is necessary in entering selection mode.
                int first = mLayoutManager.findFirstVisibleItemPosition() - mLayoutManager.getSpanCount();
                int last = mLayoutManager.findLastVisibleItemPosition() + mLayoutManager.getSpanCount();
                // With span 3 and visible positions 0 to 11, first is -3 and last is 14, so 17
                // items starting at -3 are notified.
                mDataAdapter.notifyItemRangeChanged(first, last - first);
            }
            mSelectionManager.toggle(item.getPath());
        } else {
            GalleryLog.debug(TAG, "item is null " + position);
        }
    }

    @Override
    protected Optional<RecyclerView> getRecyclerView() {
        // Empty until the ViewStub grid has been inflated in initRecyclerView.
        return Optional.ofNullable(mGridPhotoView);
    }

    @Override
    protected boolean autoFinishWhenNoItems() {
        // Fixed answers to base-class policy queries: no auto-finish when the album has no items,
        // no voice share, and multi-window focus change callbacks are wanted.
        return false;
    }

    @Override
    protected boolean isSupportVoiceShare() {
        return false;
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }
}
