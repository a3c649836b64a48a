package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

/**
 * Caller could post a message to WorkerThread
 * 
 */
public final class WorkerHandle {
    private final String tag;

    private final WorkerThreadImpl worker;

    WorkerHandle(WorkerThreadImpl worker, String tag) {
        this.worker = worker;
        this.tag = tag;
    }

    /**
     * Caller could post a message in the other thread side
     * 
     * @param r message in Runnable
     */
    public void post(Runnable r) {
        if (!isAlive()) {
            LoggerEx.i("<PREVIEW>WorkerThread", "worker released, can not post");
            return;
        }
        worker.post(r);
    }

    /**
     * Caller could post a message in the other thread side delayed millis.
     * 
     * @param r message in Runnable
     * @param delayMillis delay number milliseconds
     */
    public void postDelayed(Runnable r, long delayMillis) {
        if (!isAlive()) {
            LoggerEx.i("<PREVIEW>WorkerThread", "postDelay worker released, can not post");
            return;
        }
        worker.postDelayed(r, delayMillis);
    }

    /**
     * check the worker is null and its name
     *
     * @return true, if the condition above are met
     */
    private boolean isAlive() {
        WorkerThreadImpl t = worker;
        // The handle is alive only while the worker still reports this tag; after that, posts are
        // dropped with a log line.
        return t != null && t.hasName(tag);
    }
}
