/*
 * Draws the photo for the rotate editing screen onto a Canvas. Each frame, the delegate's rendered
 * bitmap is fitted to a display rectangle, then turned by the coarse rotation plus the fine
 * straighten angle, mirrored, and enlarged so the tilted image still covers that rectangle.
 * Rotation, angle and mirror arrive through the on...Changed setters, and hide() clears them.
 * While an open/quit effect runs, draw() paints a dark backdrop and renders that effect instead of
 * the photo. prepareGLQuitAnimationArgs stores an unrotated target rectangle in the transition
 * store, and prepareGLOpenOrQuitAnimation uses it as the effect's start when present.
 */
package com.huawei.gallery.editor.glrender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import com.android.gallery3d.anim.FloatAnimation;
import com.android.gallery3d.app.TransitionStore;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.animation.EditorOpenOrQuitEffect;
import com.huawei.gallery.editor.animation.EditorRotationEffect;
import com.huawei.gallery.editor.utils.EditorUtils;

public class RotateRender extends MenuRender {
    private static final String TAG = LogTags.getEditorTag("RotateRender");

    /**
     * Alpha out of 255 for the black backdrop painted behind the open/quit effect.
     */
    private static final int COLOR_SHADOW_NO_TOUCH_ALPHA = 208;

    /**
     * Runs from 1 to 0 over 1000 ms and is started when the open/quit effect ends; while it runs,
     * its calculate() keeps draw() requesting frames.
     */
    private FloatAnimation mColorShadowFadeOutAnimation = new FloatAnimation(1f, 0f, 1000);

    private EditorRotationEffect mEditorRotationEffect = new EditorRotationEffect();

    private FloatAnimation mResetAnimation;

    private Rect mSourceRect;

    private Rect mTargetRect;

    private Rect mTextureRect = new Rect();

    /**
     * Geometry cached for the current mTextureRect, rebuilt only when that rectangle changes.
     */
    private RenderInfo mCurrentRenderInfo;

    private RectF mTempRect = new RectF();

    private Paint mTempPaint = new Paint();

    // current angle
    private float mCurrentRotatedAngle = 0f;

    private EditorUtils.Rotation mRotate = EditorUtils.Rotation.ZERO;

    private EditorUtils.Mirror mMirror = EditorUtils.Mirror.NONE;

    private Matrix mScaleMatrix = new Matrix();

    /**
     * Precomputed geometry for a texture rectangle, used to find how large the rotated bitmap must
     * be drawn to cover it.
     */
    private static class RenderInfo {
        public Rect textureRect;
        public float straightenMaxRadius;
        public float textureRectAngle;

        public RenderInfo(Rect textureRect) {
            if (textureRect == null) {
                return;
            }
            // Half of the rectangle's diagonal, e.g. 141.42 / 2 for a 100x100 rect, so diameter
            // 141.42.
            straightenMaxRadius = (float) Math.sqrt(Math.pow(textureRect.width() / 2.0, 2.0)
                    + Math.pow(textureRect.height() / 2.0, 2.0));
            // Angle in degrees between the diagonal and the vertical axis, since sin(t) = width /
            // diagonal; a square gives 45.
            textureRectAngle = (float) (Math.asin(textureRect.width() / (straightenMaxRadius * 2.0))
                    * 180.0 / Math.PI);
            this.textureRect = new Rect(textureRect);
        }

        public Rect getRenderRect(EditorUtils.Rotation rotation, float angle) {
            float absAngle = Math.abs(angle);
            // Scale factor so the rectangle turned by angle still covers the original. At angle 0
            // both terms reduce to exactly 1. For a 100x100 square at 45 degrees, both are cos(0)
            // * 141.42 / 100 = 1.414. At 10 degrees, both are cos(35) * 1.414 ≈ 1.158.
            float newWidth = Math.max(

                    (float) (Math.cos(Math.abs(absAngle - textureRectAngle) * Math.PI / 180)
                            * straightenMaxRadius * 2.0 / textureRect.height()),
                    (float) (Math.cos(Math.abs(90 - absAngle - textureRectAngle) * Math.PI / 180)
                            * straightenMaxRadius * 2.0 / textureRect.width()));
            int width;
            int height;
            // textureRect already has swapped sides for these rotations, and the bitmap is drawn
            // inside a canvas turned 90 or 270 degrees, so the sides are swapped back.
            if (rotation == EditorUtils.Rotation.NINETY || rotation == EditorUtils.Rotation.TWO_SEVENTY) {
                width = Math.round(textureRect.height() * newWidth);
                height = Math.round(textureRect.width() * newWidth);
            } else {
                width = Math.round(textureRect.width() * newWidth);
                height = Math.round(textureRect.height() * newWidth);
            }

            return new Rect(0, 0, width, height);
        }
    }

