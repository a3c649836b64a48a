/*
 * Shows an album's items as a time-bucket grid with a merge-card action bar, album actions and an
 * optional shared-element enter and exit animation. When the opening bundle asks for the animator,
 * onCreate postpones the activity's enter transition and onViewCreated installs an
 * ActivityTransition. The first global layout that finds the view at FIRST_ITEM_INDEX hands it to
 * the AlbumAnimator and resumes the transition. Animator start and end are reported through a
 * ResultReceiver from the bundle as codes 1, 2 and 3. The filter type moves between the bundle,
 * mFilterType, the action-bar selector and the data loader, and is saved on hide and read back on
 * show.
 */
package com.huawei.gallery.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.anim.AlbumAnimator;
import com.huawei.gallery.app.action.addpicture.presenter.AddPicturesPresenter;
import com.huawei.gallery.app.action.addpicture.view.AddPicturesView;
import com.huawei.gallery.app.action.modeswitch.presenter.ViewSwitchPresenter;
import com.huawei.gallery.app.action.modeswitch.view.FragmentSwitch;
import com.huawei.gallery.app.action.modeswitch.view.ViewModeSwitchListener;
import com.huawei.gallery.app.action.photodownload.presenter.PhotoDownloadPresenter;
import com.huawei.gallery.app.action.pullback.presenter.PullbackPresenter;
import com.huawei.gallery.app.action.pullback.view.PullBackView;
import com.huawei.gallery.app.menus.SlotMenusHelper;
import com.huawei.gallery.app.picker.presenter.AlbumCoverPickPresenter;
import com.huawei.gallery.app.picker.utils.AlbumCoverUtils;
import com.huawei.gallery.app.timebucket.TimeBucketFragment;
import com.huawei.gallery.app.timebucket.TimeBucketHelper;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.photos.R;
import com.huawei.transitionengine.transition.ActivityTransition;
import com.huawei.transitionengine.utils.NavBarObserverUtil;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Acts as its own MergeCardActionMode listener, so filter choices and show events from the bar
 * arrive in onItemSelected(int) and onShowed.
 */
