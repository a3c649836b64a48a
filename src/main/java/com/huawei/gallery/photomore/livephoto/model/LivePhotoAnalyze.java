/*
 * Runs the live-photo analysis for one media item and turns its state into data for two listeners.
 * initData loads the item, builds sharp and blurred thumbnails and the first entry list.
 * queryDatabase then either restores a finished result from the item's stored cinemagraph JSON or
 * submits the item to a CinemaGraphClient, whose callbacks arrive in AnalyzeListener. Those
 * callbacks update the shared AnalyzedInfo, the analyzed and analyzing flags and the result code,
 * rebuild the entry list through updateData, and push to the listeners registered by
 * analyzedLivePhoto and getData. Timings, type and outcome are reported as JSON events.
 */
package com.huawei.gallery.photomore.livephoto.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.cinemagraph.CinemaGraphClient;
import com.huawei.gallery.cinemagraph.CinemaGraphData;
import com.huawei.gallery.cinemagraph.CinemaGraphImage;
import com.huawei.gallery.cinemagraph.CinemaGraphListener;
import com.huawei.gallery.cinemagraph.CinemaGraphUtils;
import com.huawei.gallery.photomore.livephoto.interfaces.AnalyzedResultListener;
import com.huawei.gallery.photomore.livephoto.interfaces.LoadDataListener;
import com.huawei.gallery.photomore.livephoto.interfaces.ModelCallBack;
import com.huawei.gallery.photomore.livephoto.model.bean.AnalyzedInfo;
import com.huawei.gallery.photomore.livephoto.model.bean.LivePhotoBean;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class LivePhotoAnalyze implements ModelCallBack {
    private static final String TAG = LogTags.getLivePhotoTag("LivePhotoAnalyze");

    /**
     * Values sent as video_type by reportPhotoMore; TYPE_UNKNOWN is the reset value and is also
     * used after a failed analysis.
     */
    private static final int TYPE_GENERAL_VIDEO = 0;
    private static final int TYPE_LOOP_VIDEO = 1;
    private static final int TYPE_LOOP_VIDEO_AND_CG_VIDEO = 2;
    private static final int TYPE_UNKNOWN = -1;

    private final Context mContext;
    private CinemaGraphClient mClient;
    private Bitmap mThumbnail;
    private Bitmap mBlurThumb;

    private MediaItem mMediaItem;
    /**
     * Listeners receive this same shared instance on every update.
     */
    private AnalyzedInfo mAnalyzedInfo;

    private AnalyzedResultListener mAnalyzedResultListener;
    private LoadDataListener mLoadDataListener;

    /**
     * Three labels in fixed order; updateData shows the first one, two or three of them.
     */
    private List<String> mTitles;
    private List<LivePhotoBean> livePhotoBeans;

    /**
     * mIsAnalyzed is set only when a finished result is restored from stored data; mIsAnalyzing is
     * cleared on a failed cancel.
     */
    private boolean mIsAnalyzed;
    private boolean mIsAnalyzing;

    private static final float DEFAULT_BLUR_RADIUS = 20F;
    private static final float DEFAULT_BLUR_SCALE = 4F;

    // Data Reporting
    private int mType;
    /**
     * Milliseconds; reportPhotoMore sends end minus start as the time.
     */
    private long mStartAnalyzeTime;
    private long mEndAnalyzeTime;
    /**
     * 1 after resetState and 0 when a stored result is reported; sent as isFirst.
     */
    private int mFirst;
    /**
     * Code from onCanceled; 0 after a reset, and 1 or 2 count as failure in isAnalyzedFail.
     */
    private int mAnalyzedResult;

    public LivePhotoAnalyze(Context context) {
        mContext = context;
        mClient = new CinemaGraphClient(mContext, new AnalyzeListener());
    }

    public void initData(MediaItem mediaItem, Bitmap bitmap) {
        // A null item leaves all earlier state untouched, including any earlier entry list.
        if (mediaItem == null) {
            GalleryLog.error(TAG, "initData: mediaItem is null");
            return;
        }
        mMediaItem = mediaItem;
        mAnalyzedInfo = new AnalyzedInfo();
        // set default select
        mAnalyzedInfo.setSelected(0);
        mAnalyzedInfo.setRotation(mMediaItem.getRotation());
        mTitles = new ArrayList<>(Arrays.asList(mContext.getString(R.string.photomore_cg_default),
                mContext.getString(R.string.photomore_cg_cycle_play),
                mContext.getString(R.string.photomore_cg_cinema_graph)));

        // getBitmap
        mThumbnail = mMediaItem.getScreenNailBitmap(1)
                .orElse(null);
        // Falls back to the caller's bitmap when the item gives no screen-nail bitmap; rotation is
        // then applied to whichever bitmap was chosen.
        if (mThumbnail == null) {
            mThumbnail = bitmap;
        }
        mThumbnail = BitmapUtils.rotateBitmap(mThumbnail, mMediaItem.getRotation(), false);

        mBlurThumb = GalleryUtils.blurBitmap(mContext, mThumbnail, DEFAULT_BLUR_RADIUS,
                DEFAULT_BLUR_SCALE);
        // If blurring fails, the sharp thumbnail is reused as the blurred one.
        if (mBlurThumb == null) {
            GalleryLog.warning(TAG, "initData: blur bitmap failed");
            mBlurThumb = mThumbnail;
        }
        // The reset has to come before updateData so the count uses a fresh state: with a new
        // AnalyzedInfo whose cinemagraph flag is false and a result code of 0, the list gets 2
        // entries.
        resetState();
        updateData();
    }

    private void resetState() {
        mIsAnalyzed = false;
        mIsAnalyzing = false;

        mAnalyzedResult = 0;
        mStartAnalyzeTime = 0;
        mFirst = 1;
        mType = TYPE_UNKNOWN;
    }

    private void updateData() {

        if (mAnalyzedInfo == null) {
            GalleryLog.error(TAG, "updateData: mAnalyzedInfo is null");
            return;
        }

        // The first test wins, so even after a failure all three entries show when the cinemagraph
        // flag is set.
        int size = mTitles.size();
        if ((mIsAnalyzed && !TextUtils.isEmpty(mAnalyzedInfo.getCinemaGraphPath()))
                || mIsAnalyzing || mAnalyzedInfo.isCinemaGraph()) {
            GalleryLog.debug(
                    TAG,
                    "mIsAnalyzed "
                            + (mIsAnalyzed && !TextUtils.isEmpty(mAnalyzedInfo.getCinemaGraphPath()))
                            + " mIsAnalyzing " + mIsAnalyzing + " mAnalyzedInfo.isCinemaGraph() "
                            + mAnalyzedInfo.isCinemaGraph());
            GalleryLog.debug(TAG, "updateData size is 3");
            addLivePhotoBean(size);
        } else if (isAnalyzedFail()) {
            GalleryLog.debug(TAG, "updateData size is 1");
            addLivePhotoBean(1);
        } else {
            GalleryLog.debug(TAG, "updateData size is 2");
            addLivePhotoBean(size - 1);
        }
    }

    private boolean isAnalyzedFail() {
        return mAnalyzedResult == 1 || mAnalyzedResult == 2;
    }

    /**
     * Builds a new list on each call, so later rebuilds do not modify a list already handed to a
     * listener; every entry shares the same two bitmaps. If the guard fails, the previous list is
     * kept.
     */
    private void addLivePhotoBean(int size) {
        if (mTitles == null || mTitles.size() < size) {
            GalleryLog.error(TAG, "addLivePhotoBean: mTitles is null or out of range");
            return;
        }
        livePhotoBeans = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            LivePhotoBean livePhotoBean = new LivePhotoBean();
            livePhotoBean.setTitle(mTitles.get(i));
            livePhotoBean.setThumbnail(mThumbnail);
            livePhotoBean.setBlurThumb(mBlurThumb);
            livePhotoBeans.add(livePhotoBean);
        }
    }

    /**
     * Only CinemaGraphImage items carry stored analysis state. A processed value of 1 restores a
     * finished result, missing data submits a new analysis, and any other value first shows the
     * partial results; then -1 calls cleanUpAndRetry and any other value a plain submit.
     */
    public void queryDatabase() {
        if (!(mMediaItem instanceof CinemaGraphImage)) {
            return;
        }
        String cinemaGraphState = ((CinemaGraphImage) mMediaItem).getCinemaGraphState();
        Optional<CinemaGraphData> optionalData = CinemaGraphUtils.resolveJson(cinemaGraphState);
        CinemaGraphData data = optionalData.orElse(null);
        if (data == null) {
            GalleryLog.debug(TAG, "No data and need analyze");
            mStartAnalyzeTime = System.currentTimeMillis();
            mClient.submit(mMediaItem);
        } else {
            int processed = data.getProcessed();
            if (processed == 1) {
                dataFromDatabase(data);
            } else {
                GalleryLog.debug(TAG, "No analyzed and begin");
                mStartAnalyzeTime = System.currentTimeMillis();
                // Set before analyzing() so the list it rebuilds has all three entries.
                mIsAnalyzing = true;
                analyzing(data);
                if (processed == -1) {
                    mClient.cleanUpAndRetry(mMediaItem);
                } else {
                    mClient.submit(mMediaItem);
                }
            }
        }
    }

    /**
     * Copies stored partial paths into AnalyzedInfo and republishes the list; the cinemagraph path
     * is copied only together with a loop video path, and with no loop video path nothing is
     * published.
     */
    private void analyzing(CinemaGraphData data) {
        if (mAnalyzedInfo == null) {
            GalleryLog.error(TAG, "analyzing: mAnalyzedInfo is null");
            return;
        }

        String loopVideoPath = data.getLoopVideoPath();
        String cinemaGraphPath = data.getCinemaGraphPath();

        if (!TextUtils.isEmpty(loopVideoPath)
                && (!TextUtils.isEmpty(cinemaGraphPath) || mAnalyzedInfo.isCinemaGraph())) {
            mAnalyzedInfo.setLoopVideoPath(loopVideoPath);
            mAnalyzedInfo.setCinemaGraphPath(cinemaGraphPath);
            analyzedResultCallback();
        } else if (!TextUtils.isEmpty(loopVideoPath)) {
            mAnalyzedInfo.setLoopVideoPath(loopVideoPath);
            analyzedResultCallback();
        } else {
            GalleryLog.doNothing();
        }
    }

    private void analyzedResultCallback() {
        updateData();
        if (mLoadDataListener != null) {
            mLoadDataListener.onLoadData(livePhotoBeans, mIsAnalyzed, mIsAnalyzing);
        }
    }

    /**
     * Restores a finished analysis: marks it analyzed, copies the selection and both paths, points
     * the client at this item, republishes, then reports.
     */
    private void dataFromDatabase(CinemaGraphData data) {
        GalleryLog.debug(TAG, "This MediaItem has been analyzed");
        mIsAnalyzed = true;
        int selected = data.getSelected();
        String loopVideoPath = data.getLoopVideoPath();
        String cinemaGraphPath = data.getCinemaGraphPath();

        if (mAnalyzedInfo != null) {
            mAnalyzedInfo.setSelected(selected);
            mAnalyzedInfo.setLoopVideoPath(loopVideoPath);
            mAnalyzedInfo.setCinemaGraphPath(cinemaGraphPath);
        } else {
            GalleryLog.error(TAG, "dataFromDatabase: mAnalyzedInfo is null");
        }

        mClient.setCurrentItem(mMediaItem);

        analyzedResultCallback();

        reportDataFromDb(loopVideoPath, cinemaGraphPath);

    }

    /**
     * The start time is not stamped on this path, so after initData the reported time is 0 - 0 =
     * 0. A cinemagraph path overrides the loop-video type: both paths give type 2, and neither
     * leaves the type unchanged.
     */
    private void reportDataFromDb(String loopVideoPath, String cinemaGraphPath) {
        mEndAnalyzeTime = 0;
        mFirst = 0;
        if (!TextUtils.isEmpty(loopVideoPath)) {
            mType = TYPE_LOOP_VIDEO;
        }
        if (!TextUtils.isEmpty(cinemaGraphPath)) {
            mType = TYPE_LOOP_VIDEO_AND_CG_VIDEO;
        }
        reportPhotoMore();
    }

    @Override
    public void analyzedLivePhoto(AnalyzedResultListener analyzedResultListener) {
        mAnalyzedResultListener = analyzedResultListener;
        mAnalyzedResultListener.onAnalyzedResult(mAnalyzedInfo);
    }

    @Override
    public void getData(LoadDataListener loadDataListener) {
        if (loadDataListener != null) {
            mLoadDataListener = loadDataListener;
            mLoadDataListener.onLoadData(livePhotoBeans, mIsAnalyzed, mIsAnalyzing);
        }
    }

    public void updateSelected(int selected) {
        mClient.updateSelected(mMediaItem, selected);
        reportSelected(selected);
    }

    private void reportSelected(int selected) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("selected", selected);
        ReportToBigDataUtils.report(ReportToBigDataUtils.CINEMA_GRAPH_SELECTED, jsonObject.toString());
    }

    /**
     * One event with type, duration, isFirst and result; for example, a start of 1000 and an end
     * of 4000 give a time of 3000.
     */
    private void reportPhotoMore() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("video_type", mType);
        jsonObject.addProperty("time", mEndAnalyzeTime - mStartAnalyzeTime);
        jsonObject.addProperty("isFirst", mFirst);
        jsonObject.addProperty("result", mAnalyzedResult);
        ReportToBigDataUtils.report(ReportToBigDataUtils.CINEMA_GRAPH_PHOTO_MORE,
                jsonObject.toString());
    }

    /**
     * Titles and the entry list are emptied in place before being dropped, so a list a listener
     * still holds becomes empty. Later entry and done callbacks then return early because
     * mAnalyzedInfo is null.
     */
    public void clear() {
        resetState();

        mThumbnail = null;
        mMediaItem = null;
        mAnalyzedInfo = null;
        if (mTitles != null) {
            mTitles.clear();
        }
        mTitles = null;

        if (livePhotoBeans != null) {
            livePhotoBeans.clear();
        }
        livePhotoBeans = null;
        mAnalyzedResultListener = null;
        mLoadDataListener = null;
    }

    /**
     * Receives CinemaGraphClient progress: entry callbacks set flags and done callbacks set paths,
     * each pushing the shared AnalyzedInfo to the result listener.
     */
    private class AnalyzeListener implements CinemaGraphListener {

        @Override
        public void onLoopVideoEntry(boolean isLoopVideo) {
            if (mAnalyzedInfo == null || mAnalyzedResultListener == null) {
                return;
            }
            mAnalyzedInfo.setLoopVideo(isLoopVideo);
            mAnalyzedResultListener.onAnalyzedResult(mAnalyzedInfo);

        }

        @Override
        public void onLoopVideoDone(String path) {
            // The end time is taken before the guard, so reporting sees it even when no listener
            // is attached.
            mEndAnalyzeTime = System.currentTimeMillis();
            if (mAnalyzedInfo == null || mAnalyzedResultListener == null) {
                return;
            }
            // The type follows the flag from onLoopVideoEntry: a loop video gives 1, otherwise 0.
            if (mAnalyzedInfo.isLoopVideo()) {
                mType = TYPE_LOOP_VIDEO;
            } else {
                mType = TYPE_GENERAL_VIDEO;
            }
            mAnalyzedInfo.setLoopVideoPath(path);
            mAnalyzedResultListener.onAnalyzedResult(mAnalyzedInfo);
        }

        @Override
        public void onCinemaGraphEntry(boolean isCinemaGraph) {
            if (mAnalyzedInfo == null || mAnalyzedResultListener == null) {
                return;
            }
            GalleryLog.debug(TAG, "mAnalyzedInfo.setCinemaGraph()" + isCinemaGraph);
            mAnalyzedInfo.setCinemaGraph(isCinemaGraph);
            GalleryLog.debug(TAG, "mAnalyzedInfo.isCinemaGraph() " + mAnalyzedInfo.isCinemaGraph());
            // Rebuilding here lets a positive cinemagraph flag grow the list to three entries
            // before the result listener is told.
            analyzedResultCallback();
            mAnalyzedResultListener.onAnalyzedResult(mAnalyzedInfo);

        }

        @Override
        public void onCinemaGraphDone(String path) {
            mEndAnalyzeTime = System.currentTimeMillis();
            // Type 2 and the end time are recorded before the guard, as in onLoopVideoDone.
            mType = TYPE_LOOP_VIDEO_AND_CG_VIDEO;
            if (mAnalyzedInfo == null || mAnalyzedResultListener == null) {
                return;
            }
            mAnalyzedInfo.setCinemaGraphPath(path);
            mAnalyzedResultListener.onAnalyzedResult(mAnalyzedInfo);
        }

        @Override
        public void onCanceled(int analyzedResult) {
            // Stored first because isAnalyzedFail and updateData read it. On code 1 or 2,
            // analyzing is cleared before the rebuild, so the list shrinks to one entry unless the
            // cinemagraph flag or a stored path keeps three, and type -1 is reported. Other codes
            // only report, leaving the list and the end time unchanged.
            mAnalyzedResult = analyzedResult;
            GalleryLog.debug(TAG, "onCanceled result = " + analyzedResult);
            if (isAnalyzedFail()) {
                mIsAnalyzing = false;
                analyzedResultCallback();
                mEndAnalyzeTime = System.currentTimeMillis();
                mType = TYPE_UNKNOWN;
                reportPhotoMore();
            } else {
                reportPhotoMore();
            }
        }
    }
}
