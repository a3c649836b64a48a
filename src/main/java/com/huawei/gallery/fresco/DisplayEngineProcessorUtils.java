/*
 * A static helper that runs display-engine micro-thumbnail processing on a bitmap when the engine
 * is enabled, inside a trace section. Runtime and display-engine exceptions are logged and
 * swallowed, so a processing error does not abort the calling postprocessor.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.exception.DisplayEngineProcessThumbnailException;
import com.huawei.gallery.displayengine.DisplayEngine;

public final class DisplayEngineProcessorUtils {
    private static final String TAG = "DisplayEngineProcessorUtils";

    private DisplayEngineProcessorUtils() {
    }

    public static void processMicro(Bitmap tempBitmap, Bitmap srcBitmap, MediaItem mediaItem) {
        // Any null argument makes this a no-op and leaves the target bitmap unchanged.
        if (tempBitmap == null || srcBitmap == null || mediaItem == null) {
            GalleryLog.debug(TAG, "processMicro input contains null, return");
            return;
        }
        if (DisplayEngine.isDisplayEngineEnable()) {
            // The trace label records the target size, for example "processThumbnail 200x200".
            TraceControllerUtils.traceBegin("processThumbnail " + tempBitmap.getWidth()
                    + "x" + tempBitmap.getHeight());
            try {
                DisplayEngine.processThumbnail(DisplayEngine.ThumbnailType.MICRO,
                        tempBitmap, srcBitmap, mediaItem);
            } catch (RuntimeException e) {
                GalleryLog.error(TAG, "processThumbnail error:" + e.getMessage());
            } catch (DisplayEngineProcessThumbnailException e) {
                GalleryLog.error(TAG, "processThumbnail display engine error:" + e.getMessage());
            } finally {
                // traceEnd sits in finally, so the trace section opened above is closed even when
                // processing throws.
                TraceControllerUtils.traceEnd();
            }
        }
    }
}
