package com.huawei.gallery.map.hms;

public class HmsMapUtils {
    /**
     * Indexed by zoom level. Each level roughly halves the previous value; for example, level 11
     * is 12.739 and level 12 is 6.370.
     */
    public static final double[] METER_PER_PX_ARRAY_HMS = {
            -1, // Level 0
            -1, // Level 1
            4291.090, // Level 2
            2905.149, // Level 3
            1582.853, // Level 4
            809.241, // Level 5
            406.900, // Level 6
            203.736, // Level 7
            101.904, // Level 8
            50.957, // Level 9
            25.479, // Level 10
            12.739, // Level 11
            6.370, // Level 12
            3.185, // Level 13
            1.592, // Level 14
            0.796, // Level 15
            0.398, // Level 16
            0.199, // Level 17
            0.100, // Level 18
            0.05 // Level 19
    };
}
