/*
 * Represents an image in the group-photo category, built only through its Builder. The builder
 * collects the path, app, cursor, tag string, tag id, face id and face-cover flag, then hands
 * itself to the private constructor. updateContent refreshes the cursor-backed data and the three
 * tag fields, and it advances mDataVersion when any tag field changes.
 */
package com.android.gallery3d.data.image;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.UpdateHelper;

/**
 * GroupPhotoImage.
 */
public class GroupPhotoImage extends GalleryImage {

    public static final Path GROUP_IMAGE =
            Path.fromString("/gallery/album/category/group/image/");

    private String mTagString;
    private int mFaceId;
    private String mTagId;

    @Override
    public Path getBurstSetPath() {
        return mBurstSetPath;
    }

    /**
     * Builder setters that were never called leave null for the object fields, 0 for the face id
     * and false for the cover flag. These defaults pass straight through.
     */
    private GroupPhotoImage(Builder aBuilder) {
        super(aBuilder.mPath, aBuilder.mApplication, aBuilder.mGalleryMedia);
        mTagString = aBuilder.mTagString;
        mFaceId = aBuilder.mFaceId;
        mTagId = aBuilder.mTagId;
        mIsFaceCover = aBuilder.mIsFaceCover;
    }

    /**
     * updateContent.
     * @param cursor The cursor.
     * @param tagString The tag string.
     * @param tagId The tag id.
     * @param faceId The face id.
     */
    public void updateContent(Cursor cursor, String tagString, String tagId, int faceId) {
        // The superclass refreshes its own cursor fields first. UpdateHelper then tracks only the
        // three tag fields set here.
        super.updateContent(cursor);
        UpdateHelper uh = new UpdateHelper();
        mTagString = uh.update(mTagString, tagString);
        mFaceId = uh.update(mFaceId, faceId);
        mTagId = uh.update(mTagId, tagId);
        // A new version number is taken only when at least one tag field differs from its old
        // value, so calling again with identical values keeps the current version.
        if (uh.isUpdated()) {
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public boolean isBurstCover() {
        return false;
    }

    /**
     * get the tag id.
     * @return the tag id.
     */
    public String getTagId() {
        return mTagId;
    }

    /**
     * get the tag string.
     * @return the string of tag.
     */
    public String getTagString() {
        return mTagString;
    }

    /**
     * get the face id.
     * @return the face id.
     */
    public int getFaceId() {
        return mFaceId;
    }

    /**
     * Builder for GroupPhotoImage.
     */
    public static class Builder {
        private GalleryApp mApplication;
        private String mTagString;
        private String mTagId;
        private Path mPath;
        /**
         * The cursor is passed to the GalleryImage constructor, which reads the image's row data
         * from it.
         */
        private Cursor mGalleryMedia;
        private int mFaceId;
        private boolean mIsFaceCover;

        public Builder setPath(Path path) {
            mPath = path;
            return this;
        }

        public Builder setApplication(GalleryApp application) {
            mApplication = application;
            return this;
        }

        public Builder setTagString(String tagString) {
            mTagString = tagString;
            return this;
        }

        public Builder setTagId(String tagId) {
            mTagId = tagId;
            return this;
        }

        public Builder setFaceId(int faceId) {
            mFaceId = faceId;
            return this;
        }

        public Builder setGalleryMedia(Cursor cursor) {
            mGalleryMedia = cursor;
            return this;
        }

        public Builder setFaceCover(boolean isFaceCover) {
            mIsFaceCover = isFaceCover;
            return this;
        }

        /**
         * Each call creates a new image from the builder's current field values, so one builder
         * can produce several images.
         */
        public GroupPhotoImage build() {
            return new GroupPhotoImage(this);
        }
    }
}
