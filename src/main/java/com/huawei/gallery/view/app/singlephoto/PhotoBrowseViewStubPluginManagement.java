/*
 * Routes photo browser events to two view stub plugins: a photo-more plugin that exists only when
 * both the system property and the feature policy allow it, and an always-present plugin for photo
 * details. Calls meant for photo-more check the support flag first and otherwise do nothing,
 * returning false where a result is expected. Scroll events decide when photo-more takes over the
 * gesture, and the showing-plugin field records this until the plugin is left.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.photomore.PhotoMorePolicy;
import com.huawei.util.SystemPropertiesManager;

public class PhotoBrowseViewStubPluginManagement implements LifecycleObserver {
    private static final String TAG = LogTags.getAppTag("PhotoBrowseViewStubPluginManagement");
    /**
     * Computed once when the class loads; when it is false the photo-more plugin is never created,
     * so each method that touches that plugin returns early first.
     */
    private static final boolean SUPPORT_PHOTOMORE = SystemPropertiesManager.getInstance().isSupportPhotoMore() &&
            PhotoMorePolicy.isSupportPhotoMoreFeature();
    /**
     * Non-null while a plugin has taken over the browse gesture; only the photo-more plugin is
     * ever assigned here, and leavePhotoMorePlugin resets it.
     */
    private PhotoBaseViewStubPlugin mCurrentShowingViewStubPlugin;
    private PhotoMoreViewStubPlugin mPhotoMoreViewStubPlugin;
    private PhotoSpecialViewStubPlugin mPhotoSpecialViewStubPlugin;
    private Activity mActivity;
    private PhotoBrowser mPhotoBrowser;

    public PhotoBrowseViewStubPluginManagement(Activity act, PhotoBrowser photoBrowser, int id) {
        this.mActivity = act;
        this.mPhotoBrowser = photoBrowser;
        initViewStubPlugin(id);
    }

    private void initViewStubPlugin(int id) {
        if (SUPPORT_PHOTOMORE) {
            mPhotoMoreViewStubPlugin = new PhotoMoreViewStubPlugin(this, mActivity, mPhotoBrowser, id);
        }
        mPhotoSpecialViewStubPlugin = new PhotoSpecialViewStubPlugin(this, mActivity, mPhotoBrowser);
    }

    public void onNavigationBarChanged(boolean shown, int height) {
        if (SUPPORT_PHOTOMORE) {
            mPhotoMoreViewStubPlugin.onNavigationBarChanged(shown, height);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (SUPPORT_PHOTOMORE) {
            mPhotoMoreViewStubPlugin.onConfigurationChanged(newConfig);
        }
    }

    public void setCurrentMediaItem() {
        if (SUPPORT_PHOTOMORE) {
            mPhotoMoreViewStubPlugin.setCurrentMediaItem();
        }
    }

    /**
     * The first scroll with no plugin showing asks photo-more whether the stroke qualifies. If it
     * does, photo-more becomes the showing plugin and the scroll is reported as consumed; later
     * scrolls go to its own handler until leavePhotoMorePlugin clears it.
     */
    public boolean onBrowseViewScroll(float startX, float startY, float endX, float endY) {
        if (!SUPPORT_PHOTOMORE) {
            return false;
        }
        if (mCurrentShowingViewStubPlugin == null) {
            if (mPhotoMoreViewStubPlugin.canDoPhotoMore(startX, startY, endX, endY)) {
                mCurrentShowingViewStubPlugin = mPhotoMoreViewStubPlugin;
                return true;
            }
            return false;
        } else {
            return mPhotoMoreViewStubPlugin.onBrowseViewScroll(startX, startY, endX, endY);
        }
    }

    /**
     * These lifecycle methods are invoked only after this observer has been added to a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (!SUPPORT_PHOTOMORE) {
            return;
        }
        mPhotoMoreViewStubPlugin.onCreate();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (!SUPPORT_PHOTOMORE) {
            return;
        }
        // The current media item is refreshed before the plugin resumes, so it resumes against the
        // photo now shown.
        mPhotoMoreViewStubPlugin.setCurrentMediaItem();
        mPhotoMoreViewStubPlugin.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (!SUPPORT_PHOTOMORE) {
            return;
        }
        mPhotoMoreViewStubPlugin.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (!SUPPORT_PHOTOMORE) {
            return;
        }
        mPhotoMoreViewStubPlugin.onDestroy();
    }

    public void enterEditor() {
    }

    public void onBrowseViewUp() {
        if (!SUPPORT_PHOTOMORE) {
            return;
        }
        // The release is forwarded only while photo-more has taken over the gesture.
        if (mCurrentShowingViewStubPlugin != null) {
            mPhotoMoreViewStubPlugin.onBrowseViewUp();
        }
    }

    /**
     * Not guarded by the support flag, because it only clears the showing plugin and never touches
     * the photo-more plugin.
     */
    public void leavePhotoMorePlugin() {
        mCurrentShowingViewStubPlugin = null;
    }

    public boolean isInPhotoMore() {
        if (!SUPPORT_PHOTOMORE) {
            return false;
        }
        // True only when photo-more is the showing plugin and the plugin itself reports that it is
        // in photo-more mode.
        return mCurrentShowingViewStubPlugin != null && mCurrentShowingViewStubPlugin == mPhotoMoreViewStubPlugin &&
                mPhotoMoreViewStubPlugin.isInPhotoMoreMode();
    }

    public void clear(boolean isDelete) {
        if (!SUPPORT_PHOTOMORE) {
            return;
        }
        mPhotoMoreViewStubPlugin.clear(isDelete);
    }

    /**
     * The details plugin is always created, so these calls need no support check.
     */
    void onDetailPhotoChanged() {
        mPhotoSpecialViewStubPlugin.onDetailPhotoChanged();
    }

    void reloadDetails() {
        mPhotoSpecialViewStubPlugin.reloadDetails();
    }

    void hideDetails() {
        mPhotoSpecialViewStubPlugin.hideDetails();
    }

    void showDetails() {
        mPhotoSpecialViewStubPlugin.showDetails();
    }

    protected void showPhotoMoreTipsDialog(Context c, int type) {
        if (!SUPPORT_PHOTOMORE) {
            return;
        }
        mPhotoMoreViewStubPlugin.showPhotoMoreTipsDialog(c, type);
    }

    protected void dismissPhotoMoreTipsDialog() {
        if (!SUPPORT_PHOTOMORE) {
            return;
        }
        mPhotoMoreViewStubPlugin.dismissPhotoMoreTipsDialog();
    }
}
