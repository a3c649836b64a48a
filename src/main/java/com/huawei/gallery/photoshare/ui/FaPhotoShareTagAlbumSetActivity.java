/*
 * Runs the parent tag album set screen with FaCardTheme, applied before the parent's onCreate
 * runs.
 */
package com.huawei.gallery.photoshare.ui;

import android.os.Bundle;

import com.huawei.photos.R;

public class FaPhotoShareTagAlbumSetActivity extends PhotoShareTagAlbumSetActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.FaCardTheme);
        super.onCreate(savedInstanceState);
    }
}
