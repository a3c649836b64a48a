/*
 * Drives a three-card picker that shows one photo three ways: a default still, a looping video and
 * a cinemagraph video, each card muted and looping once its video path is known. Bound holders and
 * per-card video paths sit in two fixed three-slot lists indexed by card position. While a card's
 * video is still being made, a main-thread Handler steps a mask drawable's level from 0 to 100
 * with a slow delay. When handleAnalyzedResult delivers the path, the steps switch to a short
 * delay, and the final step starts playback and a circle-expand reveal. Leaving the screen reports
 * the selected card's path to the photo info manager and releases every video, mask and pending
 * message.
 */
package com.huawei.gallery.photomore.livephoto.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.ui.VideoTextureView;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.livephoto.interfaces.OnItemClickListener;
import com.huawei.gallery.photomore.livephoto.model.bean.AnalyzedInfo;
import com.huawei.gallery.photomore.livephoto.model.bean.LivePhotoBean;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class LivePhotoAdapter extends RecyclerView.Adapter<LivePhotoAdapter.LivePhotoViewHolder>
        implements Handler.Callback {
    /**
     * Duration in milliseconds shared by the thumbnail fade-out and the mask's circle-expand
     * reveal.
     */
    private static final int ANIMATION_DURATION = 500;

    private static final int MSG_START_LOOP_MASK_ANIM = 100;

    private static final int MSG_START_CINEMA_GRAPH_MASK_ANIM = 101;

    /**
     * Delay in milliseconds between mask steps once the card's video path has arrived, so the
     * remaining progress finishes quickly.
     */
    private static final int DELAY = 2;

    /**
     * Delay in milliseconds between mask steps while the video is still pending; 101 steps at this
     * pace take roughly four seconds.
     */
    private static final int DELAY_MILLIS = 40;

    private static final float SCALE_RATIO_DEFAULT = 0.33f;

    /**
     * Upper end of the Drawable level range; progress 0..100 is scaled onto 0..1000, so progress
     * 50 gives level 500.
     */
    private static final int MAX_LEVEL = 1000;

    private static final int MAX_PROGRESS = 100;

    private static final String TAG = LogTags.getLivePhotoTag("LivePhotoAdapter");

    private static final int COUNT = 3;

    private static final String COMMA = ",";

    private static final int ROTATION_270 = 270;

    private static final int ROTATION_90 = 90;

    private static final int NUM_TWO = 2;

    /**
     * Beans in card order, replaced as a whole by setDataChanged; index 0 also supplies the
     * thumbnail whose aspect ratio sizes every card.
     */
    private final List<LivePhotoBean> mLivePhotoBean = new ArrayList<>();

    private final Context mContext;

    private final PhotoInfoManager mPhotoInfoManager;

    private final Handler mHandler;

    /**
     * Video path for each card position, where an empty string means the card's video is not
     * ready; slot 0 is never set by handleAnalyzedResult, so the default card never starts video
     * playback.
     */
    private final List<String> mPath;

    /**
     * Holder bound at each card position, or null; onBindViewHolder fills it, so bound positions
     * must stay within 0..2, and releaseResource nulls every slot.
     */
    private List<LivePhotoViewHolder> mHolders;

    /**
     * Card size in pixels computed from the first thumbnail's aspect ratio; cards, video views and
     * mask bounds all reuse it.
     */
    private int mScaledWidth;

    private int mScaledHeight;

    private OnStateListener mOnStateListener;

    /**
     * Position of the selected card; a click, handleAnalyzedResult or the default of 0 sets it,
     * and the checkbox, content description and leave report all read it.
     */
    int mSelected = 0;

    /**
     * Last mask progress reached per card, kept so noticeVideoPlay can resume the mask run from
     * there instead of restarting at 0.
     */
    private int mCgProgress;

    private int mLoopProgress;

    /**
     * Set once a card's path arrives during a mask run; it switches that card's mask steps to the
     * short delay and keeps the notice from repeating until resetState clears it.
     */
    private boolean mIsLoopNotice = false;

    private boolean mIsCgNotice = false;

    private int mRotation;

    /**
     * True once analysis has finished; with mIsAnalyzing it decides whether attaching a card plays
     * video directly and whether a blurred thumbnail is shown.
     */
    boolean mIsAnalyzed;

    private boolean mIsAnalyzing;

    private String mGenerating = "";

    private String mSelectedStr = "";

    private String mNotSelected = "";

    OnItemClickListener mListener;

    /**
     * Maps each card kind to its fixed adapter position: 0, 1 and COUNT - 1 = 2.
     */
    enum Card {
        DEFAULT(0),

        LOOP(1),

        CINEMA_GRAPH(COUNT - 1);

        private int position;

        Card(int pos) {
            this.position = pos;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * The Handler runs on the main looper with this adapter as its callback, so every mask step
     * and view change happens on the UI thread.
     */
    public LivePhotoAdapter(Context context, PhotoInfoManager photoInfoManager) {
        this.mContext = context;
        this.mPhotoInfoManager = photoInfoManager;
        this.mHandler = new Handler(Looper.getMainLooper(), this);
        // Both lists are pre-sized to three slots so set(position, ...) works for every card
        // position before anything is bound.
        mHolders = new ArrayList<>(Arrays.asList(null, null, null));
        mPath = new ArrayList<>(Arrays.asList("", "", ""));
        // On leaving the screen, the selected card's path (empty for the default card) goes to the
        // manager before releaseResource clears the paths.
        this.mPhotoInfoManager.setLeavePhotoMoreListener(() -> {
            if (!ListUtil.indexOutOfRange(mPath, mSelected)) {
                this.mPhotoInfoManager.onCinemaGraphSelected(mPath.get(mSelected));
            }
            releaseResource(true);
        });
        initStrings();
    }

    public void setOnStateListener(OnStateListener listener) {
        this.mOnStateListener = listener;
    }

    /**
     * 更新数据
     *
     * @param livePhotoBean LivePhotoBean
     */
    public void setDataChanged(List<LivePhotoBean> livePhotoBean, boolean isAnalyzed,
            boolean isAnalyzing) {
        if (livePhotoBean == null || livePhotoBean.isEmpty()) {
            GalleryLog.debug(TAG, "livePhotoBean is empty");
            return;
        }
        mIsAnalyzed = isAnalyzed;
        mIsAnalyzing = isAnalyzing;
        this.mLivePhotoBean.clear();
        this.mLivePhotoBean.addAll(livePhotoBean);
        Bitmap bitmap = this.mLivePhotoBean.get(0).getThumbnail();
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        mScaledWidth = calculateViewWidth(ratio);
        // Height is derived from the width, e.g. ratio 0.75 and width 333 give a height of 444.
        mScaledHeight = (int) (calculateViewWidth(ratio) / ratio);
        int size = this.mLivePhotoBean.size();
        if (mIsAnalyzed || mIsAnalyzing || size == NUM_TWO) {
            notifyDataSetChanged();
        } else if (size == 1) {
            String toast = mContext.getResources().getString(R.string.photomore_cg_interruption);
            ContextedUtils.showToastQuickly(mContext, toast, Toast.LENGTH_SHORT);
            focusDefault();
            notifyItemRemoved(Card.LOOP.getPosition());
            reportToast(toast);
        } else {
            notifyItemInserted(Card.CINEMA_GRAPH.getPosition());
        }
    }

    /**
     * Moves accessibility focus to the default card after a card is removed, if that card has a
     * bound holder.
     */
    private void focusDefault() {
        if (ListUtil.isEmpty(mHolders)) {
            return;
        }
        LivePhotoViewHolder holderDefAcc = mHolders.get(0);
        if (holderDefAcc != null) {
            holderDefAcc.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Sends the toast text as a JSON property to the analytics report under the cinemagraph toast
     * event.
     */
    private void reportToast(String toast) {
        JsonObject toJson = new JsonObject();
        toJson.addProperty("toast", toast);
        ReportToBigDataUtils.report(ReportToBigDataUtils.CINEMA_GRAPH_TOAST, toJson.toString());
    }

    /**
     * Available width is the screen minus start and end margins minus four half-gaps; for example,
     * with screen 1080, margins 24 and 24 and gap 16, it is 1080 - 24 - 24 - 8 * 4 = 1000. A ratio
     * in (0, 1], portrait or square, rounds up to 1 and gives 1000 / 3 = 333, while a wider image
     * gives 1000 / 2 = 500.
     */
    private int calculateViewWidth(float ratio) {
        final int screenWidth = LayoutHelper.getScreenWidth();
        final int middleWidth = UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_middle)
                / NUM_TWO;
        final int mainWidth = screenWidth
                - UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_start)
                - UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_end) - middleWidth
                * NUM_TWO * NUM_TWO;
        return (int) Math.ceil(ratio) == 1 ? mainWidth / COUNT : mainWidth / NUM_TWO;
    }

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public LivePhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photomore_live_photo_item, parent, false);
        return new LivePhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LivePhotoViewHolder holder, int position) {
        // Records the holder so later path, mask and playback updates can reach the card's views
        // by position.
        mHolders.set(position, holder);
        holder.bindData(position, mLivePhotoBean);
    }

    private boolean checkLivePhotoBean(List<LivePhotoBean> livePhotoBean) {
        return !ListUtil.isEmpty(livePhotoBean);
    }

    @Override
    public int getItemCount() {
        if (checkLivePhotoBean(this.mLivePhotoBean)) {
            return this.mLivePhotoBean.size();
        }
        GalleryLog.debug(TAG, "mLivePhotoBean is empty");
        return 0;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull LivePhotoViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int newLayoutPosition = holder.getLayoutPosition();
        initUpdateCheckBox(newLayoutPosition);

        // 已分析或分析中时，视图附着后即开始播放
        if (mIsAnalyzed || mIsAnalyzing) {
            startVideoPlayback(newLayoutPosition);
        }
        startMaskAnimation(newLayoutPosition);
        setContentDescription(holder);
        if (isNeedScroll(newLayoutPosition)) {
            scrollToPosition(newLayoutPosition);
        }
    }

    /**
     * A scroll is requested only once analysis is done, for landscape cards whose cinemagraph path
     * is ready, and only for the card that is currently selected.
     */
    private boolean isNeedScroll(int newPosition) {
        boolean isLandscape = mScaledWidth > mScaledHeight;
        boolean isPrePared = !ListUtil.indexOutOfRange(mPath, Card.CINEMA_GRAPH.getPosition())
                && !TextUtils.isEmpty(mPath.get(Card.CINEMA_GRAPH.getPosition()));
        boolean isSelected = mSelected == newPosition;
        return mIsAnalyzed && isLandscape && isPrePared && isSelected;
    }

    /**
     * Only the default and cinemagraph cards trigger it, and the state listener must have been set
     * beforehand.
     */
    private void scrollToPosition(int newPosition) {
        if (newPosition == Card.DEFAULT.getPosition()
                || newPosition == Card.CINEMA_GRAPH.getPosition()) {
            mOnStateListener.onViewAttachedToWindow(mSelected);
        }
    }

    private void initStrings() {
        mGenerating = mContext.getString(R.string.photomore_cg_generate);
        mSelectedStr = mContext.getString(R.string.has_selected);
        mNotSelected = mContext.getString(R.string.no_selected);
    }

    /**
     * Cards 1 and 2 without a path read as "generating"; every other card reads its selected or
     * not-selected status, a comma and its title.
     */
    private void setContentDescription(LivePhotoViewHolder holder) {
        if (holder == null) {
            GalleryLog.error(TAG, "setContentDescription: holder is null");
            return;
        }
        int position = holder.getLayoutPosition();
        if (position < 0 || position >= COUNT) {
            GalleryLog.error(TAG, "setContentDescription: invalid position = " + position);
            return;
        }
        String tipStr = mGenerating;
        // Positions past mPath's end count as prepared, which keeps mPath.get from being reached
        // with an out-of-range index.
        boolean isPrePared = position == Card.DEFAULT.getPosition()
                || position >= mPath.size() || !TextUtils.isEmpty(mPath.get(position));
        if (isPrePared) {
            String status = position == mSelected ? mSelectedStr : mNotSelected;
            tipStr = status + COMMA + holder.mTextView.getText();
        }
        holder.itemView.setContentDescription(tipStr);
    }

    /**
     * 获取选中状态和标题的播报字符串
     *
     * @param position 位置
     * @return 字符串
     */
    public String getAnnounceString(int position) {
        if (ListUtil.indexOutOfRange(mHolders, position)) {
            GalleryLog.error(TAG, "getAnnounceString: index out of bounds, position = " + position);
            return "";
        }
        LivePhotoViewHolder holder = mHolders.get(position);
        return holder != null ? mSelectedStr + COMMA + holder.mTextView.getText() : "";
    }

    /**
     * For 90 or 270 degree rotation the width and height are swapped, so the rotated video view
     * still covers the card after bindData applies setRotation.
     */
    private void updateVideoViewLayoutParams(@NonNull View videoView) {
        if (!(videoView.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams videoParams =
                (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        if (mRotation == ROTATION_90 || mRotation == ROTATION_270) {
            videoParams.width = mScaledHeight;
            videoParams.height = mScaledWidth;
        } else {
            videoParams.width = mScaledWidth;
            videoParams.height = mScaledHeight;
        }
        videoView.setLayoutParams(videoParams);
        setCircleCorner(videoView);
    }

    /**
     * Clips the view to a rounded rectangle with the small corner radius; the outline is
     * recomputed from the view's current size.
     */
    private void setCircleCorner(@NonNull View view) {
        float radius = UIUtils.getDimen(mContext, R.dimen.emui_corner_radius_small);
        final CircleOutlineProvider provider = new CircleOutlineProvider(radius);
        view.setOutlineProvider(provider);
        view.setClipToOutline(true);
    }

    private void updateViewLayoutParams(@NonNull View liveView) {
        if (!(liveView.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            return;
        }
        RecyclerView.LayoutParams liveParams = (RecyclerView.LayoutParams) liveView.getLayoutParams();
        liveParams.width = mScaledWidth;
        liveParams.height = mScaledHeight;
        liveView.setLayoutParams(liveParams);
        setCircleCorner(liveView);
    }

    /**
     * The checkbox shows only on the selected card; unbound positions are skipped, and the
     * position must be within 0..2.
     */
    private void initUpdateCheckBox(int position) {
        LivePhotoViewHolder holder = mHolders.get(position);
        if (holder == null) {
            return;
        }
        HwCheckBox check = holder.mHwCheckBox;
        if (mSelected == position) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a non-default card whose video path is still empty; the position must be a
     * valid index into mPath.
     */
    public boolean checkClickValid(int position) {
        return position != 0 && TextUtils.isEmpty(mPath.get(position));
    }

    @NonNull
    private Optional<MaskDrawable> getMaskDrawable(int position) {
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.photomore_live_photo_mask);
        if (drawable == null) {
            return Optional.empty();
        }
        MaskDrawable maskDrawable = new MaskDrawable(drawable, 0, 1);
        maskDrawable.setCircleRadiusRatio(SCALE_RATIO_DEFAULT);
        maskDrawable.setBounds(0, 0, mScaledWidth, mScaledHeight);
        maskDrawable.setPorterDuffMode(PorterDuff.Mode.SRC_OUT);
        maskDrawable.setOnAnimationEnd(animationEnd, position);
        return Optional.of(maskDrawable);
    }

    /**
     * Called when a mask's circle-expand reveal ends; it removes the mask from that card so the
     * playing video is no longer covered.
     */
    private final MaskDrawable.OnAnimationEnd animationEnd = position -> {
        if (ListUtil.indexOutOfRange(mHolders, position)) {
            return;
        }
        final LivePhotoViewHolder holder = mHolders.get(position);
        if (holder == null) {
            return;
        }
        holder.mMask.setForeground(null);
    };

    /**
     * 生成视频后，将结果传至此处
     *
     * @param info 视频信息
     */
    public void handleAnalyzedResult(AnalyzedInfo info) {
        if (info == null) {
            GalleryLog.error(TAG, "handleAnalyzedResult: analyzedInfo is null");
            return;
        }
        mSelected = info.getSelected();
        mRotation = info.getRotation();
        String loopPath = info.getLoopVideoPath();
        String strCgPath = info.getCinemaGraphPath();
        mPath.set(Card.LOOP.getPosition(), loopPath);
        mPath.set(Card.CINEMA_GRAPH.getPosition(), strCgPath);
        if (!TextUtils.isEmpty(loopPath) && !mIsLoopNotice) {
            mIsLoopNotice = true;
            updateAccessibility(Card.LOOP.getPosition());
            noticeVideoPlay(Card.LOOP.getPosition(), mLoopProgress);
        }
        if (!TextUtils.isEmpty(strCgPath) && !mIsCgNotice) {
            mIsCgNotice = true;
            updateAccessibility(Card.CINEMA_GRAPH.getPosition());
            noticeVideoPlay(Card.CINEMA_GRAPH.getPosition(), mCgProgress);
        }
    }

    private void updateAccessibility(int position) {
        if (ListUtil.indexOutOfRange(mHolders, position)) {
            return;
        }
        LivePhotoViewHolder holder = mHolders.get(position);
        setContentDescription(holder);
        if (holder != null && holder.itemView.isAccessibilityFocused()) {
            holder.itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Replaces any pending step for this card with one that resumes at the saved progress; since
     * the notice flag is already set, cycleQueue then uses the short delay. A card with no
     * MaskDrawable on its mask is left alone.
     */
    private void noticeVideoPlay(int position, int progressNow) {
        if (ListUtil.indexOutOfRange(mHolders, position)) {
            GalleryLog.error(TAG, "noticeVideoPlay: index out of range, position = " + position);
            return;
        }
        removeMessages(position);
        LivePhotoViewHolder holder = mHolders.get(position);
        if (holder == null) {
            GalleryLog.debug(TAG, "noticeVideoPlay:holder is null");
            return;
        }
        Drawable localDrawable = holder.mMask.getForeground();
        if (!(localDrawable instanceof MaskDrawable)) {
            return;
        }
        MaskDrawable maskDrawable = (MaskDrawable) localDrawable;
        Message msg = mHandler.obtainMessage(
                getWhat(position), progressNow, position, maskDrawable);
        mHandler.sendMessage(msg);
    }

    /**
     * Does nothing until the card has a path. When analysis is done or running the static
     * thumbnail is cleared straight away; otherwise the delegate fades it out once playback
     * actually starts.
     */
    private void startVideoPlayback(final int position) {
        if (!isPrePared(position)) {
            return;
        }
        if (ListUtil.indexOutOfRange(mPath, position)
                || ListUtil.indexOutOfRange(mHolders, position)) {
            GalleryLog.warning(TAG,
                    "startVideoPlayback: index out of range, position = " + position);
            return;
        }
        LivePhotoViewHolder holder = mHolders.get(position);
        if (holder == null) {
            return;
        }
        ImageView view =  holder.mThumbnail;
        if ((mIsAnalyzed || mIsAnalyzing) && view.getDrawable() != null) {
            view.setImageDrawable(null);
        }
        VideoTextureView videoTextureView = holder.mVideoTextureView;
        videoTextureView.setLivePhotoDelegate(
                new VideoTextureView.VideoDelegate() {
                    @Override
                    public void onStartPlay() {
                        if (!mIsAnalyzed) {
                            startBlurAnimation(position);
                        }
                    }

                    @Override
                    public void onError(VideoTextureView view) {

                    }

                    @Override
                    public void onCompletion(VideoTextureView view) {

                    }

                    @Override
                    public void onSurfaceTextureDestroyed(VideoTextureView view, int width) {
                    }
                });
        videoTextureView.setVisibility(View.VISIBLE);
        videoTextureView.setSource(mPath.get(position));
        videoTextureView.setMute(true);
        videoTextureView.setLooping(true);
        videoTextureView.start();
    }

    /**
     * Runs only for non-default cards without a path, and not while the mask already has a
     * foreground, so a card is never given two mask runs at once.
     */
    private void startMaskAnimation(int position) {
        if (position == Card.DEFAULT.getPosition() || isPrePared(position)) {
            return;
        }
        LivePhotoViewHolder holder = mHolders.get(position);
        if (holder == null) {
            return;
        }
        ImageView imageView = holder.mMask;
        if (imageView.getForeground() != null) {
            GalleryLog.debug(TAG, "Animating the mask : " + position);
            return;
        }
        imageView.setForeground(getMaskDrawable(position).orElse(null));
        Drawable drawable = imageView.getForeground();
        if (!(drawable instanceof MaskDrawable)) {
            return;
        }
        MaskDrawable maskDrawable = (MaskDrawable) drawable;
        // Clearing the notice flag and progress makes the new run start at 0 with the slow delay.
        resetState(position);
        Message msg = mHandler.obtainMessage(getWhat(position), 0, position, maskDrawable);
        mHandler.sendMessage(msg);
    }

    private void resetState(int position) {
        if (position == Card.LOOP.getPosition()) {
            mIsLoopNotice = false;
            mLoopProgress = 0;
        }
        if (position == Card.CINEMA_GRAPH.getPosition()) {
            mIsCgNotice = false;
            mCgProgress = 0;
        }
    }

    private boolean isPrePared(int position) {
        if (ListUtil.indexOutOfRange(mPath, position)) {
            GalleryLog.error(TAG, "isPrePared: index out of range, position = " + position);
            return false;
        }
        String curr = mPath.get(position);
        return !TextUtils.isEmpty(curr);
    }

    /**
     * Any position other than LOOP, including 0, maps to the cinemagraph message code, so each
     * card has one code for removal.
     */
    private int getWhat(int position) {
        return position == Card.LOOP.getPosition()
                ? MSG_START_LOOP_MASK_ANIM : MSG_START_CINEMA_GRAPH_MASK_ANIM;
    }

    private void removeMessages(int position) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(getWhat(position));
    }

    /**
     * Handles only the two mask-step codes; other messages are left to the Handler.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_START_LOOP_MASK_ANIM || msg.what == MSG_START_CINEMA_GRAPH_MASK_ANIM) {
            cycleAnimation(msg);
            return true;
        }
        return false;
    }

    /**
     * Each message carries progress in arg1, position in arg2 and the MaskDrawable in obj. It
     * applies the step, records progress, then queues progress + 1 while that is at most 100, so a
     * full run handles steps 0 through 100.
     */
    private void cycleAnimation(Message msg) {
        int progressNow = msg.arg1;
        final int position = msg.arg2;
        if (msg.obj instanceof MaskDrawable) {
            MaskDrawable maskDrawable = (MaskDrawable) msg.obj;
            startExpandAnimation(maskDrawable, progressNow, position);
            setNoticeProgress(position, progressNow);
            ++progressNow;
            if (progressNow <= MAX_PROGRESS) {
                cycleQueue(maskDrawable, progressNow, position);
            }
        }
    }

    private void setNoticeProgress(int position, int progressNow) {
        if (position == Card.LOOP.getPosition()) {
            mLoopProgress = progressNow;
        }
        if (position == Card.CINEMA_GRAPH.getPosition()) {
            mCgProgress = progressNow;
        }
    }

    /**
     * The delay is picked per card: 2 ms if that card's path has been noticed, otherwise 40 ms.
     */
    private void cycleQueue(MaskDrawable maskDrawable, int progressNow, int position) {
        Message msgNew = mHandler.obtainMessage(getWhat(position),
                progressNow, position, maskDrawable);
        if ((mIsLoopNotice && position == Card.LOOP.getPosition())
                || (mIsCgNotice && position == Card.CINEMA_GRAPH.getPosition())) {
            mHandler.sendMessageDelayed(msgNew, DELAY);
        } else {
            mHandler.sendMessageDelayed(msgNew, DELAY_MILLIS);
        }
    }

    /**
     * Level is progress scaled to 0..1000. The condition reduces to progress == 100, because 1000
     * / 1000 * 100 is 100; at that step a ready path starts playback and the circle reveal.
     * Without a path the run stops with the mask fully drawn.
     */
    private void startExpandAnimation(MaskDrawable drawable, int progressNow, int position) {
        drawable.setLevel((int) ((progressNow / (MAX_PROGRESS * 1.0f)) * MAX_LEVEL));
        if (progressNow == MAX_LEVEL / MAX_LEVEL * MAX_PROGRESS && !ListUtil.indexOutOfRange(mPath, position)
                && !TextUtils.isEmpty(mPath.get(position))) {
            startVideoPlayback(position);
            drawable.startCircleExpandAnimation(ANIMATION_DURATION,
                    AnimationUtils.loadInterpolator(
                            mContext, R.interpolator.cubic_bezier_interpolator_type_33_33));
            drawable.invalidateSelf();
        } else {
            drawable.invalidateSelf();
        }
    }

    /**
     * Fades the thumbnail's alpha from 1 to 0 and then drops its image on end or cancel; bindData
     * resets alpha to 1 before a blurred thumbnail is shown again.
     */
    final void startBlurAnimation(int position) {
        if (ListUtil.indexOutOfRange(mHolders, position)) {
            return;
        }
        LivePhotoViewHolder holder = mHolders.get(position);
        if (holder == null) {
            return;
        }
        ImageView imageView = holder.mThumbnail;
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha",
                new float[]{1.0f, 0.0f});
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(
                AnimationUtils.loadInterpolator(mContext,
                        R.interpolator.cubic_bezier_interpolator_type_33_33));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setImageDrawable(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                imageView.setImageDrawable(null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * With isReleaseVideo false the videos keep running, but the masks, holder slots and paths are
     * still cleared. All pending Handler messages are removed at the end so no mask step touches a
     * released card.
     */
    public void releaseResource(boolean isReleaseVideo) {
        int size = mHolders.size();
        for (int i = 0; i < size; i++) {
            LivePhotoViewHolder holder = mHolders.get(i);
            if (holder == null) {
                continue;
            }
            if (isReleaseVideo) {
                VideoTextureView videoTextureView = holder.mVideoTextureView;
                videoTextureView.setLivePhotoDelegate(null);
                videoTextureView.release();
                videoTextureView.setVisibility(View.GONE);
            }
            ImageView maskView = holder.mMask;
            if (maskView.getForeground() != null) {
                maskView.setForeground(null);
            }
            mHolders.set(i, null);
            mPath.set(i, "");
        }
        removeCallbacksAndMessages();
    }

    public void removeCallbacksAndMessages() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Caches one card's views; the title text is scaled for the current font size when the holder
     * is created.
     */
    class LivePhotoViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout mLayout;

        private final ImageView mBackground;

        private final VideoTextureView mVideoTextureView;

        private final ImageView mThumbnail;

        private final ImageView mMask;

        private final TextView mTextView;

        private final HwCheckBox mHwCheckBox;

        LivePhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.live_photo_item);
            mBackground = itemView.findViewById(R.id.live_photo_background);
            mVideoTextureView = itemView.findViewById(R.id.live_photo_video_view);
            mThumbnail = itemView.findViewById(R.id.live_photo_thumbnail);
            mMask = itemView.findViewById(R.id.live_photo_mask);
            mTextView = itemView.findViewById(R.id.live_photo_title);
            FontScaleUtils.adjustFontSize(mContext, mTextView);
            mHwCheckBox = itemView.findViewById(R.id.live_photo_radio_button);
        }

        /**
         * Shows the blurred thumbnail only for a non-default card before analysis finishes while
         * its path is empty. It then sets background, title, rotation and sizes, and a click
         * selects the card before notifying the listener.
         */
        public void bindData(int position, List<LivePhotoBean> livePhotoBean) {
            if (!checkLivePhotoBean(livePhotoBean)) {
                GalleryLog.debug(TAG, "livePhotoBean is null");
                return;
            }
            if (ListUtil.indexOutOfRange(mPath, position)
                    || ListUtil.indexOutOfRange(livePhotoBean, position)) {
                GalleryLog.warning(TAG,
                        "startVideoPlayback: index out of range, position = " + position);
                return;
            }
            if (position != Card.DEFAULT.getPosition()
                    && !mIsAnalyzed && TextUtils.isEmpty(mPath.get(position))) {
                mThumbnail.setAlpha(1f);
                mThumbnail.setImageBitmap(livePhotoBean.get(position).getBlurThumb());
            }
            mBackground.setImageBitmap(livePhotoBean.get(position).getThumbnail());
            mTextView.setText(livePhotoBean.get(position).getTitle());
            mVideoTextureView.setRotation(mRotation);
            updateViewLayoutParams(mLayout);
            updateVideoViewLayoutParams(mVideoTextureView);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelected = position;
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
        }
    }

    /**
     * Despite its name it produces a rounded rectangle the size of the view with a fixed corner
     * radius, not a circle.
     */
    private static class CircleOutlineProvider extends ViewOutlineProvider {
        private final float mRadius;

        CircleOutlineProvider(float radius) {
            mRadius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            if (view == null || outline == null) {
                return;
            }
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
        }
    }

    /**
     * Receives the selected position when an attached card qualifies for a scroll in isNeedScroll.
     */
    public interface OnStateListener {
        /**
         * scrollToPosition用
         *
         * @param changedPosition 被改变的位置
         */
        void onViewAttachedToWindow(int changedPosition);
    }
}
