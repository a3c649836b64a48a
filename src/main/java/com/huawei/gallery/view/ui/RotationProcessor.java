/*
 * Turns a two-finger twist on a still, non-GIF image into rotation updates and, when the gesture
 * ends, animates the image to a recovery angle. The owner forwards touch events to
 * handleActionDown, handleActionMove and handleActionUp. A rotation only starts once the finger
 * line has turned past a threshold angle, and each change then goes to the RotateStateListener
 * through one shared RotateInfo. On cancel, or when one of two fingers lifts, the recovery asks
 * the listener for scales and interpolates angle, scale and the matrices from setMatrixValue, then
 * clears the gesture state.
 */
package com.huawei.gallery.view.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.anim.AnimationUtils;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.util.SystemPropertiesManager;

public class RotationProcessor {
    public static final String SET_FINGER_ROTATE_ENABLE_STATE =
            "hw_mc.gallery.double_finger_rotate_enable_state";
    public static final String RESET_DOUBLE_FINGER_ROTATE_ANGLE_THRESHOLD =
            "hw_mc.gallery.rotate_angle_threshold";
    public static final int ROTATE_ANGLE_THRESHOLD_MAX = 45;
    public static final int ROTATE_ANGLE_THRESHOLD_MIN = 0;
    public static final int ROTATE_ANGLE_THRESHOLD_DEFAULT = 30;
    private static final String TAG = RotationProcessor.class.getSimpleName();
    /**
     * How far the finger line must turn, in degrees, before moves count as rotation. It is read
     * once when the class loads.
     */
    private static final int ROTATE_THRESHOLD_ANGLE =
            SystemPropertiesManager.getInstance().getDoubleFingerRotateAngleThreshold();
    private static final long ANIMATE_DURATION = 600;
    /**
     * One instance is reused for every callback, so listeners see it change between calls and
     * should copy anything they keep.
     */
    private final RotateInfo rotateInfo = new RotateInfo();
    /**
     * Runs from 0 to 1. Its duration and listeners are replaced on each recovery. While it runs,
     * isItemSupportRotate returns false, so new gestures are ignored.
     */
    private final ValueAnimator recoverAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    private MediaItem mediaItem;
    private RotateStateListener rotateStateListener;
    private boolean isEnableRotate;
    private float originDownDegree;
    private float lastAngle;
    /**
     * The running rotation in degrees. resetParams never clears it, so it carries across gestures.
     * The recovery moves it to the settled total.
     */
    private float totalSweepAngle;
    /**
     * The sweep of the current gesture, measured from where the threshold was crossed. It is kept
     * unwrapped, so it can leave -180..180 across several turns.
     */
    private float currentSweepAngle;
    /**
     * Turn of the finger line since touch-down. It is updated only while its size is below the
     * threshold, so afterwards it holds the angle at which the threshold was passed.
     */
    private float overRotateAngle;
    private boolean isRotating;
    private float targetRecoverAngle;
    private float startRecoverScale;
    private float targetRecoverScale;
    private final Matrix currentMatrix = new Matrix();
    private final Matrix targetMatrix = new Matrix();

    public RotationProcessor() {
        isEnableRotate =
                SystemPropertiesManager.getInstance().getDoubleFingerRotateEnableState();
        currentSweepAngle = 0.0f;
    }

    public void setMediaItem(MediaItem item) {
        mediaItem = item;
    }

    public void setRotateStateListener(RotateStateListener stateListener) {
        rotateStateListener = stateListener;
    }

    /**
     * Rotation is allowed only for a set media item of type 2 that is not a GIF, and never while
     * the recovery animation runs.
     */
    private boolean isItemSupportRotate() {
        if (mediaItem != null) {
            GalleryLog.info(TAG,
                    mediaItem.getDisplayName() + " is gif:" + GalleryUtils.isMimeGif(mediaItem));
            // media type 2 is a still image
            return mediaItem.getMediaType() == 2
                    && !GalleryUtils.isMimeGif(mediaItem)
                    && !recoverAnimator.isRunning();
        }
        return false;
    }

    /**
     * Records the starting angle of the finger line. This only happens when exactly two pointers
     * are down, so the baseline is taken when the second finger lands.
     */
    public void handleActionDown(MotionEvent event) {
        if (event != null && isItemSupportRotate() && isEnableRotate
                && event.getPointerCount() == 2) {
            originDownDegree = MathUtils.getHorizontalDegreeOfTouchLine(event);
        }
    }

