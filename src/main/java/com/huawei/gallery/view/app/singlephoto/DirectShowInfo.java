/*
 * Holds the bitmap shown directly for one media path and passes it to a receiver that registered
 * before it arrived. setPath clears the receiver on every call but drops the bitmap only when the
 * item version changes. setBitmap ignores null or recycled input, stores the result of
 * Bitmap.createBitmap, and forwards it to the receiver if that receiver is still reachable.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

/**
 * The info of the direct displayed picture.
 *
 **/
public class DirectShowInfo {
    private String path;
    private Bitmap bitmap;
    /**
     * Held weakly, so this holder does not keep a receiver alive.
     */
    private WeakReference<BitmapReceiver> bitmapReceiver;
    private long itemVersion;

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setPath(String path, long itemVersion) {
        this.path = path;
        this.bitmapReceiver = null;
        if (this.itemVersion == itemVersion) {
            return;
        }
        this.itemVersion = itemVersion;
        this.bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = Bitmap.createBitmap(bitmap);
        if (bitmapReceiver != null) {
            BitmapReceiver receiver = bitmapReceiver.get();
            if (receiver != null) {
                receiver.onBitmapArrive(this.bitmap);
            }
        }
    }

    public void setReceiver(BitmapReceiver receiver) {
        if (receiver != null) {
            this.bitmapReceiver = new WeakReference<>(receiver);
        }
    }

    /**
     * BitmapReceiver.
     *
     **/
    public interface BitmapReceiver {
        /**
         * onBitmapArrive.
         *
         * @param bitmap bitmap
         **/
        void onBitmapArrive(Bitmap bitmap);
    }
}
