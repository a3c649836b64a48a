package com.huawei.gallery.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The albums (relative bucket ids) that one sync target keeps in step: the cloud or the smart
 * storage (home data center).
 */
public class SyncedAlbum {
    /**
     * The sync target.
     */
    public enum SyncAlbumType {
        CLOUD,
        SMART_STORAGE
    }

    private final SyncAlbumType mSyncAlbumType;
    private final Set<String> mSyncedAlbumIds;

    public SyncedAlbum(SyncAlbumType type, Set<String> syncedAlbumIds) {
        mSyncAlbumType = type;
        mSyncedAlbumIds = (syncedAlbumIds == null) ? new HashSet<String>() : syncedAlbumIds;
    }

    public SyncAlbumType getSyncAlbumType() {
        return mSyncAlbumType;
    }

    public Set<String> getSyncedAlbumIds() {
        return Collections.unmodifiableSet(mSyncedAlbumIds);
    }
}
