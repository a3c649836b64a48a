/*
 * Receives whether a rename that needs a merge was merged or cancelled.
 */
package com.huawei.gallery.photoshare.ui;

public interface IRenameWithMergeListener {
    void onMerge();

    void onCancel();
}
