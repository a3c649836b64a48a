/*
 * Connects the gallery's photo rectify feature to a native scanner library. It finds four corner
 * points in an image and sends an image with four pixel points to the scanner, then decodes the
 * bytes the scanner returns into a new bitmap. Corners move between two forms: detectBorder
 * returns them as fractions of image width and height, and getRealBorder turns such fractions back
 * into pixel points for trim. Each scanner sequence builds a new scanner, opens a thread context,
 * works on an image handle, and hands the handles back to the scanner before returning. When no
 * scanner can be built, detection falls back to a centered default rectangle and trim returns the
 * input bitmap.
 */
package com.huawei.gallery.photorectify.featureimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.plugin.PhotoFragmentPlugin;
import com.huawei.gallery.feature.photorectify.IPhotoRectifyFeature;
import com.huawei.gallery.fresco.FrescoUtils;
import com.huawei.gallery.photorectify.PhotoRectifyActivity;
import com.huawei.gallery.photorectify.PhotoRectifyImageManager;
import com.huawei.gallery.photorectify.RectBounds;
import com.huawei.gallery.photorectify.RectifyUtils;
import com.huawei.photos.R;
import com.intsig.scanner.ScannerSDK;

import java.util.Optional;

public class PhotoRectifyFeatureImpl implements IPhotoRectifyFeature {
    /**
     * Fallback corners used whenever detection cannot run: the middle half of the image on each
     * axis, given as fractions from 0 to 1.
     */
    private static final RectF DEFAULT_CENTER_RECT = new RectF(0.25f, 0.25f, 0.75f, 0.75f);
    private static final int DEFAULT_QUALITY = 100;
    private static final String TAG = LogTags.getAppTag("PhotoRectifyFeatureImpl");

    @Override
    public Optional<PhotoFragmentPlugin> loadPhotoRectifyPluginManager(GalleryContext context) {
        // A freshly constructed object is never null, so the Optional returned here is always
        // present.
        return Optional.ofNullable(new PhotoRectifyImageManager(context));
    }

