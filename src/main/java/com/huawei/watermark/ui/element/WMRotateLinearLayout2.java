/*
 * A LinearLayout that turns itself to a requested orientation, taking the shorter way round at a
 * fixed speed of 214.28572 degrees per second. setOrientation normalizes the angle, picks the
 * direction and end time, and posts rotateRunnable. The runnable updates currentDegree from
 * interpolated time, applies it as negative rotation, and reposts itself until currentDegree
 * reaches targetDegree.
 */
package com.huawei.watermark.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.huawei.watermark.R;
import com.huawei.watermark.wmutil.WMAnimationUtil;

public class WMRotateLinearLayout2 extends LinearLayout {
    private int currentDegree = 0;

    private int startDegree = 0;

    private int targetDegree = 0;

    /**
     * 记录当前旋转方向
     */
    private boolean isClockwise = false;

    private long animationStartTime = 0;

    private long animationEndTime = 0;

    private Interpolator interpolator;


    public WMRotateLinearLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 默认的旋转插值器
        interpolator = WMAnimationUtil.getInterpolator(context, R.anim.cubic_bezier_interpolator_type_a);
    }

    public void setCurrentDegree(int currentDegree) {
        this.currentDegree = currentDegree;
    }

    /**
     * Only stores the value; nothing rotates until rotateRunnable runs.
     */
    public void setTargetDegree(int targetDegree) {
        this.targetDegree = targetDegree;
    }

    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            // 本次View角度已调整为目的角度
            if (currentDegree == targetDegree) {
                return;
            }

            // 当前动画时间
            long currentAnimationTime = AnimationUtils.currentAnimationTimeMillis();
            if (currentAnimationTime < animationEndTime) {
                // 设置当前View的旋转角度
                // 设置方式为：按角速度214.28572(度/秒)*插值后的时间，
                // 计算在当前时间区间的角度值，并以起始角度值为基准，设置旋转角度
                // 214.28572：View旋转角速度（度/秒）
                long elapsed = currentAnimationTime - animationStartTime;
                float duration = animationEndTime - animationStartTime;
                // The interpolator reshapes elapsed time, so the angle changes along the curve,
                // not at an even rate.
                float time = duration * interpolator.getInterpolation(elapsed * 1.0f / duration * 1.0f);
                // Example: a 90 degree turn gives an end time about 420 ms after the start, and at
                // 420 ms this adds 420 * 214.28572 / 1000 ≈ 90 degrees.
                int degree = startDegree + (int) ((isClockwise ? time : -time) * 214.28572f / 1000F);
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                currentDegree = degree;
            } else {
                // Also the path taken when animation is off, because animationEndTime is 0.
                currentDegree = targetDegree;
            }

            setRotation(-currentDegree);
            // Reposts on every run; the next run returns early once the target is reached.
            post(this);
        }
    };

    public void setOrientation(int degree, boolean needAnimation) {
        if (degree == -1) {
            return;
        }

        // Java's % keeps the sign, so -30 becomes -30 + 360 = 330.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree == targetDegree) {
            return;
        }

        targetDegree = degree;
        startDegree = currentDegree;
        animationStartTime = AnimationUtils.currentAnimationTimeMillis();

        // 计算调整角度区间，控制影响旋转方向
        int deltaDegree = targetDegree - currentDegree;
        deltaDegree = deltaDegree < 0 ? 360 + deltaDegree : deltaDegree;
        // Picks the shorter way, e.g. 270 becomes -90 (counter-clockwise), while 180 stays
        // clockwise.
        deltaDegree = deltaDegree > 180 ? deltaDegree - 360 : deltaDegree;

        isClockwise = deltaDegree >= 0;
        if (needAnimation) {
            animationEndTime = animationStartTime + (long) (Math.abs(deltaDegree) * 1000f / 214.28572f);
        } else {
            animationEndTime = 0;
        }

        post(rotateRunnable);
    }
}
