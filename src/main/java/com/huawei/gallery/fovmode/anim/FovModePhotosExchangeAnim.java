/*
 * Crossfades a photo view into a decoded hidden companion photo, starts swapping the stored
 * photos, and removes the overlay once the view has reloaded. initFovModePhotosExchangeAnim
 * decodes the hidden photo on the thread pool. FovModeAnimationListener then places the bitmap in
 * the masking ImageView on the UI thread and fades the photo view out while the mask fades in. If
 * the fade ends without being canceled, startExchangePhotos registers this object as a draw-frame
 * listener and submits the exchange job. onDrawFrame then hides the mask once the adapter reports
 * that reloads have finished or that the current item changed. setPhotoDataAdapter must be called
 * before the fade ends, because the adapter is used without a null check.
 */
package com.huawei.gallery.fovmode.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.animation.CubicBezierInterpolator;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.fovmode.FovModeUtils;
import com.huawei.gallery.view.app.singlephoto.PhotoDataAdapter;
import com.huawei.gallery.view.ui.DrawFrameListener;
import com.huawei.gallery.view.ui.PhotoBrowseView;

import java.util.Optional;

public class FovModePhotosExchangeAnim implements DrawFrameListener {
    static final String TAG = LogTags.getAppTag("FovModePhotosExchangeAnim");

    /**
     * Control points (0.33, 0) and (0.67, 1) form a symmetric ease-in-out curve for the 500 ms
     * crossfade.
     */
    private static final CubicBezierInterpolator CUBIC_BEZIER_INTERPOLATOR =
            new CubicBezierInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * The button keeps this dimmed alpha from shortly after the fade starts until
     * updateMaskingAfterAnim restores it to 1.
     */
    private static final float UNABLE_CLICK_ALPHA_VALUE = 0.38f;
    private static final int GET_TWICE_ANIMATION_DURATION = 500;
    private static final int MSG_HIDE_MASKING = 0;
    private static final int MSG_START_BUTTON_ANIMATION = 1;
    /**
     * The minimum time after startExchangePhotos before the mask may be hidden; it is also the
     * delay used for the deferred hide message.
     */
    private static final int DELAY_UPDATE_FULL_IMAGE_AFTER_ANIM = 300;
    private static final int DELAY_UPDATE_BUTTON_ALPHA_DURATION = 350;

    private PhotoExtraButton mFovModeButton;
    PhotoBrowseView mCurPhotoView;
    private ImageView mMaskingView;
    private MediaItem mMediaItem;
    private AbstractGalleryActivity mContext;
    private PhotoDataAdapter mAdapter;
    /**
     * Reload job versions recorded when the exchange starts; the adapter compares against them to
     * decide whether the item's reloads are done.
     */
    private Pair<Long, Long> mOldJobVersions;
    private long mStartExchangePhotosStamp;
    private long mStartFovSwitchTimeStamp;

    /**
     * Bound to the main looper, so animator callbacks and the per-frame hide requests all do their
     * view work on the main thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_BUTTON_ANIMATION:
                    GalleryLog.info(TAG, "FOV_Mode MSG_START_BUTTON_ANIMATION");
                    startExchangeButtonAnim();
                    break;
                case MSG_HIDE_MASKING:
                    GalleryLog.info(TAG, "FOV_Mode MSG_HIDE_MASKING");
                    updateMaskingAfterAnim();
                    break;
            }
        }
    };
    /**
     * Set by onAnimationCancel; onAnimationEnd reads it to skip the photo exchange.
     */
    boolean mIsCanceled = false;
    /**
     * Starts true so isAnimFished reports finished before any run; cleared by
     * initFovModePhotosExchangeAnim.
     */
    boolean mIsAnimationFinished = true;
    /**
     * Makes later hideMasking calls, coming from later frames, return early once a hide has been
     * done or scheduled.
     */
    private boolean mIsSendHideMaskingMsg = false;

    public FovModePhotosExchangeAnim(PhotoExtraButton fovModeButton, MediaItem mediaItem,
            PhotoBrowseView curPhotoView, ImageView maskingView, AbstractGalleryActivity context) {
        mFovModeButton = fovModeButton;
        mMediaItem = mediaItem;
        mCurPhotoView = curPhotoView;
        mMaskingView = maskingView;
        mContext = context;
    }

