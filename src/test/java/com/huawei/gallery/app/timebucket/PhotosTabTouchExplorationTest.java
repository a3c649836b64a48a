/*
 * Puts one photo into the gallery media provider, starts the main activity under Robolectric and
 * takes the photos tab fragment by its tag. Once its loaders have had time to run, an observer is
 * registered on the tab's adapter and touch exploration is switched on through the shadow
 * AccessibilityManager. The case passes only if the adapter then reported a full data change.
 */
package com.huawei.gallery.app.timebucket;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The photos tab listens to touch exploration for as long as it lives: turning it on rebinds the
 * grid, so its items are read out with their accessibility texts.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTabTouchExplorationTest {
    @Test
    public void turningTouchExplorationOnRebindsThePhotos() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Stored before the activity is built, because setup() runs its onCreate at once and reads
        // this preference there.
        SharePreferenceUtils.putBoolean(application, "user-welcome-page-record", "key-show-welcome-page", false);
        // Without these two media permissions the tab would not be allowed to read the inserted
        // photo.
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        ContentValues photo = new ContentValues();
        photo.put("_data", "/storage/emulated/0/DCIM/Camera/a.jpg");
        photo.put("_display_name", "a.jpg");
        photo.put("mime_type", "image/jpeg");
        photo.put("media_type", 1);
        photo.put("_size", 4096L);
        photo.put("local_media_id", 1);
        photo.put("datetaken", System.currentTimeMillis());
        photo.put("showDateToken", System.currentTimeMillis());
        photo.put("bucket_id", 11);
        photo.put("relative_bucket_id", "11");
        // The insert goes through onWorker, which hands back its result once the worker has run
        // it, so the row exists before the activity starts.
        onWorker(() -> application.getContentResolver().insert(GalleryMedia.URI, photo));
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class,
                new Intent(application, GalleryMain.class)).setup().get();
        TimeBucketFragment photos = (TimeBucketFragment) main.getSupportFragmentManager()
                .findFragmentByTag("gallery_main_tab_0");
        // Twenty rounds, each moving the main looper on 100 ms and sleeping 50 ms of real time,
        // give background loaders the time to post their results to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TimeUnit.MILLISECONDS.sleep(50);
        }
        // A one-element array, because the anonymous observer below cannot assign a local variable
        // of this method.
        boolean[] rebound = {false};
        // Registered only after settling, so notifications from the first load are not counted.
        photos.mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged sets the flag; range notifications such as onItemRangeChanged
                // leave it false and would fail the case.
                rebound[0] = true;
            }
        });

        shadowOf(main.getSystemService(AccessibilityManager.class)).setTouchExplorationEnabled(true);
        // Runs what the switch posted to the main thread, so the adapter notification has happened
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(rebound[0]);
    }
}
