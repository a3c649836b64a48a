/*
 * Static helpers that bridge gallery records and distributed shared data. updateDistributedValues
 * returns a copy of the input tagged with path, key, mini key, the local device id and meta_type
 * 2, leaving the caller's values unchanged. The two converters pass the shared data's values to
 * the album's or media's own update method, and return the object unchanged when either argument
 * is null.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;

import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;

public class DistributedMetaConverter {
    private DistributedMetaConverter() {
    }

    public static ContentValues updateDistributedValues(ContentValues values, String path,
            String key, long miniKey) {
        ContentValues newValues = new ContentValues(values);
        newValues.put("path", path);
        newValues.put("device_id", DistributedDeviceFactory.getInstance().getLocalDeviceId());
        newValues.put("meta_type", 2);
        newValues.put("mini_key", miniKey);
        newValues.put("key", key);
        return newValues;
    }

    public static GalleryAlbum sharedDataToGalleryAlbum(GalleryAlbum alb, SharedData sharedData) {
        if (alb != null && sharedData != null) {
            return alb.updateWithDistributedValues(sharedData.getValues());
        }
        return alb;
    }

    public static GalleryMedia sharedDataToGalleryMedia(GalleryMedia media, SharedData sharedData) {
        if (media != null && sharedData != null) {
            return media.updateWithDistributedValues(sharedData.getValues());
        }
        return media;
    }

}
