package com.huawei.gallery.app;

/**
 * A shared album by its days (PhotoShareTimeBucketHost): the shared-albums list opens it for an
 * album it shows.
 */
public class PhotoShareTimeBucketActivity extends GalleryActivity {
    @Override
    protected AbstractGalleryFragment createContent() {
        return new PhotoShareTimeBucketHost();
    }
}
