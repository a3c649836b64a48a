/*
 * Builds a removable storage from its StorageVolume, or leaves it empty for AbsGalleryStorage.copy
 * to fill. It reuses the id already cached for the same path, so a volume that is mounted again
 * keeps its id. It also checks, by looking at the file system, whether the mounted root is
 * readable and whether it holds the partner backup folder.
 */
package com.huawei.gallery.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.android.os.storage.StorageVolumeEx;

import java.io.File;

/**
 * A removable storage (SD card or USB drive) with the name and state its volume reports.
 */
public class GalleryOuterStorage extends AbsGalleryStorage {
    private static final String HW_PARTNER_BACKUP_DIR = "Huawei" + File.separator + "Backup";

    public GalleryOuterStorage() {
    }

    public GalleryOuterStorage(Context context, StorageVolume storageVolume) {
        mPath = StorageVolumeEx.getPath(storageVolume);
        mName = storageVolume.getDescription(context);
        mIsMounted = Environment.MEDIA_MOUNTED.equals(storageVolume.getState());
        String storageId = TextUtils.isEmpty(mPath) ? null : sStorageIdMap.get(mPath);
        // A cached id wins; StorageUtils supplies one only when the path is empty or has no cached
        // id.
        mStorageId = TextUtils.isEmpty(storageId) ? StorageUtils.getStorageId(storageVolume) : storageId;
        mRootBucketId = GalleryUtils.getBucketId(mPath);
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isMountedOnCurrentUser() {
        // Needs the mount state and also a readable root, so a volume mounted but not readable for
        // this user counts as absent.
        return mIsMounted && !TextUtils.isEmpty(mPath) && new File(mPath).canRead();
    }

    /**
     * True when the storage holds a partner device's backup folder.
     */
    public boolean hasHwPartner() {
        return mIsMounted && !TextUtils.isEmpty(mPath)
                && new File(mPath, HW_PARTNER_BACKUP_DIR).isDirectory();
    }
}
