/*
 * Adapts PhotoBrowseView to a sub display. The fill-short scale fits the view width, narrowed for
 * video, to the shorter source side. At that scale the view acts as a preview where horizontal
 * drags turn pages instead of panning, and flings are off. Outside preview, zoom is capped at 1.5
 * times fill-short and the center is fixed by limitedSCenter. Double-tap zoom is skipped for
 * video, and two-finger moves are not handled.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.view.app.singlephoto.SubDisplayPhotoBrowserUtils;

public class SubDisplayPhotoBrowseView extends PhotoBrowseView {
    private static final float ZOOM_IN_SCALE = 1.5f;
    private static final float SUBDISPLAY_VIDEO_RATIO = 0.75330395f;
    private static final int MEDIA_TYPE_VIDEO = 4;
    private static final String TAG = SubDisplayPhotoBrowseView.class.getSimpleName();

    public SubDisplayPhotoBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubDisplayPhotoBrowseView(Context context) {
        super(context);
    }

    @Override
    protected void initScaleFillShortAndLong() {
        // Example: a 300 px wide view and a 1000 × 2000 photo give fill-short 300 / 1000 = 0.3 and
        // fill-long 0.45; a video of the same size gives about 226 / 1000 = 0.226. When
        // needCenterCrop holds, fill-short is raised to fill-long.
        int viewWidth = getWidth();
        int minTextureSize = Math.min(sourceWidth(), sourceHeight());
        mScaleFillShort = isVideo() ? viewWidth * SUBDISPLAY_VIDEO_RATIO : viewWidth;
        mScaleFillShort /= minTextureSize;
        mScaleFillLong = mScaleFillShort * ZOOM_IN_SCALE;
        if (Utils.needCenterCrop(sourceWidth(), sourceHeight(), getWidth(), getHeight())) {
            mScaleFillShort = mScaleFillLong;
        }
    }

    @Override
    protected boolean processActionMoveNotZooming(MotionEvent e, float distanceX, float distanceY) {
        float dX = Math.abs(e.getX() - mCenterStart.x);
        float dY = Math.abs(e.getY() - mCenterStart.y);
        // Movement must exceed density pixels on either axis before the drag counts.
        float thresh = density;
        if (isPreViewState()) {
            if ((dX < thresh && dY < thresh) || mIsConsumeScrolloved) {
                GalleryLog.error(TAG, "mIsConsumeScrolloved = " + mIsConsumeScrolloved);
                return false;
            }
            // If the view does not consume the scroll, a drag beyond the threshold turns the page;
            // otherwise only the scroll is reported. Either way the move is returned as handled.
            if (!handleViewScroll(e, distanceX, distanceY)) {
                if (dX <= thresh && dY <= thresh) {
                    // Stay current if at very slight distance
                } else {
                    responseTurnPage();
                    SubDisplayPhotoBrowserUtils.reportSlideLeftOrRight(isVideo());
                }
            } else {
                ReportToBigDataUtils.report(2202);
            }
            return true;
        }
        return super.processActionMoveNotZooming(e, distanceX, distanceY);
    }

    @Override
    protected float getZoomMaxScale() {
        return mScaleFillLong;
    }

    @Override
    protected void doubleTapZoom(PointF focus) {
        if (isVideo()) {
            return;
        }
        SubDisplayPhotoBrowserUtils.reportZoomType(isPreViewState());
        super.doubleTapZoom(focus);
    }

    private boolean isPreViewState() {
        return isFillShortScale();
    }

    /**
     * Media type 4 is treated as video, and a null item counts as not video.
     */
    public boolean isVideo() {
        MediaItem mediaItem = mMediaItem;
        if (mediaItem == null) {
            return false;
        }
        return mMediaItem.getMediaType() == MEDIA_TYPE_VIDEO;
    }

    public boolean isLandVideo() {
        return isVideo() && sourceWidth() > sourceHeight();
    }

    @Override
    protected boolean processActionMoveForTwoTouch(MotionEvent e) {
        return false;
    }

    @Override
    protected boolean isNeedFlingAnimation() {
        return !isPreViewState();
    }

    @Override
    protected PointF limitedSCenter(float centerX, float centerY, float scale, PointF sCenter) {
        if (isPreViewState()) {
            return super.limitedSCenter(centerX, centerY, scale, sCenter);
        }

        // Ignores centerX and centerY and writes into sCenter. For a portrait source, x is half
        // the view width over scale and y is half the fill-short-scaled height over scale. For
        // example, a 300 px view, a 1000 × 2000 source, fill-short 0.3 and scale 0.45 give (333.3,
        // 666.7). A landscape source swaps the two roles.
        int halfCenter = getWidth() / 2;
        float left;
        float top;
        if (sourceWidth() < sourceHeight()) {
            left = (float) halfCenter / scale;
            top = mScaleFillShort * (float) sourceHeight() / (2.0f * scale);
        } else {
            left = mScaleFillShort * (float) sourceWidth() / (2.0f * scale);
            top = (float) halfCenter / scale;
        }

        sCenter.set(left, top);
        return sCenter;
    }
}
