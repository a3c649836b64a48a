package com.android.gallery3d.data;

import java.util.ArrayList;

/**
 * Keeps byte buffers of one size for reuse by decoders, so that decoding many thumbnails does not
 * allocate a buffer each time. clear() drops the pooled buffers, for example when the photo
 * screen goes away.
 */
public class BytesBufferPool {
    private static final int BUFFER_SIZE = 200 * 1024;
    private static final int POOL_SIZE = 4;

    private final ArrayList<byte[]> mBuffers = new ArrayList<>(POOL_SIZE);

    /**
     * Returns a pooled buffer, or a new one when the pool is empty.
     */
    public synchronized byte[] get() {
        int n = mBuffers.size();
        return n > 0 ? mBuffers.remove(n - 1) : new byte[BUFFER_SIZE];
    }

    /**
     * Gives a buffer back; buffers of another size, or beyond the pool size, are dropped.
     */
    public synchronized void recycle(byte[] buffer) {
        if (buffer != null && buffer.length == BUFFER_SIZE && mBuffers.size() < POOL_SIZE) {
            mBuffers.add(buffer);
        }
    }

    public synchronized void clear() {
        mBuffers.clear();
    }
}
