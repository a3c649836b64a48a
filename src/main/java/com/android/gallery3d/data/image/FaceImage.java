package com.android.gallery3d.data.image;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.IFaceItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.UpdateHelper;

/**
 * FaceImage.
 */
public class FaceImage extends GalleryImage implements IFaceItem {
    /**
     * Paths under which face items and face cover items are registered; callers pick one by the
     * role of the item.
     */
    public static final Path FACE_IMAGE = Path.fromString("/gallery/album/category/face/image/");
    public static final Path FACE_COVER = Path.fromString("/gallery/album/category/face/cover/");

    private String mTagGroup;
    private String mTagId;
    private int mFaceId;

    /**
     * FaceImage constructor.
     * @param path The path of image.
     * @param application The app.
     * @param faceInfo The face info.
     * @param cursor The cursor.
     * @param isFaceCover True is face cover, false is not.
     */
    public FaceImage(Path path,
                     GalleryApp application,
                     String[] faceInfo,
                     Cursor cursor, boolean isFaceCover) {
        // faceInfo must hold at least two entries, tag group first and tag id second. The face id
        // is not taken from it and stays 0 until updateContent sets it.
        super(path, application, cursor);
        mTagGroup = faceInfo[0];
        mTagId = faceInfo[1];
        mIsFaceCover = isFaceCover;
    }

    /**
     * Non-numeric ids, null included, map to 0 instead of throwing. For example "12" gives 12 and
     * "a1b2" gives 0, logged as cloud face info.
     */
    private static int toInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            GalleryLog.verbose(LogTags.getAppTag("FaceImage"), str + " is a cloud face info.");
            return 0;
        }
    }

    @Override
    public Path getBurstSetPath() {
        return mBurstSetPath;
    }

    /**
     * updateContent.
     * @param cursor The cursor.
     * @param tagGroup The tag group.
     * @param tagId The tag id.
     * @param faceId The face id.
     */
    public void updateContent(Cursor cursor, String tagGroup, String tagId, String faceId) {
        // Face ids arriving as text are parsed here, so an unparsable id is stored as 0.
        updateContent(cursor, tagGroup, tagId, toInt(faceId));
    }

    /**
     * updateContent.
     * @param cursor The cursor.
     * @param tagGroup The tag group.
     * @param tagId The tag id.
     * @param faceId The face id.
     */
    @Override
    public void updateContent(Cursor cursor, String tagGroup, String tagId, int faceId) {
        // The data version moves on only when the helper reports a change to the tag group, face
        // id or tag id. A cursor carrying the same tag values leaves it as is.
        super.updateContent(cursor);
        UpdateHelper uh = new UpdateHelper();
        mTagGroup = uh.update(mTagGroup, tagGroup);
        mFaceId = uh.update(mFaceId, faceId);
        mTagId = uh.update(mTagId, tagId);
        if (uh.isUpdated()) {
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public boolean isBurstCover() {
        // Face items never count as burst covers.
        return false;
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
