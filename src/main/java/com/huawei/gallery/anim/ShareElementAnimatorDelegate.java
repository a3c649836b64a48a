/*
 * Drives the grid-side views during a shared-element activity transition: createTransition stores
 * a ResultReceiver in the saved-state bundle, and the result codes that reach it hide, zoom or
 * restore those views. The setters must run first, because the receiver ignores every code while
 * mShareView is null and the share element callback is given whatever the setters stored. The zoom
 * view is driven through transition alpha and scale, while the share view and overlay copies use
 * plain alpha. Each zoom plays its scale and alpha animators together in one set.
 */
package com.huawei.gallery.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.transitionengine.anim.ZoomAnimCreator;
import com.huawei.transitionengine.transition.ActivityTransition;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.List;

public class ShareElementAnimatorDelegate {
    private static final String TRANSITION_ALPHA = "transitionAlpha";
    private static final float DEFAULT_ALPHA = 1.0f;
    private static final float ZOOM_SCALE = 1.2f;
    private static final float DEFAULT_SCALE = 1.0f;
    private static final String TAG_NAME = "ShareElementAnimatorDelegate";
    static final String TAG = LogTags.getListAlbumSet(TAG_NAME);

    /**
     * Bound to the looper of the thread that builds this object; declared above mResReceiver
     * because field initializers run in order and the receiver is built with it.
     */
    private Handler mHandler = new Handler();
    private List<View> mCopyToOverlayViewList = new ArrayList<>();
    private View mZoomView;
    View mShareView;
    /**
     * Only handed to the share element callback; the animations here do not use it.
     */
    private Bitmap mShareViewEndBitmap;
    private final Interpolator mFadeInterpolator;
    private final Interpolator mZoomInterpolator;

    public ShareElementAnimatorDelegate(Context context) {
        // Interpolator resources provided by the system framework
        mZoomInterpolator = AnimationUtils.loadInterpolator(context, 34078890);
        mFadeInterpolator = AnimationUtils.loadInterpolator(context, 34078724);
    }

