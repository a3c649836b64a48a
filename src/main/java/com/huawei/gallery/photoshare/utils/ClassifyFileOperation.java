/*
 * Base type for classify-album file actions. Subclasses implement the five abstract entry methods,
 * while the do* methods and the two setters do nothing by default, so a subclass overrides only
 * what it supports.
 */
package com.huawei.gallery.photoshare.utils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;

public abstract class ClassifyFileOperation {
    /**
     * Starts as true. BaseLocalClassifyFileOperation passes it to UserOperation and to the delete
     * bundle, and uses it to decide which items removeFromLocalClassify may remove.
     */
    private boolean mIsChecked = true;

    public abstract void createNewTag(String newTagName);

    public abstract void deleteFile();

    public void doCreateNewTag() {
    }

    public void doDelete() {
    }

    public void doHide() {
    }

    public void doMove() {
    }

    public void doMoveToOtherTag() {
    }

    public abstract void hideFile();

    public abstract void moveOutFromClassify();

    public abstract void moveToOtherTag(String targetTagId);

    public void setIsChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public boolean isChecked() {
        return this.mIsChecked;
    }

    public void setCurrentMediaItem(MediaItem mediaItem) {
    }

    public void setSourceMediaSet(MediaSet mediaSet) {
    }
}
