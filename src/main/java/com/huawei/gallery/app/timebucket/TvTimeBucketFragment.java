/*
 * Runs the TV version of the time-bucket photo grid, where a remote's D-pad moves focus between
 * grid cells. When the menu key is pressed, onKeyDown records the focused cell's adapter position
 * and its offset from the first visible row. Slideshow, select and share actions then act on that
 * cell. Delayed runnables on mHandler give focus back to a cell after resume, select all, deselect
 * all, leaving the photo browser and deletion. initAdapter connects a TV adapter and an irregular
 * layout helper to the shared layout manager, and several parent features are turned off by empty
 * overrides or false flags.
 */
package com.huawei.gallery.app.timebucket;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.actionbar.menu.MenuDecorator;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.TimeBucketItemsDataLoader;
import com.huawei.gallery.app.timebucket.irregular.IrregularLayoutHelper;
import com.huawei.gallery.app.timebucket.irregular.TvIrregularLayoutHelper;
import com.huawei.gallery.app.timebucket.normal.TvTimeBucketAdapter;
import com.huawei.gallery.app.timeline.menu.TvMenuDecorator;
import com.huawei.gallery.util.SlideshowUtil;
import com.huawei.gallery.util.TvUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.TvPhotoBrowser;
import com.huawei.gallery.view.ui.FocusGridItemView;
import com.huawei.photos.R;

import java.util.List;

/**
 * Focus state lives in two fields written by key and browser callbacks and read later by posted
 * runnables, so both stay at -1 until a real focus has been seen.
 */
public class TvTimeBucketFragment extends TimeBucketFragment {

    static final String TAG = LogTags.getAppTag(TvTimeBucketFragment.class.getSimpleName());

    /**
     * Fixed number of entries shown on the selection-mode menu, whatever size mMenus has.
     */
    private static final int DEFAULT_SELECTION_MENU_NUM = 3;

    /**
     * Adapter layout position of the focused grid cell, or -1 for none; it is mapped to a data
     * position before any data is loaded, and data position 0 is used when the mapping gives
     * nothing.
     */
    int mFocusItemPosition = -1;

    /**
     * Offset of the focused cell from the first visible one, e.g. focus 12 with first visible 8
     * gives 4; it is set back to -1 once focus has been restored after a delete.
     */
    int mIndexFromFirstVisibleItem = -1;

    /**
     * Becomes true on the first user selection and never goes back, so resumeDataLoader does
     * nothing until then.
     */
    private boolean mIsHaveFirstLook = false;

    @Override
    public void onListDevices(int listCount) {
        GalleryLog.debug(TAG, "onListDevices count:" + listCount);
    }

    @Override
    protected void enterSelectionMode() {
        super.enterSelectionMode();
        // The action panel stays hidden in selection mode; the selection menu comes from
        // updateMenu(SelectionMode).
        mActionBar.setActionPanelVisible(false);
    }

    /**
     * Lazily creates one TV menu decorator; synchronized so concurrent first calls cannot create
     * two.
     */
    @Override
    synchronized MenuDecorator getMenuDecorator() {
        if (mMenuDecorator == null) {
            mMenuDecorator = new TvMenuDecorator();
        }
        return mMenuDecorator;
    }

    /**
     * Intentionally empty: the TV grid has no floating title.
     */
    @Override
    protected void setupFloatingTitle() {

    }

