/*
 * Holds string keys for distributed media records. Map keys cover device, media type, distribution
 * key, mini thumbnail and path, and column-name constants are grouped in ColumnName.
 */
package com.huawei.gallery.feature.distributeshare;

import com.huawei.gallery.media.DataBaseConstant;

public class DistributedMeta implements DataBaseConstant {
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_DISTRIBUTE = "key";
    public static final String KEY_MINI_THUMB = "mini_key";
    public static final String KEY_PATH = "path";

    /**
     * Implementers also supply getColumnName, so the interface carries both shared constants and a
     * per-implementer name.
     */
    public interface ColumnName {
        public static final String TIME_STAMP = "time_stamp";
        public static final String DISTRIBUTED_KEY = "distributed_key";
        public static final String DIRTY = "dirty";
        public static final String RELATIVE_BUCKET_ID = "relative_bucket_id";
        public static final String SHOW_DATE_TOKEN = "show_date_token";
        public static final String GALLERY_ID = "gallery_id";
        public static final String VISIT_TIME = "visit_time";

        public String getColumnName();
    }
}
