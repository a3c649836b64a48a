package com.huawei.photos.highlight.media;

public class StoryAlbumService {
}
