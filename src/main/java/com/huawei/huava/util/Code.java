/*
 * Shared constants: an error code of -1 and a comma separator.
 */
package com.huawei.huava.util;

/**
 * 基础code类，后续需要其它code常量可以直接在本类中加
 */
public class Code {
    public static final int ERROR = -1;
    public static final String COMMA = ",";

    private Code() {
    }
}
