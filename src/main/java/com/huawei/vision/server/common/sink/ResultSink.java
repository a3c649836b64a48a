/*
 * Base sink that builds a DbUtils helper from the context and defaults to database output until
 * setSinkType changes it. Flush and release do nothing unless a subclass overrides them.
 */
package com.huawei.vision.server.common.sink;

import android.content.Context;

import com.huawei.vision.server.common.DbUtils;

public abstract class ResultSink<T> implements IResultSink<T> {
    protected Context mContext;
    protected DbUtils mDbUtils;
    protected SinkType mSinkType;

    protected ResultSink(Context context) {
        this.mContext = context;
        this.mDbUtils = new DbUtils(context);
        this.mSinkType = SinkType.DATABASE_SINK;
    }

    @Override
    public void setSinkType(SinkType type) {
        this.mSinkType = type;
    }

    @Override
    public void flush() {
    }

    @Override
    public void release() {
    }
}
