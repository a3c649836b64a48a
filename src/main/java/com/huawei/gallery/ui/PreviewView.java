/*
 * Hosts a PreviewRenderImpl inside an image view. onDraw hands the canvas to the render in place
 * of the image view's own drawing, and the other methods forward bitmap, rotation, rect, radius,
 * clip and animation settings to it. When the render reports a finished draw, the view asks the
 * browser delegate to hide the preview and show the browser view. It also derives clip limits from
 * system bar heights and computes the on-screen content rect, using half the height when the
 * camera is half folded.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;

/**
 *  preview image render
 */
public class PreviewView extends AppCompatImageView implements PreviewRenderImpl.DrawDoneListener {
    private static final String TAG = LogTags.getAppTag(PreviewView.class.getSimpleName());
    private PreviewRenderImpl mRender = null;
    private PhotoBrowserContract.PreviewDelgete mPreviewDelegate = null;

    public PreviewView(Context context, AttributeSet attrs) {
            super(context, attrs);
        // Registering as the listener makes onDrawDone run from the render's drawDone.
        this.mRender = new PreviewRenderImpl(context);
        mRender.setDrawDoneListener(this);
    }

    public void setupRender(Bitmap bitmap, int rotate, int mediaType,
            boolean showLoadingText) {
        mRender.setRenderBitmap(bitmap, rotate, mediaType, showLoadingText);
    }

    public void setBitmapFromCache(boolean isBitmapFromCache) {
        mRender.setBitmapFromCache(isBitmapFromCache);
    }

    public IPreviewRender getPreviewRender() {
        return mRender;
    }

    public void setPreviewDelegate(PhotoBrowserContract.PreviewDelgete previewDelegate) {
        mPreviewDelegate = previewDelegate;
    }

    /**
     * super.onDraw is not called, so any drawable set on the image view itself is not drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mRender.draw(canvas);
    }

    @Override
    public void onDrawDone() {
        // Without a delegate this callback does nothing, and the render still recycles its bitmap
        // afterwards.
        if (mPreviewDelegate != null) {
            mPreviewDelegate.hidePreview();
            mPreviewDelegate.showBrowserView();
        }
    }

    public Bitmap getBitmap() {
        return mRender.getBitmap();
    }

    public Bitmap getTransitionBitmap() {
        return mRender.getTransitionBitmap();
    }

    public float getScale(float canvasWidth, float canvasHeight) {
        if (getBitmap() == null) {
            return 0;
        }
        return mRender.getScale(canvasWidth, canvasHeight);
    }

    public boolean isWidthHeightExchanged() {
        return mRender.isWidthHeightExchanged();
    }

    public void setRect(Rect rect) {
        mRender.setRect(rect);
    }

    public void setRenderIsNeedAnimation(boolean isNeedAnimation) {
        mRender.setIsNeedAnimation(isNeedAnimation);
    }

    /**
     * Only the radius setter calls invalidate; the other setters take effect on the next redraw.
     */
    public void setRadius(float radius) {
        mRender.setRadius(radius);
        invalidate();
    }

    public void setClipTopAndBottomHeight(float top, float bottom) {
        mRender.setClipTop(top);
        mRender.setClipBottom(bottom);
    }

    /**
     * Sets the view's bounds directly to the parent's size; nothing happens unless the parent is a
     * FrameLayout.
     */
    public void setFullScreenDisplay() {
        if (!(getParent() instanceof FrameLayout)) {
            return;
        }
        FrameLayout parent = (FrameLayout) getParent();
        setLeftTopRightBottom(0, 0, parent.getWidth(), parent.getHeight());
    }

    /**
     * The top limit is status bar plus action bar height in both orientations. Example in portrait
     * with status 100, action 150, nav 120 and screen height 2340: the clip is 250..2070.
     * Landscape uses the screen width as the bottom, minus the nav bar only on default-landscape
     * products. When the camera is half folded, the earlier limits are kept.
     */
    public void setClipTopAndBottomHeight(int orientation) {
        if (CameraFoldStateUtils.isCameraHalfFolded(getContext())) {
            return;
        }
        int navigationBarHeight = 0;
        if (LayoutHelper.isNavigationBarShow()) {
            navigationBarHeight = GalleryUtils.getNavigationBarHeight(getContext());
        }
        int actionBarheight = UIUtils.getActionBarHeight(getContext());
        int statusBarHeight = LayoutHelper.getStatusBarHeight();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setClipTopAndBottomHeight(statusBarHeight + actionBarheight,
                    LayoutHelper.getScreenHeight() - actionBarheight - navigationBarHeight);
        } else {
            if (LayoutHelper.isDefaultLandOrientationProduct()) {
                this.setClipTopAndBottomHeight(statusBarHeight + actionBarheight,
                        LayoutHelper.getScreenWidth() - navigationBarHeight);
            } else {
                this.setClipTopAndBottomHeight(statusBarHeight + actionBarheight,
                        LayoutHelper.getScreenWidth());
            }
        }
    }

    /**
     * When the camera is half folded, the rect is centered within half the view height.
     */
    public Rect getContentRect() {
        Rect rect = new Rect();
        if (CameraFoldStateUtils.isCameraHalfFolded(getContext())) {
            mRender.getContentRect(getWidth(), getHeight() / 2).round(rect);
        } else {
            mRender.getContentRect(getWidth(), getHeight()).round(rect);
        }
        return rect;
    }

    /**
     * Frees both bitmaps, unlike the render's drawDone, which frees only the preview bitmap.
     */
    public void recycle() {
        mRender.recycleBitmap();
        mRender.recycleTransitionBitmap();
    }
}
