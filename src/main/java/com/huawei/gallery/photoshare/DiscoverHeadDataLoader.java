package com.huawei.gallery.photoshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.ContentListener;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photomore.PhotoMoreInfo;
import com.huawei.gallery.photoshare.utils.AlbumSetSpec;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Loads the rows at the head of the discover page, the search page and the photo info page: for
 * each album set of an AlbumSetSpec (people, places, things, shooting modes, ...) the first albums
 * with their names and cover thumbnails, at most as many as the spec allows. Loading runs on the
 * thread pool while the loader is resumed; each finished set is handed to the listener on the main
 * thread, and onLoadFinished follows when no set is loading any more. A change of an album set
 * reloads it, unless the loader is frozen (while the page scrolls), in which case it reloads on
 * unfreeze. The photo info page sets the photo (setIdInfo) whose related albums are loaded.
 */
public class DiscoverHeadDataLoader {
    private static final String TAG = "DiscoverHeadDataLoader";
    private static final int DEFAULT_COVER_SIZE = 4;
    private static final int DEFAULT_COVER_COLOR = Color.rgb(0xD8, 0xD8, 0xD8);

    private final DataManager mDataManager;
    private final ThreadPool mThreadPool;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AlbumSet> mAlbumSets = new ArrayList<>();
    private MediaSetListener mListener;
    private GalleryMediaIdInfo mIdInfo;
    private int mSetIdCount;
    private boolean mIsActive;
    private boolean mIsFrozen;
    private boolean mIsDestroyed;

    public DiscoverHeadDataLoader(Context context, DataManager dataManager, ThreadPool threadPool,
            AlbumSetSpec spec) {
        mDataManager = dataManager;
        mThreadPool = threadPool;
        for (DiscoverAlbumSet entry : spec.getAlbumSpec()) {
            mAlbumSets.add(new AlbumSet(entry, spec.getCountLimit(entry)));
        }
    }

    /**
     * The album sets that the discover, search and photo info pages show at their heads. Each
     * names its media set, its title, the text shown while it has no album, and, for the photo
     * info page, the album type that the page asks for.
     */
    public enum DiscoverAlbumSet {
        PEOPLE("/gallery/album/category/face", R.string.photoshare_classify_people,
                R.string.discover_head_people_empty, 0),
        PLACE("/gallery/album/place", R.string.discover_head_place, R.string.discover_head_place_empty, 0),
        CATEGORY("/gallery/album/category/things", R.string.discover_head_things,
                R.string.discover_head_things_empty, 0),
        PHOTOMODE("/gallery/album/photomode/common/1", R.string.discover_head_photo_modes,
                R.string.discover_head_photo_modes_empty, 0),
        STORY("/gallery/album/story", R.string.discover_head_stories, R.string.discover_head_stories_empty, 0),
        SEARCH_TIME("/gallery/album/time", R.string.discover_head_time, R.string.discover_head_time_empty, 0),
        SEARCH_CATEGORY("/gallery/album/search/things", R.string.discover_head_things,
                R.string.discover_head_things_empty, 0),
        PHOTOMORE_CATEGORY("/gallery/album/photomore/things", R.string.discover_head_things,
                R.string.discover_head_things_empty, 5),
        PHOTOMORE_STORY("/gallery/album/photomore/story", R.string.discover_head_stories,
                R.string.discover_head_stories_empty, 6),
        PHOTOMORE_PEOPLE("/gallery/album/photomore/category/face", R.string.photoshare_classify_people,
                R.string.discover_head_people_empty, 7);

        private final String mMediaSetPath;
        private final int mAlbumName;
        private final int mEmptyLabel;
        private final int mAlbumType;

        DiscoverAlbumSet(String mediaSetPath, int albumName, int emptyLabel, int albumType) {
            mMediaSetPath = mediaSetPath;
            mAlbumName = albumName;
            mEmptyLabel = emptyLabel;
            mAlbumType = albumType;
        }

        public int getEmptyLabel() {
            return mEmptyLabel;
        }

        boolean isPhotoMore() {
            return mAlbumType != 0;
        }
    }

    /**
     * Hears of the loaded album sets, on the main thread.
     */
    public interface MediaSetListener {
        void onMediaSetLoad(AlbumSet albumSet);

        void onLoadFinished();
    }

    /**
     * One loaded album: the album, its name, and its cover's thumbnail, rotation and path.
     */
    private static class Entry {
        private MediaSet mMediaSet;
        private String mName;
        private Bitmap mThumbnail;
        private int mRotation;
        private Path mCoverPath;
    }

    /**
     * The loaded albums of one DiscoverAlbumSet. Its data changes only on the main thread.
     */
    public class AlbumSet implements ContentListener {
        public final DiscoverAlbumSet entry;
        private final int mCountLimit;
        private List<Entry> mEntries = new ArrayList<>();
        private List<Integer> mCoverIndexes = new ArrayList<>();
        private int mSubMediaCount;
        private boolean mIsCoverUpdated;
        private boolean mIsDirty = true;
        private MediaSet mMediaSet;
        private Future<LoadResult> mFuture;
        private Bitmap mDefaultCover;
        private GalleryMediaIdInfo mGivenIdInfo;

