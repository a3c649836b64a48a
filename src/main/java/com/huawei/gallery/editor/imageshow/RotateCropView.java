/*
 * Lets the user pick a crop box over a rotatable image. An ImageView draws the image through a
 * RotateRender, and a HighlightRectangle overlay draws the crop box and lets the user drag it. The
 * box is stored as a rectangle normalized to 0..1 against mBaseLineRect, the on-screen area of the
 * image, and is mapped to pixels only for hit-testing and drawing. resume() attaches both views
 * and hides the overlay. The overlay draws nothing and ignores touches until
 * onAnimationRenderFinished passes that area through updateParams. Box changes from setAspectRatio
 * or reset are eased by a RectAnimation that onDraw advances frame by frame.
 */
package com.huawei.gallery.editor.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.gallery3d.anim.Animation;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.fyusion.sdk.R;
import com.huawei.gallery.animation.CubicBezierInterpolator;
import com.huawei.gallery.editor.glrender.BaseRender;
import com.huawei.gallery.editor.glrender.RotateRender;
import com.huawei.gallery.editor.ui.BaseEditorView;
import com.huawei.gallery.editor.utils.EditorUtils;

public class RotateCropView {
    /**
     * Aspect value meaning the box may take any shape; it is checked by exact equality.
     */
    public static final float UNSPECIFIED = -1.0f;
    private static final int COLOR_SHADOW = 0x66000000;
    private static final String TAG = LogTags.getEditorTag("ImageCrop");
    /**
     * Width in pixels of the band around each edge that counts as grabbing that edge; a touch
     * farther inside the box than this drags the whole box.
     */
    private static final int TOUCH_TOLERANCE = GalleryUtils.dpToPixel(20);
    /**
     * Smallest on-screen distance in pixels that a dragged edge may come to its opposite edge;
     * also the image size below which the default box ignores the aspect ratio.
     */
    private static final float MIN_SELECTION_LENGTH = GalleryUtils.dpToPixel(50.0f);
    /**
     * Serves both as the centre of a new box and as its largest half-extent, so a default box
     * spans at most the whole 0..1 range.
     */
    private static final float SELECTION_RATIO = 0.5f;
    private static final float OUTLINE_WIDTH = 3f;
    private static final int SIZE_UNKNOWN = -1;
    /**
     * Bit flags held in mMovingEdges; edge flags can combine to drag a corner, while MOVE_BLOCK is
     * set alone and moves the box without resizing it.
     */
    private static final int MOVE_LEFT = 1;
    private static final int MOVE_TOP = 2;
    private static final int MOVE_RIGHT = 4;
    private static final int MOVE_BOTTOM = 8;
    private static final int MOVE_BLOCK = 16;

    private final EditorUtils.StyleManager mStyleManager;
    private final ImageView mImageView;
    private final HighlightRectangle mHighlightRectangle;
    private final BaseEditorView mRoot;

    /**
     * Target width over height in image pixels; setInitRectangle and calculateMovingEdges turn it
     * into a normalized ratio by multiplying by mImageHeight / mImageWidth.
     */
    private float mAspectRatio = UNSPECIFIED; // UNSPECIFIED means a free aspect ratio
    /**
     * Filled from the render bitmap in resume() and later replaced by the on-screen size of
     * mBaseLineRect in updateParams; both the aspect math and the minimum-size checks read these.
     */
    private int mImageWidth = SIZE_UNKNOWN;
    private int mImageHeight = SIZE_UNKNOWN;
    private Paint mPaint = new Paint();
    private Paint mThirdPaint = new Paint();
    private RectF mRectF = new RectF();

    /**
     * Builds both child views but does not attach them; resume() adds them to the root.
     */
    public RotateCropView(BaseEditorView root, BaseRender.EditorStateDelegate stateDelegate) {
        mRoot = root;
        Context activity = mRoot.getActivity();
        mImageView = new ImageView(activity);
        mImageView.initDelegate(mRoot, stateDelegate);
        mHighlightRectangle = new HighlightRectangle(activity);
        mStyleManager = new EditorUtils.StyleManager();

        mPaint.setColor(activity.getResources().getColor(R.color.crop_bolder_selected));
        mPaint.setStrokeWidth(OUTLINE_WIDTH);

        mThirdPaint.setColor(activity.getResources().getColor(R.color.crop_bolder_selected));
        mThirdPaint.setStrokeWidth(1.0f);
    }

    /**
     * The ratio must be stored first, because reset builds the new default box from it when rect
     * is null.
     */
    public void setAspectRatio(float aspectRatio, RectF rect) {
        mAspectRatio = aspectRatio;
        reset(rect);
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * A real size change clears mForce, so the next updateParams keeps the box on the same image
     * content instead of the same screen position.
     */
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mImageView.layout(left, top, right, bottom);
        mHighlightRectangle.layout(left, top, right, bottom);
        if (changed) {
            mHighlightRectangle.mForce = false;
        }
        mHighlightRectangle.invalidate();
    }

