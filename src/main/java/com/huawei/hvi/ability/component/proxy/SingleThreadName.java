package com.huawei.hvi.ability.component.proxy;

/**
 * 线程池名称常量
 *
 * @deprecated This class is deprecated.
 */
@Deprecated
public interface SingleThreadName {
    /**
     * 播放事件线程
     */
    String PLAY_EVENT = "PLAY_EVENT";

    /**
     * 统计线程
     */
    String HVI_STATS = "HVI_STATS";

    /**
     * 播放分发线程
     * */
    String DISPATCH_PLAY = "DISPATCH_PLAY";

    /**
     * 播放分发回调线程
     * */
    String DISPATCH_PLAY_CALLBACK = "DISPATCH_PLAY_CALLBACK";
}
