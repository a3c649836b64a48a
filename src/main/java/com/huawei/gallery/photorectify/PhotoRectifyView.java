/*
 * Draws the photo scaled to fit and centred inside this view. It turns each touch into fractions
 * of the drawn photo so that a dragged corner updates mRectBounds. The border overlay is an inner
 * view that reads the same mDisplayRect and mRectBounds, so both views have to be invalidated when
 * either one changes. The overlay and the menu are built here but not attached; the getters hand
 * them out. Every touch event is passed on to the magnifier, and menu taps pass their button id on
 * to the listener.
 */
package com.huawei.gallery.photorectify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photorectify.ui.PhotoRectifyMenu;
import com.huawei.photos.R;

/**
 * Shows a photo fitted into the view with the document border over it, lets the user drag the
 * border's corners (with a magnifier over the finger), and offers a menu of two buttons: left
 * (R.id.left) resets the border, right (R.id.right) applies it. The border is kept as fractions of
 * the photo's size.
 */
public class PhotoRectifyView extends View {
    private static final String TAG = LogTags.getAppTag("PhotoRectifyView");
    /**
     * Sizes in dp, each multiplied by mDensity before use; for example, 32 dp at density 3 gives a
     * 96 px touch radius.
     */
    private static final float TOUCH_RADIUS_DP = 32.0f;
    private static final float LINE_WIDTH_DP = 2.0f;
    private static final float HANDLE_RADIUS_DP = 8.0f;

    /**
     * Corners as fractions from 0 to 1 of the image size; the overlay reads them and the touch
     * handler writes them.
     */
    private final RectBounds mRectBounds = new RectBounds();
    /**
     * Where the photo is drawn, in view pixels; it is empty until both the image size and the view
     * size are known, and drawing and touch handling both skip while it is empty.
     */
    private final RectF mDisplayRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final DetectBoundsView mDetectBoundsView;
    private final LinearLayout mRectifyMenuView;
    private final PhotoRectifyMagnifier mMagnifier;
    private PhotoRectifyMenu.MenuClickListener mMenuClickListener;
    /**
     * The corner chosen at ACTION_DOWN and cleared at up or cancel; null means no drag is in
     * progress.
     */
    private RectBounds.TouchPos mTouchPos;
    private Bitmap mBitmap;
    /**
     * When set above 0 by initImageData, these take precedence over the bitmap's own size for
     * fitting.
     */
    private int mImageWidth;
    private int mImageHeight;

    public PhotoRectifyView(Activity activity, ViewGroup root, boolean isFromEditor) {
        super(activity);
        mDensity = activity.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(LINE_WIDTH_DP * mDensity);
        mBorderPaint.setColor(Color.CYAN);
        mHandlePaint.setColor(Color.WHITE);
        mDetectBoundsView = new DetectBoundsView(activity);
        mDetectBoundsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRectifyMenuView = createMenuView(activity, root, isFromEditor);
        mMagnifier = new PhotoRectifyMagnifier(activity, this);
    }

    private LinearLayout createMenuView(Context context, ViewGroup root, boolean isFromEditor) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.addView(createMenuButton(context, R.id.left, R.string.photo_rectify_reset),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // The right button reads "ok" when opened from the editor and shows the rectify label
        // otherwise.
        menu.addView(createMenuButton(context, R.id.right, isFromEditor ? R.string.ok : R.string.photo_detect_rectify),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // Only a RelativeLayout root gets the bottom alignment; for any other root no layout
        // params are set here.
        if (root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            menu.setLayoutParams(params);
        }
        return menu;
    }

    private Button createMenuButton(Context context, int id, int textId) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(textId);
        button.setOnClickListener(view -> {
            // The listener is read at click time, so setMenuClickListener may be called after
            // construction.
            if (mMenuClickListener == null) {
                GalleryLog.debug(TAG, "no MenuClickListener.");
                return;
            }
            mMenuClickListener.onRectifyMenuClicked(view.getId());
        });
        return button;
    }

    public View getDetectBoundsView() {
        return mDetectBoundsView;
    }

    public View getRectifyMenuView() {
        return mRectifyMenuView;
    }

    public void setMenuClickListener(PhotoRectifyMenu.MenuClickListener listener) {
        mMenuClickListener = listener;
    }

