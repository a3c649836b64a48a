/*
 * Constants shared by photo-more queries: a reload URI, three query URIs built on the gallery
 * provider's base URI, their path names and patterns, and the cursor column positions read from
 * two of them, plus a setter for a GalleryMediaIdInfo.
 */
package com.huawei.gallery.photomore;

import android.net.Uri;

import com.huawei.gallery.provider.GalleryProvider;

public interface PhotoMoreInfo {
    Uri PHOTOMORE_URI = Uri.parse("content://com.huawei.gallery.sdk26.provider/reload/photomore");
    /**
     * Appends the face-set path name, so this URI is BASE_URI followed by query_photomore_faceSet.
     */
    Uri QUERY_PHOTOMORE_CATEGORT_THINGS_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            PhotoMoreInfo.QUERY_PHOTOMORE_FACE_SET);
    Uri QUERY_PHOTOMORE_FACE_VIDEO_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            PhotoMoreInfo.QUERY_PHOTOMORE_VIDEO_FACE_SET);
    Uri QUERY_PHOTOMORE_FACE_GROUP_TAG_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            PhotoMoreInfo.QUERY_PHOTOMORE_GROUP_TAG_SET);
    String QUERY_PHOTOMORE_FACE_SET = "query_photomore_faceSet";
    /**
     * Each TABLE form adds a segment: # matches a number in UriMatcher patterns, while the
     * group-tag form ends in * to match any text.
     */
    String QUERY_PHOTOMORE_FACE_SET_TABLE = "query_photomore_faceSet/#";

    String QUERY_PHOTOMORE_VIDEO_FACE_SET = "query_photomore_faceVideoSet";
    String QUERY_PHOTOMORE_VIDEO_FACE_SET_TABLE = "query_photomore_faceVideoSet/#";

    String QUERY_PHOTOMORE_GROUP_TAG_SET = "query_photomore_groupTagSet";
    String QUERY_PHOTOMORE_GROUP_TAG_SET_TABLE = "query_photomore_groupTagSet/*";

    int QUERY_PHOTOMORE_FACE_GROUP_TAG_URI_COLUMN_GROUP_ID = 0;
    int QUERY_PHOTOMORE_FACE_GROUP_TAG_URI_COLUMN_SHOW_COUNT = 2;
    int QUERY_PHOTOMORE_FACE_GROUP_TAG_URI_COLUMN_FAVOR = 3;

    int QUERY_PHOTOMORE_FACE_VIDEO_URI_COLUMN_GROUP_ID = 0;
    int QUERY_PHOTOMORE_FACE_VIDEO_URI_COLUMN_DURATION = 1;
    int QUERY_PHOTOMORE_FACE_VIDEO_URI_COLUMN_TAG = 3;

    void setGalleryMediaIdInfo(GalleryMediaIdInfo idInfo);
}
