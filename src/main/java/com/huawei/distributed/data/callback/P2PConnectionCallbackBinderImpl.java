/*
 * Receives device connect and disconnect callbacks over Binder and replays them on a
 * P2PConnectionCallback. Each call is queued on one single-thread executor shared by all
 * instances, so the Binder thread returns at once. The events then run one at a time, in the order
 * they were queued.
 */
package com.huawei.distributed.data.callback;

import com.huawei.distributed.data.client.P2PConnectionCallback;
import com.huawei.distributed.data.utils.Utils;
import com.huawei.distributed.data.utils.log.RSLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备连接回调代理
 */
public class P2PConnectionCallbackBinderImpl extends IP2PConnectionCallback.Stub {
    private static final String TAG = "P2PConnectionCallbackBinderImpl";
    /**
     * Static, so events from every instance share this one worker thread and run one after
     * another.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    private P2PConnectionCallback p2PConnectionCallback;

    /**
     * 构造函数
     *
     * @param callback KvStore设备连接回调
     */
    public P2PConnectionCallbackBinderImpl(P2PConnectionCallback callback) {
        this.p2PConnectionCallback = callback;
    }

    /**
     * 处理设备连接成功事件
     *
     * @param deviceId deviceId
     */
    @Override
    public void onConnect(String deviceId) {
        // With a null callback the event is dropped and nothing is queued.
        if (this.p2PConnectionCallback != null) {
            executorService.execute(() -> {
                this.p2PConnectionCallback.onConnect(deviceId);
                // Logged on the worker thread after the callback returns, with the id passed
                // through Utils.interceptDeviceId.
                RSLog.i(TAG, "onConnect success: " + Utils.interceptDeviceId(deviceId));
            });
        }
    }

    /**
     * 处理设备连接失败事件
     *
     * @param deviceId deviceId
     * @param errCode errCode
     */
    @Override
    public void onDisConnect(String deviceId, int errCode) {
        if (this.p2PConnectionCallback != null) {
            executorService.execute(() -> {
                this.p2PConnectionCallback.onDisConnect(deviceId, errCode);
                RSLog.i(TAG, "onDisConnect success: " + Utils.interceptDeviceId(deviceId) + " " + errCode);
            });
        }
    }
}
