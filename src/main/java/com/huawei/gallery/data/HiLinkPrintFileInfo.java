package com.huawei.gallery.data;

import android.graphics.Rect;
import android.net.Uri;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;

/**
 * A file handed to the HiLink print service: the item, its content URI, the on-screen rectangle
 * its print animation starts from, and whether it is printed or only shown in the animation.
 */
public class HiLinkPrintFileInfo {
    private final Rect mRect;
    private final MediaItem mPreviewMediaItem;
    private Uri mUri;
    private boolean mIsNeedPrint = true;

    public HiLinkPrintFileInfo(Rect rect, MediaItem item) {
        mRect = rect;
        mPreviewMediaItem = item;
        mUri = (item == null) ? null : item.getContentUri().orElse(null);
    }

    public Path getPath() {
        return (mPreviewMediaItem == null) ? null : mPreviewMediaItem.getPath();
    }

    public MediaItem getPreviewMediaItem() {
        return mPreviewMediaItem;
    }

    public Rect getRect() {
        return mRect;
    }

    public int getRotation() {
        return (mPreviewMediaItem == null) ? 0 : mPreviewMediaItem.getRotation();
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public boolean isNeedPrint() {
        return mIsNeedPrint;
    }

    public void setIsNeedPrint(boolean isNeedPrint) {
        mIsNeedPrint = isNeedPrint;
    }
}
