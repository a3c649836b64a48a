/*
 * Fixed integer-to-integer lookup filled in the constructor; keys 10 and 2 both map to 3.
 */
package com.android.gallery3d.util;

import java.util.HashMap;

final class ReportCodeMap extends HashMap<Integer, Integer>  {
    ReportCodeMap() {
        put(0, 0);
        put(1, 4);
        put(10, 3);
        put(2, 3);
        put(3, 2);
        put(4, 1);
    }
}
