/*
 * Accepts portrait association results and discards them: setResult ignores its argument and the
 * three setters return this without storing anything, so this sink writes nothing.
 */
package com.huawei.vision.server.classify.sink;

import android.content.Context;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.PortraiAssociationData;
import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.sink.ResultSink;

public class PortraitAssociationResultSink extends ResultSink<PortraiAssociationData> {
    private static final String TAG = LogTags.getAppTag(PortraitAssociationResultSink.class.getSimpleName());

    public PortraitAssociationResultSink(Context context) {
        super(context);
    }

    @Override
    public IResultSink setType(int type) { return this; }

    @Override
    public IResultSink setStage(int stage) { return this; }

    @Override
    public IResultSink setProcessStatus(VisionProcessStatus status) { return this; }

    /**
     * Every result, null included, is dropped without logging or checks.
     */
    @Override
    public void setResult(PortraiAssociationData result) {}
}
