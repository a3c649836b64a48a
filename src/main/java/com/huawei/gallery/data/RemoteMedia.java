package com.huawei.gallery.data;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.ThreadPool;

import java.util.Optional;

/**
 * A photo or video that lives on another device: where it is there, which device holds it, and
 * the details that identify it across devices.
 */
public interface RemoteMedia {
    String getDeviceId();

    String getDeviceName();

    /**
     * Its path on the remote device.
     */
    String getRemotePath();

    /**
     * The path of its local copy, once fetched.
     */
    String getOriginFilePath();

    String getFileKey();

    long getMiniThumbnailKey();

    String getDisplayName();

    String getRelativeBucketId();

    int getLocalMediaId();

    int getDbMediaType();

    long getSize();

    int getRotation();

    long getDateTaken();

    long getShowDateToken();

    long getDateModified();

    int getDurationInSec();

    CommentInfo getCommentInfo();

    /**
     * Resolves an item's content URI off the UI thread (for a remote item this fetches its file).
     * The result is the item when it has a URI, else empty.
     */
    class GetContentUriJob implements ThreadPool.Job<Optional<MediaItem>> {
        private final MediaItem mItem;

        public GetContentUriJob(MediaItem item) {
            mItem = item;
        }

        @Override
        public Optional<MediaItem> run(ThreadPool.JobContext jc) {
            if (mItem == null || (jc != null && jc.isCancelled())) {
                return Optional.empty();
            }
            return mItem.getContentUri().isPresent() ? Optional.of(mItem) : Optional.empty();
        }
    }
}
