/*
 * Keeps the albums of an album set in a fixed ring of slots, where index i lives in slot i %
 * cacheSize, and only a window of cacheSize consecutive indexes is held at a time. setActiveWindow
 * centres that content window on the caller's active range and clears the slots that leave it.
 * Between resume and pause a ReloadTask repeatedly calls loadOnce, which reloads the set and reads
 * the stale slots (those in the UI range first), and applyIfCurrent hands the result to
 * applyResult, which stores it under mLock and reports size and field changes to the DataListener.
 * Per-slot set versions decide staleness; INVALID_VERSION forces a reread, and the constructor may
 * refill the arrays from AlbumSetDataBackup.
 */
package com.huawei.gallery.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a window of the albums of an album set in memory: each slot holds an album, its covers
 * and its item and video counts. A reload thread reads the set again whenever it changes and
 * refreshes a limited number of slots per pass, the slots the UI shows first; the listener hears
 * of each change of size and of each slot that changed, with the fields that changed.
 */
public class AlbumSetDataLoader {
    /**
     * Names of the fields of a slot, as onContentChanged reports them.
     */
    public static final String FIELD_ALBUM = "album";
    public static final String FIELD_COVER = "cover";
    public static final String FIELD_COUNT = "count";
    private static final String TAG = LogTags.getAppTag("AlbumSetDataLoader");
    /**
     * Slots read per pass when no Config is given.
     */
    private static final int DEFAULT_MAX_UPDATE_COUNT = 32;
    /**
     * A slot holding this version counts as stale in findStaleSlots and is read again at the next
     * pass.
     */
    private static final long INVALID_VERSION = -1L;

    protected final Activity mActivity;
    protected final MediaSet mSources;
    protected final Handler mMainHandler;
    /**
     * Sub-set count applied by the last pass; indexes at or past it are never reported as loaded.
     */
    protected int mSize = 0;

    private final Object mLock = new Object();
    private final Config mConfig;
    /**
     * Parallel ring arrays, all cacheSize long; they stay allocated, and only mLock guards their
     * contents across the reload and caller threads.
     */
    private final MediaSet[] mData;
    private final MediaItem[][] mCoverItems;
    private final int[] mTotalCounts;
    private final int[] mTotalVideoCounts;
    /**
     * Set version the slot was refreshed at, compared with each pass's reload version;
     * mAlbumVersions holds the album's own reload version so a change inside the album is
     * detected.
     */
    private final long[] mSetVersions;
    private final long[] mAlbumVersions;
    private final MySourceListener mSourceListener = new MySourceListener();
    /**
     * Active range from the caller; the content window [mContentStart, mContentEnd) is always
     * exactly mData.length wide; the UI range is read first.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    private int mContentStart = 0;
    private int mContentEnd;
    private int mUiStart = 0;
    private int mUiEnd = 0;
    /**
     * Volatile because the reload thread reads it through isFrozen.
     */
    private volatile boolean mIsFrozen = false;
    private boolean mIsLoading = false;
    private ReloadTask mReloadTask;
    private DataListener mDataListener;
    private LoadingListener mLoadingListener;

    /**
     * Hears the changes of the loaded albums.
     */
    public interface DataListener {
        void onSizeChanged(int size);

        /**
         * The size changed while the slots [start, end) are loaded.
         */
        void onSizeChanged(int size, int start, int end);

        /**
         * The slot changed; fields names what changed (FIELD_ALBUM, FIELD_COVER, FIELD_COUNT). FIELD_ALBUM
         * is also given when the album's own data changed, such as its name.
         */
        void onContentChanged(int index, List<String> fields);

        /**
         * Drag-sorting of the slots, for the lists that offer it: a drag starts at the slot.
         */
        default void onDragStart(int index) {
        }

        default void onDragEnd() {
        }

        /**
         * Two slots trade places during a drag; true when the list took the exchange.
         */
        default boolean onExchange(int from, int to) {
            return false;
        }
    }

    /**
     * How the loader works: the number of slots read per pass and whether a slot whose album,
     * covers and counts are all unchanged is reported anyway.
     */
    public static class Config {
        final int mMaxUpdateCount;
        final boolean mIsReportOnlyChanges;

        public Config(int maxUpdateCount, boolean isReportOnlyChanges) {
            // At least one slot per pass: with 0, findStaleSlots would always return nothing and
            // the loader would never read a slot.
            mMaxUpdateCount = Math.max(1, maxUpdateCount);
            mIsReportOnlyChanges = isReportOnlyChanges;
        }
    }

