/*
 * Gives other apps a story template URL from GrsUtils through call, while every data method is a
 * stub returning null or 0. BASE_URI is the content scheme joined to AUTHORITY with a trailing
 * slash.
 */
package com.huawei.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.gallery.util.GrsUtils;

public class GrsResultProvider extends ContentProvider {
    public static final String AUTHORITY = "com.huawei.photos.grs.provider";
    public static final Uri BASE_URI = Uri.parse(ContentResolver
            .SCHEME_CONTENT + "://" + AUTHORITY + "/");
    private static final String CALL_STORY_TEMPLATE_METHOD = "call_story_template_method";
    private static final String STORY_TEMPLATE_URL_KEY = "story_template_url_key";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only a method equal to CALL_STORY_TEMPLATE_METHOD fills the reply, under
     * STORY_TEMPLATE_URL_KEY. Any other method, null included because equals is called on the
     * constant, gets an empty but non-null Bundle.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle resultBundle = new Bundle();
        if (CALL_STORY_TEMPLATE_METHOD.equals(method)) {
            String storyTemplateUrl = GrsUtils.getStoryTemplateUrl();
            resultBundle.putString(STORY_TEMPLATE_URL_KEY, storyTemplateUrl);
        }
        return resultBundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
