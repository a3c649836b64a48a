/*
 * Stand-in for the data bus SDK's Util (com.huawei.hwddmp.servicebus): byte helpers of its channel
 * frames. Integers are little-endian, as the frames' ByteBuffers are.
 */

package com.huawei.hwddmp.servicebus;

/**
 * Conversions between ints and little-endian bytes, and array copies.
 */
public final class Util {
    private static final int INT_BYTES = 4;
    private static final int BYTE_MASK = 0xFF;
    private static final int BYTE_BITS = 8;

    private Util() {
    }

    /**
     * Reads an int from the first four bytes.
     */
    public static int byte2Int(byte[] bytes) {
        int value = 0;
        for (int i = INT_BYTES - 1; i >= 0; i--) {
            value = (value << BYTE_BITS) | (bytes[i] & BYTE_MASK);
        }
        return value;
    }

    /**
     * Four bytes holding the int.
     */
    public static byte[] int2Byte(int value) {
        byte[] bytes = new byte[INT_BYTES];
        int2ByteArray(value, bytes);
        return bytes;
    }

    /**
     * Writes the int into the first four bytes of the array.
     */
    public static void int2ByteArray(int value, byte[] bytes) {
        for (int i = 0; i < INT_BYTES; i++) {
            bytes[i] = (byte) (value >>> (i * BYTE_BITS));
        }
    }

    public static int reverseEndian(int value) {
        return Integer.reverseBytes(value);
    }

    public static void arraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