    public void onConfigurationChanged() {
        changeHighlightRectangle(true);
    }

    public void onNavigationBarChanged() {
        changeHighlightRectangle(false);
    }

    /**
     * Clearing mForce makes the next updateParams keep the box on the same image content, as in
     * onLayout.
     */
    private void changeHighlightRectangle(boolean isForce) {
        mHighlightRectangle.mForce = false;
        mHighlightRectangle.invalidate();
    }

    /**
     * While the overlay is hidden the whole image counts as the crop. Otherwise the live
     * normalized rectangle is returned, the same object that later drags and updates go on
     * changing.
     */
    public RectF getCropRectangle() {
        if (mHighlightRectangle.getVisibility() == View.INVISIBLE) {
            return new RectF(0, 0, 1f, 1f);
        } else {
            return mHighlightRectangle.mHighlightRect;
        }
    }

    public void onAngleChanged(float angle) {
        if (mImageView != null) {
            mImageView.mRender.onAngleChanged(angle);
            mImageView.invalidate();
        }
    }

    public void onRotateChanged(EditorUtils.Rotation rotation) {
        if (mImageView != null) {
            mImageView.mRender.onRotateChanged(rotation);
            mImageView.invalidate();
        }
    }

    public void onMirrorChanged(EditorUtils.Mirror mirror) {
        if (mImageView != null) {
            mImageView.mRender.onMirrorChanged(mirror);
            mImageView.invalidate();
        }
    }

    public RotateRender getRender() {
        return mImageView.mRender;
    }

    /**
     * Runs after the render settles, with the image's source rect and its on-screen target. The
     * fraction of targetRect lying inside overRect is written to mRectF. A target of
     * (0,0,1000,800) with an overlap of (100,0,900,800) gives (0.1,0,0.9,1). That fraction of the
     * source becomes the visible source rect.
     */
    public void onAnimationRenderFinished(Rect sourceRect, Rect targetRect) {
        if (targetRect == null) {
            return;
        }
        Rect imageBounds = mImageView.getBounds();
        Rect overRect = EditorUtils.RectComputer.getOverRect(targetRect, imageBounds);
        RectF source = new RectF(sourceRect);
        mRectF.set(((float) (overRect.left - targetRect.left) / targetRect.width()),
            ((float) (overRect.top - targetRect.top) / targetRect.height()),
            ((float) (overRect.right - targetRect.right) / targetRect.width() + 1),
            ((float) (overRect.bottom - targetRect.bottom) / targetRect.height() + 1));
        RectF target = EditorUtils.RectComputer.getRatioTargetRect(source, mRectF);
        mImageView.setSourceRect(target);
        // The overlay is re-fitted only when the view's shape matches the root's orientation, so a
        // layout still mid-rotation does not move the box.
        if (isConfigurateFinished()) {
            mHighlightRectangle.updateParams(EditorUtils.RectComputer.getOverRect(targetRect, mImageView
                    .getBounds()), mImageView.getSourceRect());
        }
        // While the render reports its open or quit effect as active, the box stays hidden.
        if (!mImageView.mRender.isEditorOpenOrQuitEffectActived()) {
            mHighlightRectangle.setVisibility(View.VISIBLE);
        }
        // When the rendered bitmap changed size, the box returns to its default without animation.
        // The cached size is then updated, so this runs once per change.
        if (mImageView.isCurSizeChange()) {
            mHighlightRectangle.setInitRectangle(null, false);
            mImageView.updateCurBitmapSize();
        }
    }

    /**
     * True when the view's proportions agree with the root: not wider than tall in portrait, and
     * not taller than wide in landscape unless the app is in multi-window mode.
     */
    private boolean isConfigurateFinished() {
        return mRoot.isPort() ? (mImageView.getHeight() >= mImageView.getWidth()) :
                (mImageView.getHeight() <= mImageView.getWidth()
                || MultiWindowStatusHolder.isInMultiWindowMode());
    }

    /**
     * Gives the box in screen pixels, truncated to ints, for an opening animation; returns an
     * empty rect before the image area is known.
     */
    public Rect getOpenAnimationRect() {
        if (mHighlightRectangle.mBaseLineRect == null) {
            return new Rect(0, 0, 0, 0);
        }
        mHighlightRectangle.mTempRect.set(EditorUtils.RectComputer.getRatioTargetRect(
            mHighlightRectangle.mBaseLineRect, mHighlightRectangle.mHighlightRect));
        return new Rect((int) mHighlightRectangle.mTempRect.left,
                        (int) mHighlightRectangle.mTempRect.top,
                        (int) mHighlightRectangle.mTempRect.right,
                        (int) mHighlightRectangle.mTempRect.bottom);
    }

    private void initializeHighlightRectangle(RectF rect) {
        mHighlightRectangle.setInitRectangle(rect, true);
    }

