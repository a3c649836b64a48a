/*
 * Shows a kids-mode album as a photo grid with an empty-state placeholder, a multi-select mode and
 * a full-screen photo browser. onCreate reads the album flags from the fragment bundle, and
 * onCreateView inflates the page, builds the data loader and grid layout manager and picks the
 * decoration art by screen size. onViewCreated then runs init, which needs those views and the
 * loader, to wire the loading listener, adapter, animators, browser and fast scroller. Finished
 * loads come back through onLoadingFinished, which swaps the grid for the empty view. Taps, back
 * presses and action items go first to an open browser, then to selection mode, then to the base
 * fragment.
 */
package com.huawei.gallery.kidsmode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.SelectionMode;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.anim.GridItemDeselectAnimator;
import com.huawei.gallery.anim.GridItemSelectAnimator;
import com.huawei.gallery.app.AbsAlbumFragment;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.CommonAlbumDataLoader;
import com.huawei.gallery.util.NaviBarPrivateFlagUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.commonutils.ReflectUtils;
import com.huawei.gallery.view.app.singlephoto.KidsPhotoBrowser;
import com.huawei.gallery.view.ui.GridAlbumDataAdapter;
import com.huawei.gallery.view.ui.GridAlbumGridLayoutManager;
import com.huawei.gallery.view.ui.GridAlbumOnItemTouchListener;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerFactory;
import com.huawei.photos.R;

