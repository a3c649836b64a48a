package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.photoshare.kvdb.PathKeyGenerator;

import java.io.File;

/**
 * Loads the thumbnail of a type for an item: from the thumbnail store when a thumbnail of the
 * same file version is there, else by decoding the original through onDecodeOriginal, scaling the
 * result to the type's target size and putting it into the store for the next time (through an
 * ImageCachePusher, off the caller's thread).
 */
public abstract class ImageCacheRequest extends BaseJob<Bitmap> {
    protected final GalleryApp mApplication;
    private final Path mPath;
    private final String mFilePath;
    private final long mTimeModified;
    private final int mType;
    private final int mTargetSize;
    private final int mStartTime;

    public ImageCacheRequest(GalleryApp application, CacheInfo cacheInfo) {
        mApplication = application;
        mPath = cacheInfo.getPath();
        mFilePath = cacheInfo.getFilePath();
        mTimeModified = cacheInfo.getTimeModified();
        mType = cacheInfo.getType();
        mTargetSize = cacheInfo.getTargetSize();
        mStartTime = cacheInfo.getStartTime();
    }

    public ImageCacheRequest(GalleryApp application, Path path, long timeModified, int type,
            int targetSize) {
        mApplication = application;
        mPath = path;
        mFilePath = null;
        mTimeModified = timeModified;
        mType = type;
        mTargetSize = targetSize;
        mStartTime = -1;
    }

    /**
     * Decodes the thumbnail of the type from the original; null when that is not possible.
     */
    public abstract Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type);

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        KvParameter parameter = makeParameter();
        String key = new PathKeyGenerator().make(parameter);
        KvWrapper store = KvWrapper.getInstance();
        byte[] cached = store.tryGetAndMigrateBytes(key);
        if (cached != null && cached.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(cached, 0, cached.length);
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (jc.isCancelled()) {
            return null;
        }
        Bitmap bitmap = onDecodeOriginal(jc, mType);
        if (bitmap == null || jc.isCancelled()) {
            return null;
        }
        bitmap = resizeToTarget(bitmap, mTargetSize);
        new ImageCachePusher(bitmap, false, jc, true, parameter).run();
        return bitmap;
    }

    @Override
    public String workContent() {
        return "ImageCacheRequest " + mPath + " type " + mType;
    }

    /**
     * Decodes the file sampled down to the target size (see setSampleSize); null when the file
     * is missing or the job was cancelled.
     */
    protected Bitmap decodeSampledFile(ThreadPool.JobContext jc, String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        setSampleSize(options);
        return jc.isCancelled() ? null : BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Turns options that hold the bounds of a picture into options that decode it halved as
     * often as its longer side stays at least the target size.
     */
    protected void setSampleSize(BitmapFactory.Options options) {
        int sample = 1;
        int longSide = Math.max(options.outWidth, options.outHeight);
        while (longSide / (sample * 2) >= mTargetSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
    }

    private KvParameter makeParameter() {
        return new KvParameter.Builder()
                .withPath(mPath)
                .withTimeModified(mTimeModified)
                .withType(mType)
                .withFilePath(mFilePath)
                .withStartTime(mStartTime)
                .build();
    }

    /**
     * Scales the bitmap down so that its longer side is the target size; smaller bitmaps stay.
     */
    static Bitmap resizeToTarget(Bitmap bitmap, int targetSize) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (targetSize <= 0 || longSide <= targetSize) {
            return bitmap;
        }
        float scale = (float) targetSize / longSide;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
