/*
 * Shows an album's items in a time-grouped grid under a selection-mode bar titled with the
 * choose-cover-photo string, and opens a selection preview browser when an item is tapped.
 * onCreate builds the data loader and the ChooseAlbumCoverDataAdapter and wires the item click.
 * onCreateView then builds the RecyclerView, its layout manager, span lookup and decoration, and
 * the preview browser, so onCreate must run first. The browser shares the host's selection manager
 * and is where action-bar clicks go while it is working. Lifecycle and configuration callbacks
 * pause or resume the loader and recompute the span count.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.adapter.ChooseAlbumCoverDataAdapter;
import com.huawei.gallery.ui.ItemCoordinate;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.PeopleDetailAlbumItemDecoration;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ReflectUtils;
import com.huawei.gallery.view.app.singlephoto.SelectionPreviewPhotoBrowser;
import com.huawei.gallery.view.ui.BaseGroupDataAdapter;
import com.huawei.gallery.view.ui.CommonTimeBucketDataAdapter;
import com.huawei.gallery.view.ui.GridAlbumGridLayoutManager;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class ChooseAlbumCoverHost extends CommonStoryAlbumHost {
    static final String TAG = LogTags.getPeopleTag("ChooseAlbumCoverHost");

    private static final String FROM_SINGLE_PHOTO = "fromSinglePhoto";

    /**
     * Passed to setExtraLayoutRatio in slideOptimization so the grid lays out half a screen of
     * extra content beyond the visible area.
     */
    private static final float SLIDE_EXTRA_LAYOUT_RATIO = 0.5f;

    @Override
    public void onCreate(Bundle data) {
        // Cleared before super.onCreate so the flag is already false when the inherited create
        // logic runs.
        isNeedSlideShow = false;
        super.onCreate(data);
        // Without a data bundle the activity is finished and the loader and adapter stay null,
        // which is why onPause, onResume and the later adapter calls check them for null.
        if (mData == null) {
            GalleryLog.debug(TAG, "invalid data");
            Utils.safeFinishActivity(getActivity());
            return;
        }
        // The address flag defaults to true when the key is absent and is handed straight to the
        // adapter.
        boolean isShowAddress = mData.getBoolean("is_show_addr", true);

        mDataLoader = new TimeBucketItemsDataLoader(getGalleryContext(), mMediaSet);
        // castSafe yields the loader as a TimeBucketItemsDataLoader, or null if the cast fails;
        // the loader was just created as that type, so the adapter gets the real loader.
        mDataAdapter = new ChooseAlbumCoverDataAdapter(getActivity(), ReflectUtils
                .castSafe(mDataLoader, TimeBucketItemsDataLoader.class).orElse(null), this, isShowAddress);
        mDataAdapter.setOnItemClickListener(new CommonTimeBucketDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ItemCoordinate itemCoordinate) {
                // A click is dropped while the host is inactive, once the activity is gone or
                // finishing, or when no coordinate was resolved, so the browser never starts on a
                // dead screen.
                if (!mIsActive) {
                    GalleryLog.debug(TAG, "onItemClick, but mIsActive is false");
                    return;
                }
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    GalleryLog.debug(TAG, "maybe detached or activity is finishing " + activity);
                    return;
                }
                if (itemCoordinate == null) {
                    return;
                }
                // The grouped coordinate is mapped to one flat loader position, and that same
                // index picks the item for the enter animation and starts the browser.
                int position = getPositionFromItemCoordinate(itemCoordinate);
                // Making the preview browser current lets onActionItemClicked route actions to it;
                // it is null until onCreateView has run, hence the check.
                mCurrentPhotoBrowser = mSelectionPreviewPhotoBrowser;
                if (mCurrentPhotoBrowser != null) {
                    mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
                    // The browser is started only when startEnterAnimation returns true.
                    if (mCurrentPhotoBrowser.startEnterAnimation(position,
                            mDataLoader.get(position).orElse(null), view, false, mDataAdapter.getCurrentScale())) {
                        mCurrentPhotoBrowser.start(position, packageBundle(position));
                    }
                }
            }
        });
        // Defaults to true when the bundle lacks the key.
        mIsFromSinglePhoto = BundleUtils.getBoolean(mData, FROM_SINGLE_PHOTO, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDataLoader != null) {
            mDataLoader.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDataLoader != null) {
            mDataLoader.resume();
        }
        // The span count is recomputed on every resume as well as in onConfigurationChanged.
        updateSpanCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_people_detail_fragment, container, false);
        mGridPhotoView = root.findViewById(R.id.grid_photo_view);
        // The layout manager takes the loader directly and needs the slot spec that the decoration
        // below also uses, so grid and spacing agree.
        mLayoutManager = new GridAlbumGridLayoutManager(getActivity(),
                getSlotSpec(), mDataLoader);
        mGridPhotoView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemAnimator itemAnimator = mGridPhotoView.getItemAnimator();
        // Change animations are turned off so the notifyDataSetChanged calls made after actions
        // and after loading redraw cells in place without a crossfade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        // All four item animation durations are set to zero, so inserts, moves and removals show
        // at once.
        mGridPhotoView.getItemAnimator().setChangeDuration(0);
        mGridPhotoView.getItemAnimator().setAddDuration(0);
        mGridPhotoView.getItemAnimator().setMoveDuration(0);
        mGridPhotoView.getItemAnimator().setRemoveDuration(0);

        if (mDataAdapter != null) {
            // The lookup is an inner class of the adapter, so the adapter decides how many spans
            // each position takes in the layout manager's grid.
            BaseGroupDataAdapter.GroupSpanSizeLookup spanSizeLookup =
                    mDataAdapter.new GroupSpanSizeLookup(mDataAdapter, mLayoutManager);
            mLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }

        slideOptimization();

        mDecoration = new PeopleDetailAlbumItemDecoration(
                getActivity(), mDataAdapter, true, getSlotSpec());
        mGridPhotoView.addItemDecoration(mDecoration);

        mGridPhotoView.setAdapter(mDataAdapter);

        Activity activity = getActivity();
        // The preview browser's constructor takes an AbstractGalleryActivity, so any other host
        // activity fails here before the browser is built.
        if (!(activity instanceof AbstractGalleryActivity)) {
            throw new IllegalStateException("attach activity is not AbstractGalleryActivity or "
                    + "data loader is not PhotoBrowserContract model");
        }

        // The anonymous subclass hands the browser the host's own selection manager instead of
        // letting it create one, so selections made in the preview and in the grid go through one
        // manager.
        mSelectionPreviewPhotoBrowser = new SelectionPreviewPhotoBrowser(this,
                (AbstractGalleryActivity)activity, mDataLoader,
                (ViewGroup)activity.findViewById(R.id.gallery_main_root)) {
            @Override
            protected SelectionManager createSelectionManager(GalleryContext galleryContext) {
                return getSelectionManager();
            }
        };

        // The host is the quit listener, so it is notified when the browser closes.
        mSelectionPreviewPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        mMainRecyclerView = mGridPhotoView;
        return root;
    }

    protected void slideOptimization() {
        // Keeps up to MAX_RECYCLE_SLOT_VIEW recycled views of view type -3 and widens the extra
        // layout area, trading memory for smoother scrolling.
        mGridPhotoView.getRecycledViewPool().setMaxRecycledViews(-3,
                ConstantUtils.MAX_RECYCLE_SLOT_VIEW);
        mLayoutManager.setExtraLayoutRatio(SLIDE_EXTRA_LAYOUT_RATIO);
    }

    @Override
    public void onActionItemClicked(Action action) {
        // While the preview browser is open and working it consumes the action; otherwise the
        // inherited handling runs.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(action);
        } else {
            super.onActionItemClicked(action);
        }
        // The grid is refreshed after every action, whichever side handled it.
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        return StatusNaviBarColorController.MODE.NORMAL;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
    }

    @Override
    protected void onLoadingFinished(boolean loadingFailed) {
        super.onLoadingFinished(loadingFailed);
        // A failed load leaves the adapter unrefreshed; only a successful load triggers
        // notifyDataSetChanged.
        if (!loadingFailed && mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void createActionMode() {
        // mMenus is emptied before the null check, so the host has no menu actions even when no
        // selection mode could be entered.
        SelectionMode selectionMode = mActionBar.enterSelectionMode(false).orElse(null);

        mMenus = new Action[0];
        if (selectionMode == null) {
            return;
        }
        // The bar shows no menu, only the NO action with no second action, and a start-aligned
        // title.
        selectionMode.setMenu(0);
        selectionMode.setBothAction(Action.NO, Action.NONE);
        selectionMode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        selectionMode.setTitle(getActivity().getResources().getString(R.string.choose_cover_photo));
        selectionMode.show();
    }

    @Override
    protected void setWindowPadding(int activityFlags, View root, int width) {
        int navi = LayoutHelper.getNavigationBarHeight();
        // In PC mode the status bar adds nothing, so top padding is just the action bar height.
        int statusHeight = ProductShape.isPcMode(getActivity()) ? 0 : LayoutHelper.getStatusBarHeight();
        boolean isPortrait;

        int top = statusHeight + mActionBar.getActionBarHeight();
        int bottom = navi;
        int right = 0;
        // Tablet-landscape products with a visible navigation bar take the bottom inset from
        // GalleryUtils. Other non-default-landscape devices put the bar at the bottom in portrait
        // and on the right in landscape. For example, portrait outside multi-window gives right 0
        // and bottom navi, while landscape gives right navi and bottom 0.
        if (ProductShape.isShowNavBarFootWhenTabletProductLand(getActivity())
                && LayoutHelper.isNavigationBarShow()) {
            bottom = GalleryUtils.getNavigationBarHeight(getActivity());
        } else if (!LayoutHelper.isDefaultLandOrientationProduct()) {
            isPortrait = LayoutHelper.isPort();
            right = isPortrait ? 0 : navi;
            bottom = isPortrait && !MultiWindowStatusHolder.isInMultiWindowMode() ? navi : 0;
        }
        // On full-display products the right navigation inset is dropped even in landscape; cutout
        // sizes are still added on both sides below.
        right = ProductShape.isFullDisplay() ? 0 : right;
        if (root != null) {
            root.setPadding(UIUtils.getLeftCutOutSize(useCutOutArea()), top,
                    UIUtils.getRightCutOutSize(useCutOutArea(), right), bottom);
        } else {
            GalleryLog.error(TAG, "setWindowPadding failed for null view");
        }
    }

    @Override
    protected void updateStatus(Configuration conf) {
        // Overridden to do nothing, so configuration updates do not trigger the inherited status
        // handling.
        GalleryLog.debug(TAG, "updateStatus to do nothing");
    }
}