    /**
     * Before updateParams overwrites them, mImageWidth and mImageHeight come from the render
     * bitmap here. The source rect starts as the whole bitmap, and the overlay stays hidden until
     * onAnimationRenderFinished.
     */
    public void resume() {
        mRoot.addView(mImageView);
        mRoot.addView(mHighlightRectangle);
        mHighlightRectangle.setVisibility(View.INVISIBLE);
        mImageWidth = mImageView.getImageWidth();
        mImageHeight = mImageView.getImageHeight();
        mImageView.setSourceRect(new RectF(0, 0, mImageWidth, mImageHeight));
    }

    /**
     * Resetting drops mBaseLineRect, so the overlay neither draws nor takes touches until
     * updateParams runs again.
     */
    public void pause() {
        mRoot.removeView(mImageView);
        mRoot.removeView(mHighlightRectangle);
        mHighlightRectangle.reset();
    }

    public void reset(RectF rect) {
        initializeHighlightRectangle(rect);
        mRoot.invalidate();
    }

    /**
     * Blends each edge linearly from source to target over 300 ms, with a cubic Bezier
     * interpolator set as its easing.
     */
    public static class RectAnimation extends Animation {
        private static final int RECT_ANIMATION_DURATION = 300;
        private RectF mSrcRect;
        private RectF mTargetRect;
        private RectF mCurrentRect;

        /**
         * Keeps the given rects by reference; mCurrentRect is a fresh copy, so updating it never
         * alters the source.
         */
        void init(RectF src, RectF target) {
            mSrcRect = src;
            mTargetRect = target;
            mCurrentRect = new RectF(mSrcRect);
            setDuration(RECT_ANIMATION_DURATION);
            setInterpolator(new CubicBezierInterpolator());
        }

        @Override
        protected void onCalculate(float progress) {
            // With left 0.25 at the start, 0.1 at the end and progress 0.5, lerpl is 0.175.
            float lerpl = mSrcRect.left + (mTargetRect.left - mSrcRect.left) * progress;
            float lerpt = mSrcRect.top + (mTargetRect.top - mSrcRect.top) * progress;
            float lerpr = mSrcRect.right + (mTargetRect.right - mSrcRect.right) * progress;
            float lerpb = mSrcRect.bottom + (mTargetRect.bottom - mSrcRect.bottom) * progress;
            mCurrentRect.set(lerpl, lerpt, lerpr, lerpb);
        }

        RectF getCurrentRect() {
            return mCurrentRect;
        }
    }

    private class HighlightRectangle extends View {
        /**
         * Crop box normalized to mBaseLineRect, so 0 and 1 are that area's edges.
         */
        private RectF mHighlightRect = new RectF(0f, 0f, 1f, 1f);
        private RectF mTempRect = new RectF();
        /**
         * Last box set by setInitRectangle; updateParams falls back to it when a re-mapped box
         * spills outside the area.
         */
        private RectF mFinalRect = new RectF(0f, 0f, 1f, 1f);
        private RectAnimation mRectAnimation = new RectAnimation();
        /**
         * On-screen area the box is normalized against. It is null until the first updateParams,
         * and while it is null nothing is drawn and touches are ignored.
         */
        private RectF mBaseLineRect;
        private float mReferenceY;
        private float mReferenceX;
        /**
         * The box mapped into the image source rect, which lets updateParams rebuild the box from
         * image content after a layout change.
         */
        private RectF mHighlightImageSource;
        /**
         * When true, updateParams keeps the box at the same screen position; when false, it keeps
         * the box on the same image content.
         */
        private boolean mForce = true;
        /**
         * OR of the MOVE_* flags for the current gesture; cleared on finger up or cancel.
         */
        private int mMovingEdges = 0;
        private Paint mTempPaint = new Paint();

        private Bitmap mArrowTopLeft = BitmapFactory.decodeResource(getResources(),
                              R.drawable.ic_gallery_crop_arrow_top_left);
        private Bitmap mArrowTopRight = BitmapFactory.decodeResource(getResources(),
                               R.drawable.ic_gallery_crop_arrow_top_right);
        private Bitmap mArrowBottomLeft = BitmapFactory.decodeResource(getResources(),
                               R.drawable.ic_gallery_crop_arrow_bottom_left);
        private Bitmap mArrowBottomRight = BitmapFactory.decodeResource(getResources(),
                               R.drawable.ic_gallery_crop_arrow_bottom_right);
        private Bitmap mHorizontalArrow = BitmapFactory.decodeResource(getResources(),
                               R.drawable.ic_gallery_crop_arrow_horizontal);
        private Bitmap mVerticalArrow = BitmapFactory.decodeResource(getResources(),
                               R.drawable.ic_gallery_crop_arrow_vertical);

        public HighlightRectangle(Context context) {
            super(context);
        }

        void reset() {
            mHighlightRect = new RectF(0f, 0f, 1f, 1f);
            mBaseLineRect = null;
        }

