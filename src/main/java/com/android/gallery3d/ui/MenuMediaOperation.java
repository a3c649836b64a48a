/*
 * Runs one menu command over a list of media paths as a background job and reports progress and
 * the final result back to a MenuExecutor. run() first records the command in static counters and
 * recycle-operation flags guarded by LOCK, registers the per-command BatchExecutor as the
 * DataManager's paste listeners and announces the start. It then visits each distinct path once,
 * preloading media items 200 at a time, tagging the shared Bundle with batch markers and
 * dispatching the path through execute() to the DataManager or to the media object itself. Its
 * finally block runs post-processing and executeOperationEnd(), which flushes the batch executor,
 * releases the counters, posts the completion message and unregisters the listeners. Renaming an
 * album is carried out as creating a new album and pasting every item into it.
 */
package com.android.gallery3d.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.album.LocalPullBlackAlbum;
import com.android.gallery3d.data.datainterface.ILocalRecycle;
import com.android.gallery3d.data.datainterface.IRecycle;
import com.android.gallery3d.data.image.FaceImage;
import com.android.gallery3d.data.image.GalleryHiddenImage;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.GroupPhotoImage;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.keyguard.KeyguardItem;
import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.gadget.FaCardInfoNotify;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.PasteWorker;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.AlbumFilterType;
import com.huawei.gallery.data.SyncedAlbum;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.ComprehensiveRatingHelper;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.HdcMenuOperationManager;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.powerthermalkit.MenuExecutorPowerControl;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.recycle.utils.RecycleOperation;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.commonutils.BundleUtils;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;
import com.huawei.huava.util.BatchOperationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The job's value is always an empty Optional; success, failure or cancellation is reported
 * instead as an execution-result code inside the completion message posted by onProgressComplete.
 */
public class MenuMediaOperation extends BaseJob<Optional<Void>> {
    /**
     * Batch size for preloading media items, for the batch_notify markers and for the rename id
     * slices. With 450 paths, batches start at indices 0, 200 and 400, and the last one holds 50
     * items.
     */
    private static final int ITEM_BATCH = 200;

    private static final String TAG = LogTags.getAppTag(MenuMediaOperation.class.getSimpleName());

    private static final String HAREPORTER_EVENT_ID = "MENU_OPERATION";

    private static final int LAT_LNG_LENGTH = 2; // 2 represents [lantitude, longtitude]

    private static final int DEGREE_NINETY = 90;

    private static final int DEGREE_NINETY_REVERSE = -90;

    private static final int MAP_CAPACITY_DEFAULT = 16;

    private static final int SET_CAPACITY_DEFAULT = 16;

    private static final int BUILDER_CAPACITY_DEFAULT = 16;

    /**
     * Separator between the path suffixes joined by getIdsByPaths, which the source media set
     * receives as its id filter.
     */
    private static final String IDS_SPLIT_CHAR = ",";

    /**
     * Returned by getIdForCopyBulkQuery when the path does not resolve to a LocalMediaItem; the
     * value is still added to the paste id list.
     */
    private static final int ID_NOT_EXIST = -1;

    /**
     * isHeavyJob reports the listed commands as heavy only for strictly more than this many paths,
     * so three items count and two do not.
     */
    private static final int HEAVY_JOB_COUNT = 2;

    // File names given by the camera to new photos and videos
    private static final Pattern PHOTO_FROM_CAMERA_PATTERN = Pattern.compile("^(?:IMG|VID)_\\d{8}_\\d{6}(?:|.*$)");

    /**
     * Outcome codes passed as arg1 of the completion message. run starts at SUCCESS, switches to
     * FAIL on any failed execute or thrown exception, to CANCEL when a non-paste job is cancelled,
     * and to NOT_DO when the path list is empty.
     */
    private static final int EXECUTION_RESULT_SUCCESS = 1;

    private static final int EXECUTION_RESULT_FAIL = 2;

    private static final int EXECUTION_RESULT_CANCEL = 3;

    private static final int EXECUTION_RESULT_NOT_DO = 4;

    // Guards the delete and recovery process counters
    private static final Object LOCK = new Object();

    private final MenuExecutor mMenuExecutor;

    private final ArrayList<Path> mItems;

    private final GalleryContext mActivity;

    /**
     * Chosen per command by BatchExecutorManagerUtils and may be null; when it implements the
     * PasteWorker listener interfaces it is registered with the DataManager for the duration of
     * run and flushed once at the end.
     */
    private final BatchExecutor mBatchExec;

    private final int mOperation;

    /**
     * Shared argument bundle, possibly null. run writes per-item keys such as batch_notify and
     * is_recycle_cloud_only into it, and each execute call receives a deep copy taken after those
     * writes.
     */
    private final Bundle mData;

    /**
     * When true, run leaves progress reporting to the paste machinery and does not call
     * updateProgress itself.
     */
    private final boolean mIsUseCustomProgress;

    private final MenuExecutor.ProgressListener mListener;

    private final SelectionManager mSelectionManager;

    private final Handler mHandler;

    /**
     * Static and shared by every job in the process: incremented by increaseActionCount and
     * decremented by decreaseActionCount, so isRecycleRecovering is true while any recovery job is
     * between those calls.
     */
    private volatile static int sFileRecoverProcessCount = 0;

    /**
     * Same pairing as the recovery counter, for delete jobs; read under LOCK by isDeleteWorking.
     */
    private volatile static int sDeleteProcessCount = 0;

    /**
     * Filled together with mHideItemUniqueIds by addHideItem, so equal indices describe the same
     * image; both are emptied after processNotifyHide sends them.
     */
    private final List<Integer> mHideItemIds = new ArrayList<>();

    private final List<String> mHideItemUniqueIds = new ArrayList<>();

    /**
     * Maps the first id of a moved item to its local media id for pastes with paste state 2;
     * recordMoveItems adds an entry only when that first id is positive, and this class removes
     * none.
     */
    public static final Map<Integer, Integer> MOVE_ITEMS_MAP = new ConcurrentHashMap<>();

    public static final Map<Long, ContentValues> RENAME_MAP = new ConcurrentHashMap<>();

    /**
     * For FA cards, map of key 'local media id' and the card values recorded before an album is renamed.
     */
    public static final Map<Integer, ContentValues> RENAME_MOVE_MAP = new ConcurrentHashMap<>();

    /**
     * Bundles the constructor inputs so the job can take the executor, host, listener and argument
     * bundle as one value.
     */
    public static class ParamsData {
        private final MenuExecutor.ProgressListener mProgressListener;

        private final GalleryContext mActivity;

        private final MenuExecutor mMenuExecutor;

        private final Bundle mBundle;

        public ParamsData(MenuExecutor menuExecutor, GalleryContext activity,
                          MenuExecutor.ProgressListener progressListener, Bundle bundle) {
            mProgressListener = progressListener;
            mActivity = activity;
            mMenuExecutor = menuExecutor;
            mBundle = bundle;
        }

        public MenuExecutor.ProgressListener getProgressListener() {
            return mProgressListener;
        }

        public MenuExecutor getMenuExecutor() {
            return mMenuExecutor;
        }

        public Bundle getBundle() {
            return mBundle;
        }

        public GalleryContext getActivity() {
            return mActivity;
        }
    }

    /**
     * Handler and selection manager come from the executor at construction; the items list is kept
     * by reference, not copied. A missing bundle turns custom progress off.
     */
    MenuMediaOperation(int operation, ArrayList<Path> items, ParamsData data) {
        mOperation = operation;
        mBatchExec = BatchExecutorManagerUtils.getBatchExecutor(operation);
        mItems = items;
        mActivity = data.getActivity();
        mMenuExecutor = data.getMenuExecutor();
        mSelectionManager = mMenuExecutor.getSelectionManager();
        mHandler = mMenuExecutor.getHandler();
        mListener = data.getProgressListener();
        mData = data.getBundle();
        mIsUseCustomProgress = mData != null ? mData.getBoolean("key-customprogress", false) : false;
    }

