/*
 * Links a TV remote's D-pad and Enter keys to zooming and panning a photo, and decides whether to
 * draw the photo itself or leave a hole for a video render layer. handleZoomEvent is the entry
 * point: Enter or Center toggles zoom through the base class's double-tap zoom, and the D-pad pans
 * by feeding synthetic touch drags to dispatchTouchEvent. A ZoomImageView, set through
 * setZoomImage before any key handling, shows a rounded thumbnail with a frame that marks the
 * visible region. A Handler shows the thumbnail and hides it after a delay. exit() and onDraw
 * together switch from the video layer back to normal drawing and then run a callback.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.tvrender.TvRenderManager;

import java.util.Objects;

public class TvPhotoBrowseView extends PhotoBrowseView {
    private static final String TAG = "TvPhotoBrowserView";
    private static final float ROUND_RATE = 0.1f;
    /**
     * Fraction of the rendered size moved per D-pad press; it sets both the synthetic drag
     * distance and the thumbnail frame shift, so the two stay in step.
     */
    private static final float DEFAULT_MOVE_RATE = 0.1f;
    /**
     * Number of ACTION_MOVE events in each synthetic drag; the drag distance is split evenly
     * across them.
     */
    private static final int TOUCH_EVENT_NUMBERS = 10;
    private static final float CENTRAL_RATE = 0.5f;
    /**
     * Milliseconds the thumbnail stays visible after the most recent show request.
     */
    private static final int ZOOM_IMAGE_VIEW_TIME = 3 * 1000;
    private static final int MSG_HIDE_ZOOM_IMAGE_VIEW = 1;
    private static final int MSG_SHOW_ZOOM_IMAGE_VIEW = 2;
    /**
     * Set by exit() so that the next onDraw takes the normal drawing path even when the video
     * layer would match; handleExitVideoLayer clears it.
     */
    private boolean mIsDisabledVideoLayer = false;
    private Runnable mAfterExitRunnable = null;
    /**
     * Rendered image size with width and height swapped for 90 or 270 degree rotation;
     * initRectView sets these, and moveZoomView uses them for drag distances.
     */
    private float currentRenderHeight;
    private float currentRenderWidth;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so the
     * thumbnail visibility changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            onHandleMessage(msg);
        }
    };

    private ZoomImageView mZoomImage;

    /**
     * Each show message cancels any pending hide and schedules a new one, so the thumbnail stays
     * up until ZOOM_IMAGE_VIEW_TIME after the last show; repeated key presses keep it visible.
     */
    final void onHandleMessage(android.os.Message msg) {
        switch (msg.what) {
            case MSG_HIDE_ZOOM_IMAGE_VIEW:
                mZoomImage.setVisibility(View.GONE);
                break;
            case MSG_SHOW_ZOOM_IMAGE_VIEW:
                mZoomImage.setVisibility(View.VISIBLE);
                mHandler.removeMessages(MSG_HIDE_ZOOM_IMAGE_VIEW);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM_IMAGE_VIEW, ZOOM_IMAGE_VIEW_TIME);
                break;
            default:
                break;
        }
    };

    public TvPhotoBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvPhotoBrowseView(Context context) {
        super(context);
    }

    /**
     * Sends one synthetic drag on the moving axis from pointStart to pointEnd: ACTION_DOWN, then
     * TOUCH_EVENT_NUMBERS moves spaced 40 ms apart, then ACTION_UP at the end point 40 ms later.
     * The fixed coordinate on the other axis is the step argument.
     */
    private void imitationMove(float pointStart, float pointEnd, float step, boolean isHorizontal) {
        long startTimeMillis = SystemClock.uptimeMillis();
        MotionEvent mockEvent;
        if (isHorizontal) {
            mockEvent = MotionEvent.obtain(startTimeMillis, startTimeMillis,
                    MotionEvent.ACTION_DOWN, pointStart, step, 0);
        } else {
            mockEvent = MotionEvent.obtain(startTimeMillis, startTimeMillis,
                    MotionEvent.ACTION_DOWN, step, pointStart, 0);
        }
        dispatchTouchEvent(mockEvent);
        // MotionEvent.obtain takes from a shared pool, so each event goes back to it right after
        // dispatch.
        mockEvent.recycle();
        GalleryLog.debug(TAG, "simulate action down");

        long nowMillis = startTimeMillis;
        float currentPoint = pointStart;
        // For example, pointStart 960 and pointEnd 768 give -19.2 per move, so the ten moves reach
        // 768 and the gesture lasts 440 ms in total.
        float spaceRate = (pointEnd - pointStart) / TOUCH_EVENT_NUMBERS;
        for (int i = 0; i < TOUCH_EVENT_NUMBERS; i++) {
            currentPoint += spaceRate;
            nowMillis += 40;

            if (isHorizontal) {
                mockEvent = MotionEvent.obtain(startTimeMillis, nowMillis,
                        MotionEvent.ACTION_MOVE, currentPoint, step, 0);
            } else {
                mockEvent = MotionEvent.obtain(startTimeMillis, nowMillis,
                        MotionEvent.ACTION_MOVE, step, currentPoint, 0);
            }
            dispatchTouchEvent(mockEvent);
            mockEvent.recycle();
            GalleryLog.debug(TAG, "simulate action move");
        }

        nowMillis += 40;
        if (isHorizontal) {
            mockEvent = MotionEvent.obtain(startTimeMillis, nowMillis, MotionEvent.ACTION_UP,
                    currentPoint, step, 0);
        } else {
            mockEvent = MotionEvent.obtain(startTimeMillis, nowMillis, MotionEvent.ACTION_UP, step,
                    currentPoint, 0);
        }
        dispatchTouchEvent(mockEvent);
        mockEvent.recycle();
        GalleryLog.debug(TAG, "simulate action up");
    }

    /**
     * Works out which part of the rendered image fits in this view, as fractions from 0 to 1
     * centred on 0.5, and passes them to the thumbnail frame. The render size is swapped for
     * quarter-turn rotations so the fractions follow the displayed orientation.
     */
    private void initRectView() {
        currentRenderWidth = getRenderWidth();
        currentRenderHeight = getRenderHeight();
        int rotation = getRequiredRotation();
        if (rotation == 90 || rotation == 270) {
            currentRenderWidth = getRenderHeight();
            currentRenderHeight = getRenderWidth();
        }
        // For example, a view 1920 wide and a render width of 3840 give leftRate 0.5 - 0.25 = 0.25
        // and rightRate 0.75; when the render is smaller than the view, the rates fall outside 0
        // to 1 and setRect clamps them.
        float leftRate = CENTRAL_RATE - getWidth() / currentRenderWidth * CENTRAL_RATE;
        float topRate = CENTRAL_RATE - getHeight() / currentRenderHeight * CENTRAL_RATE;
        float rightRate = getWidth() / currentRenderWidth * CENTRAL_RATE + CENTRAL_RATE;
        float bottomRate = getHeight() / currentRenderHeight * CENTRAL_RATE + CENTRAL_RATE;
        mZoomImage.setRect(leftRate, topRate, rightRate, bottomRate);
    }

    /**
     * Pans one step per D-pad key and always reports the key as consumed. It relies on
     * currentRenderWidth and currentRenderHeight having been set by initRectView during zoom-in.
     */
    private boolean moveZoomView(int keyCode) {
        mHandler.sendEmptyMessage(MSG_SHOW_ZOOM_IMAGE_VIEW);

        float moveUnitX = currentRenderWidth * DEFAULT_MOVE_RATE;
        float moveUnitY = currentRenderHeight * DEFAULT_MOVE_RATE;

        float cornorCenterX = currentRenderWidth * CENTRAL_RATE;
        float cornorCenterY = currentRenderHeight * CENTRAL_RATE;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The synthetic drag runs opposite to the key, starting from the centre of the
                // render size, while the thumbnail frame moves in the key's direction.
                imitationMove(cornorCenterX, cornorCenterX - moveUnitX, moveUnitX, true);
                mZoomImage.moveRight(DEFAULT_MOVE_RATE);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                imitationMove(cornorCenterX, cornorCenterX + moveUnitX, moveUnitX, true);
                mZoomImage.moveLeft(DEFAULT_MOVE_RATE);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                imitationMove(cornorCenterY, cornorCenterY - moveUnitY, moveUnitY, false);
                mZoomImage.moveBottom(DEFAULT_MOVE_RATE);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                imitationMove(cornorCenterY, cornorCenterY + moveUnitY, moveUnitY, false);
                mZoomImage.moveTop(DEFAULT_MOVE_RATE);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Toggles zoom on the first press only; repeated events from a held key are not consumed.
     * After the toggle, the zoomed-in branch refreshes and shows the thumbnail, and the other
     * branch hides it right away.
     */
    private boolean zoomImage(KeyEvent event) {
        boolean isHandled = false;
        GalleryLog.debug(TAG, "zoom-in");
        if (event.getRepeatCount() == 0) {
            tvDoubleTapZoom();
            // current is shortZoomLevel, now is longZoom Level
            // so hide zoom image view
            if (!isZoomIn()) {
                mHandler.removeMessages(MSG_HIDE_ZOOM_IMAGE_VIEW);
                mHandler.sendEmptyMessage(MSG_HIDE_ZOOM_IMAGE_VIEW);
            } else {
                // Without a screen nail bitmap there is nothing to put in the thumbnail, so the
                // key is left unhandled even though the zoom toggle has already run.
                if (mScreenNail == null || mScreenNail.getBitmap() == null) {
                    return false;
                }
                long nowVersion = mZoomImage.getItemVersion();
                // The thumbnail bitmap is rebuilt only when the item's data version differs from
                // the one cached in the ZoomImageView, which avoids rotating and rounding it again
                // on every zoom-in.
                if (mMediaItem != null && mMediaItem.getDataVersion() != nowVersion) {
                    Bitmap rotateBitmap = BitmapUtils.rotateBitmap(mScreenNail.getBitmap(),
                            getRequiredRotation(), false);
                    Bitmap roundBitmap = getRoundedCornerBitmap(rotateBitmap);
                    mZoomImage.setItemVersion(mMediaItem.getDataVersion());
                    mZoomImage.setImageBitmap(roundBitmap);
                }
                // The bitmap is refitted with imageFill before initRectView, because setRect turns
                // the rates into pixels using the scale that imageFill computes.
                mHandler.sendEmptyMessage(MSG_SHOW_ZOOM_IMAGE_VIEW);
                mZoomImage.imageFill();
                initRectView();
            }
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Returns false for a null event or when zoom is disabled. D-pad keys are consumed only while
     * zoomed in, so other handlers can use them for navigation the rest of the time.
     */
    public boolean handleZoomEvent(KeyEvent event) {
        boolean isHandled = false;
        if (event == null || !isZoomEnabled()) {
            return isHandled;
        }
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                GalleryLog.debug(TAG, "move");
                if (isZoomIn()) {
                    moveZoomView(keyCode);
                    isHandled = true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                isHandled = zoomImage(event);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                isHandled = zoomImage(event);
                break;
            // Back always hides the thumbnail, but it is consumed only when the view is zoomed in;
            // it then resets to the fill-short level instead of leaving the screen.
            case KeyEvent.KEYCODE_BACK:
                GalleryLog.debug(TAG, "back zoom：" + isZoomIn() + "isHandled:" + isHandled);
                mHandler.removeMessages(MSG_HIDE_ZOOM_IMAGE_VIEW);
                mHandler.sendEmptyMessage(MSG_HIDE_ZOOM_IMAGE_VIEW);
                if (!isZoomIn()) {
                    break;
                }
                setToFillShort();
                isHandled = true;
                break;
            default:
                break;
        }
        return isHandled;
    }

    private void tvDoubleTapZoom() {
        PointF point = getCenter();
        if (point != null) {
            doubleTapZoom(point);
        }
    }

    /**
     * Sets scaleCurrent to the double-tap target right after the base call, so the next scale
     * starts from the target, and the isZoomIn check in zoomImage sees it.
     */
    protected void doubleTapZoom(final PointF point) {
        super.doubleTapZoom(point);
        // for scale start is current scale
        scaleCurrent = getDoubleTapTargetScale();
    }

    public void setZoomImage(ZoomImageView zoomImage) {
        mZoomImage = zoomImage;;
    }

    /**
     * Returns a new ARGB_8888 copy of the bitmap with rounded corners and a transparent
     * background; the input bitmap is only read.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // The corner radius is 10% of the height; for example, a 400-pixel-high bitmap gets
        // 40-pixel corners.
        final float roundPx = bitmap.getHeight() * ROUND_RATE;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Apply rounded corners
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source pixels only where the opaque rounded rectangle was drawn, so the
        // corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0,
                bitmap.getWidth(), bitmap.getHeight()), paint);

        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears to transparent only while the render layer shows this exact file at the same
        // rotation, the view is active, and nothing is animating, zoomed, in multi-window or being
        // exited. In every other case it draws the photo normally.
        boolean isDoingAnimation = mRegionDecoderManager.isRenderTouching() || (anim != null)
                || isZoomIn();
        boolean isInMultiWindow = TvFeatureWrapper.isInMultiWindows(getContext());
        boolean isVideoRendered = !mIsDisabledVideoLayer && mIsActive && !isDoingAnimation
                && !isInMultiWindow
                && mMediaItem != null
                && Objects.equals(mMediaItem.getFilePath(),
                        TvRenderManager.getInstance().getRenderedPath())
                && mMediaItem.getRotation() == TvRenderManager.getInstance()
                        .getRenderedRotation();

        if (isVideoRendered) {
            // Clearing lets the render layer behind this view show through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            // Runs before drawing, so a pending exit completes on the first frame drawn normally
            // after exit() asked for it.
            handleExitVideoLayer();
            super.onDraw(canvas);
        }
    }

    /**
     * Clears the exit flag and posts the stored callback once; the field is cleared so the
     * callback cannot run twice.
     */
    private void handleExitVideoLayer() {
        if (mIsDisabledVideoLayer) {
            GalleryLog.debug(TAG, "handleExitVideoLayer");
            mIsDisabledVideoLayer = false;
            if (mAfterExitRunnable != null) {
                post(mAfterExitRunnable);
                mAfterExitRunnable = null;
            }
        }
    }

    /**
     * When detached, no onDraw will follow, so the callback runs at once. Otherwise it is stored,
     * and invalidate forces a redraw that takes the normal drawing path and then posts it.
     */
    public void exit(Runnable afterExitRunnable) {
        if (!isAttachedToWindow()) {
            GalleryLog.debug(TAG, "is not attached to window");
            if (afterExitRunnable != null) {
                afterExitRunnable.run();
            }
            return;
        }

        mIsDisabledVideoLayer = true;
        mAfterExitRunnable = afterExitRunnable;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Completes any pending exit here too, because a detached view gets no further onDraw to
        // do it.
        handleExitVideoLayer();
    }
}
