/*
 * Stand-in for the HiAI engine's LivePhotoUtils (com.huawei.hiai.aiengine.media, the maker's SDK):
 * finds the video inside a moving picture, a JPEG file with an MP4 stream appended.
 */

package com.huawei.hiai.aiengine.media;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Moving picture helpers.
 */
public final class LivePhotoUtils {
    private static final String TAG = "LivePhotoUtils";

    private static final byte[] FTYP = {'f', 't', 'y', 'p'};

    private LivePhotoUtils() {
    }

    /**
     * The byte offset where the MP4 stream starts: the start of its first box, whose type "ftyp"
     * follows the 4-byte box size. 0 for a file that is a plain video or has no MP4 stream.
     */
    public static long getVideoOffset(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[64 * 1024];
            long position = 0;
            int matched = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                for (int i = 0; i < read; i++) {
                    matched = buffer[i] == FTYP[matched] ? matched + 1 : (buffer[i] == FTYP[0] ? 1 : 0);
                    if (matched == FTYP.length) {
                        long offset = position + i + 1 - FTYP.length - 4;
                        return Math.max(offset, 0);
                    }
                }
                position += read;
            }
        } catch (IOException e) {
            Log.e(TAG, "read file failed");
        }
        return 0;
    }
}
