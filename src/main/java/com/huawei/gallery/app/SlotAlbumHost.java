/*
 * Shows the items of one media set in a RecyclerView grid and lets the user select them, preview
 * them in a photo browser, act on them from the action bar and, in picker flows, hand them back to
 * the caller. onCreate checks the argument bundle, then builds the CommonAlbumDataLoader, the
 * GridAlbumDataAdapter over it and the action presenters; onCreateView then builds the grid,
 * layout manager, fast scroller, drag manager and both photo browsers on top of those. Adapter
 * callbacks come in through onItemClick and onSingleSelect, and lead either to SelectionManager
 * toggles or to opening a browser. Picker flows end in handleNormalReturnData, which sets the
 * activity result and finishes. Delayed handler messages 1116, 1119, 18 and 19 link the postponed
 * enter transition, the transition ResultReceiver and the refresh after a browser quits.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.DrmUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.accessibility.AccessibilityHelper;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.anim.AlbumAnimator;
import com.huawei.gallery.anim.GridItemDeselectAnimator;
import com.huawei.gallery.anim.GridItemSelectAnimator;
import com.huawei.gallery.app.action.addpicture.presenter.AddPicturesPresenter;
import com.huawei.gallery.app.action.addpicture.view.AddPicturesView;
import com.huawei.gallery.app.action.modeswitch.presenter.ViewSwitchPresenter;
import com.huawei.gallery.app.action.modeswitch.view.FragmentSwitch;
import com.huawei.gallery.app.action.modeswitch.view.ViewModeSwitchListener;
import com.huawei.gallery.app.action.photodownload.presenter.PhotoDownloadPresenter;
import com.huawei.gallery.app.action.pullback.presenter.PullbackPresenter;
import com.huawei.gallery.app.action.pullback.view.PullBackView;
import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;
import com.huawei.gallery.app.materialselect.utils.SelectUtils;
import com.huawei.gallery.app.menus.SlotMenusHelper;
import com.huawei.gallery.app.photosort.contract.Contract;
import com.huawei.gallery.app.photosort.presenter.PhotoSortPresenter;
import com.huawei.gallery.app.photosort.utils.PhotoSortUtils;
import com.huawei.gallery.app.photosort.view.PhotoSortView;
import com.huawei.gallery.app.picker.presenter.AlbumCoverPickPresenter;
import com.huawei.gallery.app.picker.utils.AlbumCoverUtils;
import com.huawei.gallery.feature.distributeshare.Destroyable;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.media.FavoriteOperation;
import com.huawei.gallery.photoloadstatus.GalleryLoadControlManager;
import com.huawei.gallery.photoshare.utils.CreateShareHelper;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.ItemSlotGapDecoration;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.SlideshowUtil;
import com.huawei.gallery.util.TvUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserViewModel;
import com.huawei.gallery.view.app.singlephoto.TvPhotoBrowser;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.view.ui.FocusGridItemView;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.gallery.view.ui.GridAlbumGridLayoutManager;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.gallery.view.ui.GridAlbumViewHolder;
import com.huawei.gallery.view.ui.SlotGridViewItemView;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerFactory;
import com.huawei.photos.R;
import com.huawei.transitionengine.transition.ActivityTransition;
import com.huawei.transitionengine.utils.NavBarObserverUtil;
import com.huawei.util.BrandCustUtils;
import com.huawei.util.CloudSpaceNotEnoughHelper;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The fragment itself implements the adapter's click, bind and drag callbacks and the selection,
 * merge-card mode and cloud-space query listeners. The adapter, SelectionManager,
 * MergeCardActionMode and CloudSpaceNotEnoughHelper therefore all call back into this one object
 * and share its fields.
 */
