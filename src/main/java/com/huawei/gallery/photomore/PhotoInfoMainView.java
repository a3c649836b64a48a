/*
 * A vertical page placed under a photo that stacks a preview image, a placeholder image,
 * placeholder and no-related-info views, plug-in views and a bottom spacer for the navigation bar.
 * The constructor attaches the page to its parent and creates the two image views first; the add
 * methods append the other children, and the order of those calls sets the stacking order. Padding
 * is recomputed from orientation, notch cutouts and navigation bar height when the configuration,
 * the navigation bar or the landscape state changes. Touch handling decides when to take gestures
 * from children and forwards touch events to the shared PhotoInfoManager, which also supplies view
 * sizes and is notified after every layout.
 */
package com.huawei.gallery.photomore;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.animation.CubicBezierInterpolator;
import com.huawei.gallery.bridge.AiBridge;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.lang.ref.WeakReference;

public class PhotoInfoMainView extends LinearLayout implements NotchScreenManager.LandScapeChangeListener {
    /**
     * Ease-out curve for the placeholder's top-padding slide-in.
     */
    private static final CubicBezierInterpolator INTERPOLATOR = new CubicBezierInterpolator(0.25f, 0.0f, 0.1f, 1.0f);
    /**
     * Top padding that setPhotoMoreImageView treats as unusable; it hides the image instead of
     * showing it.
     */
    private static final int INVALID_PADDING = -1;
    /**
     * Touch slop of 5 dp; smaller finger movements never count as a drag when deciding
     * interception.
     */
    private static final int MIN_DISTANCE = GalleryUtils.dpToPixel(5);
    /**
     * Together with NUM_9 this gives the 9/16 factor that turns the short side into the height of
     * a 16:9 band.
     */
    private static final int NUM_16 = 16;
    private static final int NUM_2 = 2;
    private static final int NUM_9 = 9;
    private static final String TAG = LogTags.getPhotoMore("PhotoInfoMainView");
    /**
     * Rotation of the last bitmap shown; together with mOriginBitmap it lets setPhotoMoreImageView
     * skip rebuilding an unchanged image.
     */
    private int lastRotation;
    /**
     * Size of the displayed (rotated) bitmap; it stays 0 until one is set, which
     * setMaxHeightAndWidth checks before refitting.
     */
    private int mBitmapHeight;
    private int mBitmapWidth;
    private final ViewGroup mParent;
    private PhotoInfoManager mManager;
    /**
     * Top padding at which the placeholder animation ends.
     */
    private int mMinTopPadding = 0;
    /**
     * True while the shown image is a placeholder, which is drawn centered and unscaled instead of
     * fitted.
     */
    private boolean mIsPlaceHolder = true;
    /**
     * Held weakly and only compared by identity, so this view does not keep the caller's bitmap
     * alive.
     */
    private WeakReference<Bitmap> mOriginBitmap;
    /**
     * Results of the last onMeasure, returned by getViewWidth and getViewHeight.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    /**
     * Top padding last accepted by setPhotoMoreImageView; getInitPosImageHeight adds it to the
     * image height.
     */
    private int mImageTopPadding;
    /**
     * Image size after fitting the bitmap into the container's max bounds.
     */
    private Point mImageSize = new Point();
    private ImageView mImageContainer;
    private View mNoRelatedInfoView;
    private View mPlaceholderView;
    private ImageView mPlaceHolderImageView;
    private ImageView mNavigationEmptyView;
    /**
     * Set once a nested scroll leaves more than MIN_DISTANCE of horizontal movement unconsumed;
     * cleared on each ACTION_DOWN.
     */
    private boolean mIsShouldIntercept = false;
    private ImageViewClickListener listener = new ImageViewClickListener();
    private float yDistance;
    private float xDistance;
    private float yEnd;
    private float xEnd;
    /**
     * Start and latest pointer positions of the current gesture, in this view's coordinates.
     */
    private float xStart;
    private float yStart;
    /**
     * Last value passed to setScrollY2; other scroll changes, such as startShowing resetting
     * scroll to 0, do not update it.
     */
    private int scrollY2;
    /**
     * Gap in dp reserved below the no-related picture when centering it.
     */
    private static final int DP_40 = 40;
    // animation duration
    private static final int ENTERING_DURATION = 300;

