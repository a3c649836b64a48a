/*
 * Shows a live-photo section in the photo-more panel. When the current item passes
 * CinemaGraphUtils.isItemValid, it fills a horizontal RecyclerView through a LivePhotoAdapter, and
 * a LivePhotoPresenter analyzes the item and reports back through analyzedResult and loadData. A
 * local live photo that fails that check gets a learn-more card instead, which a shared-preference
 * flag can hide for good. Every other item hides the section. getView must run before start,
 * because start only toggles an existing view, resume re-runs analysis, pause stops adapter
 * callbacks and the toast, and destroy clears the presenter.
 */
package com.huawei.gallery.photomore.livephoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.cinemagraph.CinemaGraphUtils;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.gallery.photomore.PhotoMoreUtils;
import com.huawei.gallery.photomore.livephoto.interfaces.OnItemClickListener;
import com.huawei.gallery.photomore.livephoto.interfaces.ViewCallBack;
import com.huawei.gallery.photomore.livephoto.model.bean.AnalyzedInfo;
import com.huawei.gallery.photomore.livephoto.model.bean.LivePhotoBean;
import com.huawei.gallery.photomore.livephoto.presenter.LivePhotoPresenter;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.TipsJumpHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.photos.R;

import java.util.List;
import java.util.Optional;

public class LivePhotoPlugin extends PhotoInfoPlugin implements OnItemClickListener, ViewCallBack {
    private static final String TAG = LogTags.getLivePhotoTag(LivePhotoPlugin.class.getSimpleName());

    /**
     * Shared-preference key set to true by the "not remind" button, after which the
     * unsupported-item card stays hidden on later starts and resumes.
     */
    private static final String KEY_OLD_VERSION = "live_photo_old_version";
    /**
     * Passed together with TIPS_TYPE to TipsJumpHelper.jumpToTipsDetail by both learn-more links.
     */
    private static final String TIPS_FUN_NUM = "SF-10044606_f028";
    private static final int TIPS_TYPE = 53;
    private static final int ITEM_ADD_ANIMATION_DURATION = 300;
    /**
     * Minimum gap in milliseconds between two "generating" toasts raised by onItemClick.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;

    private final Context mContext;
    private final PhotoInfoManager mPhotoInfoManager;
    private View mView;
    private View mRoot;
    private RecyclerView mRecyclerView;
    private LivePhotoAdapter mLivePhotoAdapter;
    private LivePhotoPresenter mPresenter;
    /**
     * Holds the last bitmap from setPhotoInfoBitmap that was non-null and not recycled, and is
     * handed to the presenter on each initData.
     */
    private Bitmap mOriginThumbnail;
    private CardView mCardView;
    private long mLastClickTime = 0;

