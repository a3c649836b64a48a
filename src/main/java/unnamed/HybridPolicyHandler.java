/*
 * Routes each proxied call by method name to one of four paths: the main thread, a second named
 * worker thread, the calling thread, or the class-named worker inherited from SinglePolicyHandler.
 * Policies sit in an insertion-ordered map filled by the register methods, and names with no
 * policy fall back to the inherited single-thread path. Each path wraps the call in an
 * InvokeRecord for timing. Paths that change thread post a FutureTask and block the caller in
 * waitForResult until a result, a timeout or a failure.
 */
package unnamed;

import android.os.SystemClock;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.proxy.InvokeHybridPolicy;
import com.huawei.hvi.ability.component.proxy.InvokeRecord;
import com.huawei.hvi.ability.component.proxy.SingleThreadManager;
import com.huawei.hvi.ability.util.ArrayUtils;
import com.huawei.hvi.ability.util.StringUtils;
import com.huawei.hvi.ability.util.concurrent.WorkerThread;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * 按方法名决策调用策略（多线程）
 *
 */
@Deprecated
public class HybridPolicyHandler extends SinglePolicyHandler {

    /**
     * Name of the extra worker used by the single policy; it is also part of the tag and is
     * cleaned in init.
     */
    private String threadName2;

    /**
     * Keyed by method name; registering the same name again replaces the earlier policy.
     */
    private Map<String, InvokeHybridPolicy> policies;


    /**
     * Checked for null in invokeSingle, which then returns null without running the method.
     */
    private WorkerThread hybridWorkerThread;

    private String policyTag4;


    public HybridPolicyHandler(Object real, String className, String stubClassName, String threadName2) {
        super(real, className, stubClassName);
        policies = new LinkedHashMap<>();
        this.threadName2 = threadName2;
        // With stub S, class C and thread T the tag reads PolicyInHybrid|S|C|T.
        policyTag4 = "PolicyInHybrid|" + stubClassName + "|" + className + "|" + threadName2;
        hybridWorkerThread = SingleThreadManager.getInstance().getWorkThread(threadName2);
    }


    @Override
    protected String getTag() {
        return policyTag4;
    }


    /** 注册调用规则 */
    @Override
    public void registerHybridPolicies(Map<String, InvokeHybridPolicy> map) {
        // When ArrayUtils reports the map empty, nothing is registered and existing policies stay
        // as they are.
        if (ArrayUtils.isEmpty(map)) {
            Logger.w(getTag(), "registerHybridPolicy map is null!");
            return;
        }
        policies.putAll(map);
    }

    @Override
    public void registerHybridPolicy(String methodName, InvokeHybridPolicy invokePolicyInHybrid) {
        // Empty names are dropped silently; a null policy is still stored and then behaves like an
        // unregistered name in invokeByPolicy.
        if (!StringUtils.isNotEmpty(methodName)) {
            return;
        }
        policies.put(methodName, invokePolicyInHybrid);
    }

    /** 清理线程，重置调回调用.*/
    @Override
    public void init() {
        // Both workers are cleaned, the class-named one and the hybrid one; super.init is not
        // called, so the main handler queue is left as it is.
        SingleThreadManager.getInstance().cleanWorkThread(threadName);
        SingleThreadManager.getInstance().cleanWorkThread(threadName2);
    }


    /**
     * 主线程和单线程中调用流程.
     */
    @Override
    protected Object invokeByPolicy(Method method, Object[] args) {
        if (method == null) {
            Logger.w(getTag(), "invokeByPolicy method is null!");
            return null;
        }
        // The lookup uses the bare name, so all overloads of a method share one policy.
        InvokeHybridPolicy policy = policies.get(method.getName());
        if (InvokeHybridPolicy.main == policy) {
            return invokeInMain(method, args);
        }
        if (InvokeHybridPolicy.single == policy) {
            return invokeSingle(method, args);
        }
        if (InvokeHybridPolicy.current == policy) {
            return invokeCurrent(method, args);
        }
        // A missing policy, or any value other than the three above, goes to the class-named
        // worker thread.
        return invokeInSingle(method, args);
    }


    /**
     * 统计当前线程执行方法.
     */
    private Object invokeCurrent(Method method, Object[] args) {
        // Runs on the calling thread with no switch; the start time is set equal to the send time
        // because nothing is queued.
        String name = method.getName();
        long sendTime = SystemClock.elapsedRealtime();
        int threadId = android.os.Process.myTid();
        // 记录时间.
        InvokeRecord runnable = new InvokeRecord(getTag(), name, threadId, sendTime);
        runnable.setStartExecuteTime(sendTime);
        Object result = invokeReal(method, args);
        runnable.recordInvokeDelay();
        return result;
    }


    /**
     * 切换入单线程中.
     */
    private Object invokeSingle(Method method, Object[] args) {
        String name = method.getName();

        if (null == hybridWorkerThread) {
            Logger.w(getTag(), "invokePolicyInHybrid hybridWorkerThread is null. " + name);
            return null;
        }

        // Java thread ids decide whether the caller is the worker, while the record stores the
        // kernel thread id from myTid.
        long currThreadId = hybridWorkerThread.getThreadId();
        long invokeThreadId = Thread.currentThread().getId();
        long sendTime = SystemClock.elapsedRealtime();
        int threadId = android.os.Process.myTid();
        InvokeRecord record = new InvokeRecord(getTag(), name, threadId, sendTime);

        // Already on the hybrid worker: the call runs inline, since posting to this thread and
        // then waiting on it would block the only thread that could run the task until the
        // timeout.
        if (currThreadId == invokeThreadId) {
            record.setStartExecuteTime(sendTime);
            Object result = invokeReal(method, args);
            record.recordInvokeDelay();
            return result;
        }

        // The task runs later on the hybrid worker through HybridInvokeTask while this caller
        // blocks in waitForResult.
        FutureTask<Object> task = new FutureTask<>(new HybridInvokeTask(this, record, method, args));
        hybridWorkerThread.postFutureTask(task);
        return waitForResult(task, method);
    }

}
