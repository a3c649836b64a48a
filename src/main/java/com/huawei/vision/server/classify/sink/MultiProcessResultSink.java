/*
 * Routes multi-detection results to three helpers, each keyed by image hash: the face label helper
 * gets the whole output, while the aesthetic and OCR helpers get only their own parts. setResult
 * and flush both do nothing unless the sink type is the database sink. flush drains the helpers in
 * the order face label, aesthetic, OCR.
 */
package com.huawei.vision.server.classify.sink;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.vision.server.classify.sink.dataoutput.MultiDetectOutput;
import com.huawei.vision.server.classify.sink.sinkhelper.AestheticSinkHelper;
import com.huawei.vision.server.classify.sink.sinkhelper.FaceLabelSinkHelper;
import com.huawei.vision.server.classify.sink.sinkhelper.OcrSinkHelper;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.sink.ResultSink;

/**
 * Writes multi process results through the face label, aesthetic and OCR sink helpers.
 */
public class MultiProcessResultSink extends ResultSink<MultiDetectOutput> {
    private static final String TAG = LogTags.getAppTag(MultiProcessResultSink.class.getSimpleName());

    private FaceLabelSinkHelper mFaceLabelSinkHelper;
    private AestheticSinkHelper mAestheticSinkHelper;
    private OcrSinkHelper mOcrSinkHelper;

    public MultiProcessResultSink(Context context) {
        super(context);
        // The helpers are built from mContext, so they rely on the base constructor having stored
        // the context first.
        mFaceLabelSinkHelper = new FaceLabelSinkHelper(mContext);
        mAestheticSinkHelper = new AestheticSinkHelper(mContext);
        mOcrSinkHelper = new OcrSinkHelper(mContext);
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
    public void setResult(MultiDetectOutput multiProcessResult) {
        if (mSinkType != SinkType.DATABASE_SINK) {
            return;
        }

        if (multiProcessResult == null) {
            GalleryLog.error(TAG, "The result type is not DetectInfo");
            return;
        }

        // An output with a null hash is logged and dropped, because every helper keys its entry by
        // hash.
        if (checkMultiPresent(multiProcessResult)) {
            mFaceLabelSinkHelper.put(multiProcessResult.getHash(), multiProcessResult);
            mAestheticSinkHelper.put(multiProcessResult.getHash(), multiProcessResult.getAestheticDataOutput());
            mOcrSinkHelper.put(multiProcessResult.getHash(), multiProcessResult.getOcrDataOutput());
        } else {
            GalleryLog.error(TAG, "The ClassifyOutput is invalid");
        }
    }

    @Override
    public void flush() {
        GalleryLog.debug(TAG, "MultiProcessResultSink flush");
        if (mSinkType != SinkType.DATABASE_SINK) {
            GalleryLog.debug(TAG, "MultiProcessResultSink flush skinType:" + mSinkType);
            return;
        }
        mFaceLabelSinkHelper.flush();
        mAestheticSinkHelper.flush();
        mOcrSinkHelper.flush();
    }

    private boolean checkMultiPresent(MultiDetectOutput multiDetectOutput) {
        return multiDetectOutput.getHash() != null;
    }
}