    /**
     * Scrolls the list to whatever position the adapter reports through its state callback.
     */
    private final LivePhotoAdapter.OnStateListener mListener = position -> {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(position);
        }
    };

    public LivePhotoPlugin(Context context, PhotoInfoManager photoInfoManager) {
        super(context, photoInfoManager);

        mContext = context;
        mPhotoInfoManager = photoInfoManager;
    }

    @Override
    public View getView() {
        // The layout is inflated once, kept, and starts GONE, so nothing shows until start or
        // notSupportCinemaGraph picks a variant.
        if (mView == null) {
            mView = View.inflate(mContext, R.layout.photomore_live_photo_layout, null);
            mView.setVisibility(View.GONE);
        }
        return mView;
    }

    @Override
    public void setPhotoInfoBitmap(Bitmap bitmap, int standardWidth) {
        // A null or recycled bitmap is ignored, so the previous thumbnail stays in place.
        if (bitmap != null && !bitmap.isRecycled()) {
            mOriginThumbnail = bitmap;
        } else {
            GalleryLog.debug(TAG, "bitmap is null or recycled.");
        }
    }

    @Override
    public void start() {
        super.start();

        // There are three outcomes: a valid item builds the list, an invalid local live photo
        // shows the card, and any other item hides the section.
        if (!CinemaGraphUtils.isItemValid(mMediaItem)) {
            if (!PhotoMoreUtils.isLivePhoto(mMediaItem) || !CinemaGraphUtils.isLocalImage(mMediaItem)) {
                GalleryLog.debug(TAG, "MediaItem is not valid CinemaGraph item");
                notifyVisibilityChange(false);
            } else {
                GalleryLog.debug(TAG, "Not Support CinemaGraph item is: "
                        + LogUtils.garbleFileName(mMediaItem.getDisplayName()));
                notSupportCinemaGraph();
            }
            return;
        }
        // If getView has not run yet, the section is reported hidden instead of shown.
        if (mView == null) {
            GalleryLog.debug(TAG, "View is null");
            notifyVisibilityChange(false);
            return;
        }
        mView.setVisibility(View.VISIBLE);
        // Brings the list root back and hides the card in case an earlier item left the
        // unsupported variant showing.
        Optional.ofNullable(mRoot).ifPresent(root -> root.setVisibility(View.VISIBLE));
        Optional.ofNullable(mCardView).ifPresent(card -> card.setVisibility(View.GONE));
        // The presenter is created once and reused across starts, and it calls back into this
        // plugin as its ViewCallBack.
        if (mPresenter == null) {
            mPresenter = new LivePhotoPresenter(mContext, this);
        }
        initView();
    }

    private void notSupportCinemaGraph() {
        if (mView == null) {
            return;
        }
        // Once the user has chosen "not remind", the card is hidden and the section reported
        // invisible.
        if (SharePreferenceUtils.getBoolean(mContext, KEY_OLD_VERSION, false)) {
            mView.setVisibility(View.GONE);
            notifyVisibilityChange(false);
            return;
        }
        mView.setVisibility(View.VISIBLE);
        notifyVisibilityChange(true);
        // The root and the card are stored so that a later start can switch back to the list
        // variant.
        mRoot = mView.findViewById(R.id.cinema_graph_root);
        mRoot.setVisibility(View.GONE);
        mCardView = (CardView) mView.findViewById(R.id.photomore_live_photo_learn);
        mCardView.setVisibility(View.VISIBLE);
        TextView mLearnMoreTv = (TextView) mCardView.findViewById(R.id.learn_more);
        // The learn-more link is visible only when TipsJumpHelper reports that tips are supported.
        setVisibility(mLearnMoreTv, TipsJumpHelper.supportTips(mContext));
        mLearnMoreTv.setOnClickListener(v -> startLearnMore());
        mCardView.findViewById(R.id.learn_not_remind).setOnClickListener(v -> startNotRemind());
    }

    private void setVisibility(View view, boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        Optional.ofNullable(view).ifPresent(layout -> layout.setVisibility(visibility));
    }

    private void startLearnMore() {
        TipsJumpHelper.jumpToTipsDetail(mContext, TIPS_FUN_NUM, TIPS_TYPE);
    }

    /**
     * Hides the section immediately and persists the flag, so notSupportCinemaGraph hides it for
     * later items too.
     */
    private void startNotRemind() {
        notifyVisibilityChange(false);
        Optional.ofNullable(mView).ifPresent(view -> view.setVisibility(View.GONE));
        SharePreferenceUtils.putBoolean(mContext, KEY_OLD_VERSION, true);
    }

    private void initView() {
        // Both fields must exist, which start ensures by creating the presenter just before
        // calling this.
        if (mView == null || mPresenter == null) {
            return ;
        }
        // Setup runs only on the first call, and later starts reuse the adapter and only refresh
        // data.
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.cinema_graph_content);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            // Each item gets a card-middle gap on its trailing side through DividerItemDecoration.
            int margin = UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_middle);
            DividerItemDecoration divider = new DividerItemDecoration(margin);
            mRecyclerView.addItemDecoration(divider);
            mLivePhotoAdapter = new LivePhotoAdapter(mContext, mPhotoInfoManager);
            // Item clicks come back to this plugin's onItemClick, and scroll requests go to
            // mListener.
            mLivePhotoAdapter.setListener(this);
            mLivePhotoAdapter.setOnStateListener(mListener);
            mRecyclerView.setAdapter(mLivePhotoAdapter);
            ItemAnimator animator = new ItemAnimator();
            animator.setAddDuration(ITEM_ADD_ANIMATION_DURATION);
            mRecyclerView.setItemAnimator(animator);
        }
        TextView learnMore = (TextView) mView.findViewById(R.id.cinema_graph_learn_more);
        setVisibility(learnMore, TipsJumpHelper.supportTips(mContext));
        learnMore.setOnClickListener(v -> startLearnMore());
        adaptToBigFont();
        notifyVisibilityChange(true);
        // initData must come before analyzeLivePhoto, and the results arrive through
        // analyzedResult and loadData.
        mPresenter.initData(mMediaItem, mOriginThumbnail);
        mPresenter.analyzeLivePhoto();
    }

    private void adaptToBigFont() {
        // Layout is left untouched when the view is missing or INVISIBLE.
        if (mView == null || mView.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (mContext == null) {
            return;
        }
        // At the font-scale limit the title row stacks vertically and the link aligns left,
        // otherwise the row is horizontal with the link on the right.
        boolean isScaleHitLimit = FontScaleUtils.isScaleHitLimit(mContext);
        Optional.ofNullable(mView.findViewById(R.id.cinema_graph_title_layout)).ifPresent(layout -> {
            if (layout instanceof LinearLayout) {
                ((LinearLayout) layout).setOrientation(isScaleHitLimit ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }
        });
        Optional.ofNullable(mView.findViewById(R.id.cinema_graph_learn_more)).ifPresent(layout -> {
            if (layout instanceof TextView) {
                ((TextView) layout).setGravity(isScaleHitLimit ? Gravity.LEFT : Gravity.RIGHT);
            }
        });
    }

    @Override
    public void resume() {
        super.resume();
        // Re-analysis happens only in photo-more mode for a valid item, and the adapter releases
        // its resources before the presenter is re-initialized with the current item and
        // thumbnail.
        if (mPhotoInfoManager != null && mPhotoInfoManager.isInPhotoMoreMode()
                && CinemaGraphUtils.isItemValid(mMediaItem)) {
            if (mLivePhotoAdapter != null) {
                mLivePhotoAdapter.releaseResource(false);
            }
            if (mPresenter != null) {
                mPresenter.initData(mMediaItem, mOriginThumbnail);
                mPresenter.analyzeLivePhoto();
            }
        } else if (!CinemaGraphUtils.isItemValid(mMediaItem)
                && PhotoMoreUtils.isLivePhoto(mMediaItem) && CinemaGraphUtils.isLocalImage(mMediaItem)) {
            notSupportCinemaGraph();
        }
    }

    @Override
    public void pause() {
        super.pause();

        // Stops pending adapter callbacks and dismisses any toast while the panel is paused.
        if (mLivePhotoAdapter != null) {
            mLivePhotoAdapter.removeCallbacksAndMessages();
        }
        ContextedUtils.hideToast(mContext);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mPresenter != null) {
            mPresenter.clear();
        }
    }

    @Override
    public void onItemClick(int position) {
        if (mLivePhotoAdapter == null) {
            GalleryLog.error(TAG, "onItemClick: adapter is null");
            return ;
        }
        // When checkClickValid returns true the click ends here with a toast and no selection.
        if (mLivePhotoAdapter.checkClickValid(position)) {
            // throttle the "generating" toast on repeated clicks
            if (System.currentTimeMillis() - mLastClickTime >= FAST_CLICK_DELAY_TIME) {
                ContextedUtils.showToastQuickly(mContext, R.string.photomore_cg_generate, Toast.LENGTH_SHORT);
                // The timer resets only when a toast shows, so clicks at 0, 600 and 1000 ms
                // produce toasts at 0 and 1000 ms.
                mLastClickTime = System.currentTimeMillis();
            }
            return ;
        }
        if (mRecyclerView != null) {
            // Screen readers hear the adapter's description of the chosen item.
            mRecyclerView.announceForAccessibility(mLivePhotoAdapter.getAnnounceString(position));
        }
        // The presenter records the selection before leavePhotoMore closes the panel.
        if (mPresenter != null) {
            mPresenter.updateSelected(position);
        }
        mPhotoInfoManager.leavePhotoMore(true, 1);
    }

    @Override
    public void analyzedResult(AnalyzedInfo info) {
        // Presenter results are dropped if the adapter has not been built by initView yet.
        if (mLivePhotoAdapter != null) {
            mLivePhotoAdapter.handleAnalyzedResult(info);
        }
    }

    @Override
    public void loadData(List<LivePhotoBean> list, boolean displayProgress, boolean updateOneItem) {
        // The two flags are passed straight to the adapter, which decides how to refresh.
        if (mLivePhotoAdapter != null) {
            mLivePhotoAdapter.setDataChanged(list, displayProgress, updateOneItem);
        }
    }

    @Override
    public boolean isSupportScrollLeftAndRight() {
        return true;
    }

    /**
     * Puts mDivider spacing on each item's trailing side, the right in left-to-right layouts and
     * the left in RTL, so a margin of 16 px in LTR gives left 0 and right 16.
     */
    static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final int mDivider;

        DividerItemDecoration(int margin) {
            mDivider = margin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The superclass runs first, and both horizontal sides are then overwritten.
            super.getItemOffsets(outRect, view, parent, state);
            if (GalleryUtils.isLayoutRTL()) {
                outRect.left = mDivider;
                outRect.right = 0;
            } else {
                outRect.left = 0;
                outRect.right = mDivider;
            }
        }
    }
}
