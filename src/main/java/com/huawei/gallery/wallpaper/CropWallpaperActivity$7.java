package com.huawei.gallery.wallpaper;

import android.graphics.Bitmap;

import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;

class CropWallpaperActivity$7 implements FutureListener<Bitmap> {
    final CropWallpaperActivity this$0;

    CropWallpaperActivity$7(CropWallpaperActivity cropWallpaperActivity) {
        this.this$0 = cropWallpaperActivity;
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        // A null future returns early and leaves mLoadBitmapTask set.
        if (future == null) {
            GalleryLog.error(CropWallpaperActivity.TAG, "error future is null");
            return;
        }
        this.this$0.mLoadBitmapTask = null;
        Bitmap bitmap = future.get();
        // A cancelled load's bitmap is recycled, not posted. A null bitmap from a load that was
        // not cancelled is still sent as message 2.
        if (future.isCancelled()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }
        GalleryLog.debug(CropWallpaperActivity.TAG, "future is not cancelled.");
        this.this$0.mMainHandler.sendMessage(this.this$0.mMainHandler.obtainMessage(2, bitmap));
    }
}
