/*
 * Stand-in for the data bus SDK's StubMessage (com.huawei.hwddmp.servicebus): a slice of bytes that
 * a proxy channel hands to the data bus service to send.
 */

package com.huawei.hwddmp.servicebus;

/**
 * A buffer with the offset and length of the bytes to send.
 */
public class StubMessage {
    private byte[] mBuf;
    private int mOffset;
    private int mLength;

    public void setBuf(byte[] buf) {
        mBuf = buf;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setLength(int length) {
        mLength = length;
    }
}
