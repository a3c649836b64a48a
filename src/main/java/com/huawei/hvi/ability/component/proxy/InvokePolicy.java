package com.huawei.hvi.ability.component.proxy;

/**
 * Invocation Policy
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public enum InvokePolicy {
    /**
     * Fallback that createInvokePolicy uses for null or incomplete policies.
     */
    normal,
    main,
    single,
    hybrid,
    hookInMain,
}
