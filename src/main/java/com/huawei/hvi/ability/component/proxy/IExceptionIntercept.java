package com.huawei.hvi.ability.component.proxy;

/**
 * Exception Intercept
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public interface IExceptionIntercept {
    /**
     * 异常拦截接口
     *
     * @param e 需要拦截的异常
     */
    void throwInterceptException(Exception e);
}