    public void initFovModePhotosExchangeAnim() {
        TraceControllerUtils.traceBegin(
                "SinglePhotoBrowseFacade.startHideAnimation");
        mIsAnimationFinished = false;
        // Start of the switch-cost measurement that updateMaskingAfterAnim reports.
        mStartFovSwitchTimeStamp = System.currentTimeMillis();
        mContext.getThreadPool().submit(new FovModeAnimationJob(mMediaItem),
                new FovModeAnimationListener());
        TraceControllerUtils.traceEnd();
    }

    /**
     * The GONE check lets the deferred message and any later call return early, so the button is
     * re-enabled and the cost is reported only once per visible mask. Removing the draw-frame
     * listener stops further onDrawFrame calls.
     */
    final void updateMaskingAfterAnim() {
        if (mMaskingView.getVisibility() == View.GONE) {
            GalleryLog.info(TAG, "FOV_MODE mMaskingView is not visible.");
            return;
        }
        mCurPhotoView.setAlpha(1);
        mMaskingView.setAlpha(0f);
        mMaskingView.setVisibility(View.GONE);
        mFovModeButton.setEnabled(true);
        mFovModeButton.setAlpha(1);
        mCurPhotoView.removeDrawFrameListener(this);
        ReportToBigDataUtils.reportFovSwitchCost(mMediaItem.getSpecialFileType(),
                System.currentTimeMillis() - mStartFovSwitchTimeStamp);
    }

    /**
     * The mask starts fully transparent so the crossfade ramps it from 0 to 1.
     */
    private void initAnimState(Bitmap bitmap) {
        mMaskingView.setAlpha(0f);
        mMaskingView.setVisibility(View.VISIBLE);
        mMaskingView.setImageBitmap(bitmap);
    }