    /**
     * Results are delivered through mHandler. Codes 1 and 2 hide the views and then start a zoom
     * whose alpha animator sets the zoom view's transition alpha from its own first value; 3
     * restores defaults.
     */
    private final ResultReceiver mResReceiver = new ResultReceiver(mHandler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            if (mShareView == null) {
                GalleryLog.error(TAG, "Zoom view or share view is null.");
                return;
            }

            switch (resultCode) {
                case -1:
                    hideAllView();
                    break;
                case 1:
                    hideAllView();
                    startEnlargedAnimator();
                    break;
                case 2:
                    hideAllView();
                    startShrunkAnimator();
                    break;
                case 3:
                    reset();
                    break;
                default:
                    GalleryLog.error(TAG, "Wrong message type.");
                    break;
            }
        }
    };

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
    }

    /**
     * The elements are copied, so later changes to the caller's list do not reach this delegate;
     * the argument must not be null.
     */
    public void setCopyToOverlayViewList(List<View> copyToOverlayViewList) {
        mCopyToOverlayViewList.clear();
        mCopyToOverlayViewList.addAll(copyToOverlayViewList);
    }

    /**
     * Set share view info for animation.
     *
     * @param shareView share view
     * @param shareViewEndBitmap scaled bitmap in share view for animation end
     */
    public void setShareViewInfo(View shareView, Bitmap shareViewEndBitmap) {
        mShareView = shareView;
        mShareViewEndBitmap = shareViewEndBitmap;
    }

    /**
     * Replaces only the view and keeps the end bitmap given to setShareViewInfo.
     */
    public void updateShareViewInfo(View shareView) {
        mShareView = shareView;
    }

    /**
     * Create transition, and a callback for show and hide zoomView during share element.
     *
     * @param activity Context scene activity.
     * @param savedInstanceState the activity savedInstanceState
     * @param transitionId the transition id passed by the caller.
     * @return ActivityTransition transition.
     */
    public ActivityTransition createTransition(FragmentActivity activity, Bundle savedInstanceState,
        int transitionId) {
        ActivityTransition transition = AlbumAnimator.createActivityTransitionFromId(transitionId);
        // Without a saved-state bundle the receiver is not stored and no share element callback is
        // set, so no result codes reach this delegate.
        if (savedInstanceState == null) {
            return transition;
        }

        // The receiver travels in the bundle under "for-transition"; the callback gets the current
        // share view, end bitmap and overlay copies.
        savedInstanceState.putParcelable("for-transition", mResReceiver);
        AlbumAnimator.setShareElementCallback(activity, mShareView, mShareViewEndBitmap, mCopyToOverlayViewList);
        return transition;
    }

    final void hideAllView() {
        if (mZoomView != null) {
            mZoomView.setTransitionAlpha(0.0f);
        }
        // On lite devices with soft-light animation the share view keeps its alpha; only the zoom
        // view and overlay copies are hidden.
        if (!SystemPropertiesManager.getInstance().isLiteAndSupportSoftLightAnim()) {
            setViewAlpha(mShareView, 0.0f);
        }
        setViewAlpha(mCopyToOverlayViewList, 0.0f);
    }

    /**
     * Undoes both hideAllView and a finished zoom: transition alpha and scale on the zoom view,
     * plain alpha on the others.
     */
    final void reset() {
        if (mZoomView != null) {
            mZoomView.setTransitionAlpha(DEFAULT_ALPHA);
            mZoomView.setScaleX(DEFAULT_SCALE);
            mZoomView.setScaleY(DEFAULT_SCALE);
        }
        setViewAlpha(mShareView, DEFAULT_ALPHA);
        setViewAlpha(mCopyToOverlayViewList, DEFAULT_ALPHA);
    }

    final void startShrunkAnimator() {
        startZoomAnimator(false);
    }

    final void startEnlargedAnimator() {
        startZoomAnimator(true);
    }

    /**
     * Enlarged scales from 1.0 to 1.2 over 350 ms while transition alpha goes from 1 to 0 in the
     * first 175 ms; shrunk runs both the other way. The pivot comes from the view's current size,
     * which is 0 by 0 before layout.
     */
    private void startZoomAnimator(boolean enlarged) {
        if (mZoomView == null) {
            return;
        }
        Pair pivot = ZoomAnimCreator.calcPivot(
                mZoomView.getWidth(), mZoomView.getHeight(), Gravity.CENTER_VERTICAL);
        List<Animator> animatorList;
        Animator alphaAnim;
        if (enlarged) {
            animatorList = ZoomAnimCreator.getAnimatorList(mZoomView, DEFAULT_SCALE, ZOOM_SCALE, pivot);
            // The "transitionAlpha" property name makes ObjectAnimator call setTransitionAlpha,
            // the same property hideAllView and reset set directly.
            alphaAnim = ObjectAnimator.ofFloat(mZoomView, TRANSITION_ALPHA, new float[]{1.0f, 0.0f});
        } else {
            animatorList = ZoomAnimCreator.getAnimatorList(mZoomView, ZOOM_SCALE, DEFAULT_SCALE, pivot);
            alphaAnim = ObjectAnimator.ofFloat(mZoomView, TRANSITION_ALPHA, new float[]{0.0f, 1.0f});
        }
        animatorList.forEach(animator -> {
            animator.setDuration(350).setInterpolator(mZoomInterpolator);
        });
        alphaAnim.setDuration(175).setInterpolator(mFadeInterpolator);
        animatorList.add(alphaAnim);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    /**
     * Null views are skipped, so views that were never set are tolerated.
     */
    private void setViewAlpha(View view, float value) {
        if (view != null) {
            view.setAlpha(value);
        }
    }

    private void setViewAlpha(List<View> viewList, float value) {
        if (viewList != null) {
            for (View view : viewList) {
                setViewAlpha(view, value);
            }
        }
    }
}
