/*
 * Stand-in for the HiAI engine's VideoDecoder (com.huawei.hiai.aiengine.media, the maker's SDK):
 * reads a video's size, rotation and frame count, and hands its frames out as I420 bytes. The
 * frames come from the platform's MediaMetadataRetriever.
 */

package com.huawei.hiai.aiengine.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes the video of a file (from an offset, for a video inside a moving picture).
 */
public class VideoDecoder {
    private static final String TAG = "VideoDecoder";

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    private int videoWidth;

    private int videoHeight;

    private int videoRotation;

    private int frameCount;

    /** Layout of the frames handed out. */
    public enum OutputFormat {
        I420
    }

    /** Receives the decoded frames. */
    public interface Callback {
        void onFrameDone(byte[] frame, OutputFormat outputFormat);

        void onFinish();
    }

    /**
     * Opens the video that starts at offset in the file: 0 when it can be read, -1 otherwise.
     */
    public int init(String path, long offset) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        try (FileInputStream in = new FileInputStream(file)) {
            retriever.setDataSource(in.getFD(), offset, file.length() - offset);
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoRotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            frameCount = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open video failed");
            return -1;
        }
        return videoWidth > 0 && videoHeight > 0 ? 0 : -1;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Hands the first count frames to the callback, then calls onFinish().
     */
    public void decodeVideo(int count, OutputFormat outputFormat, Callback callback) {
        int total = Math.min(count, frameCount);
        for (int i = 0; i < total && !Thread.currentThread().isInterrupted(); i++) {
            Bitmap frame;
            try {
                frame = retriever.getFrameAtIndex(i);
            } catch (RuntimeException e) {
                Log.e(TAG, "decode frame failed: " + i);
                break;
            }
            if (frame == null) {
                break;
            }
            callback.onFrameDone(toI420(frame), outputFormat);
            frame.recycle();
        }
        callback.onFinish();
    }

    private static byte[] toI420(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int frameSize = width * height;
        byte[] yuv = new byte[frameSize * 3 / 2];
        int uIndex = frameSize;
        int vIndex = frameSize + frameSize / 4;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = argb[row * bitmap.getWidth() + col];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                yuv[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    yuv[uIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[vIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
