/*
 * Writes a 200x100 white JPEG into a new cache folder and asks the rectify feature to start its
 * activity from a plain browser activity, checking that the started intent targets
 * PhotoRectifyActivity. That intent then builds the real activity. Its PhotoRectifyView, found
 * from the apply button, must show the centred default border with fractions 0.25 to 0.75.
 * Clicking apply must finish with RESULT_OK and leave a second file next to the photo.
 */
package com.huawei.gallery.photorectify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * A photo opened from the browser's rectify entry shows its detected border (the centre, as the
 * scanner engine refuses this app) and is saved beside itself when the user applies the border.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoRectifyActivityTest {
    @Test
    public void rectifySavesTheStraightenedPhotoBesideIt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Grants both media read permissions before anything starts, so permission checks inside
        // the activity pass.
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File dir = new File(application.getCacheDir(), "docs");
        // mkdirs must succeed, so the folder is new and only holds what the test and the activity
        // write into it.
        assertTrue(dir.mkdirs());
        File photo = new File(dir, "IMG_1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extra = new Bundle();
        // The item path is "/uri/" plus the URL-encoded file URI and the URL-encoded mime type, so
        // the slashes inside them do not split the path.
        extra.putString("media-item-path", "/uri/" + URLEncoder.encode(Uri.fromFile(photo).toString(), "UTF-8")
                + "/" + URLEncoder.encode("image/jpeg", "UTF-8"));
        PhotoRectifyPolicy.getPhotoRectifyFeatureInstance().startPhotoRectifyActivity(browser, extra, 230);
        // The feature starts the activity for a result from the browser; the intent it used is
        // read back from the browser's shadow.
        Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(PhotoRectifyActivity.class.getName(), intent.getComponent().getClassName());

        PhotoRectifyActivity activity = Robolectric.buildActivity(PhotoRectifyActivity.class, intent).setup().get();
        PhotoRectifyView view = findRectifyView(activity);
        // Four (x, y) corners as fractions of the photo, in the order left-top, right-top,
        // right-bottom, left-bottom, each within 0.01.
        assertArrayEquals(new float[] {0.25f, 0.25f, 0.75f, 0.25f, 0.75f, 0.75f, 0.25f, 0.75f},
                view.getRectifyFBounds(), 0.01f);
        // The right button applies the border.
        activity.findViewById(R.id.right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String[] names = dir.list();
        // Two names in the folder: the photo itself and the saved result beside it.
        assertEquals(2, names.length);
    }

    /**
     * The rectify view is among the children of the apply button's grandparent; the scan returns
     * the first PhotoRectifyView there and fails the test if there is none.
     */
    private static PhotoRectifyView findRectifyView(Activity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) activity.findViewById(R.id.right).getParent().getParent();
        for (int index = 0; index < root.getChildCount(); index++) {
            if (root.getChildAt(index) instanceof PhotoRectifyView) {
                return (PhotoRectifyView) root.getChildAt(index);
            }
        }
        throw new AssertionError("no rectify view");
    }
}
