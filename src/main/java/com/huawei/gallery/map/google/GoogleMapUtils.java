package com.huawei.gallery.map.google;

public class GoogleMapUtils {
    /**
     * Meters one pixel covers at the equator, by zoom level (256-pixel tiles: 156543 m at level 0,
     * half at each next level).
     */
    public static final double[] METER_PER_PX_ARRAY_GOOGLE = {
            156543.03, 78271.52, 39135.76, 19567.88, 9783.94, 4891.97, 2445.98, 1222.99, 611.50, 305.75,
            152.87, 76.44, 38.22, 19.11, 9.55, 4.78, 2.39, 1.19, 0.60, 0.30, 0.15
    };
}
