/*
 * Creates the members-page activity only up to onCreate and reads its hosted fragment from the
 * private mContent field by reflection. It checks the fragment's type and its sharePath argument.
 * A second activity built without an intent is expected to finish.
 */
package com.huawei.gallery.photoshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The members page of a shared album hosts the friends editor with the album it was opened for;
 * without an album it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareEditFriendsActivityTest {
    @Test
    public void theEditorGetsTheAlbumAndNoAlbumCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PhotoShareEditFriendsActivity.class)
                .putExtra("sharePath", "/photoshare/all/share/s-1");
        PhotoShareEditFriendsActivity page = Robolectric.buildActivity(PhotoShareEditFriendsActivity.class, intent)
                .create().get();
        // Reflection ties this test to the field name mContent, so renaming the field breaks the
        // test but not the page.
        Fragment editor = ReflectionHelpers.getField(page, "mContent");
        assertTrue(String.valueOf(editor), editor instanceof PhotoShareEditFriendsFragment);
        // The path passes unchanged from the intent extra to the fragment argument, under the same
        // key.
        assertEquals("/photoshare/all/share/s-1", editor.getArguments().getString("sharePath"));

        assertTrue(Robolectric.buildActivity(PhotoShareEditFriendsActivity.class).create().get().isFinishing());
    }
}
