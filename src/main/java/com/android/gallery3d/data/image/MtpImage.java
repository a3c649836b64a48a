/*
 * Presents one photo stored on a USB-connected MTP device as a gallery item. Name, date, size and
 * pixel dimensions come straight from the MtpObjectInfo given at construction, so they reflect the
 * device at the moment the item was made. Thumbnail jobs decode the device's own thumbnail when it
 * offers one and the whole photo otherwise, going through the image cache with the path and
 * creation date. The large-image job always transfers the whole photo and builds a region decoder
 * over those bytes.
 */
package com.android.gallery3d.data.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.mtp.MtpDevice;
import android.mtp.MtpObjectInfo;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.ImageCacheRequest;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;

import java.io.IOException;

/**
 * A photo on a camera or phone connected by USB (MTP), under "/mtp/item/<device id>/<object
 * handle>". Thumbnails come from the device's own thumbnail of the photo, the full picture from
 * the photo's bytes.
 */
public class MtpImage extends MediaItem {
    private static final String TAG = LogTags.getAppTag("MtpImage");
    private static final long OPERATIONS = 0x20000000L;

    private final GalleryApp mApplication;
    private final MtpDevice mDevice;
    private final MtpObjectInfo mObjectInfo;

    public MtpImage(Path path, GalleryApp application, MtpDevice device, MtpObjectInfo objectInfo) {
        super(path, nextVersionNumber());
        mApplication = application;
        mDevice = device;
        mObjectInfo = objectInfo;
    }

    @Override
    public String getName() {
        return mObjectInfo.getName();
    }

    @Override
    public String getDisplayName() {
        return mObjectInfo.getName();
    }

    @Override
    public long getDateInMs() {
        return mObjectInfo.getDateCreated();
    }

    @Override
    public long getSize() {
        return mObjectInfo.getCompressedSizeLong();
    }

    @Override
    public int getWidth() {
        return mObjectInfo.getImagePixWidth();
    }

    @Override
    public int getHeight() {
        return mObjectInfo.getImagePixHeight();
    }

    @Override
    public String getMimeType() {
        // Always JPEG; the album that creates these items lists only EXIF JPEG objects.
        return "image/jpeg";
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public long getSupportedOperations() {
        return OPERATIONS;
    }

    private byte[] readObject() {
        // Transfers the whole object into memory by its handle, asking for as many bytes as the
        // object info reports as its compressed size; null comes back when the transfer fails.
        return mDevice.getObject(mObjectInfo.getObjectHandle(), (int) mObjectInfo.getCompressedSizeLong());
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new ImageCacheRequest(mApplication, mPath, getDateInMs(), type, getTargetSize(type)) {
            @Override
            public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int decodeType) {
                // The device's thumbnail is tried first so the full photo need not be transferred;
                // only when the device returns none are the full bytes read.
                byte[] thumbnail = mDevice.getThumbnail(mObjectInfo.getObjectHandle());
                byte[] data = thumbnail != null ? thumbnail : readObject();
                // Cancellation is checked only after the transfer, so a cancelled job still pays
                // for the read but skips decoding.
                return data == null || jc.isCancelled() ? null
                        : BitmapFactory.decodeByteArray(data, 0, data.length);
            }

            @Override
            public String workContent() {
                return "decode mtp image thumbnail";
            }
        };
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new BaseJob<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
                // No cancellation check here: the whole photo is read each time a large image is
                // requested, and a failed read yields null.
                byte[] data = readObject();
                if (data == null) {
                    return null;
                }
                try {
                    return BitmapRegionDecoder.newInstance(data, 0, data.length, false);
                } catch (IOException e) {
                    GalleryLog.warning(TAG, "cannot decode " + mPath + ": " + e.getMessage());
                    return null;
                }
            }

            @Override
            public String workContent() {
                return "create region decoder of an mtp image";
            }
        };
    }
}
