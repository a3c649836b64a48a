/*
 * Restores the cloud_version table through the base full-clone flow with default per-table
 * behaviour, registered by name against GalleryCloudAlbumVersion.URI.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.Context;

import com.huawei.gallery.media.GalleryCloudAlbumVersion;

public class CloudVersionFullCloneRestore extends FullCloneRestoreBase {
    public CloudVersionFullCloneRestore(Context context) {
        super(context);
    }

    @Override
    public void configRestoreTables() {
        insertRestoreTables("cloud_version",
                GalleryCloudAlbumVersion.URI);
    }
}