    /**
     * Returns true for any accepted two-finger move, even one still below the threshold, so the
     * caller can treat the event as consumed. It reports to the listener only after the threshold
     * is passed and only when the sweep actually changed.
     */
    public boolean handleActionMove(MotionEvent event) {
        if (event != null && isItemSupportRotate() && isEnableRotate
                && event.getPointerCount() == 2) {
            float currentDegree = MathUtils.getHorizontalDegreeOfTouchLine(event);
            // The test uses the value from the previous move. The move that crosses the threshold
            // only stores the new overRotateAngle, and rotation begins on the next move.
            if (Math.abs(overRotateAngle) < ROTATE_THRESHOLD_ANGLE) {
                overRotateAngle = currentDegree - originDownDegree;
            } else {
                // Sweep is measured from the crossing point. With a threshold of 30, a down at 10
                // and a crossing at 42, overRotateAngle is 32; a later reading of 50 gives 50 - 42
                // = 8.
                float currentSweep = currentDegree - (originDownDegree + overRotateAngle);
                if (!isRotating) {
                    onRotateStart(currentSweep);
                }
                // A jump of more than half a turn against the stored sweep is taken as wrapping a
                // full turn. A stored -170 followed by a reading of +175 becomes -185, not a
                // 345-degree jump.
                if (currentSweep - currentSweepAngle > 180) {
                    currentSweep = currentSweep - 360;
                }
                if (currentSweep - currentSweepAngle < -180) {
                    currentSweep = currentSweep + 360;
                }
                float deltaSweep = currentSweep - currentSweepAngle;
                if (!MathUtils.isAlmostEquals(deltaSweep, 0)) {
                    rotateInfo.setDeltaAngle(deltaSweep);
                    currentSweepAngle = currentSweep;
                    totalSweepAngle += deltaSweep;
                    rotateInfo.setTotalSweepAngle(Math.round(totalSweepAngle));
                    if (rotateStateListener != null) {
                        rotateStateListener.onRotate(rotateInfo);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Called once per gesture, before the first onRotate. The delta it reports is taken before the
     * half-turn wrap in handleActionMove.
     */
    private void onRotateStart(float curSweepAngle) {
        isRotating = true;
        rotateInfo.setRecovering(false);
        rotateInfo.setDeltaAngle(curSweepAngle - currentSweepAngle);
        rotateInfo.setTotalSweepAngle(Math.round(totalSweepAngle));
        if (rotateStateListener != null) {
            rotateStateListener.onRotateStart(rotateInfo);
        }
    }

    /**
     * Does nothing if the threshold was never passed, so a short twist leaves no recovery.
     * Otherwise only a cancel, or a pointer-up while two pointers are down, starts the recovery.
     */
    public void handleActionUp(MotionEvent event) {
        if (event != null && isItemSupportRotate() && isEnableRotate) {
            if (Math.abs(overRotateAngle) < ROTATE_THRESHOLD_ANGLE) {
                return;
            }
            GalleryLog.debug(TAG, "(event.getActionMasked() == MotionEvent.ACTION_CANCEL\uff1a"
                    + (event.getActionMasked() == MotionEvent.ACTION_CANCEL));
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || (event.getPointerCount() == 2
                    && event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                // The target is computed from the unwrapped sweep. startRecoverAnimate compares it
                // against the sweep taken modulo 360.
                targetRecoverAngle = MathUtils.computeTargetRecoverAngle(currentSweepAngle);
                GalleryLog.debug(TAG,
                        "current angle: " + currentSweepAngle % 360f + ", target angle: "
                                + targetRecoverAngle);
                startRecoverAnimate();
            }
        }
    }

    /**
     * Without a listener, startRecoverScale and targetRecoverScale keep their earlier values;
     * resetParams sets the target scale to 0.
     */
    private void startRecoverAnimate() {
        if (rotateStateListener != null) {
            // The listener must return at least two values: index 0 is the starting scale and
            // index 1 the target scale.
            float[] scales = rotateStateListener.onActionUp(totalSweepAngle);
            startRecoverScale = scales[0];
            targetRecoverScale = scales[1];
            GalleryLog.debug(TAG,
                    "current scale: " + startRecoverScale + ", target scale: "
                            + targetRecoverScale);
        }
        // The animator is shared, so the listeners from the previous recovery are removed before
        // the new ones are added.
        recoverAnimator.removeAllListeners();
        recoverAnimator.removeAllUpdateListeners();
        float deltaScale = targetRecoverScale - startRecoverScale;
        float deltaSweepAngle = targetRecoverAngle - currentSweepAngle % 360f;
        addAnimateListener(deltaSweepAngle, deltaScale);
        // Duration grows with the angle left to turn, relative to 45 degrees. A 30-degree turn
        // takes 600 * 30 / 45 = 400 ms, and a 90-degree turn takes 1200 ms.
        float animatePercent = Math.abs((deltaSweepAngle / ROTATE_ANGLE_THRESHOLD_MAX));
        long animateDuration = (long) (ANIMATE_DURATION * animatePercent);
        GalleryLog.debug(TAG, "animate duration is: " + animateDuration + "ms.");
        recoverAnimator.setInterpolator(new FastOutSlowInInterpolator());
        recoverAnimator.setDuration(animateDuration);
        if (rotateStateListener != null) {
            // The angle is truncated to an int and not wrapped to 360.
            rotateStateListener.onRecoverStart((int) currentSweepAngle);
        }
        recoverAnimator.start();
    }

    /**
     * Each frame adds only the angle change since the last frame to totalSweepAngle. This way the
     * total follows the animation without being reset from outside.
     */
    private void addAnimateListener(float deltaSweepAngle, float deltaScale) {
        lastAngle = currentSweepAngle % 360f;
        // Captured so that both end and cancel can set the total to the exact target, whatever
        // rounding happened in the frames.
        final float targetTotalAngle = totalSweepAngle + deltaSweepAngle;
        recoverAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            // The field currentSweepAngle does not change during the animation, so this runs
            // linearly from its value modulo 360 to that value plus deltaSweepAngle.
            float currentSweepAngle =
                    RotationProcessor.this.currentSweepAngle % 360f + deltaSweepAngle * fraction;
            float curDeltaAngle = currentSweepAngle - lastAngle;
            RotationProcessor.this.totalSweepAngle += curDeltaAngle;
            lastAngle = currentSweepAngle;
            rotateInfo.setRecovering(true);
            // The canvas matrix for this frame is taken from AnimationUtils, between the matrices
            // given to setMatrixValue, at the animated fraction.
            Matrix matrix = AnimationUtils.getCurrentMatrix(currentMatrix, targetMatrix, fraction);
            rotateInfo.getCanvasMatrix().set(matrix);
            float scale = startRecoverScale + deltaScale * fraction;
            rotateInfo.setScale(scale);
            rotateInfo.setTotalSweepAngle(Math.round(totalSweepAngle));
            if (rotateStateListener != null) {
                rotateStateListener.onRotate(rotateInfo);
            }
        });
        // Ending and cancelling both finish the recovery, so an interrupted animation still leaves
        // the final angle, scale and matrix applied.
        recoverAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onRecoverAnimationEnd(targetTotalAngle);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onRecoverAnimationEnd(targetTotalAngle);
            }
        });
    }

