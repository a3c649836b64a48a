/*
 * Generic sink for processing results of type T: fluent setters for type, stage and status
 * configure it, setResult hands over data, and flush and release end it.
 */
package com.huawei.vision.server.common.sink;

import com.huawei.gallery.feature.galleryvision.basemodel.videoenums.VisionProcessStatus;

public interface IResultSink<T> {

    public enum SinkType {
        FILE_SINK,
        DATABASE_SINK
    }

    public IResultSink setType(int type);

    public IResultSink setStage(int stage);

    public IResultSink setProcessStatus(VisionProcessStatus status);

    void flush();

    void release();

    void setResult(T result);

    public void setSinkType(SinkType type);
}
