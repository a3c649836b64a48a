/*
 * Runs on-device AI photo algorithms for the gallery editor and passes their results to a
 * registered AiProducerListener. The single-image and live-photo entry points configure the shared
 * AIProducerClient, call init and then imageProcess, and receive the answer in onProcessDone. In
 * sync mode the calling thread waits on a CountDownLatch until the callback stores the first
 * result, which resultProcessSync then turns into a bitmap or a task result. In async mode the
 * result is routed by resultProcess to a background task or straight to the listener. The gallery
 * entry point skips the client and runs local tasks. The live-photo frame selection step fills the
 * frame lists that later live-photo calls use to look up frame numbers, so registerListener (and
 * setCurrentItem for the photo mode) must come before any start call, and stopProcess releases the
 * shared state.
 */
package com.huawei.gallery.editor.aiproducer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.editor.aiproducer.tasks.AipBaseTask;
import com.huawei.gallery.editor.aiproducer.tasks.BrightenTask;
import com.huawei.gallery.editor.aiproducer.tasks.DecodeSelectedImageTask;
import com.huawei.gallery.editor.aiproducer.tasks.ImageEnhanceTask;
import com.huawei.gallery.editor.aiproducer.tasks.RemoveMistTask;
import com.huawei.gallery.editor.aiproducer.tasks.TaskParam;
import com.huawei.gallery.editor.aiproducer.tasks.TiltRotationTask;
import com.huawei.gallery.livephoto.LiveUtils;
import com.huawei.gallery.util.ListUtil;
import com.huawei.gallery.util.PhotoModeInfoUtil;
import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerClient;
import com.huawei.hiai.aiengine.mib.aiproducer.AIProducerParameter;
import com.huawei.hiai.aiengine.mib.aiproducer.IAIProducerListener;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerInputType;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerProcessType;
import com.huawei.hiai.aiengine.mib.aiproducer.result.AIProducerResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.BestMomentFrameInfo;
import com.huawei.hiai.aiengine.mib.aiproducer.result.BestMomentResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.DocumentAdjustResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.FogRemoveResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.HorizonAdjustResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.ImageEnhanceResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.PasserbyRemoveResult;
import com.huawei.hiai.aiengine.mib.aiproducer.result.ReflectionRemoveResult;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;

/**
 * Registers itself with the client, so the engine's completions arrive in onProcessDone and share
 * the fields below with the start methods.
 */
public class AiProducerDataAdapter implements IAIProducerListener {

    /**
     * Inclusive bounds for a valid cover frame number; getCoverFrame replaces any value outside
     * 0..39 with 19.
     */
    private static final int MAX_INDEX = 39;
    private static final int MIN_INDEX  = 0;
    private static final String TAG = LogTags.getEditorTag("AiProducerDataAdapter");
    /**
     * Read once when the class loads; an empty version makes isAlgoReady false, and the
     * constructor then marks the adapter as unsupported.
     */
    private static final String ALGORITHM_VERSION = AIProducerClient.getVersion();
    /**
     * Keys of extra parameters sent to the engine through addParam.
     */
    private static final String COVER_FRAME_NUM = "coverFrameNumber";
    private static final String INPUT_FRAME_INDEX = "InputFrameIndex";
    private static final String PHOTO_MODE_PARAM = "CaptureMode";
    private static final String INVALID_PHOTO_MODE = "-1";
    private static final String IS_SAVING = "IsSaving";

    /**
     * Created only when supported and null otherwise, which is why every method that touches it
     * checks mIsSupported first.
     */
    private AIProducerClient mClient;

    private Context mContext;
    private AiProducerListener mListener;
    /**
     * The same object is handed to each TiltRotationTask that startGalleryProcess runs; it is
     * reset to 0.0 before each non-saving run and left unchanged when saving.
     */
    private HorizonAdjustResult mTiltAngle;
    /**
     * Set by each start call and read again when the async callback builds a task, so a new start
     * before the previous callback replaces the bitmap that callback will use.
     */
    private Bitmap mInputBitmap;
    /**
     * Set by startImageSelect and cleared by stopProcess; getFullSizePhoto returns empty while it
     * is null.
     */
    private String mFilePath;
    private MediaItem mCurrentItem;

