/*
 * Runs the similar-photo scan for one story sub-event: it loads the sub-event's photo items
 * through StoryAlbumUtils, hashes and compares them, and passes the ids of the duplicates to a
 * listener.
 */
package com.huawei.photos.highlight.story.utils;

import android.content.ContentResolver;
import android.content.Context;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;

public class SimilarPhotoScanner {
    public interface SimilarScanFinishListener {
        void onFinished(ArrayList<Integer> similarIds);
    }

    private static final String TAG = LogTags.getStoryTag("Clustering_SimilarPhotoScan");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    private ContentResolver mContentResolver;

    public SimilarPhotoScanner(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * The work runs synchronously on the calling thread and the listener is called before
     * returning; with a null listener the result is dropped.
     */
    public void scanSimilarPhotos(String subEventId, final SimilarScanFinishListener finishListener) {
        ArrayList<PhotoItem> photos = StoryAlbumUtils.queryStoryAlbumPhotoItem(subEventId, mContentResolver);
        LOG.d("QuerySimilarPhotos start: " + subEventId + " photo size is " + photos.size());
        ArrayList<Integer> simIds = SimilarPhotoScanPerceptualHash.querySimilarPhotos(photos);

        if (finishListener != null) {
            LOG.d("onFinished with similarId size " + simIds.size());
            finishListener.onFinished(simIds);
        }
    }
}
