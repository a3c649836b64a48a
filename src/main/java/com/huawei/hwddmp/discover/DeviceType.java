package com.huawei.hwddmp.discover;

import android.util.Log;

import java.util.Locale;

/**
 * Device type.
 *
 */

public enum DeviceType {
    /** Set top box. */
    SET_TOP_BOX(0x03),

    /** Smart speaker. */
    SMART_SPEAKER(0x0A),

    /** Desktop PC. */
    DESKTOP_PC(0x0B),

    /** Laptop. */
    LAPTOP(0x0C),

    /** Smart phone. */
    SMART_PHONE(0x0E),

    /** Smart pad. */
    SMART_PAD(0x11),

    /** Third party TV. */
    THIRD_TV(0x2E),

    /** Smart watch. */
    SMART_WATCH(0x6D),

    /** Smart car.*/
    SMART_CAR(0x83),

    /** Children watch. */
    CHILDREN_WATCH(0x85),

    /** Projector. */
    PROJECTOR(0x98),

    /** Smart TV. */
    SMART_TV(0x9C),

    /** Third party phone. */
    THIRD_PHONE(0x9D),

    /** Third party pad.*/
    THIRD_PAD(0x9E),

    /** Third party laptop. */
    THIRD_LAPTOP(0xA0),

    /** Third party speakers. */
    THIRD_SPEAKERS(0xA7),

    /** Loud speaker. */
    LOUD_SPEAKER(0xAE),

    /** Screen thrower.*/
    SCREEN_THROWER(0xB1),

    /** Whiteboard. */
    WHITEBOARD(0xB2),

    /** Lite harmony l0.*/
    LITE_HARMONY_L0(0xF0),

    /** Lite harmony l1. */
    LITE_HARMONY_L1(0xF1),

    /** Wifi camera.*/
    WIFI_CAMERA(0x08),

    /** Hicar.*/
    HICAR(0xA00),

    /** Mobile elligent vision. */
    MOBILE_ELLIGENT_VISION(0xA01),

    /** Smart display.*/
    SMART_DISPLAY(0xA02),

    /** Data center.*/
    DATA_CENTER(0xA03),

    /** Smart book.*/
    SMART_BOOK(0xA0F),

    /** Smart pen. */
    SMART_PEN(0xAF);

    private static final String TAG = "DeviceType";

    /** Types of device. */
    private int mValue;

    /**
     * Constructor of DeviceType.
     *
     * @param type set top box, smart speaker, etc.
     */
    DeviceType(int type) {
        this.mValue = type;
    }

    /**
     * To byte array.
     *
     * @return Device type in byte array.
     */
    public byte[] toBytes() {
        // Convert an int to byte array, least significant byte first.
        byte[] byteArray = new byte[4];
        // For example, SMART_BOOK 0xA0F gives 0x0F, 0x0A, 0x00, 0x00.
        byteArray[0] = (byte) (this.mValue & 0xFF);
        byteArray[1] = (byte) ((this.mValue >> 8) & 0xFF);
        byteArray[2] = (byte) ((this.mValue >> 16) & 0xFF);
        byteArray[3] = (byte) ((this.mValue >> 24) & 0xFF);

        // Count the bytes up to the highest non-zero byte.
        int newLength = 0;
        // Trailing zero bytes are dropped. So 0xA0F yields {0x0F, 0x0A}, and a value whose
        // lowest byte is 0, such as 0xA00, yields {0x00, 0x0A}.
        for (int i = 0; i < byteArray.length; i++) {
            if (byteArray[i] != 0) {
                newLength = i + 1;
            }
        }

        // Keep only the counted bytes.
        byte[] result = new byte[newLength];
        System.arraycopy(byteArray, 0, result, 0, newLength);

        return result;
    }


    /**
     * Get value.
     *
     * @return Device type value.
     */
    public int getValue() {
        return this.mValue;
    }

    /**
     * to byte.
     *
     * @return byte.
     */
    public byte toByte() {
        // Only the low 8 bits survive, so 0xA0F becomes 0x0F. The result equals the value only for
        // values up to 0xFF.
        return (byte) (this.mValue & 0xFF);
    }

    /**
     * to hex string.
     *
     * @return hex string.
     */
    public String toHexString() {

        // Upper-case hex, zero-padded to at least three digits: 0x03 gives "003" and 0xA0F gives
        // "A0F". fromHexString matches against this format.
        return String.format(Locale.ENGLISH, "%03X", this.mValue);
    }

    /**
     * from int.
     *
     * @param value the value of DeviceType.
     * @return DeviceType according to the value of the instance.
     */
    public static DeviceType fromInt(int value) {
        // Linear search that returns null when no constant has the value.
        DeviceType[] deviceTypes = DeviceType.values();
        for (DeviceType enumValue : deviceTypes) {
            if (enumValue.getValue() == value) {
                return enumValue;
            }
        }

        return null;
    }

    /**
     * from int to string.
     *
     * @param  value the value of DeviceType.
     * @return hex string of the value.
     */
    public static String fromIntToString(int value) {
        // Same format as toHexString, and it also works for values that have no constant.
        return String.format(Locale.ENGLISH, "%03X", value);
    }

    /**
     * From byte array.
     *
     * @param bytes the byte array of DeviceType.
     * @return DeviceType according to the byte array of the instance.
     */
    public static DeviceType fromBytes(byte[] bytes) {
        if (bytes == null) {
            Log.e(TAG, "fromBytes src is null");
            return null;
        }

        int value = 0x00000000;
        int length = bytes.length;
        // Reverses toBytes, so {0x0F, 0x0A} gives 0xA0F. An empty array gives 0, which matches no
        // constant, so the result is null. Java masks int shift distances to five bits, so a fifth
        // byte would shift by 0 and land in the lowest byte.
        for (int i = 0; i < length; i++) {
            // Combine the byte array to form an int, least significant byte first.
            value |= ((bytes[i] & 0xFF) << (i * 8));
        }

        return fromInt(value);
    }

    /**
     * from byte to string.
     *
     * @param bytes param bytes.
     * @return string.
     */
    public static String fromBytesToString(byte[] bytes) {
        if (bytes == null) {
            Log.e(TAG, "byte src is null");
            // A null array gives an empty string, while an empty array gives "000".
            return "";
        }

        int value = 0x00000000;
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // Combine the byte array to form an int, least significant byte first.
            value |= ((bytes[i] & 0xFF) << (i * 8));
        }

        return fromIntToString(value);
    }

    /**
     * from hex string.
     *
     * @param value param
     * @return DeviceType
     */
    public static DeviceType fromHexString(String value) {
        DeviceType[] deviceTypes = DeviceType.values();
        for (DeviceType enumValue : deviceTypes) {
            // Matching ignores case, so "00e" finds SMART_PHONE. A null argument matches nothing,
            // so the method returns null.
            if (enumValue.toHexString().equalsIgnoreCase(value)) {
                return enumValue;
            }
        }

        return null;
    }
}
