/*
 * Wraps a gallery image row for a group-photo tag, carrying the tag string, tag id and face id
 * alongside the image data, and never reports itself as a burst cover.
 */
package com.android.gallery3d.data;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.UpdateHelper;

public class GroupPhotoImage extends GalleryImage {

    public final static Path GROUP_IMAGE = Path.fromString("/gallery/album/category/group/image/");

    private String mTagId;
    private String mTagString;
    private int mFaceId;

    GroupPhotoImage(Path path, GalleryApp context, String tagString, String tagId, int faceId,
            Cursor cursor, boolean isCoverImage) {
        super(path, context, cursor);
        mTagString = tagString;
        mFaceId = faceId;
        mTagId = tagId;
        // The cover flag is stored in the inherited field.
        mIsFaceCover = isCoverImage;
    }

    @Override
    public boolean isBurstCover() {
        return false;
    }

    @Override
    public Path getBurstSetPath() {
        return mBurstSetPath;
    }

    public void updateContent(Cursor cursor, String tagString, String tagId, int faceId) {
        super.updateContent(cursor);

        // UpdateHelper records whether any of the three tag fields changed, and only then is a new
        // data version issued here, in addition to whatever the parent update did.
        UpdateHelper uh = new UpdateHelper();
        mTagString = uh.update(mTagString, tagString);
        mFaceId = uh.update(mFaceId, faceId);
        mTagId = uh.update(mTagId, tagId);

        if (uh.isUpdated()) {
            mDataVersion = nextVersionNumber();
        }
    }

    public String getTagString() {
        return mTagString;
    }
}