        /**
         * Centres a box of the given half-extents at 0.5. If the area is known, the box is
         * measured on screen against the image's visible target. When it is too large, both
         * half-extents are scaled by the smaller fit ratio. For example, half-extents 0.5 and
         * 0.25, with a target 800 wide against a 1000-wide box and enough height, give ratio 0.8
         * and the box (0.1,0.3,0.9,0.7).
         */
        void updateHighlightRect(float ratioWidth, float ratioHeight) {
            RectF lRes = new RectF(SELECTION_RATIO - ratioWidth,
                                    SELECTION_RATIO - ratioHeight,
                                    SELECTION_RATIO + ratioWidth,
                                    SELECTION_RATIO + ratioHeight);
            if (mBaseLineRect == null) {
                mHighlightRect.set(lRes);
                return;
            }
            mImageView.initBaseTarget();
            mTempRect.set(EditorUtils.RectComputer.getRatioTargetRect(mBaseLineRect, lRes));
            float wRatio = mImageView.mBaseTarget.width() / mTempRect.width();
            float hRatio = mImageView.mBaseTarget.height() / mTempRect.height();
            float ratio = Math.min(wRatio, hRatio);
            if (ratio < 1.0f) {
                mHighlightRect.set(SELECTION_RATIO - ratioWidth * ratio,
                        SELECTION_RATIO - ratioHeight * ratio,
                        SELECTION_RATIO + ratioWidth * ratio,
                        SELECTION_RATIO + ratioHeight * ratio);
            } else {
                mHighlightRect.set(lRes);
            }
        }

        /**
         * A null rect builds a centred default from the aspect ratio; a given rect is used as is.
         * Either way the change is animated if needDraw, stored in mFinalRect, and mForce is set
         * so the next updateParams keeps the box on screen.
         */
        void setInitRectangle(RectF rect, boolean needDraw) {
            if (rect == null) {
                float ratioWidth;
                float ratioHeight;
                // Normalized width over height that gives the requested pixel aspect. A square on
                // a 1000x500 image gives 0.5, so ratioHeight is 0.5, ratioWidth 0.25, and the box
                // is (0.25,0,0.75,1), 500 pixels each way.
                float ratio = (mAspectRatio == UNSPECIFIED) ? 1.0f :
                      (mAspectRatio * mImageHeight) / mImageWidth;
                if (ratio > 1.0f) {
                    // For an image shorter than MIN_SELECTION_LENGTH, the full half-extent is kept
                    // and the ratio is ignored.
                    ratioHeight = (mImageHeight >= MIN_SELECTION_LENGTH) ?
                                    SELECTION_RATIO / ratio : SELECTION_RATIO;
                    ratioWidth = SELECTION_RATIO;
                } else {
                    ratioHeight = SELECTION_RATIO;
                    ratioWidth = (mImageWidth >= MIN_SELECTION_LENGTH) ?
                    SELECTION_RATIO * ratio : SELECTION_RATIO;
                }
                // Copy of the old box taken before it is overwritten, so the animation starts from
                // where the box was.
                RectF oriRect = new RectF(mHighlightRect);
                if (mBaseLineRect != null) {
                    updateHighlightRect(ratioWidth, ratioHeight);
                } else {
                    mHighlightRect.set(SELECTION_RATIO - ratioWidth,
                                        SELECTION_RATIO - ratioHeight,
                                        SELECTION_RATIO + ratioWidth,
                                        SELECTION_RATIO + ratioHeight);
                }
                if (needDraw) {
                    mRectAnimation.init(oriRect, new RectF(mHighlightRect));
                    mRectAnimation.start();
                }
            } else {
                if (needDraw) {
                    // The animation targets the caller's rect object itself, while mHighlightRect
                    // takes a copy of its values.
                    mRectAnimation.init(new RectF(mHighlightRect), rect);
                    mRectAnimation.start();
                }
                mHighlightRect.set(rect);
            }
            mFinalRect.set(mHighlightRect);
            mForce = true;
            this.invalidate();
        }

        private void moveEdges(MotionEvent event) {
            // Finger movement since the last event, in units of the area's width and height.
            float deltaX = (event.getX() - mReferenceX) / mBaseLineRect.width();
            float deltaY = (event.getY() - mReferenceY) / mBaseLineRect.height();
            mReferenceX = event.getX();
            mReferenceY = event.getY();
            RectF r = mHighlightRect;

            // Whole-box moves clamp the shift so no edge leaves 0..1; with left at 0.1, a shift of
            // -0.3 becomes -0.1.
            if ((mMovingEdges & MOVE_BLOCK) != 0) {
                deltaX = Utils.clamp(deltaX, -r.left, 1f - r.right);
                deltaY = Utils.clamp(deltaY, -r.top, 1f - r.bottom);
                r.left += deltaX;
                r.top += deltaY;
                r.right += deltaX;
                r.bottom += deltaY;
            } else {
                // Edge drags pass the finger's absolute normalized position, not the shift.
                calculateMovingEdges(r, (mReferenceX - mBaseLineRect.left)
                        / mBaseLineRect.width(), (mReferenceY - mBaseLineRect.top)
                        / mBaseLineRect.height());
            }
            mRoot.invalidate();
        }

