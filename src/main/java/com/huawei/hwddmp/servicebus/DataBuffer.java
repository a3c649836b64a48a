/*
 * Growable receive buffer for framed packets: a little-endian direct ByteBuffer whose backing
 * array holds the used bytes from offset 0. allocate rounds the data part up to a power-of-two
 * multiple of 4 KiB and adds a fixed overhead. resize drops consumed bytes from the front and
 * grows the buffer when the next packet will not fit.
 */
package com.huawei.hwddmp.servicebus;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataBuffer {
    private ByteBuffer bb;
    private int size;
    private int used;

    private static final int MIN_BUF_SIZE = 4 * 1024;
    public static final int MAX_BUF_SIZE = 4 * 1024 * 1024;
    /**
     * Overhead added to the data area; MAX_PKT_SIZE is the largest totalSize that resize accepts.
     */
    public static final int OVERHEAD_SIZE = 44;
    public static final int MAX_PKT_SIZE = MAX_BUF_SIZE + OVERHEAD_SIZE;
    private static final String TAG = "DataBuffer";

    /**
     * Example: totalSize 10000 gives bufferSize 9956. Doubling 4096 to 8192 to 16384 then requests
     * 16428 bytes. Returns null when the data part exceeds MAX_BUF_SIZE.
     */
    private ByteBuffer allocate(int totalSize) {
        int bufferSize = totalSize - OVERHEAD_SIZE;
        if (bufferSize > MAX_BUF_SIZE) {
            Log.e(TAG, "allcateBuffer: too large bufferSize=" + bufferSize);
            return null;
        }

        int newSize = MIN_BUF_SIZE;
        while (newSize < bufferSize) {
            newSize *= 2;
        }

        newSize += OVERHEAD_SIZE;
        ByteBuffer newBB = ByteBuffer.allocateDirect(newSize);
        if (newBB != null) {
            newBB.order(ByteOrder.LITTLE_ENDIAN);
            Log.i(TAG, "allocateBuffer: newSize=" + newSize + " real=" + newBB.array().length);
        } else {
            Log.e(TAG, "allocateBuffer: failed, newSize=" + newSize);
        }
        return newBB;
    }

    /**
     * parsed is the byte count consumed from the front, and totalSize is the length the next
     * packet needs. If the buffer is large enough, the remaining bytes shift to offset 0;
     * otherwise a buffer of exactly totalSize is allocated and the remainder is copied into it.
     * Example: with used 100 and parsed 60, 40 bytes move from offset 60 to 0.
     */
    public int resize(int parsed, int totalSize) {
        if ((this.bb == null) || parsed < 0 || (parsed > this.used) || totalSize < 0 || totalSize > MAX_PKT_SIZE) {
            Log.e(TAG, "resize: invalid param");
            return -1;
        }

        this.used -= parsed;
        if (this.size >= totalSize) {
            if ((parsed != 0) && (this.used != 0)) {
                byte[] array = this.bb.array();
                System.arraycopy(array, parsed, array, 0, this.used);
            }
        } else {
            ByteBuffer newBB = ByteBuffer.allocateDirect(totalSize);
            if (newBB == null) {
                Log.e(TAG, "resize: allocate failed, pktLen=" + totalSize);
                return -1;
            }

            byte[] newArray = newBB.array();
            int newSize = newArray.length;
            if (this.used != 0) {
                System.arraycopy(this.bb.array(), parsed, newArray, 0, this.used);
            }
            Log.i(TAG, "resize: size=" + this.size + " to newSize=" + newSize);
            this.bb = newBB;
            this.size = newSize;
        }

        return 0;
    }

    public int getSize() {
        return this.size;
    }

    public byte[] getBuf() {
        return (this.bb == null) ? null : this.bb.array();
    }

    /**
     * Stored as given; callers keep it within getSize after writing into getBuf.
     */
    public void setUsed(int used) {
        this.used = used;
    }

    public int getUsed() {
        return this.used;
    }

    public DataBuffer() {
        this(MIN_BUF_SIZE + OVERHEAD_SIZE);
    }

    /**
     * firstSize includes OVERHEAD_SIZE; a size of 0 marks a failed allocation.
     */
    public DataBuffer(int firstSize) {
        this.bb = allocate(firstSize);
        if (this.bb != null) {
            this.size = this.bb.array().length;
        } else {
            this.size = 0;
        }
        this.used = 0;
    }
}
