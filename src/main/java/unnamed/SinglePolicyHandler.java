/*
 * Proxy policy that runs every call on one worker thread named after the proxied class, fetched
 * from SingleThreadManager at construction. Calls already on that worker run inline. Other calls
 * are posted as a SingleInvokeTask in a FutureTask, and the caller waits in the inherited
 * waitForResult. HybridPolicyHandler extends this and uses invokeInSingle as its fallback.
 */
package unnamed;

import android.os.SystemClock;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.proxy.InvokeRecord;
import com.huawei.hvi.ability.component.proxy.SingleThreadManager;
import com.huawei.hvi.ability.util.concurrent.WorkerThread;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

/**
 * 单线程中执行.
 *
 */
@Deprecated
public class SinglePolicyHandler extends MainPolicyHandler {

    /**
     * Set to the class name; the hybrid subclass also cleans it in its own init.
     */
    protected String threadName;
    private String policyTag3;

    private WorkerThread workerThread;

    public SinglePolicyHandler(Object real, String className, String stubClassName) {
        super(real, className, stubClassName);
        threadName = className;
        policyTag3 = "PolicyInSingle|" + stubClassName + "|" + className;
        workerThread = SingleThreadManager.getInstance().getWorkThread(threadName);
    }


    @Override
    protected String getTag() {
        return policyTag3;
    }


    @Override
    protected Object invokeByPolicy(Method method, Object[] args) {
        if (method == null) {
            Logger.w(getTag(), "invokeByPolicy method is null!");
            return null;
        }
        return invokeInSingle(method, args);
    }


    /**
     * 切换入单线程中.
     */
    protected Object invokeInSingle(Method method, Object[] args) {
        String name = method.getName();
        // With no worker this returns null, not getDefaultValue as invokeInMain does.
        if (null == workerThread) {
            Logger.w(getTag(), "invoke start,  service is null! " + name);
            return null;
        }

        long currThreadId = workerThread.getThreadId();
        long invokeThreadId = Thread.currentThread().getId();
        long sendTime = SystemClock.elapsedRealtime();
        int threadId = android.os.Process.myTid();
        InvokeRecord record = new InvokeRecord(getTag(), name, threadId, sendTime);

        // Running inline on the worker avoids posting to the very thread that would then wait on
        // itself until the timeout.
        if (currThreadId == invokeThreadId) {
            // 当前在单线程，直接执行.
            record.setStartExecuteTime(sendTime);
            // Calls invokeReal directly, bypassing the inherited invokeByPolicy that the
            // main-thread path uses.
            Object result = invokeReal(method, args);
            record.recordInvokeDelay();
            return result;
        }

        // 切换到单线程中执行.
        FutureTask<Object>  task = new FutureTask<>(new SingleInvokeTask(this, record, method, args));
        workerThread.postFutureTask(task);
        return waitForResult(task, method);
    }


    @Override
    public void init() {
        // Only the class-named worker is cleaned; super.init is not called, so the main handler
        // queue is left as it is.
        SingleThreadManager.getInstance().cleanWorkThread(threadName);
    }

}
