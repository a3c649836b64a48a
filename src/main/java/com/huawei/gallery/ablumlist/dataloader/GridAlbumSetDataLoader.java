/*
 * Keeps a ring-buffered window of an album set's sub-albums (their sets, cover items, photo and
 * video counts and versions) for a grid or card list, and refreshes it on a background thread. The
 * UI sets UI, active and content ranges, and the content window's slots live at index modulo the
 * slot count. ReloadTask reloads the source, GetUpdateInfo picks stale slots, the task fetches
 * their data, and UpdateContent writes it back on the handler's thread and tells the DataListener.
 * Optional face thumbnails load per slot through AlbumEntry loaders whose callbacks post back to
 * that handler. resume starts loading and pause stops it.
 */
package com.huawei.gallery.ablumlist.dataloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.app.LoadingListener;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DistributeShareAlbumSet;
import com.android.gallery3d.data.ListAlbumPreloadingData;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.albumset.ComboAlbumSet;
import com.android.gallery3d.data.albumset.GalleryAllSortableAlbumSet;
import com.android.gallery3d.data.albumset.GalleryCommonEntityAlbumSet;
import com.android.gallery3d.data.albumset.GallerySystemAlbumSet;
import com.android.gallery3d.data.albumset.GalleryVirtualRecycleAlbumSet;
import com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet;
import com.android.gallery3d.data.albumset.VirtualAlbumSet;
import com.android.gallery3d.data.albumset.VirtualFunctionalHwPartnerAlbumSet;
import com.android.gallery3d.data.albumset.VirtualHwPartnerAlbumSet;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.android.gallery3d.data.mtp.MtpDeviceSet;
import com.android.gallery3d.ui.BitmapLoader;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.JobLimiter;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.gallery.app.AlbumSetDataBackup;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.photoshare.utils.JobBulk;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.ui.MediaItemLoader;
import com.huawei.gallery.ui.ThumbnailLoader;
import com.huawei.gallery.ui.ThumbnailLoaderListener;
import com.huawei.gallery.util.GalleryPool;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Every per-slot array below has the constructor's slotCount length, and logical album index i is
 * stored at i % slotCount, so only indexes inside the content window are meaningful.
 */
public class GridAlbumSetDataLoader {
    /**
     * Default cap on how many UpdateInfo records one GetUpdateInfo.call produces; setUIRange can
     * raise the effective cap through mRealMaxUpdateCount.
     */
    private static final int MAX_UPDATE_COUNT = 32;
    /**
     * Message codes for mMainHandler: load start and finish come from ReloadTask.updateLoading,
     * run-object carries the FutureTask of executeAndWait, and the two entry codes carry
     * face-loader results.
     */
    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_FINISH = 2;
    private static final int MSG_RUN_OBJECT = 3;
    private static final int MSG_PREVIEW_ENTRY = 4;
    private static final int MSG_COMPLETE_ENTRY = 5;
    /**
     * Concurrency limit passed to the JobLimiter through which face-loader jobs are submitted.
     */
    private static final int JOB_LIMIT = 2;
    /**
     * setActiveWindow moves the content window when its recentered start differs from the current
     * one by more than this, even while the active range is still covered.
     */
    private static final int MIN_LOAD_COUNT = 4;
    private static final int INDEX_NONE = -1;
    /**
     * Only the initial capacity of the list built in GetUpdateInfo.call; the list may grow past
     * it.
     */
    private static final int MAX_UPDATE_INFO_LIST_SIZE = 10;
    /**
     * Default UI end and content end applied by initParams before any setUIRange or
     * setActiveWindow call, one pair for card style and one for grid style.
     */
    private static final int DEF_UI_END_FOR_GRID = 8;
    private static final int DEF_CONTENT_END_FOR_GRID = 12;
    private static final int DEF_UI_END_FOR_CARD = 6;
    private static final int DEF_CONTENT_END_FOR_CARD = 8;
    private static final String TAG = LogTags
            .getListAlbumSet("CommonGridAlbumSetDataLoader");
    private final MediaSet mSourceSet;
    /**
     * Cover items per slot, as returned by getMultiCoverMediaItem; null for a cleared slot.
     */
    private final MediaItem[][] mCoverItems;
    private final MediaSet[] mDatas;
    private final int[] mTotalCounts;
    private final int[] mTotalVideoCounts;
    /**
     * Data version of the sub-album last written into each slot; -1 marks a slot whose data must
     * be written again.
     */
    private final long[] mItemVersions;
    /**
     * Source version at which each slot was last picked by getInvalidIndex; a slot whose entry
     * differs from the current reload version is still stale.
     */
    private final long[] mSetVersions;
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that builds this loader; UpdateContent, executeAndWait tasks and face results all run there.
     */
    protected final Handler mMainHandler;
    protected int mContentStart = 0;
    protected int mContentEnd = 0;
    /**
     * While true, the reload thread parks once its pass is complete and MySourceListener ignores
     * change notices; unfreeze clears it.
     */
    protected volatile boolean mIsReloadLock;
    protected ReloadTask mReloadTask;
    /**
     * Rotates a decoded face bitmap by the item's rotation; returns null when either argument is
     * null and the bitmap as is when rotation is 0.
     */
    private static MediaItemLoader.Delegate sDelegate = new MediaItemLoader.Delegate() {
        @Override
        public Bitmap processBitmap(Bitmap bitmap, MediaItem item) {
            if (bitmap == null || item == null) {
                return null;
            }
            int rot = item.getRotation();
            if (rot != 0) {
                return BitmapUtils.rotateBitmap(bitmap, rot, true);
            }
            return bitmap;
        }
    };
    /**
     * Intent action of the hosting activity, part of the backup key together with the source path.
     */
    private final String mAction;
    /**
     * Face-loading state per slot, indexed like the other arrays; entries are created lazily by
     * loadFaceIfNeed and used only while mIsLoadFace is true.
     */
    private final AlbumEntry[] albumEntries;
    /**
     * Active window as last set by setActiveWindow; face loads are requested only for these
     * indexes.
     */
    private int mActiveStart = 0;
    private int mActiveEnd = 0;
    /**
     * UI range: slots whose covers go into ReloadImageJob and which getInvalidIndex refreshes
     * first.
     */
    private int mUIStart;
    private int mUIEnd;
    /**
     * Version of the source last applied by UpdateContent; -1 until the first update, which makes
     * the first GetUpdateInfo pass emit size-carrying records.
     */
    private long mSourceVersion = -1L;
    /**
     * Number of sub-albums as last applied by updateSizeInfoIfNeed.
     */
    private int mSize;
    private boolean mIsLoadFace = false;
    private DataListener mDataListener;
    private LoadingListener mLoadingListener;
    /**
     * Album count per section key; keys 0 to 5 come from a sortable album set and key 6 collects
     * external albums, see initMap.
     */
    private HashMap<Integer, Integer> mSectionMapCount = new HashMap<>();
    private Map<String, SharedData> mDistributedAlbumMap;
    /**
     * Position computed by initAllDeviceTitlePos and applied with size updates; -1 when no rule
     * applies.
     */
    private int mAllDeviceTitlePos;
    private final MySourceListener mSourceListener = new MySourceListener();
    /**
     * Whether resume has run without a later pause; setActiveWindow only refreshes image requests
     * while it is true.
     */
    private boolean mIsActive = false;
    /**
     * true will enable processInfo at reloadTask thread
     */
    private volatile boolean mIsEnableProcessInfoAtReloadTaskThread = true;
    /**
     * Number of getInvalidIndex rounds per GetUpdateInfo pass; it equals MAX_UPDATE_COUNT until
     * setUIRange recomputes it, so setMaxUpdateCount alone has no effect.
     */
    private int mRealMaxUpdateCount = MAX_UPDATE_COUNT;
    private int mMaxUpdateCount = MAX_UPDATE_COUNT;
    private GalleryContext mContext = null;
    /**
     * Null unless the activity is a GalleryContext, in which case MyLoaderListener.submit drops
     * face jobs.
     */
    private JobLimiter mThreadPool = null;

