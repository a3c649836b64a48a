package com.huawei.gallery.view;

import android.app.Activity;

/**
 * definition for common View in Gallery
 *
 */
public interface IView {

    /**
     * @return parentContext of IView
     */
    Activity getActivity();
}
