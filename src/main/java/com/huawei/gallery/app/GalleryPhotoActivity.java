/*
 * Hosts the gallery photo screen with no window background and the layout_gallery_photo_activity
 * layout, and passes most lifecycle, key and configuration calls straight to the base activity.
 * requestFeature stores a feature bitmask and applies it to the action bar's head, its action
 * panel and the navigation-bar overlay on the decor view. navigationFeatureOverlay later reads
 * that stored mask. Each pause clears the byte-buffer pool reached through MediaItem.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.gallery3d.app.TransitionStore;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

public class GalleryPhotoActivity extends AbstractGalleryActivity implements GLHost {
    private static final String TAG = LogTags.getAppTag("GLActivity");
    private TransitionStore mTransitionStore = new TransitionStore();
    /**
     * Holds the last mask given to requestFeature. It stays -1 until then, so every bit tests as
     * set, including bit 256.
     */
    private int mNavigationFeature = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
    }

    public void setContentView(int inflatedId) {
        super.setContentView(inflatedId);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onPause() {
        super.onPause();
        GalleryLog.debug(TAG, "onPause is called.");
        // This runs after the base pause, on every pause, so the shared pool is emptied each time
        // the activity leaves the foreground.
        MediaItem.getBytesBufferPool().clear();
    }

    public void onNavigationBarChanged(boolean initialNavigationBar, int systemUiVisibility) {
        if (getWindow().getDecorView() != null && navigationFeatureOverlay()) {
            getGalleryActionBar();
        }
    }

    /**
     * The mask is stored before anything is applied, so navigationFeatureOverlay sees it even if a
     * later step fails. Example: feature 6 gives a transparent head (bit 4), hides the action
     * panel (bit 2) and keeps the head bar (bit 1 clear).
     */
    public void requestFeature(int feature) {
        this.mNavigationFeature = feature;
        UIUtils.processStatusBarInPort(this);
        GalleryActionBar actionBar = getGalleryActionBar();
        // Feature bits: 4 = transparent head, 2 = hide action panel, 1 = hide head bar
        if ((feature & 4) != 0) {
            actionBar.setHeadBackground(0);
        } else {
            actionBar.setHeadDefaultBackground();
        }
        actionBar.setActionPanelVisible((feature & 2) == 0);
        actionBar.setHeadBarVisible((feature & 1) == 0);
        View decorView = getWindow().getDecorView();
        // 5376 is 4096 + 1024 + 256, so any of those bits makes the navigation bar overlay the
        // content. The low bits alone, as in feature 7, leave it non-overlay.
        if ((feature & 5376) != 0) {
            UIUtils.setNavigationBarIsOverlay(decorView, true);
        } else {
            UIUtils.setNavigationBarIsOverlay(decorView, false);
        }
    }

    /**
     * Only bit 256 counts here. It is a subset of the 5376 overlay mask, so it is true whenever
     * requestFeature set that bit.
     */
    private boolean navigationFeatureOverlay() {
        return (this.mNavigationFeature & 256) != 0;
    }

    protected int getContentViewLayout() {
        return R.layout.layout_gallery_photo_activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
