package com.huawei.gallery.app;

import android.app.Activity;
import android.graphics.Bitmap;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.BitmapLoader;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The loader of an album grid: besides the items it keeps one entry per loaded slot, which loads
 * what the grid shows for the item (an entry factory may supply entries that load thumbnails),
 * and it reads the set with the album's filter and sort type.
 */
public class CommonAlbumDataLoader extends AlbumDataLoader implements EntryHost {
    /**
     * Slots the grid keeps loaded around what it shows.
     */
    public static final int DATA_CACHE_SIZE = 256;
    private static final String TAG = LogTags.getAppTag("CommonAlbumDataLoader");

    private final CommonAlbumLoaderListenerDispatcher mDispatcher = new CommonAlbumLoaderListenerDispatcher();
    private final AlbumEntryFactory<? extends AlbumEntry> mFactory;
    private final Map<Integer, AlbumEntry> mEntries = new HashMap<>();
    private volatile boolean mIsSyncing = false;

    /**
     * Receives the changes of the loaded slots.
     */
    public interface DataListener {
        void onContentChanged(int index);

        void onSizeChanged(int size);

        void onVisibleRangeLoadFinished();
    }

    /**
     * Makes the entries of the slots, so a screen can keep its own data per item.
     */
    public interface AlbumEntryFactory<T extends AlbumEntry> {
        T createEntry();

        T[] createArray(int capacity);
    }

    /**
     * What the grid keeps for the item of one slot. The plain entry only holds the item.
     */
    public static class AlbumEntry {
        protected EntryHost host;
        protected int index;
        protected MediaItem item;
        protected boolean isLoaded;

        public MediaItem getItem() {
            return item;
        }

        public void prepare() {
        }

        protected void startLoad() {
        }

        protected void updateContent(BitmapLoader bitmapLoader, Bitmap bitmap) {
        }

        protected void recycle() {
            item = null;
        }
    }

    private static class DefaultFactory implements AlbumEntryFactory<AlbumEntry> {
        @Override
        public AlbumEntry createEntry() {
            return new AlbumEntry();
        }

        @Override
        public AlbumEntry[] createArray(int capacity) {
            return new AlbumEntry[capacity];
        }
    }

    public CommonAlbumDataLoader(Activity activity, MediaSet mediaSet) {
        this(activity, mediaSet, activity instanceof GalleryContext ? (GalleryContext) activity : null,
                new DefaultFactory());
    }

    public CommonAlbumDataLoader(Activity activity, MediaSet mediaSet, GalleryContext context) {
        this(activity, mediaSet, context, new DefaultFactory());
    }

    public CommonAlbumDataLoader(Activity activity, MediaSet mediaSet,
            AlbumEntryFactory<? extends AlbumEntry> factory) {
        this(activity, mediaSet, activity instanceof GalleryContext ? (GalleryContext) activity : null, factory);
    }

    private CommonAlbumDataLoader(Activity activity, MediaSet mediaSet, GalleryContext context,
            AlbumEntryFactory<? extends AlbumEntry> factory) {
        super(context, mediaSet, DATA_CACHE_SIZE);
        mFactory = factory;
    }

    public void setDataListener(DataListener listener) {
        mDispatcher.addListener(listener);
    }

    public void removeDataListener(DataListener listener) {
        mDispatcher.removeListener(listener);
    }

    public Optional<AlbumEntry> getEntry(int index) {
        return Optional.ofNullable(mEntries.get(index));
    }

    /**
     * While the album syncs, the slots the user sees are read first.
     */
    public void isSyncing(boolean isSyncing) {
        mIsSyncing = isSyncing;
    }

    @Override
    protected int[] getPriorityWindow() {
        return mIsSyncing && mUiEnd > mUiStart ? new int[] {mUiStart, mUiEnd} : null;
    }

    /**
     * Shows another set, such as the same album under another view.
     */
    public void setSources(MediaSet mediaSet) {
        boolean isActive = isResumed();
        pause();
        mSource = mediaSet;
        clearEntries();
        reloadAll();
        if (isActive) {
            resume();
        }
    }

    public void setDataSortType(int sortType) {
        if (mSource instanceof GalleryMediaSetBase) {
            ((GalleryMediaSetBase) mSource).setDataSortType(sortType, true);
            reloadAll();
        }
    }

    /**
     * All items of the set, read on the caller's thread: what the video editor offers to choose
     * from.
     */
    public ArrayList<MediaItem> getSelectedVideoEidtMaterial() {
        if (mSource == null) {
            return new ArrayList<>();
        }
        int count = mSource.getMediaItemCount();
        return count > 0 ? mSource.getMediaItem(0, count) : new ArrayList<>();
    }

    @Override
    protected void onSlotUpdated(int index, MediaItem item) {
        AlbumEntry old = mEntries.remove(index);
        if (old != null) {
            old.recycle();
        }
        if (item == null) {
            return;
        }
        AlbumEntry entry = mFactory.createEntry();
        entry.host = this;
        entry.index = index;
        entry.item = item;
        entry.prepare();
        mEntries.put(index, entry);
        entry.startLoad();
    }

    private void clearEntries() {
        for (AlbumEntry entry : mEntries.values()) {
            entry.recycle();
        }
        mEntries.clear();
    }

    @Override
    protected void onSizeChanged(int size) {
        super.onSizeChanged(size);
        mDispatcher.onSizeChanged(size);
    }

    @Override
    protected void onContentChanged(int index) {
        super.onContentChanged(index);
        mDispatcher.onContentChanged(index);
    }

    @Override
    protected void onVisibleRangeLoadFinished() {
        super.onVisibleRangeLoadFinished();
        mDispatcher.onVisibleRangeLoadFinished();
    }

    @Override
    public void publishEntry(BitmapLoader bitmapLoader, AlbumEntry albumEntry, int index) {
        mMainHandler.post(() -> updateEntry(bitmapLoader, albumEntry, index, bitmapLoader.getBitmap()));
    }

    @Override
    public void publishEntryPreview(BitmapLoader bitmapLoader, AlbumEntry albumEntry, int index, Bitmap bitmap) {
        mMainHandler.post(() -> updateEntry(bitmapLoader, albumEntry, index, bitmap));
    }

    private void updateEntry(BitmapLoader bitmapLoader, AlbumEntry albumEntry, int index, Bitmap bitmap) {
        // An entry that was recycled meanwhile no longer stands in the slot.
        if (mEntries.get(index) != albumEntry) {
            return;
        }
        albumEntry.updateContent(bitmapLoader, bitmap);
        onContentChanged(index);
    }

    @Override
    public Future<Bitmap> submitJob(ThreadPool.Job<Bitmap> job, FutureListener<Bitmap> futureListener) {
        if (mContext == null) {
            GalleryLog.error(TAG, "submitJob without a gallery context");
            return null;
        }
        return mContext.getThreadPool().submit(job, futureListener);
    }
}
