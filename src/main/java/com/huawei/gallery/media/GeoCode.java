package com.huawei.gallery.media;

import android.net.Uri;

import com.huawei.gallery.media.database.MergedMedia;

/**
 * The geo dictionary table t_geo_dictionary: the name of each geo code (a place that groups
 * photos, referred to by gallery_media.geo_code) in each language.
 */
public class GeoCode {
    public static final String TABLE = "t_geo_dictionary";
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    private GeoCode() {
    }
}