        /**
         * Moves each flagged edge to the finger, keeping it inside 0..1 and at least
         * MIN_SELECTION_LENGTH from the opposite edge. l, t, ry and b are those limits; for a
         * 150-pixel minimum on a 1000-wide area, l is 0.15 past the left edge.
         */
        private void calculateMovingEdges(RectF r, float x, float y) {
            float l = Utils.clamp(r.left + MIN_SELECTION_LENGTH / mBaseLineRect.width(), 0, 1);
            float t = Utils.clamp(r.top + MIN_SELECTION_LENGTH / mBaseLineRect.height(), 0, 1);
            float ry = Utils.clamp(r.right - MIN_SELECTION_LENGTH / mBaseLineRect.width(), 0, 1);
            float b = Utils.clamp(r.bottom - MIN_SELECTION_LENGTH / mBaseLineRect.height(), 0, 1);
            if ((mMovingEdges & MOVE_RIGHT) != 0) {
                r.right = Utils.clamp(x, l, 1);
            }
            if ((mMovingEdges & MOVE_LEFT) != 0) {
                r.left = Utils.clamp(x, 0, ry);
            }
            if ((mMovingEdges & MOVE_TOP) != 0) {
                r.top = Utils.clamp(y, 0, b);
            }
            if ((mMovingEdges & MOVE_BOTTOM) != 0) {
                r.bottom = Utils.clamp(y, t, 1);
            }
            // A fixed ratio is then restored in two passes. The first grows the short side to
            // match the long one; if clamping stops it, the second shrinks the long side to match.
            // Height changes at the bottom when the bottom is dragged and otherwise at the top.
            // Width changes at the left when the left is dragged and otherwise at the right.
            if (mAspectRatio != UNSPECIFIED) {
                float ratio = (mAspectRatio * mImageHeight) / mImageWidth;
                if (r.width() / r.height() > ratio) {
                    float w = r.width() / ratio;
                    if ((mMovingEdges & MOVE_BOTTOM) != 0) {
                        r.bottom = Utils.clamp(r.top + w, t, 1);
                    } else {
                        r.top = Utils.clamp(r.bottom - w, 0, b);
                    }
                } else {
                    float h = r.height() * ratio;
                    if ((mMovingEdges & MOVE_LEFT) != 0) {
                        r.left = Utils.clamp(r.right - h, 0, ry);
                    } else {
                        r.right = Utils.clamp(r.left + h, l, 1);
                    }
                }

                if (r.width() / r.height() > ratio) {
                    float h = r.height() * ratio;
                    if ((mMovingEdges & MOVE_LEFT) != 0) {
                        r.left = Utils.clamp(r.right - h, 0, ry);
                    } else {
                        r.right = Utils.clamp(r.left + h, l, 1);
                    }
                } else {
                    float w = r.width() / ratio;
                    if ((mMovingEdges & MOVE_BOTTOM) != 0) {
                        r.bottom = Utils.clamp(r.top + w, t, 1);
                    } else {
                        r.top = Utils.clamp(r.bottom - w, 0, b);
                    }
                }
            }
        }

        /**
         * Hit-tests the touch against the box in screen pixels. A touch well inside the box, past
         * the tolerance band, moves the whole box. Otherwise each edge within the band is flagged,
         * and the nearer one wins when a narrow box puts both opposite edges in reach.
         */
        private void setMovingEdges(MotionEvent event) {
            RectF r = mTempRect;
            r.set(EditorUtils.RectComputer.getRatioTargetRect(mBaseLineRect, mHighlightRect));
            float border = TOUCH_TOLERANCE;
            float x = event.getX();
            float y = event.getY();
            if (x > r.left + border && x < r.right - border
                    && y > r.top + border && y < r.bottom - border) {
                mMovingEdges = MOVE_BLOCK;
                return;
            }

            boolean verticalCheck = (r.top - border <= y && y <= r.bottom + border);
            boolean horizontalCheck = (r.left - border <= x && x <= r.right + border);
            boolean leftCheck = Math.abs(x - r.left) <= border && verticalCheck;
            boolean rightCheck = Math.abs(x - r.right) <= border && verticalCheck;
            boolean upCheck = Math.abs(y - r.top) <= border && horizontalCheck;
            boolean bottomCheck = Math.abs(y - r.bottom) <= border && horizontalCheck;

            if (verticalCheck) {
                if (leftCheck && rightCheck) {
                    leftCheck = Math.abs(x - r.left) < Math.abs(x - r.right);
                    rightCheck = !leftCheck;
                }
                if (leftCheck) {
                    mMovingEdges |= MOVE_LEFT;
                }
                if (rightCheck) {
                    mMovingEdges |= MOVE_RIGHT;
                }
                // With a fixed ratio, grabbing a side edge also takes the top or bottom, whichever
                // half was touched. A corner is then always dragged, so calculateMovingEdges has a
                // second edge to adjust.
                if (mAspectRatio != UNSPECIFIED && horizontalCheck) {
                    mMovingEdges |= y > ((r.top + r.bottom) / 2f) ? MOVE_BOTTOM : MOVE_TOP;
                }
            }

            if (horizontalCheck) {
                if (upCheck && bottomCheck) {
                    upCheck = Math.abs(y - r.top) < Math.abs(y - r.bottom);
                    bottomCheck = !upCheck;
                }
                if (upCheck) {
                    mMovingEdges |= MOVE_TOP;
                }
                if (bottomCheck) {
                    mMovingEdges |= MOVE_BOTTOM;
                }
                // The same rule for the top or bottom edge, adding left or right.
                if (mAspectRatio != UNSPECIFIED && verticalCheck) {
                    mMovingEdges |= x > ((r.left + r.right) / 2f) ? MOVE_RIGHT : MOVE_LEFT;
                }
            }
        }

