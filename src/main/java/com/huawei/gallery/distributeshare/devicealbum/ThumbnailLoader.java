/*
 * Loads one media item's thumbnail for a DistributeShareAlbumEntry at a given slot, driven by the
 * base BitmapLoader. submitBitmapTask hands the item's image request to the host's job queue, with
 * this loader as the listener. onPreviewLoad and onLoadComplete report back to the host together
 * with the entry and the slot index. recycleBitmap returns bitmaps to GalleryPool keyed by the
 * item's path and modification time, the same values that getPath and getTimeModified report.
 */
package com.huawei.gallery.distributeshare.devicealbum;

import android.graphics.Bitmap;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.BitmapLoader;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.EntryHost;
import com.huawei.gallery.util.GalleryPool;

class ThumbnailLoader extends BitmapLoader {
    private static final String TAG = LogTags.getDistributeSharedTag("ThumbnailLoader");

    private final MediaItem mItem;
    private EntryHost mHost;
    private final int mSlotIndex;
    private DistributeShareAlbumEntry mEntry;

    ThumbnailLoader(EntryHost host, DistributeShareAlbumEntry entry, int slotIndex, MediaItem item) {
        mHost = host;
        mEntry = entry;
        mSlotIndex = slotIndex;
        mItem = item;
    }

    @Override
    protected void recycleBitmap(Bitmap bitmap) {
        GalleryPool.recycle(getPath(), mItem.getDateModifiedInSec(), bitmap, mItem.isDrm());
    }

    @Override
    protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener) {
        GalleryLog.debug(TAG, "start load " + mSlotIndex);
        try {
            // Each trace section is closed in a finally block, so an exception from the item or
            // the host still ends the section opened here.
            TraceControllerUtils.beginSection(TAG + ".submitBitmapTask " + mSlotIndex + ", display name:"
                    + this.mItem.getDisplayName());
            return mHost.submitJob(mItem.requestImage(2), this);
        } finally {
            TraceControllerUtils.endSection();
        }
    }

    @Override
    protected void onLoadComplete(Bitmap bitmap) {
        GalleryLog.debug(TAG, "onLoadComplete " + mSlotIndex);
        try {
            TraceControllerUtils.beginSection(TAG + ".onLoadComplete " + mSlotIndex
                    + ", name:" + mItem.getDisplayName());
            // Only the entry and slot are passed to the host here; the loaded bitmap is not,
            // unlike the preview path below.
            mHost.publishEntry(this, mEntry, mSlotIndex);
        } finally {
            TraceControllerUtils.endSection();
        }
    }

    @Override
    protected void onPreviewLoad(Bitmap bitmap) {
        GalleryLog.debug(TAG, "onPreviewLoad " + mSlotIndex);
        try {
            TraceControllerUtils.beginSection(TAG + ".onPreviewLoad(cache) " +
                    mSlotIndex + ", name:" + this.mItem.getDisplayName());
            mHost.publishEntryPreview(this, mEntry, mSlotIndex, bitmap);
        } finally {
            TraceControllerUtils.endSection();
        }
    }

    @Override
    protected Path getPath() {
        return mItem.getPath();
    }

    @Override
    protected long getTimeModified() {
        return mItem.getDateModifiedInSec();
    }
}
