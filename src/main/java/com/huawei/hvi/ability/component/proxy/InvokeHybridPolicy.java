package com.huawei.hvi.ability.component.proxy;

/**
 * Invocation Hybrid Policy
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public enum InvokeHybridPolicy {
    /**
     * Per-method thread choice registered through ThreadInvocationProxy.registerHybridPolicy.
     */
    main,
    single,
    current
}
