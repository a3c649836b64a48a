package com.huawei.hwddmp.discover;

/**
 * discover mode.
 *
 */
public enum  DiscoverMode {
    /**
     * passive discovery mode
     */
    PASSIVE((byte) 0x55),

    /**
     * active Discovery Mode
     */
    ACTIVE((byte) 0xAA);

    private byte mValue;

    DiscoverMode(byte value) {
        this.mValue = value;
    }

    /**
     * to byte.
     * @return byte.
     */
    public byte toByte() {
        return this.mValue;
    }

    /**
     * From byte.
     *
     * @param value the byte of DiscoverMode.
     * @return DiscoverMode according to the byte, or null if none matches.
     */
    public static DiscoverMode fromByte(byte value) {
        DiscoverMode[] modes = DiscoverMode.values();
        for (DiscoverMode enumValue : modes) {
            // Both sides are signed bytes, so (byte) 0xAA matches ACTIVE. Any byte other than 0x55
            // or 0xAA returns null.
            if (enumValue.toByte() == value) {
                return enumValue;
            }
        }

        return null;
    }
}
