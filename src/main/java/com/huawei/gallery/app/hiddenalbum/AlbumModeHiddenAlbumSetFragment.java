/*
 * Shows the hidden albums as a grid of album cells and lets the user open one or drop dragged
 * files onto it. onCreate resolves the hidden album-mode media set and wraps it in a paged loader;
 * the loader feeds the grid adapter, and its loading listener calls back into showEmptyAlbum or
 * hideEmptyAlbum. onCreateView builds the recycler view from a view stub, and updateLayout
 * recomputes column count and gaps there and again on every configuration change. The loader is
 * paused and resumed with the fragment, and the drag manager is stopped on destroy.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.ImmersionFragment;
import com.huawei.gallery.photoshare.ui.GridRecyclerViewAdapter;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.config.Config;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

public class AlbumModeHiddenAlbumSetFragment extends ImmersionFragment implements
        GridRecyclerViewAdapter.OnItemClickListener {
    /**
     * Cache size shared by the loader and the adapter, so both page the same 64 entries.
     */
    private static final int DATA_CACHE_SIZE = 64;
    /**
     * Only the first column count; updateLayout replaces it with the configured count before the
     * first layout.
     */
    private static final int DEFAULT_SPAN_COUNT = 3;
    /**
     * Position meaning "no album under the pointer"; onDrag treats a drop at -1 as a save without
     * a target album.
     */
    static final int EMPTY_POSITION = -1;
    static final String TAG = LogTags.getAppTag("AlbumModeHiddenAlbumSetFragment");
    /**
     * Package-private so the loading listener can read its size; stays null when the media set
     * cannot be resolved, which is why the lifecycle methods check it.
     */
    GridAlbumSetDataLoader mAlbumSetDataLoader;
    private AlbumModeHiddenAlbumSetDataAdapter mDataAdapter;
    private DragViewManager mDragViewManager;
    private View mEmptyAlbumLayout;
    private AlbumModeHiddenAlbumSetItemDecoration mItemDecoration;
    private GridLayoutManager mLayoutManager;
    /**
     * Receives viewSwitch(0) when the switch-to-photo-view action is chosen.
     */
    private HiddenAlbumViewSwitchListener mListener;
    private MediaSet mMediaSet;
    private RecyclerView mRecyclerView;

    public void setHiddenAlbumViewSwitchListener(HiddenAlbumViewSwitchListener listener) {
        this.mListener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mMediaSet = getGalleryContext().getDataManager().getMediaSet("/gallery/album/hidden/albummode")
                .orElse(null);
        if (this.mMediaSet != null) {
            this.mAlbumSetDataLoader = new GridAlbumSetDataLoader(getActivity(), this.mMediaSet, DATA_CACHE_SIZE);
            // The listener keeps a reference to this fragment to toggle the empty-state view after
            // each load.
            this.mAlbumSetDataLoader.setLoadingListener(new AlbumModeHiddenAlbumSetFragmentLoadingListener(this));
        }
        this.mDragViewManager = new DragViewManager(getActivity(), getGalleryContext());
        // The adapter is built after the loader so it receives it, and the layout manager before
        // onCreateView, which attaches it to the recycler view.
        initAdapter();
        initLayoutManager(DEFAULT_SPAN_COUNT);
    }

    private void initAdapter() {
        this.mDataAdapter = new AlbumModeHiddenAlbumSetDataAdapter(this.mAlbumSetDataLoader,
                DATA_CACHE_SIZE, getActivity());
        this.mDataAdapter.setOnItemClickListener(this);
    }

    private void initLayoutManager(int spanCount) {
        this.mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_hidden_album_set_fragment, container, false);
        initRecyclerView(rootView);
        return rootView;
    }

    public void onPause() {
        super.onPause();
        if (this.mAlbumSetDataLoader != null) {
            // Stops loading while the fragment is not in the foreground; onResume restarts it.
            this.mAlbumSetDataLoader.pause();
        }
    }

    public void onResume() {
        super.onResume();
        if (this.mAlbumSetDataLoader != null) {
            this.mAlbumSetDataLoader.resume();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.mDragViewManager != null) {
            this.mDragViewManager.stop();
            // Cleared so onDrag returns false for any event that arrives after destroy.
            this.mDragViewManager = null;
        }
    }

    private void initRecyclerView(View rootView) {
        this.mRecyclerView = GalleryViewLoader.loadAlbumSetRecyclerView((ViewStub) rootView
                .findViewById(R.id.hidden_album_set));
        this.mRecyclerView.setAdapter(this.mDataAdapter);
        this.mRecyclerView.setOnDragListener(new AlbumModeHiddenAlbumSetFragmentDragListener(this));
        // Zero change duration so rebinding after notifyDataSetChanged does not cross-fade every
        // cell.
        this.mRecyclerView.getItemAnimator().setChangeDuration(0);
        this.mRecyclerView.setItemViewCacheSize(0);
        // No off-screen cache, but up to 20 recycled holders are pooled under the item layout id
        // used as the view type.
        this.mRecyclerView.getRecycledViewPool().setMaxRecycledViews(R.layout.layout_hidden_album_set_item, 20);
        this.mItemDecoration = new AlbumModeHiddenAlbumSetItemDecoration();
        // Runs before the decoration and layout manager are attached so both already hold the
        // configured span count and gap at the first layout pass.
        updateLayout();
        this.mRecyclerView.addItemDecoration(this.mItemDecoration);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
    }

    protected void onActionItemClicked(Action action) {
        HiddenAlbumViewSwitchListener hiddenAlbumViewSwitchListener;
        // The listener is read into a local inside the condition; only the switch-to-photo action
        // is handled, and nothing happens without a listener.
        if (action == Action.HIDDEN_ALBUM_SWITCH_PHOTO_VIEW && (hiddenAlbumViewSwitchListener = this.mListener) != null) {
            hiddenAlbumViewSwitchListener.viewSwitch(0);
        }
    }

    protected void createActionMode() {
        StandardTitleActionMode standardTitleActionMode = getGalleryActionBar()
                .enterStandardTitleActionMode(false).orElse(null);
        if (standardTitleActionMode == null) {
            GalleryLog.error(TAG, "mode is null");
            return;
        }
        getGalleryActionBar().setDynamicSplitToolbar(false);
        Action[] actions = {Action.NONE, Action.HIDDEN_ALBUM_SWITCH_PHOTO_VIEW};
        // Falls back to the generic hidden-albums title when no media set was resolved.
        String title = this.mMediaSet == null ? getResources().getString(R.string.hide_albums) : this.mMediaSet.getName();
        standardTitleActionMode.setTitle(title);
        standardTitleActionMode.setMenu(1, actions);
        standardTitleActionMode.show();
    }

    protected void setWindowPadding(int overlayType, View view, int bottomPadding) {
        if (view != null) {
            int navBarHeight;
            // Right-side navigation bar space is zero when a tablet shows the bar at the bottom,
            // on default-landscape products, or in portrait; otherwise the bar's height is
            // reserved on the right.
            if (ProductShape.isShowNavBarFootWhenTabletProductLand(getActivity()) && LayoutHelper.isNavigationBarShow()) {
                navBarHeight = 0;
            } else if (LayoutHelper.isDefaultLandOrientationProduct() || LayoutHelper.isPort()) {
                navBarHeight = 0;
            } else {
                navBarHeight = LayoutHelper.getNavigationBarHeight();
            }
            // Full-display products get no right-side bar padding at all.
            int rightNavigationBarHeight = ProductShape.isFullDisplay() ? 0 : navBarHeight;
            // Bottom padding always uses the real bar height, independent of the right-side
            // decision above.
            int bottomNavigationBarHeight = LayoutHelper.getRealNavigationBarHeight(getActivity());
            // Top padding stacks the status bar (omitted in PC mode) and the action bar; for
            // example 80 + 150 gives 230 px.
            int topPadding = (ProductShape.isPcMode(getActivity()) ? 0 : LayoutHelper.getStatusBarHeight()) + getGalleryActionBar().getActionBarHeight();
            view.setPadding(UIUtils.getLeftCutOutSize(useCutOutArea()), topPadding, UIUtils.getRightCutOutSize(useCutOutArea(), rightNavigationBarHeight), bottomNavigationBarHeight);
        }
    }

    private void updateLayout() {
        // Column count depends on multi-window state and orientation, so it is recomputed on every
        // configuration change.
        int spanCount = Config.CommonAlbumSetPage.get(getContext())
                .getSlotCountWithMultiWindow(getActivity(), LayoutHelper.isPort());
        int itemGap = getResources().getDimensionPixelSize(R.dimen.hidden_album_set_gap);
        if (this.mItemDecoration != null) {
            this.mItemDecoration.updateOffsets(spanCount, itemGap);
        }
        if (this.mLayoutManager != null) {
            this.mLayoutManager.setSpanCount(spanCount);
        }
        if (this.mDataAdapter != null) {
            // Rebinds every cell so the new widths and gaps apply to cells already on screen.
            this.mDataAdapter.notifyDataSetChanged();
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setWindowPadding(this.mRequestedFeature);
        updateLayout();
        // The empty-state view's size depends on the configuration, so it is refreshed here as
        // well.
        UIUtils.updateEmptyLayout(this.mEmptyAlbumLayout, getContext());
    }

    public void onItemClick(ViewHolder holder, int position) {
        // Adapter positions map one-to-one onto the loader's entries.
        MediaSet targetSet = this.mAlbumSetDataLoader.getMediaSet(position);
        if (targetSet == null) {
            GalleryLog.error(TAG, "targetSet is null");
            return;
        }
        Bundle bundle = new Bundle();
        // The album is passed to the next activity as its path string under "media-path".
        bundle.putString("media-path", targetSet.getPath().toString());
        Intent intent = new Intent();
        intent.setClass(getActivity(), AlbumModeHiddenAlbumActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public boolean onDrag(View view, DragEvent dragEvent, int position) {
        if (this.mDragViewManager == null) {
            return false;
        }
        // Drag events are handled only in cast mode or when the system supports drag and drop.
        if (!DragViewManager.isInCastMode() && !SystemPropertiesManager.getInstance().isSupportDragDrop()) {
            return false;
        }
        if (dragEvent == null) {
            GalleryLog.error(TAG, " OnDragListenerImpl failed for null dragEvent");
            return false;
        }
        // 2: drag location update, 3: drop
        switch (dragEvent.getAction()) {
            case 2:
                // While the pointer moves, the drop is accepted only if the dragged data's MIME
                // type is supported.
                return this.mDragViewManager.isSupportDragMimeType(dragEvent);
            case 3:
                // A drop outside any cell saves with no target album; a drop on a cell saves into
                // that cell's album.
                if (position == -1) {
                    return this.mDragViewManager.isSaveFile(dragEvent, null);
                }
                MediaSet mediaSet = this.mAlbumSetDataLoader.getMediaSet(position);
                return this.mDragViewManager.isSaveFile(dragEvent, mediaSet);
            default:
                // Other actions return true so the recycler view keeps receiving the rest of the
                // drag sequence.
                return true;
        }
    }

    private boolean setupEmptyButton() {
        // The empty-state view is added to this container; returns false, leaving nothing shown,
        // if the container is not a LinearLayout or no inflater is available.
        View parent = getActivity().findViewById(R.id.hidden_album_set_recyclerView_container);
        if (!(parent instanceof LinearLayout)) {
            return false;
        }
        ViewGroup linearLayout = (ViewGroup) parent;
        Object systemService = getActivity().getSystemService("layout_inflater");
        if (!(systemService instanceof LayoutInflater)) {
            return false;
        }
        this.mEmptyAlbumLayout = ((LayoutInflater) systemService).inflate(R.layout.empty_album, linearLayout, false);
        UIUtils.updateEmptyLayout(this.mEmptyAlbumLayout, getContext());
        // Index 0 places it ahead of the existing children in the container.
        linearLayout.addView(this.mEmptyAlbumLayout, 0);
        return true;
    }

    final void showEmptyAlbum() {
        // The action panel is hidden whenever the grid is empty and shown again in hideEmptyAlbum.
        getGalleryActionBar().setActionPanelVisible(false);
        // The empty-state view is inflated once, on the first empty load, and reused after that.
        if (this.mEmptyAlbumLayout == null && !setupEmptyButton()) {
            return;
        }
        this.mEmptyAlbumLayout.setVisibility(View.VISIBLE);
    }

    final void hideEmptyAlbum() {
        getGalleryActionBar().setActionPanelVisible(true);
        if (this.mEmptyAlbumLayout != null) {
            this.mEmptyAlbumLayout.setVisibility(View.GONE);
        }
    }

    protected void relayoutIfNeed() {
        super.relayoutIfNeed();
        // Only a visible empty-state view is resized; a hidden one is refreshed when it is shown
        // again.
        if (this.mEmptyAlbumLayout != null && this.mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
            UIUtils.updateEmptyLayout(this.mEmptyAlbumLayout, getContext());
        }
    }

    public boolean onBackPressed() {
        return false;
    }
}