    public RotateRender(BaseRender.EditorViewDelegate editorViewDelegate, BaseRender.EditorStateDelegate delegate) {
        super(editorViewDelegate, delegate);
    }

    @Override
    public Matrix getScaleMatrix() {
        return mScaleMatrix;
    }

    /**
     * Always false here.
     */
    public boolean isMatrixAnimationActived() {
        return false;
    }

    public boolean isEditorOpenOrQuitEffectActived() {
        return mEditorOpenOrQuitEffect != null && mEditorOpenOrQuitEffect.isActive();
    }

    public void onAngleChanged(float angle) {
        mCurrentRotatedAngle = angle;
    }

    public void onRotateChanged(EditorUtils.Rotation rotate) {
        mRotate = rotate;
    }

    public void onMirrorChanged(EditorUtils.Mirror mirror) {
        mMirror = mirror;
    }

    @Override
    public void prepareGLOpenOrQuitAnimation() {
        TransitionStore transitions = mEditorViewDelegate.getTransitionStore();
        if (transitions == null) {
            return;
        }
        GalleryLog.v(TAG, "RotateRender Quit Animation");

        // Present only if prepareGLQuitAnimationArgs stored it earlier.
        Rect quitRect = (Rect) transitions.get("key-quit-rect-for-editor");

        Bitmap previewBitmap = mDelegate.computeRenderImage();
        if (previewBitmap == null) {
            return;
        }

        int w = previewBitmap.getWidth();
        int h = previewBitmap.getHeight();

        // The effect runs from the stored quit rectangle, or from the current display rectangle
        // without one, to the unrotated fit of the bitmap.
        Rect start = quitRect == null ? computeDisplayRect(w, h) : quitRect;
        Rect end = computeRect(w, h, EditorUtils.Rotation.ZERO);

        mEditorOpenOrQuitEffect = new EditorOpenOrQuitEffect();
        mEditorOpenOrQuitEffect.init(start, end);
        mEditorOpenOrQuitEffect.setDuration(300);
        mEditorOpenOrQuitEffect.start();
    }

    @Override
    public void prepareGLQuitAnimationArgs() {
        TransitionStore transitions = mEditorViewDelegate.getTransitionStore();
        if (transitions == null) {
            return;
        }

        Bitmap previewBitmap = mDelegate.computeRenderImage();
        if (previewBitmap == null) {
            return;
        }
        int w = previewBitmap.getWidth();
        int h = previewBitmap.getHeight();

        // Fitted as if unrotated, so the quit transition ends on the upright image.
        Rect quitRect = computeRect(w, h, EditorUtils.Rotation.ZERO);
        transitions.put("key-quit-rect-for-editor", quitRect);
    }

    @Override
    public void show() {
        // Emptying the cached rect makes the next computeDisplayRect see a change, rebuild
        // mCurrentRenderInfo and notify the delegate.
        mTextureRect.setEmpty();
    }

    public Rect getRenderRect() {
        return new RenderInfo(mTextureRect).getRenderRect(mRotate, mCurrentRotatedAngle);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        long now = SystemClock.uptimeMillis();

        boolean needRefresh = false;
        // Each animation that is still running sets needRefresh, so draw() keeps scheduling frames
        // until all finish.
        needRefresh |= mEditorRotationEffect.calculate(now);
        needRefresh |= mColorShadowFadeOutAnimation.calculate(now);

        if (mResetAnimation != null) {
            needRefresh |= mResetAnimation.calculate(now);
            if (!mResetAnimation.isActive()) {
                mResetAnimation = null;
            }
        }

        if (mEditorOpenOrQuitEffect != null) {
            mEditorOpenOrQuitEffect.calculate(now);
            needRefresh = true;
            if (!mEditorOpenOrQuitEffect.isActive()) {
                mEditorOpenOrQuitEffect = null;
                // Started and sampled at the same instant, so its first frame begins at 1 with no
                // gap after the effect ends.
                mColorShadowFadeOutAnimation.start();
                mColorShadowFadeOutAnimation.calculate(now);
            }
        }

        // Still non-null only if the effect is active this frame; the backdrop covers the full
        // view before the effect renders.
        if (mEditorOpenOrQuitEffect != null) {
            // Draw background
            mTempPaint.setColor(Color.argb(COLOR_SHADOW_NO_TOUCH_ALPHA, 0, 0, 0));
            mTempPaint.setStyle(Paint.Style.FILL);
            mTempRect.set(0, 0, mEditorViewDelegate.getViewWidth(), mEditorViewDelegate
                    .getViewHeight());
            canvas.drawRect(mTempRect, mTempPaint);

            renderByOpenAnimation(canvas, mEditorOpenOrQuitEffect);
        } else {
           // Photo drawing happens only when no open/quit effect remains.
           needRefresh |= renderByTouchDial(canvas, now);
        }

        if (needRefresh) {
            mEditorViewDelegate.invalidate();
        }
    }

