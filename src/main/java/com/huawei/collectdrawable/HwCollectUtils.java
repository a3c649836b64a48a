/*
 * Static helpers that start, query and stop animations on drawables implementing Animatable2, and
 * attach a one-shot end listener. Drawables of other types are passed over without action.
 * NoClassDefFoundError is caught, so on a platform without Animatable2 these calls only log.
 */
package com.huawei.collectdrawable;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * 收藏动画工具类
 *
 */
public class HwCollectUtils {
    private static final String TAG = "HwCollectUtils";

    /**
     * 动画播放类没有找到提示
     */
    private static final String DEBUG_INFO_NOT_FOUND_CLASS = "It can not find the class Animatable2.";

    /**
     * 动画执行监听接口类
     * <p>
     * 在Drawable中无法直接获取到动画执行结束监听事件，使用此接口来获取该事件监听
     *
     */
    public interface HwCollectAnimListener {
        /**
         * 动画执行结束事件监听
         */
        void onAnimEnd();
    }

    /**
     * 播放针对特定framework引用方式的SVG动画
     *
     * @param svg      SVG动画
     * @param listener 收藏事件监听
     */
    protected static void startSVGDrawableAnim(Drawable svg, HwCollectAnimListener listener) {
        try {
            // A null drawable fails the instanceof test, so nothing happens.
            if (svg instanceof Animatable2) {
                ((Animatable2) svg).start();
                addAnimationListener((Animatable2) svg, listener);
            }
        } catch (NoClassDefFoundError error) {
            Log.e(TAG, DEBUG_INFO_NOT_FOUND_CLASS);
        }
    }

    private static void addAnimationListener(final Animatable2 animatable, final HwCollectAnimListener listener) {
        // With no listener, no callback is registered and the animation runs unobserved.
        if ((animatable == null) || (listener == null)) {
            return;
        }

        try {
            animatable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    listener.onAnimEnd();
                    // The callback removes itself after the first end. Each start therefore
                    // delivers onAnimEnd at most once, and callbacks do not pile up across
                    // repeated starts.
                    animatable.unregisterAnimationCallback(this);
                }
            });
        } catch (NoClassDefFoundError error) {
            Log.e(TAG, DEBUG_INFO_NOT_FOUND_CLASS);
        }
    }

    /**
     * 检测针对特定framework引用方式的SVG动画是否正在播放
     *
     * @param svg 特定framework引用方式的SVG动画
     * @return 动画是否正在播放
     */
    protected static boolean isSVGDrawableAnimating(Drawable svg) {
        try {
            if (svg instanceof Animatable2) {
                return ((Animatable2) svg).isRunning();
            }
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, DEBUG_INFO_NOT_FOUND_CLASS);
        }

        // Also reached for null drawables and for drawables that do not implement Animatable2.
        return false;
    }

    /**
     * 停止当前持续播放的动画
     *
     * @param svg 特定framework引用方式的SVG动画
     */
    protected static void stopSVGDrawableAnim(Drawable svg) {
        try {
            // This check makes the cast below valid, and stop is only called on a running
            // animation.
            if (isSVGDrawableAnimating(svg)) {
                Animatable2 dr = (Animatable2) svg;
                if (dr.isRunning()) {
                    dr.stop();
                    Log.i(TAG, "isSVGDrawableAnimating: animation has stopped.");
                }
            }
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, DEBUG_INFO_NOT_FOUND_CLASS);
        }
    }
}
