package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.data.AbsGroupData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Keeps a window of the items of one media set in memory. A reload thread reloads the set whenever
 * it reports a change, reads its size and fills the slots of the content window (a ring buffer of
 * cache-size slots centred on the active window that the UI asks for); every change is published
 * on the main thread to the listeners. While frozen (by a delete, a drag or a finger on a photo)
 * changes of the set are held back until it is unfrozen.
 */
public class AlbumDataLoader implements PhotoBrowserContract.Model, DataLoader {
    private static final String TAG = LogTags.getAppTag("AlbumDataLoader");
    private static final int MIN_LOAD_COUNT = 32;
    /**
     * Most items read from the set in one pass, so the first screen shows early.
     */
    private static final int MAX_LOAD_COUNT_PER_PASS = 64;
    private static final long INVALID_VERSION = -1L;

    protected final GalleryContext mContext;
    protected MediaSet mSource;
    protected final Handler mMainHandler;
    /**
     * The slots the screen shows now, [mUiStart, mUiEnd).
     */
    protected int mUiStart = 0;
    protected int mUiEnd = 0;

    private final Object mLock = new Object();
    private final MediaItem[] mData;
    private final long[] mSetVersions;
    private final int mMinLoadCount;
    private final ArrayList<AbsGroupData> mGroupDatas = new ArrayList<>();
    private final MySourceListener mSourceListener = new MySourceListener();

    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    private int mContentStart = 0;
    private int mContentEnd = 0;
    private int mSize = 0;
    private int mPreSize = 0;
    private int mVideoSize = 0;
    private long mSourceVersion = INVALID_VERSION;
    private volatile boolean mIsFrozen = false;
    private volatile boolean mIsFrozenByTouching = false;
    private boolean mIsLoading = false;
    private int mInitIndex = -1;
    private Path mInitPath;

    private ReloadTask mReloadTask;
    private LoadingListener mLoadingListener;
    private PhotoBrowserContract.BaseModelListener mModelListener;

    public AlbumDataLoader(GalleryContext context, MediaSet mediaSet, int cacheSize) {
        this(context, mediaSet, cacheSize, MIN_LOAD_COUNT);
    }

