/*
 * Renders square map-marker bitmaps from photo thumbnails: a white rounded background drawn on a
 * transparent ARGB_8888 canvas, then the thumbnail scaled into an inset rounded area on top of it.
 * Only the full-size marker also adds a centered "+N" count and a red dot in the top-right corner.
 * Every pixel size is a dp value converted once when the class loads, and the static block fills
 * the radius arrays before any drawing. Each instance owns one Paint, used both to draw the
 * thumbnail and to draw the count text. The clipping Path used by generateDrawable is static, so
 * every instance shares it.
 */
package com.huawei.gallery.util.datautils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;

import java.util.Arrays;
import java.util.Locale;

public class BitmapMaker {
    private static final String TAG = LogTags.getMapTag("MapMarkMaker");
    private static final int RADIUS_LENGTH = 8;
    /**
     * Diameter of the red dot; it is halved to get both the radius and the centre offsets when
     * drawn.
     */
    private static final int POINT_LENGTH = GalleryUtils.dpToPixel(8);
    private static final int POINT_PADDING = GalleryUtils.dpToPixel(2);
    private static final int SIDE_LENGTH_DIVIDE_TWO = 2;
    private static final float LENGTH_DIVIDE_HALF = 2.0f;
    private static final int SIDE_LENGTH = GalleryUtils.dpToPixel(40);
    private static final int SLIM_LENGTH = GalleryUtils.dpToPixel(30);
    private static final int THUMB_LENGTH = GalleryUtils.dpToPixel(38);
    /**
     * Inset between the white background and the thumbnail, which leaves a white rim of this width
     * around the photo.
     */
    private static final int PADDING = GalleryUtils.dpToPixel(1.5f);
    private static final int SLIM_PADDING = GalleryUtils.dpToPixel(1);
    private static final int FONT_SIZE = GalleryUtils.dpToPixel(15);
    private static final int FONT_PADDING = GalleryUtils.dpToPixel(6);
    private static final RectF BG_PATH = new RectF(0f, 0f,
        SIDE_LENGTH, SIDE_LENGTH);
    private static final RectF SLIM_BG_PATH = new RectF(0f, 0f,
        SLIM_LENGTH, SLIM_LENGTH);
    private static final RectF SLIM_THM_PATH = new RectF(SLIM_PADDING, SLIM_PADDING,
        SLIM_LENGTH - SLIM_PADDING, SLIM_LENGTH - SLIM_PADDING);
    private static final RectF THM_PATH = new RectF(PADDING, PADDING,
        SIDE_LENGTH - PADDING, SIDE_LENGTH - PADDING);
    private static final Path S_MASK_PATH = new Path();

    /**
     * Eight values because Path.addRoundRect takes an x and a y radius for each of the four
     * corners.
     */
    private static final float[] BG_RADIUS = new float[RADIUS_LENGTH];
    private static final float[] THM_RADIUS = new float[RADIUS_LENGTH];

    private static final int COLOR_NUMBER_TEXT_COLOR = GalleryUtils.getColor(R.color.emui_color_fg_inverse);

    private final Paint mPaint;

    static {
        // A radius of half the side makes the 40dp background a circle; the thumbnail radius is
        // smaller by PADDING so its outline stays concentric inside the inset rectangle.
        Arrays.fill(BG_RADIUS, SIDE_LENGTH / LENGTH_DIVIDE_HALF);
        Arrays.fill(THM_RADIUS, SIDE_LENGTH / LENGTH_DIVIDE_HALF - PADDING);
    }