    /**
     * The photo to show; null clears it.
     */
    public void updateBackGroundBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The bitmap size is the fallback when no image size was given, so the rect is fitted
        // again.
        updateDisplayRect();
        invalidate();
        // The overlay is a separate view and needs its own redraw.
        mDetectBoundsView.invalidate();
    }

    /**
     * The size of the image that the border refers to. The rotation is not applied: the shown
     * bitmap is upright already.
     */
    public void initImageData(int width, int height, int rotation) {
        GalleryLog.debug(TAG, "initImageData " + width + "x" + height + ", rotation " + rotation);
        mImageWidth = width;
        mImageHeight = height;
        // Unlike the bitmap setter, this does not invalidate either view.
        updateDisplayRect();
    }

    /**
     * The border, as four x,y pairs of fractions of the image's size.
     */
    public void setRectifyBounds(float[] bounds) {
        mRectBounds.set(bounds);
        // Only the overlay is redrawn, because the photo itself is unchanged.
        mDetectBoundsView.invalidate();
    }

    public float[] getRectifyFBounds() {
        return mRectBounds.getRectBounds();
    }

    /**
     * Removes the magnifier from the window.
     */
    public void destroy() {
        mMagnifier.destroy();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateDisplayRect();
    }

    /**
     * Fits the image into the view, centred, keeping its aspect ratio.
     */
    private void updateDisplayRect() {
        int imageWidth = mImageWidth > 0 ? mImageWidth : (mBitmap == null ? 0 : mBitmap.getWidth());
        int imageHeight = mImageHeight > 0 ? mImageHeight : (mBitmap == null ? 0 : mBitmap.getHeight());
        // Zero on any side leaves the rect empty, which turns off drawing and touches.
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            mDisplayRect.setEmpty();
            return;
        }
        // For example, a 1080x1920 view and a 4000x3000 image give scale min(0.27, 0.64) = 0.27,
        // so the photo is 1080x810 with left 0 and top (1920 - 810) / 2 = 555.
        float scale = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        float displayWidth = imageWidth * scale;
        float displayHeight = imageHeight * scale;
        float left = (getWidth() - displayWidth) / 2;
        float top = (getHeight() - displayHeight) / 2;
        mDisplayRect.set(left, top, left + displayWidth, top + displayHeight);
        if (mBitmap != null) {
            // The magnifier gets the displayed size and the bitmap, so it can sample the photo at
            // on-screen scale.
            mMagnifier.setImageBounds((int) displayWidth, (int) displayHeight,
                    new Rect(0, 0, (int) displayWidth, (int) displayHeight), mBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && !mDisplayRect.isEmpty()) {
            // A null source rect draws the whole bitmap stretched into mDisplayRect.
            canvas.drawBitmap(mBitmap, null, mDisplayRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDisplayRect.isEmpty()) {
            // Returning false leaves the gesture unconsumed, so no later events of it arrive here.
            return false;
        }
        // The left edge of the photo maps to 0 and the right edge to 1; a touch off the photo
        // falls outside that range.
        float x = (event.getX() - mDisplayRect.left) / mDisplayRect.width();
        float y = (event.getY() - mDisplayRect.top) / mDisplayRect.height();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pixel radius becomes a fraction of the displayed width; for example, 96 px
                // over a width of 1080 is about 0.089.
                mTouchPos = mRectBounds.getTouchPos(x, y, TOUCH_RADIUS_DP * mDensity / mDisplayRect.width());
                break;
            case MotionEvent.ACTION_MOVE:
                // An inner or outer pick is ignored by setPoint, because only the four corner
                // ordinals move a point.
                if (mTouchPos != null) {
                    // A corner dragged off the photo stays on its edge.
                    mRectBounds.setPoint(mTouchPos, Math.max(0.0f, Math.min(1.0f, x)),
                            Math.max(0.0f, Math.min(1.0f, y)));
                    mDetectBoundsView.invalidate();
                }
                break;
            default:
                break;
        }
        // The magnifier sees every event, including up and cancel, before mTouchPos is cleared, so
        // the final event still carries the corner.
        mMagnifier.onTouchEvent(event, mTouchPos);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mTouchPos = null;
        }
        // Consuming ACTION_DOWN keeps the move and up events of the gesture coming here.
        return true;
    }

    /**
     * Draws the border over the photo; it takes no touches, so they reach the rectify view below.
     */
    private class DetectBoundsView extends View {
        /**
         * The path is reset and reused on each draw.
         */
        private final Path mPath = new Path();

        DetectBoundsView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mDisplayRect.isEmpty()) {
                return;
            }
            float[] points = mRectBounds.getRectBounds();
            mPath.reset();
            // Points come in the order left-top, right-top, right-bottom, left-bottom, so the
            // lines trace the quadrilateral and close() joins left-bottom back to left-top.
            for (int index = 0; index < points.length; index += 2) {
                float x = mDisplayRect.left + points[index] * mDisplayRect.width();
                float y = mDisplayRect.top + points[index + 1] * mDisplayRect.height();
                if (index == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
                // Handles are drawn inside the loop and the path after it, so the border stroke
                // lies on top of the circles.
                canvas.drawCircle(x, y, HANDLE_RADIUS_DP * mDensity, mHandlePaint);
            }
            mPath.close();
            canvas.drawPath(mPath, mBorderPaint);
        }
    }
}
