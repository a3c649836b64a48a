/*
 * Holds one photo's id, file path, capture time and hash string; fields are package-visible.
 */
package com.huawei.photos.highlight.story.utils;

public class PhotoItem {
    int id;

    String path;

    long dateTaken;

    String hash;

    PhotoItem(int id, String path, long dateTaken, String hash) {
        this.id = id;
        this.path = path;
        this.dateTaken = dateTaken;
        this.hash = hash;
    }
}
