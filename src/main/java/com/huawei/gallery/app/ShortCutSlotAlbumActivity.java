/*
 * SlotAlbumActivity variant that can be launched from a shortcut. If the welcome page needs
 * showing, onCreate opens it and finishes this activity. Otherwise it remembers whether the launch
 * used the shortcut action. On back, the content may consume the press first. If it does not, a
 * shortcut launch goes to the gallery's album tab, and any other launch uses the inherited back
 * handling.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.gadget.FAUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

public class ShortCutSlotAlbumActivity extends SlotAlbumActivity {
    private static final String SHORT_CUT_INTENT_ACTION = "hwgallery.intent.action.SHORT_CUT_FAVORITE";
    private static final String TAG = LogTags.getShortcutTag("ShortCutSlotAlbumActivity");

    /**
     * True only when the launch intent's action equals SHORT_CUT_INTENT_ACTION. It is never set
     * after a welcome-page redirect, since onCreate returns first.
     */
    private boolean mIsFromShortcut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WelcomePage.isNeedShow(this)) {
            GalleryLog.debug(TAG, "start to WelcomePage.");
            GalleryUtils.startActivityCatchSecurityEx(this, new Intent(this, WelcomePage.class));
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            mIsFromShortcut = SHORT_CUT_INTENT_ACTION.equals(intent.getAction());
        }
        GalleryLog.debug(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalleryLog.debug(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalleryLog.debug(TAG, "onPause");
    }

    @Override
    public void onBackPressed() {
        // The inherited mContent must exist, be valid and decline the press before the
        // shortcut-specific handling applies.
        if (mContent != null && mContent.isValid() && mContent.onBackPressed()) {
            return;
        }

        if (mIsFromShortcut) {
            FAUtils.goToGalleryTab(this, "android.intent.action.GET_ALBUM_CONTENT", "albumTab");
        } else {
            super.onBackPressed();
        }
    }
}
