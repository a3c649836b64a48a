/*
 * Gives subclasses an AsyncTask-style set of overridable hooks plus final submit, progress, result
 * and cancel methods. Each of these forwards to the protected innerTask. Every forwarding method
 * checks innerTask for null first: while it is unset, submits do nothing, cancel and isCancelled
 * return false, and the submit methods still return this for chaining.
 */
package unnamed;

/**
 * <pre>
 *Asynchronous task packaging
 * </pre>
 */
public abstract class AbilityTaskWrapper<Params, Progress, Result> {
    /**
     * This field is reachable from subclasses and from package code. All forwarding in this class
     * is skipped while it is null.
     */
    protected AbilityInnerTask<Params, Progress, Result> innerTask;

    protected AbilityTaskWrapper() {
    }

    public void onPreExecute() {
    }

    public abstract Result onExecute(Params... params);

    public void onProgressUpdate(Progress... values) {
    }

    public void onCallbackResult(Result result) {
    }

    public void onPostExecute(Result result) {
    }

    public final AbilityTaskWrapper<Params, Progress, Result> submit(Params... params) {
        if (innerTask != null) {
            innerTask.submit(params);
        }
        return this;
    }

    public final AbilityTaskWrapper<Params, Progress, Result> submitWithGroup(String group, Params... params) {
        if (innerTask != null) {
            innerTask.submitWithGroup(group, params);
        }
        return this;
    }

    public final AbilityTaskWrapper<Params, Progress, Result> emergencySubmit(Params... params) {
        if (innerTask != null) {
            innerTask.emergencySubmit(params);
        }
        return this;
    }

    public final AbilityTaskWrapper<Params, Progress, Result> backgroundSubmit(Params... params) {
        if (innerTask != null) {
            innerTask.backgroundSubmit(params);
        }
        return this;
    }

    /**
     * Progress is routed through forwardProgress, the package-level bridge on the inner task.
     */
    protected final void publishProgress(Progress... values) {
        if (innerTask != null) {
            innerTask.forwardProgress(values);
        }
    }

    public final void publishCallbackResult(Result result) {
        if (innerTask != null) {
            innerTask.publishCallbackResult(result);
        }
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return innerTask != null && innerTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return innerTask != null && innerTask.isCancelled();
    }

}
