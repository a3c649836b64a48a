/*
 * Receives the result of the asynchronous preview bitmap load and posts the bitmap to the
 * activity's main handler as MSG_BITMAP_LOADED, so it is handled on that handler's thread.
 */
package com.huawei.gallery.wallpaper;

import android.graphics.Bitmap;

import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;

class CropWallpaperActivityPreviewLoadListener implements FutureListener<Bitmap> {
    final CropWallpaperActivity activity;

    CropWallpaperActivityPreviewLoadListener(CropWallpaperActivity cropWallpaperActivity) {
        this.activity = cropWallpaperActivity;
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        if (future == null) {
            GalleryLog.error(CropWallpaperActivity.TAG, "error future is null");
            return;
        }
        // The activity's task reference is cleared first, for both cancelled and completed loads,
        // so it no longer points at a finished task.
        this.activity.mLoadBitmapTask = null;
        Bitmap bitmap = future.get();
        // A cancelled load's bitmap is recycled, not posted. A null bitmap from a load that was
        // not cancelled is still sent as MSG_BITMAP_LOADED.
        if (future.isCancelled()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }
        GalleryLog.debug(CropWallpaperActivity.TAG, "future is not cancelled.");
        this.activity.mMainHandler.sendMessage(this.activity.mMainHandler.obtainMessage(CropWallpaperActivity.MSG_BITMAP_LOADED, bitmap));
    }
}
