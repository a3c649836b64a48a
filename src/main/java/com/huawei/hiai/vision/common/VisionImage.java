/*
 * Wraps one image given as a Bitmap, a byte array or a ByteBuffer, with optional metadata for the
 * raw forms; each factory fills only the field for its source and leaves the others null.
 * getBitmap returns the stored bitmap or, failing that, decodes NV21 raw data described by the
 * metadata. The factories reject a null source with NullPointerException, and convertBitmapConfig
 * swaps the stored bitmap for a converted copy.
 */
package com.huawei.hiai.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.visionkit.common.BitmapUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public class VisionImage {
    private static final String TAG = "VisionImage";

    private Bitmap mBitmap;

    private ByteBuffer mByteBuffer;

    private byte[] mBytes;

    private VisionImageMetadata mMetadata;

    private VisionImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    private VisionImage(ByteBuffer buf, VisionImageMetadata metadata) {
        mByteBuffer = buf;
        mMetadata = metadata;
    }

    private VisionImage(byte[] bytes, VisionImageMetadata metadata) {
        mBytes = bytes;
        mMetadata = metadata;
    }

    public static VisionImage fromBitmap(Bitmap bitmap) {
        return new VisionImage(Objects.requireNonNull(bitmap));
    }

    /**
     * Null context or uri throws NullPointerException (throw null does so), and a missing file is
     * logged and rethrown as one too; the stream is closed in finally either way. If BitmapFactory
     * cannot decode the data it returns null, and the image then holds a null bitmap.
     */
    public static VisionImage fromFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw null;
        }
        InputStream imageStream = null;
        Bitmap selectedImage;
        try {
            imageStream = context.getContentResolver().openInputStream(uri);
            selectedImage = BitmapFactory.decodeStream(imageStream);
        } catch (FileNotFoundException e) {
            HiAILog.e(TAG, "file not found");
            throw new NullPointerException();
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    HiAILog.e(TAG, "close bitmap stream failed!");
                }
            }
        }
        return new VisionImage(selectedImage);
    }

    public static VisionImage fromByteArray(byte[] bytes, VisionImageMetadata metadata) {
        return new VisionImage(Objects.requireNonNull(bytes), metadata);
    }

    public static VisionImage fromByteBuffer(ByteBuffer byteBuffer, VisionImageMetadata metadata) {
        return new VisionImage(Objects.requireNonNull(byteBuffer), metadata);
    }

    /**
     * Returns only the stored bitmap and never decodes raw data, unlike getBitmap below.
     */
    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    public Bitmap getBitmap() {
        if (mBitmap != null) {
            return mBitmap;
        }
        return getBitmapFromBytes();
    }

    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    public byte[] getByteArray() {
        return mBytes;
    }

    public VisionImageMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * Returns 101 when there is no stored bitmap, such as after fromByteArray; otherwise replaces
     * it with a mutable copy in the given config and returns 0.
     */
    public int convertBitmapConfig(Bitmap.Config config) {
        if (mBitmap == null) {
            return 101;
        }

        mBitmap = mBitmap.copy(config, true);
        return 0;
    }

    /**
     * Only zero width or height is rejected; negative sizes pass this check.
     */
    private boolean checkMetadata() {
        return mMetadata != null && mMetadata.getHeight() != 0 && mMetadata.getWidth() != 0;
    }

    private Bitmap getBitmapFromBytes() {
        if (!checkMetadata()) {
            return null;
        }

        // Only NV21 is decoded; any other format, such as YV12, falls through to null.
        int format = mMetadata.getFormat();
        VisionImageMetadata metadata = mMetadata;
        if (format == VisionImageMetadata.IMAGE_FORMAT_NV21) {
            byte[] data;
            // A non-empty byte array wins over the buffer, so the buffer is read only when the
            // array is null or empty.
            if (mBytes != null && mBytes.length != 0) {
                return BitmapUtils.decodeNv21ToBitmap(mBytes, metadata.getWidth(), mMetadata.getHeight());
            }
            if (mByteBuffer == null || mByteBuffer.remaining() == 0) {
                return null;
            }
            // Reading goes through a duplicate, so the shared buffer position stays where it was.
            data = new byte[mByteBuffer.remaining()];
            mByteBuffer.duplicate().get(data);
            return BitmapUtils.decodeNv21ToBitmap(data, mMetadata.getWidth(), mMetadata.getHeight());
        }

        return null;
    }
}
