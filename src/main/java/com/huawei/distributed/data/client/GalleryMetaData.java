package com.huawei.distributed.data.client;

import java.util.HashSet;
import java.util.Set;

/**
 * the metadata class for gallery 
 */
public class GalleryMetaData extends MetaData {
    /**
     * this is the key string for path
     */
    public static final String PATH = "path";

    /**
     * this is the key string for device ID
     */
    public static final String DEVICE_ID = "device_id";

    /**
     * this is the key string for mini thumb key
     */
    public static final String MINI_THUMBNAIL_KEY = "mini_key";

    /**
     * this is the key string for width of thumb
     */
    public static final String WIDTH = "width";

    /**
     * this is the key string for height of thumb
     */
    public static final String HEIGHT = "height";

    /**
     * local meida id key
     */
    public static final String MEDIA_ID = "local_media_id";

    /**
     * this is the key string for meta type
     */
    public static final String META_TYPE = "meta_type";

    /**
     * this is the key string for media type
     */
    public static final String MEDIA_TYPE = "media_type";

    /**
     * ALBUM meta type
     */
    public static final int ALBUM = 0;

    /**
     * FILE meta type
     */
    public static final int FILE = 1;

    /**
     * META meta type
     */
    public static final int META = 2;

    /**
     * SEARCH meta type
     */
    public static final int SEARCH = 3;

    /**
     * Holds the inherited KEY plus the gallery keys. MEDIA_ID is not included.
     */
    private static Set<String> keySet = new HashSet<>();

    static {
        keySet.add(KEY);
        keySet.add(PATH);
        keySet.add(DEVICE_ID);
        keySet.add(MINI_THUMBNAIL_KEY);
        keySet.add(MEDIA_TYPE);
        keySet.add(META_TYPE);
        keySet.add(WIDTH);
        keySet.add(HEIGHT);
    }

    /**
     * Get all MetaData keys of Type set.
     *
     * @return Set of meta keys.
     */

    public static Set<String> getKeySet() {
        // Returns the static set itself, so a caller's changes are seen by every other caller.
        return keySet;
    }
}
