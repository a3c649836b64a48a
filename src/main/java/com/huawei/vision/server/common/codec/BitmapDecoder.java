/*
 * Decodes images for classification, using a JPEG cache in the app cache directory keyed by
 * content hash. A cached file is decoded and returned directly. Otherwise the source is decoded
 * through DecodeUtils within the size limits below, and the result is passed to getBitmapByMaxSize
 * together with the cache key, directory and handler. The handler comes from the vision manager
 * only when the feature policy is the concrete implementation; otherwise it stays null. Apart from
 * the constructor, failures yield an empty Optional instead of an exception.
 */
package com.huawei.vision.server.common.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.featureimpl.GalleryVisionFeatureImpl;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.galleryvision.IGalleryVisionFeature;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.util.GalleryFileUtils;
import com.huawei.vision.utils.DecodeUtils;
import com.huawei.vision.utils.DrmUtils;

import java.io.FileNotFoundException;
import java.util.Optional;

public class BitmapDecoder implements CodecEngine {
    private static final String TAG = LogTags.getAppTag("BitmapDecoder");

    private static final int CLASSIFY_MIN_SIZE = 1080;

    private static final int CLASSIFY_MAX_SIZE = 2560;

    private static final float CLASSIFY_PIC_SCALING = 0.25f;

    private File mCacheDir;

    private Handler mHandler;

    public BitmapDecoder(Context context) {
        // Only the gallery application context is accepted; any other context type throws
        // IllegalArgumentException.
        if (!(context instanceof GalleryAppImpl)) {
            throw new IllegalArgumentException("context is not VisionApplication");
        }
        mCacheDir = new File(context.getCacheDir().getPath());
        IGalleryVisionFeature visionFeature = GalleryVisionPolicy.getInstance();
        if (visionFeature instanceof GalleryVisionFeatureImpl) {
            mHandler = ((GalleryVisionFeatureImpl) visionFeature).getVisionManager().getHandler();
        }
    }

    @Override
    public Optional<Bitmap> decodeBitmap(String filePath, String hash) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (DrmUtils.isDrmFile(filePath)) {
            DrmUtils.inDrmMode(options);
        }

        if (filePath == null) {
            return Optional.empty();
        }
        File sourceFile = new File(filePath);
        // The key depends only on the hash, so two paths with the same hash share one cached file;
        // for example, hash abc maps to abc.jpg.
        String key = hash + ".jpg";
        File thumbnailFile = new File(mCacheDir, key);
        GalleryLog.verbose(TAG, "exists:" + thumbnailFile.exists());

        // A cache hit skips the source-file checks, so it is returned even if the source file is
        // gone. decodeFile may return null, which becomes an empty Optional.
        if (thumbnailFile.exists()) {
            return Optional.ofNullable(BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath()));
        }

        // A missing or zero-length source is rejected before any stream is opened.
        if (!sourceFile.exists() || sourceFile.length() <= 0) {
            GalleryLog.info(TAG, "decodeThumbnail filePath not exist");
            return Optional.empty();
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            Optional<Bitmap> minBitmap = DecodeUtils.getBitmapByMinSize(in.getFD(), options,
                    CLASSIFY_MIN_SIZE, CLASSIFY_MAX_SIZE, CLASSIFY_PIC_SCALING);
            if (!minBitmap.isPresent()) {
                return Optional.empty();
            }
            return DecodeUtils.getBitmapByMaxSize(minBitmap.get(), key, mCacheDir, mHandler);
        } catch (FileNotFoundException e) {
            GalleryFileUtils.printFileNotFountMessage(TAG, "decodeThumbnail", filePath);
            return Optional.empty();
        } catch (Exception e) {
            GalleryLog.error(TAG, "decodeThumbnail exception.");
            return Optional.empty();
        } finally {
            // The stream is closed on every path, including the early empty return.
            Utils.closeSilently(in);
        }
    }

    @Override
    public void deleteCacheFiles() {
        DecodeUtils.deleteCacheFiles(mCacheDir);
    }
}
