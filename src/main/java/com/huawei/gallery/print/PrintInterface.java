/*
 * Contract for sending a list of media items to print.
 */
package com.huawei.gallery.print;

import com.android.gallery3d.data.MediaItem;

import java.util.List;

public interface PrintInterface {
    void printSelectedImage(List<MediaItem> list);
}
