/*
 * Compresses a private copy of a bitmap into JPEG or PNG bytes on a background thread and stores
 * them in the key-value thumbnail store under a key built from a KvParameter. The constructor
 * copies the bitmap on the caller's thread. run() hands the work to a single shared worker thread,
 * and that task calls cacheThumbnail and then recycles the copy. With one worker thread, pushes
 * from all instances are processed one after another in submission order.
 */
package com.android.gallery3d.data;

import android.graphics.Bitmap;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.kvdb.PathKeyGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCachePusher {
    private static final int SIZE = 65536;
    static final String TAG = LogTags.getAppTag("ImageCachePusher");
    /**
     * Shared by all instances; a fixed pool of one thread means compress-and-insert jobs never run
     * concurrently.
     */
    static ExecutorService mThreadPool = Executors.newFixedThreadPool(1);
    Bitmap mBitmap;
    ThreadPool.JobContext mContext;
    boolean mIsJpeg;
    boolean mIsLocalVideo;
    KvParameter mkvParameter;

    ImageCachePusher(Bitmap photoCache, boolean isPhotoLocalVideo,
            ThreadPool.JobContext context, boolean isJpeg, KvParameter kvParameter) {
        TraceControllerUtils.beginSection("PhotoCachePusher copy bitmap");
        // A mutable copy is taken so the caller can reuse or recycle its own bitmap while the
        // background task still reads this one.
        this.mBitmap = photoCache.copy(photoCache.getConfig(), true);
        TraceControllerUtils.endSection();
        this.mIsLocalVideo = isPhotoLocalVideo;
        this.mContext = context;
        this.mIsJpeg = isJpeg;
        this.mkvParameter = kvParameter;
    }

    ImageCachePusher(Bitmap photoCache, boolean isPhotoLocalVideo, KvParameter kvParameter) {
        // Defaults to the stub job context and JPEG encoding for callers without their own job
        // context.
        this(photoCache, isPhotoLocalVideo, ThreadPool.JOB_CONTEXT_STUB, true, kvParameter);
    }

    public void run() {
        GalleryLog.debug(TAG, "save thumbnail into cache service.");
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                GalleryLog.info(TAG, "start cacheThumbnail" + mThreadPool);
                cacheThumbnail(mContext, mBitmap, mIsLocalVideo, mIsJpeg, mkvParameter);
                // Recycled only after cacheThumbnail returns, because the copy belongs to this
                // pusher and is not read afterwards.
                mBitmap.recycle();
            }
        });
    }

    private static byte[] compressVideoBitmapToBytes(Bitmap bitmap) {
        byte[] data;
        try (ByteArrayOutputStream os = new ByteArrayOutputStream(SIZE)) {
            BitmapUtils.compressToJpeg(bitmap, -1, os);
            data = os.toByteArray();
        } catch (IOException ex) {
            GalleryLog.error(TAG, "compressVideoBitmapToBytes() IOException:" + ex.getMessage());
            // On a stream error an empty array is returned instead of null, so cacheThumbnail
            // still inserts a value.
            data = new byte[0];
        }
        return data;
    }

    final void cacheThumbnail(ThreadPool.JobContext jc, Bitmap bitmap, boolean isPhotoLocalVideo,
            boolean mIsJpeg, KvParameter kvParameter) {
        TraceControllerUtils.beginSection("save thumbnail into cache service.");
        byte[] data;
        // Local videos always take the JPEG path whatever mIsJpeg says; other images use JPEG or
        // PNG according to the flag.
        if (isPhotoLocalVideo) {
            data = compressVideoBitmapToBytes(bitmap);
        } else if (mIsJpeg) {
            data = BitmapUtils.compressToBytes(bitmap);
        } else {
            data = BitmapUtils.compressToPngBytes(bitmap);
        }
        // Cancellation is checked only after compressing, so a cancelled job still pays the
        // encoding cost but writes nothing to the store.
        if (jc.isCancelled()) {
            TraceControllerUtils.endSection();
            return;
        }
        String key = new PathKeyGenerator().make(kvParameter);
        boolean th = KvWrapper.getInstance().insertKeyConverted(key, data);
        GalleryLog.info(TAG, "cacheThumbnail insert:" + th);
        TraceControllerUtils.endSection();
    }
}
