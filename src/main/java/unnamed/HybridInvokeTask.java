/*
 * Runs one proxied call on the hybrid worker thread for HybridPolicyHandler: it stamps the shared
 * InvokeRecord with the worker's start time and thread id, calls invokeReal on the owner, then
 * records the delay.
 */
package unnamed;

import android.os.SystemClock;

import com.huawei.hvi.ability.component.proxy.InvokeRecord;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

class HybridInvokeTask implements Callable<Object> {

    final HybridPolicyHandler owner;
    final InvokeRecord record;
    final Method method;
    final Object[] args;

    HybridInvokeTask(HybridPolicyHandler handler, InvokeRecord runnable, Method method, Object[] args) {
        this.owner = handler;
        this.record = runnable;
        this.method = method;
        this.args = args;
    }


    @Override
    public Object call() throws Exception {
        // Start time is taken here on the worker, after the task has left the queue, unlike the
        // send time the caller set when creating the record.
        long execTime = SystemClock.elapsedRealtime();
        record.setStartExecuteTime(execTime);
        int threadId = android.os.Process.myTid();
        record.setToThreadId(threadId);
        // An exception from invokeReal leaves call at once, skipping recordInvokeDelay; FutureTask
        // hands it to waitForResult as ExecutionException.
        Object result = owner.invokeReal(method, args);
        record.recordInvokeDelay();
        return result;

    }

}
