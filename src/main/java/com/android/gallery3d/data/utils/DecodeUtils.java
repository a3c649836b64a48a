package com.android.gallery3d.data.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.util.Size;

import com.android.gallery3d.data.BitmapPool;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Optional;

/**
 * Decodes bitmaps for thumbnails and tiles: sampled down to a target size, cancellable through
 * the job context, and read from the camera's cache of quick thumbnails (".cache" beside the
 * photo, and "latest" for the newest shot) when there is one.
 */
public final class DecodeUtils {
    private static final String TAG = LogTags.getAppTag("DecodeUtils");
    private static final String CACHE_DIR = ".cache";
    private static final String LATEST_DIR = "latest";

    private DecodeUtils() {
    }

    /**
     * Decodes the file descriptor; null when the job was cancelled or decoding failed.
     */
    public static Bitmap decode(ThreadPool.JobContext jc, FileDescriptor fd,
            BitmapFactory.Options options) {
        BitmapFactory.Options opts = options == null ? new BitmapFactory.Options() : options;
        if (jc != null && jc.isCancelled()) {
            return null;
        }
        return ensureGLCompatibleBitmap(BitmapFactory.decodeFileDescriptor(fd, null, opts));
    }

    /**
     * Decodes the file so that its shorter side stays at least minSize and its longer side comes
     * close to targetSize; ratio caps how much longer than the shorter side the longer side may
     * be before the bitmap is sampled by the longer side only.
     */
    public static Bitmap decodeThumbnail(String path, BitmapFactory.Options options, int minSize,
            int targetSize, float ratio) {
        BitmapFactory.Options opts = options == null ? new BitmapFactory.Options() : options;
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            opts.inJustDecodeBounds = false;
            return null;
        }
        int shortSide = Math.min(opts.outWidth, opts.outHeight);
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        boolean isLong = longSide > shortSide * ratio;
        while ((isLong ? longSide : shortSide) / (sample * 2) >= targetSize
                && shortSide / (sample * 2) >= minSize) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return ensureGLCompatibleBitmap(BitmapFactory.decodeFile(path, opts));
    }

    /**
     * Decodes the file with its longer side close to targetSize, for a thumbnail of the given
     * type.
     */
    public static Bitmap decodeThumbnailFitScreen(ThreadPool.JobContext jc, String path,
            BitmapFactory.Options options, int targetSize, int type) {
        if (jc != null && jc.isCancelled()) {
            return null;
        }
        GalleryLog.debug(TAG, "decode thumbnail of type " + type);
        return decodeThumbnail(path, options, 1, targetSize, 1f);
    }

    /**
     * Takes a bitmap of the pool that the file can be decoded into, when the pool holds one of
     * the file's size.
     */
    public static Optional<Bitmap> findCachedBitmap(BitmapPool pool, ThreadPool.JobContext jc,
            FileDescriptor fd, BitmapFactory.Options options) {
        if (pool == null || fd == null || options == null || (jc != null && jc.isCancelled())) {
            return Optional.empty();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inJustDecodeBounds = false;
        int sample = Math.max(1, options.inSampleSize);
        return pool.getBitmap(options.outWidth / sample, options.outHeight / sample);
    }

    /**
     * The size a width x height picture has when its longer side is scaled to targetSize; smaller
     * pictures keep their size.
     */
    public static Size calcThumbnailSize(int width, int height, int targetSize) {
        int longSide = Math.max(width, height);
        if (longSide <= targetSize || longSide <= 0) {
            return new Size(width, height);
        }
        float scale = (float) targetSize / longSide;
        return new Size(Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)));
    }

    /**
     * Returns a bitmap that a GL texture can take: an ARGB_8888 or RGB_565 copy of a bitmap in
     * another configuration, or the bitmap itself.
     */
    public static Bitmap ensureGLCompatibleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888
                || bitmap.getConfig() == Bitmap.Config.RGB_565) {
            return bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmap.recycle();
        return copy;
    }

    /**
     * Lets the bitmap decoded with the options be changed in place.
     */
    public static void setOptionsMutable(BitmapFactory.Options options) {
        options.inMutable = true;
    }

    /**
     * The camera's quick thumbnail of the file: "<folder>/.cache/<name>"; empty for no path.
     */
    public static Optional<String> getCachePath(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return Optional.empty();
        }
        File file = new File(filePath);
        return Optional.of(new File(new File(file.getParentFile(), CACHE_DIR), file.getName())
                .getPath());
    }

    public static Optional<Bitmap> decodeThumbnailFromCache(String cachePath) {
        if (cachePath == null || !new File(cachePath).exists()) {
            return Optional.empty();
        }
        return Optional.ofNullable(BitmapFactory.decodeFile(cachePath));
    }

    /**
     * Decodes the camera's quick thumbnail of the file; null when there is none.
     */
    public static Bitmap decodeFromCache(String filePath) {
        return getCachePath(filePath).flatMap(DecodeUtils::decodeThumbnailFromCache).orElse(null);
    }

    /**
     * Decodes the camera's thumbnail of its newest shot, "<folder>/latest/<name>"; null when
     * there is none.
     */
    public static Bitmap decodeFromCacheLatest(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        File file = new File(filePath);
        File latest = new File(new File(file.getParentFile(), LATEST_DIR), file.getName());
        return latest.exists() ? BitmapFactory.decodeFile(latest.getPath()) : null;
    }

    /**
     * Deletes the camera's quick thumbnail of the file, if there is one.
     */
    public static void deleteCacheFile(String filePath) {
        getCachePath(filePath).map(File::new).filter(File::exists).ifPresent(cache -> {
            if (!cache.delete()) {
                GalleryLog.warning(TAG, "cannot delete thumbnail cache");
            }
        });
    }

    /**
     * Decodes the bytes of a stored thumbnail; empty when they are no picture.
     */
    public static Optional<Bitmap> decodeKvBytes(byte[] data, BitmapFactory.Options options) {
        if (data == null || data.length == 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(BitmapFactory.decodeByteArray(data, 0, data.length, options));
    }

    public static BitmapRegionDecoder createBitmapRegionDecoder(ThreadPool.JobContext jc,
            byte[] bytes, int offset, int length, boolean shareable) {
        if (bytes == null || (jc != null && jc.isCancelled())) {
            return null;
        }
        try {
            return BitmapRegionDecoder.newInstance(bytes, offset, length, shareable);
        } catch (IOException | IllegalArgumentException e) {
            GalleryLog.warning(TAG, "cannot create region decoder: " + e.getMessage());
            return null;
        }
    }

    public static BitmapRegionDecoder createBitmapRegionDecoder(ThreadPool.JobContext jc,
            String filePath, boolean shareable) {
        if (filePath == null || (jc != null && jc.isCancelled())) {
            return null;
        }
        try {
            return BitmapRegionDecoder.newInstance(filePath, shareable);
        } catch (IOException | IllegalArgumentException e) {
            GalleryLog.warning(TAG, "cannot create region decoder: " + e.getMessage());
            return null;
        }
    }
}
