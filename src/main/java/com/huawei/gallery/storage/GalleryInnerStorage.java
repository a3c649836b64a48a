/*
 * Models the device's internal storage volume, which is always mounted, not removable and visible
 * to the current user. The constructor takes the path from the volume and a localized display
 * name. It reuses a storage id cached by path in the shared map, or queries the volume when none
 * is cached, and derives the root bucket id from the path.
 */
package com.huawei.gallery.storage;

import android.content.Context;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.photos.R;

/**
 * 手机内部存储
 *
 */
public class GalleryInnerStorage extends AbsGalleryStorage {
    public static final int INNER_STORAGE_ID_0 = 0;
    public static final int INNER_STORAGE_ID_1 = 0X10001;

    public GalleryInnerStorage() {
    }

    public GalleryInnerStorage(Context context, StorageVolume storageVolume) {
        mPath = StorageVolumeEx.getPath(storageVolume);
        mName = context.getString(R.string.internal_storage_not_distinguish_device);
        mIsMounted = true;
        String storageId = sStorageIdMap.get(mPath);
        if (TextUtils.isEmpty(storageId)) {
            mStorageId = StorageUtils.getStorageId(storageVolume);
        } else {
            mStorageId = storageId;
        }
        mRootBucketId = GalleryUtils.getBucketId(mPath);
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public boolean isMountedOnCurrentUser() {
        return true;
    }
}