    private ThumbnailLoaderListener thumbnailLoaderListener  = new MyLoaderListener();
    /**
     * Bulk loaders fetched by id; updateAllImageRequests uses the LCD one while faces load and the
     * thumbnail one otherwise.
     */
    private JobBulk mThumbJobBulk;
    private JobBulk mLcdJobBulk;
    /**
     * Snapshot of the dragged slot taken by setSourceMediaSetInfo; exchangeMediaSet reads it, so
     * that call must come first.
     */
    private DataEntry mDragEntry;

    /**
     * slotCount fixes the ring size and so the widest content window; versions start at -1 so
     * every slot is stale on the first reload.
     */
    public GridAlbumSetDataLoader(Activity intentBehalf, MediaSet albumSet, int slotCount) {
        mSourceSet = Utils.checkNotNull(albumSet);
        mCoverItems = new MediaItem[slotCount][];
        mDatas = new MediaSet[slotCount];
        albumEntries = new AlbumEntry[slotCount];
        mTotalCounts = new int[slotCount];
        mTotalVideoCounts = new int[slotCount];
        mItemVersions = new long[slotCount];
        mSetVersions = new long[slotCount];
        Arrays.fill(mItemVersions, -1L);
        Arrays.fill(mSetVersions, -1L);
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                GridAlbumSetDataLoader.this.handleMessage(message);
            }
        };

        initParams();
        Intent intent = intentBehalf != null ? intentBehalf.getIntent() : null;
        if (intentBehalf != null && intentBehalf instanceof GalleryContext) {
            mContext = (GalleryContext) intentBehalf;
            mThreadPool = new JobLimiter(mContext.getThreadPool(), JOB_LIMIT);
        }
        mAction = intent != null ? intent.getAction() : null;
        // The freshly created arrays are passed to comeback under the same key that backupData
        // uses, source path plus intent action.
        AlbumSetDataBackup.BackUpKey key = new AlbumSetDataBackup.BackUpKey(mSourceSet.getPath().toString(),
                mAction);
        AlbumSetDataBackup.getInstance().comeback(key,
                new AlbumSetDataBackup.BackupMediaObjectData(this.mDatas,
                        this.mCoverItems),
                new AlbumSetDataBackup.BackupMediaCountData(this.mTotalCounts,
                        this.mTotalVideoCounts),
                new AlbumSetDataBackup.BackupMediaVersionData(this.mItemVersions,
                        this.mSetVersions));
        mThumbJobBulk = PhotoShareUtils.getBulk(1);
        mLcdJobBulk = PhotoShareUtils.getBulk(2);
    }

    /**
     * Resets the UI range to start at 0 and gives the content window a default end, 6 and 8 for
     * card style or 8 and 12 for grid style.
     */
    private void initParams() {
        mUIStart = 0;
        mContentStart = 0;
        if (AlbumListUtils.isCardStyle()) {
            mUIEnd = DEF_UI_END_FOR_CARD;
            mContentEnd = DEF_CONTENT_END_FOR_CARD;
        } else {
            mUIEnd = DEF_UI_END_FOR_GRID;
            mContentEnd = DEF_CONTENT_END_FOR_GRID;
        }
    }

    public void setMaxUpdateCount(int count) {
        mMaxUpdateCount = count;
    }

    public int getMaxUpdateCount() {
        return mMaxUpdateCount;
    }

    /**
     * Overwrites the content end directly, without clearing or preparing slots as setContentWindow
     * does.
     */
    public void setContentEnd(int end) {
        mContentEnd = end;
    }

    /**
     * Saves the buffers only when the content window starts at index 0, so the saved arrays hold
     * the head of the list; any other window clears the whole backup store.
     */
    public void backupData() {
        if (mContentStart == 0) {
            AlbumSetDataBackup.BackUpKey key = new AlbumSetDataBackup.BackUpKey(mSourceSet.getPath().toString(),
                    mAction);
            AlbumSetDataBackup.getInstance().backup(key,
                    new AlbumSetDataBackup.BackupMediaObjectData(this.mDatas,
                            this.mCoverItems),
                    new AlbumSetDataBackup.BackupMediaCountData(this.mTotalCounts,
                            this.mTotalVideoCounts),
                    new AlbumSetDataBackup.BackupMediaVersionData(this.mItemVersions,
                            this.mSetVersions));
        } else {
            AlbumSetDataBackup.getInstance().clear();
        }
    }

    public void setModelListener(DataListener listener) {
        mDataListener = listener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    /**
     * Runs on the handler's thread. Load-finish refreshes image requests before reporting, and
     * both entry messages end in assignFace for the loader's slot.
     */
    final void handleMessage(Message message) {
        switch (message.what) {
            // Runs the FutureTask posted by executeAndWait, which releases the thread blocked on
            // it.
            case MSG_RUN_OBJECT:
                if (message.obj instanceof Runnable) {
                    ((Runnable) message.obj).run();
                }
                break;
            case MSG_LOAD_START:
                if (mLoadingListener != null) {
                    mLoadingListener.onLoadingStarted();
                }
                break;
            case MSG_LOAD_FINISH:
                updateAllImageRequests();
                if (mLoadingListener != null) {
                    mLoadingListener.onLoadingFinished(false);
                }
                break;
            case MSG_PREVIEW_ENTRY:
                if (message.obj instanceof BmpData) {
                    BmpData backData = (BmpData) (message.obj);
                    if (backData.obj instanceof ThumbnailLoader) {
                        ((MyLoaderListener) thumbnailLoaderListener).assignFace((ThumbnailLoader) backData.obj,
                                backData.bmp);
                    }
                }
                break;
            case MSG_COMPLETE_ENTRY:
                ThumbnailLoader fl = (ThumbnailLoader) message.obj;
                ((MyLoaderListener) thumbnailLoaderListener).assignFace(fl,
                        fl.getBitmap());
                break;
            default:
                break;
        }
    }

    /**
     * Stops the reload thread and detaches the content listener; a pass already under way can
     * still post UpdateContent, which then finds mReloadTask null and discards its results.
     */
    public void pause() {
        GalleryLog.debug(TAG, "pause");
        mIsActive = false;
        if (mReloadTask == null) {
            return;
        }
        mReloadTask.terminate();
        mReloadTask = null;
        mSourceSet.removeContentListener(mSourceListener);
    }

    /**
     * Does nothing while a task exists. The listener is attached before the new task starts, and
     * the task starts dirty, so its first pass always reloads the source.
     */
    public void resume() {
        GalleryLog.debug(TAG, "resume mReloadTask is " + mReloadTask);
        mIsActive = true;
        if (mReloadTask != null) {
            GalleryLog.debug(TAG, "Reload task is not null");
            return;
        }

        mSourceSet.addContentListener(mSourceListener);
        mReloadTask = new ReloadTask();
        mReloadTask.start();
        updateAllImageRequests();
    }

    /**
     * The index is taken modulo the ring size, so for an index outside the content window this
     * returns whatever album shares its slot, or null; check isActive first.
     */
    public MediaSet getMediaSet(int slotIndex) {
        return mDatas[slotIndex % mDatas.length];
    }

    public Map<String, SharedData> getDistributedAlbumMap() {
        return mDistributedAlbumMap;
    }

    public MediaItem[] getCoverItem(int position) {
        return mCoverItems[position % mCoverItems.length];
    }

    public int getTotalCount(int slotIndex) {
        return mTotalCounts[slotIndex % mTotalCounts.length];
    }

    public int getTotalVideoCount(int slotIndex) {
        return mTotalVideoCounts[slotIndex % mTotalVideoCounts.length];
    }

    public int size() {
        return mSize;
    }

    /**
     * Returns 0 when the section has no entry.
     */
    private int getSectionCount(Map<Integer, Integer> map, int sectionType) {
        final Integer value = map.get(sectionType);
        if (value == null) {
            return 0;
        } else {
            return value;
        }
    }

    /**
     * Sums the counts of all sections whose key is at most sectionType; for {0:3, 1:2, 2:0, 3:4}
     * and sectionType 3 it returns 9.
     */
    private int getCumulativeSectionCount(Map<Integer, Integer> map, int sectionType) {
        int sectionCount = 0;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (entry.getKey() <= sectionType) {
                sectionCount
                        += (entry.getValue() == null) ? 0 : entry.getValue();
            }
        }
        return sectionCount;
    }

    /**
     * Single-section counts: 0 for system, 4 for other and 5 for gray albums.
     */
    public int getSystemAlbumSize() {
        return getSectionCount(mSectionMapCount, 0);
    }

    public int getOtherAlbumSize() {
        return getSectionCount(mSectionMapCount, 4);
    }

    public int getGrayAlbumSize() {
        return getSectionCount(mSectionMapCount, 5);
    }

    /**
     * Cumulative counts from section 0 up to 3, 2, 4, 6 and 5 respectively, used as the end
     * position of each group in the list.
     */
    public int getSystemToMyAlbumSize() {
        return getCumulativeSectionCount(mSectionMapCount, 3);
    }

    public int getSystemToPhotoShareAlbumSize() {
        return getCumulativeSectionCount(mSectionMapCount, 2);
    }

    public int getSystemToAllOtherAlbumSize() {
        return getCumulativeSectionCount(mSectionMapCount, 4);
    }

    public int getSystemToExternalAlbumSize() {
        return getCumulativeSectionCount(mSectionMapCount, 6);
    }

    public int getSystemToGrayAlbumSize() {
        return getCumulativeSectionCount(mSectionMapCount, 5);
    }

    public int getAllDeviceTitlePos() {
        return mAllDeviceTitlePos;
    }

    /**
     * Compares paths by reference and searches only the content window; the result is the logical
     * index, not the ring slot.
     */
    public int findSet(Path identity) {
        int length = mDatas.length;
        for (int i = mContentStart; i < mContentEnd; ++i) {
            MediaSet set = mDatas[i % length];
            if (set != null && identity == set.getPath()) {
                return i;
            }
        }
        return INDEX_NONE;
    }

    /**
     * Takes a ring index. Resetting both versions to -1 makes the next GetUpdateInfo pass treat
     * the slot as stale and UpdateContent rewrite it.
     */
    private void clearSlot(int slotIndex) {
        if (mIsLoadFace) {
            AlbumEntry faceEntry = albumEntries[slotIndex];
            if (faceEntry != null) {
                faceEntry.mediaSet = null;
                clearPeopleCoverLoader(slotIndex);
            }
        }
        mDatas[slotIndex] = null;
        mCoverItems[slotIndex] = null;
        mTotalCounts[slotIndex] = 0;
        mTotalVideoCounts[slotIndex] = 0;
        mItemVersions[slotIndex] = -1L;
        mSetVersions[slotIndex] = -1L;
    }

    /**
     * Recycles the slot's face loader and drops its bitmap; the entry object itself is kept for
     * reuse.
     */
    private void clearPeopleCoverLoader(int slotIndex) {
        AlbumEntry entry = albumEntries[slotIndex];
        if (entry == null) {
            return;
        }
        if (entry.faceLoader != null) {
            entry.faceLoader.recycle();
        }
        entry.faceLoader = null;
        entry.face = null;
    }

    /**
     * Returns whether the reload task is currently loading data.
     */
    public boolean isLoading() {
        // The field is read once into a local so a concurrent pause that nulls it cannot cause a
        // null dereference between the check and the call.
        ReloadTask reloadThread = mReloadTask;
        return (reloadThread != null) && reloadThread.isLoading();
    }

    public void freeze() {
        mIsReloadLock = true;
    }

    /**
     * Sends one dirty notice, so changes ignored while frozen are picked up by the next pass.
     */
    public void unfreeze() {
        mIsReloadLock = false;
        if (mSourceListener != null) {
            mSourceListener.onContentDirty();
        }
    }

    /**
     * Posts the callable to mMainHandler and blocks until it has run there; calling it on the
     * handler's own thread would wait forever. Interruption yields null and a failure inside the
     * callable is rethrown wrapped in DataLoaderException.
     */
    private <T> T executeAndWait(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        Handler handler = mMainHandler;
        Message message = handler.obtainMessage(MSG_RUN_OBJECT, task);
        message.sendToTarget();
        try {
            return task.get();
        } catch (InterruptedException ie) {
            return null;
        } catch (ExecutionException editEx) {
            throw new DataLoaderException(editEx);
        }
    }

    /**
     * The update cap becomes the larger of the range width and mMaxUpdateCount; for range 0..40
     * with a cap of 32 it is 40, so one pass can cover every visible slot.
     */
    public void setUIRange(int start, int end) {
        mUIStart = start;
        mUIEnd = end;
        mRealMaxUpdateCount = Math.max(mUIEnd - mUIStart, mMaxUpdateCount);
    }

    /**
     * Recenters the content window on the active range. With 20 slots, 100 albums and active
     * 30..40: start clamps (35 - 10) into 0..80, giving 25, and end is 45. It moves only when the
     * current window misses part of the active range or the new start is more than 4 away.
     */
    public void setActiveWindow(int start, int end) {
        if (start == mActiveStart && end == mActiveEnd) {
            return;
        }
        // The active range must fit in both the ring and the current size.
        Utils.assertTrue(start <= end && end - start <= mDatas.length && end <= mSize);
        mActiveStart = start;
        mActiveEnd = end;
        if (start == end) {
            return;
        }
        int length = mDatas.length;
        int contentStart = Utils.clamp((start + end) / 2 - length / 2, 0,
                Math.max(0, mSize - length));
        int contentEnd = Math.min(contentStart + length, mSize);
        if (mContentStart > start || mContentEnd < end
                || Math.abs(contentStart - mContentStart) > MIN_LOAD_COUNT) {
            setContentWindow(contentStart, contentEnd);
        }
        if (mIsActive) {
            updateAllImageRequests();
        }
    }

    /**
     * When the old and new windows are disjoint, every old slot is cleared and every new index
     * prepared; when they overlap only the differences are handled. For old 10..30 and new 15..35,
     * slots 10..14 are cleared and 30..34 prepared. The reload task is then woken to fill the
     * cleared slots.
     */
    private void setContentWindow(int contentStart, int contentEnd) {
        if (contentStart == mContentStart && contentEnd == mContentEnd) {
            return;
        }

        int length = mCoverItems.length;
        int oldContentStart = mContentStart;
        int oldContentEnd = mContentEnd;
        mContentStart = contentStart;
        mContentEnd = contentEnd;
        if (contentStart >= oldContentEnd || oldContentStart >= contentEnd) {
            for (int i = oldContentStart; i < oldContentEnd; ++i) {
                clearSlot(i % length);
            }
            for (int i = contentStart; i < contentEnd; ++i) {
                prepareContent(i);
            }
        } else {
            for (int i = oldContentStart; i < contentStart; ++i) {
                clearSlot(i % length);
            }
            for (int i = contentEnd; i < oldContentEnd; ++i) {
                clearSlot(i % length);
            }
            for (int i = contentStart, n = oldContentStart; i < n; ++i) {
                prepareContent(i);
            }
            for (int i = oldContentEnd; i < contentEnd; ++i) {
                prepareContent(i);
            }
        }

        if (mReloadTask != null) {
            mReloadTask.notifyDirty();
        }
    }

    /**
     * Copies the dragged slot's set, covers and counts, so they survive the shifting done by
     * exchangeMediaSet.
     */
    public void setSourceMediaSetInfo(int slotIndex) {
        mDragEntry = new DataEntry();
        int modIndex = slotIndex % mDatas.length;
        mDragEntry.mediaSet = mDatas[modIndex];
        mDragEntry.coverItems = mCoverItems[modIndex];
        mDragEntry.totalCount = mTotalCounts[modIndex];
        mDragEntry.totalVideoCount = mTotalVideoCounts[modIndex];
    }

    public void onDragEnd() {
        mDragEntry = null;
    }

    /**
     * Moves the dragged album from fromPosition to toPosition: the slots in between shift one
     * place toward fromPosition and the snapshot is written at toPosition. From 2 to 5, slots 2..4
     * take the values of 3..5 and slot 5 gets the snapshot. Only the set, cover and count arrays
     * move; both version arrays are left as they are.
     */
    public boolean exchangeMediaSet(int fromPosition, int toPosition) {
        int startPos;
        if (fromPosition == toPosition) {
            GalleryLog.warning(TAG, "fromPosition: " + fromPosition + ", toPosition: " + toPosition);
            return false;
        } else if (fromPosition >= mContentStart && fromPosition < mContentEnd) {
            startPos = fromPosition;
        } else if (fromPosition >= toPosition) {
            startPos = mDatas.length - 1;
        } else {
            startPos = 0;
        }
        if (fromPosition < toPosition) {
            swapFrontToBack(mDatas, startPos, toPosition);
            swapFrontToBack(mCoverItems, startPos, toPosition);
            swapFrontToBack(mTotalCounts, startPos, toPosition);
            swapFrontToBack(mTotalVideoCounts, startPos, toPosition);
        } else {
            swapBackToFront(mDatas, startPos, toPosition);
            swapBackToFront(mCoverItems, startPos, toPosition);
            swapBackToFront(mTotalCounts, startPos, toPosition);
            swapBackToFront(mTotalVideoCounts, startPos, toPosition);
        }

        int modIndex = toPosition % mDatas.length;
        mDatas[modIndex] = mDragEntry.mediaSet;
        mCoverItems[modIndex] = mDragEntry.coverItems;
        mTotalCounts[modIndex] = mDragEntry.totalCount;
        mTotalVideoCounts[modIndex] = mDragEntry.totalVideoCount;
        return true;
    }

    /**
     * Shifts the items in [from, toPosition) one place to the front; the caller then fills toPosition.
     * Example:
     * before: [1, 2, 3, 4, 5], from = 1, toPosition = 3
     * after: [1, 3, 4, 4, 5]
     */
    private <T> void swapFrontToBack(T[] item, int from, int toPosition) {
        T[] tmpArray = item.clone();
        for (int i = from; i < toPosition; ++i) {
            item[i % item.length] = tmpArray[(i + 1) % item.length];
        }
    }

    private void swapFrontToBack(int[] item, int from, int toPosition) {
        int tmpArray[] = item.clone();
        for (int i = from; i < toPosition; ++i) {
            item[i % item.length] = tmpArray[(i + 1) % item.length];
        }
    }

    /**
     * Mirror of swapFrontToBack: items in (toPosition, from] take their predecessor, reading from
     * a copy so each read is a pre-shift value. For [1, 2, 3, 4, 5], from 3 and toPosition 1 it
     * gives [1, 2, 2, 3, 5], and the caller then fills index 1.
     */
    private <T> void swapBackToFront(T[] item, int from, int toPosition) {
        T[] tmpArray = item.clone();
        for (int i = from; i > toPosition; --i) {
            item[i % item.length] = tmpArray[(i - 1) % item.length];
        }
    }

    private void swapBackToFront(int[] item, int from, int toPosition) {
        int tmpArray[] = item.clone();
        for (int i = from; i > toPosition; --i) {
            item[i % item.length] = tmpArray[(i - 1) % item.length];
        }
    }

    /**
     * Checks the buffered counts first and only then asks every sub-album of the source for its
     * item count; recycle albums are skipped in both passes, so a set holding only recycled items
     * reports false.
     */
    public boolean hasAnyItem() {
        // find in local buffer.
        int start = mContentStart;
        int end = mContentEnd;
        for (int i = start; i < end; i++) {
            MediaSet mediaSetTemp = getMediaSet(i);
            if (mediaSetTemp instanceof GalleryRecycleAlbum) {
                continue; // skip recycle album.
            }
            if (getTotalCount(i) > 0) {
                return true;
            }
        }
        // find in all album.
        int size = size();
        for (int i = 0; i < size; i++) {
            MediaSet mediaSetTemp = mSourceSet.getSubMediaSet(i).orElse(null);
            if (mediaSetTemp instanceof GalleryRecycleAlbum) {
                continue; // skip recycle album.
            }
            if (mediaSetTemp != null) {
                if (mediaSetTemp.getMediaItemCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A sortable album set overwrites sections 0 to 5 with its own counts, while device and
     * partner sets add their sub-album counts to section 6, so several of them in one combo
     * accumulate.
     */
    private void initMap(Map<Integer, Integer> map, MediaSet mediaSet) {
        if (mediaSet instanceof GalleryAllSortableAlbumSet) {
            GalleryAllSortableAlbumSet galleryAllSortableAlbumSet = (GalleryAllSortableAlbumSet) mediaSet;
            map.put(0, galleryAllSortableAlbumSet.getSectionCount(0));
            map.put(1, galleryAllSortableAlbumSet.getSectionCount(1));
            map.put(2, galleryAllSortableAlbumSet.getSectionCount(2));
            map.put(3, galleryAllSortableAlbumSet.getSectionCount(3));
            map.put(4, galleryAllSortableAlbumSet.getSectionCount(4));
            map.put(5, galleryAllSortableAlbumSet.getSectionCount(5));
        }
        // section 6 holds the external albums
        if (mediaSet instanceof MtpDeviceSet) {
            int count = mediaSet.getSubMediaSetCount();
            int mtpAlbumCount =
                    map.get(6) == null ? 0
                            : map.get(6);
            map.put(6, mtpAlbumCount + count);
        }
        if (mediaSet instanceof VirtualHwPartnerAlbumSet
                || mediaSet instanceof VirtualFunctionalHwPartnerAlbumSet) {
            int count = mediaSet.getSubMediaSetCount();
            int mtpAlbumCount = map.get(6) == null ? 0
                    : map.get(6);
            map.put(6, mtpAlbumCount + count);
        }
    }

    /**
     * For a combo set each member contributes through initMap; any other source is passed as is,
     * and the map stays empty when no member has a matching type.
     */
    private Map<Integer, Integer> initSpecificAlbumSize() {
        Map<Integer, Integer> map = new HashMap<>();
        if (this.mSourceSet instanceof ComboAlbumSet) {
            ComboAlbumSet comboAlbumSet = (ComboAlbumSet) this.mSourceSet;
            int count = comboAlbumSet.getMediaSetSize();
            for (int i = 0; i < count; i++) {
                initMap(map, comboAlbumSet.getMediaSets()[i]);
            }
        } else {
            GalleryLog.debug(TAG, "initSpecificAlbumSize not ComboAlbumSet, do nothing");
            initMap(map, this.mSourceSet);
        }
        return map;
    }

    /**
     * With a non-empty map the position is the cumulative count through section 5 minus one, e.g.
     * 9 for ten albums. Otherwise, for a combo with distributed sharing, it is the system albums
     * plus the entity, device, recycle and virtual albums minus one; else -1.
     */
    private int initAllDeviceTitlePos(Map<Integer, Integer> map) {
        if (map != null && !map.isEmpty()) {
            return getCumulativeSectionCount(map, 5) - 1;
        }
        if (this.mSourceSet instanceof ComboAlbumSet && DistributeSharePolicy.isSupportDistributeShare()) {
            MediaSet[] mediaSets = ((ComboAlbumSet) this.mSourceSet).getMediaSets();
            int systemCount = 0;
            int externalCount = 0;
            for (int i = 0; i < mediaSets.length; i++) {
                if (mediaSets[i] instanceof GallerySystemAlbumSet) {
                    systemCount = mediaSets[i].getSubMediaSetCount();
                }
                if (mediaSets[i] instanceof GalleryCommonEntityAlbumSet
                        || mediaSets[i] instanceof MtpDeviceSet
                        || mediaSets[i] instanceof GalleryVirtualRecycleAlbumSet
                        || mediaSets[i] instanceof VirtualAlbumSet) {
                    externalCount += mediaSets[i].getSubMediaSetCount();
                }
            }
            return systemCount + externalCount - 1;
        }
        return -1;
    }


    /**
     * Gathers the non-null cover items of the UI range, requests face loads for the active window,
     * then hands the covers to a ReloadImageJob on the context pool; without a context only the
     * face requests happen.
     */
    private void updateAllImageRequests() {
        List<MediaItem> allItemList = new ArrayList<>(
                mUIEnd > mUIStart ? mUIEnd - mUIStart : 0);
        // collect cover item;
        for (int i = mUIStart; i < mUIEnd; ++i) {
            MediaItem[] mediaItems = getCoverItem(i);
            if (mediaItems == null || mediaItems.length == 0) {
                continue;
            } else {
                for (int j = 0; j < mediaItems.length; j++) {
                    if (mediaItems[j] != null) {
                        allItemList.add(mediaItems[j]);
                    }
                }
            }
        }
        for (int i = mActiveStart; i < mActiveEnd; ++i) {
            requestSlotImage(i);
        }
        if (mContext == null) {
            return;
        }
        if(mIsLoadFace){
            mContext.getThreadPool().submit(new ReloadImageJob(allItemList, mLcdJobBulk));
        }else {
            mContext.getThreadPool().submit(new ReloadImageJob(allItemList, mThumbJobBulk));
        }
    }

    /**
     * Face entries are only built and loaded while this is true; slots prepared earlier get a
     * loader only when they are prepared again.
     */
    public void setLoadFace(boolean isLoadFace) {
        mIsLoadFace = isLoadFace;
    }

    public boolean getLoadFace() {
        return mIsLoadFace;
    }

    /**
     * Empty when the index is outside the content window or its slot has no entry yet.
     */
    public Optional<AlbumEntry> getEntry(int slotIndex) {
        if (!isActive(slotIndex)) {
            return Optional.empty();
        }
        return Optional.ofNullable(albumEntries[slotIndex % albumEntries.length]);
    }

    public boolean isActive(int slotIndex) {
        return slotIndex >= mContentStart && slotIndex < mContentEnd;
    }

    /**
     * Starts the slot's face loader only when faces are enabled, the index is in the content
     * window and the entry has both a set and a loader.
     */
    private void requestSlotImage(int slotIndex) {
        if(mIsLoadFace == false||slotIndex < mContentStart || slotIndex >= mContentEnd ){
            return;
        }
        AlbumEntry entry = albumEntries[slotIndex % albumEntries.length];
        if (entry != null && entry.mediaSet != null && entry.faceLoader != null) {
            entry.faceLoader.startLoad();
        }
    }

    /**
     * Takes a logical index and replaces any previous face loader with a new one for the set's
     * cover item; an entry without a set, or a set without a cover, is left untouched.
     */
    private void prepareContent(int slotIndex) {
        if(mIsLoadFace == false){
            return;
        }

        if ( (albumEntries[slotIndex % albumEntries.length] != null) &&
                (albumEntries[slotIndex % albumEntries.length].mediaSet != null)) {
            AlbumEntry entry = albumEntries[slotIndex % albumEntries.length];
            MediaSet mediaSet = entry.mediaSet;
            MediaItem item = mediaSet.getCoverMediaItem().orElse(null);
            if(item == null){
                GalleryLog.debug(TAG, "MediaSet :" + mediaSet.getBucketId() + " getCoverMediaItem is null");
                return;
            }
            if (entry.faceLoader != null) {
                entry.faceLoader.recycle();
            }
            entry.faceLoader = new MediaItemLoader(
                    thumbnailLoaderListener, slotIndex, item,
                    24, GalleryPool.PackingType.DISCOVER, sDelegate);
        }
    }

    public int getActiveStart() {
        return mActiveStart;
    }

    public int getActiveEnd() {
        return mActiveEnd;
    }

    /**
     * Both callbacks run on the handler's thread; onContentChanged receives the logical index and
     * onSizeChanged the new album count.
     */
    public interface DataListener {
        void onContentChanged(int index);
        void onSizeChanged(int size);
    }

    private static class DataLoaderException extends RuntimeException {
        DataLoaderException(Throwable ee) {
            super(ee);
        }
    }

    private static class BmpData {
        Object obj;
        Bitmap bmp;
    }

    /**
     * Loader callbacks are posted to mMainHandler, so assignFace and the DataListener run on the
     * handler's thread; submit always returns null.
     */
    private class MyLoaderListener implements ThumbnailLoaderListener {

        @Override
        public Future<Bitmap> submit(ThreadPool.Job<Bitmap> job, FutureListener<Bitmap> listener, int priority) {
          if(mThreadPool!=null){
              mThreadPool.submit(job,listener, priority);
          }
            return null;
        }

        @Override
        public void onPreviewLoad(Object object, Bitmap bmp) {
            BmpData rb = new BmpData();
            rb.obj = object;
            rb.bmp = bmp;
            mMainHandler.obtainMessage(MSG_PREVIEW_ENTRY, rb).sendToTarget();
        }

        @Override
        public void onComplete(Object loader) {
            mMainHandler.obtainMessage(MSG_COMPLETE_ENTRY, loader).sendToTarget();
        }
        /**
         * Stores the bitmap in the entry for the loader's slot and reports the change with the
         * loader's own index.
         */
        void assignFace(ThumbnailLoader loader, Bitmap bmp) {
            int index = loader.getSlotIndex();
            AlbumEntry entry = albumEntries[index % albumEntries.length];
            if (entry == null) {
                return;
            }
            entry.face = bmp;
            if (mDataListener != null) {
                mDataListener.onContentChanged(index);
            }
        }
    }


    /**
     * Carries one slot's work across the three phases: GetUpdateInfo sets index, version and old
     * item version; the reload thread adds size, section counts, the set, its covers and counts;
     * UpdateContent applies them. An index of -1 carries only size data.
     */
    public static class UpdateInfo {
        long version;
        int index;
        long oldItemVersion;
        int size;
        Map<Integer, Integer> albumSize;
        MediaSet item;
        long itemVersion;
        MediaItem[] covers;
        int totalCount;
        int totalVideoCount;
        int dsAllDeviceTitle;
    }

    /**
     * Face state of one slot; mediaSet is assigned by loadFaceIfNeed and cleared by clearSlot.
     */
    public static class AlbumEntry {

        static final int ALBUM_TYPE_NORMAL_PHOTO = 0x02;

        private int type = ALBUM_TYPE_NORMAL_PHOTO;
        private MediaSet mediaSet;

        private BitmapLoader faceLoader;

        private Bitmap face;

        public MediaSet getMediaSet() {
            return mediaSet;
        }

        public Bitmap getFace() {
            return face;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Drag snapshot written by setSourceMediaSetInfo and read by exchangeMediaSet.
     */
    public static class DataEntry {
        MediaSet mediaSet;
        MediaItem[] coverItems;
        int totalCount;
        int totalVideoCount;
    }

    /**
     * Passes the collected cover items to its JobBulk unless the job context is missing or
     * cancelled; it returns an empty Optional either way.
     */
    private static class ReloadImageJob extends BaseJob<Optional<Void>> {

        List<MediaItem> mItemList;
        private JobBulk mJobBulk;
        ReloadImageJob(List<MediaItem> itemList, JobBulk jobBulk) {
            super();
            mItemList = itemList;
            mJobBulk = jobBulk;
        }

        @Override
        public String workContent() {
            return "ReloadImageJob";
        }


        @Override
        public boolean needHighPriority() {
            return true;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jobContext) {
            if (jobContext != null && !jobContext.isCancelled()) {
                mJobBulk.reloadImageJob(mItemList);
                return Optional.empty();
            }
            return Optional.empty();
        }
    }
    /**
     * Background loop that reloads the source and feeds update batches to the handler's thread
     * until terminate is called.
     */
    protected class ReloadTask extends Thread {
        /**
         * Shadows the loader's own mIsActive; inside this class the name refers to the task's run
         * flag.
         */
        private volatile boolean mIsActive = true;
        /**
         * Starts true so the first loop pass reloads without waiting for a notice.
         */
        private volatile boolean mIsDirty = true;
        private volatile boolean mIsLoading = false;
        /**
         * Preloaded per-bucket counts, created only when the source path is the all-gallery path
         * or the TV all-gallery path; updateInfo then takes counts from it.
         */
        private ListAlbumPreloadingData mAlbumDataManager;

        ReloadTask() {
            if (DataManager.getAllGalleryMediaSetPath()
                    .equals(mSourceSet.getPath().toString())
                || DataManager.getAllTvGalleryMediaSetPath(1)
                    .equals(mSourceSet.getPath().toString())) {
                mAlbumDataManager = new ListAlbumPreloadingData();
            }
        }

        /**
         * Posts a start or finish message only when the state actually changes.
         */
        private void updateLoading(boolean loading) {
            if (mIsLoading == loading) {
                return;
            }
            mIsLoading = loading;
            mMainHandler.sendEmptyMessage(mIsLoading ? MSG_LOAD_START : MSG_LOAD_FINISH);
        }

        /**
         * A null or empty batch means every stale slot has been handled for this version.
         */
        private boolean isUpdateComplete(UpdateInfo[] updateInfos, long version) {
            if (updateInfos == null || updateInfos.length == 0) {
                GalleryLog.debug(TAG, " Completed. version: " + version + ", mSourceVersion: " + mSourceVersion + ", mUIStart: " + mUIStart
                                + ", mUIEnd: " + mUIEnd + ", mContentStart: " + mContentStart + ", mContentEnd: " + mContentEnd);
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            TraceControllerUtils.beginSection("ReloadTask run");
            doTask();
            TraceControllerUtils.endSection();
        }

        /**
         * The loop parks only when nothing is dirty, the previous pass came back complete, or
         * reloading is locked; before parking it reports loading finished unless the source is
         * still loading. A pass that returns records is followed at once by another, so a window
         * larger than the update cap fills over several passes.
         */
        private void doTask() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            GalleryLog.debug(TAG, "reload mIsActive:" + mIsActive
                    + " Dirty:" + mIsDirty + " SVersion:" + mSourceVersion);
            boolean mIsComplete = false;
            while (mIsActive) {
                synchronized (this) {
                    if ( !mIsActive || (( mIsDirty || !mIsComplete ) && !mIsReloadLock) ) {
                        // terminated, or there is work to do and reloading is not locked.
                    } else {
                        if (!mSourceSet.isLoading()) {
                            updateLoading(false);
                        }
                        Utils.waitWithoutInterrupt(this);
                        continue;
                    }
                }

                // Cleared before reloading, so a change notice arriving during the reload sets it
                // again and forces one more pass.
                mIsDirty = false;
                updateLoading(true);

                TraceControllerUtils.printDebugInfo("start");
                long version = mSourceSet.reload();
                UpdateInfo[] infos = null;
                GetUpdateInfo getUpdateInfo = new GetUpdateInfo(version);
                // The first passes compute records on this thread; once one returns records, later
                // passes compute them on the handler's thread, where the window and version fields
                // are written.
                if (mIsEnableProcessInfoAtReloadTaskThread) {
                    GalleryLog.debug(TAG, "reload task first getUpdateInfo.");
                    try {
                        infos = getUpdateInfo.call();
                    } catch (Exception e) {
                        GalleryLog.debug(TAG, "GetUpdateInfo.call error");
                    } finally {
                        if (infos != null && infos.length != 0) {
                            mIsEnableProcessInfoAtReloadTaskThread = false;
                        }
                    }
                } else {
                    infos = executeAndWait(new GetUpdateInfo(version));
                }

                // With records to process, their data is fetched on this thread and only the
                // write-back through UpdateContent is done on the handler's thread.
                mIsComplete = isUpdateComplete(infos, version);
                if (!mIsComplete) {
                    boolean mIsEnableAlbumDataManger = false;
                    if (mAlbumDataManager != null) {
                        mAlbumDataManager.update();
                        mIsEnableAlbumDataManger = true;
                    }
                    getAndUpdateBatchInfo(infos, version, mIsEnableAlbumDataManger);
                    GalleryLog.debug(TAG, "UpdateContent info");
                    executeAndWait(new UpdateContent(infos));
                }
            }
            updateLoading(false);
        }

        /**
         * Records still carrying the previously applied version get the new version, size, section
         * counts and title position, and any index beyond the new size becomes -1. Unchanged or
         * missing sub-albums are skipped; batchable sets are processed together after the loop,
         * the rest one by one.
         */
        private void getAndUpdateBatchInfo(UpdateInfo[] infos, long version, boolean isEnableAlbumDataManager) {
            GalleryLog.debug(TAG, "getAndUpdateBatchInfo");
            ArrayList<UpdateInfo> updateInfos = new ArrayList<>();
            int size = 0;
            if (mAlbumDataManager != null) {
                size = mSourceSet.getSubMediaSetCount(mAlbumDataManager);
            } else {
                size = mSourceSet.getSubMediaSetCount();
            }
            Map<Integer, Integer> map = initSpecificAlbumSize();
            for (UpdateInfo info : infos) {
                if (info.version != version) {
                    info.version = version;
                    info.size = size;
                    info.albumSize = map;
                    info.dsAllDeviceTitle = initAllDeviceTitlePos(map);
                    if (info.index >= info.size) {
                        info.index = -1;
                    }
                }
                if (info.index == -1) {
                    continue;
                }
                info.item = mSourceSet.getSubMediaSet(info.index).orElse(null);
                if (info.item == null) {
                    GalleryLog.debug(TAG, "getAndUpdateBatchInfo : info item is null");
                    continue;
                }
                info.itemVersion = info.item.getDataVersion();
                if (info.oldItemVersion == info.itemVersion) {
                    GalleryLog.debug(TAG, "getAndUpdateBatchInfo : oldItemVersion == itemVersion");
                    continue;
                }
                loadFaceIfNeed(info);
                if (isEnableAlbumDataManager) {
                    updateInfo(info, mAlbumDataManager);
                } else if (info.item.canBatch()) {
                    updateInfos.add(info);
                } else {
                    updateInfo(info, null);
                }
            }
            updateBatchInfo(updateInfos);
            updateDistributedAlbumMap();
        }

        /**
         * Rebuilds the shared-data map, keyed by relative bucket id, only when the source is a
         * distributed share set; the new map replaces the old one whole.
         */
        private void updateDistributedAlbumMap() {
            if (mSourceSet instanceof DistributeShareAlbumSet) {
                String sourceDeviceId = ((DistributeShareAlbumSet) mSourceSet).getDeviceId();
                List<SharedData> list = DistributedDataSdkHelper.getsInstance()
                        .querySharedData(sourceDeviceId, "album_");
                Map<String, SharedData> map = new HashMap<>(list.size());
                for (SharedData data : list) {
                    map.put(data.getAsString("relativeBucketId"), data);
                }
                mDistributedAlbumMap = map;
            }
        }

        /**
         * With preloaded data, entity and virtual albums first get their counts set from it, keyed
         * by parsed bucket id (0 when unparsable) or by virtual type. The record then reads totals
         * and covers from the set, and a partner album set reports its sub-album count as its
         * total.
         */
        private void updateInfo(UpdateInfo info, ListAlbumPreloadingData albumData) {
            TraceControllerUtils.beginSection("single album load" + info.item.getClass());
            if (albumData != null) {
                if (info.item instanceof GalleryEntityAlbum) {
                    GalleryEntityAlbum entityAlbum = (GalleryEntityAlbum) info.item;
                    int bucketId = Utils.parseIntSafely(entityAlbum.getRelativeBucketId(), 0);
                    entityAlbum.setMediaCount(albumData.getCount(bucketId));
                    entityAlbum.setVideoMediaCount(albumData.getVideoCount(bucketId));
                } else if (info.item instanceof GalleryCommonVirtualAlbum) {
                    GalleryCommonVirtualAlbum commonVirtualAlbum =
                            (GalleryCommonVirtualAlbum) info.item;
                    if (commonVirtualAlbum.getVirtualType() != ListAlbumPreloadingData.VirtualType.FAVORITE) {
                        commonVirtualAlbum
                                .setMediaCount(albumData.getCount(commonVirtualAlbum.getVirtualType()));
                        commonVirtualAlbum
                                .setVideoMediaCount(albumData.getVideoCount(commonVirtualAlbum.getVirtualType()));
                    } else {
                        commonVirtualAlbum.setMediaCount(albumData.getCount(commonVirtualAlbum.getTotalMediaItemCount()));
                        commonVirtualAlbum.setVideoMediaCount(albumData.getVideoCount(commonVirtualAlbum.getTotalVideoCount()));
                    }
                } else {
                    GalleryLog.info(TAG, "item is not GalleryEntityAlbum or GalleryCommonVirtualAlbum");
                }
            }
            info.totalCount = info.item.getTotalMediaItemCount();
            info.totalVideoCount = info.item.getTotalVideoCount();
            info.covers = info.item.getMultiCoverMediaItem();
            if (info.item instanceof LocalHwPartnerAlbumSet) {
                info.totalCount = info.item.getRealSubMediaSetCount();
                GalleryLog.info(TAG, "getRealSubMediaSetCount from hw partner is " + info.totalCount);
            }
            TraceControllerUtils.endSection();
        }

        /**
         * Every batchable set receives the whole list through processBatchSet before updateInfo
         * reads any of them.
         */
        private void updateBatchInfo(ArrayList<UpdateInfo> batchInfos) {
            if (batchInfos == null || batchInfos.size() == 0) {
                return;
            }

            ArrayList<MediaSet> tmpMediaSet = new ArrayList<>();
            for (UpdateInfo info : batchInfos) {
                tmpMediaSet.add(info.item);
            }
            for (MediaSet mediaSet : tmpMediaSet) {
                if (mediaSet != null) {
                    mediaSet.processBatchSet(tmpMediaSet);
                }
            }
            for (UpdateInfo info : batchInfos) {
                updateInfo(info, null);
            }
        }

        /**
         * Both run under the task's monitor and call notifyAll, which wakes the wait in doTask.
         */
        public synchronized void notifyDirty() {
            mIsDirty = true;
            notifyAll();
        }

        public synchronized void terminate() {
            mIsActive = false;
            notifyAll();
        }

        boolean isLoading() {
            return mIsLoading;
        }

        /**
         * Blocks the reload thread until the handler's thread has run the callable below.
         */
        private void loadFaceIfNeed(UpdateInfo info) {
            if (mIsLoadFace == false ) {
                return;
            }
            // Creates the slot's entry on first use and starts its face load right away, on the
            // handler's thread.
            executeAndWait(new Callable<Void>() {
                @Override
                public Void call() {
                    if(albumEntries[info.index % albumEntries.length] == null){
                        albumEntries[info.index % albumEntries.length] = new AlbumEntry();
                    }
                    AlbumEntry entry = albumEntries[info.index % albumEntries.length];
                    entry.mediaSet = info.item;
                    prepareContent(info.index);
                    requestSlotImage(info.index);
                    return null;
                }
            });
        }

    }
    /**
     * Change notices are dropped while frozen; unfreeze sends one afterwards.
     */
    private class MySourceListener implements ContentListener {
        @Override
        public void onContentDirty() {
            ReloadTask reloadThread = mReloadTask;
            if (reloadThread != null && !mIsReloadLock) {
                reloadThread.notifyDirty();
            }
        }
    }
    protected class GetUpdateInfo implements Callable<UpdateInfo[]> {
        private final long mVersion;
        private final SecureRandom mRandom;

        /**
         * needRandomUpdate returns false in this class, so mRandom is null unless a subclass
         * overrides it.
         */
        public GetUpdateInfo(long version) {
            mVersion = version;
            if (needRandomUpdate()) {
                mRandom = new SecureRandom();
                mRandom.setSeed(System.currentTimeMillis());
            } else {
                mRandom = null;
            }
        }

        /**
         * Returns the first slot not yet stamped with this version, stamping it as it goes: the UI
         * range first, clipped to mSize unless mSize is 0, then the content window. Without a
         * random source upStart equals count, so (count + idx) % count is idx and the UI range is
         * scanned in order.
         */
        private int getInvalidIndex(long version) {
            long[] setVersions = mSetVersions;
            int len = setVersions.length;
            int uiStart = mUIStart;
            int uiEnd = (mUIEnd > mSize ? mSize : mUIEnd);
            int count = uiEnd - uiStart;
            if (mSize == 0) {
                count = mUIEnd - mUIStart;
            }

            if (uiStart >= 0 && count > 0) {
                int upStart = mRandom != null ? mRandom.nextInt(count) : count;
                for (int idx = 0; idx < count; idx++) {
                    uiStart = (upStart + idx) % count + mUIStart;
                    if (setVersions[uiStart % len] != version) {
                        mSetVersions[uiStart % len] = version;
                        return uiStart;
                    }
                }
            }

            for (int i = mContentStart, n = mContentEnd; i < n; ++i) {
                if (setVersions[i % len] != version) {
                    mSetVersions[i % len] = version;
                    return i;
                }
            }
            return INDEX_NONE;
        }

        @Override
        public UpdateInfo[] call() throws Exception {
            ArrayList<UpdateInfo> infoList = new ArrayList<>(MAX_UPDATE_INFO_LIST_SIZE);
            for (int i = 0; i < mRealMaxUpdateCount; i++) {
                int index = getInvalidIndex(mVersion);
                if (index == INDEX_NONE && mSourceVersion == mVersion) {
                    continue;
                }
                UpdateInfo info = new UpdateInfo();
                info.version = mSourceVersion;
                info.index = index;
                info.size = mSize;
                info.oldItemVersion = (index == INDEX_NONE)
                        ? -1L
                        : mItemVersions[index % mItemVersions.length];
                infoList.add(info);
            }
            UpdateInfo[] infos = new UpdateInfo[infoList.size()];
            infoList.toArray(infos);
            return infos;
        }
    }

    public boolean needRandomUpdate() {
        return false;
    }

    /**
     * Runs on the handler's thread and applies one batch; after a pause it resets every set
     * version to -1 and discards the batch, so the next resume rechecks all slots.
     */
    private class UpdateContent implements Callable<Void> {
        private final UpdateInfo[] mUpdateInfos;

        UpdateContent(UpdateInfo[] updateInfos) {
            mUpdateInfos = updateInfos;
        }

        @Override
        public Void call() {
            if (mReloadTask == null) {
                Arrays.fill(mSetVersions, -1L);
                return null;
            }

            for (UpdateInfo info : mUpdateInfos) {
                mSourceVersion = info.version;
                updateSizeInfoIfNeed(info);
                // Size-only records and indexes outside the content window stop here, after the
                // size update and a range-finished notice.
                if (info.index < mContentStart || info.index >= mContentEnd) {
                    if (mLoadingListener != null) {
                        mLoadingListener.onVisibleRangeLoadFinished();
                    }
                    continue;
                }
                int index = info.index % mCoverItems.length;
                mSetVersions[index] = info.version;
                long itemVersion = info.itemVersion;
                // The slot is stamped as checked even when its data version is unchanged and
                // nothing else is written.
                if (mItemVersions[index] == itemVersion) {
                    continue;
                }
                mItemVersions[index] = itemVersion;
                mDatas[index] = info.item;
                mCoverItems[index] = info.covers;
                mTotalCounts[index] = info.totalCount;
                mTotalVideoCounts[index] = info.totalVideoCount;

                // Without face loading, only slots inside the UI range are refreshed here.
                if (!mIsLoadFace
                        && mDataListener != null && info.index >= mUIStart && info.index < mUIEnd) {
                    mDataListener.onContentChanged(info.index);
                    updateAllImageRequests();
                } else {
                    GalleryLog.debug(TAG,"mIsLoadFace = " + mIsLoadFace + ", mDataListener = " + mDataListener + ", info.index = " + info.index
                            + ", mUIStart = "  + mUIStart + ", mUIEnd = " + mUIEnd);
                }
                // With face loading every written slot is reported, not only those in the UI
                // range.
                if (mIsLoadFace && mDataListener != null) {
                    mDataListener.onContentChanged(info.index);
                }
                if (mLoadingListener != null) {
                    mLoadingListener.onVisibleRangeLoadFinished();
                }
            }
            return null;
        }

        /**
         * False for a null or empty new map; true when the new map has more keys than the current
         * one or any value differs.
         */
        private boolean isSizeChanged(Map<Integer, Integer> newMap) {
            if (newMap == null) {
                return false;
            }
            if (mSectionMapCount.size() < newMap.size()) {
                return true;
            }
            for (Map.Entry<Integer, Integer> entry : newMap.entrySet()) {
                if (entry == null) {
                    break;
                }
                int key = entry.getKey();
                int value = (entry.getValue() == null) ? 0 : entry.getValue();
                if (mSectionMapCount.get(key) != value) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Applies a new size or section map, then clamps the content window to the size and
         * reopens it up to the ring length from its current start. With 20 slots, start 0 and size
         * growing from 5 to 30, the window goes from 0..5 to 0..20, and the 15 new slots are
         * prepared and reloaded.
         */
        private void updateSizeInfoIfNeed(UpdateInfo info) {
            if (mSize == info.size && !isSizeChanged(info.albumSize)) {
                return;
            }
            mSize = info.size;
            mSectionMapCount.clear();
            if (info.albumSize != null) {
                mSectionMapCount.putAll(info.albumSize);
            }
            mAllDeviceTitlePos = info.dsAllDeviceTitle;
            if (mDataListener != null) {
                GalleryLog.debug(TAG, "onSizeChanged mSize : " + mSize);
                mDataListener.onSizeChanged(mSize);
            } else {
                GalleryLog.debug(TAG, "mDataListener is null");
            }

            if (mContentEnd > mSize) {
                mContentEnd = mSize;
            }

            int contentStart = mContentStart;
            int contentEnd = mContentStart + mDatas.length > mSize ? mSize
                    : mContentStart + mDatas.length;

            setContentWindow(contentStart, contentEnd);

            if (mActiveEnd > mSize) {
                mActiveEnd = mSize;
            }
        }
    }
}
