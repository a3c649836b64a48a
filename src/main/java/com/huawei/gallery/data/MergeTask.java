/*
 * Runs as a thread-pool job that passes the name and paths, with the app context and data manager,
 * to ClassifyDataOperator.merge, then starts a classify cloud sync marked as user-triggered. The
 * result is an empty Optional on every path, so callers learn nothing about success from it.
 */
package com.huawei.gallery.data;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.media.classifymerge.ClassifyDataOperator;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;

import java.util.List;
import java.util.Optional;

/**
 * Merges people albums into one under the given name, off the UI thread, then has the merged
 * people synced to the cloud. The first path is the album the others join.
 */
public class MergeTask extends BaseJob<Optional<Void>> {
    private static final String TAG = LogTags.getLocalClassifyTag("MergeTask");
    private static final int SYNC_TRIGGER_USER = 1;

    private final String mName;
    private final List<Path> mPaths;
    private final GalleryContext mGalleryContext;

    public MergeTask(String name, List<Path> paths, GalleryContext galleryContext) {
        mName = name;
        mPaths = paths;
        mGalleryContext = galleryContext;
    }

    @Override
    public Optional<Void> run(ThreadPool.JobContext jc) {
        // A merge needs at least two paths; with one, none, or no context, the job stops before
        // any data or sync work.
        if (mGalleryContext == null || mPaths == null || mPaths.size() < 2) {
            GalleryLog.warning(TAG, "nothing to merge");
            return Optional.empty();
        }
        ClassifyDataOperator.merge(mGalleryContext.getAndroidContext(), mGalleryContext.getDataManager(), mPaths,
                mName);
        // The sync starts only after merge has returned, so it runs on the merged albums.
        CloudSyncSdkSyncHelper.startClassifySync(SYNC_TRIGGER_USER);
        return Optional.empty();
    }

    @Override
    public String workContent() {
        return "merge people albums";
    }
}
