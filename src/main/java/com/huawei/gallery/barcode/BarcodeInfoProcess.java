package com.huawei.gallery.barcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * Scans the current photo for a barcode in the background. A found code becomes a view intent
 * for its text, kept in a {@link BarcodeScanResultItem}; the listener is told on the main thread
 * when a scan ends. {@link #destroy()} drops a scan still running.
 */
public class BarcodeInfoProcess {
    private static final String TAG = LogTags.getAppTag("BarcodeInfoProcess");
    /**
     * Longer side, in pixels, that the photo is decoded to before scanning.
     */
    private static final int SCAN_SIZE = 1024;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BarcodeResultListener mListener;
    private volatile Thread mScanThread;
    private volatile BarcodeScanResultItem mResult;

    /**
     * Told when a scan has ended, found or not.
     */
    public interface BarcodeResultListener {
        void onBarcodeResult();
    }

    private BarcodeInfoProcess() {
    }

    public static BarcodeInfoProcess newInstance() {
        return new BarcodeInfoProcess();
    }

    public void setBarcodeResultListener(BarcodeResultListener listener) {
        mListener = listener;
    }

    /**
     * The result of the last finished scan, empty before one has finished.
     */
    public Optional<BarcodeScanResultItem> getResult() {
        return Optional.ofNullable(mResult);
    }

    /**
     * Starts scanning the item's image; a scan already running is dropped.
     */
    public void scan(MediaItem item) {
        destroy();
        if (item == null) {
            GalleryLog.warning(TAG, "scan: item is null");
            return;
        }
        Optional<Uri> uri = item.getContentUri();
        Context context = GalleryUtils.getContext();
        if (!uri.isPresent() || context == null) {
            GalleryLog.warning(TAG, "scan: no content uri or context");
            return;
        }
        Thread thread = new Thread(() -> runScan(context, uri.get()), "barcode-scan");
        mScanThread = thread;
        thread.start();
    }

    private void runScan(Context context, Uri uri) {
        BarcodeScanResultItem result = decode(context, uri);
        synchronized (this) {
            if (Thread.currentThread() != mScanThread) {
                return;
            }
            mResult = result;
            mMainHandler.post(() -> {
                BarcodeResultListener listener = mListener;
                if (listener != null) {
                    listener.onBarcodeResult();
                }
            });
        }
    }

    private static BarcodeScanResultItem decode(Context context, Uri uri) {
        BarcodeScanResultItem item = new BarcodeScanResultItem();
        Bitmap bitmap = loadBitmap(context, uri);
        if (bitmap == null) {
            return item;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        item.setBitmapWidth(width);
        item.setBitmapHeight(height);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            String text = result.getText();
            if (text != null) {
                item.setBarcodeScanResult(new Object[] {new Intent(Intent.ACTION_VIEW, Uri.parse(text))});
            }
        } catch (NotFoundException e) {
            GalleryLog.debug(TAG, "no barcode in the photo");
        }
        return item;
    }

    private static Bitmap loadBitmap(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            GalleryLog.warning(TAG, "can not read the photo: " + e.getMessage());
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > SCAN_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            GalleryLog.warning(TAG, "can not decode the photo: " + e.getMessage());
            return null;
        }
    }

    /**
     * Drops a scan still running; its result is not kept and the listener is not told.
     */
    public synchronized void destroy() {
        mScanThread = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
