/*
 * Stand-in for the remote object SDK's RSerializable (com.huawei.hwddmp): a value that travels to a
 * remote object as a string.
 */

package com.huawei.hwddmp;

/**
 * A value that turns into a string and back.
 */
public interface RSerializable {
    String serialize();

    RSerializable unserialize(String json);
}
