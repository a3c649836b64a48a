package com.huawei.gallery.autobeauty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads and rewrites an auto beauty photo: one file holding two JPEG images, the one shown (front)
 * and the other one (back), laid out as
 * <pre>
 *   front image | back image | int: length of the back image | "AUTOBEAU" (8 bytes)
 * </pre>
 * Viewers that know nothing of this read the front image. Switching exchanges the two. While the
 * original is in front, its data ends with one extra byte 'A' after the JPEG's end, which tells
 * that the beautified image is the back one.
 */
public class ParseImageFile {
    private static final String TAG = LogTags.getAppTag("ParseImageFile");

    private static final byte[] FILE_TAG = "AUTOBEAU".getBytes(StandardCharsets.US_ASCII);

    private static final int TAIL_LENGTH = Integer.SIZE / 8 + FILE_TAG.length;

    private static final byte EXTRA_BYTE = (byte) 'A';

    private final String mFilePath;

    private byte[] mFrontBytes;

    private byte[] mBackBytes;

    public ParseImageFile(String filePath) {
        mFilePath = filePath;
    }

    /**
     * FRONT when the beautified image is shown, BACK when the original is, NOT_PARSED when the
     * file holds no second image.
     */
    public static AutoBeautyState isFront(String filePath) {
        ParseImageFile file = new ParseImageFile(filePath);
        file.initFileData();
        byte[] front = file.getFrontBitmapBytes();
        file.closeFile();
        if (front == null || front.length == 0) {
            return AutoBeautyState.NOT_PARSED;
        }
        return front[front.length - 1] == EXTRA_BYTE ? AutoBeautyState.BACK : AutoBeautyState.FRONT;
    }

    /**
     * Reads both images of the file; a file without the tail leaves both absent.
     */
    public void initFileData() {
        mFrontBytes = null;
        mBackBytes = null;
        if (mFilePath == null) {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(new File(mFilePath), "r")) {
            long fileLength = file.length();
            if (fileLength < TAIL_LENGTH) {
                return;
            }
            byte[] tail = new byte[TAIL_LENGTH];
            file.seek(fileLength - TAIL_LENGTH);
            file.readFully(tail);
            if (!Arrays.equals(Arrays.copyOfRange(tail, Integer.SIZE / 8, TAIL_LENGTH), FILE_TAG)) {
                return;
            }
            int backLength = ByteBuffer.wrap(tail).getInt();
            long frontLength = fileLength - TAIL_LENGTH - backLength;
            if (backLength <= 0 || frontLength <= 0) {
                GalleryLog.warning(TAG, "invalid image lengths in file");
                return;
            }
            mFrontBytes = new byte[(int) frontLength];
            mBackBytes = new byte[backLength];
            file.seek(0);
            file.readFully(mFrontBytes);
            file.readFully(mBackBytes);
        } catch (IOException e) {
            GalleryLog.warning(TAG, "initFileData failed: " + e.getMessage());
            mFrontBytes = null;
            mBackBytes = null;
        }
    }

    public byte[] getFrontBitmapBytes() {
        return mFrontBytes;
    }

    public byte[] getBackBitmapBytes() {
        return mBackBytes;
    }

    /**
     * The back image decoded for the thumbnail type, at most about the type's target size.
     */
    public Bitmap getBackBitmap(int type) {
        if (mBackBytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(mBackBytes, 0, mBackBytes.length, options);
        int targetSize = MediaItem.getTargetSize(type);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (targetSize > 0 && longSide / (sampleSize * 2) >= targetSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(mBackBytes, 0, mBackBytes.length, options);
    }

    /**
     * Writes the file anew with the back image in front: the given back bytes first, then the
     * given front bytes, then the tail. The state is the one before the exchange.
     */
    public void exchangeBuffer(byte[] front, byte[] back, Enum state) {
        if (mFilePath == null || front == null || back == null) {
            return;
        }
        GalleryLog.debug(TAG, "exchange images, state before: " + state);
        try (RandomAccessFile file = new RandomAccessFile(new File(mFilePath), "rw")) {
            file.seek(0);
            file.write(back);
            file.write(front);
            file.writeInt(front.length);
            file.write(FILE_TAG);
            file.setLength(file.getFilePointer());
            mFrontBytes = back;
            mBackBytes = front;
        } catch (IOException e) {
            GalleryLog.error(TAG, "exchangeBuffer failed: " + e.getMessage());
        }
    }

    /**
     * Lets go of the images read.
     */
    public void closeFile() {
        mFrontBytes = null;
        mBackBytes = null;
    }
}