        AlbumSet(DiscoverAlbumSet entry, int countLimit) {
            this.entry = entry;
            mCountLimit = countLimit;
        }

        public int getLoadedDataCount() {
            return mEntries.size();
        }

        /**
         * How many albums the album set has, also beyond those loaded.
         */
        public int getSubMediaCount() {
            return mSubMediaCount;
        }

        public Optional<MediaSet> getSubMediaSet(int index) {
            return getEntry(index).map(item -> item.mMediaSet);
        }

        public Optional<String> getSubMediaSetName(int index) {
            return getEntry(index).map(item -> item.mName);
        }

        public Optional<Bitmap> getThumbnail(int index) {
            return getEntry(index).map(item -> item.mThumbnail);
        }

        public int getRotation(int index) {
            return getEntry(index).map(item -> item.mRotation).orElse(0);
        }

        public Path getCoverPath(int index) {
            return getEntry(index).map(item -> item.mCoverPath).orElse(null);
        }

        /**
         * The string resource of the album set's title.
         */
        public int getAlbumName() {
            return entry.mAlbumName;
        }

        public String getMediaSetPath() {
            return entry.mMediaSetPath;
        }

        /**
         * The picture shown while the album set has no album: a plain grey square.
         */
        public Bitmap getDefaultCover() {
            if (mDefaultCover == null) {
                mDefaultCover = Bitmap.createBitmap(DEFAULT_COVER_SIZE, DEFAULT_COVER_SIZE, Bitmap.Config.ARGB_8888);
                mDefaultCover.eraseColor(DEFAULT_COVER_COLOR);
            }
            return mDefaultCover;
        }

        /**
         * True when the last load changed only covers of the same albums; readCoverIndexs tells
         * which.
         */
        public boolean isCoverUpdated() {
            return mIsCoverUpdated;
        }

        public void setIsCoverUpdated(boolean isCoverUpdated) {
            mIsCoverUpdated = isCoverUpdated;
        }

        /**
         * The positions whose cover changed in the last load; they are read once.
         */
        public List<Integer> readCoverIndexs() {
            List<Integer> indexes = mCoverIndexes;
            mCoverIndexes = new ArrayList<>();
            return indexes;
        }

        private Optional<Entry> getEntry(int index) {
            return index >= 0 && index < mEntries.size() ? Optional.of(mEntries.get(index)) : Optional.empty();
        }

        @Override
        public void onContentDirty() {
            mMainHandler.post(() -> {
                mIsDirty = true;
                if (mIsActive && !mIsFrozen) {
                    load(this);
                }
            });
        }

        private void apply(LoadResult result) {
            List<Entry> old = mEntries;
            List<Integer> changedCovers = new ArrayList<>();
            boolean isSameAlbums = old.size() == result.mEntries.size() && !old.isEmpty();
            for (int i = 0; isSameAlbums && i < old.size(); i++) {
                Entry before = old.get(i);
                Entry after = result.mEntries.get(i);
                if (!before.mMediaSet.getPath().equals(after.mMediaSet.getPath())
                        || !equals(before.mName, after.mName)) {
                    isSameAlbums = false;
                } else if (!equals(before.mCoverPath, after.mCoverPath)) {
                    changedCovers.add(i);
                }
            }
            mIsCoverUpdated = isSameAlbums && !changedCovers.isEmpty();
            mCoverIndexes = changedCovers;
            mEntries = result.mEntries;
            mSubMediaCount = result.mSubMediaCount;
        }

        private boolean equals(Object first, Object second) {
            return first == null ? second == null : first.equals(second);
        }
    }

    /**
     * What a load job found for an album set.
     */
    private static class LoadResult {
        private final List<Entry> mEntries = new ArrayList<>();
        private int mSubMediaCount;
    }

    public void setDataLoadListener(MediaSetListener listener) {
        mListener = listener;
    }

    public int getDataSize() {
        return mAlbumSets.size();
    }

    public AlbumSet getData(int index) {
        return mAlbumSets.get(index);
    }

    /**
     * The album set of an album type of the photo info page (5 things, 6 stories, 7 people).
     */
    public Optional<AlbumSet> getAlbumSetByType(int albumType) {
        for (AlbumSet albumSet : mAlbumSets) {
            if (albumSet.entry.mAlbumType == albumType) {
                return Optional.of(albumSet);
            }
        }
        return Optional.empty();
    }

    /**
     * Sets the photo whose related albums the photo info sets load, and reloads them when it is
     * another photo.
     */
    public void setIdInfo(GalleryMediaIdInfo idInfo) {
        if (idInfo == null) {
            return;
        }
        int oldId = getCurrentInfoId();
        mIdInfo = idInfo;
        mSetIdCount++;
        if (oldId != idInfo.getGalleryMediaId()) {
            needReload();
        }
    }

    public int getCurrentInfoId() {
        return mIdInfo == null ? GalleryMediaIdInfo.INVALID_GALLERY_MEDIA_ID : mIdInfo.getGalleryMediaId();
    }

