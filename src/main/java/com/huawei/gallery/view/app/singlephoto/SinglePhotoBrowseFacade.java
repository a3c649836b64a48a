package com.huawei.gallery.view.app.singlephoto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.android.hwcolorpicker.HwColorPickerUtil;
import com.huawei.gallery.ablumlist.widget.GalleryViewLoader;
import com.huawei.gallery.anim.AnimationUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.TvVirtualCastActivity;
import com.huawei.gallery.data.CommentHelper;
import com.huawei.gallery.data.CommentInfo;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.feature.photomore.PhotoMorePolicy;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.livephoto.LivePlayer;
import com.huawei.gallery.livephoto.LiveUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.middlelayer.OnAnimationAdapter;
import com.huawei.gallery.middlelayer.TransitionAnimationProcessor;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.gallery.ui.IPreviewRender;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.FoldStateManager;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.app.singlephoto.video.VideoPlayParam;
import com.huawei.gallery.view.ui.DrawFrameListener;
import com.huawei.gallery.view.ui.PhotoBrowseAnimatorView;
import com.huawei.gallery.view.ui.PhotoBrowseControlView;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.gallery.view.ui.TileImageRender;
import com.huawei.gallery.view.ui.TransitionState;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Optional;

/**
 * PhotoBrowseFacade.
 */

