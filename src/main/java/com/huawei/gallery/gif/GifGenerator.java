/*
 * Encodes the bitmaps given to setBitmapList into a GIF file at a path, 200 ms per frame,
 * reporting progress to a listener after each frame. A cancel flag, cleared by setBitmapList and
 * raised by cancelJob, is checked between frames. genGif returns false without creating an encoder
 * for an empty path, a null listener or an empty list.
 */
package com.huawei.gallery.gif;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SaveVideoAndGifUtils;

import java.io.File;
import java.util.List;

public class GifGenerator {

    private static final String TAG = LogTags.getEditorTag(GifGenerator.class
            .getSimpleName());

    private List<Bitmap> mBitmapList;

    private boolean mCanceled;

    private static final int DELAY_TIME = 200;

    private static final int GIF_ADD_FRAME_WEIGHT = 1;

    public void setBitmapList(List<Bitmap> bitmapList) {
        mBitmapList = bitmapList;
        mCanceled = false;
    }

    public void cancelJob() {
        mCanceled = true;
    }

    /**
     * Progress after frame i is offset + i: with offset 50 the third frame reports 53 of
     * maxProgress. Returns true once every frame has gone to the encoder and it has been finished.
     */
    public boolean genGif(String path, int offset, int maxProgress,
            SaveVideoAndGifUtils.SaveVideoOrGifProgressListener listener) {
        if (TextUtils.isEmpty(path)) {
            GalleryLog.error(TAG, "empty filePath");
            return false;
        }
        if (listener == null) {
            GalleryLog.error(TAG, "SaveVideoOrGifProgressListener is null");
            return false;
        }
        if ((mBitmapList == null) || mBitmapList.isEmpty()) {
            GalleryLog.error(TAG, "bitmapList is empty");
            return false;
        }
        CosplayGifEncoder encoder = new CosplayGifEncoder();
        encoder.start(path);
        // Set after start and before the first frame, so it applies to every frame.
        encoder.setDelay(DELAY_TIME);
        int i = 1;
        for (Bitmap b : mBitmapList) {
            // Checked before each frame, so a cancel stops before the next frame, closes the encoder
            // and removes the partial file.
            if (mCanceled) {
                encoder.finishEncoder();
                if (!new File(path).delete()) {
                    GalleryLog.error(TAG, "delete canceled gif failed");
                }
                return false;
            }
            long start = System.currentTimeMillis();
            encoder.addFrame(b);
            listener.progress(offset + GIF_ADD_FRAME_WEIGHT * i, maxProgress,
                    false);
            i++;
            long end = System.currentTimeMillis();
            GalleryLog.debug(TAG, "process i cost " + i + " " + (end - start));
        }
        encoder.finishEncoder();
        return true;
    }
}
