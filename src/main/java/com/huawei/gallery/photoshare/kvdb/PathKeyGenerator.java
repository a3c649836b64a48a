/*
 * Builds a cache key from a KvParameter by joining path, modification time, type and file path
 * with '?' separators, and appends a fifth field when the last argument is non-negative.
 */
package com.huawei.gallery.photoshare.kvdb;

import com.android.gallery3d.data.Path;

public class PathKeyGenerator implements KeyGenerator {

    @Override
    public String make(KvParameter kvParameter) {
        // A null parameter yields an empty key.
        if (kvParameter == null) {
            return "";
        }
        // startTime is passed as the dimension argument, so a negative startTime gives the
        // four-field key.
        return makeKey(kvParameter.path, kvParameter.timeModified, kvParameter.type, kvParameter.filePath,
                kvParameter.startTime);
    }

    /**
     * For path /local/image/5, time 100, type 2 and file path /a.jpg this gives
     * /local/image/5?100?2?/a.jpg; a null filePath is appended as the text null.
     */
    private static String makeKey(Path path, long timeModified, int type, String filePath) {
        if (path == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(path.toString());
        builder.append("?");
        builder.append(timeModified);
        builder.append("?");
        builder.append(type);
        builder.append("?");
        builder.append(filePath);
        return builder.toString();
    }

    /**
     * With dimension 0 the example above becomes /local/image/5?100?2?/a.jpg?0.
     */
    private static String makeKey(Path path, long timeModified, int type, String filePath,
                                  int dimension) {
        if (dimension < 0) {
            return makeKey(path, timeModified, type, filePath);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(makeKey(path, timeModified, type, filePath));
        builder.append("?");
        builder.append(dimension);
        return builder.toString();
    }
}
