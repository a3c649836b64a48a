package com.android.gallery3d.util;

/**
 * The privacy choices whose time is recorded (location albums, watermarks).
 */
public enum LocationWater {
    AGREE_LOCATION,
    DISAGREE_LOCATION,
    AGREE_WATER
}
