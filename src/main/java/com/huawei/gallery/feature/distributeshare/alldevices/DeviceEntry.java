package com.huawei.gallery.feature.distributeshare.alldevices;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * One device row of the all devices page: the device's id, type, name and network, and the cover,
 * count and media type of its shared photos. The view copies the entries before it diffs them, and
 * two entries with the same values are the same content.
 */
public class DeviceEntry {
    public String id;
    public String type;
    public String name;
    public String networkType;
    public Bitmap thumb;
    public int itemCount;
    public int mediaType;
    public int mOrientation;

    public DeviceEntry(String id, String type, String name, String networkType) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.networkType = networkType;
    }

    public DeviceEntry(DeviceEntry other) {
        this(other.id, other.type, other.name, other.networkType);
        thumb = other.thumb;
        itemCount = other.itemCount;
        mediaType = other.mediaType;
        mOrientation = other.mOrientation;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceEntry)) {
            return false;
        }
        DeviceEntry other = (DeviceEntry) obj;
        return itemCount == other.itemCount && mediaType == other.mediaType && mOrientation == other.mOrientation
                && thumb == other.thumb && Objects.equals(id, other.id) && Objects.equals(type, other.type)
                && Objects.equals(name, other.name) && Objects.equals(networkType, other.networkType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, name, networkType, itemCount, mediaType, mOrientation);
    }
}
