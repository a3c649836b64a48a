/*
 * Shows one photo or video frame as an image the user can zoom, pan and rotate with two fingers,
 * inside a parent that can take the drag over. It draws a ScreenNail scaled by scaleCurrent and
 * offset by mTranslate, so a source pixel (sx, sy) lands at view (sx * scaleCurrent +
 * mTranslate.x, sy * scaleCurrent + mTranslate.y). onTouchEvent filters events and feeds two
 * GestureDetectors for taps, double taps, flings and long presses, then passes the rest to
 * onTouchEventInternal for pinch, pan and rotation, handing page turns back to the parent and
 * vertical drags to OnGestureCallBackListener. updateScaleMinAndMax derives the scale limits from
 * the view size, the loaded image size and the media item's full size. Zooms and flings become an
 * Anim that onDraw advances frame by frame, and a RotationProcessor drives a canvas matrix through
 * the rotate callbacks until the angle settles.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.animation.physical.interpolator.FlingInterpolator;
import com.huawei.animation.physical.util.DynamicCurveRate;
import com.huawei.gallery.app.AnimatorUtils;
import com.huawei.gallery.app.DragViewManager;
import com.huawei.gallery.app.TvVirtualCastManager;
import com.huawei.gallery.photomore.PhotoMoreUtils;
import com.huawei.gallery.ui.IPreviewRender;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.gallery.view.app.singlephoto.DirectShowInfo;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowseRegionDecoderManager;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowseTouchingListener;
import com.huawei.gallery.view.app.singlephoto.PhotoBrowserHelper;
import com.huawei.gallery.view.app.singlephoto.video.VideoPlayParam;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class PhotoBrowseView extends View implements RotationProcessor.RotateStateListener {

    /**
     * Tolerance passed to MathUtils.isAlmostEquals when deciding whether scaleCurrent sits at the
     * short-fill or long-fill scale, for double tap targets and configuration changes.
     */
    private static final float ALMOST_IGNORE_NUMBER = 0.05f;
    private static final float ALPHA_MIN = 0.001f;
    private static final int ANIMATION_DURATION = 300;
    /**
     * Double tap multiplies mScaleFillShort by this when the usual zoom target would land almost
     * on the short-fill scale, so the tap still zooms visibly.
     */
    private static final float EXTRA_SCALE = 1.333f;
    private static final float HALF_OFF_F = 2.0f;
    private static final int LONG_IMAGE_RATIO = 5;
    /**
     * Milliseconds a single-finger press must last before the handler fires MESSAGE_LONG_CLICK; a
     * second finger, a consumed move or a release removes the pending message first.
     */
    private static final long LONG_CLICK_DELAY_TIME = 600;
    /**
     * Number of slots in mTranslateListeners, addressed by LIVE_PLAYER_TRANSLATE_CHANGE_INDEX and
     * SINGLE_FACADE_TRANSLATE_CHANGE_INDEX.
     */
    private static final int MAX_TRANSLATE_CHANGE_LISTENER_CNT = 2;
    private static final float OPTIMIZED_SCALE = 1.48f;
    private static final int RGB_VALUE_MAX = 255;
    private static final int ROTATE_ANIMATION_DURATION = 400;
    /**
     * A pinch may shrink the image to this fraction of mScaleMin (mScaleMinExtra) before release
     * snaps it back to mScaleMin.
     */
    private static final float SCALE_THRESHOLD = 0.5f;
    private static final int TOUCH_COUNT_NUM2 = 2;
    /**
     * Lifting a pointer while fewer than this many pointers are down clears isZooming in
     * processActionUp.
     */
    private static final int TOUCH_COUNT_NUM3 = 5;
    private static final float TRANSLATE_FRICTION = 3.0f;
    /**
     * A fling must travel more than this many pixels on some axis between its two events, and
     * exceed TRANSLATE_VELOCITY_THRESHOLD pixels per second on some axis, before it starts a pan
     * animation.
     */
    private static final int TRANSLATE_THRESHOLD = 50;
    private static final int TRANSLATE_VELOCITY_THRESHOLD = 500;
    private static final int MESSAGE_LONG_CLICK = 1;
    /**
     * signaling the initial value
     */
    private static final int UNINITIALIZED_VALUE = -1;
    public static final int LIVE_PLAYER_TRANSLATE_CHANGE_INDEX = 0;
    public static final int SINGLE_FACADE_TRANSLATE_CHANGE_INDEX = 1;
    public static final int MIN_MOVE = 5;
    public static final float MAX_SCALE_FACTOR = 1.5f;
    /**
     * Image scale at which it is at its original size
     */
    public static final float  ORIGINAL_SCALE = 1.0f;
    /**
     * Multiplied by the display density to give the distance one finger must move before panning
     * starts; at density 3 that is 15 px.
     */
    private static final float TOUCH_SLOP_FACTOR = 5.0f;
    private static final long SNAP_BACK_ANIMATION_DURATION = 600;
    private static final MyPrinter LOG = new MyPrinter(PhotoBrowseView.class.getSimpleName());
    private static final String TAG = "PhotoBrowseView";
    /**
     * Multiple of the original pixel size (scale equal to mThumbFactor) on which the maximum zoom
     * is based: 2 when GalleryUtils.supportScale2X is true, else 1.
     */
    private static final float SCALE_LIMIT = GalleryUtils.supportScale2X() ? 2f : 1f;
    private static final BigDecimal SCALE_FACTOR = BigDecimal.valueOf(1.4);
    /**
     * Ceiling factor for pinch overshoot, 1.4 times SCALE_LIMIT: 2.8 with 2x support and 1.4
     * without.
     */
    private static final float SCALE_MAX_EXTRA =
            SCALE_FACTOR.multiply(new BigDecimal(SCALE_LIMIT)).floatValue();
    /**
     * Easing ids kept in Anim.easing; ease() applies the same spring interpolator for each, and
     * only EASE_OUT_QUAD changes behaviour, by making onDraw clamp with centering on every frame.
     */
    private static final int EASE_OUT_QUAD = 1;
    private static final int EASE_IN_OUT_QUAD = 2;
    private static final int EASE_SPRING_BACK = 3;
    /**
     * Pixel tolerance isCenter allows between the image center and the view center on each axis.
     */
    private static final int MAX_SIDE_EXPAND = 6;
    private static final int HALF_OFF = 2;
    private boolean isDebug = false;
    private boolean isZooming;
    private boolean isPanning;
    private boolean isQuickScaling;
    /**
     * Set by refreshConfiguration when the image sat at the short-fill or long-fill scale, so the
     * first preDraw after a configuration change restores that same fit for the new view size.
     */
    private boolean mIsWasFillShort = false;
    private boolean mIsWasFillLong = false;
    private boolean isZoomEnabled = true;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * An earlier cached or preview image, kept so it can fade out over mScreenNail once the final
     * image replaces a cached one.
     */
    private ScreenNail mPreScreenNail;
    /**
     * Image source currently drawn; while null, checkReady fails and onDraw draws nothing of the
     * photo.
     */
    protected volatile ScreenNail mScreenNail;
    protected final float density;
    protected boolean mIsActive;
    /**
     * View pixels per source pixel; 0 means unset, and the first preDraw then chooses
     * mScaleFillShort.
     */
    protected float scaleCurrent;
    protected PointF mCenterStart;
    protected PhotoBrowseRegionDecoderManager mRegionDecoderManager;

    /**
     * Scale at which the whole image fits the view (short) and at which it covers the view on both
     * axes (long); both use sourceWidth and sourceHeight, so they follow rotation.
     */
    protected float mScaleFillShort;
    protected float mScaleFillLong;
    protected MediaItem mMediaItem;
    /**
     * Rotation and thumb type copied from the media item; isNewImage compares them with each new
     * item to decide whether to reset.
     */
    private int mRotation;
    private int mThumbType;
    /**
     * Degrees of finger rotation added on top of mRotation; cleared by resetRotateState only when
     * no rotation is running.
     */
    private float mTotalSweepAngle;
    private int mCurrentUpVelocityY;
    /**
     * Delay exit() waits before clearing rotation when the view is left at an angle that is not a
     * multiple of 360.
     */
    private long mDelayExitTime;
    /**
     * Zoom level double tap aims for, taken together with mScaleFillLong; computed by
     * initScaleCustom and already multiplied by mThumbFactor.
     */
    private float mScaleCustom;
    private PointF mTranslateStart;
    private PointF mTranslateBefore;
    /**
     * Source point kept at the view center across a size change; onSizeChanged stores it with
     * pendingScale and preDraw reapplies both once.
     */
    private PointF mPendingCenter;
    private float scaleStart;
    private float mLastDist;
    private float mLastFocusX;
    private float mLastFocusY;
    private PointF quickScaleSCenter;
    private PointF quickScaleVStart;
    private Paint mBitmapPaint;
    /**
     * Damping curves for pinch distance while scaleCurrent is beyond mScaleMax or below mScaleMin;
     * built in the first preDraw from the width of each overshoot band.
     */
    private DynamicCurveRate mMaxCurveRate;
    private DynamicCurveRate mMinCurveRate;
    private PhotoBrowseTouchingListener mPhotoBrowseTouchingListener;
    private OnGestureCallBackListener mOnGestureCallBackListener;
    /**
     * View position of the image's top-left corner; null until the first fitToBounds creates it,
     * and while null onTouchEvent only handles single taps.
     */
    private PointF mTranslate;
    private boolean mIsAnimationPlaying = false;
    /**
     * Called at the end of every onDraw with the canvas; their interceptTileImageRender results
     * can also stop region decoding.
     */
    private volatile List<DrawFrameListener> mDrawFrameListeners = new ArrayList<>();

    /**
     * Fixed slots notified by setTranslate with the live mTranslate object after every change.
     */
    private final TranslateChangeListener[] mTranslateListeners =
                new TranslateChangeListener[MAX_TRANSLATE_CHANGE_LISTENER_CNT];
    /**
     * While true, two-finger moves are not processed as zoom or rotation.
     */
    private boolean mIsPullDownValid = false;
    private boolean mIsSeekDrag = false;
    /**
     * Scratch object shared by both fitToBounds overloads and vTranslateForSCenter;
     * vTranslateForSCenter returns its vTranslate, so a caller must read that result before any
     * further call overwrites it.
     */
    private ScaleAndTranslate satTemp;
    private PhotoBrowserHelper.DismissAlphaAnimation mDismissAnimation;
    private GestureDetector singleDetector;
    /**
     * Set by isZoomEnabled when the user zooms a cached bitmap; onImageLoaded then rescales
     * scaleCurrent once the saved file arrives, and reset keeps the zoom state across that swap.
     */
    private volatile boolean mIsZoomedFromCache = false;
    /**
     * Scale bounds: release snaps back into [mScaleMin, mScaleMax], while a pinch may overshoot
     * into [mScaleMinExtra, mScaleMaxExtra].
     */
    private float mScaleMin;
    private float mScaleMax;
    private float mScaleMinExtra;
    private float mScaleMaxExtra;

    /**
     * True while a move has not yet been forwarded to onBrowseViewScroll; handleViewScroll clears
     * it so processActionMove does not forward the same move twice.
     */
    private boolean mIsNeedConfirm;
    private boolean mIsLongPressed;
    private boolean mIsTouching;
    /**
     * Set once OnGestureCallBackListener has taken the drag, or when release has to snap the scale
     * back; afterwards moves go to onBrowseViewScroll instead of panning, and flings are ignored.
     */
    protected boolean mIsConsumeScrolloved;
    /**
     * Canvas transform while a finger rotation runs; outside rotation drawScreenNail stores its
     * last transform here, so a rotation starts from the pose on screen.
     */
    private final Matrix mCanvasMatrix = new Matrix();
    private RotationProcessor mRotationProcessor;
    private boolean isRotatingImage = false;
    private Rect drawRect = new Rect();
    /**
     * Smaller of item width over image width and item height over image height, so a scale equal
     * to mThumbFactor shows one original pixel per view pixel; an item 4000 wide loaded 1000 wide
     * gives 4.
     */
    private float mThumbFactor;
    private View.OnLongClickListener onLongClickListener;
    /**
     * Long clicks come from this handler and not from View's own detection, because
     * setOnLongClickListener only stores the listener; clearing maxTouchCount stops
     * processActionMove from moving the image for the rest of the gesture.
     */
    private final Handler handler = new Handler(message -> {
        if (message.what == MESSAGE_LONG_CLICK) {
            View.OnLongClickListener listener = onLongClickListener;
            if (listener != null) {
                maxTouchCount = 0;
                // Register the listener with the view only while performing the long click.
                super.setOnLongClickListener(listener);
                performLongClick();
                super.setOnLongClickListener(null);
            }
        }
        return true;
    });
    private boolean isActionDown;
    /**
     * Most pointers seen in the current gesture; 0 marks the gesture as finished or given to the
     * parent, which makes processActionMove ignore it.
     */
    private int maxTouchCount;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Message 0 is sent when a rotated page has been slid away.
            if (message.what == 0) {
                onUnSelect();
            }
        }
    };
    /**
     * Camera preview drawn until a screen nail exists; canDrawScreenNail tells it drawing is done
     * and drops it.
     */
    private IPreviewRender mCameraRender = null;
    /**
     * True when saveTranslateOffset kept the image's top position across a configuration change,
     * so preDraw must restore it through updateTranslate.
     */
    private boolean mIsFillTop = false;
    /**
     * Last target angle of a rotation recovery, passed to PhotoBrowserHelper.getTargetScale;
     * starts from the item's rotation when the rotation processor is created.
     */
    private int mLastAngle = UNINITIALIZED_VALUE;

    /**
     * Item size from the last setMediaItem, used to detect size changes and by correctRatio.
     */
    private int mItemHeight;

    private int mItemWidth;

    private Float pendingScale;

    private SoftLightVelocityTracker mSoftLightVelocityTracker;

    private String mFileName;

    /**
     * File name mPreScreenNail belongs to; setScreenNail creates a new pre screen nail only when
     * the file name changes or none exists.
     */
    private String mPreFileName;

    /**
     * null when no image has loaded since the last full reset, true for a direct-show thumbnail,
     * false for a regular screen nail; read and written under synchronized(this).
     */
    private Boolean mIsDirectShowIsReady;

    /**
     * Set by checkReady the first time the view and image both have a size; preDraw computes scale
     * bounds and the starting scale only before that.
     */
    private boolean mIsReadySent;

    private boolean mIsFromVirtualCastActivity = false;

    /**
     * Constructor allowing for addition of custom attributes and style attribute overrides.
     *
     * @param context
     *            - current context
     * @param attr
     *            - attribute set
     */
    public PhotoBrowseView(Context context, AttributeSet attr) {
        // reset(true) also builds the gesture detectors through setGestureDetector, before density
        // is read.
        super(context, attr);
        reset(true);
        density = getResources().getDisplayMetrics().density;
        setGestureDetector(context);
        mSoftLightVelocityTracker = SoftLightVelocityTracker.obtain();
    }

    /**
     * Constructor allowing for custom attributes.
     *
     * @param context
     *            -current context
     */
    public PhotoBrowseView(Context context) {
        this(context, null);
    }

    public void setRegionDecoderManager(PhotoBrowseRegionDecoderManager regionDecoderManager) {
        mRegionDecoderManager = regionDecoderManager;
    }

    public void updateRegionDecoder(TileImageRender.Callback callback) {
        // setRegionDecoderManager must have been called first.
        mRegionDecoderManager.updateRegionDecoder(callback);
    }

    public float getTotalSweepAngle() {
        return mTotalSweepAngle;
    }

    public int getCurrentUpVelocity() {
        return mCurrentUpVelocityY;
    }

    public void setCurrentUpVelocity(float velocityY) {
        // Stores the vertical velocity truncated to whole pixels per second.
        mCurrentUpVelocityY = (int) velocityY;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the active page forwards layout to the region decoder, matching the forced layout
        // that setActive requests.
        if (mIsActive) {
            mRegionDecoderManager.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * Returns early when the state does not change, so the forced layout and the rotation-clearing
     * message only happen on a real switch.
     */
    public void setActive(boolean isCurrent, boolean isSlide) {
        if (mIsActive == isCurrent) {
            return;
        }

        LOG.d("setCurrent " + isCurrent + ", isSlide: " + isSlide + " @" + this);
        mIsActive = isCurrent;
        mRegionDecoderManager.setForceLayout(isCurrent);
        requestLayout();
        if (mMediaItem == null) {
            return;
        }
        GalleryLog.debug(TAG, "setActive() isActive: " + isCurrent
                + ", current item is: " + LogUtils.garbleFileName(mMediaItem.getDisplayName()));
        // A page slid away while still rotated gets message 0 after the rotate or normal animation
        // time, and onUnSelect then clears its rotation.
        if (!isCurrent && isSlide && !MathUtils.isAlmostEquals(mTotalSweepAngle, 0.0f)) {
            long duration = isRotating() ? ROTATE_ANIMATION_DURATION : ANIMATION_DURATION;
            mHandler.sendEmptyMessageDelayed(0, duration);
        }
    }


    private DirectShowInfo mDirectShow;

    public void setDirectShowInfo(DirectShowInfo info) {
        if (info == null) {
            return;
        }
        mDirectShow = info;
        useDirectShow();
    }

    /**
     * Uses the direct-show bitmap only when its path matches the current item and no screen nail
     * is shown yet, so it never replaces a loaded image.
     */
    private void useDirectShow() {
        if (mMediaItem == null) {
            return;
        }
        if (mDirectShow == null) {
            return;
        }
        if (!mMediaItem.getPath().toString().equals(mDirectShow.getPath())) {
            return;
        }

        if (mScreenNail != null) {
            return;
        }
        updateThumb(mDirectShow.getBitmap());
    }

    /**
     * A recycled bitmap is dropped from the info; a null bitmap registers a receiver so this runs
     * again when a bitmap arrives.
     */
    private void updateThumb(Bitmap bitmap) {
        if (bitmap != null) {
            LOG.d("use direct show as thumb " + bitmap);
            if (bitmap.isRecycled()) {
                LOG.d("direct show is recycled, will be clear");
                mDirectShow.setBitmap(null);
                return;
            }
            onImageLoaded(new BitmapScreenNail(bitmap), true);
        } else {
            mDirectShow.setReceiver(bmp -> updateThumb(bmp));
        }
    }

    protected boolean isNeedFlingAnimation() {
        return true;
    }

    /**
     * Clears the rotation on every listener of PhotoBrowseEventBus, takes the adaptive scale for
     * rotation 0, recomputes the bounds and recenters the image.
     */
    final void onUnSelect() {
        if (mMediaItem == null) {
            return;
        }
        PhotoBrowseEventBus.getInstance().notifyClearRotation();
        resetRotateState();
        scaleCurrent = PhotoBrowserHelper.calculateAdaptiveTargetScale(createAdaptiveScaleParams(0));
        GalleryLog.debug(TAG, LogUtils.garbleFileName(mMediaItem.getDisplayName()) + ", mRotation is: "
                + mRotation + ", scaleCurrent is: " + scaleCurrent);
        updateScaleMinAndMax();
        fixTranslate();
        invalidate();
    }

    /**
     * Sizes the image as if the view were twice as tall, by passing getHeight() * HALF_OFF to
     * ScaleCalculator, then recomputes the bounds and recenters.
     */
    public void recalculateAfterFoldToFull() {
        if (mMediaItem == null) {
            return;
        }
        scaleCurrent = ScaleCalculator.calculateScale(
            getWidth(), getHeight() * HALF_OFF, sourceWidth(), sourceHeight(), 0);
        GalleryLog.debug(TAG, LogUtils.garbleFileName(mMediaItem.getDisplayName()) + ", mRotation is: "
            + mRotation + ", scaleCurrent is: " + scaleCurrent);
        updateScaleMinAndMaxFoldToFull();
        fixTranslate();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the device is half folded every event is swallowed and the parent may not
        // intercept it.
        if (CameraFoldStateUtils.isCameraHalfFolded(getContext())) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    private void updateScaleMinAndMaxFoldToFull() {
        // Same steps as updateScaleMinAndMax, but the minimal and fill scales assume twice the
        // view height.
        mThumbFactor = Math.min(
                mMediaItem.getWidth() / (float) mImageWidth, mMediaItem.getHeight() / (float) mImageHeight);
        mScaleMin = getMinimalScaleFoldToFull();
        updateScaleFillShortAndLongFoldToFull();
        mScaleMax = getMaximalScale();
        GalleryLog.debug(TAG, "mScaleMax: " + mScaleMax);
        mScaleMinExtra = mScaleMin * SCALE_THRESHOLD;
        mScaleMaxExtra = getScaleMaxExtra();
    }

    private void updateScaleFillShortAndLongFoldToFull() {
        initScaleFillShortAndLongFoldToFull();

        initScaleCustom();
    }

    /**
     * Fill scales for the unfolded layout: height doubled plus the notch offset, width unchanged;
     * when Utils.needCenterCrop reports true the short fill takes the long value, so the image
     * covers the view.
     */
    protected void initScaleFillShortAndLongFoldToFull() {
        int offset = getNotchScreenOffset();
        int halfOffset = offset;
        float scaleWidth = (float) (getWidth() + 0) / sourceWidth();
        float scaleHeight = (float) (getHeight() * HALF_OFF + halfOffset) / sourceHeight();
        mScaleFillShort = Math.min(scaleWidth, scaleHeight);
        mScaleFillLong = Math.max(scaleWidth, scaleHeight);

        if (Utils.needCenterCrop(sourceWidth(), sourceHeight(), getWidth() + 0,
                getHeight() * HALF_OFF + halfOffset)) {
            mScaleFillShort = mScaleFillLong;
        }
    }

    private float getMinimalScaleFoldToFull() {
        int vPadding = getPaddingBottom() + getPaddingTop();
        int hPadding = getPaddingLeft() + getPaddingRight();
        return Math.min(
            (getWidth() - hPadding) / (float) sourceWidth(),
            (getHeight() * HALF_OFF - vPadding) / (float) sourceHeight());
    }

    private PhotoBrowserHelper.AdaptiveTargetScaleParams createAdaptiveScaleParams(int rotation) {
        return new PhotoBrowserHelper.AdaptiveTargetScaleParams(getWidth(), getHeight(), sourceWidth(),
                sourceHeight(), rotation);
    }

    /**
     * Animates back to the short-fill scale around the current center in 100 ms, without letting
     * touches interrupt it.
     */
    public void setToFillShort() {
        PointF targetCenter = getCenter();
        if (targetCenter != null) {
            new AnimationBuilder(mScaleFillShort, targetCenter)
                    .withInterruptible(false)
                    .withDuration(100L)
                    .start();
        }
    }

    /**
     * A different item object gets a full reset; the same object with a changed size, rotation or
     * thumb type gets reset(false), which keeps the loaded screen nail and image size.
     */
    public void setMediaItem(MediaItem item) {
        boolean isNewItem = isNewImage(item);
        if (isNewItem) {
            reset(mMediaItem != item);
        }
        mMediaItem = item;
        if (mMediaItem != null) {
            mRotation = mMediaItem.getRotation();
            mThumbType = mMediaItem.getThumbType();
            mItemWidth = mMediaItem.getWidth();
            mItemHeight = mMediaItem.getHeight();
            GalleryLog.debug(TAG, " file " + LogUtils.garbleFileName(item.getDisplayName()) + ", rotation "
                    + mRotation);

            String oldName = mFileName;
            mFileName = mMediaItem.getDisplayName();
            // A new file name clears finger rotation unless a rotation is running, so a reused
            // view does not show the next image turned.
            if (mFileName != null && !mFileName.equals(oldName) && !isRotating()) {
                GalleryLog.debug(TAG, "the same PhotobrowseView display different image,"
                        + "so clear finger rotation");
                resetRotateState();
            }
        }
        // Offers the direct-show bitmap when the item changed or nothing is drawn yet.
        if (mMediaItem != null && (isNewItem || mScreenNail == null)) {
            useDirectShow();
        }
        invalidate();
    }

    /**
     * True while a finger rotation runs or the processor animates back to a settled angle.
     */
    private boolean isRotating() {
        if (!isRotatingImage) {
            if (mRotationProcessor == null) {
                return false;
            }

            if (!mRotationProcessor.isRecovering()) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null item counts as not new, so setMediaItem skips the reset.
     */
    private boolean isNewImage(MediaItem mediaItem) {
        if (mediaItem == null) {
            Log.w(TAG, "MediaItem is null");
            return false;
        }
        return mMediaItem != mediaItem
                || isItemSizeChanged(mediaItem)
                || mRotation != mediaItem.getRotation()
                || mThumbType != mediaItem.getThumbType();
    }

    private boolean isItemSizeChanged(MediaItem mediaItem) {
        return mItemWidth != mediaItem.getWidth() || mItemHeight != mediaItem.getHeight();
    }

    public void setDelayExitTime(long delayExitTime) {
        mDelayExitTime = delayExitTime;
    }

    public void exit() {
        // When the angle is not a multiple of 360 and a delay is set, clearing waits that long,
        // after which the rotation is cleared the same way as in the immediate branch.
        if (mHandler != null && mTotalSweepAngle % 360 != 0 && mDelayExitTime > 0) {
            mHandler.postDelayed(() -> {
                PhotoBrowseEventBus.getInstance().notifyClearRotation();
                resetRotateState();
                }, mDelayExitTime);
        } else {
            PhotoBrowseEventBus.getInstance().notifyClearRotation();
            resetRotateState();
        }
    }

    /**
     * littleReset true also drops the screen nail, image size and fill flags; with false, an
     * active view zoomed from cache keeps scaleCurrent and mTranslate so the zoom survives the
     * swap to the saved file.
     */
    public final void reset(boolean littleReset) {
        boolean zoomedFromCache = mIsActive && mIsZoomedFromCache && !littleReset;
        if (zoomedFromCache) {
            GalleryLog.debug(TAG, "has zoomed from cache. width:"
                    + mImageWidth + " Height:" + mImageHeight);
        } else {
            scaleCurrent = 0f;
            scaleStart = 0f;
            mTranslate = null;
        }
        mTranslateStart = null;
        mTranslateBefore = null;
        // With mPendingCenter cleared as well, preDraw skips the pending step, because it needs
        // both values.
        pendingScale = 0f;
        mPendingCenter = null;
        isZooming = false;
        isPanning = false;
        isQuickScaling = false;
        maxTouchCount = 0;
        mCenterStart = null;
        mLastDist = 0;
        quickScaleSCenter = null;
        quickScaleVStart = null;
        anim = null;
        satTemp = null;
        mIsReadySent = false;
        if (littleReset) {
            mIsWasFillLong = false;
            mIsWasFillShort = false;
            mImageWidth = 0;
            mImageHeight = 0;
            mScreenNail = null;
            synchronized (this) {
                mIsDirectShowIsReady = null;
            }
        }
        // New detectors drop any half-finished double tap or long press from the previous state.
        setGestureDetector(getContext());
    }

    private void resetRotateState() {
        GalleryLog.debug(TAG, "resetRotateState,isRecovering()=" + isRotating());
        // A running rotation or recovery keeps its state, so the animation is not cut off.
        if (!isRotating()) {
            mRotationProcessor = null;
            mTotalSweepAngle = 0;
            mLastAngle = UNINITIALIZED_VALUE;
        }
    }

    private void setGestureDetector(Context context) {
        detector = new GestureDetector(context,
            new CustomGestureDetector(context));
        singleDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                performClick();
                return true;
            }
        });
    }

    /**
     * get draw rect
     *
     * @return rect
     */
    public Rect getDrawRect() {
        if (mTranslate != null) {
            float w = scaleCurrent * sourceWidth();
            float h = scaleCurrent * sourceHeight();
            drawRect.set((int) mTranslate.x, (int) mTranslate.y,
                    (int) (mTranslate.x + w),
                    (int) (mTranslate.y + h));
        }
        return drawRect;
    }

    private void fixTranslate() {
        // Recenters the image at the current scale, with the centered bounds that
        // vTranslateForSCenter applies.
        PointF center = vTranslateForSCenter(sourceWidth() / 2.0f, sourceHeight() / 2.0f, scaleCurrent);
        if (mTranslate != null) {
            setTranslate(center.x, center.y);
        } else {
            GalleryLog.debug(TAG, "mTranslate==null when rotate");
        }
    }

    @Override
    public float[] onActionUp(float currentAngle) {

        // Builds the recovery end pose: translate to the view center, then rotate by the target
        // angle around that center, starting from the current canvas matrix.
        Matrix recoverMatrix = new Matrix();
        recoverMatrix.postTranslate(getWidth() / 2.0f, getHeight() / 2.0f);
        // Adds the item's own rotation so the target angle is chosen from the angle on screen.
        currentAngle = (currentAngle + mRotation) % 360;
        int targetAngle = MathUtils.computeTargetRecoverAngle(currentAngle);
        recoverMatrix.postRotate(targetAngle, getWidth() / 2.0f, getHeight() / 2.0f);
        Matrix startMatrix = new Matrix();
        startMatrix.set(mCanvasMatrix);
        mRotationProcessor.setMatrixValue(startMatrix, recoverMatrix);

        int targetRotation = Math.abs(targetAngle);
        // A full turn counts as 0 for the scale lookup and for mLastAngle.
        if (targetRotation == 360) {
            targetRotation = 0;
        }
        PhotoBrowserHelper.AdaptiveTargetScaleParams totalScaleParams = createAdaptiveScaleParams(targetRotation);
        float targetScale = PhotoBrowserHelper.getTargetScale(
            targetRotation, mLastAngle, scaleCurrent, totalScaleParams);
        mLastAngle = targetRotation;

        // Returns the scale at release and the scale the recovery should reach.
        return new float[] {scaleCurrent, targetScale};
    }

    public void requestEnableRotate(boolean enable) {
        if (mRotationProcessor == null) {
            createRotateProcessorIfNeeded();
        }
        mRotationProcessor.setEnableRotate(enable);
    }

    public void setPhotoBrowseTouchingListener(
            PhotoBrowseTouchingListener photoBrowseTouchingListener) {
        mPhotoBrowseTouchingListener = photoBrowseTouchingListener;
    }

    private void onPbvTouchingStart() {
        if (mPhotoBrowseTouchingListener != null) {
            mPhotoBrowseTouchingListener.onTouchingStart();
        }
    }

    /**
     * Only the last lifting pointer reports the end of touching; pointer-up events that leave
     * others down are ignored.
     */
    private void onPbvTouchingStop(MotionEvent event) {
        if (event == null || event.getPointerCount() > 1) {
            return;
        }
        if (mPhotoBrowseTouchingListener != null) {
            mPhotoBrowseTouchingListener.onTouchingStop();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth,
                                 int oldHeight) {
        isDebug("onSizeChanged %dx%d -> %dx%d", oldWidth, oldHeight, width, height);
        PointF center = getCenter();
        // After the first ready draw, a resize cancels any animation and keeps the current source
        // center and scale, which preDraw reapplies at the new size.
        if (mIsReadySent && center != null) {
            this.anim = null;
            pendingScale = scaleCurrent;
            mPendingCenter = center;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        boolean resizeWidth = widthSpecMode != MeasureSpec.EXACTLY;
        boolean resizeHeight = heightSpecMode != MeasureSpec.EXACTLY;
        int width = parentWidth;
        int height = parentHeight;

        // Non-exact dimensions follow the image's aspect ratio: a 1000x500 image with an exact
        // width of 1080 gets height 500 / 1000 * 1080 = 540.
        if (mImageWidth > 0 && mImageHeight > 0) {
            if (resizeWidth && resizeHeight) {
                width = sourceWidth();
                height = sourceHeight();
            } else if (resizeHeight) {
                height = (int) ((double) sourceHeight() / sourceWidth() * width);
            } else if (resizeWidth) {
                width = (int) ((double) sourceWidth() / sourceHeight() * height);
            } else {
                GalleryLog.doNothing();
            }
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is first forwarded to TvVirtualCastManager, except in the virtual cast
        // activity itself.
        if (!mIsFromVirtualCastActivity) {
            TvVirtualCastManager.getInstance().onTouchEvent(event);
        }
        // media type 4: video
        if (mMediaItem != null && mMediaItem.getMediaType() == 4
                && mIsSeekDrag) {
            GalleryLog.info(TAG, "the video track is seeking, ignore the touch event.");
            return true;
        }

        /*
         * Check if current event is invalid
         * If it is invalid, we give up processing.
         */
        float positionX = event.getX();
        float positionY = event.getY();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        if (MathUtils.isFloatInvalid(positionX) || MathUtils.isFloatInvalid(positionY)
                || MathUtils.isFloatInvalid(rawX) || MathUtils.isFloatInvalid(rawY)) {
            // Only ACTION_MOVE with invalid coordinates is dropped; other actions carry on so
            // down, up and cancel state stays consistent.
            int actionResult = event.getAction();
            String output = String.format(Locale.ENGLISH, "invalid event:%s positionX:%s, "
                    + "positionY:%s, rawX:%s, rawY:%s",
                    MotionEvent.actionToString(actionResult), positionX, positionY, rawX, rawY);
            GalleryLog.debug(TAG, output);
            if (actionResult == MotionEvent.ACTION_MOVE) {
                return false;
            }
        }

        checkTouchingState(event);

        // A non-interruptible animation blocks every event except CANCEL and keeps the parent from
        // intercepting.
        if (isAnimateRunning() && !isCancelEvent(event)) {
            requestDisallowInterceptTouchEvent(true);
            GalleryLog.debug(TAG, "now is in animation, ignore all touch events.");
            return true;
        }


        // Any event that gets this far cancels an interruptible animation, so touching stops a
        // fling or snap-back.
        anim = null;

        // Before the first layout of the image only single taps are handled, via singleDetector.
        if (mTranslate == null) {
            if (singleDetector != null) {
                singleDetector.onTouchEvent(event);
            }
            return true;


        }
        // A fling that starts an animation consumes the event and ends the gesture here; a null
        // detector, set by onRecoverStart, also ends here, so touches are ignored while a rotation
        // recovers. Skipped while quick scaling so the double tap's own events reach
        // processActionDown.
        if (!isQuickScaling && (detector == null || detector
                .onTouchEvent(event))) {
            isZooming = false;
            isPanning = false;
            maxTouchCount = 0;
            return true;
        }

        if (mTranslateStart == null) {
            mTranslateStart = new PointF(0, 0);
        }
        if (mTranslateBefore == null) {
            mTranslateBefore = new PointF(0, 0);
        }
        createRotateProcessorIfNeeded();

        if (mCenterStart == null) {
            mCenterStart = new PointF(0, 0);
        }
        // Records the position before this event for code that compares against it.
        mTranslateBefore.set(mTranslate);

        return onTouchEventInternal(event) || super.onTouchEvent(event);
    }

    private boolean isAnimateRunning() {
        return anim != null && !anim.interruptible;
    }

    private boolean isCancelEvent(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_CANCEL;
    }

    private void checkTouchingState(MotionEvent event) {
        // Tracks whether a finger is down; ACTION_CANCEL ends touching as ACTION_UP does.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mIsTouching = true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsTouching = false;
        }
    }

    /**
     * Created lazily; the processor reports back through the RotateStateListener callbacks of this
     * view.
     */
    private void createRotateProcessorIfNeeded() {
        if (mRotationProcessor == null) {
            mRotationProcessor = new RotationProcessor();
            mRotationProcessor.setRotateStateListener(this);
            if (mMediaItem != null) {
                mRotationProcessor.setMediaItem(mMediaItem);
                if (mLastAngle == UNINITIALIZED_VALUE) {
                    mLastAngle = mMediaItem.getRotation();
                }
            }
        }
    }

    public boolean isTouching() {
        return mIsTouching;
    }

    /**
     * Raw coordinates are kept so processActionMove can compute per-event deltas in screen space.
     */
    private void processActionDown(MotionEvent event, int pointerCount) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        mLastFocusX = rawX;
        mLastFocusY = rawY;
        isActionDown = true;
        mCurrentDownEvent = MotionEvent.obtain(event);
        mIsConsumeScrolloved = false;
        mIsLongPressed = false;
        anim = null;
        requestDisallowInterceptTouchEvent(true);
        maxTouchCount = Math.max(maxTouchCount, pointerCount);
        // A second finger starts a pinch from the current scale, translate and finger midpoint,
        // and cancels the long click; with zoom disabled the gesture is given up.
        if (pointerCount >= TOUCH_COUNT_NUM2) {
               mRotationProcessor.handleActionDown(event);
            if (isZoomEnabled()) {
                float distance = distance(event.getX(0), event.getX(1),
                        event.getY(0), event.getY(1));

                scaleStart = scaleCurrent;
                mLastDist = distance;
                mTranslateStart.set(mTranslate.x, mTranslate.y);
                mCenterStart.set((event.getX(0) + event.getX(1)) / 2,
                        (event.getY(0) + event.getY(1)) / 2);
            } else {
                maxTouchCount = 0;
            }
            handler.removeMessages(MESSAGE_LONG_CLICK);
        } else if (!isQuickScaling) {
            mTranslateStart.set(mTranslate.x, mTranslate.y);
            mCenterStart.set(event.getX(), event.getY());
            handler.sendEmptyMessageDelayed(MESSAGE_LONG_CLICK, LONG_CLICK_DELAY_TIME);
        } else if (isZooming) {
            // Switch back to original scale and translate
            mOnGestureCallBackListener.onHideBars();
            dealWithZoom();
            if (pointerCount == 1) {
                isZooming = false;
                isPanning = false;
                maxTouchCount = 0;
            }
            // single touch to scroll and flip ViewPager
            mOnGestureCallBackListener.onBrowseViewUp(event.getRawX()
                    - mCurrentDownEvent.getRawX(), event.getRawY()
                    - mCurrentDownEvent.getRawY());
        } else {
            GalleryLog.doNothing();
        }
    }

    /**
     * Called on every scaling move; sends a JSON object with PhotoView set to Scale to
     * ReportToBigDataUtils.report.
     */
    private void bigDataReportScale() {
        JsonObject eventInfo = new JsonObject();
        eventInfo.addProperty("PhotoView", "Scale");
        ReportToBigDataUtils.report(213, eventInfo.toString());
    }

    protected boolean processActionMoveForTwoTouch(MotionEvent event) {
        if (mIsPullDownValid) {
            return false;
        }

        // Finger distance, damped while the scale is in an overshoot band.
        float newDist = getCalculateNewDist(event);

        float moveX = (event.getX(0) + event.getX(1)) / 2;
        float moveY = (event.getY(0) + event.getY(1)) / 2;
        boolean consumed = false;
        // Scaling starts once the finger midpoint has moved more than MIN_MOVE pixels from the
        // gesture start, and continues on later moves because isPanning is then set.
        if (isZoomEnabled()
                && (distance(mCenterStart.x, moveX, mCenterStart.y, moveY) > MIN_MOVE || isPanning)) {
            isZooming = true;
            isPanning = true;
            consumed = true;

            double lastScaleCurrent = scaleCurrent;

            // Scale changes by the ratio of new to last finger distance; with mLastDist 200 and a
            // damped distance of 210, a scale of 1.0 becomes 1.05, kept within the overshoot
            // bounds.
            scaleCurrent = Utils.clamp(newDist / mLastDist * scaleCurrent,
                    mScaleMinExtra, mScaleMaxExtra);

            // Adjust the position center start to match the new scale, using the center midpoint maintained by the
            // zoom handler.
            float vLeftStart = mCenterStart.x - mTranslateStart.x;
            // Keeps the source point under the starting midpoint under the fingers: from translate
            // 100 with midpoint 500 and the scale doubled, that point sits 800 px in, so translate
            // becomes moveX - 800.
            float vTopStart = mCenterStart.y - mTranslateStart.y;
            float vLeftNow = vLeftStart * (scaleCurrent / scaleStart);
            float vTopNow = vTopStart * (scaleCurrent / scaleStart);
            setTranslate(moveX - vLeftNow, moveY - vTopNow);

            // When the image grows past the view height or width on this move, it is clamped and
            // the gesture start is rebased onto the clamped state, so later moves continue from
            // there.
            boolean bookLastHeight = lastScaleCurrent * sourceHeight() < getHeight();
            boolean nowHeight = scaleCurrent * sourceHeight() >= getHeight();
            boolean bookLastWidth = lastScaleCurrent * sourceWidth() < getWidth();
            boolean nowWidth = scaleCurrent * sourceWidth() >= getWidth();
            if (bookLastHeight && nowHeight || bookLastWidth && nowWidth) {
                fitToBounds(true);
                mCenterStart.set(moveX, moveY);
                mTranslateStart.set(mTranslate);
                scaleStart = scaleCurrent;
            }

            mOnGestureCallBackListener.onHideBars();
            fitToBounds(true);
            bigDataReportScale();
        }

        // The rotation processor sees the same move and can consume it even when no zoom happened.
        consumed = mRotationProcessor.handleActionMove(event) ? true : consumed;
        // Stores the raw distance, so each move's damping starts from the real finger spread.
        mLastDist = distance(event);
        return consumed;
    }

    /**
     * After a live photo long press, single-finger moves are left alone.
     */
    protected boolean processActionMoveNotZooming(MotionEvent event, float dx, float dy) {
        if (mIsLongPressed) {
            return false;
        }
        // 'One finger pan' if 1 touch, i.e. panning during animations.
        float vX = event.getX() - mCenterStart.x, vY = event.getY()
                - mCenterStart.y;
        float absX = Math.abs(vX), absY = Math.abs(vY);
        float offset = density * TOUCH_SLOP_FACTOR;
        // Panning starts once either axis passes the density-based slop, unless the listener
        // already took the drag.
        if (!mIsConsumeScrolloved && (absX > offset || absY > offset || isPanning)) {
            setTranslate(mTranslateStart.x + vX, mTranslateStart.y + vY);
            // Check for edges.
            float xBefore = mTranslate.x;
            float yBefore = mTranslate.y;
            fitToBounds(true);
            // If fitToBounds moved the image on an axis, that edge has been reached; a swipe into
            // it along the dominant axis, before panning starts, counts as an edge swipe.
            boolean atXEdge = xBefore != mTranslate.x;
            boolean atYEdge = yBefore != mTranslate.y;
            boolean isEdgeXSwipe = atXEdge && (absX > absY && !isPanning);
            boolean isEdgeYSwipe = atYEdge && (absY > absX && !isPanning);
            boolean yPan = yBefore == mTranslate.y && absY > offset * 5;
            isDebug("!isZooming move event, edgeXSwipe is %s, edgeYSwipe is %s,"
                            + " atXEdge is %s, atYEdge is %s, yPan is %s, isPanning is %s",
                    isEdgeXSwipe, isEdgeYSwipe, atXEdge, atYEdge, yPan, isPanning);
            // Haven't left edge, and on a y-pan. Hold on to it.
            // Vertical touch swipe? Start holding on to events and bail
            // before start panning.
            if (!(isEdgeXSwipe || isEdgeYSwipe) && (!atXEdge || !atYEdge || yPan || isPanning)) {
                mOnGestureCallBackListener.onHideBars();
                isPanning = true;
            } else if (!isZoomIn() && isCenter() && handleViewScroll(event, dx, dy)) {
                isDebug("check do sliding up or down operation.");
            } else if (absX > offset || absY > offset) {
                isDebug(" now in dx > offset || dy > offset, goto viewpager sliding left or right.");
                responseTurnPage();
            }

            return true;
        }
        return false;
    }

    /**
     * Clearing mIsNeedConfirm stops processActionMove from forwarding this same move a second
     * time.
     */
    protected boolean handleViewScroll(MotionEvent event, float dx, float dy) {
        final boolean isConsumed = mOnGestureCallBackListener.
                onBrowseViewScroll(event, dx, dy,
                        event.getRawX() - mCurrentDownEvent.getRawX(),
                        event.getRawY() - mCurrentDownEvent.getRawY());
        if (isConsumed) {
            mIsConsumeScrolloved = true;
            mIsNeedConfirm = false;
            return true;
        }
        return false;
    }

    /**
     * Lets the parent intercept again, gives up the gesture and cancels the long click.
     */
    protected void responseTurnPage() {
        requestDisallowInterceptTouchEvent(false);
        maxTouchCount = 0;
        handler.removeMessages(MESSAGE_LONG_CLICK);
    }

    /**
     * Moves without a recorded down are ignored, because the deltas below need mCurrentDownEvent.
     */
    private boolean processActionMove(MotionEvent event, int pointerCount) {
        if (!isActionDown || mCurrentDownEvent == null) {
            return false;
        }

        boolean consumed = false;

        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // Deltas are the last minus the current raw position, so moving left or up gives positive
        // values.
        float dx = mLastFocusX - rawX;
        float dy = mLastFocusY - rawY;
        mIsNeedConfirm = true;

        // maxTouchCount is cleared once the gesture has been handed over to the parent.
        if (maxTouchCount > 0) {
            if (pointerCount >= TOUCH_COUNT_NUM2) {
                consumed = processActionMoveForTwoTouch(event);
            } else if (isQuickScaling) {
                consumed = true;
            } else if (!isZooming) {
                consumed = processActionMoveNotZooming(event, dx, dy);
            } else {
                GalleryLog.doNothing();
            }
        }
        LOG.d(" mIsConsume Scrolloved is " + mIsConsumeScrolloved
                + ", noNeedConfirm is " + mIsNeedConfirm);
        // Once the listener owns the drag, every later move is forwarded to it.
        if (mIsConsumeScrolloved && mIsNeedConfirm) {
            mOnGestureCallBackListener.onBrowseViewScroll(event, dx, dy,
                    event.getRawX() - mCurrentDownEvent.getRawX(),
                    event.getRawY() - mCurrentDownEvent.getRawY());
        }
        mLastFocusX = rawX;
        mLastFocusY = rawY;
        if (consumed) {
            handler.removeMessages(MESSAGE_LONG_CLICK);
            invalidate();
            return true;
        }
        return false;
    }

    private void handleDragDrop(MotionEvent event, int pointerCount) {
        // Runs on every event that reaches onTouchEventInternal, but only with a single pointer
        // and a drawn screen nail.
        if (!SystemPropertiesManager.getInstance().isSupportDragDrop()
                && !DragViewManager.isSupportDrag()) {
            return;
        }
        if (pointerCount > 1 || mScreenNail == null) {
            return;
        }
        Optional.ofNullable(mOnGestureCallBackListener)
                .ifPresent(
                        listener -> listener.startPhotoBrowserDragDrop(event, this, mScreenNail.getBitmap()));
    }

    private boolean processActionUp(MotionEvent event, int pointerCount) {
        isActionDown = false;
        if (mCurrentDownEvent == null) {
            return false;
        }
        LOG.d("up event maxTouchCount is " + maxTouchCount
                + ", isZooming is " + isZooming + ", isPanning is " + isPanning);
        // The long click is cancelled, the rotation processor sees the release, and any overshoot
        // snaps back or a pending double tap zoom starts, before the pointer state is updated.
        handler.removeMessages(MESSAGE_LONG_CLICK);
        mRotationProcessor.handleActionUp(event);
        dealWithZoom();

        // One touch released, up event
        if (maxTouchCount > 0 && (isZooming || isPanning)) {
            // Lifting one finger of a pinch turns it into a pan anchored at the remaining finger;
            // action index 1 means pointer 0 stays.
            if (isZooming && pointerCount == 2) {
                isPanning = true;
                mTranslateStart.set(mTranslate.x, mTranslate.y);
                if (event.getActionIndex() == 1) {
                    mCenterStart.set(event.getX(0), event.getY(0));
                } else {
                    mCenterStart.set(event.getX(1), event.getY(1));
                }
            }
            if (pointerCount < TOUCH_COUNT_NUM3) {
                isZooming = false;
            }
            if (pointerCount < TOUCH_COUNT_NUM2) {
                isPanning = false;
                maxTouchCount = 0;
                isDebug("up event and touch count min 2.");
            }
            // single touch to scroll and flip ViewPager
            mOnGestureCallBackListener.onBrowseViewUp(event.getRawX()
                    - mCurrentDownEvent.getRawX(), event.getRawY()
                    - mCurrentDownEvent.getRawY());
            return true;
        }

        if (pointerCount == 1) {
            isZooming = false;
            isPanning = false;
            maxTouchCount = 0;
        }
        // single touch to scroll and flip ViewPager
        mOnGestureCallBackListener.onBrowseViewUp(event.getRawX()
                - mCurrentDownEvent.getRawX(), event.getRawY()
                - mCurrentDownEvent.getRawY());
        // Only a release outside a zoom or pan gesture stops the live photo.
        mOnGestureCallBackListener.stopLivePhoto();
        return true;
    }

    private boolean onTouchEventInternal(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        handleDragDrop(event, pointerCount);
        mSoftLightVelocityTracker.addMovement(event);
        // getAction keeps the pointer index bits, so these pointer cases match only pointers 0 and
        // 1; downs and ups of further pointers fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                onPbvTouchingStart();
                processActionDown(event, pointerCount);
                return true;
            case MotionEvent.ACTION_MOVE:
                onPbvTouchingStart();
                return processActionMove(event, pointerCount);
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                mSoftLightVelocityTracker.computeForPhotoBrowseView(this);
                onPbvTouchingStop(event);
                return processActionUp(event, pointerCount);
            case MotionEvent.ACTION_UP:
                mSoftLightVelocityTracker.computeForPhotoBrowseView(this);
                onPbvTouchingStop(event);
                return processActionUp(event, pointerCount);
            case MotionEvent.ACTION_CANCEL:
                onPbvTouchingStop(event);
                isActionDown = false;
                // During a finger rotation the cancel ends it as a release; otherwise overshoot
                // snaps back and the listener gets the release.
                if (isRotatingImage) {
                    mRotationProcessor.handleActionUp(event);
                } else if (mCurrentDownEvent != null) {
                    dealWithZoom();
                    mOnGestureCallBackListener.onBrowseViewUp(event.getRawX()
                            - mCurrentDownEvent.getRawX(), event.getRawY()
                            - mCurrentDownEvent.getRawY());
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Inside an overshoot band the change in finger distance is scaled by the curve rate for how
     * far the scale has passed the limit, making the image resist further zooming.
     */
    private float getCalculateNewDist(MotionEvent event) {
        float rate;
        if (scaleCurrent > mScaleMax && scaleCurrent < mScaleMaxExtra) {
            rate = mMaxCurveRate.getRate(scaleCurrent - mScaleMax);
        } else if (scaleCurrent < mScaleMin && scaleCurrent > mScaleMinExtra) {
            rate = mMinCurveRate.getRate(mScaleMin - scaleCurrent);
        } else {
            GalleryLog.doNothing();
            rate = 1.0f;
        }
        float newDist = distance(event);
        return mLastDist + (newDist - mLastDist) * rate;
    }

    private void dealWithZoom() {
        // A release outside the normal range snaps back and marks the drag as consumed, which also
        // stops a fling from starting.
        if (scaleCurrent > mScaleMax || scaleCurrent < mScaleMin) {
            mIsConsumeScrolloved = true;
            snapBackAnimation();
        }
        if (isQuickScaling) {
            isQuickScaling = false;
            doubleTapZoom(quickScaleSCenter);
        }
    }

    private void requestDisallowInterceptTouchEvent(boolean isDisallow) {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            // Prevent the parent from intercept the
            // touch event.
            viewParent.requestDisallowInterceptTouchEvent(isDisallow);
        }
    }

    private void snapBackAnimation() {
        GalleryLog.debug(TAG, "snapBackAnimation begin");
        // Targets the nearest limit around the current center; AnimationBuilder.start clamps
        // again.
        float targetScale = Utils.clamp(scaleCurrent, mScaleMin, mScaleMax);
        new AnimationBuilder(targetScale).withEasing(EASE_SPRING_BACK).withDuration(SNAP_BACK_ANIMATION_DURATION).start();
        invalidate();
    }

    protected void doubleTapZoom(PointF pCenter) {
        float targetScale = getDoubleTapTargetScale();
        new AnimationBuilder(targetScale, pCenter).withInterruptible(false).withDuration(ANIMATION_DURATION).start();
        //圖片本身縮放和釋放後縮回原大小圖片都會按照 pCenter 中心點周圍進行縮放或者往中心移動
        mOnGestureCallBackListener.onHideBars();
        invalidate();
    }

    /**
     * At the short-fill scale the target is max(mScaleFillLong, mScaleCustom), raised to 1.333
     * times short fill when that would land almost on short fill and custom is not above long
     * fill; from any other scale it returns to short fill.
     */
    protected float getDoubleTapTargetScale() {
        float targetScale = getZoomMaxScale();
        if (MathUtils.isAlmostEquals(scaleCurrent, mScaleFillShort, ALMOST_IGNORE_NUMBER)) {
            //consistent scale ,double scale to Custom or FillLong
            if (MathUtils.isAlmostEquals(mScaleFillShort, targetScale, ALMOST_IGNORE_NUMBER)) {
                if (mScaleCustom < mScaleFillLong
                        || MathUtils.isAlmostEquals(mScaleFillLong, mScaleCustom, ALMOST_IGNORE_NUMBER)) {
                    targetScale = mScaleFillShort * EXTRA_SCALE;
                }
            }
        } else {
            //not at FillShort position ,double back to Short scale.
            targetScale = mScaleFillShort;
        }
        return targetScale;
    }

    protected float getZoomMaxScale() {
        return Math.max(mScaleFillLong, mScaleCustom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint is created lazily; recycle() clears it so the next draw rebuilds it.
        createPaints();
        if (mCameraRender != null) {
            TraceControllerUtils.beginSection("PhotoBrowseView.drawPreview");
            mCameraRender.draw(canvas);
            TraceControllerUtils.endSection();
            // A cached camera preview bitmap is copied as the pre screen nail, so it can fade out
            // over the final image.
            if (GalleryUtils.isSeeToViewSolution() && needSetPreScreenNail()) {
                setPreScreenNail();
            }
        }

        if (!checkReady()) {
            LOG.d("not ready. no draw");
            return;
        }
        canvas.save();

        // Set scale and translate before draw.
        preDraw();

        // If animating scale, calculate current scale and center with easing equations
        if (anim != null && anim.vFocusStart != null) {
            if (mTranslateBefore == null) {
                mTranslateBefore = new PointF(0, 0);
            }
            mTranslateBefore.set(mTranslate);

            long scaleElapsed = System.currentTimeMillis() - anim.time;
            // Whether the animation should stop here
            boolean finished = scaleElapsed > anim.duration;
            scaleElapsed = Math.min(scaleElapsed, anim.duration);
            // Update the current scale and center
            scaleCurrent = ease(scaleElapsed, anim.scaleStart, anim.scaleEnd
                    - anim.scaleStart, anim.duration);
            float vFocusNowX = ease(scaleElapsed, anim.vFocusStart.x,
                    anim.vFocusEnd.x - anim.vFocusStart.x, anim.duration);
            float vFocusNowY = ease(scaleElapsed, anim.vFocusStart.y,
                    anim.vFocusEnd.y - anim.vFocusStart.y, anim.duration);
            // Move the target center to the eased focus position at the new scale.
            setTranslate(mTranslate.x - sourceToViewX(anim.centerEnd.x) + vFocusNowX,
                    mTranslate.y - sourceToViewY(anim.centerEnd.y) + vFocusNowY);
            // Centered bounds apply on the last frame, for pure pans and for flings; in between,
            // the looser bounds let the image move freely.
            fitToBounds(finished || Math.abs(anim.scaleStart - anim.scaleEnd) < 1.0e-8
                    || anim.easing == EASE_OUT_QUAD);

            if (finished) {
                GalleryLog.debug(TAG, "snapBackAnimation end");
                anim = null;
            }

            invalidate();
        }

        // Region tiles and frame listeners still run after the screen nail is drawn.
        if (canDrawScreenNail()) {
            drawScreenNail(canvas);
        }

        executeOnDrawFrame(canvas);
    }


    /**
     * add this draw frame listener to the list
     * 
     * @param listener the listener to add
     */
    public void addDrawFrameLister(DrawFrameListener listener) {
        mDrawFrameListeners.add(listener);
    }

    /**
     * remove draw frame listener from its queue.
     * 
     * @param listener the listener to remove
     */
    public void removeDrawFrameListener(DrawFrameListener listener) {
        mDrawFrameListeners.remove(listener);
    }

    /**
     * Listeners run in list order on every frame that passes checkReady.
     */
    private void executeOnDrawFrame(Canvas canvas) {
        for (DrawFrameListener listener: mDrawFrameListeners) {
            listener.onDrawFrame(canvas);
        }
    }

    /**
     * Copies only when the render bitmap is from cache and no cached TiledScreenNail is already
     * held.
     */
    private boolean needSetPreScreenNail() {
        if (!mCameraRender.isBitmapFromCache()) {
            return false;
        }
        if (mPreScreenNail instanceof TiledScreenNail) {
            return !((TiledScreenNail)mPreScreenNail).isBitmapFromCache();
        }
        return true;
    }

    private void setPreScreenNail() {
        Bitmap bitmap = mCameraRender.getBitmap();
        if (bitmap == null) {
            GalleryLog.debug(TAG, "camera render bitmap is null");
            return;
        }
        TraceControllerUtils.beginSection("PhotoBrowserView previewBitmap copy");
        // Copied as mutable so the pre screen nail does not depend on the render's bitmap.
        Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
        TraceControllerUtils.endSection();
        mPreScreenNail = new TiledScreenNail(newBitmap, true, false);
        mPreFileName = mFileName;
        GalleryLog.debug(TAG, "bitmap in cameraRender is from cache, FileName: "
                + LogUtils.garbleFileName(mFileName));
    }

    /**
     * Also finishes the fade once alpha reaches ALPHA_MIN: the old image is recycled and the
     * current one becomes the new pre screen nail.
     */
    private boolean needAnimation() {
        if (!GalleryUtils.isSeeToViewSolution()) {
            return false;
        }
        if (isAnimationEnd()) {
            mPreScreenNail.recycle();
            mPreScreenNail = mScreenNail;
            mDismissAnimation = null;
            mIsAnimationPlaying = false;
            return false;
        }
        if (!(mPreScreenNail instanceof TiledScreenNail)
                || !(mScreenNail instanceof TiledScreenNail)) {
            return false;
        }
        TiledScreenNail preScreenNail = (TiledScreenNail) mPreScreenNail;
        boolean isCurrentScreenNailZoomedFromCache = ((TiledScreenNail) mScreenNail).isBitmapFromCache();
        boolean isOldScreenNailZoomedFromCache = preScreenNail.isBitmapFromCache();

        // Only when the current screenNail is not from cache and the previous one is, do the animation.
        return !isCurrentScreenNailZoomedFromCache
                && isOldScreenNailZoomedFromCache;
    }

    private boolean isAnimationEnd() {
        if (mDismissAnimation == null) {
            return false;
        }
        return Math.abs(mDismissAnimation.getAlpha()) < ALPHA_MIN;
    }

    /**
     * Alpha runs from 1 to 0 over ANIMATION_DURATION and maps to 0..255; the old image is drawn at
     * the current image's size around the same center, and invalidate keeps frames coming until
     * the fade ends.
     */
    private void playDismissAnimation(Canvas canvas, float currentScaWidh, float currentScaHeight) {
        if (!mIsAnimationPlaying) {
            mIsAnimationPlaying = true;
        }
        if (mDismissAnimation == null) {
            final float fromAlpha = 1.0f;
            final float toAlpha = 0.0f;
            mDismissAnimation = new PhotoBrowserHelper.DismissAlphaAnimation(fromAlpha, toAlpha);
            mDismissAnimation.setDuration(ANIMATION_DURATION);
            mDismissAnimation.start();
        }
        mDismissAnimation.calculate(SystemClock.uptimeMillis());
        float alphaFactor = mDismissAnimation.getAlpha();
        int currentAlpha = Math.round(alphaFactor * RGB_VALUE_MAX);
        int[] position = {Math.round(-currentScaWidh / HALF_OFF_F),
                Math.round(-currentScaHeight / HALF_OFF_F)};
        int[] size = {Math.round(currentScaWidh), Math.round(currentScaHeight)};

        mPreScreenNail.draw(canvas, position, size, currentAlpha);
        invalidate();
    }

    /**
     * The camera's preview, drawn until the photo's screen nail can be drawn.
     */
    public void setCameraRender(IPreviewRender cameraRender) {
        mCameraRender = cameraRender;
        invalidate();
    }

    /**
     * Has a side effect: the first frame with a screen nail ends and drops the camera render.
     */
    private boolean canDrawScreenNail() {
        if (mScreenNail == null) {
            return false;
        }
        if (mCameraRender != null) {
            mCameraRender.drawDone();
            mCameraRender = null;
        }

        return true;
    }

    /**
     * Outside rotation the origin moves to the image center, so the rotation turns the image about
     * its center; mTranslate marks the top-left of the rotated bounds.
     */
    private void drawScreenNail(Canvas canvas) {
        canvas.save();

        float scaleWidth = scaleCurrent * mImageWidth;
        float scaleHeight = scaleCurrent * mImageHeight;
        if (isRotatingImage) {
            canvas.setMatrix(mCanvasMatrix);
        } else {
            canvas.translate(mTranslate.x, mTranslate.y);

            int degree = getRequiredRotation();
            // At 90 or 270 degrees the rotated bounds swap width and height, so the center is at
            // (scaleHeight / 2, scaleWidth / 2).
            if (PhotoBrowserHelper.isRotationEqual90Or270(mTotalSweepAngle, degree)) {
                canvas.translate(scaleHeight / 2, scaleWidth / 2);
            } else {
                canvas.translate(scaleWidth / 2, scaleHeight / 2);
            }
            canvas.rotate(degree + mTotalSweepAngle);
            mCanvasMatrix.set(canvas.getMatrix());
        }

        TraceControllerUtils.beginSection(
                "PhotoBrowseView.draw "
                + ((mScreenNail.getBitmap() == null) ? "invalid bitmap" : "thumb ")
                + mScreenNail.getBitmap() + " for " + mFileName);
        // only needs to translate from the center of imageView.
        mScreenNail.draw(canvas, Math.round(-scaleWidth / HALF_OFF_F),
                Math.round(-scaleHeight / HALF_OFF_F),
                Math.round(scaleWidth), Math.round(scaleHeight));
        if (needAnimation()) {
            playDismissAnimation(canvas, scaleWidth, scaleHeight);
        }

        TraceControllerUtils.endSection();
        canvas.restore();

        boolean isCameraRegionDecoderEnable = false;
        // Any listener can take over region decoding; tiles are also skipped during the fade and
        // while rotating.
        for (DrawFrameListener listener : mDrawFrameListeners) {
            isCameraRegionDecoderEnable |= listener.interceptTileImageRender();
        }

        //handle region decode
        if (isCameraRegionDecoderEnable) {
            return;
        }
        if (mIsAnimationPlaying) {
            return;
        }
        if (!isRotatingImage) {
            handleRegionDecode(canvas);
        }
    }

    /**
     * Recenters first so the rotation starts from a centered image, then applies the first delta
     * about the view center.
     */
    @Override
    public void onRotateStart(RotateInfo info) {
        fixTranslate();
        isRotatingImage = true;
        if (info != null) {
            mCanvasMatrix.postRotate(info.getDeltaAngle(), getWidth()
                            / HALF_OFF_F,
                    getHeight() / HALF_OFF_F);
            GalleryLog.debug(TAG, "onRotateStart(), " + info.toString());
        }
        bigDataReportFingerRotateStart();
    }

    private void bigDataReportFingerRotateStart() {
        ReportToBigDataUtils.report(649);
    }

    @Override
    public void onRotate(RotateInfo info) {
        if (info == null || !isRotatingImage) {
            GalleryLog.debug(TAG, "call onRotate() when not in rotating state.");
            return;
        }
        // During recovery the processor supplies the whole matrix and scale, and the supplied
        // matrix is cleared after copying; otherwise the delta is added and zeroed so it is not
        // applied twice.
        if (info.isRecovering()) {
            scaleCurrent = info.getScale();
            Matrix matrix = info.getCanvasMatrix();
            mCanvasMatrix.set(matrix);
            matrix.reset();
        } else {
            mCanvasMatrix.postRotate(info.getDeltaAngle(), getWidth() / HALF_OFF_F,
                    getHeight() / HALF_OFF_F);
            info.setDeltaAngle(0);
        }
        mTotalSweepAngle = info.getTotalSweepAngle();
        // At multiples of 90 degrees sourceWidth and sourceHeight may swap, so the scale bounds
        // are recomputed.
        if (info.getTotalSweepAngle() % 90 == 0) {
            updateScaleMinAndMax();
        }
        invalidate();
    }

    @Override
    public void onRecoverStart(int targetAngle) {
        // Dropping the detector makes onTouchEvent ignore touches until onRecoverEnd rebuilds it.
        detector = null;
        bigDataReportFingerRotateRelease(targetAngle);
    }

    private void bigDataReportFingerRotateRelease(int targetAngle) {
        JsonObject eventInfo = new JsonObject();
        eventInfo.addProperty("Degree", targetAngle);
        // Reports the settled angle and whether the device is half folded (0) or not (1).
        eventInfo.addProperty("halfFoldState",
            !CameraFoldStateUtils.isCameraHalfFolded(getContext()) ? 1 : 0);
        ReportToBigDataUtils.report(650, eventInfo.toString());
    }


    @Override
    public void onRecoverEnd(float totalSweepAngle) {
        // Announces the final angle through PhotoBrowseEventBus, recenters, and goes back to
        // translate-based drawing with fresh gesture detectors.
        PhotoBrowseEventBus.getInstance().notifyRotate((int) totalSweepAngle);
        GalleryLog.debug(TAG, "onRecoverEnd;notify rotate, total sweep angle: " + totalSweepAngle
            + ";scaleCurrent=" + scaleCurrent);
        fixTranslate();
        isRotatingImage = false;
        invalidate();
        setGestureDetector(getContext());
    }


    /**
     * Tiles are drawn only for the active page, when no direct-show thumbnail is shown and the
     * tiled screen nail is not drawing its loading state.
     */
    private void handleRegionDecode(Canvas canvas) {
        //handle region decode
        boolean isDirectShowNotReady;
        synchronized (this) {
            isDirectShowNotReady = mIsDirectShowIsReady == null || !mIsDirectShowIsReady;
        }
        boolean isNeedOriginDraw = mScreenNail instanceof TiledScreenNail
                && ((TiledScreenNail) mScreenNail).isDrawLoading();
        if (mIsActive && isDirectShowNotReady && !isNeedOriginDraw) {
            // Passes the view position of the image center.
            setTileViewPosition(sourceToViewX(sourceWidth() / HALF_OFF_F),
                sourceToViewY(sourceHeight() / HALF_OFF_F),
                getWidth(), getHeight());
            mRegionDecoderManager.tileRenderDraw(canvas);
        }
    }

    private void setTileViewPosition(float viewRctCenterX, float viewRctCenterY,
            int vw, int vh) {
        Point imageLength = mRegionDecoderManager.getImageLength().orElse(null);
        if (imageLength == null) {
            return;
        }
        int imageWidth = imageLength.x;
        int imageHeight = imageLength.y;
        // tileScale maps decoder pixels to view pixels; a 1000-wide loaded image of a 4000-wide
        // decoder image at scale 2 gives 2 * 0.25 = 0.5.
        float tileScale = scaleCurrent * Math.min((float) mImageWidth / imageWidth,
                (float) mImageHeight / imageHeight);
        int degree = mRotation;
        if (PhotoBrowserHelper.isRotationEqual90Or270(mTotalSweepAngle, degree)) {
            imageWidth = imageLength.y;
            imageHeight = imageLength.x;
        }

        // Decoder coordinate at the view center: half the image plus the view center's offset from
        // the image center in decoder pixels; a centered image gives exactly half the image size.
        float centerX = imageWidth / HALF_OFF_F
               + (vw / HALF_OFF_F - viewRctCenterX) / tileScale;
        float centerY = imageHeight / HALF_OFF_F
                 + (vh / HALF_OFF_F - viewRctCenterY) / tileScale;
        int adjustDegree = getPositiveRotateAngle(mTotalSweepAngle);

        mRegionDecoderManager.setTileViewPosition(new PointF(centerX, centerY),
                new Point(imageWidth, imageHeight), adjustDegree,
                tileScale);
    }

    /**
     * Wraps into 0..359: rotation 90 with angle -180 gives -90, then 270.
     */
    private int getPositiveRotateAngle(float angle) {
        int posAngle = ((int) (mRotation + angle)) % 360;
        if (posAngle < 0) {
            posAngle += 360;
        }
        return posAngle;
    }


    private boolean checkReady() {
        boolean ready = getWidth() > 0 && getHeight() > 0
                && mImageWidth > 0 && mImageHeight > 0 && mScreenNail != null;

        // The first ready check runs preDraw once before setting the flag, so scale bounds exist
        // before drawing.
        if (!mIsReadySent && ready) {
            preDraw();
            mIsReadySent = true;
        }
        return ready;
    }

    private void createPaints() {
        if (mBitmapPaint == null) {
            mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
            mBitmapPaint.setFilterBitmap(true);
            mBitmapPaint.setDither(true);
        }
    }

    /**
     * Before the first ready draw, it computes the bounds and the starting scale, restored fill
     * modes taking precedence over the short-fill default.
     */
    private void preDraw() {
        if (!mIsReadySent) {
            // If ready, set scale and translate.
            updateScaleMinAndMax();
            
            if (mIsWasFillLong) {
                scaleCurrent = mScaleFillLong;
            }

            if (mIsWasFillShort) {
                scaleCurrent = mScaleFillShort;
            }
            // Unset scale, after any reset, starts at short fill.
            if (scaleCurrent == 0) {
                scaleCurrent = mScaleFillShort;
            }
            
            mMaxCurveRate = AnimatorUtils.getDynamicCurveRate(mScaleMaxExtra - mScaleMax);
            mMinCurveRate = AnimatorUtils.getDynamicCurveRate(mScaleMin - mScaleMinExtra);
            // Handle top.
            if (mIsFillTop) {
                updateTranslate();
            }
        }
        // Puts the saved source center at the view center at the saved scale, then clears both so
        // this happens once.
        if (mPendingCenter != null && pendingScale != null) {
            scaleCurrent = pendingScale;
            if (mTranslate == null) {
                mTranslate = new PointF();
            }
            setTranslate(getWidth() / HALF_OFF_F - scaleCurrent * (mPendingCenter.x),
                    getHeight() / HALF_OFF_F - scaleCurrent * (mPendingCenter.y));
            mPendingCenter = null;
            pendingScale = null;
            fitToBounds(true);
        }
        
        // Video parameters hold the scale relative to short fill at index 0 and the image center's
        // offset from the view center at indices 1 and 2; they are applied once and cleared.
        if (mVideoScaleParam != null && mVideoScaleParam.length >= 2) {
            scaleCurrent = mVideoScaleParam[0] *mScaleFillShort;
            float videoWidth = scaleCurrent *sourceWidth();
            float width = getWidth();
            float halfWidth = (videoWidth - width) / HALF_OFF_F;

            float translateX = mVideoScaleParam[1] - halfWidth;
            float videoHeight = scaleCurrent * sourceHeight();
            float height = getHeight();
            float halfHeight = (videoHeight - height) / HALF_OFF_F;

            float translateY = mVideoScaleParam[2] - halfHeight;
            fitToBounds(true);
            setTranslate(translateX, translateY);
            GalleryLog.debug(TAG, "preDraw "+ scaleCurrent + " translate X:" + translateX + " y:" + translateY);
            mVideoScaleParam = null;
        } else {
            fitToBounds(false);
        }        
    }
    /**
     * Clamps sat in place; the scale goes through limitedScale except during rotation. With
     * center, a 2160x1440 image in a 1080x1920 view keeps x in [-1080, 0], and y, bounded by 480
     * below and max(0, 480 * 0.5) = 240 above, ends at 240, so it is centered.
     */
    private void fitToBounds(boolean center, ScaleAndTranslate sat) {

        PointF vTranslate = sat.vTranslate;
        float scale = sat.scale;

        if (!isRotating()) {
            scale = limitedScale(sat.scale);
        }

        float scaledWidth = scale * sourceWidth();
        float scaledHeight = scale * sourceHeight();

        if (center) {
            vTranslate.x = Math.max(vTranslate.x, getWidth() - scaledWidth);
            vTranslate.y = Math.max(vTranslate.y, getHeight() - scaledHeight);
        } else {
            // Without center the image may move until fully off screen: x in [-scaledWidth,
            // width].
            vTranslate.x = Math.max(vTranslate.x, -scaledWidth);
            vTranslate.y = Math.max(vTranslate.y, -scaledHeight);
        }

        // Asymmetric padding adjustments
        float xPaddingFactor = 0.5f;
        if (getPaddingLeft() > 0 || getPaddingRight() > 0) {
            xPaddingFactor = (float) getPaddingLeft() / (getPaddingLeft() + getPaddingRight());
        }
        float yPaddingFactor = 0.5f;
        if (getPaddingTop() > 0 || getPaddingBottom() > 0) {
            yPaddingFactor = (float) getPaddingTop() / (getPaddingTop() + getPaddingBottom());
        }

        float maxTx;
        float maxTy;
        if (center) {
            maxTx = Math.max(0, (getWidth() - scaledWidth) * xPaddingFactor);
            maxTy = Math.max(0, (getHeight() - scaledHeight) * yPaddingFactor);
        } else {
            maxTx = Math.max(0, getWidth());
            maxTy = Math.max(0, getHeight());
        }

        vTranslate.x = Math.min(vTranslate.x, maxTx);
        vTranslate.y = Math.min(vTranslate.y, maxTy);

        sat.scale = scale;
    }

    /**
     * Adjusts scale and translation if necessary so that the picture stays within the borders;
     * a newly created translation is centered.
     */
    private void fitToBounds(boolean center) {
        boolean init = false;
        if (mTranslate == null) {
            init = true;
            mTranslate = new PointF(0, 0);
        }
        if (satTemp == null) {
            satTemp = new ScaleAndTranslate(0, new PointF(0, 0));
        }
        satTemp.scale = scaleCurrent;
        satTemp.vTranslate.set(mTranslate);
        fitToBounds(center, satTemp);
        scaleCurrent = satTemp.scale;
        setTranslate(satTemp.vTranslate.x, satTemp.vTranslate.y);

        // A translate created here starts centered on the image instead of at (0, 0).
        if (init) {
            PointF vTranslate = vTranslateForSCenter(sourceWidth() / HALF_OFF_F,
                    sourceHeight() / HALF_OFF_F, scaleCurrent);
            setTranslate(vTranslate.x, vTranslate.y);
        }
    }

    public void setScreenNail(ScreenNail screenNail) {
        // When a cached tiled image arrives for a new file, or no pre screen nail exists, a copy
        // wrapper is kept as mPreScreenNail for the later fade.
        if (GalleryUtils.isSeeToViewSolution() && screenNail instanceof TiledScreenNail) {
            if (mPreFileName == null) {
                mPreFileName = mFileName;
            }
            boolean canOpenMemoryCache = mPreFileName != null
                    && (mPreScreenNail == null || (!(mPreFileName.equals(mFileName))));
            if (canOpenMemoryCache) {
                TiledScreenNail tiledScreenNail = (TiledScreenNail) screenNail;
                if (tiledScreenNail.isBitmapFromCache()) {
                    mPreScreenNail = new TiledScreenNail(tiledScreenNail.getBitmap(),
                            tiledScreenNail.isBitmapFromCache(),
                            tiledScreenNail.isFileSaveComplete());
                } else {
                    mPreScreenNail = screenNail;
                }
                mPreFileName = mFileName;
                GalleryLog.debug(TAG, "set preScreenNail, FileName: "
                        + LogUtils.garbleFileName(mFileName));
            }
        }

        boolean isDirectShowIsReady ;
        synchronized (this) {
            isDirectShowIsReady = mIsDirectShowIsReady != null
                    && mIsDirectShowIsReady;
        }
        // A null must not clear a direct-show thumbnail that is being shown.
        if (isDirectShowIsReady && screenNail == null) {
            GalleryLog.debug(TAG, " has thumb, file name:" + LogUtils.garbleFileName(mFileName));
            return;
        }
        mScreenNail = screenNail;
        if (mScreenNail != null) {
            TraceControllerUtils.beginSection("PhotoBrowseView.send thumb " + mScreenNail.getBitmap()
                    + " for " + mFileName);
            onImageLoaded(mScreenNail, false);
            TraceControllerUtils.endSection();
        } else {
            // A null screen nail clears the image state completely.
            reset(true);
            GalleryLog.debug(TAG, "ScreenNail is null, FileName: " + LogUtils.garbleFileName(mFileName));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshConfiguration();
    }

    /**
     * Clearing mIsReadySent makes the next draw recompute bounds; the saved top offset and fill
     * flags then restore the view for the new size.
     */
    public void refreshConfiguration() {
        mIsReadySent = false;
        saveTranslateOffset();

        mIsWasFillShort = isFillShortScale();
        mIsWasFillLong = isFillLongScale();
    }

    private PointF mTranslateOffset = new PointF();

    /**
     * If the image top is visible (y > 0) the translate is dropped so the image is recentered;
     * otherwise the top is stored as a fraction of the scaled height, so -500 of 2000 gives -0.25.
     */
    private void saveTranslateOffset() {
        if (mTranslate == null) {
            GalleryLog.debug(TAG, "saveTranslateOffset vTranslate is null.");
            return;
        }
        if (mTranslate.y > 0) {

            mTranslate = null;
            mIsFillTop = false;

        } else {

            mIsFillTop = true;
            GalleryLog.debug(TAG, "before translate y: " + mTranslate.y);
            mTranslateOffset.y = mTranslate.y / (scaleCurrent * sourceHeight());
        }
    }

    /**
     * Rebuilds the top from the saved fraction at the new scale, centering when the image is
     * shorter than the view and pulling it back when its bottom would leave a gap; x is always
     * centered in the padded width.
     */
    private void updateTranslate() {

        if (mTranslate == null) {
            GalleryLog.debug(TAG, "updateTranslate vTranslate is null.");
            return;
        }
        int inScreenHeight = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

        // mTranslateOffset.y may be negative
        float tempTranslateY = mTranslateOffset.y * scaleCurrent * sourceHeight();
        GalleryLog.debug(TAG, "before tempTranslateY: " + tempTranslateY);

        float scaledHeight = scaleCurrent * sourceHeight();
        if (scaledHeight < getHeight()) {

            //fit screen center if height of picture is smaller than current screen
            tempTranslateY = inScreenHeight - scaledHeight / HALF_OFF_F;

        } else if (getHeight() - tempTranslateY > scaledHeight) {

            //totally dislocated, move to inner
            tempTranslateY = getHeight() - scaledHeight;

        } else {

            //keep position when rotated
            GalleryLog.debug(TAG, "maintain the top position.");
        }

        GalleryLog.debug(TAG, "after tempTranslateY: " + tempTranslateY);
        float translateX = getPaddingLeft()
                + (getWidth() - getPaddingRight() - getPaddingLeft())/2
                - scaleCurrent * sourceWidth() / HALF_OFF_F;
        setTranslate(translateX, tempTranslateY);
        GalleryLog.debug(TAG, "after translate: " + mTranslate);
    }

    /**
     * Runs under the view lock so the image size, screen nail and direct-show flag change
     * together.
     */
    private void onImageLoaded(ScreenNail screenNail, boolean fromDirectShow) {
        int oldWidth = mImageWidth;

        synchronized (this) {
            LOG.d("onImageLoaded @" + LogUtils.garbleFileName(mFileName));
            // Once a regular screen nail has loaded, a late direct-show thumbnail cannot replace
            // it.
            if (mIsDirectShowIsReady != null && !mIsDirectShowIsReady && fromDirectShow) {
                LOG.d("screen is loaded already, don't change to direct show");
                return;
            }

            int[] result = correctRatio(screenNail.getWidth(), screenNail.getHeight());
            int imageWidth = result[0];
            int imageHeight = result[1];

            // A new size resets gesture state; reset(false) keeps scale and translate only when
            // zooming from cache on the active page.
            if (imageWidth != mImageWidth || imageHeight != mImageHeight) {
                long start = System.currentTimeMillis();
                // Reset all states if there is new image in this PhotoBrowseView
                reset(false);
                GalleryLog.info(TAG, "getThumbData cost: " + (System.currentTimeMillis() - start));
            }
            mScreenNail = screenNail;
            if (mScreenNail instanceof TiledScreenNail) {
                TiledScreenNail tiledScreenNail = (TiledScreenNail) screenNail;
                if (mIsActive) {
                    LOG.d("from cache: " + tiledScreenNail.isBitmapFromCache()
                            + ", file save complete ? " + tiledScreenNail.isFileSaveComplete()
                            + ", is animation ? " + tiledScreenNail.isAnimating()
                            + ", is show place holder " + tiledScreenNail.isShowingPlaceholder());
                }
            }
            mIsDirectShowIsReady = fromDirectShow;
            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
            if (mIsActive) {
                GalleryLog.debug(TAG, "imageSize(" + mImageWidth + "x" + mImageHeight + ") "
                    + mRotation + ", direct show " + fromDirectShow);
            }
            invalidate();
            requestLayout();
        }
        if (mScreenNail instanceof TiledScreenNail) {
            TiledScreenNail tiledScreenNail = (TiledScreenNail) screenNail;
            // When the saved file replaces a zoomed cached image, the scale is adjusted so the
            // displayed size stays the same: old width 1000, new 4000 and scale 2 give 0.5.
            boolean isCurrentScreenNailFromCache = mIsActive && mIsZoomedFromCache
                    && tiledScreenNail.isFileSaveComplete();
            if (isCurrentScreenNailFromCache) {
                //file save complete, adjust the scale zoomed at loading time to the new image size
                scaleCurrent = (scaleCurrent * oldWidth) / mImageWidth;
                mIsZoomedFromCache = false;
            }
        }
    }

    /**
     * For items at least five times longer than wide, the loaded size is stretched to the item's
     * ratio: item 1000x6000 and a 200x1000 image give height 6000 * 200 / 1000 = 1200.
     */
    private int[] correctRatio(int imageWidth, int imageHeight) {
        int itemLong = Math.max(mItemHeight, mItemWidth);
        int itemShort = Math.min(mItemHeight, mItemWidth);
        if (itemShort == 0) {
            GalleryLog.warning(TAG, "correctRatio: shortSide = 0");
            return new int[] {imageWidth, imageHeight};
        }
        float value = (float) itemLong / itemShort;
        if (value < LONG_IMAGE_RATIO) {
            return new int[] {imageWidth, imageHeight}; // not long image, no need correct
        } else {
            GalleryLog.info(TAG, "correctRatio: ratio = " + value + ", need correct");
        }

        if (imageHeight > imageWidth) {
            imageHeight = (itemLong * imageWidth) / itemShort;
        } else {
            imageWidth = (itemLong * imageHeight) / itemShort;
        }
        return new int[] {imageWidth, imageHeight};
    }

    /**
     * consider the image's rotation degree
     * @return the source image width
     */
    public int sourceWidth() {
        int imageDegree = getRequiredRotation();
        if (PhotoBrowserHelper.isRotationEqual90Or270(mTotalSweepAngle, imageDegree)) {
            return mImageHeight;
        } else {
            return mImageWidth;
        }
    }

    /**
     * calculate the current mix rotation
     *
     * @return the sum of the image rotation and the sweep angle, modulo 360
     */
    public int getCurrentMixRotation() {
        return (int) (mRotation + mTotalSweepAngle) % 360;
    }

    /**
     * consider the image's rotation degree
     * @return the source image height
     */
    public int sourceHeight() {
        int imageDegrees = getRequiredRotation();
        if (PhotoBrowserHelper.isRotationEqual90Or270(mTotalSweepAngle, imageDegrees)) {
            return mImageWidth;
        } else {
            return mImageHeight;
        }
    }

    /* If it's direct show thumb, it has consider the rotation. */
    protected int getRequiredRotation() {
        synchronized (this) {
            if (mIsDirectShowIsReady != null && mIsDirectShowIsReady) {
                // If use direct show thumb, rotation = 0
                return 0;
            }
        }
        return mRotation;
    }

    private float distance(MotionEvent event) {
        return distance(event.getX(0), event.getX(1), event.getY(0),
                event.getY(1));
    }

    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    public void recycle() {
        this.reset(true);
        mBitmapPaint = null;
    }

    /**
     * Convert screen coordinate to source coordinate.
     * 
     * @param vxy view X/Y coordinate.
     * @return a coordinate representing the corresponding source coordinate.
     */
    private PointF viewToSourceCoord(PointF vxy) {
        if (vxy == null) {
            return null;
        }
        return viewToSourceCoord(vxy.x, vxy.y, new PointF());
    }

    /**
     * Convert screen coordinate to source coordinate.
     * 
     * @param vx view X coordinate.
     * @param vy view Y coordinate.
     * @return a coordinate representing the corresponding source coordinate.
     */
    private PointF viewToSourceCoord(float vx, float vy) {
        return viewToSourceCoord(vx, vy, new PointF());
    }

    /**
     * Convert screen coordinate to source coordinate.
     * 
     * @param vx view X coordinate.
     * @param vy view Y coordinate.
     * @param sTarget target object for result. The same instance is also returned.
     * @return source coordinates. This is the same instance passed to the sTarget param.
     */
    private PointF viewToSourceCoord(float vx, float vy, PointF sTarget) {
        if (mTranslate == null || sTarget == null) {
            GalleryLog.debug(TAG, " viewToSourceCoord failed for null vTranslate or sTarget");
            return null;
        }
        sTarget.set((vx - mTranslate.x) / scaleCurrent,
                (vy - mTranslate.y) / scaleCurrent);
        return sTarget;
    }

    private float sourceToViewX(float sx) {
        if (mTranslate == null) {
            return Float.NaN;
        }
        return sx * scaleCurrent + mTranslate.x;
    }

    private float sourceToViewY(float sy) {
        if (mTranslate == null) {
            return Float.NaN;
        }
        return sy * scaleCurrent + mTranslate.y;
    }

    private PointF sourceToViewCoord(PointF sxy) {
        return sourceToViewCoord(sxy.x, sxy.y, new PointF());
    }

    /**
     * Convert source coordinate to screen coordinate.
     * 
     * @param sx source X coordinate.
     * @param sy source Y coordinate.
     * @return a coordinate representing the corresponding view coordinate.
     */
    private PointF sourceToViewCoord(float sx, float sy, PointF vTarget) {
        if (mTranslate == null || vTarget == null) {
            return null;
        }
        vTarget.set(sourceToViewX(sx), sourceToViewY(sy));
        return vTarget;
    }
    
    /**
     * Translate that puts the source point at the padded view center, clamped with centered
     * bounds; the result is satTemp's own PointF.
     */
    private PointF vTranslateForSCenter(float sCenterX, float sCenterY, float scale) {
        int vxCenter = getPaddingLeft() + (getWidth() - getPaddingRight() - getPaddingLeft()) / 2;
        int vyCenter = getPaddingTop() + (getHeight() - getPaddingBottom() - getPaddingTop()) / 2;
        if (satTemp == null) {
            satTemp = new ScaleAndTranslate(0, new PointF(0, 0));
        }

        satTemp.scale = scale;
        satTemp.vTranslate.set(vxCenter - (sCenterX * scale), vyCenter - (sCenterY * scale));
        fitToBounds(true, satTemp);
        return satTemp.vTranslate;
    }

    /**
     * Source point that ends up at the view center after clamping, so animations never aim outside
     * the bounds.
     */
    protected PointF limitedSCenter(float sCenterX, float sCenterY, float scale, PointF sTarget) {
        PointF vTranslate = vTranslateForSCenter(sCenterX, sCenterY, scale);
        int vxCenter = getPaddingLeft() + (getWidth() - getPaddingRight() - getPaddingLeft()) / 2;
        int vyCenter = getPaddingTop() + (getHeight() - getPaddingBottom() - getPaddingTop()) / 2;
        float sx = (vxCenter - vTranslate.x) / scale;
        float sy = (vyCenter - vTranslate.y) / scale;
        sTarget.set(sx, sy);
        return sTarget;
    }

    private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private Context mContext;

        CustomGestureDetector(Context  context) {
            mContext = context;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (!isNeedFlingAnimation()) {
                GalleryLog.error(TAG, "is no need fling Animation");
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            // A fling becomes a pan only when the listener has not taken the drag, the image is
            // ready, the fling is long and fast enough, and no zoom is in progress.
            if (!mIsConsumeScrolloved && mIsReadySent && mTranslate != null
                    && e1 != null && e2 != null && (Math.abs(e1.getX() - e2.getX()) > TRANSLATE_THRESHOLD
                    || Math.abs(e1.getY() - e2.getY()) > TRANSLATE_THRESHOLD)
                    && (Math.abs(velocityX) > TRANSLATE_VELOCITY_THRESHOLD
                    || Math.abs(velocityY) > TRANSLATE_VELOCITY_THRESHOLD) && !isZooming) {
                FlingInterpolator flingX = new FlingInterpolator(
                        velocityX, TRANSLATE_FRICTION);
                FlingInterpolator flingY = new FlingInterpolator(
                        velocityY, TRANSLATE_FRICTION);
                // Adds each axis's FlingInterpolator end offset to the translate, converts the
                // resulting view-center position to a source center, and animates there at the
                // current scale without pan limits.
                PointF pointF = new PointF(mTranslate.x
                        + flingX.getEndOffset(), mTranslate.y
                        + flingY.getEndOffset());
                float sCenterXTarget = (getWidth() / HALF_OFF_F - pointF.x)
                        / scaleCurrent;
                float sCenterYTarget = (getHeight() / HALF_OFF_F - pointF.y)
                        / scaleCurrent;
                new AnimationBuilder(new PointF(sCenterXTarget, sCenterYTarget))
                        .withEasing(EASE_OUT_QUAD).withPanLimited(false).start();
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            isDebug("detector GestureDetector onSingleTapConfirmed setGestureDetector..., MotionEvent is ", e);
            // Taps during a zoom do not click.
            if (!isZooming) {
                performClick();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // A live photo gets the long-press callback and blocks single-finger panning;
            // otherwise, with drag support and a drawn image, the bitmap is handed to the listener
            // to start a drag.
            if (PhotoMoreUtils.isLivePhoto(mMediaItem)) {
                mIsLongPressed = true;
                Optional.ofNullable(mOnGestureCallBackListener)
                        .ifPresent(OnGestureCallBackListener::onLongPressed);
            } else if (DragViewManager.isSupportDrag() && mScreenNail != null) {
                Optional.ofNullable(mOnGestureCallBackListener).ifPresent(
                        listener -> listener.startDragBigImage(PhotoBrowseView.this,
                                mScreenNail.getBitmap()));
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (e == null) {
                GalleryLog.error(TAG,"error MotionEvent is null");
                return false;
            }
            isDebug("detector GestureDetector onDoubleTap, MotionEvent is ", e);
            // Sets up the quick scale and returns false, so the same down event still reaches
            // processActionDown, which starts the double-tap zoom.
            if (isZoomEnabled() && mIsReadySent && mTranslate != null) {
                isDebug("detector GestureDetector onDoubleTap setGestureDetector.");
                detector.setIsLongpressEnabled(false);
                setGestureDetector(mContext);
                mCenterStart = new PointF(e.getX(), e.getY());
                mTranslateStart = new PointF(mTranslate.x, mTranslate.y);
                scaleStart = scaleCurrent;
                isQuickScaling = true;
                isZooming = true;
                quickScaleSCenter = viewToSourceCoord(mCenterStart);
                quickScaleVStart = new PointF(e.getX(), e.getY());
                return false;
            }
            return super.onDoubleTapEvent(e);
        }
    }

    private MotionEvent mCurrentDownEvent;
    private GestureDetector detector;
    protected Anim anim;

    /**
     * Builds and starts an Anim; targets given as a center alone keep the current scale, and a
     * scale alone keeps the current center.
     */
    public final class AnimationBuilder {
        private final float targetScale;
        private final PointF targetSCenter;
        private boolean panLimited = true;
        private long duration = 500L;
        private int easing = EASE_IN_OUT_QUAD;
        private boolean interruptible = true;

        private AnimationBuilder(float targetScale, PointF targetSCenter) {
            this.targetScale = targetScale;
            this.targetSCenter = targetSCenter;
        }

        private AnimationBuilder(float targetScale) {
            this.targetScale = targetScale;
            this.targetSCenter = getCenter();
        }

        private AnimationBuilder(PointF targetSCenter) {
            this.targetScale = scaleCurrent;
            this.targetSCenter = targetSCenter;
        }

        public AnimationBuilder withEasing(int easing) {
            this.easing = easing;
            return this;
        }

        public AnimationBuilder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        private AnimationBuilder withPanLimited(boolean panLimited) {
            this.panLimited = panLimited;
            return this;
        }

        public AnimationBuilder withInterruptible(boolean interruptible) {
            this.interruptible = interruptible;
            return this;
        }

        /**
         * Clamps the target scale to [mScaleMin, mScaleMax] and, when pan limited, the center so
         * it stays in bounds; the animation moves that source point from its current view position
         * to the padded view center.
         */
        public void start() {
            int vxCenter = getPaddingLeft() + (getWidth() - getPaddingRight() - getPaddingLeft()) / 2;
            int vyCenter = getPaddingTop() + (getHeight() - getPaddingBottom() - getPaddingTop()) / 2;
            float targetScale = Utils.clamp(this.targetScale, mScaleMin, mScaleMax);
            PointF targetSCenter = panLimited ? limitedSCenter(
                    this.targetSCenter.x, this.targetSCenter.y, targetScale, new PointF()) : this.targetSCenter;
            anim = new Anim();
            anim.scaleStart = scaleCurrent;
            anim.scaleEnd = targetScale;
            anim.centerEnd = targetSCenter;
            anim.vFocusStart = sourceToViewCoord(targetSCenter);
            anim.vFocusEnd = new PointF(vxCenter, vyCenter);
            anim.duration = duration;
            anim.interruptible = interruptible;
            anim.easing = easing;
            anim.time = System.currentTimeMillis();
            invalidate();
        }

    }

    /**
     * Mutable pair of scale and translate that fitToBounds clamps in place.
     */
    private static class ScaleAndTranslate {
        private float scale;
        private final PointF vTranslate;

        private ScaleAndTranslate(float scale, PointF vTranslate) {
            this.scale = scale;
            this.vTranslate = vTranslate;
        }
    }

    /**
     * Callbacks through which the view hands gestures to its owner; several methods call it
     * without a null check, so it must be set before touches arrive.
     */
    public interface OnGestureCallBackListener {

        void onLongPressed();

        void onBrowseViewUp(float curDeltaX, float curDeltaY);

        void onHideBars();

        boolean onBrowseViewScroll(MotionEvent curMotionEvent, float offsetX,
                                   float offsetY, float deltaX, float deltaY);

        void startDragBigImage(PhotoBrowseView photoBrowseView, Bitmap fakeBmp);

        void startPhotoBrowserDragDrop(MotionEvent curMotionEvent, PhotoBrowseView photoBrowseView,
                                       Bitmap fakeBmp);

        void stopLivePhoto();
    }

    /**
     * State of one running zoom or pan animation; onDraw reads it each frame and clears it when
     * done.
     */
    private static class Anim {
        private float scaleStart;
        private float scaleEnd;
        private PointF centerEnd;
        private PointF vFocusStart;
        private PointF vFocusEnd;
        private long duration = ANIMATION_DURATION;
        private boolean interruptible = true;
        private int easing = EASE_IN_OUT_QUAD;
        private long time = System.currentTimeMillis();
    }

    /**
     * 
     * get the source coordinate shown at the view center
     * 
     * @return source coordinate of the view center
     */
    public final PointF getCenter() {
        return viewToSourceCoord(getWidth() / 2, getHeight() / 2);
    }

    /**
     * 
     * get Render Width
     *
     * @return render width
     */
    public final float getRenderWidth() {
        // Uses the screen nail's own width, not the corrected, rotation-aware sourceWidth.
        if (mScreenNail != null) {
            return mScreenNail.getWidth() * scaleCurrent;
        }
        return 0;
    }

    /**
     * 
     * get Render Height
     *
     * @return render height
     */
    public final float getRenderHeight() {
        if (mScreenNail != null) {
            return mScreenNail.getHeight() * scaleCurrent;
        }
        return 0;
    }

    public final boolean isReady() {
        return mIsReadySent;
    }

    /**
     * 
     * update set long click listener for view
     * 
     * @param listener long click action listener
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        onLongClickListener = listener;
    }

    public void setOnGestureCallBackListener(OnGestureCallBackListener listener) {
        mOnGestureCallBackListener = listener;
    }

    public void setZoomable(boolean enabled) {
        isZoomEnabled = enabled;
    }

    /**
     * Also marks the zoom as started from cache when a cached tiled image is shown.
     */
    boolean isZoomEnabled() {
        if (GalleryUtils.isSeeToViewSolution() && mScreenNail instanceof TiledScreenNail
                && ((TiledScreenNail) mScreenNail).isBitmapFromCache()) {
            GalleryLog.debug(TAG, "cache can zoom");
            mIsZoomedFromCache = true;
        }
        return isZoomEnabled;
    }

    /**
     * True only above short fill and not within the tolerance of it.
     */
    public boolean isZoomIn() {
        return !isFillShortScale() && scaleCurrent > mScaleFillShort ;
    }

    public boolean isCenter() {
        if (mTranslate == null) {
            return false;
        }

        // Compares the image center with the view center on both axes.
        float centerX = mTranslate.x + scaleCurrent * sourceWidth() / HALF_OFF_F;
        float centerY = mTranslate.y + scaleCurrent * sourceHeight() / HALF_OFF_F;

        return Math.abs(centerX - getWidth() / HALF_OFF_F) < MAX_SIDE_EXPAND
                && Math.abs(centerY - getHeight() / HALF_OFF_F) < MAX_SIDE_EXPAND;
    }

    public PointF getTranslate() {
        return mTranslate;
    }

    protected boolean isFillShortScale() {
        return MathUtils.isAlmostEquals(scaleCurrent, mScaleFillShort, ALMOST_IGNORE_NUMBER);
    }

    private boolean isFillLongScale() {
        return MathUtils.isAlmostEquals(scaleCurrent, mScaleFillLong, ALMOST_IGNORE_NUMBER);
    }

    /**
     * Order matters: mThumbFactor feeds the custom and maximal scales, and the fill scales must
     * exist before getMaximalScale and getScaleMaxExtra read them.
     */
    private void updateScaleMinAndMax() {
        mThumbFactor = Math.min(
                mMediaItem.getWidth() / (float) mImageWidth, mMediaItem.getHeight() / (float) mImageHeight);
        mScaleMin = getMinimalScale();
        updateScaleFillShortAndLong();
        mScaleMax = getMaximalScale();
        GalleryLog.debug(TAG, "mScaleMax: " + mScaleMax);
        mScaleMinExtra = mScaleMin * SCALE_THRESHOLD;
        mScaleMaxExtra = getScaleMaxExtra();
    }

    private void updateScaleFillShortAndLong() {
        //fill within short side of screen
        initScaleFillShortAndLong();
        initScaleCustom();
    }

    /**
     * Portrait adds the notch offset to the height; landscape adds it to the width when a left
     * cutout exists and subtracts it otherwise.
     */
    protected void initScaleFillShortAndLong() {
        int offset ;
        int halfOffset = 0;
        if (LayoutHelper.isPort()) {
            offset = 0;
            halfOffset = getNotchScreenOffset();
        } else if (NotchScreenManager.getInstance().getLeftCutOutSize() != 0) {
            offset = getNotchScreenOffset();
        } else {
            offset = -getNotchScreenOffset();
        }
        float scaleWidth = (float) (getWidth() + offset) / sourceWidth();
        float scaleHeight = (float) (getHeight() + halfOffset) / sourceHeight();
        mScaleFillShort = Math.min(scaleWidth, scaleHeight);
        mScaleFillLong = Math.max(scaleWidth, scaleHeight);

        if (Utils.needCenterCrop(sourceWidth(), sourceHeight(), getWidth() + offset, getHeight() + halfOffset)) {
            mScaleFillShort = mScaleFillLong;
        }
    }

    /**
     * Custom scale used for double tap zoom, relative to the thumbnail size.
     */
    private void initScaleCustom() {
        // When long fill already reaches the original pixel size, custom is the original size;
        // otherwise the calculated factor is clamped between long fill and original size in
        // original units, then converted back with mThumbFactor.
        if (mScaleFillLong / mThumbFactor >= 1.0f) {
            //use thumbnail scale if upscale
            mScaleCustom = 1.0f * mThumbFactor;
        } else {
            mScaleCustom = calculateScale(mMediaItem.getWidth(), mMediaItem.getHeight());
            mScaleCustom = Utils.clamp(mScaleCustom, mScaleFillLong / mThumbFactor, 1.0f);
            mScaleCustom = mScaleCustom * mThumbFactor;
        }
    }

    /**
     * With a screen short side of 1080: an image short side of 400 gives 2.0; 1500 gives 1/3 + 5 *
     * 1080 / 9000 = 0.933; 4000 gives 0.5 + 0.5 * 1080 / 4000 = 0.635.
     */
    private float calculateScale(int dPixelWidth , int dPixelHeight) {
        int smallTargetScaleThresholdx = 2;
        int largeTargetScaleThresholdy = 2;
        int lessThanOneAdjustFactory = 6;
        float smallTargetScale = 2.0f;
        float largeTargetScale = 0.33333334f;
        float largeTargetScalex = 5.0f;
        float hugeTargetScale = 0.5f;
        float hugeTargetScaley = 0.5f;

        float screenMin = Math.min(GalleryUtils.getWidthPixels(), GalleryUtils.getHeightPixels());
        float imageMin = Math.min(dPixelWidth, dPixelHeight);
        float scaleFactor;
        if (imageMin <= screenMin / smallTargetScaleThresholdx) {
            scaleFactor = smallTargetScale;
        } else {
            if (imageMin < largeTargetScaleThresholdy * screenMin) {
                scaleFactor = largeTargetScale + (largeTargetScalex * screenMin / (imageMin *
                        lessThanOneAdjustFactory));
            } else {
                scaleFactor = hugeTargetScale + (hugeTargetScaley * screenMin / imageMin);
            }
        }
        return scaleFactor;
    }

    /**
     * Returns half the notch height, but only on notch products in the default notch mode and when
     * Utils.equalForNotch reports the image ratio as equal to the view ratio without the notch.
     */
    private int getNotchScreenOffset() {
        if (!ProductShape.isNotchProduct()) {
            return 0;
        }
        NotchScreenManager notchScreenManager = NotchScreenManager.getInstance();
        int offset = 0;
        if (notchScreenManager.isNotchSwitchDefaultMode()) {
            offset = notchScreenManager.getNotchHeight();
        }
        boolean isOrientationEquals;
        float screenRatio;
        if (getHeight() > getWidth()) {
            screenRatio = sourceHeight() * 1.0f / sourceWidth();
            float viewRatio = (getHeight() - offset) * 1.0f / getWidth();
            isOrientationEquals = Utils.equalForNotch(screenRatio, viewRatio);
        } else {
            screenRatio = sourceWidth() * 1.0f / sourceHeight();
            float viewRatio = (getWidth() - offset) * 1.0f / getHeight();
            isOrientationEquals = Utils.equalForNotch(screenRatio, viewRatio);
        }
        return isOrientationEquals ? offset / HALF_OFF : 0;
    }

    /**
     * The whole image fits inside the padded view.
     */
    private float getMinimalScale() {
        // Fit the image to the view, i.e. smallest dimension touches
        // the view dimension.
        int vPadding = getPaddingBottom() + getPaddingTop();
        int hPadding = getPaddingLeft() + getPaddingRight();
        return Math.min((getWidth() - hPadding) / (float) sourceWidth(),
                (getHeight() - vPadding) / (float) sourceHeight());
    }

    /**
     * Without 2x support, when long fill is below the original size, the maximum is the original
     * size; e.g. mThumbFactor 4 and long fill 0.5 give 4. Otherwise it is the larger of the
     * optimized or scale limit in original units and 1.5 times long fill.
     */
    private float getMaximalScale() {

        // Max scale is defined as the higher value
        // of the scale limit relative to the thumbnail
        // and the scale filling the long side (FillLong * MAX_SCALE_FACTOR).
        if (!GalleryUtils.supportScale2X() && mScaleFillLong < ORIGINAL_SCALE * mThumbFactor) {
            //not allow Max Scale < ORIGINAL
            return ORIGINAL_SCALE * mThumbFactor;
        }

        float optimizedScale = GalleryUtils.useOptimizedScale()
                ? OPTIMIZED_SCALE
                : SCALE_LIMIT;
        return Math.max(optimizedScale * mThumbFactor, mScaleFillLong * MAX_SCALE_FACTOR);
    }

    /**
     * Same base as getMaximalScale, except the optimized scale is not used, times SCALE_MAX_EXTRA;
     * mThumbFactor 4 without 2x gives 4 * 1.4 = 5.6.
     */
    private float getScaleMaxExtra() {
        float scaleBase;
        if (!GalleryUtils.supportScale2X() && mScaleFillLong < ORIGINAL_SCALE * mThumbFactor) {
            //not allow Max Scale < ORIGINAL
            scaleBase = ORIGINAL_SCALE * mThumbFactor;
        } else {
            scaleBase = Math.max(SCALE_LIMIT * mThumbFactor, mScaleFillLong * MAX_SCALE_FACTOR);
        }
        scaleBase *= SCALE_MAX_EXTRA;

        return scaleBase;
    }

    // Normalises scale.
    private float limitedScale(float targetScale) {
        float minimalSclae = getMinimalScale();
        if (minimalSclae > mScaleMaxExtra) {
            return minimalSclae;
        }
        float maximalScale = getMaximalScale();
        if (maximalScale < mScaleMinExtra) {
            return maximalScale;
        }

        float targetScaleLimit = Utils.clamp(targetScale, mScaleMinExtra, mScaleMaxExtra);
        return targetScaleLimit;
    }

    /**
     * calculates the easing formula with the default spring interpolator
     *
     * @param time elapsed time
     * @param from start value
     * @param change total change
     * @param duration total duration
     * @return the eased value
     */
    private float ease(long time, float from, float change, long duration) {
        float factor = AnimatorUtils.getDefaultSpringInterpolator().getInterpolation((float) time / (float) duration);
        return change * factor + from;
    }

    /**
     * for debug use
     *
     * @param format
     * @param args
     */
    final void isDebug(String format, Object... args) {
        if (isDebug) {
            String msg = String.format(Locale.ROOT, "current ? " + mIsActive + ", " + format, args);
            Log.d(TAG, msg + " @" + this);
        }
    }

    /**
     * Exports nine floats relative to short fill: scale and the image center's offset from the
     * view center (only when zoomed in), source size, then min extra, max, max extra and long
     * fill.
     */
    public VideoPlayParam getVideoParam(Context context) {
        VideoPlayParam playParam = new VideoPlayParam();

        playParam.setScaleStatus(isZoomIn());

        float[] scaleParam = new float[9];
        if (isZoomIn() && mTranslate != null) {
            scaleParam[0] = scaleCurrent / mScaleFillShort;
            float videoWidth = scaleCurrent *sourceWidth();
            float width = getWidth();
            float halfWidth = (videoWidth - width) / HALF_OFF_F;

            float translateX = mTranslate.x + halfWidth;
            float videoHeight = scaleCurrent * sourceHeight();
            float height = getHeight();
            float halfHeight = (videoHeight - height) / HALF_OFF_F;

            float translateY = mTranslate.y + halfHeight;
            scaleParam[1] = UIUtils.pixelToDp(context, translateX);
            scaleParam[2] = UIUtils.pixelToDp(context, translateY);
        }

        scaleParam[3] = sourceWidth();
        scaleParam[4] = sourceHeight();
        scaleParam[5] = mScaleMinExtra / mScaleFillShort;
        scaleParam[6] = mScaleMax / mScaleFillShort;
        scaleParam[7] = mScaleMaxExtra / mScaleFillShort;
        scaleParam[8] = mScaleFillLong / mScaleFillShort;

        playParam.setScalePara(scaleParam);

        return playParam;
    }

    /**
     * Sets the original scale, only set in the video player co-location scene
     */
    public void setInitialScale() {
        if (!isZoomIn()) {
            return;
        }
        scaleCurrent = mScaleFillShort;
        PointF vTranslate = vTranslateForSCenter(sourceWidth() / HALF_OFF_F,
            sourceHeight() / HALF_OFF_F, mScaleFillShort);
        setTranslate(vTranslate.x, vTranslate.y);
        fitToBounds(true);
    }

    /**
     * Without init or data the image returns to short fill; otherwise a copy is kept for the next
     * preDraw to apply.
     */
    public void setScaleParam(boolean isInit, float[] scaleInfo) {
        GalleryLog.debug(TAG, " setScaleParam isScale:" + isInit);
        if (!isInit || scaleInfo == null) {
            setInitialScale();
            return;
        }
        mVideoScaleParam = scaleInfo.clone();
    }

    /**
     * mTranslate must already exist; listeners receive the live object, not a copy.
     */
    private void setTranslate(float left, float top) {
        mTranslate.set(left, top);
        for (TranslateChangeListener listener : mTranslateListeners) {
            if (listener != null) {
                listener.onTranslateChanged(mTranslate);
            }
        }
    }

    private float[] mVideoScaleParam;

    public void setPullDownState(boolean isPullDownValid) {
        mIsPullDownValid = isPullDownValid;
    }

    public void setSeekDragState(boolean isSeekDrag) {
        mIsSeekDrag = isSeekDrag;
    }

    public void setTranslateListener(TranslateChangeListener listener, int index) {
        // Out-of-range indexes and null listeners are ignored.
        if (listener != null && index >= 0 && index < MAX_TRANSLATE_CHANGE_LISTENER_CNT) {
            mTranslateListeners[index] = listener;
        }
    }

    public void removeTranslateListener(TranslateChangeListener listener, int index) {
        // Clears the slot at the index whatever listener it holds; the argument only has to be
        // non-null.
        if (listener != null && index >= 0 && index < MAX_TRANSLATE_CHANGE_LISTENER_CNT) {
            mTranslateListeners[index] = null;
        }
    }

    public void setIsFromVirtualCastActivity(boolean isFromVirtualCastActivity) {
        mIsFromVirtualCastActivity = isFromVirtualCastActivity;
    }

    /**
     * Call back when translate value is changed.
     *
     */
    public interface TranslateChangeListener {
        /**
         * Call back when translate value is changed.
         *
         * @param translate Current translate value.
         */
        void onTranslateChanged(PointF translate);
    }
}