    public BitmapMaker() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(FONT_SIZE);
        mPaint.setColor(COLOR_NUMBER_TEXT_COLOR);
        // Centre alignment makes the x passed to drawText the midpoint of the text rather than its
        // left edge.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * generate bitmap with path, bg, thumbnail.
     *
     * @param thumbBitmap
     * @return generated bitmap
     */
    public Bitmap generateDrawable(Bitmap thumbBitmap, int itemCount, boolean showRedDot) {
        // generate background and thumbBitmap
        Bitmap cacheBitmap = Bitmap.createBitmap(SIDE_LENGTH, SIDE_LENGTH, Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // The static path is reset before the background shape is added, so shapes from an earlier
        // call do not pile up in it.
        S_MASK_PATH.reset();

        // generate background
        canvas.save();
        S_MASK_PATH.addRoundRect(BG_PATH, BG_RADIUS, Direction.CW);
        // Clipping before drawColor fills only the rounded shape; restore then removes the clip so
        // later drawing is not limited to it.
        canvas.clipPath(S_MASK_PATH);
        canvas.drawColor(Color.WHITE);
        canvas.restore();

        // generate thumbBitmap
        if (thumbBitmap != null) {
            canvas.save();
            // The path is reset again so the clip is only the inset shape, not the background
            // shape plus the inset shape.
            S_MASK_PATH.reset();
            S_MASK_PATH.addRoundRect(THM_PATH, THM_RADIUS, Direction.CW);
            canvas.clipPath(S_MASK_PATH);
            // The source is the whole thumbnail and the destination is the inset square, so a
            // thumbnail of any size is scaled to fit, and a non-square one is stretched.
            Rect thmRect = new Rect(0, 0, thumbBitmap.getWidth(),
                thumbBitmap.getHeight());
            Rect dstRect = new Rect(PADDING, PADDING, SIDE_LENGTH - PADDING,
                SIDE_LENGTH - PADDING);
            canvas.drawBitmap(thumbBitmap, thmRect, dstRect, mPaint);
            canvas.restore();
        }
        GalleryLog.debug(TAG, "item count: " + itemCount);
        // A single item gets no label; with 5 items the text is "+" followed by 5 as formatted by
        // GalleryUtils.getValueFormat.
        if (itemCount > 1) {
            String numberText = String.format(Locale.ROOT,
                "%s%s", "+", GalleryUtils.getValueFormat(itemCount));
            // draw number
            Rect bounds = new Rect();
            mPaint.getTextBounds(numberText, 0, numberText.length(), bounds);
            // The text bounds are measured from the baseline, so centerY is negative; for a top of
            // -10 and a bottom of 0, the baseline sits 5px below the middle, which centres the
            // glyphs vertically.
            canvas.drawText(numberText,
                SIDE_LENGTH / LENGTH_DIVIDE_HALF, SIDE_LENGTH / LENGTH_DIVIDE_HALF - bounds.centerY(),
                mPaint);
        }
        // draw red dot
        if (showRedDot) {
            Paint paint = new Paint();
            paint.setColor(GalleryUtils.getColor(R.color.emui_functional_red));
            paint.setStyle(Style.FILL);
            // With the 8dp diameter and 2dp padding, the centre is 6dp in from the right and top
            // edges and the radius is 4dp, so the dot stays 2dp inside the corner.
            canvas.drawCircle(SIDE_LENGTH - POINT_PADDING - POINT_LENGTH / LENGTH_DIVIDE_HALF,
                POINT_PADDING + POINT_LENGTH / LENGTH_DIVIDE_HALF, POINT_LENGTH / LENGTH_DIVIDE_HALF,
                paint);
        }

        return cacheBitmap;
    }

    /**
     * generate bitmap without number, red dot.
     *
     * @param bitmap
     * @return generated bitmap
     */
    public Bitmap generateSlimDrawable(Bitmap bitmap) {
        // generate background and bitmap
        Bitmap cacheBitmap = Bitmap.createBitmap(SLIM_LENGTH, SLIM_LENGTH, Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Path path = new Path();

        // generate background
        canvas.save();
        // A local Path keeps this method apart from the static mask used by generateDrawable; the
        // radius arrays sized from SIDE_LENGTH are reused here on the 30dp square.
        path.addRoundRect(SLIM_BG_PATH, BG_RADIUS, Direction.CW);
        canvas.clipPath(path);
        canvas.drawColor(Color.WHITE);
        canvas.restore();

        // generate bitmap
        if (bitmap != null) {
            canvas.save();
            path.reset();
            path.addRoundRect(SLIM_THM_PATH, THM_RADIUS, Direction.CW);
            canvas.clipPath(path);
            Rect smallRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The inset here is 1dp on each side, so the white rim is thinner than on the
            // full-size marker.
            Rect bottomRect = new Rect(SLIM_PADDING, SLIM_PADDING, SLIM_LENGTH - SLIM_PADDING,
                SLIM_LENGTH - SLIM_PADDING);
            canvas.drawBitmap(bitmap, smallRect, bottomRect, mPaint);
            canvas.restore();
        }

        return cacheBitmap;
    }
}
