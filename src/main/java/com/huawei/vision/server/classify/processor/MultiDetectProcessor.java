/*
 * Runs a worker loop that reads images from the data source and, for each one, runs a single
 * multi-task platform detector for labels, faces, text and an aesthetics score, plus a separate
 * saliency detector for a main rectangle, then writes a combined output to the result sink. The
 * Runnable creates and configures both detectors, reads each image with the current label model
 * version attached, and calls normalDetect on it. The four engine-success fields are set by the
 * init methods for each image that has a bitmap and are checked afterwards; if any is false,
 * detectors are released, the sink is flushed, onStopCompleted fires and the run returns at once.
 * Otherwise the loop ends on a stop request or a nonzero read code, and onProcessDone picks the
 * stop, idling or done callback.
 */
package com.huawei.vision.server.classify.processor;

import android.content.Context;
import android.graphics.RectF;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.image.detector.MultiDetector;
import com.huawei.hiai.vision.image.detector.SaliencyDetectConfiguration;
import com.huawei.hiai.vision.image.detector.SaliencyDetector;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.MultiDetectConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.SaliencyResult;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.vision.model.ImageData;
import com.huawei.vision.model.ets.EtsInfo;
import com.huawei.vision.server.classify.MultiDetectResult;
import com.huawei.vision.server.classify.sink.dataoutput.AestheticDataOutput;
import com.huawei.vision.server.classify.sink.dataoutput.MultiDetectOutput;
import com.huawei.vision.server.classify.sink.dataoutput.OcrDataOutput;
import com.huawei.vision.server.common.ImageFileInfo;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MultiDetectProcessor extends Processor {
    private static final String TAG = LogTags.getAppTag("MultiDetectProcessor");
    /**
     * Positions of left, top, right and bottom in the flat array returned by the saliency
     * detector; the first four entries are read as one RectF.
     */
    private static final int SALIENCY_DETECTOR_RESULT_INDEX_LEFT = 0;
    private static final int SALIENCY_DETECTOR_RESULT_INDEX_TOP = 1;
    private static final int SALIENCY_DETECTOR_RESULT_INDEX_RIGHT = 2;
    private static final int SALIENCY_DETECTOR_RESULT_INDEX_BOTTOM = 3;
    private static final int DEFAULT_MAX_FACE_NUM = 10;

    private MultiDetector mMultiDetector;
    private SaliencyDetector mSaliencyDetector;
    /**
     * Set by the init methods for the current image; all four must be true for an output to be
     * written, and any false value ends the run.
     */
    private boolean mIsFaceEngineSuccess = true;
    private boolean mIsOcrEngineSuccess = true;
    private boolean mIsLabelEngineSuccess = true;
    private boolean mIsAestheticScoreEngineSuccess = true;
    /**
     * Set once an engine failure has released the detectors and signalled stop, so run returns
     * without releasing them again or calling onProcessDone.
     */
    private boolean mIsEngineFailed = false;

    public MultiDetectProcessor(Context context, IDataSource dataSource, IResultSink resultSink, int mode) {
        super(context, dataSource, resultSink);
        GalleryLog.debug(TAG, "MultiDetectProcessor created");
    }

    @Override
    protected Runnable getRunnable() {
        return new FaceDetectRunnable();
    }

    private class FaceDetectRunnable implements Runnable {
        @Override
        public void run() {
            int result = 0;

            GalleryLog.debug(TAG, "begin" + toString());
            mCallback.onStartCompleted();

            if (!isPrepared()) {
                GalleryLog.error(TAG, "MultiDetectProcessor is not prepared.");
                mCallback.onErrors();
                return;
            }
            setCurrent("faceDetect start");
            mDataSource.prepare();
            // Cleared at run start because the field keeps its value from an earlier run.
            mIsEngineFailed = false;
            mMultiDetector = new MultiDetector(mContext);
            MultiDetectConfiguration multiDetectConfiguration = new MultiDetectConfiguration();
            // These task names must match the keys passed to convertResult in the init methods:
            // "faces", "label", "aestheticsScore" and "common_text".
            multiDetectConfiguration.setTaskList(Arrays.asList(new String[]{"label", "faces",
                    "common_text", "aestheticsScore"}));
            mMultiDetector.setMultiDetectConfiguration(multiDetectConfiguration);
            GalleryLog.debug(TAG, " start processor engine success! ");

            mSaliencyDetector = new SaliencyDetector(mContext);
            mSaliencyDetector.setConfiguration(new SaliencyDetectConfiguration.Builder()
                    .setProcessMode(1).build());

            int faceDetectCount = 0;
            while (true) {
                GalleryLog.debug(TAG, "enter while round");
                // A stop request is ignored while EtsInfo reports isEts, so in that state the loop
                // ends only when the source returns a nonzero code.
                if (shouldStop() && !EtsInfo.getInstance().isEts()) {
                    GalleryLog.info(TAG, "stop MultiDetect.");
                    break;
                }

                ImageFileInfo imageFileInfo = new ImageFileInfo();
                // getLabelVersion reads from mMultiDetector, so it must run after the detector is
                // created above; the version ends up on each output.
                imageFileInfo.setVersion(getLabelVersion());

                result = mDataSource.readData(imageFileInfo);
                // The nonzero code stays in result and decides the callback in onProcessDone,
                // where -2 means idling.
                if (result != 0) {
                    GalleryLog.debug(TAG, "MultiDetect read data not success, picCount = " + faceDetectCount);
                    break;
                }

                faceDetectCount++;
                GalleryLog.debug(TAG, "Multi detect process the " + faceDetectCount + "th picture: "
                        + LogUtils.garbleFilePath(imageFileInfo.getPath()));
                normalDetect(imageFileInfo);
                // normalDetect has already released the detectors, flushed the sink and called
                // onStopCompleted in this case, so returning here skips a second release and any
                // further callback.
                if (mIsEngineFailed) {
                    return;
                }
            }
            mMultiDetector.release();
            mSaliencyDetector.release();
            mResultSink.flush();
            onProcessDone(result);
            GalleryLog.infoToDfs("VISION_SERVICE", TAG, "Multi Detect end, " + faceDetectCount + " image(s) processed.");
        }

        private int getLabelVersion() {
            int modelVersion = mMultiDetector.getLabelVersion();
            GalleryLog.debug(TAG, " start processor cv version= " + modelVersion);
            return modelVersion;
        }

        /**
         * Builds one combined output per image. An image with a hash and bitmap goes through the
         * detector and the init methods; any other image gets fixed empty values and a size of 0
         * by 0. The output is written only when all four engine flags are true; otherwise this
         * method ends the run itself.
         */
        private void normalDetect(ImageFileInfo imageFileInfo) {
            JSONObject jsonObject;
            MultiDetectResult multiDetectResult = new MultiDetectResult();
            AestheticDataOutput aestheticDataOutput = new AestheticDataOutput();
            OcrDataOutput ocrDataOutput = new OcrDataOutput();

            // The empty output objects built above are dropped, so a null entry produces nothing
            // in the sink.
            if (imageFileInfo == null) {
                GalleryLog.debug(TAG, "normalDetect imageFileInfo is null");
                return;
            }
            float width = 0;
            float height = 0;
            // invalidImage returns true when the image has a hash, image data and a bitmap, so
            // this branch is the one that runs detection.
            if (invalidImage(imageFileInfo)) {
                GalleryLog.debug(TAG, "current check image : " + LogUtils.garbleFilePath(imageFileInfo.getPath()));
                width = imageFileInfo.getImageData().getBitmap().getWidth();
                height = imageFileInfo.getImageData().getBitmap().getHeight();
                setCurrent("FaceDetect " + imageFileInfo.getPath());

                // The source size is read from the bitmap handed to the detector, so the stored
                // width and height match the detected image.
                Frame frame = new Frame();
                frame.setBitmap(imageFileInfo.getImageData().getBitmap());
                jsonObject = mMultiDetector.detect(frame, null);

                initResult(imageFileInfo, jsonObject, multiDetectResult, aestheticDataOutput, ocrDataOutput);
            } else {
                GalleryLog.debug(TAG, "multidetect imgaeFileInfo invalid");
                // Category -2 with zero label and face values records that no detection ran for
                // this image.
                multiDetectResult.setCategory(-2);
                multiDetectResult.setLabelNum(0);
                multiDetectResult.setLabelProb(0.0F);
                multiDetectResult.setFaceNum(0);
            }
            // For an image that skipped detection, the flags still hold the values left by the
            // last detected image, or true if none has been detected in this process.
            if (mIsFaceEngineSuccess && mIsOcrEngineSuccess && mIsLabelEngineSuccess
                    && mIsAestheticScoreEngineSuccess) {
                MultiDetectOutput output = new MultiDetectOutput();
                output.setHash(imageFileInfo.getHash());
                output.setSrcWidth(width);
                output.setSrcHeight(height);
                output.setMultiDetectResult(multiDetectResult);
                output.setAestheticDataOutput(aestheticDataOutput);
                output.setOcrDataOutput(ocrDataOutput);
                output.setVersion(imageFileInfo.getVersion());
                mResultSink.setResult(output);
            } else {
                GalleryLog.debug(TAG, "FaceLoad:" + mIsFaceEngineSuccess + " OcrLoad:" + mIsOcrEngineSuccess
                        + " LabelLoad:" + mIsLabelEngineSuccess + " Aesthetic:" + mIsAestheticScoreEngineSuccess);
                // Teardown happens here because run returns as soon as it sees mIsEngineFailed and
                // never reaches its own release, flush and callback.
                mMultiDetector.release();
                mSaliencyDetector.release();
                mIsEngineFailed = true;
                mResultSink.flush();
                mCallback.onStopCompleted();
            }
        }

        /**
         * Fills the result objects from the one detector response in a fixed order; each init
         * method sets its own engine flag, and saliency runs a second, separate detection on the
         * bitmap.
         */
        private void initResult(ImageFileInfo imageFileInfo, JSONObject jsonObject,
                                MultiDetectResult multiDetectResult,
                                AestheticDataOutput aestheticDataOutput, OcrDataOutput ocrDataOutput) {
            GalleryLog.debug(TAG,"initFace");
            initFaceResult(jsonObject, multiDetectResult);
            GalleryLog.debug(TAG,"initLabel");
            initLabelResult(jsonObject, multiDetectResult);
            GalleryLog.debug(TAG,"init aesthetic");
            initAestheticResult(jsonObject, aestheticDataOutput, imageFileInfo.getHash());
            GalleryLog.debug(TAG,"init ocr");
            initOcrResult(jsonObject, ocrDataOutput, imageFileInfo.getHash());
            GalleryLog.debug(TAG,"initSaliency");
            initSaliency(imageFileInfo, multiDetectResult);
        }

        private void initFaceResult(JSONObject jsonObject, MultiDetectResult multiDetectResult) {
            // Reset on entry so a failure on an earlier image does not carry over; a null
            // conversion of the "faces" part counts as a face engine failure.
            mIsFaceEngineSuccess = true;
            List faceList;
            faceList = (List) mMultiDetector.convertResult(jsonObject, "faces");
            if (faceList == null) {
                mIsFaceEngineSuccess = false;
                GalleryLog.debug(TAG, "initFaceResult convertResult faces is null");
                return;
            }
            multiDetectResult.setFaces(faceList);
        }

        private void initLabelResult(JSONObject jsonObject, MultiDetectResult multiDetectResult) {
            // A null label conversion counts as a label engine failure and leaves the label unset
            // on the result.
            mIsLabelEngineSuccess = true;
            Label classifyResult;
            classifyResult = (Label) mMultiDetector.convertResult(jsonObject, "label");
            if (classifyResult == null) {
                mIsLabelEngineSuccess = false;
                GalleryLog.debug(TAG, "initLabelResult convertResult label is null");
                return;
            }
            multiDetectResult.setLabel(classifyResult);
        }

        private void initAestheticResult(JSONObject jsonObject, AestheticDataOutput aestheticDataOutput, String hash) {
            mIsAestheticScoreEngineSuccess = true;
            AestheticsScore aestheticsScore;
            aestheticsScore = (AestheticsScore) mMultiDetector.convertResult(jsonObject, "aestheticsScore");
            if (aestheticsScore == null) {
                mIsAestheticScoreEngineSuccess = false;
                GalleryLog.debug(TAG, "initAestheticResult convertResult is null");
                return;
            }
            // The hash is set only when a score exists, so a failed aesthetics part leaves the
            // output without a hash as well as without a score.
            float score = aestheticsScore.getScore();
            aestheticDataOutput.setHash(hash);
            aestheticDataOutput.setScoreAndPro(score);
        }

        private void initOcrResult(JSONObject jsonObject, OcrDataOutput ocrDataOutput, String hash) {
            mIsOcrEngineSuccess = true;
            Text ocrInfo;
            ocrInfo = (Text) mMultiDetector.convertResult(jsonObject, "common_text");
            if (ocrInfo == null) {
                // a missing OCR result only counts as an engine failure on Chinese builds
                GalleryLog.debug(TAG, "isChinese:" + GalleryUtils.IS_CHINESE_VERSION);
                // On builds other than the Chinese version a null text result still counts as
                // success, so the image's output is written with an empty OCR part.
                mIsOcrEngineSuccess = !GalleryUtils.IS_CHINESE_VERSION;
                GalleryLog.debug(TAG, "initOcrResult convertResult is null:" + mIsOcrEngineSuccess);
                return;
            }
            ocrDataOutput.setHash(hash);
            ocrDataOutput.setOcrInfo(ocrInfo);
        }

        /**
         * The saliency outcome never affects the engine flags: a nonzero error code or a short
         * array simply leaves the main rectangle unset.
         */
        private void initSaliency(ImageFileInfo imageFileInfo, MultiDetectResult multiDetectResult) {
            ImageData imageData = imageFileInfo.getImageData();
            if (imageData == null) {
                return;
            }

            VisionImage visionImage = VisionImage.fromBitmap(imageData.getBitmap());
            SaliencyResult saliencyResult = new SaliencyResult();

            int errorCode = mSaliencyDetector.detect(visionImage, saliencyResult, null);
            if (errorCode == 0) {
                float[] rectArray = saliencyResult.getObjectRects();
                // Four values are needed for one rectangle; for example a three-element array
                // returns without setting it.
                if (rectArray == null || rectArray.length <= 3) {
                    return;
                }

                float left = rectArray[SALIENCY_DETECTOR_RESULT_INDEX_LEFT];
                float top = rectArray[SALIENCY_DETECTOR_RESULT_INDEX_TOP];
                float right = rectArray[SALIENCY_DETECTOR_RESULT_INDEX_RIGHT];
                float bottom = rectArray[SALIENCY_DETECTOR_RESULT_INDEX_BOTTOM];
                RectF rectF = new RectF(left, top, right, bottom);
                multiDetectResult.setMainRectf(rectF);
                GalleryLog.debug(TAG,"initSaliency rect:" + rectF + "  path:" + LogUtils.garbleFilePath(imageFileInfo.getPath()));
            }
        }

        private boolean invalidImage(ImageFileInfo imageFileInfo) {
            return imageFileInfo != null && imageFileInfo.getHash() != null && imageFileInfo.getImageData() != null
                    && imageFileInfo.getImageData().getBitmap() != null;
        }
    }

    /**
     * Chooses the callback after a normal loop exit: a stop request wins even when the loop ended
     * on a read code, then -2 means idling, and any other code means done.
     */
    private void onProcessDone(int result) {
        if (shouldStop()) {
            GalleryLog.debug(TAG, "multi onStopCompleted");
            mCallback.onStopCompleted();
        } else if (result == -2) {
            GalleryLog.debug(TAG, "multi onProcessIdling");
            mCallback.onProcessIdling();
        } else {
            GalleryLog.debug(TAG, "multi onProcessDone");
            mCallback.onProcessDone();
        }
    }
}
