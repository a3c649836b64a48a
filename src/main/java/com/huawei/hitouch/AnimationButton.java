package com.huawei.hitouch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.photos.R;

/**
 * The HiTouch pop button over a photo: a text that opens HiTouch on the photo and a close mark.
 * It slides in and out from below (normal show and hide) and shrinks away when closed by the
 * user; the listener hears the clicks and the end of each hiding animation.
 */
public class AnimationButton extends LinearLayout {
    private static final String TAG = "AnimationButton";

    private static final long ANIMATION_DURATION = 250L;

    private static final int PADDING_DP = 12;

    private final TextView mJumpView;

    private final TextView mCloseView;

    private AnimationButtonListener mListener;

    private ViewPropertyAnimator mCloseAnimator;

    public AnimationButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        mJumpView = new TextView(context);
        mJumpView.setText(R.string.vision_hitouch_jump);
        mJumpView.setTextColor(Color.WHITE);
        mJumpView.setPadding(padding, padding, padding, padding);
        mJumpView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClickJump();
            }
        });
        mCloseView = new TextView(context);
        mCloseView.setText("\u00d7");
        mCloseView.setTextColor(Color.WHITE);
        mCloseView.setContentDescription(context.getString(R.string.vision_hitouch_close));
        mCloseView.setPadding(padding, padding, padding, padding);
        mCloseView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClickClose();
            }
        });
        addView(mJumpView);
        addView(mCloseView);
    }

    public void setAnimationButtonListener(AnimationButtonListener listener) {
        mListener = listener;
    }

    /**
     * Slides the button in from below.
     */
    public void startNormalShow() {
        reset();
        setTranslationY(getSlideDistance());
        setAlpha(0f);
        animate().translationY(0f).alpha(1f).setDuration(ANIMATION_DURATION).setListener(null).start();
    }

    /**
     * Slides the button out below; normalAnimationFinish() follows.
     */
    public void startNormalHide() {
        animate().translationY(getSlideDistance()).alpha(0f).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean mIsCancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mIsCancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        if (!mIsCancelled && mListener != null) {
                            mListener.normalAnimationFinish();
                        }
                    }
                }).start();
    }

    /**
     * Shrinks the button away after the user closed it; closeAnimationFinish() follows unless the
     * animation is cancelled.
     */
    public void startClose() {
        mCloseAnimator = animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean mIsCancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mIsCancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animate().setListener(null);
                        mCloseAnimator = null;
                        if (!mIsCancelled && mListener != null) {
                            mListener.closeAnimationFinish();
                        }
                    }
                });
        mCloseAnimator.start();
    }

    public void cancelCloseAnimator() {
        if (mCloseAnimator != null) {
            GalleryLog.debug(TAG, "cancelCloseAnimator");
            mCloseAnimator.cancel();
            mCloseAnimator = null;
        }
    }

    /**
     * Back to the resting state: shown in place at full size.
     */
    public void reset() {
        animate().cancel();
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }

    private float getSlideDistance() {
        return getHeight() > 0 ? getHeight() * 2f : getResources().getDisplayMetrics().density * 96;
    }

    /**
     * Hears the button's clicks and the end of its hiding animations.
     */
    public interface AnimationButtonListener {
        void onClickClose();

        void onClickJump();

        void closeAnimationFinish();

        void normalAnimationFinish();
    }
}
