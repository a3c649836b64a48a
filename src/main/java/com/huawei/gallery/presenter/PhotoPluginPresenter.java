/*
 * Holds no state or behaviour; it is only constructed empty.
 */
package com.huawei.gallery.presenter;

public class PhotoPluginPresenter {

    public PhotoPluginPresenter() {
    }
}
