/*
 * Queues feature extraction outputs and writes them to the database in batches when flushed.
 * setResult only queues non-null outputs. flush turns each queued output into content provider
 * operations, one per face, and applies them in groups of about MAX_OPERATION_NUM. The queue is
 * cleared only after a database-sink flush that finds work, so outputs stay queued when the sink
 * type is anything else.
 */
package com.huawei.vision.server.classify.sink;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.gallery.feature.galleryvision.utils.DataConvert;
import com.huawei.vision.server.classify.ExtractResult;
import com.huawei.vision.server.classify.sink.dataoutput.FeatureExtractOutput;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.sink.ResultSink;

import java.util.ArrayList;
import java.util.Optional;

/**
 * It writes feature extract result to database.
 */
public class FeatureExtractResultSink extends ResultSink<FeatureExtractOutput> {
    private static final String TAG = LogTags.getAppTag(FeatureExtractResultSink.class.getSimpleName());

    /**
     * Soft limit on a batch: the check runs after a whole output's operations are added, so a
     * batch can exceed it; 98 pending operations plus a five-face output are applied together as
     * 103.
     */
    private static final int MAX_OPERATION_NUM = 100;

    /**
     * Outputs queued by setResult and drained by flush.
     */
    private final ArrayList<FeatureExtractOutput> mFeatureExtractOutputs = new ArrayList<>();

    public FeatureExtractResultSink(Context context) {
        super(context);
    }

    @Override
    public IResultSink setType(int sinkType) {
        return this;
    }

    @Override
    public IResultSink setStage(int stage) {
        return this;
    }

    @Override
    public IResultSink setProcessStatus(VisionProcessStatus videoIndexStatus) {
        return this;
    }

    @Override
    public void flush() {
        // The base flush runs before the empty and sink-type checks, so it happens even when
        // nothing here is written.
        super.flush();
        GalleryLog.debug(TAG, "FeatureExtractResultSink flush");
        if (mFeatureExtractOutputs.isEmpty()) {
            return;
        }

        if (mSinkType != SinkType.DATABASE_SINK) {
            return;
        }

        GalleryLog.debug(TAG, "begin flush feature info.");

        ArrayList<ContentProviderOperation> operations = new ArrayList<>(MAX_OPERATION_NUM);
        int size = mFeatureExtractOutputs.size();

        for (int index = 0; index < size; index++) {
            buildOperations(operations, mFeatureExtractOutputs.get(index));
            if (operations.size() >= MAX_OPERATION_NUM) {
                applyBatch(operations);
            }
        }
        // Applies whatever remains below the limit; applyBatch does nothing for an empty list.
        applyBatch(operations);

        mFeatureExtractOutputs.clear();
        GalleryLog.debug(TAG, "end flush feature info.");
    }

    @Override
    public void setResult(FeatureExtractOutput featureExtractOutput) {
        if (featureExtractOutput != null) {
            mFeatureExtractOutputs.add(featureExtractOutput);
        }
    }

    /**
     * Clears the list after applying it, so flush refills the same list for the next batch.
     */
    private void applyBatch(ArrayList<ContentProviderOperation> operations) {
        int opsSize = operations.size();
        GalleryLog.debug(TAG, "applyBatch: batch size:" + opsSize);
        if (opsSize > 0) {
            DbUtils.applyBatch(null, operations);
            operations.clear();
        }
    }

    /**
     * Appends zero or more operations for one output; faceIds is indexed from 0 to faceNum - 1, so
     * it must hold at least faceNum entries.
     */
    private void buildOperations(ArrayList<ContentProviderOperation> operations,
                                 FeatureExtractOutput result) {
        ExtractResult extractResult = result.getExtractResult();
        // A missing result or a face count of zero or less adds nothing, whatever isSuccess
        // reports.
        if (extractResult == null || extractResult.getFaceNum() <= 0) {
            GalleryLog.warning(TAG, "writeFeatureInfo extract result empty");
            return;
        }
        int faceNum = extractResult.getFaceNum();
        String hash = result.getHash();
        String[] faceIds = result.getFaceIds();

        boolean processResult = result.isSuccess();
        if (!processResult) {
            GalleryLog.info(TAG, "buildOperations: unsucessful.");
            // extraction failed: mark every face's tag id as invalid
            for (int index = 0; index < faceNum; index++) {
                operations.add(mDbUtils.
                        buildUpdateInvalidFaceTagId(hash, faceIds[index]));
            }
        } else {
            for (int index = 0; index < faceNum; index++) {
                // a face result of -1 deletes the face's features
                if (extractResult.getFaceResult(index) == -1) {
                    GalleryLog.info(TAG, "buildOperations: face result is -1");
                    operations.add(mDbUtils.buildDeleteFeatures(hash, faceIds[index]));
                    continue;
                }

                GalleryLog.debug(TAG, "feature extract succeed, current features's length=" +
                        DataConvert.putFloat(extractResult.getFaceFeature(index)).length);
                // An empty Optional from buildUpdateFeatures means no update is queued for that
                // face.
                Optional<ContentProviderOperation> ret = mDbUtils.buildUpdateFeatures(hash,
                        faceIds[index], extractResult, index, null);
                if (ret.isPresent()) {
                    operations.add(ret.get());
                }
            }
        }
    }
}
