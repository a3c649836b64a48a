/*
 * Stand-in for the device's CUVA HDR SDK (android.media.CuvaHdrUtils on the maker's devices).
 */

package android.media;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Tells HDR videos from SDR ones.
 */
public final class CuvaHdrUtils {
    private CuvaHdrUtils() {
    }

    /**
     * True for a video whose color transfer is an HDR one (PQ or HLG), as the container's metadata
     * reports it.
     */
    public static boolean isCuvaHDRVideo(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String transfer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COLOR_TRANSFER);
            return String.valueOf(MediaFormat.COLOR_TRANSFER_ST2084).equals(transfer)
                    || String.valueOf(MediaFormat.COLOR_TRANSFER_HLG).equals(transfer);
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is held after a failed release.
            }
        }
    }
}
