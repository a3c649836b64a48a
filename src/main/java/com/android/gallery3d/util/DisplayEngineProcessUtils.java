/*
 * Runs a thumbnail bitmap through the display engine when that engine is enabled. The call is
 * wrapped in a trace section, and its failures are logged rather than propagated.
 */
package com.android.gallery3d.util;

import android.graphics.Bitmap;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.exception.DisplayEngineProcessThumbnailException;
import com.huawei.gallery.displayengine.DisplayEngine;

public final class DisplayEngineProcessUtils {
    private static final String TAG = "DisplayEngineProcessUtils";

    private DisplayEngineProcessUtils() {
    }

    public static void processBitmapByDisplayEngine(DisplayEngine.ThumbnailType type, Bitmap bitmap,
                                                    Bitmap outBitmap, MediaItem mediaItem) {
        // Nothing happens for a null source or a disabled engine; outBitmap is passed on without
        // any check.
        if (bitmap == null || !DisplayEngine.isDisplayEngineEnable()) {
            return;
        }
        TraceControllerUtils.traceBegin("processBitmapByDisplayEngine type: " + type + ", " +
                bitmap.getWidth() + "x" + bitmap.getHeight());
        // The engine's own exception and any RuntimeException are both logged and swallowed, so
        // callers cannot tell whether processing ran; finally closes the trace in every case.
        try {
            DisplayEngine.processThumbnail(type, bitmap, outBitmap, mediaItem);
        } catch (DisplayEngineProcessThumbnailException e) {
            GalleryLog.error(TAG, "ScreenNailJob processThumbnail error:" + e.getMessage());
        } catch (RuntimeException e) {
            GalleryLog.error(TAG, "ScreenNailJob processThumbnail error:" + e.getMessage());
        } finally {
            TraceControllerUtils.traceEnd();
        }
    }
}
