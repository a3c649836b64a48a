package com.huawei.wisevideo;

import java.util.HashMap;

// Maps native error codes to the error codes reported to listeners.
final class ErrorCodeMap extends HashMap<Integer, Integer> {
    /**
     * Keys are FFVPlayer's native error codes; handleError turns unmapped codes into 1006.
     */
    ErrorCodeMap() {
        put(-10, 1006);
        put(-100, 1006);
        put(-101, 100101000);
        put(-104, 1004);
        put(-105, 1004);
        put(-106, 1001);
        put(-107, 1006);
        put(-108, 1004);
    }
}
