/*
 * Builds a small gallery, then opens the main activity on the photo-share content action and polls
 * its discover list until the landscape label appears. The gallery holds one photo with a tagged
 * face and its person album, and one photo with a category and an image collection row. Each round
 * gathers the texts of all visible TextViews in the list. The checks look for the people, things
 * and landscape labels. The welcome-page flag and the media read permissions are set before
 * launch.
 */
package com.huawei.gallery.photoshare.ui;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.feature.galleryvision.themerecognize.ThemeRecognizerCommon;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover tab of the main screen shows the discover sets of the gallery's data: a row of the
 * people the faces were tagged with and a row of the recognized things.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Column names and values alternate, and each value is stored as the string given.
     */
    private void insert(Uri uri, String... pairs) throws Exception {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        onWorker(() -> mApp.getContentResolver().insert(uri, values));
    }

    /**
     * Walks the view tree depth first in child order and adds the text of each visible TextView. A
     * view that is not VISIBLE is skipped together with all of its descendants, so hidden rows
     * can't satisfy the checks.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void theDiscoverTabShowsThePeopleAndTheThings() throws Exception {
        insert(GalleryMedia.URI, "_data", "/storage/emulated/0/DCIM/Camera/anna.jpg", "media_type", "1",
                "mime_type", "image/jpeg", "hash", "h1");
        // The face links to the first photo by hash h1 and to the person album by tag_id 7. The
        // next row names that album Anna.
        insert(GalleryFace.URI, "hash", "h1", "face_id", "f1", "tag_id", "7", "file_type", "1");
        insert(GalleryFaceAlbum.URI, "tag_id", "7", "group_tag", "7", "tag_name", "Anna", "photo_count", "1");
        // The second photo and the image collection row below share hash h2 and category_id 2,
        // which is what the things row is built from.
        insert(GalleryMedia.URI, "_data", "/storage/emulated/0/DCIM/Camera/hill.jpg", "media_type", "1",
                "mime_type", "image/jpeg", "hash", "h2", "category_id", "2", "relative_bucket_id", "11");
        insert(ThemeRecognizerCommon.IMAGE_COLLECTION_URI, "hash", "h2", "category_id", "2");
        // Turns off the show flag of the welcome-page record before the activity is launched.
        SharePreferenceUtils.putBoolean(mApp, "user-welcome-page-record", "key-show-welcome-page", false);
        // Grants image and video read permission up front, so the activity has media access from
        // its first start.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        GalleryMain main = Robolectric.buildActivity(GalleryMain.class,
                new Intent("hwgallery.intent.action.GET_PHOTOSHARE_CONTENT").setClass(mApp, GalleryMain.class))
                .setup().get();
        List<String> texts = new ArrayList<>();
        String scenery = mApp.getString(R.string.photoshare_classify_landscape);
        // Polls at most 100 times, 100 ms apart (about 10 s), and idles the main looper so posted
        // loads are delivered. The texts are cleared and collected again each round, so the checks
        // see the last pass only. The loop stops early once the landscape label shows.
        for (int i = 0; i < 100 && !texts.contains(scenery); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collectTexts(main.findViewById(R.id.photoshare_list), texts);
        }

        // Each assertion uses the collected texts as its message, so a failure shows what the list
        // held.
        assertTrue(String.valueOf(texts), texts.contains(mApp.getString(R.string.photoshare_classify_people)));
        assertTrue(String.valueOf(texts), texts.contains(mApp.getString(R.string.discover_head_things)));
        assertTrue(String.valueOf(texts), texts.contains(scenery));
    }
}
