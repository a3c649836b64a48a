package com.huawei.gallery.editor.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;

import java.util.Optional;

/**
 * Hands a photo to the partner makeup app (the retouch entry of the editor): builds the intent
 * that sends the photo to it, and tells whether that app is installed to take it.
 */
public class MakeupUtils {
    private static final String TAG = "MakeupUtils";
    /**
     * The partner photo app, the same one that the timeline's collage entry hands photos to.
     */
    private static final String PITU_PACKAGE_NAME = "com.tencent.ttpic4huawei";
    private static final String IMAGE_TYPE = "image/*";

    private MakeupUtils() {
    }

    /**
     * Whether the makeup app is installed and takes a photo.
     */
    public static boolean isPituSupport(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(IMAGE_TYPE);
        intent.setPackage(PITU_PACKAGE_NAME);
        boolean isSupport = !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        GalleryLog.d(TAG, "isPituSupport: " + isSupport);
        return isSupport;
    }

    /**
     * The intent that sends the photo at uri to the makeup app; empty when there is no photo or
     * the app can't take it.
     */
    public static Optional<Intent> buildPituIntent(Context context, Uri uri) {
        if (uri == null || !isPituSupport(context)) {
            return Optional.empty();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PITU_PACKAGE_NAME);
        intent.setDataAndType(uri, IMAGE_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Optional.of(intent);
    }
}
