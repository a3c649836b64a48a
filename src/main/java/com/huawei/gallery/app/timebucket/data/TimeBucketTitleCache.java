/*
 * Keeps per-group title data, an address string and a map rectangle, in a ConcurrentHashMap keyed
 * by group index. cache stores or refreshes an entry and marks it valid. reset marks every entry
 * invalid without removing it, so contains stays true and the old values remain readable while
 * isValid returns false until the group is cached again.
 */
package com.huawei.gallery.app.timebucket.data;

import android.graphics.RectF;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class TimeBucketTitleCache {
    private final Map<Integer, TimeBucketTitleCacheEntry> mCacheEntry = new ConcurrentHashMap<>();

    public boolean contains(final int group) {
        return mCacheEntry.containsKey(group);
    }

    public boolean isValid(final int group) {
        TimeBucketTitleCacheEntry mapAddressInfo = mCacheEntry.get(group);
        // A missing entry and an entry cleared by reset both count as invalid.
        if (mapAddressInfo == null || !mapAddressInfo.mIsValid) {
            return false;
        }
        return true;
    }

    /**
     * Requires an entry for the group: for a group never cached, get returns null and the field
     * access throws NullPointerException.
     */
    public String getAddress(final int group) {
        return mCacheEntry.get(group).mAddress;
    }

    public RectF getMapRect(final int group) {
        return mCacheEntry.get(group).mRectF;
    }

    public void cache(final int group, final String address, final RectF rectF) {
        // An existing entry is updated in place rather than replaced.
        if (mCacheEntry.containsKey(group)) {
            mCacheEntry.get(group).update(address, rectF);
            return;
        }
        mCacheEntry.put(group, new TimeBucketTitleCacheEntry(address, rectF));
    }

    public void reset() {
        mCacheEntry.forEach((key, entry) -> Optional.ofNullable(entry)
                .ifPresent(TimeBucketTitleCacheEntry::reset));
    }

    private static class TimeBucketTitleCacheEntry {
        String mAddress;
        RectF mRectF;
        boolean mIsValid;

        TimeBucketTitleCacheEntry(String address, RectF rectF) {
            mAddress = address;
            mRectF = rectF;
            mIsValid = true;
        }

        void update(String address, RectF rectF) {
            mAddress = address;
            mRectF = rectF;
            mIsValid = true;
        }

        void reset() {
            mIsValid = false;
        }
    }
}
