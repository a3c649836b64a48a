/*
 * Maps five MediaPlayer extra error codes to player codes; onError falls back to 1006 for the
 * rest.
 */
package com.huawei.wisevideo;

import java.util.HashMap;

final class ExtraErrorCodeMap extends HashMap<Integer, Integer> {
    {
        put(-1004, 1001);
        put(-1007, 1002);
        put(200, 1003);
        put(-1010, 1004);
        put(-110, 1005);
    }
}
