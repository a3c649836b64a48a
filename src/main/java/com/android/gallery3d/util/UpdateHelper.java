/*
 * Tracks whether values passed through it changed. Each update or displayUpdate call returns the
 * new value when it differs from the old one and sets a flag that stays set. A caller can assign
 * several fields this way and then ask once whether anything changed, or whether a display-only
 * value changed.
 */
package com.android.gallery3d.util;

import com.android.gallery3d.common.Utils;

/**
 *  Basic type value update tool
 *  When changed value, record it
 */
public class UpdateHelper {
    /**
     * Neither flag is cleared anywhere in this class, so a fresh instance is needed for each round
     * of checks.
     */
    private boolean mIsUpdated = false;
    private boolean mIsDisplayUpdated = false;

    public int update(int value, int newValue) {
        if (value != newValue) {
            mIsUpdated = true;
            return newValue;
        }
        return value;
    }

    public long update(long value, long newValue) {
        if (value != newValue) {
            mIsUpdated = true;
            return newValue;
        }
        return value;
    }

    /**
     * Uses primitive !=, so NaN compared with NaN counts as a change and returns the new NaN.
     */
    public double update(double value, double newValue) {
        if (value != newValue) {
            mIsUpdated = true;
            return newValue;
        }
        return value;
    }

    public <T> T update(T value, T newValue) {
        if (!Utils.equals(value, newValue)) {
            mIsUpdated = true;
            return newValue;
        }
        return value;
    }

    public int displayUpdate(int value, int newValue) {
        if (value != newValue) {
            mIsDisplayUpdated = true;
            return newValue;
        }
        return value;
    }

    public <T> T displayUpdate(T value, T newValue) {
        if (!Utils.equals(value, newValue)) {
            mIsDisplayUpdated = true;
            return newValue;
        }
        return value;
    }

    /**
     * Includes display-only changes, while isDisplayUpdated reports only those.
     */
    public boolean isUpdated() {
        return mIsUpdated || mIsDisplayUpdated;
    }

    public boolean isDisplayUpdated() {
        return mIsDisplayUpdated;
    }
}
