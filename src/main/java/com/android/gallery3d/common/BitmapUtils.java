package com.android.gallery3d.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Optional;

/**
 * Bitmap helpers: rotate, scale, crop, round, compress, sample sizes and video frames.
 */
public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private static final int DEFAULT_JPEG_QUALITY = 90;

    private static final int FULL_QUALITY = 100;

    private static final String JPEG_MIME_TYPE = "image/jpeg";

    private BitmapUtils() {
    }

    /**
     * Options for a plain full-colour decode.
     */
    public static BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * The bitmap turned clockwise by rotation degrees (the source itself for 0); recycle frees the
     * source when a new bitmap was made.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation, boolean recycle) {
        if (source == null || rotation % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * The bitmap scaled by scale (null for a null bitmap or a scale that leaves no pixel).
     */
    public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        if (width <= 0 || height <= 0) {
            return null;
        }
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * The bitmap scaled by scale and turned by rotation degrees.
     */
    public static Optional<Bitmap> resizeBitmapByScaleAndRotation(Bitmap bitmap, float scale, int rotation,
            boolean recycle) {
        return Optional.ofNullable(resizeBitmapByScale(bitmap, scale, recycle)).map(scaled -> rotateBitmap(scaled,
                rotation, recycle || scaled != bitmap));
    }

    /**
     * The bitmap scaled to exactly width x height.
     */
    public static Optional<Bitmap> resizeBitmapByResolution(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return Optional.empty();
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return Optional.of(bitmap);
        }
        Bitmap target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && target != bitmap) {
            bitmap.recycle();
        }
        return Optional.of(target);
    }

    /**
     * A size x size square from the middle of the bitmap, scaled so the short side fills it.
     */
    public static Optional<Bitmap> resizeAndCropCenter(Bitmap bitmap, int size, boolean recycle) {
        return resizeAndCropCenter(bitmap, size, size, recycle);
    }

    /**
     * A width x height part from the middle of the bitmap, scaled so that it covers the target.
     */
    public static Optional<Bitmap> resizeAndCropCenter(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return Optional.empty();
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == width && h == height) {
            return Optional.of(bitmap);
        }
        float scale = Math.max((float) width / w, (float) height / h);
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.translate((width - Math.round(w * scale)) / 2f, (height - Math.round(h * scale)) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return Optional.of(target);
    }

    /**
     * The bitmap scaled and centre-cropped to targetWidth x targetHeight; the source itself when it
     * already has that size.
     */
    public static Bitmap scaleBitmap(Bitmap source, int targetHeight, int targetWidth) {
        if (source == null || (source.getWidth() == targetWidth && source.getHeight() == targetHeight)) {
            return source;
        }
        return resizeAndCropCenter(source, targetWidth, targetHeight, false).orElse(source);
    }

    /**
     * The centre of a cropWidth x cropHeight rectangle that lies inside the bitmap and is as close
     * as it can be to the faces' centre (the bitmap's centre when there are no faces).
     */
    public static Point getCropRectCenter(int bitmapWidth, int bitmapHeight, Point facesCenter, int cropWidth,
            int cropHeight) {
        int x = facesCenter == null ? bitmapWidth / 2 : facesCenter.x;
        int y = facesCenter == null ? bitmapHeight / 2 : facesCenter.y;
        int halfWidth = cropWidth / 2;
        int halfHeight = cropHeight / 2;
        x = Utils.clamp(x, halfWidth, Math.max(halfWidth, bitmapWidth - (cropWidth - halfWidth)));
        y = Utils.clamp(y, halfHeight, Math.max(halfHeight, bitmapHeight - (cropHeight - halfHeight)));
        return new Point(x, y);
    }

    /**
     * A round picture cut from the middle of the bitmap.
     */
    public static Optional<Bitmap> createCircleImage(Bitmap source) {
        if (source == null) {
            return Optional.empty();
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return Optional.of(target);
    }

    /**
     * The bitmap with its corners rounded by radius pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap source, float radius) {
        if (source == null) {
            return null;
        }
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return target;
    }

    public static ColorSpace getColorSpace(Bitmap bitmap) {
        ColorSpace colorSpace = bitmap == null ? null : bitmap.getColorSpace();
        return colorSpace != null ? colorSpace : ColorSpace.get(ColorSpace.Named.SRGB);
    }

    /**
     * Whether a document photo of this type (mime type or file name) can be rectified: JPEG only.
     */
    public static boolean isRectifySupported(String mimeTypeOrPath) {
        if (TextUtils.isEmpty(mimeTypeOrPath)) {
            return false;
        }
        String value = mimeTypeOrPath.toLowerCase(Locale.ROOT);
        return JPEG_MIME_TYPE.equals(value) || value.endsWith(".jpg") || value.endsWith(".jpeg");
    }

    /**
     * The width and height stored in the image file's header ({0, 0} when it can't be read).
     */
    public static int[] getImageSizeBound(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.decodeFile(path, options);
        }
        return new int[] {Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * The largest power of two not above 1 / scale (at least 1).
     */
    public static int computeSampleSizeLarger(float scale) {
        int initialSize = (int) Math.floor(1f / scale);
        if (initialSize <= 1) {
            return 1;
        }
        return Integer.highestOneBit(initialSize);
    }

    /**
     * The largest power of two sample size that keeps the shorter side at least minSideLength.
     */
    public static int computeSampleSizeShorter(int width, int height, int minSideLength) {
        int shorter = Math.min(width, height);
        if (minSideLength <= 0 || shorter <= minSideLength) {
            return 1;
        }
        return Integer.highestOneBit(shorter / minSideLength);
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        return compressToBytes(bitmap, DEFAULT_JPEG_QUALITY);
    }

    /**
     * The bitmap as JPEG bytes of the given quality.
     */
    public static byte[] compressToBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        compressToJpeg(bitmap, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Writes the bitmap as JPEG; a quality outside 0..100 takes the default.
     */
    public static void compressToJpeg(Bitmap bitmap, int quality, OutputStream out) {
        if (bitmap == null || out == null) {
            return;
        }
        int q = quality < 0 || quality > FULL_QUALITY ? DEFAULT_JPEG_QUALITY : quality;
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
    }

    public static byte[] compressToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, FULL_QUALITY, stream);
        }
        return stream.toByteArray();
    }

    public static void recycleSilently(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        try {
            bitmap.recycle();
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "recycle fail: " + e.getClass().getSimpleName());
        }
    }

    /**
     * A frame from the middle of the video.
     */
    public static Optional<Bitmap> createVideoThumbnail(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return Optional.empty();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeUs = Utils.parseLongSafely(duration, 0L) * 1000L / 2;
            return Optional.ofNullable(retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "createVideoThumbnail fail: " + e.getClass().getSimpleName());
            return Optional.empty();
        } finally {
            release(retriever);
        }
    }

    /**
     * The video frame at timeUs scaled to width x height.
     */
    public static Optional<Bitmap> getVideoThumbnailWithTimestamp(String filePath, long timeUs, int width,
            int height) {
        if (TextUtils.isEmpty(filePath)) {
            return Optional.empty();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            return getVideoThumbnailWithTimestamp(retriever, filePath, timeUs, width, height);
        } finally {
            release(retriever);
        }
    }

    /**
     * As above with a retriever of the caller; an empty path reads the retriever's current source.
     */
    public static Optional<Bitmap> getVideoThumbnailWithTimestamp(MediaMetadataRetriever retriever, String filePath,
            long timeUs, int width, int height) {
        if (retriever == null) {
            return Optional.empty();
        }
        try {
            if (!TextUtils.isEmpty(filePath)) {
                retriever.setDataSource(filePath);
            }
            Bitmap frame = retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                    width, height);
            return Optional.ofNullable(frame);
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "getVideoThumbnailWithTimestamp fail: " + e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            GalleryLog.warning(TAG, "release retriever fail");
        }
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        return config == null || config == Bitmap.Config.HARDWARE ? Bitmap.Config.ARGB_8888 : config;
    }
}
