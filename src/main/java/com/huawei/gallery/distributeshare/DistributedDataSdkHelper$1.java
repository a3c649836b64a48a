/*
 * Fixed lookup map, filled at construction, pairing key 1 with 4 and key 2 with 8.
 */
package com.huawei.gallery.distributeshare;

import java.util.HashMap;

final class DistributedDataSdkHelper$1 extends HashMap<Integer, Integer> {
    DistributedDataSdkHelper$1() {
        put(1, 4);
        put(2, 8);
    }
}
