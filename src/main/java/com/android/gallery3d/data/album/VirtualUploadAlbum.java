/*
 * Adds an uploaded flag to a functional album entry. Each change to the flag also assigns a new
 * data version, so the inherited reload returns a changed version.
 */
package com.android.gallery3d.data.album;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;

public class VirtualUploadAlbum extends VirtualFunctionalAlbum {
    private static final String TAG = LogTags.getAppTag("VirtualUploadAlbum");
    /**
     * Starts false until setUploaded is called.
     */
    private boolean mUploadedFlag = false;

    public VirtualUploadAlbum(Path path, GalleryApp application, int type) {
        super(path, application, type);
    }

    @Override
    public boolean isUploaded() {
        return mUploadedFlag;
    }

    public void setUploaded(boolean flag) {
        mUploadedFlag = flag;
        // Bumped on every call, even when the flag keeps its value.
        mDataVersion = nextVersionNumber();
    }
}