    /**
     * Still-image frame of the current live photo, always within 0..39 after getCoverFrame.
     */
    private int mCoverFrameNum;
    /**
     * Frame numbers from the last best-moment result, in result order; the index given to
     * startLivePhotoProcess is a position in this list, not a frame number.
     */
    private List<Integer> mFrameIndex;
    /**
     * Subset of mFrameIndex whose frames the engine marked as recommended.
     */
    private List<Integer> mSelectedIndex;
    /**
     * The two bitmap lists are handed to DecodeSelectedImageTask; stopProcess recycles every
     * bitmap in them unless that task is still running.
     */
    private List<Bitmap> mOriginList;
    private List<Bitmap> mThumbList;

    /**
     * First result stored by onProcessDone in sync mode and read by the waiting start call once
     * the latch opens.
     */
    private IAIResult mResult;

    private DecodeSelectedImageTask mDecodeSelectedImageTask;
    /**
     * Mode of the latest client call; onProcessDone uses it to choose between waking a waiting
     * caller and dispatching to the listener.
     */
    private boolean mIsSync;
    private boolean mIsSupported;
    /**
     * A new single-count latch is created for each sync call.
     */
    private CountDownLatch mCountDownLatch;

    public AiProducerDataAdapter(Context context) {
        // Both the platform flag and a non-empty engine version are required; otherwise no client
        // is created and the public methods return early.
        if (GalleryUtils.IS_SUPPORT_AI_PRODUCER && isAlgoReady()) {
            mIsSupported = true;
            mClient = new AIProducerClient(context);
            mClient.registerListener(this);
            mContext = context;
            mTiltAngle = new HorizonAdjustResult(0.0);
            GalleryLog.d(TAG, "AiProducerDataAdapter created");
        } else {
            mIsSupported = false;
            GalleryLog.e(TAG, "AiProducerDataAdapter: AI Producer not supported");
        }
    }

    /**
     * Must be called before any start method, because those return empty or do nothing while no
     * listener is set.
     */
    public void registerListener(AiProducerListener l) {
        if (!mIsSupported) {
            GalleryLog.e(TAG, "registerListener: AI Producer not supported");
            return;
        }
        mListener = l;
    }

    /**
     * single photo algorithm process
     *
     * @param param
     *            algorithm parameter
     * @return algorithm process result
     */
    public Optional<ProcessResult> startSingleProcess(ProcessParam param) {
        if (!mIsSupported) {
            GalleryLog.e(TAG, "startSingleProcess: AI Producer not supported");
            return Optional.empty();
        }
        if (mListener == null) {
            GalleryLog.e(TAG, "startSingleProcess: listener is null");
            return Optional.empty();
        }
        // An invalid parameter stops the call before any shared field is changed.
        if (!param.paramCheck()) {
            GalleryLog.e(TAG, "startSingleProcess: param invalid");
            return Optional.empty();
        }
        // Converts the algorithm name string into the engine's process type.
        AIProducerProcessType processType = ProcessType
                .getProcessType(param.getProcessType());
        GalleryLog.d(TAG, "startSingleProcess: " + processType.getName());
        // Kept in fields because onProcessDone runs later and needs both the input bitmap and the
        // mode.
        mInputBitmap = param.getBitmap();
        mIsSync = param.isSync();
        AIProducerParameter aiProducerParam = new AIProducerParameter();
        aiProducerParam.setInputFilePath(param.getFilePath());
        aiProducerParam.setProcessType(processType);
        aiProducerParam.setInputType(AIProducerInputType.SINGLE_IMAGE);
        // The photo mode comes from mCurrentItem, so setCurrentItem should be called before this.
        aiProducerParam.addParam(PHOTO_MODE_PARAM,
                PhotoModeInfoUtil.getPhotoMode(mCurrentItem));
        if (param.isSaving()) {
            aiProducerParam.addParam(IS_SAVING, "1");
        }

        // Cleared so that a callback with an empty result list leaves null, which
        // resultProcessSync turns into empty.
        mResult = null;
        mClient.init(aiProducerParam);
        AIProducerResult result = new AIProducerResult();
        // The latch is created before imageProcess, so a callback that arrives during imageProcess
        // still finds it.
        if (mIsSync) {
            mCountDownLatch = new CountDownLatch(1);
        }
        mClient.imageProcess(mInputBitmap, aiProducerParam, result);
        if (mIsSync) {
            try {
                // Blocks the calling thread until onProcessDone or stopProcess counts down; after
                // an interrupt it goes on with whatever mResult holds at that moment.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                GalleryLog.e(TAG, "startSingleProcess: InterruptedException");
            }
            return resultProcessSync(mResult);
        }
        // In async mode the result reaches the listener through onProcessDone, so the return value
        // is always empty.
        return Optional.empty();
    }

