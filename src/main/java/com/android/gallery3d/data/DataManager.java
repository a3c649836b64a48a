package com.android.gallery3d.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.datainterface.IRecycle;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.PasteWorker;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.exception.CreateMediaObjectException;
import com.android.gallery3d.util.exception.PathWrongfulException;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.recycle.app.CopyBatchOperation;
import com.huawei.gallery.recycle.app.MoveBatchOperation;
import com.huawei.gallery.recycle.app.PasteBatchOperation;
import com.huawei.gallery.recycle.utils.RecycleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

/**
 * Maps paths to media objects. Each path prefix ("gallery", "virtual", ...) belongs to a
 * MediaSource, registered by the application, that builds the objects of its paths; an object, once built, stays bound to its
 * Path and is handed out again while it lives. The DataManager also carries change
 * notifications: the ChangeNotifier of a media set registers the URIs it watches here, and a
 * change of one of them, from the content resolver or from notifyChange, marks the set dirty.
 */
public class DataManager {
    /**
     * Top set types of getTopSetPath: the low 16 bits carry the select type, the rest the set.
     */
    public static final int INCLUDE_SELECTION_SET = 0x180000;
    public static final int INCLUDE_PASTE_SET = 0x1000000;
    public static final int INCLUDE_UPLOAD_SET = 0x4000000;
    public static final int INCLUDE_PASTE_DIVIDE_STORAGE_SET = 0x8000000;

    private static final String TAG = LogTags.getAppTag("DataManager");
    /**
     * Paths of the gallery source's album sets; "*" stands for the select type.
     */
    private static final String ASTERISK = "*";
    private static final int SELECT_TYPE_ALL = 1;
    private static final String ALL_SELECTION_ALBUM_SET = "/gallery/album/all/selection/*";
    private static final String ALL_SELECT_NO_VIRTUAL_ALBUM_SET =
            "/gallery/album/all/selectNoVirtual/*";
    private static final String ALL_ALBUMS_AND_RECYCLE_SET =
            "/combo/{/gallery/album/all/not/sortable,/gallery/album/virtual/recycle}";
    private static final String PASTE_ALBUM_SET = "/gallery/album/paste";
    private static final String UPLOAD_ALBUM_SET = "/gallery/album/upload";
    private static final String UPLOAD_ALBUM_INCLUDE_SYNC_SWITCH_SET =
            "/gallery/album/upload/include/cloudsync";
    private static final String PEOPLE_ALBUM_SET = "/gallery/album/category/face";
    private static final String GROUP_ALBUM_SET = "/gallery/album/category/group";
    private static final int SELECT_TYPE_MASK = 0xFFFF;
    private static final String VIDEO_COVER_PATH = "/virtual/cover/item/video";
    private static final String SEQUENCE_START = "{";
    private static final String SEQUENCE_END = "}";
    private static final String KEY_PASTE_STATE = "key-pastestate";
    private static final String KEY_HIDE_FLAG = "hideFlag";
    private static final String KEY_RECYCLE_FLAG = "recycleFlag";
    private static final int PASTE_STATE_COPY = 1;
    private static final int PASTE_STATE_MOVE = 2;
    /** Types the batch listener takes: 0 recover, 1 move, 2 copy. */
    private static final int PASTE_TYPE_RECOVER = 0;
    private static final int PASTE_TYPE_MOVE = 1;
    private static final int PASTE_TYPE_COPY = 2;

    private final GalleryApp mApplication;
    private final Handler mDefaultMainHandler;
    private final LinkedHashMap<String, MediaSource> mSourceMap = new LinkedHashMap<>();
    private final HashMap<Uri, NotifyBroker> mNotifierMap = new HashMap<>();
    private final HashMap<Uri, WeakHashMap<ReloadNotifier, Object>> mReloaderMap = new HashMap<>();
    private final Object mPasteLock = new Object();
    private int mPasteState;
    private boolean mIsPasteCanceled;
    private int mLastPasteType = -1;
    private Bundle mLastPasteData;
    private PasteWorker.OnCompleteListener mPasteCompleteListener;
    private PasteWorker.OnBatchCompleteListener mBatchCompleteListener;
    private PasteBatchOperation mCopyBuffer;
    private PasteBatchOperation mMoveBuffer;

