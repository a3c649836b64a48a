/*
 * Single method for an object that releases its resources.
 */
package com.huawei.gallery.feature.distributeshare;

public interface Destroyable {
    void destroy();
}
