/*
 * Constants shared by the distributed-share code: command tags, device type codes with a lookup
 * from reported type strings, data-change bit flags, album metadata keys, SQL fragments and batch
 * sizes. getDeviceType is the only method.
 */
package com.huawei.gallery.distributeshare;

import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;

import java.util.HashMap;
import java.util.Map;

public class DistributedConstant {
    /**
     * Debug flag for distributed share
     */
    public static final boolean IS_DEBUG = DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT;

    /**
     * Tag for calling pull data on other devices
     */
    public static final String PULL_DATA_COMMAND = "pullDataCommand";

    /**
     * Tag for calling delete command
     */
    public static final String DELETE_COMMAND = "deleteCommand";

    /**
     * Tag for calling notify distributed data updated
     */
    public static final String NOTIFY_UPDATED_COMMAND = "notifyUpdatedCommand";

    /**
     * Tag for pull data support
     */
    public static final String SUPPORT_PULL_DATA = "supportPullData";

    /**
     * Number 0
     */
    public static final int SYNC_OPERATE_PULL = 0;

    /**
     * Number 1
     */
    public static final int SYNC_OPERATE_PUSH = 1;

    /**
     * read album default distributed album string.
     */
    public static final String DEFAULT_DISTRIBUTED_ALBUM_STRING = "default";

    /**
     * Column name
     */
    public static final String DATE_MODIFIED = "date_modified";

    /**
     * Displayed device type
     */
    public static final int DEVICE_TYPE_UNKNOWN = -1;

    /**
     * Displayed device type
     */
    public static final int DEVICE_TYPE_PHONE = 0;

    /**
     * Code for tablet-class devices; PAD, pad and SMART_PAD map to it.
     */
    public static final int DEVICE_TYPE_PAD = 1;

    /**
     * Displayed device type
     */
    public static final int DEVICE_TYPE_TV = 2;

    /**
     * Displayed device type
     */
    public static final int DEVICE_TYPE_PC = 3;

    /**
     * Displayed device type
     */
    public static final int DEVICE_TYPE_CAR = 4;

    /**
     * Not produced by getDeviceType; no map entry uses it.
     */
    public static final int DEVICE_TYPE_EMPTY = 128;

    /**
     * Initial value for a verify flag; its meaning is defined by the code that reads it.
     */
    public static final int DEFAULT_DISTRIBUTED_VERITY_FLAG = -1;

    /**
     * Device id prefix
     */
    public static final String DEVICE_PREFIX = "device_";

    /**
     * Album id prefix
     */
    public static final String ALBUM_PREFIX = "album_";

    /**
     * Search id prefix
     */
    public static final String SEARCH_PREFIX = "search_";

    /**
     * Device map save device type
     */
    private static final Map<String, Integer> DEVICE_TYPE_MAP = new HashMap<>(0);

    static {
        // Lookup is exact and case-sensitive, so only the listed spellings match; "Phone" or
        // "SMART_WATCH" gives DEVICE_TYPE_UNKNOWN.
        DEVICE_TYPE_MAP.put("PHONE", DistributedConstant.DEVICE_TYPE_PHONE);
        DEVICE_TYPE_MAP.put("phone", DistributedConstant.DEVICE_TYPE_PHONE);
        DEVICE_TYPE_MAP.put("SMART_PHONE",
                DistributedConstant.DEVICE_TYPE_PHONE);
        DEVICE_TYPE_MAP.put("PAD", DistributedConstant.DEVICE_TYPE_PAD);
        DEVICE_TYPE_MAP.put("pad", DistributedConstant.DEVICE_TYPE_PAD);
        DEVICE_TYPE_MAP.put("SMART_PAD", DistributedConstant.DEVICE_TYPE_PAD);
        DEVICE_TYPE_MAP.put("TV", DistributedConstant.DEVICE_TYPE_TV);
        DEVICE_TYPE_MAP.put("tv", DistributedConstant.DEVICE_TYPE_TV);
        DEVICE_TYPE_MAP.put("SMART_TV", DistributedConstant.DEVICE_TYPE_TV);
        DEVICE_TYPE_MAP.put("DESKTOP_PC", DistributedConstant.DEVICE_TYPE_PC);
        DEVICE_TYPE_MAP.put("LAPTOP", DistributedConstant.DEVICE_TYPE_PC);
        DEVICE_TYPE_MAP.put("SMART_CAR", DistributedConstant.DEVICE_TYPE_CAR);
        DEVICE_TYPE_MAP.put("HICAR", DistributedConstant.DEVICE_TYPE_CAR);
    }

