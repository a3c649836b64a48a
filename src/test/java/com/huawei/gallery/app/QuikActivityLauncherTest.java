/*
 * Calls QuikActivityLauncher from a bare Activity and reads the intent it starts from the
 * activity's shadow. One test passes a story id, an album flag and a merge tag, and checks that
 * each lands in its own extra, with the editor's action and package. The other test passes an
 * empty story id to the shorter overload and expects no start.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A highlight's or person's video button opens the video editor on the story.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuikActivityLauncherTest {
    @Test
    public void opensTheEditorOnTheStory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuikActivityLauncher.launchVideoEditorActivity(activity, "story-7", 1, "tag-7");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.videoeditor.action.STORY", intent.getAction());
        assertEquals("com.huawei.videoeditor", intent.getPackage());
        assertEquals("story-7", intent.getStringExtra("cluster_code"));
        // The default -1 makes the check fail if from_album is missing.
        assertEquals(1, intent.getIntExtra("from_album", -1));
        assertEquals("tag-7", intent.getStringExtra("merge_tag"));
    }

    @Test
    public void withoutAStoryNothingOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The three-argument form takes no merge tag.
        QuikActivityLauncher.launchVideoEditorActivity(activity, "", 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
