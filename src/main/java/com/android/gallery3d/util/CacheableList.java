/*
 * Remembers a subclass's path match result: each distinct path is tested once via onMatchFile, and
 * its result is kept in a HashMap that never evicts.
 */
package com.android.gallery3d.util;

import java.util.HashMap;
import java.util.Map;

public abstract class CacheableList {
    private Map<String, Boolean> mCachedList = new HashMap<String, Boolean>(50);

    protected abstract boolean onMatchFile(String path);

    public boolean match(String path) {
        final Map<String, Boolean> cachedList = mCachedList;
        if (cachedList.containsKey(path)) {
            return cachedList.get(path);
        }
        boolean result = matchFilePath(path);
        cachedList.put(path, result);
        return result;
    }

    private boolean matchFilePath(String path) {
        // A null path yields false without calling onMatchFile, and that false is cached under the
        // null key.
        if (path == null) {
            return false;
        }
        return onMatchFile(path);
    }
}
