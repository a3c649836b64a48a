/*
 * Process-wide holder, created lazily through the nested Holder class, for a map of Long keys to
 * strings kept in key order, a running cache size and a sorted flag. Callers read and replace
 * these through plain getters and setters. Nothing here is synchronized, and onDestroy empties the
 * current map and resets the size to zero.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * ImageCacheManager
 * 
 */
public class ImageCacheManager {

    public static final int SIZE_UNIT = 1024;

    private static final String TAG = "<PREVIEW>ImageCacheUtils";

    private boolean sorted = false;

    /**
     * Orders keys ascending, the same as Long's natural order; equal keys compare as 0, so putting
     * a repeated key replaces the old entry.
     */
    private TreeMap<Long, String> playHistoryRecords = new TreeMap<Long, String>(new Comparator<Long>() {
        /**
         * compare
         * 
         * @param very Long
         * @param berly Long
         * @return result
         */
        @Override
        public int compare(Long very, Long berly) {
            if (very.equals(berly)) {
                return 0;
            } else if (very > berly) {
                return 1;
            }
            return -1;
        }
    });

    private long cacheSize;

    /**
     * get Instance
     *
     * @return ImageCacheManager instance
     */
    public static ImageCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the live map, so changes made by a caller show up here.
     */
    public TreeMap<Long, String> getPlayHistoryRecords() {
        return playHistoryRecords;
    }

    /**
     * Swaps in the caller's map together with whatever ordering that map carries.
     */
    public void setPlayHistoryRecords(TreeMap<Long, String> playHistoryRecords) {
        this.playHistoryRecords = playHistoryRecords;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * onDestroy
     *
     */
    public void onDestroy() {
        LoggerEx.i(TAG, "onDestroy cacheSize(KB)=" + this.cacheSize + ",playHistoryRecords=" + playHistoryRecords.size());
        this.playHistoryRecords.clear();
        this.cacheSize = 0L;
    }

    private ImageCacheManager() {
    }


    public boolean isSorted() {
        return sorted;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    /**
     *  Holder
     *
     */
    static class Holder {
        /**
         * Created on the first getInstance call, when the JVM initializes Holder, with no explicit
         * locking.
         */
        private static final ImageCacheManager INSTANCE = new ImageCacheManager();

        private Holder() {
        }
    }
}