    public AlbumSetDataLoader(Activity activity, MediaSet mediaSet, int cacheSize) {
        this(activity, mediaSet, cacheSize, new Config(DEFAULT_MAX_UPDATE_COUNT, false));
    }

    public AlbumSetDataLoader(Activity activity, MediaSet mediaSet, int cacheSize, Config config) {
        mActivity = activity;
        mSources = mediaSet;
        mConfig = config == null ? new Config(DEFAULT_MAX_UPDATE_COUNT, false) : config;
        // At least one slot so every index % mData.length has a nonzero divisor.
        int length = Math.max(1, cacheSize);
        mData = new MediaSet[length];
        mCoverItems = new MediaItem[length][];
        mTotalCounts = new int[length];
        mTotalVideoCounts = new int[length];
        mSetVersions = new long[length];
        mAlbumVersions = new long[length];
        // Every slot starts stale so the first passes read all of them.
        Arrays.fill(mSetVersions, INVALID_VERSION);
        mContentEnd = length;
        // Must run after mActivity and mSources are set, since the key is built from them; the
        // copy includes the set versions, so restored slots whose version still matches are not
        // read again, but mSize is still 0 and the getters return nothing until a pass applies the
        // size.
        AlbumSetDataBackup.getInstance().comeback(getBackupKey(), new AlbumSetDataBackup.BackupMediaObjectData(
                mData, mCoverItems), new AlbumSetDataBackup.BackupMediaCountData(mTotalCounts, mTotalVideoCounts),
                new AlbumSetDataBackup.BackupMediaVersionData(mAlbumVersions, mSetVersions));
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The listener is read when each message arrives, so one set after construction
                // still hears load start and finish.
                LoaderReloadTask.dispatchLoading(mLoadingListener, message);
            }
        };
    }

    public void setModelListener(DataListener listener) {
        mDataListener = listener;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void resume() {
        // A second resume without pause does nothing; without a source there is nothing to load.
        if (mReloadTask != null || mSources == null) {
            return;
        }
        // The content listener goes in before the task starts so a change during start-up still
        // wakes it.
        mSources.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    public void pause() {
        if (mReloadTask == null) {
            return;
        }
        mReloadTask.terminate();
        mReloadTask = null;
        mSources.removeContentListener(mSourceListener);
        // Slot data is kept for the getters, but every slot becomes stale so the next resume reads
        // all of them again.
        synchronized (mLock) {
            Arrays.fill(mSetVersions, INVALID_VERSION);
        }
    }

    public void freeze() {
        mIsFrozen = true;
    }

    public void unfreeze() {
        mIsFrozen = false;
        // Wakes the task so changes seen while frozen are read now.
        notifyDirty();
    }

    /**
     * Marks the set changed, so every slot is read again at the next pass.
     */
    public void oneFakeChange() {
        synchronized (mLock) {
            Arrays.fill(mSetVersions, INVALID_VERSION);
        }
        notifyDirty();
    }

    private void notifyDirty() {
        // The field is read once into a local, so pause clearing it between the check and the call
        // can't cause a null dereference.
        ReloadTask task = mReloadTask;
        if (task != null) {
            task.notifyDirty();
        }
    }

    private AlbumSetDataBackup.BackUpKey getBackupKey() {
        String path = mSources == null ? null : mSources.getPath().toString();
        String action = mActivity == null || mActivity.getIntent() == null ? null : mActivity.getIntent().getAction();
        return new AlbumSetDataBackup.BackUpKey(path, action);
    }

    /**
     * Keeps what is loaded for the same list built again, while the window starts at the first
     * album.
     */
    public void backupData() {
        // The restore writes into the ring as if the window started at index 0, so a backup is
        // only taken then; otherwise any older backup is dropped.
        if (mContentStart != 0) {
            AlbumSetDataBackup.getInstance().clear();
            return;
        }
        // Holding the lock keeps applyResult from changing the arrays while backup clones them.
        synchronized (mLock) {
            AlbumSetDataBackup.getInstance().backup(getBackupKey(),
                    new AlbumSetDataBackup.BackupMediaObjectData(mData, mCoverItems),
                    new AlbumSetDataBackup.BackupMediaCountData(mTotalCounts, mTotalVideoCounts),
                    new AlbumSetDataBackup.BackupMediaVersionData(mAlbumVersions, mSetVersions));
        }
    }

    public int size() {
        return mSize;
    }

    public MediaSet getMediaSet(int index) {
        synchronized (mLock) {
            // With 64 slots and mContentStart 40, the window is [40, 104): index 70 reads slot 6,
            // while index 104 is outside and gives null.
            return isLoaded(index) ? mData[index % mData.length] : null;
        }
    }

    public MediaItem[] getCoverItem(int index) {
        synchronized (mLock) {
            return isLoaded(index) ? mCoverItems[index % mData.length] : null;
        }
    }

    public int getTotalCount(int index) {
        synchronized (mLock) {
            return isLoaded(index) ? mTotalCounts[index % mData.length] : 0;
        }
    }

    public int getTotalVideoCount(int index) {
        synchronized (mLock) {
            return isLoaded(index) ? mTotalVideoCounts[index % mData.length] : 0;
        }
    }

    private boolean isLoaded(int index) {
        // A negative index always fails, since mContentStart is never below 0.
        return index >= mContentStart && index < mContentEnd && index < mSize;
    }

    /**
     * Whether the fields that changed are ones the list shows.
     */
    public boolean isHitMatterField(int index, List<String> fields) {
        if (index < 0 || index >= mSize || fields == null) {
            return false;
        }
        // An empty list of fields gives false.
        return fields.contains(FIELD_ALBUM) || fields.contains(FIELD_COVER) || fields.contains(FIELD_COUNT);
    }

    /**
     * The slots the list shows now; they are read before the others.
     */
    public void setUIRange(int start, int end) {
        // A negative start becomes 0, and an end before the start gives an empty range at the
        // start.
        mUiStart = Math.max(0, start);
        mUiEnd = Math.max(mUiStart, end);
    }

    public void setActiveWindow(int start, int end) {
        // Reversed bounds are not swapped: (10, 5) becomes the empty range [5, 5).
        int validStart = Math.max(0, Math.min(start, end));
        int validEnd = Math.max(validStart, end);
        if (validStart == mActiveStart && validEnd == mActiveEnd) {
            return;
        }
        mActiveStart = validStart;
        mActiveEnd = validEnd;
        int length = mData.length;
        // Centres the window on the active range, clamped to [0, mSize - length]: with 64 slots
        // and mSize 500, active [100, 120) gives 110 - 32 = 78, so [78, 142); active [480, 500)
        // gives 458, clamped to 436; active [0, 10) gives -27, clamped to 0.
        int contentStart = Math.max(0, Math.min((validStart + validEnd) / 2 - length / 2,
                Math.max(0, mSize - length)));
        // A changed active range that maps to the same window needs no slot cleared.
        if (contentStart == mContentStart) {
            return;
        }
        synchronized (mLock) {
            for (int i = mContentStart; i < mContentEnd; i++) {
                // Only indexes leaving the window are cleared, because their slots will hold other
                // indexes; indexes kept map to the same slot and keep their data.
                if (i < contentStart || i >= contentStart + length) {
                    clearSlot(i % length);
                }
            }
            mContentStart = contentStart;
            mContentEnd = contentStart + length;
        }
        // Wakes the task to fill the slots just cleared.
        notifyDirty();
    }

    public int getActiveStart() {
        return mActiveStart;
    }

    public int getActiveEnd() {
        return mActiveEnd;
    }

    private void clearSlot(int slot) {
        mData[slot] = null;
        mCoverItems[slot] = null;
        mTotalCounts[slot] = 0;
        mTotalVideoCounts[slot] = 0;
        mSetVersions[slot] = INVALID_VERSION;
    }

    /**
     * What was read of one album.
     */
    private static class SlotInfo {
        int index;
        MediaSet set;
        MediaItem[] covers;
        int totalCount;
        int videoCount;
        long version;
    }

    private static class LoadResult {
        long version;
        int size;
        final List<SlotInfo> slots = new ArrayList<>();
        boolean hasMore;
    }

    /**
     * Lists stale indexes, at most mMaxUpdateCount of them: first those in the UI range, then the
     * rest of the window in order, all below the size read this pass. With a limit of 32, UI [50,
     * 60) and window [40, 104), it gives 50–59, then 40–49, then 60–71.
     */
    private List<Integer> findStaleSlots(long version, int size) {
        List<Integer> stale = new ArrayList<>();
        synchronized (mLock) {
            int end = Math.min(mContentEnd, size);
            for (int i = Math.max(mUiStart, mContentStart); i < Math.min(mUiEnd, end); i++) {
                if (mSetVersions[i % mData.length] != version && stale.size() < mConfig.mMaxUpdateCount) {
                    stale.add(i);
                }
            }
            for (int i = mContentStart; i < end && stale.size() < mConfig.mMaxUpdateCount; i++) {
                if (mSetVersions[i % mData.length] != version && !stale.contains(i)) {
                    stale.add(i);
                }
            }
        }
        return stale;
    }

    private LoadResult loadOnce() {
        LoadResult result = new LoadResult();
        // The reload comes first, so the count and sub-sets are read at the version returned.
        result.version = mSources.reload();
        result.size = mSources.getSubMediaSetCount();
        for (int index : findStaleSlots(result.version, result.size)) {
            SlotInfo info = new SlotInfo();
            info.index = index;
            // A missing sub-set still yields a SlotInfo with a null set and zero counts, which
            // empties that slot when applied.
            info.set = mSources.getSubMediaSet(index).orElse(null);
            if (info.set != null) {
                info.version = info.set.reload();
                MediaItem[] covers = info.set.getMultiCoverMediaItem();
                // Multiple covers are preferred; the fallback is a one-element array that may hold
                // null.
                info.covers = covers != null && covers.length > 0 ? covers
                        : new MediaItem[] {info.set.getCoverMediaItem().orElse(null)};
                info.totalCount = info.set.getTotalMediaItemCount();
                info.videoCount = info.set.getTotalVideoCount();
            }
            result.slots.add(info);
        }
        // Any slot read means another pass follows; a pass that finds no stale slot ends the
        // loading with onVisibleRangeLoadFinished.
        result.hasMore = !result.slots.isEmpty();
        return result;
    }

    private void applyResult(LoadResult result) {
        if (result.size != mSize) {
            mSize = result.size;
            if (mDataListener != null) {
                mDataListener.onSizeChanged(mSize);
                // Both overloads fire, the second with the loaded part of the window, cut at the
                // new size.
                mDataListener.onSizeChanged(mSize, mContentStart, Math.min(mContentEnd, mSize));
            }
        }
        for (SlotInfo info : result.slots) {
            List<String> fields = new ArrayList<>();
            synchronized (mLock) {
                // The window may have moved while loading; results for indexes now outside it are
                // dropped, and continue releases the lock.
                if (info.index < mContentStart || info.index >= mContentEnd) {
                    continue;
                }
                int slot = info.index % mData.length;
                // The slot is marked current at this version even when nothing in it changed, so
                // it isn't read again until the set changes.
                mSetVersions[slot] = result.version;
                // The album counts as changed by reference or by its own reload version.
                if (mData[slot] != info.set || mAlbumVersions[slot] != info.version) {
                    fields.add(FIELD_ALBUM);
                }
                // Arrays.equals compares the covers element by element with equals; a null array
                // differs from any non-null one.
                if (!Arrays.equals(mCoverItems[slot], info.covers)) {
                    fields.add(FIELD_COVER);
                }
                if (mTotalCounts[slot] != info.totalCount || mTotalVideoCounts[slot] != info.videoCount) {
                    fields.add(FIELD_COUNT);
                }
                mData[slot] = info.set;
                mAlbumVersions[slot] = info.version;
                mCoverItems[slot] = info.covers;
                mTotalCounts[slot] = info.totalCount;
                mTotalVideoCounts[slot] = info.videoCount;
            }
            // Reported outside the lock; unless mIsReportOnlyChanges is set, every read slot is
            // reported, even with an empty field list.
            if (mDataListener != null && (!mConfig.mIsReportOnlyChanges || !fields.isEmpty())) {
                mDataListener.onContentChanged(info.index, fields);
            }
        }
        if (result.hasMore) {
            notifyDirty();
        } else if (mLoadingListener != null) {
            mLoadingListener.onVisibleRangeLoadFinished();
        }
    }

    private void updateLoading(boolean isLoading) {
        if (mIsLoading != isLoading) {
            mIsLoading = isLoading;
            // A message goes out only when the state flips, so repeated calls with the same value
            // send nothing.
            mMainHandler.sendEmptyMessage(isLoading ? LoaderReloadTask.MSG_LOAD_START
                    : LoaderReloadTask.MSG_LOAD_FINISH);
        }
    }

    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            notifyDirty();
        }
    }

    private class ReloadTask extends LoaderReloadTask<LoadResult> {
        ReloadTask() {
            super("AlbumSetDataLoader", TAG, mMainHandler);
        }

        @Override
        boolean isFrozen() {
            return mIsFrozen;
        }

        @Override
        void updateLoading(boolean isLoading) {
            AlbumSetDataLoader.this.updateLoading(isLoading);
        }

        @Override
        LoadResult loadOnce() {
            return AlbumSetDataLoader.this.loadOnce();
        }

        @Override
        void applyIfCurrent(LoadResult result) {
            // A task replaced or dropped by pause drops its result, so it can't overwrite the
            // slots.
            if (mReloadTask == this) {
                applyResult(result);
            }
        }
    }
}
