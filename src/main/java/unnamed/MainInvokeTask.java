/*
 * Callable that MainPolicyHandler posts to the main thread's Handler: it records the executing
 * thread id and start time in the shared InvokeRecord, calls invokeReal on the owner, then records
 * the delay.
 */
package unnamed;

import android.os.SystemClock;

import com.huawei.hvi.ability.component.proxy.InvokeRecord;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

class MainInvokeTask implements Callable<Object> {

    final MainPolicyHandler owner;
    final InvokeRecord record;
    final Method method;
    final Object[] args;

    MainInvokeTask(MainPolicyHandler handler, InvokeRecord runnable, Method method, Object[] args) {
        this.owner = handler;
        this.record = runnable;
        this.method = method;
        this.args = args;
    }

    @Override
    public Object call() throws Exception {
        // The record was created with the caller's thread id; this adds the id of the main thread
        // that actually runs the call.
        int threadId = android.os.Process.myTid();
        record.setToThreadId(threadId);
        long execTime = SystemClock.elapsedRealtime();
        record.setStartExecuteTime(execTime);
        // An exception here skips recordInvokeDelay and reaches waitForResult as
        // ExecutionException through the FutureTask.
        Object result = owner.invokeReal(method, args);
        record.recordInvokeDelay();
        return result;
    }
}
