/*
 * HwCameraPhotoActivity variant that can be launched from a shortcut. If the welcome page still
 * needs showing, onCreate opens it and finishes this activity. Otherwise it records whether the
 * launch intent used the shortcut action. On back, the content first gets a chance to consume the
 * press. If it does not, a shortcut launch goes to the gallery's time-bucket tab, and any other
 * launch takes the default back handling.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.gadget.FAUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.photoshare.download.DownloadProgress;

public class ShortCutHwCameraPhotoActivity extends HwCameraPhotoActivity {
    private static final String SHORT_CUT_INTENT_ACTION = "hwgallery.intent.action.SHORT_CUT_NEWEST_PHOTO";
    private static final String TAG = LogTags.getShortcutTag("ShortCutHwCameraPhotoActivity");

    /**
     * True only when the launch intent's action equals SHORT_CUT_INTENT_ACTION. It stays false
     * after a welcome-page redirect, because onCreate returns before reading the intent.
     */
    private boolean mIsFromShortcut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WelcomePage.isNeedShow(this)) {
            GalleryLog.debug(TAG, "start to WelcomePage.");
            // super.onCreate has already run at this point, so the parent's setup happens even
            // though the activity finishes right away.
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
    public boolean isInMultiWindowMode() {
        // always report not in multi-window mode
        return false;
    }
    @Override
    public void onActionItemClicked(Action action) {
        GalleryLog.debug(TAG, "action is clicked. " + action);
        switch (action) {
            case BROWSER_BACK:
            case BACK:
                onBackPressed();
                // Runs after onBackPressed whether or not the content consumed the press.
                DownloadProgress.getInstance().setIsPhotoPage(false);
                break;
            default:
                super.onActionItemClicked(action);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The inherited mContent must exist, be valid and not consume the press before the
        // shortcut-specific handling applies.
        if (mContent != null && mContent.isValid() && mContent.onBackPressed()) {
            return;
        }

        if (mIsFromShortcut) {
            FAUtils.goToGalleryTab(this, "hwgallery.intent.action.GET_TIME_BUCKET_CONTENT", "timeBucketTab");
        } else {
            super.onBackPressed();
        }
    }
}
