/*
 * Slideshow view with a gray background that crops each bitmap to the view's aspect ratio. The
 * crop is centred near the given faces point. For 90 or 270 degree rotations the target size is
 * swapped before cropping. The crop is never larger than the bitmap and never upscaled. If the
 * computed rectangle is rejected, the whole bitmap is returned instead.
 */
package com.huawei.gallery.view.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.util.LayoutHelper;

import java.util.Optional;

public class CommonStorySlideshowView extends SlideshowView {
    private static final String TAG = LogTags.getStoryTag("CommonStorySlideshowView");

    private static final int SEMICIRCLE = 180;

    private static final int QUARTER_CIRCLE = 90;

    private static final int HALF_OFF = 2;

    private Rect mTempRect = new Rect();

    public CommonStorySlideshowView(Context context) {
        super(context);
    }

    public CommonStorySlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonStorySlideshowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommonStorySlideshowView(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getBackGroudColor() {
        return Color.GRAY;
    }

    @Override
    protected Optional<Bitmap> cropBitmap(Bitmap bitmap, int rotation, Point facesCenter) {
        if (bitmap == null) {
            GalleryLog.error(TAG, "error bitmap is null");
            return Optional.empty();
        }

        Context context = getContext();
        int width = getWidth();
        int height = getHeight();
        // Before layout the view reports zero size, so width falls back to the window width and
        // height to a height computed by the story feature; height stays 0 when the context is not
        // an Activity.
        if (width == 0) {
            width = LayoutHelper.getWindowWidth(context);
        }
        if (height == 0 && context instanceof Activity) {
            height = StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).calculateSlideShowHeight((Activity) context);
        }
        // True for 90 and 270 but not 0 or 180, so a 1000x500 view rotated 90 degrees uses a
        // 500x1000 target that matches the unrotated bitmap.
        if ((rotation % QUARTER_CIRCLE == 0) && (rotation % SEMICIRCLE != 0)) {
            mTempRect.set(0, 0, height, width);
        } else {
            mTempRect.set(0, 0, width, height);
        }

        // Scale is at most 1 and fits both dimensions; e.g. a 500x500 bitmap and a 1000x500 target
        // give min(0.5, 1.0) = 0.5, so the crop is 500x250.
        float scale = Math.min(1.0f, Math.min((float) bitmap.getWidth() / mTempRect.width(),
                (float) bitmap.getHeight() / mTempRect.height()));
        int width1 = (int) (mTempRect.width() * scale);
        int height1 = (int) (mTempRect.height() * scale);

        Matrix matrix = new Matrix();
        // Identity matrix, so createBitmap copies the region without resizing it.
        matrix.setScale(1.0f, 1.0f);
        try {
            Point cropCenter = BitmapUtils.getCropRectCenter(bitmap.getWidth(), bitmap.getHeight(),
                    facesCenter, width1, height1);
            int x = cropCenter.x;
            int y = cropCenter.y;

            // Turns the centre into a top-left corner; a centre of (250, 250) with a 500x250 crop
            // gives (0, 125).
            int x1 = x - width1 / HALF_OFF;
            int y1 = y - height1 / HALF_OFF;
            return Optional.ofNullable(Bitmap.createBitmap(bitmap, x1, y1, width1, height1, matrix, false));
        } catch (IllegalArgumentException e) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            GalleryLog.warning(TAG, "mTempRect.w = " + width1 + " mTempRect.h = " + height1
                    + " bitmap.w = " + w + " bitmap.h = " + h + " facesCenter = "
                    + facesCenter);
            return Optional.ofNullable(Bitmap.createBitmap(bitmap, 0, 0, w, h));
        }
    }

}
