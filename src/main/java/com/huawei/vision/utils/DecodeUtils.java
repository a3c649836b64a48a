package com.huawei.vision.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.android.gallery3d.util.GalleryLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;

/**
 * Decodes photos for the vision classifiers: large enough for the classifiers (the shorter side at
 * least the minimum size), no larger than needed, and caches the decoded image so the next pass
 * over the same photo skips the full decode.
 */
public final class DecodeUtils {
    private static final String TAG = "DecodeUtils";

    /** Longest side of a decoded image that is kept in the cache. */
    private static final int CACHE_MAX_SIZE = 2560;

    private static final int JPEG_QUALITY = 90;

    private DecodeUtils() {
    }

    /**
     * Decodes the image with the largest power-of-two sample size that keeps its shorter side at
     * least minSize. For a long panorama, whose shorter side is less than scaling times the longer
     * one, the longer side is kept at least maxSize instead, so the strip is not decoded huge.
     * Empty when the image cannot be decoded.
     */
    public static Optional<Bitmap> getBitmapByMinSize(FileDescriptor fd, BitmapFactory.Options options,
            int minSize, int maxSize, float scaling) {
        if (fd == null || options == null) {
            return Optional.empty();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inJustDecodeBounds = false;
        if (width <= 0 || height <= 0) {
            GalleryLog.info(TAG, "getBitmapByMinSize: not an image");
            return Optional.empty();
        }
        int shorter = Math.min(width, height);
        int longer = Math.max(width, height);
        boolean isPanorama = shorter < longer * scaling;
        int side = isPanorama ? longer : shorter;
        int bound = isPanorama ? maxSize : minSize;
        int sampleSize = 1;
        while (side / (sampleSize * 2) >= bound) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        return Optional.ofNullable(BitmapFactory.decodeFileDescriptor(fd, null, options));
    }

    /**
     * Scales the bitmap down so that its longer side is at most 2560 pixels, and writes the result
     * as key (a JPEG) into the cache folder on the handler's thread, or at once without a
     * handler.
     */
    public static Optional<Bitmap> getBitmapByMaxSize(Bitmap bitmap, String key, File cacheDir, Handler handler) {
        if (bitmap == null) {
            return Optional.empty();
        }
        Bitmap result = bitmap;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > CACHE_MAX_SIZE) {
            float scale = (float) CACHE_MAX_SIZE / longer;
            result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
        }
        if (cacheDir != null && key != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bytes);
            final File target = new File(cacheDir, key);
            final byte[] data = bytes.toByteArray();
            Runnable write = () -> writeCache(target, data);
            if (handler != null) {
                handler.post(write);
            } else {
                write.run();
            }
        }
        return Optional.of(result);
    }

    /**
     * Deletes the cached images in the folder: the files named after a photo's hash ("hash.jpg",
     * or "hash.jpg.tmp" while being written); other files of the folder are kept.
     */
    public static void deleteCacheFiles(File cacheDir) {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().matches("[0-9a-fA-F]+\\.jpg(\\.tmp)?") && !file.delete()) {
                GalleryLog.error(TAG, "delete cache failed");
            }
        }
    }

    private static void writeCache(File target, byte[] data) {
        File temp = new File(target.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            GalleryLog.error(TAG, "write cache failed");
            return;
        }
        if (!temp.renameTo(target)) {
            GalleryLog.error(TAG, "rename cache failed");
        }
    }
}
