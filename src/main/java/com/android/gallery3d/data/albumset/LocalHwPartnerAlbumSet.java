/*
 * Keeps a list of albums built from media-store buckets. It loads them on a thread pool and, in
 * the "hwpartner" display mode, regroups them into partner album sets headed by title entries.
 * reload() checks the two notifiers and submits an AlbumsLoader. onFutureDone() parks the result
 * in mLoadBuffer and posts notifyContentChanged() to the main thread. The next reload() then
 * adopts the buffer into mAlbums, reloads each child, regroups if needed and bumps the data
 * version. All shared state is read and written inside methods synchronized on this instance.
 */
package com.android.gallery3d.data.albumset;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.BucketHelper;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.ReloadNotifier;
import com.android.gallery3d.data.album.LocalAlbum;
import com.android.gallery3d.data.album.LocalHwPartnerBucketAlbum;
import com.android.gallery3d.data.album.LocalMergeAlbum;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData;
import com.huawei.gallery.hwpartnerapp.HwPartnerPath;
import com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager;
import com.huawei.gallery.util.commonutils.ComUtils;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalHwPartnerAlbumSet extends MediaSet
        implements FutureListener<ArrayList<MediaSet>> {
    private static final int DEFAULT_COLLECTION_SIZE = 20;
    private static final String TAG = LogTags.getHwPartnerTag("LocalHwPartnerAlbumSet");
    /**
     * A change at any of these three content URIs marks mNotifier dirty, and that makes the next
     * reload() start a new load.
     */
    private static final Uri[] WATCH_URIS = new Uri[]{DataUtils.EXTERNAL_FILE_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
    // Orders items by date, then by id; null items sort first.
    private static Comparator<MediaItem> sComparator = new Comparator<MediaItem>() {
        public int compare(MediaItem m1, MediaItem m2) {
            if (m1 == null || m2 == null) {
                if (m1 == m2) {
                    return 0;
                }
                return m1 != null ? 1 : -1;
            }
            long v1 = m1.getDateInMs();
            long v2 = m2.getDateInMs();
            if (v1 == v2) {
                if (m1.getId() == m2.getId()) {
                    return 0;
                }
                return ComUtils.chooseOne(m1.getId() > m2.getId(), 1, -1);
            } else if (v1 <= v2) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    private final GalleryApp mApplication;
    /**
     * The list callers see; reload() replaces it wholesale with the load buffer, and in partner
     * mode it also holds the title entries counted by mTitleAlbums.
     */
    private List<MediaSet> mAlbums = new ArrayList(DEFAULT_COLLECTION_SIZE);
    private final ChangeNotifier mNotifier;
    private final int mDisplayType;
    private final Handler mHandler;
    private boolean mIsLoading;
    /**
     * The finished result of the latest accepted load, written by onFutureDone() and consumed (set
     * back to null) by the next reload().
     */
    private ArrayList<MediaSet> mLoadBuffer;
    /**
     * onFutureDone() accepts only the future stored here, so results from cancelled or superseded
     * loads are dropped.
     */
    private Future<ArrayList<MediaSet>> mLoadTask;
    private final ReloadNotifier mReloader;
    /**
     * Replaced by the ReloadNotifier's type only when that notifier is dirty, and passed to each
     * new AlbumsLoader.
     */
    private int mReloadType = 6;
    /**
     * Number of title entries fillAlbums() inserted into mAlbums; getRealSubMediaSetCount()
     * subtracts it.
     */
    private int mTitleAlbums = 0;
    private final int mType;

    /**
     * Background job that queries bucket entries and turns each one into a MediaSet through
     * getLocalAlbum().
     */
    private class AlbumsLoader extends BaseJob<ArrayList<MediaSet>> {
        private int rtype;

        AlbumsLoader(int rtype) {
            this.rtype = rtype;
        }

        public ArrayList<MediaSet> run(ThreadPool.JobContext jc) {
            int i;
            TraceControllerUtils.beginSection("LocalHwPartnerAlbumSet$AlbumsLoader " + LocalHwPartnerAlbumSet.this.mPath);
            BucketHelper.setGalleryApp(LocalHwPartnerAlbumSet.this.mApplication);
            // OR-ing mType with -256 (0xFFFFFF00) filters only the low byte of rtype by mType and
            // lets every higher bit through. For example, with mType 6 and rtype 16384|1 the
            // result is 16384, and with rtype 16384|6 the result is 16390.
            List<BucketHelper.BucketEntry> buckets = BucketHelper.loadBucketEntries(jc, LocalHwPartnerAlbumSet.this.mApplication.getContentResolver(), (LocalHwPartnerAlbumSet.this.mType | -256) & this.rtype, LocalHwPartnerAlbumSet.this.mDisplayType);
            // A cancelled job returns null, which onFutureDone() turns into an empty list; the
            // trace section is closed first so begin and end stay balanced.
            if (jc == null || jc.isCancelled()) {
                TraceControllerUtils.endSection();
                return null;
            }
            // When bit 16384 of rtype is set, i becomes 0 and buckets with a media count of zero
            // are skipped; otherwise every bucket is kept.
            if ((this.rtype & 16384) == 0) {
                i = 1;
            } else {
                i = 0;
            }
            List<MediaSet> albums = new ArrayList(DEFAULT_COLLECTION_SIZE);
            DataManager dataManager = LocalHwPartnerAlbumSet.this.mApplication.getDataManager();
            if (!buckets.isEmpty()) {
                for (BucketHelper.BucketEntry entry : buckets) {
                    MediaSet album = LocalHwPartnerAlbumSet.this.getLocalAlbum(dataManager, LocalHwPartnerAlbumSet.this.mType, LocalHwPartnerAlbumSet.this.mPath, entry.getBucketId(), entry.getBucketName());
                    // Hidden state and bucket path are set on every load, so an album reused from
                    // the cache also gets current values.
                    album.setHidden(entry.isHidden());
                    album.setBucketPath(entry.getBucketPath());
                    if (!(i == 0 && entry.getMediaCount() == 0)) {
                        albums.add(album);
                    }
                }
            }
            TraceControllerUtils.endSection();
            return ComUtils.asArrayList(albums);
        }

        public String workContent() {
            return "reload albums see type: " + this.rtype;
        }
    }

    public LocalHwPartnerAlbumSet(Path path, GalleryApp application) {
        super(path, MediaSet.nextVersionNumber());
        this.mApplication = application;
        if (this.mApplication != null) {
            this.mHandler = new Handler(this.mApplication.getMainLooper());
        } else {
            this.mHandler = new Handler(Looper.getMainLooper());
        }
        // Type and display type are parsed from the path once and stay fixed for the life of the
        // set.
        this.mType = getTypeFromPath(path);
        this.mDisplayType = getDisplayTypeFromPath(path);
        this.mNotifier = new ChangeNotifier((MediaSet) this, WATCH_URIS, application);
        this.mReloader = new ReloadNotifier(this, ConstantUtils.RELOAD_URI_ALBUMSET, application);
    }

    /**
     * Requires more than two path segments and parses the second one; shorter paths log an error
     * and fall back to 1.
     */
    private int getTypeFromPath(Path path) {
        String[] names = path.split();
        if (names.length > 2) {
            return getTypeFromString(names[1]);
        }
        GalleryLog.error(TAG, "getTypeFromPath() name.length<2 error! path=" + path.toString());
        return 1;
    }

    /**
     * Only a third segment equal to "hwpartner" gives 25, which is the value reload() checks
     * before regrouping into partner sets; anything else gives 23.
     */
    private int getDisplayTypeFromPath(Path path) {
        String[] names = path.split();
        if (names.length < 3 || !"hwpartner".equals(names[2])) {
            return 23;
        }
        return 25;
    }

    /**
     * An out-of-range index gives an empty Optional rather than throwing; in partner mode the
     * result may be a title entry.
     */
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        if (index >= 0) {
            if (index < this.mAlbums.size()) {
                return Optional.ofNullable(this.mAlbums.get(index));
            }
        }
        return Optional.empty();
    }

    public synchronized int getSubMediaSetCount() {
        return this.mAlbums.size();
    }

    public synchronized int getRealSubMediaSetCount() {
        int count;
        // Clamped to zero so the title entries can never make the count negative.
        count = this.mAlbums.size() - this.mTitleAlbums;
        return ComUtils.chooseOne(count > 0, count, 0);
    }

    /**
     * With no partner root path the set is emptied. Otherwise the steps must run in this order:
     * grouping reads the raw bucket paths, decoration renames within each group, and fillAlbums()
     * rebuilds mAlbums from the groups.
     */
    private void constructHwPartnerAlbums() {
        if (TextUtils.isEmpty(HwPartnerPath.getInstance().getRootPath())) {
            this.mAlbums.clear();
            this.mTitleAlbums = 0;
            return;
        }
        HwPartnerPath.getInstance().initAlbumSetDataList(ComUtils.asArrayList(this.mAlbums));
        CopyOnWriteArrayList<HwPartnerAlbumSetData> list = HwPartnerPath.getInstance().getAlbumSetDataList();
        groupHwPartnerAlbums(list);
        decorateAlbums(list);
        fillAlbums(list);
    }

    /**
     * Each album goes to the first group whose set path is a prefix of its bucket path, so the
     * order of the list decides ties. An album that matches no group is not placed, and
     * fillAlbums() then leaves it out of mAlbums.
     */
    private void groupHwPartnerAlbums(List<HwPartnerAlbumSetData> list) {
        int size = this.mAlbums.size();
        for (int i = 0; i < size; i++) {
            MediaSet album = this.mAlbums.get(i);
            for (HwPartnerAlbumSetData data : list) {
                if (album.getBucketPath().startsWith(data.getAlbumSetPath())) {
                    data.getAlbums().add(album);
                    break;
                }
            }
        }
    }

    /**
     * Non-root groups get Camera/Screenshots merging, localized special names, and the "other"
     * label for an album whose bucket is the set's own folder. Every group, the root one included,
     * then gets duplicate names numbered.
     */
    private void decorateAlbums(List<HwPartnerAlbumSetData> list) {
        for (HwPartnerAlbumSetData albumSetData : list) {
            if (!albumSetData.isRootAlbumSet()) {
                mergeSameNameAlbum(albumSetData.getAlbums(), "Camera", "Screenshots");
                for (MediaSet album : albumSetData.getAlbums()) {
                    decorateSpecialAlbumName(album);
                    if (album.getBucketPath().equals(albumSetData.getAlbumSetPath())) {
                        album.setName(this.mApplication.getResources().getString(R.string.other_album));
                    }
                }
            }
            decorateSameNameAlbum(albumSetData.getAlbums());
        }
    }

    /**
     * For each keyword, two or more matching albums are removed and replaced by one merged album
     * at the first match's index. That index never exceeds the shrunken size, because only
     * non-matching albums come before it. Example: [A, camera, B, Camera] becomes [A, merged, B].
     */
    private void mergeSameNameAlbum(List<MediaSet> albums, String... keywords) {
        List<MediaSet> sameNameAlbums = new ArrayList(DEFAULT_COLLECTION_SIZE);
        int firstIndex = -1;
        for (String name : keywords) {
            sameNameAlbums.clear();
            int size = albums.size();
            for (int i = 0; i < size; i++) {
                MediaSet album = albums.get(i);
                // Matches on the bucket display name, so it still works before
                // decorateSpecialAlbumName() changes the visible name.
                if (name.equalsIgnoreCase(album.getBucketDisplayName())) {
                    sameNameAlbums.add(album);
                    if (sameNameAlbums.size() == 1) {
                        firstIndex = i;
                    }
                }
            }
            if (sameNameAlbums.size() > 1) {
                for (MediaSet sameNameAlbum : sameNameAlbums) {
                    albums.remove(sameNameAlbum);
                }
                DataManager dataManager = this.mApplication.getDataManager();
                albums.add(firstIndex, getLocalMergeAlbum(dataManager, sameNameAlbums.get(0).getPath(), name, sameNameAlbums.get(0).getBucketId(), sameNameAlbums.toArray(new MediaSet[0])));
            }
        }
    }

    /**
     * Locks the Path object while it checks and creates. A MediaSet already registered at the
     * keyword child path is returned as is; otherwise a new merge album is built over the given
     * sets, ordered by sComparator.
     */
    private MediaSet getLocalMergeAlbum(DataManager dataManager, Path parentPath, String albumName, int bucketId, MediaSet[] mediaSets) {
        Path path = parentPath.getChild(albumName);
        synchronized (path) {
            MediaObject object = dataManager.peekMediaObject(path).orElse(null);
            if (object instanceof MediaSet) {
                MediaSet mediaSet = (MediaSet) object;
                return mediaSet;
            }
            LocalMergeAlbum localMergeAlbum = new LocalMergeAlbum(path, sComparator, mediaSets, bucketId, false);
            return localMergeAlbum;
        }
    }

    /**
     * Compares the current name case-insensitively and swaps in the localized resource string.
     */
    private void decorateSpecialAlbumName(MediaSet album) {
        if ("Camera".equalsIgnoreCase(album.getName())) {
            album.setName(this.mApplication.getResources().getString(R.string.camera));
        } else if ("Screenshots".equalsIgnoreCase(album.getName())) {
            album.setName(this.mApplication.getResources().getString(R.string.screenshots));
        } else {
            GalleryLog.verbose(TAG, "album neither camera nor screenshot");
        }
    }

    /**
     * Walks from the end, and every earlier album with the same name gets a suffix " n" with n
     * rising, so the last occurrence keeps the plain name. A candidate that clashes with any name
     * in the list bumps n and rescans. Example: [X, X, X] becomes [X 2, X 1, X].
     */
    private void decorateSameNameAlbum(List<MediaSet> albums) {
        int nSize = albums.size();
        Set<MediaSet> nameAlbums = new HashSet(DEFAULT_COLLECTION_SIZE);
        for (int i = nSize - 1; i >= 0; i--) {
            if (!nameAlbums.contains(albums.get(i))) {
                int index = 0;
                int j = i - 1;
                while (j >= 0) {
                    if (albums.get(i).getName().equals(albums.get(j).getName())) {
                        index++;
                        String newName = albums.get(j).getName() + " " + index;
                        int k = nSize - 1;
                        while (k >= 0) {
                            if (newName.equals(albums.get(k).getName())) {
                                index++;
                                newName = albums.get(j).getName() + " " + index;
                                // Setting k to nSize before the decrement restarts the clash scan
                                // over the whole list for the new candidate.
                                k = nSize;
                            }
                            k--;
                        }
                        albums.get(j).setName(newName);
                        nameAlbums.add(albums.get(j));
                    }
                    j--;
                }
            }
        }
    }

    /**
     * Rebuilds mAlbums group by group; each group whose size() is positive gets the "myalbum"
     * divider set at its head, and each divider is counted as a title entry.
     */
    private void fillAlbums(List<HwPartnerAlbumSetData> list) {
        this.mTitleAlbums = 0;
        this.mAlbums.clear();
        for (HwPartnerAlbumSetData albumSetData : list) {
            if (albumSetData.size() > 0) {
                albumSetData.getAlbums().add(0, this.mApplication.getDataManager().getMediaSet("/virtual/guide/divide/myalbum").orElse(null));
                this.mAlbums.addAll(albumSetData.getAlbums());
                this.mTitleAlbums++;
            }
        }
    }

    public String getName() {
        return HwPartnerStorageManager.getInstance().getDescription();
    }

    /**
     * Reuses the MediaSet cached at the bucket-id child path. Otherwise it clears the path's
     * object and creates an album for type 2, 4 or 6; any other type throws
     * IllegalArgumentException.
     */
    private MediaSet getLocalAlbum(DataManager manager, int type, Path parent, int id, String name) {
        MediaSet mediaSet;
        Path path = parent.getChild(id);
        synchronized (path) {
            MediaObject object = manager.peekMediaObject(path).orElse(null);
            if (object instanceof MediaSet) {
                mediaSet = (MediaSet) object;
                return mediaSet;
            }
            path.clearObject();
            switch (type) {
                case 2:
                    mediaSet = new LocalAlbum(path, this.mApplication, id, true, name);
                    break;
                case 4:
                    mediaSet = new LocalAlbum(path, this.mApplication, id, false, name);
                    break;
                case 6:
                    mediaSet = new LocalHwPartnerBucketAlbum(path, this.mApplication, id, name);
                    break;
                default:
                    throw new IllegalArgumentException(String.valueOf(type));
            }
            return mediaSet;
        }
    }

    public synchronized boolean isLoading() {
        return this.mIsLoading;
    }

    /**
     * Called under the same lock as onFutureDone(), so the task submitted here cannot fill
     * mLoadBuffer during this call; the buffer adopted below always comes from an earlier load.
     * With no buffer the old data version is returned unchanged.
     */
    public synchronized long reload() {
        boolean isReloadDirty = this.mReloader.isDirty();
        int oldReloadType = this.mReloadType;
        if (isReloadDirty) {
            this.mReloadType = this.mReloader.getReloadType();
        }
        boolean isNotifierDirty = this.mNotifier.isDirty();
        if (isNotifierDirty || isReloadDirty) {
            if (this.mLoadTask != null) {
                this.mLoadTask.cancel();
            }
            // Reload-type switches are detected here, after the new type has been copied from the
            // ReloadNotifier.
            boolean isTypeChanged = oldReloadType != this.mReloadType;
            this.mIsLoading = true;
            TraceControllerUtils.printDebugInfo("submit AlbumsLoader " + this.mPath);
            this.mLoadTask = this.mApplication.getThreadPool().submit(new AlbumsLoader(this.mReloadType), this, 4);
            // Albums loaded for the previous reload type are no longer valid.
            if (isTypeChanged) {
                this.mLoadBuffer = null;
                this.mAlbums.clear();
            }
        }
        List<MediaSet> loadBuffer = this.mLoadBuffer;
        if (loadBuffer != null) {
            this.mAlbums = loadBuffer;
            this.mLoadBuffer = null;
            int size = loadBuffer.size();
            for (int i = 0; i < size; i++) {
                // Each child is refreshed before any partner regrouping, which reads their names
                // and bucket paths.
                this.mAlbums.get(i).reload();
            }
            if (this.mDisplayType == 25 && this.mAlbums.size() > 0) {
                constructHwPartnerAlbums();
            }
            // A new version number tells observers that the list changed.
            this.mDataVersion = MediaSet.nextVersionNumber();
        }
        return this.mDataVersion;
    }

    /**
     * Runs when a load finishes. A null result is stored as an empty list, so the next reload()
     * still replaces the albums. The content change is posted to the main-looper handler so
     * observers run there.
     */
    public synchronized void onFutureDone(Future<ArrayList<MediaSet>> future) {
        if (future != null) {
            if (this.mLoadTask == future) {
                this.mLoadBuffer = (ArrayList) future.get();
                this.mIsLoading = false;
                if (this.mLoadBuffer == null) {
                    this.mLoadBuffer = new ArrayList(DEFAULT_COLLECTION_SIZE);
                }
                this.mHandler.post(new Runnable() {
                    public void run() {
                        LocalHwPartnerAlbumSet.this.notifyContentChanged();
                    }
                });
            }
        }
    }

    public boolean isSupportSelected() {
        return false;
    }
}
