/*
 * Runs the gallery share action as a chain of background jobs on the app's thread pool, where each
 * stage is started from the previous job's completion callback. doAction counts the selection and
 * checks it against a share limit, then ParseMediaObjectsJob turns paths or a SelectionManager
 * into media objects while feeding a MediaInfoExtractor. validate may run parsing a second time to
 * expand selected albums, then starts downloads or an optional slow-motion transform, and
 * startToShareItems builds the intent for the view's share dialog. Each stage keeps its Future in
 * a field, so restarting that stage or calling cancel() stops the job in flight. Lifecycle
 * callbacks track foreground state: an intent finished while paused is stashed and shown on the
 * next resume, and a permission-blocked transform is rechecked on resume.
 */
package com.huawei.gallery.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.IntentChooser;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.MenuExecutorFactoryUtils;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.InstantShareUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.google.gson.JsonObject;
import com.huawei.gallery.actionbar.ActionManager;
import com.huawei.gallery.contracts.ActionContract;
import com.huawei.gallery.data.MediaInfoExtractor;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.photoshare.download.ThirdPartyShareMediaDownloadHelper;
import com.huawei.gallery.photoshare.transform.SlowMotionTransFormParams;
import com.huawei.gallery.photoshare.transform.SlowMotionTransformHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.shareutils.ShareHelper;
import com.huawei.gallery.util.shareutils.ShareUtils;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the Share presenter and as a lifecycle observer of the hosting activity, so resume and
 * pause below also fire from activity lifecycle events.
 */
