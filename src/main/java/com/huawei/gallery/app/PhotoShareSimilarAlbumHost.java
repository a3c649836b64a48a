/*
 * Runs the screen where the user picks face albums similar to a current album and merges them with
 * it. Setup reads the current album from the fragment arguments. It then builds a grid of
 * candidate albums, and CheckedChangeListener turns checkbox clicks into entries in
 * mPathIndexList. OK checks connectivity, submits a MergeTask with the current album's path
 * followed by the checked ones, reports counts and finishes the activity. Back instead writes the
 * unchecked albums to the face album table as excluded tags before finishing. Configuration and
 * multi-window changes recompute the grid span count and the relation text margins.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.data.utils.DataSourceTypeUtils;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.huawei.gallery.ablumlist.dataloader.GridAlbumSetDataLoader;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.data.MergeTask;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photoshare.ui.PhotoShareSimilarAlbumDataAdapter;
import com.huawei.gallery.photoshare.ui.PhotoShareSimilarLayoutManager;
import com.huawei.gallery.photoshare.ui.PortraitCropProcessor;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PeopleSimilarUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.view.config.Config;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * workflow for people similar album
 */
public class PhotoShareSimilarAlbumHost extends AbsAlbumFragment {
    public static final int CONTENT_END_FOR_PHONE = 16;
    public static final int CONTENT_END_FOR_PAD = 32;
    public static final int DATA_CACHE_SIZE = 64;
    static final String TAG = LogTags.getListAlbumSet("PhotoShareTagAlbumSetHost");
    private static final int LISTENER_INIT_CAPACITY = 10;
    private static final int THUMB_SIZE = 512;
    private PhotoShareSimilarAlbumDataAdapter mDataAdapter;
    /**
     * Loads the candidate albums of mMediaSet, and positions in mPathIndexList index into it. It
     * is only built when mMediaSet is non-null, which is why onResume and onPause check that
     * first.
     */
    private GridAlbumSetDataLoader mSetDataLoader;
    /**
     * The current album, looked up from the "media-item-path" argument. It stays null when the
     * argument is empty or the data manager has no set for that path.
     */
    private MediaSet mExcludeMediaSet;
    private TextView mTvRelationView;
    private int mSourceType;
    private RecyclerView mGridPhotoView;
    /**
     * Package-visible so GridItemDecoration can read the span count. It is created once, in
     * decorateView.
     */
    GridLayoutManager mLayoutManager;
    /**
     * Adapter positions of the checked candidate albums, in the order they were checked.
     * CheckedChangeListener toggles the entries, and the merge, report and exclude steps read
     * them. It stays null if onCreate returns early.
     */
    List<Integer> mPathIndexList;
    private int mSpanCount;
    private boolean mIsPort = true;
    private Activity mContext;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mContext = getActivity();
        // Without an activity or arguments the method stops before setupParams, so mPathIndexList
        // and mExcludeMediaSet remain null.
        if (mContext == null || mData == null) {
            GalleryLog.debug(TAG, "invalid data");
            return;
        }
        setupParams();
        mPathIndexList = new ArrayList<>();
        // An activity that is not a GalleryContext is finished here, but only after setupParams
        // has already run.
        if (!(mContext instanceof GalleryContext)) {
            GalleryLog.error(TAG, "wrong context.");
            mContext.finish();
        }
    }

    private void setupParams() {
        // The source type is kept for checkNetWorkStatus, where two values skip the connectivity
        // check.
        mSourceType = DataSourceTypeUtils.identifySourceType(mMediaSet);
        // current similar album
        String filePath = BundleUtils.getString(mData, "media-item-path", null);
        if (!TextUtils.isEmpty(filePath)) {
            Path curSetPath = Path.fromString(filePath);
            mExcludeMediaSet = getGalleryContext().getDataManager().getMediaSet(curSetPath)
                    .orElse(null);
        }
    }

    @Override
    protected void createActionMode() {
        ActionMode actionMode = getGalleryActionBar().enterActionMode(false).orElse(null);
        if (actionMode == null) {
            return; // in case fail to enter action mode, cannot get actionmode, avoid null
        }
        actionMode.setLeftAction(Action.BACK);
        actionMode.setRightAction(Action.OK);
        actionMode.setGravity(Gravity.CENTER);
        actionMode.setTitle(getResources().getString(R.string.check_similar_portrait));
        actionMode.setSupportDoubleFace(false);
        actionMode.show();
    }

    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.debugToDfs("PEOPLE_ALBUM", TAG, "onActionItemClicked action:" + action);
        switch (action) {
            case OK:
                // With nothing checked, OK does nothing and the screen stays open. Otherwise the
                // activity is finished after processTagOperation returns, even when it stopped
                // early for lack of network.
                if (mPathIndexList.size() == 0) {
                    return;
                }
                // combine album.
                processTagOperation();
                // finish current Activity.
                Objects.requireNonNull(this.getActivity()).finish();
                break;
            case BACK:
                onBackPressed();
                break;
            default:
                // more action delegate to abstractalbumfragement
                super.onActionItemClicked(action);
        }
    }

    private void processTagOperation() {
        boolean isNetWorkAvailable = checkNetWorkStatus();
        // Without network a toast is shown, and nothing is merged or reported.
        if (!isNetWorkAvailable) {
            return;
        }
        // The merge runs on the activity's thread pool, using the current album's name and the
        // list from getSelected.
        if (mContext instanceof AbstractGalleryActivity) {
            ((AbstractGalleryActivity) mContext).getThreadPool()
                    .submit(new MergeTask(mExcludeMediaSet.getAblumName(), getSelected(),
                            getGalleryContext()));
        } else {
            GalleryLog.error(TAG, "context is not AbstractGalleryActivity");
        }
        JsonObject extraMessage = new JsonObject();
        // showAlbumNum counts the current album plus the checked ones, so it equals
        // mPathIndexList.size() + 1.
        int showAlbumNum = getSelected().size();
        extraMessage.addProperty("CombineAlbumNum", showAlbumNum);
        extraMessage.addProperty("Type", "PORTRAIT");
        ReportToBigDataUtils.report(191, extraMessage.toString());
        if (mExcludeMediaSet instanceof GalleryMediaTimegroupAlbum) {
            String relation = ((GalleryMediaTimegroupAlbum) mExcludeMediaSet)
                .getRelationShipInfo();
            if (TextUtils.isEmpty(relation)) {
                relation = "";
            } else {
                relation = PeopleSimilarUtils.getRelationString(relation);
            }
            // The third argument is the number of unchecked candidates. With 5 candidates and 2
            // checked, showAlbumNum is 3 and 5 - 3 + 1 = 3. An empty relation is reported as an
            // empty string.
            ReportToBigDataUtils.reportSimilarAlbumConfirm(relation, showAlbumNum,
                    mSetDataLoader.size() - showAlbumNum + 1, getSelectedPictureNums());
        }
    }

    private List<Path> getSelected() {
        // Index 0 is always the current album, and the rest follow mPathIndexList order. For
        // example, current album A with checked positions [2, 0] gives [A, set 2, set 0].
        List<Path> selected = new ArrayList<>(LISTENER_INIT_CAPACITY);
        selected.add(mExcludeMediaSet.getPath());
        int size = mPathIndexList.size();
        for (int i = 0; i < size; i++) {
            int pos = mPathIndexList.get(i);
            selected.add(mSetDataLoader.getMediaSet(pos).getPath());
        }
        GalleryLog.debug(TAG, "selected size = " + selected.size());
        return selected;
    }

    private int getSelectedPictureNums() {
        // Sums the item counts of the current album and each checked album. For example, 10 + 4 +
        // 6 = 20 with two albums checked.
        int selectPictureNum = mExcludeMediaSet.getMediaItemCount();
        for (int i = 0; i < mPathIndexList.size(); i++) {
            int pos = mPathIndexList.get(i);
            selectPictureNum += mSetDataLoader.getMediaSet(pos).getMediaItemCount();
        }
        return selectPictureNum;
    }

    private void excludeSimilarAlbums() {
        // Only face category albums have a group id to key the exclude row, so any other album
        // returns without writing anything.
        if (! (mExcludeMediaSet instanceof DiscoverLocalCategoryFace)) {
            return;
        }
        // current album
        String curGroupId = ((DiscoverLocalCategoryFace) mExcludeMediaSet).getGroupId();
        String excludeTagId = "";
        // get exclude tag from db
        try (Cursor c = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI, new String[] {"exclude_tag_id"},
            "tag_id = ? ", new String[] {curGroupId}, null)) {
            // Only the first matching row is read. With no row, a null cursor or a null column
            // value, excludeTagId counts as empty, which means there is no history.
            if (c != null && c.moveToNext()) {
                excludeTagId = c.getString(0);
                GalleryLog.debug(TAG, "history excludeTagId is : " + excludeTagId);
            }
        }

        int faceCount = mSetDataLoader.size();
        StringBuffer excludeBuffer = new StringBuffer();
        for (int i = 0; i < faceCount; i++) {
            // exclude unselected albums
            if (!mPathIndexList.contains(i)) {
                // The path suffix is the id written into exclude_tag_id. When history exists,
                // membership is a substring test on the stored string, not a split on '|'.
                String excludeAlbumId = mSetDataLoader.getMediaSet(i).getPath().getSuffix();
                // get new exclude tags: all when there is no history, otherwise only those already in it
                if (TextUtils.isEmpty(excludeTagId)
                        || (!TextUtils.isEmpty(excludeTagId) && excludeTagId.contains(excludeAlbumId))) {
                    // Ids are joined with '|'. Unchecked suffixes 7 and 9 give "7|9" when there is
                    // no history. With history "9|12", only "9" is kept.
                    if (TextUtils.isEmpty(excludeBuffer)) {
                        excludeBuffer.append(excludeAlbumId);
                    } else {
                        excludeBuffer.append("|").append(excludeAlbumId);
                    }
                }
            }
        }

        // When no id qualifies, the row is left untouched, so the similar field is not reset
        // either.
        if (TextUtils.isEmpty(excludeBuffer)) {
            return;
        }
        GalleryLog.debug(TAG, "excludeTagId is : " + excludeBuffer.toString());
        ContentValues contentValues = new ContentValues();
        // update exclude tags to db
        contentValues.put("exclude_tag_id", excludeBuffer.toString());
        // reset the similar field at the same time
        contentValues.put("similar", "");
        int update = GalleryDatabaseUtils.update(GalleryFaceAlbum.URI,
                contentValues, "tag_id = ? ",
                new String[] {curGroupId});
        if (update > 0) {
            GalleryLog.debug(TAG, update + "size is exclude updated");
        }
    }

    @Override
    protected boolean needMultiWindowFocusChangeCallback() {
        return true;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragShareView =
                inflater.inflate(R.layout.fragment_photoshare_similar_albumset, container, false);
        ViewStub viewStub = fragShareView.findViewById(R.id.list_albumset_new);
        mTvRelationView = fragShareView.findViewById(R.id.tv_relation);
        mGridPhotoView =  GalleryViewLoader.loadAlbumSetRecyclerView(viewStub);
        // Each side's padding subtracts half the item gap, because GridItemDecoration adds half a
        // gap to the left and right of every cell. This lines the outer cells up with the card
        // start and end dimensions.
        mGridPhotoView.setPadding(UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_start)
                - UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_middle) / 2, 0,
                UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_end)
                        - UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_middle) / 2, 0);
        String netWorkInfo;
        String relation = "";
        if (mExcludeMediaSet instanceof GalleryMediaTimegroupAlbum) {
            relation = ((GalleryMediaTimegroupAlbum) mExcludeMediaSet).getRelationShipInfo();
        }
        // Without relationship info, the album name fills the message. Otherwise
        // PeopleSimilarUtils converts the relation before it is formatted in.
        if (TextUtils.isEmpty(relation)) {
            relation = mExcludeMediaSet.getAblumName();
        } else {
            relation = PeopleSimilarUtils.getRelationString(relation);
        }

        netWorkInfo = String.format(Locale.ROOT, mContext.getString(R.string.select_relation_photo_message), relation);
        TextView tvDesc = fragShareView.findViewById(R.id.tv_relation);
        tvDesc.setText(netWorkInfo);

        MediaItem mediaItem = mExcludeMediaSet.getCoverMediaItem().orElse(null);
        SimpleDraweeView shareAlbumCoverView =
                fragShareView.findViewById(R.id.album_cover_image);
        String thumbLocalPath = FrescoUtils.getThumbnailPath(mediaItem);
        // The cover is only loaded for a face category album that has a cover item. It goes
        // through PortraitCropProcessor with the group id and the item rotation, at THUMB_SIZE.
        // Otherwise the cover view is left without an image.
        if (mediaItem != null && (mExcludeMediaSet instanceof DiscoverLocalCategoryFace)) {
            DiscoverLocalCategoryFace category = (DiscoverLocalCategoryFace) mExcludeMediaSet;
            ImageLoader request = new ImageLoader.Builder(shareAlbumCoverView,
                    mediaItem, thumbLocalPath).setProcessor(
                    new PortraitCropProcessor(mediaItem, category.getGroupId(),
                            mediaItem.getRotation()))
                    .setSize(THUMB_SIZE)
                    .build();
            request.loadImage();
        }
        UIUtils.bindHwScrollBarView(mGridPhotoView, fragShareView.findViewById(R.id.scrollbar));
        // Hands the grid to the base fragment as its main recycler view.
        mMainRecyclerView = mGridPhotoView;
        return fragShareView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mMediaSet is the source of candidates. Without it the activity closes and the loader is
        // never built.
        if (mMediaSet == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        mSetDataLoader = new GridAlbumSetDataLoader(mContext, mMediaSet, DATA_CACHE_SIZE);
        mSetDataLoader.setContentEnd(getContentEnd());
        mSetDataLoader.setLoadFace(true);

        mDataAdapter = new PhotoShareSimilarAlbumDataAdapter(mContext, mSetDataLoader);
        // The listener holds the host itself, so checkbox clicks change mPathIndexList directly.
        mDataAdapter.setOnCheckedChangeListener(new CheckedChangeListener(this));
        initRelationTextView();
        // decorateView must run after the adapter is created, because it attaches mDataAdapter and
        // passes it to the layout manager.
        decorateView();
    }

    private int getContentEnd() {
        // Tablets and large foldables get 32 and everything else gets 16, which is passed to the
        // loader as its content end.
        return ProductShape.isTabletProduct(mContext)
                || ProductShape.isLargeFoldableProduct() ? CONTENT_END_FOR_PAD
                : CONTENT_END_FOR_PHONE;
    }

    @Override
    protected void setWindowPadding(int windowMode, View view, int orientation) {
        if (view == null) {
            return;
        }
        // Bottom padding is the navigation bar height when the bar is shown, plus a system
        // dimension. Top padding clears the action bar and the status bar.
        int bottomPadding = LayoutHelper.isNavigationBarShow() ? LayoutHelper.getNavigationBarHeight() : 0;
        bottomPadding += UIUtils.getSystemDimen(mContext, 33620187);
        view.setPadding(0, mActionBar.getActionBarHeight() + LayoutHelper.getStatusBarHeight(), 0,
                bottomPadding);
    }

    @Override
    public boolean onBackPressed() {
        // exclude the album which user not chosen
        excludeSimilarAlbums();
        // Returns true so the back press counts as handled once the exclusions are written.
        Utils.safeFinishActivity(mActivity);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The span count and the relation margins both depend on orientation, so both are redone.
        updateSpanCount();
        initRelationTextView();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        updateSpanCount();
    }

    private void initRelationTextView() {
        if (mTvRelationView == null) {
            return;
        }
        // Margins change only when the text view sits in a LinearLayout. Portrait uses larger top
        // and bottom margins than landscape.
        if (mTvRelationView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvRelationView
                    .getLayoutParams();
            if (LayoutHelper.isPort()) {
                params.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_28dp);
                params.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.listalbum_item_margin_48dp);
            } else {
                params.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
                params.bottomMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
            }
            mTvRelationView.setLayoutParams(params);
        }
    }

    private void updateSpanCount() {
        mIsPort = LayoutHelper.isPort();
        int spanCount = Config.PhotoShareTagAlbumSetPage.get(mContext).
                getSlotCountWithMultiWindow(mContext, mIsPort);
        // The new span count is recorded and, if the layout manager already exists, passed to it.
        // notifyDataSetChanged then rebinds every cell.
        mSpanCount = spanCount;
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(spanCount);
        }
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    private boolean checkNetWorkStatus() {
        // Two source type values count as connected without asking NetworkUtils. Otherwise, a
        // missing network shows a short toast.
        boolean isNet = mSourceType == 20
                || mSourceType == 24
                || NetworkUtils.isNetworkConnected(mContext);
        if (!isNet) {
            ContextedUtils.showToastQuickly(mContext, R.string.photoshare_toast_nonetwork,
                    Toast.LENGTH_SHORT);
        }
        return isNet;
    }

    private void decorateView() {
        mGridPhotoView.setAdapter(mDataAdapter);
        mIsPort = LayoutHelper.isPort();
        mSpanCount = Config.PhotoShareTagAlbumSetPage.get(mContext).
                getSlotCountWithMultiWindow(mContext, mIsPort);
        // The first call builds the layout manager, the decoration and the pool settings. Later
        // calls only change the span count, so the decoration is added only once.
        if (mLayoutManager == null) {
            mLayoutManager = new PhotoShareSimilarLayoutManager(mContext,
                    mSpanCount, mDataAdapter);
            mGridPhotoView.setLayoutManager(mLayoutManager);
            int itemGap = UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_middle);
            // Half the gap goes on each side of a cell, so two neighbours add up to one full gap.
            int itemMarginLeft = itemGap / 2;
            mGridPhotoView.addItemDecoration(new GridItemDecoration(this, itemMarginLeft, itemGap));
            // Disables the item view cache and pools up to 20 views of the discover_more_albumset
            // view type for reuse.
            mGridPhotoView.setItemViewCacheSize(0);
            mGridPhotoView.getRecycledViewPool().setMaxRecycledViews(
                    R.layout.discover_more_albumset, 20);
        } else {
            mLayoutManager.setSpanCount(mSpanCount);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMediaSet == null) {
            return;
        }
        // The guard matches onViewCreated, which only builds the loader when mMediaSet is
        // non-null. Loading then follows the fragment's resume and pause.
        mSetDataLoader.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMediaSet == null) {
            return;
        }
        mSetDataLoader.pause();
    }
}
