/*
 * Builds the list of story albums that contain one gallery media item, chosen through
 * setGalleryMediaIdInfo. When the watched URIs report a change or the language changes, reload
 * cancels any running load and submits an AlbumsLoader job to the thread pool. That job finds each
 * story the item belongs to, resolves it to a DiscoverStoryAlbum and gives it a cover path.
 * onFutureDone puts the result in a buffer and posts a content-change notice to the main thread.
 * The next reload then moves the buffer into mAlbums, reloads each album and bumps the data
 * version. The fields shared between these threads are guarded by this object's monitor.
 */
package com.huawei.photos.highlight.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.album.GalleryRecycleAlbum;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.LanguageUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photomore.PhotoMoreInfo;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.photos.R;
import com.huawei.photos.highlight.story.utils.StoryAlbumUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PhotoMoreStoryAlbumSet extends MediaSet implements FutureListener<ArrayList<MediaSet>>, PhotoMoreInfo {
    private static final String TAG = LogTags.getPhotoMore("PhotoMoreStoryAlbumSet");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final String[] PROJECTION = GalleryMediaItem.copyProjection();
    /**
     * setGalleryMediaIdInfo notifies PHOTOMORE_URI, which is watched here, so picking a new media
     * item can make the notifier dirty and trigger a fresh load.
     */
    private static final Uri[] WATCH_URIS = {IStoryAlbumFeature.URI, GalleryRecycleAlbum.RECYCLE_FLAG_URI, PHOTOMORE_URI};
    private List<MediaSet> mAlbums = new ArrayList();
    private GalleryApp mApplication;
    private GalleryMediaIdInfo mGalleryMediaIdInfo = null;
    private final Handler mHandler;
    private boolean mIsLoading;
    private String mLastLanguage;
    /**
     * Hands the loader's result from onFutureDone to reload; it is non-null only between a
     * finished load and the next reload.
     */
    private ArrayList<MediaSet> mLoadBuffer;
    private Future<ArrayList<MediaSet>> mLoadTask;
    private DataManager mManager;
    private final ChangeNotifier mNotifier;
    /**
     * Each story album is looked up as a child of this path, named by its story id.
     */
    protected final Path mProxyPath = Path.fromString("/gallery/album/story");

    public PhotoMoreStoryAlbumSet(Path path, GalleryApp galleryApp) {
        super(path, nextVersionNumber());
        this.mManager = galleryApp.getDataManager();
        this.mApplication = galleryApp;
        // Bound to the main looper so that content-change notices posted from a finished load run
        // on the main thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mNotifier = new ChangeNotifier(this, WATCH_URIS, galleryApp);
    }

    @Override
    public synchronized void reset() {
        this.mAlbums.clear();
    }

    private class AlbumsLoader extends BaseJob<ArrayList<MediaSet>> {
        private AlbumsLoader() {
        }

        /**
         * Tries the stored cover id first; if no matching live item is found, it gets a
         * replacement id from StoryAlbumUtils and tries that. It can still return null.
         */
        private Path getCoverPath(ContentResolver contentResolver, int coverId, String storyId) throws RuntimeException {
            Path coverPathReal = getCoverPathReal(contentResolver, coverId);
            if (coverPathReal != null) {
                return coverPathReal;
            }
            PhotoMoreStoryAlbumSet.LOG.d("defaultCover is not right");
            return getCoverPathReal(contentResolver, StoryAlbumUtils.updateStoryAlbumCoverId(storyId, contentResolver));
        }

        private Path getCoverPathReal(ContentResolver contentResolver, int coverId) throws RuntimeException {
            ArrayList items = new ArrayList();
            Cursor cursor = null;
            try {
                // NULL is kept by its own check because NOT IN on a NULL value is unknown in SQL
                // and would drop the row.
                cursor = contentResolver.query(GalleryMedia.URI, PhotoMoreStoryAlbumSet.PROJECTION, "_id = ? AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)", new String[]{Integer.toString(coverId)}, null);
                if (cursor == null) {
                    return null;
                }
                while (cursor.moveToNext()) {
                    items.add(GalleryMediaSetBase.loadOrUpdateItem(cursor, PhotoMoreStoryAlbumSet.this.mApplication.getDataManager(), PhotoMoreStoryAlbumSet.this.mApplication).orElse(null));
                }
                int size = items.size();
                // Takes the middle element: three rows give index 1 and one row gives index 0. If
                // loadOrUpdateItem yielded empty, the null entry here makes the method return
                // null.
                MediaItem mediaItem = size > 0 ? (MediaItem) items.get(size / 2) : null;
                if (mediaItem != null) {
                    return mediaItem.getPath();
                }
                return null;
            } finally {
                Utils.closeSilently(cursor);
            }
        }

        @Override
        public ArrayList<MediaSet> run(ThreadPool.JobContext jobContext) {
            ArrayList<MediaSet> mediaSets = new ArrayList<>();
            Cursor cursor = null;
            try {
                // The selection wraps each story_id in commas before searching, so for a list
                // stored as ",12,34," story 34 matches ",34," and story 3 does not. When no id
                // info is set, -1 is bound instead.
                String[] projection = {"story_id", "cover_id"};
                ContentResolver contentResolver = PhotoMoreStoryAlbumSet.this.mApplication.getAndroidContext().getContentResolver();
                // The media's story_id column holds a comma-separated list of the stories it belongs to
                cursor = contentResolver.query(MergedMedia.URI.buildUpon().appendPath("cluster_view").build(), projection, "instr((select story_id from gallery_media where _id = ?), ','||story_id||',') >0", new String[]{String.valueOf(PhotoMoreStoryAlbumSet.this.mGalleryMediaIdInfo == null ? -1 : PhotoMoreStoryAlbumSet.this.mGalleryMediaIdInfo.getGalleryMediaId())}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String storyId = cursor.getString(0);
                        MediaSet mediaSet = PhotoMoreStoryAlbumSet.this.mManager.getMediaSet(PhotoMoreStoryAlbumSet.this.mProxyPath.getChild(storyId)).orElse(null);
                        // Rows whose path resolves to nothing, or to a set that is not a
                        // DiscoverStoryAlbum, are skipped.
                        if (mediaSet instanceof DiscoverStoryAlbum) {
                            int coverId = cursor.getInt(1);
                            PhotoMoreStoryAlbumSet.LOG.d("mediaSet id =" + coverId);
                            ((DiscoverStoryAlbum) mediaSet).setCoverPath(getCoverPath(contentResolver, coverId, storyId));
                            mediaSets.add(mediaSet);
                        }
                    }
                }
                PhotoMoreStoryAlbumSet.LOG.d("mediaSet size =" + mediaSets.size());
                return mediaSets;
            } catch (RuntimeException e) {
                PhotoMoreStoryAlbumSet.LOG.w("load location album failed. ");
                return mediaSets;
            } finally {
                Utils.closeSilently(cursor);
            }
        }

        @Override
        public String workContent() {
            // Label used to describe the job to the thread pool.
            return "reload location cluster album set";
        }
    }

    @Override
    public synchronized Optional<MediaSet> getSubMediaSet(int index) {
        // An index outside 0..size-1 yields empty.
        if (index >= 0) {
            if (index < this.mAlbums.size()) {
                return Optional.of(this.mAlbums.get(index));
            }
        }
        return Optional.empty();
    }

    @Override
    public synchronized boolean isLoading() {
        return this.mIsLoading;
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        LOG.d("mAlbums.size=" + this.mAlbums.size());
        return this.mAlbums.size();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String ids) {
        long currentTimeMillis = System.currentTimeMillis();
        DataManager dataManager = this.mApplication.getDataManager();
        Uri decorateQueryExternalFileUri = decorateQueryExternalFileUri(GalleryMedia.URI, "", start, count);
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        // The content query below blocks, so it must not run on the render thread.
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;
        try {
            // The whole ids string is bound as one selection argument.
            cursor = this.mApplication.getContentResolver().query(decorateQueryExternalFileUri, GalleryMediaItem.copyProjection(), "_id in (?)", new String[]{ids}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mediaItems.add(GalleryMediaSetBase.loadOrUpdateItem(cursor, dataManager, this.mApplication).orElse(null));
                }
                return mediaItems;
            }
            LOG.w("gallery album query fail: " + decorateQueryExternalFileUri);
            return mediaItems;
        } catch (SecurityException e) {
            LOG.d("SecurityException e:" + e.getMessage());
            return mediaItems;
        } finally {
            // Runs on every path, so the elapsed time is logged even after a failure.
            printExcuteInfo(currentTimeMillis, "getMediaItem");
            Utils.closeSilently(cursor);
        }
    }

    @Override
    public long reload() {
        synchronized (this) {
            // A load starts only when watched data changed or the language differs from the one
            // recorded at the last load. Storing the new language first stops the same change from
            // starting a second load.
            if (this.mNotifier.isDirty() || LanguageUtils.isLanguageChanged(this.mLastLanguage)) {
                this.mLastLanguage = LanguageUtils.getLanguage();
                Future<ArrayList<MediaSet>> future = this.mLoadTask;
                // The previous task is cancelled and then replaced, so onFutureDone ignores its
                // result because it no longer matches mLoadTask.
                if (future != null) {
                    future.cancel();
                }
                this.mIsLoading = true;
                TraceControllerUtils.printDebugInfo("submit AlbumsLoader " + this.mPath);
                this.mLoadTask = this.mApplication.getThreadPool().submit(new AlbumsLoader(), this);
            }
            // Moving the buffer in here, not in onFutureDone, means the visible list only changes
            // inside reload, under the lock. The version is bumped only on this swap, so callers
            // can detect new content.
            if (this.mLoadBuffer != null) {
                this.mAlbums = this.mLoadBuffer;
                this.mLoadBuffer = null;
                int size = this.mAlbums.size();
                for (int i = 0; i < size; i++) {
                    this.mAlbums.get(i).reload();
                }
                this.mDataVersion = nextVersionNumber();
            }
        }
        // Read after the lock is released; it holds the version set by the latest swap.
        return this.mDataVersion;
    }

    @Override
    public void setGalleryMediaIdInfo(GalleryMediaIdInfo galleryMediaIdInfo) {
        this.mGalleryMediaIdInfo = galleryMediaIdInfo;
        this.mApplication.getDataManager().notifyChange(PHOTOMORE_URI);
    }

    @Override
    public void onFutureDone(Future<ArrayList<MediaSet>> future) {
        if (future == null) {
            LOG.e("future is null");
            return;
        }
        synchronized (this) {
            // Results from a task that has since been replaced are dropped.
            if (this.mLoadTask != future) {
                return;
            }
            this.mLoadBuffer = future.get();
            // A null result leaves mIsLoading true, and no change notice is posted.
            if (this.mLoadBuffer == null) {
                return;
            }
            this.mIsLoading = false;
        }
        // The notice goes out after the lock is released. Listeners respond by calling reload,
        // which then picks up the buffer.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                PhotoMoreStoryAlbumSet.this.notifyContentChanged();
            }
        });
    }

    @Override
    public String getName() {
        // The title comes from a string resource, so it follows the current language.
        return this.mApplication.getResources().getString(R.string.highlights_album_title);
    }
}