public class SharePresenter
        extends SimpleActionPresenter implements LifecycleObserver, ActionContract.Share {
    private static final String TAG = LogTags.getAppTag(SharePresenter.class.getSimpleName());

    /**
     * Page size for reading every item of an album in select-all mode: an album of 2500 items is
     * read in three calls, at offsets 0, 1000 and 2000.
     */
    private static final int BATCH_SIZE = 1000;
    /**
     * Sentinel stored as the count in ParseMediaCountJob's result pair; when doAction's callback
     * sees it, the callback returns without starting any later stage.
     */
    private static final int INVALID_COUNT = -1;

    /**
     * Set only when the view implements ShareActionView; doAction refuses to start while this is
     * null.
     */
    private ActionContract.ShareActionView mShareActionView;
    /**
     * Chooser and intent waiting to be shown; startIntentChooser clears both once the dialog is
     * shown, and they stay set while the activity is paused.
     */
    private IntentChooser mIntentChooser;
    private Intent mShareIntent;
    private DataManager mDataManager;
    private ThreadPool mThreadPool;
    /**
     * One Future per background stage; each is cancelled before it is replaced and in cancel(),
     * and the completion callbacks check isCancelled so that a superseded job stops the chain.
     */
    private Future<List<? extends MediaObject>> mParseMediaObjectsFuture;
    private Future<Pair<Boolean, Integer>> mParseMediaCountFuture;
    private Future<Optional<Intent>> mGenerateIntentFuture;
    private Future<Optional<Pair<ActionManager.Params, MediaInfoExtractor>>>
            mParseDownloadedFuture;
    /**
     * Params of the latest doAction call, kept so CheckSlowTransformAbilityJob can restart the
     * whole share with them.
     */
    private ActionManager.Params mActionParams;
    /**
     * True between resume and pause; decides whether a freshly built intent is shown at once or
     * stashed.
     */
    private boolean mIsForeground;
    /**
     * Set when an intent is ready while in the background; resume consumes it with getAndSet, so
     * the stashed dialog is shown at most once.
     */
    private AtomicBoolean mIsToShare = new AtomicBoolean(false);
    /**
     * Set when the transform reports missing permission; resume checks it before mIsToShare.
     */
    private AtomicBoolean mIsToRequestPermission = new AtomicBoolean(false);
    /**
     * Wait dialog for the slow-motion transform, created lazily on the UI thread and reused for
     * later transforms.
     */
    Dialog mWaitTransformDialog;

    /**
     * With a null application the thread pool and data manager stay null; ParseMediaObjectsJob and
     * ParseMediaCountJob check mDataManager and return empty or invalid results.
     */
    public SharePresenter(GalleryApp application, ActionManager actionManager) {
        super(application, actionManager);
        if (application != null) {
            mThreadPool = application.getThreadPool();
            mDataManager = application.getDataManager();
        }
    }

    /**
     * The lifecycle observer is registered only for LifecycleOwner activities; otherwise the
     * annotated resume and pause run only when called directly.
     */
    @Override
    public void setView(ActionContract.View view) {
        super.setView(view);
        if (!(mView instanceof ActionContract.ShareActionView)) {
            return;
        }
        mShareActionView = (ActionContract.ShareActionView) mView;
        Activity activity = mView.getActivity();
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(this);
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        super.resume();
        mIsForeground = true;
        // A pending permission check takes precedence: it submits the ability check, and any
        // stashed intent stays flagged until a later resume, because the else branch does not
        // consume mIsToShare.
        if (mIsToRequestPermission.getAndSet(false)) {
            mThreadPool.submit(new CheckSlowTransformAbilityJob(mView.getActivity()));
        } else if (mIsToShare.getAndSet(false)) {
            GalleryLog.debug(TAG, "has share action in queue, show share dialog");
            startIntentChooser(mIntentChooser, mShareIntent);
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        super.pause();
        // Cleared here so that intents finished after this point are stashed by startToShareItems
        // instead of being shown.
        mIsForeground = false;
    }

    /**
     * start to share the items described by params, the work continues asynchronously
     *
     * @param params action params
     * @return always false
     */
    @Override
    public boolean doAction(ActionManager.Params params) {
        if (params == null) {
            GalleryLog.error(TAG, "invalid action params");
            return false;
        }
        if (mShareActionView == null) {
            GalleryLog.error(TAG, "mShareActionView is null");
            return false;
        }
        mActionParams = params;
        GalleryLog.debug(TAG, "start to share: " + LogUtils.getThreadPoolInfo(mApp));
        GalleryLog.debug(TAG, "threadpool: " + mThreadPool.getPoolInfo());
        // Only the newest request's count callback may continue; an older one sees isCancelled and
        // returns.
        if (mParseMediaCountFuture != null) {
            mParseMediaCountFuture.cancel();
        }
        // Progress stays shown across the later stages and is hidden by validate,
        // startToShareItems or the transform callbacks.
        mShareActionView.showProgress();
        mParseMediaCountFuture = mThreadPool.submit(new ParseMediaCountJob(params), future -> {
            if (future.isCancelled() || future.get() == null
                    || future.get().second == INVALID_COUNT) {
                GalleryLog.debug(TAG, "INVALID_COUNT or parsing selected count job is cancelled");
                return;
            }
            // Base limit is 25000 when massive sharing is supported and 500 otherwise, and
            // KEY_MAX_SHARE_COUNT can only lower it: massive support with a max of 9000 gives
            // 9000, while no support with a max of 1000 gives 500.
            boolean isMassiveSupported = ShareUtils.isMassiveShareSupported(mApp.getAndroidContext());
            int shareLimit;
            if (isMassiveSupported) {
                shareLimit = 25000;
            } else {
                shareLimit = 500;
            }
            if (params.containsKey("KEY_MAX_SHARE_COUNT")) {
                shareLimit = Math.min(
                        (int) params.get("KEY_MAX_SHARE_COUNT"), shareLimit);
            }
            GalleryLog.debug(TAG, "mediaCount: " + future.get() + ", isMassiveSupported: "
                    + isMassiveSupported + ", shareLimit: " + shareLimit);
            int selectCount = future.get().second;
            // For example, 600 selected items against a 500 limit shows the limit dialog and stops
            // the share.
            if (selectCount > shareLimit) {
                mShareActionView.showLimitExceedDialog(shareLimit);
                return;
            }
            // An empty selection counts as empty only when first is true, which ParseMediaCountJob
            // sets from isAlbumSet; a path list always reports false, so zero paths still go on to
            // parsing.
            if (selectCount == 0 && future.get().first) {
                mShareActionView.showEmptySelectionDialog();
                return;
            }
            parseMediaObjects(params, isMassiveSupported);
        });
        return false;
    }

    @Override
    public void cancel() {
        if (mParseMediaObjectsFuture != null) {
            mParseMediaObjectsFuture.cancel();
        }
        if (mParseMediaCountFuture != null) {
            mParseMediaCountFuture.cancel();
        }
        if (mParseDownloadedFuture != null) {
            mParseDownloadedFuture.cancel();
        }
        if (mGenerateIntentFuture != null) {
            mGenerateIntentFuture.cancel();
        }
    }

    /**
     * path-list wins over selection-manager, the same order ParseMediaCountJob uses when counting.
     * Each branch gets a fresh extractor carrying the massive-share flag, and with neither key
     * present the progress is hidden and nothing else happens.
     */
    private void parseMediaObjects(ActionManager.Params params, boolean isMassiveSupported) {
        List<Path> paths = (List<Path>) params.get("path-list");
        SelectionManager selectionManager =
                (SelectionManager) params.get("selection-manager");
        if (mParseMediaObjectsFuture != null) {
            mParseMediaObjectsFuture.cancel();
        }
        if (paths != null) {
            GalleryLog.debug(TAG, "parse media objects from paths");
            MediaInfoExtractor extractor =
                    new MediaInfoExtractor(isMassiveSupported);
            mParseMediaObjectsFuture = mThreadPool.submit(
                    new ParseMediaObjectsJob(paths, extractor), future -> {
                        validate(params, future, extractor);
                    });
        } else if (selectionManager != null) {
            GalleryLog.debug(TAG, "parse media objects from selectionManager");
            MediaInfoExtractor extractor =
                    new MediaInfoExtractor(isMassiveSupported);
            mParseMediaObjectsFuture = mThreadPool.submit(
                    new ParseMediaObjectsJob(selectionManager, false, extractor),
                    future -> {
                        validate(params, future, extractor);
                    });
        } else {
            mShareActionView.hideProgress();
            GalleryLog.error(TAG, "invalid params, do nothing");
        }
    }

    /**
     * Completion callback of every parse job, and it may call itself. An album-share result that
     * has not been expanded is parsed again with a new extractor built from the selected albums;
     * expandAlbums marks that extractor as expanded, so the second pass falls into the else branch
     * and the recursion ends after one round.
     */
    private void validate(ActionManager.Params params, Future<List<? extends MediaObject>> future,
            MediaInfoExtractor extractor) {
        if (future.isCancelled()) {
            GalleryLog.debug(TAG, "parsing selected items job is cancelled");
            return;
        }
        GalleryLog.debug(TAG, "start to validate media objects");
        if (extractor.isAlbumShare() && !extractor.hasExpanded()) {
            GalleryLog.debug(TAG, "expand albums");
            MediaInfoExtractor newExtractor = new MediaInfoExtractor(extractor.getSelectedAlbums());
            // The null selection with toExpand true selects the EXPAND_ALBUMS source in the
            // ParseMediaObjectsJob constructor.
            mParseMediaObjectsFuture = mThreadPool.submit(new ParseMediaObjectsJob(null, true,
                    newExtractor),
                    f -> {
                        validate(params, f, newExtractor);
                    });
        } else {
            List<? extends MediaObject> mediaObjects = future.get();
            // Progress is hidden here because no later stage will run.
            if (mediaObjects == null || mediaObjects.isEmpty()) {
                GalleryLog.debug(TAG, "invalid mediaObjects");
                mShareActionView.hideProgress();
                return;
            }
            GalleryLog.debug(TAG, "finished to parse media objects: "
                    + mediaObjects.size());
            // Index 0 holds the image count and index 1 the video count; both are reported as Num1
            // and Num2.
            int[] counts = ShareUtils.getImageAndVideoCount(mediaObjects);
            int imageNumbers = counts[0];
            int videoNumbers = counts[1];
            GalleryLog.debug(TAG, "imageNumbers = " + imageNumbers
                    + " ,videoNumbers = " + videoNumbers);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("Num1", imageNumbers);
            jsonObject.addProperty("Num2", videoNumbers);
            ReportToBigDataUtils.report(20, jsonObject.toString());
            // ParseMediaObjectsJob stops at the first DRM item, so the media objects counted above
            // may be only part of the selection.
            if (extractor.hasDrm()) {
                // contains DRM file, can't share
                GalleryLog.debug(TAG, "contains Drm file, can't share!");
                mShareActionView.showDrmNotAllowedToast();
                return;
            }
            // Items that need downloading go through ShareDownloadTask, whose finish callback
            // rejoins this flow at startToTransformShareItems; all other items go straight there.
            if (extractor.getToBeDownloadedItems().isEmpty()) {
                startToTransformShareItems(params, extractor);
            } else {
                // need to start Download
                new ShareDownloadTask(mView.getActivity(), extractor.getToBeDownloadedItems(),
                        new ThirdPartyShareMediaDownloadHelper(
                                mView.getActivity(),
                                0,
                                3),
                        params, extractor).startTask(R.string.mobile_data_download_title,
                        R.string.share_mobile_data_download_content);
                // Progress is hidden while the download runs, and ParseDownloadedJob shows it
                // again when it processes the downloaded files.
                mShareActionView.hideProgress();
            }
        }
    }

    /**
     * Checked before showing a dialog or toast from a posted runnable, since the activity may have
     * finished by the time the runnable runs.
     */
    final boolean isContextValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Reached from validate and from the download callback. When a transform is needed,
     * SlowTransformJob's callbacks continue the chain into startToShareItems; otherwise sharing
     * starts at once.
     */
    private void startToTransformShareItems(ActionManager.Params params,
            MediaInfoExtractor extractor) {
        SlowMotionTransFormParams transFormParams = new SlowMotionTransFormParams();
        transFormParams.setExtractor(extractor);
        if (SlowMotionTransformHelper.shouldTransform(mView.getActivity(), transFormParams)) {
            mThreadPool.submit(new SlowTransformJob(mView.getActivity(), params, transFormParams));
        } else {
            startToShareItems(params, extractor);
        }
    }

    private void hideWaitTransformProgress() {
        // Posted to the UI thread because this runs from job callbacks.
        mView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitTransformDialog != null) {
                    DialogUtils.dismissDialogSafely(mWaitTransformDialog, null);
                }
            }
        });
    }

    private void showWaitTransformProgress() {
        mView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the activity is gone or the dialog is already visible.
                // createWaitDialog returns an Optional, so the dialog may still be null afterwards
                // and is then simply not shown.
                if (!isContextValid(mView.getActivity())) {
                    return;
                }
                if (mWaitTransformDialog != null && mWaitTransformDialog.isShowing()) {
                    return;
                }
                if (mWaitTransformDialog == null) {
                    MenuExecutorFactoryUtils.createWaitDialog(
                            mView.getActivity(), null,
                            mView.getActivity().getString(R.string.transform_slow_motion_loading),
                            true, false).ifPresent(waitDialog -> {
                        mWaitTransformDialog = waitDialog;
                        mWaitTransformDialog.setCanceledOnTouchOutside(false);
                    });
                }
                if (mWaitTransformDialog != null) {
                    mWaitTransformDialog.show();
                }
            }
        });
    }

    private void startToShareItems(ActionManager.Params params, MediaInfoExtractor extractor) {
        // The chooser is stored in the field before the intent exists so that startIntentChooser,
        // or a later resume, can pair the two.
        mIntentChooser = (IntentChooser) params.get("intent-chooser");
        GalleryLog.debug(TAG, "startToShareItems");
        if (mIntentChooser == null) {
            GalleryLog.error(TAG, "invalid intent chooser");
            return;
        }
        IntentChooser.IShareItem shareItem =
                (IntentChooser.IShareItem) params.get("share-item");
        // Adds or removes the extra share target before the intent is built.
        updateShareItem(extractor, shareItem);
        if (mGenerateIntentFuture != null) {
            mGenerateIntentFuture.cancel();
        }
        mGenerateIntentFuture = mThreadPool.submit(new BaseJob<Optional<Intent>>() {
            @Override
            public Optional<Intent> run(ThreadPool.JobContext jc) {
                return ShareUtils.generateIntentForShare(mView.getActivity(), params, extractor);
            }

            @Override
            public String workContent() {
                return "generate share intent";
            }
        }, future -> {
            // future.get() is read before the cancellation check. A cancelled generation that
            // still produced an intent undoes the album and URI stash entries named by the
            // intent's KEY_ALBUM_SHARE_KEY and KEY_MEDIA_SET_PATH extras, since no share will use
            // them.
            Optional<Intent> shareIntentOption = future.get();
            if (future.isCancelled() || shareIntentOption == null) {
                GalleryLog.debug(TAG, "Share is cancelled");
                if (shareIntentOption != null && shareIntentOption.isPresent()) {
                    SafeIntent safeIntent = new SafeIntent(shareIntentOption.get());
                    ShareHelper.removeSelectedAlbums(mView.getActivity(),
                            safeIntent.getStringExtra("KEY_ALBUM_SHARE_KEY"));
                    ShareHelper.removeSelectedUris(mView.getActivity(),
                            safeIntent.getStringExtra("KEY_MEDIA_SET_PATH"));
                }
                return;
            }
            // Hidden even when generation produced no intent, which ends the chain with only an
            // error log.
            mShareActionView.hideProgress();
            if (!shareIntentOption.isPresent()) {
                GalleryLog.error(TAG, "invalid shareIntent");
                return;
            }
            mShareIntent = shareIntentOption.get();
            // In the background the intent is kept in mShareIntent, and resume shows it through
            // the mIsToShare flag.
            if (mIsForeground) {
                startIntentChooser(mIntentChooser, mShareIntent);
            } else {
                GalleryLog.debug(TAG, "stash shareIntent");
                mIsToShare.set(true);
            }
        });
    }

    /**
     * Only the first selected item is checked for RemoteMedia. The boolean is true when the share
     * item must be removed: either cloud sharing is unsupported, or the selection is remote media.
     */
    private void updateShareItem(MediaInfoExtractor extractor, IntentChooser.IShareItem shareItem) {
        List<? extends MediaObject> selectedItems = extractor.getSelectedItems();
        boolean hasRemoteItems = selectedItems != null && selectedItems.size() > 0
                && selectedItems.get(0) instanceof RemoteMedia;
        boolean isShareToCloud = !PhotoShareUtils.isSupportShareToCloud() || hasRemoteItems;
        if (isShareToCloud) {
            mIntentChooser.removeShareItem(shareItem);
        } else {
            mIntentChooser.addShareItem(shareItem);
        }
    }

    /**
     * A null chooser or intent is ignored. After the dialog is shown both fields are cleared, so a
     * later resume cannot show the same intent again.
     */
    private void startIntentChooser(IntentChooser chooser, Intent intent) {
        if (chooser == null || intent == null) {
            GalleryLog.debug(TAG, "failed to startIntentChooser: " + chooser + ", " + intent);
            return;
        }
        GalleryLog.debug(TAG, "startIntentChooser");
        mShareActionView.showShareDialog(chooser, intent);
        mIntentChooser = null;
        mShareIntent = null;
    }

    /**
     * Submitted from resume after a transform reported missing permission. If the transform is now
     * supported, the share restarts from the count stage with the saved params; if not, a
     * share-cancelled toast is posted, provided the activity is still usable.
     */
    class CheckSlowTransformAbilityJob extends SlowMotionTransformHelper.CheckTransformAbilityJob {
        CheckSlowTransformAbilityJob(Activity activity) {
            super(activity);
        }

        @Override
        public void onTransformSupport() {
            doAction(SharePresenter.this.mActionParams);
        }

        @Override
        public void onTransformNotSupport() {
            mView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isContextValid(mActivity)) {
                        return;
                    }
                    String msg = mActivity.getString(R.string.share_canceled);
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * onTransformStart swaps the general progress for the transform wait dialog. In
     * onTransformFinish a result of 2 hides the progress and defers to resume; any other result
     * dismisses the wait dialog and continues sharing with the params and extractor held by the
     * job.
     */
    private class SlowTransformJob extends SlowMotionTransformHelper.TransformJob {
        SlowTransformJob(Activity activity,
                         ActionManager.Params params, SlowMotionTransFormParams transFormParams) {
            super(activity, params, transFormParams);
        }

        @Override
        public void onTransformFinish(int ret) {
            if (ret == 1) {
                hideWaitTransformProgress();
                startToShareItems(mParams, mTransFormParams.getExtractor());
            } else if (ret == 2) {
                // permission is missing, check again on resume
                mShareActionView.hideProgress();
                mIsToRequestPermission.set(true);
            } else {
                hideWaitTransformProgress();
                startToShareItems(mParams, mTransFormParams.getExtractor());
            }
        }

        @Override
        public void onTransformStart() {
            mShareActionView.hideProgress();
            showWaitTransformProgress();
        }
    }

    /**
     * Carries the params and extractor from validate into the download callback. Its mActionParams
     * field shadows the presenter's field of the same name, so code in this class reads the task's
     * copy.
     */
    private class ShareDownloadTask extends ThirdPartyShareMediaDownloadHelper.ThirdPartyDownTask {
        private ActionManager.Params mActionParams;
        private MediaInfoExtractor mExtractor;

        ShareDownloadTask(Context context, List<MediaItem> unCachedPhotoList,
                          ThirdPartyShareMediaDownloadHelper mediaDownloadHelper,
                          ActionManager.Params params, MediaInfoExtractor extractor) {
            super(context, unCachedPhotoList, mediaDownloadHelper);
            mActionParams = params;
            mExtractor = extractor;
        }

        @Override
        public void doDownLoadFinishTask(Map<String, String> downloadedFileMap, boolean toCancel) {
            if (toCancel) {
                mShareActionView.showDownloadFailToast();
                return;
            }
            if (downloadedFileMap == null || downloadedFileMap.size() == 0) {
                return;
            }
            if (mParseDownloadedFuture != null) {
                mParseDownloadedFuture.cancel();
            }
            if (mThreadPool == null) {
                GalleryLog.error(TAG, "invalid mThreadPool");
                return;
            }
            mParseDownloadedFuture = mThreadPool.submit(
                    new ParseDownloadedJob(downloadedFileMap), future -> {
                        Optional<Pair<ActionManager.Params, MediaInfoExtractor>> option =
                                future.get();
                        if (future.isCancelled() || option == null || !option.isPresent()) {
                            GalleryLog.error(TAG, "job is cancelled or failed");
                            return;
                        }
                        startToTransformShareItems(option.get().first, option.get().second);
                    });
        }

        /**
         * Precondition: downloadedFileMap contains uniqueId, which ParseDownloadedJob checks
         * before calling. A GalleryMediaItem with a positive local id keeps its own content URI.
         * Any other item gets a FileProvider URI for its downloaded file, and its id is recorded:
         * the item id for GalleryMediaItem, or the unique id for other types.
         */
        private Uri getUri(MediaItem mediaItem, List<String> mediaSetPathArrayList,
                           Map<String, String> downloadedFileMap, String uniqueId) {
            if (mediaItem instanceof GalleryMediaItem) {
                if (((GalleryMediaItem) mediaItem).getLocalMediaId() > 0) {
                    return mediaItem.getContentUri().orElse(null);
                } else {
                    mediaSetPathArrayList.add(String.valueOf(mediaItem.getId()));
                    String localFilePath = downloadedFileMap.get(uniqueId);
                    return FileProvider.getUriForFile(context, "com.android.gallery3d.provider",
                            new File(localFilePath));
                }
            } else {
                mediaSetPathArrayList.add(uniqueId);
                String localFilePath = downloadedFileMap.get(uniqueId);
                return FileProvider.getUriForFile(context, "com.android.gallery3d.provider",
                        new File(localFilePath));
            }
        }

        /**
         * Writes URIs for the downloaded files into the extractor's URI list at each item's share
         * position, then returns the params and extractor for the next stage.
         */
        private class ParseDownloadedJob
                extends BaseJob<Optional<Pair<ActionManager.Params, MediaInfoExtractor>>> {
            private Map<String, String> mDownloadedFileMap;

            ParseDownloadedJob(Map<String, String> downloadedFileMap) {
                mDownloadedFileMap = downloadedFileMap;
            }

            @Override
            public Optional<Pair<ActionManager.Params, MediaInfoExtractor>>
                    run(ThreadPool.JobContext jc) {
                // An empty Optional makes the finish callback stop without sharing.
                if (mDownloadedFileMap == null || mDownloadedFileMap.size() == 0
                        || jc == null) {
                    return Optional.empty();
                }
                ArrayList<String> mediaSetPathArrayList = new ArrayList<>(0);
                mShareActionView.showProgress();
                List<MediaItem> downloadList = getDownloadItemList();
                GalleryLog.debug(TAG,
                        "share downloadList is" + downloadList.size());
                for (MediaItem mediaItem : downloadList) {
                    if (jc.isCancelled()) {
                        return Optional.empty();
                    }
                    String uniqueId = ShareUtils.getUniqueId(mediaItem);
                    if (TextUtils.isEmpty(uniqueId)
                            || !mDownloadedFileMap.containsKey(uniqueId)) {
                        GalleryLog.debug(TAG, "downloadedFileMap not contains mediaItem "
                                + mediaItem);
                        continue;
                    }
                    // The extractor's to-be-downloaded items and their indexes are parallel lists.
                    // For example, the item at position 2 of the download list, with indexes [0,
                    // 4, 7], replaces slot 7 of the URI list.
                    if (mExtractor.getToBeDownloadedItems().contains(mediaItem)) {
                        int index = mExtractor.getToBeDownloadedItems().indexOf(mediaItem);
                        int toShareIndex = mExtractor.getToBeDownloadedItemIndexes().get(index);
                        mExtractor.getUriList().set(toShareIndex,
                                getUri(mediaItem, mediaSetPathArrayList, mDownloadedFileMap,
                                        uniqueId));
                    }
                }
                // For a non-album share with a media set, the recorded ids are stashed under a
                // scene key built from the set and the current time, and the key is put in the
                // params as KEY_MEDIA_SET_PATH. startToShareItems reads the same extra name from
                // the intent when a share is cancelled.
                MediaSet mediaSet = (MediaSet) mActionParams.get("media-set-obj");
                if (!mExtractor.isAlbumShare() && mediaSet != null) {
                    String scene = ShareHelper.encodeMediaSetPath(ShareHelper.Scene.MEDIA,
                            mediaSet, System.currentTimeMillis());
                    ShareHelper.stashFileUris(scene, mediaSetPathArrayList);
                    mActionParams.with("KEY_MEDIA_SET_PATH", scene);
                    return Optional.of(new Pair<>(mActionParams, mExtractor));
                } else {
                    return Optional.of(new Pair<>(mActionParams, mExtractor));
                }
            }

            @Override
            public String workContent() {
                return "parse downloaded";
            }
        }
    }

    /**
     * Produces the list of media objects for validate and fills its extractor along the way. The
     * constructors fix which ShareDataSource route parseObjects takes.
     */
    private class ParseMediaObjectsJob extends BaseJob<List<? extends MediaObject>> {
        private SelectionManager mSelection;
        private List<Path> mPaths;
        private MediaInfoExtractor mExtractor;
        private ShareDataSource mSource = ShareDataSource.UNKNOWN;

        /**
         * toExpand wins over the selection. A selection that is an album set gives ALBUMS, any
         * other selection gives ITEMS, and a null selection without expansion leaves UNKNOWN,
         * which makes parseObjects return an empty list.
         */
        ParseMediaObjectsJob(SelectionManager selection, boolean toExpand,
                             MediaInfoExtractor extractor) {
            mSelection = selection;
            if (toExpand) {
                mSource = ShareDataSource.EXPAND_ALBUMS;
            } else if (mSelection != null && mSelection.isAlbumSet()) {
                mSource = ShareDataSource.ALBUMS;
            } else if (mSelection != null) {
                mSource = ShareDataSource.ITEMS;
            } else {
                GalleryLog.warning(TAG, "do nothing");
            }
            mExtractor = extractor;
        }

        ParseMediaObjectsJob(List<Path> paths, MediaInfoExtractor extractor) {
            mPaths = paths;
            mSource = ShareDataSource.PATHS;
            mExtractor = extractor;
        }

        /**
         * parse mediaObjects from paths/selectionManager
         *
         * @param jc job context
         * @return mediaObjects
         */
        @Override
        public List<? extends MediaObject> run(ThreadPool.JobContext jc) {
            if (mDataManager == null || jc == null) {
                return new ArrayList<>();
            }
            List<? extends MediaObject> mediaObjects = parseObjects(jc);
            if (mediaObjects.size() == 0 || jc.isCancelled()) {
                GalleryLog.debug(TAG, "no data");
                return new ArrayList<>();
            }
            for (MediaObject mediaObject : mediaObjects) {
                if (mExtractor != null) {
                    mExtractor.update(mediaObject);
                    if (mExtractor.hasDrm()) {
                        return mExtractor.getSelectedItems();
                    }
                }
                if (jc.isCancelled()) {
                    return new ArrayList<>();
                }
            }
            if (mExtractor != null && mExtractor.isToCreateSoftLinks()) {
                InstantShareUtils.createSoftLinksInAdvance(mExtractor.getNotReadyRemoteMedia(), jc);
                int len = mExtractor.getNotReadyRemoteMedia().size();
                List<Integer> remoteIndex = mExtractor.getNotReadyRemoteMediaIndexes();
                List<MediaItem> remoteMediaItems = mExtractor.getNotReadyRemoteMedia();
                for (int i = 0; i < len; i++) {
                    mExtractor.getUriList().set(remoteIndex.get(i),
                            remoteMediaItems.get(i).getContentUri().orElse(Uri.EMPTY));
                }
            }
            if (jc.isCancelled()) {
                return new ArrayList<>();
            }
            return mediaObjects;
        }

        private List<? extends MediaObject> parseObjects(ThreadPool.JobContext jc) {
            switch (mSource) {
                case PATHS:
                    return parseFromPaths(jc);
                case ALBUMS:
                    return parseAlbums(jc, false);
                case EXPAND_ALBUMS:
                    return expandAlbums(jc);
                case ITEMS:
                    return parseFromSelection(jc);
                default:
                    GalleryLog.error(TAG, "invalid params");
                    return new ArrayList<>();
            }
        }

        /**
         * Paths that resolve to nothing are kept as null entries, so the result is as long as the
         * path list.
         */
        private List<? extends MediaObject> parseFromPaths(ThreadPool.JobContext jc) {
            GalleryLog.debug(TAG, "parseFromPaths");
            List<Path> paths = mPaths;
            if (paths == null || jc.isCancelled()) {
                GalleryLog.debug(TAG, "invalid paths");
                return new ArrayList<>();
            }
            List<MediaObject> mediaObjects = new ArrayList<>();
            for (Path path : paths) {
                mediaObjects.add(mDataManager.getMediaObject(path).orElse(null));
                if (jc.isCancelled()) {
                    return new ArrayList<>();
                }
            }
            return mediaObjects;
        }

        /**
         * expand is false for an album-set selection, which yields album objects that validate
         * later expands; the two fallbacks in parseFromSelection pass true.
         */
        private List<? extends MediaObject> parseAlbums(ThreadPool.JobContext jc, boolean expand) {
            GalleryLog.debug(TAG, "parseAlbums");
            List<Path> paths = mSelection.getSelected(expand, jc);
            if (paths == null || jc.isCancelled()) {
                GalleryLog.debug(TAG, "invalid paths");
                return new ArrayList<>();
            }
            List<MediaObject> mediaObjects = new ArrayList<>();
            for (Path path : paths) {
                mediaObjects.add(mDataManager.getMediaObject(path).orElse(null));
                if (jc.isCancelled()) {
                    return new ArrayList<>();
                }
            }
            return mediaObjects;
        }

        /**
         * Collects every item of every selected album and records each item's album position. For
         * example, albums of 3 and 2 items add [0, 0, 0, 1, 1] to the item album indexes. The
         * extractor is marked expanded even on cancellation, so validate does not start another
         * expansion.
         */
        private List<? extends MediaObject> expandAlbums(ThreadPool.JobContext jc) {
            GalleryLog.debug(TAG, "expandAlbums");
            if (mExtractor == null) {
                return new ArrayList<>();
            }
            int len = mExtractor.getSelectedAlbums().size();
            List<MediaObject> mediaObjects = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                MediaSet mediaSet = mExtractor.getSelectedAlbums().get(i);
                List<MediaItem> mediaItems = mediaSet.getMediaItem(0, mediaSet.getMediaItemCount());
                mediaObjects.addAll(mediaItems);
                int currentAlbumIndex = i;
                mediaItems.forEach(item -> mExtractor.getItemAlbumIndexes().add(currentAlbumIndex));
                if (jc.isCancelled()) {
                    mExtractor.setExpanded();
                    return mediaObjects;
                }
            }
            mExtractor.setExpanded();
            return mediaObjects;
        }

        /**
         * When the source album supports the optimization, items are read straight from the album:
         * in batches for select-all, or by a comma-joined list of path suffixes. Otherwise, and
         * for an empty clicked set, the SelectionManager expands the selection itself.
         */
        private List<? extends MediaObject> parseFromSelection(ThreadPool.JobContext jc) {
            GalleryLog.debug(TAG, "parseFromSelection");
            Set<Path> paths = mSelection.getClickedSet();
            MediaSet album = mSelection.getSourceMediaSet();
            if (ShareUtils.isSupportedOptimization(album)) {
                GalleryLog.debug(TAG, "album.isSupportedOptimization");
                List<MediaObject> items = new ArrayList<>();
                if (mSelection.inSelectAllMode()) {
                    int mediaItemCount = album.getMediaItemCount();
                    GalleryLog.debug(TAG, "album.mediaItemCount: " + mediaItemCount);
                    // The loop ends early on cancellation, and run then returns an empty list
                    // through its own cancellation check.
                    for (int i = 0; i < mediaItemCount && !jc.isCancelled(); i += BATCH_SIZE) {
                        List<MediaItem> items2 = album.getMediaItem(i, BATCH_SIZE);
                        items.addAll(items2);
                    }
                    return items;
                } else if (paths.size() == 0) {
                    GalleryLog.debug(TAG, "empty clicked set, fall back to SelectionManager");
                    return parseAlbums(jc, true);
                }
                StringBuilder sb = new StringBuilder();
                for (Path path : paths) {
                    sb.append(path.getSuffix()).append(",");
                }
                int expectedItems;
                // With inverse selection the clicked paths are the excluded ones: an album of 100
                // items with 5 clicked expects 95 items.
                if (mSelection.isInverseSelection()) {
                    expectedItems = album.getMediaItemCount() - paths.size();
                } else {
                    expectedItems = paths.size();
                }
                String pathSets = sb.toString();
                // Drops the trailing separator, so suffixes a and b become a,b.
                if (pathSets.endsWith(",")) {
                    pathSets = pathSets.substring(0, pathSets.length() - 1);
                }
                return album.getMediaItem(0, expectedItems, pathSets,
                        mSelection.isInverseSelection());
            }
            return parseAlbums(jc, true);
        }

        @Override
        public String workContent() {
            return "parse share items";
        }

    }

    /**
     * Result pair is (selection is an album set, count). A path list reports its size with false;
     * missing inputs or cancellation report INVALID_COUNT.
     */
    private class ParseMediaCountJob extends BaseJob<Pair<Boolean, Integer>> {
        private ActionManager.Params mParams;

        ParseMediaCountJob(ActionManager.Params params) {
            mParams = params;
        }

        @Override
        public Pair<Boolean, Integer> run(ThreadPool.JobContext jc) {
            GalleryLog.debug(TAG, "start to ParseMediaCount");
            if (mParams == null || mView == null) {
                GalleryLog.error(TAG, "invalid params");
                return new Pair<>(false, INVALID_COUNT);
            }
            List<Path> paths = (List<Path>) mParams.get("path-list");
            SelectionManager selectionManager =
                    (SelectionManager) mParams.get("selection-manager");
            if (paths != null) {
                return new Pair<>(false, paths.size());
            }
            if (selectionManager == null || mDataManager == null || jc == null) {
                return new Pair<>(false, INVALID_COUNT);
            }
            int selectedCount = selectionManager.getItemSelectCount();
            if (jc.isCancelled()) {
                return new Pair<>(false, INVALID_COUNT);
            }
            return new Pair<>(selectionManager.isAlbumSet(), selectedCount);
        }

        @Override
        public String workContent() {
            return "parse selected media count";
        }
    }

    /**
     * Route that parseObjects takes; UNKNOWN leads to an empty result.
     */
    enum ShareDataSource {
        PATHS, ALBUMS, EXPAND_ALBUMS, ITEMS, UNKNOWN
    }
}
