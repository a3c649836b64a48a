package com.huawei.hvi.ability.util;

import java.util.LinkedHashMap;

/**
 * Named values in insertion order, written out as one JSON object.
 */
public class HwJsonObject extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
