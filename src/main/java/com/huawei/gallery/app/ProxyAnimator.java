/*
 * A facade over one AnimatorFull instance. The constructor picks the instance once from system
 * properties, and every instance method passes its arguments on unchanged and returns the
 * delegate's result. The two static helpers give timing and easing without needing an instance.
 */
package com.huawei.gallery.app;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.util.SystemPropertiesManager;

/**
 * The photo browser's animations between the list and the browser. It picks the animator the
 * product runs: the soft-light one on lite products that support it, the lite one on other lite
 * products, and the full one elsewhere; and passes every call on to it.
 */
public class ProxyAnimator {
    private static final String TAG = LogTags.getAppTag("ProxyAnimator");
    /**
     * 300 milliseconds, served by getEnterDuration. Being static, it does not depend on which
     * animator was chosen.
     */
    private static final long ENTER_DURATION = 300L;
    private static final float CONTROL_X1 = 0.2f;
    private static final float CONTROL_Y1 = 0.0f;
    private static final float CONTROL_X2 = 0.2f;
    private static final float CONTROL_Y2 = 1.0f;

    /**
     * It is typed as AnimatorFull, so AnimatorSoftLight and AnimatorLite must extend it. It is
     * final, so the constructor's choice holds for the life of the proxy.
     */
    private final AnimatorFull mAnimator;

    public ProxyAnimator(AbsPhotoBrowser photoBrowser, View containView, ImageView expandedView, View blankView) {
        SystemPropertiesManager properties = SystemPropertiesManager.getInstance();
        // The soft-light test comes first, so a lite product that supports it gets
        // AnimatorSoftLight rather than AnimatorLite. Swapping the two tests would change the
        // result.
        if (properties.isLiteAndSupportSoftLightAnim()) {
            mAnimator = new AnimatorSoftLight(photoBrowser, containView, expandedView, blankView);
        } else if (properties.isLiteProduct()) {
            mAnimator = new AnimatorLite(photoBrowser, containView, expandedView, blankView);
        } else {
            mAnimator = new AnimatorFull(photoBrowser, containView, expandedView, blankView);
        }
        // Logs the simple class name of the chosen animator, which shows which branch ran.
        GalleryLog.debug(TAG, "animator: " + mAnimator.getClass().getSimpleName());
    }

    /**
     * How long the photo takes to grow from its thumbnail, in milliseconds.
     */
    public static long getEnterDuration() {
        return ENTER_DURATION;
    }

    /**
     * The easing of the photo's moves: fast out, slow in.
     */
    public static Interpolator getInterpolator() {
        // Builds a fresh PathInterpolator on each call. The cubic runs from (0,0) to (1,1) through
        // the control points (0.2, 0) and (0.2, 1).
        return new PathInterpolator(CONTROL_X1, CONTROL_Y1, CONTROL_X2, CONTROL_Y2);
    }

    public void setExtraGap(boolean isNeedExtraGap) {
        mAnimator.setExtraGap(isNeedExtraGap);
    }

    public void setExtraAnimator(Animator animator) {
        mAnimator.setExtraAnimator(animator);
    }

    /**
     * The listener type is AnimatorFull's nested EnterAnimatorListener, and every delegate accepts
     * it through inheritance.
     */
    public void setAnimationFromThumb(View thumbView, int position, float scale, RecyclerView recyclerView,
            AnimatorFull.EnterAnimatorListener listener) {
        mAnimator.setAnimationFromThumb(thumbView, position, scale, recyclerView, listener);
    }

    public void closeAnim(int position, MediaItem mediaItem, Bitmap bitmap) {
        mAnimator.closeAnim(position, mediaItem, bitmap);
    }

    /**
     * Returns the delegate's answer as it is. The proxy adds no check of position or rotation.
     */
    public boolean onBrowseViewDownInit(int position, int rotation) {
        return mAnimator.onBrowseViewDownInit(position, rotation);
    }

    public void onBrowseViewScroll(float x, float y, boolean isUp) {
        mAnimator.onBrowseViewScroll(x, y, isUp);
    }

    public void onBrowseViewUp(boolean animationBack, boolean isCameraBackNeedAlphaAnimation) {
        mAnimator.onBrowseViewUp(animationBack, isCameraBackNeedAlphaAnimation);
    }

    public void onVideoPlayPullDownStart(int position) {
        mAnimator.onVideoPlayPullDownStart(position);
    }

    public void cancelAnimation(boolean isCancel) {
        mAnimator.cancelAnimation(isCancel);
    }

    public void cancelAll() {
        mAnimator.cancelAll();
    }

    public Rect getStartBounds(int position) {
        return mAnimator.getStartBounds(position);
    }
}
