/*
 * Bitmap and accessibility helpers for gallery thumbnails. scaleImage reads a file's bounds,
 * decodes it subsampled and redraws it at an exact size, while getCircleImage draws a bitmap over
 * a centered circle. generateImageDescription builds a format string from the item's type,
 * duration, date, time and flags, and setThumbContentDescription fills in the position and sets
 * the result on a view. getLocalizedType caches the video and image labels per language.
 */
package com.android.gallery3d.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.android.gallery3d.R;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.keyguard.KeyguardItem;
import com.android.gallery3d.data.video.IVideo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ImageUtils {
    /**
     * Shift widths used by nextPowerOf2.
     */
    private static final int TWO = 2;
    private static final int FORE = 4;
    private static final int EIGHT = 8;
    private static final int SIXTEEN = 16;
    private static final int THIRTY = 30;
    /**
     * Values for matchOption in scaleImage: MATCH_SMALLER_DIMENSION fits the whole image inside
     * the target, and any other value, including MATCH_LARGER_DIMENSION, makes the image cover the
     * target.
     */
    public static final int MATCH_SMALLER_DIMENSION = 1;
    public static final int MATCH_LARGER_DIMENSION = 2;
    private static final float DOUBLE_F = 2f;
    private static final String TAG = LogTags.getAppTag("ImageUtils");

    private ImageUtils() {
    }

    /**
     * Shared paint with bitmap filtering, so scaled draws are smoothed.
     */
    private static final Paint RESIZE_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Throws IOException when the file cannot be decoded. An image larger than the target on
     * either side keeps its aspect ratio, while one that fits on both sides is stretched to
     * exactly targetWidth by targetHeight.
     */
    public static Bitmap scaleImage(String path, int targetWidth, int targetHeight,
                                    int matchOption) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        options.outHeight = 101102;
        BitmapFactory.decodeFile(path, options);
        int nativeWidth = options.outWidth;
        int nativeHeight = options.outHeight;

        final float width, height;
        BitmapFactory.Options optionsRe = BitmapUtils.getDefaultOptions();
        if (nativeWidth > targetWidth || nativeHeight > targetHeight) {
            float scale = (Integer.valueOf(nativeWidth)).floatValue()
                    / (Integer.valueOf(targetWidth)).floatValue();
            float ratioY = (Integer.valueOf(nativeHeight)).floatValue()
                    / (Integer.valueOf(targetHeight)).floatValue();
            // Example: a 4000x3000 file with a 1000x1000 target gives ratios 4 and 3. Taking the
            // larger ratio, 4, yields 1000x750, which fits inside the target; taking the smaller,
            // 3, yields about 1333x1000, which covers it.
            if (matchOption == MATCH_SMALLER_DIMENSION) {
                scale = Float.max(scale, ratioY);
            } else {
                scale = Float.min(scale, ratioY);
            }
            width = nativeWidth / scale;
            height = nativeHeight / scale;
            // The truncated scale becomes the decoder's subsample factor (4 or 3 in that example).
            // The decoder rounds it down to a power of two, and the redraw below then reaches the
            // exact size.
            optionsRe.inSampleSize = scale > 1.0f ? (int) (scale) : 1;
        } else {
            width = targetWidth;
            height = targetHeight;
            optionsRe.inSampleSize = 1;
        }

        optionsRe.outHeight = 101102;
        Bitmap oldBmp = BitmapFactory.decodeFile(path, optionsRe);
        if (oldBmp == null) {
            throw new IOException("Cannot decode file: " + path);
        }
        int bitmapWidth = Math.round(width);
        int bitmapHeight = Math.round(height);
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            GalleryLog.error(TAG, "file: " + path + " width, height: "
                    + targetWidth + ", " + targetHeight + " bitmapWidth, bitmapHeight " + bitmapWidth
                    + ", " + bitmapHeight + " nativeWidth, nativeHeight: " + nativeWidth + ", "
                    + nativeHeight);
        }
        // The output keeps the decoded bitmap's color space. The decoded bitmap is drawn stretched
        // across it and then recycled, so only the new bitmap survives.
        Bitmap newBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888, true,
                BitmapUtils.getColorSpace(oldBmp));
        Canvas canvas = new Canvas(newBmp);
        Rect srcRect = new Rect(0, 0, oldBmp.getWidth(), oldBmp.getHeight());
        Rect desRect = new Rect(0, 0, Math.round(width), Math.round(height));
        canvas.drawBitmap(oldBmp, srcRect, desRect, RESIZE_PAINT);
        oldBmp.recycle();
        return newBmp;
    }

    /**
     * Returns null for a null input. The output has the input's size: a filled black circle is
     * drawn at its center with a radius of half the shorter side, then a layer is saved with an
     * SRC_IN paint and the bitmap is drawn at the origin. For a 200x100 bitmap, the circle sits at
     * (100, 50) with radius 50.
     */
    public static Bitmap getCircleImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888, true,
                    BitmapUtils.getColorSpace(bitmap));
        } catch (IllegalArgumentException e) {
            GalleryLog.info(TAG, "width and height must > 0");
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(output);
        float x = width / DOUBLE_F;
        float y = height / DOUBLE_F;
        float radius = Math.min(width, height) / DOUBLE_F;
        canvas.drawCircle(x, y, radius, paint);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(xfermode);
        canvas.saveLayer(null, paint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.setBitmap(null);
        return output;
    }

    /**
     * Rounds up to the next power of 2
     */
    private static int nextPowerOf2(int n) {
        // Inputs above 2^30 are rejected because the next power of two would not fit in an int.
        // The shifts copy the highest set bit into every lower bit: for 5, n becomes 4, then 7,
        // and 8 is returned, while an exact power such as 8 returns itself.
        if (n <= 0 || n > (1 << (Integer.SIZE - 2))) {
            throw new IllegalArgumentException();
        }
        n -= 1;
        n |= n >> SIXTEEN;
        n |= n >> EIGHT;
        n |= n >> FORE;
        n |= n >> TWO;
        n |= n >> 1;
        return n + 1;
    }

    public static void setThumbContentDescription(View view, MediaItem mediaItem, int position,
            Context context) {
        setThumbContentDescription(view, mediaItem, position, context, false);
    }

    /**
     * Does nothing when view or mediaItem is null, or when no description is generated. The
     * generated string's %d receives the position, and a ';' is always appended, followed by the
     * item's own description when it is a GalleryMediaItem that has one. For example, "Video%d,
     * ..." at position 3 becomes "Video3, ...;".
     */
    public static void setThumbContentDescription(View view, MediaItem mediaItem, int position,
            Context context, boolean isPlayIcon) {
        if (view == null || mediaItem == null) {
            GalleryLog.debug(TAG, "view = " + view + ", mediaItem = " + mediaItem);
            return;
        }
        String contentDescription = ImageUtils.generateImageDescription(mediaItem, context,
                isPlayIcon);
        if (!TextUtils.isEmpty(contentDescription)) {
            String desPlug = "";
            if (mediaItem instanceof GalleryMediaItem) {
                String des = ((GalleryMediaItem) mediaItem).getDescription();
                if (!TextUtils.isEmpty(des)) {
                    desPlug = des;
                }
            }
            contentDescription = String.format(Locale.ROOT, contentDescription, position) + ";"
                    + desPlug;
            view.setContentDescription(contentDescription);
        }
    }

    public static String generateImageDescription(MediaItem mediaItem, Context context,
                                                  boolean isPlayIcon) {
        // Returns an empty string when either argument is null or the item has no positive detail
        // time.
        if (mediaItem != null && context != null) {
            Pair<String, String> localizedType = getLocalizedType();
            // media type 4 is video
            boolean isVideo = mediaItem.getMediaType() == 4 ? true
                    : false;
            String typeStr = isVideo ? localizedType.first : localizedType.second;
            String duration = isVideo ? getDuration(mediaItem, context) : "";
            long time = mediaItem.getDetailShowTime();

            if (time > 0) {
                String stringTime = GalleryUtils.getSettingFormatShortDateDependLocal(context, time);
                String mime = GalleryUtils.getSettingFormatOnlyTime(context, time);
                String picture_collected = context.getString(R.string.picture_collected);
                String strUploading = context.getString(R.string.uploading);

                StringBuilder description = new StringBuilder();
                // title, timeDesc and description are the same builder, so each append extends one
                // string in the order written. That order is type and %d, then date and time after
                // any duration for non-keyguard items, then the uploading label.
                StringBuilder title = description.append(typeStr).append("%d");
                if (!(mediaItem instanceof KeyguardItem)) {
                    StringBuilder timeDesc = title.append(", ").append(duration).append(stringTime);
                    timeDesc.append(mime);
                }
                if (isPlayIcon) {
                    title.append(", ").append(strUploading);
                }
                if (mediaItem.isMyFavorite()) {
                    // The favorite label goes at the very front and the burst label at the very
                    // end, after all other parts.
                    description.insert(0, picture_collected);
                }
                if (mediaItem.isBurstCover()) {
                    description.append(context.getString(R.string.capture_mode_burst));
                }
                return description.toString();
            }
        }
        return "";
    }

    /**
     * Empty unless the item is an IVideo with a positive duration in seconds; that duration is
     * formatted and wrapped in the duration_new resource.
     */
    private static String getDuration(MediaItem mediaItem, Context context) {
        String duration = "";
        if (mediaItem instanceof IVideo && context != null) {
            int durationInSec = ((IVideo) mediaItem).getDurationInSec();
            if (durationInSec > 0) {
                String ts = Utils.getFormatTime(durationInSec, context, "ch_cm_cs");
                duration = String.format(Locale.ROOT, context.getString(R.string.duration_new), ts);
            }
        }
        return duration;
    }

    /**
     * Maps a lowercased language code to its video label and image label, in that order; an entry
     * is filled on first use and reused afterwards.
     */
    private static Map<String, String[]> sTypeMap = new HashMap<String, String[]>();

    /**
     * Returns the video label first and the image label second, taken from the cache for the
     * current default language, or loaded from resources and then cached.
     */
    public static Pair<String, String> getLocalizedType() {
        String languageStr = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String video, image;
        if (sTypeMap.containsKey(languageStr)) {
            video = sTypeMap.get(languageStr)[0];
            image = sTypeMap.get(languageStr)[1];
        } else {
            video = GalleryUtils.getString(R.string.list_all_video_title);
            image = GalleryUtils.getString(R.string.pictures);
            sTypeMap.put(languageStr, new String[] { video, image });
        }
        return new Pair<String, String>(video, image);
    }
}
