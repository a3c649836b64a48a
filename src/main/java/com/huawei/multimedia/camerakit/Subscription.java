package com.huawei.multimedia.camerakit;

/**
 * Subscription
 */
public interface Subscription {
    /**
     * request
     *
     * @param n n
     */
    void request(long n);
}
