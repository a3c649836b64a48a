/*
 * Receives a frame request's result: the loaded bitmap, or a failure.
 */
package unnamed;

import android.graphics.Bitmap;

public interface FrameCallback {
    void onFrameLoaded(FrameRequest request, Bitmap bitmap);

    void onFrameFailed(FrameRequest request);
}
