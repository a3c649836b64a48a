package com.huawei.photos.highlight.data;

public class DiscoverStoryAlbum {
}