public class SlotAlbumTimelineHost extends TimeBucketFragment implements
        MergeCardActionMode.Listener, FragmentSwitch {
    static final String TAG = LogTags.getAppTag("SlotAlbumTimelineHost");

    /**
     * Adapter position whose view is handed to the animator as the enter shared view once layout
     * has placed it.
     */
    private static final int FIRST_ITEM_INDEX = 2;

    /**
     * Position scrolled to when a different filter is chosen, so the list restarts at its head.
     */
    private static final int HEAD_VIEW_INDEX = 0;
    private static final int SORT_TITLE_INDEX = HEAD_VIEW_INDEX + 1;

    /**
     * Built only when mIsNeedAnimator is set; the methods here that use it without a null check
     * first test that flag.
     */
    AlbumAnimator mAlbumAnimator;
    /**
     * Read once in onCreate from the bundle; every animator step in this class depends on it.
     */
    private boolean mIsNeedAnimator;
    /**
     * Set by a configuration change or by a back press that found no view to share; while true,
     * isTransitionReady reports false. Only initAlbumAnimator clears it.
     */
    private boolean mStatusChange;
    /**
     * Taken from the bundle's for-transition entry; it gets code 1 or 2 when the animation starts
     * and 3 when it ends. It may be null, and each send checks for that.
     */
    ResultReceiver mRsReceive;
    protected ViewModeSwitchListener mViewModeSwitchListener;
    private NavBarObserverUtil mNavBarObserverUtil;
    private ActivityTransition mActivityTransition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mMediaSet instanceof GalleryMediaSetBase) {
            ((GalleryMediaSetBase) mMediaSet).setDataSortType(0, false);
        }
        // Restores a filter passed in by the caller or saved by onHiddenChanged; 0 when the key is
        // absent.
        mFilterType = BundleUtils.getInt(mData, "key_actionbar_filter_type", 0);
        mIsNeedAnimator = mData != null && mData.getBoolean(
                "key_is_need_album_animator", false);
        // The enter transition stays held until the layout listener in initViewAdapter finds the
        // first item view and calls startPostponedEnterTransition; requireNonNull throws if the
        // fragment has no activity.
        if (mIsNeedAnimator) {
            mRsReceive = mData.getParcelable("for-transition");
            initAlbumAnimator();
            Objects.requireNonNull(getActivity()).postponeEnterTransition();
            GalleryLog.debug(TAG, "postponeEnterTransition");
        }
        onInflateMenu();
        addAction();
    }

    /**
     * Registers each action this page supports; the parameter suppliers run when an action is
     * used, so they read the listener and loader current at that time rather than at registration.
     */
    protected void addAction() {
        mActionManager.support(Action.GRID_HIDE_DATE, new ViewSwitchPresenter(
                getGalleryContext().getGalleryApplication(), mActionManager,
                mActivity, 0, mMediaSet), null, () -> {
            ActionManager.Params params = mActionManager.params();
            // Because the supplier reads the field when it runs, a listener set later through
            // setViewModeSwitchListener is still passed on.
            params.with("view-mode-switch-listener", mViewModeSwitchListener);
            params.with("is-support-sort", true);
            return Optional.ofNullable(params);
        });
        // Cover change is offered only when the bundle and media set allow it; the same check
        // decides in refreshUnSelectedMenu whether the menu shows it.
        if (AlbumCoverUtils.isSupportChangeAlbumCover(mData, mMediaSet)) {
            AlbumCoverPickPresenter coverPresenter = new AlbumCoverPickPresenter(
                    getGalleryContext().getGalleryApplication(), mActionManager, mActivity, mMediaSet);
            // The presenter gets the cover that its picker hands back.
            mActivityResultDispatcher.register(coverPresenter);
            mActionManager.support(Action.CHANGE_ALBUM_COVER, coverPresenter, null);
        }
        AddPicturesPresenter shareAddPresenter = new AddPicturesPresenter(
                getGalleryContext().getGalleryApplication(), mActionManager, mMediaSet,
                mMenuExecutor, new MenuExecutor.SimpleProgressListener());
        // Registered so the activity results dispatched to this fragment also reach this
        // presenter.
        mActivityResultDispatcher.register(shareAddPresenter);
        mActionManager.support(Action.PHOTOSHARE_ADDPICTURE, shareAddPresenter,
                new AddPicturesView(mActivity), () -> {
                    ActionManager.Params params = mActionManager.params();
                    params.with("aibumdataloader", mDataLoader);
                    return Optional.ofNullable(params);
                });
        mActionManager.support(Action.PULL_BACK,
                new PullbackPresenter(getGalleryContext().getGalleryApplication(),
                        mActionManager, mMediaSet, mMenuExecutor),
                new PullBackView(mActivity));
        mActionManager.support(Action.PHOTOSHARE_DOWNLOAD,
                new PhotoDownloadPresenter(getGalleryContext().getGalleryApplication(),
                        mActionManager, mActivity, mMenuExecutor, mHandler), null);
        GalleryLog.debug(TAG, "addAction");
    }

    @Override
    public void setViewModeSwitchListener(ViewModeSwitchListener listener) {
        this.mViewModeSwitchListener = listener;
    }

    @Override
    protected void createUnSelectedActionMode() {
        MergeCardActionMode currentMode = mActionBar
                .enterMergeCardActionMode(false).orElse(null);
        if (currentMode == null) {
            return;
        }
        getGalleryActionBar().setDynamicSplitToolbar(false);
        currentMode.setTitle(mMediaSet.getName());
        currentMode.setBothAction(Action.BACK, Action.NONE);
        refreshUnSelectedMenu(currentMode);
        currentMode.show();
    }

    /**
     * Fetches the default menu resource and action list. The menu is applied only when the
     * resource is non-zero and the list has entries; otherwise the mode keeps its existing menu.
     * GRID_HIDE_DATE is passed as the one action kept out of the overflow.
     */
    private void refreshUnSelectedMenu(ActionBarStateBase currentMode) {
        Pair<Integer, List<Action>> defaultMenus = SlotMenusHelper.getDefaultUnSelectedModeMenus(mMediaSet, mActionBar, false,
                AlbumCoverUtils.isSupportChangeAlbumCover(mData, mMediaSet));
        int menuRes = defaultMenus.first;
        List<Action> menuActions = defaultMenus.second;
        if (menuRes != 0 && !ListUtil.isEmpty(menuActions)) {
            List<Action> nonOverflowActions = new ArrayList<>();
            nonOverflowActions.add(Action.GRID_HIDE_DATE);
            SlotMenusHelper.addUnSelectedModeAction(menuActions, nonOverflowActions);
            currentMode.setMenu(menuRes, menuActions.toArray(new Action[0]));
        }
        GalleryLog.debug(TAG, "refreshUnSelectedMenu");
    }

    @Override
    protected void onCreateModeCompleted(ActionBarStateBase mode) {
        // Setting this fragment as listener is how filter choices and show events from the
        // merge-card bar reach onItemSelected(int) and onShowed.
        if (mode instanceof MergeCardActionMode) {
            ((MergeCardActionMode) mode).setListener(this);
        }
        super.onCreateModeCompleted(mode);
    }

    @Override
    protected void onInflateMenu() {
        mMenus = SlotMenusHelper.createSelectedModeMenus(mMediaSet);
    }

    @Override
    public void onOperationComputed(long support) {
        super.onOperationComputed(support);
        ActionBarStateBase currentMode = getCurrentActionBarState();
        mMenus = SlotMenusHelper.updateSelectModeMenus(currentMode, support,
                mMediaSet, false, mDefaultMenuItemCount).orElse(mMenus);
        SlotMenusHelper.changeActionBarAction(currentMode, mSelectionManager.inSelectAllMode());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The filter is written to the bundle on hide and read back on show, so it survives the
        // page being hidden; the loader is frozen while hidden and unfrozen on show.
        if (hidden) {
            mData.putInt("key_actionbar_filter_type", mFilterType);
            Optional.ofNullable(mDataLoader).ifPresent(AlbumDataLoader::freeze);
        } else {
            mFilterType = BundleUtils.getInt(mData, "key_actionbar_filter_type", 0);
            Optional.ofNullable(mDataLoader).ifPresent(AlbumDataLoader::unfreeze);
            // Reapplies the transition created in onViewCreated when the page is shown again.
            if (mIsNeedAnimator && mActivityTransition != null) {
                mActivityTransition.setTransition(getActivity());
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActionItemClicked(Action action) {
        // An open photo browser takes every action first. Otherwise local handling runs, and the
        // parent sees only the actions for which onItemSelected returns false.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(action);
        } else if (!onItemSelected(action)) {
            super.onActionItemClicked(action);
        }
    }

    /**
     * BACK, NO and SETAS fall through to one branch that leaves selection mode and, in get-content
     * mode, finishes the activity, then returns true. Every other action is still reported but
     * left to the caller with false.
     */
    protected boolean onItemSelected(Action action) {
        ReportToBigDataUtils.reportActionForFragment("FromNormalSlotView", action, mSelectionManager);
        switch (action) {
            case BACK:
                // Deselect all items
            case NO:
            case SETAS:
                mSelectionManager.leaveSelectionMode();
                if (mIsGetContent) {
                    Utils.safeFinishActivity(getActivity());
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public int getNetworkTipsDisplay() {
        // Offsets the tips below the status bar and action bar; for example, a status bar of 24
        // and an action bar of 56 give 80.
        return LayoutHelper.getActionBarHeight() + LayoutHelper.getStatusBarHeight();
    }

    @Override
    public boolean isNetworkTipsDisplay() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The transition targets the grid_fake_share_image view and is kept so onHiddenChanged can
        // apply it again.
        if (mIsNeedAnimator) {
            mActivityTransition = AlbumAnimator.createActivityTransitionToId(R.id.grid_fake_share_image, mAlbumAnimator);
            mActivityTransition.setTransition(getActivity());
            GalleryLog.debug(TAG, "setTransition");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsNeedAnimator && mNavBarObserverUtil != null) {
            mNavBarObserverUtil.resetStatusChange();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The filter is reset here as well as on back, so the loader's filter is cleared whichever
        // way the page goes.
        resetFilterType();
        if (mIsNeedAnimator && mNavBarObserverUtil != null) {
            mNavBarObserverUtil.unregisterBarObserver();
        }
    }

    private void resetFilterType() {
        // Acts only for merge albums when ProductShape.isHomeVision() is false, and only when the
        // current mode is 4, a non-zero filter is active and the loader supports filtering. It
        // sets the loader's filter to 0 but leaves mFilterType unchanged.
        if (isMergeAlbum() && !ProductShape.isHomeVision()) {
            ActionBarStateBase currentMode = mActionBar.getCurrentMode();
            if (currentMode != null && currentMode.getMode() == 4
                    && mFilterType != 0
                    && mDataLoader instanceof TimeBucketItemsDataLoader) {
                ((TimeBucketItemsDataLoader) mDataLoader).setDataFilterType(0);
            }
        }
    }

    /**
     * Wires the animator to the activity and its listener. It then starts a navigation-bar
     * observer whose status change, like mStatusChange, makes isTransitionReady report false.
     */
    private void initAlbumAnimator() {
        mAlbumAnimator = new AlbumAnimator(getActivity());
        mAlbumAnimator.setTransitionCallBack(getActivity());
        mAlbumAnimator.setOnAnimatorListener(new AlbumAnimator.OnAnimatorListener() {
            @Override
            public void onAnimatorStart() {
                GalleryLog.debug(TAG, "onAnimatorStart");
                if (mRsReceive != null) {
                    if (mAlbumAnimator.isEnterTransition()) {
                        // On entry, pending message 1119 is dropped before code 1 is sent; on
                        // exit, code 2 is sent instead.
                        mHandler.removeMessages(1119);
                        mRsReceive.send(1, null);
                        GalleryLog.debug(TAG, "isEnterTransition");
                    } else {
                        mRsReceive.send(2, null);
                        GalleryLog.debug(TAG, "is not EnterTransition");
                    }
                } else {
                    GalleryLog.debug(TAG, "mRsReceive is null");
                }
            }

            @Override
            public void onAnimatorEnd() {
                GalleryLog.debug(TAG, "onAnimatorEnd");
                if (mRsReceive != null) {
                    // Code 3 is the same one endTransition sends when the animator is in use.
                    mRsReceive.send(3, null);
                }
                GalleryLog.debug(TAG, "has send TRANSITION_END");
            }

            @Override
            public void onAnimatorCancel() {

            }
        });
        mNavBarObserverUtil = new NavBarObserverUtil(getActivity());
        mNavBarObserverUtil.initNavBarObserver();
        mStatusChange = false;
    }

    @Override
    protected void initDragManager() {
        // Creates the drag manager once, and only when the product supports drag or cast mode is
        // on. Its data provider reads from the adapter, loader and selection manager.
        if ((ProductShape.isSupportDrag() || DragViewManager.isInCastMode())
                && mDragViewManager == null) {
            mDragViewManager = new DragViewManager(getActivity(), getGalleryContext(),
                    mSelectionManager, mMediaSet);
            mDragViewManager.setDragDataProvider(TimeBucketHelper.getDataProvider(
                    mAdapter, mDataLoader, mSelectionManager));
        }
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // The grid itself is the view the animator zooms on entry.
        if (mIsNeedAnimator) {
            mAlbumAnimator.setEnterZoomView(mRecyclerView);
        }
        // The drag manager exists only where drag or cast mode is available (initDragManager).
        if (mDragViewManager != null) {
            mRecyclerView.setOnDragListener(mDragViewManager.getDragListenerImpl(true));
        }
    }

    @Override
    protected void initViewAdapter() {
        super.initViewAdapter();
        // Runs on every global layout until the view at FIRST_ITEM_INDEX exists. Only then does it
        // set the shared view, remove itself and start the postponed enter transition. When there
        // is no animator, it stays registered and changes nothing.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TraceControllerUtils.beginSection("initViewAdapter");
                GalleryLog.debug(TAG, "initViewAdapter : mRecyclerView set adapter.");
                if (mAlbumAnimator != null) {
                    RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    View firstView = layoutManager.findViewByPosition(FIRST_ITEM_INDEX);
                    if (firstView != null) {
                        mAlbumAnimator.setEnterShareView(firstView);
                        mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        getActivity().startPostponedEnterTransition();
                        GalleryLog.debug(TAG, "startPostponedEnterTransition");
                    }
                }
                TraceControllerUtils.endSection();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the parent consumed the press. Otherwise the filter is reset, the
        // exit view is prepared, and false is returned.
        if (super.onBackPressed()) {
            return true;
        }
        resetFilterType();
        doBackAnimator();
        return false;
    }

    /**
     * Chooses the view handed to the animator for the way back. The first fully visible item is
     * used if its view type is 1, or the next position if it is type 0 and another item follows.
     * For example, with a count of 10, type 0 at position 3 uses position 4, while type 0 at
     * position 9 picks no view. With no view, mStatusChange is set and isTransitionReady reports
     * false.
     */
    private void doBackAnimator() {
        if (!mIsNeedAnimator) {
            GalleryLog.error(TAG, "No Need Animator");
            return;
        }
        if (mActivityTransition.isInTransition()) {
            GalleryLog.error(TAG, "not in transition");
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof IrregularLayoutManager)) {
            GalleryLog.error(TAG, "not instanceof IrregularLayoutManager");
            return;
        }
        int firstShowPosition = ((IrregularLayoutManager) layoutManager)
                .findFirstCompletelyVisibleItemPosition();
        int count = mAdapter.getItemCount();
        View firstView = null;
        if (firstShowPosition >= 0 && firstShowPosition < count) {
            int viewType = mAdapter.getItemViewType(firstShowPosition);
            if (viewType == 1) {
                firstView = layoutManager.findViewByPosition(firstShowPosition);
            } else if (viewType == 0 && firstShowPosition < count - 1) {
                firstView = layoutManager.findViewByPosition(firstShowPosition + 1);
            } else {
                GalleryLog.error(TAG, "other case");
            }
        }
        if (firstView != null) {
            mAlbumAnimator.setEnterShareView(firstView);
        } else {
            mStatusChange = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In animator mode, a configuration change makes isTransitionReady report false for the
        // rest of this instance's life, since only initAlbumAnimator clears the flag.
        super.onConfigurationChanged(newConfig);
        if (mIsNeedAnimator) {
            mStatusChange = true;
        }
    }

    @Override
    protected void endTransition() {
        if (!mIsNeedAnimator) {
            super.endTransition();
        } else if (mRsReceive != null) {
            mRsReceive.send(3, null);
        }
    }

    @Override
    protected boolean isTransitionReady() {
        if (!mIsNeedAnimator) {
            return super.isTransitionReady();
        } else {
            return (mNavBarObserverUtil == null || !mNavBarObserverUtil.getStatusChange())
                    && !mStatusChange;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Adds the action bar's head container to the animator's enter views each time the menu is
        // prepared.
        if (mIsNeedAnimator) {
            mAlbumAnimator.addEnterView(mActionBar.getHeadContainer());
        }
    }

    @Override
    public void onItemSelected(int which) {
        if (mFilterType != which) {
            mRecyclerView.scrollToPosition(HEAD_VIEW_INDEX);
        }
        mFilterType = which;
        if (mDataLoader instanceof TimeBucketItemsDataLoader) {
            ((TimeBucketItemsDataLoader) mDataLoader).setDataFilterType(which);
        }
    }

    @Override
    public void onShowed(ActionBarStateBase currentMode) {
        if (currentMode instanceof MergeCardActionMode) {
            ((MergeCardActionMode) currentMode).updateSelection(mFilterType);
        }
    }

    @Override
    public boolean isMergeAlbum() {
        if (mMediaSet instanceof GalleryMediaSetBase) {
            return ((GalleryMediaSetBase) mMediaSet).isMergeAlbum();
        }
        return false;
    }

    @Override
    protected void handleExtraGap() {
        mCurrentPhotoBrowser.setExtraGap(false);
    }

    @Override
    protected int getPhotoBrowserRootContainerId() {
        return R.id.gallery_main_root;
    }
}