    public AlbumDataLoader(GalleryContext context, MediaSet mediaSet, int cacheSize, int minLoadCount) {
        mContext = context;
        mSource = mediaSet;
        mData = new MediaItem[Math.max(1, cacheSize)];
        mSetVersions = new long[mData.length];
        Arrays.fill(mSetVersions, INVALID_VERSION);
        // The first screen is read before the UI has set a window.
        mContentEnd = mData.length;
        mMinLoadCount = Math.max(1, minLoadCount);
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                LoaderReloadTask.dispatchLoading(mLoadingListener, message);
            }
        };
    }

    public MediaSet getMediaSet() {
        return mSource;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    @Override
    public void setDataListener(PhotoBrowserContract.BaseModelListener listener) {
        mModelListener = listener;
    }

    /**
     * Starts the reload thread; the first pass loads at once.
     */
    public void resume() {
        if (mReloadTask != null) {
            return;
        }
        if (mSource == null) {
            GalleryLog.warning(TAG, "resume without a media set");
            return;
        }
        mSource.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
    }

    @Override
    public void pause() {
        if (mReloadTask == null) {
            return;
        }
        mReloadTask.terminate();
        mReloadTask = null;
        if (mSource != null) {
            mSource.removeContentListener(mSourceListener);
        }
        // Everything is read again after the next resume.
        synchronized (mLock) {
            Arrays.fill(mSetVersions, INVALID_VERSION);
        }
    }

    public void freeze() {
        mIsFrozen = true;
    }

    public void unfreeze() {
        mIsFrozen = false;
        notifyDirty();
    }

    public void freezeByTouching() {
        mIsFrozenByTouching = true;
    }

    public void unfreezeByTouching() {
        mIsFrozenByTouching = false;
        notifyDirty();
    }

    public boolean isFreezed() {
        return mIsFrozen || mIsFrozenByTouching;
    }

    /**
     * Marks the set as changed, so the reload thread reads it again (once unfrozen).
     */
    protected final boolean isResumed() {
        return mReloadTask != null;
    }

    protected final void notifyDirty() {
        ReloadTask task = mReloadTask;
        if (task != null) {
            task.notifyDirty();
        }
    }

    @Override
    public Optional<MediaItem> get(int index) {
        synchronized (mLock) {
            if (index < mContentStart || index >= mContentEnd || index >= mSize) {
                return Optional.empty();
            }
            return Optional.ofNullable(mData[index % mData.length]);
        }
    }

    @Override
    public int size() {
        return mSize;
    }

    /**
     * The size before the last change of size.
     */
    public int preSize() {
        return mPreSize;
    }

    public int getTotalCount() {
        return mSize;
    }

    public int videoSize() {
        return mVideoSize;
    }

    /**
     * Index of the item with the path within the loaded window, or -1.
     */
    public int findItem(Path path) {
        if (path == null) {
            return -1;
        }
        synchronized (mLock) {
            for (int i = mContentStart; i < mContentEnd; i++) {
                MediaItem item = mData[i % mData.length];
                if (item != null && path == item.getPath()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean isInValid(int index) {
        return index < 0 || index >= mSize || !get(index).isPresent();
    }

    /**
     * The browser opens at this index before the set is loaded; the window is moved there, and
     * once the item with the path is loaded its slot is reported as changed.
     */
    @Override
    public void setInitPath(int index, Path path) {
        mInitIndex = index;
        mInitPath = path;
        if (index >= 0 && (index < mActiveStart || index >= mActiveEnd)) {
            int half = mData.length / 2;
            int start = Math.max(0, index - half);
            setActiveWindowInternal(start, start + mData.length);
        }
    }

    @Override
    public int getActiveStart() {
        return mActiveStart;
    }

    @Override
    public int getActiveEnd() {
        return mActiveEnd;
    }

    /**
     * The slots the UI shows now; the content window is centred on them and moves only when they
     * leave it or their centre moved more than the minimal load count.
     */
    @Override
    public void setActiveWindow(int start, int end) {
        setActiveWindowInternal(start, end);
    }

    private void setActiveWindowInternal(int start, int end) {
        int validStart = Math.max(0, Math.min(start, end));
        int validEnd = Math.max(validStart, Math.min(end, validStart + mData.length));
        if (validStart == mActiveStart && validEnd == mActiveEnd) {
            return;
        }
        mActiveStart = validStart;
        mActiveEnd = validEnd;
        int length = mData.length;
        int contentStart = (validStart + validEnd) / 2 - length / 2;
        int maxStart = Math.max(0, Math.max(mSize, validEnd) - length);
        contentStart = Math.max(0, Math.min(contentStart, maxStart));
        if (mContentStart > validStart || mContentEnd < validEnd
                || Math.abs(contentStart - mContentStart) > mMinLoadCount) {
            setContentWindow(contentStart, contentStart + length);
        }
    }

    private void setContentWindow(int contentStart, int contentEnd) {
        synchronized (mLock) {
            if (contentStart == mContentStart && contentEnd == mContentEnd) {
                return;
            }
            int length = mData.length;
            for (int i = mContentStart; i < mContentEnd; i++) {
                if (i < contentStart || i >= contentEnd) {
                    mData[i % length] = null;
                    mSetVersions[i % length] = INVALID_VERSION;
                    onSlotUpdated(i, null);
                }
            }
            mContentStart = contentStart;
            mContentEnd = contentEnd;
        }
        notifyDirty();
    }

    /**
     * The groups (days, months) of a time-grouped set; the same list object is kept and refreshed
     * in place, so holders of it see every change.
     */
    @Override
    public ArrayList<AbsGroupData> getGroupDatas() {
        return mGroupDatas;
    }

    /**
     * Items of the loaded window within [start, end); slots not loaded yet are left out.
     */
    public List<MediaItem> getRange(int start, int end) {
        List<MediaItem> items = new ArrayList<>();
        synchronized (mLock) {
            int from = Math.max(start, mContentStart);
            int to = Math.min(Math.min(end, mContentEnd), mSize);
            for (int i = from; i < to; i++) {
                MediaItem item = mData[i % mData.length];
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Filters the set's items by type (0 = all); a set that cannot filter ignores it.
     */
    public void setDataFilterType(int filterType) {
        if (mSource instanceof com.android.gallery3d.data.GalleryMediaSetBase) {
            ((com.android.gallery3d.data.GalleryMediaSetBase) mSource).setDataFilterType(filterType);
            reloadAll();
        }
    }

    /**
     * Drops every loaded slot and reads the set again.
     */
    protected final void reloadAll() {
        synchronized (mLock) {
            Arrays.fill(mSetVersions, INVALID_VERSION);
            mSourceVersion = INVALID_VERSION;
        }
        if (mSource != null) {
            mSource.notifyContentChanged();
        }
        notifyDirty();
    }

    /**
     * A slot of the window got another item (null: emptied); runs on the main thread.
     */
    protected void onSlotUpdated(int index, MediaItem item) {
    }

    /**
     * The slots the screen shows now; a loader may read them first.
     */
    public void setUiWindow(int start, int end) {
        mUiStart = start;
        mUiEnd = end;
    }

    /**
     * Slots read before the others of the content window, or null.
     */
    protected int[] getPriorityWindow() {
        return null;
    }

    /**
     * Runs on the reload thread after the set was reloaded: subclasses read what they need
     * besides the size, such as the groups.
     */
    protected Object loadExtraInfo(long version) {
        return null;
    }

    /**
     * Runs on the main thread with what loadExtraInfo returned, before the listeners hear of the
     * new size; true when it changed what the listeners are told with the size.
     */
    protected boolean applyExtraInfo(Object extraInfo) {
        return false;
    }

    protected final void updateGroupDatas(List<AbsGroupData> groups) {
        mGroupDatas.clear();
        if (groups != null) {
            mGroupDatas.addAll(groups);
        }
    }

    protected void onSizeChanged(int size) {
        if (mModelListener != null) {
            mModelListener.onSizeChanged(size);
        }
    }

    protected void onContentChanged(int index) {
        if (mModelListener != null) {
            mModelListener.onContentChanged(index);
        }
    }

    protected void onVisibleRangeLoadFinished() {
        if (mModelListener != null) {
            mModelListener.onVisibleRangeLoadFinished();
        }
        if (mLoadingListener != null) {
            mLoadingListener.onVisibleRangeLoadFinished();
        }
    }

    /**
     * What one pass of the reload thread read.
     */
    private static class LoadResult {
        long version;
        int size;
        int videoSize;
        int start;
        List<MediaItem> items;
        Object extraInfo;
        boolean hasMore;
    }

    /**
     * Picks the first slots of the content window not yet read for this version.
     */
    private int[] findStaleRange(long version, int size) {
        synchronized (mLock) {
            int end = Math.min(mContentEnd, size);
            int start = -1;
            int[] priority = getPriorityWindow();
            if (priority != null) {
                for (int i = Math.max(priority[0], mContentStart); i < Math.min(priority[1], end); i++) {
                    if (mSetVersions[i % mData.length] != version) {
                        start = i;
                        break;
                    }
                }
            }
            for (int i = mContentStart; i < end && start < 0; i++) {
                if (mSetVersions[i % mData.length] != version) {
                    start = i;
                }
            }
            if (start < 0) {
                return new int[] {0, 0};
            }
            int stop = start;
            while (stop < end && stop - start < MAX_LOAD_COUNT_PER_PASS
                    && mSetVersions[stop % mData.length] != version) {
                stop++;
            }
            return new int[] {start, stop};
        }
    }

    private LoadResult loadOnce() {
        LoadResult result = new LoadResult();
        result.version = mSource.reload();
        result.size = mSource.getMediaItemCount();
        if (result.version != mSourceVersion) {
            result.videoSize = mSource.getTotalVideoCount();
            result.extraInfo = loadExtraInfo(result.version);
        } else {
            result.videoSize = mVideoSize;
        }
        int[] range = findStaleRange(result.version, result.size);
        result.start = range[0];
        int count = range[1] - range[0];
        result.items = count > 0 ? mSource.getMediaItem(range[0], count) : new ArrayList<>();
        result.hasMore = count > 0;
        return result;
    }

    private void applyResult(LoadResult result) {
        if (mReloadTask == null) {
            return;
        }
        boolean isNewVersion = result.version != mSourceVersion;
        mSourceVersion = result.version;
        boolean isExtraChanged = isNewVersion && applyExtraInfo(result.extraInfo);
        if (result.size != mSize || isExtraChanged || isNewVersion && result.videoSize != mVideoSize) {
            mPreSize = mSize;
            mSize = result.size;
            mVideoSize = result.videoSize;
            onSizeChanged(mSize);
        }
        List<Integer> changed = new ArrayList<>();
        synchronized (mLock) {
            int length = mData.length;
            for (int i = 0; i < result.items.size(); i++) {
                int index = result.start + i;
                if (index < mContentStart || index >= mContentEnd) {
                    continue;
                }
                MediaItem item = result.items.get(i);
                MediaItem old = mData[index % length];
                mSetVersions[index % length] = result.version;
                if (!isSameItem(old, item)) {
                    mData[index % length] = item;
                    onSlotUpdated(index, item);
                    changed.add(index);
                }
            }
            // Slots past the end of a shrunk set are empty now.
            for (int i = Math.max(mSize, mContentStart); i < mContentEnd; i++) {
                if (mData[i % length] != null) {
                    mData[i % length] = null;
                    onSlotUpdated(i, null);
                    changed.add(i);
                }
            }
        }
        for (int index : changed) {
            onContentChanged(index);
        }
        reportInitPath(result);
        if (result.hasMore) {
            notifyDirty();
        } else {
            onVisibleRangeLoadFinished();
        }
    }

    private void reportInitPath(LoadResult result) {
        if (mInitPath == null || mInitIndex < 0) {
            return;
        }
        int index = findItem(mInitPath);
        if (index >= 0) {
            mInitPath = null;
            mInitIndex = -1;
            onContentChanged(index);
        }
    }

    private static boolean isSameItem(MediaItem old, MediaItem item) {
        if (old == null || item == null) {
            return old == item;
        }
        return old.getPath() == item.getPath() && old.getDataVersion() == item.getDataVersion();
    }

    private void updateLoading(boolean isLoading) {
        if (mIsLoading == isLoading) {
            return;
        }
        mIsLoading = isLoading;
        mMainHandler.sendEmptyMessage(isLoading ? LoaderReloadTask.MSG_LOAD_START
                : LoaderReloadTask.MSG_LOAD_FINISH);
    }

    /**
     * Hears the set's changes; they wait while the loader is frozen.
     */
    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            notifyDirty();
        }
    }

    private class ReloadTask extends LoaderReloadTask<LoadResult> {
        ReloadTask() {
            super("AlbumDataLoader", TAG, mMainHandler);
        }

        @Override
        boolean isFrozen() {
            return isFreezed();
        }

        @Override
        void updateLoading(boolean isLoading) {
            AlbumDataLoader.this.updateLoading(isLoading);
        }

        @Override
        LoadResult loadOnce() {
            return AlbumDataLoader.this.loadOnce();
        }

        @Override
        void applyIfCurrent(LoadResult result) {
            if (mReloadTask == this) {
                applyResult(result);
            }
        }
    }
}