    /**
     * gallery photo algorithm process
     *
     * @param param
     *            algorithm parameter
     * @return algorithm process result
     */
    public Optional<ProcessResult> startGalleryProcess(ProcessParam param) {
        if (!mIsSupported) {
            GalleryLog.e(TAG, "startGalleryProcess: AI Producer not supported");
            return Optional.empty();
        }
        if (mListener == null) {
            GalleryLog
                    .e(TAG, "startGalleryProcess: listener is null");
            return Optional.empty();
        }
        if (!param.paramCheck()) {
            GalleryLog.e(TAG, "param invalid");
            return Optional.empty();
        }
        // Matched by the raw name rather than through ProcessType, because these algorithms run as
        // local tasks without the client and leave mIsSync unchanged.
        String algorithm = param.getProcessType();
        boolean isSync = param.isSync();
        GalleryLog.d(TAG, "startGalleryProcess: " + algorithm + " isSync: " + isSync);
        mInputBitmap = param.getBitmap();
        TaskParam.Builder builder = new TaskParam.Builder();
        AipBaseTask task;
        switch (algorithm) {
            case "aip_remove_mist":
                task = new RemoveMistTask();
                break;
            case "aip_horizon_adjust":
                task = new TiltRotationTask();
                // A preview starts from a zero angle, while a save keeps the angle already held in
                // mTiltAngle.
                if (!param.isSaving()) {
                    mTiltAngle.setAngle(0.0);
                }
                builder.result(mTiltAngle);
                break;
            case "aip_hdr_enhance":
                task = new BrightenTask();
                // BrightenTask is the only task here that receives a Context.
                builder.context(mContext);
                break;
            default:
                GalleryLog.e(TAG, "unsupported processType");
                return Optional.empty();
        }
        TaskParam taskParam = builder.inputBitmap(mInputBitmap)
                .aiProducerListener(mListener).build();
        // Sync mode returns the task's own result; async mode lets the task report to the
        // listener.
        if (isSync) {
            return task.executeSync(taskParam);
        }
        task.execute(taskParam);
        return Optional.empty();
    }

    /**
     * livePhoto algorithm process
     *
     * @param param
     *            algorithm parameter
     * @return algorithm process result
     */
    public Optional<ProcessResult> startLivePhotoProcess(ProcessParam param) {
        if (!mIsSupported) {
            GalleryLog.e(TAG, "startLivePhotoProcess: AI Producer not supported");
            return Optional.empty();
        }
        if (mListener == null) {
            GalleryLog.e(TAG, "startLivePhotoProcess: listener is null");
            return Optional.empty();
        }
        if (!param.paramCheck()) {
            GalleryLog.e(TAG, "param invalid");
            return Optional.empty();
        }
        AIProducerProcessType processType = ProcessType.getProcessType(param.getProcessType());
        GalleryLog.d(TAG, "startLivePhotoProcess: " + processType.getName());
        mInputBitmap = param.getBitmap();
        mIsSync = param.isSync();
        AIProducerParameter aiParam = new AIProducerParameter();
        aiParam.setInputFilePath(param.getFilePath());
        aiParam.setProcessType(processType);
        // Same flow as startSingleProcess, with the input marked as a live photo and an optional
        // frame number added.
        aiParam.setInputType(AIProducerInputType.LIVEPHOTO);
        aiParam.addParam(PHOTO_MODE_PARAM,
                PhotoModeInfoUtil.getPhotoMode(mCurrentItem));
        // For auto-optimize and passerby removal, the position is converted to a frame number from
        // the last image selection; an unknown position ends the call here.
        if (!addFrameIndex(aiParam, processType.getName(), param.getFrameIndex())) {
            GalleryLog.e(TAG, "startLivePhotoProcess: addFrameIndex failed");
            return Optional.empty();
        }
        if (param.isSaving()) {
            aiParam.addParam(IS_SAVING, "1");
        }
        mResult = null;
        mClient.init(aiParam);
        AIProducerResult result = new AIProducerResult();
        if (mIsSync) {
            mCountDownLatch = new CountDownLatch(1);
        }
        mClient.imageProcess(mInputBitmap, aiParam, result);
        if (mIsSync) {
            try {
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                GalleryLog.e(TAG, "startLivePhotoProcess: InterruptedException");
            }
            return resultProcessSync(mResult);
        }
        return Optional.empty();
    }

