/*
 * Declares what a processing stage exposes: wiring of a data source, result sink and callback,
 * run-time flags, the start, stop, release and shutdown lifecycle, and a hook that supplies
 * ApResults policy values.
 */
package com.huawei.vision.server.common.processor;

import com.huawei.vision.model.ApResults;
import com.huawei.vision.server.common.Callback;
import com.huawei.vision.server.common.sink.IResultSink;
import com.huawei.vision.server.common.source.IDataSource;

public interface IProcessor {
    void setDataSource(IDataSource dataSource);

    void setResultSink(IResultSink iResultSink);

    void setAiPlatform(int platform);

    void setChinaRegionFlag(boolean isChinaRegionFlag);

    void start();

    void stop();

    void release();

    void shutDownExecutorService();

    void setCurrent(String current);

    String getCurrent();

    void setCallback(Callback callback);

    void setProcessPipelineId(int id);

    void applyPolicy(ApResults apResults);
}
