/*
 * Declares an empty Presenter interface for the photo plugin.
 */
package com.huawei.gallery.contracts;

public final class PhotoPluginContract {
    public interface Presenter {
    }
}
