/*
 * Tracks one device's display state around a DeviceEntry and raises a dirty flag only when a
 * setter actually changes a value. Reading isChanged clears the flag, so each batch of changes is
 * seen once. The thumbnail records the path it was set for, so hasThumb can detect a thumb left
 * over from an earlier path.
 */
package com.huawei.gallery.distributeshare.alldevices;

import android.graphics.Bitmap;

import com.huawei.gallery.feature.distributeshare.alldevices.DeviceEntry;

class EntryInfo {
    private final DeviceEntry deviceEntry;

    private String path = "";
    /**
     * Starts true so a new entry reports a change on its first check.
     */
    private boolean isChanged = true;
    private int orientation;
    private String thumbFilePath;

    EntryInfo(String id, String name, String ip, String deviceType) {
        deviceEntry = new DeviceEntry(id, name, ip, deviceType);
    }

    DeviceEntry getDeviceEntry() {
        return deviceEntry;
    }

    /**
     * Reads and resets the flag: two calls in a row with no setter between them return true, then
     * false.
     */
    boolean isChanged() {
        boolean changed = isChanged;
        isChanged = false;
        return changed;
    }

    /**
     * Example: a thumb is set while the path is "a", then setPath("b") is called. hasThumb returns
     * false until a new thumb is set.
     */
    boolean hasThumb() {
        return deviceEntry.thumb != null && path.equals(thumbFilePath);
    }

    void setThumb(Bitmap thumb) {
        // Skips only when both the old and new thumb are null. Passing null over an existing thumb
        // clears it and marks a change.
        if (deviceEntry.thumb != null || thumb != null) {
            isChanged = true;
            deviceEntry.thumb = thumb;
            thumbFilePath = path;
        }
    }

    void setPath(String path) {
        // A null path is stored and compared as "".
        if (!this.path.equals(path == null ? "" : path)) {
            this.path = path == null ? "" : path;
            isChanged = true;
        }
    }

    void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            deviceEntry.mOrientation = orientation;
            isChanged = true;
        }
    }

    void setItemCount(int itemCount) {
        if (deviceEntry.itemCount != itemCount) {
            deviceEntry.itemCount = itemCount;
            isChanged = true;
        }
    }

    void setMediaType(int mediaType) {
        if (deviceEntry.mediaType != mediaType) {
            deviceEntry.mediaType = mediaType;
            isChanged = true;
        }
    }
}
