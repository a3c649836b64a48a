package com.huawei.hvi.ability.util.concurrent;

/**
 * The async task of the ability layer: work runs in onExecute on a pool thread, results come back
 * on the main thread.
 *
 * @param <Params> parameters
 * @param <Progress> progress values
 * @param <Result> result
 */
public abstract class AsyncTaskBase<Params, Progress, Result>
    extends com.huawei.hvi.foundation.concurrent.AsyncTaskBase<Params, Progress, Result> {
}