    // Data change flags
    public static final int DATA_CHANGE_META_ALBUM = 0x01;
    /**
     * Each flag is a separate bit, so flags can be combined: META_MEDIA | THUMB_DOWNLOAD is 0x06,
     * and a bit is tested with a bitwise AND.
     */
    public static final int DATA_CHANGE_META_MEDIA = 0x02;
    public static final int DATA_CHANGE_THUMB_DOWNLOAD = 0x04;
    public static final int DATA_CHANGE_LCD_DOWNLOAD = 0x08;
    public static final int DATA_CHANGE_ALL_COMPLETE = 0x10;
    public static final int DATA_CHANGE_META_DEVICE = 0x20;

    // For album meta
    public static final String PHOTO_NUM = "PhotoNum";
    /**
     * Key names for album metadata entries, next to PHOTO_NUM above.
     */
    public static final String COVER_MEDIA_TYPE = "coverMediaType";
    public static final String COVER_KEY = "coverKey";
    public static final String ALL_STATUS = "allStatus";
    public static final String COVER_PATH = "coverPath";
    public static final String MINI_THUMB_KEY = "miniThumbKey";

    // For distributed key convert
    public static final String SEPARATOR_LINE = "_";
    /**
     * Prefix used with SEPARATOR_LINE when building distributed keys.
     */
    public static final String FILE_PREFIX = "file_";
    /**
     * Complete SQL predicates that can be used directly as a selection.
     */
    public static final String INVALID_DISTRIBUTED_KEY = "distributed_key IS NULL";
    public static final String VALID_DISTRIBUTED_KEY = "distributed_key IS NOT NULL";
    /**
     * A fixed marker string, not SQL.
     */
    public static final String EMPTY_ARG = "emptyArg";

    // For sql
    public static final String QUOTA = "'";
    /**
     * Spaces are built in, so fragments join without extra padding; QUOTA wraps literals, as in
     * "bucket_id = '5'".
     */
    public static final String EQUALS = " = ";
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    /**
     * Opens the list itself, so it must be closed with RIGHT_BRACKET.
     */
    public static final String IN = " IN (";
    public static final String RIGHT_BRACKET = ")";
    public static final String LEFT_BRACKET = "(";
    public static final String COMMA = ",";
    public static final String FROM = " FROM ";
    /**
     * Has one placeholder, so it needs exactly one selection argument.
     */
    public static final String QUERY_DIRTY_VALUE = "dirty = ?";

    /**
     * Record counts per batch for media, larger media, album and sync work.
     */
    public static final int MEDIA_BATCH_SIZE = 50;
    public static final int MEDIA_LARGE_BATCH_SIZE = 100;
    public static final int ALBUM_BATCH_SIZE = 100;
    public static final int SYNC_BATCH_SIZE = 1000;

    // Window slide
    public static final int WINDOW_SLIDE = 36;

    // Prefetch retry delay
    public static final long PREFETCH_RETRY_DELAY = 5000;


    /**
     * Holds constants only, so instances are never created.
     */
    private DistributedConstant() {
    }

    /**
     * Returns DEVICE_TYPE_UNKNOWN (-1) for an unlisted string or null, since
     * HashMap.containsKey(null) is false here; "SMART_TV" returns 2.
     */
    public static int getDeviceType(final String deviceType) {
        int type = DEVICE_TYPE_UNKNOWN;
        if (DEVICE_TYPE_MAP.containsKey(deviceType)) {
            type = DEVICE_TYPE_MAP.get(deviceType);
        }

        return type;
    }
}
