package com.huawei.himovie.fastpreviewframe.abilityutils;

/**
 * User-defined log collection
 */
public interface ILogCollect {
    /**
     * Receives a collected log entry
     *
     * @param tag log TAG
     * @param message log message
     */
    void logCollect(String tag, String message);
}
