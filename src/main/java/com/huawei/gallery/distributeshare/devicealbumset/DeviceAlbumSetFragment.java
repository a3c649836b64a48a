/*
 * Shows the albums of one distributed-share media set as a grid, opens an album on tap, and
 * supports multi-selection started by a long press. onCreate resolves the media set from the
 * "media-path" argument, or from the saved bundle when there are no arguments, then builds one
 * data loader, an adapter over it, and a SelectionManager whose callbacks come back to this
 * fragment. onCreateView wires the RecyclerView, decorations and listeners around that adapter.
 * Selection callbacks switch the action bar between the device-name title and selection mode.
 * setPresenter must run before the title is built or an album is opened, since both call the
 * presenter.
 */
package com.huawei.gallery.distributeshare.devicealbumset;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.DistributeShareAlbum;
import com.android.gallery3d.data.DistributeShareAlbumSet;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.adapter.WrapGridLayoutManager;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.ablumlist.widget.InterfaceCustomRecyclerView;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.distributeshare.DistributedInterfaceTrigger;
import com.huawei.gallery.distributeshare.DistributedThumbAutoDownloadUtils;
import com.huawei.gallery.distributeshare.PackageInfo;
import com.huawei.gallery.distributeshare.utils.DistributedGalleryWatchingUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.distributeshare.devicealbumset.DeviceAlbumSetContract;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.gallery.viewmodel.ViewState;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