public class SlotAlbumHost extends AbsAlbumFragment
        implements AccessibilityManager.TouchExplorationStateChangeListener,
        SelectionManager.SelectionListener, MergeCardActionMode.Listener,
        FragmentSwitch, GridAlbumDataAdapter.BindViewHolderListener,
        GridAlbumDataAdapter.GridAlbumItemClickListener,
        GridAlbumDataAdapter.OnItemClickListener,
        GridAlbumDataAdapter.OnItemDragListener,
        CloudSpaceNotEnoughHelper.QueryCallbackListener {
    static final String TAG = LogTags.getAppTag(SlotAlbumHost.class.getSimpleName());
    /**
     * Used as mDefaultMenuItemCount in initMenuItemCount in place of the superclass value when
     * HwPartnerStorageManager reports the media set as partner data.
     */
    private static final int HWPARTNER_MENU_COUNT = 4;
    /**
     * Starting value of mFocusItemPosition. onResume restores focus only for positions of 0 or
     * more, and resets the field to -1 once the focus has been applied.
     */
    private static final int NOT_EXIST_INDEX = -1;
    /**
     * Shared by two handlers. The background handler receives it as a request, reads the selected
     * video-edit material and posts the list back to mHandler under the same what value, with the
     * list as obj.
     */
    static final int QUERY_SELECTED_VIDEO_EDIT_MATERIAL = 1000;

    protected GridAlbumGridLayoutManager mLayoutManager;
    protected RecyclerView mGridPhotoView;
    protected GridAlbumDataAdapter mDataAdapter;
    protected BaseFastScroller mFastScroller;
    protected int mMediaSetType;
    /**
     * Set from the focused grid child when the menu key is pressed. The TV slideshow, TV select
     * and TV share parameter paths read it as the current item.
     */
    protected int mFocusItemPosition = NOT_EXIST_INDEX;
    protected String mJumpPackageNameForPreview = "";
    protected String mJumpActivityNameForPreview = "";
    protected String mJumpPackageNameForSingleItem = "";
    protected String mJumpActivityNameForSingleItem = "";
    protected BasePhotoDelegate mPhotoDelegate;
    protected View mEmptyAlbumLayout;
    protected String mSelectionConfig;
    /**
     * Taken from the "for-transition" parcelable in the arguments. Message 1119 sends it RESULT_OK
     * once the enter transition has started, and endTransition sends it code 3.
     */
    ResultReceiver mRsReceive;
    AlbumAnimator mAlbumAnimator;
    /**
     * Set in initData when the virtual album's label equals VIRTUAL_MY_FAVORITE. onCreate uses it
     * to run any pending cancel-favourite jobs at once.
     */
    boolean mIsFavoriteAlbum = false;

    /**
     * Read from "is-finish-when-no-items". When it is true, autoFinishWhenNoItems returns false.
     */
    private boolean mIsFinishWhenEmptyItems;
    /**
     * When non-null, spaceEnoughToUpload adds the selected files to the share album named in the
     * arguments and finishes the activity, instead of returning the selection as a picker result.
     */
    private String mNewPhotoShareName = null; // for photoshare
    private boolean mIsFromShareAlbum = false; // whether from photoshare
    // album
    private boolean mIsShareAlbumOwner = false; // whether the current
    // photoshare user is owner
    // of the photoshare
    private boolean mIsFromFavouriteShortCut;

    /**
     * Decided in initData from the virtual album label. It selects the slot spec, is passed to the
     * adapter, and is passed negated to the grid layout manager.
     */
    protected boolean mIsVideoAlbum;
    protected int mMediaSetSortType;
    /**
     * Read from "return-uris-for-videoedit". Together with a picker that is not ordered, it makes
     * onCreate start the background handler thread, and onDestroy quits that thread.
     */
    private boolean mIsFromVideoEdit = false;
    private HandlerThread mHandlerThread;
    /**
     * Runs on mHandlerThread's looper, so the material query stays off the thread mHandler serves.
     */
    private Handler mAsyncProcessingHandler;
    private CreateShareHelper mCreateShareHelper;
    private NavBarObserverUtil mNavBarObserverUtil;
    /**
     * Set true on a configuration change, or when onBackPressed finds no view to share with the
     * exit transition. While it is true, isTransitionReady returns false. initAlbumAnimator resets
     * it to false.
     */
    private boolean mStatusChange;
    private ViewModeSwitchListener mViewModeSwitchListener;
    private ActivityTransition mActivityTransition;
    private SlotAlbumHostReceiver mReceiver;

    private ItemSlotGapDecoration mItemDecoration;

    /**
     * Created once, the first time the layout manager is built. Each one is installed as the
     * grid's item animator just before the visible range is notified, so the select or deselect
     * change animates.
     */
    private GridItemSelectAnimator mSelectAnimator;
    private GridItemDeselectAnimator mDeselectAnimator;

    private Destroyable mActivityWatcher;
    /**
     * Created at most once by initDragManager, and only when drag is supported or cast mode is on.
     * onDestroy stops it and sets it back to null.
     */
    private DragViewManager mDragViewManager = null;

    private Contract.PhotoSortActionView mPhotoSortView;
    private com.huawei.gallery.app.action.pullback.contract.Contract.PullbackActionView mPullbackActionView;

    /**
     * Told false when the preview button opens a browser and true when a browser quits, so it can
     * switch accessibility importance around the browser's lifetime.
     */
    private SlotAlbumHostPreviewClickListener mSlotAlbumHostPreviewClickListener;


    /**
     * Pictures pasted into this album: on a failure the screen closes. (The executor shows the
     * progress and leaves the selection itself.)
     */
    private MenuExecutor.ProgressListener mPasteProcessListener = new MenuExecutor.ProgressListener() {
        @Override
        public void onProgressComplete(int result) {
            // The executor can report after the fragment has been detached. In that case there is
            // no activity to close and the result is dropped.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Only a zero result counts as success. Any other code, positive or negative, closes
            // the screen.
            if (result != 0) {
                GalleryLog.debug(TAG, "paste failed: " + result);
                Utils.safeFinishActivity(activity);
            }
        }
    };


    /**
     * The album has a picture now: its empty view goes.
     */
    Runnable mHideRunnable = () -> hideEmptyAlbum();

    /**
     * Favourites taken back: the list shows without them, and the selection ends.
     */
    private MenuExecutor.ProgressListener mCancelFavoriteProgressListener = new MenuExecutor.ProgressListener() {
        @Override
        public void onProgressComplete(int result) {
            // Selection is only left while the fragment is active. The adapter refresh below still
            // runs on success even if the fragment is inactive.
            if (mIsActive) {
                leaveSelectionMode();
            }
            if (result == 0 && mDataAdapter != null) {
                mDataAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AccessibilityHelper(getContext(), this, this);
        // A missing media set or argument bundle, or a false result from the overridable initData,
        // finishes the activity and skips the rest of onCreate. In that case no loader, adapter,
        // receiver or actions are created.
        if (mMediaSet == null || mData == null || !initData()) {
            GalleryLog.debug(TAG, "mMediaSet = " + mMediaSet + " (mData == null): " + (mData == null));
            Activity activity = getActivity();
            if (activity != null) {
                Utils.safeFinishActivity(activity);
            }
            return;
        }
        // Filter type defaults to 0. onHiddenChanged writes it back into mData on hide and reads
        // it again on show, so it survives the fragment being hidden.
        mFilterType = BundleUtils.getInt(mData, "key_actionbar_filter_type", 0);
        mRsReceive = (ResultReceiver) (mData.getParcelable("for-transition"));
        // The animator must exist before onCreateView, because initRecyclerView hands it the grid
        // as the enter zoom view and onBindViewHolderStart asks it whether the transition can
        // start.
        initAlbumAnimator();
        GalleryLog.debug(TAG, "MediaSet = " + LogUtils.garbleFileName(mMediaSet.getAblumName())
                + " count:" + mMediaSet.getMediaItemCount());

        TraceControllerUtils.beginSection("create DataLoader");
        // The stored sort type is looked up by the album cover path and falls back to the set's
        // default. It is applied to the media set before the loader is built, so the first load
        // already uses it.
        if (isAlbumSupportSort()) {
            updateMediaSetSortType(AlbumCoverUtils.getAlbumCoverPath(mMediaSet, mMediaSetPath.toString()));
        }
        mDataLoader = new CommonAlbumDataLoader(getActivity(), mMediaSet, getGalleryContext());
        mDataLoader.setLoadingListener(new DataLoaderListener());
        // The selection manager takes its total item count from the loader, which is what
        // select-all and count display rely on.
        mSelectionManager.setTotalCountDelegate(mDataLoader);
        TraceControllerUtils.endSection();

        // newAdapter casts mDataLoader to CommonAlbumDataLoader and passes it to the adapter, so
        // it has to run after the loader is created above.
        newAdapter();
        // The background material query only runs when the screen was opened for video edit and
        // the picker is not ordered.
        if (mIsFromVideoEdit && !mIsOrderedSelectPicker) {
            initHandlerThread();
        }
        mCreateShareHelper = new CreateShareHelper(getActivity());

        // The watcher is optional. When the feature returns nothing, the field stays null and
        // onDestroy skips destroying it.
        mActivityWatcher = DistributeSharePolicy
                .getDistributeShareFeatureInstance()
                .createActivityDeviceWatcher(getActivity(), mMediaSet)
                .orElse(null);
        onInflateMenu();
        if (mIsFavoriteAlbum && FavoriteOperation.getInstance().hasCancelFavoriteJob()) {
            FavoriteOperation.getInstance().executeAllCancelFavorite(mActivity);
        }
        // The activity's enter transition waits for the grid. tryStartEnterTransition starts it
        // once the animator is ready on the first bind, and message 1116 starts it after 1000 ms
        // otherwise.
        getActivity().postponeEnterTransition();
        mReceiver = new SlotAlbumHostReceiver(this);
        // fallback start of the postponed enter transition
        mHandler.sendEmptyMessageDelayed(1116, 1000);
        // Actions are registered last because their presenters capture mDataLoader, mDataAdapter,
        // mMenuExecutor and the listeners built above.
        addAction();
    }

    @Override
    protected void initSystemUiViewModel() {
        super.initSystemUiViewModel();
        // Either live value changing re-pads the window with the current requested feature. The
        // observers are tied to the activity's lifecycle, not the fragment view's.
        mSystemUiViewModel.getActionBarLive().observe(getActivity(), state -> setWindowPadding(mRequestedFeature));
        mSystemUiViewModel.getFootBarLive().observe(getActivity(), state -> setWindowPadding(mRequestedFeature));
    }

    protected void addAction() {
        // The params supplier runs when the sort action is performed, not now.
        // "is-need-persistence" therefore reflects isNeedPersistenceSortType at that moment, which
        // subclasses can override.
        if (isAlbumSupportSort()) {
            mPhotoSortView = new PhotoSortView(mActivity);
            mActionManager.support(Action.SORT_TYPE, new PhotoSortPresenter(getGalleryContext().getGalleryApplication(), mActionManager, mDataLoader, mDataAdapter, mMediaSet), mPhotoSortView, () -> {
                ActionManager.Params params = mActionManager.params();
                params.with("is-need-persistence", isNeedPersistenceSortType());
                return Optional.ofNullable(params);
            });
        }

        if (AlbumCoverUtils.isSupportChangeAlbumCover(mData, mMediaSet)) {
            AlbumCoverPickPresenter coverPresenter = new AlbumCoverPickPresenter(getGalleryContext().getGalleryApplication(), mActionManager, mActivity, mMediaSet);
            // The presenter gets the cover that its picker hands back.
            mActivityResultDispatcher.register(coverPresenter);
            mActionManager.support(Action.CHANGE_ALBUM_COVER, coverPresenter, null);
        }

        if (isAlbumSupportViewModeSwitch()) {
            // mViewModeSwitchListener is read inside the supplier when the action runs. A listener
            // set later through setViewModeSwitchListener is still passed on.
            mActionManager.support(Action.GRID_SHOW_DATE, new ViewSwitchPresenter(getGalleryContext().getGalleryApplication(), mActionManager, mActivity, 1, mMediaSet), null, () -> {
                ActionManager.Params params = mActionManager.params();
                params.with("view-mode-switch-listener", mViewModeSwitchListener);
                params.with("is-support-sort", isAlbumSupportSort());
                return Optional.ofNullable(params);
            });
        }

        // The presenter reports completed pastes to mPasteProcessListener, and is registered so it
        // receives the result of the picture chooser it launches.
        AddPicturesPresenter presenter = new AddPicturesPresenter(getGalleryContext().getGalleryApplication(), mActionManager, mMediaSet, mMenuExecutor, mPasteProcessListener);
        mActivityResultDispatcher.register(presenter);
        mActionManager.support(Action.PHOTOSHARE_ADDPICTURE, presenter, new AddPicturesView(mActivity), () -> {
            ActionManager.Params params = mActionManager.params();
            params.with("aibumdataloader", mDataLoader);
            return Optional.ofNullable(params);
        });

        // The view is kept in a field so onResume can show the block-album bubble tip and
        // selection or configuration changes can hide it.
        mPullbackActionView = new PullBackView(mActivity);
        mActionManager.support(Action.PULL_BACK, new PullbackPresenter(getGalleryContext().getGalleryApplication(), mActionManager, mMediaSet, mMenuExecutor), mPullbackActionView);
        mActionManager.support(Action.PHOTOSHARE_DOWNLOAD, new PhotoDownloadPresenter(getGalleryContext().getGalleryApplication(), mActionManager, mActivity, mMenuExecutor, mHandler), null);
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // Items are only rebound when touch exploration turns on. Turning it off leaves the grid
        // as it is.
        if (mDataAdapter != null && enabled) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only albums with view-mode switching take part. Hiding saves the filter type into mData
        // and freezes the loader. Showing reads the filter back, unfreezes the loader and applies
        // the activity transition again, since another fragment may have set its own transition
        // while this one was hidden.
        if (isAlbumSupportViewModeSwitch()) {
            if (hidden) {
                mData.putInt("key_actionbar_filter_type", mFilterType);
                Optional.ofNullable(mDataLoader).ifPresent(AlbumDataLoader::freeze);
            } else {
                mFilterType = BundleUtils.getInt(mData, "key_actionbar_filter_type", 0);
                Optional.ofNullable(mDataLoader).ifPresent(AlbumDataLoader::unfreeze);
                if (mActivityTransition != null) {
                    mActivityTransition.setTransition(getActivity());
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setViewModeSwitchListener(ViewModeSwitchListener listener) {
        mViewModeSwitchListener = listener;
    }

    protected void updateMediaSetSortType(String albumCoverPath) {
        // Only GalleryMediaSetBase sets keep a sort type. For other sets this does nothing, and
        // the sort type found from the cover path is ignored.
        if (mMediaSet instanceof GalleryMediaSetBase) {
            int defaultType = ((GalleryMediaSetBase) mMediaSet).getDefaultSortType();
            int sortType = PhotoSortUtils.getAlbumSortType(mActivity, albumCoverPath, defaultType);
            ((GalleryMediaSetBase) mMediaSet).setDataSortType(sortType, false);
            GalleryLog.info(TAG, "updateMediaSetSortType: sortType = " + sortType);
        }
    }

    protected void newAdapter() {
        // The adapter gets the loader cast to CommonAlbumDataLoader, the video flag and whether a
        // sort header is shown. The fragment registers itself for clicks, item clicks and drags.
        mDataAdapter = new GridAlbumDataAdapter(mActivity, mSelectionManager,
                (CommonAlbumDataLoader) mDataLoader, mIsVideoAlbum, isAlbumSupportSort());
        mDataAdapter.setOnItemClickListener(this);
        mDataAdapter.setGridAlbumItemClickListener(this);
        mDataAdapter.setItemDragListener(this);

        // The adapter gets the same stored sort type that updateMediaSetSortType gave the media
        // set, using the same cover-path lookup. The default is 0 when the set is not a
        // GalleryMediaSetBase.
        if (isAlbumSupportSort()) {
            int defaultType = 0;
            if (mMediaSet instanceof GalleryMediaSetBase) {
                defaultType = ((GalleryMediaSetBase) mMediaSet).getDefaultSortType();
            }
            mDataAdapter.setDefaultSortType(defaultType);
            int sortType = PhotoSortUtils.getAlbumSortType(mActivity,
                    AlbumCoverUtils.getAlbumCoverPath(mMediaSet, mMediaSetPath.toString()), defaultType);
            mDataAdapter.updateSortType(sortType, false);
        }
    }

    protected boolean initData() {
        mIsFromFavouriteShortCut = BundleUtils.getBoolean(mData,
                "from-favorite-shortcut", false);
        mIsFinishWhenEmptyItems = BundleUtils.getBoolean(mData,
                "is-finish-when-no-items", false);
        // Both flags depend only on the virtual album's label. For an ordered picker,
        // mIsVideoAlbum keeps its previous value, so a picker does not switch to the video slot
        // spec.
        if (mMediaSet instanceof GalleryCommonVirtualAlbum) {
            if (!mIsOrderedSelectPicker) {
                mIsVideoAlbum = GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_ALL_VIDEO
                        .equals(((GalleryCommonVirtualAlbum) mMediaSet).getLabel());
            }
            mIsFavoriteAlbum = GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_MY_FAVORITE
                    .equals(((GalleryCommonVirtualAlbum) mMediaSet).getLabel());
        }
        mNewPhotoShareName = BundleUtils.getString(mData, "newShareName", null);
        mIsFromShareAlbum = BundleUtils.getBoolean(mData, "isShareAlbum", false);
        mIsShareAlbumOwner = BundleUtils.getBoolean(mData, "isShareAlbumOwner", false);
        // With "auto-select-all" set, everything is selected while onCreate is still running. This
        // happens before the loader becomes the selection manager's count delegate.
        if (BundleUtils.getBoolean(mData, "auto-select-all")) {
            mSelectionManager.selectAll();
        }
        mIsFromVideoEdit = BundleUtils.getBoolean(mData, "return-uris-for-videoedit", false);
        return true;
    }
    /**
     * Points the existing loader at whatever mMediaSet holds now, so a caller that swaps the media
     * set must call this to reload from it.
     */
    public void changeDataLoader() {
        ((CommonAlbumDataLoader)mDataLoader).setSources(mMediaSet);
    }

    private void initHandlerThread(){
        // A dedicated thread at display priority. It is only quit in onDestroy when
        // mIsFromVideoEdit is true, which matches the only condition under which it is started.
        mHandlerThread = new HandlerThread("for video edit", Process.THREAD_PRIORITY_DISPLAY);
        mHandlerThread.start();
        mAsyncProcessingHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case QUERY_SELECTED_VIDEO_EDIT_MATERIAL:
                        // Reads the material list on the worker thread. Only the finished list
                        // crosses back, through mHandler, so the handling of message 1000 runs on
                        // mHandler's thread.
                        ArrayList<MediaItem> items = ((CommonAlbumDataLoader) mDataLoader)
                                .getSelectedVideoEidtMaterial();
                        mHandler.sendMessage(mHandler.obtainMessage(QUERY_SELECTED_VIDEO_EDIT_MATERIAL, items));
                        break;
                    default:
                        GalleryLog.error(TAG, "not known message.what: " + message.what);
                        break;
                }
            }
        };
        // One query is sent as soon as the thread is running. Nothing else in this class sends
        // this message again.
        mAsyncProcessingHandler.sendEmptyMessage(QUERY_SELECTED_VIDEO_EDIT_MATERIAL);
    }

    @Override
    protected void relayoutIfNeed() {
        // The empty layout is only re-measured while it is showing. A hidden one is updated in
        // onConfigurationChanged instead.
        if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
            UIUtils.updateEmptyLayout(mEmptyAlbumLayout, getContext());
        }
    }

    protected Bundle packageBundle(int index) {
        Bundle data = new Bundle();
        // When the loader has no entry for the index, an empty bundle is returned and the browser
        // starts without a hint, path or count.
        if (mDataLoader.get(index) == null) {
            return data;
        }
        data.putInt("max-select-count", mMaxSelectCount);
        // "index-hint" and "media-count" let the browser open at the tapped item. For example, a
        // tap on the fifth item of 120 gives index-hint 4 and media-count 120.
        data.putInt("index-hint", index);
        data.putString("media-set-path", mMediaSetPath.toString());
        MediaItem item = mDataLoader.get(index).orElse(null);
        if (item != null) {
            data.putString("media-item-path", item.getPath().toString());
        }
        data.putInt("media-count", mDataLoader.size());
        data.putBoolean("support-multipick-items", mIsSupportMultiPick);
        data.putBoolean("get-content", mIsGetContent);
        // Picker title and the album-list cover flag are copied from the fragment's own arguments,
        // when present, so the browser keeps the same picker behaviour.
        if (mData != null) {
            data.putString("get-title", mData.getString("get-title"));
            data.putBoolean("change_album_cover_for_album_list",
                    mData.getBoolean("change_album_cover_for_album_list", false));
        }
        if (mScene != null) {
            data.putString("scene", mScene.name());
        }
        return data;
    }

    protected void updateSpanCount() {
        if (mActivity == null) {
            GalleryLog.debug(TAG, "mActivity is null");
            return;
        }
        // The span count comes from the slot spec for the current activity, so a rotation or
        // navigation-bar change can give a different column count. The whole adapter is then
        // rebound.
        int spanCount = getSlotSpec().getSlotCount(mActivity);
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(spanCount);
        }
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    protected void createPhotoBrowser() {
        // Home-vision devices use the TV browser. Both kinds are attached to the gallery_main_root
        // view and read from the same loader as the grid.
        if (ProductShape.isHomeVision()) {
            mPhotoBrowser = new TvPhotoBrowser((AbstractGalleryActivity) mActivity, (CommonAlbumDataLoader) mDataLoader,
                    (ViewGroup) getActivity().findViewById(getViewId("gallery_main_root")));
        } else {
            mPhotoBrowser = new PhotoBrowser((AbstractGalleryActivity) mActivity, (CommonAlbumDataLoader) mDataLoader,
                    (ViewGroup) getActivity().findViewById(getViewId("gallery_main_root")));
        }
    }

    private void initializeViews(View superView) {
        // The order matters. The grid must exist before the layout manager, fast scroller, drag
        // listener and touch listener are attached to it. The delegate is built last because it
        // needs both the layout manager and the fast scroller.
        initRecyclerView(superView);
        createPhotoBrowser();
        mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        PhotoBrowser photoBrowser = null;
        // Only a PhotoBrowser is handed to the result dispatcher. With a TvPhotoBrowser the local
        // variable stays null.
        if (mPhotoBrowser instanceof PhotoBrowser) {
            photoBrowser = (PhotoBrowser) mPhotoBrowser;
        }
        mActivityResultDispatcher.register(photoBrowser);
        if (mActivity instanceof AbstractGalleryActivity
                && mDataLoader instanceof CommonAlbumDataLoader) {
            // The preview of the selection selects in this album's own selection.
            mSelectionPreviewPhotoBrowser = new SlotAlbumHostSelectionPreviewPhotoBrowser(this, this, (AbstractGalleryActivity) mActivity,
                    (CommonAlbumDataLoader) mDataLoader, (ViewGroup) getActivity().findViewById(getViewId("gallery_main_root")));
        }
        mSelectionPreviewPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        // On this first call mLayoutManager is still null, so initLayoutManager builds and wires
        // it. Later calls only change the span count.
        initLayoutManager(getSlotSpec().getSlotCount(mActivity));
        mDataAdapter.notifyDataSetChanged();
        mSelectionPreviewPhotoBrowser.setIsOrderedSelectPicker(mIsOrderedSelectPicker);
        initFastScroller();
        // The adapter reacts to fast-scroll moves and scroll state, which lets it adjust loading
        // while the thumb is dragged.
        mFastScroller.setOnFastScrollListener(mDataAdapter);
        mFastScroller.setScrollStateListener(mDataAdapter);
        initDragManager();
        mGridPhotoView.addOnItemTouchListener(
                new GridAlbumOnItemTouchListener(mActivity, mDataAdapter));
        // Both browsers share one delegate built on the grid's layout manager and fast scroller,
        // so either browser can work with the same grid positions.
        mPhotoDelegate = new SlotAlbumHostPhotoDelegate(this, mLayoutManager, mFastScroller);
        mPhotoBrowser.setDelegate(mPhotoDelegate);
        mSelectionPreviewPhotoBrowser.setDelegate(mPhotoDelegate);
    }

    @Override
    protected SlotSpec getSlotSpec() {
        return Config.getCommonSpecProvider(getContext(), mIsVideoAlbum);
    }

    protected ItemSlotGapDecoration createItemDecoration() {
        return new ItemSlotGapDecoration(mActivity, mDataAdapter, getSlotSpec());
    }

    private void initLayoutManager(int spanCount) {
        if (mLayoutManager == null) {
            // The layout manager reads the loader and slot spec directly. Its last argument is
            // true for every album except the video album.
            mLayoutManager = new GridAlbumGridLayoutManager(mActivity, getSlotSpec(), mDataLoader, !mIsVideoAlbum);
            mLayoutManager.setAdapter(mDataAdapter);
            mGridPhotoView.setLayoutManager(mLayoutManager);
            mDataAdapter.setRecyclerView(mGridPhotoView);
            // The pool limit for view type 2 is raised to MAX_RECYCLE_SLOT_VIEW here as well as in
            // initRecyclerView, except when IS_PRODUCT_JENNY is set.
            if (!GalleryUtils.IS_PRODUCT_JENNY) {
                Optional.ofNullable(mGridPhotoView).ifPresent(view -> {
                    if (view instanceof RecyclerView) {
                        view.getRecycledViewPool()
                                .setMaxRecycledViews(2,
                                        ConstantUtils.MAX_RECYCLE_SLOT_VIEW);
                    }
                });
            }
            // Called only on first creation, and overridable. The base version only sets the
            // adapter's memory-lock flag.
            slideOptimization();
            mSelectAnimator = new GridItemSelectAnimator(mDataAdapter);
            mDeselectAnimator = new GridItemDeselectAnimator(mDataAdapter);
        } else {
            mLayoutManager.setSpanCount(spanCount);
        }
    }

    protected void slideOptimization(){
        mDataAdapter.setmIsOptimizationMemoryLock(true);
    }

    private void initRecyclerView(View superView) {
        // The grid is inflated from a ViewStub. Everything that needs the grid is wired inside the
        // callback, which runs only when the loader returns a RecyclerView.
        GalleryViewLoader
                .loadRecyclerView((ViewStub) superView.findViewById(R.id.grid_photo_view))
                .ifPresent(gridPhotoView -> {
                    mGridPhotoView = gridPhotoView;
                    mAlbumAnimator.setEnterZoomView(mGridPhotoView);
                    mGridPhotoView.setAdapter(mDataAdapter);
                    mItemDecoration = createItemDecoration();
                    mGridPhotoView.addItemDecoration(mItemDecoration);
                    mGridPhotoView.setItemViewCacheSize(ConstantUtils.MAX_RECYCLE_SLOT_VIEW);
                    mGridPhotoView.getRecycledViewPool()
                            .setMaxRecycledViews(2,
                                    ConstantUtils.MAX_RECYCLE_SLOT_VIEW);
                });
        // The loader is resumed after the grid's first layout pass. The listener removes itself
        // only when a loader exists, so without one it keeps firing on every layout.
        mGridPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mDataLoader != null) {
                            mDataLoader.resume();
                            mGridPhotoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
        // With the fragment as bind listener, the first bound item can start the postponed enter
        // transition. onBindViewHolderStart clears it once that has happened.
        mDataAdapter.setBindViewHolderListener(this);
        // Hands the grid to the superclass as its main RecyclerView.
        mMainRecyclerView = mGridPhotoView;
    }

    @Override
    public void onBindViewHolderFinished(int index) {
    }

    @Override
    public void onBindViewHolderStart() {
        // Every bind start tells the animator that bind time has arrived. Once the transition
        // starts, the listener is removed so later binds skip this work.
        mAlbumAnimator.aniamtorTimeReady();
        if (tryStartEnterTransition()) {
            mDataAdapter.setBindViewHolderListener(null);
        }
    }

    final boolean tryStartEnterTransition() {
        if (mAlbumAnimator.isStartReady()) {
            // The fallback message 1116 is dropped so the postponed transition is not started a
            // second time. 1119 then reports RESULT_OK to the transition receiver 500 ms later.
            mHandler.removeMessages(1116);
            Activity activity = getActivity();
            if (activity != null) {
                activity.startPostponedEnterTransition();
            }
            mHandler.sendEmptyMessageDelayed(1119, 500);
            return true;
        }
        return false;
    }

    @Override
    protected void onLoadingFinished(boolean loadingFailed) {
        super.onLoadingFinished(loadingFailed);
        // Only the first finished load calls firstLoadFinish. Later reloads leave the layout
        // manager alone.
        if (mLayoutManager != null && mLayoutManager.isFirstLoad()) {
            mLayoutManager.firstLoadFinish();
        }
    }

    @Override
    protected void onHandleMessage(Message message) {
        switch (message.what) {
            // Message 19 is posted 100 or 150 ms after a browser quits, or 150 ms after the enter
            // animator ends. The action bar and status bar are rebuilt only when no browser is
            // working by then, so a browser reopened quickly keeps its own bar.
            case 19:
                // photo browser quit
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (mCurrentPhotoBrowser == null || !mCurrentPhotoBrowser.isWorking()) {
                        TraceControllerUtils.beginSection("onPhotoBrowserQuit.actionBar");
                        createActionBar();
                        UIUtils.processStatusBarInPort(getActivity());
                        TraceControllerUtils.endSection();
                        if (mDataAdapter != null) {
                            TraceControllerUtils.beginSection("onPhotoBrowserQuit.mDataAdapter");
                            mDataAdapter.setIsBackground(false);
                            TraceControllerUtils.endSection();
                        }
                    }
                } else {
                    GalleryLog.debug(TAG, "PHOTO_BROWSER_QUIT activity is finishing");
                }
                break;
            // Reached only when tryStartEnterTransition has not already removed it. It starts the
            // transition unconditionally and schedules the same 1119 report.
            case 1116:
                // delayed start of the postponed enter transition
                if (getActivity() != null) {
                    getActivity().startPostponedEnterTransition();
                }
                mHandler.sendEmptyMessageDelayed(1119, 500);
                break;
            case 1119:
                if (mRsReceive != null) {
                    mRsReceive.send(Activity.RESULT_OK, null);
                }
                break;
            // Posted in place of 19 by the enter animator's end callback when the load level is
            // above 0.
            case 18:
                // restore the default window background
                if (mActivity != null && mActivity.getWindow() != null) {
                    UIUtils.setDefaultBackground(mActivity.getWindow());
                }
                break;
            default:
                super.onHandleMessage(message);
        }
    }

    private void initFastScroller() {
        // The scroller is built on the grid, its layout manager and the adapter, so it can only be
        // created after initLayoutManager.
        mFastScroller = FastScrollerFactory.createNormalSlotFastScroller(getActivity(), mGridPhotoView,
                mLayoutManager, mDataAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes loading every time the fragment resumes. onPause pauses it, so nothing loads
        // while the fragment is paused.
        if (mDataLoader != null) {
            mDataLoader.resume();
        }
        mReceiver.registerBroadcastReceiver(getContext());
        GalleryUtils.updateSupportPressurePreview(getActivity());
        BucketHelper.releaseFocusExcludeEmptyAlbum();
        downloadAllAlbumFirstScreenThumb();

        // A position remembered from the menu key is restored only if its view is laid out and is
        // a FocusGridItemView. Otherwise the position is kept and tried again on the next resume.
        if (mFocusItemPosition >= 0) {
            View view = mGridPhotoView.getLayoutManager().findViewByPosition(mFocusItemPosition);
            if (view instanceof FocusGridItemView) {
                ((FocusGridItemView) view).focusAnimation(view.requestFocus());
                mFocusItemPosition = -1;
            }
        }

        if (mNavBarObserverUtil != null) {
            mNavBarObserverUtil.resetStatusChange();
        }

        // The block-album bubble tip is offered on each resume, but only for albums that can be
        // pulled back and never on home vision.
        if (mPullbackActionView != null && isAlbumSupportBlock()) {
            mPullbackActionView.showBlockAlbumBubbleTips(mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the loader pauses, the broadcast receiver is unregistered and the
        // adapter is paused.
        if (mDataLoader != null) {
            mDataLoader.pause();
        }
        GalleryLog.debug(TAG, "slot album fragment pause");
        mReceiver.unregisterBroadcastReceiver(getContext());
        mDataAdapter.pause();
    }

    /**
     * to download all albumset first five screen thumb
     */
    private void downloadAllAlbumFirstScreenThumb() {
        // Only distributed-share albums take part. Without a GalleryApp application context,
        // nothing is downloaded.
        if (mMediaSet instanceof DistributeShareAlbum) {
            GalleryApp app = null;
            if (getActivity().getApplicationContext() instanceof GalleryApp) {
                app = (GalleryApp) getActivity().getApplicationContext();
            }
            if (app != null) {
                DistributeSharePolicy
                        .getDistributeShareFeatureInstance()
                        .downloadAllAlbumFirstFiveScreenThumb(app,
                                ((DistributeShareAlbum) mMediaSet).getDeviceId(),
                                ((DistributeShareAlbum) mMediaSet).getAlbumId());
            }
        }
    }

    /**
     * init drag manager.
     *
     */
    protected void initDragManager() {
        // Returns early when neither drag nor cast mode is available, or when a manager already
        // exists, so repeat calls do nothing.
        if ((!ProductShape.isSupportDrag() && !DragViewManager.isInCastMode()) || mDragViewManager != null) {
            return;
        }
        mDragViewManager = new DragViewManager(getActivity(), getGalleryContext(), mSelectionManager, mMediaSet);
        if (mGridPhotoView != null) {
            // The drag listener goes on the grid only if the grid exists. The data provider is
            // installed either way.
            mGridPhotoView.setOnDragListener(mDragViewManager.getDragListenerImpl(true));
        }
        // The drag reads the items of this album and its selection.
        mDragViewManager.setDragDataProvider(new SlotAlbumHostDragDataProvider(this));
    }

    @Override
    protected void enterSelectionMode() {
        super.enterSelectionMode();
        // Feature flag 256 is requested only outside get-content pickers. The TV action panel is
        // hidden when selection starts.
        if (!mIsGetContent) {
            requestFeature(256);
        }
        if (ProductShape.isHomeVision()) {
            mActionBar.setActionPanelVisible(false);
        }
    }

    @Override
    protected void updateMenu() {
        // Only an ActionMode shows the title. A MergeCardActionMode also gets the loader's item
        // and video counts.
        ActionBarStateBase actionBarState = getCurrentActionBarState();
        if (actionBarState instanceof ActionMode) {
            ((ActionMode) actionBarState).setTitle(getTitle());
        }

        if (actionBarState instanceof MergeCardActionMode) {
            ((MergeCardActionMode) actionBarState).setCount(mDataLoader.size(), mDataLoader.videoSize());
        }
    }

    @Override
    protected void updateMenu(SelectionMode mode) {
        // On home vision, the prepared selection menus are set directly on the mode, and not at
        // all for get-content pickers. Everywhere else, the superclass builds them.
        if (ProductShape.isHomeVision()) {
            if (mMenus == null) {
                GalleryLog.error(TAG, "updateMenu mMenus == null");
                return;
            }
            if (!mIsGetContent && mode != null) {
                mode.setMenu(mMenus.length, mMenus);
            }
        } else {
            super.updateMenu(mode);
        }
    }

    @Override
    protected boolean startDeleteAnimation(boolean isDelete) {
        boolean isInSelectAnimation = super.startDeleteAnimation(isDelete);
        // After a delete animation, the bar returns to the unselected action mode, except in
        // get-content pickers.
        if (isInSelectAnimation && !mIsGetContent) {
            createUnSelectedActionMode();
        }
        return isInSelectAnimation;
    }

    @Override
    protected void leaveSelectionMode() {
        super.leaveSelectionMode();
        View view = getView();
        if (view != null) {
            // The fragment view's bottom padding becomes the navigation bar height in portrait and
            // 0 otherwise, because the selection toolbar is gone.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), isPort() ? LayoutHelper.getNavigationBarHeight() : 0);
        }

        if (!mIsDeleteing) {
            if (ProductShape.isHomeVision()) {
                mDataAdapter.notifyItemRangeChanged(0, mDataAdapter.getItemCount());
            } else {
                mGridPhotoView.setItemAnimator(mDeselectAnimator);
                // The rebind range extends one row above and one below the visible items. For
                // example, with 4 columns and visible positions 10 to 30, positions 6 to 33 are
                // notified, a count of 28.
                int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition()
                        - mLayoutManager.getSpanCount();
                int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition()
                        + mLayoutManager.getSpanCount();
                mDataAdapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getFragmentId, so TV and phone use different files.
        // initializeViews finds the grid stub inside it.
        View superView = inflater.inflate(getFragmentId(), container, false);
        initializeViews(superView);
        if (ProductShape.isHomeVision()) {
            // On TV, a detail manager is attached to the grid container. Its effect depends on
            // TvVideoDetailManager.
            new TvVideoDetailManager(getActivity(),
                    (RelativeLayout) superView.findViewById(R.id.recyclerView_container),
                    mDataLoader, mDataAdapter, mSelectionManager).withView(mGridPhotoView);
        }
        return superView;
    }

    public int getFragmentId() {
        if (ProductShape.isHomeVision()) {
            return R.layout.tv_layout_slot_album_fragment;
        } else {
            return R.layout.layout_slot_album_fragment;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mActionBar is assigned before super.onViewCreated runs, so anything the superclass does
        // there sees the bar.
        mActionBar = getGalleryActionBar();
        super.onViewCreated(view, savedInstanceState);
        // The activity transition shares grid_fake_share_image and is driven by the album
        // animator. onHiddenChanged applies it again when the fragment is shown.
        mActivityTransition = AlbumAnimator.createActivityTransitionToId(R.id.grid_fake_share_image, mAlbumAnimator);
        mActivityTransition.setTransition(getActivity());
    }

    @Override
    protected void createUnSelectedActionMode() {
        // Returns quietly when the merge-card mode cannot be entered. The mode then gets the
        // title, a back action only, and the menu, before it is shown.
        MergeCardActionMode mode = mActionBar
                .enterMergeCardActionMode(false).orElse(null);
        if (null == mode) {
            return;
        }
        getGalleryActionBar().setDynamicSplitToolbar(false);
        mode.setTitle(getTitle());
        mode.setBothAction(Action.BACK, Action.NONE);
        refreshUnSelectedMenu(mode);
        mode.show();
    }

    private void refreshUnSelectedMenu(ActionBarStateBase menu) {
        // The helper returns the minimum visible option count as first and the option list as
        // second. A count of 0 or an empty list leaves the mode's menu unset.
        Pair<Integer, List<Action>> pair = SlotMenusHelper.getDefaultUnSelectedModeMenus(
                mMediaSet, mActionBar, isAlbumSupportSort(), AlbumCoverUtils.isSupportChangeAlbumCover(mData, mMediaSet));

        int minOptionCount = pair.first;
        List<Action> optionList = pair.second;
        if (minOptionCount == 0 || ListUtil.isEmpty(optionList)) {
            return;
        }

        List<Action> specMenus = new ArrayList<Action>();
        // View-mode switch and pull-back are added through the helper only when this album
        // supports them.
        if (isAlbumSupportViewModeSwitch()) {
            specMenus.add(Action.GRID_SHOW_DATE);
        }

        if (isAlbumSupportBlock()) {
            specMenus.add(Action.PULL_BACK);
        }
        if (!specMenus.isEmpty()) {
            SlotMenusHelper.addUnSelectedModeAction(optionList, specMenus);
        }
        menu.setMenu(minOptionCount, optionList.toArray(new Action[0]));
    }

    protected String getTitle() {
        String title;
        // A count title is used only when "key-title-consist-of-count" is set and the loader and
        // activity exist. If the loader counts 0, the count falls back to "key-ornament".
        if (mData != null && mData.getBoolean("key-title-consist-of-count")
                && mDataLoader != null && mActivity != null) {
            int count = mDataLoader.getTotalCount();
            if (count == 0) {
                count = BundleUtils.getInt(mData, "key-ornament", 0);
            }
            // The plural resource receives the count twice: once to choose the plural form and
            // once as the value in the text.
            title = mActivity.getResources().getQuantityString(R.plurals.photo_count, count, count);
        } else {
            title = mMediaSet.getName();
        }

        // On home vision, a non-empty device name is appended in parentheses, for example
        // "Album(Tablet)".
        if (ProductShape.isHomeVision()) {
            String deviceName = DistributeSharePolicy.getDistributeShareFeatureInstance().getDeviceName(mMediaSet);
            if (!TextUtils.isEmpty(deviceName)) {
                title += "(" + deviceName + ")";
            }
        }
        return title;
    }

    @Override
    protected int getFeatureFlag() {
        if (ProductShape.isHomeVision()) {
            // On home vision, bit 2 is ORed onto the superclass flags.
            return super.getFeatureFlag() | 2;
        } else {
            return super.getFeatureFlag();
        }
    }

    /**
     * {@inheritDoc}.
     *
     */
    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        // A reselect scrolls straight to the top without animation.
        if (mGridPhotoView != null) {
            mGridPhotoView.scrollToPosition(0);
        }
    }

    /**
     * on back pressed.
     *
     * @return true if back pressed is handled
     */
    @Override
    public boolean onBackPressed() {
        GalleryLog.debug(TAG, "slot album fragment onBackPressed");
        // First, let photo browser handle the back (i.e. exit to slot view)
        if (mCurrentPhotoBrowser != null) {
            // The cancel-favourite set and the listener are taken before the browser handles back.
            // Cancelling favourites in the browser then ends in mCancelFavoriteProgressListener,
            // which refreshes this grid.
            mFavoriteOprSet = FavoriteOperation.getInstance().getCancelFavouriteSet();
            FavoriteOperation.getInstance().setInnerListener(mCancelFavoriteProgressListener);
            if (mCurrentPhotoBrowser.onBackPressed()) {
                GalleryLog.debug(TAG, "fragment onBackPressed browser returned true "
                        + mCurrentPhotoBrowser);
                return true;
            }
        }
        // Second, if in selection mode, go back to non-selection mode
        if (mSelectionManager.inSelectionMode() && !mIsGetContent) {
            // A back press within 500 ms after a delete started is swallowed. The temp > 0 check
            // excludes a start time that is later than the current time.
            long temp = System.currentTimeMillis() - mDeleteStartTimeStamp;
            if (temp < 500 && temp > 0) {
                GalleryLog.debug(TAG, "delete start, ignore backPress");
                return true;
            }
            mSelectionManager.leaveSelectionMode();
            return true;
        }

        //if in merge album,reset to normal type.
        if (isMergeAlbum() && !ProductShape.isHomeVision()) {
            ActionBarStateBase currentState = mActionBar.getCurrentMode();
            // A merge album in mode 4 with a filter other than 0 is reset to filter 0. The method
            // does not return here, so the back press still continues below.
            if (currentState != null && currentState.getMode() == 4
                    && mFilterType != 0){
                setDataFilterType(0);
            }
        }
        // While the activity transition is running, back is consumed so the transition is not
        // interrupted.
        if (mActivityTransition.isInTransition()) {
            return true;
        }
        // Third, pick the view shared with the exit transition
        RecyclerView.LayoutManager lm = mGridPhotoView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            // The view shared with the exit transition is the first fully visible item. If that is
            // position 0 and a sort header is shown, position 1 is used instead, so the first
            // photo is shared rather than the header.
            int firstVisiblePosition = llm.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == 0) {
                firstVisiblePosition = isAlbumSupportSort() ? 1 : 0;
            }
            View shareView = lm.findViewByPosition(firstVisiblePosition);
            if (shareView != null) {
                mAlbumAnimator.setEnterShareView(shareView);
            } else {
                // With no view to share, mStatusChange makes isTransitionReady return false.
                mStatusChange = true;
            }
        }
        // Pending browser-quit and background messages are dropped so they do not run while the
        // screen exits.
        mHandler.removeMessages(19);
        mHandler.removeMessages(18);
        return false;
    }

    @Override
    protected void endTransition() {
        if (mRsReceive != null) {
            // Code 3 tells the transition receiver that the transition has ended, in contrast to
            // the RESULT_OK sent by message 1119.
            mRsReceive.send(3, null);
        }
    }

    @Override
    protected boolean isTransitionReady() {
        if (mNavBarObserverUtil != null) {
            // The transition is ready only when neither the navigation-bar observer nor this
            // fragment has seen a status change.
            return !mNavBarObserverUtil.getStatusChange() && !mStatusChange;
        }
        return !mStatusChange;
    }

    @Override
    public void onOperationComputed(long opSupported) {
        super.onOperationComputed(opSupported);
        ActionBarStateBase actionMode = getCurrentActionBarState();
        // When the helper returns no menus, the previous mMenus are kept. The selection-mode
        // action then reflects whether everything is selected.
        Action[] menus = SlotMenusHelper.updateSelectModeMenus(actionMode, opSupported, mMediaSet, mIsGetContent, mDefaultMenuItemCount).orElse(null);
        mMenus = menus == null ? mMenus : menus;
        SlotMenusHelper.changeActionBarAction(actionMode, mSelectionManager.inSelectAllMode());
    }

    @Override
    public void onPhotoBrowserQuit() {
        TraceControllerUtils.beginSection("onPhotoBrowserQuit.start.hidepart");
        super.onPhotoBrowserQuit();
        // The current browser is cleared at once, but the UI refresh waits for message 19.
        // Removing any pending 19 first means repeated quits post only one.
        mCurrentPhotoBrowser = null;
        mHandler.removeMessages(19);
        int loadLevel = GalleryLoadControlManager.getInstance().getCurrentLoadLevel();
        // The delay is 150 ms when the load level is above 0 and 100 ms otherwise.
        mHandler.sendEmptyMessageDelayed(19, loadLevel > 0 ? 150 : 100);
        if (mSlotAlbumHostPreviewClickListener != null) {
            mSlotAlbumHostPreviewClickListener.setImportantForAccessibility(true);
        }
        TraceControllerUtils.endSection();
    }

    @Override
    public void onActionItemClicked(Action action) {
        // While a browser is working, it receives every action. Otherwise the fragment handles the
        // action first, and unresolved actions go to the superclass followed by an adapter
        // refresh.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(action);
        } else if (!onItemSelected(action)) {
            super.onActionItemClicked(action);
            if (ProductShape.isHomeVision()) {
                mDataAdapter.notifyItemRangeChanged(0, mDataAdapter.getItemCount());
            } else {
                mDataAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initMenuItemCount() {
        // Partner-data sets use HWPARTNER_MENU_COUNT as the default menu count. Other sets use the
        // superclass value.
        if (HwPartnerStorageManager.getInstance().isHwPartnerData(mMediaSet)) {
            mDefaultMenuItemCount = HWPARTNER_MENU_COUNT;
        } else {
            super.initMenuItemCount();
        }
    }

    @Override
    protected void onInflateMenu() {
        // Selected-mode menus depend only on the media set and are built once, in onCreate.
        mMenus = SlotMenusHelper.createSelectedModeMenus(mMediaSet);
    }

    @Override
    public void onCreateModeCompleted(ActionBarStateBase result) {
        // The fragment listens to merge-card modes for filter selection and show events before the
        // superclass finishes the mode.
        if (result instanceof MergeCardActionMode) {
            ((MergeCardActionMode) result).setListener(this);
        }
        super.onCreateModeCompleted(result);
    }

    @Override
    public void onItemSelected(int filterType) {
        // Jumps to the top only when the filter actually changes. For example, going from filter 0
        // to 2 scrolls, while selecting 2 again does not.
        if (mFilterType != filterType){
            mGridPhotoView.scrollToPosition(0);
        }
        mFilterType = filterType;
        setDataFilterType(filterType);
        // The flag tells the adapter that the next data change comes from a filter switch.
        mDataAdapter.setIsFilterTypeChanged(true);
    }

    /**
     * on item selected.
     *
     * @param action of selected item in action bar
     * @return true item selected is resolved
     */
    protected boolean onItemSelected(Action action) {
        // The action is reported with the current selection before it is handled.
        ReportToBigDataUtils.reportActionForFragment("FromNormalSlotView", action, mSelectionManager);
        boolean isResolved = true;
        switch (action) {
            case OK: {
                ArrayList<Path> set = mSelectionManager.getSelected(true);
                processOkClick(set);
                break;
            }
            // These three leave selection and return before the adapter refresh at the end. In
            // get-content pickers they also finish the activity.
            case NO:
            case SETAS:
            case BACK: {
                mSelectionManager.leaveSelectionMode();
                if (mIsGetContent) {
                    Utils.safeFinishActivity(getActivity());
                }
                return true;
            }
            case TV_SLIDESHOW:
                // The slideshow starts from the item at the remembered focus position, with
                // request code 103.
                MediaItem mediaItem = mDataLoader.get(mFocusItemPosition).orElse(null);
                SlideshowUtil.startSlideShow(mActivity, mMediaSet, mediaItem, mFocusItemPosition,
                        103);
                mActionBar.setActionPanelVisible(false);
                break;
            case TV_SELECT:
                processTvSelectClick(mFocusItemPosition);
                break;
            default:
                isResolved = false;
                break;
        }
        // The refresh runs for unresolved actions too. On home vision it is a range change over
        // all items, elsewhere a full data-set change.
        if (ProductShape.isHomeVision()) {
            mDataAdapter.notifyItemRangeChanged(0, mDataAdapter.getItemCount());
        } else {
            mDataAdapter.notifyDataSetChanged();
        }
        return isResolved;
    }

    protected boolean isAlbumSupportSort() {
        // Sorting is off on home vision and on for GalleryCommonVirtualAlbum and
        // GalleryEntityAlbum only. The same test controls the header offset returned by
        // getFixHeaderNum.
        if (ProductShape.isHomeVision()) {
            return false;
        } else if (mMediaSet instanceof GalleryCommonVirtualAlbum) {
            return true;
        } else if (mMediaSet instanceof GalleryEntityAlbum) {
            return true;
        }
        return false;
    }

    protected boolean isAlbumSupportViewModeSwitch() {
        // Uses the same album types as isAlbumSupportSort, so the view-mode switch and the sort
        // header appear together.
        if (ProductShape.isHomeVision()) {
            return false;
        } else if (mMediaSet instanceof GalleryCommonVirtualAlbum) {
            return true;
        } else if (mMediaSet instanceof GalleryEntityAlbum){
            return true;
        }
        return false;
    }

    private boolean isAlbumSupportBlock() {
        // Pull-back is off on home vision and otherwise depends on the media set.
        if (ProductShape.isHomeVision()) {
            return false;
        }
        return mMediaSet.canPullBlack();
    }

    @Override
    protected int getFixHeaderNum() {
        // The sort header takes one fixed header slot in front of the items.
        return isAlbumSupportSort() ? 1 : super.getFixHeaderNum();
    }

    @Override
    protected ActionManager.Params generateShareParams() {
        // On TV, selection-mode sharing is capped at 500 items. Outside selection, only the path
        // of the focused item is shared.
        if (ProductShape.isHomeVision()) {
            if (mSelectionManager.inSelectionMode()) {
                return super.generateShareParams().with("KEY_MAX_SHARE_COUNT", 500);
            } else {
                List<Path> selected = TvUtils.getPathFromPosition(mDataLoader, mFocusItemPosition);
                return super.generateShareParams().with("path-list", selected);
            }
        } else {
            return super.generateShareParams();
        }
    }

    @Override
    protected boolean isSupportTvMenuClick() {
        if (ProductShape.isHomeVision()) {
            return true;
        } else {
            return false;
        }
    }

    protected void processTvSelectClick(int currentPosition) {
        // On TV, select acts as a long press on the focused item, which starts selection there.
        mDataAdapter.onLongPress(currentPosition);
    }

    public void processOkClick(ArrayList<Path> set) {
        // Only get-content pickers return data. For a share album opened by its owner, the network
        // is checked and a cloud-space query runs with this fragment as callback. Selection stays
        // open until the space answer arrives.
        if (mIsGetContent) {
            // add for photoshare. if it is pca album, show progressDialog to
            // add photos it to pca album
            if (mIsFromShareAlbum && mIsShareAlbumOwner) {
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ContextedUtils.showToastQuickly(getContext(), R.string.photoshare_toast_nonetwork,
                            0);
                    return;
                }
                String title = getContext().getString(R.string.photoshare_adding_picture);
                CloudSpaceNotEnoughHelper.getInstance().showProgressDialog(getContext(), this,
                        mNewPhotoShareName, title, set);
                return;
            } else {
                // The result of handleNormalReturnData is ignored here, so selection is left below
                // whether the return succeeded or was refused.
                handleNormalReturnData(set);
            }
        }
        // for no picker select mode(e.g:Share), we also need to leave
        // selection mode
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
    }

    @Override
    public void onQueryCloudSpaceDone(int uploadMethod, long leftSpace,
                                 long needSpaceForSelectedPics, String reqId) {
        // The answer is packed into a bundle and posted to mHandler as message 1115, with the
        // upload method as arg1. The handling therefore runs on mHandler's thread, not the
        // callback's.
        Bundle data = new Bundle();
        data.putLong("leftSpace", leftSpace);
        data.putLong("selectedSize", needSpaceForSelectedPics);
        mHandler.sendMessage(mHandler.obtainMessage(1115, uploadMethod, 0, data));
    }

    @Override
    protected void dealWithCloudLeftSpace(Message msg) {
        // The progress dialog is dismissed first, so it closes even when the message is missing or
        // malformed.
        ArrayList<Path> set = mSelectionManager.getSelected(true);
        // close progress dialog when query callback reaches
        CloudSpaceNotEnoughHelper.getInstance().dismissProgressDialog();

        if (msg == null) {
            return;
        }

        if (!(msg.obj instanceof Bundle)) {
            GalleryLog.error(TAG, "dealWithCloudLeftSpace obj wrong type : " + msg.obj);
            return;
        }
        Bundle bundle = (Bundle) msg.obj;
        long leftSpace = BundleUtils.getLong(bundle, "leftSpace", 0);
        long selectedSize = BundleUtils.getLong(bundle, "selectedSize", 0);
        // -1 as left space skips the no-space dialog. For example, 50 MB selected with 20 MB left
        // shows the dialog with both sizes, while 20 MB selected with 50 MB left uploads.
        if (selectedSize > leftSpace && leftSpace != -1) {
            String text = mActivity.getString(BrandCustUtils.getStringId(R.string.photo_share_no_space_cannot_add_file_with_size_and_share_msg),
                    Formatter.formatFileSize(mActivity, selectedSize),
                    Formatter.formatFileSize(mActivity, leftSpace));

            // The three-button dialog gets the chooser, media set and selected paths, so it can
            // continue the share itself.
            ActionManager.Params params = mActionManager.params();
            params.with("intent-chooser", mIntentChooser);
            params.with("media-set-obj", mMediaSet);
            params.with("path-list", set);
            CloudSpaceNotEnoughHelper.getInstance().showNospaceDialogThreeButton(mActivity, text, params);
        } else {
            spaceEnoughToUpload();
        }
    }

    private void spaceEnoughToUpload() {
        ArrayList<Path> set = mSelectionManager.getSelected(true);
        // With a new share name, selection is left and the files are added to that album before
        // finishing. This happens only when the helper and the arguments exist.
        if (mNewPhotoShareName != null) {
            if (mSelectionManager.inSelectionMode()) {
                mSelectionManager.leaveSelectionMode();
            }
            // add photo path to spcified share album
            if (mCreateShareHelper != null && mData != null) {
                mCreateShareHelper.addFilesToShareAlbumByPath(
                        mData.getString("newShareName"), false, set);
                Utils.safeFinishActivity(getActivity());
            }
        } else {
            handleNormalReturnData(set);
        }
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }
    }

    @Override
    public void onShowed(ActionBarStateBase result) {
        if (result instanceof MergeCardActionMode) {
            int itemPosition;
            // The spinner's selected index is the current filter type.
            itemPosition = mFilterType;
            ((MergeCardActionMode) result).updateSelection(itemPosition);
        }
    }

    /**
     * @return True if current item is merge album, otherwise return false
     */
    @Override
    public boolean isMergeAlbum() {
        // Only GalleryMediaSetBase sets can be merge albums. Any other set returns false.
        if (mMediaSet instanceof GalleryMediaSetBase) {
            return ((GalleryMediaSetBase) mMediaSet).isMergeAlbum();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A browser that reports the result as handled takes it. Only unhandled results reach the
        // switch.
        boolean handled = mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onActivityResult(requestCode, resultCode, data);
        if (handled) {
            return;
        } else {
            switch (requestCode) {
                // Request 100 records the index to return to. A missing index gives 0, and a null
                // intent leaves mFocusIndex as it was.
                case 100: {
                    if (data == null) {
                        break;
                    }
                    SafeIntent resultData = new SafeIntent(data);
                    mFocusIndex = resultData.getIntExtra("return-index-hint", 0);
                    break;
                }
                case 102: {
                    onRequestPreview(resultCode, data, TAG);
                    break;
                }
                // Request 108 passes an OK or cancelled result straight to this activity's caller
                // and finishes. Other result codes are ignored.
                case 108: {
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        getActivity().setResult(resultCode, data);
                        Utils.safeFinishActivity(getActivity());
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void setWindowPadding(int option, View superView, int bar) {
        if (superView == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }
        boolean extendToNarBar = ProductShape.isShowNavBarFootWhenTabletProductLand(getActivity())
                && LayoutHelper.isNavigationBarShow();
        // The navigation bar height is 0 when the foot bar extends under it, on default-landscape
        // products, in portrait and on full displays. It is only used to size the right cutout
        // padding.
        int navBarHeight = extendToNarBar || LayoutHelper.isDefaultLandOrientationProduct() || LayoutHelper.isPort()
                ? 0 : LayoutHelper.getNavigationBarHeight();
        if (ProductShape.isFullDisplay()) {
            navBarHeight = 0;
        }
        final int realNavBarHeight = LayoutHelper.getRealNavigationBarHeight(getActivity());
        int bottomPadding = 0;
        // In selection mode outside pickers, the bottom padding adds the action bar height in
        // portrait or PC mode. For example, a 48 px navigation bar and a 56 px bar give 104.
        if (mActionBar.getCurrentMode() instanceof SelectionMode && !mIsGetContent) {
            bottomPadding = realNavBarHeight + (isPort() || isPcMode() ? mActionBar.getActionBarHeight() : 0);
        } else {
            bottomPadding = realNavBarHeight;
        }

        // The top padding is the status bar height plus the action bar height, except in PC mode,
        // where the status bar height is not added.
        final int topPadding = (ProductShape.isPcMode(getActivity()) ? 0 : LayoutHelper.getStatusBarHeight())
                + mActionBar.getActionBarHeight();
        final int leftCutOutSize = UIUtils.getLeftCutOutSize(useCutOutArea());
        final int rightCutOutSize = UIUtils.getRightCutOutSize(useCutOutArea(), navBarHeight);
        superView.setPadding(leftCutOutSize, getTopPadding(topPadding),
                rightCutOutSize, getBottomPadding(bottomPadding));
        GalleryLog.debug(TAG, "leftCutOutSize = " + leftCutOutSize
                + "rightCutOutSize = " + rightCutOutSize);
    }

    @Override
    protected int getTopPadding(int topPadding) {
        // While a browser is working, the raw padding is used and the superclass adjustment is
        // bypassed. The bottom padding below follows the same rule.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            return topPadding;
        }
        return super.getTopPadding(topPadding);
    }

    @Override
    protected int getBottomPadding(int bottomPadding) {
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            return bottomPadding;
        }
        return super.getBottomPadding(bottomPadding);
    }

    @Override
    protected boolean isPort() {
        // Orientation is judged by the slot spec, not by the configuration.
        return getSlotSpec().isPort(getActivity());
    }

    private boolean isPcMode() {
        return ProductShape.isPcMode(getContext());
    }

    protected boolean setupEmptyButton() {
        // Returns false, with no empty view, when the container is missing or is not a ViewGroup,
        // or when no LayoutInflater is available.
        View view = getActivity().findViewById(R.id.recyclerView_container);
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup container = (ViewGroup)view;
        Object inflaterChannel = getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!(inflaterChannel instanceof LayoutInflater)) {
            return false;
        }
        LayoutInflater inflater = (LayoutInflater) inflaterChannel;
        mEmptyAlbumLayout = inflater.inflate(R.layout.empty_album, container, false);
        UIUtils.updateEmptyLayout(mEmptyAlbumLayout, getContext());
        // The empty view is added as child 0 of the container, in front of the grid in child
        // order.
        container.addView(mEmptyAlbumLayout, 0);
        return true;
    }

    @Override
    protected void showEmptyAlbum() {
        // The empty view is built on first use. If that fails, nothing is shown.
        if (mEmptyAlbumLayout == null && !setupEmptyButton()) {
            return;
        }
        mEmptyAlbumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideEmptyAlbum() {
        if (mEmptyAlbumLayout == null) {
            return;
        }
        mEmptyAlbumLayout.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A working browser gets the new configuration before the fragment re-lays itself out.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
        UIUtils.updateEmptyLayout(mEmptyAlbumLayout, getContext());
        if (mItemDecoration != null) {
            mItemDecoration.onConfigurationChanged();
        }
        // Marks a status change so the exit transition is treated as not ready after a rotation.
        mStatusChange = true;
        if (mPullbackActionView != null) {
            mPullbackActionView.hideBlockAlbumBubbleTips();
        }
    }

    @Override
    public void onNavigationBarChanged(boolean show, int height) {
        super.onNavigationBarChanged(show, height);
        // A navigation bar change can alter the available width, so the column count is
        // recomputed.
        updateSpanCount();
    }

    /**
     * @return true if there is some errors with the data, false if everything is ok.
     */
    private boolean handleNormalReturnData(List<Path> paths) {
        // The caller either wants content URIs or path strings. Both lists drop paths that
        // DrmUtils rejects.
        boolean isReturnContentUris = BundleUtils.getBoolean(mData,
                "return-uris-for-multipick", false);
        boolean isCanMultiple = BundleUtils.getBoolean(mData,
                Intent.EXTRA_ALLOW_MULTIPLE, false);
        DataManager dataManager = getGalleryContext().getDataManager();
        Intent result = new Intent();
        Bundle data = new Bundle();
        if (isReturnContentUris) {
            ArrayList<Uri> uriList = new ArrayList<Uri>(paths.size());
            for (int i = 0, n = paths.size(); i < n; i++) {
                Path path = paths.get(i);
                if (DrmUtils.canBeGotContent(dataManager, path)) {
                    uriList.add(dataManager.getContentUri(path).orElse(null));
                }
            }
            // The result is refused only when every selected path was rejected. For example, with
            // 3 selected and 1 rejected, 2 are returned; with all 3 rejected, a toast shows, true
            // is returned and the activity stays open.
            if (uriList.isEmpty() && !paths.isEmpty()) {
                // the selected items detected as some invalid DRM data
                ContextedUtils.showToastQuickly(getActivity(),
                        R.string.choose_invalid_drmimage_Toast, 0);
                return true;
            }
            data.putParcelableArrayList("select-item-list", uriList);
            // Callers that allowed multiple selection also get the URIs as clip data.
            if (isCanMultiple) { // for clipdata
                SelectUtils.setClipDataForReturn(result, data);
            }
        } else {
            ArrayList<String> list = new ArrayList<String>(paths.size());
            for (int i = 0, n = paths.size(); i < n; i++) {
                Path path = paths.get(i);
                if (DrmUtils.canBeGotContent(dataManager, path)) {
                    list.add(path.toString());
                }
            }
            if (list.isEmpty() && !paths.isEmpty()) {
                // the selected items detected as some invalid DRM data
                ContextedUtils.showToastQuickly(getActivity(),
                        R.string.choose_invalid_drmimage_Toast, 0);
                return true;
            }
            data.putStringArrayList("select-item-list", list);
            // Keyguard photo requests also get the bucket id of the album.
            if (BundleUtils.getBoolean(mData, "key-pick-keyguard-photo", false)) {
                data.putInt("key-bucket-id", mMediaSet.getBucketId());
            }
        }
        result.putExtras(data);
        getActivity().setResult(Activity.RESULT_OK, result);
        Utils.safeFinishActivity(getActivity());
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The merge-card mode's listener is detached so the mode no longer calls into this
        // destroyed fragment.
        if (isMergeAlbum() && mActionBar != null
                && mActionBar.getCurrentMode() instanceof MergeCardActionMode) {
            ((MergeCardActionMode) mActionBar.getCurrentMode()).setListener(null);
        }
        // The same listener object that onBackPressed installed is cleared from the shared
        // FavoriteOperation.
        FavoriteOperation.getInstance().clearInnerListener(mCancelFavoriteProgressListener);
        cleanupEmptyButton();
        if (mIsFromVideoEdit && mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        if (mDataAdapter != null) {
            mDataAdapter.destroy();
        }
        if (mActivityWatcher != null) {
            mActivityWatcher.destroy();
        }

        // The drag manager is stopped and dropped, so a later initDragManager call would build a
        // new one.
        if (mDragViewManager != null) {
            mDragViewManager.stop();
            mDragViewManager = null;
            GalleryLog.debug(TAG, "destroy mDragViewManager");
        }
        if (mNavBarObserverUtil != null) {
            mNavBarObserverUtil.unregisterBarObserver();
        }
    }

    private void cleanupEmptyButton() {
        if (mEmptyAlbumLayout == null) {
            return;
        }

        // Only the field is cleared. The inflated view remains in its container.
        mEmptyAlbumLayout = null;
    }

    @Override
    protected boolean needDivideStorage() {
        // Storage is divided when data sync is off, when the filter type is 4, 3 or 2, or when it
        // is -1. Any other filter type with sync on returns false.
        boolean filterTypeIsNotData = mFilterType == 4 || mFilterType == 3 || mFilterType == 2;
        boolean filterTypeIsAll = mFilterType == -1;
        return !PhotoShareUtils.isDataSyncOpen() || filterTypeIsNotData || filterTypeIsAll;
    }

    @Override
    protected boolean autoFinishWhenNoItems() {
        // Merge albums, favourite shortcuts and screens opened with "is-finish-when-no-items"
        // never close on their own. Other screens follow the superclass rule.
        return !isMergeAlbum() && !mIsFromFavouriteShortCut && !mIsFinishWhenEmptyItems
                && super.autoFinishWhenNoItems();
    }

    void sdCardBroadcastProcess() {
        // Selection is left, and a merge-card spinner, if shown, is asked to update its mode.
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        }

        ActionBarStateBase currentState = mActionBar.getCurrentMode();
        if (currentState instanceof MergeCardActionMode) {
            ((MergeCardActionMode) currentState).updateSpinnerMode();
        }
    }

    /**
     * Voice selection first clears any selection. Value 7 is sent to the share service when more
     * positions are asked than the adapter has, and 6 when fewer positions map to real items. Each
     * mapped item is then toggled through onSingleSelect. Null positions do nothing.
     */
    void notifyVoiceSelect(final int[] positions) {
        if (mSelectionManager == null) {
            return;
        }
        if (positions != null) {
            if (mSelectionManager.inSelectionMode()) {
                mSelectionManager.leaveSelectionMode();
            }
            if (this.mDataAdapter.getItemCount() < positions.length) {
                mReceiver.spreadValueToShareService(7, getContext());
                return;
            }
            List<Integer> items = mDataAdapter.calculateRealPosition(positions);
            if (items.size() < positions.length) {
                mReceiver.spreadValueToShareService(6, getContext());
                return;
            }
            for (Integer position : items) {
                onSingleSelect(position);
            }
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // Besides the superclass update, the bubble tip is hidden. Unless move-select is running,
        // the one changed item is rebound by its loader index.
        super.onSelectionChange(path, selected);
        if (mPullbackActionView != null) {
            mPullbackActionView.hideBlockAlbumBubbleTips();
        }
        if (mDataAdapter.isOnMoveSelectMode()) {
            return;
        }
        mDataAdapter.onContentChanged(mDataLoader.findItem(path));
    }

    @Override
    public void onSelectionLimitExceed(boolean isInPhotoBrowser) {
        // A third-party select activity is told about the limit as well.
        super.onSelectionLimitExceed(isInPhotoBrowser);
        Activity activity = getActivity();
        if (activity instanceof ThirdSelectSlotAlbumActivity) {
            ((ThirdSelectSlotAlbumActivity) activity)
                    .onSelectionLimitExceed(isInPhotoBrowser);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }

        // The header spinner opens sorting whatever the position. Every other view needs a valid
        // position, no running item animation and an active fragment.
        int viewId = view.getId();
        if (viewId == R.id.slot_album_header_spinner) {
            onHeadViewClick();
            return;
        }
        if (position < 0 || mDataLoader.get(position) == null) {
            GalleryLog.debug(TAG, "onItemClick position error: " + position);
            return;
        }

        RecyclerView.ItemAnimator itemAnimator = mGridPhotoView.getItemAnimator();
        if (itemAnimator != null && itemAnimator.isRunning()) {
            // if the item is being animating, then we shouldn't
            // handle the click event
            // because the touch events should be blocked in animating
            GalleryLog.debug(TAG, "animator isRunning");
            return;
        }
        if (!mIsActive) {
            GalleryLog.debug(TAG, "onItemClick, but mIsActive is false");
            return;
        }
        //If scroll,the animation is blocked->set mAnimator=null
        mGridPhotoView.setItemAnimator(null);
        if (viewId == R.id.id_item_preview_btn) {
            handlePreviewClick(view, position);
            if (mSlotAlbumHostPreviewClickListener != null) {
                mSlotAlbumHostPreviewClickListener.setImportantForAccessibility(false);
            }
        } else if (viewId == R.id.id_recycle_checkbox) {
            // we should toggle the status of selected
            MediaItem item = mDataLoader.get(position).orElse(null);
            if (item != null) {
                mSelectionManager.toggle(item.getPath());
            }
        } else {
            handleSingleTap(view, position);
        }
    }

    protected void handlePreviewClick(View view, int position) {
        // The preview button only opens a browser in selection mode. The browser starts only when
        // its enter animation reports that it is working.
        if (mSelectionManager.inSelectionMode()) {
            mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
            mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
            boolean isWorking = mCurrentPhotoBrowser.startEnterAnimation(position,
                    mDataLoader.get(position).orElse(null), view, isAlbumSupportSort(),
                    mDataAdapter.getCurrentScale());
            if (isWorking) {
                mCurrentPhotoBrowser.start(position, packageBundle(position));
            }
        }
    }

    protected void onHeadViewClick() {
        // Ignored while a browser is working. Otherwise it runs the sort action, but only for
        // sortable albums.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            return;
        }
        if (mActionManager != null && isAlbumSupportSort()) {
            mActionManager.doAction(Action.SORT_TYPE);
            GalleryLog.debug(TAG, "onHeadViewClick");
        }
    }

    @Override
    protected boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The menu key records which grid item had focus, so the TV actions and the focus restore
        // in onResume use it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // remember the focused grid item
            View decorView = getActivity().getWindow().getDecorView();
            View topLevelView = decorView.findFocus();
            if (topLevelView instanceof SlotGridViewItemView) {
                mFocusItemPosition = mGridPhotoView.getChildAdapterPosition(topLevelView);
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    protected boolean shouldPickPhotoDirect() {
        // pick the selected photo directly for wallpaper, output or crop requests
        if (mData == null) {
            return false;
        }
        // True when the caller asked for a wallpaper, gave an EXTRA_OUTPUT target or set "crop".
        SafeBundle safeBundle = new SafeBundle(mData);
        return (safeBundle
                .getBoolean("fetch-content-for-wallpaper", false)
                || (safeBundle.getParcelable(MediaStore.EXTRA_OUTPUT) != null) || null != safeBundle
                .getString("crop")) ? true : false;
    }

    /**
     * process the selected item for accessibility.
     *
     * @param pos position of the selected item.
     * @param isSelected whether the item is selected or not.
     */
    protected void onSelectItemClickAccessibility(int pos, boolean isSelected) {
        if (!AccessibilityUtils.isTouchExplorationEnabled(mActivity)) {
            return;
        }
        Optional.ofNullable(mGridPhotoView).ifPresent(view -> {
            RecyclerView.ViewHolder holder = view
                    .findViewHolderForLayoutPosition(pos + mDataAdapter.getHeadViewHolderCount());
            if (holder instanceof GridAlbumViewHolder) {
                SimpleDraweeView item = ((GridAlbumViewHolder) holder).getItemView();
                String announceText = isSelected
                        ? mActivity.getString(R.string.item_is_checked)
                        : mActivity.getString(R.string.item_is_unchecked);
                String stateDescription = isSelected
                        ? mActivity.getString(R.string.image_selected_state_to_unselected)
                        : mActivity.getString(R.string.image_selected_state_to_selected);
                // The announcement reads checked or unchecked state, then the item's description,
                // then the hint for the next state.
                StringBuilder builder = new StringBuilder();
                builder.append(announceText).append(' ').append(item.getContentDescription()).append(",")
                        .append(stateDescription);
                holder.itemView.setFocusable(true);
                holder.itemView.setFocusableInTouchMode(true);
                holder.itemView.announceForAccessibility(builder);
                holder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });
    }

    /**
     * handle the single tap event. 1. if selection mode, then handle the selection event, such as check the
     * selection box, share etc.
     * 2 if in single mode, then enter into single photo mode so that user can do delete/share etc to the
     * current selected item
     *
     * @param view itemView of adapter
     * @param position pos of the selected item
     */
    private void handleSingleTap(View view, int position) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            GalleryLog.debug(TAG, "maybe detached or activity is finishing " + activity);
            return;
        }
        if (!mIsActive) {
            GalleryLog.debug(TAG, "handleSingleTap, but mIsActive is false");
            return;
        }
        MediaItem item = mDataLoader.get(position).orElse(null);
        if (item == null) {
            GalleryLog.debug(TAG, "handleSingleTap MediaItem is null");
            return;
        }
        // In selection mode the tap is a selection event. Otherwise the normal browser opens after
        // its enter animation.
        if (mSelectionManager.inSelectionMode()) {
            handleClickForSingleTap(view, position, item);
        } else {
            mDataAdapter.cancelScaleAnimation();
            //enter the photoBrowser
            mCurrentPhotoBrowser = mPhotoBrowser;
            mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
            TraceControllerUtils.traceBegin("startEnterAnimation");
            mCurrentPhotoBrowser.startEnterAnimation(position, item, view,
                    isAlbumSupportSort(), mDataAdapter.getCurrentScale(), () -> {
                        // The callback runs after the enter animation, so the browser and the
                        // active flag are checked again. The sort dialog is closed, the adapter
                        // goes to the background and the shared view model is marked foreground
                        // before the browser starts.
                        if (mCurrentPhotoBrowser != null && mIsActive) {
                            Optional.ofNullable(mPhotoSortView)
                                    .ifPresent(Contract.PhotoSortActionView::dismissSortDialog);
                            mDataAdapter.setIsBackground(true);
                            if (activity instanceof ViewModelStoreOwner) {
                                ViewModelProvider provider = new ViewModelProvider(
                                        (ViewModelStoreOwner) activity);
                                PhotoBrowserViewModel viewModel = provider.get(PhotoBrowserViewModel.class);
                                viewModel.setIsForeground(true);
                            }
                            mCurrentPhotoBrowser.start(position, packageBundle(position));
                        } else {
                            GalleryLog.debug(TAG, "AbsPhotoBrowser do not start, mIsActive is "
                                    + mIsActive);
                        }
                    });
            TraceControllerUtils.traceEnd();
        }
    }

    protected void handleClickForSingleTap(View view, int position, MediaItem item) {
        if (item == null) {
            return;
        }
        // Multi-select toggles the item and announces the new state. Single mode either posts
        // message 0 with the position and 100 as arguments for a direct pick, or opens the
        // selection preview browser.
        if (!mSelectionManager.inSingleMode()) {
            mSelectionManager.toggle(item.getPath());
            onSelectItemClickAccessibility(position, mSelectionManager.isItemSelected(item.getPath()));
        } else if (shouldPickPhotoDirect()) {
            GalleryLog.debug(TAG, "PickPhotoDirect");
            mHandler.sendMessage(mHandler.obtainMessage(0, position, 100, null));
        } else {
            mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
            mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
            boolean isWorking = mCurrentPhotoBrowser.startEnterAnimation(position, item, view,
                    isAlbumSupportSort(), mDataAdapter.getCurrentScale());
            if (isWorking) {
                mCurrentPhotoBrowser.start(position, packageBundle(position));
            }
        }
    }

    @Override
    public void onSingleSelect(int position) {
        // Ignored in single mode. The first selection animates the visible range, plus one row
        // each side, with the select animator anchored at the tapped position. Later toggles clear
        // the animator so nothing animates.
        if (mSelectionManager.inSingleMode()) {
            return;
        }
        MediaItem item = mDataLoader.get(position).orElse(null);
        if (item == null) {
            return;
        }
        if (mSelectionManager.inSelectionMode()) {
            mGridPhotoView.setItemAnimator(null);
        } else {
            if (ProductShape.isHomeVision()) {
                mDataAdapter.notifyItemRangeChanged(0, mDataAdapter.getItemCount());
            } else {
                mSelectAnimator.setCurrentPosition(position);
                mGridPhotoView.setItemAnimator(mSelectAnimator);
                int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition() - mLayoutManager.getSpanCount();
                int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition() + mLayoutManager.getSpanCount();
                mDataAdapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition);
            }
        }
        mSelectionManager.toggle(item.getPath());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mActionBar != null) {
            // The action bar's head container joins the views the enter animation moves.
            mAlbumAnimator.addEnterView(mActionBar.getHeadContainer());
        }
    }

    @Override
    protected Optional<RecyclerView> getRecyclerView() {
        return Optional.ofNullable(mGridPhotoView);
    }

    @Override
    public void onItemDragDrop(RecyclerView recyclerView, MotionEvent event,
                               MediaItem item, int originPosition, int position) {
        // Drops are passed to the drag manager only when one exists.
        Optional.ofNullable(mDragViewManager).ifPresent(
                it -> it.onGridAlbumTouchEvent(recyclerView, event, item, originPosition, position));
    }

    @Override
    protected int getViewId(String viewIdRes) {
        switch (viewIdRes) {
            case "gallery_main_root":
                return R.id.gallery_main_root;
            default:
                return super.getViewId(viewIdRes);
        }
    }

    private void setDataFilterType(int filterType) {
        // Only a CommonAlbumDataLoader supports filtering. For any other loader, the filter is not
        // applied.
        if (mDataLoader instanceof CommonAlbumDataLoader) {
            ((CommonAlbumDataLoader) mDataLoader).setDataFilterType(filterType);
        }
    }

    @Override
    protected void notifyDataSetChangedAfterLoadingFinish(RecyclerView.Adapter adapter) {
        // On home vision, a range change over every item replaces the superclass's full data-set
        // change.
        if (ProductShape.isHomeVision() && adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        } else {
            super.notifyDataSetChangedAfterLoadingFinish(adapter);
        }
    }

    private void initAlbumAnimator() {
        mAlbumAnimator = new AlbumAnimator(getActivity());
        mAlbumAnimator.setTransitionCallBack(getActivity());
        mAlbumAnimator.setOnAnimatorListener(new AlbumAnimator.OnAnimatorListener() {
            @Override
            public void onAnimatorCancel() {
            }

            @Override
            public void onAnimatorStart() {
            }

            @Override
            public void onAnimatorEnd() {
                // After the enter animation, message 18 follows 150 ms later when the load level
                // is above 0, and message 19 otherwise. The adapter's item animations are switched
                // on.
                GalleryLog.debug(TAG, "onEnterAnimatorEnd release controller");
                int loadLevel = GalleryLoadControlManager.getInstance().getCurrentLoadLevel();
                int msgWhat = loadLevel > 0 ? 18 : 19;
                mHandler.sendEmptyMessageDelayed(msgWhat, 150);
                mDataAdapter.setAnimationSupport(true);
            }
        });
        // The navigation-bar observer starts here, and onResume resets its status change.
        // isTransitionReady reads it and onDestroy unregisters it.
        mNavBarObserverUtil = new NavBarObserverUtil(getActivity());
        mNavBarObserverUtil.initNavBarObserver();
        mStatusChange = false;
    }

    @Override
    protected boolean isSilentMode() {
        // Silent while the adapter is in move-select mode.
        return mDataAdapter.isOnMoveSelectMode();
    }

    public void setSlotAlbumHostPreviewClickListener(SlotAlbumHostPreviewClickListener listener) {
        this.mSlotAlbumHostPreviewClickListener = listener;
    }

    public interface SlotAlbumHostPreviewClickListener {
        void setImportantForAccessibility(boolean isImportance);
    }

    /**
     * Read by the sort action's params supplier. Subclasses can return false so their sort choice
     * is not stored.
     */
    protected boolean isNeedPersistenceSortType() {
        return true;
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }

    /**
     * Forwards the loader's finish event to the fragment, so onLoadingFinished runs the first-load
     * handling. Start and visible-range events are only logged or ignored.
     */
    private class DataLoaderListener implements LoadingListener {

        @Override
        public void onLoadingStarted() {
            GalleryLog.debug(TAG, "onLoadingStarted");
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            SlotAlbumHost.this.onLoadingFinished(loadingFailed);
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }
    }
}
