/*
 * Checks two of the app's content providers through the application's ContentResolver under
 * Robolectric. A FileProvider URI built for a file in the slow-motion folder is queried for its
 * _data column, and GrsResultProvider's call method returns the value stored in the GrsData
 * preferences. setUp binds the storage manager singleton to the test application before each test
 * runs.
 */
package com.huawei.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.huawei.gallery.photoshare.transform.SlowMotionTransformHelper;
import com.huawei.gallery.storage.GalleryStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The app's own providers: the file provider hands out a converted slow-motion video and tells its
 * path, and the GRS provider hands out the story template address that GRS gave.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalProvidersTest {
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // This runs before any test asks for the slow-motion folder, so the storage singleton is
        // bound to this test's application context.
        GalleryStorageManager.getInstance().initialize(mContext);
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void fileProviderTellsThePathOfASlowMotionVideo() throws Exception {
        File folder = new File(SlowMotionTransformHelper.getSlowMotionParentFile(mContext).get().getPath());
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists, and a folder left by an earlier test must still pass.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        File video = new File(folder, "slow.mp4");
        // createNewFile returns false for an existing file, so isFile is checked first for the
        // same reason.
        assertTrue(video.isFile() || video.createNewFile());

        // The authority must match the one the provider is registered under. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(mContext, "com.android.gallery3d.provider", video);
        try (Cursor cursor = mResolver.query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The provider answers _data with the full path of the File the URI was built from.
            assertEquals(video.getPath(), cursor.getString(0));
        }
    }

    @Test
    public void grsProviderHandsOutTheStoryTemplateAddress() {
        // commit writes synchronously, unlike apply, so the provider reads the value on the very
        // next call.
        mContext.getSharedPreferences("GrsData", Context.MODE_PRIVATE).edit()
                .putString("cloud_story_template_url", "https://templates.example/story").commit();
        assertEquals("https://templates.example/story", mResolver.call(GrsResultProvider.BASE_URI,
                "call_story_template_method", null, null).getString("story_template_url_key"));
        // A method name other than the story-template one yields an empty Bundle rather than null.
        assertTrue(mResolver.call(GrsResultProvider.BASE_URI, "other", null, null).isEmpty());
    }
}
