/*
 * Holds the NEW_STORY_ALBUM_KEY string; its private constructor prevents instances.
 */
package com.huawei.gallery.contracts;

public final class StoryAlbumSetContract {
    public static final String NEW_STORY_ALBUM_KEY = "story_id";

    private StoryAlbumSetContract() {
    }
}
