/*
 * Runs a photo-and-video picker for the video editor. It embeds a SelectSlotAlbumHost fragment for
 * the grid, and a dock bar shows the picked items in a horizontal strip, a count and an apply
 * button. onCreate first fills the intent with picker defaults and the remaining selection quota
 * and hands those extras to the fragment. It then waits for the fragment's page-created callback
 * to obtain its SelectionManager. Selection changes flow from the fragment into onSelectionChange,
 * which updates the strip, the count text and whether apply is enabled; apply hands the strip's
 * items back to the fragment for returning.
 */
package com.huawei.gallery.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.VideoEditorUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;
import com.huawei.gallery.ui.EmptySupportRecyclerView;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;

import java.util.List;
import java.util.Locale;

/**
 * Show selected photo and video main container.
 */
public class SelectSlotAlbumActivity extends AbstractGalleryActivity
                                     implements SelectionManager.SelectionListener {

    private static final String TAG = LogTags.getAppTag("SelectSlotAlbumActivity");
    /**
     * Bundle key under which the total limit survives recreation.
     */
    private static final String KEY_MAX_SELECT_NUMBER = "max-select-number-key";
    private static final int SHOW_TOAST_DELAY_TIME = 1;

    private EmptySupportRecyclerView mSelectMediaView;
    private SelectSlotAlbumRecyclerAdapter mRecyclerAdapter;
    private SelectSlotAlbumHost mPage;
    private TextView mSelectedNumberText;
    private TextView mApplyTextView;
    private TextView mEmptyTextView;
    protected LinearLayout mSelectDockBar;
    private SelectionManager mSelectionManager;
    private DataManager mDataManager;
    /**
     * Total limit, including items already in the editor; set in getIntentExtras before initView
     * formats its texts with it.
     */
    private int mMaxSelectNumber;
    // Number of items already selected in the video editor
    private int mVideoEditorSelectedNumber = 0;
    // Selected count at the last selection change
    private int mLastCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_slot_album_layout);
        GalleryLog.d(TAG, "onCreate");
        // getIntentExtras writes into the activity's intent, so without one there is nothing to
        // configure.
        if (getIntent() == null) {
            GalleryLog.d(TAG, "Intent is null, finish!");
            finish();
            return;
        }
        // Must run before initView, because it sets mMaxSelectNumber and
        // mVideoEditorSelectedNumber, which initView reads.
        Bundle data = getIntentExtras(savedInstanceState);
        // Only a fresh start needs a media path and a new fragment; after recreation the fragment
        // manager already holds the earlier one under the same class-name tag.
        if (savedInstanceState == null) {
            if (data == null || TextUtils.isEmpty(data.getString("media-path"))) {
                GalleryLog.d(TAG, "data is not invalid, finish!");
                finish();
                return;
            }
            mContent = new SelectSlotAlbumHost();
            mContent.setArguments(data);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            transaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getClass().getSimpleName());
        }
        mSelectMediaView = findViewById(R.id.selected_media_set);
        mSelectMediaView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        mRecyclerAdapter = new SelectSlotAlbumRecyclerAdapter(this);
        mSelectMediaView.setAdapter(mRecyclerAdapter);
        mSelectMediaView.setItemAnimator(new DefaultItemAnimator());
        SelectSlotItemDecoration slotItemDecoration = new SelectSlotItemDecoration(this);
        mSelectMediaView.addItemDecoration(slotItemDecoration);
        initView();

        ((SelectSlotAlbumHost) mContent).setSlotAlbumPageCreatedListener((page) -> {
            setSelectSlotAlbumPage(page);
        });
        // Used by onSelectionChange to resolve paths into media items.
        mDataManager = getGalleryApplication().getDataManager();
    }

    private void initView() {
        View emptyView = findViewById(R.id.rank_select_empty);
        mSelectMediaView.setEmptyView(emptyView);
        mSelectedNumberText = (TextView) findViewById(R.id.rank_select_number_text);
        mApplyTextView = (TextView) findViewById(R.id.rank_select_apply_text);
        mEmptyTextView = (TextView) findViewById(R.id.select_empty_view_text);
        mSelectDockBar = (LinearLayout) findViewById(R.id.select_dock_bar);
        if (!LayoutHelper.isDefaultLandOrientationProduct()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The editor's existing items decide the wording. With none, the button starts a new
        // project and the empty text shows the range 1 to max. With some, the button adds material
        // and the empty text shows how many may still be picked, e.g. max 50 with 3 present gives
        // 47.
        List<String> mSelectedList = null;
        try {
            mSelectedList = getIntent()
                    .getStringArrayListExtra("video-edit-select-item-list");
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.e(TAG, "Catch a ArrayIndexOutOfBoundsException" + e.getMessage());
        }

        if (mSelectedList == null || mSelectedList.size() == 0) {
            mApplyTextView.setText(
                    getString(R.string.apply_to_start_make).toUpperCase(Locale.getDefault()));
            mEmptyTextView.setText(getString(R.string.empty_view_select_range,
                    1, mMaxSelectNumber));
        } else {
            mApplyTextView.setText(
                getString(R.string.apply_to_add_metarials).toUpperCase(Locale.getDefault()));
            mEmptyTextView.setText(getResources().getQuantityString(
                    R.plurals.empty_view_can_select_number,
                    mMaxSelectNumber - mVideoEditorSelectedNumber,
                    mMaxSelectNumber - mVideoEditorSelectedNumber));
        }
        // Starts at the editor's count over the total, e.g. 3 of 50, before anything is picked
        // here.
        mSelectedNumberText.setText(getString(R.string.fraction,
                mVideoEditorSelectedNumber, mMaxSelectNumber));

        // Captured for the click handler so the reported count can include the editor's items.
        List<String> existedSelectedList = mSelectedList;
        mApplyTextView.setOnClickListener(view -> {
            // Without support for the newer editor, a guide dialog is shown and nothing is
            // returned.
            if (!VideoEditorUtils.isSupportNewVideoEditor()) {
                VideoStoryUtils.showVideoEditorGuideDialog(getActivityContext());
                return;
            }
            List selectedList = mRecyclerAdapter.getSelectedItems();
            // A different report code is used depending on whether the editor already had
            // material; the reported value is the items picked here plus, when present, the
            // editor's items.
            if (existedSelectedList != null && existedSelectedList.size() != 0) {
                ReportToBigDataUtils.report(357,
                        String.format(Locale.ROOT, "{material:%d}",
                        selectedList.size() + existedSelectedList.size()));
            } else {
                ReportToBigDataUtils.report(356,
                        String.format(Locale.ROOT, "{material:%d}", selectedList.size()));
            }
            if (mPage != null) {
                mPage.handleDataForReturn(selectedList);
            }
        });
        // Stays inert until onSelectionChange sees at least one item selected here.
        mApplyTextView.setClickable(false);
    }

    /**
     * Fills picker defaults into the activity's own intent without overriding values the caller
     * set, derives the total and remaining limits, and returns the resulting extras for the
     * fragment.
     */
    private Bundle getIntentExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The all-images virtual album is the source only when the caller gave no media path.
        String mediaPath = Path.fromString("/gallery/album/virtual/common/*")
                .getChild(GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_ALL_IMAGE.ordinal())
                .toString();
        intent.putExtra("get-content", true);
        if (!intent.hasExtra("media-path")) {
            intent.putExtra("media-path", mediaPath);
        }
        if (!intent.hasExtra("get-title")) {
            intent.putExtra("get-title", R.string.select_photo_video);
        }
        if (!intent.hasExtra("support-multipick-items")) {
            intent.putExtra("support-multipick-items", true);
        }
        if (!intent.hasExtra("return-uris-for-videoedit")) {
            intent.putExtra("return-uris-for-videoedit", true);
        }
        List<String> stringArrayList = null;
        try {
            stringArrayList = getIntent()
                    .getStringArrayListExtra("video-edit-select-item-list");
        } catch (ArrayIndexOutOfBoundsException e) {
            GalleryLog.e(TAG, "Catch a ArrayIndexOutOfBoundsException" + e.getMessage());
        }

        if (stringArrayList != null && stringArrayList.size() > 0) {
            mVideoEditorSelectedNumber = stringArrayList.size();
        }
        // On recreation the saved total is read instead of the intent's count, which this method
        // overwrites below with the remaining quota; 50 is the fallback in both cases.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mMaxSelectNumber =
                        getIntent().getIntExtra("max-select-count", 50);
            }
        } else {
            mMaxSelectNumber = savedInstanceState.getInt(KEY_MAX_SELECT_NUMBER, 50);
            GalleryLog.d(TAG, "get saved mMaxSelectNumber = " + mMaxSelectNumber);
        }
        // The fragment sees only the remaining quota, e.g. a total of 50 with 3 already in the
        // editor lets 47 be picked here.
        intent.putExtra("max-select-count",
                mMaxSelectNumber - mVideoEditorSelectedNumber);
        // Callers asking for multiple results get multi-pick and URI return switched on, even when
        // they set these flags otherwise.
        if (intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
            intent.putExtra("support-multipick-items", true);
            intent.putExtra("return-uris-for-multipick", true);
        }
        return intent.getExtras();
    }

    /**
     * Tapping an item in the strip toggles it in the fragment's selection manager, which reports
     * back through onSelectionChange, so the strip and the grid stay in step. A null page leaves
     * the previous wiring in place.
     */
    protected void setSelectSlotAlbumPage(SelectSlotAlbumHost page) {
        if (page == null) {
            GalleryLog.e(TAG, "page is null");
            return;
        }
        mPage = page;
        mSelectionManager = mPage.getSelectionManager();
        mRecyclerAdapter.setListener(mSelectionManager::toggle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // With a null bundle the superclass call is skipped as well.
        if (outState == null) {
            GalleryLog.e(TAG, "outState is null");
            return;
        }
        super.onSaveInstanceState(outState);
        // Saves the total rather than the remaining quota, so getIntentExtras can recompute the
        // quota after recreation.
        outState.putInt(KEY_MAX_SELECT_NUMBER, mMaxSelectNumber);
    }

    @Override
    public void onNavigationBarChanged(boolean show, int height) {
        super.onNavigationBarChanged(show, height);
        // Navigation bar visibility and height feed the dock bar offsets, so they are recomputed.
        updateBottomNavigationView();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Orientation changes alter both the translation and the right margin of the dock bar.
        updateBottomNavigationView();
    }

    /**
     * Keeps the dock bar clear of the navigation bar, by shifting it up and, in landscape, by
     * giving it a right margin.
     */
    private void updateBottomNavigationView() {
        int navigationHeight = LayoutHelper.getNavigationBarHeight();

        // Adjust the select dock bar to the navigation bar.
        if (mSelectDockBar != null && mSelectDockBar.getLayoutParams() != null) {
            // Set vertical translation of the dock bar when navigation bar showing.
            if (navigationHeight > 0) {
                // In landscape on a product that is not full display, or in multi-window, the bar
                // stays in place; otherwise it rises by the full height, e.g. -120 for a 120-pixel
                // navigation bar.
                boolean landScapeLargeFoldable = (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE &&
                        !ProductShape.isFullDisplay()) ||
                        MultiWindowStatusHolder.isInMultiWindowMode();
                mSelectDockBar.setTranslationY(landScapeLargeFoldable ? 0 : -navigationHeight);
            } else {
                // When LayoutHelper reports no height, the GalleryUtils height is used, but only
                // on products that show the bar at the foot in tablet landscape while it is
                // visible.
                int relativeNavigationHeight =
                        GalleryUtils.getNavigationBarHeight(getActivityContext());
                mSelectDockBar.setTranslationY(
                        ProductShape.isShowNavBarFootAndTabletProductLand(getActivityContext())
                                && LayoutHelper.isNavigationBarShow()
                                ? -relativeNavigationHeight : 0);
            }

            // Set right margin of the select dock bar.
            int bottomNavMarginRight = getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE && navigationHeight > 0 ?
                    navigationHeight +
                            NotchScreenManager.getInstance().getRightCutOutSize() : 0;
            // The margin above is the navigation height plus the right cutout in landscape with a
            // bar, e.g. 120 + 80 = 200, and otherwise 0; full-display products always get 0.
            if (ProductShape.isFullDisplay()) {
                bottomNavMarginRight = 0;
            }
            ViewGroup.LayoutParams layoutParams = mSelectDockBar.getLayoutParams();
            // Only margin-capable params can carry the right margin; other types leave the bar
            // untouched.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin,
                        marginLayoutParams.topMargin, bottomNavMarginRight,
                        marginLayoutParams.bottomMargin);
                marginLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                marginLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mSelectDockBar.setLayoutParams(marginLayoutParams);
            }
        }
    }

    /**
     * Mode changes need no response here.
     */
    @Override
    public void onSelectionModeChange(int mode) {
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // Events that arrive before the page callback has set mSelectionManager are dropped.
        if (path == null || mSelectionManager == null) {
            GalleryLog.e(TAG, "path or mSelectionManager is null");
            return;
        }
        MediaObject object = mDataManager.getMediaObject(path).orElse(null);
        // Only single media items go into the strip; paths that resolve to nothing or to another
        // kind of object are ignored.
        if (!(object instanceof MediaItem)) {
            GalleryLog.e(TAG, "Not MediaItem");
            return;
        }
        mRecyclerAdapter.onSelectionChange((MediaItem) object, selected);
        // The manager's count excludes the editor's items, so they are added for display, e.g. 2
        // picked plus 3 existing shows 5 of 50.
        int currentCount = mSelectionManager.getSelectedCount();
        mSelectedNumberText.setText(getString(R.string.fraction,
                currentCount + mVideoEditorSelectedNumber, mMaxSelectNumber));
        // Apply is dimmed and inert whenever nothing is picked here, even if the editor already
        // has items.
        if (currentCount > 0) {
            mApplyTextView.setClickable(true);
            mApplyTextView.setAlpha(1F);
        } else {
            mApplyTextView.setClickable(false);
            mApplyTextView.setAlpha(0.3F);
        }
        int count = mRecyclerAdapter.getItemCount();
        // The strip scrolls to its last item only when the count grew, so deselecting leaves the
        // scroll position alone.
        if (currentCount > mLastCount && count > 0) {
            mSelectMediaView.smoothScrollToPosition(count - 1);
        }
        mLastCount = currentCount;
    }

    @Override
    public void onSelectionLimitExceed() {
        // The toast is raised above the dock bar by the bar's height plus extra padding.
        ContextedUtils.showCustomLocationToastQuickly(this,
                R.string.selected_material_reach_limit, SHOW_TOAST_DELAY_TIME,
                mSelectDockBar.getHeight() +
                        getActivityContext().getResources().getDimensionPixelSize(
                                R.dimen.toast_upon_select_dock_bar_padding_sixteen));
    }

    /**
     * Spacing for the strip. The first item gets the first-divider size on both sides. Each later
     * item gets a negative item-divider offset on its leading side and the first-divider size on
     * its trailing side, which pulls it back toward its neighbour; e.g. with 16 and 4, consecutive
     * later items sit 16 - 4 = 12 pixels apart.
     */
    private static class SelectSlotItemDecoration extends RecyclerView.ItemDecoration {
        private final int mItemDividerSize;
        private final int mFirstItemDividerSize;

        SelectSlotItemDecoration(Context context) {
            mFirstItemDividerSize = context.getResources().getDimensionPixelSize(
                    R.dimen.recyclerview_first_item_divider);
            mItemDividerSize = context.getResources().getDimensionPixelSize(
                    R.dimen.recyclerview_item_divider);
        }

        @Override
        public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
            if (out == null || parent == null) {
                GalleryLog.e(TAG, "input is null");
                return;
            }
            if (parent.getChildAdapterPosition(view) == 0) {
                out.right = out.left = mFirstItemDividerSize;
            } else if (GalleryUtils.isLayoutRTL()) {
                out.right = -mItemDividerSize;
                out.left = mFirstItemDividerSize;
            } else {
                out.left = -mItemDividerSize;
                out.right = mFirstItemDividerSize;
            }
        }
    }
}
