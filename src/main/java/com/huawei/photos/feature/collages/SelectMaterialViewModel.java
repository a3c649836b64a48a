/*
 * Backs the collage material picker: it mirrors a SelectionManager's selection into LiveData and,
 * on apply, checks the selection and emits events for the screen. Each selection change starts a
 * ParsingSelectedPaths job on the ThreadPool, and its result lands in mSelectedPaths. apply() runs
 * ParseMediaObjectJob, and validateMediaObjects then posts a prompt, a download request or the
 * final path list. After a download, applyAfterImagesDownloaded converts the file paths, and
 * dispatchApply appends them to mReadyPathList, which validateMediaObjects filled. That call
 * therefore has to follow the apply whose download event it answers. Each future is cancelled
 * before it is replaced.
 */
package com.huawei.photos.feature.collages;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.photoshare.PhotoShareMediaItem;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.VideoEditorJumper;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

public class SelectMaterialViewModel extends ViewModel implements SelectionManager.SelectionListener {

    private static final String TAG = LogTags.getAppTag("SelectMaterialViewModel");

    /**
     * Carries either a string resource id (see onSelectionLimitExceed) or a numeric code with
     * optional arguments.
     */
    private MutableLiveData<Event<PromptMessage>> mPromptMessage = new MutableLiveData<>();

    private MutableLiveData<Event<Object>> mCancelEvent = new MutableLiveData<>();

    private MutableLiveData<Event<List<String>>> mApplyEvent = new MutableLiveData<>();

    private MutableLiveData<Event<List<MediaItem>>> mDownloadEvent = new MutableLiveData<>();

    private SelectionManager mSelectionManager;

    private ThreadPool mThreadPool;

    private DataManager mDataManager;

    private Future<List<MediaObject>> mParseMediaObjectsFuture;

    private Future<List<Path>> mParseFilePathsFuture;

    /**
     * Set true inside the job's run on a worker thread and reset in the done callback;
     * isHandlingApply reads both flags so that repeated apply calls are dropped while work is
     * pending.
     */
    private boolean mIsParsingPathObjects = false;

    private boolean mIsParsingDownloadedImages = false;

    /**
     * Latest parsed selection, posted from a pool thread; setSelectionManager also reads it to
     * restore the selection into a new manager.
     */
    private MutableLiveData<List<Path>> mSelectedPaths = new MutableLiveData<>();

    private Future<List<Path>> mParseSelectedPathsFuture;

    /**
     * Path strings ready for the collage: apply clears it, validateMediaObjects adds items that
     * are already downloaded, and dispatchApply appends the downloaded ones.
     */
    private List<String> mReadyPathList = new ArrayList<>();

    /**
     * A null argument leaves its field null; every use of mThreadPool is null-checked, so with no
     * pool, apply and selection parsing do nothing.
     */
    SelectMaterialViewModel(ThreadPool threadPool, DataManager dataManager) {
        if (threadPool != null) {
            mThreadPool = threadPool;
        }
        if (dataManager != null) {
            mDataManager = dataManager;
        }
    }

    public LiveData<Event<PromptMessage>> getPromptMessage() {
        return mPromptMessage;
    }

    public LiveData<Event<List<String>>> getApplyEvent() {
        return mApplyEvent;
    }

    public MutableLiveData<Event<Object>> getCancelEvent() {
        return mCancelEvent;
    }

    public LiveData<Event<List<MediaItem>>> getDownloadEvent() {
        return mDownloadEvent;
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        if (selectionManager == null) {
            return;
        }
        // Detaching first keeps the old manager from calling back into this model.
        if (mSelectionManager != null) {
            mSelectionManager.removeSelectionListener(this);
        }
        mSelectionManager = selectionManager;
        List<Path> list = new ArrayList<>();
        if (mSelectedPaths.getValue() != null) {
            list = mSelectedPaths.getValue();
        }
        if (list != null && list.size() > 0) {
            GalleryLog.d(TAG, "selected size: " + list.size());
            // Replays the saved selection into the new manager. toggle flips a path, so this
            // restores the selection only where the new manager starts with those paths
            // unselected.
            for (Path path : list) {
                mSelectionManager.toggle(path);
            }
        }
        // Registered after the replay, so the replayed toggles do not trigger onSelectionChange
        // here.
        mSelectionManager.addSelectionListener(this);
    }

    public void toggle(Path path) {
        if (mSelectionManager != null && path != null) {
            mSelectionManager.toggle(path);
        }
    }

    public LiveData<List<Path>> getSelectedPaths() {
        return mSelectedPaths;
    }

