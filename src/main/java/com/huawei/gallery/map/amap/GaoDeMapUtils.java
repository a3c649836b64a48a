package com.huawei.gallery.map.amap;

public class GaoDeMapUtils {
    /**
     * Meters one pixel covers at the equator, by zoom level; the GaoDe map has levels 3 to 19.
     */
    public static final double[] METER_PER_PX_ARRAY_GAODE = {
            -1, // Level 0
            -1, // Level 1
            -1, // Level 2
            19567.88, // Level 3
            9783.94, // Level 4
            4891.97, // Level 5
            2445.98, // Level 6
            1222.99, // Level 7
            611.50, // Level 8
            305.75, // Level 9
            152.87, // Level 10
            76.44, // Level 11
            38.22, // Level 12
            19.11, // Level 13
            9.55, // Level 14
            4.78, // Level 15
            2.39, // Level 16
            1.19, // Level 17
            0.60, // Level 18
            0.30 // Level 19
    };
}
