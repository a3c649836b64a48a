/*
 * Stand-in for the device's CUVA HDR SDK (android.media.CuvaHdrTranscoderCallback on the maker's
 * devices): progress and result of a transcode.
 */

package android.media;

import android.net.Uri;

/**
 * Told about a running transcode: progress as done of total, the end with the source and output,
 * or an error that ends it.
 */
public interface CuvaHdrTranscoderCallback {
    void onUpdate(int done, int total);

    void onFinish(Uri source, Uri output);

    void onError(int errorCode, String errorMessage);
}
