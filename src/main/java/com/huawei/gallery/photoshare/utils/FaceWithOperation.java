/*
 * Pairs a GalleryMediaItem with a group tag that can be set and read back. The face id is read
 * from the item when it implements IFaceItem. The constructor is package-private, so only this
 * package creates instances.
 */
package com.huawei.gallery.photoshare.utils;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.datainterface.IFaceItem;
import com.android.gallery3d.data.image.GroupPhotoImage;

public class FaceWithOperation {
    private String mGroupTag;
    private GalleryMediaItem mMediaItem;

    FaceWithOperation(GalleryMediaItem item) {
        this.mMediaItem = item;
    }

    /**
     * Returns the item's own face id when it implements IFaceItem, and 0 for every other item,
     * including a null item.
     */
    public int getFaceId() {
        if (this.mMediaItem instanceof IFaceItem) {
            return ((IFaceItem) this.mMediaItem).getFaceId();
        }
        if (this.mMediaItem instanceof GroupPhotoImage) {
        }
        return 0;
    }

    public void setGroupTag(String tag) {
        this.mGroupTag = tag;
    }

    public String getGroupTag() {
        return this.mGroupTag;
    }

    public GalleryMediaItem getMediaItem() {
        return this.mMediaItem;
    }
}
