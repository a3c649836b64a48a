/*
 * Abstract Configable holding the time line width and local camera page paddings, with no config
 * step of its own.
 */
package com.huawei.gallery.view.config;

public abstract class TimeBucketPageLayoutSpec extends Configable {
    int timeLineWidth;
    int localCameraPageLeftPadding;
    int localCameraPageRightPadding;
}
