package com.android.gallery3d.data.datainterface;

/**
 * Told by a media set that its content has changed, so that the listener can reload it.
 */
public interface ContentListener {
    void onContentDirty();
}
