/*
 * Maps the integer protocol codes 0 and 1 to enum constants and back; valueOf(int) turns any other
 * number, including -1, into INVALID.
 */
package com.huawei.hwddmp.servicebus;

public enum ProtocolType {
    INVALID(-1),
    PROTOCOL_AUTO(0),
    TCP(1);

    private final int value;
    private ProtocolType(int value) {
        this.value = value;
    }

    public static ProtocolType valueOf(int value) {
        switch (value) {
            case 0:
                return ProtocolType.PROTOCOL_AUTO;
            case 1:
                return ProtocolType.TCP;
            default:
                return ProtocolType.INVALID;
        }
    }

    public int getValue() {
        return value;
    }
}
