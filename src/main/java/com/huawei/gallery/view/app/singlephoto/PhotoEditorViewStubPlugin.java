/*
 * Editor page view-stub container plugin that only passes its management object, host activity and
 * browser on to PhotoBaseViewStubPlugin.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;

/**
 * 类PhotoEditorViewStubPlugin，编辑页面视图容器插件
 *
 */
public class PhotoEditorViewStubPlugin extends PhotoBaseViewStubPlugin {

    public PhotoEditorViewStubPlugin(PhotoBrowseViewStubPluginManagement mgr, Activity host,
                                     PhotoBrowser browser) {
        super(mgr, host, browser);
    }
}
