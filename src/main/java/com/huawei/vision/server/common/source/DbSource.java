/*
 * Base for image sources backed by the gallery database. It holds the context, a DbUtils instance,
 * a BitmapDecoder as codec, an optional DbHelper and the force-mode flag. A subclass fills its
 * list in prepare, and each readData turns one entry into ImageData through buildImageData. That
 * method drops GIFs, failed decodes and, outside force mode, bitmaps under 224 pixels on either
 * side. Pipeline id and time-analyzer key are only logged.
 */
package com.huawei.vision.server.common.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.vision.model.ImageData;
import com.huawei.vision.server.classify.source.DbHelper;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.codec.BitmapDecoder;
import com.huawei.vision.server.common.codec.CodecEngine;

import java.util.Locale;
import java.util.Optional;

/**
 * db source.
 */
public abstract class DbSource<T> implements IDataSource<T> {
    /**
     * Smallest accepted decoded height and width; both limits apply only when force mode is off.
     */
    private static final int BITMAP_MIN_HEIGHT = 224;

    private static final int BITMAP_MIN_WIDTH = 224;

    private static final String TAG = "DbSource";

    protected Context mContext;

    protected boolean mIsForceMode;

    /**
     * Set true by a subclass's prepare and false by its release; ImageDbSource.readData refuses to
     * read while it is false.
     */
    protected boolean mIsDataPrepared;

    protected SourceType mSourceType;

    protected DbUtils mDbUtils;

    /**
     * Optional shared holder of the image list; it may stay null, so every use here is
     * null-checked.
     */
    protected DbHelper mSourceHelper;

    protected CodecEngine mCodecEngine;

    protected DbSource(Context context) {
        mContext = context;
        mDbUtils = new DbUtils(mContext);
        mCodecEngine = new BitmapDecoder(mContext);
        mSourceType = SourceType.DATABASE_SOURCE;
    }

    /**
     * set the source helper
     */
    @Override
    public void setSourceHelper(DbHelper helper) {
        mSourceHelper = helper;
    }

    /**
     * clear the list data
     */
    @Override
    public void clearSourceHelper() {
        if (mSourceHelper != null) {
            mSourceHelper.clearImageList();
        }
    }

    @Override
    public void setPipelineId(int id) {
        GalleryLog.debug(TAG, "setPipelineId:" + id);
    }

    @Override
    public SourceType getSourceType() {
        return mSourceType;
    }

    /**
     * decode image data into bitmap and check if valid
     *
     * @param imagePath original path
     * @param hash hash value
     * @param orientation direction
     * @return optional image data
     */
    protected Optional<ImageData> buildImageData(String imagePath, String hash,
            int orientation) {
        // GIFs are skipped by suffix, compared case-insensitively in the default locale, so
        // "A.GIF" is rejected too; a null path also returns empty.
        if (imagePath == null || imagePath.toLowerCase(
                Locale.getDefault()).endsWith(".gif")) {
            GalleryLog.debug(TAG, "buildImageData: skip gif file");
            return Optional.empty();
        }

        String cacheKey = hash;
        if (TextUtils.isEmpty(hash)) {
            GalleryLog.info(TAG, "buildImageData: hash is empty.");
            // Without a hash, the decoder cache key falls back to the path's hashCode in decimal;
            // for example, path "a" gives key "97".
            cacheKey = String.valueOf(imagePath.hashCode());
        }

        Optional<Bitmap> bitmapOptional = mCodecEngine.decodeBitmap(imagePath, cacheKey);
        if (!bitmapOptional.isPresent()) {
            GalleryLog.debug(TAG, "buildImageData: bitmap is null");
            return Optional.empty();
        }

        Bitmap bitmap = bitmapOptional.get();
        // Force mode accepts any size; otherwise a 300x200 bitmap is rejected because its height
        // of 200 is under 224.
        if (!mIsForceMode && (bitmap.getHeight() < BITMAP_MIN_HEIGHT ||
                bitmap.getWidth() < BITMAP_MIN_WIDTH)) {
            GalleryLog.debug(TAG, "buildImageData: bitmap is too small"
                    + " (" + bitmap.getWidth() + "," + bitmap.getHeight() + ")");
            return Optional.empty();
        }

        return Optional.ofNullable(new ImageData(bitmap, orientation));
    }

    @Override
    public void setTimeAnalyzerKey(String key) {
        GalleryLog.debug(TAG, "setTimeAnalyzerKey:" + key);
    }

    @Override
    public void setForceMode(boolean forceMode) {
        mIsForceMode = forceMode;
    }

    @Override
    public void cleanTask() {
        // do nothing.
    }
}