    /**
     * mManager is assigned before initializeImageView, which reads the current view size from it.
     * Creating the image views here keeps them at the top of the stack, and the page stays
     * invisible until showDirectly or startShowing.
     */
    public PhotoInfoMainView(Context context, PhotoInfoManager mgr, ViewGroup parent) {
        super(context);
        mManager = mgr;
        mParent = parent;

        parent.addView(this, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initializeImageView();

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.default_background_gray);
        setVisibility(View.INVISIBLE);
    }

    public int getScrollY2() {
        return scrollY2;
    }

    /**
     * Stores the offset and scrolls the content to it, so getScrollY2 returns the value last
     * requested.
     */
    public void setScrollY2(int scrollY2) {
        this.scrollY2 = scrollY2;
        setScrollY(scrollY2);
    }

    public int getNavigationBarHeight() {
        return LayoutHelper.getNavigationBarHeight();
    }

    /**
     * Both arguments are ignored; any navigation bar change reruns the full padding calculation.
     */
    public void setNavigationBarStatus(boolean isNavigationBarVisible, int keyHeight) {
        updateViewPadding();
    }

    /**
     * In landscape on devices that are not full display, every child except the two image views
     * gets the left cutout as left padding and the navigation bar height plus the right cutout as
     * right padding; in every other case their padding is cleared. The spacer gets the navigation
     * bar height as bottom padding in portrait, and always on full-display devices. Requires
     * addNavigationEmptyView to have run. Example: landscape, not full display, bar 120 px,
     * cutouts 80 left and 0 right gives children (80, 0, 120, 0) and spacer padding 0.
     */
    public void updateViewPadding() {
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isFullDisplay = ProductShape.isFullDisplay();
        int leftNotchIndent = NotchScreenManager.getInstance().getLeftCutOutSize();
        int rightNotchIndent = NotchScreenManager.getInstance().getRightCutOutSize();
        int paddingRight = isLand ? (LayoutHelper.getNavigationBarHeight() + rightNotchIndent) : 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // The image views are skipped so the top padding set by setPhotoMoreImageView is kept.
            if (childView != mImageContainer && childView != mPlaceHolderImageView) {
                if (isLand && !isFullDisplay) {
                    childView.setPadding(leftNotchIndent, 0, paddingRight, 0);
                } else {
                    childView.setPadding(0, 0, 0, 0);
                }
            }
        }

