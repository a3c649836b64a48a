package com.huawei.gallery.app;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Objects;

/**
 * Keeps a copy of what an album list had loaded, so that the list built again for the same set
 * and intent (e.g. after the activity was recreated) shows the albums before its first reload.
 * One copy is kept; a new backup replaces it.
 */
public final class AlbumSetDataBackup {
    private static final String TAG = LogTags.getAppTag("AlbumSetDataBackup");
    private static final AlbumSetDataBackup INSTANCE = new AlbumSetDataBackup();

    private BackUpKey mKey;
    private BackupMediaObjectData mObjectData;
    private BackupMediaCountData mCountData;
    private BackupMediaVersionData mVersionData;

    private AlbumSetDataBackup() {
    }

    public static AlbumSetDataBackup getInstance() {
        return INSTANCE;
    }

    /**
     * Names a backup: the path of the album set and the action of the intent that showed it.
     */
    public static final class BackUpKey {
        private final String mPath;
        private final String mAction;

        public BackUpKey(String path, String action) {
            mPath = path;
            mAction = action;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof BackUpKey)) {
                return false;
            }
            BackUpKey key = (BackUpKey) other;
            return Objects.equals(mPath, key.mPath) && Objects.equals(mAction, key.mAction);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mPath, mAction);
        }
    }

    /**
     * The albums of the slots and their covers.
     */
    public static final class BackupMediaObjectData {
        final MediaSet[] mSets;
        final MediaItem[][] mCovers;

        public BackupMediaObjectData(MediaSet[] sets, MediaItem[][] covers) {
            mSets = sets;
            mCovers = covers;
        }
    }

    /**
     * The item and video counts of the slots.
     */
    public static final class BackupMediaCountData {
        final int[] mTotalCounts;
        final int[] mVideoCounts;

        public BackupMediaCountData(int[] totalCounts, int[] videoCounts) {
            mTotalCounts = totalCounts;
            mVideoCounts = videoCounts;
        }
    }

    /**
     * The versions the slots were loaded at.
     */
    public static final class BackupMediaVersionData {
        final long[] mItemVersions;
        final long[] mSetVersions;

        public BackupMediaVersionData(long[] itemVersions, long[] setVersions) {
            mItemVersions = itemVersions;
            mSetVersions = setVersions;
        }
    }

    /**
     * Stores copies of the arrays under the key.
     */
    public synchronized void backup(BackUpKey key, BackupMediaObjectData objectData,
            BackupMediaCountData countData, BackupMediaVersionData versionData) {
        if (key == null || objectData == null || countData == null || versionData == null) {
            return;
        }
        mKey = key;
        mObjectData = new BackupMediaObjectData(objectData.mSets.clone(), objectData.mCovers.clone());
        mCountData = new BackupMediaCountData(countData.mTotalCounts.clone(), countData.mVideoCounts.clone());
        mVersionData = new BackupMediaVersionData(versionData.mItemVersions.clone(),
                versionData.mSetVersions.clone());
    }

    /**
     * Copies the backup into the given arrays when it was stored under an equal key; the arrays
     * are left as they are otherwise.
     */
    public synchronized boolean comeback(BackUpKey key, BackupMediaObjectData objectData,
            BackupMediaCountData countData, BackupMediaVersionData versionData) {
        if (mKey == null || !mKey.equals(key) || objectData == null || countData == null || versionData == null) {
            return false;
        }
        copy(mObjectData.mSets, objectData.mSets);
        copy(mObjectData.mCovers, objectData.mCovers);
        copy(mCountData.mTotalCounts, countData.mTotalCounts);
        copy(mCountData.mVideoCounts, countData.mVideoCounts);
        copy(mVersionData.mItemVersions, versionData.mItemVersions);
        copy(mVersionData.mSetVersions, versionData.mSetVersions);
        GalleryLog.debug(TAG, "album list restored from backup");
        return true;
    }

    private static void copy(Object from, Object to) {
        int length = Math.min(java.lang.reflect.Array.getLength(from), java.lang.reflect.Array.getLength(to));
        System.arraycopy(from, 0, to, 0, length);
    }

    public synchronized void clear() {
        mKey = null;
        mObjectData = null;
        mCountData = null;
        mVersionData = null;
    }
}