    /**
     * livePhoto image select process
     *
     * @param filePath
     *            file path
     */
    public void startImageSelect(String filePath) {
        if (!mIsSupported) {
            GalleryLog.e(TAG, "startImageSelect: AI Producer not supported");
            return;
        }
        if (mListener == null) {
            GalleryLog.e(TAG, "startImageSelect: listener is null");
            return;
        }
        GalleryLog.d(TAG, "startImageSelect: start time: " + System.currentTimeMillis());
        // Forced to async because the best-moment result is handled only by resultProcess, which
        // decodes frames and reports through onImageSelectDone.
        mIsSync = false;
        AIProducerParameter param = new AIProducerParameter();
        param.setInputFilePath(filePath);
        mFilePath = filePath;
        // The cover frame is sent to the engine and also kept to decide which frames
        // getFullSizePhoto reads from the still image.
        mCoverFrameNum = getCoverFrame(mFilePath);
        param.setProcessType(AIProducerProcessType.BESTMOMENT);
        param.setInputType(AIProducerInputType.LIVEPHOTO);
        param.addParam(COVER_FRAME_NUM, String.valueOf(mCoverFrameNum));

        mClient.init(param);

        GalleryLog.d(TAG, "startImageSelect: coverFrame = " + mCoverFrameNum);
        AIProducerResult aiResult = new AIProducerResult();
        // No bitmap is passed, so the engine reads the live photo from the file path set in the
        // parameters.
        mClient.imageProcess(null, param, aiResult);
        GalleryLog.d(TAG, "startImageSelect: finish");
    }

    public void setCurrentItem(MediaItem currentItem) {
        mCurrentItem = currentItem;
    }

    /**
     * algorithm destroy
     */
    public void stopProcess() {
        if (!mIsSupported) {
            GalleryLog.e(TAG, "stopProcess: AI Producer not supported");
            return;
        }
        GalleryLog.d(TAG, "stopProcess start");
        // The listener is dropped first, so later start calls return empty until registerListener
        // is called again.
        mListener = null;
        mClient.stop();

        mResult = null;
        // Releases a thread blocked in a sync start; with mResult already cleared, that call
        // returns empty.
        if (mIsSync && mCountDownLatch != null && mCountDownLatch.getCount() > 0) {
            mCountDownLatch.countDown();
        }
        mInputBitmap = null;
        mFilePath = null;
        mCurrentItem = null;
        // While the decode task is still running, only cancellation is requested and its lists are
        // left as they are; otherwise every decoded bitmap is recycled and the index lists are
        // emptied.
        if (mDecodeSelectedImageTask != null
                && mDecodeSelectedImageTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDecodeSelectedImageTask.cancel(true);
        } else {
            recycleList(mOriginList);
            recycleList(mThumbList);
            releaseList(mFrameIndex);
            releaseList(mSelectedIndex);
        }
        mDecodeSelectedImageTask = null;
    }

    /**
     * Empties the list without recycling anything; used for the index lists.
     */
    private void releaseList(List<?> bitmaps) {
        if (bitmaps != null) {
            bitmaps.clear();
        }
    }

