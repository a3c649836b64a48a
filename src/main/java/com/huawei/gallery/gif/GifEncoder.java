package com.huawei.gallery.gif;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the image data of one GIF frame: the palette indexes of its pixels, compressed with the
 * variable-length LZW coding of the GIF format and cut into data sub-blocks of at most 255 bytes.
 * The output starts with the minimum code size and ends with the empty block.
 */
public class GifEncoder {
    private static final int MAX_BITS = 12;

    private static final int MAX_CODE = (1 << MAX_BITS) - 1;

    private static final int MAX_BLOCK_SIZE = 255;

    private static final int BYTE_MASK = 0xFF;

    private final byte[] mPixels;

    private final int mInitCodeSize;

    private final int mPixelCount;

    private final byte[] mBlock = new byte[MAX_BLOCK_SIZE];

    private int mBlockLength;

    private int mBitBuffer;

    private int mBitCount;

    /**
     * A frame of width x height pixels, each a palette index; colorDepth is the number of bits of
     * an index (2 at least, as the format asks).
     */
    public GifEncoder(int width, int height, byte[] pixels, int colorDepth) {
        mPixels = pixels;
        mPixelCount = Math.min(pixels == null ? 0 : pixels.length, width * height);
        mInitCodeSize = Math.max(2, colorDepth);
    }

    public void encode(OutputStream os) throws IOException {
        os.write(mInitCodeSize);
        mBlockLength = 0;
        mBitBuffer = 0;
        mBitCount = 0;
        compress(os);
        os.write(0);
    }

    private void compress(OutputStream os) throws IOException {
        final int clearCode = 1 << mInitCodeSize;
        final int endCode = clearCode + 1;
        int codeSize = mInitCodeSize + 1;
        int nextCode = endCode + 1;
        Map<Integer, Integer> table = new HashMap<>();
        writeCode(os, clearCode, codeSize);
        if (mPixelCount == 0) {
            writeCode(os, endCode, codeSize);
            flush(os);
            return;
        }
        int prefix = mPixels[0] & BYTE_MASK;
        for (int i = 1; i < mPixelCount; i++) {
            int pixel = mPixels[i] & BYTE_MASK;
            int key = (prefix << 8) | pixel;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(os, prefix, codeSize);
            if (nextCode <= MAX_CODE) {
                // The decoder widens its codes once it has made a code that needs more bits.
                if (nextCode == (1 << codeSize) && codeSize < MAX_BITS) {
                    codeSize++;
                }
                table.put(key, nextCode++);
            } else {
                writeCode(os, clearCode, codeSize);
                table.clear();
                codeSize = mInitCodeSize + 1;
                nextCode = endCode + 1;
            }
            prefix = pixel;
        }
        writeCode(os, prefix, codeSize);
        // The decoder makes one more code after the last one and may widen its codes for it.
        if (nextCode == (1 << codeSize) && codeSize < MAX_BITS) {
            codeSize++;
        }
        writeCode(os, endCode, codeSize);
        flush(os);
    }

    /**
     * Codes are packed from the lowest bit up, as GIF stores them.
     */
    private void writeCode(OutputStream os, int code, int codeSize) throws IOException {
        mBitBuffer |= code << mBitCount;
        mBitCount += codeSize;
        while (mBitCount >= 8) {
            addByte(os, mBitBuffer & BYTE_MASK);
            mBitBuffer >>>= 8;
            mBitCount -= 8;
        }
    }

    private void addByte(OutputStream os, int value) throws IOException {
        mBlock[mBlockLength++] = (byte) value;
        if (mBlockLength >= MAX_BLOCK_SIZE) {
            writeBlock(os);
        }
    }

    private void flush(OutputStream os) throws IOException {
        if (mBitCount > 0) {
            addByte(os, mBitBuffer & BYTE_MASK);
            mBitBuffer = 0;
            mBitCount = 0;
        }
        writeBlock(os);
    }

    private void writeBlock(OutputStream os) throws IOException {
        if (mBlockLength > 0) {
            os.write(mBlockLength);
            os.write(mBlock, 0, mBlockLength);
            mBlockLength = 0;
        }
    }
}
