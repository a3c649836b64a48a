/*
 * Maps two MediaPlayer error codes to player codes; onError falls back to 102 for the rest.
 */
package com.huawei.wisevideo;

import java.util.HashMap;

final class MediaErrorCodeMap extends HashMap<Integer, Integer> {
    {
        put(100, 101);
        put(1, 102);
    }
}