public class DeviceAlbumSetFragment extends AbstractGalleryFragment implements SelectionManager.SelectionListener,
                                                                               BaseRecyclerAdapter.OnItemClickListener,
                                                                               BaseRecyclerAdapter.OnItemLongClickListener,
                                                                               DeviceAlbumSetContract.InterfaceView {
    private static final String TAG = LogTags.getDistributeSharedTag("ListSetAlbumShareFragment");
    /**
     * Bundle key under which the validated launch arguments are stored in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String KEY_SAVED_DATA = "device_albumset_fragment_saved_data";
    /**
     * Cache size shared by the data loader and the adapter, so both are built with the same window
     * over the media set.
     */
    private static final int DATA_CACHE_SIZE = 128;

    protected Activity mContext;
    protected MediaSet mMediaSet;
    protected SelectionManager mSelectionManager;
    protected GridAlbumSetDataLoader mAlbumSetDataLoader;
    protected HwRecyclerView mAlbumSetList;

    private GalleryActionBar mActionBar;
    private SelectionMode mSelectionMode;

    private DeviceAlbumSetDataAdapter mAlbumSetListAdapter;
    private View mFooterView;
    private View mPaddingView;
    private View mEmptyListView;
    private Bundle mData;
    private IOverScrollDecor mOverScrollDecorator;
    private GridLayoutManager mLayoutManager;
    private int mSearchItemColumns;
    /**
     * True only between onResume and onPause; onLoadingFinished uses it so a paused fragment does
     * not attach the empty view.
     */
    private boolean mIsActive = false;
    private DeviceAlbumSetContract.InterfacePresenter mPresenter;

    @Override
    public void setPresenter(DeviceAlbumSetContract.InterfacePresenter p) {
        mPresenter = p;
    }

    /**
     * Only the end of a load matters here: when the fragment is resumed and the loader holds zero
     * albums, the empty view is handed to the list if that list type supports one.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            // The loadingFailed flag is not checked, so a failed load that leaves zero albums also
            // shows the empty view.
            if (mIsActive && mAlbumSetDataLoader.size() == 0) {
                if (mAlbumSetList instanceof InterfaceCustomRecyclerView) {
                    ((InterfaceCustomRecyclerView) mAlbumSetList).setEmptyView(mEmptyListView);
                }
                GalleryLog.debug(TAG, "hidden fragment onLoadingFinished and album is empty");
            }
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle data = getArguments();
        // Arguments take precedence; the saved bundle is consulted only when the fragment was
        // recreated without arguments.
        if (data == null && savedInstanceState != null) {
            data = savedInstanceState.getBundle(KEY_SAVED_DATA);
        }
        // On a missing bundle or an empty path the method returns with the loader, adapter and
        // selection manager all null, which is why later lifecycle methods check them for null.
        if (data == null || TextUtils.isEmpty(data.getString("media-path"))) {
            GalleryLog.debug(TAG, "Lack of necessary parameters, can not be displayed properly!");
            return;
        }
        // mData is kept only after the path check, so onSaveInstanceState stores either a bundle
        // with a path or null.
        mData = data;
        String mediaPath = data.getString("media-path");
        // The data manager returns an Optional; an unknown path leaves mMediaSet null and stops
        // setup here.
        mMediaSet = getGalleryContext().getDataManager().getMediaSet(mediaPath).orElse(null);
        if (mMediaSet == null) {
            GalleryLog.error(TAG, "fail to get media set by path: " + mediaPath);
            return;
        }
        mAlbumSetDataLoader = new GridAlbumSetDataLoader(mContext, mMediaSet, DATA_CACHE_SIZE);
        mAlbumSetDataLoader.setLoadingListener(new MyLoadingListener());
        mAlbumSetDataLoader.setMaxUpdateCount(64);
        // The adapter reads from the same loader, so an adapter position and a loader index refer
        // to the same album, which onItemClick and onItemLongClick rely on.
        mAlbumSetListAdapter = new DeviceAlbumSetDataAdapter(mAlbumSetDataLoader,
                mMediaSet, DATA_CACHE_SIZE, mContext);
        // The manager is bound to this media set as its source and reports selection and mode
        // changes back through this fragment's listener methods.
        mSelectionManager = new SelectionManager(getGalleryContext(), true);
        mSelectionManager.addSelectionListener(this);
        mSelectionManager.setSourceMediaSet(mMediaSet);
        mAlbumSetListAdapter.setSelectionManager(mSelectionManager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mData is null here when onCreate stopped early; nothing else is saved.
        outState.putBundle(KEY_SAVED_DATA, mData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_albumset_new, container, false);
        // attach list view
        mAlbumSetList =
                GalleryViewLoader
                        .loadAlbumSetRecyclerView((ViewStub) view
                                .findViewById(R.id.list_albumset_new));
        ProductFeature.addViewPadding(mAlbumSetList);
        // attach list view layout manager
        mSearchItemColumns = getSlotSpec().getSlotCount(getActivity());
        mLayoutManager = new WrapGridLayoutManager(getActivity(), mSearchItemColumns);
        mAlbumSetList.setLayoutManager(mLayoutManager);

        // Inflated against the list for its layout params but not attached; the adapter adds it as
        // a footer below.
        mFooterView = inflater.inflate(R.layout.blank_footer_view, mAlbumSetList, false);
        // attach empty list view
        mEmptyListView = view.findViewById(R.id.list_empty);
        // attach IOverScrollDecor type
        mOverScrollDecorator = ListAlbumUtil.getIOverScrollDecor(mAlbumSetList);
        // attach NoPadding View
        mPaddingView = view.findViewById(R.id.no_padding_view);
        // INVISIBLE rather than GONE, so the view still takes its space in the layout.
        mPaddingView.setVisibility(View.INVISIBLE);
        // set item decoration
        setItemDecoration();
        // set my adapter
        if (mAlbumSetListAdapter != null) {
            mAlbumSetListAdapter.addFootView(mFooterView);
            mAlbumSetListAdapter.setOnItemClickListener(this);
            mAlbumSetListAdapter.setOnItemLongClickListener(this);
        }
        // set item animator
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change animations are off so the notifyItemChanged after each tap in selection mode
        // rebinds the row without a cross-fade.
        animator.setSupportsChangeAnimations(false);
        mAlbumSetList.setItemAnimator(animator);
        // With no item-view cache, rows scrolled off screen go straight to the recycled pool,
        // which here keeps up to 20 views for the view type keyed by the list_device_grid layout
        // id.
        mAlbumSetList.setItemViewCacheSize(0);
        mAlbumSetList.getRecycledViewPool().setMaxRecycledViews(R.layout.list_device_grid, 20);
        // attach RecyclerView
        mAlbumSetList.setAdapter(mAlbumSetListAdapter);
        // get ActionBar
        mActionBar = getGalleryActionBar();
        if (mAlbumSetListAdapter != null) {
            mAlbumSetListAdapter.setAlbumSetList(mAlbumSetList);
        }

        return view;
    }

    @Override
    protected void createActionMode() {
        // The action bar returns an Optional; when no title mode is available the title is left
        // unset.
        final StandardTitleActionMode tMode =
                 getGalleryActionBar().enterStandardTitleActionMode(false).orElse(null);
        if (tMode == null) {
            return;
        }
        // Depends on setPresenter having run; the presenter returns null until its setDeviceName
        // is called.
        tMode.setTitle(mPresenter.getDeviceName());
        tMode.setMenu(0);
        tMode.show();

    }

    @Override
    protected void initSystemUiViewModel() {
        super.initSystemUiViewModel();
        // Tied to the activity's lifecycle, every action bar change reapplies the window padding
        // for the current requested feature.
        mSystemUiViewModel.getActionBarLive().observe(getActivity(),
                (actionBar) -> setWindowPadding(mRequestedFeature));
    }

    @Override
    protected void setWindowPadding(int state, View layoutView, int requestedFeature) {
        // The base class sets padding first; only the top edge is then replaced by getTopPadding
        // of the current top, while left, right and bottom keep their values.
        super.setWindowPadding(state, layoutView, requestedFeature);
        if (layoutView == null) {
            return;
        }
        layoutView.setPadding(layoutView.getPaddingLeft(), getTopPadding(layoutView.getPaddingTop()),
                layoutView.getPaddingRight(), layoutView.getPaddingBottom());
    }

    @Override
    public void onResume() {
        GalleryLog.debug(TAG, "resume");
        super.onResume();
        if (mAlbumSetDataLoader != null) {
            // The loader resumes before mIsActive becomes true, and mIsActive is cleared in
            // onPause before the loader pauses, so the flag is false whenever the loader is
            // paused.
            mAlbumSetDataLoader.resume();
        }
        mIsActive = true;
        // Only for a device album set: prefetch the first-screen thumbnails of the device's albums
        // when the application is a GalleryApp, mark the device as watched at the album level, and
        // request an accelerated album package pull with the SKIP_NEW trigger.
        if (mMediaSet instanceof DistributeShareAlbumSet) {
            GalleryApp app = null;
            if (getActivity().getApplicationContext() instanceof GalleryApp) {
                app = (GalleryApp) getActivity().getApplicationContext();
            }
            if (app != null) {
                DistributedThumbAutoDownloadUtils.downloadAllAlbumFirstScreenThumb(app,
                        ((DistributeShareAlbumSet) mMediaSet).getDeviceId());
            }
            String deviceId = ((DistributeShareAlbumSet) mMediaSet).getDeviceId();
            DistributedGalleryWatchingUtils.getInstance().updateWatchingState(
                    DistributedGalleryWatchingUtils.WatchingSlide.ALBUM, deviceId,
                    "", getClass().getName());
            DistributeSharePolicy.getDistributeShareFeatureInstance().apAcceleratePullDataPackage(
                    new PackageInfo(deviceId, DistributedInterfaceTrigger.PackageInfoType.ALBUM,
                            DistributedInterfaceTrigger.TriggerType.SKIP_NEW));
        }
    }

    private void setItemDecoration() {
        // system dimension resource ids
        int fifthsWindowWidth = UIUtils.getSystemDimen(mContext, 33620187);
        int itemMarginLeft =  fifthsWindowWidth / 2;
        int fifthsWindowHeight = UIUtils.getSystemDimen(mContext, 33620184);
        // Integer division rounds down, so a height dimension of 17px gives 8px and a top offset
        // of 16px, not 17px.
        int itemMarginTop = fifthsWindowHeight / 2;
        mAlbumSetList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only views carrying grid layout params get these offsets; others keep whatever
                // the base call set, and the bottom offset is always 0 for grid items.
                if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                    outRect.left = itemMarginLeft;
                    outRect.right = itemMarginLeft;
                    outRect.top = itemMarginTop + itemMarginTop;
                    outRect.bottom = 0;
                }
            }
        });
    }

    @Override
    public void onPause() {
        GalleryLog.debug(TAG, "pause");
        super.onPause();
        mIsActive = false;
        if (mAlbumSetDataLoader != null) {
            mAlbumSetDataLoader.pause();
        }
        // The watching state is reset to NONE with empty ids on every pause, whatever kind of
        // media set is shown.
        DistributedGalleryWatchingUtils.getInstance().updateWatchingState(
                DistributedGalleryWatchingUtils.WatchingSlide.NONE, "", "", getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActionItemClicked(Action action) {
        switch (action) {
            // NO is the left action set when selection mode starts, so it serves as the exit from
            // selection.
            case NO:
                if (mSelectionManager.inSelectionMode()) {
                    mSelectionManager.leaveSelectionMode();
                }
                break;
            case SAVE_TO_LOCAL:
                Toast.makeText(mContext, "save to local is clicked", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        // The list is null until onCreateView has run.
        if (null != mAlbumSetList) {
            mAlbumSetList.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(final ViewHolder holder, final int position) {
        // A null result also fails the instanceof check, so empty or non-album positions are
        // ignored.
        final MediaSet targetSet = mAlbumSetDataLoader.getMediaSet(position);
        if (!(targetSet instanceof DistributeShareAlbum)) {
            GalleryLog.debug(TAG, "targetSet is null");
            return;
        }
        if (mSelectionManager.inSelectionMode()) {
            // The checkbox is flipped at once for immediate feedback, then the manager's toggle
            // fires onSelectionChange, and the row is rebound from the manager's state.
            if (holder.getCheckBox(R.id.checkBox).isChecked()) {
                holder.getCheckBox(R.id.checkBox).setChecked(false);
            } else {
                holder.getCheckBox(R.id.checkBox).setChecked(true);
            }
            mSelectionManager.toggle(targetSet.getPath());
            mAlbumSetListAdapter.notifyItemChanged(position);
        } else {
            DistributeShareAlbum album = (DistributeShareAlbum) targetSet;
            // Before the album opens, an accelerated pull of that album's file package is
            // requested with no trigger flag; the presenter then starts the album screen.
            DistributeSharePolicy.getDistributeShareFeatureInstance().apAcceleratePullDataPackage(
                    new PackageInfo(album.getDeviceId(), album.getAlbumId(),
                            DistributedInterfaceTrigger.PackageInfoType.FILE,
                            DistributedInterfaceTrigger.TriggerType.NONE));
            mPresenter.jumpToDeviceAlbum(targetSet);
        }
    }

    @Override
    public boolean onItemLongClick(ViewHolder holder, int position) {
        GalleryLog.debug(TAG, "onItemLongClick " + position);
        // A long press does nothing while already selecting, for negative positions, without a
        // loader, or for an empty slot; false tells the adapter the press was not consumed.
        if (mSelectionManager.inSelectionMode()) {
            return false;
        }
        if (position < 0) {
            return false;
        }
        if (mAlbumSetDataLoader == null) {
            GalleryLog.error(TAG, "mAlbumSetDataLoader is null");
            return false;
        }
        final MediaSet targetSet = mAlbumSetDataLoader.getMediaSet(position);
        if (targetSet == null) {
            GalleryLog.error(TAG, "targetSet is null,position is " + position);
            return false;
        }
        // abandon the effect if over scroll decor
        ListAlbumUtil.detachOverScrollDecor(mOverScrollDecorator);
        mSelectionManager.setAutoLeaveSelectionMode(false);
        // Selection mode is entered before the toggle, so the pressed album becomes the first
        // selected item.
        mSelectionManager.enterSelectionMode();
        mSelectionManager.toggle(targetSet.getPath());

        // Rebinds the visible range so every row shows its selection state.
        ListAlbumUtil.notifyDataByRange(mAlbumSetList, mAlbumSetListAdapter);
        return true;
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // On every change the title is refreshed; whenever fewer than all items are selected, the
        // deselect-all action is swapped back to select-all, the reverse of case 3 below.
        updateSelectTitle(mSelectionMode, mContext, mSelectionManager);
        if (mSelectionMode != null && mSelectionManager.getSelectedCount()
                != mSelectionManager.getTotalCount()) {
            mSelectionMode.changeAction(Action.ACTION_ID_DEALL, Action.ACTION_ID_ALL);
        }
        // While data sync is off, the download action is disabled again on every selection change.
        if (!PhotoShareUtils.isDataSyncOpen()) {
            getGalleryActionBar().getCurrentMode()
                    .setActionEnable(false, Action.ACTION_ID_PHOTOSHARE_DOWNLOAD);
        }
    }

    @Override
    public void onSelectionModeChange(int selectionMode) {
        GalleryLog.debug(TAG, "selection mode changed to: " + selectionMode);
        // 1: enter selection, 2: leave selection, 3: select all, 4: deselect all
        switch (selectionMode) {
            case 1:
                if (mActionBar == null) {
                    return;
                }
                if (mActionBar.getCurrentMode().getMode() != 3) {
                    mActionBar.appBarToHwToolbar();
                }
                // The action bar returns an Optional; when a selection mode is available it gets
                // NO on the left, handled in onActionItemClicked, and a SAVE_TO_LOCAL menu entry.
                mSelectionMode = mActionBar.enterSelectionMode(false).orElse(null);
                if (null != mSelectionMode) {
                    mSelectionMode.setLeftAction(Action.NO);
                    mSelectionMode.setMenu(1, Action.SAVE_TO_LOCAL);
                    mSelectionMode.show();
                }
                // update select title
                updateSelectTitle(mSelectionMode, mContext, mSelectionManager);
                // Rebinds the visible rows so checkboxes appear as selection starts.
                ListAlbumUtil.notifyDataByRange(mAlbumSetList, mAlbumSetListAdapter);
                break;
            case 2:
                // On leaving, the toolbar is switched back, the standard action bar is rebuilt,
                // and the over-scroll effect removed in onItemLongClick is restored.
                if (mActionBar != null) {
                    mActionBar.hwToolbarToAppBar();
                }
                createActionBar();
                mOverScrollDecorator = ListAlbumUtil.getIOverScrollDecor(mAlbumSetList);
                ListAlbumUtil.notifyDataByRange(mAlbumSetList, mAlbumSetListAdapter);
                break;
            case 3:
                updateSelectTitle(mSelectionMode, mContext, mSelectionManager);
                if (mSelectionMode != null) {
                    mSelectionMode.changeAction(Action.ACTION_ID_ALL, Action.ACTION_ID_DEALL);
                }
                ListAlbumUtil.notifyDataByRange(mAlbumSetList, mAlbumSetListAdapter);
                break;
            case 4:
                updateSelectTitle(mSelectionMode, mContext, mSelectionManager);
                if (mSelectionMode != null) {
                    mSelectionMode.changeAction(Action.ACTION_ID_DEALL, Action.ACTION_ID_ALL);
                }
                ListAlbumUtil.notifyDataByRange(mAlbumSetList, mAlbumSetListAdapter);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // While selecting, Back only leaves selection mode and is consumed; otherwise false lets
        // the host handle it.
        if (mSelectionManager != null && mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
            mOverScrollDecorator = ListAlbumUtil.getIOverScrollDecor(mAlbumSetList);
            return true;
        }
        return false;
    }

    @Override
    public void onSelectionLimitExceed(boolean exceeded) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // update span count
        updateSpanCountAndSearchAgain();
        View rootView = getView();
        if (rootView != null) {
            setWindowPadding(mRequestedFeature, rootView);
        }
    }

    /**
     * Like relayoutIfNeed it resets the column count, but it also rebinds every item so rows are
     * laid out for the new width.
     */
    private void updateSpanCountAndSearchAgain() {
        int spanCount = getSlotSpec().getSlotCount(getActivity());
        mSearchItemColumns = spanCount;
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(spanCount);
        }

        if (mAlbumSetListAdapter == null) {
            return;
        }
        mAlbumSetListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void relayoutIfNeed() {
        int spanCount = getSlotSpec().getSlotCount(getActivity());
        mSearchItemColumns = spanCount;
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(spanCount);
        }
        // Unlike the configuration path, this one does not rebind the adapter; it only adjusts the
        // status bar for portrait.
        UIUtils.processStatusBarInPort(getActivity());
    }

    private SlotSpec getSlotSpec() {
        // The slot spec supplies the column count used by onCreateView, onConfigurationChanged and
        // relayoutIfNeed.
        return Config.CommonAlbumSetSpec.getInstance(getContext());
    }

    @Override
    protected int getFeatureFlag() {
        return 256;
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }
}
