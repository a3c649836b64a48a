/*
 * Periodic job that takes one bitmap reference from the shared cache reference queue on each run
 * and recycles the bitmap if it is still reachable and not yet recycled; BitmapLruCache schedules
 * it every five seconds when it first creates that queue.
 */
package unnamed;

import android.graphics.Bitmap;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

import java.lang.ref.Reference;

class BitmapRecycleTask implements Runnable {
    final ImageFrameLoader.BitmapLruCache cache;
    BitmapRecycleTask(ImageFrameLoader.BitmapLruCache bitmapLruCache) {
        cache = bitmapLruCache;
    }

    @Override
    public void run() {
        LoggerEx.i(ImageFrameLoader.tag, "getReferenceQueue recycle bitmap pool, size="
                + ImageFrameLoader.bitmapPool.size());
        try {
            Reference<? extends Bitmap> ref =
                    ImageFrameLoader.BitmapLruCache.referenceQueue.remove();
            if (ref == null) {
                return;
            }

            Bitmap bmp = ref.get();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (InterruptedException e) {
            LoggerEx.e(ImageFrameLoader.tag, "getReferenceQueue error", e);
        }
    }
}
