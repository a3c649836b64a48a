/*
 * Animation listener that, when an animation ends, hides the photo browser's action bar. In detail
 * mode with details shown, it also hides the head action container, the detail bar and the menu.
 * The repeat and start callbacks do nothing.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.view.animation.Animation;

import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.actionbar.DetailActionMode;

class PhotoBrowserAnimationListener implements Animation.AnimationListener {
    final PhotoBrowser photoBrowser;
    final ActionBarStateBase mode;

    PhotoBrowserAnimationListener(PhotoBrowser photoBrowser, ActionBarStateBase mode) {
        this.photoBrowser = photoBrowser;
        this.mode = mode;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        photoBrowser.mActionBar.setActionBarVisible(false);
        // Both checks are needed: the cast below is only valid for a DetailActionMode, and the
        // extra hiding applies only while details are showing.
        if (mode instanceof DetailActionMode && photoBrowser.mIsShowDetails) {
            photoBrowser.mActionBar.hideHeadActionContainer();
            ((DetailActionMode) mode).setActionBarVisible(false, false, false);
            photoBrowser.mActionBar.setMenuVisible(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
