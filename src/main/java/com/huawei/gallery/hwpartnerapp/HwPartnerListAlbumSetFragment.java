/*
 * Shows the partner storage albums as a grid with group titles. onCreate resolves the media set at
 * /local/all/hwpartner and builds a GridAlbumSetDataLoader with a 64-entry cache, plus the
 * adapter. onCreateView then attaches both to a RecyclerView loaded from a view stub. onResume and
 * onPause resume and pause the loader and switch BucketHelper's divide-side state on and off. Load
 * callbacks close the activity when the storage is unmounted, or show the empty view when nothing
 * loaded. Tapping an album opens SlotAlbumActivity with its path, and configuration changes
 * recompute the column count.
 */
package com.huawei.gallery.hwpartnerapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.albumset.GalleryEntityOtherAlbumSet;
import com.android.gallery3d.data.albumset.PhotoShareAlbumSet;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ablumlist.adapter.BaseRecyclerAdapter;
import com.huawei.gallery.ablumlist.adapter.ViewHolder;
import com.huawei.gallery.ablumlist.adapter.WrapGridLayoutManager;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.util.ListAlbumUtil;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.ablumlist.widget.InterfaceCustomRecyclerView;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.SlotAlbumActivity;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

public class HwPartnerListAlbumSetFragment extends AbstractGalleryFragment implements
        BaseRecyclerAdapter.OnItemClickListener {

    private static final String TAG_NAME = "HwPartnerListAlbumSetFragment";

    private static final String TAG = LogTags.getListAlbumSet(TAG_NAME);

    /**
     * Extras key for the album path sent to SlotAlbumActivity.
     */
    public static final String KEY_MEDIA_PATH = "media-path";

    /**
     * Cache size shared by the loader and the adapter.
     */
    private static final int DATA_CACHE_SIZE = 64;
    
    /**
     * Request code used when SlotAlbumActivity is started.
     */
    private static final int REQUEST_CODE = 1001;

    private GridAlbumSetDataLoader mAlbumSetDataLoader;

    private HwRecyclerView mAlbumSetList;

    private GridLayoutManager mLayoutManager;

    HwPartnerListAlbumSetDataAdapter mAlbumSetListAdapter;

    private View mEmptyListView;

    private Activity mContext;

    private int mSearchItemColumns;

    private MediaSet mMediaSet;

    /**
     * True between onResume and onPause. It gates the empty view and is passed to the superclass
     * selection helper.
     */
    private boolean mIsActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // This is null when the data manager has no set at this path. The loader and adapter
        // receive whatever is found.
        mMediaSet = getGalleryContext()
                .getDataManager()
                .getMediaSet("/local/all/hwpartner")
                .orElse(null);

        mAlbumSetDataLoader = new GridAlbumSetDataLoader(mContext, mMediaSet, DATA_CACHE_SIZE);
        // The listener is set before onResume first resumes the loader.
        mAlbumSetDataLoader.setLoadingListener(new MyLoadingListener());
        // Marking the first look here lets onResume resume the loader on the first visit.
        mIsUserHaveFirstLook = true;

        // The adapter must exist before onCreateView, which hands it the RecyclerView.
        mAlbumSetListAdapter = new HwPartnerListAlbumSetDataAdapter(mAlbumSetDataLoader, mMediaSet,
                DATA_CACHE_SIZE, mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;

        // Asks the data manager to reload album-set data before the loader resumes.
        getGalleryContext().getDataManager().notifyReload(ConstantUtils.RELOAD_URI_ALBUMSET, 6);

        if (mIsUserHaveFirstLook) {
            mAlbumSetDataLoader.resume();
        }

        // Divide-side status is on unless the set is one of the two excluded album-set types.
        // onPause switches it back off.
        boolean divideSide = !(mMediaSet instanceof GalleryEntityOtherAlbumSet) && !(mMediaSet instanceof PhotoShareAlbumSet);
        BucketHelper.setDivideSideStatus(divideSide);
        BucketHelper.releaseFocusExcludeEmptyAlbum();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag keeps onLoadingFinished from attaching the empty view while paused.
        mIsActive = false;
        mAlbumSetDataLoader.pause();

        BucketHelper.setDivideSideStatus(false);
        DetailsHelper.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        // Scrolls to the first row only once the list has been created.
        if (mAlbumSetList != null) {
            mAlbumSetList.scrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an inflater no view is built, and the list fields stay unset.
        if (inflater == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_list_albumset_new, container, false);
        ViewStub mAlbumSetListStub = rootView.findViewById(R.id.list_albumset_new);
        mAlbumSetList = GalleryViewLoader.loadAlbumSetRecyclerView(mAlbumSetListStub);
        mEmptyListView = rootView.findViewById(R.id.list_empty);

        // The layout manager, animator, decorations and adapter are all set before the adapter is
        // given the list.
        setRecycleViewProp(inflater);

        mAlbumSetListAdapter.setAlbumSetList(mAlbumSetList);

        HwScrollbarView scrollBarView = rootView.findViewById(R.id.scrollbar);
        UIUtils.bindHwScrollBarView(mAlbumSetList, scrollBarView);

        TraceControllerUtils.endSection();
        return rootView;
    }

    /**
     * Receives loader callbacks. Only load completion does any work.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            // Close the page once the partner storage is no longer mounted.
            if(!HwPartnerStorageManager.getInstance().getMountState()){
                Utils.safeFinishActivity(mContext);
                return;
            }

            // The empty view is attached only while resumed, when the loader holds nothing, and
            // when the list type supports an empty view.
            if (mIsActive && mAlbumSetDataLoader.size() == 0
                    && (mAlbumSetList instanceof InterfaceCustomRecyclerView)) {
                ((InterfaceCustomRecyclerView) mAlbumSetList).setEmptyView(mEmptyListView);
            }
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }
    };

    @Override
    protected void createActionMode() {
        // Builds a title bar with a back action and the partner storage description as its title.
        // Nothing is shown when there is no action bar or no mode is returned.
        GalleryActionBar galleryActionBar = getGalleryActionBar();
        if (galleryActionBar != null) {
            ActionMode mode = (ActionMode) galleryActionBar.enterStandardTitleActionMode(false)
                    .orElse(null);
            if (mode == null) {
                return;
            }
            mode.setLeftAction(Action.BACK);
            String description = HwPartnerStorageManager.getInstance().getDescription();
            mode.setTitle(description);
            mode.show();
        }
    }

    private void setRecycleViewProp(LayoutInflater inflater) {
        // The column count comes from ListAlbumUtil for the current context and is also read by
        // the item decoration.
        mSearchItemColumns = ListAlbumUtil.getSearchItemColumns(getContext());
        mLayoutManager = new WrapGridLayoutManager(getActivity(), mSearchItemColumns);
        // The layout manager must be set before setAdapter, because the adapter installs its span
        // lookup only when it finds a GridLayoutManager on attach.
        mAlbumSetList.setLayoutManager(mLayoutManager);

        RecyclerView.ItemAnimator animator = mAlbumSetList.getItemAnimator();
        // Change animations are turned off and every duration is set to zero, so rows rebound
        // after reloads or span changes update in place without animating.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mAlbumSetList.getItemAnimator().setChangeDuration(0);
        mAlbumSetList.getItemAnimator().setAddDuration(0);
        mAlbumSetList.getItemAnimator().setMoveDuration(0);
        mAlbumSetList.getItemAnimator().setRemoveDuration(0);

        setItemDecoration(mSearchItemColumns);
        setCustomRecycleViewProp(inflater);

        mAlbumSetList.setAdapter(mAlbumSetListAdapter);
        mAlbumSetListAdapter.setOnItemClickListener(this);
    }

    private void setCustomRecycleViewProp(LayoutInflater inflater) {
        // With a zero view cache, rows scrolled off go to the recycled pool, so each row is bound
        // again when it returns.
        mAlbumSetList.setItemViewCacheSize(0);
    }

    /**
     * Full-width rows (span equal to the current column count) get side margins and a small top
     * margin. Grid cells get margins on all four sides.
     */
    private void setItemDecoration(final int searchItemColumns) {

        // The margins are read once here and captured by the decoration.
        final int albumNameMargin = getResources().getDimensionPixelOffset(
                R.dimen.listalbum_item_margin_4dp);
        final int albumNameMarginHeight = getResources().getDimensionPixelOffset(
                R.dimen.listalbum_item_margin_0dp);
        final int albumButtonMargin = getResources().getDimensionPixelOffset(
                R.dimen.listalbum_item_margin_8dp);

        mAlbumSetList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view
                            .getLayoutParams();
                    int itemPosition = parent.getChildAdapterPosition(view);
                    int itemCount = parent.getAdapter().getItemCount();

                    // Offsets apply only to adapter rows between headers and footers. Headers and
                    // footers get none.
                    if (itemPosition >= mAlbumSetListAdapter.getHeadersCount()
                            && itemPosition < itemCount - mAlbumSetListAdapter.getFootersCount()) {
                        int spanSize = params.getSpanSize();
                        // This compares with the field, not the parameter, so the check follows
                        // later column-count changes. A title row's span equals the column count
                        // because the adapter's lookup expands WHOLESPANSIZE.
                        if (spanSize == mSearchItemColumns) {
                            outRect.left = albumNameMargin;
                            outRect.right = albumNameMargin;
                            outRect.top = albumNameMarginHeight;
                        } else {
                            outRect.left = albumNameMargin;
                            outRect.right = albumNameMargin;
                            outRect.top = albumButtonMargin;
                            outRect.bottom = albumButtonMargin;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(ViewHolder viewHolder, int position) {
        // Converts the adapter position into the loader's index before the album is looked up.
        int realPosition = mAlbumSetListAdapter.getRealItemPosition(position);
        onSingleTapUp(position, realPosition);
    }

    private void onSingleTapUp(int slotIndex, int realPosition) {
        MediaSet targetSet = mAlbumSetDataLoader.getMediaSet(realPosition);

        // A missing or virtual set does not open anything.
        if (targetSet == null || targetSet.isVirtual()) {
            return;
        }

        Bundle data = new Bundle();
        // The target album's path string is carried in the extras under KEY_MEDIA_PATH.
        data.putString(KEY_MEDIA_PATH, targetSet.getPath().toString());

        Intent albumSetIntent = new Intent();
        albumSetIntent.setClass(getActivity(), SlotAlbumActivity.class);
        albumSetIntent.putExtras(data);
        startActivityForResult(albumSetIntent, REQUEST_CODE);
    }

    @Override
    protected void onUserSelected(boolean selected) {
        // The superclass helper receives the loader and the active flag before the base selection
        // handling runs.
        onUserSelected(selected, mAlbumSetDataLoader, mIsActive);
        super.onUserSelected(selected);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count can differ under the new configuration, so it is recomputed.
        updateSpanCount();
    }

    private void updateSpanCount() {
        // Updates the field read by the decoration, then the layout manager's span count, then
        // rebinds every row so span sizes and offsets are worked out again.
        mSearchItemColumns = ListAlbumUtil.getSearchItemColumns(getContext());
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(mSearchItemColumns);
        }

        if (mAlbumSetListAdapter != null) {
            mAlbumSetListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void relayoutIfNeed() {
        // Uses the same column recomputation as a configuration change.
        updateSpanCount();
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActionItemClicked(Action action) {
    }
}
