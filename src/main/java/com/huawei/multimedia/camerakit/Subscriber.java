package com.huawei.multimedia.camerakit;

/**
 * Subscriber
 *
 * @param <T> Generic type
 */
public interface Subscriber<T> {
    /**
     * onSubscribe
     *
     * @param subscription subscription
     */
    void onSubscribe(Subscription subscription);

    /**
     * onNext
     *
     * @param item item
     */
    void onNext(T item);

    /**
     * onError
     *
     * @param t t
     */
    void onError(Throwable t);

    /**
     * onComplete
     */
    void onComplete();
}
