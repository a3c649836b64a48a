package com.android.gallery3d.data.image;

import android.graphics.BitmapRegionDecoder;

import com.android.gallery3d.util.ThreadPool;

/**
 * Questions an image item answers about its kind and abilities, plus its file path and a job for
 * decoding large images.
 */
public interface IImage {
    /**
     * Check this image support to comment.
     * @return true if support to comment.
     */
    public boolean supportComment();
    /**
     * Check this image support to export.
     * @return true if support to export.
     */
    public boolean supportExportGifOrVideo();

    /**
     * Check if this image is 3d panorama image.
     * @return {@code true} if this image is 3d panorama image.
     *         {@code false} in other case.
     */
    public boolean is3dPanorama();

    /**
     * if this image is a VoiceImage.
     * @return is a voice image
     */
    boolean isVoiceImage();

    boolean isDrm();

    public boolean isSupportTranslateVoiceImageToVideo();

    /**
     * The region decoder comes from the returned job, not from this call.
     */
    ThreadPool.Job<BitmapRegionDecoder> requestLargeImage(byte[] originByteArray,
            int rotation, int picTrailOffset);
    String getFilePath();

}
