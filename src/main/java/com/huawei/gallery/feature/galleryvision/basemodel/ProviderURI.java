/*
 * Constant names and URIs for the gallery content provider. BASE_URI is built from the content
 * scheme and AUTHORITY, and MERGE_URI appends a "merge" path segment to it.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import android.content.ContentResolver;
import android.net.Uri;

public final class ProviderURI {

    public static final String AUTHORITY = "com.huawei.gallery.provider";

    public static final String LOCAL_FACE_TABLE = "local_face";

    public static final String LOCAL_FACE_FEATURE_TABLE = "local_face_feature";

    public static final Uri BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
            + AUTHORITY + "/");

    public static final Uri MERGE_URI = BASE_URI.buildUpon().appendPath("merge").build();

    public static final String MERGE_FACE_TABLE = "local_cloud_face";

    public static final String NAMED_ALBUM_TABLE = "named_album_face";
}
