/*
 * Maps player scaling modes 301 and 302 to MediaPlayer modes 1 and 2.
 */
package com.huawei.wisevideo;

import java.util.HashMap;

final class ScalingModeMap extends HashMap<Integer, Integer> {
    {
        put(301, 1);
        put(302, 2);
    }
}
