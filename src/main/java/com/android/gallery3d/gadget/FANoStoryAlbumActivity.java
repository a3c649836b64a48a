/*
 * Gives GalleryMain a separate activity class whose onCreate adds nothing to the inherited
 * start-up.
 */
package com.android.gallery3d.gadget;

import android.os.Bundle;

import com.huawei.gallery.app.GalleryMain;

public class FANoStoryAlbumActivity extends GalleryMain {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
