/*
 * Loads the device's media buckets as album media sets on a background job and, for display type
 * 25, regroups them into partner album-set groups with merged, renamed and divider-headed entries.
 * reload() polls two notifiers and, when either is dirty, cancels any pending AlbumsLoader and
 * submits a new one. onFutureDone stores the result in mLoadBuffer and posts notifyContentChanged
 * to the main thread. The next reload() swaps that buffer into mAlbums, reloads each child,
 * optionally regroups, and bumps the data version. mAlbums, mLoadBuffer, mLoadTask and mIsLoading
 * are shared across threads and guarded by this object's lock.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData;
import com.huawei.gallery.hwpartnerapp.HwPartnerPath;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.util.ComUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalHwPartnerAlbumSet extends MediaSet implements FutureListener<ArrayList<MediaSet>> {

    private static final String TAG = LogTags.getHwPartnerTag("LocalHwPartnerAlbumSet");
    /**
     * Orders items by getDateInMs ascending, breaking ties by id ascending, and puts a null before
     * any non-null item; for example, equal dates of 1000 with ids 5 and 3 compare as 1.
     */
    private static Comparator<MediaItem> sComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem item, MediaItem item2) {
            if (item == null || item2 == null) {
                return item == item2 ? 0 : ((item != null) ? 1 : -1);
            }
            long dateInMs = item.getDateInMs();
            long dateInMs2 = item2.getDateInMs();
            return (dateInMs == dateInMs2) ? ((item.getId() == item2.getId()) ? 0
                    : ComUtils.chooseOne(item.getId() > item2.getId(), 1, -1))
                    : ComUtils.chooseOne(dateInMs > dateInMs2, 1, -1);
        }
    };
    private static final Uri[] WATCH_URIS;

    private final GalleryApp mApplication;
    private ArrayList<MediaSet> mLoadBuffer;
    private Future<ArrayList<MediaSet>> mLoadTask;
    private final String mName;
    private final ChangeNotifier mNotifier;
    private final ReloadNotifier mReloader;
    private final Handler mHandler;
    private final int mType;
    private final int mDisplayType;
    private boolean mIsLoading;
    private List<MediaSet> mAlbums = new ArrayList<>(20);
    /**
     * Passed to AlbumsLoader as its type mask and replaced by the reload notifier's type when that
     * notifier is dirty; a change makes reload() drop albums loaded under the old type.
     */
    private int mReloadType = 6;
    /**
     * Number of divider entries that fillAlbums inserts into mAlbums, subtracted by
     * getRealSubMediaSetCount.
     */
    private int mTitleAlbums = 0;

    public LocalHwPartnerAlbumSet(Path path, GalleryApp app) {
        super(path, nextVersionNumber());
        mApplication = app;
        // onFutureDone posts through this handler, so notifyContentChanged runs on the main
        // looper, taken from the app when there is one.
        if (mApplication != null) {
            mHandler = new Handler(mApplication.getMainLooper());
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mType = getTypeFromPath(path);
        mDisplayType = getDisplayTypeFromPath(path);
        mNotifier = new ChangeNotifier(this, WATCH_URIS, app);
        mName = HwPartnerStorageManager.getInstance().getDescription();
        mReloader = new ReloadNotifier(this, ConstantUtils.RELOAD_URI_ALBUMSET, app);
    }

    /**
     * Uses the second path segment only when the path has more than two segments; otherwise it
     * falls back to 1, a type that getLocalAlbum rejects.
     */
    private int getTypeFromPath(Path path) {
        String[] split = path.split();
        if (split.length > 2) {
            return getTypeFromString(split[1]);
        }
        GalleryLog.e(TAG, "getTypeFromPath() name.length<2 error! path=" + path.toString());
        return 1;
    }

    private int getDisplayTypeFromPath(Path path) {
        String[] split = path.split();
        // A path with fewer than three segments, or whose third segment is not "hwpartner", gets
        // 23; only 25 enables regrouping in reload().
        return (split.length < 3 || !"hwpartner".equals(split[2])) ? 23 : 25;
    }

    public synchronized MediaSet getSubMediaSet(int index) {
        return index >= 0 && index < mAlbums.size() ? mAlbums.get(index) : null;
    }

    public synchronized int getSubMediaSetCount() {
        return mAlbums.size();
    }

    public synchronized int getRealSubMediaSetCount() {
        // Divider entries are not albums, so they are subtracted and the result is clamped at 0.
        int size = mAlbums.size() - mTitleAlbums;
        return ComUtils.chooseOne(size > 0, size, 0);
    }

    /**
     * The steps must run in this order: grouping reads mAlbums, and fillAlbums then clears and
     * rebuilds it from the groups. An empty root path leaves no groups, so both the list and the
     * divider count are reset.
     */
    private void constructHwPartnerAlbums() {
        if (TextUtils.isEmpty(HwPartnerPath.getInstance().getRootPath())) {
            mAlbums.clear();
            mTitleAlbums = 0;
            return;
        }
        HwPartnerPath.getInstance().initAlbumSetDataList(ComUtils.asArrayList(mAlbums));
        CopyOnWriteArrayList<HwPartnerAlbumSetData> albumSetDataList =
                HwPartnerPath.getInstance().getAlbumSetDataList();
        groupHwPartnerAlbums(albumSetDataList);
        decorateAlbums(albumSetDataList);
        fillAlbums(albumSetDataList);
    }

    /**
     * Each album goes into the first group, in list order, whose album-set path is a prefix of its
     * bucket path. An album that matches no group is absent once fillAlbums rebuilds mAlbums.
     */
    private void groupHwPartnerAlbums(List<HwPartnerAlbumSetData> list) {
        int size = mAlbums.size();
        for (int i = 0; i < size; i++) {
            MediaSet mediaSet = mAlbums.get(i);
            Iterator<HwPartnerAlbumSetData> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                HwPartnerAlbumSetData next = it.next();
                if (mediaSet.getBucketPath().startsWith(next.getAlbumSetPath())) {
                    next.getAlbums().add(mediaSet);
                    break;
                }
            }
        }
    }

    /**
     * Only non-root groups get Camera/Screenshots merging, localized names, and the other-album
     * name for an album whose bucket path equals the group path. Every group, the root included,
     * gets duplicate-name suffixes.
     */
    private void decorateAlbums(List<HwPartnerAlbumSetData> list) {
        for (HwPartnerAlbumSetData next : list) {
            if (!next.isRootAlbumSet()) {
                mergeSameNameAlbum(next.getAlbums(), "Camera", "Screenshots");
                for (MediaSet mediaSet : next.getAlbums()) {
                    decorateSpecialAlbumName(mediaSet);
                    if (mediaSet.getBucketPath().equals(next.getAlbumSetPath())) {
                        mediaSet.setName(mApplication.getResources()
                                .getString(R.string.other_album));
                    }
                }
            }
            decorateSameNameAlbum(next.getAlbums());
        }
    }

    /**
     * For each name, this finds albums whose bucket display name matches it case-insensitively.
     * When more than one matches, they are replaced by a single merged album at the first match's
     * index. For example, [A, camera, B, Camera] becomes [A, merged, B]: only entries at or after
     * index 1 are removed, so that index stays valid. A single match leaves the list unchanged.
     */
    private void mergeSameNameAlbum(List<MediaSet> list, String... names) {
        List<MediaSet> sameNameAlbums = new ArrayList<>(20);
        int firstIndex = -1;
        int length = names.length;
        for (int nameIndex = 0; nameIndex < length; nameIndex++) {
            String name = names[nameIndex];
            sameNameAlbums.clear();
            int size = list.size();
            for (int j = 0; j < size; j++) {
                MediaSet mediaSet = list.get(j);
                if (name.equalsIgnoreCase(mediaSet.getBucketDisplayName())) {
                    sameNameAlbums.add(mediaSet);
                    if (sameNameAlbums.size() == 1) {
                        firstIndex = j;
                    }
                }
            }
            if (sameNameAlbums.size() > 1) {
                for (MediaSet album : sameNameAlbums) {
                    list.remove(album);
                }
                list.add(firstIndex, getLocalMergeAlbum(mApplication.getDataManager(),
                        sameNameAlbums.get(0).getPath(), name, sameNameAlbums.get(0).getBucketId(),
                        sameNameAlbums.toArray(new MediaSet[0])));
            }
        }
    }

    /**
     * The merged set lives under the first album's path with the name as a child. An existing
     * media set at that path is reused; otherwise a LocalMergeAlbum that sorts with sComparator is
     * created.
     */
    private MediaSet getLocalMergeAlbum(DataManager dataManager, Path path, String name, int bucketId,
                                        MediaSet[] sets) {
        Path child = path.getChild(name);
        synchronized (child) {
            Object peekMediaObject = dataManager.peekMediaObject(child);
            if (peekMediaObject instanceof MediaSet) {
                return (MediaSet) peekMediaObject;
            }
            return new LocalMergeAlbum(child, sComparator, sets, bucketId, false);
        }
    }

    private void decorateSpecialAlbumName(MediaSet mediaSet) {
        if ("Camera".equalsIgnoreCase(mediaSet.getName())) {
            mediaSet.setName(mApplication.getResources().getString(R.string.camera));
        } else if ("Screenshots".equalsIgnoreCase(mediaSet.getName())) {
            mediaSet.setName(mApplication.getResources().getString(R.string.screenshots));
        } else {
            GalleryLog.v(TAG, "album neither camera nor screenshot");
        }
    }

    /**
     * Scans from the end of the list, so the last album with a given name keeps it and earlier
     * duplicates get " n" suffixes. For example, [X, X, X] becomes [X 2, X 1, X]. The renamed set
     * stops an already-suffixed album from starting its own pass.
     */
    private void decorateSameNameAlbum(List<MediaSet> list) {
        int size = list.size();
        Set<MediaSet> renamed = new HashSet<>(20);
        for (int index = size - 1; index >= 0; index--) {
            if (!renamed.contains(list.get(index))) {
                int suffix = 0;
                for (int other = index - 1; other >= 0; other--) {
                    if (list.get(index).getName().equals(list.get(other).getName())) {
                        suffix++;
                        String name = list.get(other).getName();
                        StringBuilder sb = new StringBuilder();
                        sb.append(name).append(" ").append(suffix);
                        String newName = sb.toString();
                        // restart the scan whenever the candidate name is already taken
                        int check = size - 1;
                        while (check >= 0) {
                            if (newName.equals(list.get(check).getName())) {
                                suffix++;
                                newName = list.get(other).getName() + " " + suffix;
                                // Set to size so that the decrement below restarts the check at
                                // the last element with the new candidate.
                                check = size;
                            }
                            check--;
                        }
                        list.get(other).setName(newName);
                        renamed.add(list.get(other));
                    }
                }
            }
        }
    }

    /**
     * Each group with a positive size gets the divider media set at its front before its albums
     * are appended. For example, groups of 3 and 2 albums give 7 entries, with mTitleAlbums at 2
     * and a real count of 5.
     */
    private void fillAlbums(List<HwPartnerAlbumSetData> list) {
        mTitleAlbums = 0;
        mAlbums.clear();
        for (HwPartnerAlbumSetData next : list) {
            if (next.size() > 0) {
                next.getAlbums().add(0, mApplication.getDataManager()
                        .getMediaSet("/virtual/guide/divide/myalbum"));
                mAlbums.addAll(next.getAlbums());
                mTitleAlbums++;
            }
        }
    }

    public String getName() {
        return mName;
    }

    /**
     * A media set already registered for the bucket's child path is reused. Otherwise the path's
     * object is cleared and a new set is built by type: 2 and 4 give LocalAlbum with true or
     * false, and 6 gives LocalHwPartnerBucketAlbum. Any other type throws
     * IllegalArgumentException.
     */
    private MediaSet getLocalAlbum(DataManager dataManager, int type, Path path, int bucketId,
                                   String bucketName) {
        Path child = path.getChild(bucketId);
        synchronized (child) {
            Object peekMediaObject = dataManager.peekMediaObject(child);
            if (peekMediaObject instanceof MediaSet) {
                return (MediaSet) peekMediaObject;
            }
            child.clearObject();
            switch (type) {
                case 2:
                    return new LocalAlbum(child, mApplication, bucketId, true, bucketName);
                case 4:
                    return new LocalAlbum(child, mApplication, bucketId, false, bucketName);
                case 6:
                    return new LocalHwPartnerBucketAlbum(child, mApplication, bucketId, bucketName);
                default:
                    throw new IllegalArgumentException(String.valueOf(type));
            }
        }
    }

    public synchronized boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Returns the current version unchanged unless a finished load is buffered; dirtiness alone
     * only starts a new loader.
     */
    public synchronized long reload() {
        // The reloader's dirty state is read once and reused in both checks below.
        boolean reloaderDirty = mReloader.isDirty();
        int oldReloadType = mReloadType;
        if (reloaderDirty) {
            mReloadType = mReloader.getReloadType();
        }
        if (mNotifier.isDirty() || reloaderDirty) {
            if (mLoadTask != null) {
                mLoadTask.cancel();
            }
            boolean typeChanged = oldReloadType != mReloadType;
            mIsLoading = true;
            TraceControllerUtils.printDebugInfo("submit AlbumsLoader " + mPath);
            mLoadTask = mApplication.getThreadPool().submit(new AlbumsLoader(mReloadType),
                    this, 4);
            // The new task is already submitted, but its result cannot arrive while this lock is
            // held, so clearing here only discards buffered results and albums from the previous
            // type.
            if (typeChanged) {
                mLoadBuffer = null;
                mAlbums.clear();
            }
        }
        if (mLoadBuffer != null) {
            mAlbums = mLoadBuffer;
            mLoadBuffer = null;
            int size = mAlbums.size();
            for (int i = 0; i < size; i++) {
                mAlbums.get(i).reload();
            }
            // Regrouping runs after each child's reload() and only for display type 25 with at
            // least one album.
            if (mDisplayType == 25 && mAlbums.size() > 0) {
                constructHwPartnerAlbums();
            }
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    public synchronized void onFutureDone(Future<ArrayList<MediaSet>> future) {
        // Results from a task that is no longer mLoadTask, such as one cancelled by reload(), are
        // ignored. A null result becomes an empty list, so the next reload() still swaps in and
        // clears the albums.
        if (future != null && mLoadTask == future) {
            mLoadBuffer = future.get();
            mIsLoading = false;
            if (mLoadBuffer == null) {
                mLoadBuffer = new ArrayList<>(20);
            }
            mHandler.post(new Runnable() {
                public void run() {
                    notifyContentChanged();
                }
            });
        }
    }

    static {
        WATCH_URIS = new Uri[] { GalleryUtils.EXTERNAL_FILE_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI };
    }

    /**
     * Captures the reload type when it is submitted, so a later change to mReloadType does not
     * affect a job that is already running.
     */
    private class AlbumsLoader extends BaseJob<ArrayList<MediaSet>> {

        private int rtype;

        AlbumsLoader(int rtype) {
            this.rtype = rtype;
        }

        public ArrayList<MediaSet> run(ThreadPool.JobContext jobContext) {
            TraceControllerUtils.beginSection(
                    "LocalHwPartnerAlbumSet$AlbumsLoader " + mPath);
            BucketHelper.setGalleryApp(mApplication);
            ContentResolver contentResolver = mApplication.getContentResolver();
            List<BucketHelper.BucketEntry> loadBucketEntries =
                    BucketHelper.loadBucketEntries(jobContext, contentResolver,
                            (mType | 0xffffff00) & rtype, mDisplayType);
            // A cancelled job returns null after the query, and onFutureDone drops that result if
            // the job is no longer current.
            if (jobContext == null || jobContext.isCancelled()) {
                TraceControllerUtils.endSection();
                return null;
            }
            // When bit 0x4000 of rtype is set, buckets with a media count of 0 are left out. Every
            // reused album still gets its hidden flag and bucket path set.
            boolean includeEmptyAlbum = (rtype & 0x4000) == 0;
            List<MediaSet> albums = new ArrayList<>(20);
            DataManager dataManager = mApplication.getDataManager();
            if (!loadBucketEntries.isEmpty()) {
                for (BucketHelper.BucketEntry next : loadBucketEntries) {
                    MediaSet localAlbum = getLocalAlbum(dataManager, mType, mPath,
                            next.getBucketId(), next.getBucketName());
                    localAlbum.setHidden(next.isHidden());
                    localAlbum.setBucketPath(next.getBucketPath());
                    if (includeEmptyAlbum || next.getMediaCount() != 0) {
                        albums.add(localAlbum);
                    }
                }
            }
            TraceControllerUtils.endSection();
            return ComUtils.asArrayList(albums);
        }

        public String workContent() {
            return "reload albums see type: " + rtype;
        }
    }
}
