/*
 * Turns the device's current wallpaper into an item whose thumbnail job reads the wallpaper
 * drawable from WallpaperManager. A bitmap-backed wallpaper is returned as its own bitmap; any
 * other drawable is painted into a square bitmap of the type's target size. There is no large
 * image: requesting one throws.
 */
package com.android.gallery3d.data.image;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;

/**
 * The current wallpaper of the device as an item ("/virtual/image/wallpaper").
 */
public class WallpaperImage extends MediaItem {
    private static final String TAG = LogTags.getAppTag("WallpaperImage");

    private final GalleryApp mApplication;

    public WallpaperImage(Path path, GalleryApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(final int type) {
        return new BaseJob<Bitmap>() {
            @Override
            public Bitmap run(ThreadPool.JobContext jc) {
                Drawable drawable;
                try {
                    // Reading the wallpaper may be refused with SecurityException, which is logged
                    // and treated as no picture.
                    drawable = WallpaperManager.getInstance(mApplication.getAndroidContext())
                            .getDrawable();
                } catch (SecurityException e) {
                    GalleryLog.warning(TAG, "cannot read the wallpaper: " + e.getMessage());
                    return null;
                }
                if (drawable == null || jc.isCancelled()) {
                    return null;
                }
                if (drawable instanceof BitmapDrawable) {
                    // Returned at its own size, not scaled to the target size, and it is the same
                    // bitmap object the drawable holds.
                    return ((BitmapDrawable) drawable).getBitmap();
                }
                int size = getTargetSize(type);
                // For example, a target size of 512 gives a 512 x 512 ARGB_8888 bitmap, and the
                // drawable is stretched over all of it whatever its own aspect ratio.
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, size, size);
                drawable.draw(new Canvas(bitmap));
                return bitmap;
            }

            @Override
            public String workContent() {
                return "read the wallpaper";
            }
        };
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        throw new UnsupportedOperationException("no large image of the wallpaper");
    }
}
