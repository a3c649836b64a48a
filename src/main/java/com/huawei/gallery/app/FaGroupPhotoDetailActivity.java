/*
 * Subclass of GroupPhotoDetailActivity that adds no members and so behaves exactly like its
 * parent.
 */
package com.huawei.gallery.app;

public class FaGroupPhotoDetailActivity extends GroupPhotoDetailActivity {
}
