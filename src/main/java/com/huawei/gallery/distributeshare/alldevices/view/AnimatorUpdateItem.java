/*
 * Pairs an integer progress with an integer flag, built only inside this package.
 */
package com.huawei.gallery.distributeshare.alldevices.view;

public class AnimatorUpdateItem {
    int mProgress;
    int mFlag;

    AnimatorUpdateItem(int progress, int flag) {
        mProgress = progress;
        mFlag = flag;
    }
}
