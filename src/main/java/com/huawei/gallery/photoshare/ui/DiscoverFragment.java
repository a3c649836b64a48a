/*
 * Builds the discover tab: a ListView whose header holds an optional search bar, a row of creation
 * entries, a selected-photos panel and horizontal rows for places, people, categories and photo
 * modes, with album sets listed below the header. onCreate wires two loaders:
 * DiscoverHeadDataLoader feeds the header rows through mMediaSetListener, and AlbumSetDataLoader
 * feeds PhotoShareMainDataAdapter through MyLoadingListener. Header rows and panels are inflated
 * lazily from ViewStubs the first time their data or switch allows it. updateDiscoverIllustration
 * then chooses between the list and an empty-page illustration. onResume and onPause toggle
 * mIsActive, which gates loader callbacks, and tab selection freezes or unfreezes both loaders.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.Product;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.StatusNaviBarColorController;
import com.huawei.gallery.actionbar.TabMode;
import com.huawei.gallery.app.AlbumSetDataLoader;
import com.huawei.gallery.app.ImmersionFragment;
import com.huawei.gallery.app.PeopleDetailAlbumActivity;
import com.huawei.gallery.app.PhotoShareAlbumActivity;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.classify.TuringUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.DistributedDeviceMonitorListener;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.photoshare.DiscoverHeadDataLoader;
import com.huawei.gallery.photoshare.adapter.PhotoShareMainDataAdapter;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.AlbumSetSpec;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.selectedphotos.InterfaceSelectedPhotosView;
import com.huawei.gallery.selectedphotos.SelectedPhotoInfo;
import com.huawei.gallery.selectedphotos.SelectedPhotos;
import com.huawei.gallery.selectedphotos.SelectedPhotosModel;
import com.huawei.gallery.util.EmptyPageLayoutUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.IllustrationLayoutParams;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.SafeClickUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.VideoEditorController;
import com.huawei.gallery.util.commonutils.AppBarUtils;
import com.huawei.photos.R;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.phone.hwsearchview.widget.HwSearchView;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.VideoEditorUtils;

import java.util.ArrayList;
import java.util.Optional;

public class DiscoverFragment extends ImmersionFragment implements DistributedDeviceMonitorListener,
        PhotoShareMainDataAdapter.AdapterViewOnClickListener {
    /**
     * Width-to-height ratio that setRecyclerView uses to turn the available width into the height
     * of one creation row.
     */
    private static final float ALBUM_RATIO = 4.0f / 3.0f;
    private static final int CREATE_GUTTER_NUM = 2;
    /**
     * Cache size handed to the AlbumSetDataLoader built in onCreate.
     */
    private static final int DATA_CACHE_SIZE = 64;
    /**
     * Limit set on the recycled-view pool for view type 1 in each header row, so views of that
     * type are not kept for reuse.
     */
    private static final int DEFAULT_CACHE_SIZE = 0;
    private static final int DEFAULT_MARGIN = 0;
    /**
     * Margin in dp that adjustTextView applies around creation labels when the font scale is at
     * its limit.
     */
    private static final int FONT_SCALE_VIEW_HEIGHT = 15;
    private static final int MARGIN_NUM = 2;
    private static final int MAX_MYCREATION_NUM = 3;
    /**
     * Count handed to TabMode.setMenu with the menu built in createActionMode.
     */
    private static final int NORMAL_SHOWING_MENU_NUMBER = 1;
    private static final int PADDING_RATIO = 2;
    /**
     * Feature value passed to setWindowPadding on creation, landscape changes, configuration
     * changes and multi-window changes.
     */
    private static final int UI_FEATURE = 296;

    static final String TAG = LogTags.getAppTag("DiscoverFragment");

    /**
     * Set once adjustTextViewMenu has adjusted the labels of the older editor layout, so that
     * branch runs only once; hasAdjustTextViewOld plays the same role for the other branch.
     */
    private boolean hasAdjustTextView;
    private boolean hasAdjustTextViewOld;
    private GalleryActionBar mActionBar;
    private AlbumSetDataLoader mAlbumSetDataLoader;
    private ListView mAlbumSetList;
    private PhotoShareMainDataAdapter mAlbumSetListAdapter;
    private ClassifyViewHolder mCategory;
    private LinearLayout mEmptyAlbumLayout;
    private ImageView mEmptyDiscoverImage;
    private LinearLayout mEmptyDiscoverImageLayout;
    private LinearLayout mEmptyDiscoverLayout;
    private ScrollView mEmptyListView;
    private Handler mHandler;
    private View mHeadView;
    HwSearchView mInnerSearchView;
    /**
     * True between onResume and onPause. While it is false, header-loader callbacks are dropped
     * and tab selection does not unfreeze the loaders.
     */
    boolean mIsActive;
    private MediaSet mMediaSet;
    private ClassifyViewHolder mPeople;
    private ClassifyViewHolder mPhotoMode;
    private ClassifyViewHolder mPlace;
    private View mPhotosView;
    SearchView mSearchView;
    private SelectedPhotos mSelectedPhotos;
    private SelectedPhotosModel mSelectedPhotosModel;
    private InterfaceSelectedPhotosView mSelectedPhotosView;
    private View mView;
    private MyLoadingListener myLoadingListener;
    /**
     * Holds the ViewStub id of the last header row built by checkViewHolder. setRecyclerView reads
     * it to choose between the creation adapter and the plain row adapter.
     */
    private int mId = 0;
    private boolean mIsPhone = true;
    private boolean mIsTahiti = false;
    private boolean mIsMakeMovieSupported = true;
    private boolean mIsSupportTemplate = true;
    /**
     * Loads the header album sets. It is created in onCreate, resumed and paused with the
     * fragment, and released in onDestroy.
     */
    DiscoverHeadDataLoader mHeadDataLoader = null;
    /**
     * Top pixel of the first visible list child at the previous scroll callback. The difference
     * between this value and the new top is the distance fed to the search view.
     */
    int mOldTop = 0;
    /**
     * Callbacks from the header loader. Both return early while the fragment is paused, so no
     * header view is touched between onPause and onResume.
     */
    private DiscoverHeadDataLoader.MediaSetListener mMediaSetListener = new DiscoverHeadDataLoader.MediaSetListener() {
        @Override
        public void onMediaSetLoad(DiscoverHeadDataLoader.AlbumSet albumSet) {
            if (!mIsActive) {
                return;
            }
            updateDiscoverAlbum(albumSet);
        }

        @Override
        public void onLoadFinished() {
            if (!mIsActive) {
                return;
            }
            // Once loading finishes, every album is applied again, not only those reported through
            // onMediaSetLoad. Rows whose counts fell to zero therefore get hidden, and the
            // empty-page state is then recomputed from the final data.
            int datasize = mHeadDataLoader.getDataSize();
            for (int i = 0; i < datasize; i++) {
                updateDiscoverAlbum(mHeadDataLoader.getData(i));
            }
            updateDiscoverIllustration();
        }
    };

    /**
     * Registered only when mSearchView exists (see onCreateView), which is why both callbacks use
     * mSearchView without a null check.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mSearchView.onScrollStateChanged(mSearchView, scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Lists with no children, or lists that cannot scroll in either direction, are skipped
            // because their top offset gives no movement to pass on.
            if (absListView != null && absListView.getChildCount() != 0) {
                if (absListView.canScrollVertically(1)
                        || absListView.canScrollVertically(-1)) {
                    View topView = absListView.getChildAt(0);
                    if (topView == null) {
                        return;
                    }
                    // The delta is positive when the content moves up. Example: mOldTop 0 and a
                    // new top of -30 give 30, which goes to onScrollby; with touch exploration on,
                    // that also marks the search view not important for accessibility, while a
                    // negative delta marks it important again.
                    mSearchView.onScrollby(mOldTop - topView.getTop());
                    if (AccessibilityUtils.isTouchExplorationEnabled(getContext())) {
                        int currentIndex = mOldTop - topView.getTop();
                        if (currentIndex < 0) {
                            AccessibilityUtils.setViewImportance(mSearchView,
                                    View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        } else if (currentIndex > 0) {
                            AccessibilityUtils.setViewImportance(mSearchView,
                                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        } else {
                            GalleryLog.debug(TAG, "not trigger by scrolled");
                        }
                    }
                    // Stored after use, so the next callback measures only its own step.
                    mOldTop = topView.getTop();
                } else {
                    GalleryLog.debug(TAG, "can not scroll vertically");
                }
            }
        }
    };


    /**
     * Lays out the empty-page illustration, image and text for the current window. It returns
     * early unless the view and activity exist, the tab is visible and not hidden, and the empty
     * page is not GONE, so measuring happens only when the illustration can be seen.
     */
    private void previewLoadIllustration() {
        Activity activity = getActivity();
        if (getView() == null || activity == null || !getUserVisibleHint() || isHidden()) {
            return;
        }
        if (mEmptyListView != null && mEmptyListView.getVisibility() == View.GONE) {
            return;
        }
        // The toolbar footer height is passed in so the illustration is sized to fit above the
        // footer.
        IllustrationLayoutParams layoutParams = EmptyPageLayoutUtils
                .preCalculateIllustrationLayoutParams(
                        activity, getToolBarFooterHeight(), true);
        EmptyPageLayoutUtils.setEmptyPageLayoutOrientation(activity, layoutParams,
                mEmptyDiscoverLayout);
        EmptyPageLayoutUtils.setIllustrationLayout(activity, layoutParams,
                R.drawable.img_gallery_illustration_discover_default,
                mEmptyDiscoverImageLayout, mEmptyDiscoverImage);
        EmptyPageLayoutUtils.setTextLayout(activity, layoutParams,
                mEmptyAlbumLayout, UIUtils.getDimen(activity, R.dimen.margin_24dp), DEFAULT_MARGIN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every return path after beginSection calls endSection, including the exit for missing
        // arguments below, so trace sections stay balanced.
        TraceControllerUtils.beginSection("DiscoverFragment.onCreate");
        super.onCreate(savedInstanceState);
        // These support flags decide which creation entries initCreateView shows. onResume reads
        // them again because editor support can change while the fragment lives.
        mIsMakeMovieSupported = VideoEditorUtils.isSupportMakeMovie();
        mIsSupportTemplate = VideoEditorUtils.isSupportTemplate(getContext());
        mIsPhone = !(ProductShape.isTabletProduct(getContext()));
        mIsTahiti = ProductShape.isLargeFoldableProduct();
        Bundle data = getArguments();
        // Without arguments there is no media path to load, so the host activity is finished
        // instead of building the screen.
        if (data == null) {
            TraceControllerUtils.endSection();
            Utils.safeFinishActivity(getActivity());
            return;
        }
        UIUtils.clearStatusBarTransFlag(getActivity());
        if (SystemPropertiesManager.getInstance().isDemoVendorOrCountryVersion()) {
            TuringUtils.startTuringService(getContext());
            GalleryLog.debug(TAG, "Demo version is detected and start the turing service");
        }
        String mediaPath = data.getString("media-path");
        // mMediaSet is null when the path resolves to nothing, and it is handed to
        // AlbumSetDataLoader as it is.
        mMediaSet = getGalleryContext().getDataManager().getMediaSet(mediaPath).orElse(null);
        boolean needLazyLoad = data.getBoolean("need-lazy-load");
        // Once the first-look flag is true it stays true. Otherwise it is true only when lazy
        // loading was not requested.
        if (mIsUserHaveFirstLook) {
            GalleryLog.debug(TAG, "init mUserHaveFirstLook true");
            mIsUserHaveFirstLook = true;
        } else {
            mIsUserHaveFirstLook = !needLazyLoad;
            GalleryLog
                    .debug(TAG, "init mUserHaveFirstLook " + mIsUserHaveFirstLook);
        }
        // The loaders and the list adapter must exist before onCreateView, which binds
        // mAlbumSetListAdapter to the ListView and its click listener.
        mAlbumSetDataLoader = new AlbumSetDataLoader(getActivity(), mMediaSet, DATA_CACHE_SIZE);
        mHeadDataLoader = new DiscoverHeadDataLoader(getActivity(),
                getGalleryContext().getDataManager(), getGalleryContext().getThreadPool(),
                AlbumSetSpec.DISCOVER_ALBUM_SPEC);
        mHeadDataLoader.setDataLoadListener(mMediaSetListener);
        mAlbumSetListAdapter = new PhotoShareMainDataAdapter(getActivity(), mAlbumSetDataLoader);
        myLoadingListener = new MyLoadingListener();
        mAlbumSetDataLoader.setLoadingListener(myLoadingListener);
        Context application = getGalleryContext().getAndroidContext();
        // The selected-photos model is built only when isOverseaVersion is false. Later code
        // checks mSelectedPhotos for null before using it.
        if (!isOverseaVersion()) {
            mSelectedPhotosModel = SelectedPhotoInfo.getInstance(
                    application, Product.isHuaweiProduct());
            mSelectedPhotos = new SelectedPhotos();
            mSelectedPhotos.setModel(mSelectedPhotosModel);
        }
        GalleryFaceUtils.clearNotInMediaMergeFaceDataAsync(30000);
        GalleryFaceUtils.clearNotInNormalSetCvRecordAsync(30000);
        GalleryFaceUtils.clearHiddenStatusAsync(30000);

        // Window padding is applied again each time the orientation switches between landscape and
        // portrait.
        addLandScapeChangeListener(isLandScape -> setWindowPadding(UI_FEATURE));
        TraceControllerUtils.endSection();
        // Registered here and removed in onDestroy. While registered, onListDevices refreshes the
        // search hint.
        DistributeSharePolicy.getDistributeShareFeatureInstance().
                addDistributedDeviceMonitorCallback(this);
        // Created last in onCreate. updateSearchViewText posts to this handler, and its first
        // caller runs from onCreateView, after this point.
        mHandler = new Handler();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        GalleryLog.debug(TAG, "DiscoverFragment isHidden : " + hidden);
    }

    @Override
    protected void onCreateModeCompleted(ActionBarStateBase mode) {
        // The search hint is refreshed only after the action bar mode has been created.
        super.onCreateModeCompleted(mode);
        updateSearchViewText();
    }

    @Override
    public void onNavigationBarChanged(boolean show, int height) {
        // A navigation bar change alters the usable area, so the header rows rebind, the creation
        // entries are resized and the illustration is laid out again.
        super.onNavigationBarChanged(show, height);
        if (mSelectedPhotosView != null) {
            mSelectedPhotosView.onNavigationBarChanged(show, height);
        }
        notifyRecyclerViewDataChanged();
        updateCreateView();
        previewLoadIllustration();
    }

    /**
     * Rebinds every header row that has been built. Rows not yet inflated are still null and are
     * skipped.
     */
    private void notifyRecyclerViewDataChanged() {
        if (mPlace != null && mPlace.mRecyclerItemViewAdapter != null) {
            mPlace.mRecyclerItemViewAdapter.notifyDataSetChanged();
        }
        if (mPeople != null && mPeople.mRecyclerItemViewAdapter != null) {
            mPeople.mRecyclerItemViewAdapter.notifyDataSetChanged();
        }
        if (mCategory != null && mCategory.mRecyclerItemViewAdapter != null) {
            mCategory.mRecyclerItemViewAdapter.notifyDataSetChanged();
        }
        if (mPhotoMode != null && mPhotoMode.mRecyclerItemViewAdapter != null) {
            mPhotoMode.mRecyclerItemViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void resumeMore() {
        // On resume the extra highlight refresh is the only work done here.
        notifyHighLevelHighLight();
    }

    /**
     * Inflates the selected-photos panel from its stub the first time the extension switch is on.
     * Later calls only show or hide the panel to follow the switch. Nothing happens when
     * isOverseaVersion is true, because no model was built in that case.
     */
    private void updateSelectedPhotosView() {
        Activity activity = getActivity();
        if (isOverseaVersion()) {
            return;
        }
        if (mPhotosView != null) {
            if (GallerySettingsUtils.isExtensionServiceSwitchOn(activity)) {
                mPhotosView.setVisibility(View.VISIBLE);
            } else {
                mPhotosView.setVisibility(View.GONE);
            }
        } else {
            // An activity is needed to find the stub. If mSelectedPhotosView already exists or the
            // switch is off, there is nothing to inflate.
            if (activity == null || mSelectedPhotosView != null
                    || !GallerySettingsUtils.isExtensionServiceSwitchOn(activity)) {
                return;
            }
            GalleryLog.debug(TAG, "updateSelectedPhotosView");
            View rootView = activity.findViewById(R.id.photoshare_head_selected_photos);
            ViewStub stub = (ViewStub) rootView;
            mPhotosView = stub.inflate();
            // If the inflated view is not the expected panel type, mPhotosView is still kept, so
            // later calls only toggle its visibility.
            if (mPhotosView instanceof InterfaceSelectedPhotosView) {
                mSelectedPhotosView = (InterfaceSelectedPhotosView) mPhotosView;
                mSelectedPhotosView.setModel(mSelectedPhotosModel);
                if (mSelectedPhotos != null) {
                    mSelectedPhotos.setView(mSelectedPhotosView);
                }
                mPhotosView.setVisibility(View.VISIBLE);
                mSelectedPhotosView.updateSelectedPhotoInfo();
            }
        }
    }

    /**
     * Applies one loaded album set to its header row, building the row on first use. If no
     * activity is available the field stays null and the next call tries again. STORY and
     * SEARCH_CATEGORY have no row here, and any other unknown entry throws.
     */
    final void updateDiscoverAlbum(DiscoverHeadDataLoader.AlbumSet album) {
        ClassifyViewHolder holder;
        int itemCount = album.getLoadedDataCount();
        switch (album.entry) {
            case PLACE:
                holder = checkViewHolder(mPlace, album, R.id.photoshare_head_place, true, false)
                        .orElse(null);
                mPlace = holder;
                if (holder == null) {
                    return;
                }
                mPlace.setMoreAvailable(itemCount > 0);
                break;
            case PEOPLE:
                holder = checkViewHolder(mPeople, album, R.id.photoshare_head_people, true, true)
                        .orElse(null);
                mPeople = holder;
                if (holder == null) {
                    return;
                }
                mPeople.setMoreAvailable(itemCount > 0);
                break;
            case STORY:
            case SEARCH_CATEGORY:
                return;
            case CATEGORY:
                holder = checkViewHolder(
                        mCategory, album, R.id.photoshare_head_category, true, false).orElse(null);
                mCategory = holder;
                if (holder == null) {
                    return;
                }
                mCategory.setMoreAvailable(itemCount > 0);
                break;
            case PHOTOMODE:
                holder = checkViewHolder(mPhotoMode, album, R.id.photoshare_head_photomode,
                        true, false).orElse(null);
                mPhotoMode = holder;
                if (holder == null) {
                    return;
                }
                mPhotoMode.setMoreAvailable(itemCount > 0);
                break;
            default:
                throw new UnsupportedOperationException("bad album " + album);
        }
        // A row with no items is hidden; setMoreAvailable above has already removed its more link
        // and arrow.
        holder.setVisible(itemCount > 0);
        // When only the covers changed, the adapter refreshes its item entry and the flag is
        // cleared, so a later load with unchanged covers takes the full setEntry path.
        if (album.isCoverUpdated()) {
            holder.mRecyclerItemViewAdapter.setItemEntry(album);
            album.setIsCoverUpdated(false);
        } else {
            holder.mRecyclerItemViewAdapter.setEntry(album, holder.mClassifyView);
        }
    }

    /**
     * Returns the existing holder unchanged, or inflates the row's ViewStub into a new holder with
     * its RecyclerView, adapter, click handling and title. Returns empty when there is no
     * activity. A ViewStub can inflate only once, so callers keep the result in their row field.
     */
    private Optional<ClassifyViewHolder> checkViewHolder(ClassifyViewHolder classifyViewHolder,
            final DiscoverHeadDataLoader.AlbumSet album, int layout, boolean hasMoreLayout,
            boolean isCropCircleLayout) {
        if (classifyViewHolder != null) {
            return Optional.of(classifyViewHolder);
        }
        Activity activity = getActivity();
        if (activity == null) {
            return Optional.empty();
        }
        ViewStub stub = activity.findViewById(layout);
        classifyViewHolder = new ClassifyViewHolder(stub.inflate(), album, hasMoreLayout);
        final MaxHeightRecyclerView classifyView = classifyViewHolder.mClassifyView;
        // Must be set before setRecyclerView, which reads mId to pick the adapter.
        mId = layout;
        setRecyclerView(classifyView, classifyViewHolder, album, activity, isCropCircleLayout);
        classifyViewHolder.mRecyclerItemViewAdapter.setOnItemClickListener(
                new RecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Clicks do nothing while the album has no loaded items or the position
                        // has no sub media set. Otherwise the click is reported and the detail
                        // screen opens.
                        if (view == null) {
                            return;
                        }
                        if (album.getLoadedDataCount() == 0) {
                            GalleryLog.debug(TAG, "album.getLoadedDataCount() == 0");
                            return;
                        }
                        MediaSet set = album.getSubMediaSet(position).orElse(null);
                        if (set == null) {
                            GalleryLog.verbose(TAG, "PhotoShareMainDataAdapter onItemClick set is null");
                            return;
                        }
                        ReportToBigDataUtils.reportForDiscoverAlbumSet(album, position);
                        GalleryLog.verbose(TAG, "PhotoShareMainDataAdapter Path " + set.getPath());
                        startPeopleActivity(set, album, view);
                    }

                    @Override
                    public void onItemNameClick(View view, int position) {
                    }
                });
        classifyViewHolder.mRecyclerItemViewAdapter.notifyDataSetChanged();
        classifyView.setAdapter(classifyViewHolder.mRecyclerItemViewAdapter);
        classifyViewHolder.mTitle.setText(getResources().getString(album.getAlbumName()));
        return Optional.of(classifyViewHolder);
    }

    /**
     * Opens the album behind a clicked row item: people items go to PeopleDetailAlbumActivity and
     * all others to PhotoShareAlbumActivity. local-only is true when photo sharing is unsupported
     * or the row is PLACE, so a PLACE item still gets true when sharing is supported. SINGLE_TOP
     * reuses a detail activity that is already on top.
     */
    final void startPeopleActivity(MediaSet set, DiscoverHeadDataLoader.AlbumSet album, View view) {
        Bundle data = new Bundle();
        data.putBoolean("get-content", false);
        data.putString("media-path", set.getPath().toString());
        data.putBoolean("local-only", !PhotoShareUtils.isSupportPhotoShare()
                || album.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PLACE);
        boolean isPeople = album.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PEOPLE;
        Intent intent = new Intent(view.getContext(), isPeople ? PeopleDetailAlbumActivity.class
                : PhotoShareAlbumActivity.class);
        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        GalleryUtils.startActivityCatchSecurityEx(view.getContext(), intent);
    }

    private void setRecyclerView(MaxHeightRecyclerView recyclerView,
            ClassifyViewHolder classifyViewHolder, DiscoverHeadDataLoader.AlbumSet album,
            final Activity activity, boolean isCropCircleLayout) {
        // canScrollHorizontally always returns true, so horizontal scrolling stays allowed even
        // when the creation branch switches this manager to vertical.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }
        };
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, DEFAULT_CACHE_SIZE);
        // The adapters take whether the item labels show: the crop-circle row (people) hides them.
        if (mId == R.id.photoshare_creation) {
            classifyViewHolder.mRecyclerItemViewAdapter =
                    new MyCreationRecyclerViewAdapter(activity, !isCropCircleLayout,
                            mIsPhone, mIsTahiti);
            recyclerView.setHasFixedSize(false);
            // The maximum height fits three rows: the width minus 48dp, divided by ALBUM_RATIO and
            // cast to int, then times 3, plus 4dp. Example: if dpToPixel(312) gives 936, then 936
            // / (4/3) = 702, times 3 = 2106, plus dpToPixel(4).
            recyclerView.setMaxHeight((int) (GalleryUtils.dpToPixel(getContext().getResources()
                    .getConfiguration().screenWidthDp - 48) / ALBUM_RATIO) * 3
                    + GalleryUtils.dpToPixel(4));

            boolean isFullDisplay = ProductShape.isFullDisplay();
            // Items stack vertically only in portrait, and only on phones that are not large
            // foldables or on large foldables without full display. In every other case the row
            // scrolls horizontally.
            boolean isHorizontal = ((mIsPhone && !mIsTahiti) || (mIsTahiti && !isFullDisplay));
            if (LayoutHelper.isPort() && isHorizontal) {
                manager.setOrientation(LinearLayoutManager.VERTICAL);
            } else {
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            }

            recyclerView.addItemDecoration(new MyCreationRecyclerViewAdapter.SpaceItemDecoration(
                    GalleryUtils.dpToPixel(2), activity));
        } else {
            // Plain rows always scroll horizontally. Their size is declared fixed, so adapter
            // updates do not resize the RecyclerView itself.
            classifyViewHolder.mRecyclerItemViewAdapter = new RecyclerViewAdapter(album, activity,
                    !isCropCircleLayout, mIsPhone, mIsTahiti);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new
                    RecyclerViewAdapter.SpaceItemDecoration(GalleryUtils.dpToPixel(2)));
        }
        recyclerView.setLayoutManager(manager);
        // Nested scrolling is off, so vertical scrolling stays with the outer ListView.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TraceControllerUtils.beginSection("DiscoverFragment.onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        mActionBar = getGalleryActionBar();
        initCreateView();
        TraceControllerUtils.endSection();

        if (mHeadView == null) {
            GalleryLog.error(TAG, "onViewCreated() mHeadView is null");
            return;
        }
        if (mSearchView == null) {
            GalleryLog.error(TAG, "onViewCreated() mSearchView is null");
            return;
        }
        if (mInnerSearchView == null) {
            GalleryLog.error(TAG, "onViewCreated() mInnerSearchView is null");
            return;
        }
        FontScaleUtils.setSearchViewTextSize(getContext(), mSearchView);
        // The placeholder stub in the header takes the measured height of the search view, so the
        // header reserves that much space for it.
        View stubView = mHeadView.findViewById(R.id.viewstubForSearchView);
        UIUtils.setViewWidthAndHeight(
                stubView, ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getMeasuredHeight(mSearchView));
        // Runs after the creation entries are inflated, because it looks up their labels in the
        // head view.
        adjustTextViewMenu();
    }

    /**
     * Scales a creation label for large fonts. On devices that are neither tablets nor large
     * foldables, the label also fills its parent's height and gets a FONT_SCALE_VIEW_HEIGHT
     * margin: on the top only for the older editor layout, and on all four sides otherwise.
     */
    private void adjustTextView(TextView view) {
        if (view == null) {
            return;
        }
        FontScaleUtils.adjustFontSize(getContext(), view);
        if (!ProductShape.isTablet() && !ProductShape.isLargeFoldableProduct()) {
            UIUtils.setViewHeight(view, ViewGroup.LayoutParams.MATCH_PARENT);
            int height = UIUtils.dp2Px(getContext(), FONT_SCALE_VIEW_HEIGHT);
            if (VideoEditorController.isLessThanPetalClipMinVersionCode(getContext())) {
                UIUtils.setViewMargin(view, 0, height, 0, 0);
            } else {
                UIUtils.setViewMargin(view, height, height, height, height);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        TraceControllerUtils.beginSection("DiscoverFragment.onCreateView");
        mView = inflater.inflate(R.layout.photoshare_main_list, container, false);
        mAlbumSetList = mView.findViewById(R.id.photoshare_list);
        mEmptyDiscoverLayout = mView.findViewById(R.id.empty_discover_layout);
        mEmptyAlbumLayout = mView.findViewById(R.id.empty_discover_text_layout);
        mEmptyDiscoverImageLayout = mView.findViewById(R.id.empty_discover_image_layout);
        mEmptyDiscoverImage = mView.findViewById(R.id.empty_discover_image);
        mAlbumSetListAdapter.setAdapterView(mAlbumSetList);
        mAlbumSetListAdapter.setOnClickListener(this);
        // The header is inflated without a parent; addHeaderView below attaches it to the list.
        mHeadView = inflater.inflate(R.layout.discover_list_head, null);
        // Search needs the system search switch, feature support in the app process and a product
        // shape that is not home vision. Otherwise the placeholder stub is hidden and mSearchView
        // stays null.
        if (SystemPropertiesManager.getInstance().isSearchEnable()
                && SearchFeatureWrapper.getInstanceInAppProcess(getActivity()).isSupported()
                && !ProductShape.isHomeVision()) {
            initSearchView();
        } else {
            mHeadView.findViewById(R.id.viewstubForSearchView)
                .setVisibility(View.GONE);
        }
        // The header and footer are added before setAdapter, so the list wraps the adapter
        // together with them from the start.
        mAlbumSetList.addHeaderView(mHeadView);
        mAlbumSetList.setAdapter(mAlbumSetListAdapter);
        mEmptyListView = mView.findViewById(R.id.list_empty_discover);
        mFooterView = inflater.inflate(R.layout.blank_footer_view, mAlbumSetList, false);
        mFooterView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mAlbumSetList.setFooterDividersEnabled(false);
        mAlbumSetList.addFooterView(mFooterView);
        // Outside multi-window mode the empty page consumes touches so they do not reach the views
        // below it. In multi-window mode it lets them pass.
        mEmptyListView.setOnTouchListener((v, event) -> {
                return !MultiWindowStatusHolder.isInMultiWindowMode();
             });
        setWindowPadding(UI_FEATURE, mView);
        updateFooterViewHeight();
        mAlbumSetList.setOnTouchListener(new ListViewTouchListener());
        TraceControllerUtils.endSection();
        // The scroll listener is set only when search exists, which matches its unchecked use of
        // mSearchView.
        if (mSearchView != null) {
            mAlbumSetList.setOnScrollListener(mOnScrollListener);
        }
        // When the font scale is at its limit, the scrollbar is pushed down by the large-font
        // action bar height so it starts below the bar.
        if (FontScaleUtils.isScaleHitLimit(getContext())) {
            UIUtils.setViewMargin(mView.findViewById(R.id.scrollbar), 0,
                    getContext().getResources().getDimensionPixelSize(
                            R.dimen.action_bar_height_bigfont), 0, 0);
        }
        UIUtils.bindHwScrollBarView(mAlbumSetList,
                (HwScrollbarView) mView.findViewById(R.id.scrollbar));
        AppBarUtils.attachReactiveEffect(mAlbumSetList, getGalleryActionBar());
        return mView;
    }

    /**
     * Creation entries need template or movie support together with the extension service switch.
     * When the switch is off, neither support flag matters.
     */
    private boolean isMyCreationSupported() {
        return (mIsSupportTemplate || mIsMakeMovieSupported)
                && GallerySettingsUtils.isExtensionServiceSwitchOn(getContext());
    }

    /**
     * Inflates the creation entry stub for the current editor version and wires its three entries.
     * changeBottomMargin runs first, even when creation is unsupported. Because a stub inflates
     * only once, onResume calls this only while the entry view cannot be found.
     */
    private void initCreateView() {
        changeBottomMargin();
        if (!isMyCreationSupported()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        ViewStub stub;
        if (mHeadView != null) {
            // The older and newer editor layouts use separate stubs with separate view ids; each
            // later step checks the same version test to pick matching ids.
            if (VideoEditorController.isLessThanPetalClipMinVersionCode(getContext())) {
                stub = mHeadView.findViewById(R.id.dicover_creation_entry_old);
            } else {
                stub = mHeadView.findViewById(R.id.dicover_creation_entry);
            }
            stub.inflate();
        }
        GalleryLog.debug(TAG, "initCreateView");
        // The height depends on multi-window mode, so it is computed here and again in
        // updateCreateView when the window changes.
        int height = getCreateViewHeight(getActivity().isInMultiWindowMode());
        if (VideoEditorController.isLessThanPetalClipMinVersionCode(getContext())) {
            setOldClickEvent(height);
        } else {
            setClickEvent(height);
        }
    }

    /**
     * Wires the newer editor layout: template, video editor and collage entries. When an entry is
     * unsupported, setParamsForCreateView hides it and returns empty, so no listener is attached.
     * The collage entry is always passed as allowed.
     */
    private void setClickEvent(int height) {
        Optional<View> viewOptional = setParamsForCreateView(height,
                R.id.template_creation, R.id.template_text, mIsSupportTemplate);
        viewOptional.ifPresent((view) -> {
            view.setOnClickListener((view1) -> {
                // If the download dialog was shown, the launch is skipped and the user first
                // completes that dialog.
                if (VideoEditorController.showDownloadVideoEditorDialog(
                        getContext(), "TemplateCreation")) {
                    return;
                }
                ReportToBigDataUtils.report(600);
                VideoEditorUtils.startStoryTemplateActivity(getActivity());
            });
        });
        viewOptional = setParamsForCreateView(height,
                R.id.video_editor_frame, R.id.video_editor_text, mIsMakeMovieSupported);
        viewOptional.ifPresent((view) -> {
            view.setOnClickListener((view1) -> {
                if (VideoEditorController
                        .showDownloadVideoEditorDialog(getContext(), "VideoEditor")) {
                    return;
                }
                // Checked after the download dialog, so a quick second tap cannot start the editor
                // app twice.
                if (SafeClickUtils.isFastDoubleClick()) {
                    return;
                }
                VideoEditorUtils.startPetalClipApp(getActivity());
                ReportToBigDataUtils.report(647);
            });
        });

        viewOptional = setParamsForCreateView(height, R.id.puzzle_creation,
                R.id.collages_text, true);
        viewOptional.ifPresent((view) -> {
            view.setOnClickListener((view1) -> {
                mCollagesFeatureWrapper.startSelectMaterialActivity(getActivity());
            });
        });
    }

    /**
     * Same wiring as setClickEvent, but for the older editor layout, where the second entry opens
     * album slot selection instead of the editor app.
     */
    private void setOldClickEvent(int height) {
        Optional<View> viewOptional = setParamsForCreateView(height,
                R.id.template_creation_old, R.id.template_text_old, mIsSupportTemplate);
        viewOptional.ifPresent((view) -> {
            view.setOnClickListener((view1) -> {
                if (VideoEditorController.showDownloadVideoEditorDialog(
                        getContext(), "TemplateCreation")) {
                    return;
                }
                ReportToBigDataUtils.report(600);
                VideoEditorUtils.startStoryTemplateActivity(getActivity());
            });
        });
        viewOptional = setParamsForCreateView(height,
                R.id.free_creation, R.id.free_text, mIsMakeMovieSupported);
        viewOptional.ifPresent((view) -> {
            view.setOnClickListener((view1) -> {
                if (VideoEditorController
                        .showDownloadVideoEditorDialog(getContext(), "FreeCreation")) {
                    return;
                }
                GalleryUtils.startSelectSlotAlbumActivity(getActivity());
            });
        });

        viewOptional = setParamsForCreateView(height, R.id.puzzle_creation_old,
                R.id.collages_text_old, true);
        viewOptional.ifPresent((view) -> {
            view.setOnClickListener((view1) -> {
                mCollagesFeatureWrapper.startSelectMaterialActivity(getActivity());
            });
        });
    }

    /**
     * Applies the current height again to the three entry views of the active layout. It is called
     * on navigation bar, configuration and multi-window changes, and it is skipped when creation
     * is unsupported.
     */
    private void updateCreateView() {
        if (!isMyCreationSupported()) {
            return;
        }
        if (getActivity() != null) {
            int height = getCreateViewHeight(getActivity().isInMultiWindowMode());
            if (VideoEditorController.isLessThanPetalClipMinVersionCode(getContext())) {
                updateParamsForCreateView(mHeadView, height, R.id.template_creation_old);
                updateParamsForCreateView(mHeadView, height, R.id.free_creation);
                updateParamsForCreateView(mHeadView, height, R.id.puzzle_creation_old);
            } else {
                updateParamsForCreateView(mHeadView, height, R.id.template_creation);
                updateParamsForCreateView(mHeadView, height, R.id.video_editor_frame);
                updateParamsForCreateView(mHeadView, height, R.id.puzzle_creation);
            }
        }
    }

    /**
     * Full-size windows get a fixed 151dp. Portrait phones without full display, phones in split
     * screen, and suspension windows get a third of the width left after two system dimensions and
     * a 4dp gutter, or MATCH_PARENT for the older editor layout or at the font-scale limit.
     * Example: width 1080, dimensions 48 and 24, gutter 12 give (1080-48-24-12)/3 = 332.
     */
    private int getCreateViewHeight(boolean isInMutilWindowMode) {
        boolean isSplitViewShowMinimum = mIsPhone && !ProductShape.isFullDisplay()
                && LayoutHelper.isPort();
        boolean splitScreen = mIsPhone && isInMutilWindowMode;
        int height = 0;
        if (!(isSplitViewShowMinimum || splitScreen
                || MultiWindowStatusHolder.isInSuspensionWindowMode())) {
            height = GalleryUtils.dpToPixel(151);
        } else {
            int horizontalPadding = UIUtils.getSystemDimen(getContext(), 33620168);
            int leftRightGutter = UIUtils.getSystemDimen(getContext(), 33620170);
            int gutter = GalleryUtils.dpToPixel(4);
            int resultWidth = (LayoutHelper.getWindowWidth(getContext()) - horizontalPadding
                    - leftRightGutter - gutter) / 3;
            if (VideoEditorController.isLessThanPetalClipMinVersionCode(getContext())
                    || FontScaleUtils.isScaleHitLimit(getContext())) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                height = resultWidth;
            }
        }
        return height;
    }

    /**
     * Shows the entry at the given height and returns it so a listener can be attached, or hides
     * it and returns empty when it is not allowed. Also returns empty when there is no head view.
     * Under an RTL layout, the label icons are mirrored first.
     */
    private Optional<View> setParamsForCreateView(int height, int headItem, int textViewId,
            boolean hasCreateAuthority) {
        if (mHeadView == null) {
            return Optional.empty();
        }
        View view = mHeadView.findViewById(headItem);
        if (hasCreateAuthority) {
            if (GalleryUtils.isLayoutRTL()) {
                setRtlTextView(textViewId);
            }
            view.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
            return Optional.of(view);
        } else {
            view.setVisibility(View.GONE);
            return Optional.empty();
        }
    }

    /**
     * Marks each compound drawable of the label as auto-mirrored and RTL, so icons flip with the
     * text. Empty drawable slots are skipped.
     */
    private void setRtlTextView(int textViewId) {
        TextView textView = mHeadView.findViewById(textViewId);
        if (textView == null) {
            return;
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                drawable.setAutoMirrored(true);
            }
        }
    }

    /**
     * Changes only the height; the visibility set earlier by setParamsForCreateView is left as it
     * is.
     */
    private void updateParamsForCreateView(View headView, int height, int imagedViewId) {
        if (headView == null) {
            GalleryLog.error(TAG, "updateParamsForCreateView() headView is null");
            return;
        }
        View view = headView.findViewById(imagedViewId);
        if (view == null) {
            GalleryLog.error(TAG, "updateParamsForCreateView() imagedView not found");
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * The search view is found in the root view, not in the header. The inner search field is
     * looked up last, and updateSearchViewText reads it later from a posted task.
     */
    private void initSearchView() {
        GalleryLog.debug(TAG, "initSearchView");
        mSearchView = mView.findViewById(R.id.search_view_layout_photoshare_main_list);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.initialize();
        updateSearchViewText();
        UIUtils.initSearchViewContentDescription(mSearchView, false);
        mInnerSearchView = mSearchView.findViewById(R.id.discoverInnerSearchView);
    }

    @Override
    protected StatusNaviBarColorController.MODE getStatusNaviBarMode() {

        return StatusNaviBarColorController.MODE.DISCLOSE;

    }

    /**
     * While the empty page is visible, both the action bar and its panel are hidden. Otherwise a
     * tab mode is entered with NONE and the settings action, and NORMAL_SHOWING_MENU_NUMBER sets
     * how many are shown.
     */
    @Override
    protected void createActionMode() {
        if (mEmptyListView.getVisibility() == View.VISIBLE) {
            getGalleryActionBar().setActionBarVisible(false);
            getGalleryActionBar().setActionPanelVisible(false);
        } else {
            TraceControllerUtils.beginSection("DiscoverFragment.createActionBar");
            ArrayList<Action> menu = new ArrayList<>();
            menu.add(Action.NONE);
            menu.add(Action.PHOTOSHARE_SETTINGS);
            TabMode tabMode = mActionBar.enterTabMode(false)
                    .orElse(null);
            if (tabMode != null) {
                tabMode.setMenu(NORMAL_SHOWING_MENU_NUMBER, menu.toArray(new Action[0]));
                tabMode.show();
            }
            TraceControllerUtils.endSection();
        }
    }

    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.debug(TAG, "id = " + action);
        switch (action) {
            case PHOTOSHARE_SETTINGS:
                GalleryUtils.startActivityCatchSecurityEx(getActivity(), new Intent(getActivity(),
                        GallerySettings.class));
                // Opening settings is also reported, with a property naming the screen it was
                // opened from.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("GallerySettings", "FromCloudView");
                ReportToBigDataUtils.report(218, jsonObject.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Backs up the loader data, releases the header loader and removes the device callback
     * registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAlbumSetDataLoader.backupData();
        if (mHeadDataLoader != null) {
            mHeadDataLoader.destory();
        }
        DistributeSharePolicy.getDistributeShareFeatureInstance().
                removeDistributedDeviceMonitorCallback(this);

    }

    /**
     * mIsActive is set before the header loader resumes, so callbacks from its fresh loads are not
     * dropped.
     */
    @Override
    public void onResume() {
        TraceControllerUtils.beginSection("DiscoverFragment.onResume");
        super.onResume();
        mIsActive = true;
        if (mHeadDataLoader != null) {
            mHeadDataLoader.resume();
        }
        GalleryLog.debug(TAG, "onResume");
        mAlbumSetDataLoader.resume();
        GalleryLog.debug(TAG, "mUserHaveFirstLook:" + mIsUserHaveFirstLook);
        mAlbumSetListAdapter.resume();
        // The selected-photos panel is checked on every resume, because the extension switch may
        // have changed while the fragment was paused.
        updateSelectedPhotosView();
        if (mSelectedPhotos != null) {
            mSelectedPhotos.onResume(getContext());
        }
        GalleryFaceUtils
                .clearNotInNormalSetMergeFaceDataAsync(30000);
        TraceControllerUtils.endSection();
        updateSearchViewText();

        // Support flags are read again, then the creation entry for the current editor version is
        // shown or hidden and the other version's entry is hidden. If the current entry was never
        // inflated, initCreateView inflates it.
        mIsMakeMovieSupported = VideoEditorUtils.isSupportMakeMovie();
        mIsSupportTemplate = VideoEditorUtils.isSupportTemplate(getContext());
        if (mHeadView == null) {
            return;
        }
        View imageView;
        if (VideoEditorController.isLessThanPetalClipMinVersionCode(getContext())) {
            imageView = mHeadView.findViewById(R.id.discover_create_old);
            if (mHeadView.findViewById(R.id.discover_create) != null) {
                mHeadView.findViewById(R.id.discover_create).setVisibility(View.GONE);
            }
        } else {
            imageView = mHeadView.findViewById(R.id.discover_create);
            if (mHeadView.findViewById(R.id.discover_create_old) != null) {
                mHeadView.findViewById(R.id.discover_create_old).setVisibility(View.GONE);
            }
        }
        if (imageView != null) {
            imageView.setVisibility(isMyCreationSupported() ? View.VISIBLE : View.GONE);
            changeBottomMargin();
        } else {
            initCreateView();
        }
        adjustTextViewMenu();
    }

    /**
     * Runs only when the font scale is at its limit, and at most once for each layout variant
     * thanks to the two flags. Both onViewCreated and onResume call it.
     */
    private void adjustTextViewMenu() {
        if (!FontScaleUtils.isScaleHitLimit(getContext())) {
            return;
        }
        if (VideoEditorController.isLessThanPetalClipMinVersionCode(getContext())) {
            if (hasAdjustTextView) {
                return;
            }
            adjustTextView(mHeadView.findViewById(R.id.template_text_old));
            adjustTextView(mHeadView.findViewById(R.id.free_text));
            adjustTextView(mHeadView.findViewById(R.id.collages_text_old));
            hasAdjustTextView = true;
        } else {
            if (hasAdjustTextViewOld) {
                return;
            }
            adjustTextView(mHeadView.findViewById(R.id.template_text));
            adjustTextView(mHeadView.findViewById(R.id.video_editor_text));
            adjustTextView(mHeadView.findViewById(R.id.collages_text));
            hasAdjustTextViewOld = true;
        }
    }

    /**
     * The adapter count is recomputed before notifying, so the list rebinds with the new
     * configuration. The illustration is refreshed only under the same conditions that allow the
     * empty page in updateDiscoverIllustration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mAlbumSetListAdapter.setCount();
        mAlbumSetListAdapter.notifyDataSetChanged();
        notifyRecyclerViewDataChanged();
        setWindowPadding(UI_FEATURE);
        super.onConfigurationChanged(newConfig);
        if ((isOverseaVersion() && !isMyCreationSupported())
                || !GallerySettingsUtils.isExtensionServiceSwitchOn(getContext())) {
            previewLoadIllustration();
        }
        updateCreateView();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Entering or leaving multi-window changes the available width, so padding, header rows
        // and creation entry heights are all refreshed.
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        setWindowPadding(UI_FEATURE);
        notifyRecyclerViewDataChanged();
        updateCreateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mIsActive is cleared right away, so loader callbacks that arrive after this point are
        // ignored.
        mIsActive = false;
        mAlbumSetDataLoader.pause();
        mAlbumSetListAdapter.pause();
        if (mHeadDataLoader != null) {
            mHeadDataLoader.pause();
        }
        if (mSelectedPhotos != null) {
            mSelectedPhotos.onPause();
        }
    }

    /**
     * Shows the empty page when no header album has items and either isOverseaVersion holds
     * without creation support or the extension switch is off. Example: switch off and every count
     * zero hides the list and action bar; one album with one item shows the list. Leaving the
     * empty page clears the image drawable.
     */
    final void updateDiscoverIllustration() {
        boolean isSwitchOn = GallerySettingsUtils.isExtensionServiceSwitchOn(getContext());
        boolean isNoCreateExtension = isOverseaVersion() && !isMyCreationSupported();
        if (isDataEmpty() && (isNoCreateExtension || !isSwitchOn)) {
            getGalleryActionBar().setActionBarVisible(false);
            updateViewVisibility(mSearchView, false);
            mAlbumSetList.setVisibility(View.GONE);
            mEmptyListView.setVisibility(View.VISIBLE);
            previewLoadIllustration();
        } else {
            getGalleryActionBar().setActionBarVisible(true);
            updateViewVisibility(mSearchView, true);
            mAlbumSetList.setVisibility(View.VISIBLE);
            mEmptyListView.setVisibility(View.GONE);
            if (mEmptyDiscoverImage != null) {
                mEmptyDiscoverImage.setImageDrawable(null);
            }
        }
        // The action bar is rebuilt after the visibility change, because createActionMode reads
        // whether the empty page is visible.
        if (isValid()) {
            createActionBar();
        }
    }

    private void updateViewVisibility(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Returns true when there is no loader, and false as soon as one album has at least one loaded
     * item.
     */
    private boolean isDataEmpty() {
        if (mHeadDataLoader == null) {
            return true;
        }
        int dataSize = mHeadDataLoader.getDataSize();
        for (int i = 0; i < dataSize; i++) {
            if (mHeadDataLoader.getData(i).getLoadedDataCount() > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onListDevices(int count) {
        GalleryLog.debug(TAG, "onListDevices count:" + count);
        updateSearchViewText();
    }

    @Override
    protected void onUserSelected(boolean selected) {
        super.onUserSelected(selected);
        if (selected) {
            if ((isOverseaVersion() && !isMyCreationSupported()) || !GallerySettingsUtils
                    .isExtensionServiceSwitchOn(getContext())) {
                previewLoadIllustration();
            }
            // While paused, unfreezing is skipped; onResume resumes the loaders instead.
            if (mIsActive) {
                if (mHeadDataLoader != null) {
                    mHeadDataLoader.unfreeze();
                }
                if (mAlbumSetDataLoader != null) {
                    mAlbumSetDataLoader.unfreeze();
                }
            }
            GalleryFaceUtils.clearNotInNormalSetMergeFaceDataAsync(30000);
        } else {
            if (mHeadDataLoader != null) {
                mHeadDataLoader.freeze();
            }
            if (mAlbumSetDataLoader != null) {
                mAlbumSetDataLoader.freeze();
            }
        }
        if (selected) {
            notifyHighLevelHighLight();
        }
    }

    @Override
    protected void onUserReSelected() {
        GalleryLog.debug(TAG, "scroll To Top");
        if (mAlbumSetList != null) {
            mAlbumSetList.setSelection(0);
            if (mSearchView != null) {
                mSearchView.show(false);
            }
        }
    }

    /**
     * True when the build is not the Chinese version or selected photos are not supported. The
     * same test decides whether the selected-photos panel and model exist.
     */
    private boolean isOverseaVersion() {
        return !GalleryUtils.IS_CHINESE_VERSION
                || !SystemPropertiesManager.getInstance().isSupportSelectedPhotos();
    }

    /**
     * The work is posted, so it runs after the current call returns. Support is checked again at
     * run time, using the activity captured when the task was posted.
     */
    private void updateSearchViewText() {
        FragmentActivity activity = getActivity();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SearchFeatureWrapper.getInstanceInAppProcess(activity).isSupported()) {
                    SearchFeatureWrapper.getInstanceInAppProcess(activity)
                            .updateMainSearchViewQueryHint(getGalleryContext(), mInnerSearchView);
                }
            }
        });
    }

    @Override
    protected void onActionBarDrag(int finalState, int expectState, int curArea) {
        if (curArea == 0
                && mSearchView != null && !mSearchView.isSearchViewShow()) {
            mSearchView.show(false);
        }
    }

    /**
     * Only the bottom margin of the search placeholder changes: zero without creation support, or
     * a system dimension with it. mHeadView is read without a check, so this must run after
     * onCreateView.
     */
    private void changeBottomMargin() {
        if (!isMyCreationSupported()) {
            UIUtils.setViewMargin(mHeadView.findViewById(R.id.viewstubForSearchView),
                    DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
        } else {
            UIUtils.setViewMargin(mHeadView.findViewById(R.id.viewstubForSearchView),
                    DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, UIUtils.getSystemDimen(
                            getActivity(), 33620185));
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        return true;
    }

    /**
     * Relays album-set loader progress to the list adapter. Only the finished event does work.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            // The count is updated before the notify, so the list binds against the new size,
            // whether or not loading failed.
            mAlbumSetListAdapter.setCount();
            mAlbumSetListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onVisibleRangeLoadFinished() {
        }
    }

    /**
     * One header row: title, more text, arrow and horizontal content. It also handles clicks on
     * its label, which open the full list for that album set.
     */
    private static class ClassifyViewHolder implements View.OnClickListener {
        private static final float LAYOUT_PARAMS_WEIGHT_ONE = 1f;
        private static final int LAYOUT_PARAMS_WIDTH_ZERO = 0;

        private RecyclerViewAdapter mRecyclerItemViewAdapter;
        private final DiscoverHeadDataLoader.AlbumSet mAlbumSet;
        private final ImageView mArrow;
        private final MaxHeightRecyclerView mClassifyView;
        private final LinearLayout mLabelRoot;
        private final TextView mMore;
        private final View mRoot;
        private final TextView mTitle;

        /**
         * The more text, arrow and label click are shown only when hasMoreLayout is set. At the
         * font-scale limit, the label stacks vertically and the more text takes the remaining
         * width, aligned to the start.
         */
        private ClassifyViewHolder(View root, DiscoverHeadDataLoader.AlbumSet album, boolean hasMoreLayout) {
            mRoot = root;
            mAlbumSet = album;
            mTitle = root.findViewById(R.id.classify_title);
            mMore = root.findViewById(R.id.classify_more);
            mArrow = root.findViewById(R.id.classify_arrow);
            mClassifyView = root.findViewById(R.id.classify_content);
            mLabelRoot = root.findViewById(R.id.discover_classify_layout_label_root);
            if (mLabelRoot != null) {
                mLabelRoot.setOnClickListener(hasMoreLayout ? this : null);
            }
            if (mMore != null) {
                mMore.setVisibility(hasMoreLayout ? View.VISIBLE : View.GONE);
            }
            if (mArrow != null) {
                mArrow.setVisibility(hasMoreLayout ? View.VISIBLE : View.GONE);
            }
            if (FontScaleUtils.isScaleHitLimit(GalleryUtils.getContext())) {
                if (mLabelRoot != null) {
                    mLabelRoot.setOrientation(LinearLayout.VERTICAL);
                }
                LinearLayout titleAndRedDotView = root.findViewById(R.id.title_and_red_dot);
                LinearLayout labelRootView = root.findViewById(R.id.classify_root);
                UIUtils.setViewWidthAndHeight(titleAndRedDotView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                UIUtils.setViewWidthAndHeight(labelRootView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                UIUtils.setViewWidthAndHeight(mMore,
                        LAYOUT_PARAMS_WIDTH_ZERO, ViewGroup.LayoutParams.WRAP_CONTENT);
                UIUtils.setViewWeight(mMore, LAYOUT_PARAMS_WEIGHT_ONE);
                UIUtils.setViewGravity(mMore, Gravity.START);
            }
        }

        /**
         * Unlike the constructor, this assumes the label root, more text and arrow all exist in
         * the row layout.
         */
        void setMoreAvailable(boolean enable) {
            if (enable) {
                mLabelRoot.setOnClickListener(this);
                mMore.setVisibility(View.VISIBLE);
                mArrow.setVisibility(View.VISIBLE);
            } else {
                mLabelRoot.setOnClickListener(null);
                mMore.setVisibility(View.GONE);
                mArrow.setVisibility(View.GONE);
            }
        }

        public void setVisible(boolean visible) {
            mRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            Bundle data = new Bundle();
            ReportToBigDataUtils.reportForDiscoverAlbumSet(mAlbumSet);
            DiscoverHeadDataLoader.reportDiscoverClickMore(mAlbumSet.entry);
            data.putBoolean("support-rename",
                    mAlbumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PEOPLE);
            data.putBoolean("local-only", !PhotoShareUtils.isSupportPhotoShare()
                    || mAlbumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PLACE);
            boolean isPeople = mAlbumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PEOPLE;
            String path = isPeople ? DataManager.getPeopleAlbumSetPath()
                    : mAlbumSet.getMediaSetPath();
            data.putBoolean("actionbar_support_mapalbum",
                    mAlbumSet.entry == DiscoverHeadDataLoader.DiscoverAlbumSet.PLACE);
            ReportToBigDataUtils.report(225);
            data.putInt("album-id", mAlbumSet.getAlbumName());
            data.putString("media-path", path);
            Intent intent = new Intent(view.getContext(), isPeople ? PhotoShareTagAlbumSetActivity
                    .class : DiscoverMoreAlbumActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(data);
            GalleryUtils.startActivityCatchSecurityEx(view.getContext(), intent);
        }
    }

    /**
     * Turns nested scrolling of the list on or off during a drag, depending on the action bar's
     * expanded status. It never consumes events itself.
     */
    private class ListViewTouchListener implements View.OnTouchListener {
        private float mCurrentY = 0;
        private float mFirstY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Without an action bar there is nothing to coordinate with, so the event passes
            // through.
            boolean isSupportAppBarAnimation = mActionBar != null;
            if (!isSupportAppBarAnimation) {
                return false;
            }
            if (event == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mFirstY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int state = mActionBar.getExpandedStatus();
                    // A negative status leaves nested scrolling as it is.
                    if (state < 0) {
                        return false;
                    }
                    mCurrentY = event.getY();
                    // A downward drag while the status is 0 disables nested scrolling; any other
                    // status enables it.
                    if (mCurrentY > mFirstY) {
                        // down
                        if (state == 0) {
                            mAlbumSetList.setNestedScrollingEnabled(false);
                        } else {
                            mAlbumSetList.setNestedScrollingEnabled(true);
                        }

                    }
                    // An upward drag while the status is 2 disables nested scrolling; any other
                    // status enables it.
                    if (mFirstY > mCurrentY) {
                        // up
                        if (state == 2) {
                            mAlbumSetList.setNestedScrollingEnabled(false);
                        } else {
                            mAlbumSetList.setNestedScrollingEnabled(true);
                        }
                    }
                    // Reset on each move, so the direction is judged per move step rather than
                    // from the initial touch.
                    mFirstY = mCurrentY;
                    break;
                default:
                    break;
            }
            // Always false, so the ListView still receives and scrolls with every event.
            return false;
        }
    }
}