    /**
     * Sends a last onRotate with the target values, then onRecoverEnd. After that it clears the
     * gesture state, while totalSweepAngle is kept for the next gesture.
     */
    final void onRecoverAnimationEnd(float targetTotalAngle) {
        totalSweepAngle = targetTotalAngle;
        rotateInfo.setScale(targetRecoverScale);
        rotateInfo.setTotalSweepAngle(Math.round(totalSweepAngle));
        rotateInfo.getCanvasMatrix().set(targetMatrix);
        if (rotateStateListener != null) {
            rotateStateListener.onRotate(rotateInfo);
            rotateStateListener.onRecoverEnd(totalSweepAngle);
        }
        resetParams();
    }

    /**
     * startRecoverScale is left as it is, and so are the listener, media item and enable flag.
     */
    private void resetParams() {
        isRotating = false;
        currentSweepAngle = 0.0f;
        overRotateAngle = 0.0f;
        targetRecoverAngle = 0.0f;
        targetRecoverScale = 0.0f;
        currentMatrix.reset();
        targetMatrix.reset();
        rotateInfo.reset();
    }

    /**
     * Must be called before the recovery starts for the matrix to be interpolated. resetParams
     * clears both matrices when a recovery ends.
     */
    public void setMatrixValue(Matrix canvasMatrix, Matrix inverseMatrix) {
        currentMatrix.set(canvasMatrix);
        targetMatrix.set(inverseMatrix);
    }

    public boolean isRecovering() {
        return recoverAnimator != null && recoverAnimator.isRunning();
    }

    public void setEnableRotate(boolean rotate) {
        isEnableRotate = rotate;
    }

    /**
     * Callbacks come in this order: onRotateStart, then onRotate for each change, then onActionUp
     * and onRecoverStart, then onRotate for each frame, then onRecoverEnd.
     */
    interface RotateStateListener {
        void onRotateStart(RotateInfo info);

        void onRotate(RotateInfo info);

        float[] onActionUp(float totalSweepAngle);

        void onRecoverStart(int currentAngle);

        void onRecoverEnd(float currentAngle);
    }
}
