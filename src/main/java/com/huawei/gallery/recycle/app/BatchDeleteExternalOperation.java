/*
 * Collects items to delete in memory and hands them in batches to a private HandlerThread, which
 * deletes their search-index entries, updates or deletes their rows in the external files table,
 * and updates their HDC recycle state. Callers queue items with addCache and then trigger a run
 * with executeIfNecessary, executeDirectly or executeAndWait. The message carries a copy of the
 * pending list, so the caller's list can be cleared and refilled while the worker processes the
 * snapshot. A waited run raises a recycle-operation flag before posting; the worker lowers it with
 * decreaseRecycleAction and then quits the thread. Single paths can also be queued separately
 * through deleteExtraFileAndDeleteValues.
 */
package com.huawei.gallery.recycle.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.ui.MenuMediaOperation;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.AlbumFilterType;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.HdcMenuOperationManager;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.RecycleOperation;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.GalleryFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BatchDeleteExternalOperation implements Handler.Callback {
    private static final String TAG = LogTags.getAppTag("BatchDeleteExternalOperation");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final Uri EXTERNAL_FILE_URI_SKIP_DELETE_FILE = RecycleUtils.EXTERNAL_FILE_URI_SKIP_DELETE_FILE;
    /**
     * Threshold for executeIfNecessary: with 99 pending items it returns without sending, and at
     * 100 it sends the whole list.
     */
    private static final int BATCH_OPERATIONS = 100;

    private static final int MSG_DELETE_EXTERNAL_AND_SEARCH_INDEX = 1;
    private static final int MSG_DELETE_EXTERNAL_VALUES = 2;
    private static final int INITIAL_CAPACITY = 16;
    private static final int INVALID_VALUE = -1;

    private static final int ARG_SHOULD_NOT_WAIT = 0;
    private static final int ARG_SHOULD_WAIT = 1;
    private Context mContext;
    /**
     * When false, item ids are not collected, so the search-index deletion step is skipped for
     * that batch.
     */
    private boolean mIsSearchIndexNeedDelete = true;
    private ArrayList<Item> mItems = new ArrayList<>(INITIAL_CAPACITY);
    private ContentResolver mResolver;
    private HandlerThread mThread = new HandlerThread(TAG);
    private Handler mHandler;

    /**
     * The thread is started here so the handler can bind to its looper; once the thread has quit,
     * later sends return false and the items stay pending.
     */
    public BatchDeleteExternalOperation() {
        mThread.start();
        mHandler = new Handler(mThread.getLooper(), this);
    }

    void setIsSearchIndexNeedDelete(boolean delete) {
        mIsSearchIndexNeedDelete = delete;
    }

    void quitThreadSafely() {
        mThread.quitSafely();
    }

    void executeIfNecessary(Context context) {
        setContextIfNecessary(context);
        int size = mItems.size();
        if (size < BATCH_OPERATIONS) {
            LOG.d("executeIfNecessary just return, size = " + size);
            return;
        }
        executeInner(false);
    }

    /**
     * On a failed send the pending items are dropped and the thread is quit, so nothing from this
     * batch is retried.
     */
    void executeAndWait(Context context) {
        setContextIfNecessary(context);
        if (!executeInner(true)) {
            LOG.w("executeAndWait failed.");
            mItems.clear();
            mThread.quitSafely();
            return;
        }
        LOG.d("execute end and wait");
    }

    void executeDirectly(Context context) {
        setContextIfNecessary(context);
        executeInner(false);
    }

    /**
     * Only the first non-null context is kept, converted to the application context, and the
     * resolver is taken from it.
     */
    private void setContextIfNecessary(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
            mResolver = mContext.getContentResolver();
        }
    }

    /**
     * The handler receives a copy of mItems, so clearing mItems after a successful send does not
     * empty the message. When the send fails, the items stay pending for the next call, and the
     * flag raised for a waited run is lowered here, because the worker will never do it.
     */
    private boolean executeInner(boolean shouldWait) {
        Message msg = mHandler.obtainMessage(MSG_DELETE_EXTERNAL_AND_SEARCH_INDEX,
                shouldWait ? ARG_SHOULD_WAIT : ARG_SHOULD_NOT_WAIT, INVALID_VALUE,
                new ArrayList<>(mItems));
        if (shouldWait) {
            RecycleOperation.getsInstance().setRecycleOperationFlag(4);
        }
        boolean handleOk = mHandler.sendMessage(msg);
        if (handleOk) {
            mItems.clear();
        } else {
            if (shouldWait) {
                MenuMediaOperation.decreaseRecycleAction(mContext, 4);
            }
            LOG.d("executeInner does not clear");
        }
        return handleOk;
    }

    void addCache(Item item) {
        mItems.add(item);
    }

    /**
     * Runs on the worker thread and sorts each item into one of the deletion lists through
     * getDeleteData. An item's HDC local media id is kept only when its filter type is ALL or
     * SMART_STORAGE, the smart-store sync switch is open, and the id is positive.
     */
    private void handleDeleteMsg(Message msg) {
        if (msg.arg1 == ARG_SHOULD_WAIT) {
            LOG.d("handleMessage MSG_DELETE_EXTERNAL_AND_SEARCH_INDEX and need notify ");
        }
        Object obj = msg.obj;
        List<Item> list = null;
        if (obj instanceof ArrayList) {
            list = (ArrayList<Item>) obj;
        }

        if (list != null && !list.isEmpty()) {
            int size = list.size();
            ArrayList<String> dataArr = new ArrayList<>(size);
            ArrayList<String> idArr = new ArrayList<>(size);
            ArrayList<String> filesIdArr = new ArrayList<>(size);
            ArrayList<Integer> indexArr = new ArrayList<>(size);
            ArrayList<String> hdcLocalMediaIdArr = new ArrayList<>(size);
            Iterator<Item> it = list.iterator();
            while (it.hasNext()) {
                Item item = it.next();
                getDeleteData(item, dataArr, idArr, filesIdArr);
                if (mIsSearchIndexNeedDelete) {
                    indexArr.add(item.getId());
                }
                if ((item.getAlbumFilterType() == AlbumFilterType.ALL
                        || item.getAlbumFilterType() == AlbumFilterType.SMART_STORAGE)
                        && PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
                    if (item.getHdcLocalMediaId() > 0) {
                        hdcLocalMediaIdArr.add(Integer.toString(item.getHdcLocalMediaId()));
                    }
                }
            }

            // Index deletion happens only when search is supported, a context is set, and at least
            // one id was collected.
            boolean isSearchEnable = SearchFeatureWrapper.getInstanceInAppProcess(mContext).isSupported()
                    && mContext != null;
            if (isSearchEnable
                    && indexArr.size() != 0) {
                SearchFeatureWrapper.getInstanceInAppProcess(mContext).batchDeleteFileIndex(mContext, indexArr);
            }

            // Without a resolver the external-file and HDC steps are both skipped, but the list is
            // still cleared.
            if (mResolver != null) {
                LOG.d("batchUpdateRecycleItemsState start external");
                deleteExternalFile(filesIdArr, dataArr, idArr);
                LOG.d("batchUpdateRecycleItemsState start hdc");
                HdcMenuOperationManager.getInstance().batchUpdateRecycleItemsState(mResolver,
                        hdcLocalMediaIdArr, 1);
                LOG.d("batchUpdateRecycleItemsState ok");
            }
            list.clear();
        }
        // This runs for every waited message, even an empty one, so the flag raised in
        // executeInner is lowered and the thread is quit after the batch.
        if (msg.arg1 == ARG_SHOULD_WAIT) {
            // notify to go on
            LOG.d("BatchDeleteExternalOperation notify to go on");
            MenuMediaOperation.decreaseRecycleAction(mContext, 4);
            mThread.quitSafely();
            LOG.d("handleMessage end");
        }
    }

    /**
     * Routing examples: a user-directory path with filesId 42 adds "42" to idArr; a user-directory
     * path with filesId -1 adds the path to dataArr; any other path with filesId 42 adds "42" to
     * filesIdArr; any other path with filesId 0 or less is not added to any list.
     */
    private void getDeleteData(Item item, ArrayList<String> dataArr, ArrayList<String> idArr,
            ArrayList<String> filesIdArr) {
        if (RecycleUtils.isUserDirectory(item.path)) {
            if (item.getFilesId() > 0) {
                idArr.add(Integer.toString(item.getFilesId()));
            } else {
                dataArr.add(item.path);
            }
        } else {
            if (item.getFilesId() > 0) {
                filesIdArr.add(Integer.toString(item.getFilesId()));
            }
        }
    }

    /**
     * Returns true for every message, including unknown what values, so no message falls through
     * to another handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DELETE_EXTERNAL_AND_SEARCH_INDEX:
                handleDeleteMsg(msg);
                break;
            case MSG_DELETE_EXTERNAL_VALUES:
                handleDeleteExternalMsg(msg);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Ignores messages whose obj is not a non-empty String; the path is passed on together with
     * the fixed ".emptyshow" argument.
     */
    private void handleDeleteExternalMsg(Message msg) {
        if (mResolver != null) {
            Object obj = msg.obj;
            String path = null;
            if (obj instanceof String) {
                path = (String) obj;
            }
            if (!TextUtils.isEmpty(path)) {
                GalleryFileUtils.deleteExtraFileAndDeleteValues(mResolver, path,
                        ".emptyshow");
            }
        } else {
            LOG.d("handleMessage MSG_DELETE_EXTERNAL_VALUES has error mResolver is null");
        }
    }

    /**
     * Builds one statement per non-empty list, with a "?" per entry: three ids give "_id IN (
     * ?,?,? )". Rows in filesIdArr are kept but get media_type 0, while rows in dataArr are
     * deleted by _data and rows in idArr by _id.
     */
    private void deleteExternalFile(ArrayList<String> filesIdArr, ArrayList<String> dataArr, ArrayList<String> idArr) {
        if (filesIdArr.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("media_type", 0);
            int ret = GalleryDatabaseUtils.update(mResolver, EXTERNAL_FILE_URI_SKIP_DELETE_FILE, values, "_id"
                    + " IN ( " + TextUtils.join(",", Collections.nCopies(filesIdArr.size(), "?")) + " )",
                    filesIdArr.toArray(new String[0]));
            LOG.d("update media_type to 0 , size : " + filesIdArr.size() + "; ret : " + ret);
        }
        if (dataArr.size() > 0) {
            int ret = GalleryDatabaseUtils.delete(mResolver, EXTERNAL_FILE_URI_SKIP_DELETE_FILE,
                    "_data"
                    + " IN ( " + TextUtils.join(",", Collections.nCopies(dataArr.size(), "?")) + " )",
                    dataArr.toArray(new String[0]));
            LOG.d("deleteExternalFile for dataArr ret : " + ret);
        }
        if (idArr.size() > 0) {
            int ret = GalleryDatabaseUtils.delete(mResolver, EXTERNAL_FILE_URI_SKIP_DELETE_FILE,
                    "_id"
                    + " IN ( " + TextUtils.join(",", Collections.nCopies(idArr.size(), "?")) + " )",
                    idArr.toArray(new String[0]));
            LOG.d("deleteExternalFile for idArr ret : " + ret);
        }
    }

    /**
     * Adopts the given resolver only if none is set yet. A true result means a message was posted
     * for a non-empty path, not that the deletion has run.
     */
    boolean deleteExtraFileAndDeleteValues(ContentResolver resolver, String path) {
        if (mResolver == null && resolver != null) {
            mResolver = resolver;
        }
        if (mResolver != null && !TextUtils.isEmpty(path)) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DELETE_EXTERNAL_VALUES, path));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts with filesId -1, an empty uniqueId, the UNSPECIFIED filter and HDC id 0. Unless a
     * setter changes them, getDeleteData treats the files id as absent and no HDC update is
     * queued.
     */
    static class Item {
        private int id;
        private String path;
        private int filesId;
        private String uniqueId;
        private AlbumFilterType albumFilterType = AlbumFilterType.UNSPECIFIED;
        private int hdcLocalMediaId;

        Item(int id, String path) {
            this.id = id;
            this.path = path;
            this.filesId = INVALID_VALUE;
            this.uniqueId = "";
        }

        void setFilesId(int filesId) {
            this.filesId = filesId;
        }

        void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        void setHdcLocalMediaId(int localMediaId) {
            this.hdcLocalMediaId = localMediaId;
        }

        void setAlbumFilterType(AlbumFilterType type) {
            this.albumFilterType = type;
        }

        public int getFilesId() {
            return filesId;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public int getId() {
            return id;
        }

        public int getHdcLocalMediaId() {
            return hdcLocalMediaId;
        }

        public AlbumFilterType getAlbumFilterType() {
            return albumFilterType;
        }
    }
}
