/*
 * Describes a query for clearing key-value entries. It always targets GalleryMedia.URI with the
 * projection passed in, and leaves turning each row into an object to subclasses.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.net.Uri;

import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

abstract class ClearQueryContent implements GalleryDatabaseUtils.QueryContent<InfoWithTimeModified> {
    String[] mProjections;

    ClearQueryContent(String[] projections) {
        mProjections = projections;
    }

    @Override
    public Uri getUri() {
        return GalleryMedia.URI;
    }

    @Override
    public String[] getProjections() {
        return mProjections;
    }
}
