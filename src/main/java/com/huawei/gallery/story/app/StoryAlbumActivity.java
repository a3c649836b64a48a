package com.huawei.gallery.story.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.data.GallerySource;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.app.GalleryActivity;
import com.huawei.gallery.contracts.StoryAlbumSetContract;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.highlight.story.app.StoryAlbumHost;

/**
 * One story album: its photos and videos by day under its slideshow (StoryAlbumHost). It opens on
 * the story's media path, or on its story id (a new-story notification); opening it takes the red
 * dot off the highlights.
 */
public class StoryAlbumActivity extends GalleryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        SafeIntent safeIntent = new SafeIntent(intent);
        String storyId = safeIntent.getStringExtra(StoryAlbumSetContract.NEW_STORY_ALBUM_KEY);
        if (intent != null && TextUtils.isEmpty(safeIntent.getStringExtra("media-path"))
                && !TextUtils.isEmpty(storyId)) {
            intent.putExtra("media-path", GallerySource.GALLERY_MEDIA_STORY_ALBUM_SET + "/" + storyId);
        }
        super.onCreate(savedInstanceState);
        StoryAlbumFeatureWrapper.getInstanceInAppProcess(this).dismissRedDot(getGalleryApplication());
    }

    @Override
    protected AbstractGalleryFragment createContent() {
        return new StoryAlbumHost();
    }
}