    public DataManager(GalleryApp application) {
        mApplication = application;
        mDefaultMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Registers a source for the paths starting with its prefix; null is ignored.
     */
    public void addSource(MediaSource source) {
        if (source == null) {
            return;
        }
        synchronized (mSourceMap) {
            mSourceMap.put(source.getPrefix(), source);
        }
    }

    private MediaSource getSource(Path path) {
        synchronized (mSourceMap) {
            return mSourceMap.get(path.getPrefix());
        }
    }

    /**
     * Returns the live object of the path without creating one.
     */
    public Optional<MediaObject> peekMediaObject(Path path) {
        return path == null ? Optional.empty() : Optional.ofNullable(path.getObject());
    }

    /**
     * Returns the object of the path, creating it through the path's source when it has none.
     * Empty when no source takes the prefix or the source cannot build the path.
     */
    public Optional<MediaObject> getMediaObject(Path path) {
        return getMediaObject(path, false);
    }

    /**
     * As {@link #getMediaObject(Path)}; with isQuiet a path that no source can build (such as the
     * cover of a deleted item) is not logged as a failure.
     */
    public Optional<MediaObject> getMediaObject(Path path, boolean isQuiet) {
        if (path == null) {
            return Optional.empty();
        }
        synchronized (path) {
            MediaObject object = path.getObject();
            if (object != null) {
                return Optional.of(object);
            }
            MediaSource source = getSource(path);
            if (source == null) {
                GalleryLog.warning(TAG, "cannot find media source for path: " + path);
                return Optional.empty();
            }
            try {
                return source.createMediaObject(path);
            } catch (CreateMediaObjectException e) {
                if (!isQuiet) {
                    GalleryLog.warning(TAG, "cannot create media object for " + e.toString());
                }
            } catch (RuntimeException e) {
                GalleryLog.warning(TAG, "exception in creating media object: " + path, e);
            }
            return Optional.empty();
        }
    }

    public Optional<MediaObject> getMediaObject(String path) {
        return path == null ? Optional.empty() : getMediaObject(Path.fromString(path));
    }

    public Optional<MediaSet> getMediaSet(Path path) {
        MediaObject object = getMediaObject(path).orElse(null);
        return object instanceof MediaSet ? Optional.of((MediaSet) object) : Optional.empty();
    }

    public Optional<MediaSet> getMediaSet(String path) {
        return path == null ? Optional.empty() : getMediaSet(Path.fromString(path));
    }

    /**
     * Returns the sets named in a sequence such as "{/gallery/album/x,/gallery/album/y}", leaving
     * out the entries that are no set.
     */
    public MediaSet[] getMediaSetsFromString(String segment) {
        ArrayList<MediaSet> sets = new ArrayList<>();
        try {
            for (String path : Path.splitSequence(segment)) {
                getMediaSet(path).ifPresent(sets::add);
            }
        } catch (PathWrongfulException e) {
            GalleryLog.warning(TAG, "bad media set sequence: " + e.toString());
        }
        return sets.toArray(new MediaSet[0]);
    }

    /**
     * Asks each source in turn for the path of a content URI; null when none knows it.
     */
    public Path findPathByUri(Uri uri, String type) {
        if (uri == null) {
            return null;
        }
        ArrayList<MediaSource> sources;
        synchronized (mSourceMap) {
            sources = new ArrayList<>(mSourceMap.values());
        }
        for (MediaSource source : sources) {
            Path path = source.findPathByUri(uri, type).orElse(null);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    public Optional<Path> getDefaultSetOf(Path item) {
        MediaSource source = item == null ? null : getSource(item);
        return source == null ? Optional.empty() : source.getDefaultSetOf(item);
    }

    public Optional<Uri> getContentUri(Path path) {
        MediaObject object = getMediaObject(path).orElse(null);
        return object instanceof MediaItem ? ((MediaItem) object).getContentUri()
                : Optional.empty();
    }

    public void delete(Path path) {
        getMediaObject(path).ifPresent(MediaObject::delete);
    }

    /**
     * Deletes an item with a delete flag of the menu (1 local copy, 2 cloud copy, 3 both, ...);
     * returns whether the item took the request.
     */
    public boolean delete(Path path, int deleteFlag) {
        MediaObject object = getMediaObject(path).orElse(null);
        if (object == null) {
            return false;
        }
        return object.delete(deleteFlag);
    }

    public void rotate(Path path, int degrees) {
        getMediaObject(path).ifPresent(object -> object.rotate(degrees));
    }

    public boolean rename(Path path, String newName) {
        MediaObject object = getMediaObject(path).orElse(null);
        return object != null && object.rename(newName);
    }

    public void setAsFavorite(Path path, Context context) {
        MediaObject object = getMediaObject(path).orElse(null);
        if (object instanceof MediaItem) {
            ((MediaItem) object).setAsFavorite(context);
        }
    }

    public void cancelFavorite(Path path, Context context) {
        MediaObject object = getMediaObject(path).orElse(null);
        if (object instanceof MediaItem) {
            ((MediaItem) object).cancelFavorite(context);
        }
    }

    public void moveIn(Path path) {
        getMediaObject(path).ifPresent(MediaObject::moveIn);
    }

    public void moveOut(Path path) {
        getMediaObject(path).ifPresent(MediaObject::moveOut);
    }

    /**
     * Starts a paste (copy, move, recycle, recover, hide) of the items: records its paste state
     * ("key-pastestate" of data: 1 copy, 2 move) and finds each item once. False when there is
     * nothing to paste or the job was cancelled.
     */
    public boolean initPaste(Bundle data, MenuExecutor executor, ArrayList<Path> items,
            ThreadPool.JobContext jc) {
        synchronized (mPasteLock) {
            mPasteState = data == null ? 0 : data.getInt(KEY_PASTE_STATE, 0);
            mIsPasteCanceled = false;
            mLastPasteType = -1;
            mLastPasteData = null;
        }
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (Path path : items) {
            if (jc != null && jc.isCancelled()) {
                return false;
            }
            getMediaObject(path);
        }
        return true;
    }

    /**
     * The paste state of the running paste: 1 copy, 2 move, 0 none.
     */
    public int getCurrentPasteState() {
        synchronized (mPasteLock) {
            return mPasteState;
        }
    }

    /**
     * Pastes one object as args say: an album is hidden or shown ("hideFlag"); an item of the
     * recycle bin is recovered; with "recycleFlag" an item goes to the recycle bin; otherwise it is
     * moved (paste state 2) or copied (1) to "key-targetpath". The listeners set for the paste do
     * the work where they take it.
     */
    public void paste(Path path, Bundle args, MenuExecutor executor) {
        MediaObject object = getMediaObject(path).orElse(null);
        Bundle data = args == null ? new Bundle() : args;
        PasteWorker.OnCompleteListener completeListener;
        PasteWorker.OnBatchCompleteListener batchListener;
        int pasteState;
        synchronized (mPasteLock) {
            if (object == null || mIsPasteCanceled) {
                return;
            }
            completeListener = mPasteCompleteListener;
            batchListener = mBatchCompleteListener;
            pasteState = data.getInt(KEY_PASTE_STATE, mPasteState);
        }
        Context context = mApplication.getAndroidContext();
        if (object instanceof MediaSet && data.containsKey(KEY_HIDE_FLAG)) {
            if (data.getInt(KEY_HIDE_FLAG, 0) == 1) {
                ((MediaSet) object).hide();
            } else {
                ((MediaSet) object).show();
            }
        } else if (object instanceof IRecycle) {
            if (object instanceof MediaItem && data.getInt(KEY_RECYCLE_FLAG, 0) == RecycleUtils.RECOVERY_FLAG) {
                recoverFile((MediaItem) object, data);
            }
            if (batchListener != null) {
                batchListener.onCopyFileCompleted(PASTE_TYPE_RECOVER, context, object, data);
            } else {
                ((IRecycle) object).onRecover(data);
            }
            recordPaste(PASTE_TYPE_RECOVER, data);
        } else if (data.getInt(KEY_RECYCLE_FLAG, 0) != 0) {
            // The file goes into the recycle bin first; the steps below record where it went.
            if (data.getInt(KEY_RECYCLE_FLAG, 0) == RecycleUtils.RECYCLE_FLAG) {
                RecycleUtils.recycleFileOnly(this, data, path);
            }
            if (completeListener != null && completeListener.isUseBatch(object, data)) {
                completeListener.onRecycleOperationFileFinished(context, object, data);
            } else {
                object.recycle(data);
            }
        } else if (pasteState == PASTE_STATE_MOVE || pasteState == PASTE_STATE_COPY) {
            int type = pasteState == PASTE_STATE_MOVE ? PASTE_TYPE_MOVE : PASTE_TYPE_COPY;
            if (batchListener != null) {
                batchListener.onCopyFileCompleted(type, context, object, data);
            } else if (type == PASTE_TYPE_MOVE) {
                object.cutFile(data, mMoveBuffer, path.getSuffix());
            } else {
                object.copyFile(data, mCopyBuffer, path.getSuffix());
            }
            recordPaste(type, data);
        } else {
            GalleryLog.warning(TAG, "nothing to paste for " + path);
        }
    }

    /**
     * Moves a recycled file back to its folder under "recovery_file_name" (its own name by
     * default), and records both places as recycleFileOnly does, for the recover step and a
     * rollback.
     */
    private void recoverFile(MediaItem item, Bundle data) {
        String recoverPath = RecycleUtils.getRecoverDir(item);
        File source = new File(item.getFilePath());
        if (TextUtils.isEmpty(recoverPath) || !source.exists()) {
            return;
        }
        // A file of this device comes back as its own former path, a cloud one as its album's folder.
        File dir = recoverPath.equals(((IRecycle) item).getSourcePath()) ? new File(recoverPath).getParentFile()
                : new File(recoverPath);
        File target = new File(dir, data.getString(RecycleUtils.RECOVERY_FILE_NAME, item.getName()));
        if (!dir.exists() && !dir.mkdirs() || !source.renameTo(target)) {
            GalleryLog.warning(TAG, "recover file failed: " + item.getPath());
            return;
        }
        data.putString(RecycleUtils.FILE_SOURCE, source.getPath());
        data.putString(RecycleUtils.FILE_RENAMETO, target.getPath());
    }

    private void recordPaste(int type, Bundle data) {
        synchronized (mPasteLock) {
            mLastPasteType = type;
            mLastPasteData = data;
        }
    }

    /**
     * Ends the paste: the batch listener scans the target folder of the last paste.
     */
    public void onPasteComplete(MenuExecutor executor) {
        PasteWorker.OnBatchCompleteListener batchListener;
        int type;
        Bundle data;
        synchronized (mPasteLock) {
            batchListener = mBatchCompleteListener;
            type = mLastPasteType;
            data = mLastPasteData;
            mPasteState = 0;
            mLastPasteType = -1;
            mLastPasteData = null;
        }
        if (batchListener != null && type != -1) {
            batchListener.onNotifyScanFolder(type, mApplication.getAndroidContext(), data);
        }
    }

    /**
     * Stops the running paste: the items not pasted yet are left where they are.
     */
    public void onPasteCanceled(Bundle data, MenuExecutor executor) {
        synchronized (mPasteLock) {
            mIsPasteCanceled = true;
        }
        GalleryLog.info(TAG, "paste canceled");
    }

    public void setPasteCompleteListener(PasteWorker.OnCompleteListener listener) {
        synchronized (mPasteLock) {
            mPasteCompleteListener = listener;
        }
    }

    public void setBatchCompleteListener(PasteWorker.OnBatchCompleteListener listener) {
        synchronized (mPasteLock) {
            mBatchCompleteListener = listener;
        }
    }

    /**
     * Opens the buffers that write the rows of copied and moved files in batches.
     */
    public void initPasteBuffer() {
        synchronized (mPasteLock) {
            mCopyBuffer = new CopyBatchOperation();
            mMoveBuffer = new MoveBatchOperation();
        }
    }

    public void releasePasteBuffer() {
        synchronized (mPasteLock) {
            mCopyBuffer = null;
            mMoveBuffer = null;
        }
    }

    /**
     * Takes an item out of the story album with the given story id.
     */
    public void removeFromStoryAlbum(Path path, String storyId) {
        MediaObject object = getMediaObject(path).orElse(null);
        if (!(object instanceof MediaItem)) {
            return;
        }
        Context context = mApplication.getAndroidContext();
        StoryAlbumFeatureWrapper story = StoryAlbumFeatureWrapper.getInstanceInAppProcess(context);
        int storyType = story.queryStoryAlbumType(storyId, context.getContentResolver());
        story.removeStoryAlbumFile(storyType, String.valueOf(((MediaItem) object).getId()),
                context.getContentResolver());
    }

    /**
     * Returns the path of a top-level set; see INCLUDE_SELECTION_SET and the other types.
     */
    public String getTopSetPath(int typeBits) {
        int selectType = typeBits & SELECT_TYPE_MASK;
        int set = typeBits & ~SELECT_TYPE_MASK;
        switch (set) {
            case INCLUDE_SELECTION_SET:
                return getAllSeletionPath(selectType == 0 ? SELECT_TYPE_ALL : selectType);
            case INCLUDE_PASTE_SET:
            case INCLUDE_PASTE_DIVIDE_STORAGE_SET:
                return PASTE_ALBUM_SET;
            case INCLUDE_UPLOAD_SET:
                return UPLOAD_ALBUM_SET;
            default:
                throw new IllegalArgumentException("unknown top set type: " + typeBits);
        }
    }

    public static String getAllSeletionPath(int selectType) {
        return ALL_SELECTION_ALBUM_SET.replace(ASTERISK, String.valueOf(selectType));
    }

    public static String getAllSeletNoVirtualPath(int selectType) {
        return ALL_SELECT_NO_VIRTUAL_ALBUM_SET.replace(ASTERISK, String.valueOf(selectType));
    }

    /**
     * The album list of the albums tab, its other albums in one entry, then the recycle bin, as
     * Path.toString gives it.
     */
    public static String getAllGalleryMediaSetPath() {
        return Path.fromString(ALL_ALBUMS_AND_RECYCLE_SET).toString();
    }

    /**
     * The album list shown on TV, which lists the albums of the select type without sorting.
     */
    public static String getAllTvGalleryMediaSetPath(int selectType) {
        return getAllSeletionPath(selectType);
    }

    public static String getUploadAlbumSetPathWithSwitch() {
        return UPLOAD_ALBUM_INCLUDE_SYNC_SWITCH_SET;
    }

    public static String getPeopleAlbumSetPath() {
        return PEOPLE_ALBUM_SET;
    }

    public static String getGroupAlbumSetPath() {
        return GROUP_ALBUM_SET;
    }

    /**
     * The people albums without the one named excludeTag; selectType 1 lists them for moving
     * photos, 2 for merging albums.
     */
    public static String getExcludePeopleAlbumSetPath(String excludeTag, int selectType) {
        return Path.fromString(PEOPLE_ALBUM_SET)
                .getChild("exclude").getChild(excludeTag).getChild(selectType).toString();
    }

    /**
     * The cover of a video in a story group: "/virtual/cover/item/video/{videoPath}/groupId".
     */
    public static Path getVideoCoverPath(Path videoPath, int groupId) {
        return Path.fromString(VIDEO_COVER_PATH)
                .getChild(SEQUENCE_START + videoPath + SEQUENCE_END).getChild(groupId);
    }

    public void registerChangeNotifier(Uri uri, ChangeNotifier notifier) {
        NotifyBroker broker;
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker(mDefaultMainHandler);
                try {
                    mApplication.getContentResolver().registerContentObserver(uri, true, broker);
                } catch (SecurityException e) {
                    GalleryLog.warning(TAG, "cannot watch " + uri + ": " + e.getMessage());
                }
                mNotifierMap.put(uri, broker);
            }
        }
        broker.registerNotifier(notifier);
    }

    public void registerReloadNotifier(Uri uri, ReloadNotifier notifier) {
        synchronized (mReloaderMap) {
            WeakHashMap<ReloadNotifier, Object> reloaders = mReloaderMap.get(uri);
            if (reloaders == null) {
                reloaders = new WeakHashMap<>();
                mReloaderMap.put(uri, reloaders);
            }
            reloaders.put(notifier, null);
        }
    }

    /**
     * Tells the sets that watch the URI that it changed, without a change in the provider.
     */
    public void notifyChange(Uri uri) {
        NotifyBroker broker;
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
        }
        if (broker != null) {
            broker.onChange(false);
        }
    }