        /**
         * Touches are dropped while the render animates its matrix or before the area is known.
         */
        private boolean shouldIgnoreTouch() {
            return mImageView.mRender.isMatrixAnimationActived() || mBaseLineRect == null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The method returns true even when an event is ignored, so the view keeps receiving
            // the rest of the gesture.
            if (event != null && !shouldIgnoreTouch()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Style 1 marks a drag in progress; updateParams reads style 0 as no drag.
                        mStyleManager.setStyle(1);
                        mReferenceX = event.getX();
                        mReferenceY = event.getY();
                        // While dragging, mForce keeps the box at its screen position through any
                        // updateParams calls.
                        mForce = true;
                        setMovingEdges(event);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int historySize = event.getHistorySize();
                        for (int i = 0; i < historySize; i++) {
                            // Only single-finger moves adjust the box.
                            if (event.getPointerCount() != 1) {
                                break;
                            }
                            // style 0: waiting, 1: moving, 2: zooming
                            switch (mStyleManager.getStyle()) {
                                case 1:
                                    moveEdges(event);
                                    break;
                                case 0:
                                    // A move seen while waiting is replayed as a down, starting a
                                    // drag from this point.
                                    event.setAction(MotionEvent.ACTION_DOWN);
                                    return onTouchEvent(event);
                                case 2:
                                    // A move during a zoom ends the gesture as a cancel.
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    return onTouchEvent(event);
                                default:
                                    break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing the flags here matters because setMovingEdges only ORs edge
                        // flags in.
                        mMovingEdges = 0;
                        mStyleManager.setStyle(0);
                        invalidate();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }

        /**
         * Takes the new on-screen area and the image source rect. The box is first taken to screen
         * pixels against the old area. The area is then replaced and the box re-derived, by screen
         * position when mForce is set and by image content otherwise. Last, the image-content
         * mapping is stored for the next call.
         */
        void updateParams(Rect rect, RectF sRect) {
            if (mBaseLineRect == null) {
                // On the first call, the area and the image mapping are seeded from these
                // arguments.
                mBaseLineRect = new RectF(rect);
            }
            if (mHighlightImageSource == null) {
                mHighlightImageSource = new RectF();
                mHighlightImageSource.set(EditorUtils.RectComputer.getRatioTargetRect(sRect, mHighlightRect));
            }
            RectF baseRect = mBaseLineRect;
            // While animating, the in-between box is used, so the position on screen is what gets
            // kept.
            RectF target = EditorUtils.RectComputer.getRatioTargetRect(baseRect,
                    mRectAnimation != null && mRectAnimation.isActive() ? mRectAnimation
                            .getCurrentRect() : mHighlightRect);
            if (target == null) {
                return;
            }
            mTempRect.set(target);
            RectF tempRect = mTempRect;
            mBaseLineRect.set(rect);
            // From here on, the aspect and minimum-size math uses the area's screen size.
            mImageWidth = (int) (mBaseLineRect.width());
            mImageHeight = (int) (mBaseLineRect.height());
            if (mForce) {
                // The old screen box re-normalized to the new area: a box left edge at 300, with
                // the area moved to left 200 and width 800, gives l of 0.125.
                float l = (tempRect.left - mBaseLineRect.left) / mBaseLineRect.width();
                float t = (tempRect.top - mBaseLineRect.top) / mBaseLineRect.height();
                float r = 1 - (mBaseLineRect.right - tempRect.right) / mBaseLineRect.width();
                float b = 1 - (mBaseLineRect.bottom - tempRect.bottom) / mBaseLineRect.height();
                // If the box spills out while no drag is under way, the last set box is restored;
                // during a drag the spilled values are kept.
                if ((l < 0 || t < 0 || r > 1 || b > 1) &&
                        mStyleManager.getStyle() == 0) {
                    setInitRectangle(mFinalRect, false);
                } else {
                    mHighlightRect.set(l, t, r, b);
                }
            } else {
                // Keeps the same image content selected after the image moved or scaled.
                mHighlightRect.set(EditorUtils.RectComputer.getRatioRect(mHighlightImageSource, sRect));
            }
            mHighlightImageSource.set(EditorUtils.RectComputer.getRatioTargetRect(sRect, mHighlightRect));
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn before the area is known.
            if (mBaseLineRect == null) {
                return;
            }
            // Advances the animation; while it reports a change, the root is invalidated so the
            // next frame follows.
            boolean changed = mRectAnimation.calculate(SystemClock.uptimeMillis());
            mTempRect.set(EditorUtils.RectComputer.getRatioTargetRect(mBaseLineRect,
                    mRectAnimation.isActive() ? mRectAnimation.getCurrentRect() : mHighlightRect));
            drawHighlightRectangle(canvas, mTempRect);
            drawRuleOfThird(canvas, mTempRect);
            drawAspectRatioArrow(canvas, mTempRect);
            if (changed) mRoot.invalidate();
        }

        /**
         * Draws two lines at one and two thirds of the width, and two at thirds of the height.
         */
        private void drawRuleOfThird(Canvas canvas, RectF targetRect) {
            final float oneThirdCropWidth = targetRect.width() / 3;
            final float oneThirdCropHeight = targetRect.height() / 3;
            float x1 = targetRect.left + oneThirdCropWidth;
            float y1 = targetRect.top + oneThirdCropHeight;
            for (int i = 0; i < 2; i++) { // draws two vertical lines
                canvas.drawLine(x1, targetRect.top, x1, targetRect.bottom, mThirdPaint);
                x1 += oneThirdCropWidth;
            }
            for (int i = 0; i < 2; i++) { // draws two horizontal lines
                canvas.drawLine(targetRect.left, y1, targetRect.right, y1, mThirdPaint);
                y1 += oneThirdCropHeight;
            }
        }

        /**
         * Corner handles are always drawn, each centred on its corner. Mid-edge handles appear
         * only for a free ratio, since only then can one edge be dragged alone.
         */
        private void drawAspectRatioArrow(Canvas canvas, RectF r) {
            float cy = (r.top + r.bottom) / 2;
            float cx = (r.left + r.right) / 2;
            boolean isUnspecified = mAspectRatio == -1.0f;

            canvas.drawBitmap(mArrowBottomRight, Math.round(
            r.right - (mArrowBottomRight.getWidth() / 2f)), Math.round(
            r.bottom - (mArrowBottomRight.getHeight() / 2f)), null);

            canvas.drawBitmap(mArrowTopLeft, Math.round(
            r.left - (mArrowTopLeft.getWidth() / 2f)), Math.round(
            r.top - (mArrowTopLeft.getHeight() / 2f)), null);

            canvas.drawBitmap(mArrowTopRight, Math.round(
            r.right - (mArrowTopRight.getWidth() / 2f)), Math.round(
            r.top - (mArrowTopRight.getHeight() / 2f)), null);

            canvas.drawBitmap(mArrowBottomLeft, Math.round(
            r.left - (mArrowBottomLeft.getWidth() / 2f)), Math.round(
            r.bottom - (mArrowBottomLeft.getHeight() / 2f)), null);

            if (isUnspecified) {
                canvas.drawBitmap(mVerticalArrow, Math.round(
                        r.right - (mVerticalArrow.getWidth() / 2f)), Math.round(
                        cy - (mVerticalArrow.getHeight() / 2f)), null);

                canvas.drawBitmap(mVerticalArrow, Math.round(
                        r.left - (mVerticalArrow.getWidth() / 2f)), Math.round(
                        cy - (mVerticalArrow.getHeight() / 2f)), null);

                canvas.drawBitmap(mHorizontalArrow, Math.round(
                        cx - (mHorizontalArrow.getWidth() / 2f)), Math.round(
                        r.top - (mHorizontalArrow.getHeight() / 2f)), null);

                canvas.drawBitmap(mHorizontalArrow, Math.round(
                        cx - (mHorizontalArrow.getWidth() / 2f)), Math.round(
                        r.bottom - (mHorizontalArrow.getHeight() / 2f)), null);
            }
        }

        /**
         * Outlines the box, then clips it out and shades the rest of the view's bounds with
         * COLOR_SHADOW; save and restore undo the clips for later drawing.
         */
        private void drawHighlightRectangle(Canvas canvas, RectF rect) {
            canvas.save();

            mTempPaint.setStrokeWidth(OUTLINE_WIDTH);
            mTempPaint.setColor(Color.TRANSPARENT);
            mTempPaint.setStyle(Paint.Style.FILL);
            // inner fill transparent
            mRectF.set(rect.left, rect.top, rect.right, rect.bottom);
            canvas.drawRect(mRectF, mTempPaint);

            // draw rectangle
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(mRectF, mPaint);

            // exclude the crop rect and shade the view outside it
            canvas.clipRect(mRectF, Region.Op.DIFFERENCE);
            mTempPaint.setColor(COLOR_SHADOW);
            mRectF.set(getLeft(), getTop(), getRight(), getBottom());
            canvas.drawRect(mRectF, mTempPaint);

            // exclude the view bounds
            canvas.clipRect(mRectF, Region.Op.DIFFERENCE);
            mTempPaint.setColor(Color.TRANSPARENT);
            mRectF.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(mRectF, mTempPaint);

            canvas.restore();
        }

    }

    /**
     * Draws the image through mRender and tracks the size of the bitmap it renders, so
     * RotateCropView can notice when that size changes.
     */
    private class ImageView extends View {
        private RotateRender mRender;
        private RectF mSource = new RectF();
        private RectF mBaseTarget = new RectF();
        private Rect mBoundsRect = new Rect();
        private BaseRender.EditorStateDelegate mStateDelegate;
        private final int DISPLAY_PADDING_LEFT = GalleryUtils.dpToPixel(30);
        private final int DISPLAY_PADDING_TOP = GalleryUtils.dpToPixel(24);
        private final int DISPLAY_PADDING_RIGHT = GalleryUtils.dpToPixel(30);
        private final int DISPLAY_PADDING_BOTTOM = GalleryUtils.dpToPixel(24);

        /**
         * Last known render-bitmap size; it stays SIZE_UNKNOWN until a bitmap is seen.
         */
        private int mCurBitmapWidth = SIZE_UNKNOWN;
        private int mCurBitmapHeight = SIZE_UNKNOWN;

        public ImageView(Context context) {
            super(context);
        }

        /**
         * Records the bitmap size first, so isCurSizeChange compares against the size at setup,
         * then builds the render with fixed display padding.
         */
        private void initDelegate(BaseRender.EditorViewDelegate renderDelegate,
                                  BaseRender.EditorStateDelegate stateDelegate) {
            mStateDelegate = stateDelegate;
            updateCurBitmapSize();
            mRender = new RotateRender(renderDelegate, mStateDelegate);
            mRender.setDisplayPaddingRect(DISPLAY_PADDING_LEFT, DISPLAY_PADDING_TOP,
                    DISPLAY_PADDING_RIGHT, DISPLAY_PADDING_BOTTOM);
        }

        void setSourceRect(RectF target) {
            mSource.set(target);
        }

        /**
         * A missing bitmap compares as SIZE_UNKNOWN on both sides, so it counts as a change only
         * if a size had been cached.
         */
        private boolean isCurSizeChange() {
            int height = SIZE_UNKNOWN;
            int width = SIZE_UNKNOWN;
            Bitmap bitmap = mStateDelegate.computeRenderImage();
            if (bitmap != null) {
                height = bitmap.getHeight();
                width = bitmap.getWidth();
            }
            return (height != mCurBitmapHeight || width != mCurBitmapWidth);
        }

        private void updateCurBitmapSize() {
            Bitmap bitmap = mStateDelegate.computeRenderImage();
            if (bitmap != null) {
                mCurBitmapHeight = bitmap.getHeight();
                mCurBitmapWidth = bitmap.getWidth();
            }
        }

        /**
         * Reuses one Rect, so a caller holding the result sees it change on the next call.
         */
        private Rect getBounds() {
            mBoundsRect.set(getLeft(), getTop(), getRight(), getBottom());
            return mBoundsRect;
        }

        /**
         * mBaseTarget becomes the overlap of the render's target rect and the crop mask rect, the
         * most area the box may cover on screen.
         */
        void initBaseTarget() {
            Rect baseTarget = new Rect();
            Rect displayRect = new Rect();
            EditorUtils.RectComputer.computerRect(mRender, null, baseTarget);
            EditorUtils.RectComputer.computeCropMaskRect(mRender, displayRect);
            Rect overRect = EditorUtils.RectComputer.getOverRect(baseTarget, displayRect);
            mBaseTarget.set(overRect);
        }

        RectF getSourceRect() {
            return mSource;
        }

        /**
         * Falls back to the outer mImageWidth when no bitmap is available; the height getter does
         * the same.
         */
        int getImageWidth() {
            Bitmap bitmap = mStateDelegate.computeRenderImage();
            if (bitmap != null) {
                return bitmap.getWidth();
            }
            GalleryLog.d(TAG, "default width is: " + mImageWidth + ".");
            return mImageWidth;
        }

        int getImageHeight() {
            Bitmap bitmap = mStateDelegate.computeRenderImage();
            if (bitmap != null) {
                return bitmap.getHeight();
            }
            GalleryLog.d(TAG, "default height is: " + mImageHeight + ".");
            return mImageHeight;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mRender.draw(canvas);
        }
    }

}
