/*
 * Background job that exports one media item as either a GIF or a video. The constructor reads the
 * item's file path, special-file offset, rotation and, for cinemagraph images, its state into a
 * LivePhotoInfo. The item itself is therefore read only once, when the job is built. run then
 * passes that snapshot, the activity and the progress listener to SaveVideoAndGifUtils, picking
 * the routine by the GIF flag.
 */
package com.huawei.gallery.gif;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.cinemagraph.CinemaGraphImage;
import com.huawei.gallery.util.SaveVideoAndGifUtils;
import com.huawei.gallery.util.SaveVideoAndGifUtils.LivePhotoInfo;
import com.huawei.gallery.util.SaveVideoAndGifUtils.SaveVideoOrGifProgressListener;

import java.util.Optional;

public class SaveVideoOrGifJob extends BaseJob<Optional<Void>> {
    private static final String JOB_CONTENT_DESC = "Save Video Or Gif Job.";

    private AbstractGalleryActivity mContext;
    private boolean mIsGif;
    private LivePhotoInfo mLivePhotoInfo;
    private SaveVideoOrGifProgressListener mListener;

    public SaveVideoOrGifJob(
            AbstractGalleryActivity context, MediaItem mediaItem,
            SaveVideoOrGifProgressListener listener, boolean isGif) {
        mContext = context;
        String filePath = mediaItem.getFilePath();
        long offset = mediaItem.getSpecialFileOffset();
        mListener = listener;
        mIsGif = isGif;
        int rotation = mediaItem.getRotation();
        // Stays empty for items that are not CinemaGraphImage instances.
        String cinemaGraphState = "";
        if (mediaItem instanceof CinemaGraphImage) {
            cinemaGraphState = ((CinemaGraphImage) mediaItem).getCinemaGraphState();
        }
        mLivePhotoInfo = new LivePhotoInfo(filePath, offset, cinemaGraphState, rotation);
    }

    @Override
    public Optional<Void> run(ThreadPool.JobContext context) {
        // The JobContext argument is never read, so the flag alone decides the routine, and the
        // job always yields an empty Optional.
        if (mIsGif) {
            SaveVideoAndGifUtils.saveGif(mContext, mLivePhotoInfo, mListener);
        } else {
            SaveVideoAndGifUtils.saveVideo(mContext, mLivePhotoInfo, mListener);
        }
        return Optional.empty();
    }

    /**
     * Returns true for every instance, whichever format is being saved.
     */
    @Override
    public boolean isHeavyJob() {
        return true;
    }

    @Override
    public String workContent() {
        return JOB_CONTENT_DESC;
    }
}
