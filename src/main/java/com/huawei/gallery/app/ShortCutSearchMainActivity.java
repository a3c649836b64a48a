/*
 * Reuses SearchMainActivity's setup in full, then checks WelcomePage.isNeedShow once
 * super.onCreate has run; the other overrides only add shortcut-tagged logging.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

/**
 * Shortcut entry for the SearchMainActivity. If the welcome page still needs to be shown,
 * it starts the WelcomePage and finishes this activity.
 */
public class ShortCutSearchMainActivity extends SearchMainActivity {
    private final static String TAG = LogTags.getShortcutTag(
            "ShortCutSearchMainActivity");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WelcomePage.isNeedShow(this)) {
            GalleryLog.d(TAG, "start to WelcomePage.");
            Intent intent = new Intent(this, WelcomePage.class);
            GalleryUtils.startActivityCatchSecurityEx(this, intent);
            // Finishing keeps the search screen from staying beneath the welcome page.
            finish();
        } else {
            GalleryLog.i(TAG, "onCreate");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GalleryLog.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        GalleryLog.i(TAG, "onPause");
    }
}