    /**
     * Recycles each bitmap before clearing the list, so callers must not keep using bitmaps taken
     * from these lists after stopProcess.
     */
    private void recycleList(List<Bitmap> bitmaps) {
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
            bitmaps.clear();
        }
    }

    @Override
    public void onProcessDone(int code, AIProducerResult aiProducerResult) {
        if (!mIsSupported) {
            GalleryLog.e(TAG, "onProcessDone: AI Producer not supported");
            return;
        }
        GalleryLog.d(TAG, "onProcessDone start time :" + System.currentTimeMillis());
        List<IAIResult> list = aiProducerResult.getResultList();
        // An empty list still has to wake a sync caller, or report null to the listener in async
        // mode, so the requester is not left waiting.
        if (ListUtil.isEmpty(list)) {
            GalleryLog.d(TAG, "empty resultList");
            if (mIsSync) {
                mResult = null;
                mCountDownLatch.countDown();
            } else {
                mListener.onProcessDone(null);
            }
            return;
        }
        // Only the first entry of the result list is used.
        IAIResult result = list.get(0);
        if (mIsSync) {
            mResult = result;
            mCountDownLatch.countDown();
        } else {
            resultProcess(result);
        }
    }

    /**
     * get the full size bitmap
     *
     * @param index
     *            frame index
     * @return the index bitmap
     */
    public Optional<Bitmap> getFullSizePhoto(int index) {
        if (mFilePath == null) {
            GalleryLog.e(TAG, "getFullSizePhoto: filePath is null");
            return Optional.empty();
        }
        // The cover frame is the still image, so it is decoded directly from the file instead of
        // from the embedded video.
        if (index == mCoverFrameNum) {
            return Optional.ofNullable(BitmapFactory.decodeFile(mFilePath));
        }
        try (FileInputStream fileInputStream = new FileInputStream(mFilePath)) {
            // The video stream starts at the reported offset and ends before the trailing
            // extra-info block; for example, 5,000,000 bytes available, offset 3,000,000 and 100
            // bytes of extra info give a video length of 1,999,900.
            long videoOffset = LiveUtils.getVideoOffset(mFilePath)[0];
            long videoLen = fileInputStream.available() - videoOffset
                    - LiveUtils.getExtInfoLength();
            // Frames other than the cover are decoded from the video stream of the same file.
            return VideoDecodeUtils.decodeSelectedFrames(fileInputStream, videoLen,
                    videoOffset, index);
        } catch (FileNotFoundException e) {
            GalleryLog.e(TAG, "getFullSizePhoto: FileNotFoundException");
        } catch (IOException e) {
            GalleryLog.e(TAG, "getFullSizePhoto: IOException");
        }
        return Optional.empty();
    }

    /**
     * get algorithm version
     *
     * @return algorithm version
     */
    public static String getAlgoVersion() {
        GalleryLog.d(TAG, "getAlgoVersion: version = " + ALGORITHM_VERSION);
        return ALGORITHM_VERSION;
    }

    /**
     * check algorithm ready for process
     *
     * @return algorithm is ready or not
     */
    public static boolean isAlgoReady() {
        // The engine counts as ready only when it reports a non-empty version.
        return !TextUtils.isEmpty(ALGORITHM_VERSION);
    }

    /**
     * Sync counterpart of resultProcess: instead of notifying the listener, it returns the outcome
     * to the waiting start call, and a null or unknown result gives empty.
     */
    private Optional<ProcessResult> resultProcessSync(IAIResult result) {
        if (result == null) {
            GalleryLog.e(TAG, "resultProcessSync: result is null");
            return Optional.empty();
        }
        GalleryLog.d(TAG, "resultProcessSync start");
        // These results already hold the output bitmap, which is wrapped together with its result
        // code.
        if (result instanceof ReflectionRemoveResult || result instanceof PasserbyRemoveResult) {
            return getBitmapFromResult(result);
        } else if (result instanceof ImageEnhanceResult) {
            GalleryLog.d(TAG, "ImageEnhanceTask start");
            return new ImageEnhanceTask().executeSync(new TaskParam.Builder()
                    .result(result).inputBitmap(mInputBitmap).aiProducerListener(mListener).build());
        } else if (result instanceof FogRemoveResult) {
            GalleryLog.d(TAG, "RemoveMistTask start");
            // Fog removal passes only the input bitmap to the task, not the engine result.
            return new RemoveMistTask().executeSync(new TaskParam.Builder()
                    .inputBitmap(mInputBitmap).aiProducerListener(mListener).build());
        } else if (result instanceof HorizonAdjustResult) {
            GalleryLog.d(TAG, "TiltRotationTask start");
            return new TiltRotationTask().executeSync(new TaskParam.Builder()
                    .inputBitmap(mInputBitmap).result(result).aiProducerListener(mListener).build());
        } else if(result instanceof DocumentAdjustResult) {
            GalleryLog.d(TAG, "DocumentAdjustResult");
            // A document adjustment is finished as an image enhancement, using the enhance result
            // nested inside it.
            DocumentAdjustResult documentRes = (DocumentAdjustResult) result;
            ImageEnhanceResult tempResult = documentRes.getImageEnhanceResult();
            return new ImageEnhanceTask().executeSync(new TaskParam.Builder()
                    .result(tempResult).inputBitmap(mInputBitmap).aiProducerListener(mListener)
                    .build());
        } else {
            GalleryLog.e(TAG, "Unknown result type");
        }
        return Optional.empty();
    }

    // result post process
    private void resultProcess(IAIResult result) {
        GalleryLog.d(TAG, "resultProcess start");
        if (result instanceof BestMomentResult) {
            bestMomentResultProcess((BestMomentResult) result);
        } else if (result instanceof ReflectionRemoveResult
                || result instanceof PasserbyRemoveResult) {
            Optional<ProcessResult> processResult = getBitmapFromResult(result);
            mListener.onProcessDone(processResult.orElse(null));
        } else if (result instanceof ImageEnhanceResult) {
            GalleryLog.d(TAG, "ImageEnhanceTask start");
            new ImageEnhanceTask().execute(new TaskParam.Builder()
                    .result(result).inputBitmap(mInputBitmap).aiProducerListener(mListener).build());
        } else if (result instanceof FogRemoveResult) {
            GalleryLog.d(TAG, "RemoveMistTask start");
            new RemoveMistTask().execute(new TaskParam.Builder()
                    .inputBitmap(mInputBitmap).aiProducerListener(mListener).build());
        } else if (result instanceof HorizonAdjustResult) {
            GalleryLog.d(TAG, "TiltRotationTask start");
            new TiltRotationTask().execute(new TaskParam.Builder()
                    .inputBitmap(mInputBitmap).result(result).aiProducerListener(mListener).build());
        } else if (result instanceof DocumentAdjustResult) {
            GalleryLog.d(TAG, "DocumentAdjustResult");
            DocumentAdjustResult documentRes = (DocumentAdjustResult)result;
            ImageEnhanceResult tempResult = documentRes.getImageEnhanceResult();
            new ImageEnhanceTask().execute(new TaskParam.Builder()
                    .result(tempResult).inputBitmap(mInputBitmap).aiProducerListener(mListener)
                    .build());
        } else {
            GalleryLog.e(TAG, "Unknown result type");
            mListener.onProcessDone(null);
        }
    }

    // process best moment result
    private void bestMomentResultProcess(BestMomentResult bestMomentResult) {
        GalleryLog.d(TAG, "bestMomentResultProcess start time: " + System.currentTimeMillis());
        // An empty frame list is reported as a null selection result, and no decode task starts.
        List<BestMomentFrameInfo> list = bestMomentResult.getFrameInfoList();
        if (ListUtil.isEmpty(list)) {
            GalleryLog.e(TAG, "empty frameInfoList");
            mListener.onImageSelectDone(null);
            return;
        }
        mFrameIndex = new ArrayList<>(list.size());
        // selected frame index
        mSelectedIndex = new ArrayList<>();
        int frameIndex;
        // Every frame number is recorded, and recommended ones are also added to the selected
        // list; for example, frames 3, 12 and 27 with only 12 recommended give mFrameIndex [3, 12,
        // 27] and mSelectedIndex [12].
        for (BestMomentFrameInfo frameInfo : list) {
            frameIndex = frameInfo.getFrameIndex();
            mFrameIndex.add(frameIndex);
            if (frameInfo.isRecommended()) {
                mSelectedIndex.add(frameIndex);
            }
        }
        GalleryLog.d(TAG, "Frames: " + Arrays.toString(mFrameIndex.toArray(new Integer[0]))
                + System.lineSeparator() + "Selected: " + Arrays
                .toString(mSelectedIndex.toArray(new Integer[0])) + System.lineSeparator()
                + "Cover: " + mCoverFrameNum);
        // The bitmap lists are created only once and reused by later selections; stopProcess
        // clears them.
        if (mOriginList == null) {
            mOriginList = new ArrayList<>(list.size());
        }
        if (mThumbList == null) {
            mThumbList = new ArrayList<>(list.size());
        }
        TaskParam taskParam = new TaskParam.Builder()
                .filePath(mFilePath)
                .frameIndex(mFrameIndex)
                .selectedIndex(mSelectedIndex)
                .originList(mOriginList)
                .thumbList(mThumbList)
                .context(mContext)
                .coverFrameNum(mCoverFrameNum)
                .aiProducerListener(mListener)
                .build();
        // The task is kept in a field so stopProcess can find it and cancel it while it runs.
        mDecodeSelectedImageTask = new DecodeSelectedImageTask(taskParam);
        mDecodeSelectedImageTask.execute(taskParam);
    }

    /**
     * Only reflection and passerby removal results carry a bitmap here; any other type gives
     * empty.
     */
    private Optional<ProcessResult> getBitmapFromResult(IAIResult result) {
        if (result instanceof ReflectionRemoveResult) {
            GalleryLog.d(TAG, "getBitmapFromResult: ReflectionRemoveResult");
            Bitmap resultBmp = ((ReflectionRemoveResult) result).getResult();
            return Optional.of(new ProcessResult(resultBmp, result.getResultCode()));
        } else if (result instanceof PasserbyRemoveResult) {
            GalleryLog.d(TAG, "getBitmapFromResult: PasserbyRemoveResult");
            Bitmap resultBmp = ((PasserbyRemoveResult) result).getResult();
            return Optional.of(new ProcessResult(resultBmp, result.getResultCode()));
        }
        GalleryLog.e(TAG, "getBitmapFromResult: Unknown Result");
        return Optional.empty();
    }

    private boolean addFrameIndex(AIProducerParameter aiParam, String processName, int index) {
        // Only auto-optimize and passerby removal need a source frame; other types pass with no
        // parameter added.
        if (AIProducerProcessType.AUTO_OPTIMIZE.getName().equals(processName)
                || AIProducerProcessType.PASSERBY_REMOVE.getName().equals(processName)) {
            // The index is a position in mFrameIndex: with [3, 12, 27], index 1 sends "12", while
            // index 3 fails because the size 3 is not greater than 3; a failure is reported to the
            // listener only in async mode.
            if (mFrameIndex == null || mFrameIndex.size() <= index) {
                GalleryLog.e(TAG, "addFrameIndex: index: " + index + "not found");
                if (!mIsSync) {
                    mListener.onProcessDone(null);
                }
                return false;
            }
            aiParam.addParam(INPUT_FRAME_INDEX, mFrameIndex.get(index).toString());
            GalleryLog.d(TAG, "addFrameIndex: index: " + index + " frame index: "
                    + mFrameIndex.get(index));
        }
        return true;
    }

    /**
     * Falls back to frame 19 whenever the number read from the file lies outside 0..39; for
     * example, both 45 and -1 give 19.
     */
    private int getCoverFrame(String filePath) {
        int coverFrame = LiveUtils.getFrameNum(filePath);
        if (coverFrame < MIN_INDEX || coverFrame > MAX_INDEX) {
            GalleryLog.d(TAG, "getCoverIndex: get cover index failed, set default frame");
            coverFrame = 19;
        }
        return coverFrame;
    }
}
