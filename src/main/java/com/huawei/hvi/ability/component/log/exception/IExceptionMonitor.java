package com.huawei.hvi.ability.component.log.exception;

/**
 * Adds what it knows about a kind of throwable to crash reports.
 */
public interface IExceptionMonitor {
    boolean canHandle(Throwable throwable);

    String doHandle(Throwable throwable);

    String getName();
}
