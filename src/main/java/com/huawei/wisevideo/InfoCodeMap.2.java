package com.huawei.wisevideo;

import java.util.HashMap;

/**
 * Read by onInfo; info codes not listed here become 212, as code 1 does.
 */
final class InfoCodeMap extends HashMap<Integer, Integer> {
    {
        put(804, 201);
        put(805, 202);
        put(800, 203);
        put(701, 204);
        put(702, 205);
        put(801, 206);
        put(3, 207);
        put(700, 208);
        put(802, 209);
        put(901, 210);
        put(902, 211);
        put(1, 212);
    }
}
