package com.huawei.gallery.feature.galleryvision.utils;

import com.android.gallery3d.util.GalleryLog;

import java.util.ArrayList;

/**
 * Conversions between ints, floats and little-endian byte arrays.
 */
public class DataConvert {
    private static final String TAG = "DataConvert";

    private static final int HEX_MAX_TWO = 0xFF;
    private static final int HEX_MAX_FOUR = 0xFFFF;
    private static final int HEX_MAX_SIX = 0xFFFFFF;
    private static final int HEX_OFFSET_EIGHT = 8;
    private static final int HEX_OFFSET_SIXTEEN = 16;
    private static final int HEX_OFFSET_TWENTY_FOUR = 24;
    private static final int ARRAY_SUB_SIZE = 4;
    private static final int SUB_OFFSET_ZERO = 0;
    private static final int SUB_OFFSET_ONE = 1;
    private static final int SUB_OFFSET_TWO = 2;
    private static final int SUB_OFFSET_THREE = 3;


    private DataConvert() {
    }

    /**
     * integer to byte array, little-endian
     *
     * @param value  the value
     * @param result the byte array
     * @param offset the offset
     */

    public static void intToByteArray(int value, byte[] result, int offset) {
        // Writes 4 bytes at offset..offset+3, low byte first, so the array needs that room. For
        // example, 0x12345678 becomes 78 56 34 12.
        result[SUB_OFFSET_ZERO + offset] = (byte) (value);
        result[SUB_OFFSET_ONE + offset] = (byte) (value >>> HEX_OFFSET_EIGHT);
        result[SUB_OFFSET_TWO + offset] = (byte) (value >>> HEX_OFFSET_SIXTEEN);
        result[SUB_OFFSET_THREE + offset] = (byte) (value >>> HEX_OFFSET_TWENTY_FOUR);
    }

    /**
     * Conversion of byte to int
     *
     * @param byteArr byte[]
     * @param offset  offset
     * @return int inegeter
     */
    public static int byteArrayToInt(byte[] byteArr, int offset) {
        // Needs 4 bytes from offset. The masks strip sign extension from the lower three bytes,
        // while the top byte's sign supplies the int's sign: 78 56 34 12 gives 0x12345678.
        int first = (int) ((((long) byteArr[SUB_OFFSET_ZERO + offset] & HEX_MAX_TWO)
            | ((long) byteArr[SUB_OFFSET_ONE + offset] << HEX_OFFSET_EIGHT)) & HEX_MAX_FOUR);
        int second = (int) (((long) first | ((long) byteArr[SUB_OFFSET_TWO + offset]
            << HEX_OFFSET_SIXTEEN)) & HEX_MAX_SIX);
        return (int) ((long) second | (((long) byteArr[SUB_OFFSET_THREE + offset])
            << HEX_OFFSET_TWENTY_FOUR));

    }


    /**
     * change float to byte array
     *
     * @param features features
     * @return byte[]
     */
    public static byte[] putFloat(float[] features) {
        // A null input gives an empty array instead of throwing.
        if (features == null) {
            GalleryLog.warning(TAG, "putFloat: features null");
            return new byte[0];
        }
        // 4 bytes per float, low byte first, which matches the order byteArrayToInt reads, so
        // getFloat reverses this.
        byte[] buf = new byte[features.length * ARRAY_SUB_SIZE];
        int offset = 0;
        for (float value : features) {
            int bits = Float.floatToIntBits(value);
            for (int i = 0; i < ARRAY_SUB_SIZE; i++) {
                // byteValue keeps only the low 8 bits, so the sign bits shifted in by >>= never
                // reach the output.
                buf[offset + i] = Integer.valueOf(bits).byteValue();
                bits >>= Byte.SIZE;
            }
            offset += ARRAY_SUB_SIZE;
        }
        return buf;
    }


    /**
     * change byte array to float
     *
     * @param buf byte[]
     * @return float[]
     */
    public static float[] getFloat(byte[] buf) {
        if (buf == null) {
            GalleryLog.warning(TAG, "getFloat: features null");
            return new float[0];
        }
        // Trailing bytes beyond a multiple of 4 are ignored, e.g. 10 bytes give 2 floats.
        int count = buf.length / ARRAY_SUB_SIZE;
        float[] values = new float[count];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            values[i] = Float.intBitsToFloat(byteArrayToInt(buf, offset));
            offset += ARRAY_SUB_SIZE;
        }
        return values;

    }

    /**
     * get list from array
     *
     * @param values float[]
     * @return ArrayList
     */
    public static ArrayList<Float> getListFromArray(float[] values) {
        ArrayList<Float> list = new ArrayList<>();
        if (values == null) {
            return list;
        }
        for (int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }

        return list;
    }

    /**
     * get array from list
     *
     * @param list ArrayList
     * @return float[]
     */
    public static float[] getArrayFromList(ArrayList<Float> list) {
        if (null == list) {
            return new float[0];
        }
        int size = list.size();
        float[] features = new float[size];
        for (int i = 0; i < size; ++i) {
            // A null element throws NullPointerException when it is unboxed to float.
            features[i] = list.get(i);
        }
        return features;
    }

}
