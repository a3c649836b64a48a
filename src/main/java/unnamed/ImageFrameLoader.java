/*
 * Loads video preview frames for views through three tiers: an in-memory LRU of bitmaps keyed by
 * context and request key, JPEG files saved earlier on disk, and finally a decode from the video
 * through GifCodecController, which also writes the JPEG. Loaded frames are put in the LRU;
 * bitmaps leaving it go, if mutable, into a static weak-reference pool that later JPEG decodes
 * reuse through inBitmap, while immutable ones are recycled. A background task, started when the
 * first bitmap is pooled, drains the reference queue. release drops the listener, cancels async
 * image tasks, empties the cache and frees the codec.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.view.View;

import androidx.collection.LruCache;

import com.huawei.himovie.fastpreviewframe.R;
import com.huawei.himovie.fastpreviewframe.abilityutils.FileUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.ResUtils;
import com.huawei.himovie.fastpreviewframe.api.bean.VideoInfo;
import com.huawei.himovie.fastpreviewframe.impl.imageloader.AbsImageAsyncTask;
import com.huawei.himovie.fastpreviewframe.impl.utils.GifUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ImageCacheManager;
import com.huawei.himovie.fastpreviewframe.impl.utils.VideoUriUtils;
import com.huawei.hvi.ability.util.concurrent.ThreadPoolUtil;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ImageFrameLoader {
    /**
     * Shared by every loader instance; holds evicted mutable bitmaps weakly so the pool does not
     * keep them alive, and getReusedBitmap prunes entries the GC has cleared.
     */
    final static Set<WeakReference<Bitmap>> bitmapPool =
            Collections.synchronizedSet(new HashSet<WeakReference<Bitmap>>());
    static private final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Cache budget in KB: an eighth of the heap, capped at 2048. A 256 MB heap gives 262144/8 =
     * 32768, so the cap of 2048 applies.
     */
    static private final int cacheSizeKb = Math.min(maxMemoryKb / 8, 2 * 1024);
    private final GifCodecController gifController = new GifCodecController();
    private final LruCache<String, Bitmap> bitmapCache = new BitmapLruCache(cacheSizeKb);

    private FrameLoaderListener listener;
    /**
     * Target thumbnail edge in pixels, used as the fallback decode size and as the divisor for the
     * sample size.
     */
    private final int thumbSize = ResUtils.getDimensionPixelOffset(R.dimen.local_play_dp_44);

    public ImageFrameLoader(FrameLoaderListener listener) {
        this.listener = listener;
    }

    private synchronized void cancelAsyncTasks() {
        AbsImageAsyncTask.cancelAll();
    }

    public interface FrameLoaderListener {
        void onVideoInfo(VideoInfo videoInfo);

        void onDataSource(String dataSource);
    }

    public void release() {
        LoggerEx.i(tag, "releaseAll");
        // Nulling the listener first means later setDataSource calls no longer notify it.
        listener = null;

        // 2.release all task
        cancelAsyncTasks();
        // 3.clear cache
        bitmapCache.evictAll();
        // 4.release codec
        gifController.release();
    }

    static final String tag = "<PREVIEW>ImageFrameLoader";

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (bitmap.isRecycled()) {
            LoggerEx.e(tag, "addBitmapToCache, key: " + key + ",bitmap=" + bitmap + "recycle!", new Exception());
            return;
        }

        // Cache access locks the cache itself because callers such as getFirstFrame and
        // loadFrameBitmapByTime do not hold the loader lock.
        synchronized (bitmapCache) {
            LoggerEx.d(tag, "addBitmapToCache, key: " + key + ",bitmap=" + bitmap
                    + ",w*h=" + bitmap.getWidth() + "*" + bitmap.getHeight());
            bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Keys the frame by the context's hash plus path and time, so each context caches its own
     * copy; a miss decodes the frame and caches it, and a null result is not cached.
     */
    public Bitmap getFirstFrame(String filePath, int width, int height, int time, Context context) {
        String vKey = getContextKey(context);
        String lruKey = buildCacheKey(filePath + "_" + time, vKey);
        Bitmap bmp = getBitmapFromCache(lruKey);
        if (bmp == null) {
            LoggerEx.d(tag, "getFirstFrame, path: " + filePath);
            bmp = getBitmap(filePath, width, height, time, true);
            addBitmapToCache(lruKey, bmp);
        }
        return bmp;
    }

    private Bitmap getBitmapFromCache(String lruKey) {
        synchronized (bitmapCache) {
            Bitmap bmp = bitmapCache.get(lruKey);
            if (bmp != null) {
                LoggerEx.d(tag, "getBitmapFromCache hit bitmap=" + bmp + ",cache size:" + bitmapCache.size());
                return bmp;
            }
            return null;
        }
    }

    /**
     * Load frame bitmap from the memory cache or the jpg file cache and deliver it.
     */
    public synchronized void loadFrameBitmapByTimeAsync(FrameRequest request, FrameCallback callback) {
        // Only the memory cache and the saved JPEG are tried here; a frame never decoded before
        // yields onFrameFailed rather than a video decode.
        final String vKey = getViewKey(request.getImageView());
        String lruKey = buildCacheKey(request.getKey(), vKey);
        Bitmap bmp = getBitmapFromCache(lruKey);
        if (bmp == null) {
            // Try the jpg file cache
            bmp = getFrameByJpgFromFile(request.getPath(),
                    request.getWidth(), request.getHeight(),
                    request.getTimeMs());
            // A JPEG hit is cached under the same key, so the next request for it is served from
            // memory.
            deliverBitmap(bmp, request, getViewKey(request.getImageView()), callback);
        } else {
            LoggerEx.d(tag, "loadFrameBitmapByTimeAsync hit cache: " + request.getPath());
            callback.onFrameLoaded(request, bmp);
        }
    }

    public void loadFrameBitmapByTime(FrameRequest request, FrameCallback callback) {
        final String vKey = getViewKey(request.getImageView());
        String lruKey = buildCacheKey(request.getKey(), vKey);
        Bitmap bmp = getBitmapFromCache(lruKey);
        if (bmp == null) {
            LoggerEx.d(tag, "loadFrameBitmapByTime, path: " + request.getPath());
            // On a miss this may open and decode the video on the calling thread.
            bmp = getBitmap(request.getPath(),
                    request.getWidth(),
                    request.getHeight(),
                    request.getTimeMs(),
                    true);
            deliverBitmap(bmp, request, vKey, callback);
        } else {
            LoggerEx.d(tag, "loadFrameBitmapByTime hit cache of lru: " + request.getPath());
            callback.onFrameLoaded(request, bmp);
        }
    }

    /**
     * Get bitmap from jpg file.
     */
    private Bitmap getFrameByJpgFromFile(String path, int width, int height, int time) {
        LoggerEx.i(tag, "getFrameByJpgFromFile, time: " + time + ",width=" + width);
        Bitmap bmp = null;

        // Get jpg
        final String jpgUri = GifUtils.buildTargetFileUri(path, width, height, time);
        // No saved file means null, so callers fall back to decoding or report failure.
        boolean exist = FileUtils.isFileExists(jpgUri);
        if (!exist) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // 1.first query bitmap size
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(jpgUri, options);
            // A failed bounds decode leaves outWidth at 0 or below; assuming a thumbSize square
            // then makes the sample size 1 and gives the pool lookup a real size.
            if (options.outWidth <= 0) {
                options.outWidth = thumbSize;
                options.outHeight = thumbSize;
                LoggerEx.w(tag, "decodeFile error use default size!");
            }

            // 2.calculate sample size
            options.inSampleSize = options.outWidth / thumbSize;

            // 3.real decode with bitmap
            options.inJustDecodeBounds = false;
            // Mutable output lets the bitmap enter the reuse pool once it leaves the LRU, since
            // recycleToPool pools only mutable bitmaps. The sample size above is integer division:
            // with a thumbSize of 132, a 320-wide JPEG gives 2 and a 100-wide one gives 0, which
            // BitmapFactory treats as no subsampling.
            options.inMutable = true;

            // 4.get reusable bitmap to reduce GC
            options.inBitmap = getReusedBitmap(options.outWidth, options.outHeight, options.inSampleSize);
            // Decodes into a pooled bitmap when getReusedBitmap found one of the expected sampled
            // size, otherwise into a new allocation.
            bmp = BitmapFactory.decodeFile(jpgUri, options);

            LoggerEx.d(tag, "decodeFile output end w*h" + options.outWidth + "*"
                    + options.outHeight + ",vs size=" + thumbSize + ",inBitmap=" + options.inBitmap
                    + ",out bitmap=" + bmp);

            // A failed decode into a reused bitmap recycles that bitmap, which is already out of
            // the pool, and retries into a fresh allocation.
            if (bmp == null && options.inBitmap != null) {
                LoggerEx.w(tag, "reuse failed, try another decode!");
                if (!options.inBitmap.isRecycled()) {
                    options.inBitmap.recycle();
                }

                options.inBitmap = null;
                bmp = BitmapFactory.decodeFile(jpgUri, options);
            }
        } catch (Exception e) {
            LoggerEx.e(tag, "error", e);
        }

        return bmp;
    }

    /**
     * Looks for a pooled bitmap matching the sampled output: 320x180 with sample size 2 asks for
     * 160x90. A match needs equal width and height and enough allocated bytes for w*h at the
     * format's bits per pixel; it is removed from the pool so two decodes never share it. Cleared
     * references met on the way are dropped.
     */
    private Bitmap getReusedBitmap(int w, int h, int sampleSize) {
        Bitmap reusedBmp = null;
        if (sampleSize > 1) {
            w /= sampleSize;
            h /= sampleSize;
        }

        // Iterating a synchronized set requires holding its lock by hand.
        synchronized (bitmapPool) {
            LoggerEx.i(tag, "getReusedBitmap pool2 size=" + bitmapPool.size());
            Iterator<WeakReference<Bitmap>> iter = bitmapPool.iterator();
            while (iter.hasNext()) {
                WeakReference<Bitmap> itemWeak = iter.next();
                Bitmap item = itemWeak.get();

                if (item == null) {
                    iter.remove();
                    continue;
                }

                if (w == item.getWidth() && h == item.getHeight() && w * h
                        * ImageFormat.getBitsPerPixel(4)
                        / Byte.SIZE <= item.getAllocationByteCount()) {
                    iter.remove();
                    reusedBmp = item;
                    break;
                }
            }
        }

        return reusedBmp;
    }

    /**
     * LRU whose sizes and budget are in KB and whose removed entries feed the shared reuse pool.
     */
    static class BitmapLruCache extends LruCache<String, Bitmap> {
        BitmapLruCache(int cacheSize) {
            super(cacheSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return sizeOfBitmap(key, bitmap);
        }

        protected int sizeOfBitmap(String key, Bitmap bitmap) {
            // Approximate KB per bitmap, truncated: 1280 row bytes by 180 rows is 230400/1024 =
            // 225.
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            recycleToPool(evicted, key, oldValue, newValue);
        }

        /**
         * Runs for evictions, explicit removals and replacements alike. Already recycled bitmaps
         * are only logged; mutable ones are pooled through a weak reference registered on the
         * queue, and immutable ones are recycled at once.
         */
        protected void recycleToPool(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            Bitmap bitmap = oldValue;
            if (bitmap.isRecycled()) {
                LoggerEx.w(tag, "entryRemoved= key=" + key
                        + ",mutable=" + bitmap.isMutable()
                        + ",recycled!");
            } else {
                LoggerEx.d(tag, "entryRemoved= key=" + key
                        + ",mutable=" + bitmap.isMutable()
                        + ",bitmap old=" + bitmap
                        + ",new=" + newValue
                        + ",evicted=" + evicted
                        + ",cacheSize=" + cacheSizeKb
                        + ",mem/8=" + (maxMemoryKb / 8)
                        + ",bitmap size=" + (bitmap.getRowBytes() * bitmap.getHeight() / 1024)
                        + ",alloc size=" + bitmap.getAllocationByteCount()
                        + ",pool size=" + bitmapPool.size());
                // Keep mutable bitmaps in the pool for reuse
                if (bitmap.isMutable()) {
                    bitmapPool.add(new WeakReference<>(bitmap, getReferenceQueue()));
                } else {
                    bitmap.recycle();
                }
            }
        }

        /**
         * Static, so it is shared by all cache instances.
         */
        static ReferenceQueue<Bitmap> referenceQueue;

        private ReferenceQueue<Bitmap> getReferenceQueue() {
            // The class lock ensures one queue is created and one recycle task is scheduled,
            // starting at once and repeating every 5000 ms.
            synchronized (BitmapLruCache.class) {
                if (referenceQueue == null) {
                    referenceQueue = new ReferenceQueue<>();
                    ThreadPoolUtil.scheduleAtFixedRate(new BitmapRecycleTask(this), 0, 5 * 1000, TimeUnit.MILLISECONDS);
                }

                return referenceQueue;
            }
        }
    }

    private String getViewKey(View view) {
        // The key is the view context's hashCode in hex, so views sharing a context share cache
        // entries; a null view would throw here.
        return Integer.toHexString(view.getContext().hashCode());
    }

    private String getContextKey(Context context) {
        return Integer.toHexString(context.hashCode());
    }

    private String buildCacheKey(String url, String viewKey) {
        // The key is the view key followed by the url with no separator: "1a2b" and "path_1000"
        // give "1a2bpath_1000".
        return new StringBuilder(viewKey).append(url).toString();
    }

    /**
     * Opens the codec only while it has none, so the first path per loader wins, and the listener
     * is told only then.
     */
    public synchronized void setDataSource(String path) {
        if (gifController.getFfmpegVideoUtil() == null) {
            gifController.setDataSource(path);
            FrameLoaderListener frameLoaderListener = listener;
            if (frameLoaderListener != null) {
                frameLoaderListener.onDataSource(path);
            }
        }
    }

    public Bitmap getBitmap(String filePath, int widht, int height, int time, boolean addToCacheSize) {
        LoggerEx.i(tag, "getBitmap called: filePath: " + VideoUriUtils.transformPathForPrint(filePath) + ", time: " + time
                + ", hashCode: " + hashCode()
                + ",width=" + widht
                + ", height: " + height
                + ",addToCacheSize=" + addToCacheSize);
        Bitmap bitmap = getFrameByJpgFromFile(filePath, widht, height, time);
        if (null == bitmap) {
            // With width 0 no decode is tried, so a missing JPEG simply yields null.
            if (widht == 0) {
                LoggerEx.w(tag, "get from photos first frame file failed!");
                return null;
            }
            setDataSource(filePath);
            LoggerEx.d(tag, "getBitmap not exist in file, to decode" + ", time: " + time + ", addToCacheSize: "
                    + addToCacheSize);
            bitmap = gifController.decodeBitmapByTime(filePath, widht, height, time, addToCacheSize);
            if (addToCacheSize && bitmap != null) {
                String targetFileUri = GifUtils.buildTargetFileUri(filePath, widht, height, time);
                File file = new File(targetFileUri);
                // File length is turned into KB, rounding at 500 bytes: 1600 bytes gives 2100/1024
                // = 2, while 400 bytes gives 0.
                long lengthK = (file.length() + 500) / 1024;
                ImageCacheManager.getInstance()
                        .setCacheSize(ImageCacheManager.getInstance().getCacheSize() + lengthK);
                LoggerEx.i(tag, "file cache size: " + ImageCacheManager.getInstance().getCacheSize()
                        + "K,videoInfo:"
                        + VideoUriUtils.transformPathForPrint(filePath));
            }
        }
        return bitmap;
    }

    private void deliverBitmap(Bitmap bitmap, FrameRequest request, String vKey, FrameCallback callback) {
        // Only a non-null bitmap is cached; the callback may be null.
        if (bitmap != null) {
            String lruKey = buildCacheKey(request.getKey(), vKey);
            addBitmapToCache(lruKey, bitmap);
            if (callback != null) {
                callback.onFrameLoaded(request, bitmap);
            }
        } else if (callback != null) {
            callback.onFrameFailed(request);
        }
    }
}
