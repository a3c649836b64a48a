/*
 * Proxy policy that runs every call on the Android main thread. A caller already on the main
 * looper runs the call inline through the inherited invokeByPolicy. Any other caller has a
 * MainInvokeTask, wrapped in a FutureTask, posted to a main-looper Handler and waits with a
 * timeout. waitForResult is shared with the subclasses and turns cancellation, interruption,
 * failure or timeout into the method's default value.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.component.proxy.InvokeRecord;
import com.huawei.hvi.ability.util.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 主线程中执行方法.
 */
@Deprecated
public class MainPolicyHandler extends NormalInvokePolicy {

    private String policyTag2;

    /**
     * Bound to the main looper at construction; init removes everything queued through it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());


    public MainPolicyHandler(Object real, String className, String stubClassName) {
        super(real, className, stubClassName);
        policyTag2 = "PolicyInMain|" + stubClassName + "|" + className;

    }


    @Override
    protected String getTag() {
        return policyTag2;
    }


    /**
     * 无回调调用流程.
     */
    @Override
    protected Object invokeByPolicy(Method method, Object[] args) {
        if (method == null) {
            Logger.w(getTag(), "invokeByPolicy method is null!");
            return null;
        }
        return invokeInMain(method, args);
    }


    /**
     * 切换入主线程中.
     */
    protected Object invokeInMain(Method method, Object[] args) {
        String name = method.getName();

        // With target null, the method's default value comes back before any thread switch or
        // record.
        if (null == target) {
            Logger.w(getTag(), "invoke start, real is null and return." + name);
            return getDefaultValue(method);
        }

        long sendTime = SystemClock.elapsedRealtime();
        long threadId = android.os.Process.myTid();
        InvokeRecord record = new InvokeRecord(getTag(), name, threadId, sendTime);

        if (isMainThread()) {
            // 当前在主线程，直接执行.
            record.setStartExecuteTime(sendTime);
            record.setToThreadId(threadId);
            // Inline path goes through NormalInvokePolicy.invokeByPolicy, whereas the posted task
            // calls invokeReal.
            Object result = super.invokeByPolicy(method, args);
            record.recordInvokeDelay();
            return result;
        }

        // 切换到主线程执行.
        FutureTask<Object> task = new FutureTask<>(new MainInvokeTask(this, record, method, args));
        // Posted from a non-main thread; the caller then blocks in waitForResult.
        mainHandler.post(task);
        return waitForResult(task, method);
    }


    @Override
    public void init() {
        // Drops every task this handler has posted and not yet run; callers of non-void methods
        // still waiting on them get the default value once the timeout passes.
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 主线程,UI线程.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    /**
     * 针对有回调，等待回调调用完成.
     */
    protected Object waitForResult(Future<Object> future, Method method) {
        Object result = null;

        // Only logged; for non-void methods get then throws CancellationException and the default
        // value is returned.
        if (future.isCancelled()) {
            Logger.w(getTag(), "invokeMethodReturn invoke submit task,  Future is cancelled");
        }

        try {
            // Void methods do not wait: the caller gets the default value at once while the posted
            // task runs on its own.
            if (!ReflectionUtils.isVoidMethod(method)) {
                // Blocks up to getTimeoutMillis; with a 3000 ms timeout and the task still queued
                // after that, TimeoutException leads to the default value.
                result = future.get(getTimeoutMillis(), TimeUnit.MILLISECONDS);
            } else {
                result = getDefaultValue(method);
            }
            Logger.d(getTag(), "invokeMethodReturn get result: " + result + ", method: " + method.getName());
        } catch (CancellationException e1) {
            Logger.i(getTag(), "invokeMethodReturn CancellationException ");
            result = getDefaultValue(method);
        } catch (InterruptedException e) {
            Logger.e(getTag(), "invokeMethodReturn InterruptedException ", e);
            result = getDefaultValue(method);
        } catch (ExecutionException e) {
            Logger.e(getTag(), "invokeMethodReturn ExecutionException ", e);
            result = getDefaultValue(method);
        } catch (TimeoutException e) {
            Logger.e(getTag(), method.getName() + " TimeoutException ", e);
            result = getDefaultValue(method);
        }
        return result;
    }


}