    /**
     * Tells every watching set that its content changed.
     */
    public void notifyChange() {
        ArrayList<NotifyBroker> brokers;
        synchronized (mNotifierMap) {
            brokers = new ArrayList<>(mNotifierMap.values());
        }
        for (NotifyBroker broker : brokers) {
            broker.onChange(false);
        }
    }

    /**
     * Asks the sets registered for the reload URI to reload with the given reload type.
     */
    public void notifyReload(Uri uri, int reloadType) {
        ArrayList<ReloadNotifier> reloaders;
        synchronized (mReloaderMap) {
            WeakHashMap<ReloadNotifier, Object> map = mReloaderMap.get(uri);
            if (map == null) {
                return;
            }
            reloaders = new ArrayList<>(map.keySet());
        }
        for (ReloadNotifier reloader : reloaders) {
            if (reloader != null) {
                reloader.onReload(reloadType);
            }
        }
    }

    /**
     * Tells the sets that watch the media store that local files were deleted.
     */
    public void broadcastLocalDeletion() {
        ArrayList<NotifyBroker> brokers = new ArrayList<>();
        synchronized (mNotifierMap) {
            for (Map.Entry<Uri, NotifyBroker> entry : mNotifierMap.entrySet()) {
                if (MediaStore.AUTHORITY.equals(entry.getKey().getAuthority())) {
                    brokers.add(entry.getValue());
                }
            }
        }
        for (NotifyBroker broker : brokers) {
            broker.onChange(false);
        }
    }

    /**
     * Passes a change of one URI on to all the notifiers that watch it.
     */
    private static class NotifyBroker extends ContentObserver {
        private final WeakHashMap<ChangeNotifier, Object> mNotifiers = new WeakHashMap<>();

        NotifyBroker(Handler handler) {
            super(handler);
        }

        synchronized void registerNotifier(ChangeNotifier notifier) {
            mNotifiers.put(notifier, null);
        }

        @Override
        public void onChange(boolean selfChange) {
            ArrayList<ChangeNotifier> notifiers;
            synchronized (this) {
                notifiers = new ArrayList<>(mNotifiers.keySet());
            }
            for (ChangeNotifier notifier : notifiers) {
                if (notifier != null) {
                    notifier.onChange(selfChange);
                }
            }
        }
    }
}
