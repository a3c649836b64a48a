/*
 * Holds name prefixes and a name length limit for remote media, and builds thumbnail keys by
 * passing kind, id and index to SafeKVDatabase.generateKey with a fixed final argument of 2.
 */
package com.huawei.gallery.distributeshare.utils;

import com.android.gallery3d.data.SafeKVDatabase;

public class RemoteMediaUtils {
    public static final String ALBUM_PREFIX = "album_";
    public static final String SEARCH_PREFIX = "search_";
    public static final String FILE_PREFIX = "file_";

    public static final int MAX_NAME_LENGTH = 25;

    private static final String UNDERLINE = "_";

    private RemoteMediaUtils() {}

    public static long generateThumbnailKey(int kind, long id, int index) {
        return SafeKVDatabase.generateKey(kind, id, index, 2);
    }
}
