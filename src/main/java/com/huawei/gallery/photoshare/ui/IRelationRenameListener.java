/*
 * Receives the outcome of a rename: a merge into another media set, success, or cancel.
 */
package com.huawei.gallery.photoshare.ui;

import com.android.gallery3d.data.MediaSet;

public interface IRelationRenameListener {
    void onMerge(String mergeName, MediaSet mergedItem);

    void onSuccess(String renameName);

    void onCancel();
}