    public void cancel() {
        if (mSelectionManager != null) {
            ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_CANCEL_ID,
                    String.format("{Num:%d}", mSelectionManager.getItemSelectCount()));
        }
        // setValue has to run on the main thread; the Object is only a payload for the event.
        mCancelEvent.setValue(new Event<>(new Object()));
    }

    /**
     * Ignored while an earlier apply is still parsing. Its result arrives on the pool's callback
     * in validateMediaObjects, which is why postValue is used there.
     */
    public void apply() {
        if (isHandlingApply()) {
            return;
        }
        if (mSelectionManager != null) {
            ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_APPLY_START_ID,
                    String.format("{Num:%d}", mSelectionManager.getItemSelectCount()));
        }
        mReadyPathList.clear();
        if (mParseMediaObjectsFuture != null) {
            mParseMediaObjectsFuture.cancel();
        }
        if (mThreadPool != null) {
            mParseMediaObjectsFuture = mThreadPool
                    .submit(new ParseMediaObjectJob(mSelectionManager), new FutureListener<List<MediaObject>>() {
                        @Override
                        public void onFutureDone(Future<List<MediaObject>> mediaObjectsFuture) {
                            validateMediaObjects(mediaObjectsFuture);
                        }
                    });
        }
    }

    private void validateMediaObjects(Future<List<MediaObject>> mediaObjectsFuture) {
        // Reset before any early return, so every outcome unblocks the next apply.
        mIsParsingPathObjects = false;
        // Checks the future currently stored in the field, not the one passed in.
        if (mParseMediaObjectsFuture != null && mParseMediaObjectsFuture.isCancelled()) {
            return;
        }
        List<MediaObject> mediaObjects = mediaObjectsFuture.get();
        if (mediaObjects == null) {
            mediaObjects = new ArrayList<MediaObject>();
        }
        // filter out empty selected options
        if (mediaObjects.size() == 0) {
            return;
        }
        List<MediaItem> imagesNeedToDownload = new ArrayList<>();
        // The first object that fails a type check aborts with a prompt; entries already added to
        // mReadyPathList stay until the next apply clears them.
        for (MediaObject mediaObject : mediaObjects) {
            // Media type 4 gets its own prompt code, separate from the generic type check below.
            if (mediaObject.getMediaType() == 4) {
                mPromptMessage.postValue(new Event<>(new PromptMessage(-2147024891)));
                return;
            }
            boolean isImageLocalCloudAlbum = (mediaObject instanceof LocalMediaItem)
                    || (mediaObject instanceof PhotoShareMediaItem);
            // Only LocalMediaItem or PhotoShareMediaItem objects of media type 2 pass.
            if (!(isImageLocalCloudAlbum && mediaObject.getMediaType() == 2)) {
                mPromptMessage.postValue(new Event<>(new PromptMessage(-2147024895)));
                return;
            }
            MediaItem mediaItem = (MediaItem) mediaObject;
            if (!mediaItem.isLCDDownloaded()) {
                imagesNeedToDownload.add(mediaItem);
            } else {
                mReadyPathList.add(mediaItem.getPath().toString());
            }
        }
        // The count check runs after the type checks, so a type prompt wins. Example: with 1 or 10
        // valid items, the prompt carries args [2, 9] as the allowed bounds.
        if (mediaObjects.size() < 2 || mediaObjects.size() > 9) {
            List<Object> args = new ArrayList<>();
            args.add(2);
            args.add(9);
            PromptMessage message = new PromptMessage(-2147024894, args);
            mPromptMessage.postValue(new Event<>(message));
            return;
        }
        // Example: of 3 items, 1 is not LCD-downloaded, so 2 strings wait in mReadyPathList and
        // the download event carries only the 1 item.
        if (imagesNeedToDownload.size() > 0) {
            mDownloadEvent.postValue(new Event<>(imagesNeedToDownload));
        } else {
            mApplyEvent.postValue(new Event<>(new ArrayList<>(mReadyPathList)));
        }
    }

    /**
     * Does not clear mReadyPathList; the downloaded paths are added to what validateMediaObjects
     * left there. A null list becomes an empty one in ParseFilePathsJob.
     */
    public void applyAfterImagesDownloaded(List<String> filePaths) {
        if (mParseFilePathsFuture != null) {
            mParseFilePathsFuture.cancel();
        }
        if (mThreadPool != null) {
            mParseFilePathsFuture = mThreadPool.submit(new ParseFilePathsJob(filePaths), future -> dispatchApply(future));
        }
    }

    private void dispatchApply(Future<List<Path>> filePathsFuture) {
        mIsParsingDownloadedImages = false;
        if (mParseFilePathsFuture != null && mParseFilePathsFuture.isCancelled()) {
            return;
        }
        List<Path> paths = filePathsFuture.get();
        // Downloaded paths go after the ready ones, so the final list is not necessarily in
        // selection order.
        for (Path path : paths) {
            mReadyPathList.add(path.toString());
        }
        // Observers receive a copy of mReadyPathList, so the next apply() clearing it does not affect them.
        mApplyEvent.postValue(new Event<>(new ArrayList<>(mReadyPathList)));
    }

    @Override
    public void onSelectionModeChange(int mode) {
        // Mode 2 clears the paths at once; modes 3 and 4 parse the selection again; other modes
        // are ignored.
        switch (mode) {
            case 2:
                mSelectedPaths.setValue(new ArrayList<>());
                break;
            case 3:
            case 4:
                startToParseSelectedPaths();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // Each toggle parses the whole selection again rather than patching the list.
        startToParseSelectedPaths();
    }

    @Override
    public void onSelectionLimitExceed() {
        // Uses setValue, so this callback has to arrive on the main thread.
        mPromptMessage.setValue(new Event<>(new PromptMessage(R.string.selected_material_reach_limit)));
    }

    private void startToParseSelectedPaths() {
        if (mParseSelectedPathsFuture != null) {
            mParseSelectedPathsFuture.cancel();
        }
        if (mThreadPool != null) {
            mParseSelectedPathsFuture = mThreadPool
                    .submit(new ParsingSelectedPaths(mSelectionManager), new FutureListener<List<Path>>() {
                        @Override
                        public void onFutureDone(Future<List<Path>> future) {
                            List<Path> paths = future.get();
                            if (paths == null) {
                                paths = new ArrayList<Path>();
                            }
                            // The result is read before this check and dropped only when the
                            // future now held in the field is cancelled.
                            if (mParseSelectedPathsFuture == null || mParseSelectedPathsFuture.isCancelled()) {
                                return;
                            }
                            mSelectedPaths.postValue(paths);
                        }
                    });

        }
    }

    boolean isHandlingApply() {
        GalleryLog.d(TAG, "parsing path objects or downloaded images: " + mIsParsingPathObjects + " "
                + mIsParsingDownloadedImages);
        return mIsParsingPathObjects || mIsParsingDownloadedImages;
    }

    /**
     * Static and keeps only the manager passed at submit time. A cancelled job returns an empty
     * list rather than a partial one.
     */
    private static class ParsingSelectedPaths extends BaseJob<List<Path>> {

        private SelectionManager mManager;

        ParsingSelectedPaths(SelectionManager manager) {
            mManager = manager;
        }

        @Override
        public List<Path> run(ThreadPool.JobContext jc) {
            if (jc == null || mManager == null) {
                return new ArrayList<>();
            }
            ArrayList<Path> pathList = mManager.getSelected(true, jc);
            return jc.isCancelled() ? new ArrayList<>() : pathList;
        }

        @Override
        public String workContent() {
            return "ParsingSelectedPaths";
        }

    }

    /**
     * An inner class because run sets mIsParsingPathObjects and reads mDataManager. Paths that
     * DataManager cannot resolve are skipped, and a cancellation noticed after any lookup yields
     * an empty list.
     */
    private class ParseMediaObjectJob extends BaseJob<List<MediaObject>> {

        private SelectionManager mManager;

        ParseMediaObjectJob(SelectionManager manager) {
            mManager = manager;
        }

        @Override
        public List<MediaObject> run(ThreadPool.JobContext jc) {
            mIsParsingPathObjects = true;
            if (mManager == null) {
                return new ArrayList<MediaObject>();
            }
            List<MediaObject> mediaObjects = new ArrayList<MediaObject>();
            for (Path path : mManager.getSelected(true, jc)) {
                MediaObject mediaObject = null;
                if (mDataManager != null) {
                    mediaObject = mDataManager.getMediaObject(path).orElse(null);
                }
                if (jc != null && jc.isCancelled()) {
                    return new ArrayList<MediaObject>();
                }
                if (mediaObject != null) {
                    mediaObjects.add(mediaObject);
                }
            }
            if (jc != null && jc.isCancelled()) {
                return new ArrayList<MediaObject>();
            }
            return mediaObjects;
        }

        @Override
        public String workContent() {
            return "Parsing selected path objects";
        }

    }

    /**
     * Keeps the caller's list reference, or an empty list for null input. The conversion is
     * delegated to VideoEditorJumper.getGalleryPathFromFilePath.
     */
    private class ParseFilePathsJob extends BaseJob<List<Path>> {

        private List<String> mFilePaths;

        ParseFilePathsJob(List<String> filePaths) {
            mFilePaths = new ArrayList<String>();
            if (filePaths != null) {
                mFilePaths = filePaths;
            }
        }

        @Override
        public List<Path> run(ThreadPool.JobContext jc) {
            mIsParsingDownloadedImages = true;
            List<Path> list = VideoEditorJumper.getGalleryPathFromFilePath(mFilePaths);
            if (jc != null && jc.isCancelled()) {
                return new ArrayList<>();
            }
            return list;
        }

        @Override
        public String workContent() {
            return "parse downloaded file paths";
        }

    }
}