public class SinglePhotoBrowseFacade extends Observable implements View.OnClickListener,
    View.OnLongClickListener, DrawFrameListener, PhotoBrowseView.OnGestureCallBackListener,
        PhotoBrowseView.TranslateChangeListener, TileImageRender.Callback {
    static final String TAG = LogTags.getAppTag(SinglePhotoBrowseFacade.class.getSimpleName());
    /**
     * Evaluated once when the class loads; isSupportPhotoMore combines it with per-item and
     * fold-state checks.
     */
    private static final boolean SUPPORT_PHOTOMORE = SystemPropertiesManager.getInstance()
        .isSupportPhotoMore() && PhotoMorePolicy.isSupportPhotoMoreFeature();
    private static final int MSG_STOP = 1;
    /**
     * Stylus moves whose total vertical distance stays below this many pixels are not treated as
     * scrolls; see isStylusDistanceMakeScroll.
     */
    private static final int PEN_MAX_SLIDE_THRESHOLD = GalleryUtils.dpToPixel(6);

    /**
     * Preference key recording that the cinemagraph bubble tip was already shown, so
     * showBubbleTips displays it at most once.
     */
    private static final String KEY_CG_BUBBLE_SHOW = "key_cg_bubble_show";
    /**
     * Negative pixel value: isSlideUp needs totalY below it, and canDoSlideDownBack negates it
     * into a positive downward threshold.
     */
    private static final int SINGLE_DOWN_SLIDE_THRESHOLD = GalleryUtils.dpToPixel(-5);
    /**
     * Value in dp, converted with UIUtils.dp2Px, that replaces the 5 dp slide-down threshold only
     * in sub-display mode.
     */
    private static final int SINGLE_DOWN_SLIDE_THRESHOLD_FOR_SUB_DISPLAY = 2;
    /**
     * Downward distance the finger must have covered at release for onBrowseViewUp to treat a
     * pull-down as going back.
     */
    private static final int TOTAL_DOWN_SLIDE_THRESHOLD = GalleryUtils.dpToPixel(50);
    /**
     * Delay before the fake window animation reads its target rect, and that animation's duration,
     * both in milliseconds.
     */
    private static final int WINDOW_FAKE_ANIM_DELAY = 50;
    private static final int WINDOW_FAKE_ANIM_DURATION = 500;
    /**
     * Fraction of the screen height by which the play button is moved down, and the progress bar
     * moved up, while half folded.
     */
    private static final float PLAY_BUTTON_OFFSET_FACTOR = 0.25F;

    /**
     * Final alpha of the action bar on the 0..255 scale and of the photo view on the 0..1 scale
     * once the fake window animation ends.
     */
    private static final int ALPHA_OPAQUE = 255;
    private static final float ALPHA_OPAQUE_F = 1.0F;

    /**
     * Horizontal padding of the comment text, in dp.
     */
    private static final int COMMENT_TEXTVIEW_PADDING = 16;
    /**
     * Release velocities used by isNeedBackOfVelocityWhenSoftLight; negative values mean upward
     * movement.
     */
    private static final int BROWSE_UP_SIDE_UP_VELOCITY_Y_THREADHOLD = -3000;
    private static final int BROWSE_UP_SIDE_DWON_VELOCITY_Y_THREADHOLD = 3000;
    /**
     * Duration in milliseconds of the fold-to-full snapshot animation in startEnterAnimate.
     */
    private static final int FOLD_TO_FULL_ANIMATOR_DURATION = 400;

    /**
     * Main-looper handler: fold reactions, delayed spinner hides, bubble tips, comment results and
     * MSG_STOP all run through it, and onDestroy clears it.
     */
    Handler mHandler;
    final AbsPhotoBrowser mPhotoBrowser;
    private View mSinglePhotoBrowseView;
    PhotoBrowseView mPhotoBrowseView;
    private TextView mCommentTextView;
    private PhotoBrowseViewStubPluginManagement mViewStubPluginManagement;

    /**
     * Parent of the photo view; snapshot views are added to and removed from it during animations.
     */
    final ViewGroup mPhotoItemContainer;

    private BubblePopupWindow mBubblePopupWindow;
    /**
     * Written on the thread-pool thread by CommentLoader and read on the main thread, hence
     * volatile.
     */
    private volatile CommentInfo mCommentInfo;
    private MediaItem mCurrentMediaItem;
    private LinearLayout mPlayVideoLayout;
    private ImageView mPlayVideoBtn;
    private RelativeLayout mLoadVideoLayout;
    private ProgressBar mProgressBar;

    boolean mIsActive;
    /**
     * Data version of mCurrentMediaItem when it was last broadcast; setCurrentMediaItem compares
     * against it to notice edits of the same item.
     */
    private long mLatestDataVersion;

    /**
     * Created lazily by enterLivePhoto together with mLivePlayer, so whenever the player exists
     * this container does too.
     */
    private ViewGroup mLivePhotoContainer = null;
    private LivePlayer mLivePlayer;

    View mImageGifView;
    /**
     * Guards the fake window animation: set when one starts, cleared at its end or when the
     * current bitmap is missing.
     */
    boolean mHasCalled;
    /**
     * Rotation offset computed when the fake window animation starts, kept so the delayed runnable
     * can hand it to executeFakeWindowAnimation.
     */
    int mOffsetRotation;
    private CommentLoader mCommentLoader = new CommentLoader();
    private boolean mIsVideo;
    private boolean mQuitToAlbum = false; // indicate in PullDown Quit to Album Mode or not
    private boolean mHasInterruptLivePlayer; // whether a playing live photo was stopped for the fake animation
    /**
     * Cleared for good by hidePlayVideoButton; while false, neither updatePlayVideoLayout nor
     * revertPlayVideoLoad shows the play button on this page.
     */
    private boolean mNeedShowVideoPlayButton = true;
    Activity mContext;
    /**
     * use to do fake window animation.
     */
    private Rect mSourceRect = new Rect();

    /**
     * Snapshot view created anew for each fake window animation and detached from the container
     * when it ends.
     */
    ScreenRotateAnimatorView mScreenRotateAnimatorView;
    /**
     * Target rect of the fake window animation, read from the photo view only after
     * WINDOW_FAKE_ANIM_DELAY has passed.
     */
    Rect mTargetRect = new Rect();

    /**
     * cross image animation in half folding
     */
    PhotoBrowseAnimatorView mPhotoBrowseAnimatorView;
    /**
     * rotate or padding button.
     */
    PhotoBrowseControlView mControlView;
    /**
     * Inflated lazily from its ViewStub on the first getMaskingView call and cached afterwards.
     */
    private ImageView mMaskingView;

    /**
     * Reacts to fold-state changes. An active page snapshots the current photo, hides the control
     * view, resets the play button offset, reloads details and animates the snapshot to its
     * full-screen rect; an inactive page skips the animation and only recalculates the photo view
     * and resizes its live and GIF containers. States for which CameraFoldStateUtils.isShouldSkip
     * returns true are ignored.
     */
    private FoldStateManager.FoldStateChangeListener mFoldStateChangeListener = new FoldStateManager.FoldStateChangeListener() {
        @Override
        public void onFoldStateChange(int currentState, int lastState) {
            if (CameraFoldStateUtils.isShouldSkip(mContext, currentState)) {
                return;
            }
            GalleryLog.debug(TAG, "onFoldStateChange");
            // Posted to the main-looper handler so every view change below runs on the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mIsActive) {
                        GalleryLog.debug(TAG, "onFoldStateChange isActive");
                        adaptCurrentViewFoldToFull();
                        Optional.ofNullable(mControlView)
                                .ifPresent(control -> control.setVisibility(View.GONE));
                        refreshPlayButtonToNormal();
                        mPhotoBrowser.reloadDetails();
                        startEnterAnimate();
                    } else {
                        GalleryLog.debug(TAG, "onFoldStateChange isActive not");
                        Optional.ofNullable(mControlView)
                                .ifPresent(control -> control.setVisibility(View.GONE));
                        mPhotoBrowseView.recalculateAfterFoldToFull();
                        adaptPhotoFoldToFull();
                        refreshPlayButtonToNormal();
                    }
                }
            });
        }
    };

    /**
     * Order matters here: the photo view is loaded before initHalfFolded hands it to the control
     * view, and both the progress bar and the play button are looked up before
     * refreshPlayButtonToHalfFolded offsets them.
     */
    public SinglePhotoBrowseFacade(AbstractGalleryActivity context, AbsPhotoBrowser photoBrowser) {
        if (ProductShape.isBaliProduct()) {
            // Registered only when isBaliProduct is true; onDestroy removes it under the same
            // check.
            FoldStateManager.getInstance().addListener(mFoldStateChangeListener);
        }
        mPhotoBrowser = photoBrowser;
        mContext = context;
        mHandler = new FacadeHandler(Looper.getMainLooper());
        // Inflated without a parent; callers obtain it through getSinglePhotoBrowseView and attach
        // it themselves.
        mSinglePhotoBrowseView = LayoutInflater.from(mContext).inflate(getPhotoviewItemId(), null);
        mPhotoItemContainer = (ViewGroup) mSinglePhotoBrowseView.findViewById(R.id.photo_view_item);
        mPhotoBrowseView = GalleryViewLoader.loadPhotoBrowseView((ViewStub) mSinglePhotoBrowseView
            .findViewById(R.id.photo_browse_view)).get();
        initHalfFolded();
        adaptPhotoForHalfFold();
        mCommentTextView = (TextView) mSinglePhotoBrowseView.findViewById(R.id.photo_comment_text_view);
        // A 256 by 256 gradient mask from white to the comment background color becomes the
        // comment view's background.
        Bitmap bitmap = HwColorPickerUtil.createGradientBitmapMask(256, 256, Color.WHITE,
                mContext.getColor(R.color.comment_text_background));
        mCommentTextView.setBackground(new BitmapDrawable(bitmap));
        mPhotoBrowseView.setRegionDecoderManager(mPhotoBrowser.getRegionDecoderManager());
        mPhotoBrowseView.addDrawFrameLister(this);
        // The GifBrowser observer receives every ViewData sent by notifyFacadeObservers.
        addObserver(new GifBrowser(context, mHandler, mSinglePhotoBrowseView, mPhotoBrowseView));
        mPlayVideoLayout = (LinearLayout) mSinglePhotoBrowseView.findViewById(R.id.video_show);
        mLoadVideoLayout = mSinglePhotoBrowseView.findViewById(R.id.video_loading);
        mPlayVideoBtn = mSinglePhotoBrowseView.findViewById(R.id.play_button);
        initProgressBar();
        refreshPlayButtonToHalfFolded();
        showBackGroundImage();
        mImageGifView = mSinglePhotoBrowseView.findViewById(R.id.photo_browse_img_gif);
        // Snapshot view for startHiLinkAnimator; it joins the container only when that animation
        // first runs.
        mHiLinkScaleView = new PhotoBrowseAnimatorView(mContext);
    }

    PhotoBrowseAnimatorView mHiLinkScaleView;

    /**
     * Plays a shrink-then-expand pulse on a snapshot of the current photo. The snapshot bitmap is
     * rotated by the photo view's mix rotation so it matches what is drawn, placed at index 0 of
     * the container, and the real photo view is made fully transparent; the listener restores
     * alpha 1 and hides the snapshot on both end and cancel.
     */
    public void startHiLinkAnimator() {
        if (mHiLinkScaleView != null) {
            mHiLinkScaleView.setBitmap(mPhotoBrowser.getCurrentBitmap());
            int mixRotation = mPhotoBrowseView.getCurrentMixRotation();
            if (mixRotation != 0) {
                mHiLinkScaleView.setBitmap(BitmapUtils.rotateBitmap(mHiLinkScaleView.getBitmap(),
                    mixRotation,
                    false));
            }
            mHiLinkScaleView.setRenderRect(mPhotoBrowseView.getDrawRect());
            mHiLinkScaleView.setVisibility(View.VISIBLE);
            mHiLinkScaleView.invalidate();
        }
        // The indexOfChild check keeps repeated calls from adding the same view to the container
        // twice.
        if (mPhotoItemContainer.indexOfChild(mHiLinkScaleView) < 0) {
            mPhotoItemContainer.addView(mHiLinkScaleView, 0);
        }
        mPhotoBrowseView.setAlpha(0);
        Rect originRect = new Rect(mPhotoBrowseView.getDrawRect());
        Rect targetRect = new Rect(PhotoBrowserHelper.getTargetRectForHiLinkPrint(originRect));
        // Shrink runs 350 ms over values 1.0 to 0.95 from the original rect toward the target,
        // then expand runs 400 ms over 0.95 to 1.0 with the two rects swapped.
        ValueAnimator shrinkAnimator = getValueAnimator(true, 1.0f, 0.95f, originRect, targetRect);
        ValueAnimator expandAnimator = getValueAnimator(false, 0.95f, 1.0f, targetRect, originRect);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(shrinkAnimator).before(expandAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationEnd(animation);
                mPhotoBrowseView.setAlpha(1);
                mHiLinkScaleView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPhotoBrowseView.setAlpha(1);
                mHiLinkScaleView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The fraction handed to AnimationUtils.getCurrentRect is 1 minus the value when shrinking, so
     * values 1.0 to 0.95 become 0 to 0.05, and the value itself when expanding, 0.95 to 1.0.
     * Updates whose value is not a Float are ignored.
     */
    private ValueAnimator getValueAnimator(boolean isShrink, float from, float to, Rect source,
            Rect dest) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(isShrink ? 350 : 400);
        animator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            Object animatedValue = animation.getAnimatedValue();
            if (!(animatedValue instanceof Float)) {
                return;
            }
            Rect rect = AnimationUtils.getCurrentRect(source, dest,
                    isShrink ? 1.0F - (float) animatedValue : (float) animatedValue);
            mHiLinkScaleView.setRenderRect(rect);
            mHiLinkScaleView.invalidate();
        });
        return animator;
    }

    /**
     * Virtual-cast activities inflate their own page layout; every other activity uses the
     * standard photo item layout.
     */
    private int getPhotoviewItemId() {
        if (mContext instanceof TvVirtualCastActivity) {
            return R.layout.photoview_item_virtual_cast;
        } else {
            return R.layout.photoview_item;
        }
    }

    /**
     * Runs only while half folded. Shows the control view and binds it to the photo view, then,
     * unless the notch switch is in its default mode, sets the container height to the window
     * height, minus the status bar height when the navigation bar is hidden.
     */
    private void initHalfFolded() {
        if (!CameraFoldStateUtils.isCameraHalfFolded(mContext)) {
            return;
        }
        mControlView = (PhotoBrowseControlView) mSinglePhotoBrowseView
                .findViewById(R.id.photo_browse_control_view);
        mControlView.setVisibility(View.VISIBLE);
        mControlView.setPhotoBrowseView(mPhotoBrowseView);
        mPhotoBrowseAnimatorView = (PhotoBrowseAnimatorView) mSinglePhotoBrowseView
                .findViewById(R.id.photo_fold_animate_view);
        mImageGifView = mSinglePhotoBrowseView.findViewById(R.id.photo_browse_img_gif);
        if (NotchScreenManager.getInstance().isNotchSwitchDefaultMode()) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mPhotoItemContainer.getLayoutParams();
        if (!LayoutHelper.isNavigationBarShow()) {
            layoutParams.height = LayoutHelper.getWindowHeight(mContext)
                    - LayoutHelper.getStatusBarHeight();
        } else {
            layoutParams.height = LayoutHelper.getWindowHeight(mContext);
        }
        mPhotoItemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Runs only while half folded, so refreshPlayButtonToHalfFolded has a bar to offset; otherwise
     * mProgressBar stays null until showLoadingProgressBar looks it up.
     */
    private void initProgressBar() {
        if (!CameraFoldStateUtils.isCameraHalfFolded(mContext)) {
            return;
        }
        mProgressBar = mSinglePhotoBrowseView.findViewById(R.id.loading_progress_bar);
        // if the original progressbar is not found, try found viewstub
        if (mProgressBar == null) {
            ViewStub viewStub = (ViewStub) mSinglePhotoBrowseView
                    .findViewById(R.id.photo_loading_progress_bar_stub);
            if (viewStub != null) {
                // Inflating replaces the stub in the hierarchy, so later lookups find the bar
                // directly by R.id.loading_progress_bar.
                viewStub.setLayoutResource(R.layout.photo_loading_progress_bar);
                View progressBarView = viewStub.inflate();
                mProgressBar = (ProgressBar) progressBarView
                        .findViewById(R.id.loading_progress_bar);
            }
        }
    }

    /**
     * Prepares the fold-to-full transition: draws the rotated current bitmap in the animator view
     * at the photo view's current draw rect, and hides the live-photo and GIF layers so only the
     * snapshot shows until startEnterAnimate finishes.
     */
    final void adaptCurrentViewFoldToFull() {
        if (mPhotoBrowseAnimatorView != null) {
            mPhotoBrowseAnimatorView.setBitmap(mPhotoBrowser.getCurrentBitmap());
            int mixRotation = mPhotoBrowseView.getCurrentMixRotation();
            if (mixRotation != 0) {
                mPhotoBrowseAnimatorView.setBitmap(BitmapUtils.rotateBitmap(
                        mPhotoBrowseAnimatorView.getBitmap(), mixRotation, false));
            }
            mPhotoBrowseAnimatorView.setRenderRect(mPhotoBrowseView.getDrawRect());
            mPhotoBrowseAnimatorView.setVisibility(View.VISIBLE);
            mPhotoBrowseAnimatorView.invalidate();
        }
        if (mLivePhotoContainer != null) {
            mLivePhotoContainer.setVisibility(View.INVISIBLE);
        }
        if (mImageGifView != null) {
            mImageGifView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Animates the snapshot from the current draw rect to the rect
     * PhotoBrowserHelper.getTargetRect gives for the container, over 400 ms. The real photo view
     * stays GONE meanwhile; at the end it is recalculated, shown again with the GIF view, the live
     * and GIF containers return to full height, and the transition is reported.
     */
    final void startEnterAnimate() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(FOLD_TO_FULL_ANIMATOR_DURATION);
        valueAnimator.setInterpolator(android.view.animation.AnimationUtils.loadInterpolator(
                mContext, R.anim.cubic_bezier_interpolator_type_20_80));
        Rect startRect = new Rect(mPhotoBrowseView.getDrawRect());
        Rect endRect = new Rect(PhotoBrowserHelper.getTargetRect(mPhotoItemContainer,
                mPhotoBrowseView));
        mPhotoBrowseView.setVisibility(View.GONE);
        valueAnimator.addUpdateListener(animator -> {
            if (animator == null) {
                return;
            }
            float ratio = animator.getAnimatedFraction();
            Rect drawRect = AnimationUtils.getCurrentRect(startRect, endRect, ratio);
            mPhotoBrowseAnimatorView.setRenderRect(drawRect);
            mPhotoBrowseAnimatorView.invalidate();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPhotoBrowseView.recalculateAfterFoldToFull();
                mPhotoBrowseAnimatorView.setVisibility(View.GONE);
                mPhotoBrowseView.setVisibility(View.VISIBLE);
                mImageGifView.setVisibility(View.VISIBLE);
                adaptPhotoFoldToFull();
                JsonObject object = new JsonObject();
                object.addProperty("halfFoldToFull", 0);
                ReportToBigDataUtils.report(495, object.toString());
            }

        });
        valueAnimator.start();
    }

    /**
     * Halves the live-photo and GIF container heights when the page is built in the half-folded
     * state; adaptPhotoFoldToFull later sets them back to full screen height.
     */
    private void adaptPhotoForHalfFold() {
        if (!CameraFoldStateUtils.isCameraHalfFolded(mContext)) {
            return;
        }
        adaptPhotoViewHeight(R.id.live_photo_view_item, true);
        adaptPhotoViewHeight(R.id.gif_view_item, true);
    }

    final void adaptPhotoFoldToFull() {
        adaptPhotoViewHeight(R.id.live_photo_view_item, false);
        adaptPhotoViewHeight(R.id.gif_view_item, false);
    }

    /**
     * Containers missing from the layout are skipped by adaptViewHeight.
     */
    private void adaptPhotoViewHeight(int id, boolean isHalfFold) {
        RelativeLayout livePhotoContainer = mSinglePhotoBrowseView.findViewById(id);
        adaptViewHeight(livePhotoContainer, isHalfFold);
    }

    private void adaptViewHeight(ViewGroup livePhotoContainer, boolean isHalfFold) {
        if (livePhotoContainer != null) {
            ViewGroup.LayoutParams layoutParams = livePhotoContainer.getLayoutParams();
            layoutParams.height = getSpecialPhotoHeight(isHalfFold);
            livePhotoContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Full height when not half folded; otherwise half the screen height in notch default mode,
     * half of window minus status bar when the navigation bar is hidden, or half the window
     * height. Example: window 2000 px, status bar 100 px, no navigation bar gives (2000 - 100) / 2
     * = 950.
     */
    private int getSpecialPhotoHeight(boolean isHalfFold) {
        if (!isHalfFold) {
            return LayoutHelper.getScreenHeight();
        }
        if (NotchScreenManager.getInstance().isNotchSwitchDefaultMode()) {
            return LayoutHelper.getScreenHeight() / 2;
        } else if (!LayoutHelper.isNavigationBarShow()) {
            return (LayoutHelper.getWindowHeight(mContext) - LayoutHelper.getStatusBarHeight()) / 2;
        } else {
            return LayoutHelper.getWindowHeight(mContext) / 2;
        }
    }

    private void refreshPlayButtonToHalfFolded() {
        if (!CameraFoldStateUtils.isCameraHalfFolded(mContext)) {
            return;
        }
        setTranslationYForBaliProduct(true);
    }

    final void refreshPlayButtonToNormal() {
        setTranslationYForBaliProduct(false);
    }

    /**
     * Offsets the play button down and the progress bar up by the same amount, or resets both to
     * 0. Example: a screenHeightDp of 800 at density 3 gives 2400 px times 0.25, so 600 px down
     * for the button and 600 px up for the bar.
     */
    private void setTranslationYForBaliProduct(boolean isHalfFolded) {
        float translationY = 0.0f;
        if (isHalfFolded) {
            translationY = UIUtils.dp2Px(mContext,
                    mContext.getResources().getConfiguration().screenHeightDp)
                    * PLAY_BUTTON_OFFSET_FACTOR;
        }
        if (mPlayVideoBtn != null) {
            mPlayVideoBtn.setTranslationY(translationY);
        }
        if (mProgressBar != null) {
            mProgressBar.setTranslationY(-translationY);
        }
        GalleryLog.debug(TAG, "isHalfFolded: " + isHalfFolded + " translationY: " + translationY);
    }

    public View getSinglePhotoBrowseView() {
        return mSinglePhotoBrowseView;
    }

    public PhotoBrowseView getPhotoView() {
        return mPhotoBrowseView;
    }

    /**
     * Inflating the stub replaces it, so on later calls the lookup no longer finds a ViewStub and
     * the cached view is returned.
     */
    public ImageView getMaskingView() {
        View viewStub = mSinglePhotoBrowseView.findViewById(R.id.fov_mode_masking);
        if (mMaskingView == null && viewStub instanceof ViewStub) {
            mMaskingView = ((ViewStub) viewStub).inflate().findViewById(R.id.overlay_masking);
        }
        return mMaskingView;
    }

    /**
     * setPluginManagement.
     *
     * @param pluginManagement management
     */
    public void setPluginManagement(PhotoBrowseViewStubPluginManagement pluginManagement) {
        // Without photo-more support the management is never stored, and every use of the field
        // checks for null, so photo-more paths become no-ops.
        if (!mPhotoBrowser.isSupportPhotoMore()) {
            return;
        }
        mViewStubPluginManagement = pluginManagement;
    }

    /**
     * set PreviewRender for photoView.
     *
     * @param previewRender {@link IPreviewRender}
     */
    public void setPreviewRender(IPreviewRender previewRender) {
        mPhotoBrowseView.setCameraRender(previewRender);
    }

    /**
     * Switches the page between visible and hidden; repeated calls with the same value return
     * early. Leaving stops the live player, hides its layer, unhooks it from translation updates
     * and tells observers the page is inactive; entering refreshes the whole page and starts a
     * live-photo preview when the item supports it.
     */
    public void setActive(boolean active, boolean isActivity) {
        // setActive may be called repeatedly with the same value
        if (mIsActive == active) {
            return;
        }

        // The photo view is updated before mIsActive changes, so it sees the new state on both
        // branches.
        mPhotoBrowseView.setDirectShowInfo(mPhotoBrowser.mDirectShowInfo);
        mPhotoBrowseView.setActive(active, isActivity);
        mPhotoBrowseView.setSeekDragState(false);
        mPhotoBrowseView.setZoomable(true);
        boolean oldActive = mIsActive;
        mIsActive = active;
        if (oldActive) {
            if (mLivePlayer != null) {
                mLivePlayer.onLeave();
                mLivePhotoContainer.setVisibility(View.GONE);
                mPhotoBrowseView.removeTranslateListener(mLivePlayer, 0);
            }
            notifyFacadeObservers(new ViewData(mCurrentMediaItem, mIsActive));
        } else {
            update();
            if (isSupportLivePhoto(mCurrentMediaItem)) {
                previewLivePhoto();
            }
        }
    }

    private synchronized void notifyFacadeObservers(ViewData viewData) {
        // Observers are simply a List<Observer>, thus to notify all the
        // observers it is necessary to iterate through the list of observers.
        // However, if two threads iterate through the loop at the same time and one thread removes
        // an observer while the other is in the middle of the loop, an Exception will be thrown.
        // To avoid any concurrent modification issues to the list of observers, modifications to
        // the list (such as removing observers) should be synchronized.
        setChanged();
        notifyObservers(viewData);
    }

    /**
     * Refreshes the page for mCurrentMediaItem and does nothing before the first
     * setCurrentMediaItem. The spinner shows when no usable screen nail exists yet; then a playing
     * live photo is realigned, the region decoder is refreshed and the current ViewData is
     * broadcast.
     */
    public void update() {
        if (mCurrentMediaItem == null) {
            return;
        }
        // display play-video-view in advance
        updatePlayVideoLayout(mCurrentMediaItem);
        if (!isScreenNailAvailable()) {
            showLoadingProgressBar();
        }

        if (mIsVideo) {
            // For videos the spinner is hidden after 2 s even if no screen nail arrived, which
            // also restores the play layout through updatePlayVideoLayout.
            mHandler.postDelayed(() -> hideLoadingProgressBar(), 2000L);
        }

        updateLivePhotoView();
        GalleryLog.debug(TAG, "update " + LogUtils.garbleFileName(mCurrentMediaItem.getDisplayName())
                + ", version " + mCurrentMediaItem.getDataVersion());
        mPhotoBrowseView.updateRegionDecoder(this);
        notifyFacadeObservers(new ViewData(mCurrentMediaItem, mIsActive));
        if (mLivePlayer != null) {
            mLivePlayer.updateItem();
        }
    }

    /**
     * isScreenNailAvailable.
     *
     * @return true if the screen nail of the current index is available
     */
    private boolean isScreenNailAvailable() {
        // A screen nail only counts when isThumbNoLcd is false for the current item.
        return mPhotoBrowser != null
                && mPhotoBrowser.mDataModel.getScreenNail(mPhotoBrowser.getCurrentIndex()) != null
                && !isThumbNoLcd();
    }

    /**
     * For videos, shows the play layout and, unless hidePlayVideoButton ran, the play button wired
     * to play this item; hides the loading layout and lets zooming follow
     * isSupportImmersiveVideoPlay. Non-video items hide the play layout.
     */
    private void updatePlayVideoLayout(MediaItem currentItem) {
        if (currentItem == null) {
            return;
        }
        if (mPlayVideoLayout == null || mPhotoBrowseView == null) {
            return;
        }
        boolean isVideo = currentItem.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO;
        if (isVideo) {
            mPlayVideoLayout.setVisibility(View.VISIBLE);
            if (mLoadVideoLayout != null) {
                mLoadVideoLayout.setVisibility(View.GONE);
            }
            boolean support = mPhotoBrowser.isSupportImmersiveVideoPlay(currentItem);
            mPhotoBrowseView.setZoomable(support);
            if (mPlayVideoBtn == null) {
                mPlayVideoBtn = mSinglePhotoBrowseView.findViewById(R.id.play_button);
            }
            if (mPlayVideoBtn != null && mNeedShowVideoPlayButton) {
                mPlayVideoBtn.setVisibility(View.VISIBLE);
                mPlayVideoBtn.setOnClickListener(view -> mPhotoBrowser.onPlayVideo(currentItem));
            }
        } else {
            mPlayVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * set MediaItem for current PhotoView, which needs to be showed
     *
     * @param media {@link MediaItem}
     */
    public void setCurrentMediaItem(MediaItem media) {
        // A null item only clears mIsVideo; the current item, listeners and comment stay as they
        // were.
        if (media == null) {
            mIsVideo = false;
            return;
        }
        mIsVideo = media.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO;
        // Three cases follow: a different item object, the same object with a new data version,
        // and an unchanged item. Observers hear about the first two.
        if (mCurrentMediaItem != media) {
            mCurrentMediaItem = media;
            mLatestDataVersion = mCurrentMediaItem.getDataVersion();
            notifyFacadeObservers(new ViewData(mCurrentMediaItem, mIsActive));
            // A visible page restarts live playback for the new item right away.
            if (mLivePlayer != null && mIsActive) {
                mLivePlayer.setItem(mCurrentMediaItem);
                mLivePlayer.onEnter(true);
            }
        } else {
            if (mCurrentMediaItem.getDataVersion() != mLatestDataVersion) {
                mLatestDataVersion = mCurrentMediaItem.getDataVersion();
                notifyFacadeObservers(new ViewData(mCurrentMediaItem, mIsActive));
            } else {
                GalleryLog.debug(TAG, "mediaItem not changed, activity" + mIsActive);
                // A repeated set on the visible page, when the browser was opened from the camera,
                // cancels the browser's pull-down.
                if (mIsActive && mPhotoBrowser.isFromCamera()) {
                    mPhotoBrowser.cancelPullDown();
                }
            }
        }
        if (mViewStubPluginManagement != null) {
            mViewStubPluginManagement.setCurrentMediaItem();
        }

        GalleryLog.debug(TAG, "setCurrentMediaItem: " + LogUtils.garbleFileName(media.getDisplayName())
                + " SinglePhotoBrowseFacade is " + this);
        mPhotoBrowseView.setVisibility(View.VISIBLE);
        mPhotoBrowseView.setOnClickListener(this);
        mPhotoBrowseView.setOnLongClickListener(this);
        mPhotoBrowseView.setOnGestureCallBackListener(this);
        // Index 1 leaves slot 0 for the live player, which enterLivePhoto registers there.
        mPhotoBrowseView.setTranslateListener(this, 1);

        mPhotoBrowseView.setMediaItem(mCurrentMediaItem);
        // parse comment info from metadata
        mCommentLoader.parseItemComment(mCurrentMediaItem);
    }

    @Override
    public void onClick(View view) {
        GalleryLog.debug(TAG, "onClick PhotoBrowseView, View is " + view);
        // Taps do nothing when ProductShape.isHomeVision is true; otherwise the comment view
        // follows the bars only when toggleBars returns true.
        if (ProductShape.isHomeVision()) {
            return;
        }
        if (mPhotoBrowser.toggleBars()) {
            toggleCommentView();
        }
    }

    /**
     * onNavigationBarChanged.
     *
     * @param barHeight NavigationBarHeight
     */
    public void onNavigationBarChanged(int barHeight) {
        // Bottom padding equals the navigation bar height so the comment text sits above the bar;
        // a height of 0 reaches the plugin as hidden.
        mCommentTextView.setPadding(GalleryUtils.dpToPixel(COMMENT_TEXTVIEW_PADDING),
            0, GalleryUtils.dpToPixel(COMMENT_TEXTVIEW_PADDING), barHeight);

        if (mViewStubPluginManagement == null) {
            return;
        }

        boolean isShown = (barHeight != 0);
        mViewStubPluginManagement.onNavigationBarChanged(isShown, barHeight);
    }

    /**
     * refresh Configuration of the photo view.
     */
    public void refreshConfiguration() {
        if (mPhotoBrowseView != null) {
            mPhotoBrowseView.refreshConfiguration();
        }
    }

    /**
     * Dismisses the bubble, ends any pull-down and realigns a playing live photo, then starts the
     * fake window animation only when the helper allows it and none is running.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if(mBubblePopupWindow != null) {
            mBubblePopupWindow.dismiss();
        }
        cancelPullDown();
        updateLivePhotoView();
        Optional.ofNullable(mViewStubPluginManagement)
            .ifPresent(management -> management.onConfigurationChanged(configuration));
        if (!mPhotoBrowser.getWindowFakeAnimHelper().canDoFakeAnim()) {
            return;
        }

        // mHasCalled stays set until the fake animation's onAnimationEnd, unless the animation is
        // skipped for a missing bitmap. Further configuration changes are ignored until then.
        if (mHasCalled) {
            // the fake animation is already running
            return;
        } else {
            mHasCalled = true;
        }

        performFakeWindowAnimation();
    }

    /**
     * First phase of the fake window animation: places a rotated snapshot over the container at
     * the current draw rect, hides the photo view and, when bars show, the action bar via alpha 0,
     * then waits before reading the target rect and starting the transition.
     */
    private void performFakeWindowAnimation() {
        // A missing bitmap aborts before anything is hidden and clears mHasCalled so the next
        // configuration change can try again.
        if (mPhotoBrowser.getCurrentBitmap() == null) {
            GalleryLog.debug(TAG, "the bitmap of current image is recycled due to"
                    + " screen-off, so cancel the fake animation");
            mHasCalled = false;
            return;
        }
        prepareMiddleLayerView();
        Rect bound = mPhotoBrowseView.getDrawRect();
        // The start rect swaps the x and y extents of the draw rect: bounds (left 10, top 20,
        // right 110, bottom 220) become (left 20, top 10, right 220, bottom 110).
        mSourceRect.set(bound.top, bound.left, bound.bottom, bound.right);
        mOffsetRotation = PhotoBrowserHelper.calculateOffsetRotation(mPhotoBrowser);
        mScreenRotateAnimatorView.preDraw(mSourceRect, mOffsetRotation);
        mPhotoBrowseView.setAlpha(0);
        if (mPhotoBrowser.isShowBars()) {
            mPhotoBrowser.getActionBar().setActionBarAlpha(0);
        }

        // A separate main-looper handler runs this, so onDestroy clearing mHandler does not cancel
        // it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPhotoBrowseView != null) {
                    Rect bound = mPhotoBrowseView.getDrawRect();
                    mTargetRect.set(bound);
                    executeFakeWindowAnimation(mOffsetRotation);
                }
            }
        }, WINDOW_FAKE_ANIM_DELAY);
    }

    /**
     * Stops a playing live photo and records that in mHasInterruptLivePlayer so showRelatedViews
     * can restart it; hides the GIF layer for GIF items.
     */
    final void hideRelatedViews() {
        if (mLivePlayer != null) {
            if (mLivePlayer.isPlaying()) {
                mLivePlayer.onLeave();
                mHasInterruptLivePlayer = true;
            }
        }
        if (mImageGifView != null && GalleryUtils.isMimeGif(mCurrentMediaItem)) {
            mImageGifView.setVisibility(View.INVISIBLE);
        }
    }

    private void prepareMiddleLayerView() {
        mScreenRotateAnimatorView = new ScreenRotateAnimatorView(mContext);
        mScreenRotateAnimatorView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScreenRotateAnimatorView.setBitmap(mPhotoBrowser.getCurrentBitmap());
        // Taking the rotation modulo 360 means values such as 360 or 720 leave the bitmap
        // unrotated.
        int mixRotation = mPhotoBrowseView.getCurrentMixRotation() % 360;
        if (mixRotation != 0) {
            Bitmap bitmap = BitmapUtils.rotateBitmap(mScreenRotateAnimatorView.getBitmap(),
                    mixRotation, false);
            mScreenRotateAnimatorView.setBitmap(bitmap);
        }
        mScreenRotateAnimatorView.attachToTarget(mPhotoItemContainer);
    }

    /**
     * Second phase: runs the snapshot transition through the shared TransitionAnimationProcessor
     * for 500 ms from mSourceRect to mTargetRect with the computed rotation offset.
     */
    final void executeFakeWindowAnimation(int offsetRotation) {
        Interpolator interpolator = android.view.animation.AnimationUtils.loadInterpolator(
            mContext, R.anim.cubic_bezier_interpolator_type_40_60);
        OnAnimationAdapter listener = new OnAnimationAdapter() {
            @Override
            public void onAnimationStart() {
                super.onAnimationStart();
                hideRelatedViews();
            }

            @Override
            public void onAnimationProgress(float progress) {
                // fade in slowly
                if (mPhotoBrowser.isShowBars()) {
                    // Action bar alpha tracks progress; for example progress 0.5 gives (int)(0.5 *
                    // 255) = 127.
                    int value = (int) (progress * (double) ALPHA_OPAQUE);
                    mPhotoBrowser.getActionBar().setActionBarAlpha(value);
                }
            }

            @Override
            public void onAnimationEnd() {
                // Ends in reverse of the setup: detach the snapshot, make the photo view visible
                // and opaque, clear mHasCalled so the next configuration change can animate, then
                // resume the live photo and GIF layer.
                mScreenRotateAnimatorView.detachFromTarget(mPhotoItemContainer);
                mPhotoBrowseView.setVisibility(View.VISIBLE);
                mPhotoBrowseView.setAlpha(ALPHA_OPAQUE_F);
                mHasCalled = false;
                showRelatedViews();
            }
        };

        TransitionAnimationProcessor.getInstance()
            .setInterpolator(interpolator)
            .setAnimationDuration(WINDOW_FAKE_ANIM_DURATION)
            .setMiddleLayerView(mScreenRotateAnimatorView)
            .setStartRect(mSourceRect)
            .setTargetRect(mTargetRect)
            .setOffsetRotation(offsetRotation)
            .setOnAnimationListener(listener).start();
    }

    final void showRelatedViews() {
        // Restarts the live player only when hideRelatedViews stopped it, then resets the flag.
        if (mLivePlayer != null && mHasInterruptLivePlayer) {
            mLivePlayer.setItem(mCurrentMediaItem);
            mLivePlayer.onEnter(true);
            mHasInterruptLivePlayer = false;
        }
        if (mImageGifView != null && GalleryUtils.isMimeGif(mCurrentMediaItem)) {
            mImageGifView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * toggle the comment view.
     */
    public void toggleCommentView() {
        if (mCommentTextView == null) {
            return;
        }

        // In portrait with a navigation bar the bottom padding clears the bar; in landscape the
        // bottom padding is 0.
        if (LayoutHelper.isNavigationBarShow()) {
            int navigationBarHeight = LayoutHelper.isPort()
                    ? LayoutHelper.getNavigationBarHeight() : 0;
            mCommentTextView.setPadding(GalleryUtils.dpToPixel(COMMENT_TEXTVIEW_PADDING),
                0, GalleryUtils.dpToPixel(COMMENT_TEXTVIEW_PADDING), navigationBarHeight);
        }

        // The comment is hidden whenever the bars show; otherwise it appears only when
        // CommentLoader has placed non-empty text in it.
        boolean showBars = mPhotoBrowser.isShowBars();
        if (showBars) {
            mCommentTextView.setVisibility(View.INVISIBLE);
        } else {
            // if there is no comment info, we don't show it
            if (TextUtils.isEmpty(mCommentTextView.getText())) {
                mCommentTextView.setVisibility(View.INVISIBLE);
            } else {
                mCommentTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        GalleryLog.debug(TAG, "page onLongPress");
        // Returns true, consuming the long click and reporting it, only for a supported live photo
        // when the PhotoBrowser accepts it through consumeLongClick.
        if (isSupportLivePhoto(mCurrentMediaItem)
            && mPhotoBrowser instanceof PhotoBrowser && ((PhotoBrowser) mPhotoBrowser).consumeLongClick()) {
            JsonObject object = new JsonObject();
            object.addProperty("PlayLivePhoto", "LongPress");
            object.addProperty("halfFoldState", !CameraFoldStateUtils.isCameraHalfFolded(mContext) ? 1 : 0);
            ReportToBigDataUtils.report(200, object.toString());
            return true;
        }
        return false;
    }

    @Override
    public void onHideBars() {
        GalleryLog.debug(TAG, "SinglePhotoBrowseFacade onHideBars.");
        mPhotoBrowser.hideBars();
    }

    // the slide down threshold differs in sub-display mode
    private boolean canDoSlideDownBack(float totalX, float totalY) {
        // Needs a mostly vertical downward drag past the threshold on an active page that is
        // neither zoomed in nor in photo-more. Example at density 3: the threshold is 15 px, so
        // totalX 10 and totalY 40 passes, while totalY 12 or totalX 50 with totalY 40 fails.
        int threshold = ProductShape.isInBalSubDisplayMode()
                ? UIUtils.dp2Px(mContext, SINGLE_DOWN_SLIDE_THRESHOLD_FOR_SUB_DISPLAY) : -SINGLE_DOWN_SLIDE_THRESHOLD;
        boolean matchSlideDirection = totalY > threshold && Math.abs(totalX) < Math.abs(totalY);
        boolean matchResponseCondition =
                mPhotoBrowser.isActive() && !isInZoomIn() && !mPhotoBrowser.isInPhotoMore();
        return matchSlideDirection && matchResponseCondition;
    }

    private boolean isSlideUp(float totalX, float totalY) {
        // Example at density 3: the threshold is -15 px, so totalY -40 with totalX 10 is a slide
        // up, while totalY -10 is not.
        return totalY < SINGLE_DOWN_SLIDE_THRESHOLD && Math.abs(totalX) < Math.abs(totalY);
    }

    private boolean isShowToastForThumbnailSlideUp(boolean isSlideUp) {
        // when thumbnail from local cache is displaying in scaled large state,
        // slide up won't enter photomore
        if (isSlideUp && GalleryUtils.isSeeToViewSolution() && mPhotoBrowser instanceof PhotoBrowser
            && ((PhotoBrowser) mPhotoBrowser).isTileFromCache()) {
            ContextedUtils.showToastQuickly(mContext, R.string.loading_image, Toast.LENGTH_SHORT);
            // Returning true makes onBrowseViewScroll drop the scroll after the toast.
            return true;
        }
        return false;
    }

    /**
     * isSupportPhotoMore.
     *
     * @return true, if support photo more
     */
    public boolean isSupportPhotoMore() {
        // Photo-more needs a current item, device support, a non-half-folded state, and an item
        // that is not recycled, hidden or partner storage data.
        return mCurrentMediaItem != null && SUPPORT_PHOTOMORE &&
                !CameraFoldStateUtils.isCameraHalfFolded(mContext) &&
                !mCurrentMediaItem.isRecycleItem() && !mCurrentMediaItem.isHiddenItem() &&
                !HwPartnerStorageManager.getInstance().isHwPartnerData(mCurrentMediaItem);
    }

    private boolean isStylusDistanceMakeScroll(MotionEvent event, float totalY) {
        // a stylus move shorter than the max slide threshold is not treated as a scroll
        return event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS
            || !(Math.abs(totalY) < PEN_MAX_SLIDE_THRESHOLD);
    }

    @Override
    public boolean onBrowseViewScroll(MotionEvent event, float deltaX, float deltaY,
            float totalX, float totalY) {

        // Checks run in priority order: stylus filter, an ongoing pull-down, a new pull-down, then
        // photo-more plugin scrolling; anything else returns false so the photo view handles it.
        GalleryLog.debug(TAG, "onBrowseViewScroll dx is " + deltaX + " and dy is " + deltaY
                + " and totalX is " + totalX + " and totalY is " + totalY);
        if (!isStylusDistanceMakeScroll(event, totalY)) {
            GalleryLog.debug(TAG, "Stylus not make scroll");
            return false;
        }

        if (mQuitToAlbum) {
            // onBrowseViewScroll will be called continuously
            mPhotoBrowser.onBrowseViewScroll(totalX, totalY, false);
            GalleryLog.debug(TAG, "mQuitToAlbum is true");
            return true;
        } else if (canDoSlideDownBack(totalX, totalY)) {
            mQuitToAlbum = true;
            GalleryLog.debug(TAG, "onBrowseViewScroll detected slide down ,can back");
            // The first qualifying scroll forwards true so the browser can begin the pull-down.
            mPhotoBrowser.onBrowseViewScroll(totalX, totalY, true);
            return true;
        } else if (mPhotoBrowser.isSupportPhotoMore() && isSupportPhotoMore()) {
            if (mViewStubPluginManagement == null) {
                return false;
            }
            boolean isSlideUp = isSlideUp(totalX, totalY);
            if (isShowToastForThumbnailSlideUp(isSlideUp)) {
                GalleryLog.debug(TAG, "is showing loading image toast.");
                return false;
            }
            GalleryLog.debug(TAG, "mViewStubPluginManagement.onBrowseViewScroll.");
            // Scrolling into photo-more stops a playing live photo.
            if (isInPhotoMore() && mLivePlayer != null && mLivePlayer.isPlaying()) {
                mLivePlayer.onLeave();
            }
            return mViewStubPluginManagement.onBrowseViewScroll(deltaX, deltaY, totalX, totalY);
        }
        return false;
    }

    @Override
    public void onBrowseViewUp(float totalX, float totalY) {
        // Ending a pull-down clears mQuitToAlbum and asks the browser to go back only for a mostly
        // vertical drag past 50 dp, adjusted by velocity; other gestures go to the plugin when
        // present.
        if (mQuitToAlbum) {
            mQuitToAlbum = false;
            // Example at density 3: the threshold is 150 px, so totalX 20 and totalY 200 counts as
            // a slide down, while totalY 120 does not.
            final boolean isSlideDown = totalY > TOTAL_DOWN_SLIDE_THRESHOLD
                    && Math.abs(totalX) < Math.abs(totalY);
            boolean isNeedBack = isNeedBackOfVelocityWhenSoftLight(isSlideDown);
            mPhotoBrowser.onBrowseViewUp(isNeedBack);
            GalleryLog.debug(TAG, "Quit To Album.");
        } else if (mViewStubPluginManagement == null) {
            return;
        } else {
            GalleryLog.debug(TAG, "mViewStubPluginManagement.onBrowseViewUp.");
            mViewStubPluginManagement.onBrowseViewUp();
        }
    }

    /**
     * Only adjusts the decision on devices reporting lite soft-light animation. Upward release
     * velocity can veto going back unless it is slower than 3000, for example -3500 cancels while
     * -2000 keeps it; downward velocity above 3000 forces going back even for a short drag.
     */
    private boolean isNeedBackOfVelocityWhenSoftLight(boolean needBack) {
        if (!SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()) {
            return needBack;
        }

        int upVelocity = mPhotoBrowseView.getCurrentUpVelocity();
        if (upVelocity < 0) {
            return needBack && upVelocity > BROWSE_UP_SIDE_UP_VELOCITY_Y_THREADHOLD;
        } else {
            return needBack || upVelocity > BROWSE_UP_SIDE_DWON_VELOCITY_Y_THREADHOLD;
        }
    }

    /**
     * cancel onBrowseViewUp.
     */
    void cancelPullDown() {
        // Reports a release that does not go back and clears the flag so the next gesture starts
        // fresh.
        if (mQuitToAlbum) {
            mQuitToAlbum = false;
            mPhotoBrowser.onBrowseViewUp(false);
        }
    }

    @Override
    public void onLongPressed() {
        // Supported live photos get playback prepared on a PhotoBrowser, and the browser is told
        // that a long press happened.
        if (!isSupportLivePhoto(mCurrentMediaItem)) {
            return;
        }

        if (mPhotoBrowser instanceof PhotoBrowser) {
            ((PhotoBrowser)mPhotoBrowser).preparePlayLivePhoto();
        }

        Optional.ofNullable(mPhotoBrowser)
                .ifPresent(AbsPhotoBrowser::setLongPressed);
    }

    @Override
    public void stopLivePhoto() {
        // Ends live playback through onClickUp; the handler calls this for MSG_STOP.
        if (!(mPhotoBrowser instanceof PhotoBrowser)) {
            return;
        }
        if (mLivePlayer != null) {
            mLivePlayer.onClickUp();
        }
    }

    @Override
    public void startDragBigImage(PhotoBrowseView view, Bitmap bitmap) {
        if(null != mPhotoBrowser) {
            mPhotoBrowser.startDragBigImage(view, bitmap);
        }
    }

    @Override
    public void startPhotoBrowserDragDrop(MotionEvent event, PhotoBrowseView view, Bitmap bitmap) {
        Optional.ofNullable(mPhotoBrowser).ifPresent(browser -> {
            browser.startPhotoBrowserDragDrop(event, view, bitmap);
        });
    }

    /**
     * get current displaying MediaItem
     *
     * @return {@link MediaItem}
     */
    public MediaItem getCurrentItem() {
        return mCurrentMediaItem;
    }

    private void previewLivePhoto() {
        // Called when the page becomes active; enters the live photo with action 1 unless
        // ProductShape.isHomeVision is true.
        if (!isSupportLivePhoto(mCurrentMediaItem)) {
            GalleryLog.debug(TAG, "mCurrentMediaItem does not support live photo");
            return;
        }
        if (ProductShape.isHomeVision()) {
            return;
        }
        enterLivePhoto(true);
    }

    /**
     * Main-looper handler whose only handled message, MSG_STOP, stops the live photo; other
     * message codes are ignored.
     */
    private class FacadeHandler extends Handler {
        FacadeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_STOP:
                    stopLivePhoto();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads the current item's comment: parseItemComment counts a task and submits this job to the
     * gallery thread pool, the pool half reads the comment, and posting this object back runs the
     * Runnable half on the main thread to update the text view and menu.
     */
    private class CommentLoader extends BaseJob<Void> implements Runnable {
        private MediaItem mMediaItem;
        private WeakReference<Path> mPrePath;
        /**
         * Pending submissions; parseItemComment adds one and each pool run removes one.
         */
        private volatile int mTaskCount = 0;

        public void parseItemComment(MediaItem item) {
            mMediaItem = item;
            addSync(1);
            ((AbstractGalleryActivity) mContext).getThreadPool().submit(this, null, 4);
        }

        private synchronized int addSync(int delta) {
            mTaskCount += delta;
            return mTaskCount;
        }

        @Override
        public Void run(ThreadPool.JobContext job) {
            final MediaItem item = mMediaItem;
            Path path = item != null ? item.getPath() : null;
            // A task for a different path drops the previous item's comment before the count
            // check, so a stale comment is cleared even by tasks that go on to return early.
            if (mPrePath == null || mPrePath.get() != path) {
                mCommentInfo = null;
                mPrePath = new WeakReference<>(path);
            }

            // only the last submitted task loads the comment
            if (addSync(-1) != 0) {
                // Example: three fast item changes raise the count to 3; the first two runs drop
                // it to 2 and 1 and return, and the third reaches 0 and loads.
                return null;
            }
            // Remote items carry their comment; local items read it from the file first and fall
            // back to the database description when that gives nothing.
            if (item instanceof RemoteMedia) {
                mCommentInfo = ((RemoteMedia) item).getCommentInfo();
            } else {
                CommentInfo info = readCommentFromFile(item);
                if (info == null || TextUtils.isEmpty(info.getContent())) {
                    CommentInfo dbInfo = readCommentFromDB(item);
                    if (dbInfo != null) {
                        info = dbInfo;
                    }
                }

                mCommentInfo = info;
            }
            // Posting this object runs the Runnable run method below on the main thread.
            mHandler.post(this);
            return null;
        }

        @Override
        public void run() {
            // Only the active page refreshes the browser's comment menu; the text view is updated
            // either way.
            if (mIsActive && mPhotoBrowser instanceof PhotoBrowser) {
                GalleryLog.printDfxLog(TAG, "updateMenuForUserComment");
                ((PhotoBrowser) mPhotoBrowser).updateMenuForUserComment();
            }

            if (mCommentTextView == null) {
                return;
            }

            CommentInfo info = mCommentInfo;
            if (info != null) {
                mCommentTextView.setText(info.getContent());
            } else {
                // No comment found clears the text, so toggleCommentView then keeps the view
                // hidden.
                mCommentTextView.setText("");
            }
        }

        private CommentInfo readCommentFromFile(final MediaItem item) {
            TraceControllerUtils.traceBegin("SinglePhotoBrowseFacade.updateCommentInfo");
            // Items that do not support comments get null, which sends the caller to the database
            // fallback.
            CommentInfo info = item.supportComment() ? CommentHelper.readComment(item.getFilePath()) : null;
            TraceControllerUtils.traceEnd();
            return info;
        }

        /**
         * Videos and null items are skipped. Local images are matched by local_media_id, other
         * items by _id; the first matching row's description is parsed, and the raw text and file
         * path are stored on the result.
         */
        private CommentInfo readCommentFromDB(final MediaItem item) {
            if (item == null || item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
                return null;
            }

            int mediaId = item.getId();
            String column = item instanceof LocalImage ? "local_media_id" : "_id";
            List<GalleryMedia> galleryMediaList = GalleryMediaUtils.query(column
                + "=?", new String[] {
                String.valueOf(mediaId)
            }, null);
            if (galleryMediaList.isEmpty()) {
                return null;
            }

            GalleryMedia galleryMedia = galleryMediaList.get(0);
            String content = galleryMedia.getValues().getAsString("description");
            CommentInfo info = CommentHelper.parseComment(content);
            info.setContent(content);
            info.setFilePath(item.getFilePath());
            return info;
        }

        @Override
        public boolean isHeavyJob() {
            return true;
        }

        @Override
        public String workContent() {
            return "load comment ";
        }
    }

    /**
     * Payload sent to observers: the item and whether the page was active at the moment of
     * sending.
     */
    static class ViewData {
        MediaItem mediaItem;
        boolean isActive;

        ViewData(MediaItem item, boolean active) {
            mediaItem = item;
            isActive = active;
        }
    }

    /**
     * get the comment info of the current item.
     *
     * @return CommentInfo
     */
    public CommentInfo getCommentInfo() {
        return mCommentInfo;
    }

    /**
     * onPause.
     */
    public void onPause() {
        // Routed through setActive, so pausing an already inactive page changes nothing.
        setActive(false, false);
    }

    /**
     * onResume.
     */
    public void onResume() {
        setActive(true, false);
    }

    /**
     * isInZoomIn.
     *
     * @return return {@code true} if the photoview is in scale mode
     */
    public boolean isInZoomIn() {
        return mPhotoBrowseView.isZoomIn();
    }

    /**
     * onDestroy.
     */
    public void onDestroy() {
        // Drops every pending message and runnable on mHandler, including delayed spinner hides
        // and bubble tips, then unregisters the fold listener.
        Optional.ofNullable(mHandler)
            .ifPresent(handler -> handler.removeCallbacksAndMessages(null));
        if (ProductShape.isBaliProduct()) {
            GalleryLog.debug(TAG, "unregister fold listener");
            FoldStateManager.getInstance().removeListener(mFoldStateChangeListener);
        }
    }

    /**
     * showLoadingProgressBar according to the state of PhotoBrowseManager.
     */
    public void showLoadingProgressBar() {
        // Returns early when the bar is already visible; otherwise looks the bar up again,
        // inflating its stub on first use, shows it, and makes a visible play layout invisible
        // while loading.
        if (mSinglePhotoBrowseView == null
                || (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)) {
            GalleryLog.debug(TAG, "mSinglePhotoBrowseView is invalid or progressBar is show");
            return;
        }
        GalleryLog.debug(TAG, "mSinglePhotoBrowseView showLoadingProgressBar");

        mProgressBar = mSinglePhotoBrowseView.findViewById(R.id.loading_progress_bar);
        // if the original progressbar is not found, try found viewstub
        if (mProgressBar == null) {
            ViewStub stub = mSinglePhotoBrowseView.findViewById(R.id.photo_loading_progress_bar_stub);
            if (stub != null) {
                stub.setLayoutResource(R.layout.photo_loading_progress_bar);
                View progressBarView = stub.inflate();
                mProgressBar = progressBarView.findViewById(R.id.loading_progress_bar);
            } else {
                GalleryLog.debug(TAG, "ViewStub for progressbar is invalid");
            }
        }

        Optional.ofNullable(mProgressBar)
            .ifPresent(bar -> bar.setVisibility(View.VISIBLE));

        if (mPlayVideoLayout != null && mPlayVideoLayout.getVisibility() == View.VISIBLE) {
            mPlayVideoLayout.setVisibility(View.INVISIBLE);
            mLoadVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * hideLoadingProgressBar.
     */
    public void hideLoadingProgressBar() {
        // Looks the bar up by id rather than using the cached field, hides it, then rebuilds the
        // play layout for the current item.
        if (mSinglePhotoBrowseView == null) {
            GalleryLog.debug(TAG, "mSinglePhotoBrowseView is invalid");
            return;
        }
        Optional.ofNullable((ProgressBar) mSinglePhotoBrowseView.findViewById(R.id.loading_progress_bar))
            .ifPresent(bar -> bar.setVisibility(View.GONE));

        updatePlayVideoLayout(mCurrentMediaItem);
    }

    private boolean isSupportLivePhoto(MediaItem item) {
        // Qualifies only non-null, non-remote items of the special file type checked here.
        boolean isLivePhoto = item != null
                && !(item instanceof RemoteMedia)
                && item.getSpecialFileType() == 50;
        // mtk-hd live photos are not played as live photos
        return isLivePhoto ? !LiveUtils.isMtkHdLivePhoto(item.getFilePath()) : isLivePhoto;
    }

    /**
     * Swaps the play button for the loading layout on video items; revertPlayVideoLoad swaps back
     * unless the button was hidden for good. Both dereference mCurrentMediaItem, so it must be set
     * first.
     */
    public void updatePlayVideoLoad() {
        if (mLoadVideoLayout == null || mPlayVideoBtn == null) {
            GalleryLog.debug(TAG, "mSinglePhotoBrowseView or mLoadVideoLayout is invalid");
            return;
        }
        boolean isVideo = mCurrentMediaItem.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO;
        if (isVideo) {
            mPlayVideoBtn.setVisibility(View.GONE);
            mLoadVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    public void revertPlayVideoLoad() {
        if (mSinglePhotoBrowseView == null || mLoadVideoLayout == null || mPlayVideoBtn == null) {
            GalleryLog.debug(TAG, "mSinglePhotoBrowseView or mLoadVideoLayout is invalid");
            return;
        }
        boolean isVideo = mCurrentMediaItem.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO;
        if (isVideo && mNeedShowVideoPlayButton) {
            mPlayVideoBtn.setVisibility(View.VISIBLE);
            mLoadVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Also clears mNeedShowVideoPlayButton, so later layout refreshes on this page keep the button
     * hidden.
     */
    public void hidePlayVideoButton() {
        if (mPlayVideoBtn != null) {
            mPlayVideoBtn.setVisibility(View.GONE);
            mNeedShowVideoPlayButton = false;
        }
    }

    @Override
    public boolean interceptTileImageRender() {
        // Returns true for items that exist only in the cloud.
        return mCurrentMediaItem != null && mCurrentMediaItem.isOnlyCloudItem();
    }

    /**
     * The tiles of the photo changed: the photo view draws again.
     */
    @Override
    public void invalidate() {
        Optional.ofNullable(mPhotoBrowseView).ifPresent(View::invalidate);
    }

    @Override
    public void requestLayout() {
        Optional.ofNullable(mPhotoBrowseView).ifPresent(View::requestLayout);
    }

    @Override
    public boolean isTouching() {
        TransitionState transitionState = mPhotoBrowser.getViewPagerState();
        // Counts as touching while the photo view is touched or the view pager is touched or
        // mid-transition.
        return mPhotoBrowseView.isTouching() || transitionState.isTouching()
                || transitionState.inTransition();
    }

    @Override
    public void onDrawFrame(Canvas canvas) {
    }

    /**
     * get the VideoPlayParam.
     *
     * @return VideoPlayParam
     */
    public VideoPlayParam getVideoParam() {
        return mPhotoBrowseView.getVideoParam(mContext);
    }

    private void updateLivePhotoView() {
        // Posted so a playing live photo realigns with the photo view after the current UI work; a
        // stopped player is left alone.
        if (mLivePlayer != null && mLivePlayer.isPlaying()) {
            mHandler.post(() -> mLivePlayer.onTranslateChanged(null));
        }
    }

    public void setDescriptionStatus(boolean needDescription) {
        if (mPhotoBrowseView == null) {
            return;
        }
        // Toggles whether accessibility services treat the photo view as important.
        mPhotoBrowseView.setImportantForAccessibility(needDescription ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void updateUserCommentInfo(String content) {
        // Non-null content replaces the text; null restores the last loaded comment when one
        // exists.
        if (content != null) {
            mCommentTextView.setText(content);
        } else if (mCommentTextView != null && mCommentInfo != null) {
            mCommentTextView.setText(mCommentInfo.getContent());
        } else {
            GalleryLog.debug(TAG, "updateUserCommentInfo invalid");
        }
    }

    @Override
    public void onTranslateChanged(PointF response) {
        // While active, each photo-view translation moves the video view to match the current
        // video parameters.
        if (mIsActive) {
            mPhotoBrowser.getVideoController().transformVideoView(getVideoParam());
        }
    }

    public void enterLivePhoto(boolean gotoPhotoMore) {
        // true maps to action 1 and false to action 2 of the overload below.
        enterLivePhoto(gotoPhotoMore ? 1 : 2, "");
    }

    /**
     * enter live photo.
     *
     * @param action action for this entry: 1 enter, 2 long press, 3 direct play
     * @param mime mime is mainly used for Gif, which define how to play gif)
     */
    public void enterLivePhoto(int action, String mime) {
        if (!isSupportLivePhoto(mCurrentMediaItem)) {
            GalleryLog.debug(TAG, "mCurrentMediaItem does not support playing live photo");
            return;
        }

        // Container and player are created on first use and reused; later calls only switch the
        // player to the current item.
        if (mLivePhotoContainer == null) {
            mLivePhotoContainer = mSinglePhotoBrowseView.findViewById(R.id.photo_browse_live_photo_container);
        }
        if (mLivePlayer == null) {
            mLivePlayer = new LivePlayer(mLivePhotoContainer, mCurrentMediaItem, mPhotoBrowseView);
        } else {
            mLivePlayer.setItem(mCurrentMediaItem);
        }
        // put live photo listener at the first place
        mPhotoBrowseView.setTranslateListener(mLivePlayer, 0);

        mLivePhotoContainer.setVisibility(View.VISIBLE);
        switch (action) {
            case 1:
                mLivePlayer.onEnter(mPhotoBrowser.isFirstEnter());
                break;
            case 2:
                mLivePlayer.onLongClick();
                break;
            case 3:
                mLivePlayer.directPlay(mime, true);
                break;
            default:
                GalleryLog.warning(TAG, "unknown type = " + action);
                break;
        }
    }

    /**
     * set check cg mode
     *
     * @param mime type for cg, gif|cinemagraph
     */
    public void onCinemaGraphSelected(String mime) {
        // The bubble tip is scheduled 500 ms later only for a non-empty mime, while playback
        // starts with action 3 right away.
        if (!TextUtils.isEmpty(mime)) {
            mHandler.postDelayed(() -> showBubbleTips(), 500);
        }
        enterLivePhoto(3, mime);
    }

    /**
     * show bubble tips
     */
    private void showBubbleTips() {
        // Shown once: the preference flag is set after the first display, and nothing happens when
        // the cg-mode action view is absent. The arrow points down in portrait and up otherwise.
        if (SharePreferenceUtils.getBoolean(mContext, KEY_CG_BUBBLE_SHOW, false)) {
            return;
        }
        View view = mContext.getWindow().getDecorView().findViewById(R.id.action_photomore_cg_mode);
        if (view == null) {
            return;
        }
        mBubblePopupWindow = new BubblePopupWindow.Builder(mContext)
                .setAlpha(1.0F)
                .setTips(GalleryUtils.getString(R.string.photomore_cg_export))
                .setArrowDirection(LayoutHelper.isPort() ? HwBubbleLayout.ArrowDirection.BOTTOM
                        : HwBubbleLayout.ArrowDirection.TOP)
                .setArrowStartLocation(2).create();
        mBubblePopupWindow.show(view);
        SharePreferenceUtils.putBoolean(mContext, KEY_CG_BUBBLE_SHOW, true);
    }

    /**
     * is live photo playing. return {@code false} if there is no live photo data.
     *
     * @return {@code true} if LivePlayer is not {@code null} and playing; {@code false} otherwise
     */
    public boolean isLivePhotoPlaying() {
        if (mLivePlayer != null) {
            return mLivePlayer.isPlaying();
        }
        return false;
    }

    public void quitPhotoMore(boolean withAnimation) {
        // Clears the photo-more plugin, optionally animated; does nothing without plugin
        // management.
        if (mViewStubPluginManagement == null) {
            return;
        }
        mViewStubPluginManagement.clear(withAnimation);
    }

    /**
     * Photo more is showing or not.
     *
     * @return {@code true} if in photomore; false otherwise
     */
    public boolean isInPhotoMore() {
        if (mViewStubPluginManagement == null) {
            return false;
        }
        return mViewStubPluginManagement.isInPhotoMore();
    }

    public void setScreenNail(ScreenNail s) {
        // The spinner is hidden only for a non-null screen nail on an item that is not
        // thumb-no-lcd; the screen nail, even null, always reaches the photo view.
        if (s != null && !isThumbNoLcd()) {
            GalleryLog.debug(TAG, " hideLoadingProgressBar:");
            hideLoadingProgressBar();
        } else {
            GalleryLog.debug(TAG, " update:screenNail is null");
        }

        Optional.ofNullable(mPhotoBrowseView)
            .ifPresent(view -> view.setScreenNail(s));
    }

    private boolean isThumbNoLcd() {
        // Items that are not GalleryMediaItem use id 0, so only a GalleryMediaItem with local
        // media id -1 and thumb type 1 qualifies. mCurrentMediaItem must not be null.
        int id = mCurrentMediaItem instanceof GalleryMediaItem
                ? ((GalleryMediaItem) mCurrentMediaItem).getLocalMediaId() : 0;
        return mCurrentMediaItem.getThumbType() == 1 && id == -1;
    }

    private void showBackGroundImage() {
        // Only in sub-display mode: shows a gradient background image behind the video view when
        // the layout has that view.
        if (!ProductShape.isInBalSubDisplayMode()) {
            return;
        }

        // in sub-display mode, show a gradient background picture behind the video view
        if (mSinglePhotoBrowseView == null) {
            GalleryLog.error(TAG, "mPhotoBrowseView is null");
            return;
        }
        ImageView bgView = mSinglePhotoBrowseView.findViewById(R.id.video_bg_for_sub_display);
        if (bgView != null) {
            Drawable background = ResourceUtils
                .getDrawable(mContext.getResources(), R.drawable.sub_display_video_bg);
            bgView.setBackground(background);
            bgView.setVisibility(View.VISIBLE);
            GalleryLog.debug(TAG, "showBackGroundImage");
        }
    }

    public Rect getPhotoBrowseRenderRect() {
        return mPhotoBrowseView.getDrawRect();
    }
}
