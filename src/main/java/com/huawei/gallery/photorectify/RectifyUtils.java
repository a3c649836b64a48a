package com.huawei.gallery.photorectify;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of document rectification. A rectified photo is a JPEG file that carries its original
 * picture as a second JPEG behind the first; the rectify offset is where that second one starts.
 */
public class RectifyUtils {
    private static final String TAG = LogTags.getAppTag("RectifyUtils");
    private static final int MARKER = 0xFF;
    private static final int END_OF_IMAGE = 0xD9;
    private static final int START_OF_IMAGE = 0xD8;
    private static final int POINT_COUNT = 4;

    private RectifyUtils() {
    }

    /**
     * The rectify feature is built in, so photos that carry an original are shown as rectify
     * photos.
     */
    public static boolean isRectifyNativeSupport() {
        return true;
    }

    /**
     * The offset of the original picture in the file at path: the byte after the first image's
     * end marker where a second image starts. 0 when the file holds one image or can't be read.
     */
    public static int getRectifyOffset(String path) {
        if (path == null) {
            return 0;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            // Remembers the last bytes read, so an end marker followed by a start marker is found.
            int[] last = new int[3];
            int offset = 0;
            int value;
            while ((value = in.read()) != -1) {
                offset++;
                if (last[0] == MARKER && last[1] == END_OF_IMAGE && last[2] == MARKER && value == START_OF_IMAGE) {
                    return offset - 2;
                }
                last[0] = last[1];
                last[1] = last[2];
                last[2] = value;
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "getRectifyOffset failed: " + e.getClass().getSimpleName());
        }
        return 0;
    }

    /**
     * Turns border points in pixels of an image of size {width, height} into fractions of that
     * size, as RectBounds holds them.
     */
    public static float[] getScanBoundF(int[] size, int[] border) {
        float[] bounds = new float[POINT_COUNT * 2];
        if (size == null || size.length < 2 || size[0] <= 0 || size[1] <= 0 || border == null
                || border.length < bounds.length) {
            return bounds;
        }
        for (int index = 0; index < POINT_COUNT; index++) {
            bounds[index * 2] = (float) border[index * 2] / size[0];
            bounds[index * 2 + 1] = (float) border[index * 2 + 1] / size[1];
        }
        return bounds;
    }
}
