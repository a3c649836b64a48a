/*
 * Represents a video that also carries face-tag data (a tag group, a tag id and a face id) and
 * returns it through IFaceItem. The constructor stores the group and the id, but the face id stays
 * 0 until updateContent runs. updateContent first refreshes the base video fields from the cursor,
 * then compares each face value with the stored one.
 */
package com.android.gallery3d.data.video;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.IFaceItem;
import com.android.gallery3d.util.UpdateHelper;

public class FaceVideo extends GalleryVideo implements IFaceItem {
    public static final Path FACE_VIDEO = Path.fromString("/gallery/album/category/face/video/");

    private String mTagGroup;
    private String mTagId;
    private int mFaceId;

    public FaceVideo(Path path, GalleryApp galleryApp, String tagGroup, String tagId, Cursor cursor) {
        super(path, galleryApp, cursor);
        mTagGroup = tagGroup;
        mTagId = tagId;
    }

    @Override
    public void updateContent(Cursor cursor, String tagGroup, String tagId, int faceId) {
        super.updateContent(cursor);

        UpdateHelper helper = new UpdateHelper();
        mTagGroup = helper.update(mTagGroup, tagGroup);
        mFaceId = helper.update(mFaceId, faceId);
        mTagId = helper.update(mTagId, tagId);
        // Only a change in one of the three face fields takes a new version number, so anything
        // watching mDataVersion sees face-data edits.
        if (helper.isUpdated()) {
            mDataVersion = MediaObject.nextVersionNumber();
        }
    }

    @Override
    public String getTagId() {
        return mTagId;
    }

    @Override
    public int getFaceId() {
        return mFaceId;
    }

    @Override
    public String getGroupTag() {
        return mTagGroup;
    }
}
