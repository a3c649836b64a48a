/*
 * Adapts AsyncTaskBase to a callback object. Each lifecycle hook the base class invokes goes
 * straight to the matching AbilityCallback method, so the callback supplies all the behaviour. The
 * callback is fixed at construction, and every hook dereferences it.
 */
package unnamed;

import com.huawei.hvi.ability.util.concurrent.AsyncTaskBase;

/**
 * <pre>
 *     Internal packaging that forwards task callbacks
 * </pre>
 */
public final class AbilityInnerTask<Params, Progress, Result> extends AsyncTaskBase<Params, Progress, Result> {
    private final AbilityCallback<Params, Progress, Result> callback;

    public AbilityInnerTask(AbilityCallback<Params, Progress, Result> callback) {
        this.callback = callback;
    }

    /**
     * This package-level entry hands progress values to the base class's publishProgress. Whatever
     * the base then delivers to onProgressUpdate is passed on to the callback's progressUpdate.
     */
    void forwardProgress(Progress... progresses) {
        publishProgress(progresses);
    }

    @Override
    public Result onExecute(Params... params) {
        return callback.execute(params);
    }

    @Override
    protected void onProgressUpdate(Progress... progresses) {
        callback.progressUpdate(progresses);
    }

    @Override
    public void onCallbackResult(Result result) {
        callback.callbackResult(result);
    }

    @Override
    protected void onPreExecute() {
        callback.preExecute();
    }

    @Override
    protected void onPostExecute(Result result) {
        callback.postExecute(result);
    }

    public interface AbilityCallback<Params, Progress, Result> {
        Result execute(Params... params);

        void preExecute();

        void postExecute(Result result);

        void callbackResult(Result result);

        void progressUpdate(Progress... progresses);
    }
}
