/*
 * Runs a worker loop that reads face records from the data source one at a time, extracts a
 * feature vector for each face with the platform face feature extractor, and hands one output per
 * record to the result sink. The Runnable from getRunnable drives the loop: it checks preparation,
 * creates a fresh extractor and clears the shared all-features-updated flag before reading. The
 * flag becomes true only when the source reports no more data, and a stop request leaves it false.
 * After the loop the extractor is released, the sink is flushed, and one of the stop, idling or
 * done callbacks fires.
 */
package com.huawei.vision.server.classify.processor;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.hiai.vision.face.FaceFeatureExtractor;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.vision.server.classify.ExtractResult;
import com.huawei.vision.server.classify.FeatureExtractData;
import com.huawei.vision.server.classify.sink.dataoutput.FeatureExtractOutput;
import com.huawei.vision.server.common.processor.Processor;
import com.huawei.vision.server.common.processor.ProcessorRunState;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

import java.util.List;

import org.json.JSONObject;

public class FeatureExtractProcessor extends Processor {
    private static final String TAG = LogTags.getAppTag("FeatureExtractProcessor");

    /**
     * Created anew at the start of each run and released after its loop, so it is only usable
     * while a run is in progress.
     */
    private FaceFeatureExtractor mFeatureExtractor;

    /**
     * Counts only records that passed validation in the current run; it is reset at run start and
     * reported in the closing log line.
     */
    private int mFeatureExtractCount = 0;

    public FeatureExtractProcessor(Context context, IDataSource dataSource, IResultSink resultSink) {
        super(context, dataSource, resultSink);
        GalleryLog.verbose(TAG, "FeatureExtractProcessor created");
    }

    @Override
    protected Runnable getRunnable() {
        return new FeatureExtractRunnable();
    }

    private class FeatureExtractRunnable implements Runnable {
        @Override
        public void run() {
            int result = 0;

            // onStartCompleted fires before the preparation check, so a caller sees a start even
            // when the run then ends with onErrors.
            mCallback.onStartCompleted();
            if (!isPrepared()) {
                GalleryLog.error(TAG, "ExtractFeatureProcessor is not prepared");
                mCallback.onErrors();
                return;
            }

            GalleryLog.info(TAG, "featureExtract start.");
            setCurrent("featureExtract start");

            // Reset so the count in the final log covers only this run.
            mFeatureExtractCount = 0;

            mDataSource.prepare();
            mFeatureExtractor = new FaceFeatureExtractor(mContext);
            // Cleared up front so a run that is interrupted never leaves a true value from an
            // earlier complete pass.
            ProcessorRunState.getInstance().setIsAllFeatureUpdated(false);
            while (true) {
                // Checked before each read, so a stop request takes effect between records and
                // never during an extraction.
                if (shouldStop()) {
                    GalleryLog.error(TAG, "ExtractFeatureProcessor stopped by user");
                    ProcessorRunState.getInstance().setIsAllFeatureUpdated(false);
                    break;
                }
                // A fresh data object per read keeps fields of the previous record out of this
                // one.
                FeatureExtractData data = new FeatureExtractData();
                result = mDataSource.readData(data);
                // Any nonzero code ends the loop; the code stays in result so the callback choice
                // below can tell -2 apart from other endings.
                if (result != 0) {
                    GalleryLog.infoToDfs("VISION_SERVICE", TAG, "ExtractFeatureProcessor stopped for no more data, " + result);
                    ProcessorRunState.getInstance().setIsAllFeatureUpdated(true);
                    break;
                }
                normalDetect(data);
            }
            mFeatureExtractor.release();
            mResultSink.flush();

            // -2 from the data source means it is idling rather than finished
            if (shouldStop()) {
                GalleryLog.debug(TAG, "feature extract processor should stop");
                mCallback.onStopCompleted();
            } else if (result == -2) {
                GalleryLog.debug(TAG, "feature extract processor onProcessIdling");
                mCallback.onProcessIdling();
            } else {
                GalleryLog.debug(TAG,"feature extract processor onProcessDone");
                mCallback.onProcessDone();
            }
            setCurrent("featureExtract end");
            GalleryLog.infoToDfs("VISION_SERVICE", TAG, "featureExtract end, " + mFeatureExtractCount + " image(s) processed.");
        }

