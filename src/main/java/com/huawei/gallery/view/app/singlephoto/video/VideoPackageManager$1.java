/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.gallery.view.app.singlephoto.video;

class VideoPackageManager$1 {}
