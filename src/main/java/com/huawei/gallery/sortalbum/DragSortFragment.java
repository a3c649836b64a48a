/*
 * Shows the albums of one media set as a vertical card list that the user reorders by dragging,
 * and writes the new order to the gallery database on a background thread. onCreate finds the
 * media set from the "media-path" argument, builds a GridAlbumSetDataLoader for it and starts a
 * HandlerThread. onCreateView connects the loader to a SortAlbumAdapter, which calls back through
 * FragmentListener. Each database job posted to that thread freezes the loader before writing and
 * unfreezes it afterwards. When loading finishes, the list refreshes unless a drag is in progress,
 * the wait dialog closes, and an empty-state layout appears if there are no albums while the
 * fragment is active.
 */
package com.huawei.gallery.sortalbum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.StandardTitleActionMode;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwrecyclerview.widget.HwLinearLayoutManager;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.util.DialogUtils;

import java.util.List;
import java.util.Optional;

/**
 * Drag sort Fragment
 */
public class DragSortFragment extends AbstractGalleryFragment implements SortAlbumAdapter.FragmentListener {
    private static final String TAG = LogTags.getAppTag("DragSortListView");

    /**
     * Host activity, captured in onCreate and used for resources, the loader, the adapter and the
     * empty layout.
     */
    Activity mContext;

    private SortAlbumAdapter adapter;

    private HwRecyclerView mDragSortListView;

    private ActionManager mActionManager;

    private MediaSet mMediaSet;

    /**
     * Bound to mHandlerThread's looper, so posted sort jobs run one at a time off the UI thread;
     * the recover presenter shares it.
     */
    private Handler mHandler;

    private HandlerThread mHandlerThread;

    private View mView;

    private GridAlbumSetDataLoader mAlbumSetDataLoader;

    /**
     * Set by the adapter through setIsDragging; while true, a finished load does not rebind the
     * list.
     */
    private boolean mIsDragging = false;

    /**
     * True only between onResume and onPause; the empty layout is shown only while it is true.
     */
    private boolean mIsActive = false;

    /**
     * Created lazily on the UI thread and reused for every sort job.
     */
    Dialog mWaitSortDialog;

    /**
     * Starts at Integer.MAX_VALUE, so the first index reported always replaces it; after that it
     * can only decrease.
     */
    private int mMinDragFrom = Integer.MAX_VALUE;

    private TextView mEmptyAlbumTips = null;

    /**
     * Inflated on first need by setupEmptyButton and then only toggled between VISIBLE and GONE.
     */
    private View mEmptyAlbumLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // init handler and thread
        initHandlerAndThread();
        mContext = getActivity();
        Bundle arguments = getArguments();
        // Without arguments no loader is created, and onCreateView then returns the bare layout.
        if (arguments == null) {
            GalleryLog.debug(TAG, "onCreate get Arguments failed");
            return;
        }

        String albumMediaSetPath = arguments.getString("media-path");

        // If no media set matches the path, mMediaSet stays null and no loader or adapter is
        // built.
        Optional<MediaSet> optionalMediaSet = getGalleryContext().getDataManager().getMediaSet(albumMediaSetPath);
        if (optionalMediaSet.isPresent()) {
            mMediaSet = optionalMediaSet.get();
        }

