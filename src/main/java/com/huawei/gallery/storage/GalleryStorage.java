/*
 * Describes a gallery storage location: its id, path, display name, bucket ids, mount and
 * removable state, copying and renaming.
 */
package com.huawei.gallery.storage;

import android.content.Context;

public interface GalleryStorage {
    String getStorageId();

    String getPath();

    String getName();

    int getRootBucketId();

    int getBucketId(String path);

    void copy(GalleryStorage other);

    boolean isMounted();

    boolean isMountedOnCurrentUser();

    boolean isRemovable();

    void updateName(Context context);
}