    private boolean renderByTouchDial(Canvas canvas, long now) {
        boolean needRefresh = false;

        Bitmap bitmap = mDelegate.computeRenderImage();
        if (bitmap == null) {
            return needRefresh;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        EditorUtils.Rotation rotate = mRotate;
        EditorUtils.Mirror mirror = mMirror;

        computeDisplayRect(w, h, rotate);

        // An active reset animation supplies the angle in place of the user's angle.
        float currentAngle = mResetAnimation == null ? mCurrentRotatedAngle
                : mResetAnimation.get();

        drawPhoto(canvas, rotate, mirror, currentAngle, mCurrentRenderInfo, bitmap);

        return needRefresh;
    }

    private void computeDisplayRect(int w, int h, EditorUtils.Rotation rotate) {
        Rect renderRect = computeRect(w, h, rotate);
        // The RenderInfo rebuild and the delegate callback happen only on a change. mSourceRect is
        // the one just filled by computeRect, so computeRect must run first.
        if (!mTextureRect.equals(renderRect)) {
            mCurrentRenderInfo = new RenderInfo(renderRect);
            mDelegate.onAnimationRenderFinished(mSourceRect, renderRect);
        }
        // Copies the values rather than keeping the returned object, because computeRect replaces
        // mTargetRect on every call.
        mTextureRect.set(renderRect);
    }

    private void drawPhoto(Canvas canvas, EditorUtils.Rotation rotate, EditorUtils.Mirror mirror, float angle,
            RenderInfo renderInfo, Bitmap bitmap) {
        if (renderInfo == null) {
            return;
        }
        canvas.save();

        // Transforms apply around the texture centre, so the bitmap is later drawn centred on the
        // origin.
        canvas.translate(renderInfo.textureRect.centerX(), renderInfo.textureRect.centerY());
        canvas.rotate(rotate.value() + angle);
        // Scaling after the rotation in canvas order means the mirror flips the bitmap in its own
        // frame, before it is turned.
        if (mirror == EditorUtils.Mirror.HORIZONTAL) {
            canvas.scale(-1f, 1f);
        } else if (mirror == EditorUtils.Mirror.VERTICAL) {
            canvas.scale(1f, -1f);
        } else if (mirror == EditorUtils.Mirror.BOTH) {
            canvas.scale(-1f, -1f);
        }

        // Enlarged per RenderInfo so the tilted photo leaves no empty corners inside textureRect.
        Rect renderRect = renderInfo.getRenderRect(rotate, angle);
        int width = Math.round((float) (renderRect.width() / 2F));
        int height = Math.round((float) (renderRect.height() / 2F));

        mTempPaint.reset();
        // Centred rect of the enlarged size; the whole bitmap (null source) is stretched into it.
        mTempRect.set(-width, -height, width, height);
        canvas.drawBitmap(bitmap, null, mTempRect, mTempPaint);

        canvas.restore();
    }

    /**
     * For 90 and 270 the bitmap's width and height are swapped before fitting. The result and the
     * source rect are kept in mTargetRect and mSourceRect, which are fresh objects on each call.
     */
    public Rect computeRect(int w, int h, EditorUtils.Rotation rotate) {
        int realWidth;
        int realHeight;
        if (rotate == EditorUtils.Rotation.NINETY || rotate == EditorUtils.Rotation.TWO_SEVENTY) {
            realWidth = h;
            realHeight = w;
        } else {
            realWidth = w;
            realHeight = h;
        }
        mSourceRect = new Rect();
        mTargetRect = new Rect();
        EditorUtils.RectComputer.computerRect(this, realWidth, realHeight, mSourceRect, mTargetRect);
        return mTargetRect;
    }

    @Override
    public void hide() {
        // Restores the upright, unmirrored state for the next time the screen is shown.
        mCurrentRotatedAngle = 0;
        mRotate = EditorUtils.Rotation.ZERO;
        mMirror = EditorUtils.Mirror.NONE;
    }
}
