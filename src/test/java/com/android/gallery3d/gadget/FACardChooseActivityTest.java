/*
 * Runs the card chooser activity under Robolectric with a fake card host provider registered at
 * the card manager's authority, so every update the chooser sends lands in a shared queue. Two
 * tests pick an album by feeding back a simulated picker result, then read the update off the
 * queue. One of them first changes a setting and stops the activity. The third test sets the
 * welcome-page and media-permission state, starts the no-story activity and looks for the
 * gallery's first tab fragment.
 */
package com.android.gallery3d.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.gallery3d.R;
import com.android.gallery3d.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A service card asks what to show: the chooser opens the album picker, and the picked album goes
 * back to the card host with the card's id and the changed settings. The card without a story
 * album opens the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class FACardChooseActivityTest {
    /**
     * Shared between the tests and the provider: update adds each ContentValues here, and the
     * tests poll with a 5 second timeout. Capacity is 4, and add throws IllegalStateException once
     * the queue is full.
     */
    static final BlockingQueue<ContentValues> UPDATES = new ArrayBlockingQueue<>(4);

    /**
     * The card host: it takes the updates the gallery sends it.
     */
    public static class CardHost extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // An update to any other URI fails this assertion inside the provider and is never
            // queued.
            assertEquals(FACardManager.UPDATE_FROM_ANDROID_URI, uri);
            UPDATES.add(values);
            // Reports one changed row to the caller.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers the provider under the card manager's base authority with a system-flagged
     * application info, then has Robolectric create it at that authority. Both tests that expect
     * updates call this first.
     */
    private static void installCardHost() {
        ProviderInfo info = new ProviderInfo();
        info.authority = FACardManager.HM_BASE_URI.getAuthority();
        info.name = CardHost.class.getName();
        info.packageName = "com.huawei.photosHm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        Robolectric.setupContentProvider(CardHost.class, info.authority);
    }

    @Test
    public void thePickedAlbumGoesToTheCardHost() throws Exception {
        installCardHost();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FACardChooseActivity.class).putExtra("form_id", 5L)
                .putExtra("key_refresh_interval_setting", 3600L);
        FACardChooseActivity chooser = Robolectric.buildActivity(FACardChooseActivity.class, intent).setup().get();

        // Clicking the album choice starts the picker for a result, and the test feeds the
        // picker's result back itself.
        chooser.findViewById(R.id.card_choose_type_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals("com.android.gallery3d.app.AlbumPicker", pick.intent.getComponent().getClassName());
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("album_relative_bucket_id", "123"));

        // poll returns null after 5 seconds, so an update that is never sent fails on the next
        // line.
        ContentValues update = UPDATES.poll(5, TimeUnit.SECONDS);
        assertEquals("123", update.getAsString("args"));
        assertEquals(2, (int) update.getAsInteger("chooseType"));
        assertEquals(5L, (long) update.getAsLong("form_id"));
        // The chooser finishes itself after sending the update.
        assertTrue(chooser.isFinishing());
    }

    /**
     * A changed setting goes to the card host when the user leaves; an album picked on the next
     * visit still reaches it.
     */
    @Test
    public void anAlbumPickedAfterLeavingWithAChangedSettingStillReachesTheCardHost() throws Exception {
        installCardHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FACardChooseActivity.class)
                .putExtra("form_id", 6L).putExtra("key_refresh_interval_setting", 3600L);
        ActivityController<FACardChooseActivity> controller =
                Robolectric.buildActivity(FACardChooseActivity.class, intent).setup();
        FACardChooseActivity chooser = controller.get();
        chooser.findViewById(R.id.album_name_switch_button).performClick();
        // Pausing and stopping sends the changed setting, so the first update polled must carry
        // the album-name key.
        controller.pause().stop();
        assertNotNull(UPDATES.poll(5, TimeUnit.SECONDS).get("key_album_name_setting"));

        // The same activity comes back through restart, which checks that the second visit still
        // sends its album pick.
        controller.restart().start().resume();
        chooser.findViewById(R.id.card_choose_type_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("album_relative_bucket_id", "456"));
        ContentValues update = UPDATES.poll(5, TimeUnit.SECONDS);
        assertNotNull(update);
        assertEquals("456", update.getAsString("args"));
    }

    @Test
    public void theCardWithoutAStoryOpensTheGalleryTabs() {
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.putBoolean(app, "user-welcome-page-record", "key-show-welcome-page", false);
        // The welcome page is turned off and media read permissions are granted before setup, so
        // the activity opens on the gallery tabs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        FANoStoryAlbumActivity main = Robolectric.buildActivity(FANoStoryAlbumActivity.class).setup().get();
        // Idling the main looper runs posted fragment work before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_0"));
    }
}
