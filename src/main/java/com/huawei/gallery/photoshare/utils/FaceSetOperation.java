/*
 * Abstract base for operations on portrait and group face sets. Subclasses must validate tag
 * renames, merge paths under a tag, and move paths out. The three name-list getters return a new
 * empty list unless overridden.
 */
package com.huawei.gallery.photoshare.utils;

import com.android.gallery3d.data.Path;

import java.util.ArrayList;
import java.util.List;

public abstract class FaceSetOperation {
    public abstract boolean checkNewTagNameValid(String newTagName, String oldTagName);

    public abstract void merge(String tagName, List<Path> paths);

    public abstract void moveOut(List<Path> paths);

    public List<String> getAllPortraitTagName() {
        return new ArrayList();
    }

    public List<String> getAllGroupTagName() {
        return new ArrayList();
    }

    public List<String> getSelectedAlbumName() {
        return new ArrayList();
    }
}
