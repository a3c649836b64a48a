/*
 * Chooses the invocation handler for a given InvokePolicy and holds one process-wide
 * IExceptionIntercept. createInvokePolicy maps each policy to a handler class, falling back to
 * NormalInvokePolicy. throwInterceptException forwards exceptions to whatever intercept was last
 * set.
 */
package com.huawei.hvi.ability.component.proxy;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.StringUtils;

import unnamed.NormalInvokePolicy;
import unnamed.MainThreadInvokePolicy;
import unnamed.HybridPolicyHandler;
import unnamed.MainPolicyHandler;
import unnamed.SinglePolicyHandler;

/**
 * 线程调度策略工具类
 *
 * */
@Deprecated
public final class InvokePolicyUtils {

    private static final String TAG = "InvokePolicyUtils";

    private static IExceptionIntercept exceptionIntercept;

    private InvokePolicyUtils() {

    }

    public static NormalInvokePolicy createInvokePolicy(InvokePolicy invokePolicy,
            Object realObject, String singleThreadName, String logTag) {
        // Passes a null hybrid thread name.
        return createInvokePolicy(invokePolicy, realObject, singleThreadName, null, logTag);
    }

    public static NormalInvokePolicy createInvokePolicy(InvokePolicy invokePolicy,
            Object realObject, String singleThreadName, String hybridThreadName, String logTag) {
        if (InvokePolicy.main == invokePolicy) {
            return new MainPolicyHandler(realObject, singleThreadName, logTag);
        } else if (InvokePolicy.hookInMain == invokePolicy) {
            return new MainThreadInvokePolicy(realObject, singleThreadName, logTag);
        } else if (InvokePolicy.single == invokePolicy && StringUtils.isNotEmpty(singleThreadName)) {
            return new SinglePolicyHandler(realObject, singleThreadName, logTag);
        } else if (InvokePolicy.hybrid == invokePolicy && StringUtils.isNotEmpty(singleThreadName)) {
            return new HybridPolicyHandler(realObject, singleThreadName, logTag, hybridThreadName);
        } else {
            return new NormalInvokePolicy(realObject, singleThreadName, logTag);
        }
    }

    public static IExceptionIntercept getExceptionIntercept() {
        return InvokePolicyUtils.exceptionIntercept;
    }

    public static void setExceptionIntercept(IExceptionIntercept exceptionIntercept) {
        InvokePolicyUtils.exceptionIntercept = exceptionIntercept;
    }

    public static void throwInterceptException(Exception e) {
        // Reading the field once means the null check and the call use the same reference even if
        // setExceptionIntercept runs concurrently.
        IExceptionIntercept intercept = InvokePolicyUtils.exceptionIntercept;
        if (intercept == null) {
            // With no intercept set, the exception is only logged and not rethrown.
            Logger.e(TAG, "throwInterceptException exceptionIntercept is null");
        } else {
            intercept.throwInterceptException(e);
        }
    }
}