public class KidsAlbumHost extends AbsAlbumFragment implements View.OnClickListener,
        GridAlbumDataAdapter.OnItemClickListener, GridAlbumDataAdapter.OnItemLongClickListener {
    private static final String TAG = LogTags.getListAlbumSet(KidsAlbumHost.class.getSimpleName());
    /**
     * Screen diagonal in inches; isPad reports a pad only when the diagonal is strictly greater
     * than this.
     */
    private static final double MIN_PAD_MODE_SCREEN_SIZE = 5.5;
    /**
     * Selection-mode menu of delete and select-all; its length is passed as the item count in
     * enterSelectionMode and it is also stored as mMenus for the base fragment.
     */
    private static final Action[] KIDS_SELECTION_MENUS = new Action[] {
            Action.DEL, Action.ALL
    };
    /**
     * Exponent used by isPad to square each side length before taking the diagonal.
     */
    private static final int SQUARE = 2;

    /**
     * Both animators are built in init from the adapter; the select one is installed when a tap
     * starts selection, the deselect one when selection mode ends.
     */
    private GridItemSelectAnimator mSelectAnimator;
    private GridItemDeselectAnimator mDeselectAnimator;

    private RelativeLayout mRoot;
    private RelativeLayout mEmptyView;
    protected View mView;
    private ImageView mBackButton;
    private ImageView mHeadView;
    private ImageView mFootLayout;

    private KidsAlbumDataAdapter mDataAdapter;

    private FragmentActivity mContext;

    /**
     * Read once in onCreate; together with platform support it decides whether the back button is
     * shown and clickable.
     */
    private boolean mIsAlbumKids = false;
    /**
     * Defaults to 0 when the bundle has no type; showEmptyAlbum uses it to choose the empty-state
     * text.
     */
    private int mKidsAlbumType;
    private boolean mIsLargeScreen;

    private RecyclerView mGridPhotoView;
    private GridLayoutManager mLayoutManager;
    private BaseFastScroller mFastScroller;

    /**
     * Column count last read from the slot spec by layout().
     */
    private int spanCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mIsAlbumKids = BundleUtils.getBoolean(mData, "key-is-album-kids");
        mKidsAlbumType = BundleUtils.getInt(mData,
                "kids-album-type", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is only created in onCreateView, so the null check covers a resume or pause
        // that happens before any view exists.
        if (mDataLoader != null) {
            mDataLoader.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDataLoader != null) {
            mDataLoader.pause();
        }
    }

    @Override
    protected void createUnSelectedActionMode() {
        // Enters an action mode with no actions on either side, then hides the action bar and
        // status bar and makes the status bar translucent so the page is drawn full screen.
        ActionMode actionMode = mActionBar.enterActionMode(false).orElse(null);
        if (actionMode != null) {
            actionMode.setBothAction(Action.NONE, Action.NONE);
            actionMode.show();
        }
        mActionBar.setActionBarVisible(false);
        UIUtils.hideStatusBar(mContext);
        UIUtils.addStatusBarTransFlag(mContext);
    }

    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {
        return StatusNaviBarColorController.MODE.TRANSPARENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kids_album_page, container, false);
        // If the layout root is not a RelativeLayout, no view is returned and none of the fields
        // below are set.
        if (!(view instanceof RelativeLayout)) {
            return null;
        }
        mRoot = (RelativeLayout) view;
        mView = mRoot.findViewById(R.id.kids_album);

        mGridPhotoView = (RecyclerView) mRoot.findViewById(R.id.grid_photo_view);

        // One loader instance is shared by the layout manager, the adapter, the selection manager
        // and the photo browser, so every position used in this class refers to the same list.
        mDataLoader = new CommonAlbumDataLoader(getActivity(), mMediaSet);
        mLayoutManager = new GridAlbumGridLayoutManager(
                mContext, getSlotSpec(), mDataLoader);
        mGridPhotoView.setLayoutManager(mLayoutManager);

        mEmptyView = (RelativeLayout) mView.findViewById(R.id.empty_view);
        mHeadView = (ImageView) mView.findViewById(R.id.album_head);
        mFootLayout = (ImageView) mView.findViewById(R.id.album_foot);
        // The result is kept for the life of the view; only the head and foot art chosen here
        // depend on it.
        mIsLargeScreen = isPad(mContext);
        if (mIsLargeScreen) {
            mHeadView.setBackgroundResource(R.drawable.media_album_bg_horizontal_head);
            mFootLayout.setBackgroundResource(R.drawable.media_album_bg_horizontal_foot);
        } else {
            mHeadView.setBackgroundResource(R.drawable.media_album_bg_vertical_head);
            mFootLayout.setBackgroundResource(R.drawable.media_album_bg_vertical_foot);
        }

        mBackButton = (ImageView) mView.findViewById(R.id.gallery_back_btn);
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        DrawableCompat.setAutoMirrored(mBackButton.getDrawable(), true);

        if (canProcessNaviBar()) {
            mBackButton.setVisibility(View.VISIBLE);
            mBackButton.setOnClickListener(this);
        }

        // Hands the selection menu and the grid to the base fragment through its shared fields.
        mMenus = KIDS_SELECTION_MENUS;
        mMainRecyclerView = mGridPhotoView;
        return mRoot;
    }

    /**
     * Re-reads the column count for the current context and pushes it to the layout manager; init
     * calls it once and onConfigurationChanged calls it again, and the full refresh makes every
     * cell rebind at the new size.
     */
    private void layout() {
        spanCount = getSlotSpec().getSlotCount(mContext);

        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(spanCount);
        }

        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Computes the physical screen diagonal from pixel size and dpi and compares it with the pad
     * threshold; a null context or a missing window manager counts as not a pad.
     */
    public static boolean isPad(Context context) {
        if (context == null) {
            return false;
        }
        Object windowService = context.getSystemService(Context.WINDOW_SERVICE);
        if (!(windowService instanceof WindowManager)) {
            return false;
        }
        WindowManager wm = (WindowManager) windowService;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // On API 17 and later the real metrics include system bars, so the full panel size is
        // measured; older versions fall back to the app-visible metrics.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Example: 1080 by 2340 pixels at 400 dpi gives sides of 2.7 and 5.85 inches, squares of
        // 7.29 and 34.2225, and a diagonal of about 6.44, which is above 5.5 and so counts as a
        // pad.
        double x = Math.pow((double) displayMetrics.widthPixels / displayMetrics.xdpi, SQUARE);
        double y = Math.pow((double) displayMetrics.heightPixels / displayMetrics.ydpi, SQUARE);
        double screenInches = Math.sqrt(x + y);
        return (screenInches > MIN_PAD_MODE_SCREEN_SIZE);
    }

    private boolean canProcessNaviBar() {
        return mIsAlbumKids && NaviBarPrivateFlagUtils.isSupportNaviBarPrivateFlagSet();
    }

    @Override
    protected void onLoadingFinished(boolean loadingFailed) {
        // The empty view appears only while the fragment is active and the loader holds zero
        // items; in every other case the grid is shown.
        if (mIsActive && (mDataLoader.size() == 0)) {
            showEmptyAlbum();
        } else {
            hideEmptyAlbum();
        }
        super.onLoadingFinished(loadingFailed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Runs after the views and loader exist; the adapter must be created before the animators, the
     * fast scroller and layout() use it.
     */
    private void init() {
        // Only the finish event is used, and it is forwarded to the fragment's own
        // onLoadingFinished so the empty-state check runs after every load.
        mDataLoader.setLoadingListener(new LoadingListener() {

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFinished(boolean loadingFailed) {
                KidsAlbumHost.this.onLoadingFinished(loadingFailed);
            }

            @Override
            public void onVisibleRangeLoadFinished() {

            }
        });
        mSelectionManager.setSourceMediaSet(mMediaSet);
        // The loader supplies the total item count to the selection manager, for example for
        // select-all.
        mSelectionManager.setTotalCountDelegate(mDataLoader);

        initDateAdapter();

        mSelectAnimator = new GridItemSelectAnimator(mDataAdapter);
        mDeselectAnimator = new GridItemDeselectAnimator(mDataAdapter);

        mGridPhotoView.setAdapter(mDataAdapter);
        mDataAdapter.setRecyclerView(mGridPhotoView);
        mGridPhotoView.addOnItemTouchListener(
                new GridAlbumOnItemTouchListener(mContext, mDataAdapter));
        // Called after the adapter is attached so the span count is applied and the new adapter is
        // refreshed with it.
        layout();

        // When the host activity is not a gallery activity, init stops here, and neither the photo
        // browser nor the fast scroller is created.
        if (!(mContext instanceof AbstractGalleryActivity)) {
            GalleryLog.error(TAG, "error instance mismatch");
            return;
        }
        mPhotoBrowser = new KidsPhotoBrowser((AbstractGalleryActivity) mContext, mDataLoader,
                (ViewGroup) mContext.findViewById(R.id.gallery_main_root));
        mPhotoBrowser.setOnPhotoBrowserQuitListener(this);
        initFastScroller();
        // The adapter receives both fast-scroll positions and scroll-state changes.
        mFastScroller.setOnFastScrollListener(mDataAdapter);
        mFastScroller.setScrollStateListener(mDataAdapter);
    }

    private void initDateAdapter() {
        mDataAdapter = new KidsAlbumDataAdapter(
                mContext, mSelectionManager,
                ReflectUtils.castSafe(mDataLoader, CommonAlbumDataLoader.class).orElse(null));
        mDataAdapter.setOnItemClickListener(this);
        // A tap on a cell's selection control: while already selecting, the animator is removed so
        // the toggle redraws at once; otherwise the select animation runs from this position over
        // the visible rows.
        mDataAdapter.setGridAlbumItemClickListener(position -> {
            MediaItem item = mDataLoader.get(position).orElse(null);
            if (item == null) {
                return;
            }
            if (mSelectionManager.inSelectionMode()) {
                mGridPhotoView.setItemAnimator(null);
            } else {
                mSelectAnimator.setCurrentPosition(position);
                mGridPhotoView.setItemAnimator(mSelectAnimator);
                // The refreshed range reaches one row past each visible edge; with items 8 to 19
                // visible and 4 columns, begin is 4, end is 23, and 19 items are refreshed.
                int begin = mLayoutManager.findFirstVisibleItemPosition() - mLayoutManager.getSpanCount();
                int end = mLayoutManager.findLastVisibleItemPosition() + mLayoutManager.getSpanCount();
                mDataAdapter.notifyItemRangeChanged(begin, end - begin);
            }
            // The toggle comes after the animator is installed so that the selection change is
            // drawn with it.
            mSelectionManager.toggle(item.getPath());
        });

    }

    @Override
    public void onActionItemClicked(Action action) {
        // An open browser consumes every action item before the grid sees it.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onActionItemClicked(action);
        } else {
            switch (action) {
                // BACK and NO both take the back path, which in selection mode leaves it.
                case BACK:
                case NO:
                    onBackPressed();
                    return;
                default:
                    super.onActionItemClicked(action);
                    // After the base class handles delete or select-all, the whole grid is
                    // refreshed to redraw the check marks.
                    mDataAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled in order: an open browser first, then leaving selection mode with a full
        // refresh, then the base fragment.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.onBackPressed()) {
            return true;
        }
        if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
            mDataAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.gallery_back_btn) {
            // The on-screen back button routes through the activity's own back handling.
            mContext.onBackPressed();
        }
    }

    @Override
    public void onItemClick(View album, int position) {
        if (!mIsActive) {
            GalleryLog.debug(TAG, "onItemClick, but mIsActive is false");
            return;
        }
        // Guards against negative positions before the item is read.
        if ((position < 0) || (mDataLoader.get(position) == null)) {
            GalleryLog.debug(TAG,  "onItemClick position error: " + position);
            return;
        }
        MediaItem mediaItem = mDataLoader.get(position).orElse(null);
        RecyclerView.ItemAnimator itemAnimator = mGridPhotoView.getItemAnimator();
        // Taps are ignored while a grid item animation is running, so a select or deselect
        // animation is never cut short by opening the browser.
        if (mediaItem != null && (itemAnimator == null || !itemAnimator.isRunning())) {
            Activity context = getActivity();
            if (context != null && !context.isFinishing()) {
                // The animator is removed so that the toggle or the browser's enter transition is
                // not animated by the grid.
                mGridPhotoView.setItemAnimator(null);
                // Only multi-select mode toggles the tapped item; outside selection mode or in
                // single-pick mode the tap opens the photo browser.
                if (!mSelectionManager.inSingleMode() && mSelectionManager.inSelectionMode()) {
                    MediaItem item = mDataLoader.get(position).orElse(null);
                    if (item != null) {
                        mSelectionManager.toggle(item.getPath());
                    }
                } else {
                    mCurrentPhotoBrowser = mPhotoBrowser;
                    mCurrentPhotoBrowser.setCurrentRecyclerView(mGridPhotoView);
                    // The browser starts only if its enter animation begins; the tapped view and
                    // the adapter's current scale seed that transition.
                    if (mCurrentPhotoBrowser.startEnterAnimation(
                            position, mDataLoader.get(position).orElse(null), album,
                            false, mDataAdapter.getCurrentScale())) {
                        mCurrentPhotoBrowser.start(position, packageBundle(position));
                    }
                }
            } else {
                GalleryLog.debug(TAG, "maybe detached or activity is finishing " + context);
            }
        }
    }

    /**
     * Builds the start arguments for the photo browser: the tapped index, the album path, the item
     * path, the total count and the pick flags; the scene name is added only when one is set.
     */
    private Bundle packageBundle(int index) {
        Bundle bundle = new Bundle();
        if (mDataLoader.get(index) == null) {
            return bundle;
        }
        bundle.putInt("max-select-count", mMaxSelectCount);
        bundle.putInt("index-hint", index);
        bundle.putString("media-set-path", mMediaSetPath.toString());

        MediaItem item = mDataLoader.get(index).orElse(null);
        if (item != null) {
            Path itemPath = item.getPath();
            bundle.putString("media-item-path", itemPath.toString());
        }
        int mediaCount =  mDataLoader.size();
        bundle.putInt("media-count", mediaCount);
        bundle.putBoolean("support-multipick-items", mIsSupportMultiPick);
        bundle.putBoolean("get-content", mIsGetContent);
        if (mScene != null) {
            bundle.putString("scene", mScene.name());
        }
        return bundle;
    }

    @Override
    public void onPhotoBrowserQuit() {
        super.onPhotoBrowserQuit();
        mCurrentPhotoBrowser = null;
        createActionBar();
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
        UIUtils.processStatusBarInPort(getActivity());
    }

    /**
     * A long press outside selection mode selects the pressed item, which starts selection; inside
     * selection mode it does nothing. In every case the event is reported as consumed.
     */
    @Override
    public boolean onItemLongClick(int position) {
        if (mSelectionManager.inSelectionMode()) {
            return true;
        }
        MediaItem item = mDataLoader.get(position).orElse(null);
        if (item == null) {
            Log.d("", "item onItemLongClick  " + position);
            return true;
        }
        mSelectionManager.toggle(item.getPath());
        mDataAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        super.onSelectionChange(path, selected);
        mActionBar.setActionBarVisible(true);
        mDataAdapter.onContentChanged(mDataLoader.findItem(path));
    }

    @Override
    protected void enterSelectionMode() {
        SelectionMode selectionMode = mActionBar.enterSelectionMode(false).orElse(null);
        mActionBar.setMenuVisible(true);
        if (selectionMode == null) {
            return;
        }
        selectionMode.setTitle(R.string.has_selected);
        selectionMode.setBothAction(Action.NO, Action.NONE);
        selectionMode.setMenu(KIDS_SELECTION_MENUS.length, KIDS_SELECTION_MENUS);
        selectionMode.show();
    }

    @Override
    protected void leaveSelectionMode() {
        super.leaveSelectionMode();
        // Runs the deselect animation over the visible rows plus one row on each side, the same
        // range used when selection starts.
        mGridPhotoView.setItemAnimator(mDeselectAnimator);
        int begin = mLayoutManager.findFirstVisibleItemPosition() - mLayoutManager.getSpanCount();
        int end = mLayoutManager.findLastVisibleItemPosition() + mLayoutManager.getSpanCount();
        mDataAdapter.notifyItemRangeChanged(begin, end - begin);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open browser gets the new configuration before the base fragment handles it.
        if (mCurrentPhotoBrowser != null && mCurrentPhotoBrowser.isWorking()) {
            mCurrentPhotoBrowser.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
        layout();
        // The grid's column count and the empty view's margin are both recomputed for the new
        // configuration.
        updateEmptyView();
    }

    @Override
    protected void showEmptyAlbum() {
        if (mEmptyView != null) {
            // Chooses the empty message from the album type read in onCreate, then shows the
            // placeholder and hides the grid.
            TextView emptyText = (TextView) (mEmptyView.findViewById(R.id.empty_text));
            // album type 2 is the shared kids album
            if (mKidsAlbumType == 2) {
                emptyText.setText(R.string.kids_no_content_for_share);
            } else {
                emptyText.setText(R.string.kids_no_content);
            }
            ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            DrawableCompat.setAutoMirrored(emptyImage.getDrawable(), true);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        if (mGridPhotoView != null) {
            mGridPhotoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideEmptyAlbum() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        if (mGridPhotoView != null) {
            mGridPhotoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the empty view's current params, then re-applies the top margin from resources and
     * horizontal centering so both follow the new configuration.
     */
    private void updateEmptyView() {
        if (mEmptyView == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(mEmptyView.getLayoutParams());
        layoutParams.topMargin =
                mContext.getResources().getDimensionPixelSize(R.dimen.kids_empty_album_top_margin);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mEmptyView.setLayoutParams(layoutParams);
    }

    protected void initFastScroller() {
        // The fast scroller tracks the grid through the same layout manager and adapter the grid
        // uses.
        mFastScroller = FastScrollerFactory.createNormalSlotFastScroller(
                getActivity(), mGridPhotoView, mLayoutManager, mDataAdapter);
    }

    @Override
    protected boolean autoFinishWhenNoItems() {
        return false;
    }
}
