package com.huawei.photos.highlight.story.utils;

public class StoryAlbumUtils {
}
