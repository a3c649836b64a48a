/*
 * Image capability interface: support for GIF or video export, and region decoding from a byte
 * range.
 */
package com.android.gallery3d.data;

import android.graphics.BitmapRegionDecoder;

import com.android.gallery3d.util.ThreadPool;

public interface IImage {
    public boolean supportExportGifOrVideo();

    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage(byte[] array, int offset, int length);
}