    @Override
    protected void createUnSelectedActionMode() {
        // When the empty-album view is showing, the action panel and head bar are hidden before
        // the tab menu is set up.
        if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() == View.VISIBLE) {
            mActionBar.setActionPanelVisible(false);
            mActionBar.setHeadBarVisible(false);
        }
        // enterTabMode returns an Optional; when it is empty, no menu is set or shown.
        TabMode tm = mActionBar.enterTabMode(false).orElse(null);
        if (tm != null) {
            tm.setMenu(getMenuDecorator().getMenuCount(),
                    getMenuDecorator().getDisplayMenu().toArray(new Action[0]));
            tm.setOnTabLayoutChanged(this);
            updateMenu();
            tm.show();
        }
    }

    @Override
    protected void updateMenu(SelectionMode sm) {
        if (null == sm) {
            GalleryLog.error(TAG, "sm is null");
            return;
        }
        // Always shows DEFAULT_SELECTION_MENU_NUM entries from mMenus.
        sm.setMenu(DEFAULT_SELECTION_MENU_NUM, mMenus);
    }

    @Override
    protected int getFeatureFlag() {
        // Adds bits 2 and 1 to whatever flags the parent reports.
        return super.getFeatureFlag()
                | 2
                | 1;
    }

    /**
     * Waits 250 ms so the cell at mFocusItemPosition has been laid out; findViewByPosition gives
     * null for a cell that is not attached, and the instanceof check then skips it. focusAnimation
     * receives whether requestFocus succeeded.
     */
    private void setFocusGridViewDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be gone by the time the delayed runnable runs.
                if (!isValid()) {
                    GalleryLog.debug(TAG, " TvTimeBucketFragment is not valid, "
                            + "setFocusGridViewDelay return.");
                    return;
                }
                if (mFocusItemPosition >= 0) {
                    View view = mRecyclerView.getLayoutManager().findViewByPosition(
                            mFocusItemPosition);
                    if (view instanceof FocusGridItemView) {
                        ((FocusGridItemView) view).focusAnimation(view.requestFocus());
                        GalleryLog.debug(TAG,
                                " setFocusGridViewDelay pos:" + mFocusItemPosition);
                    }
                }
            }
        }, 250);
    }

    @Override
    public void onResume() {
        super.onResume();
        setFocusGridViewDelay();
    }

    @Override
    public void onActionItemClicked(Action item) {
        // An open photo browser takes every action before the grid handles it.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(item);
            return;
        }
        // Slideshow and select are handled here; all other actions fall through to the parent.
        if (onItemSelected(item)) {
            return;
        }
        super.onActionItemClicked(item);
    }

    @Override
    protected boolean onKeyDown(int code, KeyEvent event) {
        // Takes a snapshot of the focus before the menu opens, because menu actions later use
        // mFocusItemPosition rather than the live focus.
        if (code == KeyEvent.KEYCODE_MENU) {
            View currentFocus = getActivity().getWindow().getDecorView().findFocus();
            int firstVisibleItem = mIrregularLayoutManager.findFirstVisibleItemPosition();
            if (currentFocus instanceof FocusGridItemView) {
                mFocusItemPosition = mRecyclerView.getChildAdapterPosition(currentFocus);
                // E.g. focused position 12 with first visible 8 stores 4, which
                // onDeleteProgressComplete reuses.
                mIndexFromFirstVisibleItem = mFocusItemPosition - firstVisibleItem;
                GalleryLog.debug(TAG, "onKeyDown getFocusItemPosition:" + mFocusItemPosition);
            }
        }
        return super.onKeyDown(code, event);
    }

    @Override
    protected ActionManager.Params generateShareParams() {
        // In selection mode the parent's params get a share cap of 500; otherwise only the paths
        // of the focused item are shared.
        if (mSelectionManager.inSelectionMode()) {
            return super.generateShareParams().with("KEY_MAX_SHARE_COUNT",
                    500);
        } else {
            // A focus of -1 or one that cannot be mapped falls back to data position 0.
            int focusPos = mAdapter.mapLayoutPositionToDataPosition(mFocusItemPosition)
                    .map(TimeBucketPositionType::getPosition).orElse(0);
            List<Path> pathList = TvUtils.getPathFromPosition(mDataLoader, focusPos);
            return super.generateShareParams().with("path-list", pathList);
        }
    }

    private boolean onItemSelected(Action item) {
        boolean result = true;
        switch (item) {
            case TV_SLIDESHOW: {
                // Same mapping and fallback to 0 as sharing, so the slideshow starts at the
                // focused photo or at the first one.
                int pos = mAdapter.mapLayoutPositionToDataPosition(mFocusItemPosition)
                        .map(TimeBucketPositionType::getPosition).orElse(0);
                MediaItem item2 = mDataLoader.get(pos).orElse(null);
                // The slideshow starts from the item at pos within mMediaSet; item2 may be null if
                // the loader has nothing there.
                SlideshowUtil.startSlideShow(mActivity, mMediaSet, item2, pos,
                        103);
                mActionBar.setActionPanelVisible(false);
                break;
            }
            case TV_SELECT:
                // Acts as a long press on the focused cell, which is how the grid enters selection
                // mode.
                mAdapter.onLongPress(mFocusItemPosition);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected boolean isSupportTvMenuClick() {
        return true;
    }

    @Override
    protected void itemEnterSelectionMode(int position) {
        // When change state, layout and draw item immediately.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
    }

    @Override
    protected void itemOutSelectionMode() {
        // When change state, layout and draw item immediately.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
    }

    @Override
    void initHandlers() {
        // Handlers on the background thread's looper run tips work off the UI thread.
        mHandlerThread = new HandlerThread("Thread for prepare for showing recycle dialog");
        mHandlerThread.start();
        mTipsInitHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    void initAdapter() {
        // With any other loader type no adapter is built, and the fields keep whatever they held
        // before.
        if (!(mDataLoader instanceof TimeBucketItemsDataLoader)) { return; }
        TimeBucketItemsDataLoader dataLoader = (TimeBucketItemsDataLoader) mDataLoader;
        mAdapter = new TvTimeBucketAdapter.Builder()
                .withLayoutManager(mIrregularLayoutManager)
                .withActivity(getActivity())
                .withView(mRecyclerView)
                .withDataLoader(dataLoader)
                .withCache(mTimeBucketTitleCache)
                .withLabels(mTimeAxisLabels)
                .withContentListener(this)
                .withSelectionManager(mSelectionManager)
                .withItemSizeHelper(mIrregularLayoutManager)
                .build();
        // Built after the adapter because it reads the adapter's group data list; the same helper
        // then goes to both the layout manager and the adapter so they agree on block layout.
        IrregularLayoutHelper timeBucketLayoutHelper =
                new TvIrregularLayoutHelper.Builder()
                        .withContext(mActivity)
                        .withData(mAdapter.getGroupDataList())
                        .withInfoLookup(dataLoader)
                        .withAdapter(mAdapter)
                        .withLayoutManager(mIrregularLayoutManager)
                        .isSupport(true).build();
        mIrregularLayoutManager.setBlockInfoLookup(timeBucketLayoutHelper);
        mAdapter.setLayoutHelper(timeBucketLayoutHelper);
        mAdapter.setTimeBucketOnItemClickListener(this);
        mAdapter.setOnSimpleDraweeClickListener(this);
        mAdapter.setOnSelectStateListener(this);
        // The adapter is always put in normal mode for TV.
        mAdapter.setNormalMode(true);
    }

    /**
     * The empty overrides below turn off the parent's search-empty view, sync status and tips
     * setup.
     */
    @Override
    void initSearchEmptyLayout() {

    }

    @Override
    void initSyncStatusManager() {

    }

    @Override
    void initTipsInitHandler() {

    }

    /**
     * Year, month and search views are all unavailable on TV.
     */
    @Override
    boolean isSupportYear() {
        return false;
    }

    @Override
    boolean isSupportMonth() {
        return false;
    }

    @Override
    boolean isSupportSearch() {
        return false;
    }

    @Override
    int getTimeBucketFrameLayout() {
        return R.id.time_bucket_gallery_root;
    }

    @Override
    int getTimeBucketView() {
        return R.layout.tv_time_bucket_view;
    }

    @Override
    void setEmptyAlbumLayoutParams() {

    }

    @Override
    boolean createEmptyView() {
        // Returns false, with nothing added, when the activity, the root frame or the inflated
        // view is not usable.
        if (getActivity() == null) { return false; }

        FrameLayout mRootView = (FrameLayout) getActivity()
                .findViewById(R.id.time_bucket_gallery_root);
        if (mRootView == null) { return false; }

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so its children can be looked up first; it is then added by
        // hand at the end.
        View inflaterView = inflater.inflate(R.layout.tv_empty_localcamera, mRootView, false);
        if (!(inflaterView instanceof RelativeLayout)) { return false; }

        mEmptyAlbumLayout = (RelativeLayout) inflaterView;
        mEmptyAlbumImageTip = (ImageView) mEmptyAlbumLayout.findViewById(R.id.no_picture_photo);
        mEmptyAlbumTips = (TextView) mEmptyAlbumLayout.findViewById(
                R.id.no_picture_name_horizon);
        mEmptyAlbumTipsSubTitle = (TextView) mEmptyAlbumLayout.findViewById(
                R.id.no_picture_name_horizon_subtitle);
        // The subtitle text is always replaced with the TV-specific string.
        mEmptyAlbumTipsSubTitle.setText(R.string.tv_photos_empty_subtitle);
        mRootView.addView(mEmptyAlbumLayout);
        return true;
    }

    @Override
    void previewLoadIllustration() {
        // Decodes only while the fragment is visible, not hidden and active.
        if (!(getUserVisibleHint() && !isHidden() && mIsActive)) { return; }
        // A GONE empty layout needs no illustration; a null layout goes on to the image-view
        // check.
        if (mEmptyAlbumLayout != null && mEmptyAlbumLayout.getVisibility() == View.GONE) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) { return; }

        if (mEmptyAlbumImageTip == null) { return; }

        Resources res = activity.getResources();
        // The trace section covers only the decode and the drawable wrapping.
        TraceControllerUtils.beginSection("TimeBucketFragment.decodeBitmap");
        Bitmap bitmap = BitmapFactory.decodeResource(res,
                R.drawable.img_gallery_illustration_photos_default);
        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        TraceControllerUtils.endSection();
        mEmptyAlbumImageTip.setImageDrawable(drawable);
        mEmptyAlbumImageTip.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public PhotoBrowser createPhotoBrowser(Context context, TimeBucketItemsDataLoader dataLoader,
                                           ViewGroup mTimeBucketFragmentRoot) {
        // The context and dataLoader arguments are ignored; the fragment's own mActivity and
        // mDataLoader are used.
        return new TvPhotoBrowser((AbstractGalleryActivity) mActivity, mDataLoader,
                mTimeBucketFragmentRoot);
    }

    @Override
    public void onClick(View v, int index) {
        if (v == null) {
            GalleryLog.error(TAG, "view is null");
            return;
        }
        GalleryMain galleryMain = null;
        if (getActivity() instanceof GalleryMain) {
            galleryMain = (GalleryMain) getActivity();
        }
        // Taps are dropped while inactive or while the main activity is switching bottom tabs.
        if (!mIsActive || (null != galleryMain && galleryMain.isGetBottomNaviSwitching())) {
            GalleryLog.debug(TAG, "galleryMain is BottomNaviSwitching, mIsActive " + mIsActive);
            return;
        }
        // Item animations are turned off before the browser opens, so the grid is not animating
        // while the enter animation runs.
        mRecyclerView.setItemAnimator(null);
        Activity context = getActivity();
        if (null != context && !context.isFinishing()) {
            // The tap index is used directly as a data position.
            MediaItem item = mDataLoader.get(index).orElse(null);
            if (item == null) {
                GalleryLog.debug(TAG, "handleSingleTap MediaItem is null");
                return;
            }
            // From here on, action clicks are routed to this browser by onActionItemClicked.
            mCurrentPhotoBrowser = mPhotoBrowser;
            mCurrentPhotoBrowser.setCurrentRecyclerView(mRecyclerView);
            boolean startEnterAnimation = mCurrentPhotoBrowser.startEnterAnimation(index,
                    item, v, true, mAdapter.getCurrentScale());
            // If the enter animation cannot start, the browser is not started either.
            if (!startEnterAnimation) {
                GalleryLog.debug(TAG, "enter animation failed.");
                return;
            }
            // The bundle carries the album-cover flag from mData, or false when mData is null.
            Bundle extra = TimeBucketHelper.packageBundle(mDataLoader, index,
                    mMediaSetPath, mData == null ? false : mData.getBoolean(
                            "change_album_cover_for_album_list", false)).orElse(null);
            mCurrentPhotoBrowser.start(index, extra);
            if (null != galleryMain) {
                // Bottom navigation stays disabled while the browser is open.
                galleryMain.setBottomNaviEnable(false);
            }
        } else {
            GalleryLog.debug(TAG, "maybe detached or activity is finishing " + context);
        }
    }

    @Override
    public boolean isRecycleViewOnTop(KeyEvent event) {
        // Reports false for a missing recycler or a null event; otherwise the answer depends only
        // on focus.
        if (mRecyclerView != null && null != event) {
            return isTopViewFocused();
        }
        return false;
    }

    private void scrollRecyclerViewToTop() {
        if (mRecyclerView == null) { return; }

        // After jumping to the top, the list scrolls up by one more title height so the first
        // title row is fully shown.
        mRecyclerView.scrollToTop();
        View titleView = mRecyclerView.findViewById(R.id.time_bucket_title_layout);
        if (titleView == null) { return; }

        int titleViewHeight = titleView.getHeight();
        mRecyclerView.smoothScrollBy(0, -titleViewHeight);
    }

    /**
     * True when a grid cell has focus and its position is at most the adapter's top item count,
     * e.g. top count 4 with focus at 3 gives true; for a non-TV adapter the limit is 0.
     */
    private boolean isTopViewFocused() {
        View currentFocus = mRecyclerView.findFocus();
        int topFocus = 0;
        if (mAdapter instanceof TvTimeBucketAdapter) {
            topFocus = ((TvTimeBucketAdapter) mAdapter).getTopItemCount();
        }
        return (currentFocus instanceof FocusGridItemView)
                && mRecyclerView.getChildAdapterPosition(currentFocus) <= topFocus;
    }

    @Override
    void initTimeAxisLabels() {
        mTimeAxisLabels = new TvTimeAxisLabels(getActivity(), mIsInNormalMode);
    }

    @Override
    protected void onDeleteProgressComplete(int result, String title) {
        super.onDeleteProgressComplete(result, title);
        // After a delete, focus returns to the same offset from the first visible cell, capped at
        // the last one. E.g. first 10, last 25, offset 4 focuses 14; offset 20 would be 30, so 25
        // is used. With no stored offset the first visible cell is used.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int firstIndex = mIrregularLayoutManager.findFirstVisibleItemPosition();
                int lastIndex = mIrregularLayoutManager.findLastVisibleItemPosition();
                int index = firstIndex;
                if (mIndexFromFirstVisibleItem >= 0) {
                    index = mIndexFromFirstVisibleItem + firstIndex <= lastIndex ?
                            mIndexFromFirstVisibleItem + firstIndex : lastIndex;
                }
                View view = mRecyclerView.getLayoutManager().findViewByPosition(index);
                if (view instanceof FocusGridItemView) {
                    ((FocusGridItemView) view).focusAnimation(view.requestFocus());
                    // The offset is cleared only when a cell really got focus, so a failed attempt
                    // keeps it.
                    mIndexFromFirstVisibleItem = -1;
                }
            }
        }, 100);
    }

    @Override
    protected void notifyDataSetChangedAfterLoadingFinish(RecyclerView.Adapter adapter) {
        // A null adapter is ignored.
        if (adapter == null) { return; }

        // Ensure change the item state immediately.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    protected void selectAll() {
        // Selection changes refresh cells and can drop focus, so focus is given back after a
        // delay.
        super.selectAll();
        setFocusGridViewDelay();
    }

    @Override
    protected void deSelectAll() {
        super.deSelectAll();
        setFocusGridViewDelay();
    }

    @Override
    public void onPhotoBrowserQuit(int position) {
        super.onPhotoBrowserQuit();
        // The browser's final position becomes the grid focus, so the cell viewed last gets focus
        // again.
        mFocusItemPosition = position;
        GalleryLog.debug(TAG, " onPhotoBrowserQuit pos:" + mFocusItemPosition);
        setFocusGridViewDelay();
    }

    @Override
    protected void onUserSelected(boolean selected) {
        if (selected) {
            // Only a selection marks the first look; deselecting leaves the flag as it is.
            mIsHaveFirstLook = true;
        }
        super.onUserSelected(selected);
    }

    @Override
    protected void resumeDataLoader() {
        // Replaces the parent's resume: the loader resumes only after the tab has been selected at
        // least once.
        if (mIsHaveFirstLook) {
            TimeBucketHelper.dataLoaderResume(mDataLoader);
        }
    }

    @Override
    protected boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            GalleryLog.debug(TAG, "dispatchKeyEvent event is null.");
            // Null events are not handled and go nowhere.
            return false;
        }
        // D-pad up on a top cell also scrolls to the very top; the event is still passed on to the
        // parent.
        if (isTopViewFocused() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            scrollRecyclerViewToTop();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void dealWithAppBar() {
        // override super class
    }
}
