/*
 * Base for view-stub plugins on the photo browser page. It holds the plugin management, the
 * activity and the browser that subclasses work with. The constructor casts the activity, so it
 * must be an AbstractGalleryActivity.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;

import com.huawei.gallery.app.AbstractGalleryActivity;

public abstract class PhotoBaseViewStubPlugin {
    protected final PhotoBrowseViewStubPluginManagement mStubPluginManagement;
    protected final AbstractGalleryActivity mActivity;
    /**
     * Not final, unlike the other two fields, so subclasses may replace the browser reference.
     */
    protected PhotoBrowser mPhotoBrowser;

    public PhotoBaseViewStubPlugin(PhotoBrowseViewStubPluginManagement stubPluginManagement,
            Activity activity, PhotoBrowser photoPage) {
        mStubPluginManagement = stubPluginManagement;
        mActivity = (AbstractGalleryActivity) activity;
        mPhotoBrowser = photoPage;
    }
}