    @Override
    public void startPhotoRectifyActivity(Activity activity, Bundle bundle, int requestCode) {
        GalleryLog.debug(TAG, "startPhotoRectifyActivity");
        if (activity == null) {
            GalleryLog.error(TAG, "activity is null.");
            return;
        }
        Intent intent = new Intent(activity, PhotoRectifyActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean isPhotoRectifyManagerHappens(PhotoFragmentPlugin plugin) {
        GalleryLog.debug(TAG, "isPhotoRectifyManagerHappens");
        if (plugin == null) {
            GalleryLog.error(TAG, "plugin is null.");
            return false;
        }
        // This is an exact class match, so a subclass of PhotoRectifyImageManager yields false.
        return plugin.getClass() == PhotoRectifyImageManager.class;
    }

    @Override
    public boolean isRectifyNativeSupport() {
        return RectifyUtils.isRectifyNativeSupport();
    }

    @Override
    public int getRectifyOffset(String path) {
        return RectifyUtils.getRectifyOffset(path);
    }

    @Override
    public float[] detectBorder(Context context, Bitmap bitmap) {
        RectBounds rectBounds = new RectBounds();
        // Starting from the default rectangle means every early return and every failed detection
        // still hands back usable corners.
        rectBounds.set(DEFAULT_CENTER_RECT);
        if (bitmap == null) {
            GalleryLog.error(TAG, "get bitmap failed");
            return rectBounds.getRectBounds();
        }

        ScannerSDK scannerSDK = getScannerSdk(context);
        if (scannerSDK == null) {
            return rectBounds.getRectBounds();
        }
        // init thread
        int threadContext = scannerSDK.initThreadContext();
        // decode image
        byte[] data = BitmapUtils.compressToBytes(bitmap, DEFAULT_QUALITY);
        int image = scannerSDK.decodeImageData(data, 3);
        // A zero handle skips border detection, but the thread context is still handed back below
        // and the default corners are returned.
        if (image != 0) {
            // detect border
            int[] borders = scannerSDK.m(threadContext, image);
            if (borders != null) {
                // Pixel corners become fractions of this bitmap's size; for example, x 540 in a
                // 1080-wide bitmap gives 0.5.
                float[] result = convertBorder(borders, bitmap.getWidth(), bitmap.getHeight());
                rectBounds.set(result);
            }
            // This is reached only with a nonzero handle, so a zero handle is never passed back to
            // the scanner.
            scannerSDK.S(image);
        }
        // destroy thread
        scannerSDK.R(threadContext);
        return rectBounds.getRectBounds();
    }

    @Override
    public float[] detectBorder(Context context, String imagePath) {
        RectBounds rectBounds = new RectBounds();
        rectBounds.set(DEFAULT_CENTER_RECT);
        ScannerSDK scannerSDK = getScannerSdk(context);
        if (scannerSDK == null) {
            return rectBounds.getRectBounds();
        }
        // init thread
        int threadContext = scannerSDK.initThreadContext();
        // decode image
        int image = scannerSDK.T(imagePath);
        if (image != 0) {
            // detect border
            int[] borders = scannerSDK.m(threadContext, image);
            if (borders != null) {
                // With no bitmap at hand, the fractions use the size read from the file at
                // imagePath, taking index 0 as width and index 1 as height.
                int[] imageSize = BitmapUtils.getImageSizeBound(imagePath);
                float[] result = convertBorder(borders, imageSize[0], imageSize[1]);
                rectBounds.set(result);
            }
            scannerSDK.S(image);
        }
        // destroy thread
        scannerSDK.R(threadContext);
        return rectBounds.getRectBounds();
    }

    /**
     * Expects at least eight ints as four x,y pairs and divides each x by width and each y by
     * height in float arithmetic. A zero width or height therefore gives infinite or NaN fractions
     * rather than an exception.
     */
    private float[] convertBorder(int[] border, int width, int height) {
        float[] ratio = new float[8];
        for (int i = 0; i < 4; i++) {
            ratio[i * 2 + 0] = (float) border[i * 2 + 0] / width;
            ratio[i * 2 + 1] = (float) border[i * 2 + 1] / height;
        }
        return ratio;
    }

    @Override
    public int[] getRealBorder(float[] rectBounds, int width, int height) {
        GalleryLog.debug(TAG, "getRealBorder");
        if (rectBounds == null) {
            RectBounds rectBoundsObj = new RectBounds();
            rectBoundsObj.set(DEFAULT_CENTER_RECT);
            rectBounds = rectBoundsObj.getRectBounds();
        }
        int[] borderPoint = new int[8];
        for (int index = 0; index < 4; index++) {
            borderPoint[index * 2 + 0] = (int) (rectBounds[index * 2 + 0] * width);
            borderPoint[index * 2 + 1] = (int) (rectBounds[index * 2 + 1] * height);
        }
        return borderPoint;
    }

    @Override
    public Optional<Bitmap> trim(Context context, Bitmap bitmap, int[] realBorderPoint) {
        GalleryLog.debug(TAG, "trim");
        ScannerSDK scannerSDK = getScannerSdk(context);
        if (scannerSDK == null) {
            // Without a scanner the input bitmap is returned untouched; a null input gives an
            // empty Optional.
            return Optional.ofNullable(bitmap);
        }
        // init thread
        int threadContext = scannerSDK.initThreadContext();
        // decode image
        byte[] data = BitmapUtils.compressToBytes(bitmap, DEFAULT_QUALITY);
        int image = scannerSDK.decodeImageData(data, 3);
        // correct image
        boolean ret = scannerSDK.a(threadContext, image, realBorderPoint);
        // This early return skips the normal cleanup at the end, so both handles are handed back
        // here, and the caller receives the original bitmap.
        if (!ret) {
            scannerSDK.S(image);
            scannerSDK.R(threadContext);
            return Optional.ofNullable(bitmap);
        }
        byte[] imageData = scannerSDK.n(image, DEFAULT_QUALITY);
        Bitmap resultBitmap = null;
        // If the scanner returns no bytes or decoding fails, resultBitmap stays null and the
        // caller gets an empty Optional rather than the original bitmap.
        if (imageData != null && imageData.length > 0) {
            BitmapFactory.Options options = FrescoUtils.getDecodeDefaultOptions();
            options.outHeight = 101102;
            resultBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            if (resultBitmap != null) {
                // Bitmap.copy with true returns a mutable ARGB_8888 bitmap, so callers can draw on
                // the result.
                resultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        // release image
        scannerSDK.S(image);
        // destroy thread
        scannerSDK.R(threadContext);
        return Optional.ofNullable(resultBitmap);
    }

    /**
     * A new scanner object is built on every call. A native library link failure or an
     * IllegalAppException is logged and turns into null, which each caller treats as the fallback
     * case.
     */
    private ScannerSDK getScannerSdk(Context context) {
        GalleryLog.debug(TAG, "getScannerSdk");
        ScannerSDK scannerSDK = null;
        try {
            scannerSDK = new ScannerSDK(context, "YOUR_SCANNER_SDK_APP_KEY");
        } catch (UnsatisfiedLinkError e) {
            GalleryLog.warning(TAG, "ScannerSDK load lib failed!");
        } catch (ScannerSDK.IllegalAppException e) {
            GalleryLog.warning(TAG, "ScannerSDK IllegalAppException init failed!");
        }
        return scannerSDK;
    }

    @Override
    public String getRectifyUtilsClassName() {
        // Gives the fully qualified class name of RectifyUtils, so callers can refer to that class
        // by name.
        return RectifyUtils.class.getName();
    }

    @Override
    public String getImageColumnRectifyOffset() {
        return "hw_rectify_offset";
    }

    @Override
    public int getPhotoRectifySlotResId() {
        return R.drawable.ic_gallery_frame_overlay_rectify;
    }
}