    private void hideMasking() {
        if (mIsSendHideMaskingMsg) {
            GalleryLog.debug(TAG, "FOV_Mode already try hide masking.");
            return;
        }
        // Example: if a frame reports that reloads are done 120 ms after the exchange starts, the
        // hide is deferred by a further 300 ms, to about 420 ms after the start, rather than to
        // exactly 300 ms.
        if ((System.currentTimeMillis() - mStartExchangePhotosStamp)
                < DELAY_UPDATE_FULL_IMAGE_AFTER_ANIM) {
            GalleryLog.debug(TAG, "FOV_Mode hiding too frequently");
            mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_MASKING,
                    DELAY_UPDATE_FULL_IMAGE_AFTER_ANIM);
        } else {
            GalleryLog.debug(TAG, "FOV_Mode updateMaskingAfterAnim");
            updateMaskingAfterAnim();
        }
        mIsSendHideMaskingMsg = true;
    }

    public boolean isAnimFished() {
        return mIsAnimationFinished;
    }

    @Override
    public boolean interceptTileImageRender() {
        return mMaskingView != null && mMaskingView.getVisibility() == View.VISIBLE;
    }

    public void setPhotoDataAdapter(PhotoDataAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onDrawFrame(Canvas canvas) {
        MediaItem currentMediaItem = mAdapter.getCurrentMediaItem();
        if (currentMediaItem != mMediaItem) {
            mMainHandler.post(() -> hideMasking());
            return;
        }
        if (mAdapter.isItemAllReloadJobFinished(mMediaItem, mOldJobVersions)) {
            mMainHandler.post(() -> hideMasking());
        }
    }

    final void startExchangeButtonAnim() {
        // The dim is scheduled whether or not the drawable can animate; the vector animation runs
        // only for an AnimatedVectorDrawable.
        mMainHandler.postDelayed(() -> mFovModeButton.setAlpha(UNABLE_CLICK_ALPHA_VALUE),
                DELAY_UPDATE_BUTTON_ALPHA_DURATION);
        Drawable drawable = mFovModeButton.getDrawable();
        if (!(drawable instanceof AnimatedVectorDrawable)) {
            return;
        }
        AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
        avd.start();
    }

    final void startExchangePhotos() {
        GalleryLog.info(TAG, "FOV_Mode startExchangePhotos");
        // The listener, job versions and timestamp are all set before the job is submitted. This
        // lets both the adapter comparison and the hide timing measure from before the exchange
        // work begins.
        mCurPhotoView.addDrawFrameLister(this);
        mOldJobVersions = mAdapter.getCurrentItemReloadJobVersion(mMediaItem);
        mStartExchangePhotosStamp = System.currentTimeMillis();
        mContext.getThreadPool().submit(
                new FovModeUtils.ExchangePhotosJob(mMediaItem, mStartExchangePhotosStamp),
                new FovModeUtils.ExchangeFovModePhotosListener(mMediaItem,
                        mStartExchangePhotosStamp));
    }

    /**
     * Runs on a pool worker and produces the half-resolution, rotated hidden photo used as the
     * mask image; it returns empty if decoding fails.
     */
    private static class FovModeAnimationJob extends BaseJob<Optional<Bitmap>> {
        MediaItem mCurrentItem;

        FovModeAnimationJob(MediaItem currentItem) {
            mCurrentItem = currentItem;
        }

        @Override
        public Optional<Bitmap> run(ThreadPool.JobContext jc) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half the width and height, so a 4000x3000 file gives a 2000x1500 bitmap.
            options.inSampleSize = 2;
            String hidePath = FovModeUtils.getHiddenPhotoPath(mCurrentItem.getFilePath());

            // The hidden file's rotation is reset before decoding, and the decoded bitmap is then
            // rotated by the item's rotation.
            FovModeUtils.resetHiddenPhotoRotation(hidePath, mCurrentItem.getRotation());
            Bitmap bitmap = BitmapFactory.decodeFile(hidePath, options);
            if (bitmap == null) {
                return Optional.empty();
            }
            long timestamp = System.currentTimeMillis();
            bitmap = BitmapUtils.rotateBitmap(bitmap, mCurrentItem.getRotation(), true);
            GalleryLog.debug("FovModeAnimationJob",
                    "rotateBitmap cost : " + (System.currentTimeMillis() - timestamp));
            // Passes the same bitmap as both input and output.
            DisplayEngine.processThumbnailIfEnable(DisplayEngine.ThumbnailType.HALFSCREEN,
                    bitmap, bitmap, mCurrentItem);
            return Optional.of(bitmap);
        }

        @Override
        public String workContent() {
            return "FovMode Animation Job";
        }
    }

    /**
     * Receives the decode result on the pool's callback thread and moves all view work onto the UI
     * thread.
     */
    class FovModeAnimationListener implements FutureListener<Optional<Bitmap>> {
        private FovModeAnimationListener() {
        }

        @Override
        public void onFutureDone(Future<Optional<Bitmap>> future) {
            // If the activity is gone or decoding returned nothing, the fade is never started and
            // mIsAnimationFinished stays false.
            if (mContext == null || !mContext.isActivityActive() || !future.get().isPresent()) {
                return;
            }
            Bitmap bitmap = future.get().get();
            mContext.runOnUiThread(() -> {
                initAnimState(bitmap);
                startExchangeAnimation();
            });
        }

        private void startExchangeAnimation() {
            ObjectAnimator photoViewAnim = ObjectAnimator.ofFloat(mCurPhotoView, "alpha",
                    new float[]{1f, 0f});
            ObjectAnimator maskingViewAnim = ObjectAnimator.ofFloat(mMaskingView, "alpha",
                    new float[]{0f, 1f});
            AnimatorSet animSet = new AnimatorSet();
            // Duration and interpolator are set on the set, so both alpha animators share them.
            animSet.setDuration(GET_TWICE_ANIMATION_DURATION);
            animSet.setInterpolator(CUBIC_BEZIER_INTERPOLATOR);
            animSet.playTogether(photoViewAnim, maskingViewAnim);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    GalleryLog.info(TAG, "FOV_Mode Anim start.");
                    // Sending a message defers startExchangeButtonAnim until the main handler's
                    // next turn instead of running it inside this callback.
                    mCurPhotoView.reset(false);
                    mMainHandler.sendEmptyMessage(MSG_START_BUTTON_ANIMATION);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    GalleryLog.info(TAG, "FOV_Mode Anim end.");
                    // An Android animator also calls onAnimationEnd after onAnimationCancel, so
                    // the run counts as finished either way; mIsCanceled decides whether the
                    // photos are exchanged.
                    mIsAnimationFinished = true;
                    if (!mIsCanceled) {
                        startExchangePhotos();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    GalleryLog.info(TAG, "FOV_Mode Anim cancel.");
                    mIsCanceled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animSet.start();
        }
    }
}
