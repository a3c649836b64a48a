/*
 * Writes a video's type label as one row holding its hash, file path and type id, through a
 * single-operation batch insert. setResult stores the output and flush builds and applies the
 * batch. The process-status, stage and type setters ignore their arguments and only return this
 * sink for chaining.
 */
package com.huawei.vision.server.classify.sink;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoLabelColumn;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.vision.server.classify.sink.dataoutput.VideoTypeOutput;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.sink.ResultSink;

import java.util.ArrayList;

public class VideoLabelResultSink extends ResultSink<VideoTypeOutput> {
    private static final String TAG = LogTags.getAppTag("VideoLabelResultSink");
    private VideoTypeOutput mVideoTypeOutput;

    public VideoLabelResultSink(Context context) {
        super(context);
    }

    @Override
    public void setResult(VideoTypeOutput result) {
        GalleryLog.debug(TAG, "VideoTypeResult "
                + (result!=null?result.getHash():null));
        // A null result is stored too, which makes the next flush a no-op.
        mVideoTypeOutput = result;
    }

    /**
     * Unlike the detect sink, this does not check the sink type. A failed batch is only logged,
     * and the result is kept, so a later flush inserts it again.
     */
    @Override
    public void flush() {
        if (mVideoTypeOutput == null) {
            GalleryLog.debug(TAG, "nothing to be flush");
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        buildOperations(operations);
        boolean isFlushSuccess = Utils.executeApplyBatch(operations, mContext);
        GalleryLog.debug(TAG, "isFlushSuccess:" + isFlushSuccess);
    }

    @Override
    public IResultSink setProcessStatus(VisionProcessStatus status) {
        return this;
    }

    @Override
    public IResultSink setStage(int stage) {
        return this;
    }

    @Override
    public VideoLabelResultSink setType(int type) {
        return this;
    }

    /**
     * Always queues exactly one insert under VideoLabelColumn.URI.
     */
    private void buildOperations(ArrayList<ContentProviderOperation> operations) {
        String hash = mVideoTypeOutput.getHash();
        String filePath = mVideoTypeOutput.getFilePath();
        int videoType = mVideoTypeOutput.getVideoType();
        ContentValues contentValues = new ContentValues();
        contentValues.put("hash", hash);
        contentValues.put("_data", filePath);
        contentValues.put("type_id", videoType);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(VideoLabelColumn.URI);
        builder.withValues(contentValues);
        operations.add(builder.build());
    }
}