    /**
     * Joins the suffix of each path with commas and no trailing separator: paths with suffixes 12
     * and 34 give "12,34". Null or empty input gives an empty string.
     */
    private String getIdsByPaths(List<Path> paths) {
        if (paths == null || paths.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(BUILDER_CAPACITY_DEFAULT);
        for (int index = 0, count = paths.size(); index < count; ++index) {
            sb.append(paths.get(index).getSuffix());
            if (index != count - 1) {
                sb.append(IDS_SPLIT_CHAR);
            }
        }
        return sb.toString();
    }

    /**
     * Resolves the path through the DataManager and returns the row id of a LocalMediaItem, or
     * ID_NOT_EXIST for any other or missing object.
     */
    private int getIdForCopyBulkQuery(DataManager manager, Path path) {
        MediaObject mediaObject = manager.getMediaObject(path).orElse(null);
        if (mediaObject instanceof LocalMediaItem) {
            return ((LocalMediaItem) mediaObject).id;
        }
        return ID_NOT_EXIST;
    }

    /**
     * Clears the given recycle-operation flag under LOCK, then restarts media sync after the lock
     * has been released.
     */
    public static void decreaseRecycleAction(Context context, int flag) {
        synchronized (LOCK) {
            RecycleOperation.getsInstance().clearRecycleOperationFlag(flag);
        }
        RecycleOperation.getsInstance().restartMediaSync(context);
    }

    /**
     * Undoes increaseActionCount once a job ends. Flag 1 is cleared for every command, not just
     * delete; recovery and delete decrement their counters, hide clears flag 8, and paste restarts
     * the media syncer and releases the paste buffer it had set up. Media sync is restarted after
     * the lock is released.
     */
    private static void decreaseActionCount(Context context, int operation, DataManager dataManager) {
        synchronized (LOCK) {
            RecycleOperation.getsInstance().clearRecycleOperationFlag(1);
            if (operation == R.id.action_recovery) {
                sFileRecoverProcessCount--;
                GalleryLog.debug(TAG, sFileRecoverProcessCount + " recover process left");
            } else if (operation == R.id.action_delete) {
                sDeleteProcessCount--;
                GalleryLog.debug(TAG, sDeleteProcessCount + " delete process left");
            } else if (operation == R.id.action_hide) {
                RecycleOperation.getsInstance().clearRecycleOperationFlag(8);
                GalleryLog.debug(TAG, "end hide process");
            } else if (operation == R.id.action_paste) {
                MediaSyncerHelper.startMediaSyncerService(context);
                dataManager.releasePasteBuffer();
                GalleryLog.debug(TAG, "end paste process");
            } else {
                GalleryLog.debug(TAG, "operation is not delete or recovery");
            }
        }
        RecycleOperation.getsInstance().restartMediaSync(context);
    }

    /**
     * Called once at the top of run and matched by decreaseActionCount from executeOperationEnd.
     * Delete bumps its counter and sets recycle flag 1, hide sets flag 8, and paste stops the
     * media syncer and creates the DataManager paste buffer for the whole job.
     */
    private static void increaseActionCount(int operation, DataManager dataManager) {
        synchronized (LOCK) {
            if (operation == R.id.action_recovery) {
                sFileRecoverProcessCount++;
                GalleryLog.debug(TAG, sFileRecoverProcessCount + " recover in process");
            } else if (operation == R.id.action_delete) {
                sDeleteProcessCount++;
                RecycleOperation.getsInstance().setRecycleOperationFlag(1);
                GalleryLog.debug(TAG, sDeleteProcessCount + " delete in process");
            } else if (operation == R.id.action_hide) {
                RecycleOperation.getsInstance().setRecycleOperationFlag(8);
                GalleryLog.debug(TAG, "start hide process");
            } else if (operation == R.id.action_paste) {
                MediaSyncerHelper.terminateMediaSyncerService();
                dataManager.initPasteBuffer();
                GalleryLog.debug(TAG, "start paste process");
            } else {
                GalleryLog.debug(TAG, "not in delete or recover process");
            }
        }
    }

    /**
     * True while at least one recovery job has started and not yet finished.
     */
    public static boolean isRecycleRecovering() {
        return sFileRecoverProcessCount > 0;
    }

    /**
     * True while at least one delete job has started and not yet finished; the check is made under
     * LOCK.
     */
    public static boolean isDeleteWorking() {
        synchronized (LOCK) {
            return sDeleteProcessCount > 0;
        }
    }

    /**
     * Preloads the media items of the slice of mItems starting at index, at most ITEM_BATCH of
     * them, into map so run can find them without a DataManager query. It acts for any command,
     * but only when album expansion is off, index is a multiple of 200 and a source set exists;
     * only paste also collects copy ids. With 450 paths it loads at 0, 200 and 400.
     */
    private void processPaste(DataManager dataManager, HashMap<Path, MediaItem> map,
                              ArrayList<Integer> itemsId, boolean expandNeed, int index) {
        boolean needGetItems = !expandNeed && (index % ITEM_BATCH == 0 && mItems.size() > 0);
        if (!needGetItems || mSelectionManager.getSourceMediaSet() == null) {
            return;
        }
        // Clamps the slice end to the list size: index 400 with 450 paths gives the slice
        // 400..449.
        int batchProgress = index + ITEM_BATCH > mItems.size() ? mItems.size() : index + ITEM_BATCH;
        List<Path> splitPathList = mItems.subList(index, batchProgress);
        ArrayList<MediaItem> mediaItems =
                mSelectionManager.getSourceMediaSet().getMediaItem(0, ITEM_BATCH, getIdsByPaths(splitPathList));
        // When the source set returns nothing for these ids, tryToFillEmptyArray may supply face
        // or group-photo items for a move.
        if (mediaItems.isEmpty()) {
            tryToFillEmptyArray(splitPathList, mediaItems);
        }
        // The map and id list hold only the current batch; items outside it fall back to a
        // DataManager lookup in run.
        map.clear();
        itemsId.clear();
        for (int pathIndex = 0, size = mediaItems.size(); pathIndex < size; ++pathIndex) {
            MediaItem mediaItem = mediaItems.get(pathIndex);
            Path path = mediaItem.getPath();
            map.put(path, mediaItem);
            if (mOperation == R.id.action_paste) {
                itemsId.add(getIdForCopyBulkQuery(dataManager, path));
            }
        }
        // The ids go into the shared bundle so every later per-item deep copy carries the current
        // batch's copy ids.
        if (mOperation == R.id.action_paste && mData != null) {
            mData.putIntegerArrayList("key_paste_ids", itemsId);
            // For paste state 2 the id pairs of this batch are recorded in MOVE_ITEMS_MAP.
            if (new SafeBundle(mData).getInt("key-pastestate", 0) == 2) {
                recordMoveItems(mediaItems);
            }
        }
    }

    /**
     * Only for a paste with paste state 2 and a host: resolves each path through the DataManager
     * and adds those that are FaceImage or GroupPhotoImage objects; other types are skipped, so
     * the list can stay empty.
     */
    private void tryToFillEmptyArray(List<Path> paths, ArrayList<MediaItem> mediaItems) {
        if (!(mOperation == R.id.action_paste && mData != null)) {
            GalleryLog.debug(TAG, "not paste operation or mData is null, do not fill.");
            return;
        }
        SafeBundle safeBundle = new SafeBundle(mData);
        if (safeBundle.getInt("key-pastestate", 0) != 2 || mActivity == null) {
            return;
        }
        DataManager dataManager = mActivity.getDataManager();
        for (Path path : paths) {
            MediaObject mediaObj = dataManager.getMediaObject(path).orElse(null);
            if (mediaObj instanceof FaceImage || mediaObj instanceof GroupPhotoImage) {
                MediaItem mediaItem = (MediaItem) mediaObj;
                mediaItems.add(mediaItem);
                GalleryLog.debug(TAG, "add MediaItem to arrays, id is: " + mediaItem.getId());
            }
        }
    }

    /**
     * Records an id pair for each GalleryImage or LocalImage; other types are skipped. A
     * GalleryImage with id 57 and local media id 12 records 57 to 12; a local media id of 0 makes
     * the first id 0, so nothing is recorded. LocalImage takes the two ids the other way round.
     */
    private void recordMoveItems(ArrayList<MediaItem> mediaItems) {
        for (MediaItem item : mediaItems) {
            int cloudId = 0;
            int localId = 0;
            if (item instanceof GalleryImage) {
                GalleryLog.error(TAG, "item is instance of GalleryImage");
                localId = ((GalleryImage) item).getLocalMediaId();
                cloudId = localId > 0 ? item.getId() : 0;
            } else if (item instanceof LocalImage) {
                GalleryLog.error(TAG, "item is instance of LocalImage");
                localId = item.getId();
                cloudId = localId > 0 ? ((LocalImage) item).getGalleryMediaId() : 0;
            } else {
                GalleryLog.error(TAG, "can not parse item Image instance");
                continue;
            }
            if (cloudId > 0) {
                MOVE_ITEMS_MAP.put(cloudId, localId);
                GalleryLog.debug(TAG, "record move item: " + cloudId + " - " + localId);
            }
        }
    }

    /**
     * Collects only items whose media type is 2; processAfterOperation prints the collected list
     * once the loop ends. Paths that do not resolve to a MediaItem are ignored.
     */
    private void processPrint(DataManager dataManager, Path path, List<MediaItem> mediaItems) {
        MediaObject mediaObject = dataManager.getMediaObject(path).orElse(null);
        if (!(mediaObject instanceof MediaItem)) {
            return;
        }
        MediaItem media = (MediaItem) mediaObject;
        if (media.getMediaType() == 2) {
            mediaItems.add(media);
        }
    }

    /**
     * Every resolved MediaItem id goes to hiddenItems for the search index update in
     * processAfterOperation, for hide and unhide alike; only hide also queues GalleryImage entries
     * for the card notification.
     */
    private void processHide(DataManager dataManager, Path path, ArrayList<Integer> hiddenItems) {
        MediaObject hideObj = dataManager.getMediaObject(path).orElse(null);
        if (hideObj instanceof MediaItem) {
            hiddenItems.add(((MediaItem) hideObj).getId());
        }
        if (mOperation == R.id.action_hide && hideObj instanceof GalleryImage) {
            addHideItem((GalleryImage) hideObj);
        }
    }

    private void addHideItem(GalleryImage galleryImage) {
        int localMediaId = galleryImage.getLocalMediaId();
        String uniqueId = galleryImage.getUniqueId();
        mHideItemIds.add(localMediaId);
        mHideItemUniqueIds.add(uniqueId);
    }

    /**
     * Runs after the loop, for hide only and only when images were queued. BatchOperationUtil
     * drives the callback with a chunk size of 100; the callback copies the sublists before
     * passing them on, and both lists are then cleared so a second call sends nothing.
     */
    private void processNotifyHide() {
        if (mOperation != R.id.action_hide) {
            return;
        }
        if (mHideItemUniqueIds.isEmpty() || mHideItemIds.isEmpty()) {
            return;
        }
        GalleryLog.debug(TAG, "need deal hide operation");
        BatchOperationUtil.dealBatchOperation((startIndex, count) -> {
            List<Integer> contactUniqIds = new ArrayList<>(mHideItemIds.subList(startIndex, count));
            List<String> screenIds = new ArrayList<>(mHideItemUniqueIds.subList(startIndex, count));
            FaCardInfoNotify.hidePhoto(contactUniqIds, screenIds);
        }, mHideItemIds.size(), 100);
        mHideItemIds.clear();
        mHideItemUniqueIds.clear();
    }

    /**
     * Returns false only for a delete with album expansion whose object is a MediaSet that still
     * has a cover item. Everything else, including a null object, is processed.
     */
    private boolean isNeedProcessDelete(MediaObject mediaObj, boolean expand) {
        if (mOperation == R.id.action_delete && expand && mediaObj instanceof MediaSet) {
            MediaSet mediaSet = (MediaSet) mediaObj;
            MediaItem coverItem = mediaSet.getCoverMediaItem().orElse(null);
            if (coverItem != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Processes every path on the calling worker thread. Setup before the try resolves the sync
     * album sets, counts the job, computes the album delete tip and registers listeners; the try
     * walks the paths; the finally block performs post-processing and executeOperationEnd whatever
     * happened inside, so counter release and the completion message follow even after failures.
     */
    @Override
    public Optional<Void> run(ThreadPool.JobContext jc) {
        //process in background thread
        Set<String> localAlbums = AlbumListUtils.getSyncRelativeBucketIds();
        // Bucket ids synced to the cloud and by Hdc are wrapped into SyncedAlbum sets, used per
        // item to decide whether a recycle is cloud only.
        Set<String> hdcAlbums = AlbumListUtils.getHdcSyncRelativeBucketIds();
        Set<SyncedAlbum> syncedAlbums = new HashSet<>(SET_CAPACITY_DEFAULT);
        syncedAlbums.add(new SyncedAlbum(SyncedAlbum.SyncAlbumType.CLOUD, localAlbums));
        syncedAlbums.add(new SyncedAlbum(SyncedAlbum.SyncAlbumType.SMART_STORAGE, hdcAlbums));
        DataManager dataManager = mActivity.getDataManager();
        // Must precede item processing: delete and paste set process-wide state here that
        // executeOperationEnd later releases.
        increaseActionCount(mOperation, dataManager);

        // Filter type 0 is used when no bundle was given.
        int filterTag = mData == null ? 0 : mData
                .getInt("filter_type", 0);
        AlbumFilterType filterType = AlbumFilterType.getAlbumFilterType(filterTag);
        // Computed once from the first path before any item is executed, so it reflects the album
        // as it was at the start.
        boolean shouldShowAlbumDeleteTip = filterWithAlbumType(filterType, dataManager);

        // Registers mBatchExec with the DataManager when it implements the paste listener
        // interfaces; executeOperationEnd removes them.
        setPasteCompleteListener(syncedAlbums, dataManager);
        setBatchCompleteListener(dataManager);
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>(mItems.size());
        ArrayList<Integer> hiddenItems = new ArrayList<Integer>(mItems.size());
        int executionResult = EXECUTION_RESULT_SUCCESS;
        boolean isLocalOrCloudLeftAfterRecycle = false;
        try {
            GalleryLog.debug(TAG, "start process in:" + this);
            // May switch the bundle to paste state 2 and initialise the DataManager paste for
            // recycle, hide, unhide and paste before any item is executed.
            onProgressStart(mListener, mOperation, mData, mItems, jc);
            int size = mItems.size();
            // An empty list still passes through the finally block, so counters are released and
            // completion is reported with NOT_DO.
            if (size == 0) {
                GalleryLog.debug(TAG, "MediaOperation size is zero!");
                executionResult = EXECUTION_RESULT_NOT_DO;
            }
            // Hands the items to the download context before delete, rename, move-paste or
            // counter-clockwise rotation touches them.
            handleDownloadItems();
            int progress = 0;
            HashSet<Path> pathSet = new HashSet<Path>(SET_CAPACITY_DEFAULT);
            boolean canContinue = false;
            boolean isExpandAlbum = BundleUtils.getBoolean(mData, "key_need_expand_album", false);
            GalleryLog.debugToDfs(HAREPORTER_EVENT_ID, TAG, "size = " + size
                            + "; mOperation = " + mOperation);
            // Pasting out of a common virtual album is flagged in the bundle as paste_from_all.
            if (isPasteFromAllAlbum()) {
                mData.putBoolean("paste_from_all", true);
            }
            HashMap<Path, MediaItem> pathMediaItemMap = new HashMap<Path, MediaItem>(MAP_CAPACITY_DEFAULT);
            ArrayList<Integer> itemsId = new ArrayList<Integer>(SET_CAPACITY_DEFAULT);
            for (int i = 0; i < size; i++) {
                // A cleared checkbox state in the executor stops the loop; remaining paths are not
                // executed and the current result code is kept.
                if (!mMenuExecutor.getCheckBoxState()) {
                    break;
                }
                Path path = mItems.get(i);
                // A repeated path is counted for progress but not executed again: for [a, b, a], a
                // runs once and progress still reaches 3 unless custom progress is on.
                if (pathSet.contains(path)) {
                    if (!mIsUseCustomProgress) {
                        mMenuExecutor.updateProgress(++progress, mListener);
                    }
                    GalleryLog.debug(TAG, "this path has already execute! path is " + path);
                    continue;
                }
                pathSet.add(path);
                // Runs before the cancellation check, so batch data is loaded even for the extra
                // item processed after a paste cancellation.
                processPaste(dataManager, pathMediaItemMap, itemsId, isExpandAlbum, i);
                // Cancelling a non-paste job sets CANCEL and stops at once. A paste gets one more
                // item: the first cancelled check sets canContinue and marks
                // paste_cancel_continue, updateBundleData then forces batch_notify to 2 for that
                // item to close the batch, and the next pass finds canContinue set and breaks.
                if (jc != null && jc.isCancelled()) {
                    if (mOperation != R.id.action_paste || canContinue) {
                        if (mData != null) {
                            mData.putBoolean("paste_cancel_continue", false);
                        }
                        executionResult = EXECUTION_RESULT_CANCEL;
                        break;
                    } else {
                        if (mData != null) {
                            mData.putBoolean("paste_cancel_continue", true);
                        }
                        canContinue = true;
                    }
                }
                // Prefers the preloaded batch item; otherwise resolves through the DataManager,
                // which may yield null.
                MediaObject mediaObject = pathMediaItemMap.get(path) != null
                        ? pathMediaItemMap.get(path)
                        : dataManager.getMediaObject(path).orElse(null);
                if (mediaObject == null) {
                    GalleryLog.debug(TAG, "getMediaObject is null before execute");
                } else {
                    // Delete, hide and paste may swap in a burst cover's path; other commands use
                    // the object's own path.
                    path = getOperatedPath(mediaObject, path, mOperation);
                }
                boolean isNeedProcess = isNeedProcessDelete(mediaObject, isExpandAlbum);
                // With the ALL filter the flag becomes true once any item reports local or cloud
                // copies left after recycling, and then stays true.
                if (filterType == AlbumFilterType.ALL) {
                    boolean localOrCloudLeft = RecycleUtils.isLocalOrCloudLeftAfterRecycle(mediaObject, mData);
                    if (!isLocalOrCloudLeftAfterRecycle) {
                        isLocalOrCloudLeftAfterRecycle = localOrCloudLeft;
                    }
                }
                if (mData != null) {
                    // Written into the shared bundle for each item before the deep copy made by
                    // processOperation, so each execute sees its own item's value.
                    boolean isRecycleCloudOnly = RecycleUtils.isRecycleCloudOnly(path, dataManager, syncedAlbums, mData);
                    mData.putBoolean("is_recycle_cloud_only", isRecycleCloudOnly);
                    // Multi-item batchable commands get batch_notify markers; a lone item instead
                    // tells the batch executor to handle a single operation.
                    if (isBatchNotifyOperation(mOperation, size)) {
                        updateBundleData(i, size, canContinue);
                    } else if (size == 1 && mBatchExec != null) {
                        // a single item is handled without batch notification
                        mBatchExec.handleSingleOperation();
                    }
                }
                if (isNeedProcess) {
                    // The result is threaded through, so one failure keeps FAIL for the rest of
                    // the run.
                    executionResult = processOperation(dataManager, executionResult, mediaItems, path);
                }

                // With album expansion, MediaSet entries neither count toward progress nor feed
                // hide processing.
                if (!isExpandAlbum || !(mediaObject instanceof MediaSet)) {
                    if (mOperation == R.id.action_hide || mOperation == R.id.action_unhide) {
                        processHide(dataManager, path, hiddenItems);
                    }
                    progress++;
                    if (!mIsUseCustomProgress) {
                        mMenuExecutor.updateProgress(progress, mListener);
                    }
                }
            }
            // Reached only when the loop ends without an exception, so an aborted hide sends no
            // card notification.
            processNotifyHide();
        } catch (SQLException sqlExecption) {
            GalleryLog.error(TAG, "failed to execute opration to lead SQLExcetion");
            executionResult = EXECUTION_RESULT_FAIL;
        } catch (Throwable th) {
            GalleryLog.error(TAG, "failed to execute operation " + mOperation, th);
            executionResult = EXECUTION_RESULT_FAIL;
        } finally {
            // Runs on success, failure and cancellation alike, before the result is reported.
            processAfterOperation(hiddenItems, mediaItems);
            executeOperationEnd(shouldShowAlbumDeleteTip, filterType, dataManager, executionResult,
                    isLocalOrCloudLeftAfterRecycle);
        }
        return Optional.empty();
    }

    /**
     * Print only collects items. Other commands run with a deep copy of the bundle so per-item
     * changes made in execute do not leak into mData; a false result sets FAIL, and success of a
     * later item does not reset it, so ok, fail, ok ends as FAIL.
     */
    private int processOperation(DataManager dataManager, int executionResult, List<MediaItem> mediaItems, Path path) {
        if (mOperation == R.id.print) {
            processPrint(dataManager, path, mediaItems);
        } else if (!execute(dataManager, mOperation, path, (mData == null ? null : mData.deepCopy()), mBatchExec)) {
            executionResult = EXECUTION_RESULT_FAIL;
        } else if (mListener != null) {
            mListener.onProgressExecuteSuccess(path.toString());
        }
        return executionResult;
    }

    /**
     * True only for a paste whose source set is a GalleryCommonVirtualAlbum and when a bundle
     * exists to mark.
     */
    private boolean isPasteFromAllAlbum() {
        return mOperation == R.id.action_paste && mSelectionManager.getSourceMediaSet() instanceof GalleryCommonVirtualAlbum && mData != null;
    }

    /**
     * Starts a remote sync for delete-type commands, prints collected items, updates the search
     * feature's hidden state for hide and unhide, and checks Hdc uploads after a paste.
     */
    private void processAfterOperation(ArrayList<Integer> hiddenItems, List<MediaItem> mediaItems) {
        GalleryLog.debug(TAG, "end process in:" + this);
        triggerRemoteSync(mOperation);
        if (mOperation == R.id.print && mediaItems.size() != 0) {
            GalleryUtils.printSelectedImage(mActivity.getActivityContext(), mediaItems);
        }
        if ((mOperation == R.id.action_hide || mOperation == R.id.action_unhide) && hiddenItems.size() != 0) {
            SearchFeatureWrapper.getInstanceInAppProcess(mActivity.getActivityContext()).setItemHide(mActivity
                    .getActivityContext(), hiddenItems, mOperation == R.id.action_hide);
        }
        if (mOperation == R.id.action_paste) {
            HdcMenuOperationManager.getInstance().checkHdcAlbumNeedUpload(mData);
        }
    }

    /**
     * Marks each item's place in its 200-item batch. The last item, or the extra paste item after
     * cancellation, gets 2; the last of a full batch gets 1; the first of a batch gets -1; others
     * get 0. With 450 items: 0 is -1, 199 is 1, 200 is -1, 449 is 2. The last-item test runs
     * first, so index 399 in a 400-item list gets 2.
     */
    private void updateBundleData(int index, int size, boolean canContinue) {
        if (index == size - 1 || canContinue) {
            mData.putString("batch_notify", "2");
        } else if ((index + 1) % ITEM_BATCH == 0) {
            mData.putString("batch_notify", "1");
        } else if (index % ITEM_BATCH == 0) {
            mData.putString("batch_notify", "-1");
        } else {
            mData.putString("batch_notify", "0");
        }
    }

    /**
     * Skipped entirely, start message included, when the checkbox state is cleared or no bundle
     * exists. Otherwise applies power resources sized by the item count and, for recycle-style
     * delete or recovery, hide, unhide and paste, initialises the DataManager paste; process
     * validity is false when that fails or the job is cancelled. Rename also calls it, with a null
     * job context.
     */
    void onProgressStart(MenuExecutor.ProgressListener listener, int operation, Bundle data,
                         ArrayList<Path> items, ThreadPool.JobContext jc) {
        if (!mMenuExecutor.getCheckBoxState() || data == null) {
            return;
        }
        MenuExecutorPowerControl.getInstance().applyPowerResource(operation, items.size());
        DataManager dataManager = mActivity.getDataManager();
        switch (operation) {
            case R.string.delete:
            case R.id.action_delete:
            case R.id.action_recovery:
                // Delete or recovery without the recycle flag needs no paste setup.
                if (data.getInt("recycleFlag", 0) == 0) {
                    break;
                }
                data.putInt("key-pastestate", 2);
                // Valid only when initPaste succeeded and the job is not cancelled.
                mMenuExecutor.setProcessValid(!dataManager.initPaste(data, mMenuExecutor, items, jc)
                        || (jc != null && jc.isCancelled()) ? false : true);
                break;
            case R.id.action_hide:
            case R.id.action_unhide:
                data.putInt("key-pastestate", 2);
                mMenuExecutor.setProcessValid(!dataManager.initPaste(data, mMenuExecutor, items, jc)
                        || (jc != null && jc.isCancelled()) ? false : true);
                break;
            case R.id.action_paste:
                mMenuExecutor.setProcessValid(!dataManager.initPaste(data, mMenuExecutor, items, jc)
                        || (jc != null && jc.isCancelled()) ? false : true);
                break;
            default:
                GalleryLog.debug(TAG, "process start no match action");
                break;
        }
        mHandler.sendMessage(mHandler.obtainMessage(3, listener));
    }

    /**
     * Re-validates the process and posts message 1 with the result code in arg1. Paste and rename
     * first let the DataManager finish its paste; output posts message 40 before message 1. Power
     * control is ended for every command.
     */
    void onProgressComplete(int result, MenuExecutor.ProgressListener listener, int operation) {
        mMenuExecutor.setProcessValid(true);
        switch (operation) {
            case R.id.action_delete:
                mHandler.sendMessage(mHandler.obtainMessage(1, result, 0, listener));
                GalleryLog.debug(TAG, "action_delete onProgressComplete result:" + result);
                break;
            case R.string.rename:
            case R.id.action_paste:
                mActivity.getDataManager().onPasteComplete(mMenuExecutor);
                mHandler.sendMessage(mHandler.obtainMessage(1, result, 0, listener));
                break;
            case R.id.action_set_as_favorite:
                mHandler.sendMessage(mHandler.obtainMessage(1, result, 0, listener));
                GalleryLog.verbose(TAG, "action_set_as_favorite onProgressComplete");
                break;
            case R.id.action_cancel_favorite:
                mHandler.sendMessage(mHandler.obtainMessage(1, result, 0, listener));
                GalleryLog.verbose(TAG, "action_cancel_favorite onProgressComplete");
                break;
            case R.id.action_output:
                mHandler.sendMessage(mHandler.obtainMessage(40, result, 0, listener));
                mHandler.sendMessage(mHandler.obtainMessage(1, result, 0, listener));
                break;
            default:
                mHandler.sendMessage(mHandler.obtainMessage(1, result, 0, listener));
                break;
        }
        MenuExecutorPowerControl.getInstance().endExecute(operation);
    }

    /**
     * The batch executor is flushed first, so its result can drive the download report; then
     * counters are released, the album delete tip and completion message are sent, and listeners
     * are removed. The tip flag is inverted: with the ALL filter it is true when no local or cloud
     * copy was left, otherwise it is the negation of shouldShowAlbumDeleteTip.
     */
    private void executeOperationEnd(boolean shouldShowAlbumDeleteTip, AlbumFilterType filterType, DataManager dataManager,
                                     int executionResult, boolean isLocalOrCloudLeftAfterRecycle) {
        if (mBatchExec != null) {
            GalleryLog.debug(TAG, "execute batchExec");
            int batchResult = mBatchExec.executor(mActivity.getActivityContext());
            if (mOperation == R.id.action_photoshare_download
                    || mOperation == R.id.action_photoshare_download_short) {
                DownloadUtils.processDownloadResult(mActivity.getActivityContext(), batchResult);
            }
        }
        decreaseActionCount(mActivity.getActivityContext(), mOperation, dataManager);
        if (mListener != null) {
            GalleryLog.debug(TAG, "local or cloud item still left in album:" +
                    (filterType == AlbumFilterType.ALL ? !isLocalOrCloudLeftAfterRecycle : !shouldShowAlbumDeleteTip));
            mListener.onProgressDoneDeleteAlbum(filterType == AlbumFilterType.ALL ? !isLocalOrCloudLeftAfterRecycle
                    : !shouldShowAlbumDeleteTip);
        }
        onProgressComplete(executionResult, mListener, mOperation);
        GalleryLog.debugToDfs(HAREPORTER_EVENT_ID, TAG, "finish operation : " + mOperation);
        // unregister the listeners set up at the start of run()
        if (mBatchExec instanceof PasteWorker.OnCompleteListener) {
            dataManager.setPasteCompleteListener(null);
        }
        if (mBatchExec instanceof PasteWorker.OnBatchCompleteListener) {
            dataManager.setBatchCompleteListener(null);
        }
    }

    /**
     * Registers the executor as the paste completion listener and hands it the synced album sets;
     * does nothing when the executor does not implement that interface, including when it is null.
     */
    private void setPasteCompleteListener(Set<SyncedAlbum> syncedAlbums, DataManager dataManager) {
        if (!(mBatchExec instanceof PasteWorker.OnCompleteListener)) {
            return;
        }
        PasteWorker.OnCompleteListener completeListener = (PasteWorker.OnCompleteListener) mBatchExec;
        dataManager.setPasteCompleteListener(completeListener);
        completeListener.setSyncedAlbums(syncedAlbums);
    }

    private void setBatchCompleteListener(DataManager dataManager) {
        if (mBatchExec instanceof PasteWorker.OnBatchCompleteListener) {
            dataManager.setBatchCompleteListener((PasteWorker.OnBatchCompleteListener) mBatchExec);
        }
    }

    /**
     * Only for a delete with a filter other than ALL and at least one path: checks the album of
     * the first path in the local or cloud table, passing whether the filter is anything but
     * LOCAL. Any other case, an unresolved first path or one that is not a GalleryMediaItem gives
     * false.
     */
    private boolean filterWithAlbumType(AlbumFilterType filterType, DataManager dataManager) {
        int virtualAlbumType = mData == null ? 0 : mData
                .getInt("TYPE_VIRTUAL_ALBUM", 0);
        boolean isDeleteOperation = mOperation == R.id.action_delete && filterType != AlbumFilterType.ALL && mItems.size() > 0;
        if (isDeleteOperation) {
            MediaObject mediaObject = dataManager.getMediaObject(mItems.get(0)).orElse(null);
            if (mediaObject == null) {
                GalleryLog.error(TAG, "getMediaObject is null before execute");
                return false;
            }
            if (!(mediaObject instanceof GalleryMediaItem)) {
                GalleryLog.error(TAG, "mediaObject is not GalleryMediaItem");
                return false;
            }
            GalleryMediaItem mediaItem = (GalleryMediaItem) mediaObject;
            return AlbumListUtils.isLocalOrCloudExistInTable(virtualAlbumType, filterType != AlbumFilterType.LOCAL,
                    mediaItem.getRelativeBucketId());
        }
        return false;
    }

    /**
     * Only delete, recovery and thorough delete start a data sync, with code 14.
     */
    private void triggerRemoteSync(int operation) {
        if (isNotDeleteOrRecovery(operation)) {
            return;
        }
        DataSyncPowerManager.getInstance().startDataSync(14);
    }

    /**
     * A null object keeps the selected path. Delete, hide and paste let BurstUtils map a burst
     * cover to its path; other commands use the object's own path, which may differ from the
     * selected one.
     */
    private Path getOperatedPath(MediaObject mediaObject, Path path, int operation) {
        if (mediaObject == null) {
            return path;
        }
        if (operation == R.id.action_delete || operation == R.id.action_hide || operation == R.id.action_paste) {
            return BurstUtils.getPathFromBurstCover(mediaObject, path);
        } else {
            return mediaObject.getPath();
        }
    }

    /**
     * Covers delete, rename, paste with paste state 2 and counter-clockwise rotation; BundleUtils
     * is used because mData may be null.
     */
    private void handleDownloadItems() {
        boolean needHandle = mOperation == R.id.action_delete || mOperation == R.string.rename
                || (mOperation == R.id.action_paste
                && BundleUtils.getInt(mData, "key-pastestate", 0) == 2)
                || mOperation == R.id.action_rotate_ccw;
        if (!needHandle) {
            return;
        }
        DownLoadContext.getInstance().deleteAndMoveHandle(mItems);
    }

    /**
     * Listed commands count as heavy for three or more paths; any other command follows the base
     * rule.
     */
    @Override
    public boolean isHeavyJob() {
        switch (mOperation) {
            case R.id.action_delete:
            case R.id.action_hide:
            case R.id.action_remove:
            case R.id.action_paste:
            case R.string.delete:
                return mItems.size() > HEAVY_JOB_COUNT;
            default:
                return super.isHeavyJob();
        }
    }

    /**
     * Locale.ROOT keeps the numbers formatted the same whatever the device locale.
     */
    @Override
    public String workContent() {
        return String.format(Locale.ROOT, "do operation: %s, item count: %s ", mOperation, mItems.size());
    }

    /**
     * Wraps isExecuteResult with a timing log; the result is passed through unchanged.
     */
    private boolean execute(DataManager manager, int cmd, Path path, Bundle args, BatchExecutor exeutor) {
        long begt = System.currentTimeMillis();
        boolean execResult = isExecuteResult(manager, cmd, path, args, exeutor);
        GalleryLog.printDfxLog(TAG, "It takes " + (System.currentTimeMillis() - begt)
                + " ms to execute cmd for " + path);
        return execResult;
    }

    /**
     * Dispatches one path. The result defaults to true, and only delete with a delete flag,
     * output, import and rename can turn it false. An id matched in neither switch makes
     * executeOthers return true and this method throw AssertionError, which run catches and
     * reports as FAIL.
     */
    private boolean isExecuteResult(DataManager manager, int cmd, Path path, Bundle args, BatchExecutor exeutor) {
        boolean execResult = true;
        switch (cmd) {
            case R.string.delete:
            case R.id.action_delete:
                execResult = isDeleteResult(manager, path, args, execResult);
                break;
            case R.id.action_recovery:
                recoveryResult(manager, path, args);
                break;
            case R.id.action_thorough_delete:
                thoroughDeleteResult(manager, path, args);
                break;
            case R.id.action_output:
                execResult = isOutputResult(manager, path, execResult);
                break;
            case R.id.action_paste:
                photoPaste(manager, path, args);
                break;
            case R.id.action_import:
                MediaObject mediaObject = manager.getMediaObject(path).orElse(null);
                if (mediaObject != null) {
                    execResult = mediaObject.importMedia();
                }
                GalleryLog.verbose(TAG, "Execute import for " + path);
                break;
            case R.id.action_set_as_favorite:
                setAsFavorite(manager, path);
                break;
            case R.id.action_cancel_favorite:
                manager.cancelFavorite(path, mActivity.getAndroidContext());
                GalleryLog.verbose(TAG, "Execute cancel favorite for " + path);
                break;
            case R.id.action_rotate_cw:
                manager.rotate(path, DEGREE_NINETY);
                GalleryLog.verbose(TAG, "Execute rotate 90 for " + path);
                break;
            case R.id.action_rotate_ccw:
                manager.rotate(path, DEGREE_NINETY_REVERSE);
                GalleryLog.verbose(TAG, "Execute rotate -90 for " + path);
                break;
            case R.id.action_show_on_map:
                showOnMap(manager, path);
                break;
            case R.id.action_toggle_full_caching:
                toggleFullCaching(manager, path);
                break;
            case R.string.rename:
                execResult = rename(manager, path, args);
                break;
            case R.id.action_photoshare_download:
            case R.id.action_photoshare_download_short:
                photoShareDownload(manager, path, exeutor);
                break;
            case R.id.action_hide:
                // Hiding is carried out as a paste with the arguments prepared by onProgressStart.
                manager.paste(path, args, mMenuExecutor);
                break;
            case R.id.action_unhide:
                unhide(manager, path, args);
                break;
            case R.id.action_complaint:
                PhotoActionUtils.photoShareAccusation(args);
                break;
            case R.string.move_out:
                manager.moveOut(path);
                GalleryLog.verbose(TAG, "Execute move out for " + path);
                break;
            case R.string.move_in:
                manager.moveIn(path);
                GalleryLog.verbose(TAG, "Execute move in for " + path);
                break;
            default:
                if (executeOthers(cmd, manager, path, args)) {
                    throw new AssertionError();
                }
        }
        return execResult;
    }

    /**
     * Second dispatch table; returns true only when cmd matched none of its cases.
     */
    private boolean executeOthers(int cmd, DataManager manager, Path path, Bundle args) {
        switch (cmd) {
            case R.id.action_push_back:
                pushBack(manager, path);
                break;
            case R.id.action_pull_back:
                pullBack(manager, path);
                break;
            case R.id.action_remove:
                manager.delete(path);
                GalleryLog.verbose(TAG, "Execute delete for " + path);
                break;
            case R.id.action_keyguard_like:
                likeKeyguard(manager, path);
                break;
            case R.id.remove_from_story_album:
                removeFromStoryAlbum(manager, path);
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * A null bundle does nothing and reports success. Items are renamed directly; an album is
     * renamed by moving: reject an existing name, gather every item path, create the target
     * directory and album record beside the source, paste each item into it with move arguments,
     * copy the sort section index and delete the source album once it reloads empty. Returns true
     * once the move has run, whatever each paste did.
     */
    private boolean rename(DataManager mManager, Path mPath, Bundle mArgs) {
        if (mArgs == null) {
            return true;
        }
        if (!(mPath.getObject() instanceof MediaSet)) {
            boolean isRenameSuccess = mManager.rename(mPath, mArgs.getString("key_bucket_name_alias"));
            GalleryLog.verbose(TAG, "Execute rename for " + mPath);
            return isRenameSuccess;
        }
        MediaSet targetAlbumSet = (MediaSet) mPath.getObject();
        String targetAlbumName = mArgs.getString("key_bucket_name_alias");
        if (GalleryAlbum.isAlbumNameExisted(targetAlbumName)) {
            GalleryLog.debug(TAG, "albumName is existed");
            return false;
        }
        //collect paths for targetAlbumSet
        ArrayList<Path> recordList = new ArrayList<>(SET_CAPACITY_DEFAULT);
        onRenameStart(targetAlbumSet, recordList);

        String sourceAlbumPath = targetAlbumSet.getBucketPath();
        Optional<GalleryAlbum> sourceAlbumOptional = getAlbum(sourceAlbumPath);
        Optional<String> sourcePathOptional = getSourcePath();
        if (!sourceAlbumOptional.isPresent() || !sourcePathOptional.isPresent()) {
            GalleryLog.debug(TAG, "oldAlbum is not exist or source is null");
            return false;
        }
        GalleryAlbum sourceAlbum = sourceAlbumOptional.get();
        String sourcePath = sourcePathOptional.get();
        // Drops the last path segment: a source path /Pictures/Old with target New and storage
        // root R gives the parent path R/Pictures/New.
        String relativeBucketIdWithOutName = sourceAlbumPath.substring(0, sourceAlbumPath.lastIndexOf(File.separator));
        String parentPath = sourcePath + relativeBucketIdWithOutName + File.separator + targetAlbumName;
        if (GalleryAlbum.isRelativePathExisted(parentPath)) {
            GalleryLog.debug(TAG, "relativeBucketId is existed");
            return false;
        }
        // create the directory and the record of the target album
        if (!createNewAlbum(parentPath, targetAlbumName, sourceAlbum)) {
            GalleryLog.debug(TAG, "createNewAlbum failed. rename without change Dir");
            return rename(mManager, mArgs, mPath);
        }
        // build paste arguments; the source album is deleted later if it ends up empty
        buildData(mArgs, targetAlbumName, parentPath);
        // Announces the move as a paste with no job context, which initialises the DataManager
        // paste for the collected paths.
        onProgressStart(mListener, R.id.action_paste, mArgs, recordList, null);
        // record the FA cards that play the source album before it is deleted
        recordFASelectedImage(sourceAlbum.getRelativeBucketId());
        doRename(recordList, mArgs, mManager, targetAlbumSet);

        // Looks up the new album by its relative path to carry over the section index.
        getAlbum(relativeBucketIdWithOutName + File.separator + targetAlbumName)
                .ifPresent(album -> AlbumSortHelper.updateAlbumSectionIndex(sourceAlbum, album));
        // reload the source album to check whether it is empty now
        targetAlbumSet.reset();
        targetAlbumSet.reload();
        // The source album is deleted, both as a record and on the Hdc side, only when the reload
        // shows no items left.
        boolean isAlbumEmpty = targetAlbumSet.getMediaItemCount() == 0;
        if (isAlbumEmpty) {
            sourceAlbum.delete();
            HdcMenuOperationManager.getInstance().deleteAlbumByAlbumId(sourceAlbum.getAlbumId());
        }
        // Checks Hdc uploads with the move arguments even when the source album survived.
        HdcMenuOperationManager.getInstance().checkHdcAlbumNeedUpload(mArgs);
        return true;
    }

    /**
     * Plain rename used for items and as the fallback; the parameter order only separates it from
     * the overload above.
     */
    private boolean rename(DataManager manager, Bundle args, Path path) {
        boolean isRenameSuccess = manager.rename(path, args.getString("key_bucket_name_alias"));
        GalleryLog.verbose(TAG, "Execute rename for " + path);
        return isRenameSuccess;
    }

    /**
     * Finds the cards of type 1 whose played album column contains the bucket id as a substring
     * and passes their form ids on; the cursor is closed even if reading throws.
     */
    private void recordFASelectedImage(String relativeBucketId) {
        Uri uri = FACardManager.HM_BASE_URI.buildUpon().appendPath("form_card_info").build();
        Optional<Cursor> cursorOptional = FACardManager.getInstance().queryHmPhotos(uri,
                new String[]{"form_id", "card_type", "card_play_album_id"},
                "card_type=?", new String[]{String.valueOf(1)}, null);
        if (!cursorOptional.isPresent()) {
            GalleryLog.debug(TAG, "recordFASelectedImage query null");
            return;
        }
        Cursor cursor = cursorOptional.get();
        ArrayList<Long> formIds = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String playAlbum = cursor.getString(cursor.getColumnIndex("card_play_album_id"));
                if (playAlbum.contains(relativeBucketId)) {
                    formIds.add(cursor.getLong(cursor.getColumnIndex("form_id")));
                }
            }
        } finally {
            cursor.close();
        }
        recordLocalId(formIds);
    }

    /**
     * Builds one placeholder per form id: three ids give form_id IN (?,?,?). Each returned row
     * stores its form id and chooseType 1 under its local media id in RENAME_MOVE_MAP; a later row
     * for the same local id replaces an earlier one. With no ids, no query runs.
     */
    private void recordLocalId(ArrayList<Long> formIds) {
        Uri uri = FACardManager.HM_BASE_URI.buildUpon().appendPath("form_card_media_info").build();
        if (formIds.isEmpty()) {
            return;
        }
        String[] selectionArgs = new String[formIds.size()];
        StringBuilder selection = new StringBuilder("form_id IN (");
        for(int i = 0; i < formIds.size(); i++){
            selectionArgs[i] = String.valueOf(formIds.get(i));
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        Optional<Cursor> cursorOptional = FACardManager.getInstance().queryHmPhotos(uri,
                new String[]{"form_id", "local_media_id"},
                selection.toString(), selectionArgs, null);
        if (!cursorOptional.isPresent()) {
            GalleryLog.debug(TAG, "recordLocalId query null");
            return;
        }
        Cursor cursor = cursorOptional.get();
        ContentValues cv;
        try {
            while (cursor.moveToNext()) {
                cv = new ContentValues();
                cv.put("form_id", cursor.getLong(cursor.getColumnIndex("form_id")));
                cv.put("chooseType", 1);
                int localId = cursor.getInt(cursor.getColumnIndex("local_media_id"));
                RENAME_MOVE_MAP.put(localId, cv);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * An existing directory is reused. The new record copies the source's protect state from side
     * status 2, its empty-show setting and its upload status. Returns true whenever the directory
     * exists afterwards; the record creation result is not checked.
     */
    private boolean createNewAlbum(String dir, String targetAlbumName, GalleryAlbum sourceAlbum) {
        File file = new File(dir);
        boolean isExists = file.exists();
        boolean isMkdirSuccess = isExists || file.mkdir();
        GalleryLog.debug(TAG, "createNewAlbum:isExists=" + isExists + ", isMkdirSuccess=" + isMkdirSuccess);
        if (isExists || isMkdirSuccess) {
            boolean protectFlag = sourceAlbum.getSideStatus() == 2 ? true : false;
            boolean emptyShow = sourceAlbum.getEmptyShow() == 1;
            int syncCloudFlag = sourceAlbum.getHdcUploadStatus();
            GalleryAlbum.AlbumInfo info = new GalleryAlbum.AlbumInfo(dir, null, targetAlbumName);
            info.setHdcUploadStatus(syncCloudFlag);
            GalleryAlbum.createNewAlbum(info, emptyShow, 0, 0, protectFlag);
            return true;
        }
        return false;
    }

    /**
     * Empty when no inner gallery storage is available, which makes rename give up.
     */
    private Optional<String> getSourcePath() {
        GalleryStorage innerGalleryStorage = GalleryStorageManager.getInstance().getInnerGalleryStorage();
        if (innerGalleryStorage != null) {
            return Optional.of(innerGalleryStorage.getPath());
        }
        return Optional.empty();
    }

    /**
     * A null or empty path gives empty. Rows with dirty 4 are excluded, and the first match is
     * taken when several exist.
     */
    public static Optional<GalleryAlbum> getAlbum(String lPath) {
        if (TextUtils.isEmpty(lPath)) {
            return Optional.empty();
        }
        List<GalleryAlbum> albums = GalleryAlbum.query("lPath= ? AND (dirty != 4)", new String[]{lPath}, null);
        if (albums.isEmpty()) {
            GalleryLog.debug(TAG, "getAlbum by lPath failed ...");
            return Optional.empty();
        }
        return Optional.of(albums.get(0));
    }

    /**
     * Turns the rename bundle into move-paste arguments: paste state 2 into the new target path,
     * no filter, no recycling, and custom progress so run-style progress updates are not expected.
     */
    private void buildData(Bundle args, String targetFileName, String parentPath) {
        args.putInt("key-pastestate", 2);
        args.putInt("filter_type", 0);
        args.putString("key-targetfilename", targetFileName);
        args.putInt("recycleFlag", 0);
        args.putBoolean("is_recycle_cloud_only", false);
        args.putBoolean("key-paste-new-album", true);
        args.putString("key-targetpath", parentPath);
        args.putBoolean("action_paste", true);
        args.putBoolean("key-customprogress", true);
    }

    /**
     * Every 200 paths, loads that slice's items from the source set by id, stores their copy ids
     * in args and records move pairs. Each path then gets a deep copy with its batch_notify
     * marker; Hdc move processing sees args itself while the paste gets the copy.
     */
    private void doRename(ArrayList<Path> recordList, Bundle args, DataManager mManager, MediaSet targetAlbumSet) {
        for (int i = 0, total = recordList.size(); i < total; ++i) {
            //load batch info if recordList is not empty.
            final Path path = recordList.get(i);
            if (i % ITEM_BATCH == 0) {
                List<Path> splitPathList = recordList.subList(i, Math.min(i + ITEM_BATCH, total));
                ArrayList<MediaItem> mediaItems = targetAlbumSet.getMediaItem(0, ITEM_BATCH, getIdsByPaths(splitPathList));
                if (mediaItems.isEmpty()) {
                    tryToFillEmptyArray(splitPathList, mediaItems);
                }
                ArrayList<Integer> itemsId = new ArrayList<>();
                for (MediaItem mediaItem: mediaItems) {
                    itemsId.add(getIdForCopyBulkQuery(mManager, mediaItem.getPath()));
                    // The same id list object is stored on each pass, so after the inner loop args
                    // holds the whole slice's ids.
                    args.putIntegerArrayList("key_paste_ids", itemsId);
                }
                recordMoveItems(mediaItems);
            }
            Bundle mArgs = updateBundleData(i, total, args);
            mManager.getMediaObject(path).ifPresent(item -> HdcMenuOperationManager.getInstance()
                    .processMoveOperation(mActivity.getAndroidContext().getContentResolver(), item, args));
            mManager.paste(path, mArgs, mMenuExecutor);
        }
    }

    /**
     * Same batch markers as the other overload without the cancellation case, written into a deep
     * copy so args itself is untouched.
     */
    private Bundle updateBundleData(int index, int size, Bundle args) {
        Bundle mArgs = args.deepCopy();
        if (index == size - 1) {
            mArgs.putString("batch_notify", "2");
        } else if ((index + 1) % ITEM_BATCH == 0) {
            mArgs.putString("batch_notify", "1");
        } else if (index % ITEM_BATCH == 0) {
            mArgs.putString("batch_notify", "-1");
        } else {
            mArgs.putString("batch_notify", "0");
        }
        return mArgs;
    }

    /**
     * Reads the set's items in pages of 500 and keeps each distinct non-null path once. A
     * 1200-item album is read as 0..499, 500..999 and 1000..1199; an empty album leaves the list
     * empty.
     */
    private void onRenameStart(MediaSet targetAlbumSet, ArrayList<Path> recordList) {
        int count = targetAlbumSet.getMediaItemCount();
        if (count == 0) {
            GalleryLog.debug(TAG, "album is Empty");
            return;
        }
        for (int i = 0, batch = 500; i < count; i += batch) {
            int n = Math.min(count - i, batch);
            for (MediaItem item : targetAlbumSet.getMediaItem(i, n)) {
                if (item != null) {
                    Path mPath = item.getPath();
                    if (!recordList.contains(mPath)) {
                        recordList.add(mPath);
                    }
                }
            }
        }
    }

    /**
     * A hidden burst cover is unhidden by pasting every path of its burst with the same arguments;
     * anything else pastes the single path.
     */
    private void unhide(DataManager manager, Path path, Bundle args) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj instanceof GalleryHiddenImage) {
            GalleryHiddenImage media = (GalleryHiddenImage) obj;
            if (media.isHwBurstCover()) {
                ArrayList<Path> paths = media.getBurstCoverPath();
                for (int i = 0, size = paths.size(); i < size; i++) {
                    manager.paste(paths.get(i), args, mMenuExecutor);
                }
                return;
            }
        }
        manager.paste(path, args, mMenuExecutor);
    }

    /**
     * Recycle flag 0 deletes permanently: without a delete flag the DataManager result is ignored
     * and success is kept, with one its result is returned. Otherwise the fast thumbnail recycle
     * is tried first and a paste with the recycle arguments is the fallback. The item is looked up
     * again afterwards and its local state set if it still resolves.
     */
    private boolean isDeleteResult(DataManager manager, Path path, Bundle args, boolean execResult) {
        int recycleFlag = args != null ? args.getInt("recycleFlag", 0) : 0;
        if (recycleFlag == 0) {
            int deleteFlag = mMenuExecutor.getDeleteFlag();
            if (deleteFlag == 0) {
                manager.delete(path);
            } else {
                execResult = manager.delete(path, deleteFlag);
            }
        } else if (!recycleByThumbnail(manager, path)) {
            // recycle through paste when the thumbnail was not used
            manager.paste(path, args, mMenuExecutor);
        }
        MediaObject mediaObj = manager.getMediaObject(path).orElse(null);
        if (mediaObj instanceof MediaItem) {
            MediaItem media = (MediaItem) mediaObj;
            // mark the local state as invalid
            media.setLocalState(-1);
        }
        GalleryLog.verbose(TAG, "Execute delete for " + path);
        return execResult;
    }

    /**
     * Fast path for a camera shot whose file is still empty: needs fast-delete support, a
     * LocalMediaItem and a temporary camera photo dated within the last 30000 ms. An item dated 10
     * s ago is recycled from its thumbnail; one dated 40 s ago returns false and is pasted
     * instead. Every return ends the trace section opened at the start.
     */
    private boolean recycleByThumbnail(DataManager manager, Path path) {
        TraceControllerUtils.traceBegin("MenuMediaOperation.recycleByThumbnail");
        long now = System.currentTimeMillis();
        if (!FastDeleteHelper.isSupportFastDelete(mActivity.getActivityContext())) {
            TraceControllerUtils.traceEnd();
            return false;
        }

        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (!(obj instanceof LocalMediaItem)) {
            TraceControllerUtils.traceEnd();
            return false;
        }

        LocalMediaItem media = (LocalMediaItem) obj;
        if (isTempPhotoFromCamera(media)) {
            if (System.currentTimeMillis() - media.getDateInMs() > 30000L) {
                GalleryLog.debug(TAG, " no original image available more than 30 seconds"
                        + ", path: " + LogUtils.garbleFilePath(media.getFilePath()));
                TraceControllerUtils.traceEnd();
                return false;
            }

            ArrayList<MediaItem> items = new ArrayList<MediaItem>();
            items.add(media);
            FastDeleteHelper.requestRecycle(mActivity.getActivityContext(), items,
                    mSelectionManager.getSourceMediaSet());
            GalleryLog.debug(TAG, " use thumbnail to recycle, cost "
                    + (System.currentTimeMillis() - now) + " ms, path: "
                    + LogUtils.garbleFilePath(media.getFilePath()));
            TraceControllerUtils.traceEnd();
            return true;
        }

        TraceControllerUtils.traceEnd();
        return false;
    }

    /**
     * A temporary camera photo has size 0, lies in the internal or external camera bucket, and its
     * name is IMG_ or VID_ followed by eight digits, an underscore and six digits.
     */
    private boolean isTempPhotoFromCamera(LocalMediaItem media) {
        if (media.getSize() != 0L) {
            return false;
        }

        if (media.getBucketId() != MediaSetUtils.getCameraBucketId()
                && !GalleryStorageManager.getInstance().isOuterGalleryStorageCameraBucketID(media.getBucketId())) {
            return false;
        }

        // A null name becomes empty, which the pattern never matches.
        String name = Optional.ofNullable(media.getName()).orElse("");
        return PHOTO_FROM_CAMERA_PATTERN.matcher(name).matches();
    }

    /**
     * Burst covers recover each burst path; with single_burst_set the cover itself is left out.
     * batch_notify is cleared for every path but the last, which gets the original value back only
     * when it was 1 or 2: with 2 and three paths the markers are null, null, 2; with -1 or 0 all
     * three are null. The recovery flags are set only for that last path. ILocalRecycle items
     * recover themselves.
     */
    private void recoveryResult(DataManager manager, Path path, Bundle args) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj instanceof IRecycle) {
            IRecycle media = (IRecycle) obj;
            if (media.isHwBurstCover()) {
                ArrayList<Path> paths = media.getBurstCoverPath();
                if (mData != null && mData.getBoolean("single_burst_set", false)) {
                    paths.remove(obj.getPath());
                }
                String batchNotify = getBatchParameter(args);
                boolean isBatchEnd = checkBatchEnd(batchNotify);
                for (int i = 0, size = paths.size(); i < size; i++) {
                    args.putString("batch_notify", null);
                    if (isBatchEnd && i == size - 1) {
                        args.putString("batch_notify", batchNotify);
                        setRecoverAction(args);
                    }
                    recovery(manager, paths.get(i), args);
                }
            } else {
                setRecoverAction(args);
                recovery(manager, path, args);
            }
        } else if (obj instanceof ILocalRecycle) {
            ((ILocalRecycle) obj).recovery();
        } else {
            GalleryLog.doNothing();
        }
    }

    /**
     * Only a non-empty batch_notify sets a recovery flag: cloud recovery when data sync is on,
     * local-only otherwise.
     */
    private void setRecoverAction(Bundle args) {
        String batchNotify = getBatchParameter(args);
        if (TextUtils.isEmpty(batchNotify)) {
            return;
        }

        if (PhotoShareUtils.isDataSyncOpen()) {
            args.putBoolean("action_cloud_recover", true);
        } else {
            args.putBoolean("action_only_local_recover", true);
        }
    }

    /**
     * Empty string for a null bundle or a missing key.
     */
    private String getBatchParameter(Bundle args) {
        if (args == null) {
            return "";
        }
        return args.getString("batch_notify", "");
    }

    /**
     * Skips items without a source path unless they are hidden gallery items, recognised by local
     * media id -1. reNameFileAndData first settles the database name, then recovery_file_name is
     * chosen: from the source path and recycled name outside the hidden album folder, or from the
     * hidden name or source file name inside it. The paste performs the recovery.
     */
    private void recovery(DataManager manager, Path path, Bundle args) {
        MediaObject mediaObj = manager.getMediaObject(path).orElse(null);
        if (!(mediaObj instanceof IRecycle)) {
            return;
        }
        IRecycle recycleItem = (IRecycle) mediaObj;
        String sourcePath = recycleItem.getSourcePath();
        boolean isGalleryMediaItem = mediaObj instanceof GalleryMediaItem;
        boolean isHiddenItem = isGalleryMediaItem && ((GalleryMediaItem) mediaObj).getLocalMediaId() == -1;
        if ((sourcePath == null || sourcePath.length() == 0) && !isHiddenItem) {
            GalleryLog.verbose(TAG, "Execute recovery for " + sourcePath);
            return;
        }

        String displayName = reNameFileAndData(mediaObj, args).orElse("");
        if (TextUtils.isEmpty(sourcePath) || sourcePath.startsWith("default-album-")
                || !sourcePath.contains("/Pictures/hiddenAlbum/")) {
            if (!TextUtils.isEmpty(sourcePath) && !sourcePath.startsWith("default-album-")) {
                String originFileName = GalleryUtils.getDisplayNameFromPath(sourcePath);
                String oringalizeFileName = recycleItem.getDisplayName();
                displayName = getRecoveryFileName(originFileName, oringalizeFileName, sourcePath, displayName);
                args.putString("recovery_file_name", displayName);
            } else if (!TextUtils.isEmpty(displayName)) {
                args.putString("recovery_file_name", displayName);
            }
        } else {
            String fileName;
            if (!isHiddenItem && isGalleryMediaItem) {
                GalleryMediaItem item = (GalleryMediaItem) mediaObj;
                fileName = HideUtils.getInstance().getHiddenName(item);
            } else {
                fileName = GalleryUtils.getDisplayNameFromPath(sourcePath);
            }
            args.putString("recovery_file_name", fileName);
        }
        manager.paste(path, args, mMenuExecutor);
    }

    /**
     * Keeps the source file name unless the recycled display name differs from it ignoring case;
     * then the name is derived from the source's parent plus the recycled name, and a non-empty
     * displayName overrides that.
     */
    private String getRecoveryFileName(String originFileName, String oringalizeFileName, String sourcePath, String displayName) {
        String fileName = originFileName;
        if (!TextUtils.isEmpty(oringalizeFileName) && !oringalizeFileName.equalsIgnoreCase(originFileName)) {
            File sourceFile = new File(sourcePath);
            String newSourcePath = !TextUtils.isEmpty(sourceFile.getParent()) ? sourceFile.getParent().concat(File.separator).concat(oringalizeFileName)
                    : sourcePath;
            fileName = GalleryUtils.getDisplayNameFromPath(newSourcePath);
            if (!TextUtils.isEmpty(displayName)) {
                fileName = displayName;
            }
        }
        return fileName;
    }

    /**
     * Only for GalleryMediaItem. Unless a recovery flag is set or the stored source name is empty,
     * writes the source name and its title to the media row first. Returns the source file name,
     * empty when it is null.
     */
    private Optional<String> reNameFileAndData(MediaObject object, Bundle args) {
        if (!(object instanceof GalleryMediaItem)) {
            return Optional.empty();
        }
        GalleryMediaItem galleryMediaItem = (GalleryMediaItem) object;
        String recycleOriginName = galleryMediaItem.getSourceFileName();
        boolean needUseOriginalFileName = args != null && (args.getBoolean("action_cloud_recover", false)
                                          || args.getBoolean("action_only_local_recover", false));
        needUseOriginalFileName = needUseOriginalFileName || TextUtils.isEmpty(recycleOriginName);
        if (!needUseOriginalFileName) {
            GalleryLog.verbose(TAG, "recovery recycleOriginName is " + LogUtils.garbleFileName(recycleOriginName));
            ContentValues cv = new ContentValues();
            cv.put("_display_name", recycleOriginName);
            cv.put("title", GalleryUtils.getTitleFromDisplayName(recycleOriginName));
            GalleryDatabaseUtils.update(mActivity.getAndroidContext().getContentResolver(), GalleryMedia.URI, cv,
                    "_id= ? ", new String[]{String.valueOf(galleryMediaItem.getId())});
        }
        return Optional.ofNullable(recycleOriginName);
    }

    /**
     * Same burst expansion and batch_notify handling as recoveryResult, but deleting through
     * RecycleUtils and setting no recovery flags.
     */
    private void thoroughDeleteResult(DataManager manager, Path path, Bundle args) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        ContentResolver resolver = mActivity.getActivityContext().getContentResolver();
        if (obj instanceof IRecycle) {
            IRecycle media = (IRecycle) obj;
            if (media.isHwBurstCover()) {
                ArrayList<Path> paths = media.getBurstCoverPath();
                if (mData != null && mData.getBoolean("single_burst_set", false)) {
                    paths.remove(obj.getPath());
                }
                String batchNotify = getBatchParameter(args);
                boolean isBatchEnd = checkBatchEnd(batchNotify);
                for (int i = 0, size = paths.size(); i < size; i++) {
                    args.putString("batch_notify", null);
                    if (isBatchEnd && i == size - 1) {
                        args.putString("batch_notify", batchNotify);
                    }
                    RecycleUtils.delete(resolver, manager.getMediaObject(paths.get(i)).orElse(null), args);
                }
            } else {
                RecycleUtils.delete(resolver, obj, args);
            }
        } else if (obj instanceof ILocalRecycle) {
            ((ILocalRecycle) obj).delete();
        } else {
            GalleryLog.doNothing();
        }
    }

    /**
     * Only items without an original file are queued, and only when an executor exists;
     * executeOperationEnd flushes the queue and reports the download result.
     */
    private void photoShareDownload(DataManager manager, Path path, BatchExecutor exeutor) {
        MediaObject object = manager.getMediaObject(path).orElse(null);
        if (object instanceof MediaItem && exeutor != null) {
            MediaItem media = (MediaItem) object;
            if (!CloudMediaDownloadUtils.haveOriginalFile(media)) {
                DownloadUtils.changeDownloadAlbumId(media, media.getFileInfo(), true);
                exeutor.addCache(media);
            }
        }
        GalleryLog.printDfxLog(TAG, "Execute download photoshare for " + path);
    }

    /**
     * A batch marker flags the args as a paste action; paste state 2 also runs the Hdc move
     * processing before the paste.
     */
    private void photoPaste(DataManager manager, Path path, Bundle args) {
        String batchNotify = getBatchParameter(args);
        if (!TextUtils.isEmpty(batchNotify)) {
            args.putBoolean("action_paste", true);
        }
        int pasteState = args.getInt("key-pastestate", 0);
        if (pasteState == 2) {
            manager.getMediaObject(path).ifPresent(item ->
                HdcMenuOperationManager.getInstance().processMoveOperation(mActivity.getAndroidContext()
                    .getContentResolver(), item, args));
        } else {
            GalleryLog.doNothing();
        }
        manager.paste(path, args, mMenuExecutor);
        GalleryLog.verbose(TAG, "Execute paste for " + path);
    }

    /**
     * Objects that are not MediaItems leave the incoming result, true, unchanged.
     */
    private boolean isOutputResult(DataManager manager, Path path, boolean execResult) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj instanceof MediaItem) {
            MediaItem media = (MediaItem) obj;
            GalleryLog.verbose(TAG, "Execute output for " + path);
            execResult = media.saveToOutput();
        }
        return execResult;
    }

    /**
     * Toggles the favorite state, then updates the item's comprehensive rating from isMyFavorite.
     */
    private void setAsFavorite(DataManager manager, Path path) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj instanceof MediaItem) {
            MediaItem item = (MediaItem) obj;
            if (item.isMyFavorite()) {
                manager.cancelFavorite(path, mActivity.getAndroidContext());
            } else {
                manager.setAsFavorite(path, mActivity.getAndroidContext());
            }
            // update Comprehensive Rating photo value when set photo as/cancel favorite
            ComprehensiveRatingHelper.updatePhotoComprehensiveRating(mActivity.getAndroidContext().getContentResolver(),
                    item.getId(), item.isMyFavorite());
            GalleryLog.verbose(TAG, "Execute update favorite for " + path);
        }
    }

    /**
     * Flag 2 becomes 1, and any other value becomes 2.
     */
    private void toggleFullCaching(DataManager manager, Path path) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj == null) {
            GalleryLog.verbose(TAG, "MediaObject is null");
            return;
        }
        int cacheFlag = obj.getCacheFlag();
        if (cacheFlag == 2) {
            cacheFlag = 1;
        } else {
            cacheFlag = 2;
        }
        obj.cache(cacheFlag);
        GalleryLog.verbose(TAG, "Execute caching flag for " + path);
    }

    /**
     * latlng is filled as latitude then longitude; an invalid location opens no map but is still
     * logged.
     */
    private void showOnMap(DataManager manager, Path path) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj instanceof MediaItem) {
            MediaItem item = (MediaItem) obj;
            double[] latlng = new double[LAT_LNG_LENGTH];
            item.getLatLong(latlng);
            if (GalleryUtils.isValidLocation(latlng[0], latlng[1])) {
                GalleryUtils.showOnMap(mActivity.getActivityContext(), latlng[0], latlng[1],
                        GalleryUtils.MapsVendor.DEFAULT_MAPS);
            }
            GalleryLog.verbose(TAG, "Execute show on map for " + path);
        }
    }

    /**
     * Acts only on a LocalPullBlackAlbum; other objects are ignored.
     */
    private void pushBack(DataManager manager, Path path) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj instanceof LocalPullBlackAlbum) {
            ((LocalPullBlackAlbum) obj).pushBack();
        }
    }

    /**
     * Acts only on a GalleryEntityAlbum; other objects are ignored.
     */
    private void pullBack(DataManager manager, Path path) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj instanceof GalleryEntityAlbum) {
            ((GalleryEntityAlbum) obj).pullBlack();
        }
    }

    /**
     * When bit 4 of the extra tag is set the like is cancelled, otherwise it is set.
     */
    private void likeKeyguard(DataManager manager, Path path) {
        MediaObject obj = manager.getMediaObject(path).orElse(null);
        if (obj instanceof KeyguardItem) {
            KeyguardItem item = (KeyguardItem) obj;
            if ((item.getExtraTag() & 4) != 0) {
                item.cancelKeyguardLike(mActivity.getAndroidContext());
            } else {
                item.setAsKeyguardLike(mActivity.getAndroidContext());
            }
            GalleryLog.verbose(TAG, "Execute update favorite for " + path);
        }
    }

    /**
     * The story id comes from keyValue, empty when there is no bundle.
     */
    private void removeFromStoryAlbum(DataManager manager, Path path) {
        String currentStoryId = mData != null ? mData.getString("keyValue", "") : "";
        manager.removeFromStoryAlbum(path, currentStoryId);
        GalleryLog.verbose(TAG, "Execute remove from story path = " + path
                + " code = " + currentStoryId);
    }

    /**
     * Markers 1 and 2 end a batch; -1, 0, empty and null do not.
     */
    private boolean checkBatchEnd(String batchNotify) {
        return "2".equals(batchNotify)
                || "1".equals(batchNotify);
    }

    /**
     * A single path is never batch-notified; run instead calls handleSingleOperation on the batch
     * executor.
     */
    private boolean isBatchNotifyOperation(int operation, int pathCount) {
        if (pathCount <= 1) {
            return false;
        }
        switch (operation) {
            case R.string.delete:
            case R.id.action_delete:
            case R.id.action_recovery:
            case R.id.action_thorough_delete:
            case R.id.action_paste:
            case R.id.action_hide:
            case R.id.action_unhide:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for every command except delete in either id form, recovery and thorough delete.
     */
    private boolean isNotDeleteOrRecovery(int operation) {
        return operation != R.string.delete && operation != R.id.action_delete
                && operation != R.id.action_recovery
                && operation != R.id.action_thorough_delete;
    }
}