        int navigationBarHeight = isLand ? 0 : LayoutHelper.getNavigationBarHeight();
        // full display devices always reserve the navigation bar height
        navigationBarHeight = isFullDisplay ? LayoutHelper.getNavigationBarHeight() : navigationBarHeight;
        // Kept visible even though it draws nothing, so its bottom padding takes up space at the
        // end of the page.
        mNavigationEmptyView.setVisibility(View.VISIBLE);
        mNavigationEmptyView.setPadding(0, 0, 0, navigationBarHeight);
        this.requestLayout();
    }

    /**
     * The manager is notified first, then the no-related view is re-centered from
     * getCurrentViewSize, which needs addNolateInfoView to have run unless the size is 0. Padding
     * is recomputed after the super call, and the scale type is set again from mIsPlaceHolder.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        GalleryLog.debug(TAG, "now in onConfigurationChanged. " + newConfig + " mIsPlaceHolder:" + mIsPlaceHolder);
        mManager.onConfigurationChanged();
        mImageContainer.setVisibility(View.VISIBLE);
        updateLayoutForNolateInfoView();
        super.onConfigurationChanged(newConfig);
        updateViewPadding();
        mImageContainer.setScaleType(mIsPlaceHolder ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Measures each child that is not GONE against the parent spec minus this view's padding, then
     * adds up the child heights and the vertical padding. The total is raised to at least the
     * parent's measured height, so the page always fills its parent. Example: padding 0, children
     * 600 and 900 px, parent 1200 px gives 1500; a single 400 px child gives 1200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = 0;
        int childCount = getChildCount();
        totalHeight += getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight(), childView.getLayoutParams().width);
                final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(), childView.getLayoutParams().height);
                int baseHeightSpec = childHeightMeasureSpec;

                // In landscape each child's height size is enlarged by the
                // photoinfo_land_extra_height dimension, keeping the original mode.
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    baseHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(baseHeightSpec)
                            + getContext().getResources().getDimensionPixelOffset(R.dimen.photoinfo_land_extra_height),
                            MeasureSpec.getMode(baseHeightSpec));
                }
                childView.measure(childWidthMeasureSpec, baseHeightSpec);
                totalHeight += childView.getMeasuredHeight();
            }
        }
        int mParHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        totalHeight = Math.max(mParent.getMeasuredHeight(), totalHeight);
        // LinearLayout measures again with the computed height in the parent's mode;
        // setMeasuredDimension below then fixes the height to totalHeight, whatever super
        // resolved.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, mParHeightMode));

        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = totalHeight;
        setMeasuredDimension(getMeasuredWidth(), totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The manager updates its parameters only after the children have their final positions.
        mManager.updateParams();
    }

    /**
     * Creates the main image, capped to the manager's current view size (index 0 as max height,
     * index 1 as max width) and shaped by adjustViewBounds, plus a hidden placeholder image that
     * shares the same LayoutParams object. Both start invisible, and tapping the main image goes
     * to ImageViewClickListener.
     */
    private void initializeImageView() {
        mImageContainer = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mImageContainer.setLayoutParams(params);
        mImageContainer.setVisibility(View.INVISIBLE);
        int[] viewSize = mManager.getCurrentViewSize();
        mImageContainer.setMaxHeight(viewSize[0]);
        mImageContainer.setMaxWidth(viewSize[1]);
        mImageContainer.setAdjustViewBounds(true);
        addView(mImageContainer);
        mImageContainer.setOnClickListener(listener);

        mPlaceHolderImageView = new ImageView(getContext());
        mPlaceHolderImageView.setLayoutParams(params);
        mPlaceHolderImageView.setVisibility(View.INVISIBLE);
        addView(mPlaceHolderImageView);
    }

    /**
     * Inflates the no-related view hidden and centers its content once before adding it;
     * setNoRelatedInfoViewVisible later switches between it and the placeholder view, so both must
     * be added before that call.
     */
    public void addNolateInfoView() {
        mNoRelatedInfoView = View.inflate(getContext(), R.layout.photomore_no_related_layout, null);
        mNoRelatedInfoView.setVisibility(View.GONE);
        updateLayoutForNolateInfoView();
        addView(mNoRelatedInfoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void addPlaceholderView() {
        mPlaceholderView = View.inflate(getContext(), R.layout.photomore_placeholder_layout, null);
        mPlaceholderView.setVisibility(View.GONE);
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The height is fixed at the double-side width converted from dp and does not depend on
        // content.
        viewLayoutParams.height = GalleryUtils.dpToPixel(ProductFeature.getDoubleSideWidth());
        addView(mPlaceholderView, viewLayoutParams);
    }

    /**
     * Bottom spacer whose padding updateViewPadding sets; it must be added before
     * updateViewPadding or startShowing runs.
     */
    public void addNavigationEmptyView() {
        mNavigationEmptyView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mNavigationEmptyView.setLayoutParams(params);
        mNavigationEmptyView.setVisibility(View.INVISIBLE);
        addView(mNavigationEmptyView);
    }

    /**
     * Centers the no-related picture vertically in the space left below a 16:9 band across the
     * shorter of the two view sizes. It returns early while index 0, used as the height, is still
     * 0. Example: size {2000, 1080}, view top padding 0, picture 300 px, 40 dp = 120 px: band
     * 1080*9/16 = 607, remain 2000-607-420 = 973, top padding 486.
     */
    private void updateLayoutForNolateInfoView() {
        int[] viewSize = mManager.getCurrentViewSize();
        if (viewSize[0] == 0) {
            return;
        }
        int paddingSideWidth = Math.min(viewSize[0], viewSize[1]);
        View relateView = mNoRelatedInfoView.findViewById(R.id.photomore_no_related);
        int imageHeight = relateView.findViewById(R.id.no_related_info_pic).getLayoutParams().height;
        final int remainHeight = viewSize[0] - paddingSideWidth * NUM_9 / NUM_16
                - (mNoRelatedInfoView.getPaddingTop() + imageHeight + GalleryUtils.dpToPixel(DP_40));
        relateView.setPadding(0, remainHeight / NUM_2, 0, 0);
    }

    public int getViewWidth() {
        return mMeasuredWidth;
    }

    public int getViewHeight() {
        return mMeasuredHeight;
    }

    /**
     * Returns how far the image bottom (fitted height plus top padding) reaches past a 16:9 band
     * across the screen's short side; the result can be negative. Example: image 1440 px, padding
     * 80, short side 1080: 1520 - 607 = 913.
     */
    public int getInitPosImageHeight() {
        int shortSide = LayoutHelper.getScreenShortSide();
        if (mImageContainer.getHeight() == 0) {
            GalleryLog.debug(TAG, "now in getInitPosImageHeight,mImageContainer height is 0, need to remeasure.");
            mImageContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int shortEdge = mImageSize.y + mImageTopPadding;
        return shortEdge - shortSide * NUM_9 / NUM_16;
    }

    public int getImageSizeWidth() {
        return mImageSize.x;
    }

    /**
     * A null or recycled bitmap, or INVALID_PADDING, hides the main image and leaves the stored
     * state unchanged. If the same bitmap object arrives with the same rotation, only the top
     * padding is applied again. Otherwise the bitmap returned by rotateBitmap or
     * Bitmap.createBitmap is shown, the fitted size is recomputed and the scale type follows
     * isPlaceHolder. Whenever Utils.needCenterCrop holds, the requested top padding is replaced by
     * the cutout size in portrait, or by 0 in landscape.
     */
    public void setPhotoMoreImageView(Bitmap bitmap, int rotate, int topPadding, boolean isPlaceHolder) {
        if (bitmap == null || topPadding == INVALID_PADDING || bitmap.isRecycled()) {
            GalleryLog.warning(TAG, "now in setCurrentItem. bitmap is " + bitmap + ", topPadding is " + topPadding);
            if (bitmap != null) {
                GalleryLog.debug(TAG, "bitmap.isRecycled() " + bitmap.isRecycled());
            }
            mImageContainer.setVisibility(View.GONE);
            return;
        }
        // Set before the unchanged-bitmap shortcut, so the placeholder state and padding update
        // even when the image is reused.
        mIsPlaceHolder = isPlaceHolder;
        mImageTopPadding = topPadding;

        // Identity check; once the weakly held bitmap has been collected, get returns null and
        // never matches.
        if (mOriginBitmap != null && mOriginBitmap.get() == bitmap && rotate == lastRotation) {
            GalleryLog.debug(TAG, "content bitmap doesn't change.");
            if (Utils.needCenterCrop(bitmap.getWidth(), bitmap.getHeight(), mImageContainer.getMaxWidth(),
                    mImageContainer.getMaxHeight())) {
                topPadding = LayoutHelper.isPort() ? NotchScreenManager.getInstance().getCutOutSize() : 0;
            }
            mImageContainer.setPadding(0, topPadding, 0, 0);
            return;
        }
        mOriginBitmap = new WeakReference<>(bitmap);
        Bitmap tmpBitmap = rotate != 0 ? BitmapUtils.rotateBitmap(bitmap, rotate, false) : Bitmap.createBitmap(bitmap);
        if (isPlaceHolder) {
            mImageContainer.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            mImageContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        mBitmapWidth = tmpBitmap.getWidth();
        mBitmapHeight = tmpBitmap.getHeight();
        // In landscape, swap the max width and height so they match the orientation.
        if (!LayoutHelper.isPort() && mImageContainer.getMaxWidth() < mImageContainer.getMaxHeight()) {
            // The first argument becomes the max width, so passing the current max height first
            // swaps the two bounds.
            setMaxHeightAndWidth(mImageContainer.getMaxHeight(), mImageContainer.getMaxWidth());
        }
        mImageSize = AiBridge.fitSide(mBitmapWidth, mBitmapHeight, mImageContainer.getMaxWidth(),
                mImageContainer.getMaxHeight());
        if (Utils.needCenterCrop(mBitmapWidth, mBitmapHeight, mImageContainer.getMaxWidth(),
                mImageContainer.getMaxHeight())) {
            topPadding = LayoutHelper.isPort() ? NotchScreenManager.getInstance().getCutOutSize() : 0;
        }
        mImageContainer.setImageBitmap(tmpBitmap);
        mImageContainer.setImportantForAccessibility(ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mImageContainer.setPadding(0, topPadding, 0, 0);
        // Recorded last, together with mOriginBitmap, for the unchanged check on the next call.
        lastRotation = rotate;
    }

    /**
     * The first argument becomes the max width and the second the max height; mImageSize is
     * refitted only after a bitmap has set both sizes above 0.
     */
    public void setMaxHeightAndWidth(int width, int height) {
        mImageContainer.setMaxHeight(height);
        mImageContainer.setMaxWidth(width);
        if (mBitmapWidth > 0 && mBitmapHeight > 0) {
            mImageSize = AiBridge.fitSide(mBitmapWidth, mBitmapHeight, mImageContainer.getMaxWidth(),
                    mImageContainer.getMaxHeight());
        }
    }

    public void addPlugInView(View plugInView, boolean isCanScroll) {
        if (plugInView != null) {
            // Scrollable plug-ins fill the page in both directions (-1 is MATCH_PARENT); the
            // others take full width and wrap their height (-2). A null view is ignored.
            plugInView.setLayoutParams(isCanScroll ? new LinearLayout.LayoutParams(-1, -1) : new LinearLayout.LayoutParams(-1, -2));
            addView(plugInView);
        }
    }

    /**
     * Shows the page at once, with no animation and without resetting the scroll.
     */
    public void showDirectly() {
        setTranslationX(0);
        setVisibility(View.VISIBLE);
        mImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The page is made visible before startShowAnimation, because that method animates only while
     * the page is visible.
     */
    public void startShowing() {
        setTranslationX(0);
        setScrollY(0);
        setVisibility(View.VISIBLE);
        mImageContainer.setVisibility(View.VISIBLE);
        mNavigationEmptyView.setVisibility(View.VISIBLE);
        startShowAnimation(mPlaceHolderImageView);
    }

    /**
     * Shows exactly one of the no-related and placeholder views; both must already be added.
     */
    public void setNoRelatedInfoViewVisible(boolean visible) {
        mNoRelatedInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mPlaceholderView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Acts only while the page is visible and the view is not: it shows the view and, if index 0
     * of the manager's view size is larger than mMinTopPadding, animates the view's top padding
     * from that value down to mMinTopPadding over 300 ms (for example 2000 to 0). If the page is
     * GONE the view is made invisible instead; in any other case nothing changes.
     */
    void startShowAnimation(View view) {
        GalleryLog.debug(TAG, "now in startShowAnimation, view.getVisibility() is "
                + (view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE"));
        if (getVisibility() == View.VISIBLE && view.getVisibility() != View.VISIBLE) {
            GalleryLog.debug(TAG,
                    "now in startShowAnimation, getVisibility() == View.VISIBLE && view.getVisibility() != View.VISIBLE");
            int topPadding = mManager.getCurrentViewSize()[0];
            view.setVisibility(View.VISIBLE);
            if (topPadding > mMinTopPadding) {
                view.setPadding(0, topPadding, 0, 0);
                ValueAnimator animator = ValueAnimator.ofInt(topPadding, mMinTopPadding);
                animator.addUpdateListener(new ViewPaddingUpdater(view));
                animator.setDuration(ENTERING_DURATION);
                animator.setInterpolator(INTERPOLATOR);
                animator.start();
            }
        } else if (getVisibility() == View.GONE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Takes part only in nested scrolls that include the horizontal axis.
        return (nestedScrollAxes & View.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(child, target, nestedScrollAxes);
        // Passes horizontal nested scrolling on to this view's own ancestors.
        startNestedScroll(SCROLL_AXIS_HORIZONTAL);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (mIsShouldIntercept) {
            return;
        }
        if (Math.abs(dxUnconsumed) > MIN_DISTANCE) {
            mIsShouldIntercept = true;
        }
    }

    /**
     * Empty, so children can never stop this view from intercepting their touch events.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Takes the gesture when a nested scroll has set the flag, when the move is mostly vertical
     * and beyond MIN_DISTANCE, or when it moved horizontally beyond MIN_DISTANCE and the manager
     * says plug-ins should give way. ACTION_DOWN and ACTION_UP reach the manager even when they
     * are not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            GalleryLog.error(TAG, "[onInterceptTouchEvent] ev is null.");
            return false;
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture clears the flag and sets start and end to the same point, so both
            // distances computed below are 0.
            xDistance = 0.0f;
            yDistance = 0.0f;
            mIsShouldIntercept = false;
            xEnd = ev.getX();
            yEnd = ev.getY();
            xStart = ev.getX();
            yStart = ev.getY();

            mManager.onTouch(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            xEnd = ev.getX();
            yEnd = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            mManager.onTouch(ev);
            break;
        default:
            break;
        }
        xDistance = Math.abs(xEnd - xStart);
        yDistance = Math.abs(yEnd - yStart);
        // Positive when the finger moved left: start x 500 and end x 300 give 200.
        int distance = (int) (xStart - xEnd);
        // Example: dy 40 px with dx 10 px counts as vertical if 40 exceeds MIN_DISTANCE; dy 40
        // with dx 60 does not.
        boolean isVerticalPopUpMove = (yDistance > MIN_DISTANCE) && (yDistance > xDistance);

        if (mIsShouldIntercept || isVerticalPopUpMove
                || (xDistance > MIN_DISTANCE
                && mManager.isOnTouchEventOnPlugInViewShouldIntercept(ev, distance))) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            GalleryLog.error(TAG, "[onTouchEvent] event is null.");
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return mManager.onTouch(ev);
    }

    @Override
    public void onLandScapeChange(int orientation) {
        FragmentActivity activity = mManager.getHost();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViewPadding();
                }
            });
        }
    }

    public void resume() {
        // Should be paired with pause, which removes the same listener.
        NotchScreenManager.getInstance().addListener(this);
    }

    public void pause() {
        NotchScreenManager.getInstance().removeListener(this);
    }

    public void destroy() {
    }

    /**
     * Resets the offsets, hides the page, then has the parent lay out again without it.
     */
    public void startHiding() {
        setTranslationX(0);
        setScrollY(0);
        doHideAnimation();
        mParent.requestLayout();
    }

    /**
     * Sets every visible child except the main image to GONE, then hides the page; the main image
     * keeps its own visibility.
     */
    private void doHideAnimation() {
        int childCount = getChildCount();

        for (int idx = 0; idx < childCount; idx++) {
            View child = getChildAt(idx);
            if (child.getVisibility() != GONE && child != mImageContainer) {
                child.setVisibility(GONE);
            }
        }
        setVisibility(View.GONE);
    }

    /**
     * Writes each animated int value as the view's top padding; values of any other type are
     * ignored.
     */
    private static class ViewPaddingUpdater implements ValueAnimator.AnimatorUpdateListener {
        private View mView;

        private ViewPaddingUpdater(View view) {
            mView = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (valueAnimator == null) {
                GalleryLog.error(TAG, "[onAnimationUpdate] valueAnimator is null.");
                return;
            }

            Object value = valueAnimator.getAnimatedValue();
            if (value instanceof Integer) {
                mView.setPadding(0, (int) value, 0, 0);
            }
        }
    }

    /**
     * Tapping the main image asks the manager to quit photo more mode.
     */
    private class ImageViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            GalleryLog.debug(TAG, "now click image view.");
            mManager.onQuitPhotoMoreMode(true, 1);
        }
    }
}
