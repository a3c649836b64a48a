/*
 * Wraps two animated drawables, one played by startCollectAnim(true) and one by
 * startCollectAnim(false), and draws whichever is current. The constructor loads both from
 * resource ids, picks the starting one and makes static copies that are shown after an animation
 * is stopped. setDrawableBounds sizes every held drawable with a margin of a quarter of the height
 * on each side, while keeping the touch hotspot on the nominal area. Animation calls do nothing
 * below Android M and go through HwCollectUtils. Invalidations from the inner drawable are
 * forwarded so the host redraws this wrapper.
 */
package com.huawei.collectdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

/**
 * 收藏按钮Drawable
 *
 */
public class HwCollectDrawable extends Drawable {
    private static final String TAG = "HwCollectDrawable";

    /**
     * 过低SDK版本提示
     */
    private static final String LOWER_VERSION_DEBUG_INFO = "The sdk is lower version M!";

    /**
     * Marker for a size that is not yet set. getIntrinsicWidth and getIntrinsicHeight return it
     * until bounds are known, and Drawable treats -1 as having no intrinsic size.
     */
    private static final int UN_INITIAL = -1;

    /**
     * Fraction of the height added as a margin on every side of the drawn bounds.
     */
    private static final double RATE = 0.25;

    /**
     * The drawable that is drawn now and whose alpha and animation state this class reports. Only
     * initDrawable replaces it.
     */
    private Drawable collectDrawable;

    private int collectHeight = UN_INITIAL;

    private int collectWidth = UN_INITIAL;

    private Drawable StaticCollectedDrawable;

    private Drawable StaticCanceledDrawable;

    private Drawable collectAnimatorDrawable;

    private Drawable cancelAnimatorDrawable;

    private Callback callBack = new CollectDrawableCallBack();

    /**
     * Margin in pixels: the height times RATE, truncated. setDrawableBounds recomputes it.
     */
    private int regulateSize;

    private Context collectContent;

    /**
     * HwCollectDrawable constructor
     *
     * @param collectContent          context
     * @param bCollect                是否收藏
     * @param collectedDrawableId     收藏svg图形id
     * @param cancelCollectDrawableId 取消收藏的svg图形id
     */
    public HwCollectDrawable(Context collectContent, boolean bCollect,
                             int collectedDrawableId, int cancelCollectDrawableId) {
        this.collectContent = collectContent;
        collectAnimatorDrawable = this.collectContent.getDrawable(collectedDrawableId);
        cancelAnimatorDrawable = this.collectContent.getDrawable(cancelCollectDrawableId);
        // With bCollect true, the drawable starts as the one that startCollectAnim(true) plays;
        // with false, it starts as the other one. This first call also takes the size from the
        // drawable's intrinsic dimensions.
        initDrawable(bCollect ? cancelAnimatorDrawable : collectAnimatorDrawable);
        // Must run after initDrawable, so the size is already known when the static copies get
        // their bounds.
        initStatus();
    }

    private void initStatus() {
        // Copies made from the constant state are separate drawable instances from the animated
        // ones. The collect-animation copy backs StaticCanceledDrawable, and the cancel-animation
        // copy backs StaticCollectedDrawable.
        StaticCanceledDrawable = collectAnimatorDrawable.getConstantState().newDrawable();
        StaticCollectedDrawable = cancelAnimatorDrawable.getConstantState().newDrawable();
        setBounds(StaticCanceledDrawable);
        setBounds(StaticCollectedDrawable);
    }

    private void initDrawable(Drawable drawable) {
        if (drawable == null) {
            Log.e(TAG, "Load collect animator drawable failed!");
            return;
        }

        // Only the first loaded drawable's intrinsic size sets the dimensions; later switches keep
        // the existing size. A null drawable leaves the current one in place.
        if (collectWidth == UN_INITIAL) {
            setDrawableBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        }
        collectDrawable = drawable;
        // The callback lets the inner drawable's frame invalidations reach this wrapper.
        collectDrawable.setCallback(callBack);
    }

    /**
     * 收藏动画
     *
     * @param isCollect 是否收藏
     */
    public void startCollectAnim(boolean isCollect) {
        startCollectAnim(isCollect, null);
    }

    /**
     * 设置动画的大小
     *
     * @param bounds 动画的大小
     */
    public void setDrawableBounds(Rect bounds) {
        // Only bottom and right are read, so the rect is treated as starting at 0,0. Example: a 48
        // by 48 rect gives regulateSize 12, drawn bounds from -12,-12 to 60,60, and a hotspot from
        // 0,0 to 48,48.
        collectHeight = bounds.bottom;
        collectWidth = bounds.right;
        regulateSize = (int) (collectHeight * RATE);
        setBounds(collectAnimatorDrawable);
        setBounds(cancelAnimatorDrawable);
        // The static copies are still null during the constructor's first initDrawable, because
        // initStatus has not created them yet.
        if (StaticCanceledDrawable != null) {
            setBounds(StaticCanceledDrawable);
        }
        if (StaticCollectedDrawable != null) {
            setBounds(StaticCollectedDrawable);
        }
    }

    private void setBounds(Drawable drawable) {
        drawable.setBounds(-regulateSize, -regulateSize,
                collectWidth + regulateSize, collectHeight + regulateSize);
        drawable.setHotspotBounds(0, 0, collectWidth, collectHeight);
    }

    /**
     * 启动收藏动画
     *
     * @param isCollect 是否收藏
     * @param listener  启动动画的回调事件的监听者
     */
    public void startCollectAnim(boolean isCollect, HwCollectUtils.HwCollectAnimListener listener) {
        // Animatable2 exists only from Android M, so on older versions this only logs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, LOWER_VERSION_DEBUG_INFO);
            return;
        }
        if (isCollect) {
            // The drawn drawable is switched before the animation starts, so draw and isAnimating
            // follow the one that is playing.
            initDrawable(cancelAnimatorDrawable);
            HwCollectUtils.startSVGDrawableAnim(cancelAnimatorDrawable, listener);
        } else {
            initDrawable(collectAnimatorDrawable);
            HwCollectUtils.startSVGDrawableAnim(collectAnimatorDrawable, listener);
        }

    }

    /**
     * 判断是是否正在播放收藏动画
     *
     * @return 动画是否在播放
     */
    public boolean isAnimating() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, LOWER_VERSION_DEBUG_INFO);
            return false;
        }

        // Reports on whatever drawable is current. After stopAnimation, that is a static copy,
        // which is a separate instance from the animated ones.
        return HwCollectUtils.isSVGDrawableAnimating(collectDrawable);
    }

    /**
     * 停止持续播放的动画
     *
     * @param isCollect 是否收藏
     */
    public void stopAnimation(boolean isCollect) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, LOWER_VERSION_DEBUG_INFO);
            return;
        }
        HwCollectUtils.stopSVGDrawableAnim(collectDrawable);
        // After stopping, a static copy is swapped in. isCollect true shows the copy of the
        // collect animation, and false shows the copy of the cancel animation.
        initDrawable(isCollect ? StaticCanceledDrawable : StaticCollectedDrawable);
    }

    @Override
    public int getIntrinsicHeight() {
        return collectHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return collectWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        // Null only if no drawable could be loaded.
        if (collectDrawable != null) {
            collectDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        collectDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Only invalidation is forwarded to this wrapper; scheduling requests are not acted on here.
     */
    private class CollectDrawableCallBack implements Callback {
        @Override
        public void invalidateDrawable(Drawable drawable) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        }
    }
}
