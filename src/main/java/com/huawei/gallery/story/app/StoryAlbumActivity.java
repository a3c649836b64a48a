package com.huawei.gallery.story.app;

public class StoryAlbumActivity {
}