    /**
     * True while the photo set with setIdInfo is the first one since the loader was made.
     */
    public boolean isFirstSetId() {
        return mSetIdCount == 1;
    }

    /**
     * Reloads every album set, now when resumed, else on resume.
     */
    public void needReload() {
        for (AlbumSet albumSet : mAlbumSets) {
            albumSet.mIsDirty = true;
            if (mIsActive && !mIsFrozen) {
                load(albumSet);
            }
        }
    }

    /**
     * Starts watching the album sets and loads those that changed since the last load.
     */
    public void resume() {
        if (mIsDestroyed) {
            return;
        }
        mIsActive = true;
        for (AlbumSet albumSet : mAlbumSets) {
            if (albumSet.mMediaSet == null) {
                albumSet.mMediaSet = mDataManager.getMediaSet(albumSet.entry.mMediaSetPath).orElse(null);
            }
            if (albumSet.mMediaSet != null) {
                albumSet.mMediaSet.addContentListener(albumSet);
            }
            if (albumSet.mIsDirty && !mIsFrozen) {
                load(albumSet);
            }
        }
    }

    /**
     * Stops watching and loading; changes seen later reload on resume.
     */
    public void pause() {
        mIsActive = false;
        for (AlbumSet albumSet : mAlbumSets) {
            if (albumSet.mMediaSet != null) {
                albumSet.mMediaSet.removeContentListener(albumSet);
            }
            if (albumSet.mFuture != null) {
                albumSet.mFuture.cancel();
                albumSet.mFuture = null;
                albumSet.mIsDirty = true;
            }
        }
    }

    /**
     * Holds the reloads back, such as while the page scrolls.
     */
    public void freeze() {
        mIsFrozen = true;
    }

    public void unfreeze() {
        mIsFrozen = false;
        if (!mIsActive) {
            return;
        }
        for (AlbumSet albumSet : mAlbumSets) {
            if (albumSet.mIsDirty) {
                load(albumSet);
            }
        }
    }

    public void destory() {
        pause();
        mIsDestroyed = true;
        mListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports a tap on "more" of an album set row.
     */
    public static void reportDiscoverClickMore(DiscoverAlbumSet entry) {
        if (entry != null) {
            ReportToBigDataUtils.report(ReportToBigDataUtils.DISCOVER_CLICK_MORE, "{DiscoverType:" + entry.name() + "}");
        }
    }

    private void load(AlbumSet albumSet) {
        MediaSet mediaSet = albumSet.mMediaSet;
        if (mediaSet == null || (albumSet.entry.isPhotoMore() && mIdInfo == null)) {
            albumSet.mIsDirty = false;
            return;
        }
        if (albumSet.mFuture != null) {
            albumSet.mFuture.cancel();
        }
        albumSet.mIsDirty = false;
        // The set is told of a photo once: telling it marks the set dirty, which loads it again.
        if (mIdInfo != null && mIdInfo != albumSet.mGivenIdInfo && mediaSet instanceof PhotoMoreInfo) {
            albumSet.mGivenIdInfo = mIdInfo;
            ((PhotoMoreInfo) mediaSet).setGalleryMediaIdInfo(mIdInfo);
        }
        final int countLimit = albumSet.mCountLimit;
        albumSet.mFuture = mThreadPool.submit(jc -> loadAlbums(jc, mediaSet, countLimit), future -> {
            if (future.isCancelled()) {
                return;
            }
            LoadResult result = future.get();
            mMainHandler.post(() -> onLoaded(albumSet, future, result));
        });
    }

    private static LoadResult loadAlbums(ThreadPool.JobContext jc, MediaSet mediaSet, int countLimit) {
        LoadResult result = new LoadResult();
        mediaSet.reload();
        result.mSubMediaCount = mediaSet.getSubMediaSetCount();
        int count = Math.min(result.mSubMediaCount, countLimit);
        for (int i = 0; i < count && !jc.isCancelled(); i++) {
            MediaSet album = mediaSet.getSubMediaSet(i).orElse(null);
            if (album == null) {
                continue;
            }
            Entry entry = new Entry();
            entry.mMediaSet = album;
            entry.mName = album.getName();
            MediaItem cover = album.getCoverMediaItem().orElse(null);
            if (cover != null) {
                entry.mCoverPath = cover.getPath();
                entry.mRotation = cover.getRotation();
                entry.mThumbnail = cover.requestImage(MediaItem.TYPE_MICROTHUMBNAIL).run(jc);
            }
            result.mEntries.add(entry);
        }
        return result;
    }

    private void onLoaded(AlbumSet albumSet, Future<LoadResult> future, LoadResult result) {
        if (albumSet.mFuture != future || mIsDestroyed) {
            return;
        }
        albumSet.mFuture = null;
        if (result == null) {
            GalleryLog.warning(TAG, "load of " + albumSet.entry + " gave no result");
        } else {
            albumSet.apply(result);
        }
        MediaSetListener listener = mListener;
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onMediaSetLoad(albumSet);
        }
        for (AlbumSet other : mAlbumSets) {
            if (other.mFuture != null) {
                return;
            }
        }
        listener.onLoadFinished();
    }
}
