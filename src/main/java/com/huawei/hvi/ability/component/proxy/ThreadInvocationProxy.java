package com.huawei.hvi.ability.component.proxy;

import com.huawei.hvi.ability.component.log.Logger;
import com.huawei.hvi.ability.util.CastUtils;

import java.lang.reflect.Proxy;
import java.util.Map;

import unnamed.NormalInvokePolicy;

/**
 * PROXY类
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public class ThreadInvocationProxy<T> {
    private static final String TAG = "ThreadInvocationProxy";

    /**
     * Null until updateProxyInfo. Until then, register calls log and do nothing, and
     * cleanPendingOperation does nothing.
     */
    private NormalInvokePolicy invocationHandler;

    private Object mRealObject;


    /**
     * 构造方法
     *
     * @param realObject 需要做代理的真实对象
     */
    public ThreadInvocationProxy(Object realObject) {
        mRealObject = realObject;
    }

    /**
     * 更新proxy信息，最基本的版本 logTag为空字符串
     *
     * @param invokePolicy     策略,参见InvokePolicy定义
     * @param singleThreadName 策略使用的线程名
     */
    public void updateProxyInfo(InvokePolicy invokePolicy, String singleThreadName) {
        // Uses an empty log tag and no hybrid thread name.
        updateProxyInfo(invokePolicy, singleThreadName, "");
    }

    /**
     * 更新proxy信息
     *
     * @param invokePolicy     策略
     * @param singleThreadName 策略使用的线程名
     * @param logTag           打印log使用
     */
    public void updateProxyInfo(InvokePolicy invokePolicy, String singleThreadName, String logTag) {
        // Builds a new handler each time. Return values and hybrid policies registered earlier are
        // not carried over. Proxies created before keep the old handler.
        invocationHandler = InvokePolicyUtils.createInvokePolicy(invokePolicy, mRealObject, singleThreadName, logTag);
    }

    /**
     * 更新proxy信息
     *
     * @param invokePolicy     策略
     * @param singleThreadName 用于指定single hybrid 策略的线程名
     * @param hybridThreadName 传给hybrid策略的参数
     * @param logTag           用于打印log
     */
    public void updateProxyInfo(InvokePolicy invokePolicy, String singleThreadName, String hybridThreadName,
            String logTag) {
        invocationHandler = InvokePolicyUtils.createInvokePolicy(invokePolicy, mRealObject, singleThreadName,
                hybridThreadName, logTag);
    }

    /**
     * 注册一个无形参 固定返回值得函数
     *
     * @param methodName 函数名
     * @param retVal     对应函数名的返回值
     */
    public void registerReturnVal(String methodName, Object retVal) {
        // Registrations apply only to the current handler, so repeat them after every
        // updateProxyInfo.
        if (invocationHandler == null) {
            Logger.d(TAG, "registerReturnVal invocationHandler is null");
            return;
        }
        invocationHandler.registerReturnVal(methodName, retVal);
    }

    /**
     * 注册一下无形参 固定返回值的函数
     *
     * @param registerReturnVals 注册的字典
     */
    public void registerReturnVal(Map<String, Object> registerReturnVals) {
        if (invocationHandler == null) {
            Logger.d(TAG, "registerReturnVal invocationHandler is null");
            return;
        }
        invocationHandler.registerReturnVals(registerReturnVals);
    }

    /**
     * 注册指定函数的运行线程策略HybridPolicy
     *
     * @param hybridPolicyPairs hybridPolicy pair
     */
    public void registerHybridPolicy(Map<String, InvokeHybridPolicy> hybridPolicyPairs) {
        if (invocationHandler == null) {
            Logger.d(TAG, "registerHybridPolicy invocationHandler is null");
            return;
        }
        invocationHandler.registerHybridPolicies(hybridPolicyPairs);
    }

    /**
     * 注册指定函数的运行线程策略HybridPolicy
     *
     * @param methodName   函数名
     * @param hybridPolicy hybridPolicy
     */
    public void registerHybridPolicy(String methodName, InvokeHybridPolicy hybridPolicy) {
        if (invocationHandler == null) {
            Logger.d(TAG, "registerHybridPolicy invocationHandler is null");
            return;
        }
        invocationHandler.registerHybridPolicy(methodName, hybridPolicy);
    }

    /**
     * 获取接口的动态代理
     *
     * @param refClass 对应接口的class对象
     * @return 接口的动态代理
     */
    public T getProxyObject(Class<T> refClass) {

        // Proxy.newProxyInstance throws NullPointerException when the handler is null, so call
        // updateProxyInfo first. refClass must be an interface visible to this class's loader.
        return CastUtils.cast(
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {refClass}, invocationHandler),
                refClass);
    }

    /**
     * 清空pending的operation
     */
    public void cleanPendingOperation() {
        if (invocationHandler != null) {
            invocationHandler.init();
        }
    }
}