        if (mMediaSet != null) {
            mAlbumSetDataLoader = new GridAlbumSetDataLoader(mContext, mMediaSet, 1024);

            mAlbumSetDataLoader.setContentEnd(mAlbumSetDataLoader.getMaxUpdateCount());

            // The listener refreshes the adapter, the wait dialog and the empty state whenever a
            // load finishes.
            mAlbumSetDataLoader.setLoadingListener(new MyLoadingListener());
        }
        addAction();
    }

    /**
     * Registers DEFAULT_SORT with a presenter that shares the fragment's background handler;
     * onActionItemClicked later supplies the loader as "data_loader".
     */
    private void addAction() {
        mActionManager = new ActionManager();
        AlbumSortRecoverPresenter presenter = new AlbumSortRecoverPresenter(
                getGalleryContext().getGalleryApplication(), mActionManager, getActivity(), mHandler);
        mActionManager.support(Action.DEFAULT_SORT, presenter, null);
    }

    private void initHandlerAndThread() {
        mHandlerThread = new HandlerThread("DragSortThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);

        mView = layoutInflater.inflate(R.layout.sort_album_fragment, container, false);
        mDragSortListView = (HwRecyclerView) mView.findViewById(R.id.main_draglistview);

        // Both the list view and the loader are needed to build the adapter; otherwise the layout
        // is returned unwired.
        if (mDragSortListView == null || mAlbumSetDataLoader == null) {
            GalleryLog.debug(TAG,
                    "mDragSortListView = " + mDragSortListView + ", mAlbumSetDataLoader" + " = " + mAlbumSetDataLoader);
            return mView;
        }

        adapter = new SortAlbumAdapter(mContext, mAlbumSetDataLoader, mDragSortListView);

        mDragSortListView.setLayoutManager(new HwLinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mDragSortListView.setAdapter(adapter);
        // Each card gets the card-start dimension as left and right inset and the middle vertical
        // element spacing below it; the values are read from resources on every call.
        mDragSortListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int cardSpace = mContext.getResources().getDimensionPixelSize(R.dimen.emui_dimens_card_start);
                int cardBottomSpace = mContext.getResources().getDimensionPixelSize(
                        R.dimen.emui_dimens_element_vertical_middle);
                outRect.bottom = cardBottomSpace;
                outRect.left = cardSpace;
                outRect.right = cardSpace;
            }
        });
        // The adapter reports drags, index changes and item clicks back through this fragment.
        adapter.setFragmentListener(this);

        // disable change anim
        RecyclerView.ItemAnimator animator = mDragSortListView.getItemAnimator();
        // With change animations off, rebinding a moved item redraws it in place and does not
        // crossfade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        // Reverses onPause: the loader is unfrozen and then resumed.
        unfreezeLoader();
        BucketHelper.releaseFocusExcludeEmptyAlbum();
        BucketHelper.setCommonAlbumTitle(false);
        // After a language change, each section from getAutoSortTypeSection is queued for name
        // sorting (type 1); each call shows the wait dialog and posts its own job.
        if (SortAlbumUtils.isLanguageChanged(mContext)) {
            List<Integer> result = SortAlbumUtils.getAutoSortTypeSection(mContext);
            if (!result.isEmpty()) {
                for (Integer index : result) {
                    updateSortAlbumIndexJob(index, 1);
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;
        // The loader is paused and then frozen, so it holds its data while the fragment is hidden.
        pauseLoader();
        BucketHelper.setCommonAlbumTitle(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideWaitDialog();

        if (mAlbumSetDataLoader != null) {
            // Backs up the loader's data before the background thread stops.
            mAlbumSetDataLoader.backupData();
        }

        if (mHandlerThread != null) {
            // quitSafely lets sort jobs that are already queued finish before the looper stops.
            mHandlerThread.quitSafely();
        }
    }

    /**
     * Creates the title ActionMode and sets the default sort menu.
     */
    @Override
    protected void createActionMode() {
        GalleryActionBar galleryActionBar = getGalleryActionBar();
        if (galleryActionBar == null) {
            GalleryLog.error(TAG, "galleryActionBar is null");
            return;
        }

        StandardTitleActionMode mode =
                galleryActionBar.enterStandardTitleActionMode(false).orElse(null);

        if (mode == null) {
            GalleryLog.error(TAG, "mode is null");
            return;
        }

        getGalleryActionBar().setDynamicSplitToolbar(false);
        // The menu has NONE and DEFAULT_SORT, placed through setMenu(1, ...) under the sort-album
        // title.
        Action[] actions = new Action[] {Action.NONE, Action.DEFAULT_SORT};
        mode.setTitle(R.string.sort_album);
        mode.setMenu(1, actions);
        mode.show();
    }

    @Override
    protected void onActionItemClicked(Action action) {
        GalleryLog.info(TAG, "action is " + action);
        switch (action) {
            case DEFAULT_SORT: {
                // The event is reported first, then the presenter runs the default sort against
                // this fragment's loader.
                ReportToBigDataUtils.report(ReportToBigDataUtils.DEFAULT_SORT_ID, "");
                ActionManager.Params params = mActionManager.params();
                params.with("data_loader", mAlbumSetDataLoader);
                mActionManager.doAction(Action.DEFAULT_SORT, params);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        GalleryLog.info(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Reapplies the empty layout's sizing and the window padding for the new configuration.
        UIUtils.updateEmptyLayout(mEmptyAlbumLayout, mContext);

        View fragmentView = getView();
        if (fragmentView != null) {
            setWindowPadding(getFeatureFlag(), fragmentView);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public void manageAlbumIndex(boolean flag, MediaSet toThis, MediaSet after, MediaSet before) {
        // The database work runs on the background thread; flag, toThis, after and before are
        // passed unchanged to AlbumSortHelper.
        mHandler.post(() -> {
            GalleryLog.debug(TAG, "now begin manage entity album sort index. loader is " + mAlbumSetDataLoader);

            if (mAlbumSetDataLoader == null) {
                return;
            }

            try {
                // begin to change database, freeze loader
                mAlbumSetDataLoader.freeze();
                TraceControllerUtils.beginSection("SortAlbumAdapter start manageAlbumIndex");
                GalleryLog.debug(TAG, "startSortAlbumsAfterDragEnd : start time = " + System.currentTimeMillis());
                // The helper decides from the same arguments whether the move is large enough to
                // need a wait dialog. The dialog is closed later by onLoadingFinished, not here.
                if (AlbumSortHelper.isNeedShowWaitDialog(mContext, toThis, after, flag)) {
                    showWaitDialog();
                }

                boolean isIndexChanged = AlbumSortHelper.manageAlbumIndex(mContext, toThis, after, before, flag);
                // Observers of GalleryAlbum.URI are notified so the loader reloads with the new
                // order.
                GalleryDatabaseUtils.getContentResolver().notifyChange(GalleryAlbum.URI, null);
                GalleryLog.debug(TAG, "startSortAlbumsAfterDragEnd : end time = " + System.currentTimeMillis());
                TraceControllerUtils.endSection();

                // On a false result the method returns early, but the finally block still reports
                // and unfreezes.
                if (!isIndexChanged) {
                    GalleryLog.debug(TAG, "AlbumSortHelper manageAlbumIndex failed.");
                    return;
                }
            } catch (ClassCastException | SQLiteException e) {
                GalleryLog.warning(TAG, "update album index failed: " + e.getMessage());
            } finally {
                // Runs on every path, so the loader is never left frozen after this job.
                ReportToBigDataUtils.report(ReportToBigDataUtils.LIST_ALBUM_SET_REORDER_ID);
                // the manage has done, unfreeze the loader
                mAlbumSetDataLoader.unfreeze();
            }
        });
    }

    /**
     * Keeps the smallest index a drag has started from.
     *
     * @param param the index the drag starts from; it is stored only if it is smaller than mMinDragFrom.
     */
    @Override
    public void setMinDragFrom(int param) {
        // For example, reports of 5, then 2, then 7 leave mMinDragFrom at 2.
        if (param < mMinDragFrom) {
            mMinDragFrom = param;
        }
    }

    /**
     * Update Sort Type.
     * 
     * @param album section of albums to sort
     * @param type update sorting type
     */
    @Override
    public void updateSortAlbumIndexJob(int album, int type) {
        GalleryLog.debug(TAG, "start to sort");
        // Without a loader, nothing is shown and no job is posted.
        if (mAlbumSetDataLoader == null) {
            return;
        }
        // The dialog is requested before posting, so it can appear while the job waits in the
        // queue; the next finished load closes it.
        showWaitDialog();
        mHandler.post(() -> {
            mAlbumSetDataLoader.freeze();
            long startTime = System.currentTimeMillis();
            // Type 0 only logs, type 1 sorts the given section by name, and any other value
            // changes nothing but still freezes and unfreezes the loader.
            switch (type) {
                case 0:
                    GalleryLog.info(TAG, "change to custom sort");
                    break;
                case 1:
                    GalleryLog.info(TAG, "change to name sort");
                    AlbumSortHelper.sortMediaSetByName(GalleryUtils.getContext(), album);
                    break;
                default:
                    break;
            }
            long costTime = System.currentTimeMillis() - startTime;
            GalleryLog.debug(TAG, "updateSortAlbumIndexJob cost time = " + costTime);
            mAlbumSetDataLoader.unfreeze();
        });

    }

    private void showWaitDialog() {
        Activity activity = getActivity();
        // Skipped when the fragment is detached or its activity is finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // This can be called from the background thread in manageAlbumIndex, so all dialog work
        // moves to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prevents stacking dialogs when several jobs request one.
                if (mWaitSortDialog != null && mWaitSortDialog.isShowing()) {
                    return;
                }
                if (mWaitSortDialog == null) {
                    // The dialog is built once. If the factory returns an empty Optional, no
                    // dialog is shown for this request.
                    MenuExecutorFactoryUtils
                            .createWaitDialog(getActivity(), null, activity.getString(R.string.please_wait), true,
                                    false)
                            .ifPresent(dialog -> {
                                mWaitSortDialog = dialog;
                                mWaitSortDialog.setCanceledOnTouchOutside(false);
                            });
                }
                if (mWaitSortDialog != null) {
                    mWaitSortDialog.show();
                }
            }
        });
    }

    private void hideWaitDialog() {
        // Does nothing when the dialog was never created or is already closed.
        if (mWaitSortDialog != null && mWaitSortDialog.isShowing()) {
            DialogUtils.dismissDialogSafely(mWaitSortDialog, null);
        }
    }

    /**
     * The order is pause, then freeze; unfreezeLoader reverses it.
     */
    private void pauseLoader() {
        if (mAlbumSetDataLoader != null) {
            mAlbumSetDataLoader.pause();
            mAlbumSetDataLoader.freeze();
        }
    }

    private void unfreezeLoader() {
        if (mAlbumSetDataLoader != null) {
            mAlbumSetDataLoader.unfreeze();
            mAlbumSetDataLoader.resume();
        }
    }

    @Override
    public void setIsDragging(boolean isDragging) {
        mIsDragging = isDragging;
    }

    private class MyLoadingListener implements LoadingListener {

        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            GalleryLog.error(TAG, "isLoadingFail " + loadingFailed + " mIsDragging " + mIsDragging);
            hideWaitDialog();
            // Rebinding during a drag would reset the item being moved, so the refresh is skipped
            // until a later load.
            if (!mIsDragging) {
                adapter.notifyDataSetChanged();
            }
            // The empty layout appears only while the fragment is active, and any other load
            // result hides it again.
            if (SortAlbumUtils.isEmptyAlbum(mAlbumSetDataLoader.size()) && mIsActive) {
                showEmptyAlbum();
            } else {
                hideEmptyAlbum();
            }
        }
    }

    private void hideEmptyAlbum() {
        if (mEmptyAlbumLayout == null) {
            return;
        }
        mEmptyAlbumLayout.setVisibility(View.GONE);
    }

    private void showEmptyAlbum() {
        // The layout is built on first need; if setup fails, nothing is shown.
        if (mEmptyAlbumLayout == null && !setupEmptyButton()) {
            return;
        }
        mEmptyAlbumLayout.setVisibility(View.VISIBLE);
    }

    private boolean setupEmptyButton() {
        // The empty layout is laid over the list as a child of the root, so the root must be a
        // FrameLayout.
        if (!(mView instanceof FrameLayout)) {
            GalleryLog.debug(TAG, "invalid view");
            return false;
        }
        FrameLayout containerView = (FrameLayout) mView;
        if (mContext == null) {
            GalleryLog.debug(TAG, "invalid context");
            return false;
        }
        Object service = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (service instanceof LayoutInflater) {
            LayoutInflater inflater = (LayoutInflater) service;
            // The layout is inflated without attaching to the root, so its FrameLayout params are
            // applied and it is added once, explicitly, below.
            mEmptyAlbumLayout = inflater.inflate(R.layout.empty_album, containerView, false);
            View tipView = mEmptyAlbumLayout.findViewById(R.id.no_picture_name);
            // If the tip view is not a TextView, setup reports failure and the layout is not added
            // to the root.
            if (!(tipView instanceof TextView)) {
                return false;
            }
            mEmptyAlbumTips = (TextView) tipView;
            mEmptyAlbumTips.setText(mContext.getResources().getString(R.string.no_albums_to_sort));
            UIUtils.updateEmptyLayout(mEmptyAlbumLayout, mContext);

            containerView.addView(mEmptyAlbumLayout);
        }
        return true;
    }

    // do nothing while item be clicked
    @Override
    public void onItemClick(View view) {
    }
}
