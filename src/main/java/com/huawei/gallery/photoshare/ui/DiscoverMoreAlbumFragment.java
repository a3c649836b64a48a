/*
 * Shows a grid of the albums inside the media set named by the "media-path" argument, and opens a
 * tapped album in PhotoShareAlbumActivity. onCreate builds a GridAlbumSetDataLoader and a
 * DiscoverMoreAlbumDataAdapter over it. onCreateView wires both into a recycler list whose column
 * count comes from Config for the current orientation and window mode. onResume and onPause resume
 * and pause the loader. Configuration and multi-window changes recompute the columns and rebind
 * the grid. The action bar title comes from the "album-id" argument, and map and search actions
 * are offered depending on feature support; each launches its feature and reports an event.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.adapter.WrapGridLayoutManager;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.ablumlist.widget.InterfaceCustomRecyclerView;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.PhotoShareAlbumActivity;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.config.Config;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.util.ProductShape;

import java.util.Optional;

public class DiscoverMoreAlbumFragment extends AbstractGalleryFragment
        implements GridRecyclerViewAdapter.OnItemClickListener {
    private static final int DATA_CACHE_SIZE = 64;
    private static final String TAG = LogTags.getListAlbumSet("DiscoverMoreAlbumFragment");
    /**
     * Holds a string resource id taken from the "album-id" argument; 0 means none was given and is
     * mapped to a default title in createActionMode.
     */
    private int mAlbumName = 0;
    private GridAlbumSetDataLoader mAlbumSetDataLoader;
    private HwRecyclerView mAlbumSetList;
    private DiscoverMoreAlbumDataAdapter mAlbumSetListAdapter;
    private Activity mContext;
    private View mEmptyListView;
    private boolean mIsActionBarSupportMap = false;
    /**
     * True only between onResume and onPause, so the loading callback touches the empty view only
     * while the fragment is in the foreground.
     */
    private boolean mIsActive = false;
    private boolean mIsPort = true;
    private GridLayoutManager mLayoutManager;
    private MediaSet mMediaSet;
    private View mPaddingView;
    /**
     * Grid column count, recomputed on every configuration or multi-window change.
     */
    private int mSearchItemColumns;

    /**
     * Receives loader callbacks; only the finish callback acts, showing the empty view when
     * nothing was loaded.
     */
    private class MyLoadingListener implements LoadingListener {
        private MyLoadingListener() {
        }

        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            // The empty check runs whether or not loadingFailed is set, so a failed load that
            // leaves zero items also shows the empty view.
            if (DiscoverMoreAlbumFragment.this.mIsActive && DiscoverMoreAlbumFragment.this.mAlbumSetDataLoader.size() == 0) {
                if (DiscoverMoreAlbumFragment.this.mAlbumSetList instanceof InterfaceCustomRecyclerView) {
                    ((InterfaceCustomRecyclerView) DiscoverMoreAlbumFragment.this.mAlbumSetList).setEmptyView(DiscoverMoreAlbumFragment.this.mEmptyListView);
                }
                GalleryLog.debug(DiscoverMoreAlbumFragment.TAG, "hidden fragment onLoadingFinished and album is empty");
            }
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        Bundle data = getArguments();
        // Without a media path nothing is built, so the loader and adapter stay null; later
        // lifecycle methods null-check them for this reason.
        if (data == null || TextUtils.isEmpty(data.getString("media-path"))) {
            GalleryLog.debug(TAG, "Lack of necessary parameters, can not be displayed properly!");
            return;
        }
        this.mIsActionBarSupportMap = data.getBoolean("actionbar_support_mapalbum", false);
        this.mMediaSet = getGalleryContext().getDataManager().getMediaSet(data.getString("media-path")).orElse(null);
        // DATA_CACHE_SIZE serves both the loader and the adapter.
        this.mAlbumSetDataLoader = new GridAlbumSetDataLoader(this.mContext, this.mMediaSet, DATA_CACHE_SIZE);
        this.mAlbumSetDataLoader.setLoadingListener(new MyLoadingListener());
        this.mAlbumSetListAdapter = new DiscoverMoreAlbumDataAdapter(this.mAlbumSetDataLoader, DATA_CACHE_SIZE, this.mContext);
        // getInt returns 0 when "album-id" is absent, which createActionMode treats as the default
        // title.
        this.mAlbumName = data.getInt("album-id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover_more_albumset, container, false);
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.list_albumset_new);
        int navRight = this.mContext.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_start);
        int navColspace = this.mContext.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_middle);
        int navLeft = this.mContext.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_end);
        int top = this.mContext.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_element_horizontal_middle);
        this.mAlbumSetList = GalleryViewLoader.loadAlbumSetRecyclerView(viewStub);
        // The outer padding is reduced by half the column gap, because the item decoration adds
        // that half back on each item's outer side. With card_start 16 and card_middle 12 px,
        // start is 10 and the first item sits 16 px from the edge, with 12 px between neighbours.
        int start = (navRight - (navColspace / 2)) + 0;
        this.mAlbumSetList.setPadding(start, top, (navLeft - (navColspace / 2)) + 0, 0);
        this.mIsPort = LayoutHelper.isPort();
        this.mSearchItemColumns = Config.CommonAlbumSetPage.get(this.mContext).getSlotCountWithMultiWindow(this.mContext, this.mIsPort);
        this.mLayoutManager = new WrapGridLayoutManager(getActivity(), this.mSearchItemColumns);
        this.mAlbumSetList.setLayoutManager(this.mLayoutManager);
        this.mEmptyListView = rootView.findViewById(R.id.list_empty);
        ListAlbumUtil.getIOverScrollDecor(this.mAlbumSetList);
        this.mPaddingView = rootView.findViewById(R.id.no_padding_view);
        // 4 is View.INVISIBLE, so the view still takes up its layout space while not being drawn.
        this.mPaddingView.setVisibility(4);
        setItemDecoration();
        RecyclerView.ItemAnimator itemAnimator = this.mAlbumSetList.getItemAnimator();
        // Change animations are turned off so that notifyDataSetChanged after a column change
        // rebinds items in place instead of cross-fading them.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        this.mAlbumSetList.getItemAnimator().setChangeDuration(0);
        // With no off-screen view cache, scrolled-out items go straight to the shared pool, which
        // keeps up to 20 holders for the view type keyed by this layout id.
        this.mAlbumSetList.setItemViewCacheSize(0);
        this.mAlbumSetList.getRecycledViewPool().setMaxRecycledViews(R.layout.discover_more_albumset, 20);
        // The adapter is null when onCreate returned early for a missing media path, and the list
        // is then left without an adapter.
        if (this.mAlbumSetListAdapter != null) {
            this.mAlbumSetListAdapter.setOnItemClickListener(this);
            this.mAlbumSetList.setAdapter(this.mAlbumSetListAdapter);
            this.mAlbumSetListAdapter.setAlbumSetList(this.mAlbumSetList);
        }
        UIUtils.bindHwScrollBarView(this.mAlbumSetList, (HwScrollbarView) rootView.findViewById(R.id.scrollbar));
        return rootView;
    }

    @Override
    protected void createActionMode() {
        Optional<?> optionalActionMode = getGalleryActionBar().enterStandardTitleActionMode(false);
        StandardTitleActionMode actionModel = (StandardTitleActionMode) optionalActionMode.orElse(null);
        if (actionModel == null) {
            return;
        }
        // Both an unset id (0) and the "all albums" label end up as the "things" label, so an
        // empty argument yields that title through two steps.
        int i = this.mAlbumName;
        if (i == 0) {
            i = R.string.set_label_all_albums;
        }
        if (i == R.string.set_label_all_albums) {
            i = R.string.set_label_things;
        }
        actionModel.setTitle(getString(i));
        MapsBundleFeatureWrapper mapBundle = MapsBundleFeatureWrapper.getInstanceInAppProcess(getContext().getApplicationContext());
        // Map needs both the caller's "actionbar_support_mapalbum" flag and map feature support,
        // while search needs only its own support. When neither is available, no menu is set but
        // the action mode is still shown.
        if (this.mIsActionBarSupportMap && SearchFeatureWrapper.getInstanceInAppProcess(getContext()).isSupported() && mapBundle.isSupported()) {
            actionModel.setMenu(2, Action.MAP, Action.SEARCH);
        } else if (this.mIsActionBarSupportMap && mapBundle.isSupported()) {
            actionModel.setMenu(1, Action.MAP);
        } else if (SearchFeatureWrapper.getInstanceInAppProcess(getContext()).isSupported()) {
            actionModel.setMenu(1, Action.SEARCH);
        } else {
            GalleryLog.debug(TAG, "createActionMode error");
        }
        actionModel.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mIsActive = true;
        if (this.mAlbumSetDataLoader != null) {
            this.mAlbumSetDataLoader.resume();
        }
    }

    @Override
    protected void setWindowPadding(int archFeature, View contentView, int rootViewId) {
        super.setWindowPadding(archFeature, contentView, rootViewId);
        setMarginForTabletLand();
    }

    private void setMarginForTabletLand() {
        RelativeLayout.LayoutParams params;
        ViewGroup.LayoutParams layoutParams = this.mAlbumSetList.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) layoutParams;
        } else {
            params = null;
        }
        if (params == null) {
            return;
        }
        // The margin is reset to 0 in the other case, so hiding the navigation bar or leaving
        // landscape removes a margin set earlier.
        if (ProductShape.isShowNavBarFootWhenTabletProductLand(getActivity()) && LayoutHelper.isNavigationBarShow()) {
            params.bottomMargin = GalleryUtils.getNavigationBarHeight(getActivity());
        } else {
            params.bottomMargin = 0;
        }
        this.mAlbumSetList.setLayoutParams(params);
    }

    private void setItemDecoration() {
        final int itemMarginLeft = this.mContext.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_middle) / 2;
        final int itemMarginTop = this.mContext.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_middle);
        // Each grid item gets half the column gap on its left and right and a full gap below; the
        // top gap comes from the list's top padding instead.
        this.mAlbumSetList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (!(outRect == null || view == null || parent == null || state == null)) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                        outRect.left = itemMarginLeft;
                        outRect.right = itemMarginLeft;
                        outRect.top = 0;
                        outRect.bottom = itemMarginTop;
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Clearing mIsActive before pausing stops a later load callback from setting the empty
        // view while the fragment is hidden.
        super.onPause();
        this.mIsActive = false;
        if (this.mAlbumSetDataLoader != null) {
            this.mAlbumSetDataLoader.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        if (this.mAlbumSetList != null) {
            this.mAlbumSetList.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(ViewHolder holder, int pos) {
        // Returns null for a position whose album the loader has not loaded yet, so a click on a
        // not-yet-loaded cell is ignored.
        MediaSet targetSet = this.mAlbumSetDataLoader.getMediaSet(pos);
        if (targetSet == null) {
            GalleryLog.warning(TAG, "set is not loading finish,get targetSet null !");
            return;
        }
        Bundle data = new Bundle();
        data.putString("media-path", targetSet.getPath().toString());
        // Opens the album restricted to local content. SINGLE_TOP reuses an instance of the album
        // activity already at the top of the stack instead of stacking a second one.
        data.putBoolean("local-only", true);
        Intent intent = new Intent();
        intent.setClass(getActivity(), PhotoShareAlbumActivity.class);
        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateSpanCountAndSearchAgain();
        // After the grid is resized, the window feature flags are requested again so that window
        // padding follows the new configuration.
        requestFeature(getFeatureFlag());
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        updateSpanCountAndSearchAgain();
    }

    /**
     * The null checks allow this to run before onCreateView has built the layout manager, or when
     * onCreate left the adapter null. notifyDataSetChanged rebinds every item so that it is laid
     * out for the new span count.
     */
    private void updateSpanCountAndSearchAgain() {
        this.mIsPort = LayoutHelper.isPort();
        this.mSearchItemColumns = Config.CommonAlbumSetPage.get(this.mContext).getSlotCountWithMultiWindow(this.mContext, this.mIsPort);
        if (this.mLayoutManager != null) {
            this.mLayoutManager.setSpanCount(this.mSearchItemColumns);
        }
        if (this.mAlbumSetListAdapter != null) {
            this.mAlbumSetListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.debug(TAG, "id = " + action);
        // Search opens the search main screen and reports event 202. Map opens the map album with
        // flags that make it show the map for all photos and set up its action bar for the map
        // album, then reports event 14 with the entry method as JSON.
        if (action == Action.SEARCH) {
            SearchFeatureWrapper.getInstanceInAppProcess(this.mContext).startSearchMainActivity(this.mContext);
            ReportToBigDataUtils.report(202);
        } else if (action == Action.MAP) {
            Bundle data = new Bundle();
            data.putBoolean("KEY_INIT_VISIBLE_MAP_FOR_ALL", true);
            data.putBoolean("KEY_INIT_ACTIONBAR_TO_MAP_ALBUM", true);
            MapsBundleFeatureWrapper.getInstanceInAppProcess(getContext().getApplicationContext()).startMapAlbumActivity(getActivity(), data);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("EnterMapMethod", "FromToolBar");
            ReportToBigDataUtils.report(14, jsonObject.toString());
        }
    }

    @Override
    protected void initSystemUiViewModel() {
        super.initSystemUiViewModel();
        // Each change of the action bar state reapplies window padding with the currently
        // requested feature. The observer is bound to the activity's lifecycle, so it stops when
        // the activity is destroyed.
        this.mSystemUiViewModel.getActionBarLive().observe(getActivity(), state -> setWindowPadding(mRequestedFeature));
    }

    @Override
    protected void updateWindowPadding(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            GalleryLog.error(TAG, " updateWindowPadding failed for null view");
        } else {
            // Only the top value is adjusted, through getTopPadding; the other sides pass through
            // unchanged.
            view.setPadding(left, getTopPadding(top), right, bottom);
        }
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        // Opts in to the base class's multi-window focus-change callback.
        return true;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent, int groupZero) {
        return false;
    }
}
