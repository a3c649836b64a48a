/*
 * Parses and checks the fixed 16-byte header of a frame: four little-endian ints for magic number,
 * sequence number, flags and payload length. parseHead returns null for bad arguments, a wrong
 * magic number or an out-of-range length, and otherwise a Packet holding the three header values;
 * the class also defines flag and file-frame type constants.
 */
package com.huawei.hwddmp.servicebus;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Packet {
    private static final String  TAG = "Packet";
    public static final int FILE_FIRST_FRAME   = 0x03;
    public static final int FILE_ONGOINE_FRAME = 0x04;
    public static final int FILE_LAST_FRAME    = 0x05;
    public static final int FILE_ONLYONE_FRAME = 0x06;
    public static final int FILE_ALLFILE_SENT  = 0x07;
    public static final int MAGIC_NUMBER   = 0xBABEFACE;
    public static final int PACKET_HEAD_SIZE = 16; /* magic, seq, flags, dataLen */
    public static final int FLAG_BYTES       = 0x00;
    public static final int FLAG_ACK         = 0x01;
    public static final int FLAG_MESSAGE     = 0x02;
    public static final int FLAG_ASYNC_MESSAGE = 0x08;
    public static final int FLAG_SET_LOW_LATENCY = 0x09;
    
    /**
     * Upper bound on dataLen: 4 * 1024 * 1024 + 1024 = 4195328 bytes.
     */
    private static final int DATA_MAX_SIZE = 4 * 1024 * 1024 + 1024; /* 4MB + 1KB */

    private int seq;
    private int dataLen;
    private int flags;

    public static Packet parseHead(byte[] buffer, int offset, int length) {
        // Requires at least PACKET_HEAD_SIZE bytes in range; e.g. a 20-byte buffer with offset 4
        // and length 16 passes, since 4 + 16 = 20 fits.
        if (buffer == null || offset < 0 || length < PACKET_HEAD_SIZE ||
            (offset + length) <= 0 || (offset + length) > buffer.length) {
            String logString = "data=" + buffer + " offset=" + offset
                               + " length=" + length;
            Log.e(TAG, logString);
            Log.e(TAG, "parseHead: invalid parm");
            return null;
        }

        // Reads only the 16 header bytes from offset, little-endian, so bytes 01 00 00 00 give 1.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, offset, PACKET_HEAD_SIZE);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int magicNumber = byteBuffer.getInt();
        if (magicNumber != MAGIC_NUMBER) {
            Log.e(TAG, "parseHead: magicNumber=" + magicNumber);
            return null;
        }

        int seq = byteBuffer.getInt();
        int flags = byteBuffer.getInt();
        int dataLen = byteBuffer.getInt();
        // A length of zero is rejected as well as anything above DATA_MAX_SIZE.
        if (dataLen <= 0 || dataLen > DATA_MAX_SIZE) {
            Log.e(TAG, "parseHead: dataLen=" + dataLen);
            return null;
        }

        return new Packet(seq, flags, dataLen);
    }

    private Packet(int seq, int flags, int dataLen) {
        this.seq = seq;
        this.flags = flags;
        this.dataLen = dataLen;
    }

    public int getSeq() {
        return seq;
    }

    public int getFlags() {
        return flags;
    }

    public int getDataLen() {
        return dataLen;
    }
}
