/*
 * Drives the text-detection bubble for the photo being viewed. startRecognize checks the switch,
 * owner user and network, then schedules a timer task 400 ms later. That task reads a result bean
 * cached on the media item and reuses it when its model version is current, otherwise it asks the
 * agent to detect through a content URI, and the bound callback stores and shows the answer. The
 * current item, its URI and its bean are shared by the timer thread, the callback and the
 * user-action methods, and stopRecognize clears the first two. setView must be called before any
 * method that touches the view, since none check it for null.
 */
package com.huawei.hitouch.contract;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.util.PermissionManager;
import com.huawei.gallery.util.datautils.MediaItemUtils;
import com.huawei.hitouch.CloseNumberManager;
import com.huawei.hitouch.HiTouchAgent;
import com.huawei.hitouch.HiTouchSwitchUtil;
import com.huawei.hitouch.PathToUriUtil;
import com.huawei.hitouch.database.AiResultBean;
import com.huawei.hitouch.database.RecognizeDbUtil;
import com.huawei.hitouch.interfaceclass.CallBack;
import com.huawei.hitouch.litedetectionsdk.bean.SkillDetectResult;
import com.huawei.hitouch.litedetectionsdk.bean.SkillInfo;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class RecognizePresent implements RecognizeContract.Presenter {
    static final String TAG = LogTags.getHiTouchTag(RecognizePresent.class.getSimpleName());
    /**
     * Delay in milliseconds passed to Timer.schedule; if a new item arrives within it,
     * stopRecognize cancels the pending task before any lookup runs.
     */
    private static final int DETECT_DELAY = 400;
    RecognizeContract.View mRecognizeView;
    /**
     * Compared by reference in the timer task and both startRecognizeFrom methods to drop work for
     * an item that is no longer current; null means nothing is being recognized.
     */
    MediaItem mCurrentMediaItem;
    /**
     * Detection results are accepted only when their URI string equals this one, so clearing it
     * makes late results for an old item miss.
     */
    Uri mCurrentContentUri;
    /**
     * Its closed flag gates isPopViewCanShow; it is replaced on the main thread by the timer task,
     * or created by the callback when still null.
     */
    AiResultBean mAiResultBean;
    ReceivedTextDetectResultListener mReceivedTextDetectResultListener;
    /**
     * One Timer serves every scheduled task, and java.util.Timer runs them in order on a single
     * background thread.
     */
    private final Timer mTimer = new Timer();
    private TimerTask mTimerTask;
    /**
     * Main-looper handler that hands the bean loaded on the timer thread back to the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private final CallBack mCallback = new CallBack() {
        @Override
        public void success(SkillDetectResult result) {
            if (result == null) {
                GalleryLog.error(TAG, "callBack result is null");
                return;
            }
            GalleryLog.debug(TAG, "callBack isSuccess:" + result.isSuccess()
                    + ", mediaItem:" + mCurrentMediaItem + ",uri:" + result.getUriString());
            if (mCurrentMediaItem == null) {
                return;
            }
            // After stopRecognize or a switch to another item the URI no longer matches, so the
            // late result is logged and ignored.
            if (mCurrentContentUri != null && result.getUriString().equals(mCurrentContentUri.toString())) {
                if (mAiResultBean == null) {
                    mAiResultBean = new AiResultBean();
                }
                // Stamping the agent's current model version lets a later timer task for the same
                // item reuse this result instead of detecting again.
                mAiResultBean.setModeVersion(HiTouchAgent.getInstance().getModeVersion());
                mAiResultBean.setDetectResult(result.isSuccess());
                // A failed detection is persisted too, so it is not repeated until the model
                // version rises.
                RecognizeDbUtil.setResultBeanToMediaItem(mCurrentMediaItem, mAiResultBean);
                if (result.isSuccess()) {
                    if (mReceivedTextDetectResultListener != null) {
                        mReceivedTextDetectResultListener.onTextDetectResultReceived();
                    }
                    mRecognizeView.showPopView();
                }
            } else {
                GalleryLog.error(TAG, "callBack success: result not match mediaItem");
            }
        }

        @Override
        public void error(String errorMsg) {
            GalleryLog.debug(TAG, "callback error:" + errorMsg);
        }
    };

    @Override
    public void stopRecognize() {
        GalleryLog.debug(TAG, "stopRecognize");
        mCurrentMediaItem = null;
        mCurrentContentUri = null;
        mRecognizeView.hidePopView(false);
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    @Override
    public void setView(RecognizeContract.View view) {
        mRecognizeView = view;
    }

    @Override
    public void jumpToHiTouch() {
        GalleryLog.debug(TAG, "jumpToHiTouch");
        if (!HiTouchSwitchUtil.isAllowPhotoDetect()) {
            GalleryLog.debug(TAG, "isHiTouchNotAllowPhotoDetect");
            return;
        }
        if (mCurrentMediaItem == null) {
            GalleryLog.error(TAG, "jumpToHiTouch mCurrentMediaItem is null");
            return;
        }
        if (!MediaItemUtils.isFileExist(mCurrentMediaItem)) {
            GalleryLog.error(TAG, "jumpToHiTouch mCurrentMediaItem path is not exist");
            return;
        }
        CloseNumberManager.clearBubbleCloseCountWhenBrowsing();
        mRecognizeView.hidePopView(false);
        // Same provider arguments as startRecognizeFromHiTouch, so both build the same kind of
        // content URI for the file.
        Uri uri = new PathToUriUtil().getFileUriFromProvider(mCurrentMediaItem.getFilePath(), "hitouch", "com" +
                ".huawei.hitouch").orElse(null);
        final String contentUri = uri != null ? uri.toString() : null;
        HiTouchAgent.getInstance().jumpToHiTouch(contentUri, new SkillInfo(), Collections.emptyList());
        // Event 5001 with motion "1" records a jump; countCloseNum reports the same event with
        // motion "2".
        JsonObject object = new JsonObject();
        object.addProperty("motion", "1");
        ReportToBigDataUtils.report(5001, object.toString());
    }

    @Override
    public void startRecognize(MediaItem mediaItem) {
        GalleryLog.debug(TAG, "startRecognize : " + mediaItem);
        if (!HiTouchSwitchUtil.isAllowPhotoDetect()) {
            GalleryLog.debug(TAG, "startRecognize isHiTouchNotAllowPhotoDetect");
            stopRecognize();
            return;
        }
        if (!PermissionManager.isCurrentUserOwner()) {
            GalleryLog.debug(TAG, "startRecognize current user is not Owner");
            stopRecognize();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(GalleryUtils.getContext())) {
            GalleryLog.debug(TAG, "startRecognize network not available");
            stopRecognize();
            return;
        }
        startRecognizeMediaItem(mediaItem);
    }

    private void startRecognizeMediaItem(final MediaItem mediaItem) {
        // Calling again with the same item reference does not reschedule; it only drops
        // recognition if the file has since been removed.
        if (mCurrentMediaItem == mediaItem) {
            if (!MediaItemUtils.isFileExist(mediaItem)) {
                GalleryLog.debug(TAG, "mediaItem path file is not exist");
                stopRecognize();
            }
            return;
        }
        stopRecognize();
        mCurrentMediaItem = mediaItem;
        // The callback is bound again for every new item before the task is scheduled.
        HiTouchAgent.getInstance().bind(mCallback);
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                TraceControllerUtils.beginSection("TimerTask");
                if (!MediaItemUtils.isFileExist(mediaItem)) {
                    GalleryLog.debug(TAG, "mediaItem path file is not exist after 1 seconds");
                    TraceControllerUtils.endSection();
                    return;
                }
                final AiResultBean aiResultBean = RecognizeDbUtil.getResultBeanFromMediaItem(mediaItem)
                        .orElse(null);
                // The bean may be null when nothing is cached, which replaces the previous item's
                // bean on the main thread.
                mHandler.post(() -> mAiResultBean = aiResultBean);
                // Example: cached version 3 with agent version 3 reuses the cache; cached version
                // 2 with agent version 3 detects again.
                if (aiResultBean != null && aiResultBean.getModeVersion() >= HiTouchAgent.getInstance()
                    .getModeVersion()) {
                    GalleryLog.debug(TAG, "media has ai result and version upper");
                    startRecognizeFromDB(mediaItem, aiResultBean);
                } else {
                    GalleryLog.debug(TAG, "media has not ai result or version lower");
                    startRecognizeFromHiTouch(mediaItem);
                }
                TraceControllerUtils.endSection();
            }
        };
        mTimer.schedule(mTimerTask, DETECT_DELAY);
    }

    public void setReceivedTextDetectResultListener(ReceivedTextDetectResultListener receivedTextDetectResultListener) {
        mReceivedTextDetectResultListener = receivedTextDetectResultListener;
    }

    /**
     * Runs on the timer thread. classifyType stays -1 unless the item is a GalleryMediaItem.
     */
    final void startRecognizeFromHiTouch(MediaItem mediaItem) {
        GalleryLog.debug(TAG, "startRecognizeFromHiTouch start");
        Uri currentContentUri = new PathToUriUtil().getFileUriFromProvider(mediaItem.getFilePath(),
                "hitouch", "com.huawei.hitouch").orElse(null);
        if (currentContentUri == null) {
            GalleryLog.debug(TAG, "currentContentUri is null");
            return;
        }
        // This runs on the timer thread, so the item may have changed since scheduling.
        if (mediaItem != mCurrentMediaItem) {
            return;
        }
        // Set before detectScreen so the callback's URI comparison can match the result.
        mCurrentContentUri = currentContentUri;
        int classifyType = -1;
        if (mediaItem instanceof GalleryMediaItem) {
            classifyType = ((GalleryMediaItem) mediaItem).getCategoryId();
        }
        GalleryLog.debug(TAG, "classifyType is : " + classifyType);
        HiTouchAgent.getInstance().detectScreen(currentContentUri, classifyType);
        GalleryLog.debug(TAG, "startRecognizeFromHiTouch end");
    }

    final void startRecognizeFromDB(MediaItem mediaItem, AiResultBean aiResultBean) {
        // A cached negative result shows nothing and, unlike a stale one, triggers no new
        // detection.
        if (mediaItem != mCurrentMediaItem || !aiResultBean.isDetectResult()) {
            return;
        }
        GalleryLog.debug(TAG, "startRecognizeFromDB success");
        if (mReceivedTextDetectResultListener != null) {
            mReceivedTextDetectResultListener.onTextDetectResultReceived();
        }
        mRecognizeView.showPopView();
    }

    @Override
    public boolean isPopViewCanShow() {
        if (!HiTouchAgent.getInstance().isShowBubble()) {
            GalleryLog.debug(TAG, "is not allowShowPopView");
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(GalleryUtils.getContext())) {
            GalleryLog.debug(TAG, "isPopViewCanShow network not available");
            return false;
        }
        if (mAiResultBean != null && mAiResultBean.isClosed()) {
            GalleryLog.debug(TAG, "isPopViewCanShow isClosed");
            return false;
        }
        if (CloseNumberManager.isBubbleCloseCountWhenBrowsingMax()) {
            return false;
        }
        return true;
    }

    @Override
    public void closeHiTouchPopViewSwitch() {
        // Turns the bubble off at the agent and records when the dialog was shown, which
        // isDialogShowMoreThanTwoWeeks reads later.
        HiTouchAgent.getInstance().setBubbleState(false);
        CloseNumberManager.updateDialogShowTime();
    }

    @Override
    public void countCloseNum() {
        GalleryLog.debug(TAG, "countCloseNum");
        // Hides with true for unregisterListener, then marks the current bean closed and persists
        // it so isPopViewCanShow refuses this item afterwards. The browsing close count rises, and
        // the close-service dialog appears only once that count is at its maximum and the
        // dialog-time check also passes.
        mRecognizeView.hidePopView(true);
        JsonObject object = new JsonObject();
        object.addProperty("motion", "2");
        ReportToBigDataUtils.report(5001, object.toString());
        if (mAiResultBean != null && mCurrentMediaItem != null) {
            mAiResultBean.setClosed(true);
            RecognizeDbUtil.setResultBeanToMediaItem(mCurrentMediaItem, mAiResultBean);
        }
        CloseNumberManager.plusBubbleCloseCountWhenBrowsing();
        if (CloseNumberManager.isBubbleCloseCountWhenBrowsingMax() && CloseNumberManager.isDialogShowMoreThanTwoWeeks
                ()) {
            GalleryLog.debug(TAG, "show dialog");
            mRecognizeView.showCloseServiceDialog();
        }
    }

    /**
     * Notified just before showPopView whenever a positive result arrives, whether from the cache
     * or from the callback.
     */
    public interface ReceivedTextDetectResultListener {
        void onTextDetectResultReceived();
    }
}
