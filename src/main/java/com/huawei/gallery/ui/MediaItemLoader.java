package com.huawei.gallery.ui;

import android.graphics.Bitmap;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.util.GalleryPool;

/**
 * Loads the thumbnail of one media item for a slot: the item's decode job of the given thumbnail
 * type runs on the owner's pool, then the delegate shapes the bitmap (e.g. turns it upright) and
 * the packing type cuts it as the slot shows it. A bitmap the slot gives back goes to GalleryPool.
 */
public class MediaItemLoader extends ThumbnailLoader {
    private static final String TAG = LogTags.getAppTag("MediaItemLoader");
    private static final int JOB_PRIORITY = 1;

    private final MediaItem mItem;
    private final int mType;
    private final GalleryPool.PackingType mPackingType;
    private final Delegate mDelegate;

    /**
     * Shapes a decoded thumbnail of an item before it is shown; may return another bitmap or null.
     */
    public interface Delegate {
        Bitmap processBitmap(Bitmap bitmap, MediaItem item);
    }

    public MediaItemLoader(ThumbnailLoaderListener listener, int slotIndex, MediaItem item, int type,
            GalleryPool.PackingType packingType, Delegate delegate) {
        super(listener, slotIndex);
        mItem = item;
        mType = type;
        mPackingType = packingType;
        mDelegate = delegate;
    }

    @Override
    protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener) {
        if (mListener == null) {
            return null;
        }
        ThreadPool.Job<Bitmap> decodeJob = mItem.requestImage(mType);
        if (decodeJob == null) {
            GalleryLog.debug(TAG, "no decode job for slot " + getSlotIndex());
            return null;
        }
        return mListener.submit(jc -> packBitmap(decodeJob.run(jc)), listener, JOB_PRIORITY);
    }

    private Bitmap packBitmap(Bitmap decoded) {
        Bitmap bitmap = decoded;
        if (bitmap != null && mDelegate != null) {
            bitmap = mDelegate.processBitmap(bitmap, mItem);
        }
        if (bitmap != null && mPackingType == GalleryPool.PackingType.DISCOVER) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = BitmapUtils.resizeAndCropCenter(bitmap, size, true).orElse(null);
        }
        return bitmap;
    }

    @Override
    protected void recycleBitmap(Bitmap bitmap) {
        GalleryPool.recycle(getPath(), getTimeModified(), bitmap, mItem.isDrm());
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
