/*
 * Groups theme-recognition constants: content URIs built by appending path segments to one
 * provider base URI, and category and label identifiers kept as strings.
 */
package com.huawei.gallery.feature.galleryvision.themerecognize;

import android.net.Uri;

public class ThemeRecognizerCommon {

    /**
     * Private constructor so the class is never instantiated; it exists only for its static
     * constants.
     */
    private ThemeRecognizerCommon() {

    }

    public static final String AUTHORITY_HERE = "com.huawei.gallery.provider";

    public static final Uri BASE_URI_HERE = Uri.parse("content://" + AUTHORITY_HERE + "/");

    public static final Uri MERGE_URI_HERE = BASE_URI_HERE.buildUpon().appendPath("merge").build();

    public static final Uri GALLERY_MEDIA_URI = MERGE_URI_HERE.buildUpon().appendPath("gallery_media").build();

    public static final Uri IMAGE_COLLECTION_URI = MERGE_URI_HERE.buildUpon().appendPath("image_collection").build();

    public static final String CATEGORY_ID_LANDSCAPES = "2";

    public static final String CATEGORY_ID_SPORT = "7";

    public static final String BIRTHDAY_NEED_LABEL_THIRD = "114";

    public static final String GRADUATE_NEED_LABEL_FIRST = "0";

    public static final String GRADUATE_NEED_LABEL_SECOND = "97";

    public static final String NIGHTOUR_NEED_LABEL_FIRST = "47";

    public static final String PARTY_NEED_LABEL_FIRST = "0";

    public static final String PARTY_NEED_LABEL_SECOND = "67";

    public static final String PARTY_NEED_LABEL_THIRD = "68";

    public static final String WEDDING_NEED_LABEL_SECOND = "35";

}