        /**
         * Produces one sink result per record: an empty output when validation fails, otherwise an
         * output keyed by the record's hash and face ids, with success set from the extraction.
         */
        private void normalDetect(FeatureExtractData data){
            if (!checkFeatureExtractData(data)) {
                // An invalid record still yields an output, with nothing set on it, so the sink
                // receives one entry for every record read.
                FeatureExtractOutput output = new FeatureExtractOutput();
                mResultSink.setResult(output);
                return;
            }

            FeatureExtractOutput output = new FeatureExtractOutput();
            output.setHash(data.getHash());
            output.setFaceIds(data.getFaceIds());

            setCurrent("featureExtract " + data.getFilePath());
            // Only records that passed validation are counted.
            mFeatureExtractCount++;
            GalleryLog.debug(TAG, "featureExtract process " + mFeatureExtractCount + "th picture:"
                    + LogUtils.garbleFilePath(data.getFilePath()));
            FaceFeatureConfiguration configuration = new FaceFeatureConfiguration();
            List faces = data.getFaces();
            GalleryLog.debug(TAG, "FaceNum:" + faces.size());
            // The extractor works from the faces already carried in the record, so this
            // configuration must be set before extract is called.
            configuration.setFaces(faces);
            mFeatureExtractor.setFaceFeatureConfiguration(configuration);

            Frame frame = new Frame();
            frame.setBitmap(data.getBitmap());
            JSONObject result = mFeatureExtractor.extract(frame, null);
            GalleryLog.debug(TAG, "result = " + result);
            List<FaceFeature> faceFeatureList = mFeatureExtractor.convertResult(result);

            executeSleepPolicy(3);

            // Sized from the record's face count, not from the number of features returned.
            ExtractResult extractResult = new ExtractResult(data.getFaceNum());
            // A null conversion is still reported as success, with an ExtractResult that never had
            // features written into it.
            if (faceFeatureList == null) {
                GalleryLog.debug(TAG, "faceFeatureList is null");
                output.setExtractResult(extractResult);
                output.setSuccess(true);
                mResultSink.setResult(output);
                return;
            }

            GalleryLog.debug(TAG, "feature size = " + faceFeatureList.size());
            initResultWithFeature(extractResult, faceFeatureList);

            // Success needs at least one face in the record; for example a record with faceNum 0
            // gives success false whatever features came back.
            output.setSuccess(extractResult.getFaceNum() > 0);
            output.setExtractResult(extractResult);
            mResultSink.setResult(output);
        }

        /**
         * Fills result with one row per returned feature, marking a face 0 when it has a vector
         * and -1 when its vector is null or empty. A null or empty list returns before init,
         * leaving result without rows.
         */
        private void initResultWithFeature(ExtractResult result, List<FaceFeature> faceFeatureList) {
            if (faceFeatureList == null || faceFeatureList.isEmpty()) {
                GalleryLog.debug(TAG, "initResultWithFeature invalid face feature list.");
                return;
            }
            // A count mismatch is only logged; rows are still written by list index.
            if (faceFeatureList.size() != result.getFaceNum()) {
                GalleryLog.debug(TAG, "the number of faceFeature is " + faceFeatureList.size()
                        + ", but the number of faceNum is" + result.getFaceNum());
            }
            // The column count comes from the first feature's length, e.g. a 512-element first
            // vector gives 512 columns; 1300 is used when the first entry or its vector is null.
            if (faceFeatureList.get(0) != null && faceFeatureList.get(0).getFeature() != null) {
                result.setFeatureColNum(faceFeatureList.get(0).getFeature().size());
            } else {
                result.setFeatureColNum(1300);
            }
            // init runs only after the column count has been set.
            result.init();

            for (int index = 0, mCount = faceFeatureList.size(); index < mCount; index++) {
                FaceFeature faceFeature = faceFeatureList.get(index);
                // Each face first gets result 0 plus its probability and getFeatPoss values; the
                // vector check below may then change the result to -1.
                result.setFaceResult(index, 0).setFaceProb(index, faceFeature.getProbability()).setFeatPoss(index,
                    faceFeature.getFeatPoss());

                List<Float> feature = faceFeature.getFeature();
                if (feature == null || feature.size() == 0) {
                    GalleryLog.info(TAG, "feature is null or size = 0.");
                    result.setFaceResult(index, -1);
                } else {
                    result.setFaceFeature(index, feature);
                }
            }
        }

        /**
         * A record is usable only with a non-null object, a non-empty hash and a bitmap; the hash
         * matters because it keys the output.
         */
        private boolean checkFeatureExtractData(FeatureExtractData data) {
            if (data == null) {
                GalleryLog.infoToDfs("VISION_SERVICE", TAG, "FeatureExtractData is null.");
                return false;
            }
            if (TextUtils.isEmpty(data.getHash())) {
                GalleryLog.infoToDfs("VISION_SERVICE", TAG, "FeatureExtractData's hash is null.");
                return false;
            }
            if (data.getBitmap() == null) {
                GalleryLog.infoToDfs("VISION_SERVICE", TAG, "FeatureExtractData's bitmap is null.");
                return false;
            }

            return true;
        }
    }
}
