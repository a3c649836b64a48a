/*
 * Drives the AI highlight-story panel shown in a video's detail info. When the plugin starts or
 * its item changes, a background ThumbThread checks platform support, duration limits and the
 * database for a finished or partial story. It then posts message codes to a main-looper Handler
 * whose MessageCallback switches the ViewHolder between tips, analysis progress and a story
 * thumbnail, or hides the panel. AnalyzeTaskManager reports analysis events through
 * mAnalyzeListener, which compares each event's path with the current MediaInfo, and a finish or
 * error triggers a fresh query. Tapping the story thumbnail runs VideoTask, which turns the
 * story's segments into URIs and opens the video editor. mMediaInfo and mAddress are written on
 * the ThumbThread and read later on the main thread.
 */
package com.huawei.gallery.photomore.video.analyze;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.GalleryVideo;
import com.android.gallery3d.data.IVideo;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.ProductShape;
import com.huawei.util.ChipUtils;
import com.huawei.util.VideoEditorUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.Gson;
import com.huawei.gallery.app.VideoEditorJumper;
import com.huawei.gallery.data.VideoParameter;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoCoverData;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoFileParseResult;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.utils.VisionVideoUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.gallery.photomore.PhotoMoreUtils;
import com.huawei.gallery.photomore.video.MediaInfo;
import com.huawei.gallery.photomore.video.VideoCacheUtils;
import com.huawei.gallery.photomore.video.VideoStoryReporter;
import com.huawei.gallery.photomore.video.ui.VideoAnalyzeEntranceView;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;
import com.huawei.gallery.photoshare.ui.RoundRectImageView;
import com.huawei.gallery.photoshare.utils.Md5Utils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;
import com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel.AestheticVideoSummerization;
import com.spe3d.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAnalyzePlugin extends PhotoInfoPlugin {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getPhotoMore("VideoAnalyzePlugin"));

    // Handler message codes.
    private static final int MSG_SHOW_UNANALYZED_UNDO = 1;
    private static final int MSG_SHOW_UI_ANALYZE = 2;
    private static final int MSG_SHOW_UI_WAIT_ANALYZE = 3;
    private static final int MSG_UPDATE_PROGRESS = 4;
    private static final int MSG_ANALYZE_DONE = 5;
    private static final int MSG_SHOW_UNANALYZED_TOO_SHORT = 6;
    private static final int MSG_SHOW_UNANALYZED_TOO_LONG = 7;
    private static final int MSG_SHOW_UNANALYZED_ERROR = 8;
    private static final int MSG_START_ANALYZE = 9;
    private static final int MSG_SHOW_UNANALYZED_TIME_OUT = 10;
    private static final int MSG_SET_GONE = 100;
    private static final int MSG_SHOW_AESTHETIC_STORY = 101;

    /**
     * Database row for the current item, assigned by ThumbThread under the plugin's monitor; the
     * listener and click handlers dereference it, so they rely on a query having already
     * succeeded.
     */
    private MediaInfo mMediaInfo;
    /**
     * Created lazily by getView and inflated once by start(); after inflation mView replaces it as
     * the panel root.
     */
    private ViewStub mViewStub;
    private View mView;
    private ViewHolder mHolder;
    private ThumbThread mThumbWorker;
    /**
     * Local id of the last GalleryVideo seen; a different id in start() marks the data dirty so
     * loadData re-queries.
     */
    private int mLocalMediaId;
    private AnalyzeTaskManager mAnalyzeManager;
    /**
     * Worker that computes the file's MD5 when the media row has no hash yet.
     */
    private Thread mGetMD5HashThread = null;
    /**
     * True means loadData must start a new ThumbThread; it starts true so the first start() always
     * queries.
     */
    private boolean mIsDirty = true;
    /**
     * Visibility decided by the last query; loadData restores it when nothing is dirty, and
     * MSG_SET_GONE clears it.
     */
    private boolean mIsVisible = false;
    /**
     * True while the entrance animation runs; onConfigurationChanged skips rebuilding the tips
     * during that time.
     */
    private boolean mIsAnalyzing = false;
    /**
     * Set by stopAnalyzeAnimation; startAnalyzeAnimation uses it to decide whether a call may
     * restart the animation.
     */
    private boolean mIsActiveStop = false;
    /**
     * Pending cover decode, cancelled before a newer story's decode is submitted.
     */
    private Future<Bitmap> mFuture;
    /**
     * Resolved by ThumbThread after the story is posted, and passed to the editor by VideoTask.
     */
    private String mAddress;
    /**
     * Last not-analyzed state that was shown, replayed by onConfigurationChanged so the tips
     * follow the new orientation; NONE hits the default branch and changes nothing.
     */
    private VideoFileParseResult mConfigChangeResult = VideoFileParseResult.NONE;
    // Whether the story thumbnail bound has already been clipped to its outline.
    private boolean mIsRoundRect = false;

    private AnalyzeTaskManager.AnalyzeListener mAnalyzeListener = new AnalyzeTaskManager.AnalyzeListener() {

        // Once a finish or error is seen, later progress events are dropped so the bar cannot move
        // back; onStart clears it for a new run.
        boolean isDone = false;

        @Override
        public void onStart(String filePath) {
            if (!TextUtils.equals(filePath, mMediaInfo.filePath)) {
                return;
            }
            // Routed through the main-looper handler so the view changes run on the UI thread
            // whichever thread reports the event.
            mHandler.sendEmptyMessage(MSG_SHOW_UI_ANALYZE);
            isDone = false;
        }

        @Override
        public void onProgress(String filePath, int percent) {
            // Logs about every twentieth percent: 1, 21, 41, 61 and 81 pass this test.
            if ((percent % 20) == 1) {
                LOG.d("analyze progress " + filePath + ", expected: " + mMediaInfo.filePath);
            }
            if (!TextUtils.equals(filePath, mMediaInfo.filePath)) {
                return;
            }
            if (isDone) {
                return;
            }
            // The percent travels in arg1, which the MSG_UPDATE_PROGRESS branch passes to
            // updateProgress.
            mHandler.obtainMessage(MSG_UPDATE_PROGRESS, percent, 0).sendToTarget();
        }

        @Override
        public void onFinish(String filePath, int totalProgress) {
            if (TextUtils.equals(filePath, mMediaInfo.filePath)) {
                // Finishing marks the data dirty and reloads, so a new ThumbThread either finds
                // the new story or falls back to a tip.
                isDone = true;
                mIsDirty = true;
                LOG.d("analyze done " + mMediaItem.getFilePath());
                loadData();
            }
        }

        @Override
        public void onCanceled(String filePath) {
            if (!TextUtils.equals(filePath, mMediaInfo.filePath)) {
                return;
            }
            LOG.d("analyze canceled " + mMediaItem.getFilePath());
            mHandler.sendEmptyMessage(MSG_SHOW_UNANALYZED_UNDO);
        }

        @Override
        public void onError(String filePath) {
            // Both flags are set before the path check, so an error reported for any video marks
            // this plugin dirty and stops progress updates until the next onStart.
            isDone = true;
            mIsDirty = true;
            if (!TextUtils.equals(filePath, mMediaInfo.filePath)) {
                LOG.d("illegalState:onCanceled ,filePath=" + filePath + ", expected: "
                        + mMediaInfo.filePath + ", mIsDirty = " + mIsDirty);
                return;
            }
            // An error for the current video is handled like a finish: the reload decides what the
            // panel shows.
            onFinish(filePath, 0);
            LOG.d("illegalState:onError , mIsDirty = " + mIsDirty);
        }

        /**
         * The analysis has timed out, so show the time-out tips.
         */
        @Override
        public void onTimeOut() {
            LOG.d("video analyze time out");
            // The time-out event carries no path, so the time-out tips are shown without checking
            // which video timed out.
            mHandler.sendEmptyMessage(MSG_SHOW_UNANALYZED_TIME_OUT);
        }
    };

    // event handling --------------
    private View.OnClickListener mOnJumpClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                GalleryLog.e("VideoAnalyzePlugin", "[onClick] view is null.");
                return;
            }
            // A disabled button ignores the tap; an enabled one opens the tips page for a fixed
            // feature key.
            if (view.isEnabled()) {
                VideoStoryUtils.startHuaweiTips(mContext, "SF-10044578_f001");
            }
        }
    };

    private View.OnClickListener mOnStartClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Path of the video the manager is working on, or null when it is idle, as this check
            // treats it.
            final String current = mAnalyzeManager.queryFilePath(mContext);
            if (current != null) {
                // Tapping start for the video already being analyzed does nothing.
                if (current.equals(mMediaInfo.filePath)) {
                    return;
                }
                // Another video is being analyzed, so the user confirms before that task is
                // replaced.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(com.fyusion.sdk.R.string.photomore_video_analyze_action_make_immediate)
                        .setMessage(com.fyusion.sdk.R.string.photomore_video_analyze_start_experience_message)
                        .setCancelable(true)
                        .setPositiveButton(com.fyusion.sdk.R.string.photomore_video_analyze_do,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The other video's task is stopped before this one starts,
                                // keeping one running analysis.
                                mAnalyzeManager.stopAnalyze(mContext, current, mAnalyzeListener);
                                startAnalyze();
                                VideoStoryReporter.reportOperation("replace");
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
                dialog.show();
            } else {
                // A cloud-only video is not analyzed; the user is prompted instead.
                if (PhotoShareUtils.isOnlyCloudVideoItem(mMediaItem)) {
                    LOG.w("tip user to download origin video.");
                    showTipDialog();
                    return;
                }
                startAnalyze();
                VideoStoryReporter.reportOperation("start");
            }
        }
    };

    private View.OnClickListener mOnCancelClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(com.fyusion.sdk.R.string.photomore_video_analyze_cancel_process)
                    .setMessage(com.fyusion.sdk.R.string.photomore_video_analyze_cancel_process_message)
                    .setCancelable(true)
                    .setPositiveButton(com.fyusion.sdk.R.string.photomore_video_stop,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The not-analyzed state is queued before stopAnalyze; an onCanceled
                            // for this path would queue the same state again.
                            mHandler.sendEmptyMessage(MSG_SHOW_UNANALYZED_UNDO);
                            mAnalyzeManager.stopAnalyze(mContext, mMediaItem.getFilePath(), mAnalyzeListener);
                            VideoStoryReporter.reportOperation("stop");
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            dialog.show();
            // AlertDialog only returns its buttons once the dialog is shown, so the positive
            // button is recolored after show().
            GalleryUtils.setTextColor(dialog.getButton(AlertDialog.BUTTON_POSITIVE), mContext.getResources());
        }
    };

    private View.OnClickListener mOnThumbClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                GalleryLog.e("VideoAnalyzePlugin", "[onClick] view is null.");
                return;
            }
            // Checks run in order: cloud-only items prompt, a missing new editor shows a guide,
            // and only then does an enabled view open the story.
            if (PhotoShareUtils.isOnlyCloudVideoItem(mMediaItem)) {
                showTipDialog();
                return;
            }
            if (!VideoEditorUtils.isSupportNewVideoEditor()) {
                VideoStoryUtils.showVideoEditorGuideDialog(mContext);
                return;
            }
            if (view.isEnabled()) {
                // The tag is set by showAestheticStory when the story panel is filled.
                AestheticStory story = (AestheticStory) view.getTag();
                new VideoTask(view, story, mMediaInfo).execute();
                VideoStoryReporter.reportPlayFrom("StoryDefault");
                // The view stays disabled until VideoTask's onPostExecute or onCancelled
                // re-enables it, so repeated taps cannot launch the editor twice.
                view.setEnabled(false);
            }
        }
    };

    /**
     * Bound to the main looper, so every state message is applied on the UI thread by
     * MessageCallback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new MessageCallback());
    private ViewTreeObserver.OnDrawListener mOnDrawListener;

    public VideoAnalyzePlugin(Context context, PhotoInfoManager manager) {
        super(context, manager);
        mAnalyzeManager = AnalyzeTaskManager.getInstance();
    }

    @Override
    public void pause() {
        super.pause();
        // Pending messages are dropped, so any state posted by a running ThumbThread or the
        // listener is lost; the next start() reloads only if something is dirty.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the analyze animation runs, the progress layout stays and the tips are not
        // rebuilt.
        if (mIsAnalyzing) {
            return;
        }
        // Clearing the rounding flag and the clip lets the draw listener clip the story thumbnail
        // again after the relayout.
        mIsRoundRect = false;
        if (null != mHolder && null != mHolder.mStoryThumbBound) {
            mHolder.mStoryThumbBound.setClipToOutline(false);
        }
        setRootLayoutVisible(newConfig, mConfigChangeResult);
    }

    /**
     * Maps a parse result to a tip text and an action button: only the undo case (start) and the
     * time-out case (retry) show one. Any other result, such as OK or NONE, leaves the views
     * unchanged. The host activity supplies the strings, so without it nothing happens.
     */
    private void setRootLayoutVisible(Configuration config, VideoFileParseResult result) {
        if (mManager == null || mManager.getHost() == null) {
            LOG.d("manager is null, so return");
            return;
        }
        FragmentActivity activity = mManager.getHost();
        String tipTitle = activity.getString(com.fyusion.sdk.R.string.video_ai_story_photomore_tips_ai_editor);
        String moreTip = activity.getString(com.fyusion.sdk.R.string.video_ai_story_photomore_tips_shorttime);
        String stilNeedTime = activity.getString(com.fyusion.sdk.R.string.video_ai_story_photomore_tips_longtime);
        String analyStartFailedTip = activity.getString(
                com.fyusion.sdk.R.string.video_ai_story_photomore_tips_with_mistake);
        String analyzeTimeOut = activity.getString(com.fyusion.sdk.R.string.video_ai_story_photomore_tips_time_out);
        String analyze = activity.getString(com.fyusion.sdk.R.string.photomore_video_analyze_action_make_immediate);
        String retry = activity.getString(com.fyusion.sdk.R.string.photomore_video_analyze_action_retry_now);
        switch (result) {
            case VIDEO_ANALYZE_AS_UNDO:
                setTipsView(tipTitle, analyze, config, true);
                break;
            case TOO_LONG_DURATION:
                setTipsView(stilNeedTime, "", config, false);
                break;
            case TOO_SHORT_DURATION:
                setTipsView(moreTip, "", config, false);
                break;
            case VIDEO_ANALYZE_ERROR:
                setTipsView(analyStartFailedTip, "", config, false);
                break;
            case VIDEO_ANALYZE_TIME_OUT:
                setTipsView(analyzeTimeOut, retry, config, true);
                break;
            default:
                break;
        }
    }

    /**
     * Portrait on a non-full-display device uses the portrait tips row; every other case,
     * including landscape and full-display shapes, uses the land row. The learn-more button
     * depends only on whether the tips page is supported, not on isShowBtn, which controls just
     * the start/retry button.
     */
    private void setTipsView(String tipTitle, String tipBtn, Configuration config, boolean isShowBtn) {
        View rootView = mHolder.tipsRoot;
        View rootViewLand = mHolder.tipsRootLand;
        boolean isSupport = VideoStoryUtils.supportHuaweiTips(mContext, "SF-10044578_f001");
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT && !ProductShape.isFullDisplay()) {
            rootView.setVisibility(View.VISIBLE);
            rootViewLand.setVisibility(View.GONE);
            mHolder.tipsTitle.setText(tipTitle);
            int visibility = isSupport ? View.VISIBLE : View.GONE;
            mHolder.tipsBtn.setVisibility(visibility);
            if (isShowBtn) {
                mHolder.analyzeBtn.setText(tipBtn);
                mHolder.analyzeBtn.setVisibility(View.VISIBLE);
            } else {
                mHolder.analyzeBtn.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
            rootViewLand.setVisibility(View.VISIBLE);
            mHolder.tipsTitleLand.setText(tipTitle);
            int visibility = isSupport ? View.VISIBLE : View.GONE;
            mHolder.tipsLandBtn.setVisibility(visibility);
            if (isShowBtn) {
                mHolder.analyzeLandBtn.setText(tipBtn);
                mHolder.analyzeLandBtn.setVisibility(View.VISIBLE);
            } else {
                mHolder.analyzeLandBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the stub, not the inflated layout; the same stub is reused and inflation waits until
     * start().
     */
    @Override
    public View getView() {
        if (mViewStub == null) {
            mViewStub = new ViewStub(mContext, com.fyusion.sdk.R.layout.photomore_video_analyze_layout);
        }
        return mViewStub;
    }

    @Override
    public void start() {
        LOG.d("into VideoAnalyzePlugin start()...");
        super.start();
        // A non-video item hides the panel and stops here.
        if (!(mMediaItem instanceof IVideo)) {
            LOG.d("not a video " + (mMediaItem == null ? "" : mMediaItem.getFilePath()));
            mHandler.sendEmptyMessage(MSG_SET_GONE);
            return;
        }
        if (mMediaItem instanceof GalleryVideo) {
            GalleryVideo video = (GalleryVideo) mMediaItem;
            if (mLocalMediaId != video.getLocalMediaId()) {
                mIsDirty = true;
                mLocalMediaId = video.getLocalMediaId();
            }
        }
        // The first start inflates the stub in place; the stub's padding is copied onto the
        // inflated root, which takes its place in the parent.
        if (mView == null) {
            if (mViewStub != null && mViewStub.getParent() != null) {
                LOG.d("View not initial " + mViewStub);
                int left = mViewStub.getPaddingLeft();
                int top = mViewStub.getPaddingTop();
                int right = mViewStub.getPaddingRight();
                int bottom = mViewStub.getPaddingBottom();
                mView = mViewStub.inflate();
                mView.setPadding(left, top, right, bottom);
            } else {
                // mView stays null here, and the holder below is built from it.
                LOG.d("An error scenes with null mView and inflated mViewStub: " + mViewStub);
            }
        } else {
            LOG.d("View already initial " + mViewStub);
            mView.setVisibility(View.VISIBLE);
        }
        // The holder is built once from the inflated view and reused on later starts.
        mHolder = checkViewHolder(mHolder);
        loadData();
    }

    /**
     * When dirty, any running ThumbThread is cancelled first. Cancel only sets a flag that the
     * thread checks before its first query and before posting the story, so checks already past
     * those points still post. Then a fresh query starts and the plugin counts as visible until the
     * thread posts MSG_SET_GONE. Otherwise the running query is left to post and the last known
     * visibility is restored without re-querying.
     */
    private void loadData() {
        final boolean dirty = mIsDirty;
        if (dirty && mThumbWorker != null) {
            mThumbWorker.cancel();
        }
        mIsDirty = false;
        if (dirty) {
            mIsVisible = true;
            LOG.d("start analyse thread");
            mThumbWorker = new ThumbThread(mMediaItem);
            mThumbWorker.start();
        } else if (mView != null) {
            LOG.d("set visibility :" + mIsVisible);
            mView.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns whether the video is of a specific media type and its duration meets the special type limit.
     */
    private boolean isNotAllowAnalyze() {
        return mMediaItem instanceof IVideo
                && (Boolean) VideoCacheUtils.getSpecificMediaType(mMediaItem.getFilePath())
                .get("IsSpecificVideoType")
                && PhotoMoreUtils.isTimeDurationMeetSpecialTypeLimit(((IVideo) mMediaItem).getDurationInSec());
    }

    /**
     * Returns the cached specific video type, or "TypeNo" when the cache has no string for the
     * path.
     */
    private String getTVideoType(String filePath){
        Object type =VideoCacheUtils.getSpecificMediaType(filePath).get("SpecificVideoType");
        if(type instanceof String){
            return (String)type;
        }
        return "TypeNo";
    }

    /**
     * A different object always marks the data dirty and cancels the running thread without
     * reloading; the next start() queries. The same object reloads only when its local id
     * comparison differs and a holder exists.
     */
    @Override
    public void setCurrentItem(MediaItem item) {
        LOG.d("setCurrentItem item id type " + getMediaItemIdType(item));
        if (item != mMediaItem) {
            if (item instanceof GalleryVideo) {
                GalleryVideo from = (GalleryVideo) item;
                mLocalMediaId = from.getLocalMediaId();
            }
            mIsDirty = true;
            super.setCurrentItem(item);
            if (!(item instanceof IVideo)) {
                LOG.d("item is not a video");
                // The panel is hidden, but the superclass still receives the item.
                mHandler.sendEmptyMessage(MSG_SET_GONE);
            }
            if (mThumbWorker != null) {
                mThumbWorker.cancel();
            }
        } else {
            if (item instanceof GalleryVideo) {
                GalleryVideo from = (GalleryVideo) mMediaItem;
                GalleryVideo to = (GalleryVideo) item;
                boolean changed = (from.getLocalMediaId() != to.getLocalMediaId());
                super.setCurrentItem(item);
                if (changed) {
                    mIsDirty = true;
                    if (mHolder != null) {
                        loadData();
                    }
                }
            } else {
                super.setCurrentItem(item);
            }
        }
    }

    /**
     * Keeps an existing holder; the parameter shadows the field of the same name.
     */
    private ViewHolder checkViewHolder(ViewHolder mHolder) {
        return mHolder == null ? new ViewHolder(mView) : mHolder;
    }

    /**
     * Runs on the main thread from MessageCallback. Recording the result lets
     * onConfigurationChanged replay it, and stopping the animation clears mIsAnalyzing and sets
     * mIsActiveStop. Does nothing before the holder exists.
     */
    private void sendShowAsUnanalyzed(VideoFileParseResult result) {
        if (mHolder != null) {
            mHolder.showAsUnanalyzed(result);
            mHolder.stopAnalyzeAnimation();
            mConfigChangeResult = result;
            notifyVisibilityChange(true);
        }
    }

    /**
     * Start analyze actually. First make sure the hash is ready.
     * If not ready, calculate the Md5 code (CPU sensitive) and start analyzing with it.
     */
    private void startAnalyze() {
        // The analyzing UI is shown at once, even while the hash still has to be computed.
        mHandler.sendEmptyMessage(MSG_SHOW_UI_ANALYZE);
        if (TextUtils.isEmpty(mMediaInfo.hash)) {
            mGetMD5HashThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String md5Hash = Md5Utils.getMd5(new File(mMediaInfo.filePath));
                    // If the digest comes back empty, no analysis is started and nothing further
                    // is posted.
                    if (!TextUtils.isEmpty(md5Hash)) {
                        // The hash is stored in the gallery row first, so later queries that join
                        // on hash match this video.
                        updateGalleryMediaHash(md5Hash);
                        // Returns to the main thread, where MSG_START_ANALYZE calls
                        // analyzeManagerVideo with this hash.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_ANALYZE, md5Hash));
                    }
                }
            });
            mGetMD5HashThread.start();
        } else {
            analyzeManagerVideo(mMediaInfo.hash);
        }
    }

    /**
     * Updates the row only when both id and path match, so a row whose path changed is left alone;
     * the logged count is 0 in that case.
     */
    private void updateGalleryMediaHash(String hashValue) {
        if (mContext == null) {
            GalleryLog.d("VideoAnalyzePlugin", "updateGalleryMediaHash failed, invalid context.");
            return;
        }
        final String[] whereArgs = {String.valueOf(mMediaInfo.id), mMediaInfo.filePath};
        final ContentValues currentValue = new ContentValues();
        currentValue.put("hash", hashValue);
        ContentResolver cr = mContext.getContentResolver();
        int count = cr
            .update(GalleryMedia.URI, currentValue, "_id = ? AND _data = ? ",
                whereArgs);
        GalleryLog.d("VideoAnalyzePlugin", "updateGalleryMediaHash hash:" + hashValue + " updateCount:" + count);
    }

    /**
     * Events for this run arrive in mAnalyzeListener.
     */
    private void analyzeManagerVideo(String hash) {
        mAnalyzeManager.analyzeVideo(mContext, mMediaInfo.filePath, hash, mMediaInfo.durationMs, mAnalyzeListener);
    }

    /**
     * A LocalMediaItem that is not a GalleryMediaItem is keyed by local_media_id, every other item
     * by _id; here the result is only logged.
     */
    private String getMediaItemIdType(MediaItem item) {
        if (item instanceof LocalMediaItem && !(item instanceof GalleryMediaItem)) {
            return "local_media_id";
        }
        return "_id";
    }

    /**
     * Categories for which ThumbThread shows the start tips rather than the time-out tips when no
     * story exists.
     */
    private boolean isUnHandleType(int categoryId){
        return categoryId == -1
                || categoryId == -3
                || categoryId == -21
                || categoryId == -10;
    }

    @Override
    public boolean isSupportScrollLeftAndRight() {
        return false;
    }

    /**
     * Decides on a worker thread what the panel should show for one item. Most paths end by
     * posting one state message to mHandler; a cancelled thread returns without posting, and any
     * exception hides the panel.
     */
    private class ThumbThread extends Thread {
        /**
         * Written under the plugin's monitor, the same lock that guards the mMediaInfo assignment,
         * so a thread cancelled before that point never replaces mMediaInfo.
         */
        private volatile boolean isCanceled = false;
        private MediaItem mediaItem;

        ThumbThread(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        void cancel() {
            synchronized (VideoAnalyzePlugin.this) {
                isCanceled = true;
            }
        }

        @Override
        public void run() {
            try {
                if (mediaItem == null) {
                    LOG.d("item is null ");
                    mHandler.sendEmptyMessage(MSG_SET_GONE);
                    return;
                }
                LOG.d("into run(), local_media_id:" + mediaItem.getId() + "_data:" + mediaItem.getFilePath());
                if (isCanceled) {
                    return;
                }
                // Cloud-only items skip the local type and duration restriction.
                boolean isCloudOnlyItem = isCloudOnlyVideo();
                if (!isCloudOnlyItem && isNotAllowAnalyze()) {
                    LOG.d("local video also is not allow to analyze, no need to show this plugin.");
                    mHandler.sendEmptyMessage(MSG_SET_GONE);
                    return;
                }
                ContentResolver resolver = mContext.getContentResolver();
                // The id clause is chosen by the item's type, and the id is the only argument.
                List<MediaInfo> query = QueryUtils.query(resolver, MediaInfo.sQuery, MediaInfo.getIdClause(mediaItem),
                        new String[]{String.valueOf(mediaItem.getId())}, null);
                if (query.isEmpty()) {
                    LOG.d("can't find media info from database, there must be something abnormal " + mediaItem.getId());
                    mHandler.sendEmptyMessage(MSG_SET_GONE);
                    return;
                }
                // Checking the flag and assigning inside one lock keeps a cancelled thread from
                // overwriting the newer thread's MediaInfo.
                synchronized (VideoAnalyzePlugin.this) {
                    if (isCanceled) {
                        return;
                    }
                    mMediaInfo = query.get(0);
                }
                LOG.d("video ai story mMediaInfo id = " + mMediaInfo.id);
                // The build flag and the chip must both allow the feature, otherwise the panel
                // hides.
                if (!GalleryUtils.IS_SUPPORT_VIDEO_AI_STORY
                        || !ChipUtils.isChiptypeSupportVideoAiStory()) {
                    LOG.d("video ai story is not supported in your platform!");
                    mHandler.sendEmptyMessage(MSG_SET_GONE);
                    return;
                }
                if (!VisionVideoUtils.isSupportForegroundDetect()) {
                    LOG.d("foreground detect is not supported in your system");
                    mHandler.sendEmptyMessage(MSG_SET_GONE);
                    return;
                }
                // Converts milliseconds to microseconds as a long: 12,000 ms gives 12,000,000.
                long maxTime = mMediaInfo.durationMs * 1000L;
                VideoFileParseResult result =
                        VisionVideoUtils.checkVideoData(mMediaInfo.filePath, maxTime, false);
                // INELIGIBLE_PATH hides the panel, too short or too long get their own tips, and
                // any other failure shows the error tip.
                if (result != VideoFileParseResult.OK) {
                    switch (result) {
                        case INELIGIBLE_PATH:
                            mHandler.sendEmptyMessage(MSG_SET_GONE);
                            break;
                        case TOO_SHORT_DURATION:
                            mHandler.sendEmptyMessage(MSG_SHOW_UNANALYZED_TOO_SHORT);
                            break;
                        case TOO_LONG_DURATION:
                            mHandler.sendEmptyMessage(MSG_SHOW_UNANALYZED_TOO_LONG);
                            break;
                        default:
                            LOG.d("video is out of range");
                            mHandler.sendEmptyMessage(MSG_SHOW_UNANALYZED_ERROR);

                    }
                    return;
                }
                // A finished story exists when a row with this video's hash has summary_duration
                // at least 10000000 and process_state '3' or '4'; then the panel hides.
                String selection =
                        "hash IN ( SELECT hash FROM gallery_media WHERE  _id = ? ) AND summary_duration >= 10000000"
                                + " AND (process_state = '3' OR process_state = '4')";
                int count = QueryUtils.queryCount(mContext.getContentResolver(), VideoAiStoryColumn.URI, selection,
                        new String[]{String.valueOf(mMediaInfo.id)});
                if (count > 0) {
                    LOG.d("has video story already " + mMediaInfo.id);
                    mHandler.sendEmptyMessage(MSG_SET_GONE);
                    return;
                }
                LOG.d("video story count = " + count);
                // Partial aesthetic stories stored for the same hash.
                List<AestheticStory> aestheticStories = QueryUtils.query(mContext.getContentResolver(),
                        AestheticStory.sQuery, "hash  = ? ",
                        new String[]{mMediaInfo.hash}, null);
                if (aestheticStories.isEmpty()) {
                    String currentWorking = mAnalyzeManager.queryFilePath(mContext);
                    LOG.d("there is no story " + mMediaInfo.hash + " : " + mMediaInfo.categoryId + ", current task is " + currentWorking);
                    // This video is already being analyzed: show progress and call analyzeVideo
                    // again with this listener so its events reach this plugin.
                    if (currentWorking != null && currentWorking.equals(mMediaInfo.filePath)) {
                        // This video is the one currently being analyzed.
                        mHandler.sendEmptyMessage(MSG_SHOW_UI_ANALYZE);
                        mAnalyzeManager.analyzeVideo(mContext, mMediaInfo.filePath, mMediaInfo.hash, mMediaInfo.durationMs, mAnalyzeListener);
                    } else {
                        boolean showAsUndo = false;
                        // Listed categories and cloud-only items show the start tips; every other
                        // case shows the time-out tips with a retry button.
                        if (isUnHandleType(mMediaInfo.categoryId) || isCloudOnlyItem) {
                            showAsUndo = true;
                        }
                        LOG.d("show as undo = " + showAsUndo + ",categoryId = " + mMediaInfo.categoryId);
                        mHandler.sendEmptyMessage(showAsUndo ? MSG_SHOW_UNANALYZED_UNDO
                                : MSG_SHOW_UNANALYZED_TIME_OUT);
                    }
                    return;
                }
                LOG.d("stories size = " + aestheticStories.size());
                // Category -2 shows the time-out tips even when stories exist.
                if(mMediaInfo.categoryId == -2){
                    LOG.d("analyze video categoryId = " + mMediaInfo.categoryId);
                    mHandler.sendEmptyMessage(MSG_SHOW_UNANALYZED_TIME_OUT);
                    return;
                }
                // Only the first matching story is used.
                AestheticStory story = aestheticStories.get(0);
                Gson gson = new Gson();
                // Gson returns null for a null or empty coverData string, which lands in the
                // branch below.
                VideoCoverData cover = gson.fromJson(story.coverData, VideoCoverData.class);
                if (cover == null) {
                    LOG.d("can't find cover");
                    int uri = isCloudOnlyItem ? MSG_SHOW_UNANALYZED_UNDO : MSG_SHOW_UNANALYZED_TIME_OUT;
                    mHandler.sendEmptyMessage(uri);
                    return;
                }
                story.cover = cover;
                // The summary JSON supplies the segment list VideoTask later turns into editor
                // URIs.
                AEVideoResult aeResult = gson.fromJson(story.summary, AEVideoResult.class);
                if (aeResult == null) {
                    LOG.d("parse AEVideoResult summary failed !!! ");
                    int uri = isCloudOnlyItem ? MSG_SHOW_UNANALYZED_UNDO
                            : MSG_SHOW_UNANALYZED_TIME_OUT;
                    mHandler.sendEmptyMessage(uri);
                    return;
                }
                story.summerizations = aeResult.getVideoSummerization();
                // Stop if the task was canceled meanwhile.
                if (isCanceled) {
                    LOG.d("is canceled return.");
                    return;
                }

                // The story is posted first; the address is resolved afterwards on this thread and
                // read by VideoTask when the editor opens.
                mHandler.obtainMessage(MSG_SHOW_AESTHETIC_STORY, story).sendToTarget();
                LOG.d("thumb thread end run. now MSG_SHOW_AESTHETIC_STORY.");
                // getLatLong fills a two-element array with latitude and longitude.
                double[] latitude = new double[2];
                mMediaItem.getLatLong(latitude);
                mAddress = VideoEditorJumper.resolveAddress(mContext, latitude);
            } catch (Exception e) {
                // Any failure during the query or parsing hides the panel.
                LOG.d("exception when load data. ");
                mHandler.sendEmptyMessage(MSG_SET_GONE);
            }
        }
    }

    /**
     * Submitted to the gallery thread pool as both job and listener: run(jc) decodes the cover on
     * a pool thread, onFutureDone processes it, and posting itself to mHandler makes run() set the
     * bitmap on the UI thread.
     */
    private class StoryCoverLoader extends BaseJob<Bitmap> implements FutureListener<Bitmap>, Runnable {

        private Bitmap cover;
        private ImageView coverView;
        private AestheticStory story;

        private StoryCoverLoader(ImageView view, AestheticStory theStory) {
            coverView = view;
            story = theStory;
        }

        @Override
        public void onFutureDone(Future<Bitmap> future) {
            if (future == null) {
                GalleryLog.e("VideoAnalyzePlugin", "[onFutureDone] future is null.");
                return;
            }
            // A cancelled decode, replaced by a newer story, leaves the image untouched.
            if (future.isCancelled()) {
                return;
            }
            cover = future.get();
            DisplayEngine.ThumbnailType type = DisplayEngine.ThumbnailType.MICRO;
            // Passes the cover as both input and output of the thumbnail processing.
            DisplayEngine.processThumbnailIfEnable(type, cover, cover, mMediaItem);
            mHandler.post(this);
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            // BitmapFactory returns null when the file cannot be decoded, and that null is what
            // reaches the image view.
            return BitmapFactory.decodeFile(story.cover.getFilePath());
        }

        @Override
        public void run() {
            coverView.setImageBitmap(cover);
        }

        @Override
        public String workContent() {
            return "decode cover for aesthetic story";
        }
    }

    /**
     * Holds the three panels: tips (portrait and land rows), analysis progress inside the card,
     * and the story thumbnail. Built from the inflated layout, so it needs mView to exist first.
     */
    private class ViewHolder {
        TextView tipsText;
        TextView analyzeInfo;
        TextView analyzePercent;
        View tipsRoot;
        View tipsRootLand;
        TextView tipsTitle;
        TextView tipsTitleLand;
        TextView tipsBtn;
        TextView tipsLandBtn;
        Button analyzeBtn;
        Button analyzeLandBtn;
        View analyzeRoot;
        View cancelBtn;
        ProgressBar progressBar;
        VideoAnalyzeEntranceView mCardAnimation;
        FrameLayout mStoryThumbBound;
        View cardRoot;
        // aesthetic story panel.
        View storyRoot;
        RoundRectImageView storyThumb;
        ImageView storyPlay;
        private TextPaint mTextPaint;

        ViewHolder(View v) {
            mTextPaint = new TextPaint();
            cardRoot = v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_card);
            tipsRoot = v.findViewById(com.fyusion.sdk.R.id.photomore_before_analyze);
            tipsRootLand = v.findViewById(com.fyusion.sdk.R.id.photomore_before_analyze_land);
            tipsText = (TextView) v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_tip);
            tipsTitle = (TextView) v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_title);
            tipsTitleLand = (TextView) v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_land_title);
            tipsBtn = (TextView) v.findViewById(com.fyusion.sdk.R.id.photomore_learn_more_btn);
            tipsLandBtn = (TextView) v.findViewById(com.fyusion.sdk.R.id.photomore_learn_more_land_btn);
            analyzeBtn = (Button) v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_btn);
            analyzeLandBtn = (Button) v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_land_btn);
            analyzeRoot = v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_root);
            analyzeInfo = (TextView) v.findViewById(com.fyusion.sdk.R.id.photomore_analyzing);
            analyzePercent = (TextView) v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_progress);
            progressBar = (ProgressBar) v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_progressbar);
            cancelBtn = v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_cancel);
            mCardAnimation = (VideoAnalyzeEntranceView) v.findViewById(com.fyusion.sdk.R.id.photomore_analyze_icon);

            mStoryThumbBound = (FrameLayout) v.findViewById(com.fyusion.sdk.R.id.aesthetic_story_video_bound);
            storyRoot = v.findViewById(com.fyusion.sdk.R.id.photomore_aesthetic_story);
            storyThumb = (RoundRectImageView) storyRoot.findViewById(com.fyusion.sdk.R.id.thumbnail);
            storyPlay = (ImageView) storyRoot.findViewById(com.fyusion.sdk.R.id.play);


            // Clips the thumbnail bound to its outline on the first draw after each reset; later
            // draws return early until onConfigurationChanged clears mIsRoundRect.
            mOnDrawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    if(mIsRoundRect) {
                        return;
                    }
                    if(null != mStoryThumbBound) {
                        mStoryThumbBound.setClipToOutline(true);
                    }
                    mIsRoundRect = true;
                }
            };
            mStoryThumbBound.getViewTreeObserver().addOnDrawListener(mOnDrawListener);

            // Both learn-more buttons, both start buttons, and both story views share one listener
            // each, so portrait and land behave alike.
            tipsBtn.setOnClickListener(mOnJumpClickedListener);
            tipsLandBtn.setOnClickListener(mOnJumpClickedListener);
            analyzeBtn.setOnClickListener(mOnStartClickedListener);
            analyzeLandBtn.setOnClickListener(mOnStartClickedListener);
            cancelBtn.setOnClickListener(mOnCancelClickedListener);
            storyThumb.setOnClickListener(mOnThumbClickedListener);
            storyPlay.setOnClickListener(mOnThumbClickedListener);

            // Fit the tip text into the width left beside the learn-more button.
            tipsRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int mWidth;
                    @Override
                    public void onGlobalLayout() {
                        // Example with dpToPixel(16) = 48: root 600, button text 120 and tip text
                        // 500 give maxTextWidth = 600 - 48 - 120 = 432, so the tip is set 432
                        // wide.
                        mTextPaint.setTextSize(tipsText.getTextSize());
                        int textWidth = (int) mTextPaint.measureText(tipsText.getText().toString());
                        mTextPaint.setTextSize(tipsBtn.getTextSize());
                        int btnWidth = (tipsBtn.getVisibility() == View.GONE) ? 0 : (int) mTextPaint.measureText(
                            tipsBtn.getText().toString());
                        // A hidden button takes no width and no gap.
                        int space = (btnWidth == 0) ? 0 : GalleryUtils.dpToPixel(16);
                        int rootWidth = tipsRoot.getWidth();
                        int maxTextWidth = rootWidth - space - btnWidth;
                        // On a new root width, the tip is narrowed only if it currently wraps to
                        // more than one line.
                        if (mWidth != rootWidth) {
                            mWidth = rootWidth;
                            if (tipsText.getLineCount() > 1) {
                                setTextViewWidth(tipsText, (maxTextWidth < textWidth) ? maxTextWidth : textWidth);
                            }
                        }
                        // The tip is also resized whenever tip width, gap and button width no
                        // longer add up to the root width.
                        if (rootWidth != tipsText.getWidth() + space + btnWidth) {
                            setTextViewWidth(tipsText, (maxTextWidth < textWidth) ? maxTextWidth : textWidth);
                        }
                    }

                    private void setTextViewWidth(TextView view, int width) {
                        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) view.getLayoutParams();
                        para.width = width;
                        view.setLayoutParams(para);
                    }
                });
        }

        void updateProgress(int progress) {
            progressBar.setProgress(progress);
            // The bar and the percent text show the same value, formatted by a string resource.
            analyzePercent.setText(mContext.getString(com.fyusion.sdk.R.string.photomore_video_progress_percent,
                    progress));
        }

        /**
         * Tips are chosen from the current resources configuration; the card shows, while the
         * progress and story panels hide.
         */
        void showAsUnanalyzed(VideoFileParseResult result) {
            setRootLayoutVisible(mContext.getResources().getConfiguration(), result);
            cardRoot.setVisibility(View.VISIBLE);
            analyzeRoot.setVisibility(View.GONE);
            storyRoot.setVisibility(View.GONE);
        }

        /**
         * Unlike the waiting state, this hides the story panel and shows the percent text starting
         * at 0.
         */
        void showAsDoing() {
            cardRoot.setVisibility(View.VISIBLE);
            tipsRoot.setVisibility(View.GONE);
            tipsRootLand.setVisibility(View.GONE);
            storyRoot.setVisibility(View.GONE);
            analyzeRoot.setVisibility(View.VISIBLE);
            analyzeInfo.setText(com.fyusion.sdk.R.string.video_ai_story_photomore_tips_show_wonderful_video);
            analyzePercent.setVisibility(View.VISIBLE);
            updateProgress(0);
        }

        /**
         * Shows a waiting message with the bar reset and no percent text; the story panel's
         * visibility is left as it was.
         */
        void showAsWaitting() {
            cardRoot.setVisibility(View.VISIBLE);
            tipsRoot.setVisibility(View.GONE);
            tipsRootLand.setVisibility(View.GONE);
            analyzeRoot.setVisibility(View.VISIBLE);
            analyzeInfo.setText(com.fyusion.sdk.R.string.photomore_video_analyze_waiting);
            analyzePercent.setVisibility(View.GONE);
            progressBar.setProgress(0);
        }

        /**
         * Both the thumbnail and play views carry the story as their tag, which
         * mOnThumbClickedListener reads.
         */
        void showAestheticStory(AestheticStory story) {
            cardRoot.setVisibility(View.GONE);
            tipsRoot.setVisibility(View.GONE);
            tipsRootLand.setVisibility(View.GONE);
            analyzeRoot.setVisibility(View.GONE);
            storyRoot.setVisibility(View.VISIBLE);
            storyThumb.setTag(story);
            storyPlay.setTag(story);
        }

        /**
         * After a stop sets mIsActiveStop, a call with false (MSG_SHOW_UI_ANALYZE) only clears the
         * flag, and the next call, such as the first progress update, starts the animation. A call
         * with true leaves the flag set, so progress updates alone never restart it after a stop.
         */
        void startAnalyzeAnimation(boolean isMsgProcess) {
            if (mCardAnimation == null) {
                return;
            }
            if (mCardAnimation.isStarted()) {
                return;
            }
            if (mIsActiveStop) {
                mIsActiveStop = isMsgProcess;
                return;
            }
            mIsAnalyzing = true;
            mCardAnimation.start();
        }

        /**
         * Marks the stop as active so the next startAnalyzeAnimation call does not restart the
         * animation by itself.
         */
        void stopAnalyzeAnimation() {
            if (mCardAnimation != null) {
                mCardAnimation.stop();
            }
            mIsAnalyzing = false;
            mIsActiveStop = true;
        }
    }

    /**
     * Applies the analyze state changes to the views on the main thread.
     */
    private class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_UNANALYZED_TOO_LONG:
                    sendShowAsUnanalyzed(VideoFileParseResult.TOO_LONG_DURATION);
                    break;
                case MSG_SHOW_UNANALYZED_TOO_SHORT:
                    sendShowAsUnanalyzed(VideoFileParseResult.TOO_SHORT_DURATION);
                    break;
                case MSG_SHOW_UNANALYZED_UNDO:
                    sendShowAsUnanalyzed(VideoFileParseResult.VIDEO_ANALYZE_AS_UNDO);
                    break;
                case MSG_SHOW_UNANALYZED_ERROR:
                    sendShowAsUnanalyzed(VideoFileParseResult.VIDEO_ANALYZE_ERROR);
                    break;
                case MSG_SHOW_UNANALYZED_TIME_OUT:
                    sendShowAsUnanalyzed(VideoFileParseResult.VIDEO_ANALYZE_TIME_OUT);
                    break;
                case MSG_SHOW_UI_ANALYZE:
                    // The animation is handled before the layout switches to the progress state.
                    if (mHolder != null) {
                        mHolder.startAnalyzeAnimation(false);
                        mHolder.showAsDoing();
                        notifyVisibilityChange(true);
                    }
                    break;
                case MSG_SHOW_UI_WAIT_ANALYZE:
                    if (mHolder != null) {
                        mHolder.showAsWaitting();
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    if (mHolder != null) {
                        mHolder.startAnalyzeAnimation(true);
                        mHolder.updateProgress(msg.arg1);
                    }
                    break;
                case MSG_START_ANALYZE:
                    analyzeManagerVideo((String) msg.obj);
                    break;
                case MSG_ANALYZE_DONE:
                    if (mHolder != null) {
                        mHolder.updateProgress(100);
                    }
                    break;
                case MSG_SHOW_AESTHETIC_STORY:
                    AestheticStory story = (AestheticStory) msg.obj;
                    if (mHolder != null) {
                        mHolder.showAestheticStory(story);
                        // Cancelling the previous decode keeps an older cover from replacing the
                        // newer one.
                        if (mFuture != null) {
                            mFuture.cancel();
                        }
                        StoryCoverLoader loader = new StoryCoverLoader(mHolder.storyThumb, story);
                        // The loader is both the job and its completion listener.
                        mFuture = ((GalleryApp) mContext.getApplicationContext()).getThreadPool().submit(loader, loader);
                        notifyVisibilityChange(true);
                    }
                    break;
                case MSG_SET_GONE:
                    LOG.d("case MSG_SET_GONE :" + mView);
                    // Before inflation the message is ignored, and mIsVisible keeps its old value.
                    if (mView != null) {
                        mView.setVisibility(View.GONE);
                        notifyVisibilityChange(false);
                        mIsVisible = false;
                    }
                    break;
                default:
                    // Unknown codes return false so the Handler may process them elsewhere.
                    return false;
            }
            return true;
        }
    }

    /**
     * Opens the video editor with the highlight segments of the aesthetic story.
     */
    private class VideoTask extends AsyncTask<Void, String, String[]> {
        /**
         * These fields shadow the plugin's mView, mContext and mMediaInfo; the MediaInfo is
         * captured at tap time.
         */
        ProgressBar mProgressBar;
        View mView;
        Context mContext;
        AestheticStory mStory;
        ViewGroup mViewGroup;
        MediaInfo mMediaInfo;

        VideoTask(View v, AestheticStory story, MediaInfo info) {
            this.mContext = v.getContext();
            this.mView = v;
            this.mStory = story;
            this.mMediaInfo = info;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewParent parent = mView.getParent();
            LOG.d("pre execute add view to " + parent);
            // Only a ViewGroup can host the spinner; otherwise none is added and the removal steps
            // skip it.
            if (mView instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) mView;
                mProgressBar = new ProgressBar(mContext);
                group.addView(mProgressBar);
                mViewGroup = group;
            }
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            ArrayList<Uri> files;
            List<AestheticVideoSummerization> summerizations = mStory.summerizations;
            // Without segments nothing is opened, and onPostExecute still re-enables the view.
            if (summerizations != null && !summerizations.isEmpty()) {
                int len = summerizations.size();
                // Starts with room for 10 URIs and grows as needed.
                files = new ArrayList<>(10);
                for (int k = 0; k < len; k++) {
                    AestheticVideoSummerization sum = summerizations.get(k);
                    Uri.Builder builder = VideoEditorJumper.getVideoBuilder(mMediaInfo.filePath);
                    VideoEditorJumper.markPoint("video analyze");
                    // Start and end stamps are divided by 1000 and cast to int: 5,250,000 becomes
                    // 5,250.
                    files.add(VideoEditorJumper.append(builder, (int) (sum.getStartFrameTimeStamp() / 1000L),
                            (int) (sum.getEndFrameTimeStamp() / 1000L), -1).build());
                }
            } else {
                LOG.w("User clicked summerization but doesn't has data");
                return new String[0];
            }
            // Score URIs are looked up by hash and path, independent of the segment list.
            ArrayList<Uri> scores = VideoStoryAesthetic.getStoryAestheticsScoreUriList(
                mContext, mMediaInfo.hash, mMediaInfo.filePath);
            LOG.d(String.format("filelist size: %s , scorelist size: %s ", files.size(), scores.size()));
            String videoType = getTVideoType(mMediaInfo.filePath);
            LOG.d(String.format("mMediaInfo type: %s", videoType));
            // mAddress and mMediaItem are read from the plugin at this moment, not captured at tap
            // time.
            VideoParameter parameter =
                    new VideoParameter("highlightreel", mAddress,
                            VideoEditorJumper.getVideoTakenTime(mMediaItem), videoType);
            // The jump is made from the background thread with the segment URIs, the score URIs
            // and the parameters.
            VideoEditorJumper.jumpToVideoEditor(mContext, files, scores, parameter);
            return new String[0];
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The spinner is removed only if onPreExecute added one.
            if (mProgressBar != null && mViewGroup != null) {
                mViewGroup.removeView(mProgressBar);
            }
            mView.setEnabled(true);
            LOG.d("remove progress for canceled task");
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            if (mProgressBar != null && mViewGroup != null) {
                mViewGroup.removeView(mProgressBar);
            }
            // The view disabled by the thumbnail click is enabled again once the editor jump
            // returns.
            mView.setEnabled(true);
            LOG.d("done background task");
        }
    }
}
