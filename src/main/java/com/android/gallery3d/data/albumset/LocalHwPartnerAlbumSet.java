package com.android.gallery3d.data.albumset;

import com.android.gallery3d.R;

import java.util.ArrayList;

/**
 * Album set that loads local buckets on a worker thread and receives the result through
 * onFutureDone. With display type 25 it regroups the buckets into partner album sets, each
 * preceded by a title entry.
 */
public class LocalHwPartnerAlbumSet extends com.android.gallery3d.data.MediaSet
        implements com.android.gallery3d.util.FutureListener<ArrayList<com.android.gallery3d.data.MediaSet>> {
    private static final int DEFAULT_COLLECTION_SIZE = 20;
    private static final java.lang.String TAG = com.android.gallery3d.util.LogTags.getHwPartnerTag("LocalHwPartnerAlbumSet");
    /**
     * A change under any of these three URIs marks mNotifier dirty, so the next reload() starts a
     * new load.
     */
    private static final android.net.Uri[] WATCH_URIS = new android.net.Uri[]{com.huawei.util.DataUtils.EXTERNAL_FILE_URI, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
    // Orders items by date, then by id; null items sort first.
    private static java.util.Comparator<com.android.gallery3d.data.MediaItem> sComparator = new java.util.Comparator<com.android.gallery3d.data.MediaItem>() {
        public int compare(com.android.gallery3d.data.MediaItem m1, com.android.gallery3d.data.MediaItem m2) {
            if (m1 == null || m2 == null) {
                if (m1 == m2) {
                    return 0;
                }
                return m1 != null ? 1 : -1;
            }
            long v1 = (long) m1.getDateInMs();
            long v2 = (long) m2.getDateInMs();
            if (v1 == v2) {
                if (m1.getId() == m2.getId()) {
                    return 0;
                }
                // With equal dates, the larger id sorts later.
                return com.huawei.gallery.util.commonutils.ComUtils.chooseOne(m1.getId() > m2.getId(), 1, -1);
            } else if (v1 <= v2) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    private final com.android.gallery3d.app.GalleryApp mApplication;
    private java.util.List<com.android.gallery3d.data.MediaSet> mAlbums = new java.util.ArrayList(20);
    private final com.android.gallery3d.data.ChangeNotifier mNotifier;
    private final int mDisplayType;
    private final android.os.Handler mHandler;
    private boolean mIsLoading;
    private ArrayList<com.android.gallery3d.data.MediaSet> mLoadBuffer;
    private com.android.gallery3d.util.Future<ArrayList<com.android.gallery3d.data.MediaSet>> mLoadTask;
    private final com.android.gallery3d.data.ReloadNotifier mReloader;
    /**
     * The initial reload type is replaced by the reloader's type whenever the reloader reports
     * dirty.
     */
    private int mReloadType = 6;
    /**
     * Counts the title entries that fillAlbums puts into mAlbums. getRealSubMediaSetCount leaves
     * them out.
     */
    private int mTitleAlbums = 0;
    private final int mType;

    private class AlbumsLoader extends com.android.gallery3d.util.BaseJob<ArrayList<com.android.gallery3d.data.MediaSet>> {
        private int rtype;

        AlbumsLoader(int rtype) {
            this.rtype = rtype;
        }

        public ArrayList<com.android.gallery3d.data.MediaSet> run(com.android.gallery3d.util.ThreadPool.JobContext jc) {
            int i;
            com.android.gallery3d.util.TraceControllerUtils.beginSection("LocalHwPartnerAlbumSet$AlbumsLoader " + com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.mPath);
            com.android.gallery3d.data.BucketHelper.setGalleryApp(com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.mApplication);
            // -256 keeps every bit of rtype above the low eight and ANDs the low eight with mType.
            // For example, mType 2 and rtype 16384|6 give 16384|2.
            java.util.List<com.android.gallery3d.data.BucketHelper.BucketEntry> buckets = com.android.gallery3d.data.BucketHelper.loadBucketEntries(jc, com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.mApplication.getContentResolver(), (com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.mType | -256) & this.rtype, com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.mDisplayType);
            // On cancel the job returns null, and onFutureDone turns that into an empty list. The
            // trace section is closed on both exits so begin and end stay paired.
            if (jc == null || jc.isCancelled()) {
                com.android.gallery3d.util.TraceControllerUtils.endSection();
                return null;
            }
            // When bit 16384 is set, i is 0 and buckets with no media are left out. Otherwise
            // every bucket is kept.
            if ((this.rtype & 16384) == 0) {
                i = 1;
            } else {
                i = 0;
            }
            java.util.List<com.android.gallery3d.data.MediaSet> albums = new java.util.ArrayList(20);
            com.android.gallery3d.data.DataManager dataManager = com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.mApplication.getDataManager();
            if (!buckets.isEmpty()) {
                for (com.android.gallery3d.data.BucketHelper.BucketEntry entry : buckets) {
                    // This reuses the cached album for the bucket if there is one. It throws for
                    // an mType other than 2, 4 or 6.
                    com.android.gallery3d.data.MediaSet album = com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.getLocalAlbum(dataManager, com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.mType, com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.mPath, entry.getBucketId(), entry.getBucketName());
                    // Hidden state and bucket path are reapplied on every load, including on
                    // cached albums.
                    album.setHidden(entry.isHidden());
                    album.setBucketPath(entry.getBucketPath());
                    if (!(i == 0 && entry.getMediaCount() == 0)) {
                        albums.add(album);
                    }
                }
            }
            com.android.gallery3d.util.TraceControllerUtils.endSection();
            return com.huawei.gallery.util.commonutils.ComUtils.asArrayList(albums);
        }

        public java.lang.String workContent() {
            return "reload albums see type: " + this.rtype;
        }
    }

    public LocalHwPartnerAlbumSet(com.android.gallery3d.data.Path path, com.android.gallery3d.app.GalleryApp application) {
        super(path, com.android.gallery3d.data.MediaSet.nextVersionNumber());
        this.mApplication = application;
        if (this.mApplication != null) {
            this.mHandler = new android.os.Handler(this.mApplication.getMainLooper());
        } else {
            this.mHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        }
        this.mType = getTypeFromPath(path);
        this.mDisplayType = getDisplayTypeFromPath(path);
        this.mNotifier = new com.android.gallery3d.data.ChangeNotifier((com.android.gallery3d.data.MediaSet) this, WATCH_URIS, application);
        this.mReloader = new com.android.gallery3d.data.ReloadNotifier(this, com.android.gallery3d.util.ConstantUtils.RELOAD_URI_ALBUMSET, application);
    }

    private int getTypeFromPath(com.android.gallery3d.data.Path path) {
        java.lang.String[] names = path.split();
        // Fewer than three path segments falls back to type 1.
        if (names.length > 2) {
            return getTypeFromString(names[1]);
        }
        com.android.gallery3d.util.GalleryLog.error(TAG, "getTypeFromPath() name.length<2 error! path=" + path.toString());
        return 1;
    }

    private int getDisplayTypeFromPath(com.android.gallery3d.data.Path path) {
        java.lang.String[] names = path.split();
        // 25 turns on partner grouping in reload(). Any other path gets 23.
        if (names.length < 3 || !"hwpartner".equals(names[2])) {
            return 23;
        }
        return 25;
    }

    public synchronized java.util.Optional<com.android.gallery3d.data.MediaSet> getSubMediaSet(int index) {
        // An out-of-range index gives an empty Optional instead of throwing.
        if (index >= 0) {
            if (index < this.mAlbums.size()) {
                return java.util.Optional.ofNullable(this.mAlbums.get(index));
            }
        }
        return java.util.Optional.empty();
    }

    public synchronized int getSubMediaSetCount() {
        return this.mAlbums.size();
    }

    public synchronized int getRealSubMediaSetCount() {
        int count;
        count = this.mAlbums.size() - this.mTitleAlbums;
        // Clamped at 0 so it is never negative.
        return com.huawei.gallery.util.commonutils.ComUtils.chooseOne(count > 0, count, 0);
    }

    private void constructHwPartnerAlbums() {
        // Without a partner root path the set becomes empty.
        if (android.text.TextUtils.isEmpty(com.huawei.gallery.hwpartnerapp.HwPartnerPath.getInstance().getRootPath())) {
            this.mAlbums.clear();
            this.mTitleAlbums = 0;
            return;
        }
        com.huawei.gallery.hwpartnerapp.HwPartnerPath.getInstance().initAlbumSetDataList(com.huawei.gallery.util.commonutils.ComUtils.asArrayList(this.mAlbums));
        java.util.concurrent.CopyOnWriteArrayList<com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData> list = com.huawei.gallery.hwpartnerapp.HwPartnerPath.getInstance().getAlbumSetDataList();
        // The order matters: grouping reads mAlbums, and fillAlbums then rebuilds mAlbums from the
        // groups only.
        groupHwPartnerAlbums(list);
        decorateAlbums(list);
        fillAlbums(list);
    }

    /**
     * Each album goes to the first group whose album-set path is a plain string prefix of its
     * bucket path. Albums that match no group are absent from mAlbums after fillAlbums.
     */
    private void groupHwPartnerAlbums(java.util.List<com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData> list) {
        int size = this.mAlbums.size();
        for (int i = 0; i < size; i++) {
            com.android.gallery3d.data.MediaSet album = this.mAlbums.get(i);
            for (com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData data : list) {
                if (album.getBucketPath().startsWith(data.getAlbumSetPath())) {
                    data.getAlbums().add(album);
                    break;
                }
            }
        }
    }

    /**
     * Special names are localized before duplicate names get suffixes, so the suffixes apply to
     * the final names.
     */
    private void decorateAlbums(java.util.List<com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData> list) {
        for (com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData albumSetData : list) {
            if (!albumSetData.isRootAlbumSet()) {
                mergeSameNameAlbum(albumSetData.getAlbums(), "Camera", "Screenshots");
                for (com.android.gallery3d.data.MediaSet album : albumSetData.getAlbums()) {
                    decorateSpecialAlbumName(album);
                    // A bucket whose path equals the set's own path holds files directly in that
                    // folder.
                    if (album.getBucketPath().equals(albumSetData.getAlbumSetPath())) {
                        album.setName(this.mApplication.getResources().getString(R.string.other_album));
                    }
                }
            }
            decorateSameNameAlbum(albumSetData.getAlbums());
        }
    }

    /**
     * For each keyword, two or more buckets with that display name (ignoring case) are replaced by
     * one merged album at the first one's position. A single match is left alone.
     */
    private void mergeSameNameAlbum(java.util.List<com.android.gallery3d.data.MediaSet> albums, java.lang.String... keywords) {
        java.util.List<com.android.gallery3d.data.MediaSet> sameNameAlbums = new java.util.ArrayList(20);
        int firstIndex = -1;
        for (java.lang.String name : keywords) {
            sameNameAlbums.clear();
            int size = albums.size();
            for (int i = 0; i < size; i++) {
                com.android.gallery3d.data.MediaSet album = albums.get(i);
                if (name.equalsIgnoreCase(album.getBucketDisplayName())) {
                    sameNameAlbums.add(album);
                    if (sameNameAlbums.size() == 1) {
                        firstIndex = i;
                    }
                }
            }
            if (sameNameAlbums.size() > 1) {
                for (com.android.gallery3d.data.MediaSet sameNameAlbum : sameNameAlbums) {
                    // Every removed album sits at or after firstIndex, so the earlier entries keep
                    // their indices and the insert lands where the first match was.
                    albums.remove(sameNameAlbum);
                }
                com.android.gallery3d.data.DataManager dataManager = this.mApplication.getDataManager();
                java.lang.String str2 = name;
                albums.add(firstIndex, getLocalMergeAlbum(dataManager, ((com.android.gallery3d.data.MediaSet) sameNameAlbums.get(0)).getPath(), str2, ((com.android.gallery3d.data.MediaSet) sameNameAlbums.get(0)).getBucketId(), (com.android.gallery3d.data.MediaSet[]) sameNameAlbums.toArray(new com.android.gallery3d.data.MediaSet[0])));
            }
        }
    }

    /**
     * If a MediaSet is already cached at this path it is returned and mediaSets is ignored.
     */
    private com.android.gallery3d.data.MediaSet getLocalMergeAlbum(com.android.gallery3d.data.DataManager dataManager, com.android.gallery3d.data.Path parentPath, java.lang.String albumName, int bucketId, com.android.gallery3d.data.MediaSet[] mediaSets) {
        com.android.gallery3d.data.Path path = parentPath.getChild(albumName);
        synchronized (path) {
            com.android.gallery3d.data.MediaObject object = (com.android.gallery3d.data.MediaObject) dataManager.peekMediaObject(path).orElse(null);
            if (object instanceof com.android.gallery3d.data.MediaSet) {
                com.android.gallery3d.data.MediaSet mediaSet = (com.android.gallery3d.data.MediaSet) object;
                return mediaSet;
            }
            com.android.gallery3d.data.album.LocalMergeAlbum localMergeAlbum = new com.android.gallery3d.data.album.LocalMergeAlbum(path, sComparator, mediaSets, bucketId, false);
            return localMergeAlbum;
        }
    }

    private void decorateSpecialAlbumName(com.android.gallery3d.data.MediaSet album) {
        // This matches the album name, so merged albums named by keyword are localized as well.
        if ("Camera".equalsIgnoreCase(album.getName())) {
            album.setName(this.mApplication.getResources().getString(R.string.camera));
        } else if ("Screenshots".equalsIgnoreCase(album.getName())) {
            album.setName(this.mApplication.getResources().getString(R.string.screenshots));
        } else {
            com.android.gallery3d.util.GalleryLog.verbose(TAG, "album neither camera nor screenshot");
        }
    }

    /**
     * Walking from the end, each earlier album sharing a name gets " n", with n counting up toward
     * the front. For example, [A, A, A] becomes [A 2, A 1, A].
     */
    private void decorateSameNameAlbum(java.util.List<com.android.gallery3d.data.MediaSet> albums) {
        int nSize = albums.size();
        java.util.Set<com.android.gallery3d.data.MediaSet> nameAlbums = new java.util.HashSet(20);
        for (int i = nSize - 1; i >= 0; i--) {
            // Albums already renamed are not used as anchors again.
            if (!nameAlbums.contains(albums.get(i))) {
                int index = 0;
                int j2 = i - 1;
                while (j2 >= 0) {
                    if (((com.android.gallery3d.data.MediaSet) albums.get(i)).getName().equals(((com.android.gallery3d.data.MediaSet) albums.get(j2)).getName())) {
                        index++;
                        java.lang.String newName = ((com.android.gallery3d.data.MediaSet) albums.get(j2)).getName() + " " + index;
                        int k = nSize - 1;
                        while (k >= 0) {
                            if (newName.equals(((com.android.gallery3d.data.MediaSet) albums.get(k)).getName())) {
                                index++;
                                newName = ((com.android.gallery3d.data.MediaSet) albums.get(j2)).getName() + " " + index;
                                // Restarts the scan at the last index so the bumped name is
                                // checked against the whole list again.
                                k = nSize;
                            }
                            k--;
                        }
                        ((com.android.gallery3d.data.MediaSet) albums.get(j2)).setName(newName);
                        nameAlbums.add(albums.get(j2));
                    }
                    j2--;
                }
            }
        }
    }

    /**
     * Rebuilds mAlbums as a title entry followed by its albums for each non-empty group. Groups of
     * 3 and 2 give 7 entries, mTitleAlbums 2 and a real count of 5.
     */
    private void fillAlbums(java.util.List<com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData> list) {
        this.mTitleAlbums = 0;
        this.mAlbums.clear();
        for (com.huawei.gallery.hwpartnerapp.HwPartnerAlbumSetData albumSetData : list) {
            if (albumSetData.size() > 0) {
                // This also inserts into the group's own list. If the media set is absent, null is
                // stored, and getSubMediaSet returns that as empty.
                albumSetData.getAlbums().add(0, this.mApplication.getDataManager().getMediaSet("/virtual/guide/divide/myalbum").orElse(null));
                this.mAlbums.addAll(albumSetData.getAlbums());
                this.mTitleAlbums++;
            }
        }
    }

    public java.lang.String getName() {
        return com.huawei.gallery.hwpartnerapp.HwPartnerStorageManager.getInstance().getDescription();
    }

    private com.android.gallery3d.data.MediaSet getLocalAlbum(com.android.gallery3d.data.DataManager manager, int type, com.android.gallery3d.data.Path parent, int id, java.lang.String name) {
        com.android.gallery3d.data.MediaSet mediaSet;
        com.android.gallery3d.data.Path path = parent.getChild(id);
        synchronized (path) {
            com.android.gallery3d.data.MediaObject object = (com.android.gallery3d.data.MediaObject) manager.peekMediaObject(path).orElse(null);
            if (object instanceof com.android.gallery3d.data.MediaSet) {
                mediaSet = (com.android.gallery3d.data.MediaSet) object;
                return mediaSet;
            }
            // Reached only when the path holds no MediaSet.
            path.clearObject();
            switch (type) {
                case 2:
                    mediaSet = new com.android.gallery3d.data.album.LocalAlbum(path, this.mApplication, id, true, name);
                    break;
                case 4:
                    mediaSet = new com.android.gallery3d.data.album.LocalAlbum(path, this.mApplication, id, false, name);
                    break;
                case 6:
                    mediaSet = new com.android.gallery3d.data.album.LocalHwPartnerBucketAlbum(path, this.mApplication, id, name);
                    break;
                default:
                    // Only types 2, 4 and 6 are accepted.
                    throw new java.lang.IllegalArgumentException(java.lang.String.valueOf(type));
            }
            return mediaSet;
        }
    }

    public synchronized boolean isLoading() {
        return this.mIsLoading;
    }

    public synchronized long reload() {
        boolean isReloadDirty = this.mReloader.isDirty();
        int oldReloadType = this.mReloadType;
        if (isReloadDirty) {
            this.mReloadType = this.mReloader.getReloadType();
        }
        // Both dirty flags are read on every call. There is no short-circuit.
        boolean isNotifierDirty = this.mNotifier.isDirty();
        if (isNotifierDirty || isReloadDirty) {
            // onFutureDone drops any future other than mLoadTask, so a stale result is never
            // applied.
            if (this.mLoadTask != null) {
                this.mLoadTask.cancel();
            }
            boolean isTypeChanged = oldReloadType != this.mReloadType;
            this.mIsLoading = true;
            com.android.gallery3d.util.TraceControllerUtils.printDebugInfo("submit AlbumsLoader " + this.mPath);
            this.mLoadTask = this.mApplication.getThreadPool().submit(new AlbumsLoader(this.mReloadType), this, 4);
            // Albums loaded for the previous reload type are no longer valid.
            if (isTypeChanged) {
                this.mLoadBuffer = null;
                this.mAlbums.clear();
            }
        }
        // A finished load is swapped in here, on a later reload() call. Until then the old list
        // and version stay.
        java.util.List<com.android.gallery3d.data.MediaSet> loadBuffer = this.mLoadBuffer;
        if (loadBuffer != null) {
            this.mAlbums = loadBuffer;
            this.mLoadBuffer = null;
            int size = loadBuffer.size();
            for (int i = 0; i < size; i++) {
                this.mAlbums.get(i).reload();
            }
            // An empty result skips grouping and leaves mAlbums empty.
            if (this.mDisplayType == 25 && this.mAlbums.size() > 0) {
                constructHwPartnerAlbums();
            }
            // The version changes only when a new list is applied.
            this.mDataVersion = com.android.gallery3d.data.MediaSet.nextVersionNumber();
        }
        return this.mDataVersion;
    }

    /**
     * Runs on the worker thread. Only this method clears mIsLoading, and only for the current
     * task.
     */
    public synchronized void onFutureDone(com.android.gallery3d.util.Future<ArrayList<com.android.gallery3d.data.MediaSet>> future) {
        if (future != null) {
            if (this.mLoadTask == future) {
                this.mLoadBuffer = (ArrayList) future.get();
                this.mIsLoading = false;
                if (this.mLoadBuffer == null) {
                    this.mLoadBuffer = new ArrayList(20);
                }
                // The change notification is posted to the main looper.
                this.mHandler.post(new Runnable() {
                    public void run() {
                        com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet.this.notifyContentChanged();
                    }
                });
            }
        }
    }

    public boolean isSupportSelected() {
        return false;
    }
}
