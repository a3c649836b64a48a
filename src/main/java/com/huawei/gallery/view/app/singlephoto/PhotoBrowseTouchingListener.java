/*
 * A pair of callbacks marking when touch interaction on the photo begins and when it ends.
 */
package com.huawei.gallery.view.app.singlephoto;

public interface PhotoBrowseTouchingListener {
    void onTouchingStart();

    void onTouchingStop();
}
